/*
 * Holds constant integer resource IDs for two drawables; the private constructor blocks
 * instantiation.
 */
package com.lorvenix.zhanlangII.fddz;

public final class R$drawable {
    public static final int bf_logo_image_add = 2130771968;
    public static final int icon = 2130771969;

    private R$drawable() {
    }
}
