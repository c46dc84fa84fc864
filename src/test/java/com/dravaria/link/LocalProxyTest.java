package com.dravaria.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A request sent to the SDK's proxy on 127.0.0.1 reaches a local HTTP server. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class LocalProxyTest {

    private static final String BODY = "reached through the SDK proxy";

    /**
     * Saved when the test instance is created, before init sets any proxy system properties, so
     * restore can put them back.
     */
    private final LinkTestState state = LinkTestState.save();
    private HttpServer server;

    @After
    public void tearDown() throws Exception {
        if (server != null) {
            server.stop(0);
        }
        state.restore();
    }

    @Test
    public void requestThroughProxyReachesLocalServer() throws Exception {
        final AtomicReference<String> seen = new AtomicReference<>();
        // Port 0 lets the system pick a free port, and backlog 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Records what reached the server, which is checked after the proxy has rewritten the
            // request.
            seen.set(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            byte[] body = BODY.getBytes(StandardCharsets.UTF_8);
            // The fixed content length tells the proxy and the client where the body ends.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
        int port = server.getAddress().getPort();

        IESSDK.init(RuntimeEnvironment.getApplication()); // no provider: offline, plain sockets
        // The proxy binds on its own thread after init, so its port is only known once this wait
        // returns.
        int proxyPort = LinkTestState.awaitProxy();

        String response;
        try (Socket s = new Socket("127.0.0.1", proxyPort)) {
            // A 5-second read timeout makes a stalled proxy fail the test instead of hanging it.
            s.setSoTimeout(5000);
            // The request line carries the full URL, as a client sends it to a proxy; HTTP/1.0
            // with Connection: close lets the reply end by closing the socket.
            s.getOutputStream().write(("GET http://127.0.0.1:" + port + "/hello?x=1 HTTP/1.0\r\n"
                    + "Host: 127.0.0.1:" + port + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            s.getOutputStream().flush();
            InputStream in = s.getInputStream();
            ByteArrayOutputStream got = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // Reading stops once the decoded text contains the body or the stream ends, so a proxy
            // that keeps the socket open still lets the test finish.
            while (!got.toString("UTF-8").contains(BODY) && (n = in.read(buf)) != -1) {
                got.write(buf, 0, n);
            }
            response = got.toString("UTF-8");
        }
        // The full response is the failure message, so a wrong status shows exactly what came
        // back.
        assertTrue(response, response.startsWith("HTTP/1.") && response.contains(" 200 "));
        assertTrue(response, response.endsWith(BODY));
        // The server must see GET /hello?x=1, which means the proxy turned the absolute URL into a
        // path.
        assertEquals("GET /hello?x=1", seen.get());
    }
}
