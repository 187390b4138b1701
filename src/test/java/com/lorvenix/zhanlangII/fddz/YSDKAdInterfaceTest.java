/*
 * Drives the ad plug-in held at plugins[2] of a launched SplashActivity, calling its functions by
 * @YFunction name. Each result the plug-in reports under "ysdkad" is recorded both as a code and
 * as a "code msg extra" line. setUp closes any banner, interstitial or reward video an earlier
 * test left open, drains the main looper and clears both lists, so each test sees only its own
 * results. Tests advance loading and showing by idling the main looper and answer permission
 * prompts by calling onRequestPermissionsResult directly. GDTAdSdk.init with an empty id forces
 * load failures. The banner window and reward listener are found through WindowManagerGlobal and
 * reflection.
 */
package com.lorvenix.zhanlangII.fddz;

import android.Manifest;
import android.content.Intent;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.RelativeLayout;

import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.managers.setting.GlobalSetting;
import com.renvanex.ymnsdk.feature.YmnPluginWrapper;
import com.renvanex.ymnsdk.feature.protocol.YFunction;
import com.renvanex.ysdkad.ui.YSDKAdApi;
import com.renvanex.ysdkad.ui.YSDKRewardVideoAdActivity;
import com.tencent.bugly.crashreport.CrashReport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import standin.StandInServer;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The ad plug-in driven as the engine does: functions by their @YFunction name on the plug-in SplashActivity made. */
@RunWith(RobolectricTestRunner.class)
public class YSDKAdInterfaceTest {
    /**
     * Grant and deny values for onRequestPermissionsResult, equal to PackageManager's
     * PERMISSION_GRANTED and PERMISSION_DENIED.
     */
    private static final int OK = 0;
    private static final int NO = -1;
    private StandInServer server;
    private SplashActivity activity;
    /**
     * Result codes reported under "ysdkad" only, in arrival order; lines holds the same results as
     * text.
     */
    private final List<Integer> codes = new ArrayList<>();
    private final List<String> lines = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        CrashReport.setServerUrl("http://localhost:18765/bugly");
        GDTAdSdk.init(null, null);
        // Cleared so initSetsAppIdWithoutXxAndCallback sees only the callback the launch installs.
        YSDKAdApi.setYSDKAdCallBack(null);
        YmnPluginWrapper.setResultCallback((plugin, code, msg, extra) -> {
            if (plugin.equals("ysdkad")) {
                codes.add(code);
                lines.add(code + " " + msg + " " + extra);
            }
        });
        activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // the ad singletons outlive a test: close what an earlier one left
        call("ysdkad_close_unified_banner");
        call("ysdkad_close_unified_interstial");
        call("ysdkad_close_rewardvideo");
        idle();
        codes.clear();
        lines.clear();
    }

    @After
    public void tearDown() {
        YmnPluginWrapper.setResultCallback(null);
        server.stop();
    }

    @Test
    public void initSetsAppIdWithoutXxAndCallback() {
        // The launch alone must set the ad SDK's app id and install the ad callback.
        assertEquals("1200000001", GDTAdSdk.getAppId());
        assertNotNull(YSDKAdApi.getYSDKAdCallBack());
    }

    @Test
    public void unifiedBannerLoadsShowsInItsPanelAndCloses() throws Exception {
        // Two starts before the load completes and one after it yield 70009, 70008, 70004 and
        // 70007 in that order; the 70004 line ends in "W+H".
        call("ysdkad_start_unified_banner", "rightbottom", "10", "20");
        call("ysdkad_start_unified_banner", "rightbottom", "10", "20");
        idle();
        call("ysdkad_start_unified_banner", "rightbottom", "10", "20");
        assertEquals(asList(70009, 70008, 70004, 70007), codes);
        assertEquals("70004 UNIFIEDBANNERAD ysdkad_start_unified_banner;W+H", lines.get(2));
        // The banner sits in its own panel window, placed by gravity and the x/y offsets, and
        // stays hidden until shown.
        View panel = bannerPanel();
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) panel.getLayoutParams();
        assertEquals(Gravity.BOTTOM | Gravity.RIGHT, lp.gravity);
        assertEquals(asList(10, 20, WindowManager.LayoutParams.TYPE_APPLICATION_PANEL), asList(lp.x, lp.y, lp.type));
        assertEquals(View.GONE, panel.getVisibility());

        call("ysdkad_show_unified_banner");
        idle();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(asList(70009, 70008, 70004, 70007, 70003), codes);
        // Closing removes the panel window entirely, so bannerPanel() finds nothing.
        call("ysdkad_close_unified_banner");
        idle();
        assertNull(bannerPanel());
    }

    @Test
    public void unifiedBannerSizeAndFailedLoad() throws Exception {
        // The five-argument form adds width and height, and "lefttop" maps to TOP|LEFT gravity.
        call("ysdkad_start_unified_banner", "lefttop", "0", "0", "300", "100");
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) bannerPanel().getLayoutParams();
        assertEquals(asList(300, 100, Gravity.TOP | Gravity.LEFT), asList(lp.width, lp.height, lp.gravity));
        call("ysdkad_close_unified_banner");
        idle();
        codes.clear();
        lines.clear();

        // An empty app id makes the load fail with 70002, whose message carries the SDK error code
        // 4001 and its text, and no panel is left behind. Restoring the id lets the same call load
        // again.
        GDTAdSdk.init(activity, "");
        call("ysdkad_start_unified_banner", "center", "0", "0");
        idle();
        assertEquals(asList(70009, 70002), codes);
        assertEquals("70002 UNIFIEDBANNERAD|4001|GDTAdSdk is not initialised with an app id ysdkad_start_unified_banner;W+H",
                lines.get(1));
        assertNull(bannerPanel());
        GDTAdSdk.init(activity, "1200000001");
        call("ysdkad_start_unified_banner", "center", "0", "0");
        idle();
        assertEquals(asList(70009, 70002, 70009, 70004), codes);
    }

    @Test
    public void unifiedInterstitialLoadsShowsAndCloses() throws Exception {
        call("ysdkad_start_unified_interstial");
        idle();
        call("ysdkad_show_unified_interstial");
        idle();
        call("ysdkad_close_unified_interstial");
        idle();
        // Across start, show and close, the interstitial reports 70009, 70004, 70003 and 70001 in
        // that order; the 70001 line names the start function.
        assertEquals(asList(70009, 70004, 70003, 70001), codes);
        assertEquals("70001 UNIFIEDINTERSTIALAD ysdkad_start_unified_interstial", lines.get(3));
    }

    @Test
    public void rewardVideoAsksPermissionsLoadsShowsAndRewards() throws Exception {
        // Loading first asks for READ_PHONE_STATE and reports nothing until the request is
        // answered.
        call("ysdkad_load_rewardvideo");
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(asList(Manifest.permission.READ_PHONE_STATE), asList(asked.requestedPermissions));
        assertTrue(codes.isEmpty());
        // Granting lets the load go on: 2208 comes first, then 70009 and 70004.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{OK});
        idle();
        assertEquals(asList(2208, 70009, 70004), codes);

        call("ysdkad_show_rewardvideo");
        idle();
        // The listener the plug-in stored is driven directly. Reward, completion and close add
        // 70006, 70005 and 70001 after the show's 70011 and 70003.
        RewardVideoADListener ad = rewardListener();
        ad.onReward(null);
        ad.onVideoComplete();
        ad.onADClose();
        assertEquals(asList(2208, 70009, 70004, 70011, 70003, 70006, 70005, 70001), codes);
        assertEquals("70006 REWARDVIDEO ysdkad_load_rewardvideo", lines.get(5));
    }

    @Test
    public void rewardVideoDenialsThirdIn48HoursIs2211() throws Exception {
        // Two denials stored 49 hours ago, as comma-separated epoch millis, lie outside the
        // 48-hour window. So this test's first two denials report 2209, and the third, the third
        // inside the window, reports 2211.
        long old = System.currentTimeMillis() - Duration.ofHours(49).toMillis();
        activity.getSharedPreferences("bf_permission_deny", 0).edit()
                .putString(Manifest.permission.READ_PHONE_STATE, old + "," + old).commit();
        for (int i = 0; i < 3; i++) {
            call("ysdkad_load_rewardvideo");
            ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
            activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{NO});
        }
        assertEquals(asList(2209, 2209, 2211), codes);
        // The 2211 line carries the permission name and an empty extra.
        assertEquals("2211 android.permission.READ_PHONE_STATE ", lines.get(2));
    }

    @Test
    public void rewardVideoShowChecksAndClose() throws Exception {
        // Granting up front skips the prompt, though 2208 is still reported at each load.
        grantAdPermissions();
        // With an empty app id the load fails with 70002, and a show after it reports 70010.
        GDTAdSdk.init(activity, "");
        call("ysdkad_load_rewardvideo");
        idle();
        call("ysdkad_show_rewardvideo");
        assertEquals(asList(2208, 70009, 70002, 70010), codes);
        assertEquals("70002 REWARDVIDEO|4001|GDTAdSdk is not initialised with an app id ysdkad_load_rewardvideo",
                lines.get(2));

        // A loaded ad shows once, with 70011 and 70003; a second show of the same ad reports
        // 70010.
        GDTAdSdk.init(activity, "1200000001");
        codes.clear();
        call("ysdkad_load_rewardvideo");
        idle();
        call("ysdkad_show_rewardvideo");
        idle();
        call("ysdkad_show_rewardvideo");
        assertEquals(asList(2208, 70009, 70004, 70011, 70003, 70010), codes);

        codes.clear();
        call("ysdkad_load_rewardvideo");
        idle();
        // After 30 minutes of looper time the loaded ad is not shown, and the show reports 70010.
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(30));
        call("ysdkad_show_rewardvideo");
        assertEquals(asList(2208, 70009, 70004, 70010), codes);

        codes.clear();
        call("ysdkad_load_rewardvideo");
        idle();
        // Closing drops the loaded ad, so the show reports nothing and the next load starts over
        // with 2208 and 70009.
        call("ysdkad_close_rewardvideo");
        call("ysdkad_show_rewardvideo");
        call("ysdkad_load_rewardvideo");
        assertEquals(asList(2208, 70009, 70004, 2208, 70009), codes);
    }

    @Test
    public void personalFlagSetsStateOfNextLoad() throws Exception {
        LinkedHashMap<String, Object> args = new LinkedHashMap<>();
        // A Boolean false leaves the personalized state at 1 for the next start, while the string
        // "False" gives 0. Each set reports 70020, and an empty map reports 70021.
        args.put("ad_personal_flag", false);
        call("set_ysdkad_personal", args);
        call("ysdkad_start_unified_interstial");
        assertEquals(1, GlobalSetting.getPersonalizedState());
        args.put("ad_personal_flag", "False");
        call("set_ysdkad_personal", args);
        call("ysdkad_start_unified_interstial");
        assertEquals(0, GlobalSetting.getPersonalizedState());
        call("set_ysdkad_personal", new LinkedHashMap<String, Object>());
        assertEquals(asList(70020, 70009, 70020, 70008, 70021), codes);
    }

    @Test
    public void unsupportedAdTypesSendNothing() throws Exception {
        // These banner, interstitial and native functions accept their arguments but report no
        // code at all.
        call("ysdkad_start_banner", "a", "0", "1");
        call("ysdkad_start_banner", "a", "0", "1", "2", "3");
        call("ysdkad_show_banner");
        call("ysdkad_close_banner");
        call("ysdkad_start_interstial");
        call("ysdkad_show_interstial");
        call("ysdkad_close_interstial");
        call("ysdkad_start_native", "a", "b", "c", "0", "1");
        call("ysdkad_show_native");
        call("ysdkad_close_native");
        idle();
        assertTrue(codes.toString(), codes.isEmpty());
    }

    @Test
    public void rewardVideoActivityLoadsAndShowsOnceGranted() {
        YSDKRewardVideoAdActivity a = startRewardActivity("4000000001");
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertEquals(2, asked.requestedPermissions.length);
        // The result is sent with request code 1024 rather than asked.requestCode, so the activity
        // must accept that code.
        a.onRequestPermissionsResult(1024, asked.requestedPermissions, new int[]{OK, OK});
        idle();
        // The "onADShow" log line under the ymnsdk tag is the sign the video was shown.
        assertTrue(ShadowLog.getLogsForTag("ymnsdk").stream().anyMatch(l -> l.msg.equals("onADShow")));
        a.onReward(null);
        a.onVideoComplete();
        a.onADClose();
        // Each callback reports with the "m" extra passed to start, and the activity then
        // finishes.
        assertEquals(asList("70006 REWARDVIDEO m", "70005 REWARDVIDEO m", "70001 REWARDVIDEO m"), lines);
        assertTrue(a.isFinishing());

        lines.clear();
        // An empty position id fails with 70002 after the grant, and the activity still finishes.
        a = startRewardActivity("");
        asked = shadowOf(a).getLastRequestedPermission();
        a.onRequestPermissionsResult(1024, asked.requestedPermissions, new int[]{OK, OK});
        idle();
        assertEquals(asList("70002 REWARDVIDEO|4001|position id is empty m"), lines);
        assertTrue(a.isFinishing());
    }

    @Test
    public void rewardVideoActivityDeniedOpensAppSettingsAndFinishes() {
        YSDKRewardVideoAdActivity a = startRewardActivity("4000000001");
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        // Denying either permission opens this app's details page in Settings and finishes the
        // activity.
        a.onRequestPermissionsResult(1024, asked.requestedPermissions, new int[]{OK, NO});
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next.getAction());
        assertEquals("package:com.lorvenix.zhanlangII.fddz", next.getDataString());
        assertTrue(a.isFinishing());
    }

    private YSDKRewardVideoAdActivity startRewardActivity(String posId) {
        // start only fires an intent; the test takes it back and builds the activity from it up to
        // onCreate.
        YSDKRewardVideoAdActivity.start(activity, "1200000001", posId, "m");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(YSDKRewardVideoAdActivity.class, intent).create().get();
    }

    private void grantAdPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void call(String name, Object... args) throws Exception {
        // The argument count must match too, which tells apart the three- and five-argument banner
        // starts. Only the first match runs, and an unknown name fails the test.
        for (Method m : activity.plugins[2].getClass().getMethods()) {
            YFunction f = m.getAnnotation(YFunction.class);
            if (f != null && f.name().equals(name) && m.getParameterCount() == args.length) {
                m.invoke(activity.plugins[2], args);
                return;
            }
        }
        fail("no function " + name);
    }

    private static void idle() {
        // Runs every task now due on the main looper, where the ad results are delivered, without
        // advancing the clock.
        shadowOf(getMainLooper()).idle();
    }

    /** The panel window the banner lives in, or null. */
    private static View bannerPanel() {
        // The first window whose root view is a RelativeLayout is taken as the banner panel.
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            if (windows.getRootView(name) instanceof RelativeLayout) {
                return windows.getRootView(name);
            }
        }
        return null;
    }

    /** The reward video's listener, which the ad SDK calls for reward, completion and close. */
    private static RewardVideoADListener rewardListener() throws Exception {
        // videoAdView is a private static field of YSDKAdApi that holds the listener; f.get(null)
        // reads it.
        Field f = YSDKAdApi.class.getDeclaredField("videoAdView");
        f.setAccessible(true);
        return (RewardVideoADListener) f.get(null);
    }
}
