/*
 * Packs step and stage into a string map and reports it as the event YSDK_User_Login_Step, with
 * flag 0, an empty msg, the platform's int code from val(), no open id and the current time.
 */
package app.sdk.core.impl.module.user;

import app.module.report.DataReporter;

import com.tencent.ysdk.framework.common.ePlatform;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports one step of a login as one event.
 */
public class LoginReporter {
    public static void report(int step, String stage, ePlatform platform) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("step", String.valueOf(step));
        params.put("stage", stage);
        DataReporter.reportEvent("YSDK_User_Login_Step", 0, "", platform.val(), null, params,
                System.currentTimeMillis(), true);
    }
}
