/*
 * Exercises the app-update path and Bugly crash reporting against a local StandInServer. setUp
 * clears the Config singleton, loads the native universe library and makes sure the package code
 * path holds an installed APK, whose bytes the update tests patch. Update tests serve a version
 * and patch through server.update, then start the check either by launching SplashActivity or
 * through startUpdate. They then wait for the status report posted to /monitor and inspect the
 * dialogs, logs and the started install intent. tearDown calls Universe.onDestroy and clears
 * Config again, so no test sees another's configuration.
 */
package com.lorvenix.zhanlangII.fddz;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.renvanex.libuniverse.Config;
import com.renvanex.libuniverse.Device;
import com.renvanex.libuniverse.Universe;
import com.renvanex.libuniverse.appUpdate.apkpath.ApkUtils;
import com.renvanex.libuniverse.appUpdate.utils.Repoter;
import com.renvanex.ymnsdk.feature.protocol.YFunction;
import com.tencent.bugly.crashreport.CrashReport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import standin.StandInServer;
import standin.UpdateBackend;
import testsupport.Await;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateAndCrashReportTest {
    private StandInServer server;
    /**
     * Bytes of the installed APK before any update; the full-update test builds the new APK from
     * them.
     */
    private byte[] installed;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        CrashReport.setServerUrl("http://localhost:18765/bugly");
        // Config.getInstance() rebuilds the instance once INSTANCE is null, so clearing it makes
        // each test read its configuration afresh.
        ReflectionHelpers.setStaticField(Config.class, "INSTANCE", null);
        // Loaded before any Universe call so the native side of the update code is available.
        System.loadLibrary("universe");
        // The installed APK is the file the host names as the package's code path (Robolectric's
        // packed app); where there is none, put one there as an install would.
        File apk = new File(RuntimeEnvironment.getApplication().getPackageCodePath());
        if (!apk.exists()) {
            apk.getParentFile().mkdirs();
            Files.write(apk.toPath(), "installed 1.0".getBytes());
        }
        installed = Files.readAllBytes(apk.toPath());
    }

    @After
    public void tearDown() {
        Universe.onDestroy();
        ReflectionHelpers.setStaticField(Config.class, "INSTANCE", null);
        server.stop();
    }

    /** The update check as the start runs it, from an activity that is already up. */
    private static void startUpdate() {
        // setupActivity drives a plain Activity to the resumed state before Universe receives it.
        Universe.onCreate(Robolectric.setupActivity(Activity.class));
        Universe.initAppUpdate();
    }

    private JSONObject report() throws Exception {
        // The report arrives asynchronously. After it lands, the main looper is drained so dialogs
        // and callbacks queued there have run before the test inspects them.
        Await.until("status report", () -> !server.bodies("/monitor").isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        // Only the first status report is parsed.
        return new JSONObject(server.bodies("/monitor").get(0));
    }

    private static boolean logged(String tag, String text) {
        // True when any log entry under the tag contains the text.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
    }

    @Test
    public void configFromAssetsUpdateUrlAndDevice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // onCreate with the application alone is enough to build Config; the joined string below
        // pins every value it read.
        Universe.onCreate(app);
        Config config = Config.getInstance();
        assertEquals("1001 ysdk prod 3.17 http://localhost:18765/monitor http://localhost:18765/update",
                String.join(" ", config.getAppId(), config.getChannel(), config.getEnv(), config.getEngineVer(),
                        config.getReportUrl(), config.getUpdateUrl()));
        // The final URL appends env, appid, channel, installed version, URL-encoded IP, device
        // code, OS and hardware name to the configured update URL.
        assertEquals("http://localhost:18765/update?env=prod&appid=1001&channel=ysdk&version=1.0&ip="
                + URLEncoder.encode(Device.getIp(), "UTF-8") + "&device_code=" + Device.getUUID()
                + "&os=Android+15&hardware=robolectric", Config.getFinalUpdateUrl());
        assertEquals("mobile", Device.getNetEnvName());
        // With no active network, the network environment name becomes "none".
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals("none", Device.getNetEnvName());

        // An empty list keeps the configured update URL, while a non-empty list replaces it,
        // starting with its first entry.
        config.setNewUpdateUrl(new ArrayList<>());
        assertEquals("http://localhost:18765/update", config.getUpdateUrl());
        config.setNewUpdateUrl(new ArrayList<>(Arrays.asList("http://localhost:1/a", "http://localhost:1/b")));
        assertEquals("http://localhost:1/a", config.getUpdateUrl());
        // After a reset the new URLs are still in use, so they outlive the Config instance. Which
        // one is chosen after a rebuild is not fixed, hence the match on either.
        ReflectionHelpers.setStaticField(Config.class, "INSTANCE", null);
        assertTrue(Config.getInstance().getUpdateUrl().matches("http://localhost:1/[ab]"));
    }

    @Test
    public void fullUpdateDownloadsMergesInstallsAndReports() throws Exception {
        // The new APK is the installed bytes plus "1.1", round-tripped through ISO-8859-1, which
        // maps every byte to one char and back unchanged.
        byte[] newApk = (new String(installed, "ISO-8859-1") + "1.1").getBytes("ISO-8859-1");
        // Serves version 1.1 with a patch from the installed to the new bytes, plus a next update
        // URL the client must adopt.
        server.update.serve("1.1", UpdateBackend.makePatch(installed, newApk), "http://localhost:18765/update?n=2");
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // Status 1 marks a successful update in the monitor report.
        assertEquals(1, report().getInt("status"));
        assertTrue(logged("universe", "X-Error-Code = 0"));
        // The merged APK written at ApkUtils' path must equal the new bytes exactly.
        assertArrayEquals(newApk, Files.readAllBytes(new File(ApkUtils.getApkPath(activity)).toPath()));
        Intent install = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The first dialog shown is the download progress dialog, which must end at 100.
        assertEquals(100, ((ProgressDialog) ShadowDialog.getShownDialogs().get(0)).getProgress());
        assertEquals("全新版本下载完成,即刻体验!", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
        assertTrue(logged("MainActivity", "onPatchApkStatus version = 1.1 type = 1"));
        // The update answer's URL becomes the update URL for later checks.
        assertEquals("http://localhost:18765/update?n=2", Config.getInstance().getUpdateUrl());
    }

    @Test
    public void missingPatchReportsTheDownloaderError() throws Exception {
        server.update.serve("1.1", new byte[]{1});
        startUpdate();
        // Polls until the client has sent its first update request, so the patch is withdrawn only
        // after the check has begun.
        while (server.bodies("/update").isEmpty()) {
            Thread.sleep(10);
        }
        server.update.serve("1.1", null); // waits for the answer naming 1.1, then its patch is gone: 404
        JSONObject report = report();
        assertEquals(0, report.getInt("status"));
        // A downloader failure is reported with status 0 and err_code 1.
        assertEquals(1, report.getInt("err_code"));
        assertEquals("诶呀,下载过程中遇到了点小问题, 请退出应用重新下载.",
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
    }

    @Test
    public void badPatchFailsWithErrorDialogAndReport() throws Exception {
        // The served bytes are not a bsdiff patch, so merging fails; the result is err_code 6 and
        // a patch status of type -2.
        server.update.serve("1.1", "not a bsdiff patch".getBytes());
        startUpdate();
        JSONObject report = report();
        assertEquals(0, report.getInt("status"));
        assertEquals(6, report.getInt("err_code"));
        assertTrue(logged("MainActivity", "onPatchApkStatus version = 1.1 type = -2"));
        assertEquals("诶呀,下载过程中遇到了点小问题, 请退出应用重新下载.",
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
    }

    @Test
    public void noNewerVersionDownloadsNothing() throws Exception {
        // Serving the installed version 1.0 means nothing newer exists.
        server.update.serve("1.0", new byte[]{1});
        startUpdate();
        // No report is sent in this case, so the log line is the only sign the answer was handled.
        Await.until("update answer", () -> logged("UpdateUtils", "no update, installed 1.0"));
        // Neither a patch fetch nor any dialog may follow.
        assertTrue(server.bodies("/patch").isEmpty());
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void reportSignUsesSortedNonEmptyPairs() throws Exception {
        // sign is private, so it is reached by reflection and invoked statically.
        Method sign = Repoter.class.getDeclaredMethod("sign", JSONObject.class);
        sign.setAccessible(true);
        // Pairs are sorted by key and joined with '&', the empty "c" is dropped, and the constant
        // is appended last before hashing. Here {"b":2,"c":"","a":"1"} becomes "a=1&b=2&" followed
        // by that constant.
        assertEquals(Repoter.md5("a=1&b=2&SIGN_KEY_PLACEHOLDER"),
                sign.invoke(null, new JSONObject("{\"b\":2,\"c\":\"\",\"a\":\"1\"}")));
    }

    @Test
    public void buglyFunctionsReachBugly() throws Exception {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The launch configures Bugly with the channel, app version and app id.
        assertEquals("ysdk 1.0 xx1a2b3c4d5e",
                CrashReport.getAppChannel() + " " + CrashReport.getAppVer() + " " + CrashReport.getAppID());
        call(activity, "bugly_setuserid", "player42");
        // The scene tag is passed as the string "5" and must be stored as the int 5.
        call(activity, "bugly_set_user_scene_tag", "5");
        call(activity, "bugly_upload_exception", "net", "timeout");
        assertEquals("player42", CrashReport.getUserId());
        assertEquals(5, CrashReport.getUserSceneTagId(activity));
        // The exception upload is asynchronous. The test waits until Bugly has logged the tagged
        // message, the upload to the local server and the "cmd 830" line.
        Await.until("crash upload", () -> logged("CrashReport", "[THIS-NOT-BUG-JUST-ERROR-MSG]|net|timeout")
                && logged("CrashReport", "Upload to http://localhost:18765/bugly") && logged("CrashReport", "cmd 830"));
    }

    /** Calls a Bugly plug-in function by its @YFunction name, as the engine does. */
    private static void call(SplashActivity activity, String name, Object... args) throws Exception {
        // plugins[0] holds the Bugly plug-in, and every public method whose @YFunction name
        // matches is invoked with the given arguments.
        for (Method m : activity.plugins[0].getClass().getMethods()) {
            if (m.isAnnotationPresent(YFunction.class) && m.getAnnotation(YFunction.class).name().equals(name)) {
                m.invoke(activity.plugins[0], args);
            }
        }
    }
}
