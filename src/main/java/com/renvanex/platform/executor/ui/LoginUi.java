/*
 * Shows a centred dialog whose two buttons report a QQ or WX choice through YsdkClickListener. The
 * dialog's style, layout and button ids are looked up by name. At most one dialog is held in a
 * static field. Each new show dismisses the previous dialog, and each button dismisses the dialog
 * before notifying the listener.
 */
package com.renvanex.platform.executor.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;

import com.tencent.ysdk.framework.common.ePlatform;

public class LoginUi extends UiKit {

    static final String LAYOUT_LOGIN = "bf_login_dialog";
    static final String STYLE_DIALOG = "customDialog";
    static final String ID_BTN_QQ = "btn_qq";
    static final String ID_BTN_WX = "btn_wx";

    /**
     * Shared by every showDialog call; dismiss clears it only when the dialog is showing.
     */
    static Dialog dialog;

    /**
     * Does nothing for a null activity. Otherwise each button closes the dialog first and then
     * reports its platform to the listener.
     */
    public static void showDialog(final Activity activity, final YsdkClickListener listener) {
        if (activity == null) {
            return;
        }
        showDialog(activity, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onClick(ePlatform.QQ);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onClick(ePlatform.WX);
            }
        });
    }

    private static void showDialog(final Activity activity, View.OnClickListener qqListener, View.OnClickListener wxListener) {
        dismiss();
        if (activity == null) {
            return;
        }
        dialog = new Dialog(activity, getResId(activity, STYLE_DIALOG, TYPE_STYLE));
        dialog.setContentView(getResId(activity, LAYOUT_LOGIN, TYPE_LAYOUT));
        // Both are off, so the dialog closes only through one of the two buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setGravity(Gravity.CENTER);
        View viewById = castViewById(activity, dialog, ID_BTN_QQ);
        viewById.setOnClickListener(qqListener);
        viewById = castViewById(activity, dialog, ID_BTN_WX);
        viewById.setOnClickListener(wxListener);
        dialog.show();
    }

    private static void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public interface YsdkClickListener {
        void onClick(ePlatform platform);
    }
}
