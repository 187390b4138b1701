package app.sdk.internal.core.module.cloud.order;

/**
 * The backend's answer to an sdk order request.
 */
public class SdkOrderResponse {
    /**
     * The id and token are the values the pay side sends with a cloud pay.
     */
    public int ret;
    public String msg;
    public String sdkOrderId;
    public String orderToken;
}
