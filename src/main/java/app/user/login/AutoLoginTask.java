/*
 * Schedules automatic login through UserModule at a configured cadence. getInterval reads
 * YSDK_LOGIN_INTERVAL and clamps it to 10..90, using 30 when the setting is missing or unreadable.
 * getFirstDelay then reads YSDK_NEXT_LOGIN_INTERVAL and compares it with the value getInterval
 * left in loginInterval, so the two methods share that field.
 */
package app.user.login;

import app.log.AppLogger;
import app.util.StringUtils;

import com.tencent.ysdk.shell.framework.m.ScheduledTask;

public class AutoLoginTask extends ScheduledTask {
    private static final String TAG = "YSDKAutoLogin";
    private int loginInterval = 0;


    public AutoLoginTask() {
        super(TAG);
    }

    @Override
    public int getInterval() {
        String interval = com.tencent.ysdk.shell.framework.g.YsdkConfig.get("YSDK_LOGIN_INTERVAL", "");
        if (StringUtils.isEmpty(interval)) {
            loginInterval = 30;
        } else
            try {
                // configured value is clamped to [10, 90]
                int autoInterval = Integer.parseInt(interval);
                if (autoInterval > 90) {
                    loginInterval = 90;
                } else if (autoInterval < 10) {
                    loginInterval = 10;
                } else {
                    loginInterval = autoInterval;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A non-numeric setting gets the same 30 as a missing one.
                loginInterval = 30;
            }
        return loginInterval;
    }

    @Override
    protected int getFirstDelay() {
        // Depends on loginInterval set by getInterval(), so getInterval() must run first;
        // otherwise it is still 0 and any positive value counts as too large.
        int nextLoginTime = com.tencent.ysdk.shell.framework.g.YsdkConfig
                .get("YSDK_NEXT_LOGIN_INTERVAL", 5);
        // Example with an interval of 30: a next value of 40 gives a delay of 15; 5 keeps a delay
        // of 5 and sets loginInterval to 5; 20 keeps a delay of 20 but sets loginInterval to 10.
        if (nextLoginTime > loginInterval) {
            nextLoginTime = loginInterval / 2;
        } else if (nextLoginTime <= 10 && nextLoginTime >= 1) {
            loginInterval = nextLoginTime;
        } else if (nextLoginTime < 1) {
            loginInterval = 1;
        } else {
            loginInterval = 10;
        }
        AppLogger.trace("nextLoginTime" + nextLoginTime);
        return nextLoginTime;
    }

    @Override
    public void execute() {
        AppLogger.debug("YSDK.UserModule", "auto login！");
        UserModule.getInstance().autoLogin();
    }
}
