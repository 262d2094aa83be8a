/*
 * Stand-in for the maker's feedback server (not reachable from this build), to run on this machine.
 * It answers what app.report.SendIssueTask and RegisterTask post:
 *   POST /issue     multipart form (text fields, JPEG "s")  -> 200 "OK"
 *   POST /register  url-encoded form                         -> 200 {"id":"<device id made here>"}
 * and keeps what it receives: in memory (getIssues/getRegistrations, for tests) and, when started
 * with a directory, as files there (issue-N.txt + issue-N.jpg, register-N.txt).
 * Run: java -cp <classes> feedbackserver.FeedbackServer [port, default 8765] [directory]
 * (the app's base URL is the string resource feedback_server_url, http://127.0.0.1:8765/).
 * Tests start it with start(0) on a free loopback port and set app.license.ApiClient.baseUrl.
 */
package feedbackserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FeedbackServer {
    /** One received request: its text fields and, for an issue, the uploaded screenshot. */
    public static class Received {
        public final Map<String, String> fields = new LinkedHashMap<>();
        public byte[] screenshot;
        public String screenshotType;
        /** For a registration: the device id the server gave. */
        public String deviceId;
    }

    private final SecureRandom random = new SecureRandom();
    private final List<Received> issues = Collections.synchronizedList(new ArrayList<>());
    private final List<Received> registrations = Collections.synchronizedList(new ArrayList<>());
    private final File directory;
    private HttpServer server;

    public FeedbackServer(File directory) {
        this.directory = directory;
    }

    /** Starts on 127.0.0.1 at the given port (0: a free one). */
    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/issue", this::handleIssue);
        server.createContext("/register", this::handleRegister);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public List<Received> getIssues() {
        return new ArrayList<>(issues);
    }

    public List<Received> getRegistrations() {
        return new ArrayList<>(registrations);
    }

    private void handleIssue(HttpExchange ex) throws IOException {
        if (!"POST".equals(ex.getRequestMethod())) {
            reply(ex, 405, "POST only");
            return;
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String boundary = type == null ? null : parameter(type, "boundary");
        if (boundary == null) {
            reply(ex, 400, "multipart form expected");
            return;
        }
        Received r = new Received();
        parseMultipart(readAll(ex.getRequestBody()), boundary, r);
        issues.add(r);
        save("issue-" + issues.size(), r);
        reply(ex, 200, "OK");
    }

    private void handleRegister(HttpExchange ex) throws IOException {
        if (!"POST".equals(ex.getRequestMethod())) {
            reply(ex, 405, "POST only");
            return;
        }
        Received r = new Received();
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            r.fields.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        r.deviceId = Long.toString(1_000_000_000L + (random.nextLong() & Long.MAX_VALUE) % 9_000_000_000L);
        registrations.add(r);
        save("register-" + registrations.size(), r);
        reply(ex, 200, "{\"id\":\"" + r.deviceId + "\"}");
    }

    private static String parameter(String header, String name) {
        for (String part : header.split(";")) {
            String p = part.trim();
            if (p.startsWith(name + "=")) {
                String v = p.substring(name.length() + 1);
                return v.startsWith("\"") && v.endsWith("\"") ? v.substring(1, v.length() - 1) : v;
            }
        }
        return null;
    }

    private static void parseMultipart(byte[] body, String boundary, Received r) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break; // closing delimiter
            }
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delimiter, start);
            if (next < 0) break;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > next) break;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int contentStart = headerEnd + 4;
            int contentEnd = next - 2; // CRLF before the next delimiter
            String name = null, fileName = null, contentType = null;
            for (String line : headers.split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    name = parameter(line, "name");
                    fileName = parameter(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    contentType = line.substring(line.indexOf(':') + 1).trim();
                }
            }
            byte[] content = new byte[Math.max(0, contentEnd - contentStart)];
            System.arraycopy(body, contentStart, content, 0, content.length);
            if (fileName != null) {
                r.screenshot = content;
                r.screenshotType = contentType;
            } else if (name != null) {
                r.fields.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private void save(String name, Received r) throws IOException {
        if (directory == null) return;
        directory.mkdirs();
        StringBuilder sb = new StringBuilder();
        if (r.deviceId != null) sb.append("deviceId: ").append(r.deviceId).append('\n');
        for (Map.Entry<String, String> e : r.fields.entrySet()) {
            sb.append(e.getKey()).append(": ").append(e.getValue()).append('\n');
        }
        try (OutputStream out = new FileOutputStream(new File(directory, name + ".txt"))) {
            out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
        }
        if (r.screenshot != null) {
            try (OutputStream out = new FileOutputStream(new File(directory, name + ".jpg"))) {
                out.write(r.screenshot);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void reply(HttpExchange ex, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        File dir = new File(args.length > 1 ? args[1] : "feedback-server-data");
        FeedbackServer s = new FeedbackServer(dir);
        s.start(port);
        System.out.println("Feedback server on " + s.getBaseUrl() + ", saving to " + dir.getAbsolutePath());
    }
}
