/*
 * Reads the KEY=VALUE lines of assets/ysdkconf.ini into a map on the first lookup and serves every
 * later lookup from that map. The file is opened through ShellManager's context, so the first
 * lookup must come after ShellManager.setActivity. load is synchronized, so concurrent first calls
 * read the file only once.
 */
package com.tencent.ysdk.shell.framework.g;

import android.util.Log;

import com.tencent.ysdk.shell.framework.ShellManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Config reader: the KEY=VALUE lines of assets/ysdkconf.ini, read once.
 */
public class YsdkConfig {
    private static final String TAG = "YSDK_CONFIG";
    private static final String FILE = "ysdkconf.ini";
    private static Map<String, String> values;

    private static synchronized Map<String, String> load() {
        if (values == null) {
            Map<String, String> read = new HashMap<String, String>();
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        ShellManager.getInstance().getContext().getAssets().open(FILE), "UTF-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    int eq = line.indexOf('=');
                    // Requiring eq > 0 skips lines with no '=' and lines with an empty key. Only
                    // the first '=' splits, so "A=b=c" gives key "A" and value "b=c". Keys and
                    // values are trimmed, and a later duplicate key replaces an earlier one.
                    if (eq > 0) {
                        read.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
                    }
                }
                reader.close();
            } catch (IOException e) {
                Log.e(TAG, "cannot read " + FILE + ": " + e);
            }
            // The map is cached even after an IOException, so the file is never read again. Lines
            // read before the failure stay, and every other key returns its default.
            values = read;
        }
        return values;
    }

    public static String get(String key, String def) {
        String value = load().get(key);
        return value == null ? def : value;
    }

    /**
     * "42" gives 42, while "4.2" or an empty value gives def; values are already trimmed, so
     * surrounding spaces do not matter.
     */
    public static int get(String key, int def) {
        String value = load().get(key);
        if (value == null) {
            return def;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
