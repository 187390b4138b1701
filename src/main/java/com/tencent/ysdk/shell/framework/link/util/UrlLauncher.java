/*
 * Opens links in one of two ways, chosen by the link's scheme. Links whose scheme is exactly
 * "tmast" go to an external activity through an ACTION_VIEW intent; if no activity can handle it,
 * a toast is shown and a fixed web page opens instead. Links whose scheme contains "http" open in
 * an in-app browser view. The openLinkWithType, openWebLink and openWebLinkWithSize overloads each
 * pass null for the arguments they lack and end in openWebLinkWithCallback. The browser size comes
 * first from query parameters in the link and otherwise from the webViewSize map. Every failure is
 * caught and printed, so callers get no error signal.
 */
package com.tencent.ysdk.shell.framework.link.util;

import sdklib.core.base.common.util.device.DeviceUtil;
import sdklib.core.base.common.util.display.DisplayUtil;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.ysdk.shell.framework.ShellManager;
import com.tencent.ysdk.shell.framework.web.browser.BrowserFactory;
import com.tencent.ysdk.shell.framework.web.browser.BrowserView;

import java.util.HashMap;

public class UrlLauncher {
    public static void openLink(Context context, String link) {
        Uri uri = Uri.parse(link);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            boolean hasActivity = false;
            // An empty result means nothing can resolve the tmast link, so the intent is swapped
            // for one that opens a fixed web page.
            if (context.getPackageManager().queryIntentActivities(intent, 0)
                    .size() > 0) {
                hasActivity = true;
            }
            //appbao是否安装
            if (!hasActivity) {
                //没有应用宝
                Toast.makeText(context, "请下载应用宝后重试", Toast.LENGTH_LONG).show();

                Intent mIntent = new Intent();
                mIntent.setAction(Intent.ACTION_VIEW);
                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                mIntent.setData(Uri.parse("http://app.qq.com/#id=detail&appid=APP_ID"));
                intent = mIntent;
            }

            // Both intents carry FLAG_ACTIVITY_NEW_TASK, which lets this start from a context that
            // is not an Activity.
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openLinkWithType(Context context, String link, int type) {
        openWebLink(context, link, null, type);
    }

    public static void openWebLink(Context context, String link,
                                   HashMap<String, String> display, int type) {
        openWebLinkWithSize(context, link, display, type, null);
    }

    public static void openWebLinkWithSize(Context context, String link,
                                           HashMap<String, String> display, int type, HashMap<String, String> webViewSize) {

        openWebLinkWithCallback(context, link, display, type, webViewSize, null);
    }

    //tmast链接交给应用宝打开，http链接用内置浏览器打开
    public static void openWebLinkWithCallback(Context context, String link,
                                               HashMap<String, String> display, int type, HashMap<String, String> webViewSize, BrowserView.LoadCallback callback) {

        try {
            Uri uri = Uri.parse(link);
            String scheme = uri.getScheme();
            // A link with no scheme makes this throw NullPointerException, which the catch below
            // absorbs, so nothing opens. "https" also matches the contains check, and any other
            // scheme is ignored.
            if (scheme.equals("tmast")) {
                openLink(context, link);
            } else if (scheme.contains("http")) {
                // Sizes are read with the ShellManager context rather than the caller's, and the
                // browser is built on ShellManager's activity.
                Context finallyContext = ShellManager.getInstance().getContext();
                //优先通过openWebLink中的wh获取宽度值
                int[] widthHeight = parseSize(finallyContext, uri);
                // If either dimension is 0, both are replaced from the map; for example,
                // portrait_width=600 with no portrait_height gives {600,0}, so the map's values
                // are used.
                if (widthHeight[0] == 0 || widthHeight[1] == 0) {
                    //没有则通过WebViewSize配置获取
                    widthHeight = readWebViewSize(finallyContext, webViewSize);
                }
                BrowserView browser = BrowserFactory.createBrowser(type, ShellManager.getInstance().getActivity(), widthHeight[0], widthHeight[1]);
                // The pixel parameters are read separately from the width/height pair and override
                // the size only when both are positive.
                int[] size = parsePixelSize(finallyContext, uri);
                if (size[0] > 0 && size[1] > 0) {
                    browser.setPixelSize(size[0], size[1]);
                }
                browser.loadUrl(link, display, webViewSize);
                if (callback != null) {
                    browser.setLoadCallback(callback);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the portrait_* or landscape_*_pixel parameters by the current orientation and converts
     * each from dip to pixels. If the height fails to parse, the width already set is still
     * returned, so the pair can be partial.
     */
    private static int[] parsePixelSize(Context context, Uri uri) {
        int width = 0, height = 0;
        try {
            //获取保存在连接中的像素尺寸
            String strWidth = "";
            if (Configuration.ORIENTATION_PORTRAIT == context.getResources().getConfiguration().orientation) {
                strWidth = uri.getQueryParameter("portrait_width_pixel");
                String strHeight = uri.getQueryParameter("portrait_height_pixel");
                width = TextUtils.isEmpty(strWidth) ? 0 : DisplayUtil.dip2px(context, Float.parseFloat(strWidth));
                height = TextUtils.isEmpty(strHeight) ? 0 : DisplayUtil.dip2px(context, Float.parseFloat(strHeight));
            } else {
                strWidth = uri.getQueryParameter("landscape_width_pixel");
                String strHeight = uri.getQueryParameter("landscape_height_pixel");
                width = TextUtils.isEmpty(strWidth) ? 0 : DisplayUtil.dip2px(context, Float.parseFloat(strWidth));
                height = TextUtils.isEmpty(strHeight) ? 0 : DisplayUtil.dip2px(context, Float.parseFloat(strHeight));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new int[]{
                width, height};
    }

    /**
     * Reads both values only when the width and height keys for the current orientation are both
     * present; otherwise both stay 0. This method has no catch, so a non-numeric value throws
     * NumberFormatException up to openWebLinkWithCallback, and nothing opens.
     */
    private static int[] readWebViewSize(Context context, HashMap<String, String> webViewSize) {
        int width = 0;
        int height = 0;
        if (webViewSize != null) {
            String strWidth = "";
            String strHeight = "";
            int orientation = DeviceUtil.getOrientation(context);
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {//竖屏
                if (!webViewSize.containsKey("webview_portrait_width")) {
                    //当传了width就必须传height否则不用传
                } else if (!webViewSize.containsKey("webview_portrait_height")) {

                } else {
                    strWidth = webViewSize.get("webview_portrait_width");
                    strHeight = webViewSize.get("webview_portrait_height");
                }
            } else {
                if (!webViewSize.containsKey("webview_landscape_width")) {
                    //当传了width就必须传height否则不用传
                } else if (!webViewSize.containsKey("webview_landscape_height")) {
                } else {
                    strWidth = webViewSize.get("webview_landscape_width");
                    strHeight = webViewSize.get("webview_landscape_height");
                }
            }
            // A key that is present but maps to null or "" gives 0.
            width = TextUtils.isEmpty(strWidth) ? 0 : Integer.parseInt(strWidth);
            height = TextUtils.isEmpty(strHeight) ? 0 : Integer.parseInt(strHeight);
        }

        return new int[]{width, height};
    }

    /**
     * Returns raw integers from the link's orientation-specific parameters, with no dip
     * conversion; for example, ?landscape_width=800&landscape_height=450 gives {800,450} in
     * landscape.
     */
    private static int[] parseSize(Context context, Uri uri) {
        int width = 0, height = 0;
        try {
            //获取链接中的宽高
            String strWidth = "";
            if (Configuration.ORIENTATION_PORTRAIT == context.getResources().getConfiguration().orientation) {
                strWidth = uri.getQueryParameter("portrait_width");
                String strHeight = uri.getQueryParameter("portrait_height");
                width = TextUtils.isEmpty(strWidth) ? 0 : Integer.parseInt(strWidth);
                height = TextUtils.isEmpty(strHeight) ? 0 : Integer.parseInt(strHeight);
            } else {
                strWidth = uri.getQueryParameter("landscape_width");
                String strHeight = uri.getQueryParameter("landscape_height");
                width = TextUtils.isEmpty(strWidth) ? 0 : Integer.parseInt(strWidth);
                height = TextUtils.isEmpty(strHeight) ? 0 : Integer.parseInt(strHeight);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new int[]{
                width, height};
    }
}
