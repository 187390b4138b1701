/*
 * Stand-in for the YSDK backend (the sign-in and billing service's server): free login (/ysdk/freelogin),
 * sdk orders for cloud pay (/ysdk/sdkorder) and event reports (/ysdk/report). POST JSON in, JSON out;
 * every answer is made from the posted values and every request is recorded on the StandInServer.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class YsdkBackend implements HttpHandler {
    private final StandInServer server;
    private int orderCount;

    public YsdkBackend(StandInServer s) {
        server = s;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = new String(StandInServer.readBody(ex), StandardCharsets.UTF_8);
        server.record(path, body);
        JSONObject answer = new JSONObject();
        int status = 200;
        try {
            if (path.equals("/ysdk/freelogin")) {
                freeLogin(new JSONObject(body), answer);
            } else if (path.equals("/ysdk/sdkorder")) {
                sdkOrder(new JSONObject(body), answer);
            } else if (path.equals("/ysdk/report")) {
                answer.put("ret", 0).put("msg", "ok");
            } else {
                status = 404;
                answer.put("ret", 1).put("msg", "unknown path " + path);
            }
        } catch (JSONException e) {
            try {
                answer = new JSONObject().put("ret", 1).put("msg", "body is not JSON: " + e.getMessage());
            } catch (JSONException ignored) {
                // put with a String value does not fail
            }
        }
        StandInServer.reply(ex, status, "application/json; charset=utf-8",
                answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** ret 0 with pf and pfKey when the posted login info carries a cloud token, else ret 1 and why. */
    private void freeLogin(JSONObject request, JSONObject answer) throws JSONException {
        String loginInfo = request.optString("loginInfo");
        if (loginInfo.isEmpty()) {
            answer.put("ret", 1).put("msg", "login info is empty");
            return;
        }
        JSONObject info;
        try {
            info = new JSONObject(loginInfo);
        } catch (JSONException e) {
            answer.put("ret", 1).put("msg", "login info is not JSON");
            return;
        }
        String cloudToken = info.optString("cloudToken");
        if (cloudToken.isEmpty()) {
            answer.put("ret", 1).put("msg", "login info has no cloudToken");
            return;
        }
        String platform = "2".equals(info.optString("loginPlatform")) ? "wx" : "qq";
        answer.put("ret", 0).put("msg", "ok")
                .put("pf", "cloud_" + platform + "-" + info.optString("cloudUserID"))
                .put("pfKey", Integer.toHexString((info.optString("cloudUserID") + ":" + cloudToken).hashCode()));
    }

    /** A new sdk order id and order token for the posted offer id and open id. */
    private void sdkOrder(JSONObject request, JSONObject answer) throws JSONException {
        int n;
        synchronized (this) {
            n = ++orderCount;
        }
        String offerId = request.optString("offerId");
        String openId = request.optString("openId");
        answer.put("ret", 0).put("msg", "ok")
                .put("sdkOrderId", offerId + "-" + n)
                .put("orderToken", "token-" + openId + "-" + n);
    }
}
