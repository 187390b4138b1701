/*
 * Static shortcuts that write info, error and debug messages under the single tag "ymnsdk";
 * String.valueOf turns a null message into the text "null".
 */
package com.renvanex.ymnsdk.util;

import android.util.Log;

/**
 * Plug-in logger, all under one tag.
 */
public class Logger {

    private static final String TAG = "ymnsdk";

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
