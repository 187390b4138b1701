/*
 * showSplashView adds a full-size ImageView over the android.R.id.content frame and keeps a
 * reference to it; removeView takes that same view out and clears the reference.
 */
package com.renvanex.gongxiang.screenlib;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Shows an image file over the activity's content as a splash, and removes it.
 */
public class SplashViewUtils {

    private static final SplashViewUtils INSTANCE = new SplashViewUtils();

    private ImageView splashView;

    public static SplashViewUtils getInstance() {
        return INSTANCE;
    }

    public void showSplashView(Activity ctx, String splashImagePath) {
        FrameLayout content = ctx.findViewById(android.R.id.content);
        // A second show replaces the kept reference, so removeView afterwards removes only the
        // newest view.
        splashView = new ImageView(ctx);
        // decodeFile returns null for a missing or unreadable file, which leaves the view blank.
        splashView.setImageBitmap(BitmapFactory.decodeFile(splashImagePath));
        content.addView(splashView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    public void removeView(Activity ctx) {
        // Does nothing when no splash is kept, for example on a second call.
        if (splashView != null) {
            FrameLayout content = ctx.findViewById(android.R.id.content);
            content.removeView(splashView);
            splashView = null;
        }
    }
}
