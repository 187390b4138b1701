/*
 * Checks for an app update in the background as soon as it is constructed. A worker thread fetches
 * the update JSON from Config's update URL and stores its "update_urls" list back into Config. It
 * then compares "version" with the installed versionName. Only when a newer version comes with
 * patch URLs does it post to the main thread to create a DownloadActivity that saves into
 * filesDir/update. The main-looper handler calls mDownloadActivity.download() when it receives
 * message 14. onDestroy sets a flag and empties the handler's queue, so a late answer creates
 * nothing.
 */
package com.renvanex.libuniverse.appUpdate.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.renvanex.libuniverse.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Asks the update server for a patch and, when it names one newer than the installed version,
 * downloads it through a DownloadActivity.
 * The answer is {"version":"1.1","urls":["http://.../1.1.patch"],"update_urls":["http://.../update"]};
 * an empty "urls" or a version not newer than the installed one means no update.
 */
public class UpdateUtils {
    private static final String TAG = "UpdateUtils";

    private final Context mContext;
    private final UpdateListener mListener;
    private DownloadActivity mDownloadActivity;
    private volatile boolean mDestroyed;

    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // mDownloadActivity is set only by the runnable posted from checkUpdate, so a message
            // that arrives before that runnable runs is ignored.
            if (msg.what == 14 && mDownloadActivity != null) {
                mDownloadActivity.download();
            }
        }
    };

    public UpdateUtils(Context context, UpdateListener listener) {
        mContext = context;
        mListener = listener;
        // checkUpdate does blocking HTTP, so it runs on its own thread and never on the caller's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                checkUpdate();
            }
        }).start();
    }

    private void checkUpdate() {
        final long startTime = System.currentTimeMillis();
        try {
            JSONObject json = new JSONObject(get(Config.getFinalUpdateUrl()));
            // apiTime is the length of the query alone; it is passed to DownloadActivity together
            // with startTime.
            final long apiTime = System.currentTimeMillis() - startTime;
            // The update URLs are stored before the version check, so Config gets them even when
            // no update follows.
            Config.getInstance().setNewUpdateUrl(toList(json.optJSONArray("update_urls")));
            final ArrayList<String> urls = toList(json.optJSONArray("urls"));
            final String version = json.optString("version");
            String current = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
            // For example, version "1.1" against an installed "1.1" is not newer, so nothing is
            // downloaded; an empty "urls" list stops the same way.
            if (urls.isEmpty() || !isNewer(version, current)) {
                Log.i(TAG, "no update, installed " + current);
                return;
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The post may run after onDestroy on the main thread; this check drops it so
                    // no DownloadActivity is created.
                    if (mDestroyed) return;
                    mDownloadActivity = new DownloadActivity(mContext, urls, version,
                            new File(mContext.getFilesDir(), "update"), mHandler, mListener, startTime, apiTime);
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "update query failed: " + e);
        }
    }

    private static String get(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Any non-200 status throws, which checkUpdate's catch logs before it stops. The body
            // is decoded as UTF-8.
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new Exception("http " + code);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    private static ArrayList<String> toList(JSONArray arr) throws Exception {
        ArrayList<String> list = new ArrayList<>();
        // A missing key gives a null array, and the result is then an empty list.
        for (int i = 0; arr != null && i < arr.length(); i++) {
            list.add(arr.getString(i));
        }
        return list;
    }

    /** Compares dotted numeric versions, e.g. 1.10 is newer than 1.9. */
    private static boolean isNewer(String version, String current) {
        // Parts are compared numerically from the left, and a missing part counts as 0. "1.10"
        // against "1.9": 1 equals 1, then 10 > 9, so true. "1.2" against "1.2.0" is all equal, so
        // false. A non-numeric or empty part throws NumberFormatException, and checkUpdate's catch
        // logs it as a failed query.
        String[] a = version.split("\\.");
        String[] b = current.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Integer.parseInt(a[i]) : 0;
            int y = i < b.length ? Integer.parseInt(b[i]) : 0;
            if (x != y) return x > y;
        }
        return false;
    }

    public void onDestroy() {
        mDestroyed = true;
        // Passing null removes every pending post and message, including a DownloadActivity
        // creation not yet run and any queued message 14.
        mHandler.removeCallbacksAndMessages(null);
    }
}
