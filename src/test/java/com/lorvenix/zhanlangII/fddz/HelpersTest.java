/*
 * These Robolectric checks cover shared helpers: ScreenSdk full-screen and splash handling, UiKit
 * toasts, ResourceManger id lookups, DialogUtils guarded showing, and the SafeJSONObject, UrlUtils
 * and ValueUtils rules. Each test builds its own activity. Work posted to the main looper is run
 * with idle before its effect is checked.
 */
package com.lorvenix.zhanlangII.fddz;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.renvanex.gongxiang.screenlib.ScreenSdk;
import com.renvanex.platform.executor.ui.ResourceManger;
import com.renvanex.platform.executor.ui.UiKit;
import com.tencent.ysdk.framework.common.KVPair;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Vector;

import app.util.DialogUtils;
import app.util.SafeJSONObject;
import app.util.UrlUtils;
import app.util.ValueUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    @Test
    public void fullScreenBarsAndSplashView() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ScreenSdk.setFullScreen(activity);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        View decor = activity.getWindow().getDecorView();
        int hidden = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        // System UI flags are cleared first, so the next assertion proves onResume sets the
        // hide-navigation, fullscreen and sticky-immersive bits again.
        decor.setSystemUiVisibility(0);
        ScreenSdk.onResume(activity);
        assertEquals(hidden, decor.getSystemUiVisibility() & hidden);
        assertEquals(48, ScreenSdk.getHeight());

        // Writes a real 4x4 PNG so showSplashView has a decodable file. The splash must be the
        // content view's last child with a drawable, and hiding it must leave the content empty.
        File image = new File(activity.getCacheDir(), "splash.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        ScreenSdk.showSplashView(activity, image.getPath());
        assertNotNull(((ImageView) content.getChildAt(content.getChildCount() - 1)).getDrawable());
        ScreenSdk.hideSplashView(activity);
        assertEquals(0, content.getChildCount());
    }

    @Test
    public void toastResourceIdsAndSafeDialogs() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // The toast is checked only after the worker ends and the main looper idles, so a call
        // made off the main thread must still show it.
        Thread worker = new Thread(() -> UiKit.showToast(activity, "hello"));
        worker.start();
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("hello", ShadowToast.getTextOfLatestToast());

        // The 'R.layout.name' form and the name-plus-type form must resolve to the same nonzero
        // id, and a null context yields 0.
        int layout = ResourceManger.getId(activity, "R.layout.ymn_antiaddiction_dialog");
        assertNotEquals(0, layout);
        assertEquals(layout, ResourceManger.getId(activity, "ymn_antiaddiction_dialog", "layout"));
        assertEquals(0, ResourceManger.getId(null, "R.id.positive"));

        Dialog dialog = new Dialog(activity);
        // A dialog without an owner activity is refused. With a live owner it is accepted and
        // shows once the looper idles.
        assertFalse(DialogUtils.showDialogSafely(dialog));
        dialog.setOwnerActivity(activity);
        assertTrue(DialogUtils.showDialogSafely(dialog));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());

        // After finish, id lookups return 0 and a dialog owned by the finished activity is
        // refused.
        activity.finish();
        assertEquals(0, ResourceManger.getId(activity, "ymn_antiaddiction_dialog", "layout"));
        Dialog late = new Dialog(activity);
        late.setOwnerActivity(activity);
        assertFalse(DialogUtils.showDialogSafely(late));
    }

    @Test
    public void jsonUrlAndValueRules() throws Exception {
        SafeJSONObject json = new SafeJSONObject("{\"s\":\"x\"}");
        // Missing keys give defaults instead of throwing: -1 for numbers, false, an empty array,
        // and an empty string at the end of chained getJSONObject calls.
        assertEquals("-1 -1 -1.0 false 0", json.getInt("a") + " " + json.getLong("a") + " " + json.getDouble("a")
                + " " + json.getBoolean("a") + " " + json.getJSONArray("a").length());
        assertEquals("", json.getJSONObject("a").getJSONObject("b").getString("c"));
        assertEquals("x", json.getString("s"));
        // A present key of the wrong type still throws JSONException, so the defaults cover only
        // absent keys.
        try {
            json.getInt("s");
            fail();
        } catch (JSONException expected) {
        }

        // Space becomes %20, '*' %2A, '|' %7C and '+' %2B, while '~' stays literal.
        assertEquals("a%20b%2A~%7C%2B", UrlUtils.encodeForUrl("a b*~|+"));
        // appendParams adds '?' when the URL has none and '&' when it has one. Null params still
        // leave the '?'.
        assertEquals("http://h/p?a=1", UrlUtils.appendParams("http://h/p", "a=1"));
        assertEquals("http://h/p?a=1&b=2", UrlUtils.appendParams("http://h/p?a=1", "b=2"));
        assertEquals("http://h/p?", UrlUtils.appendParams("http://h/p", null));
        assertEquals("", UrlUtils.appendParams("", "a=1"));

        // Versions compare part by part as numbers. 2.10 beats 2.9, missing parts count as 0 so
        // 1.0 equals 1, and the first differing part decides 1.1.9 against 1.2.
        assertEquals(1, ValueUtils.compareVersion("2.10", "2.9"));
        assertEquals(0, ValueUtils.compareVersion("1.0", "1"));
        assertEquals(-1, ValueUtils.compareVersion("1.1.9", "1.2"));
        assertEquals(7, ValueUtils.parseIntOrDefault("7", 5));
        // A number beyond int range falls back to the default instead of throwing, and null does
        // the same for longs.
        assertEquals(5, ValueUtils.parseIntOrDefault("99999999999", 5));
        assertEquals(3L, ValueUtils.parseLongOrDefault(null, 3L));
        Bundle bundle = new Bundle();
        bundle.putInt("a", 1);
        bundle.putString("b", null);
        // bundleToPairs skips the entry holding a null string, so only a=1 remains.
        Vector pairs = ValueUtils.bundleToPairs(bundle);
        assertEquals(1, pairs.size());
        assertEquals("a=1", ((KVPair) pairs.get(0)).key + "=" + ((KVPair) pairs.get(0)).value);
        // isSameDay is true for now and false for two days back and for the epoch.
        long now = System.currentTimeMillis();
        assertTrue(ValueUtils.isSameDay(now));
        assertFalse(ValueUtils.isSameDay(now - 2 * 24 * 3600 * 1000L));
        assertFalse(ValueUtils.isSameDay(0));
    }
}
