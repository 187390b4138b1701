/*
 * Login result for the free-login platform, numbered 8, carrying an access token besides the
 * inherited fields. fillFromResponse takes ret, pf and pf_key from the backend response, and when
 * FreeLoginManager holds usable login info it takes the user id, access token and pay token from
 * the manager rather than from the response.
 */
package app.user.login.free;

import app.sdk.core.impl.module.user.login.free.network.FreeLoginResponse;

import android.text.TextUtils;

import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserToken;

public class FreeLoginRet extends UserLoginRet {
    public String accessToken = "";

    public FreeLoginRet() {
        this.platform = 8;
    }

    public void fillFromResponse(FreeLoginResponse response) {
        super.ret = response.ret;
        super.flag = 0;

        // isLoginInfoValid only rejects Guest and empty info, so with platform 8 this depends on
        // the manager having non-empty login info; otherwise only ret, flag, msg and platform are
        // set here.
        if (FreeLoginManager.getInstance().isLoginInfoValid(this.platform)) {
            super.open_id = FreeLoginManager.getInstance().getCloudUserId();
            this.accessToken = FreeLoginManager.getInstance().getCloudToken();

            super.pf = response.pf;
            super.pf_key = response.pfKey;

            UserToken payToken = new UserToken();
            // The pay token is added as type 2; the access token stays in its own field until
            // FreeLoginModule.convertToUserLoginRet adds it as type 6.
            payToken.type = 2;
            payToken.value = FreeLoginManager.getInstance().getCloudPayToken();
            super.token.add(payToken);
        }
        super.msg = "free login succ!";
        super.platform = 8;
    }

    /**
     * Only the access token is masked, as "***".
     */
    public String toString() {
        return "FreeLoginRet{" +
                "access_token='" + (TextUtils.isEmpty(this.accessToken) ? "" : "***") + '\'' +
                ", platform=" + this.platform +
                ", open_id='" + this.open_id + '\'' +
                ", nick_name='" + this.nick_name + '\'' +
                ", pf='" + this.pf + '\'' +
                ", pf_key='" + this.pf_key + '\'' +
                ", create_timestamp=" + this.create_timestamp +
                ", update_timestamp=" + this.update_timestamp +
                ", token=" + this.token +
                ", ret=" + this.ret +
                ", flag=" + this.flag +
                ", msg='" + this.msg + '\'' +
                ", errorCode=" + this.errorCode +
                '}';
    }
}
