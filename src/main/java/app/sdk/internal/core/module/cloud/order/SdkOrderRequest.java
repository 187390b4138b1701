package app.sdk.internal.core.module.cloud.order;

import app.user.login.free.FreeLoginManager;

import com.tencent.ysdk.shell.framework.ShellManager;
import com.tencent.ysdk.shell.framework.k.Request;
import com.tencent.ysdk.shell.framework.k.RequestCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the backend's "/sdkorder" path for a new sdk order for the offer id and the login's open id.
 */
public class SdkOrderRequest extends Request<SdkOrderResponse> {
    private final String offerId;
    private final String openId;

    /**
     * Offer id and open id are read once, here. A later login change does not alter this request's
     * body.
     */
    public SdkOrderRequest(RequestCallback<SdkOrderResponse> callback) {
        super("/sdkorder", SdkOrderResponse.class, callback);
        offerId = ShellManager.getInstance().getOfferId();
        openId = FreeLoginManager.getInstance().getLoginRecord().open_id;
    }

    @Override
    public JSONObject body() throws JSONException {
        return new JSONObject().put("offerId", offerId).put("openId", openId);
    }
}
