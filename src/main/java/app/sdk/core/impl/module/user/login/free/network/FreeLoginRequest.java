/*
 * The constructor hands the path, the response class and the caller's callback to Request, and
 * keeps the login info for body(), which wraps it as a one-key object under loginInfo.
 */
package app.sdk.core.impl.module.user.login.free.network;

import com.tencent.ysdk.shell.framework.k.Request;
import com.tencent.ysdk.shell.framework.k.RequestCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the free-login info to the backend's "/freelogin" path.
 */
public class FreeLoginRequest extends Request<FreeLoginResponse> {
    private final String loginInfo;

    public FreeLoginRequest(String loginInfo, RequestCallback<FreeLoginResponse> callback) {
        super("/freelogin", FreeLoginResponse.class, callback);
        this.loginInfo = loginInfo;
    }

    @Override
    public JSONObject body() throws JSONException {
        // A null loginInfo makes put remove the key, so the body is then an empty object.
        return new JSONObject().put("loginInfo", loginInfo);
    }
}
