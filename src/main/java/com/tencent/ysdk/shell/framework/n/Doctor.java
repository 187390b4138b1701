package com.tencent.ysdk.shell.framework.n;

import android.util.Log;

/**
 * Diagnostics: each logs one error-level line under YSDK_DOCTOR.
 */
public class Doctor {
    /**
     * Every method logs at error level, including the progress lines, so all of them show under
     * this one tag.
     */
    private static final String TAG = "YSDK_DOCTOR";

    /** QQ app id not configured. */
    public static void qqAppIdMissing() {
        // ModuleManagerTest looks for QQ_APP_ID and OFFER_ID in these lines and expects WX_APP_ID
        // to be absent; keep those names in the text.
        Log.e(TAG, "QQ_APP_ID is not configured in ysdkconf.ini, QQ login is not loaded");
    }

    /** WeChat app id not configured. */
    public static void wxAppIdMissing() {
        Log.e(TAG, "WX_APP_ID is not configured in ysdkconf.ini, WeChat login is not loaded");
    }

    /** Offer id not configured. */
    public static void offerIdMissing() {
        Log.e(TAG, "OFFER_ID is not configured in ysdkconf.ini, pay is not loaded");
    }

    /** Modules starting. */
    public static void modulesStarting() {
        // ModuleManagerTest matches this text and the modulesStarted text exactly, as whole lines.
        Log.e(TAG, "YSDK modules starting");
    }

    /** Modules started. */
    public static void modulesStarted() {
        Log.e(TAG, "YSDK modules started");
    }

    /** Midas init. */
    public static void midasInit() {
        Log.e(TAG, "Midas pay init");
    }

    /** No activity for pay. */
    public static void noActivityForPay() {
        Log.e(TAG, "YSDK Activity is null, pay cannot launch");
    }

    /** Pay launching. */
    public static void payLaunching() {
        Log.e(TAG, "pay launching, checking the login record");
    }

    /** Pay failed in the test domain. */
    public static void testDomainPayFailed() {
        Log.e(TAG, "pay failed in the test domain");
    }
}
