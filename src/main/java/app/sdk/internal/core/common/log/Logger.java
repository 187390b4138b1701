/*
 * Static wrappers over android.util.Log; the calls without a tag use TAG, and the others pass the
 * caller's tag through.
 */
package app.sdk.internal.core.common.log;

import android.util.Log;

/**
 * Pay-side logger: android.util.Log under the given tag, or "YSDK" when none is given.
 */
public class Logger {
    private static final String TAG = "YSDK";

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    /**
     * Writes at ASSERT, the highest priority, through Log.println, so the message is logged with
     * no throwable attached.
     */
    public static void fatal(String tag, String msg) {
        Log.println(Log.ASSERT, tag, msg);
    }
}
