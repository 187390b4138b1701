/*
 * Sends analytics events for a message-box web container: load start, load, display and preload
 * durations, exposure, and web view errors. Most events build their parameters from the page URL:
 * buildParams pulls the scene, pushId and bussinessId query values and derives a type, then the
 * map goes to DataReporter.report. Most public methods return at once when disableReport is true.
 * The static pendingLoadFinish carries a load-finished flag from reportExposureWithLoadFinish into
 * the next reportExposure call. That call attaches the flag and resets it. appendParams writes the
 * same pushId and bussinessId keys that the getters read back.
 */
package com.tencent.ysdk.shell.framework.misc;

import app.module.report.DataReporter;
import app.module.report.EventAction;
import app.module.report.EventModule;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class MessageBoxReporter {
    /**
     * -1 means no pending flag; otherwise 0 or 1, set by reportExposureWithLoadFinish.
     */
    private static int pendingLoadFinish = -1;

    /**
     * Returns the text after the first occurrence of paramName, up to the next '&' or the end of
     * the URL; for "p?scene=3&x=1" and "scene=" it returns "3". Callers check that paramName is
     * present first.
     */
    private static String extractParam(String url, String paramName) {
        int keyIndex = url.indexOf(paramName);
        int paramNameLength = paramName.length();
        String rawContent = url.substring(keyIndex + paramNameLength);
        if (!rawContent.contains("&")) {
            return rawContent;
        }
        int endIndex = rawContent.indexOf("&");
        return rawContent.substring(0, endIndex);
    }

    private static String getScene(String url) {
        String scene = "";
        if (!TextUtils.isEmpty(url) && url.contains("scene=")) {
            scene = extractParam(url, "scene=");
        }
        return scene;
    }

    private static String getPushId(String url) {
        String pushId = "";
        if (!TextUtils.isEmpty(url) && url.contains("pushId=")) {
            pushId = extractParam(url, "pushId=");
        }
        return pushId;
    }

    private static String getBussinessId(String url) {
        String bussinessId = "";
        if (!TextUtils.isEmpty(url) && url.contains("bussinessId=")) {
            bussinessId = extractParam(url, "bussinessId=");
        }
        return bussinessId;
    }

    public static String appendParams(String url, String pushId, String bussinessId) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }

        String connector = url.contains("?") ? "&" : "?";
        // The connector comes from the original URL, so once pushId has been appended, bussinessId
        // must join with '&' instead.
        String separator = connector;
        if (!url.contains("pushId=") && !TextUtils.isEmpty(pushId)) {
            url += connector + "pushId=" + pushId;
            separator = "&";
        }
        if (!url.contains("bussinessId") && !TextUtils.isEmpty(bussinessId)) {
            url += separator + "bussinessId=" + bussinessId;
        }

        return url;
    }

    /**
     * Returns "1" when the URL contains "alpha=0", "3" for any other non-empty URL, and "" for an
     * empty one.
     */
    private static String getType(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        } else {
            if (url.contains("alpha=0")) {
                return "1";
            } else {
                return "3";
            }
        }
    }

    /**
     * A non-null msgType overrides the URL-derived type; any absent query value is stored as "".
     */
    private static Map buildParams(String url, String msgType) {
        String type = msgType == null ? getType(url) : msgType;
        String scene = getScene(url);
        String pushId = getPushId(url);
        String bussinessId = getBussinessId(url);

        Map params = new HashMap(); // 数据统计参数
        params.put("type", type);
        params.put("scene", scene);
        params.put("id", pushId);
        params.put("bussinessId", bussinessId);
        params.put("url", url);
        return params;
    }

    // MessageBox 容器加载开始    上报打印
    public static void reportLoadStart(String url, boolean disableReport, String msgType) {
        if (disableReport) {
            return;
        }

        String trace = "webview load start";
        DataReporter.report("ysdkMsgBoxLoadStart", 0, trace, buildParams(url, msgType), System.currentTimeMillis(), true);
    }

    // 耗时上报
    private static void reportDurationEvent(String eventName, long durMsec, Map params) {
        // Adds the duration to the caller's map, so the map passed in is changed.
        params.put("duration", String.valueOf(durMsec));
        DataReporter.report(eventName, 0, "", params, System.currentTimeMillis(), true);
    }

    // MessageBox 容器加载耗时
    public static void reportLoadDurationDefault(long durMsec, String url, boolean disableReport) {
        if (disableReport) {
            return;
        }

        // A null msgType makes buildParams derive the type from the URL.
        reportLoadDuration(durMsec, url, null);
    }

    // MessageBox 容器加载耗时
    public static void reportLoadDuration(long durMsec, String url, String msgType) {
        String eventName = "ysdkMsgBoxLoadDuration";
        Map params = buildParams(url, msgType);
        reportDurationEvent(eventName, durMsec, params);
    }

    // MessageBox 容器显示耗时
    public static void reportDuration(long durMsec, String url, boolean disableReport) {
        if (disableReport) {
            return;
        }

        String eventName = "ysdkMsgBoxDuration";
        Map params = buildParams(url, null);

        reportDurationEvent(eventName, durMsec, params);
    }

    // MessageBox 容器曝光上报
    public static void reportExposure(String url, int closeType, String msgType) {
        String eventName = "ysdkMsgBoxExposure";
        // Caps closeType at 4, so 7 is reported as 4; there is no lower bound.
        closeType = closeType > 4 ? 4 : closeType;
        Map params = buildParams(url, msgType);
        params.put("closeType", String.valueOf(closeType));

        // The pending flag is sent with one exposure only, then cleared back to -1.
        if (pendingLoadFinish != -1) {
            params.put("loadFinish", String.valueOf(pendingLoadFinish));
            pendingLoadFinish = -1;
        }

        DataReporter.report(eventName, 0, "", params, System.currentTimeMillis(), true, EventAction.Click, (String) params.get("type"));
    }

    public static void reportExposureWithLoadFinish(String url, boolean disableReport, int closeType, boolean mLoadFinish) {
        if (disableReport) {
            return;
        }
        // The flag must be set before reportExposure runs, because that call reads it and clears
        // it.
        pendingLoadFinish = mLoadFinish ? 1 : 0;
        reportExposure(url, closeType, null);
    }

    //WebView报错
    public static void reportWebViewError(String errorUrl, String errorCode, String errorType) {
        String eventName = "YSDK_WEBVIEW_LOAD_ERROR";
        // Only the three error fields are sent, none of the URL-derived parameters.
        Map params = new HashMap();
        params.put("errorUrl", errorUrl);
        params.put("errorCode", errorCode);
        params.put("errorType", errorType);
        buildParams(errorUrl, null);

        DataReporter.report(eventName, 0, "", params, System.currentTimeMillis(), true);
    }

    // MessageBox 容器预加载耗时
    public static void reportPreLoadDuration(long durMsec, String url, String msgType, boolean disableReport) {
        if (disableReport) {
            return;
        }

        String eventName = "ysdkMsgBoxPreLoadDuration";
        Map params = buildParams(url, msgType);
        params.put("duration", String.valueOf(durMsec));

        // A new 32-character hex id is made on each call by stripping the dashes from a random
        // UUID.
        String actionId = UUID.randomUUID().toString().replace("-", "");
        long timestamp = System.currentTimeMillis();
        DataReporter.report(eventName, 0, "", params, timestamp, true, EventModule.PopWindow, (String) params.get("type"), actionId, EventAction.Show, (String) params.get("type"));
    }
}
