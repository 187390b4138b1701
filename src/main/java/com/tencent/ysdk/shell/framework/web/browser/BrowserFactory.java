package com.tencent.ysdk.shell.framework.web.browser;

import android.app.Activity;

/**
 * Creates the in-app browser.
 */
public class BrowserFactory {
    /**
     * Every type gets the same X5 browser dialog; width and height are pixels, 0 for full size.
     */
    public static BrowserView createBrowser(int type, Activity activity, int width, int height) {
        // type is ignored; the size is passed on unchanged.
        return new BrowserView(activity, width, height);
    }
}
