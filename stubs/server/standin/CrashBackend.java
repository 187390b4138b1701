/*
 * Stand-in for Bugly's crash-report upload server: accepts every upload under /bugly, records its raw body
 * as Base64 and answers 200 with an empty body.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Base64;

public class CrashBackend implements HttpHandler {
    private final StandInServer server;

    public CrashBackend(StandInServer server) {
        this.server = server;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        byte[] body = StandInServer.readBody(ex);
        server.record(ex.getRequestURI().getPath(), Base64.getEncoder().encodeToString(body));
        StandInServer.reply(ex, 200, "application/octet-stream", new byte[0]);
    }
}
