package com.calvidor.mhub.netdoctor.lib.web;

import com.calvidor.mhub.netdoctor.lib.log.LogConsts;
import com.calvidor.mhub.netdoctor.lib.log.Logcat;
import com.calvidor.mhub.netdoctor.lib.util.NetDoctorConstants;

import java.io.IOException;

/**
 * A packet, the url it goes to and the callback that gets the result.
 */
public class WebCommand {
    private static final String TAG = LogConsts.TAG_PREFIX + "WebCommand";

    private IPlatFormCallBack mCallback;
    private WebPacket mPacket;
    private String mUrl;

    public WebCommand(IPlatFormCallBack callback, WebPacket packet, String url) {
        mCallback = callback;
        mPacket = packet;
        mUrl = url;
    }

    /** Sends the packet and reports OnSend, then OnReceive (null reply when the call failed). */
    void execute(int connectTimeout, int readTimeout) {
        byte[] reply = null;
        long sendResult = -1;
        try {
            reply = WebCommunication.post(mUrl, mPacket, connectTimeout, readTimeout);
            sendResult = NetDoctorConstants.OP_SUCCEEDED;
        } catch (IOException e) {
            Logcat.e(TAG, "Failed to send " + mPacket.funcCode + " to " + mUrl, e);
        }
        mCallback.OnSend(mPacket.bizCode, mPacket.sendIndex, mPacket.funcCode, sendResult);
        mCallback.OnReceive(mPacket.bizCode, mPacket.sendIndex, mPacket.funcCode, mPacket.subCmd, reply);
    }
}
