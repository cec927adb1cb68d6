/*
 * Declares callbacks for received bytes with a hex flag, for an exception, and for an integer
 * state.
 */
package com.calvidor.mhub.netdoctor.lib.tcp;

public interface ITcpCallback {

    void onReceived(byte[] data, boolean isHex);

    void onError(Exception e);

    void onMessage(int state);
}
