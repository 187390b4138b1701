package app.sdk.internal.core.module.cloud;

import app.user.login.free.FreeLoginManager;

/**
 * Cloud game state: whether the game runs in cloud mode, and the sdk order of the current cloud pay.
 */
public class CloudGameManager {
    /**
     * Both start as "" rather than null. They are volatile because the pay thread reads them.
     */
    private static volatile String sdkOrderId = "";
    private static volatile String orderToken = "";

    public static boolean isCloudMode() {
        // Any login mode other than 0 counts as cloud mode.
        return FreeLoginManager.getInstance().getLoginMode() != 0;
    }

    public static String getSdkOrderId() {
        return sdkOrderId;
    }

    public static void setSdkOrderId(String id) {
        sdkOrderId = id;
    }

    public static String getOrderToken() {
        return orderToken;
    }

    public static void setOrderToken(String token) {
        orderToken = token;
    }
}
