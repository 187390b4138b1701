/*
 * Sends one signed JSON status report per call to the configured report URL. A single shared
 * instance comes from a holder class and is built the first time getInstance runs. report gathers
 * config, app version, device and timing fields, signs them with sign, which hashes the sorted
 * non-empty fields with md5, and posts the result. It does nothing when the URL is empty or the
 * JSON could not be built. The POST blocks the calling thread until the response code arrives, and
 * failures are only logged.
 */
package com.renvanex.libuniverse.appUpdate.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.renvanex.libuniverse.Config;
import com.renvanex.libuniverse.Device;
import com.renvanex.libuniverse.Universe;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Repoter {
    private static class RepoterHolder {
        private static final Repoter INSTANCE = new Repoter();
    }

    private Repoter() {

    }

    public final static Repoter getInstance() {
        return RepoterHolder.INSTANCE;
    }

    /**
     * Returns the lower-case hex of the MD5 digest, two characters per byte, so byte -1 becomes ff
     * and byte 10 becomes 0a. The input is encoded with the platform default charset, and an empty
     * string is returned if MD5 is unavailable.
     */
    public final static String md5(String data) {
        String retData = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(data.getBytes());
            byte[] mds = md.digest();

            StringBuilder sBuilder = new StringBuilder();
            for (byte b : mds) {
                String hex = Integer.toHexString(b & 0xFF);
                while (hex.length() < 2) {
                    hex = "0" + hex;
                }
                sBuilder.append(hex);
            }
            retData = sBuilder.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return retData;
    }

    /**
     * Joins k=v pairs with & in ascending key order, skips keys whose string value is empty,
     * appends a fixed trailing segment and hashes the result. For example, b=2, a=1 and an empty c
     * give a=1&b=2 followed by that segment.
     */
    private static String sign(JSONObject obj) {
        if (obj == null) {
            return "";
        }
        List<String> key = new ArrayList<>();
        Iterator<String> it = obj.keys();
        while (it.hasNext()) {
            key.add(it.next());
        }
        Collections.sort(key);
        StringBuilder data = new StringBuilder();
        boolean isFirst = true;
        for (int i = 0; i < key.size(); i++) {
            String k = key.get(i);
            // optString turns numbers into text, so numeric fields such as type and status are
            // part of the signature.
            String v = obj.optString(k);
            if (v.isEmpty()) {
                continue;
            }
            if (isFirst) {
                isFirst = false;
            } else {
                data.append("&");
            }
            data.append(k);
            data.append("=");
            data.append(v);
        }
        data.append("&SIGN_KEY_PLACEHOLDER");
        return md5(data.toString());
    }

    public void report(int status, int err_code, String err_msg, long totalTime, long apiTime, long cdnTime) {
        String json = "";
        Config config = Config.getInstance();
        if (config.getReportUrl().isEmpty()) {
            return;
        }
        JSONObject obj = new JSONObject();
        try {
            obj.put("type", 2);
            obj.put("appid", config.getAppId());
            obj.put("channel", config.getChannel());
            obj.put("engine_ver", config.getEngineVer());
            Context ctx = Universe.getContext();
            String version = "";
            try {
                // If the package is not found, the version stays empty.
                version = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            obj.put("version", version);

            obj.put("ip", Device.getIp());
            obj.put("device_code", Device.getUUID());
            obj.put("os", Device.getOsName());
            obj.put("hardware", Device.getDeviceName());
            obj.put("net_env", Device.getNetEnvName());

            obj.put("status", status);
            obj.put("err_code", err_code);
            obj.put("err_msg", err_msg);
            JSONObject costtime = new JSONObject();
            costtime.put("total", totalTime);
            costtime.put("api", apiTime);
            costtime.put("cdn", cdnTime);
            costtime.put("manifest", 0);
            // Stored as a JSON string rather than a nested object, so it is signed as a single
            // value.
            obj.put("cost_time", costtime.toString());
            // Unix time in whole seconds, as text.
            obj.put("time", String.valueOf(System.currentTimeMillis() / 1000));
            // Computed after every other field is set and before sign itself is added, so the
            // signature covers every field except sign.
            obj.put("sign", sign(obj));
            json = obj.toString();
            Log.i("universe", "Reporter Content = " + json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A JSONException leaves json empty, and no request is sent.
        if (json.isEmpty()) {
            return;
        }
        HttpURLConnection conn = null;
        try {
            URL url = new URL(config.getReportUrl());
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            byte[] outPutData = json.getBytes("UTF-8");
            // Uses the UTF-8 byte count, not the character count, so the declared length matches a
            // body that contains non-ASCII text.
            conn.setFixedLengthStreamingMode(outPutData.length);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            conn.setRequestProperty("Accept","application/json");
            OutputStream out = conn.getOutputStream();
            out.write(outPutData);
            out.close();
            int statusCode = conn.getResponseCode();
            if (statusCode == HttpURLConnection.HTTP_OK) {
                // On HTTP 200 the result is read from the X-Error-Code header, which counts as 0
                // when absent; the response body is never read.
                int errCode = conn.getHeaderFieldInt("X-Error-Code",0);
                Log.i("universe", "Reporter: X-Error-Code = " + errCode);
            } else {
                Log.e("universe", "Reporter Error: StatusCode = " + statusCode);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

}
