/*
 * Stand-in for the game's servers: the YSDK backend (free login, sdk order, event reports), the update server
 * (update query, patch file, signed status report) and the crash-report server. One small HTTP server on
 * localhost; the port comes from YSDK_URL in the shipped src/main/assets/ysdkconf.ini.
 * Tests start it in-process; `main` runs it on its own until it is stopped.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class StandInServer {
    private static final String CONFIG = "src/main/assets/ysdkconf.ini";

    private final HttpServer server;
    private final List<String[]> received = new ArrayList<>();
    public final UpdateBackend update;

    private StandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        update = new UpdateBackend(this);
        server.createContext("/ysdk", new YsdkBackend(this));
        server.createContext("/update", update);
        server.createContext("/patch", update);
        server.createContext("/monitor", update);
        server.createContext("/bugly", new CrashBackend(this));
        server.start();
    }

    /** Starts on the port that YSDK_URL in the shipped config names. */
    public static StandInServer start() throws IOException {
        for (String line : Files.readAllLines(Paths.get(CONFIG), StandardCharsets.UTF_8)) {
            if (line.startsWith("YSDK_URL=")) {
                return new StandInServer(URI.create(line.substring(9).trim()).getPort());
            }
        }
        throw new IOException("YSDK_URL missing in " + CONFIG);
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void record(String path, String body) {
        received.add(new String[]{path, body});
    }

    /** Every recorded body whose path starts with the given one, in the order they came. */
    public synchronized List<String> bodies(String path) {
        List<String> list = new ArrayList<>();
        for (String[] r : received) {
            if (r[0].startsWith(path)) {
                list.add(r[1]);
            }
        }
        return list;
    }

    public static byte[] readBody(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    public static void reply(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
        ex.close();
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stand-in server on " + CONFIG + "'s port; stop with Ctrl-C");
        Thread.currentThread().join();
    }
}
