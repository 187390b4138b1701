package app.module;

import android.content.pm.ActivityInfo;
import android.util.Log;

/**
 * Base of the start-up checks: problems are logged, nothing is stopped.
 */
public class BaseChecker {
    /**
     * Every check problem goes under this one tag, so a single log filter shows them all.
     */
    private static final String TAG = "YSDK_DOCTOR";

    protected static void reportError(String msg) {
        Log.e(TAG, msg);
    }

    /** True when the activity has a fixed landscape or portrait orientation. */
    public static boolean checkOrientation(ActivityInfo info, String className) {
        switch (info.screenOrientation) {
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT:
                return true;
            default:
                return false;
        }
    }
}
