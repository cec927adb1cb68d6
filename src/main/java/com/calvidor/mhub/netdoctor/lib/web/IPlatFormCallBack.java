package com.calvidor.mhub.netdoctor.lib.web;

/**
 * Results of the commands a WebSender runs; called on the sender's thread.
 */
public interface IPlatFormCallBack {

    void OnMessage();

    /** lErrorCode is NetDoctorConstants.OP_SUCCEEDED (11111) when the request was sent and answered, -1 otherwise. */
    void OnSend(int bizCode, int sendIndex, int funcCode, long lErrorCode);

    /** recvData is the reply payload ([int32 LE length][UTF-8 JSON]), or null when the call failed. */
    void OnReceive(int bizCode, int sendIndex, int funcCode, int subCmd, byte[] recvData);
}
