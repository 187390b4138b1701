/*
 * Static getters that give plug-ins the app's channel from the Config singleton, plus the package
 * name and versionName from Universe's context. Each call reads the value afresh. getVerName
 * returns "" when the package manager cannot find the app's own package.
 */
package com.renvanex.platform.executor;

import android.content.Context;
import android.content.pm.PackageManager;

import com.renvanex.libuniverse.Config;
import com.renvanex.libuniverse.Universe;

/**
 * App facts for the plug-ins: channel from the universe config, package and version name.
 */
public class AppConfig {

    public static String getChannelId() {
        return Config.getInstance().getChannel();
    }

    public static String getPkgName() {
        return Universe.getContext().getPackageName();
    }

    public static String getVerName() {
        Context context = Universe.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
