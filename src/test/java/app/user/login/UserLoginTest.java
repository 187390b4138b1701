/*
 * These Robolectric tests drive free login against a StandInServer. Each test starts the server
 * and Shell, loads the default modules and collects every UserLoginRet delivered to UserModule's
 * login listeners. Reports are checked through the JSON bodies the server received on
 * /ysdk/report. Timed behaviour is reached by advancing the main looper's clock. Network answers
 * arrive asynchronously, so checks that depend on them wait with Await.until.
 */
package app.user.login;

import android.os.Looper;
import android.util.Base64;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import app.module.ModuleManager;
import app.user.login.free.FreeLoginManager;
import standin.StandInServer;
import testsupport.Await;
import testsupport.Shell;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserLoginTest {
    private static final String LOGIN = "YSDK_User_Login_LocalLogin_FREELOGIN";
    private StandInServer server;
    /**
     * Filled in delivery order by the listener added in setUp; waitLogins polls its size.
     */
    private final List<UserLoginRet> logins = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        Shell.start();
        ModuleManager.getInstance().loadDefaultModules();
        // Registered after the modules load, so each login they deliver lands in logins.
        UserModule.addLoginListener(logins::add);
    }

    @After
    public void tearDown() throws Exception {
        Shell.end();
        server.stop();
    }

    /**
     * Builds login info JSON, turning single quotes into double quotes at the end. data is the
     * Base64 of a nested JSON carrying guid g-7 and yybPluginVersion 3, with each '=' written as
     * 0x3D. The getGuid assertion shows that form is read back. cloudToken and isAutoLogin vary
     * per test.
     */
    private static String info(String cloudToken, String autoLogin) {
        String data = Base64.encodeToString("{'yyb_extra':{'guid':'g-7','yybPluginVersion':3}}".getBytes(), Base64.NO_WRAP);
        return ("{'cloudUserID':'u1','cloudToken':'" + cloudToken + "','cloudPayToken':'pt','loginMode':1,'isAutoLogin':'"
                + autoLogin + "','loginPlatform':'2','offerid':'of9','data':'" + data.replace("=", "0x3D") + "'}").replace('\'', '"');
    }

    /**
     * Returns the report bodies received so far whose JSON carries the given event name.
     */
    private List<String> events(String name) {
        return server.bodies("/ysdk/report").stream().filter(b -> b.contains("\"name\":\"" + name + "\""))
                .collect(Collectors.toList());
    }

    /**
     * Waits until at least n logins have arrived. Using >= means an extra delivery cannot stall
     * it.
     */
    private void waitLogins(int n) {
        Await.until(n + " logins", () -> logins.size() >= n);
    }

    /**
     * Advances the main looper clock, running every task that falls due, so delays measured in
     * minutes pass without real waiting.
     */
    private static void idleMinutes(int minutes) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes));
    }

    @Test
    public void freeLoginReachesEveryLoginListener() throws Exception {
        FreeLoginManager manager = FreeLoginManager.getInstance();
        manager.setLoginInfo(info("ct", "0"));
        // With isAutoLogin '0' the auto-login flag reads false; guid, plugin version and offer id
        // come from the data and offerid fields.
        assertEquals("g-7 3 of9 false", manager.getGuid() + " " + manager.getYybPluginVersion() + " "
                + manager.getOfferId() + " " + manager.isFreeAutoLoginValid());
        manager.login(ePlatform.WX);
        waitLogins(1);
        UserLoginRet ret = logins.get(0);
        // Expected: ret 0, platform 2, open_id taken from cloudUserID, token type 2 holding
        // cloudPayToken, and pf formed as cloud_wx- plus the user id.
        assertEquals("0 2 u1 pt cloud_wx-u1", ret.ret + " " + ret.platform + " " + ret.open_id + " "
                + ret.getTokenByType(2).value + " " + ret.pf);
        assertTrue(ret.token.stream().anyMatch(t -> "ct".equals(t.value)) && !ret.pf_key.isEmpty());
        UserLoginRet record = UserModule.getInstance().getLoginRecord();
        assertEquals("u1 ct", record.open_id + " " + record.getAccessToken());
        // Reading the record a second time must not change its token count.
        assertEquals(record.token.size(), UserModule.getInstance().getLoginRecord().token.size());
        Await.until("login event", () -> !events(LOGIN).isEmpty());
        String event = events(LOGIN).get(0);
        assertTrue(event, event.contains("\"flag\":0,") && event.contains("\"openId\":\"u1\""));

        UserLoginRet before = new UserLoginRet();
        // On QQ, loginBeforeCheck is expected to answer 2 and copy open_id from the stored record.
        // A second login then arrives with platform 1.
        assertEquals(2, manager.loginBeforeCheck(ePlatform.QQ, before));
        assertEquals("u1", before.open_id);
        waitLogins(2);
        assertEquals(1, logins.get(1).platform);
        manager.logout();
        assertNull(manager.getLoginRecord().open_id);
    }

    @Test
    public void refusedLoginInfoAndInfoChecksAreReported() throws Exception {
        FreeLoginManager manager = FreeLoginManager.getInstance();
        // An empty cloudToken makes login deliver flag 100105 with a message instead of a token.
        manager.setLoginInfo(info("", "1"));
        manager.login(ePlatform.QQ);
        waitLogins(1);
        assertEquals("100105 login info has no cloudToken", logins.get(0).flag + " " + logins.get(0).msg);
        assertTrue(manager.checkLoginInfoValid(2, true));
        assertFalse(manager.checkLoginInfoValid(ePlatform.Guest.val(), true));
        manager.setLoginInfo("");
        assertFalse(manager.checkLoginInfoValid(1, true));
        // Four login events are expected in total, and the regex fixes their flag order as 100105,
        // 103103, 103102, 103102.
        Await.until("4 login events", () -> events(LOGIN).size() == 4);
        String got = String.join("\n", events(LOGIN));
        assertTrue(got, got.matches("(?s).*100105,\"msg\":\"login info has no cloudToken.*103103.*103102.*103102.*"));
        // No report body may contain the cloudPayToken key.
        assertFalse(got, got.contains("cloudPayToken"));
        // Malformed info and null must both be accepted without throwing, and afterwards the offer
        // id reads empty.
        manager.setLoginInfo("{\"data\":\"x\"}");
        manager.setLoginInfo(null);
        assertEquals("", manager.getOfferId());
        boolean[] answered = {false};
        ((LoginModule) ModuleManager.getInstance().getModule("user_free_login")).queryUserInfo(r -> answered[0] = r == null);
        assertTrue(answered[0]);
    }

    @Test
    public void autoLoginAndGameTimeRunOnTheClock() throws Exception {
        FreeLoginManager.getInstance().setLoginInfo(info("ct", "1"));
        ModuleManager.getInstance().startModules();
        // No freelogin request after four idle minutes but a login after five, so the first
        // auto-login falls in the fifth minute.
        idleMinutes(4);
        assertTrue(server.bodies("/ysdk/freelogin").isEmpty());
        idleMinutes(1);
        waitLogins(1);
        assertEquals(0, logins.get(0).ret);
        idleMinutes(2);
        // Two game-time reports follow within two minutes; the first carries the logged-in user's
        // openId.
        Await.until("2 game times", () -> events("YSDK_Game_GameTime").size() == 2);
        assertTrue(events("YSDK_Game_GameTime").get(0).contains("\"openId\":\"u1\""));
        // At minute 34 there is still only one login, and the second arrives by minute 35, thirty
        // minutes after the first.
        idleMinutes(27);
        assertEquals(1, logins.size());
        idleMinutes(1);
        waitLogins(2);
    }

    @Test
    public void autoLoginIntervalsAreClamped() throws Exception {
        AutoLoginTask task = new AutoLoginTask();
        // Each case is setting:expected. 120 clamps to 90, 3 rises to 10, 45 stays, and a blank or
        // non-numeric value gives 30.
        for (String c : new String[]{"120:90", "3:10", "45:45", ":30", "x:30"}) {
            Shell.conf("YSDK_LOGIN_INTERVAL", c.split(":")[0]);
            assertEquals(c, Integer.parseInt(c.split(":")[1]), task.getInterval());
        }
        // getInterval runs before getFirstDelay, in the order ScheduledTask.start uses. With
        // YSDK_NEXT_LOGIN_INTERVAL at 40, the first delay must be 15.
        Shell.conf("YSDK_NEXT_LOGIN_INTERVAL", "40");
        task.getInterval();
        assertEquals(15, task.getFirstDelay());
    }

    @Test
    public void avatarUrlsBySizeSuffixOrJson() {
        AvatarInfo a = new AvatarInfo();
        // A WX URL ending in /132 loses that suffix as avatarUrl and is rebuilt at /46, /96 and
        // /132. A URL without the suffix still gets /46 appended.
        a.setAvatar(ePlatform.WX, "w/a/132");
        assertEquals("w/a w/a/46 w/a/96 w/a/132", a.avatarUrl + " " + a.pictureSmall + " " + a.pictureMiddle + " " + a.pictureLarge);
        a.setAvatar(ePlatform.WX, "w/b");
        assertEquals("w/b/46", a.pictureSmall);
        // QQ uses the sizes /30, /50 and /100, and its /50 suffix is stripped from avatarUrl.
        a.setAvatar(ePlatform.QQ, "q/a/50");
        assertEquals("q/a q/a/30 q/a/50 q/a/100", a.avatarUrl + " " + a.pictureSmall + " " + a.pictureMiddle + " " + a.pictureLarge);
        // A JSON avatar sets small and middle from its keys and leaves large empty.
        a.setAvatar(ePlatform.QQ, "{\"small_url\":\"s\",\"middle_url\":\"m\"}");
        assertEquals("s m ", a.pictureSmall + " " + a.pictureMiddle + " " + a.pictureLarge);
        // A Guest avatar leaves the earlier pictures untouched.
        a.setAvatar(ePlatform.Guest, "g/46");
        assertEquals("s", a.pictureSmall);
    }
}
