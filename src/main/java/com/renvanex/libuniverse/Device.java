/*
 * Static lookups used for the update query and status report: the IP from the network interfaces,
 * a per-install UUID kept in SharedPreferences, OS and device names from Build, and the network
 * type from ConnectivityManager. getUUID and getNetEnvName need Universe.getContext() to return a
 * usable context.
 */
package com.renvanex.libuniverse;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.UUID;

/**
 * Device facts sent with the update query and the status report.
 */
public class Device {
    private static final String PREFS = "universe_device";
    private static final String KEY_UUID = "uuid";

    /** The first non-loopback IPv4 address, or "" when there is none. */
    public static String getIp() {
        try {
            // Interfaces and their addresses are scanned in enumeration order, and the first IPv4
            // address that is not loopback wins; IPv6 addresses are skipped.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
                    if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
                        return addr.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /** A random UUID made once and kept in SharedPreferences. */
    public static String getUUID() {
        SharedPreferences prefs = Universe.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String uuid = prefs.getString(KEY_UUID, "");
        // An empty stored value means no id has been made yet; commit writes synchronously, so the
        // same id is read back on later calls.
        if (uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_UUID, uuid).commit();
        }
        return uuid;
    }

    public static String getOsName() {
        return "Android " + Build.VERSION.RELEASE;
    }

    public static String getDeviceName() {
        // Avoids repeating the maker: with maker "Abc", model "Abc X1" gives "Abc X1" and model
        // "X1" gives "Abc X1"; the prefix check is case-sensitive.
        if (Build.MODEL.startsWith(Build.MANUFACTURER)) {
            return Build.MODEL;
        }
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /** "wifi", "mobile" or "none", from the active network. */
    public static String getNetEnvName() {
        ConnectivityManager cm = (ConnectivityManager) Universe.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network, or one that is not connected, gives none.
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return "mobile";
        }
        // Other connected types, such as ethernet, also report none.
        return "none";
    }
}
