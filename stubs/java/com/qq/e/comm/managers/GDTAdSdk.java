/* Stand-in for the GDT ad SDK's initialiser (com.qq.e.comm.managers.GDTAdSdk): keeps the app id the ads check. */
package com.qq.e.comm.managers;

import android.content.Context;
import android.text.TextUtils;

import com.qq.e.comm.util.AdError;

public class GDTAdSdk {
    private static String appId;

    public static void init(Context context, String id) {
        appId = id;
    }

    /** The app id given to init, or null before it. */
    public static String getAppId() {
        return appId;
    }

    /** What stops an ad from loading (no app id, or no position id), or null when it can load. */
    public static AdError checkLoad(String posId) {
        if (TextUtils.isEmpty(appId)) {
            return new AdError(4001, "GDTAdSdk is not initialised with an app id");
        }
        return TextUtils.isEmpty(posId) ? new AdError(4001, "position id is empty") : null;
    }
}
