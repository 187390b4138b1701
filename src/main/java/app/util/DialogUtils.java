/*
 * Shows a dialog on its owner activity's UI thread, refusing and logging why when the activity is
 * missing or finishing.
 */
package app.util;

import android.app.Activity;
import android.app.Dialog;

import app.log.AppLogger;

public class DialogUtils {
    public static boolean showDialogSafely(final Dialog dialog) {
        if (dialog == null) return false;
        String error = null;
        final Activity act = dialog.getOwnerActivity();
        if (act == null) {
            error = "act is null";
        } else if (!act.isFinishing()) {
            try {
                // Posting to the decor view defers show() to the UI thread, so true means the show
                // was queued, not that the dialog is already visible.
                act.getWindow().getDecorView().post(new Runnable() {
                    @Override
                    public void run() {
                        dialog.show();
                    }
                });
                return true;
            } catch (Exception ex) {
                error = "showSelf error " + ex.getLocalizedMessage();
            }
        } else {
            error = "activity is finishing";
        }
        AppLogger.warn("YSDK.DialogUtils", error);
        return false;
    }
}
