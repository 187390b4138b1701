/*
 * Loads and shows one interstitial ad from the qq ad SDK for an Activity, forwarding its lifecycle
 * to YSDKAdApi's callback tagged "UNIFIEDINTERSTIALAD" and a method name. The first getInstance
 * call creates a static singleton whose constructor starts a load at once. Later calls only report
 * loaded or loading, based on a static flag that onADReceive sets. closeAd, reached from a failed
 * show, onNoAD or onADClosed, destroys the ad and clears the singleton so the next getInstance
 * loads again.
 */
package com.renvanex.ysdkad.ui;

import android.app.Activity;
import android.util.Log;

import com.renvanex.ymnsdk.util.Logger;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;

public class YSDKUnifiedInterstialAdView implements UnifiedInterstitialADListener {

    private static boolean ysdkInterstial_loadFlag;
    private static YSDKUnifiedInterstialAdView adView;
    private UnifiedInterstitialAD iad;
    private static String methodName = "";

    private Activity activity;
    private int x;
    private int y;

    private String positionid;

    public static YSDKUnifiedInterstialAdView getInstance(Activity activity, String posId, String mn) {
        if (adView == null) {
            adView = new YSDKUnifiedInterstialAdView(activity, posId, mn);
        } else {
            // Reuse path: no new request is made, only a status report tagged with the caller's
            // mn.
            if (ysdkInterstial_loadFlag) {
                YSDKAdApi.getYSDKAdCallBack().onAdLoaded("UNIFIEDINTERSTIALAD",mn);
            } else {
                YSDKAdApi.getYSDKAdCallBack().onAdLoading("UNIFIEDINTERSTIALAD",mn);
            }
        }
        return adView;
    }


    private YSDKUnifiedInterstialAdView(Activity activity, String posId, String mn) {
        this.activity = activity;
        this.positionid = posId;
        this.x = Integer.valueOf(x);
        this.y = Integer.valueOf(y);
        this.methodName = mn;
        loadAD();
    }

    /**
     * A fresh ad object is created and its load requested before the video options are applied;
     * the host then gets onAdLoadApi.
     */
    private void loadAD() {
        getIAD().loadAD();
        setVideoOption();
        YSDKAdApi.getYSDKAdCallBack().onAdLoadApi("UNIFIEDINTERSTIALAD",methodName);
    }

    /**
     * Always returns a new ad object, closing and destroying any previous one first so only one is
     * alive.
     */
    private UnifiedInterstitialAD getIAD() {
        if (this.iad != null) {
            iad.close();
            iad.destroy();
            iad = null;
        }
        if (this.iad == null) {
            this.iad = new UnifiedInterstitialAD(activity, this.positionid, this);
        }
        return iad;
    }


    private void setVideoOption() {
        VideoOption.Builder builder = new VideoOption.Builder();
        builder.build();
        // Autoplay is muted, policy value 0 is passed through, and the detail page plays with
        // sound.
        VideoOption videoOption = builder
                // 设置自动播放视频时是否静音
                .setAutoPlayMuted(true)
                // 设置视频自动播放策略
                .setAutoPlayPolicy(0)
                // 设置视频详情页是否静音
                .setDetailPageMuted(false)
                .build();
        iad.setVideoOption(videoOption);
        iad.setMinVideoDuration(0);
        iad.setMaxVideoDuration(0);
    }


    /**
     * Resets the singleton so the next getInstance starts a new load, and destroys the ad.
     */
    public void closeAd() {
        ysdkInterstial_loadFlag = false;
        if (iad != null) {
            iad.close();
            iad.destroy();
        }
        adView = null;
    }

    /**
     * Shows the ad held by this instance; with no ad object it reports onAdShowCheckFail and
     * resets the singleton through closeAd.
     */
    public void showAd(String mn) {
        if(iad != null){
            iad.show();
        }else{
            YSDKAdApi.getYSDKAdCallBack().onAdShowCheckFail("UNIFIEDINTERSTIALAD",mn);
            closeAd();
        }
    }

    @Override
    public void onADReceive() {
        YSDKAdApi.getYSDKAdCallBack().onAdReady("UNIFIEDINTERSTIALAD",methodName);
        // Marks the ad loaded so later getInstance calls report onAdLoaded instead of onAdLoading.
        ysdkInterstial_loadFlag = true;
        Logger.i("onADReceive");
    }

    @Override
    public void onADExposure() {
        YSDKAdApi.getYSDKAdCallBack().onADPresent("UNIFIEDINTERSTIALAD",methodName);
    }

    @Override
    public void onADClicked() {
        YSDKAdApi.getYSDKAdCallBack().onADClicked("UNIFIEDINTERSTIALAD",methodName);
    }

    @Override
    public void onADLeftApplication() {

    }

    @Override
    public void onADOpened() {

    }

    @Override
    public void onADClosed() {
        YSDKAdApi.getYSDKAdCallBack().onADDismissed("UNIFIEDINTERSTIALAD",methodName);
        closeAd();
    }

    @Override
    public void onVideoCached() {

    }

    @Override
    public void onNoAD(AdError e) {
        Log.i("AD_DEMO", "BannerNoAD，eCode=" + e.getErrorCode());
        // Error code and message are joined as "code|message", e.g. 12 and "x" give "12|x", before
        // the instance is torn down.
        YSDKAdApi.getYSDKAdCallBack().onNoAD("UNIFIEDINTERSTIALAD",e.getErrorCode()+"|"+e.getErrorMsg(),methodName);
        closeAd();
    }

    @Override
    public void onRenderSuccess() {

    }

    @Override
    public void onRenderFail() {

    }
}
