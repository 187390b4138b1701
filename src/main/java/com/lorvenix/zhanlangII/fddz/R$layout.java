/*
 * Holds the constant integer resource ID for the splash layout; it cannot be instantiated.
 */
package com.lorvenix.zhanlangII.fddz;

public final class R$layout {
    public static final int activity_splash = 2130837504;

    private R$layout() {
    }
}
