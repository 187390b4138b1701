/*
 * One shared instance sets FLAG_FULLSCREEN on the window and immersive-sticky system UI flags on
 * the decor view. It remembers the last activity so that getBarSize can read the navigation bar
 * height from that activity's resources.
 */
package com.renvanex.gongxiang.screenlib;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.view.WindowManager;

/**
 * Full-screen window with hidden (immersive sticky) status and navigation bars.
 */
public class FullScreenUtils {

    private static final FullScreenUtils INSTANCE = new FullScreenUtils();

    private Activity activity;

    public static FullScreenUtils getInstance() {
        return INSTANCE;
    }

    public void setFullScreen(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        hideBar(activity);
    }

    public void hideBar(Activity activity) {
        // The instance keeps this activity until the next hideBar call, and getBarSize reads from
        // it.
        this.activity = activity;
        // With IMMERSIVE_STICKY, a swipe shows the bars only briefly before they hide again; the
        // LAYOUT flags lay content out as if the bars were absent, so the content does not move
        // when they appear.
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Navigation bar height of the last activity, 0 when there is none.
     */
    public int getBarSize() {
        if (activity == null) {
            return 0;
        }
        Resources resources = activity.getResources();
        // Looks up the platform dimen by name; an id of 0 means it is missing, and the method then
        // returns 0.
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
