/*
 * Listener the ad views notify of load, show, click, reward, dismiss and failure events; every
 * method gets an ad-type constant from below plus the methodName the caller passed in, echoed back
 * so the caller can route the event.
 */
package com.renvanex.ysdkad.ui;

public interface YSDKAdCallBack {


    void onAdLoadApi(String aduType, String methodName);

    void onAdLoading(String aduType, String methodName);

    void onAdReady(String aduType, String methodName);

    void onAdShowApi(String aduType, String methodName);

    void onAdLoaded(String aduType, String methodName);

    void onAdShowCheckFail(String aduType, String methodName);

    void onADPresent(String aduType, String methodName);

    void onADClicked(String aduType, String methodName);

    /**
     * In the reward-video code the message is either "code|msg" built from the SDK error or a
     * fixed text when showing is attempted before loading.
     */
    void onNoAD(String aduType, String message, String methodName);

    void onADDismissed(String aduType, String methodName);

    void onAdReward(String aduType, String methodName);

    void onCompletedAd(String aduType, String methodName);


    public static final String SPLASHAD = "SPLASHAD";
    public static final String BANNERAD = "BANNERAD";
    public static final String INTERSTIALAD = "INTERSTIALAD";
    public static final String REWARDVIDEO = "REWARDVIDEO";
    public static final String NATIVAD = "NATIVAD";
    public static final String VIDEO = "VIDEO";
    public static final String UNIFIEDBANNERAD = "UNIFIEDBANNERAD";
    public static final String UNIFIEDINTERSTIALAD = "UNIFIEDINTERSTIALAD";

}
