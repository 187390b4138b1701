package com.tencent.ysdk.shell.framework.misc.webview;

import android.content.Context;

import app.module.web.event.WebViewEvent;

import com.tencent.smtt.sdk.WebView;

/**
 * Base of the plugins bound to a WebView and a game number.
 */
public abstract class WebViewPlugin {
    protected WebView webView;
    protected Context context;
    protected int gameNumber;

    /**
     * Keeps the given references as they are; nothing is checked.
     */
    public WebViewPlugin(WebView webView, Context context, int gameNumber) {
        this.webView = webView;
        this.context = context;
        this.gameNumber = gameNumber;
    }

    /**
     * Gets each WebView event passed to this plugin.
     */
    public abstract void onWebEvent(WebViewEvent event);
}
