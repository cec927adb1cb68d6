package com.calvidor.mhub.netdoctor.lib.web;

/**
 * One RPC request: the header values travel as HTTP headers, data as the body.
 */
public class WebPacket {
    public int sendIndex;
    public short funcCode;
    public int subCmd;
    public short bizCode;
    public long token;
    /** May be null: the request then has an empty body. */
    public byte[] data;
}
