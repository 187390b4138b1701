/*
 * A web view plugin, built from a web view, context and game number, that ignores every web event
 * it receives.
 */
package com.tencent.ysdk.shell.framework.misc.webview;

import android.content.Context;

import app.module.web.event.WebViewEvent;

import com.tencent.smtt.sdk.WebView;

public class WebViewShakeDetector extends WebViewPlugin {
    public WebViewShakeDetector(WebView webView, Context context, int gameNumber) {
        super(webView, context, gameNumber);
    }

    public void onWebEvent(WebViewEvent event) {
    }
}
