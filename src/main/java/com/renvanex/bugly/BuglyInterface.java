/*
 * Configures Tencent Bugly's CrashReport once, on the first onInit. It passes along the channel,
 * package name and version name from AppConfig and turns on native and ANR crash monitoring. The
 * app id and an optional report delay come from metadata. The three YFunction methods let callers
 * of the plugin framework set the user id and scene tag and post handled exceptions, reaching them
 * by the names in their annotations. These functions call CrashReport statics directly and do not
 * check initialized.
 */
package com.renvanex.bugly;

import android.content.Context;

import com.renvanex.platform.executor.AppConfig;
import com.renvanex.ymnsdk.feature.YmnPluginWrapper;
import com.renvanex.ymnsdk.feature.protocol.YFunction;
import com.renvanex.ymnsdk.feature.protocol.YPlugin;
import com.renvanex.ymnsdk.util.Logger;
import com.tencent.bugly.crashreport.CrashReport;

@YPlugin(entrance = YPlugin.Entrance.ACTIVITY, strategy = YPlugin.Policy.FORCE)
public class BuglyInterface extends YmnPluginWrapper {
    private static final String BUGLYAPPID = "BUGLYAPPID";
    /**
     * Prefix put in front of every manually posted exception message, so these reports can be told
     * apart from real crashes.
     */
    private static final String TAG_EXCEPTION = "[THIS-NOT-BUG-JUST-ERROR-MSG]";  //区分bugly的字符串
    /**
     * Guards onInit, so a repeated call neither builds a second strategy nor runs initCrashReport
     * again.
     */
    private boolean initialized;

    @Override
    public String getPluginName() {
        return "bugly";
    }

    @Override
    public String getPluginId() {
        return "46";
    }

    @Override
    public int getPluginVersion() {
        return 7;
    }

    @Override
    public String getSdkVersion() {
        return "3.4.4";
    }

    @Override
    public void onInit(Context base) {
        super.onInit(base);
        Logger.i("onInit");
        if (!initialized) {
            initialized = true;
            CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(base);
            Logger.i("ChannelId:" + AppConfig.getChannelId());
            strategy.setAppChannel(AppConfig.getChannelId());
            Logger.i("PkgName:" + AppConfig.getPkgName());
            strategy.setAppPackageName(AppConfig.getPkgName());

            strategy.setEnableNativeCrashMonitor(true);
            Logger.i("VerName:" + AppConfig.getVerName());
            strategy.setAppVersion(AppConfig.getVerName());
            strategy.setEnableANRCrashMonitor(true);
            // An absent or empty value keeps Bugly's default delay. A non-numeric value makes
            // Integer.valueOf throw NumberFormatException out of onInit after initialized has
            // already been set.
            String delay = getMetaData("BUGLY_REPORT_DELAY");
            if (delay != null && !delay.isEmpty()) {
                strategy.setAppReportDelay(Integer.valueOf(delay));
            }
            // The third argument is the debug flag of initCrashReport.
            CrashReport.initCrashReport(base, getMetaData(BUGLYAPPID), true, strategy);
        }
    }

    @YFunction(name = "bugly_setuserid")
    public void setUserInfo(String info) {
        Logger.i("setUserInfo");
        CrashReport.setUserId(info);
    }

    // 设置场景tag
    @YFunction(name = "bugly_set_user_scene_tag")
    public void setUserSceneTag(String info) {
        Logger.i("setUserSceneTag");
        // info must be a decimal integer string, or Integer.valueOf throws NumberFormatException;
        // the tag is set against the plugin's current activity.
        CrashReport.setUserSceneTag(getActivity(), Integer.valueOf(info));
    }

    @YFunction(name = "bugly_upload_exception")
    public void ReportException(String type, String message) {
        Logger.i("ReportException");
        // Example: type "lua" and message "nil" post an Exception whose message is
        // "[THIS-NOT-BUG-JUST-ERROR-MSG]|lua|nil".
        CrashReport.postCatchedException(new Exception(TAG_EXCEPTION + '|' + type + '|' + message));
    }

}
