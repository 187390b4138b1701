package app.sdk.internal.core.module.report;

/**
 * Keeps the type of the last pay call ("buygoods" or "recharge") for the pay reports.
 */
public class BuyTypeHolder {
    /**
     * "" until the first pay call sets it.
     */
    private static volatile String buyType = "";

    public static void set(String type) {
        buyType = type;
    }

    public static String get() {
        return buyType;
    }
}
