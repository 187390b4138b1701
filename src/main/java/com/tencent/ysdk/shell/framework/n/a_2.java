package com.tencent.ysdk.shell.framework.n;

import android.util.Log;

/**
 * Diagnostics: each logs one error-level line under YSDK_DOCTOR.
 */
public class a_2 {
    private static final String TAG = "YSDK_DOCTOR";

    /** QQ app id not configured. */
    public static void m() {
        Log.e(TAG, "QQ_APP_ID is not configured in ysdkconf.ini, QQ login is not loaded");
    }

    /** WeChat app id not configured. */
    public static void s() {
        Log.e(TAG, "WX_APP_ID is not configured in ysdkconf.ini, WeChat login is not loaded");
    }

    /** Offer id not configured. */
    public static void j() {
        Log.e(TAG, "OFFER_ID is not configured in ysdkconf.ini, pay is not loaded");
    }

    /** Modules starting. */
    public static void p() {
        Log.e(TAG, "YSDK modules starting");
    }

    /** Modules started. */
    public static void b() {
        Log.e(TAG, "YSDK modules started");
    }

    /** Midas init. */
    public static void g() {
        Log.e(TAG, "Midas pay init");
    }

    /** No activity for pay. */
    public static void h() {
        Log.e(TAG, "YSDK Activity is null, pay cannot launch");
    }

    /** Pay launching. */
    public static void n() {
        Log.e(TAG, "pay launching, checking the login record");
    }

    /** Pay failed in the test domain. */
    public static void f() {
        Log.e(TAG, "pay failed in the test domain");
    }
}
