/*
 * Holds the constant integer resource ID for the app name string; it cannot be instantiated.
 */
package com.lorvenix.zhanlangII.fddz;

public final class R$string {
    public static final int app_name = 2130903040;

    private R$string() {
    }
}
