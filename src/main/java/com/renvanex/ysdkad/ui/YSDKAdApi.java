/*
 * Static entry point for ads. The start and load methods create or fetch one view object per ad
 * type through that type's getInstance and keep it in a static field. The show methods forward to
 * the stored view, and the close and end methods close it and clear the field. A show or close
 * call before any start, or after closing, does nothing. The shared callback must be set first,
 * since the reward-video code calls it without a null check.
 */
package com.renvanex.ysdkad.ui;

import android.app.Activity;

public class YSDKAdApi {

    /**
     * Single listener shared by all ad views; the reward-video classes fetch it on every event, so
     * replacing it redirects events of ads already in progress.
     */
    private static YSDKAdCallBack ysdkAdCallBack;
    private static YSDKUnifiedBannerAdView unifiedBannerAdView;
    private static YSDKUnifiedInterstialAdView unifiedInterstialAdView;
    private static YSDKRewardVideoAdView videoAdView;

    public static void setYSDKAdCallBack(YSDKAdCallBack ysdkAdCallBack) {
        YSDKAdApi.ysdkAdCallBack = ysdkAdCallBack;
    }

    public static YSDKAdCallBack getYSDKAdCallBack() {
        return YSDKAdApi.ysdkAdCallBack;
    }

    /**
     * Kept for older callers: passes "0" for width and height.
     */
    @Deprecated
    public static void startUnifiedBannerAd(
            Activity act,
            String posId,
            String gravity,
            String posX,
            String posY,
            String methodName) {
        unifiedBannerAdView = YSDKUnifiedBannerAdView.getInstance(act, posId, gravity, posX, posY, "0", "0", methodName);
    }

    /**
     * Each call replaces the stored banner reference with whatever getInstance returns for these
     * arguments.
     */
    public static void startUnifiedBannerAd(
            Activity act,
            String posId,
            String gravity,
            String posX,
            String posY,
            String width,
            String height,
            String methodName) {
        unifiedBannerAdView = YSDKUnifiedBannerAdView.getInstance(act, posId, gravity, posX, posY, width, height, methodName);

    }

    public static void showUnifiedBannerAd(String methodName) {
        if (unifiedBannerAdView != null) {
            unifiedBannerAdView.showAd(methodName);
        }
    }

    /**
     * Clearing the field after closeAd makes later show calls no-ops until the banner is started
     * again.
     */
    public static void endUnifiedBannerAd() {
        if (unifiedBannerAdView != null) {
            unifiedBannerAdView.closeAd();
            unifiedBannerAdView = null;
        }
    }

    public static void loadNativeExpressAd(Activity activity, String appid, String posid, String x, String y, String w, String h, String methodName) {

    }

    public static void showNativeExpressAd(String methodName) {

    }

    public static void closeNativeExpressAd() {

    }

    public static void startUnifiedInterstialAd(Activity act, String posid, String methodName) {
        unifiedInterstialAdView = YSDKUnifiedInterstialAdView.getInstance(act, posid, methodName);
    }

    public static void showUnifiedInterstialAd(String methodName) {
        if (unifiedInterstialAdView != null) {
            unifiedInterstialAdView.showAd(methodName);
        }
    }

    public static void closeUnifiedInterstialAd() {
        if (unifiedInterstialAdView != null) {
            unifiedInterstialAdView.closeAd();
            unifiedInterstialAdView = null;
        }
    }

    /**
     * Reward video reuses its singleton: while one exists, getInstance reports the load state
     * instead of loading again.
     */
    public static void loadRewardVideoAd(Activity act, String posid, String methodName) {
        videoAdView = YSDKRewardVideoAdView.getInstance(act, posid, methodName);
    }

    public static void showRewardVideoAd(String methodName) {
        if (videoAdView != null) {
            videoAdView.showAd(methodName);
        }
    }

    /**
     * The view's close also resets its own static instance, so the next load starts a fresh
     * request.
     */
    public static void closeRewardVideoAd() {
        if (videoAdView != null) {
            videoAdView.close();
            videoAdView = null;
        }
    }


}
