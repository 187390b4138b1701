/*
 * Drives SingleYsdkInterface as its host would. It runs onInit, onCreate and onResume, then
 * records each result sent through YmnPluginWrapper's callback as a "code|msg|extra" string.
 * YSDKApi keeps static state here: a login record, the next pay outcome and anti-addiction fields
 * that the tests read by reflection. Tests reach the plugin by direct calls, through its
 * YFunction-annotated methods, and through YSDK notify callbacks. They advance the main looper
 * clock so that posted answers and timeouts run, then compare the ordered result codes.
 */
package com.renvanex.ymnsdk.single.ysdk;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.os.Looper;
import android.widget.TextView;

import com.renvanex.platform.executor.ui.YmnAntiaddictionDialog;
import com.renvanex.ymnsdk.feature.YmnPluginWrapper;
import com.renvanex.ymnsdk.feature.protocol.YFunction;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.WakeupRet;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Drives the channel plug-in as the host does, with the YSDK stand-in answering. */
@RunWith(RobolectricTestRunner.class)
public class SingleYsdkInterfaceTest {
    /**
     * A null message is written as "null" and an empty one as nothing, so "100|null|" and "107||"
     * are different results.
     */
    private final List<String> results = new ArrayList<>();
    private Activity activity;
    private SingleYsdkInterface plugin;
    /**
     * Holds what set-up sent, for initSendsReady; the list is then cleared so each test sees only
     * its own results.
     */
    private String initial;

    @Before
    public void setUp() {
        // YSDKApi's login record and pay outcome are static, so they are reset before each test or
        // one test's login would carry into the next.
        YSDKApi.logout();
        YSDKApi.setNextPayPaid(false);
        YmnPluginWrapper.setResultCallback((p, code, msg, extra) -> results.add(code + "|" + msg + "|" + extra));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        plugin = new SingleYsdkInterface();
        plugin.onInit(activity);
        plugin.onCreate(activity);
        plugin.onResume();
        initial = results.toString();
        results.clear();
    }

    @After
    public void tearDown() {
        // Dropping the callback stops a plugin from a finished test from adding to a list that is
        // no longer checked.
        YmnPluginWrapper.setResultCallback(null);
    }

    /**
     * Runs every main-looper task that falls due within the given seconds; idle(0) runs only what
     * is due now, and idle(3) lets 3-second timeouts fire.
     */
    private void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Drops the SDK's pending answers, as when it never calls back. */
    private void dropAnswers() {
        // Clears the main looper's queue, so answers already posted but not yet run are lost.
        shadowOf(Looper.getMainLooper().getQueue()).reset();
    }

    private void call(String name) throws Exception {
        for (Method m : plugin.getClass().getMethods()) {
            YFunction f = m.getAnnotation(YFunction.class);
            if (f != null && f.name().equals(name)) {
                m.invoke(plugin);
                return;
            }
        }
        throw new AssertionError("no function " + name);
    }

    private String last() {
        return results.get(results.size() - 1);
    }

    private JSONObject lastJson() throws Exception {
        // Takes the message part, index 1 after splitting on '|', so it works only while the JSON
        // holds no '|'.
        return new JSONObject(last().split("\\|")[1]);
    }

    private void notifyLogin(int flag) {
        UserLoginRet ret = new UserLoginRet();
        ret.ret = 1;
        ret.flag = flag;
        ret.msg = "m" + flag;
        plugin.OnLoginNotify(ret);
    }

    /**
     * Reads a static field of YSDKApi, hence get(null).
     */
    private static Object kept(String field) throws Exception {
        Field f = YSDKApi.class.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(null);
    }

    @Test
    public void initSendsReady() {
        // Start-up sends exactly two results, 100 then 205, both with a null message and an empty
        // extra.
        assertEquals("[100|null|, 205|null|]", initial);
    }

