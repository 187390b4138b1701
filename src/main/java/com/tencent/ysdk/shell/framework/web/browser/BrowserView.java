/*
 * Wraps a WebView in a Dialog owned by the given activity and reports each finished page through
 * an optional LoadCallback. The constructor fills the dialog with the WebView before sizing its
 * window, so loadUrl only starts loading and shows it.
 */
package com.tencent.ysdk.shell.framework.web.browser;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.HashMap;

/**
 * In-app browser: a dialog holding an X5 WebView, sized in pixels (0 means full size).
 */
public class BrowserView extends Dialog {
    public interface LoadCallback {
        void onLoaded(String url);
    }

    private final WebView webView;
    private LoadCallback loadCallback;

    public BrowserView(Activity activity, int width, int height) {
        super(activity);
        setOwnerActivity(activity);
        webView = new WebView(activity);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // loadCallback is read when each page finishes. A callback set after loadUrl still
                // gets the event, provided it is set before that page ends.
                super.onPageFinished(view, url);
                if (loadCallback != null) {
                    loadCallback.onLoaded(url);
                }
            }
        });
        setContentView(webView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setPixelSize(width, height);
    }

    public void setPixelSize(int width, int height) {
        // Each axis falls back to MATCH_PARENT when its value is 0 or negative. For example, (600,
        // 0) gives a window 600 pixels wide at full height.
        getWindow().setLayout(width > 0 ? width : ViewGroup.LayoutParams.MATCH_PARENT,
                height > 0 ? height : ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public void loadUrl(String url, HashMap<String, String> display, HashMap<String, String> webViewSize) {
        webView.loadUrl(url);
        show();
    }

    public void setLoadCallback(LoadCallback callback) {
        this.loadCallback = callback;
    }
}
