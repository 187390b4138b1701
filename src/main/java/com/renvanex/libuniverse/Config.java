/*
 * Loads app settings once from the renvanex.data JSON asset into a lazily created singleton, then
 * builds the full-update request URL from them plus the package version and Device values. The
 * update URL has a second source: a JSON array of URLs kept in the private FULLUPDATE file, which
 * setNewUpdateUrl writes. The constructor picks one of those URLs at random and falls back to the
 * asset's patch_url when the file is missing, empty or unreadable. All file and asset access goes
 * through Universe.getContext(), so a context must be set before the first getInstance call.
 */
package com.renvanex.libuniverse;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Lazily created singleton holding the values from the renvanex.data asset, plus an update URL
 * that a saved FULLUPDATE file can override.
 */
public class Config {
    private static final String FILENAME = "renvanex.data";

    /**
     * Assigned only by getInstance and never reset, so the asset and the saved file are read once
     * per process.
     */
    private static Config INSTANCE;

    private String mAppId;
    private String mEngineVer;
    private String mEnv;
    private String mChannel;
    private String mReportUrl;

    //pm的保存数据的静态变量 对应记录文件
    private static final String UPDATE_URL_FILENAME = "FULLUPDATE";
    //pm地址
    private String mUpdateUrl;

    /**
     * Every field starts as an empty string, so the getters never return null. If the asset is
     * missing or cannot be read as JSON, the constructor returns early and all values stay empty;
     * optString likewise gives "" for absent keys.
     */
    private Config() {
        mAppId = "";
        mUpdateUrl = "";
        mReportUrl = "";
        mChannel = "";
        mEnv = "";
        mEngineVer = "";
        JSONObject json = readJson();
        if (null == json)
            return;

        mAppId = json.optString("appid");
        // The saved list takes precedence over patch_url; readFromFile returns "" on any failure,
        // which lets the fallback run.
        mUpdateUrl = readFromFile();
        if (mUpdateUrl.isEmpty()){
            mUpdateUrl = json.optString("patch_url");
        }
        mReportUrl = json.optString("monitor_url");
        mChannel = json.optString("channel");
        mEnv = json.optString("env");
        mEngineVer = json.optString("engine_ver");
    }

    /**
     * Appends URL-encoded query parameters to the update URL. Example: update URL U, env "prod",
     * appid "a b", channel "c" gives "U?env=prod&appid=a+b&channel=c&version=…" followed by ip,
     * device_code, os and hardware.
     */
    public static String getFinalUpdateUrl() {
        Config config = getInstance();

        StringBuilder buidler = new StringBuilder();
        buidler.append(config.getUpdateUrl());
        buidler.append("?");
        try {
            buidler
                    .append("env=")
                    .append(URLEncoder.encode(config.getEnv(), "UTF-8"))
                    .append("&appid=")
                    .append(URLEncoder.encode(config.getAppId(), "UTF-8"))
                    .append("&channel=")
                    .append(URLEncoder.encode(config.getChannel(), "UTF-8"));
            // Stays empty if the package lookup fails, so the version parameter is then sent
            // blank.
            String versionStr = "";
            Context context = Universe.getContext();
            try {
                PackageManager packageManager = context.getPackageManager();
                PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                versionStr = packInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            buidler
                    .append("&version=")
                    .append(URLEncoder.encode(versionStr, "UTF-8"))
                    .append("&ip=")
                    .append(URLEncoder.encode(Device.getIp(), "UTF-8"))
                    .append("&device_code=")
                    .append(URLEncoder.encode(Device.getUUID(), "UTF-8"))
                    .append("&os=")
                    .append(URLEncoder.encode(Device.getOsName(), "UTF-8"))
                    .append("&hardware=")
                    .append(URLEncoder.encode(Device.getDeviceName(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // Any encoding failure returns "" rather than a partly built URL.
            return "";
        }
        String ret = buidler.toString();
        Log.i("universe", "full update url = " + ret);
        return ret;
    }

    /**
     * The first call runs the constructor, which reads the asset and the FULLUPDATE file through
     * Universe's context.
     */
    public static final Config getInstance() {
        if (null == INSTANCE) {
            INSTANCE = new Config();
        }
        return INSTANCE;
    }

    /**
     * Reads FULLUPDATE line by line, putting back a newline after each line, and parses the text
     * as a JSON array of strings. It returns one element chosen by shuffling and taking the first;
     * ["A","B"] yields A or B with equal chance. A missing file, an empty file, an empty array or
     * a non-array value all yield "".
     */
    private String readFromFile() {
        String jsonstr = "";
        try {
            FileInputStream fis = Universe.getContext().openFileInput(UPDATE_URL_FILENAME);
            BufferedReader reader = new BufferedReader(new InputStreamReader(fis));

            StringBuilder builder = new StringBuilder();

            while (true) {
                String line = reader.readLine();
                if (line == null)
                    break;
                builder.append(line);
                builder.append("\n");
            }
            reader.close();
            fis.close();
            jsonstr = builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

        if (0 == jsonstr.length())
            return "";

        JSONTokener jsonTokener = new JSONTokener(jsonstr);
        try {
            // A top-level value that is not an array throws ClassCastException, which the catch
            // below turns into "".
            JSONArray rootJson = (JSONArray) jsonTokener.nextValue();
            ArrayList<String> arr = new ArrayList<>();
            int n = rootJson.length();
            if (0 == n)
                return "";
            for (int i = 0; i < n; ++i) {
                arr.add(rootJson.getString(i));
            }
            Collections.shuffle(arr);
            return arr.get(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns null on an I/O or JSON syntax error, which makes the constructor keep its empty
     * defaults.
     */
    private JSONObject readJson() {
        AssetManager assetMgr = Universe.getContext().getAssets();
        JSONObject json = null;
        try {
            InputStream file = assetMgr.open(FILENAME);
            byte[] buffer = new byte[file.available()];
            file.read(buffer);
            file.close();

            String jsonStr = new String(buffer);
            JSONTokener jsonTokener = new JSONTokener(jsonStr);
            json = (JSONObject) jsonTokener.nextValue();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Overwrites FULLUPDATE with the list as a JSON array, the format readFromFile parses; write
     * errors are only logged.
     */
    private void writeToFile(ArrayList<String> arr) {
        JSONArray json = new JSONArray(arr);
        String str = json.toString();
        try {
            FileOutputStream fos = Universe.getContext().openFileOutput(UPDATE_URL_FILENAME, Context.MODE_PRIVATE);
            fos.write(str.getBytes());
            fos.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    public String getAppId() {
        return mAppId;
    }

    public String getChannel() {
        return mChannel;
    }

    public String getEngineVer() {
        return mEngineVer;
    }

    public String getEnv() {
        return mEnv;
    }

    public String getReportUrl() {
        return mReportUrl;
    }

    public String getUpdateUrl() {
        return mUpdateUrl;
    }

    /**
     * Null or empty lists are ignored. Otherwise the list is saved for the next process start, and
     * its first element becomes the current update URL at once, unlike readFromFile, which picks
     * at random.
     */
    public void setNewUpdateUrl(ArrayList<String> arr) {
        if (null == arr || arr.size() <= 0)
            return;

        writeToFile(arr);
        mUpdateUrl = arr.get(0);
    }
}