    @Test
    public void loginChoosesQqInDialogThenUsesRecord() throws Exception {
        plugin.login();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(id("btn_qq")).performClick();
        // The login answer is posted to the main looper, so it arrives only after this idle.
        idle(0);
        assertFalse(dialog.isShowing());
        assertTrue(last(), last().startsWith("102|"));
        JSONObject msg = lastJson();
        assertTrue(msg.getString("uid").startsWith("qq_openid_"));
        assertEquals("qq", msg.getString("type"));
        assertEquals("qq", msg.getString("logintype"));
        assertTrue(msg.getString("session").startsWith("qq_access_"));
        assertTrue(msg.getString("uname").startsWith("desktop_m_qq"));
        assertTrue(msg.getString("nick_name").startsWith("qq_user_"));
        JSONObject ext = new JSONObject(last().split("\\|")[2]);
        assertEquals("qq", ext.getString("logintype"));
        assertTrue(ext.getString("picture_large").endsWith("/100"));
        // Sending the saved login record to OnLoginNotify a second time adds no result, so a
        // repeated success is not reported twice.
        int n = results.size();
        UserLoginRet again = new UserLoginRet();
        YSDKApi.getLoginRecord(again);
        plugin.OnLoginNotify(again);
        idle(0);
        assertEquals(n, results.size());

        // A new plugin instance finds the record left by the first login: it shows no new dialog,
        // since the latest dialog is still the old one, and reports 102 for the same QQ user.
        SingleYsdkInterface next = new SingleYsdkInterface();
        next.onInit(activity);
        next.onCreate(activity);
        results.clear();
        next.login();
        idle(0);
        assertEquals(dialog, ShadowDialog.getLatestDialog());
        assertTrue(last(), last().startsWith("102|") && last().contains("qq_user_"));
    }

    @Test
    public void guestLoginUsesDeviceModel() throws Exception {
        call("ysdk_guest_login");
        idle(0);
        JSONObject msg = lastJson();
        assertEquals("guest", msg.getString("type"));
        assertEquals(Build.MODEL, msg.getString("nick_name"));
        // After the window closes, login shows the chooser again, so the guest session can be
        // changed to QQ.
        plugin.onWindowClose();
        plugin.login();
        ShadowDialog.getLatestDialog().findViewById(id("btn_qq")).performClick();
        idle(0);
        assertEquals("qq", lastJson().getString("type"));
    }

    @Test
    public void logoutAndWakeup() throws Exception {
        call("logout");
        // Five wakeup flags after a logout give only three 107 results in all, so some of these
        // calls send nothing.
        for (int flag : new int[]{0, 3302, 3303, 3301, 1}) {
            WakeupRet ret = new WakeupRet();
            ret.flag = flag;
            plugin.OnWakeupNotify(ret);
        }
        assertEquals("[107||, 107|没有有效的票据，登出游戏让用户重新登录|, 107|登出|]", results.toString());
    }

    @Test
    public void loginFlags() {
        // Flag 1004 shows a toast and, by the count below, sends no result.
        notifyLogin(1004);
        idle(0);
        assertEquals("未安装QQ", ShadowToast.getTextOfLatestToast());
        notifyLogin(2000);
        notifyLogin(1001);
        notifyLogin(2002);
        notifyLogin(1002);
        notifyLogin(3000);
        notifyLogin(3105);
        notifyLogin(3103);
        notifyLogin(3100);
        // Three seconds cover any delayed answers, so all eight results are in the list before it
        // is checked.
        idle(3);
        assertEquals("[105, 105, 106, 106, 105, 105, 106|106002, 3103]", codes());
        results.clear();
        notifyLogin(3100);
        idle(2);
        notifyLogin(1002);
        idle(3);
        notifyLogin(77);
        // At 7 seconds after the 3100 only one result has come.
        idle(2);
        assertEquals("[105]", codes());
        // The second 105 appears only once the clock passes 8 seconds, 3 seconds after flag 77, so
        // it is a delayed answer rather than one sent at once.
        idle(1);
        assertEquals("[105, 105|登陆失败 token的失效]", codes());
    }

    @Test
    public void resumeWithoutLoginCallbackCancels() {
        plugin.login();
        ShadowDialog.getLatestDialog().findViewById(id("btn_wx")).performClick();
        // The WeChat login is left pending with no answer, and the resume that follows turns it
        // into a 106 within 3 seconds.
        dropAnswers();
        plugin.onResume();
        idle(3);
        assertEquals("[106]", codes());
    }

    /**
     * Keeps only each code, except where the message tells apart failures with the same code: a
     * 106 number, 212, or a message starting with 登陆失败.
     */
    private String codes() {
        List<String> out = new ArrayList<>();
        for (String r : results) {
            // The -1 limit keeps empty trailing fields: "107||" splits into three parts, so p[1]
            // exists, where a plain split would give one part and fail.
            String[] p = r.split("\\|", -1);
            out.add(p[1].matches("106\\d+|212|登陆失败.*") ? p[0] + "|" + p[1] : p[0]);
        }
        return out.toString();
    }

