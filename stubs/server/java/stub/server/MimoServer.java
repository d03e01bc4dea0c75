// Stand-in for the app's own server (both API generations, the OSS object store it uploads to, and the
// files it serves): a small working replacement on loopback, state in memory seeded from stubs/server/data.json.
package stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Routes: /XiaoMiUserInfo/* and /XiaoMiUserCenter/* (xUtils generation, {Success,Msg,Data}), /api/NAME
 * (NetworkApi generation, {code,msg,data}), /files/* and /*.html (plain files), /resource/* (asset placeholders),
 * PUT of any other path (OSS object upload; GET reads it back), /stub/* (settings a test sets: notices, order
 * states). Start: main, or start(port).
 */
public class MimoServer {
    static final Gson GSON = new com.google.gson.GsonBuilder().disableHtmlEscaping().create();

    /** A call the server refuses: code and message go into the generation's envelope. */
    static class Fail extends RuntimeException {
        final int code;
        Fail(int code, String msg) { super(msg); this.code = code; }
    }

    /** One API call: form fields (urlencoded or multipart) plus uploaded file parts. */
    static class Req {
        final Map<String, String> p = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        String p(String name) { String v = p.get(name); return v == null ? "" : v; }
        String need(String name) {
            String v = p(name);
            if (v.isEmpty()) throw new Fail(400, "缺少参数 " + name);
            return v;
        }
        JsonElement json(String name) {
            try {
                return JsonParser.parseString(need(name));
            } catch (RuntimeException e) {
                if (e instanceof Fail) throw e;
                throw new Fail(400, "参数格式错误 " + name);
            }
        }
    }

    /**
     * One HTTP request and its answer. The server speaks plain HTTP/1.1 itself, one request per connection: the
     * JDK's HttpServer refuses the "//key" request paths the OSS SDK sends to an IP endpoint.
     */
    static class Exchange {
        String method, path, query;
        final Map<String, String> headers = new HashMap<>();
        byte[] body;
        final Map<String, String> answerHeaders = new LinkedHashMap<>();
        int status;
        byte[] answer;
    }

    final Store store;
    final File dir;
    final ServerSocket socket;
    final String base;
    final OldApi oldApi;
    final NewApi newApi;
    private final ExecutorService pool = Executors.newCachedThreadPool();

    MimoServer(int port, File dir) throws IOException {
        this.dir = dir;
        socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        base = "http://127.0.0.1:" + socket.getLocalPort() + "/";
        store = new Store(new String(Files.readAllBytes(new File(dir, "data.json").toPath()), StandardCharsets.UTF_8)
                .replace("{base}", base));
        oldApi = new OldApi(store);
        newApi = new NewApi(store);
    }

    /** Starts a server on the port (0 = a free one), data and files from stubs/server. */
    public static MimoServer start(int port) throws IOException {
        MimoServer s = new MimoServer(port, new File(System.getProperty("mimo.server.dir", "stubs/server")));
        Thread t = new Thread(s::accept, "mimo-stub-server");
        t.setDaemon(true);
        t.start();
        return s;
    }

    public String base() { return base; }

    public void stop() throws IOException {
        socket.close();
        pool.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        MimoServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("mimo stub server on " + s.base);
        Thread.currentThread().join();
    }

