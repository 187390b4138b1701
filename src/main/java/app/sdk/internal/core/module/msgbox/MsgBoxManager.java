/*
 * getInstance lazily creates one shared manager. showMsgBoxObj takes the activity ShellManager
 * holds, posts to that activity's UI thread, builds an AlertDialog showing the item's text with an
 * OK button, and hands it to DialogUtils.showDialogSafely.
 */
package app.sdk.internal.core.module.msgbox;

import android.app.Activity;
import android.app.AlertDialog;

import app.sdk.internal.core.common.log.Logger;
import app.util.DialogUtils;
import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.shell.framework.ShellManager;

/**
 * Shows message box items as dialogs on the current activity.
 */
public class MsgBoxManager {
    private static volatile MsgBoxManager instance;

    /**
     * Double-checked lazy creation on a volatile field, so every caller gets the same instance.
     */
    public static MsgBoxManager getInstance() {
        if (instance == null) {
            synchronized (MsgBoxManager.class) {
                if (instance == null) {
                    instance = new MsgBoxManager();
                }
            }
        }
        return instance;
    }

    /**
     * The dialog is built on the activity's UI thread, since a Dialog needs a looper.
     */
    public void showMsgBoxObj(final MsgItem item) {
        final Activity act = ShellManager.getInstance().getActivity();
        // With no activity, the item is logged and dropped, not queued for later.
        if (act == null) {
            Logger.error("YSDK_MSGBOX", "no activity for msg box");
            return;
        }
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The null listener on the positive button means OK only dismisses the dialog.
                AlertDialog dialog = new AlertDialog.Builder(act)
                        .setMessage(item.getText())
                        .setPositiveButton(android.R.string.ok, null)
                        .create();
                dialog.setOwnerActivity(act);
                DialogUtils.showDialogSafely(dialog);
            }
        });
    }
}
