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
public class ShellManager {
    private static final ShellManager instance = new ShellManager();
    private static final String RELEASE_URL = "https://ysdk.qq.com";

    private Context context;
    private Activity activity;
    private HandlerThread backgroundThread;

    private ShellManager() {
    }

    public static ShellManager getInstance() {
        return instance;
    }

    /** Only the start calls this: sets getActivity() and getContext() from the launched activity. */
    public void setActivity(Activity activity) {
        this.activity = activity;
        // The application context outlives the activity, so getContext stays usable.
        context = activity.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    public Activity getActivity() {
        return activity;
    }

    /** 0 gives the main looper, 1 the one background looper (created on first use). */
    public Looper getLooper(int index) {
        // Any index other than 0 gives the background looper, not only 1.
        if (index == 0) {
            return Looper.getMainLooper();
        }
        // Synchronized so concurrent first calls start only one thread.
        synchronized (this) {
            if (backgroundThread == null) {
                backgroundThread = new HandlerThread("YSDK-Background");
                backgroundThread.start();
            }
            // getLooper blocks until the started thread has prepared its looper.
            return backgroundThread.getLooper();
        }
    }

    /** Offer id. */
    public String getOfferId() {
        return com.tencent.ysdk.shell.framework.g.YsdkConfig.get("OFFER_ID", "");
    }

    /** QQ app id. */
    public String getQqAppId() {
        return com.tencent.ysdk.shell.framework.g.YsdkConfig.get("QQ_APP_ID", "");
    }

    /** WeChat app id. */
    public String getWxAppId() {
        return com.tencent.ysdk.shell.framework.g.YsdkConfig.get("WX_APP_ID", "");
    }

    /** Channel. */
    public String getChannel() {
        return com.tencent.ysdk.shell.framework.g.YsdkConfig.get("CHANNEL", "");
    }

    /** Test domain: YSDK_URL is not the release domain. */
    public boolean isTestDomain() {
        // An absent YSDK_URL also counts as test; the match is exact, so a trailing slash differs.
        return !RELEASE_URL.equals(com.tencent.ysdk.shell.framework.g.YsdkConfig.get("YSDK_URL", ""));
    }

    /** True when the app is debuggable. */
    public boolean isDebuggable() {
        // Requires setActivity first; the context is null before that.
        return (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
