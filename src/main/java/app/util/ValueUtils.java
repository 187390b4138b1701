/*
 * Small conversions: numbers parsed with defaults, version strings compared, Bundle entries turned
 * into key-value pairs, and a time tested for falling on today.
 */
package app.util;

import android.os.Bundle;

import com.tencent.ysdk.framework.common.KVPair;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public class ValueUtils {

    /**
     * Returns def for empty input or anything Integer.parseInt rejects, e.g. "12" gives 12 and
     * "1x" gives def.
     */
    public static int parseIntOrDefault(String str, int def) {
        if (!StringUtils.isEmpty(str)) {
            try {
                def = Integer.parseInt(str);
            } catch (Exception e) {
            }
        }
        return def;
    }

    // Compares dotted numeric versions part by part: 1 if curV is greater, -1 if smaller, 0 if equal.
    public static int compareVersion(String curV, String v2) {
        int v1Len = curV.length();
        int v2Len = v2.length();
        int iv1 = 0;
        int iv2 = 0;

        while (iv1 < v1Len || iv2 < v2Len) {
            int t1 = 0;
            while (iv1 < v1Len && curV.charAt(iv1) != '.') t1 = t1 * 10 + (curV.charAt(iv1++) - '0');
            iv1++;

            int t2 = 0;
            while (iv2 < v2Len && v2.charAt(iv2) != '.') t2 = t2 * 10 + (v2.charAt(iv2++) - '0');
            iv2++;

            if (t1 == t2) continue;
            return t1 > t2 ? 1 : -1;
        }
        return 0;
    }

    public static long parseLongOrDefault(String str, long def) {
        if (!StringUtils.isEmpty(str)) {
            try {
                def = Long.parseLong(str);
            } catch (Exception e) {
            }
        }
        return def;
    }

    /**
     * Fills funcName into the fixed template through the %1$s placeholder.
     */
    public static String getNotInitMessage(String funcName) {
        return String.format("调用%1$s方法之前需要先调用YSDKApi.init方法进行初始化", funcName);
    }

    public static Vector bundleToPairs(Bundle param) {
        Vector list = new Vector();
        if (param != null) {
            for (String key : param.keySet()) {
                KVPair pair = new KVPair();
                pair.key = key;
                Object val = param.get(key);
                // Null values are skipped, so the result can be shorter than the bundle; a null
                // bundle gives an empty Vector.
                if (val == null) continue;
                pair.value = val.toString();
                list.add(pair);
            }
        }

        return list;
    }

    /**
     * Non-positive times give false. Otherwise year and day of year are compared in the default
     * time zone, so any time on today's date counts.
     */
    public static boolean isSameDay(long timestamp) {
        if (timestamp <= 0) return false;
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTime(new Date(timestamp));
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTime(new Date(System.currentTimeMillis()));
        return calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR) && calendar1.get(Calendar.DAY_OF_YEAR) == calendar2.get(Calendar.DAY_OF_YEAR);
    }
}
