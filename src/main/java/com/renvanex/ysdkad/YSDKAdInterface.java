/*
 * Exposes GDTAdSdk ads to the plugin host. Most @YFunction methods either log that the format is
 * not supported or forward to YSDKAdApi with an ad unit id read from metadata. onInit initializes
 * GDTAdSdk and registers the callback field with YSDKAdApi, and that callback turns every ad event
 * into a sendResult with a code from 70000 to 70011 plus the event's log name and view id.
 * setPersoanal stores the personalization flag through SharedInfoService. The flag is read again
 * before each unified banner, unified interstitial or reward video request to set GlobalSetting's
 * personalized state.
 */
package com.renvanex.ysdkad;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.renvanex.ymnsdk.feature.YmnPluginWrapper;
import com.renvanex.ymnsdk.feature.protocol.YFunction;
import com.renvanex.ymnsdk.feature.protocol.YPlugin;
import com.renvanex.ymnsdk.util.Logger;
import com.renvanex.ymnsdk.utilslib.permission.BfDataPermissionUtils;
import com.renvanex.ysdkad.common.SharedInfoService;
import com.renvanex.ysdkad.ui.YSDKAdApi;
import com.renvanex.ysdkad.ui.YSDKAdCallBack;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.managers.setting.GlobalSetting;

import java.util.LinkedHashMap;

@YPlugin(entrance = YPlugin.Entrance.ACTIVITY, strategy = YPlugin.Policy.FORCE)
public class YSDKAdInterface extends YmnPluginWrapper {


    /**
     * Metadata keys read through getMetaData; each value has every "xx" substring removed before
     * it is passed on as an app or ad unit id.
     */
    private final String YSDK_AD_APPID = "YSDK_AD_APPID";
    private final String YSDK_AD_BANNER_ID = "YSDK_AD_BANNER_ID";
    private final String YSDK_AD_INTERSTIAL_ID = "YSDK_AD_INTERSTIAL_ID";
    private final String YSDK_AD_REWARDVIDEO_ID = "YSDK_AD_REWARDVIDEO_ID";
    private final String YSDK_AD_UNIFIED_BANNER_ID = "YSDK_AD_UNIFIED_BANNER_ID";
    private final String YSDK_AD_UNIFIED_INTERSTIAL_ID = "YSDK_AD_UNIFIED_INTERSTIAL_ID";
    private final String YSDK_AD_NATIVE_ID = "YSDK_AD_NATIVE_ID";

    private static final String YSDKAD_START_BANNER = "ysdkad_start_banner";
    private static final String YSDKAD_SHOW_BANNER = "ysdkad_show_banner";
    private static final String YSDKAD_CLOSE_BANNER = "ysdkad_close_banner";

    private static final String YSDKAD_START_INTERSTIAL = "ysdkad_start_interstial";
    private static final String YSDKAD_SHOW_INTERSTIAL = "ysdkad_show_interstial";
    private static final String YSDKAD_CLOSE_INTERSTIAL = "ysdkad_close_interstial";

    private static final String YSDKAD_START_UNIFIED_BANNERAD = "ysdkad_start_unified_banner";
    private static final String YSDKAD_SHOW_UNIFIED_BANNERAD = "ysdkad_show_unified_banner";
    private static final String YSDKAD_CLOSE_UNIFIED_BANNERAD = "ysdkad_close_unified_banner";

    private static final String YSDKAD_START_UNIFIED_INTERSTIAL = "ysdkad_start_unified_interstial";
    private static final String YSDKAD_SHOW_UNIFIED_INTERSTIAL = "ysdkad_show_unified_interstial";
    private static final String YSDKAD_CLOSE_UNIFIED_INTERSTIAL = "ysdkad_close_unified_interstial";

    private static final String YSDKAD_LOAD_REWARDVIDEO = "ysdkad_load_rewardvideo";
    private static final String YSDKAD_SHOW_REWARDVIDEO = "ysdkad_show_rewardvideo";
    private static final String YSDKAD_CLOSE_REWARDVIDEO = "ysdkad_close_rewardvideo";

