package com.calvidor.mhub.netdoctor.lib.log;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Saves the lines kept by Logcat every minute to files/log/<name>.log; stop() ends the schedule
 * after a last save.
 */
public class SaveScheduler {
    private static final String TAG = LogConsts.TAG_PREFIX + "SaveScheduler";
    private static final long PERIOD = 60 * 1000;
    private static final long MAX_FILE_SIZE = 512 * 1024;
    private static SaveScheduler sInstance = null;

    private final File mFile;
    private Timer mTimer;

    private SaveScheduler(Context context, String name) {
        mFile = new File(new File(context.getFilesDir(), "log"), name + ".log");
        mTimer = new Timer(TAG, true);
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                save();
            }
        }, PERIOD, PERIOD);
    }

    public static synchronized SaveScheduler instance(Context context, String name) {
        if (sInstance == null) {
            sInstance = new SaveScheduler(context.getApplicationContext(), name);
        }
        return sInstance;
    }

    public void stop() {
        synchronized (SaveScheduler.class) {
            if (sInstance == this) {
                sInstance = null;
            }
        }
        synchronized (this) {
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
        }
        save();
    }

    private synchronized void save() {
        List<String> lines = Logcat.drain();
        if (lines.isEmpty()) {
            return;
        }
        mFile.getParentFile().mkdirs();
        // A file grown past MAX_FILE_SIZE is started again.
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(mFile, mFile.length() < MAX_FILE_SIZE);
            StringBuilder sb = new StringBuilder();
            for (String line : lines) {
                sb.append(line).append('\n');
            }
            out.write(sb.toString().getBytes("UTF-8"));
        } catch (IOException e) {
            Log.e(TAG, "Failed to save log to " + mFile, e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }
}
