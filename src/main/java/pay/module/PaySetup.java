package pay.module;

import android.text.TextUtils;

import app.sdk.internal.core.common.log.Logger;
import com.tencent.ysdk.shell.framework.ShellManager;

/**
 * Checks what pay needs before the pay module starts.
 */
public class PaySetup {
    /**
     * Reports a missing offer id or a missing activity through the diagnostics.
     */
    public static void prepare() {
        // Both a null and an empty offer id are reported.
        if (TextUtils.isEmpty(ShellManager.getInstance().getOfferId())) {
            com.tencent.ysdk.shell.framework.n.Doctor.offerIdMissing();
        }
        // Checked independently, so both problems can be logged in one call.
        if (ShellManager.getInstance().getActivity() == null) {
            com.tencent.ysdk.shell.framework.n.Doctor.noActivityForPay();
        }
    }

    public static void start() {
        // ModuleManagerTest looks for this text under YSDK_PAY.
        Logger.debug("YSDK_PAY", "pay started");
    }
}
