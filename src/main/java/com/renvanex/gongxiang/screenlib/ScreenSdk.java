/*
 * Static facade that forwards full-screen, bar-hiding, bar-height and splash-view calls to the
 * FullScreenUtils and SplashViewUtils singletons; it keeps no state of its own.
 */
package com.renvanex.gongxiang.screenlib;

import android.app.Activity;

public class ScreenSdk {

    public static String getVersion() {
        return "1.0.1";
    }

    /**
     * 设置全屏模式
     */
    public static void setFullScreen(Activity activity) {
        FullScreenUtils.getInstance().setFullScreen(activity);
    }


    /**
     * 隐藏底部栏
     */
    public static void onResume(Activity activity) {
        FullScreenUtils.getInstance().hideBar(activity);
    }

    /**
     * 获取底部栏高度
     */
    public static int getHeight() {
        return FullScreenUtils.getInstance().getBarSize();
    }

    /**
     * splashImagePath is passed through unchanged, so its format is whatever SplashViewUtils
     * accepts.
     */
    public static void showSplashView(Activity context, String splashImagePath) {
        SplashViewUtils.getInstance().showSplashView(context, splashImagePath);
    }

    public static void hideSplashView(Activity context) {
        SplashViewUtils.getInstance().removeView(context);
    }

}
