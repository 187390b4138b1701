/* Stand-in for the GDT ad SDK's initialiser (com.qq.e.comm.managers.GDTAdSdk): keeps the app id the ads check. */
package com.qq.e.comm.managers;

import android.content.Context;

public class GDTAdSdk {
    private static String appId;

    public static void init(Context context, String id) {
        appId = id;
    }

    /** The app id given to init, or null before it. */
    public static String getAppId() {
        return appId;
    }
}
