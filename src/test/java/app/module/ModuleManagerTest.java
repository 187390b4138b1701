/*
 * These Robolectric tests cover ModuleManager: which modules loadDefaultModules creates under a
 * given configuration, and what startModules reports. setUp and tearDown wrap each test in
 * Shell.start and Shell.end. The assertions read ShadowLog's captured output for the YSDK_DOCTOR
 * and YSDK_PAY tags.
 */
package app.module;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;

import com.tencent.ysdk.shell.framework.ShellManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.stream.Collectors;

import app.module.share.core.ShareModule;
import app.module.user.login.wx.WxLoginModule;
import app.user.login.UserModule;
import app.user.login.free.FreeLoginModule;
import testsupport.Shell;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ModuleManagerTest {
    @Before
    public void setUp() throws Exception {
        Shell.start();
    }

    @After
    public void tearDown() throws Exception {
        Shell.end();
    }

    /**
     * Joins every message logged under the tag, each followed by a newline, so one regular
     * expression can match the whole sequence in order.
     */
    private static String logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(i -> i.msg + "\n").collect(Collectors.joining());
    }

    @Test
    public void loadsConfiguredModulesAndOthersLazily() throws Exception {
        // Blank QQ_APP_ID and OFFER_ID should leave user_qq and pay unloaded, and the final
        // assertion checks the matching diagnostic lines.
        Shell.conf("QQ_APP_ID", "");
        Shell.conf("OFFER_ID", "");
        ModuleManager modules = ModuleManager.getInstance();
        // Before loading, share is absent. After loadDefaultModules it yields a ShareModule, and
        // the same instance on each lookup.
        assertNull(modules.getModule("share"));
        modules.loadDefaultModules();
        assertNull(modules.getModule("user_qq"));
        assertNull(modules.getModule("pay"));
        assertTrue(modules.getModule("user_wx") instanceof WxLoginModule);
        assertTrue(modules.getModule("user") instanceof UserModule);
        assertTrue(modules.getModule("user_free_login") instanceof FreeLoginModule);
        assertTrue(modules.getModule("share") instanceof ShareModule);
        assertSame(modules.getModule("share"), modules.getModule("share"));
        String doctor = logs("YSDK_DOCTOR");
        // WX_APP_ID is left configured and must not be reported.
        assertTrue(doctor, doctor.contains("QQ_APP_ID") && doctor.contains("OFFER_ID") && !doctor.contains("WX_APP_ID"));
    }

    @Test
    public void startModulesChecksTheManifestOnlyInTheTestDomain() throws Exception {
        Context ctx = ShellManager.getInstance().getContext();
        // Edits the package info Robolectric reports for the app. The permission list lacks
        // READ_PHONE_STATE, and every activity gets standard launch mode and sensor orientation,
        // so the manifest checks have faults to log.
        PackageInfo info = shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName());
        info.requestedPermissions = new String[]{"android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.ACCESS_WIFI_STATE"};
        for (ActivityInfo activity : info.activities) {
            activity.launchMode = ActivityInfo.LAUNCH_MULTIPLE;
            activity.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
        }
        ModuleManager modules = ModuleManager.getInstance();
        modules.loadDefaultModules();
        modules.startModules();
        String doctor = logs("YSDK_DOCTOR");
        // The regex pins the order: starting, the missing permission, the SplashActivity
        // complaint, the launch mode complaint (0 is LAUNCH_MULTIPLE), the URL line, then started.
        // (?s) lets .* span lines.
        assertTrue(doctor, doctor.matches("(?s)YSDK modules starting\nMissing Android Permission android.permission.READ_PHONE_STATE\n"
                + ".*SplashActivity is bad\n.*should be singleTop, now is:0\n.*usring:http://localhost:18765/ysdk\n"
                + "YSDK modules started\n"));
        assertTrue(logs("YSDK_PAY").contains("pay started"));

        // Clears the captured logs so the next assertion sees only the second start.
        ShadowLog.clear();
        // After YSDK_URL points away from the test server, a second startModules must log nothing
        // under either tag: no diagnostics and no pay start line.
        Shell.conf("YSDK_URL", "https://ysdk.qq.com");
        modules.startModules();
        assertEquals("", logs("YSDK_DOCTOR") + logs("YSDK_PAY"));
    }
}
