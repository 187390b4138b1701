/*
 * Each backend call makes two hops. enqueue hands send to looper 1, and send does a blocking POST
 * there. Then, if the request has a callback, send posts the answer to looper 0. parse maps
 * answers onto the request's response class by reflection, so that class needs a public
 * no-argument constructor and public fields named after the JSON keys. The failure answer also
 * writes public fields named ret, an int, and msg, so the callback hears about errors as well as
 * results.
 */
package com.tencent.ysdk.shell.framework.k;

import android.os.Handler;
import android.util.Log;

import com.tencent.ysdk.shell.framework.ShellManager;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends requests to the YSDK backend: posts the request's JSON to YSDK_URL + its path on the
 * background looper and hands the parsed answer to its callback on the main looper. A network or
 * parse failure answers ret -1 with the error as msg.
 */
public class BackendClient {
    private static final String TAG = "YSDK_NET";
    private static final BackendClient instance = new BackendClient();

    private BackendClient() {
    }

    public static BackendClient getInstance() {
        return instance;
    }

    public void enqueue(final Request<?> request) {
        // Each call wraps looper 1 in a fresh Handler. Posts without delay run in order on that
        // one thread, so requests queued together are sent one after another.
        new Handler(ShellManager.getInstance().getLooper(1)).post(new Runnable() {
            @Override
            public void run() {
                send(request);
            }
        });
    }

    private <T> void send(final Request<T> request) {
        T response;
        try {
            String url = com.tencent.ysdk.shell.framework.g.YsdkConfig.get("YSDK_URL", "") + request.path;
            // body() may throw JSONException. That lands in the catch below and becomes a ret -1
            // answer, the same as a network failure.
            byte[] body = request.body().toString().getBytes("UTF-8");
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // The body must be written before getInputStream, which sends the request and reads
            // the status. getInputStream throws for HTTP error codes such as 404 or 500, and that
            // takes the failure path.
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // read returns -1 at end of stream, so the loop stops on any result that is not
            // positive.
            while ((n = in.read(buf)) > 0) {
                answer.write(buf, 0, n);
            }
            in.close();
            conn.disconnect();
            // A reply that is not a JSON object makes JSONObject throw, so malformed answers also
            // end as ret -1.
            response = parse(new JSONObject(answer.toString("UTF-8")), request.responseClass);
        } catch (Exception e) {
            Log.e(TAG, "request " + request.path + " failed: " + e);
            try {
                // The failure answer needs the same no-argument constructor as parse. If that
                // constructor or the public ret and msg fields are missing, the error is only
                // logged and the callback never fires.
                response = request.responseClass.getDeclaredConstructor().newInstance();
                request.responseClass.getField("ret").setInt(response, -1);
                request.responseClass.getField("msg").set(response, e.toString());
            } catch (Exception ex) {
                Log.e(TAG, "cannot answer " + request.path + ": " + ex);
                return;
            }
        }
        // Without a callback the request is fire-and-forget, and the parsed answer is dropped.
        if (request.callback == null) {
            return;
        }
        // response is assigned on two paths, so it is not effectively final. result gives the
        // Runnable a copy it can capture.
        final T result = response;
        new Handler(ShellManager.getInstance().getLooper(0)).post(new Runnable() {
            @Override
            public void run() {
                request.callback.onResponse(result);
            }
        });
    }

    /** Sets each public field of the response class from the JSON key of the same name. */
    private static <T> T parse(JSONObject json, Class<T> cls) throws Exception {
        T response = cls.getDeclaredConstructor().newInstance();
        for (Field field : cls.getFields()) {
            String name = field.getName();
            // Static fields and keys absent from the JSON are skipped, so those fields keep their
            // constructor defaults.
            if (Modifier.isStatic(field.getModifiers()) || !json.has(name)) {
                continue;
            }
            Class<?> type = field.getType();
            // Only int fields get numeric conversion, and getInt also accepts numeric strings:
            // {"ret":"0"} sets ret to 0. Every other field is set from getString, so response
            // classes are limited to int and String fields.
            if (type == int.class) {
                field.setInt(response, json.getInt(name));
            } else {
                field.set(response, json.getString(name));
            }
        }
        return response;
    }
}
