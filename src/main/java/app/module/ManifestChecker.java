/*
 * Checks the app's packaging and config and records each problem through reportError instead of
 * throwing. checkAll runs the permission check first and then the launch-activity and config
 * check. Both read the package through the shell context's PackageManager. A failed check only
 * adds a report, and the later checks still run.
 */
package app.module;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ManifestChecker extends BaseChecker {
    public static void checkAll() {
        checkPermissions();
        checkManifest();
    }

    private static void checkManifest() {
        // ---------------------------------------------------------------------
        // check the launch activity's screen orientation and launch mode
        // ---------------------------------------------------------------------
        PackageManager pm = com.tencent.ysdk.shell.framework.ShellManager.getInstance().getContext().getPackageManager();
        String packageName = com.tencent.ysdk.shell.framework.ShellManager.getInstance().getContext().getPackageName();
        // The launch intent names the activity the launcher starts, and that activity's manifest
        // entry is the one inspected.
        Intent intent = pm.getLaunchIntentForPackage(packageName);

        try {

            String className = intent.getComponent().getClassName();
            ComponentName componentName = new ComponentName(packageName, className);
            // Requested with GET_META_DATA so the returned ActivityInfo also carries the
            // activity's meta-data bundle.
            ActivityInfo activityInfo = com.tencent.ysdk.shell.framework.ShellManager.getInstance().getContext().getPackageManager()
                    .getActivityInfo(componentName, PackageManager.GET_META_DATA);

            if (!BaseChecker.checkOrientation(
                    activityInfo, className)) {
                reportError("AndroidMainfest: the ScreenOrientation"
                        + " of " + className + " is bad");
            }

            // Any other mode is reported with its raw integer value, e.g. standard shows as 0.
            if (activityInfo.launchMode != ActivityInfo.LAUNCH_SINGLE_TOP) {
                reportError("AndroidMainfest: the launchMode of " + className + " should be singleTop, now is:"
                        + activityInfo.launchMode);
            }

        } catch (PackageManager.NameNotFoundException e) {
            // Here a missing package is only printed, not reported as the permission check does,
            // and the config check below still runs.
            e.printStackTrace();
        }

        // ---------------------------------------------------------------------
        // check the YSDK_URL config
        // ---------------------------------------------------------------------
        String url = com.tencent.ysdk.shell.framework.g.YsdkConfig.get("YSDK_URL", "");
        // The configured value must equal one of these two base addresses exactly. An unset key
        // yields the empty default and is reported, as is any variation such as a trailing slash.
        ArrayList<String> validConfig = new ArrayList<String>();
        validConfig.add("https://ysdktest.qq.com");
        validConfig.add("https://ysdk.qq.com");
        if (!validConfig.contains(url)) {
            reportError("ysdkconf.ini: the YSDK_URL config"
                    + " is bad, u are usring:" + url);
        }
    }

    private static void checkPermissions() {

        // Each name is matched exactly against the manifest's requested permissions, and each
        // missing one gets its own report, so an app lacking two of them gets two reports.
        String[] requiredPermission = new String[]{
                "android.permission.INTERNET",
                "android.permission.ACCESS_NETWORK_STATE",
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_PHONE_STATE",
                "android.permission.ACCESS_WIFI_STATE",
        };

        PackageManager pm = com.tencent.ysdk.shell.framework.ShellManager.getInstance().getContext().getPackageManager();
        String packageName = com.tencent.ysdk.shell.framework.ShellManager.getInstance().getContext().getPackageName();

        try {
            // GET_PERMISSIONS fills requestedPermissions with the manifest's uses-permission
            // names.
            PackageInfo pi = pm.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            String[] apkPermission = pi.requestedPermissions;

            List<String> apkPerList = Arrays.asList(apkPermission);
            for (int i = 0; i < requiredPermission.length; i++) {
                if (!apkPerList.contains(requiredPermission[i])) {
                    reportError("Missing Android Permission "
                            + requiredPermission[i]);
                }
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Here the lookup failure is reported, because no permission could be verified.
            reportError("Check Permission:PackageManager.NameNotFoundException");
        }
    }

}
