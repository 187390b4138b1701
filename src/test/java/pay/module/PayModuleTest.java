/*
 * Tests PayService as fetched from ModuleManager after SplashActivity starts, with a local HTTP
 * server started by StandInServer answering. Each test first does a free login from info() and
 * then buys or recharges. It checks both the PayRet given to the listener and the events the
 * module posts to /ysdk/report. Await.until polls while running the main looper, so answers from
 * background threads arrive in order. Midas outcomes are set with APMidasPayAPI.setNextPayPaid,
 * and cloud pay goes through PipeServiceBind's connection to CloudPipeService.
 */
package pay.module;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import app.module.ModuleManager;
import app.sdk.internal.core.module.cloud.pipe.PipeServiceBind;
import app.sdk.internal.core.module.pay.PayService;
import app.stub.pipe.CloudPipeService;
import app.user.login.UserModule;
import app.user.login.free.FreeLoginManager;

import com.lorvenix.zhanlangII.fddz.SplashActivity;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.midas.api.APMidasPayAPI;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.module.pay.PayItem;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.shell.framework.ShellManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.function.Consumer;

import standin.StandInServer;
import testsupport.Await;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The pay module as its callers take it, after a free login through the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class PayModuleTest {
    /**
     * These three fields make a complete login record; tests leave some out to get each
     * invalid-record case.
     */
    private static final String USER = "\"cloudUserID\":\"u1\",\"cloudToken\":\"ct\",\"cloudPayToken\":\"pt\"";
    private StandInServer server;
    private PayService pay;
    private final List<PayRet> rets = new ArrayList<>();
    private final PayItem item = new PayItem();

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        // Crash reports go to a localhost address, not out of the test.
        CrashReport.setServerUrl("http://localhost:18765/bugly");
        APMidasPayAPI.setNextPayPaid(false);
        // The pay module is fetched only after SplashActivity is set up.
        Robolectric.buildActivity(SplashActivity.class).setup();
        pay = (PayService) ModuleManager.getInstance().getModule("pay");
        // These fields show up in the signed productId as payitem=gold*6*2 and goodsmeta=Gold*bag.
        item.id = "gold";
        item.price = 6;
        item.num = 2;
        item.name = "Gold";
        item.desc = "bag";
    }

    @After
    public void tearDown() {
        // Re-enables pay and clears the login info, since both outlive a test; the disabled-pay
        // test would otherwise block later ones.
        pay.setPayEnabled(true, null);
        FreeLoginManager.getInstance().setLoginInfo("{}");
        server.stop();
    }

    private static String info(String user, int auto, int mode, int yybVersion) {
        String data = Base64.getEncoder().encodeToString(
                ("{\"yyb_extra\":{\"guid\":\"g1\",\"yybPluginVersion\":" + yybVersion + "}}").getBytes());
        // Example: info(USER, 1, 0, 60) gives the three user fields plus "isAutoLogin":"1",
        // "loginMode":0 and "loginPlatform":"1", and a base64 data field holding guid g1 and
        // yybPluginVersion 60. Mode 1 is used for the cloud-pay cases.
        return "{" + user + ",\"isAutoLogin\":\"" + auto + "\",\"loginMode\":" + mode
                + ",\"loginPlatform\":\"1\",\"data\":\"" + data + "\"}";
    }

    /** Free login with this info: auto login when the info allows it, else a plain QQ login. */
    private void login(String info) {
        FreeLoginManager manager = FreeLoginManager.getInstance();
        manager.setLoginInfo(info);
        // Counts earlier login reports first, so a second login in the same test waits for its own
        // report, not the first one.
        int n = count("YSDK_User_Login_LocalLogin_FREELOGIN");
        // Auto login runs only when the info allows it; info with isAutoLogin 0 goes through a
        // plain QQ login.
        if (manager.isFreeAutoLoginValid()) {
            UserModule.getInstance().autoLogin();
        } else {
            manager.login(ePlatform.QQ);
        }
        awaitEvent("YSDK_User_Login_LocalLogin_FREELOGIN", n + 1);
    }

    /**
     * Matches the event name as text in each raw report body, so every report carrying the name
     * counts.
     */
    private int count(String event) {
        int n = 0;
        for (String body : server.bodies("/ysdk/report")) {
            n += body.contains("\"name\":\"" + event + "\"") ? 1 : 0;
        }
        return n;
    }

    /** Waits for the n-th report of this event and gives its params. */
    private JSONObject awaitEvent(String event, int n) {
        Await.until(event, () -> count(event) >= n);
        // Walks the bodies in order and stops at the n-th match: with n = 2, the first match
        // leaves 1 and the second leaves 0 and is returned.
        int left = n;
        try {
            for (String body : server.bodies("/ysdk/report")) {
                if (body.contains("\"name\":\"" + event + "\"") && --left == 0) {
                    return new JSONObject(body).getJSONObject("params");
                }
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        throw new AssertionError(event);
    }

    private PayRet pay(Consumer<PayListener> call) {
        int n = rets.size();
        // The listener appends to rets; the answer returned is the first one added after this
        // call, at index n.
        call.accept(rets::add);
        Await.until("pay answer", () -> rets.size() > n);
        return rets.get(n);
    }

    private static void assertRet(PayRet ret, int code, int flag, String msg) {
        assertEquals(msg, code, ret.ret);
        assertEquals(msg, flag, ret.flag);
        assertTrue(ret.msg, ret.msg.startsWith(msg));
        // ysdkExtInfo must echo the "scene" argument every call here passes.
        assertEquals("scene", ret.ysdkExtInfo);
    }

    @Test
    public void loginSuccessInitialisesMidas() throws Exception {
        login(info(USER, 1, 0, 60));
        assertEquals("test", APMidasPayAPI.getEnv());
        JSONObject init = awaitEvent("YSDK_Pay_Init", 1);
        assertEquals("OkHttpClient_", init.getString("payInfo"));
        // The login's cloudUserID is reported as openId.
        assertTrue(server.bodies("/ysdk/report").toString().contains("\"openId\":\"u1\""));
    }

    @Test
    public void buyWithServerOrderMapsMidasAnswers() throws Exception {
        login(info(USER, 1, 0, 60));
        // Midas answers unpaid by default, which becomes ret 1, flag 4001 "user cancelled"; server
        // orders report tokenType 1.
        assertRet(pay(l -> pay.buyGoodsWithServerOrder("1", "http://localhost/token", true, null, "scene", l)),
                1, 4001, "user cancelled");
        awaitEvent("YSDK_Pay_Notify", 1);
        assertEquals("click", awaitEvent("YSDK_Pay_Cancel", 1).getString("event_type"));
        assertEquals("1", awaitEvent("YSDK_Pay_BuyGoods", 1).getString("tokenType"));

        APMidasPayAPI.setNextPayPaid(true);
        assertRet(pay(l -> pay.buyGoodsWithServerOrder("1", "http://localhost/token", true, null, "scene", l)),
                0, 0, "paid");
        assertEquals("buygoods", awaitEvent("YSDK_Pay_Success", 1).getString("buyType"));
        // A paid purchase also sends a broadcast scoped to the app's own package, with pay_scene
        // afterPay.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals("com.tencent.ysdk.MSG_LOCAL_BROADCAST_AFTER_PAY", last.getAction());
        assertEquals("afterPay", last.getStringExtra("pay_scene"));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), last.getPackage());
    }

    @Test
    public void buyWithSdkOrderSignsTheProductId() throws Exception {
        login(info(USER, 1, 0, 60));
        assertRet(pay(l -> pay.buyGoodsWithSdkOrder("1", item, "ord1", null, false, "meta64", "scene", l)),
                1, 4001, "user cancelled");
        JSONObject buy = awaitEvent("YSDK_Pay_BuyGoods", 1);
        // SDK orders report tokenType 3, and the productId is a &-joined list of key=value pairs.
        assertEquals("3", buy.getString("tokenType"));
        String product = buy.getString("productId");
        // md5("1Gold*baggold*6*2meta64ord1"): the five fields sorted and joined
        for (String part : new String[]{"payitem=gold*6*2", "appmode=1", "goodsmeta=Gold*bag",
                "app_metadata=meta64", "sig=ca074bb929638ad10a12357d0f6ec108"}) {
            // Wrapping in '&' makes each part match a whole pair, not the middle of another one.
            assertTrue(product, ("&" + product + "&").contains("&" + part + "&"));
        }
        // Passing true instead of false changes appmode from 1 to 2.
        pay(l -> pay.buyGoodsWithSdkOrder("1", item, "ord1", null, true, "meta64", "scene", l));
        assertTrue(awaitEvent("YSDK_Pay_BuyGoods", 2).getString("productId").contains("appmode=2"));
    }

    @Test
    public void rechargeWithSdkOrderAsksForTheAmount() throws Exception {
        login(info(USER, 1, 0, 60));
        assertRet(pay(l -> pay.rechargeWithSdkOrder("1", "60", false, null, "scene", l)), 1, 4001, "user cancelled");
        JSONObject recharge = awaitEvent("YSDK_Pay_ReCharge", 1);
        // A recharge reports the amount as saveValue and its cancel with buyType recharge.
        assertEquals("60", recharge.getString("saveValue"));
        assertEquals("recharge", awaitEvent("YSDK_Pay_Cancel", 1).getString("buyType"));
        APMidasPayAPI.setNextPayPaid(true);
        assertRet(pay(l -> pay.rechargeWithSdkOrder("1", "60", false, null, "scene", l)), 0, 0, "paid");
    }

    @Test
    public void invalidLoginRecordOrNoActivityLaunchesNothing() {
        // Without cloudToken the record is invalid, and recharge fails at once with 3100 and a
        // message naming the missing field.
        login(info("\"cloudUserID\":\"u1\"", 0, 0, 60));
        assertRet(pay(l -> pay.rechargeWithSdkOrder("1", "60", false, null, "scene", l)),
                1, 3100, "recharge check login record invalid;login info has no cloudToken");

        login(info(USER, 1, 0, 60));
        // With ShellManager's activity cleared, both calls log "YSDK Activity is null", yet only
        // one answer reaches the listener.
        ReflectionHelpers.setField(ShellManager.getInstance(), "activity", null);
        pay.buyGoodsWithServerOrder("1", "http://localhost/token", true, null, "scene", rets::add);
        pay.rechargeWithSdkOrder("1", "60", false, null, "scene", rets::add);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, rets.size());
        assertEquals(2, ShadowLog.getLogsForTag("YSDK_DOCTOR").stream()
                .filter(log -> log.msg.contains("YSDK Activity is null")).count());
    }

    @Test
    public void disabledPayReportsShowsTheMessageAndLaunchesNothing() throws Exception {
        login(info(USER, 1, 0, 60));
        MsgItem msg = new MsgItem();
        msg.setText("pay is closed");
        // With pay disabled, the three calls give three Disable reports and an alert with the
        // given text; no listener answer is given and no BuyGoods or ReCharge event is posted.
        pay.setPayEnabled(false, msg);
        pay.buyGoodsWithServerOrder("1", "http://localhost/token", true, null, "scene", rets::add);
        pay.buyGoodsWithSdkOrder("1", item, "ord1", null, false, "meta64", "scene", rets::add);
        pay.rechargeWithSdkOrder("1", "60", false, null, "scene", rets::add);
        awaitEvent("YSDK_Pay_Disable", 3);
        assertEquals("pay is closed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, rets.size());
        assertEquals(0, count("YSDK_Pay_BuyGoods") + count("YSDK_Pay_ReCharge"));
    }

    @Test
    public void midasNeedLoginFails() throws Exception {
        // Info with a token but no cloudUserID passes to Midas, which asks for login: ret 1, flag
        // 3100, with Notify and Fail reports.
        login(info("\"cloudToken\":\"ct\"", 0, 0, 60));
        assertRet(pay(l -> pay.rechargeWithSdkOrder("1", "60", false, null, "scene", l)), 1, 3100, "MidasPayNeedLogin");
        awaitEvent("YSDK_Pay_Notify", 1);
        awaitEvent("YSDK_Pay_Fail", 1);
    }

    @Test
    public void cloudPayChecksTheLoginThenPaysThroughThePipe() throws Exception {
        // Each row holds the login fields, the yybPluginVersion and the expected
        // cloud_params_error. Examples: no tokens gives 1, no pay token gives 3, and version 40
        // gives "5_40".
        String[][] cases = {{"\"cloudUserID\":\"u1\"", "60", "1"}, {USER, "60", "2"},
                {"\"cloudUserID\":\"u1\",\"cloudToken\":\"ct\"", "60", "3"}, {USER, "40", "5_40"}};
        for (int i = 0; i < cases.length; i++) {
            login(info(cases[i][0], 1, 1, Integer.parseInt(cases[i][1])));
            // For the second row the record is complete, so pf_key is emptied after login to
            // produce error 2.
            if (i == 1) {
                UserModule.getInstance().getLoginRecord().pf_key = "";
            }
            pay.buyGoodsWithServerOrder("1", "http://localhost/token", true, null, "scene", rets::add);
            JSONObject error = awaitEvent("ysdk_cloud_pay", i + 1);
            assertEquals(cases[i][2], error.getString("cloud_params_error"));
            assertEquals("g1", error.getString("guid"));
            assertEquals("当前登录方式不支持支付(" + cases[i][2] + ")",
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        }
        // Each rejected cloud pay only reports and shows the alert; no listener answer is given.
        assertEquals(0, rets.size());

        login(info(USER, 1, 1, 60));
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("com.tencent.ysdk.framework.communicate.PipeService")
                .setPackage("com.tencent.android.qqdownloader");
        // With the pipe unbound, the order is still fetched from /ysdk/sdkorder, and only then
        // does pay fail with -1.
        app.unbindService(PipeServiceBind.getConnection());
        assertRet(pay(l -> pay.buyGoodsWithSdkOrder("1", item, "ord1", null, false, "meta64", "scene", l)),
                1, -1, "cloud pay pipe service not bound");
        assertTrue(server.bodies("/ysdk/sdkorder").get(0).contains("\"openId\":\"u1\""));
        // md5("11450000001-1Gold*baggold*6*2meta64"): signed with the backend's order id, not "ord1"
        assertTrue(awaitEvent("YSDK_Pay_BuyGoods", 1).getString("productId")
                .contains("sig=dd21e09622ee2197257d20a8fbf0e0d5"));

        // Robolectric maps the pipe intent to CloudPipeService's binder, so the bind below
        // connects PipeServiceBind's connection once the looper idles.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName("com.tencent.android.qqdownloader", "PipeService"),
                Robolectric.setupService(CloudPipeService.class).onBind(intent));
        app.bindService(intent, PipeServiceBind.getConnection(), Context.BIND_AUTO_CREATE);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        PayRet ret = pay(l -> pay.buyGoodsWithSdkOrder("1", item, "ord1", null, false, "meta64", "scene", l));
        // CloudPipeService answers unpaid, since no one set its next-pay flag, giving 4001 with
        // "not paid: product ...".
        assertRet(ret, 1, 4001, "not paid: product ");
        // extendInfo is the sdkOrderId the pipe echoes, here the backend's second order in this
        // test, ending -2 after the first call's -1.
        assertEquals("1450000001-2", ret.extendInfo);
    }
}
