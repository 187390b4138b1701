package com.lorvenix.zhanlangII.fddz;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.renvanex.ymnsdk.feature.YmnPluginWrapper;
import com.renvanex.ymnsdk.feature.plugin.YmnChannelInterface;
import com.renvanex.ymnsdk.feature.protocol.YFunction;
import com.tencent.bugly.crashreport.CrashReport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric (not a test: surefire's patterns skip it). Starts the stand-in
 * servers, launches SplashActivity, then plays the engine's part: calls plug-in functions by their
 * {@code @YFunction} name, given as -Dcall="name[:arg,arg];name..." and prints each sendResult. As the host does,
 * {@code login} and {@code pay:<JSON object>} call the channel plug-in by type; {@code click:<view id name>}
 * presses that view on the dialog that shows.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        StandInServer server = StandInServer.start();
        // Sends every log line to standard output.
        ShadowLog.stream = System.out;
        CrashReport.setServerUrl("http://localhost:18765/bugly");
        YmnPluginWrapper.setResultCallback((plugin, code, msg, extra) ->
                System.out.println(">>> sendResult " + plugin + " code=" + code + " msg=" + msg + " extra=" + extra));
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        System.out.println(">>> SplashActivity resumed: " + !activity.isFinishing());
        // Runs what the start posted before any call is made.
        settle();
        // An unset property gives one empty entry, which is skipped, as are empty entries between
        // semicolons.
        for (String call : System.getProperty("call", "").split(";")) {
            if (call.isEmpty()) {
                continue;
            }
            // Limit 2 keeps any later ':' inside the argument, as in pay JSON.
            String[] parts = call.split(":", 2);
            if (parts[0].equals("login") || parts[0].equals("pay") || parts[0].equals("click")) {
                // Host calls take the whole rest as one argument, since a JSON object contains
                // commas.
                String arg = parts.length > 1 ? parts[1] : "";
                System.out.println(">>> " + parts[0] + " " + arg);
                host(activity.plugins, parts[0], arg);
                settle();
                continue;
            }
            // Other arguments split on every comma, so an argument cannot hold one; trailing empty
            // pieces are dropped.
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

    /** The host's own calls: login() and pay(map) on the channel plug-in, or a press on the shown dialog. */
    private static void host(YmnPluginWrapper[] plugins, String name, String arg) throws Exception {
        if (name.equals("click")) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            View view = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(dialog.getContext()
                    .getResources().getIdentifier(arg, "id", dialog.getContext().getPackageName()));
            if (view == null) {
                System.out.println(">>> no view named " + arg + " on a shown dialog");
            } else {
                view.performClick();
            }
            return;
        }
        // Every channel plug-in gets the call, not just the first.
        for (YmnPluginWrapper plugin : plugins) {
            if (plugin instanceof YmnChannelInterface) {
                if (name.equals("login")) {
                    ((YmnChannelInterface) plugin).login();
                } else {
                    // The argument must be a JSON object; getString turns each value into its
                    // string form.
                    JSONObject json = new JSONObject(arg);
                    Map<String, String> map = new HashMap<>();
                    for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        map.put(key, json.getString(key));
                    }
                    ((YmnChannelInterface) plugin).pay(map);
                }
            }
        }
    }

    private static boolean invoke(YmnPluginWrapper[] plugins, String name, String[] args) throws Exception {
        for (YmnPluginWrapper plugin : plugins) {
            // getMethods sees only public methods, inherited ones included. The first plug-in and
            // method matching both name and argument count wins.
            for (Method m : plugin.getClass().getMethods()) {
                YFunction f = m.getAnnotation(YFunction.class);
                if (f != null && f.name().equals(name) && m.getParameterCount() == args.length) {
                    // Every argument is a String, so the matched method must take only Strings.
                    m.invoke(plugin, (Object[]) args);
                    return true;
                }
            }
        }
        return false;
    }

    /** Lets background work (network answers) arrive and runs what it posts to the main looper. */
    private static void settle() throws InterruptedException {
        // 20 rounds of 100 ms, about 2 seconds, idling the main looper after each sleep.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
