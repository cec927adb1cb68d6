/*
 * Catches uncaught exceptions for the whole process. It builds a report with the app version,
 * Android release, device and stack trace, writes it to files/crash/crash-<time>.log and passes it
 * to the subclass's sendReport. After that it hands the exception to the handler that was
 * installed before it. The constructor installs the handler, so creating a second instance puts it
 * in front of the first.
 */
package com.calvidor.mhub.netdoctor.excation;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Default uncaught-exception handler: writes a crash report to files/crash/, hands it to
 * sendReport, then passes the exception on to the handler that was installed before.
 */
public abstract class AbstractCrashReportHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "AbstractCrashReportHandler";

    private Context mContext;
    /**
     * Captured before installing this handler; if it is null, nothing runs after the report and
     * the process's usual crash handling is skipped.
     */
    private Thread.UncaughtExceptionHandler mPreviousHandler;

    public AbstractCrashReportHandler(Context context) {
        mContext = context;
        mPreviousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    protected abstract void sendReport(String title, String body, File file);

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            // One timestamp is used for both the title and the file name, so the two can be
            // matched.
            String time = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date());
            String title = mContext.getPackageName() + " crash " + time;
            String body = buildBody(thread, ex);
            File file = saveReport(time, body);
            sendReport(title, body, file);
        } catch (Exception e) {
            Log.e(TAG, "Failed to report crash", e);
        }
        if (mPreviousHandler != null) {
            mPreviousHandler.uncaughtException(thread, ex);
        }
    }

    private String buildBody(Thread thread, Throwable ex) {
        StringBuilder sb = new StringBuilder();
        try {
            // If the package info lookup fails, the report simply lacks the Version line.
            PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            sb.append("Version: ").append(info.versionName).append(" (").append(info.versionCode).append(")\n");
        } catch (Exception e) {
            // version unknown
        }
        sb.append("Android: ").append(Build.VERSION.RELEASE).append(" (SDK ").append(Build.VERSION.SDK_INT).append(")\n");
        sb.append("Device: ").append(Build.MANUFACTURER).append(' ').append(Build.MODEL).append('\n');
        sb.append("Thread: ").append(thread.getName()).append("\n\n");
        sb.append(Log.getStackTraceString(ex));
        return sb.toString();
    }

    private File saveReport(String time, String body) throws IOException {
        File dir = new File(mContext.getFilesDir(), "crash");
        // The result of mkdirs is ignored; if the folder cannot be made, the FileOutputStream
        // below throws and sendReport is never called.
        dir.mkdirs();
        File file = new File(dir, "crash-" + time + ".log");
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(body.getBytes("UTF-8"));
        } finally {
            out.close();
        }
        return file;
    }
}
