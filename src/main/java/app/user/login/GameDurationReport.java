/*
 * Periodically reports the number of seconds since this task was created, tagged with the platform
 * and open id of the current login record. Each run recomputes the elapsed time and chooses the
 * next interval, which getInterval returns.
 */
package app.user.login;

import app.log.AppLogger;
import app.module.report.DataReporter;

import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.m.ScheduledTask;

import java.util.HashMap;
import java.util.Map;

public class GameDurationReport extends ScheduledTask {
    private static final String TAG = "YSDKDuration";
    private long gameTime = 0;
    /**
     * Epoch seconds at construction; it is also sent as localTime.
     */
    private long startTime = System.currentTimeMillis() / 1000;
    private int reportInterval = 1;
    public GameDurationReport() {
        super(TAG);
    }

    @Override
    public int getInterval() {
       return reportInterval;
    }

    @Override
    protected int getFirstDelay() {
        return 1;
    }

    @Override
    public void execute() {
        // Example: created at 1000 s and run at 1700 s gives 700, which is not below 600, so the
        // interval becomes 5.
        gameTime = System.currentTimeMillis() / 1000 - startTime;
        // report less often once the game has run for ten minutes
        if (gameTime < 10 * 60) {
            reportInterval = 1;
        }else {
            reportInterval = 5;
        }
        AppLogger.debug(TAG,"Game time Duration :" +gameTime);
        Map<String, String> extMap = new HashMap<>();
        extMap.put("gameType",String.valueOf(5));
        extMap.put("gameTime",String.valueOf(gameTime));
        extMap.put("localTime",String.valueOf(startTime));

        UserLoginRet loginRet = UserModule.getInstance().getLoginRecord();
        DataReporter.reportEvent("YSDK_Game_GameTime", 0, "",
                loginRet.platform, loginRet.open_id, extMap, System.currentTimeMillis(), false);
    }
}
