package com.calvidor.mhub.netdoctor.lib.log;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves the lines kept by Logcat to files/log/<name>.log. The application calls
 * instance(...).stop() before it exits; stop() appends the kept lines.
 */
public class SaveScheduler {
    private static final String TAG = LogConsts.TAG_PREFIX + "SaveScheduler";
    private static final long MAX_FILE_SIZE = 512 * 1024;

    private final File mFile;

    private SaveScheduler(Context context, String name) {
        mFile = new File(new File(context.getFilesDir(), "log"), name + ".log");
    }

    public static SaveScheduler instance(Context context, String name) {
        return new SaveScheduler(context, name);
    }

    public void stop() {
        mFile.getParentFile().mkdirs();
        StringBuilder sb = new StringBuilder();
        for (String line : Logcat.drain()) {
            sb.append(line).append('\n');
        }
        // A file grown past MAX_FILE_SIZE is started again.
        try {
            FileOutputStream out = new FileOutputStream(mFile, mFile.length() < MAX_FILE_SIZE);
            try {
                out.write(sb.toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "Failed to save log to " + mFile, e);
        }
    }
}
