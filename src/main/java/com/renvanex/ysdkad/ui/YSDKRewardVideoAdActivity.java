/*
 * Shows a reward video in a dedicated Activity. The start method launches it with the position id
 * and methodName as extras, and onCreate reads them back. On Android 6.0 and later it first asks
 * for any missing phone-state and location permissions, plus storage below API 33. Once
 * permissions are held, loadAd requests the video, and the onVideoCached callback shows it at
 * once, so loading and showing happen in one pass. Reward, completion, dismissal and errors go to
 * the callback registered in YSDKAdApi with the stored methodName, and the Activity finishes
 * itself on close, on error or after a failed show check.
 */
package com.renvanex.ysdkad.ui;

import android.Manifest.permission;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import com.renvanex.ymnsdk.util.Logger;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class YSDKRewardVideoAdActivity extends Activity implements RewardVideoADListener {

    private RewardVideoAD rewardVideoAD;
    private String myappid;
    private String positionid;
    /**
     * Set by onADLoad; showAd refuses to show until it is true.
     */
    private boolean adLoaded;
    private String methodName = "";


    public static void start(Context context, String appid, String posid, String methodName) {
        Intent intent = new Intent(context, YSDKRewardVideoAdActivity.class);
        intent.putExtra("appid", appid);
        intent.putExtra("positionid", posid);
        intent.putExtra("methodName", methodName);
        // NEW_TASK lets this start from a non-Activity context such as the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myappid = getIntent().getStringExtra("appid");
        positionid = getIntent().getStringExtra("positionid");
        methodName = getIntent().getStringExtra("methodName");
        // Below API 23 permissions are granted at install time, so the ad loads directly.
        if (Build.VERSION.SDK_INT >= 23) {
            checkAndRequestPermission();
        } else {
            loadAd();
        }
    }

    /**
     * 权限检查方法，android 6.0 以上动态请求权限
     */
    private void checkAndRequestPermission() {
        List<String> lackedPermission = new ArrayList<String>();
        if (!(checkSelfPermission(permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(permission.READ_PHONE_STATE);
        }

        // From API 33 storage is never granted, so it is asked for only below that.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && !(checkSelfPermission(permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(permission.WRITE_EXTERNAL_STORAGE);
        }

        if (!(checkSelfPermission(permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(permission.ACCESS_FINE_LOCATION);
        }

        // 权限都已经有了，那么直接调用SDK
        if (lackedPermission.size() == 0) {
            loadAd();
        } else {
            // 请求所缺少的权限
            String[] requestPermissions = new String[lackedPermission.size()];
            lackedPermission.toArray(requestPermissions);
            // 1024 is the request code; onRequestPermissionsResult only loads the ad when it sees
            // this same code.
            requestPermissions(requestPermissions, 1024);
        }
    }

    /**
     * True unless some entry is DENIED; e.g. {GRANTED, DENIED} gives false, and an empty array
     * gives true.
     */
    private boolean hasAllPermissionsGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any denial, or a different request code, sends the user to this app's settings page and
        // finishes without loading or notifying the callback.
        if (requestCode == 1024 && hasAllPermissionsGranted(grantResults)) {
            loadAd();
        } else {
            // 如果用户没有授权，那么应该说明意图，引导用户去设置里面授权。
            Toast.makeText(this, "应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。", Toast.LENGTH_LONG).show();
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
            finish();
        }
    }

    private void loadAd() {
        // A new RewardVideoAD with this Activity as listener; its events arrive in the overrides
        // below.
        rewardVideoAD = new RewardVideoAD(this, positionid, this);
        rewardVideoAD.loadAD();
    }


    @Override
    public void onADLoad() {
        adLoaded = true;
        Logger.e("onADLoad");
    }

    @Override
    public void onVideoCached() {
        Logger.e("onVideoCached");
        // Showing as soon as the video is cached means no separate show call is needed for this
        // Activity.
        showAd();
    }

    @Override
    public void onADShow() {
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
    }

    @Override
    public void onVideoComplete() {
        Logger.e("onVideoComplete");
        YSDKAdApi.getYSDKAdCallBack().onCompletedAd(YSDKAdCallBack.REWARDVIDEO, methodName);
    }

    @Override
    public void onADClose() {
        Logger.e("onADClose");
        // Reports the dismissal before finishing, with the methodName taken from the launching
        // Intent.
        YSDKAdApi.getYSDKAdCallBack().onADDismissed(YSDKAdCallBack.REWARDVIDEO, methodName);
        close();
    }

    @Override
    public void onError(AdError adError) {
        Logger.e("onError" + String.format(Locale.getDefault(), "onError, error code: %d, error msg: %s",
                adError.getErrorCode(),
                adError.getErrorMsg()));
        // Finishes first, then reports the failure with message "code|msg"; e.g. code 12 and
        // message x give "12|x".
        close();
        YSDKAdApi.getYSDKAdCallBack().onNoAD(YSDKAdCallBack.REWARDVIDEO, adError.getErrorCode() + "|" + adError.getErrorMsg(), methodName);
    }

    /**
     * Checks in order: loaded, not yet shown, still valid. Each failed check reports
     * onAdShowCheckFail and finishes, and the not-loaded case also reports onNoAD.
     */
    public void showAd() {
        if (adLoaded) {
            if (!rewardVideoAD.hasShown()) {
                if (rewardVideoAD.isValid()) {//广告在线且展示时调用isValid（）

                    rewardVideoAD.showAD();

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
            YSDKAdApi.getYSDKAdCallBack().onNoAD(YSDKAdCallBack.REWARDVIDEO, "成功加载广告后再进行广告展示", methodName);
            Logger.e("成功加载广告后再进行广告展示！");
        }
    }

    private void close() {
        finish();
    }
}
