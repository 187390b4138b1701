/*
 * Holds the process-wide Context that Config and others read. The context from onCreate takes
 * priority, and a separately set service context is used when none is set. onDestroy releases the
 * update helper and clears only the primary context.
 */
package com.renvanex.libuniverse;

import android.content.Context;
import android.util.Log;

import com.renvanex.libuniverse.appUpdate.utils.UpdateListener;
import com.renvanex.libuniverse.appUpdate.utils.UpdateUtils;

public class Universe {
    private static Context sContext;
    private static Context sServiceContext;

    private static UpdateUtils sUpdateUtils;

    /**
     * Returns null when neither context has been set.
     */
    public static Context getContext() {
        return sContext == null ? sServiceContext : sContext;
    }

    public static void onCreate(Context context) {
        sContext = context;
        Helper.init(context);
    }

    public static void onDestroy() {
        if (sUpdateUtils != null) {
            sUpdateUtils.onDestroy();
            sUpdateUtils = null;
        }
        // sServiceContext is kept, so getContext still returns it after onDestroy.
        sContext = null;
    }

    public static void setServiceContext(Context context) {
        sServiceContext = context;
    }

    /**
     * Only logs button clicks and patch status; it takes no other action.
     */
    private static UpdateListener sUpdateUtilsEventListener = new UpdateListener() {
        @Override
        public void onButtonClick(int button) {
            Log.i("MainActivity", "onButtonClick type = " + button);
        }

        @Override
        public void onPatchApkStatus(String version, int status) {
            Log.i("MainActivity", "onPatchApkStatus version = " + version + " type = " + status);
        }
    };

    public static void initAppUpdate() {
        // Uses whichever context getContext returns at call time, so call it after onCreate or
        // setServiceContext.
        sUpdateUtils = new UpdateUtils(getContext(), sUpdateUtilsEventListener);
    }

}