    /**
     * Every pay uses server_id 1; client_callback is left out when null, to test a missing
     * callback.
     */
    private void pay(String callback) {
        Map<String, String> m = new HashMap<>();
        m.put("server_id", "1");
        if (callback != null) {
            m.put("client_callback", callback);
        }
        plugin.pay(m);
        idle(0);
    }

    @Test
    public void payAnswers() throws Exception {
        String good = "{\"goodsTokenUrl\":\"http://localhost/t\",\"appResData\":\"a\",\"ysdkExt\":\"e\"}";
        pay(good);
        YSDKApi.setNextPayPaid(true);
        pay(good);
        pay(null);
        pay("{bad");
        call("ysdk_guest_login");
        idle(0);
        Map<String, String> login = new HashMap<>();
        // onLogin fills the map from the guest login record, with openkey and pay_token holding
        // the same value.
        plugin.onLogin(login);
        assertTrue(login.get("openid").startsWith("guest_openid_"));
        assertTrue(login.get("openkey").startsWith("guest_paytoken_"));
        assertEquals(login.get("openkey"), login.get("pay_token"));
        assertTrue(login.get("pf").startsWith("desktop_m_guest"));
        assertTrue(login.get("pfkey").startsWith("guest_pfkey_"));
        assertEquals("guest", login.get("type"));
        pay("{\"err_code\":1,\"msg\":\"x\"}");
        assertEquals(0, YSDKApi.getLoginRecord(new UserLoginRet()));
        // One result per call, in call order. The unpaid pay gives 202 and the paid one 200. The
        // missing and the unparsable callback each give 201, the guest login gives 102, and the
        // err_code callback gives 201 with message 212.
        assertEquals("[202, 200, 201, 201, 102, 201|212]", codes());
    }

    @Test
    public void resumeDuringPayWithoutAnswerCancelsOnce() {
        plugin.pay(new HashMap<>(Map.of("client_callback", "{}")));
        dropAnswers();
        // Several resumes while the pay is unanswered, one of them after the 3-second wait, still
        // give just one 202.
        plugin.onResume();
        plugin.onResume();
        idle(3);
        plugin.onResume();
        idle(3);
        assertEquals("[202]", codes());
    }

    @Test
    public void antiAddiction() throws Exception {
        AntiAddictRet r = new AntiAddictRet();
        r.ruleFamily = "xg_work_tip";
        r.type = 1;
        r.title = "T";
        r.content = "C";
        plugin.onLoginLimitNotify(r);
        // A type-1 login limit is sent as 240, with title and content as JSON and an empty extra.
        assertEquals("240|{\"title\":\"T\",\"content\":\"C\"}|", last());
        // YSDKApi keeps the notice it was last given.
        assertEquals(r, kept("lastAntiAddictExecute"));
        r.type = 4;
        plugin.onLoginLimitNotify(r);
        r.type = 3;
        r.modal = 1;
        // A modal time limit sends 241 and opens the anti-addiction dialog with the notice's title
        // and content and a 确定 button.
        plugin.onTimeLimitNotify(r);
        assertTrue(last().startsWith("241|"));
        YmnAntiaddictionDialog dialog = (YmnAntiaddictionDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("T", text(dialog, "title"));
        assertEquals("C", text(dialog, "message"));
        assertEquals("确定", text(dialog, "positive"));
        // This guest login is made while the modal dialog is open, and the result list shows no
        // 102 for it.
        call("ysdk_guest_login");
        idle(0);
        dialog.findViewById(id("positive")).performClick();
        assertFalse(dialog.isShowing());
        plugin.onWindowClose();
        assertEquals("[240, 241, 107, 106|106001]", codes());
        // Start and End set YSDKApi's antiAddictGameRunning flag on and off.
        call("YSDK_AntiAddictGameStart");
        assertEquals(true, kept("antiAddictGameRunning"));
        call("YSDK_AntiAddictGameEnd");
        assertEquals(false, kept("antiAddictGameRunning"));
    }

    /**
     * Looks up view ids by name in the activity's package, so the dialogs' layouts must use these
     * names.
     */
    private int id(String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    private String text(Dialog d, String name) {
        return ((TextView) d.findViewById(id(name))).getText().toString();
    }
}
