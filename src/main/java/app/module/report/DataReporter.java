/*
 * Every public method follows the same three steps: event() builds the common fields, put() adds
 * the extra keys for that overload, and send() wraps the object in an anonymous Request and
 * enqueues it on the BackendClient singleton. The reportEvent overloads only forward, one to
 * reportUserEvent and one to the action overload of report. A value that JSONObject rejects is
 * logged under TAG and left out, so the event is still sent without that key.
 */
package app.module.report;

import android.util.Log;

import com.tencent.ysdk.shell.framework.k.Request;
import com.tencent.ysdk.shell.framework.k.BackendClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Event reports: each builds one JSON event (name, flag, msg, params, time, and platform, open id,
 * action or module where given) and sends it through BackendClient to the backend's "/report" path.
 */
public class DataReporter {
    private static final String TAG = "YSDK_REPORT";

    /**
     * The plain form: only the common fields from event() are sent.
     */
    public static void report(String eventName, int flag, String msg, Map<?, ?> params, long time,
                              boolean realTime) {
        send(event(eventName, flag, msg, params, time));
    }

    /**
     * action must be non-null, because getValue() is called on it; the result is stored under
     * action and extra under actionExtra.
     */
    public static void report(String eventName, int flag, String msg, Map<?, ?> params, long time,
                              boolean realTime, EventAction action, String extra) {
        JSONObject event = event(eventName, flag, msg, params, time);
        put(event, "action", action.getValue());
        put(event, "actionExtra", extra);
        send(event);
    }

    /**
     * module is stored by its enum name and action by its lower-case value, so PopWindow with
     * Click gives module "PopWindow" and action "click"; module and action must both be non-null.
     */
    public static void report(String eventName, int flag, String msg, Map<?, ?> params, long time,
                              boolean realTime, EventModule module, String moduleExtra, String actionId,
                              EventAction action, String extra) {
        JSONObject event = event(eventName, flag, msg, params, time);
        put(event, "module", module.name());
        put(event, "moduleExtra", moduleExtra);
        put(event, "actionId", actionId);
        put(event, "action", action.getValue());
        put(event, "actionExtra", extra);
        send(event);
    }

    /**
     * Forwards every argument unchanged to reportUserEvent.
     */
    public static void reportEvent(String eventId, int flag, String msg, int platform, String openId,
                                   Map<?, ?> params, long time, boolean realTime) {
        reportUserEvent(eventId, flag, msg, platform, openId, params, time, realTime);
    }

    /**
     * platform is the int code chosen by the caller, for example platform.val() from
     * LoginReporter; a null openId, as LoginReporter passes, makes put drop the openId key.
     */
    public static void reportUserEvent(String eventId, int flag, String msg, int platform, String openId,
                                       Map<?, ?> params, long time, boolean realTime) {
        JSONObject event = event(eventId, flag, msg, params, time);
        put(event, "platform", platform);
        put(event, "openId", openId);
        send(event);
    }

    public static void reportEvent(String eventId, int flag, String msg, Map<?, ?> params, long time,
                                   boolean realTime, EventAction action, String extra) {
        report(eventId, flag, msg, params, time, realTime, action, extra);
    }

    /**
     * The stack trace text becomes msg, flag is -1, params is an empty object, time is now, and
     * the given tag is stored under tag.
     */
    public static void reportException(String tag, Throwable e) {
        JSONObject event = event("YSDK_Exception", -1, Log.getStackTraceString(e), null,
                System.currentTimeMillis());
        put(event, "tag", tag);
        send(event);
    }

    /**
     * A null params becomes an empty object, so the params key is present in every event; a map is
     * converted with JSONObject's map constructor.
     */
    private static JSONObject event(String name, int flag, String msg, Map<?, ?> params, long time) {
        JSONObject event = new JSONObject();
        put(event, "name", name);
        put(event, "flag", flag);
        put(event, "msg", msg);
        put(event, "params", params == null ? new JSONObject() : new JSONObject(params));
        put(event, "time", time);
        return event;
    }

    /**
     * Catching JSONException here means one bad value never stops a report; a null value makes
     * JSONObject.put remove the key, so it is left out instead of written as null.
     */
    private static void put(JSONObject event, String key, Object value) {
        try {
            event.put(key, value);
        } catch (JSONException e) {
            Log.e(TAG, "bad value for " + key + ": " + e);
        }
    }

    /**
     * event is captured by the anonymous Request, and body() returns that same object each time;
     * the callback argument is null, so no caller sees the ReportResponse.
     */
    private static void send(final JSONObject event) {
        BackendClient.getInstance().enqueue(new Request<ReportResponse>("/report", ReportResponse.class, null) {
            @Override
            public JSONObject body() {
                return event;
            }
        });
    }

    /** The backend's answer to a report. */
    public static class ReportResponse {
        public int ret;
        public String msg;
    }
}
