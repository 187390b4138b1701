package com.lorvenix.zhanlangII.fddz;

import android.os.Looper;

import com.renvanex.ymnsdk.feature.YmnPluginWrapper;
import com.renvanex.ymnsdk.feature.protocol.YFunction;
import com.tencent.bugly.crashreport.CrashReport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric (not a test: surefire's patterns skip it). Starts the stand-in
 * servers, launches SplashActivity, then plays the engine's part: calls plug-in functions by their
 * {@code @YFunction} name, given as -Dcall="name[:arg,arg];name..." and prints each sendResult.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        StandInServer server = StandInServer.start();
        ShadowLog.stream = System.out;
        CrashReport.setServerUrl("http://localhost:18765/bugly");
        YmnPluginWrapper.setResultCallback((plugin, code, msg, extra) ->
                System.out.println(">>> sendResult " + plugin + " code=" + code + " msg=" + msg + " extra=" + extra));
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        System.out.println(">>> SplashActivity resumed: " + !activity.isFinishing());
        settle();
        for (String call : System.getProperty("call", "").split(";")) {
            if (call.isEmpty()) {
                continue;
            }
            String[] parts = call.split(":", 2);
            String[] args = parts.length > 1 ? parts[1].split(",") : new String[0];
            System.out.println(">>> call " + parts[0] + " " + String.join(",", args));
            if (!invoke(activity.plugins, parts[0], args)) {
                System.out.println(">>> no plug-in function named " + parts[0] + " with " + args.length + " arguments");
            }
            settle();
        }
        System.out.println(">>> Bugly user id: " + CrashReport.getUserId());
        server.stop();
    }

    private static boolean invoke(YmnPluginWrapper[] plugins, String name, String[] args) throws Exception {
        for (YmnPluginWrapper plugin : plugins) {
            for (Method m : plugin.getClass().getMethods()) {
                YFunction f = m.getAnnotation(YFunction.class);
                if (f != null && f.name().equals(name) && m.getParameterCount() == args.length) {
                    m.invoke(plugin, (Object[]) args);
                    return true;
                }
            }
        }
        return false;
    }

    /** Lets background work (network answers) arrive and runs what it posts to the main looper. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
