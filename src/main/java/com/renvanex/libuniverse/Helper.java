/*
 * Hands the context and its AssetManager to native code; Universe.onCreate calls init.
 */
package com.renvanex.libuniverse;

import android.content.Context;
import android.content.res.AssetManager;

public class Helper {
    public static void init(Context context) {
        nativeSetContext(context, context.getAssets());
    }

    public static String getWritablePath() {
        return "";
    }

    /**
     * The implementing native library must be loaded before init runs, otherwise the call throws
     * UnsatisfiedLinkError.
     */
    public static native void nativeSetContext(Context context, AssetManager assetManager);
}
