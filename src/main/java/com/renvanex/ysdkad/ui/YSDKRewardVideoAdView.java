/*
 * Loads and shows a reward video without its own screen, as a process-wide singleton. On the first
 * call, getInstance builds the instance and starts loading; later calls only report whether the
 * video is cached. SDK events become YSDKAdApi callbacks tagged REWARDVIDEO, and a static flag
 * records that the video is cached. Before showing, showAd checks load state, prior display and
 * expiry. The close method clears the static instance and flag so the next getInstance loads anew.
 */
package com.renvanex.ysdkad.ui;

import android.app.Activity;
import android.os.SystemClock;

import com.renvanex.ymnsdk.util.Logger;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import java.util.Locale;
import java.util.Map;

public class YSDKRewardVideoAdView implements RewardVideoADListener {


    private static YSDKRewardVideoAdView adView;
    private RewardVideoAD rewardVideoAD;
    private Activity activity;
    private String positionid;
    private boolean adLoaded;
    /**
     * Set when the video is cached and cleared by close; static so getInstance can answer without
     * touching the instance.
     */
    private static boolean ysdkVideo_loadFlag;
    /**
     * Static and set only by the constructor, so events keep the first caller's methodName even
     * when later getInstance calls pass a different one.
     */
    private static String methodName = "";


    public static YSDKRewardVideoAdView getInstance(Activity activity, String posid, String methodName) {
        if (adView == null) {
            adView = new YSDKRewardVideoAdView(activity, posid, methodName);
        } else {
            // No reload here: the existing instance answers onAdLoaded if the video is cached,
            // otherwise onAdLoading, using this call's methodName.
            if (ysdkVideo_loadFlag) {
                YSDKAdApi.getYSDKAdCallBack().onAdLoaded(YSDKAdCallBack.REWARDVIDEO, methodName);
            } else {
                YSDKAdApi.getYSDKAdCallBack().onAdLoading(YSDKAdCallBack.REWARDVIDEO, methodName);
            }
        }

        return adView;
    }


    private YSDKRewardVideoAdView(Activity activity, String posid, String methodName) {
        this.activity = activity;
        this.positionid = posid;
        YSDKRewardVideoAdView.methodName = methodName;
        loadAd();
    }


    private void loadAd() {
        rewardVideoAD = new RewardVideoAD(activity, positionid, this, true);
        rewardVideoAD.loadAD();
        YSDKAdApi.getYSDKAdCallBack().onAdLoadApi(YSDKAdCallBack.REWARDVIDEO, methodName);
    }


    @Override
    public void onADLoad() {
        // adLoaded only gates showAd; the readiness reported to callers comes from onVideoCached.
        adLoaded = true;
        Logger.e("onADLoad");
    }

    @Override
    public void onVideoCached() {
        Logger.e("onVideoCached");
        ysdkVideo_loadFlag = true;
        YSDKAdApi.getYSDKAdCallBack().onAdReady(YSDKAdCallBack.REWARDVIDEO, methodName);

    }

    @Override
    public void onADShow() {
        YSDKAdApi.getYSDKAdCallBack().onADPresent(YSDKAdCallBack.REWARDVIDEO, methodName);
        Logger.e("onADShow");
    }

    @Override
    public void onADExpose() {
        Logger.e("onADExpose");
    }

    @Override
    public void onReward(Map<String, Object> map) {
        Logger.e("onReward");
        YSDKAdApi.getYSDKAdCallBack().onAdReward(YSDKAdCallBack.REWARDVIDEO, methodName);
    }

    @Override
    public void onADClick() {
        Logger.e("onADClick");
        YSDKAdApi.getYSDKAdCallBack().onADClicked(YSDKAdCallBack.REWARDVIDEO, methodName);
    }

    @Override
    public void onVideoComplete() {
        Logger.e("onVideoComplete");
        YSDKAdApi.getYSDKAdCallBack().onCompletedAd(YSDKAdCallBack.REWARDVIDEO, methodName);
    }

    @Override
    public void onADClose() {
        Logger.e("onADClose");
        YSDKAdApi.getYSDKAdCallBack().onADDismissed(YSDKAdCallBack.REWARDVIDEO, methodName);
        close();
    }

    @Override
    public void onError(AdError adError) {
        Logger.e("onError" + String.format(Locale.getDefault(), "onError, error code: %d, error msg: %s",
                adError.getErrorCode(),
                adError.getErrorMsg()));
        close();
        YSDKAdApi.getYSDKAdCallBack().onNoAD(YSDKAdCallBack.REWARDVIDEO, adError.getErrorCode() + "|" + adError.getErrorMsg(), methodName);
    }

    /**
     * The parameter shadows the static methodName, so the show and check-fail callbacks here use
     * the caller's name while later SDK events use the stored one.
     */
    public void showAd(String methodName) {
        if (adLoaded) {
            if (!rewardVideoAD.hasShown()) {
                // One-second margin before expiry: with an expireTimestamp of 60000 ms, showing is
                // allowed only while elapsedRealtime is below 59000.
                long delta = 1000;//给广告过期时间留出余量
                //有效期的判断请对比SystemClock.elapsedRealtime()和expireTimestamp
                if (SystemClock.elapsedRealtime() < (rewardVideoAD.getExpireTimestamp() - delta)) {
                    rewardVideoAD.showAD();
                    YSDKAdApi.getYSDKAdCallBack().onAdShowApi(YSDKAdCallBack.REWARDVIDEO, methodName);
                } else {
                    YSDKAdApi.getYSDKAdCallBack().onAdShowCheckFail(YSDKAdCallBack.REWARDVIDEO, methodName);
                    close();
                    Logger.e("激励视频广告已过期，请再次请求广告后进行广告展示！");
                }
            } else {
                YSDKAdApi.getYSDKAdCallBack().onAdShowCheckFail(YSDKAdCallBack.REWARDVIDEO, methodName);
                close();
                Logger.e("此条广告已经展示过，请再次请求广告后进行广告展示！");
            }
        } else {
            YSDKAdApi.getYSDKAdCallBack().onAdShowCheckFail(YSDKAdCallBack.REWARDVIDEO, methodName);
            close();
            Logger.e("成功加载广告后再进行广告展示！");
        }
    }

    /**
     * Clears the static instance, the cached flag and the SDK reference, so the next getInstance
     * builds and loads a new ad.
     */
    public void close() {
        ysdkVideo_loadFlag = false;
        adView = null;
        rewardVideoAD = null;
    }
}