    private static final String YSDKAD_START_NATIVE = "ysdkad_start_native";
    private static final String YSDKAD_SHOW_NATIVEL = "ysdkad_show_native";
    private static final String YSDKAD_CLOSE_NATIVE = "ysdkad_close_native";

    private static final String SET_YSDKAD_PERSONAL = "set_ysdkad_personal";

    /**
     * Result codes that the callback field sends, one for each YSDKAdCallBack event; each result
     * also carries the event's logName and viewId.
     */
    private static final int YSDK_AD_CLICK_ACTION = 70000;

    private static final int YSDK_AD_CLOSE_ACTION = 70001;

    private static final int YSDK_AD_ERROR_ACTION = 70002;

    private static final int YSDK_AD_SHOW_ACTION = 70003;

    private static final int YSDK_AD_READY_ACTION = 70004;

    private static final int YSDK_AD_COMPLETE_ACTION = 70005;

    private static final int YSDK_AD_REWARD_ACTION = 70006;

    private static final int YSDK_AD_LOADED_ACTION = 70007;

    private static final int YSDK_AD_LOADING_ACTION = 70008;

    private static final int YSDK_AD_LOAD_API_ACTION = 70009;

    private static final int YSDK_AD_ChECK_FAIL_ACTION = 70010;

    private static final int YSDK_AD_SHOW_API_ACTION = 70011;

    /**
     * Result codes for setPersoanal: success when the map holds ad_personal_flag, whatever its
     * value, and failure when the key is absent.
     */
    private static final int YSDK_AD_SET_PERSONAL_SUCCESS = 70020;
    private static final int YSDK_AD_SET_PERSONAL_FAIL = 70021;

