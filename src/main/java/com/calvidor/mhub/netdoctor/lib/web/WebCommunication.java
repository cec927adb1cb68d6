package com.calvidor.mhub.netdoctor.lib.web;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The HTTP exchange of one RPC: POST to the url with the header values BizCode, FuncCode, SubCmd,
 * SendIndex and Token, body = packet data; the reply body is the payload, the ErrorCode response
 * header is 0 unless the call failed as a whole.
 */
public class WebCommunication {
    public static Context sctx;

    /** Returns the reply body, or null when the server answered with a non-zero ErrorCode. */
    static byte[] post(String url, WebPacket packet, int connectTimeout, int readTimeout) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            conn.setRequestProperty("BizCode", String.valueOf(packet.bizCode));
            conn.setRequestProperty("FuncCode", String.valueOf(packet.funcCode));
            conn.setRequestProperty("SubCmd", String.valueOf(packet.subCmd));
            conn.setRequestProperty("SendIndex", String.valueOf(packet.sendIndex));
            conn.setRequestProperty("Token", String.valueOf(packet.token));
            byte[] body = packet.data == null ? new byte[0] : packet.data;
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();

            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status);
            }
            String errorCode = conn.getHeaderField("ErrorCode");
            if (errorCode != null && !"0".equals(errorCode.trim())) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                reply.write(buf, 0, n);
            }
            in.close();
            return reply.toByteArray();
        } finally {
            conn.disconnect();
        }
    }
}
