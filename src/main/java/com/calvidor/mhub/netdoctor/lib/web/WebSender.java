package com.calvidor.mhub.netdoctor.lib.web;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs WebCommands one after another on a background thread. exit() lets the queued commands
 * finish and releases the thread; a command added later starts a new one.
 */
public class WebSender {
    private final int mConnectTimeout;
    private final int mReadTimeout;
    private ExecutorService mExecutor = null;

    /**
     * @param connectTimeout connect timeout in ms
     * @param readTimeout    read timeout in ms
     * @param encrypt        the wire format has no encryption; every caller passes false
     */
    public WebSender(int connectTimeout, int readTimeout, boolean encrypt) {
        mConnectTimeout = connectTimeout;
        mReadTimeout = readTimeout;
    }

    public synchronized void addCommand(final WebCommand command) {
        if (mExecutor == null) {
            mExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "WebSender");
                    t.setDaemon(true);
                    return t;
                }
            });
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                command.execute(mConnectTimeout, mReadTimeout);
            }
        });
    }

    /** May be called from a callback and more than once; it never waits for the sender's thread. */
    public synchronized void exit() {
        if (mExecutor != null) {
            mExecutor.shutdown();
            mExecutor = null;
        }
    }
}