    @Override
    public void onInit(Context context) {
        super.onInit(context);
        Log.e("ymnsdk","初始化完成了");
        try {
            // Any exception thrown while reading the app id or initializing is caught and printed,
            // so onInit still goes on to register the callback.
            GDTAdSdk.init(context, getMetaData(YSDK_AD_APPID).replace("xx",""));
            GlobalSetting.setChannel(1);
            GlobalSetting.setEnableMediationTool(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Registering routes YSDKAdApi events into sendResult; the field is already assigned here
        // because instance field initializers run before any method is called.
        YSDKAdApi.setYSDKAdCallBack(callback);
    }

    /**
     * The banner and interstitial entries below only log that the format is not supported; they
     * ignore their arguments and send no result, so a caller waiting for one gets nothing.
     */
    @YFunction(name = YSDKAD_START_BANNER)
    public void startBanner(String position, String paddingTop, String viewId) {
        Logger.i("加载Banner广告 该广告不支持");
    }

    @YFunction(name = YSDKAD_START_BANNER)
    public void startBanner(String position, String paddingTop, String viewId, String maxWidth, String maxHeight) {
        Logger.i("startBanner 该广告不支持");
    }

    @YFunction(name = YSDKAD_SHOW_BANNER)
    public void showBanner() {
        Logger.i("显示Banner广告 该广告不支持");
    }

    @YFunction(name = YSDKAD_CLOSE_BANNER)
    public void endBannerAd() {
        Logger.i("关掉banner的广告 该广告不支持");
    }

    @YFunction(name = YSDKAD_START_INTERSTIAL)
    public void startInterstial() {
        Logger.i("interstial广告 " + " 该广告不支持");
    }

    @YFunction(name = YSDKAD_SHOW_INTERSTIAL)
    public void showInterstial() {
        Logger.i("显示interstial广告 该广告不支持");
    }

    @YFunction(name = YSDKAD_CLOSE_INTERSTIAL)
    public void closeInterstial() {
        Logger.i("关闭interstial广告 该广告不支持");
    }


    /**
     * 广点通  统一banner广告
     *
     * @param position
     * @param paddingTop
     * @param viewId
     */
    @YFunction(name = YSDKAD_START_UNIFIED_BANNERAD)
    public void startUnifiedBanner(String position, String paddingTop, String viewId) {
        Log.e("ymnsdk", "startUnifiedBanner");
        // A stored true flag maps to personalized state 0 and false maps to 1; every request
        // method that reads the flag uses this same mapping.
        boolean isPersonal = SharedInfoService.getInstance(getActivity()).getIsPersonal();
        if (isPersonal) {
            GlobalSetting.setPersonalizedState(0);
        } else {
            GlobalSetting.setPersonalizedState(1);
        }
        // Forwards with "0" for width and height; the five-argument form sets the personalized
        // state again from the same flag, so the outcome does not change.
        startUnifiedBanner(position, paddingTop, viewId, "0", "0");
    }


    /**
     * 广点通  统一banner广告
     *
     * @param position
     * @param paddingTop
     * @param viewId
     */
    @YFunction(name = YSDKAD_START_UNIFIED_BANNERAD)
    public void startUnifiedBanner(String position, String paddingTop, String viewId, String width, String height) {
        Log.e("ymnsdk", "startUnifiedBanner");
        boolean isPersonal = SharedInfoService.getInstance(getActivity()).getIsPersonal();
        if (isPersonal) {
            GlobalSetting.setPersonalizedState(0);
        } else {
            GlobalSetting.setPersonalizedState(1);
        }
        // Passes the unified banner unit id with "xx" removed, the layout strings unchanged, and a
        // fixed label for this request.
        YSDKAdApi.startUnifiedBannerAd(getActivity(), getMetaData(YSDK_AD_UNIFIED_BANNER_ID).replace("xx",""), position, paddingTop, viewId, width, height, "ysdkad_start_unified_banner;W+H");
    }

    /**
     * 广点通  统一banner广告
     */
    @YFunction(name = YSDKAD_SHOW_UNIFIED_BANNERAD)
    public void showUnifiedBanner() {
        Log.e("ymnsdk", "startUnifiedBanner");
        // Show and close take no ad id; they pass YSDKAdApi only a label, or nothing.
        YSDKAdApi.showUnifiedBannerAd("ysdkad_show_unified_banner");
    }

    /**
     * 广点通  统一banner广告
     */
    @YFunction(name = YSDKAD_CLOSE_UNIFIED_BANNERAD)
    public void endUnifiedBannerAd() {
        YSDKAdApi.endUnifiedBannerAd();
    }


    /**
     * 广点通  统一Interstital广告
     */
    @YFunction(name = YSDKAD_START_UNIFIED_INTERSTIAL)
    public void startUnifiedInterstial() {
        Logger.i("interstial广告" + "2.0");
        boolean isPersonal = SharedInfoService.getInstance(getActivity()).getIsPersonal();
        if (isPersonal) {
            GlobalSetting.setPersonalizedState(0);
        } else {
            GlobalSetting.setPersonalizedState(1);
        }
        // The label here matches the function name, unlike the banner start label with its ";W+H"
        // suffix.
        YSDKAdApi.startUnifiedInterstialAd(getActivity(), getMetaData(YSDK_AD_UNIFIED_INTERSTIAL_ID).replace("xx",""), "ysdkad_start_unified_interstial");

    }

    /**
     * 广点通  统一Interstital广告
     */
    @YFunction(name = YSDKAD_SHOW_UNIFIED_INTERSTIAL)
    public void showUnifiedInterstial() {
        Logger.i("显示interstial广告" + "2.0");
        YSDKAdApi.showUnifiedInterstialAd("ysdkad_show_unified_interstial");
    }

    /**
     * 广点通  统一Interstital广告
     */
    @YFunction(name = YSDKAD_CLOSE_UNIFIED_INTERSTIAL)
    public void closeUnifiedInterstial() {
        Logger.i("关闭interstial广告" + "2.0");
        YSDKAdApi.closeUnifiedInterstialAd();
    }


    /**
     * 广点通  激励视频广告
     */
    @YFunction(name = YSDKAD_LOAD_REWARDVIDEO)
    public void loadRewardvideo() {
        boolean isPersonal = SharedInfoService.getInstance(getActivity()).getIsPersonal();
        if (isPersonal) {
            GlobalSetting.setPersonalizedState(0);
        } else {
            GlobalSetting.setPersonalizedState(1);
        }
        // Permissions are requested only when the app's target SDK and the device are both above
        // 23. For example, a device on API 23, or an app targeting 23, takes the else branch and
        // loads at once without asking.
        if (getActivity().getApplicationInfo().targetSdkVersion > 23 && Build.VERSION.SDK_INT > 23) {
            // The ad loads only in onAllowAll; a denial reports 2209 or 2211 and no load takes
            // place. Storage is asked for only below API 33, where it can still be granted.
            BfDataPermissionUtils.newInstance(getActivity()).setCallback(new BfDataPermissionUtils.PermissCallback() {
                // The request code 1024 given below is not checked by any of these callbacks.
                @Override
                public void onAllow(int requestCode, String permissionCode) {
                    // A single grant is only logged and reports nothing to the caller.
                    Log.e("", "");
                }

                @Override
                public void onDeny(int requestCode, String permission) {
                    Log.e("", "");
                    //敏感权限被拒绝
                    sendResult(2209, permission);
                }

                @Override
                public void onDenyIn48Hours(int requestCode, String permission) {
                    Log.e("", "");
                    //48小时内拒绝三次
                    sendResult(2211, permission);

                }

                @Override
                public void onAllowAll(int requestCode) {
                    Logger.i("加载激励视频广告");
                    // 2208 is reported with an empty payload before the load starts, so the caller
                    // hears of the grant whatever the load's outcome.
                    sendResult(2208, "");
                    YSDKAdApi.loadRewardVideoAd(getActivity(), getMetaData(YSDK_AD_REWARDVIDEO_ID).replace("xx", ""), YSDKAD_LOAD_REWARDVIDEO);
                }
            }).setPermissions(Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ? new String[]{Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE} : new String[]{Manifest.permission.READ_PHONE_STATE})
                    .requestPermissions(1024);
        } else {
            Logger.i("加载激励视频广告");
            // Same load call as in onAllowAll, but no 2208 result is sent first.
            YSDKAdApi.loadRewardVideoAd(getActivity(), getMetaData(YSDK_AD_REWARDVIDEO_ID).replace("xx", ""), YSDKAD_LOAD_REWARDVIDEO);
        }
    }

    /**
     * 广点通  激励视频广告
     */
    @YFunction(name = YSDKAD_SHOW_REWARDVIDEO)
    public void showRewardvideo() {
        Logger.i("显示激励视频广告");
        // Uses the function name itself as the label, as the load call does.
        YSDKAdApi.showRewardVideoAd(YSDKAD_SHOW_REWARDVIDEO);
    }

    /**
     * 广点通  激励视频广告
     */
    @YFunction(name = YSDKAD_CLOSE_REWARDVIDEO)
    public void closeRewardvideo() {
        Logger.i("关闭激励视频广告");
        YSDKAdApi.closeRewardVideoAd();
    }


    /**
     * 广点通 加载native广告（不支持）
     */
    @YFunction(name = YSDKAD_START_NATIVE)
    public void startNative(String bgUrl, String infoUrl, String logoUrl, String paddingTop, String viewId) {
        // Native entries only log; like the banner and interstitial entries, they ignore their
        // arguments and send no result.
        Logger.i("startNative" + " 2.0");
        Logger.i("显示Banner广告 该广告不支持");
    }

    /**
     * 广点通 显示native广告（不支持）
     */
    @YFunction(name = YSDKAD_SHOW_NATIVEL)
    public void showNative() {
        Logger.i("showNative" + " 2.0");
        Logger.i("显示Banner广告 该广告不支持");
    }

    /**
     * 广点通 关闭native广告（不支持）
     */
    @YFunction(name = YSDKAD_CLOSE_NATIVE)
    public void closeNative() {
        Logger.i("closeNative" + ".0");
        Logger.i("显示Banner广告 该广告不支持");

    }


    /**
     * Each event is logged and then forwarded to sendResult with its own code, passing on the
     * logName and viewId it received unchanged.
     */
    private YSDKAdCallBack callback = new YSDKAdCallBack() {
        @Override
        public void onADClicked(String logName, String viewId) {
            Logger.i("那种广告的点击" + logName);
            sendResult(YSDK_AD_CLICK_ACTION, logName, viewId);
        }

        @Override
        public void onADDismissed(String logName, String viewId) {
            Logger.i("那种广告的关掉" + logName);
            sendResult(YSDK_AD_CLOSE_ACTION, logName, viewId);
        }

        @Override
        public void onNoAD(String logName, String errMessage, String viewId) {
            Logger.i("那种广告的错误" + logName + "|errMessage：" + errMessage);
            // Error events join the log name and message with "|". For example, logName
            // "ysdkad_show_rewardvideo" and errMessage "E" give "ysdkad_show_rewardvideo|E".
            sendResult(YSDK_AD_ERROR_ACTION, logName + "|" + errMessage, viewId);
        }

        @Override
        public void onADPresent(String logName, String viewId) {
            Logger.i("那种广告的展示" + logName);
            sendResult(YSDK_AD_SHOW_ACTION, logName, viewId);
        }

        @Override
        public void onAdReady(String logName, String viewId) {
            Logger.i("那种广告的准备" + logName);
            sendResult(YSDK_AD_READY_ACTION, logName, viewId);
        }

        @Override
        public void onCompletedAd(String logName, String viewId) {
            Logger.i("那种广告的完成" + logName);
            sendResult(YSDK_AD_COMPLETE_ACTION, logName, viewId);
        }

        @Override
        public void onAdLoaded(String logName, String viewId) {
            Logger.i("那种广告的已加载过" + logName);
            sendResult(YSDK_AD_LOADED_ACTION, logName, viewId);
        }

        @Override
        public void onAdLoading(String logName, String viewId) {
            Logger.i("那种广告的正在加载中" + logName);
            sendResult(YSDK_AD_LOADING_ACTION, logName, viewId);
        }

        @Override
        public void onAdLoadApi(String logName, String viewId) {
            Logger.i("那种广告的调起加载api" + logName);
            sendResult(YSDK_AD_LOAD_API_ACTION, logName, viewId);
        }

        @Override
        public void onAdShowCheckFail(String logName, String viewId) {
            Logger.i("那种广告的显示校验失败" + logName);
            sendResult(YSDK_AD_ChECK_FAIL_ACTION, logName, viewId);
        }

        @Override
        public void onAdShowApi(String logName, String viewId) {
            Logger.i("那种广告的显示api调用" + logName);
            sendResult(YSDK_AD_SHOW_API_ACTION, logName, viewId);
        }

        @Override
        public void onAdReward(String logName, String viewId) {
            Logger.i("MIAd 那种广告的激励检验" + logName);
            // Reward uses 70006, which falls between complete (70005) and loaded (70007) in the
            // constant list, so the codes do not follow the order of these methods.
            sendResult(YSDK_AD_REWARD_ACTION, logName, viewId);
        }
    };


    /**
     * 设置个性化广告开关
     *
     * @param hashMap
     */
    @YFunction(name = SET_YSDKAD_PERSONAL)
    public void setPersoanal(LinkedHashMap<String, Object> hashMap) {
        if (hashMap.containsKey("ad_personal_flag")) {
            // String.valueOf lets a Boolean false and the string "false" both match below. A null
            // value becomes "null", and that or any other text, such as "0" or "False", is stored
            // as true.
            String flag = String.valueOf(hashMap.get("ad_personal_flag"));
            SharedInfoService sharedInfoService = SharedInfoService.getInstance(getActivity());
            if (flag.equals("false")) {
                //用户拒绝
                sharedInfoService.setIsPersonal(false);
            } else {
                sharedInfoService.setIsPersonal(true);
            }
            // Success is reported for any flag value; the new setting takes effect at the next
            // request that reads it.
            sendResult(YSDK_AD_SET_PERSONAL_SUCCESS, "设置成功");
        } else {
            sendResult(YSDK_AD_SET_PERSONAL_FAIL, "设置失败，传参没有ad_personal_flag");
        }
    }


    /**
     * The plugin's identity methods return fixed values.
     */
    @Override
    public String getPluginId() {
        return "70";
    }

    @Override
    public String getPluginName() {
        return "ysdkad";
    }

    @Override
    public int getPluginVersion() {
        return 31;
    }

    @Override
    public String getSdkVersion() {
        return "4.441.1311";
    }
}
