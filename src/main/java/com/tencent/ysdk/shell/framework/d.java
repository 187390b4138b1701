package com.tencent.ysdk.shell.framework;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * Shell core: the app's context and activity (set by the start), the main and background
 * loopers, and the ids read from ysdkconf.ini.
 */
public class d {
    private static final d instance = new d();
    private static final String RELEASE_URL = "https://ysdk.qq.com";

    private Context context;
    private Activity activity;
    private HandlerThread backgroundThread;

    private d() {
    }

    public static d n() {
        return instance;
    }

    /** Only the start calls this: sets e() and h() from the launched activity. */
    public void setActivity(Activity a) {
        activity = a;
        context = a.getApplicationContext();
    }

    public Context h() {
        return context;
    }

    public Activity e() {
        return activity;
    }

    /** 0 gives the main looper, 1 the one background looper (created on first use). */
    public Looper a(int index) {
        if (index == 0) {
            return Looper.getMainLooper();
        }
        synchronized (this) {
            if (backgroundThread == null) {
                backgroundThread = new HandlerThread("YSDK-Background");
                backgroundThread.start();
            }
            return backgroundThread.getLooper();
        }
    }

    /** Offer id. */
    public String p() {
        return com.tencent.ysdk.shell.framework.g.a_2.a("OFFER_ID", "");
    }

    /** QQ app id. */
    public String r() {
        return com.tencent.ysdk.shell.framework.g.a_2.a("QQ_APP_ID", "");
    }

    /** WeChat app id. */
    public String u() {
        return com.tencent.ysdk.shell.framework.g.a_2.a("WX_APP_ID", "");
    }

    /** Channel. */
    public String i() {
        return com.tencent.ysdk.shell.framework.g.a_2.a("CHANNEL", "");
    }

    /** Test domain: YSDK_URL is not the release domain. */
    public boolean x() {
        return !RELEASE_URL.equals(com.tencent.ysdk.shell.framework.g.a_2.a("YSDK_URL", ""));
    }

    /** True when the app is debuggable. */
    public boolean w() {
        return (h().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
