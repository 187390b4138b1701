/*
 * Shows one banner ad from the qq ad SDK in a floating panel over an Activity and reports its
 * lifecycle to YSDKAdApi's callback, tagged "UNIFIEDBANNERAD" and a method name. The first
 * getInstance call builds a static singleton, whose constructor parses the position strings and
 * runs loadAd. Later calls only report loaded or loading, based on a static flag that onADReceive
 * sets. loadAd adds a hidden container holding a new UnifiedBannerView to the window manager, and
 * showAd reveals it. closeAd, reached from onNoAD, onADClosed or a failed show, tears the banner
 * down and clears the singleton so the next getInstance loads again.
 */
package com.renvanex.ysdkad.ui;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewManager;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

public class YSDKUnifiedBannerAdView implements UnifiedBannerADListener {

    private Activity activity;
    private RelativeLayout mBannerView;
    private static YSDKUnifiedBannerAdView adView;

    private int x;
    private int y;
    private ViewManager mWindowManager;
    private String positionid;
    private UnifiedBannerView bv;
    private static boolean ysdkBanner_loadFlag;
    private static String methodName = "";

    public static YSDKUnifiedBannerAdView getInstance(Activity activity, String posId, String gravity, String posX, String posY, String posW, String posH, String methodName) {
        if (adView == null) {
            adView = new YSDKUnifiedBannerAdView(activity, posId, gravity, posX, posY, posW, posH, methodName);
        } else {
            // No new load starts here; the methodName parameter, not the static field, tags the
            // status report.
            if (ysdkBanner_loadFlag) {
                YSDKAdApi.getYSDKAdCallBack().onAdLoaded("UNIFIEDBANNERAD",methodName);
            } else {
                YSDKAdApi.getYSDKAdCallBack().onAdLoading("UNIFIEDBANNERAD",methodName);
            }
        }
        return adView;
    }

    private YSDKUnifiedBannerAdView(Activity activity, String posId, String gravity, String posX, String posY, String width, String height, String mn) {
        this.activity = activity;
        this.positionid = posId;
        // Integer.valueOf throws NumberFormatException on text like "10px", so no instance is
        // stored and no load starts.
        this.x = Integer.valueOf(posX);
        this.y = Integer.valueOf(posY);
        this.methodName = mn;
        loadAd(activity, posId, gravity, x, y, Integer.valueOf(width), Integer.valueOf(height));
    }