    private void accept() {
        while (!socket.isClosed()) {
            try {
                Socket c = socket.accept();
                pool.submit(() -> exchange(c));
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    /** Reads one request (Content-Length or chunked body), answers it and closes the connection. */
    private void exchange(Socket c) {
        try (Socket s = c; InputStream in = new BufferedInputStream(s.getInputStream()); OutputStream out = s.getOutputStream()) {
            Exchange ex = new Exchange();
            String[] line = readLine(in).split(" ");
            ex.method = line[0];
            String target = line[1];
            ex.path = target.contains("?") ? target.substring(0, target.indexOf('?')) : target;
            ex.query = target.contains("?") ? target.substring(target.indexOf('?') + 1) : null;
            for (String h; !(h = readLine(in)).isEmpty(); ) ex.headers.put(h.substring(0, h.indexOf(':')).trim().toLowerCase(), h.substring(h.indexOf(':') + 1).trim());
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if ("chunked".equalsIgnoreCase(ex.headers.get("transfer-encoding"))) {
                for (int n; (n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; readLine(in)) body.write(readN(in, n));
                while (!readLine(in).isEmpty()) { }
            } else if (ex.headers.containsKey("content-length")) {
                body.write(readN(in, Integer.parseInt(ex.headers.get("content-length"))));
            }
            ex.body = body.toByteArray();
            serve(ex);
            StringBuilder head = new StringBuilder("HTTP/1.1 " + ex.status + " " + (ex.status == 200 ? "OK" : "Status") + "\r\n");
            ex.answerHeaders.put("Content-Length", String.valueOf(ex.answer.length));
            ex.answerHeaders.put("Connection", "close");
            for (Map.Entry<String, String> h : ex.answerHeaders.entrySet()) head.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
            out.write(head.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
            if (!ex.method.equals("HEAD")) out.write(ex.answer);
            out.flush();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != '\n'; ) {
            if (b < 0) throw new IOException("connection closed");
            if (b != '\r') line.write(b);
        }
        return line.toString("UTF-8");
    }

    private static byte[] readN(InputStream in, int n) throws IOException {
        byte[] b = new byte[n];
        for (int off = 0, r; off < n; off += r) if ((r = in.read(b, off, n - off)) < 0) throw new IOException("short body");
        return b;
    }

    private void serve(Exchange ex) throws IOException {
        try {
            String path = URLDecoder.decode(ex.path.replace("+", "%2B"), "UTF-8");
            byte[] body = ex.body;
            if (ex.method.equals("PUT")) {
                ossPut(ex, path, body);
            } else if (path.startsWith("/XiaoMiUserInfo/") || path.startsWith("/XiaoMiUserCenter/")) {
                Req r = parse(ex, body);
                JsonObject res = oldApi.handle(path.substring(path.indexOf('/', 1) + 1), r);
                // A login opens a session: the session and the user cookie ("Mimouser") are what the app keeps after
                // XiaoMiUserInfo/Login and hands to its web pages: two Set-Cookie lines (the value holds the break between them).
                if (path.equals("/XiaoMiUserInfo/Login") && res.get("Success").getAsBoolean()) {
                    JsonObject d = res.getAsJsonObject("Data");
                    ex.answerHeaders.put("Set-Cookie", "SessionId=" + d.get("oauth_token").getAsString() + "; Path=/\r\nSet-Cookie: Mimouser="
                            + d.get("user_id").getAsString() + "; Path=/");
                }
                send(ex, 200, res);
            } else if (path.startsWith("/api/")) {
                Req r = parse(ex, body);
                JsonObject res = newApi.handle(path.substring(5), r);
                int code = res.has("code") ? res.get("code").getAsInt() : 200;
                send(ex, code, res);
            } else if (path.startsWith("/stub/")) {
                send(ex, 200, control(path.substring(6), parse(ex, body)));
            } else {
                File f = new File(new File(dir, "files"), path.replace("..", "").replaceFirst("^/(files/)?", ""));
                if (f.isFile()) {
                    sendBytes(ex, 200, Files.readAllBytes(f.toPath()), f.getName().endsWith(".html") ? "text/html; charset=utf-8"
                            : f.getName().endsWith(".png") ? "image/png" : "application/octet-stream");
                } else if (path.startsWith("/resource/")) {
                    // Template, shading, decoration and calendar assets: one placeholder picture per kind.
                    String kind = path.contains("/background/") ? "calendar" : path.contains("/tag/") ? "decoration"
                            : path.contains("shading") ? "shading" : path.contains("decoration") ? "decoration" : "template";
                    sendBytes(ex, 200, Files.readAllBytes(new File(dir, "files/asset/" + kind + ".png").toPath()), "image/png");
                } else {
                    byte[] object = store.object(path.replaceFirst("^/+(oss/+)?(mimoxm/+)?", ""));
                    // A missing key gives a plain-text 404 here, where real OSS answers an XML
                    // NoSuchKey error.
                    if (object != null) sendBytes(ex, 200, object, "application/octet-stream");
                    else sendBytes(ex, 404, "not found".getBytes(StandardCharsets.UTF_8), "text/plain");
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendBytes(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
        }
    }

    /** OSS PutObject as the SDK sends it for an IP endpoint: the key is the path, bucket and "oss/" prefix dropped. */
    private void ossPut(Exchange ex, String path, byte[] body) throws IOException {
        String key = path.replaceFirst("^/+(oss/+)?(mimoxm/+)?", "");
        store.putObject(key, body);
        String etag = Store.md5(body).toUpperCase();
        ex.answerHeaders.put("ETag", "\"" + etag + "\"");
        // Real OSS sends its own unique id for each request in x-oss-request-id and, without a
        // callback, answers a PutObject with an empty body; here the id repeats the ETag and the
        // body is always this small JSON status.
        ex.answerHeaders.put("x-oss-request-id", etag);
        // With a callback the real store answers the callback server's reply; ours records the upload itself.
        sendBytes(ex, 200, "{\"Status\":\"OK\"}".getBytes(StandardCharsets.UTF_8), "application/json");
    }

    /** Settings a test (or a person) sets: /stub/notice?code=800|801|0, /stub/order?orderId=&state=1|3|4. */
    private JsonObject control(String name, Req r) {
        JsonObject res = new JsonObject();
        try {
            if (name.equals("notice")) {
                store.setNotice(Integer.parseInt(r.need("code")), r.p("title"), r.p("description"), r.p("isForced").equals("true"));
            } else if (name.equals("order")) {
                store.advanceOrder(r.need("orderId"), Integer.parseInt(r.need("state")));
            } else {
                throw new Fail(404, "unknown setting " + name);
            }
            res.addProperty("ok", true);
        } catch (Fail f) {
            res.addProperty("ok", false);
            res.addProperty("msg", f.getMessage());
        }
        return res;
    }

    private static Req parse(Exchange ex, byte[] body) throws IOException {
        Req r = new Req();
        if (ex.query != null) form(r, ex.query);
        String type = ex.headers.get("content-type");
        if (type != null && type.startsWith("multipart/form-data")) {
            multipart(r, body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        } else if (body.length > 0) {
            form(r, new String(body, StandardCharsets.UTF_8));
        }
        return r;
    }

    private static void form(Req r, String s) throws IOException {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            r.p.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static void multipart(Req r, byte[] body, String boundary) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            String value = part.substring(split + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!m.find()) continue;
            byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
            if (head.contains("filename=")) r.files.put(m.group(1), bytes);
            else r.p.put(m.group(1), new String(bytes, StandardCharsets.UTF_8));
        }
    }

    private static void send(Exchange ex, int code, Object json) throws IOException {
        sendBytes(ex, code, GSON.toJson(json).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    private static void sendBytes(Exchange ex, int code, byte[] bytes, String type) {
        ex.answerHeaders.put("Content-Type", type);
        ex.status = code;
        ex.answer = bytes;
    }

}
