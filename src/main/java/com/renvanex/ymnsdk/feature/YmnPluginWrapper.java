/*
 * Base class for the plug-ins. The host calls onInit with the Context that getMetaData reads, and
 * onCreate with the Activity that getActivity and tryRunOnUiThreadOrJustRun use. Results go
 * through one static ResultCallback shared by every plug-in, tagged with getPluginName so the host
 * can tell the plug-ins apart; with no callback set, results are only logged. onResume and
 * onActivityResult do nothing here and are left for subclasses to override.
 */
package com.renvanex.ymnsdk.feature;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.renvanex.ymnsdk.util.Logger;

/**
 * Base of the ymnsdk plug-ins: keeps the context and activity, reads manifest meta-data and hands
 * results to the callback the host set.
 */
public abstract class YmnPluginWrapper {

    public interface ResultCallback {
        void onResult(String plugin, int code, String msg, String extra);
    }

    /**
     * Static, so one callback serves every plug-in instance; setting it again replaces it for all
     * of them.
     */
    private static ResultCallback resultCallback;

    private Context context;
    private Activity activity;

    public static void setResultCallback(ResultCallback cb) {
        resultCallback = cb;
    }

    public void onInit(Context ctx) {
        this.context = ctx;
    }

    public void onCreate(Activity activity) {
        this.activity = activity;
    }

    public void onResume() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * The application meta-data value as a String (numbers included), "" when absent.
     */
    public String getMetaData(String key) {
        try {
            // context is set only by onInit, so onInit must have run before this is called.
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // String.valueOf turns a non-string value such as an integer 123 into "123". A missing
            // key or a missing meta-data bundle falls through to "".
            if (metaData != null && metaData.get(key) != null) {
                return String.valueOf(metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    public void sendResult(int code, String msg) {
        // The extra is "" in this overload.
        sendResult(code, msg, "");
    }

    public void sendResult(int code, String msg, String extra) {
        if (resultCallback != null) {
            resultCallback.onResult(getPluginName(), code, msg, extra);
        } else {
            Logger.i("sendResult " + getPluginName() + " code:" + code + " msg:" + msg + " extra:" + extra);
        }
    }

    /**
     * runOnUiThread runs r at once when already on the UI thread and posts it otherwise. Before
     * onCreate, r runs synchronously on the calling thread.
     */
    public void tryRunOnUiThreadOrJustRun(Runnable r) {
        if (activity != null) {
            activity.runOnUiThread(r);
        } else {
            r.run();
        }
    }

    public abstract String getPluginName();

    public abstract String getPluginId();

    public abstract int getPluginVersion();

    public abstract String getSdkVersion();
}
