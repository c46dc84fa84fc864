// Stand-in for the app's backend server (the real one can't be had); not the real server.
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A parsed request: query-string parameters (GET and POST alike), form fields from a
 * multipart/form-data or x-www-form-urlencoded body, uploaded file parts, and the logged-in user.
 */
final class Req {
    final String method;
    final String path;
    /** Base URL the client used, e.g. http://10.0.2.2:8080, for absolute file links. */
    final String base;
    final Map<String, List<String>> params = new LinkedHashMap<>();
    final List<Upload> files = new ArrayList<>();
    final String sessionId;
    User user;

    private Req(String method, String path, String base, String sessionId) {
        this.method = method;
        this.path = path;
        this.base = base;
        this.sessionId = sessionId;
    }

    static Req parse(HttpExchange ex) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null) {
            host = "127.0.0.1:" + ex.getLocalAddress().getPort();
        }
        Req r = new Req(ex.getRequestMethod(), ex.getRequestURI().getPath(), "http://" + host,
                cookie(ex.getRequestHeaders().get("Cookie"), "JSESSIONID"));
        r.addUrlEncoded(ex.getRequestURI().getRawQuery());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = readAll(ex.getRequestBody());
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            r.parseMultipart(body, type);
        } else if (body.length > 0) {
            r.addUrlEncoded(new String(body, StandardCharsets.UTF_8));
        }
        return r;
    }

    // ---- parameter access ----

    /** First value of a parameter, or null. */
    String p(String name) {
        List<String> v = params.get(name);
        return v == null || v.isEmpty() ? null : v.get(0);
    }

    /** First value, or def when missing or blank. */
    String p(String name, String def) {
        String v = p(name);
        return v == null || v.trim().isEmpty() ? def : v.trim();
    }

    int i(String name, int def) {
        try {
            return Integer.parseInt(p(name, "").trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    boolean bool(String name) {
        return "true".equalsIgnoreCase(p(name, "")) || "1".equals(p(name, ""));
    }

    /** Comma-separated list parameter, blanks dropped. */
    List<String> list(String name) {
        List<String> out = new ArrayList<>();
        for (String v : params.getOrDefault(name, new ArrayList<>())) {
            for (String s : v.split(",")) {
                if (!s.trim().isEmpty()) {
                    out.add(s.trim());
                }
            }
        }
        return out;
    }

    /** Uploaded files sent under one part name. */
    List<Upload> files(String part) {
        List<Upload> out = new ArrayList<>();
        for (Upload u : files) {
            if (u.part.equals(part)) {
                out.add(u);
            }
        }
        return out;
    }

    // ---- parsing ----

    private void add(String k, String v) {
        params.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
    }

    private void addUrlEncoded(String q) {
        if (q == null || q.isEmpty()) {
            return;
        }
        for (String pair : q.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            add(decode(k), decode(v));
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private void parseMultipart(byte[] body, String type) {
        String boundary = null;
        for (String piece : type.split(";")) {
            piece = piece.trim();
            if (piece.toLowerCase().startsWith("boundary=")) {
                boundary = piece.substring(9).replace("\"", "");
            }
        }
        if (boundary == null) {
            return;
        }
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break; // closing delimiter
            }
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int end = next - 2; // CRLF before the next delimiter
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd > 0 && headerEnd < end) {
                String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                byte[] content = new byte[Math.max(0, end - (headerEnd + 4))];
                System.arraycopy(body, headerEnd + 4, content, 0, content.length);
                String name = headerParam(headers, "name");
                String fileName = headerParam(headers, "filename");
                if (name != null) {
                    if (fileName != null) {
                        files.add(new Upload(name, decode(fileName), content));
                    } else {
                        add(name, new String(content, StandardCharsets.UTF_8));
                    }
                }
            }
            pos = next;
        }
    }

    private static String headerParam(String headers, String key) {
        for (String line : headers.split("\r\n")) {
            if (!line.toLowerCase().startsWith("content-disposition")) {
                continue;
            }
            for (String piece : line.split(";")) {
                piece = piece.trim();
                if (piece.startsWith(key + "=")) {
                    String v = piece.substring(key.length() + 1);
                    return v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2 ? v.substring(1, v.length() - 1) : v;
                }
            }
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static String cookie(List<String> headers, String name) {
        if (headers == null) {
            return null;
        }
        for (String h : headers) {
            for (String c : h.split(";")) {
                c = c.trim();
                if (c.startsWith(name + "=")) {
                    return c.substring(name.length() + 1);
                }
            }
        }
        return null;
    }
}
