/*
 * Wraps android.util.Log with debug, info and error calls that also keep each line in memory.
 * Every line is stamped with the time, level and tag. The buffer holds up to the 500 newest lines,
 * and drain hands them over, as SaveScheduler does, and empties the buffer.
 */
package com.calvidor.mhub.netdoctor.lib.log;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Writes to android.util.Log and keeps the latest lines in memory, which SaveScheduler saves to a
 * file.
 */
public class Logcat {
    private static final int MAX_LINES = 500;
    private static final LinkedList<String> sBuffer = new LinkedList<String>();
    /**
     * SimpleDateFormat is not thread-safe; it is only used inside the sBuffer lock in keep.
     */
    private static final SimpleDateFormat sFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US);

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
        keep("D", tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
        keep("I", tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
        keep("E", tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
        // The stack trace becomes part of the same kept line, so one entry can span several text
        // lines.
        keep("E", tag, msg + "\n" + Log.getStackTraceString(tr));
    }

    private static void keep(String level, String tag, String msg) {
        synchronized (sBuffer) {
            sBuffer.add(sFormat.format(new Date()) + " " + level + "/" + tag + ": " + msg);
            // Trims one line per add, so e.g. the 501st line pushes out the oldest.
            if (sBuffer.size() > MAX_LINES) {
                sBuffer.removeFirst();
            }
        }
    }

    /** Returns the kept lines and empties the buffer. */
    static List<String> drain() {
        synchronized (sBuffer) {
            // The copy is taken under the lock, so lines logged during drain are either in it or
            // left for the next drain.
            List<String> lines = new ArrayList<String>(sBuffer);
            sBuffer.clear();
            return lines;
        }
    }
}
