/*
 * Drives three shell tools under Robolectric, each after Shell.start(). MessageBoxReporter's
 * reports are posted to a local StandInServer and checked by the JSON fragments each body
 * contains. ShakeDetector is fed accelerometer events through the shadow SensorManager.
 * UrlLauncher is judged by the activities, toasts and dialogs it leaves behind. The report test
 * stops its server in a finally block, so the server goes down even when the wait for reports
 * fails.
 */
package com.lorvenix.zhanlangII.fddz;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Vibrator;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import com.tencent.ysdk.shell.framework.ShellManager;
import com.tencent.ysdk.shell.framework.link.util.UrlLauncher;
import com.tencent.ysdk.shell.framework.misc.MessageBoxReporter;
import com.tencent.ysdk.shell.framework.misc.ShakeDetector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.HashMap;
import java.util.List;

import standin.StandInServer;
import testsupport.Await;
import testsupport.Shell;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The shell's message-box reports, shake detector and link launcher. */
@RunWith(RobolectricTestRunner.class)
public class ShellToolsTest {
    @Test
    public void messageBoxReportsReachTheBackend() throws Exception {
        // Started before Shell.start() so it is already listening when the reports are sent.
        StandInServer server = StandInServer.start();
        List<String> got;
        // The expectations below find scene, pushId and bussinessId from this query as the scene,
        // id and bussinessId fields of the first report, and the whole string as its url.
        String url = "box?scene=5&pushId=p1&bussinessId=b2&alpha=0";
        try {
            Shell.start();
            // Seven calls are made but only five bodies are expected; the assertions below pin
            // which ones reach /ysdk/report and in what order.
            MessageBoxReporter.reportLoadStart(url, true, null);
            MessageBoxReporter.reportDuration(300, url, true);
            MessageBoxReporter.reportLoadStart(url, false, null);
            MessageBoxReporter.reportLoadDurationDefault(120, url, false);
            MessageBoxReporter.reportExposureWithLoadFinish(url, false, 9, true);
            MessageBoxReporter.reportExposure("box", 2, "7");
            MessageBoxReporter.reportPreLoadDuration(50, "x", null, false);
            // Reports arrive asynchronously, so the test waits for at least five bodies before
            // reading the list, and then asserts the exact count.
            Await.until("5 reports", () -> server.bodies("/ysdk/report").size() >= 5);
            got = server.bodies("/ysdk/report");
        } finally {
            server.stop();
        }
        // Each expectation lists the fragments a body must contain, separated by '|' and written
        // with single quotes. The loop turns these into JSON double quotes, so the second entry
        // must contain "ysdkMsgBoxLoadDuration", "duration":"120" and "type":"1".
        String[] want = {"'ysdkMsgBoxLoadStart'|'type':'1'|'scene':'5'|'id':'p1'|'bussinessId':'b2'|'url':'" + url + "'",
                "'ysdkMsgBoxLoadDuration'|'duration':'120'|'type':'1'",
                "'ysdkMsgBoxExposure'|'closeType':'4'|'loadFinish':'1'|'action':'click'",
                "'ysdkMsgBoxExposure'|'closeType':'2'|'type':'7'|'id':''",
                "'ysdkMsgBoxPreLoadDuration'|'type':'3'|'module':'PopWindow'|'action':'show'"};
        assertEquals(want.length, got.size());
        for (int i = 0; i < want.length; i++) {
            for (String part : want[i].replace('\'', '"').split("\\|")) {
                // Matching is by substring, so field order and extra fields in a body do not
                // matter; the body itself is the failure message.
                assertTrue(got.get(i), got.get(i).contains(part));
            }
        }
        // The plain exposure report must not carry a load-finish flag, unlike the exposure
        // reported before it.
        assertFalse(got.get(3).contains("loadFinish"));
        // appendParams adds the ids after '?' when the URL has no query and after '&' when it has
        // one; the second case shows that an empty pushId is left out.
        assertEquals("http://h/p?pushId=p1&bussinessId=b2", MessageBoxReporter.appendParams("http://h/p", "p1", "b2"));
        assertEquals("http://h/p?x=1&bussinessId=b2", MessageBoxReporter.appendParams("http://h/p?x=1", "", "b2"));
    }

