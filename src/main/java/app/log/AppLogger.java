/*
 * Static wrappers over android.util.Log: each method passes its tag and message straight to one
 * Log level, and the tagless info and trace calls use the fixed tag in TAG.
 */
package app.log;

import android.util.Log;

/**
 * The shell's logger: android.util.Log under the given tag, or "YSDK" when none is given.
 */
public class AppLogger {
    private static final String TAG = "YSDK";

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void trace(String msg) {
        Log.v(TAG, msg);
    }

    /**
     * The message is always the fixed text "exception"; Log appends the throwable's stack trace
     * after it at error level.
     */
    public static void logException(String tag, Throwable e) {
        Log.e(tag, "exception", e);
    }
}
