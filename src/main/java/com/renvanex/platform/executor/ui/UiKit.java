/*
 * Static helpers used by LoginUi: posting a toast on the UI thread, resolving a resource id by
 * name in the activity's package, and finding a dialog view from its id name.
 */
package com.renvanex.platform.executor.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Toast;

public class UiKit {

    public static final String TYPE_STYLE = "style";
    public static final String TYPE_LAYOUT = "layout";
    public static final String TYPE_ID = "id";

    /**
     * Posting through runOnUiThread lets this be called from any thread.
     */
    public static void showToast(final Activity activity, final String msg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static int getResId(Activity activity, String name, String type) {
        return activity.getResources().getIdentifier(name, type,
                activity.getPackageName());
    }

    /**
     * T is inferred from the caller's assignment, so a view of a different type fails with a
     * ClassCastException at the call site.
     */
    public static <T extends View> T castViewById(Activity act, Dialog dialog, String id) {
        return dialog.findViewById(getResId(act, id, TYPE_ID));
    }
}
