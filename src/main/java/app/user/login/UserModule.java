/*
 * Reached through ModuleManager under the name "user". In init the module registers itself with
 * FreeLoginManager, so login, relation and wakeup results arrive at its three callbacks. start()
 * hands auto login to an AutoLoginTask, while autoLogin performs the same login directly. Each
 * login result goes to the static listener list, and the first success creates the single
 * GameDurationReport the module keeps.
 */
package app.user.login;

import app.log.AppLogger;
import app.module.BaseModule;
import app.module.ModuleManager;
import app.sdk.internal.core.module.user.LoginNotifyListener;
import app.user.login.free.FreeLoginManager;

import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;

import java.util.ArrayList;
import java.util.List;

/**
 * The user module ("user"): FreeLoginManager's user listener. Passes each login result to the
 * LoginNotifyListeners, schedules auto login and, after the first successful login, the game
 * duration report.
 */
public class UserModule extends BaseModule implements UserListener {
    private static final String TAG = "YSDK.UserModule";
    /**
     * Listeners are held for the life of the process, and nothing here removes them; a listener
     * that is added twice is told twice.
     */
    private static final List<LoginNotifyListener> loginListeners = new ArrayList<LoginNotifyListener>();

    /**
     * Null until the first successful login; once it is set, later successes do not start another
     * report.
     */
    private GameDurationReport durationReport;

    /**
     * The cast fails if ModuleManager holds a module of another class under "user".
     */
    public static UserModule getInstance() {
        return (UserModule) ModuleManager.getInstance().getModule("user");
    }

    public static void addLoginListener(LoginNotifyListener listener) {
        loginListeners.add(listener);
    }

    @Override
    public void init() {
        super.init();
        FreeLoginManager.getInstance().setUserListener(this);
    }

    @Override
    protected void start() {
        // Uses the same validity check as autoLogin, but the login is left to AutoLoginTask.
        if (FreeLoginManager.getInstance().isFreeAutoLoginValid()) {
            new AutoLoginTask().start();
        }
    }

    public UserLoginRet getLoginRecord() {
        return FreeLoginManager.getInstance().getLoginRecord();
    }

    /** Logs in with the platform the free-login info names, when free auto login is valid. */
    public void autoLogin() {
        FreeLoginManager manager = FreeLoginManager.getInstance();
        if (manager.isFreeAutoLoginValid()) {
            // The platform comes from the stored free-login info.
            manager.login(manager.getLoginPlatformFormInfo());
        }
    }

    @Override
    public void OnLoginNotify(UserLoginRet ret) {
        AppLogger.debug(TAG, "OnLoginNotify " + ret);
        // Listeners run in the order they were added and before the duration check; if one throws,
        // the remaining listeners and the duration check are skipped.
        for (LoginNotifyListener listener : loginListeners) {
            listener.OnLoginNotify(ret);
        }
        // Only ret 0 with flag 0 counts as a success: ret 0 with flag 1 reaches the listeners but
        // starts no report, and a null ret is passed to the listeners before being rejected here.
        if (durationReport == null && ret != null && ret.ret == 0 && ret.flag == 0) {
            durationReport = new GameDurationReport();
            durationReport.start();
        }
    }

    @Override
    public void OnRelationNotify(UserRelationRet ret) {
        AppLogger.debug(TAG, "OnRelationNotify " + ret);
    }

    @Override
    public void OnWakeupNotify(WakeupRet ret) {
        AppLogger.debug(TAG, "OnWakeupNotify " + ret);
    }
}
