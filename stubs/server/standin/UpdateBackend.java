/*
 * Stand-in for the game's update server: the update query (/update), the patch download (/patch/<name>, with
 * Range resume) and the signed status report (/monitor). The version and patch it serves are set by a test or
 * the launcher with serve(...).
 * The update answer is {"version":"1.1","urls":["http://localhost:PORT/patch/1.1.patch"],"update_urls":[...]};
 * "urls" is empty when the asked version is not older than the served one (no update).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import io.sigpipe.jbsdiff.Diff;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class UpdateBackend implements HttpHandler {
    private final StandInServer server;
    private String version;
    private byte[] patch;
    private List<String> updateUrls = new ArrayList<>();

    public UpdateBackend(StandInServer server) {
        this.server = server;
    }

    /** Serves this version with this bsdiff patch; updateUrls, if any, are sent as new update-server URLs. */
    public synchronized void serve(String version, byte[] patch, String... updateUrls) {
        this.version = version;
        this.patch = patch;
        this.updateUrls = Arrays.asList(updateUrls);
    }

    /** A bsdiff patch (jbsdiff) that turns oldApk into newApk. */
    public static byte[] makePatch(byte[] oldApk, byte[] newApk) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Diff.diff(oldApk, newApk, out);
        return out.toByteArray();
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/update")) {
            update(ex, path);
        } else if (path.startsWith("/patch/")) {
            patch(ex, path);
        } else {
            monitor(ex, path);
        }
    }

    /** Records the query string and answers with the patch URL when the asked version is older. */
    private synchronized void update(HttpExchange ex, String path) throws IOException {
        String query = ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery();
        server.record(path, query);
        String asked = "";
        for (String pair : query.split("&")) {
            if (pair.startsWith("version=")) {
                asked = URLDecoder.decode(pair.substring(8), "UTF-8");
            }
        }
        JSONArray urls = new JSONArray();
        if (version != null && patch != null && compare(version, asked) > 0) {
            urls.put("http://localhost:" + ex.getLocalAddress().getPort() + "/patch/" + version + ".patch");
        }
        JSONObject answer = new JSONObject();
        try {
            answer.put("version", version == null ? asked : version);
            answer.put("urls", urls);
            answer.put("update_urls", new JSONArray(updateUrls));
        } catch (Exception e) {
            throw new IOException(e);
        }
        StandInServer.reply(ex, 200, "application/json; charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Records "METHOD [range]"; serves the patch whole, or from byte N with 206 for "Range: bytes=N-". */
    private synchronized void patch(HttpExchange ex, String path) throws IOException {
        String range = ex.getRequestHeaders().getFirst("Range");
        server.record(path, (ex.getRequestMethod() + " " + (range == null ? "" : range)).trim());
        if (patch == null || !path.equals("/patch/" + version + ".patch")) {
            StandInServer.reply(ex, 404, "text/plain", new byte[0]);
            return;
        }
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(patch.length));
            ex.sendResponseHeaders(200, -1);
            ex.close();
            return;
        }
        if (range == null || !range.startsWith("bytes=")) {
            StandInServer.reply(ex, 200, "application/octet-stream", patch);
            return;
        }
        int from = Integer.parseInt(range.substring(6, range.indexOf('-')));
        if (from >= patch.length) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + patch.length);
            StandInServer.reply(ex, 416, "text/plain", new byte[0]);
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (patch.length - 1) + "/" + patch.length);
        StandInServer.reply(ex, 206, "application/octet-stream", Arrays.copyOfRange(patch, from, patch.length));
    }

    /** Records the report and answers X-Error-Code 0 when its sign matches, 1 otherwise. */
    private void monitor(HttpExchange ex, String path) throws IOException {
        String body = new String(StandInServer.readBody(ex), StandardCharsets.UTF_8);
        server.record(path, body);
        int errCode = 1;
        try {
            JSONObject obj = new JSONObject(body);
            String sign = (String) obj.remove("sign");
            if (sign != null && sign.equals(sign(obj))) {
                errCode = 0;
            }
        } catch (Exception e) {
            errCode = 1;
        }
        ex.getResponseHeaders().set("X-Error-Code", String.valueOf(errCode));
        StandInServer.reply(ex, 200, "application/json", new byte[0]);
    }

    /** The report's sign: md5 of the sorted non-empty "k=v" pairs joined by "&", plus "&SIGN_KEY_PLACEHOLDER". */
    static String sign(JSONObject obj) throws Exception {
        List<String> keys = new ArrayList<>();
        for (Iterator<String> it = obj.keys(); it.hasNext(); ) {
            keys.add(it.next());
        }
        Collections.sort(keys);
        StringBuilder data = new StringBuilder();
        for (String k : keys) {
            String v = obj.optString(k);
            if (v.isEmpty()) {
                continue;
            }
            if (data.length() > 0) {
                data.append("&");
            }
            data.append(k).append("=").append(v);
        }
        data.append("&SIGN_KEY_PLACEHOLDER");
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data.toString().getBytes())) {
            hex.append(String.format("%02x", b & 0xFF));
        }
        return hex.toString();
    }

    /** Compares dotted versions part by part; a part that is not a number counts as 0. */
    private static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(num(x, i), num(y, i));
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int num(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i]) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
