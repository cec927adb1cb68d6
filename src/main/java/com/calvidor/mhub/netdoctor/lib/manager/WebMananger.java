/*
 * Wraps request fields into a WebPacket and queues it on a WebSender as a WebCommand that carries
 * the callback for the reply. start must run before send or stop, because it creates the WebSender
 * both use. The two send overloads differ in target and token: one uses the configured default
 * address with token 0, the other takes the address and token from the caller.
 */
package com.calvidor.mhub.netdoctor.lib.manager;

import com.calvidor.mhub.netdoctor.lib.log.LogConsts;
import com.calvidor.mhub.netdoctor.lib.log.Logcat;
import com.calvidor.mhub.netdoctor.lib.util.NetDoctorConstants;
import com.calvidor.mhub.netdoctor.lib.web.IPlatFormCallBack;
import com.calvidor.mhub.netdoctor.lib.web.WebCommand;
import com.calvidor.mhub.netdoctor.lib.web.WebPacket;
import com.calvidor.mhub.netdoctor.lib.web.WebSender;

public class WebMananger {
    private IPlatFormCallBack callback = null;
    private boolean fEncrypt;
    private WebSender websender;
    private static String TAG = LogConsts.TAG_PREFIX + "WebMananger";

    public WebMananger(boolean encrypt, IPlatFormCallBack callback) {
        this.fEncrypt = encrypt;
        this.callback = callback;
    }

    /*
     * 创建 WebSender
     */
    public void start() {
        // The encryption flag given to the constructor is fixed into the sender at this point.
        websender = new WebSender(60000, 60000, fEncrypt);
    }

    public void stop() {
        websender.exit();
    }

    public void send(int sendIndex, int biztype, int funcCode, int subCmd, byte[] data) {
        WebPacket wp = new WebPacket();
        wp.sendIndex = sendIndex;
        // funcCode and biztype are narrowed to short, keeping the low 16 bits, so 70000 is sent as
        // 4464.
        wp.funcCode = (short) funcCode;
        wp.subCmd = subCmd;
        wp.bizCode = (short) biztype;
        wp.token = 0;
        wp.data = data;

        String strUrl = NetDoctorConstants.WEB_ADDRESS + NetDoctorConstants.WEB_ADDRESS_SUFFIX;
        Logcat.i(TAG, strUrl);
        WebCommand wc = new WebCommand(callback, wp, strUrl);
        websender.addCommand(wc);
    }

    public void send(String strWebAddress, long token, int sendIndex, int biztype, int funcCode, int subCmd, byte[] data) {
        WebPacket wp = new WebPacket();
        wp.sendIndex = sendIndex;
        wp.funcCode = (short) funcCode;
        wp.subCmd = subCmd;
        wp.bizCode = (short) biztype;
        wp.token = token;
        wp.data = data;

        // 地址不以 "/" 结尾则补上 "/"
        int n = strWebAddress.lastIndexOf("/");
        String strUrl;
        // An address like host/api gets WEB_ADDRESS_SUFFIX appended; one ending in a slash gets
        // the fixed service path. An empty address gives -1 on both sides, so the URL becomes just
        // Services/rpcservice.ashx.
        if (n != strWebAddress.length() - 1) {
            strUrl = strWebAddress + NetDoctorConstants.WEB_ADDRESS_SUFFIX;
        } else {
            strUrl = strWebAddress + "Services/rpcservice.ashx";
        }
        Logcat.i(TAG, strUrl);

        WebCommand wc = new WebCommand(callback, wp, strUrl);
        websender.addCommand(wc);
    }

}
