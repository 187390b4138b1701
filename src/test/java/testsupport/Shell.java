package testsupport;

import android.app.Activity;

import com.tencent.ysdk.shell.framework.ShellManager;
import com.tencent.ysdk.shell.framework.g.YsdkConfig;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.Map;

import app.module.ModuleManager;
import app.user.login.free.FreeLoginManager;

/** YSDK shell set-up for tests: activity, a new module manager, ysdkconf.ini changes; end() clears them. */
public final class Shell {
    public static Activity start() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShellManager.getInstance().setActivity(activity);
        // Clears ModuleManager's static instance field so the module manager from an earlier test
        // is not reused.
        field(ModuleManager.class, "instance").set(null, null);
        return activity;
    }

    /** Changes one ysdkconf.ini value until end(). */
    @SuppressWarnings("unchecked")
    public static void conf(String key, String value) throws Exception {
        // The read comes first so the values map is in place before it is changed; end() sets it
        // back to null.
        YsdkConfig.get(key, "");
        ((Map<String, String>) field(YsdkConfig.class, "values").get(null)).put(key, value);
    }

    /** Drops the free-login info and config changes, so later tests see the shipped state. */
    public static void end() throws Exception {
        FreeLoginManager m = FreeLoginManager.getInstance();
        m.setLoginInfo("{}");
        m.setLoginInfo("");
        m.logout();
        field(FreeLoginManager.class, "loginPlatform").set(m, null);
        // Nulling values drops every conf() change at once.
        field(YsdkConfig.class, "values").set(null, null);
    }

    private static Field field(Class<?> cls, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
