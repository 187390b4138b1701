/*
 * Runtime-permission helper, built for each request with newInstance, then setCallback and
 * setPermissions, then requestPermissions. When every permission is already granted, it reports
 * each one through onAllow, then onAllowAll, at once. Otherwise it asks the activity and keeps
 * itself in a static slot; the host's activity must forward its result to the static
 * onRequestPermissionsResult, which routes the answer back. Each denial is time-stamped in
 * SharedPreferences, and the number of denials inside the 48-hour window decides between onDeny
 * and onDenyIn48Hours.
 */
package com.renvanex.ymnsdk.utilslib.permission;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

/**
 * Asks the activity for runtime permissions and reports each one; the third denial of a
 * permission within 48 hours is reported as onDenyIn48Hours.
 */
public class BfDataPermissionUtils {

    private static final String PREFERENCES_NAME = "bf_permission_deny";
    /**
     * 48 × 60 × 60 × 1000 = 172,800,000 ms.
     */
    private static final long DENY_WINDOW_MS = 48L * 60 * 60 * 1000;
    private static final int DENY_LIMIT = 3;

    /**
     * Holds one instance only: a second request replaces the first, so a result always goes to
     * whichever instance asked last.
     */
    private static BfDataPermissionUtils lastInstance;

    private final Activity activity;
    private PermissCallback callback;
    private String[] permissions;

    private BfDataPermissionUtils(Activity activity) {
        this.activity = activity;
    }

    public static BfDataPermissionUtils newInstance(Activity activity) {
        return new BfDataPermissionUtils(activity);
    }

    public BfDataPermissionUtils setCallback(PermissCallback callback) {
        this.callback = callback;
        return this;
    }

    public BfDataPermissionUtils setPermissions(String[] permissions) {
        this.permissions = permissions;
        return this;
    }

    public void requestPermissions(int requestCode) {
        boolean allGranted = true;
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
            }
        }
        // This path calls back synchronously, shows no system dialog and leaves lastInstance
        // unchanged.
        if (allGranted) {
            for (String permission : permissions) {
                callback.onAllow(requestCode, permission);
            }
            callback.onAllowAll(requestCode);
            return;
        }
        lastInstance = this;
        // The whole array is requested, already-granted permissions included, so the result
        // reports those again through onAllow.
        activity.requestPermissions(permissions, requestCode);
    }

    /**
     * The host forwards the activity's permission result here; the last instance that asked gets it.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (lastInstance != null) {
            lastInstance.handleResult(requestCode, permissions, grantResults);
        }
    }

    private void handleResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array gives no per-permission callbacks and no onAllowAll.
        boolean allGranted = grantResults.length > 0;
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                callback.onAllow(requestCode, permissions[i]);
            } else {
                allGranted = false;
                // Every denial is recorded, even when plain onDeny fires. With denials at hours 0,
                // 10 and 20, the third counts 3 and escalates. A denial at hour 50 drops the
                // hour-0 stamp, keeps 10 and 20, counts 3 and escalates again. A denial at hour 60
                // keeps only 20, counts 2 and gives onDeny.
                if (countDenial(permissions[i]) >= DENY_LIMIT) {
                    callback.onDenyIn48Hours(requestCode, permissions[i]);
                } else {
                    callback.onDeny(requestCode, permissions[i]);
                }
            }
        }
        // onAllowAll fires only when every returned entry was granted.
        if (allGranted) {
            callback.onAllowAll(requestCode);
        }
    }

    /**
     * Adds a denial now and returns how many denials of the permission fall within the last 48 hours.
     * Times are kept comma separated under the permission name.
     */
    private int countDenial(String permission) {
        SharedPreferences sp = activity.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        StringBuilder kept = new StringBuilder();
        int count = 0;
        // A permission with no history splits into one empty piece, which the isEmpty check skips,
        // so its first denial counts as 1.
        for (String time : sp.getString(permission, "").split(",")) {
            // Stamps older than the window are dropped and not written back, so the stored list
            // only ever holds the window. A stamp exactly 48 hours old still counts.
            if (time.isEmpty() || now - Long.parseLong(time) > DENY_WINDOW_MS) {
                continue;
            }
            kept.append(time).append(',');
            count++;
        }
        // The current stamp goes last without a trailing comma, so the stored text reads like
        // "1000,2000,3000".
        kept.append(now);
        count++;
        sp.edit().putString(permission, kept.toString()).apply();
        return count;
    }

    public interface PermissCallback {
        void onAllow(int requestCode, String permission);

        void onDeny(int requestCode, String permission);

        void onDenyIn48Hours(int requestCode, String permission);

        void onAllowAll(int requestCode);
    }
}
