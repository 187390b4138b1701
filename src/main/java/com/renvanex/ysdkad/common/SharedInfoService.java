/*
 * Process-wide singleton around a SharedPreferences file that holds one boolean: whether
 * personalised ads are on. Reads return true until setIsPersonal stores a value. getInstance is
 * synchronized, so only one instance is built. It keeps the application context, so holding it
 * does not keep an activity alive, and the ctx passed on later calls is ignored.
 */
package com.renvanex.ysdkad.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the personalised-ads flag in SharedPreferences (default true).
 */
public class SharedInfoService {

    private static final String PREFERENCES_NAME = "ysdkad_shared_info";
    private static final String KEY_IS_PERSONAL = "is_personal";

    private static SharedInfoService instance;

    private final SharedPreferences preferences;

    private SharedInfoService(Context ctx) {
        preferences = ctx.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized SharedInfoService getInstance(Context ctx) {
        if (instance == null) {
            instance = new SharedInfoService(ctx);
        }
        return instance;
    }

    public boolean getIsPersonal() {
        return preferences.getBoolean(KEY_IS_PERSONAL, true);
    }

    public void setIsPersonal(boolean isPersonal) {
        // apply writes to disk asynchronously, but getIsPersonal sees the new value at once.
        preferences.edit().putBoolean(KEY_IS_PERSONAL, isPersonal).apply();
    }
}
