// Stand-in for the app's backend server (the real one can't be had); not the real server.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A small working replacement for the app's backend: each app action action_&lt;name&gt; is
 * served at /api/&lt;name&gt;, plus a few literal paths (STATUS.txt lists them). In-memory store seeded
 * from the JSON files next to this class; login gives a JSESSIONID cookie, and any other request
 * without a valid session gets 417.
 */
public final class BackendServer {
    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store;
    private final Map<String, Action> routes = new HashMap<>();
    /** Paths served without a session. */
    private final Set<String> open = new HashSet<>();
    /** JSESSIONID -> user id. */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    private BackendServer(int port) throws IOException {
        store = Store.load();
        new AuthApi(this).register();
        new IssueApi(this).register();
        new MyEventApi(this).register();
        new HomeApi(this).register();
        new StatsApi(this).register();
        new ServiceApi(this).register();
        new MoodLogApi(this).register();
        new DiaryApi(this).register();
        new MessageApi(this).register();
        new SignApi(this).register();
        new ContactApi(this).register();
        new SearchApi(this).register();
        new FileApi(this).register();
        http = HttpServer.create(new InetSocketAddress(port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        http.start();
    }

    /** Starts on the port (0 = any free port) and returns at once with the server running. */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the backend stand-in on port " + port, e);
        }
    }

    /** args[0] = port (default 8080). Serves until the process is killed. */
    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        BackendServer s = start(port);
        System.out.println("Backend stand-in listening on port " + s.port());
        new CountDownLatch(1).await();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Read access for tests. */
    public Store store() {
        return store;
    }

    // ---- routing ----

    /** Serves action_&lt;name&gt; at /api/&lt;name&gt;. */
    void on(String name, Action a) {
        onPath("/api/" + name, a);
    }

    void onPath(String path, Action a) {
        routes.put(path, a);
    }

    void openPath(String path, Action a) {
        onPath(path, a);
        open.add(path);
    }

    /** Starts a session for the user and returns its id. */
    String login(User u) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02X", x));
        }
        sessions.put(sb.toString(), u.id);
        return sb.toString();
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String path = ex.getRequestURI().getPath();
            Action a = routes.get(path);
            if (a == null && path.startsWith("/uploadFile/")) {
                a = routes.get("/uploadFile/");
            } else if (a == null && path.matches("/(population|houseManage)/.*")) {
                a = routes.get("/population/");
            } else if (a == null && path.startsWith("/baseInfo/")) {
                a = routes.get("/baseInfo/");
            }
            if (a == null) {
                reply = Reply.text(404, "没有这个接口: " + path);
            } else {
                Req r = Req.parse(ex);
                String uid = r.sessionId == null ? null : sessions.get(r.sessionId);
                r.user = store.user(uid);
                if (r.user == null && !open.contains(path) && !path.startsWith("/uploadFile/")) {
                    reply = Reply.text(417, "未登录或登录已失效，请重新登录");
                } else {
                    synchronized (store) {
                        reply = a.handle(r);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.text(500, "服务器错误: " + e);
        }
        if (reply.setCookie != null) {
            ex.getResponseHeaders().add("Set-Cookie", reply.setCookie);
        }
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

}
