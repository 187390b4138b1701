package testsupport;

import android.app.Activity;

import com.tencent.ysdk.shell.framework.d;
import com.tencent.ysdk.shell.framework.g.a_2;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.Map;

import app.module.ModuleManager;
import app.user.login.free.FreeLoginManager;

/** YSDK shell set-up for tests: activity, a new module manager, ysdkconf.ini changes; end() clears them. */
public final class Shell {
    public static Activity start() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        d.n().setActivity(activity);
        field(ModuleManager.class, "instance").set(null, null);
        return activity;
    }

    /** Changes one ysdkconf.ini value until end(). */
    @SuppressWarnings("unchecked")
    public static void conf(String key, String value) throws Exception {
        a_2.a(key, "");
        ((Map<String, String>) field(a_2.class, "values").get(null)).put(key, value);
    }

    /** Drops the free-login info and config changes, so later tests see the shipped state. */
    public static void end() throws Exception {
        FreeLoginManager m = FreeLoginManager.getInstance();
        m.setLoginInfo("{}");
        m.setLoginInfo("");
        m.logout();
        field(FreeLoginManager.class, "loginPlatform").set(m, null);
        field(a_2.class, "values").set(null, null);
    }

    private static Field field(Class<?> cls, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
