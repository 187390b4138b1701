/*
 * Contract for a login backend: starting login in several ways (direct, from a local record, from
 * a launch record, from memory), logout, access to records and the listener, and forwarding of
 * intents and activity results.
 */
package app.user.login;

import android.content.Intent;

import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.WakeupRet;

public interface LoginModule {
    void login();
    Object getPlatformObject();
    void queryUserInfo(UserRelationListener listener);
    void logout();
    UserLoginRet getLoginRecord();
    void loginWithLocalRecord(boolean checkAutoExpires);
    void loginWithLaunchRecord();
    void loginWithMemory();
    WakeupRet handleIntent(Intent intent);
    UserLoginRet getLaunchRecord();
    void setUserListener(UserListener listener);
    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
