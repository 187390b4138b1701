package pay.module;

import android.text.TextUtils;

import app.sdk.internal.core.common.log.Logger;
import com.tencent.ysdk.shell.framework.d;

/**
 * Checks what pay needs before the pay module starts.
 */
public class PaySetup {
    /**
     * Reports a missing offer id or a missing activity through the diagnostics.
     */
    public static void prepare() {
        if (TextUtils.isEmpty(d.n().p())) {
            com.tencent.ysdk.shell.framework.n.a_2.j();
        }
        if (d.n().e() == null) {
            com.tencent.ysdk.shell.framework.n.a_2.h();
        }
    }

    public static void start() {
        Logger.debug("YSDK_PAY", "pay started");
    }
}
