package app.sdk.internal.core.module.user;

import com.tencent.ysdk.module.user.UserLoginRet;

/**
 * Told of every login result the user module gets.
 */
public interface LoginNotifyListener {
    /**
     * Called for failed logins as well as successful ones.
     */
    void OnLoginNotify(UserLoginRet ret);
}
