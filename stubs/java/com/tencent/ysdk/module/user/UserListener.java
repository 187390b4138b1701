/* Stand-in for YSDK's user listener (com.tencent.ysdk.module.user.UserListener): login, profile and wake-up answers. */
package com.tencent.ysdk.module.user;

public interface UserListener extends UserRelationListener {
    void OnLoginNotify(UserLoginRet ret);

    void OnWakeupNotify(WakeupRet ret);
}