    public void loadAd(final Activity activity, String posId, String gravity, final int x, final int y, final int width, final int height) {
        if (mBannerView != null) {
            if (mBannerView.getParent() != null) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        mWindowManager.removeView(mBannerView);
                    }
                });
            }
        }
        mBannerView = new RelativeLayout(this.activity);

        WindowManager.LayoutParams armsDefParams = new WindowManager.LayoutParams();
        // A width or height of 0 means wrap content; width 600 with height 0 gives a panel 600
        // pixels wide and as tall as its content.
        if (width != 0) {
            armsDefParams.width = width;
        } else {
            armsDefParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        }

        if (height != 0) {
            armsDefParams.height = height;
        } else {
            armsDefParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }
        armsDefParams.flags = armsDefParams.FLAG_NOT_FOCUSABLE;

        // Names match case-insensitively, so "LeftBottom" works; null or any unknown name falls
        // back to centered.
        if("leftcenter".equalsIgnoreCase(gravity)){
            armsDefParams.gravity = Gravity.LEFT|Gravity.CENTER_VERTICAL;//左中
        }else if("leftbottom".equalsIgnoreCase(gravity)){
            armsDefParams.gravity = Gravity.LEFT|Gravity.BOTTOM;//左下
        }else if("lefttop".equalsIgnoreCase(gravity)){
            armsDefParams.gravity = Gravity.TOP|Gravity.LEFT;//左上
        }else if("centerbottom".equalsIgnoreCase(gravity)){
            armsDefParams.gravity = Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL;//中下
        }else if("centertop".equalsIgnoreCase(gravity)){
            armsDefParams.gravity = Gravity.TOP|Gravity.CENTER_HORIZONTAL;//中上
        }else if("center".equalsIgnoreCase(gravity)){
            armsDefParams.gravity = Gravity.CENTER;//居中
        }else if("righttop".equalsIgnoreCase(gravity)){
            armsDefParams.gravity = Gravity.TOP|Gravity.RIGHT;//右上
        }else if("rightbottom".equalsIgnoreCase(gravity)){
            armsDefParams.gravity = Gravity.BOTTOM|Gravity.RIGHT;//右下
        }else if("rightcenter".equalsIgnoreCase(gravity)){
            armsDefParams.gravity = Gravity.RIGHT|Gravity.CENTER_VERTICAL;//右中
        }else{
            armsDefParams.gravity = Gravity.CENTER;//居中
        }

        armsDefParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL; //设置广告显示在窗体前
        armsDefParams.x = x;
        armsDefParams.y = y;
        armsDefParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mWindowManager = (WindowManager) this.activity.getSystemService(this.activity.WINDOW_SERVICE);
        // The container is added empty; getBanner fills it next, and it is hidden at the end of
        // this method until showAd.
        mWindowManager.addView(mBannerView, armsDefParams);

        this.getBanner().loadAD();

        // onAdLoadApi reports only that the request was sent; readiness comes later via
        // onADReceive, failure via onNoAD.
        YSDKAdApi.getYSDKAdCallBack().onAdLoadApi("UNIFIEDBANNERAD",methodName);

        mBannerView.setVisibility(View.GONE);
    }

    /**
     * Any previous banner is detached and destroyed before a new one is built, so the container
     * holds at most one banner view.
     */
    private UnifiedBannerView getBanner() {
        if (bv != null) {
            mBannerView.removeView(bv);
            bv.destroy();
        }
        bv = new UnifiedBannerView(activity, positionid, this);
        bv.setRefresh(30);
        mBannerView.addView(bv);
        return bv;
    }

    public void showAd(String mn) {
        // mBannerView is null after closeAd, so showing at that point reports onAdShowCheckFail
        // and calls closeAd again.
        if(mBannerView != null) {
            mBannerView.setVisibility(View.VISIBLE);
        }else{
            YSDKAdApi.getYSDKAdCallBack().onAdShowCheckFail("UNIFIEDBANNERAD",mn);
            closeAd();
        }
    }

    public synchronized void closeAd() {
        ysdkBanner_loadFlag = false;
        if(mBannerView != null) {
            mBannerView.setVisibility(View.GONE);
        }
        destroyAd();
        adView = null;
        mBannerView = null;
    }

    @Override
    public void onADReceive() {
        YSDKAdApi.getYSDKAdCallBack().onAdReady("UNIFIEDBANNERAD",methodName);
        // Records the load for later getInstance calls; the panel itself stays hidden until
        // showAd.
        ysdkBanner_loadFlag = true;
        Log.i("AD_DEMO", "ONBannerReceive");
    }

    @Override
    public void onADClicked() {
        YSDKAdApi.getYSDKAdCallBack().onADClicked("UNIFIEDBANNERAD",methodName);
    }

    @Override
    public void onADExposure() {
        YSDKAdApi.getYSDKAdCallBack().onADPresent("UNIFIEDBANNERAD",methodName);
    }

    @Override
    public void onNoAD(AdError e) {
        Log.i("AD_DEMO", "BannerNoAD，eCode=" + e.getErrorCode());
        // The error is passed on as "code|message", e.g. code 12 with message "x" becomes "12|x",
        // and then the instance is torn down.
        YSDKAdApi.getYSDKAdCallBack().onNoAD("UNIFIEDBANNERAD",e.getErrorCode()+"|"+e.getErrorMsg(),methodName);
        closeAd();
    }

    @Override
    public void onADLeftApplication() {
    }


    @Override
    public void onADClosed() {
        YSDKAdApi.getYSDKAdCallBack().onADDismissed("UNIFIEDBANNERAD",methodName);
        closeAd();
    }

    /**
     * Destroys the banner, then posts the window removal to the UI thread with any exception
     * ignored; mWindowManager is nulled right after posting, so a repeat call skips the removal.
     */
    public void destroyAd() {
        if (bv != null) {
            bv.destroy();
            bv = null;
        }
        if (mWindowManager != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        mWindowManager.removeView(mBannerView);
                    } catch (Exception e) {

                    }
                }
            });
            mWindowManager = null;
        }
    }


}