    @Test
    public void shakeAboveTheThresholdCallsOnShakeAndVibrates() throws Exception {
        Activity activity = Shell.start();
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // The shadow SensorManager returns only sensors added to it, so the accelerometer is added
        // before the detector is built.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        ShakeDetector detector = new ShakeDetector(activity);
        // One-element array so the listener lambda can increment it.
        int[] shakes = {0};
        detector.setListener(() -> shakes[0]++);
        // The first two events, sent back to back, must not count as a shake. The third, a real 60
        // ms later, counts once. The fourth, 60 ms after that and differing by only 5, adds none.
        float[] xs = {0, 1000, 1000, 1005};
        for (int i = 0; i < xs.length; i++) {
            // Only events after the second are spaced by a real sleep; the expected counts assume
            // this spacing.
            if (i > 1) {
                Thread.sleep(60);
            }
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[]{xs[i], 0, 0}).build());
            assertEquals("after event " + i, i < 2 ? 0 : 1, shakes[0]);
        }
        // A counted shake also vibrates the device for 500 ms.
        assertEquals(500, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        // unregister must detach the detector from the sensor manager, checked through the shadow.
        detector.unregister();
        assertFalse(shadowOf(sensors).hasListener(detector));
    }

    @Test
    public void tmastLinksOpenTheirActivityOrTheFallbackPage() throws Exception {
        Shell.start();
        Context context = ShellManager.getInstance().getContext();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // At first no activity resolves this link.
        String link = "tmast://appdetails?pname=x";
        // With nothing to handle the link, the launcher shows a toast and opens the fallback web
        // page instead.
        UrlLauncher.openLinkWithType(context, link, 0);
        assertEquals("请下载应用宝后重试", ShadowToast.getTextOfLatestToast());
        assertEquals("http://app.qq.com/#id=detail&appid=APP_ID", app.getNextStartedActivity().getDataString());
        // Registering a resolve entry for the same ACTION_VIEW intent makes the link resolvable,
        // so the next call starts the link itself.
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)), store);
        UrlLauncher.openLinkWithType(context, link, 0);
        assertEquals(link, app.getNextStartedActivity().getDataString());
        // A link without a scheme starts no activity and shows no dialog.
        UrlLauncher.openLinkWithType(context, "page/without/scheme", 0);
        assertNull(app.getNextStartedActivity());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void httpLinksOpenTheBrowserSizedFromLinkOrMap() throws Exception {
        Shell.start();
        // Fallback portrait size, used when the link does not give a complete width and height
        // pair.
        HashMap<String, String> size = new HashMap<>();
        size.put("webview_portrait_width", "300");
        size.put("webview_portrait_height", "400");
        // Each case holds a query, the expected window size and an optional qualifier to set
        // first. The second case gives only a width, so the map's 300x400 wins. The third uses the
        // *_pixel keys, and the last switches to landscape and reads landscape_* keys.
        String[][] cases = {{"portrait_width=320&portrait_height=480", "320x480"}, {"portrait_width=320", "300x400"},
                {"portrait_width_pixel=100&portrait_height_pixel=200", "100x200"},
                {"landscape_width=500&landscape_height=250", "500x250", "land"}};
        for (String[] c : cases) {
            if (c.length > 2) {
                // setQualifiers stays in force for the rest of the test, which is why the
                // landscape case comes last.
                RuntimeEnvironment.setQualifiers(c[2]);
            }
            String link = "http://localhost:18765/page?" + c[0];
            String[] loaded = {null};
            // The callback receives the URL once the page reports it has finished loading.
            UrlLauncher.openWebLinkWithCallback(ShellManager.getInstance().getContext(), link, null, 0, size, url -> loaded[0] = url);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The browser is shown as a dialog whose window attributes carry the computed size.
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            assertEquals(c[0], c[1], lp.width + "x" + lp.height);
            // The dialog's content view holds the SDK WebView wrapper; its getView() is the
            // Android WebView that Robolectric can shadow.
            WebView web = (WebView) ((com.tencent.smtt.sdk.WebView) ((ViewGroup) dialog.findViewById(android.R.id.content))
                    .getChildAt(0)).getView();
            ShadowWebView shadow = shadowOf(web);
            assertEquals(link, shadow.getLastLoadedUrl());
            // Robolectric loads no page, so onPageFinished is invoked by hand to reach the
            // callback.
            shadow.getWebViewClient().onPageFinished(web, link);
            assertEquals(link, loaded[0]);
        }
    }
}
