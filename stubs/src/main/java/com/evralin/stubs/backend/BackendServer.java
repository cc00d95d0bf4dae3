// Stand-in for the app's backend: a small HTTP server on this machine (loopback) that answers the
// app's API calls with the JSON it parses. This file holds the HTTP side (start/stop, request
// parsing, media files); Api holds the state and the endpoints.
package com.evralin.stubs.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BiFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shares one loopback server per port across class loaders: start stores the first instance's
 * command function in the system properties, and later loaders wrap that function instead of
 * binding the port, so stop, reset and the other test hooks all reach the owning instance as
 * string commands. Requests run on four daemon threads. Media and share paths are served directly.
 * Other requests are parsed into a Req from the query and a JSON, urlencoded or multipart body,
 * then passed to Api under its lock. Every API reply, including the 404 and 500 errors, is JSON
 * sent with HTTP status 200.
 */
public final class BackendServer {
    public static final int DEFAULT_PORT = 18090;

    // The running server is registered JVM-wide through a JDK type, so a second class loader
    // (another Robolectric sandbox) finds it and talks to it instead of binding the port again.
    private static final String REGISTRY_KEY = "com.evralin.stubs.backend.server.";
    private static final Map<Integer, BackendServer> LOCAL = new HashMap<Integer, BackendServer>();

    private final int port;
    private final BiFunction<String, String, String> control;
    private HttpServer http;
    private ExecutorService executor;
    private Api api;

    private BackendServer(int port, BiFunction<String, String, String> control) {
        this.port = port;
        this.control = control;
    }

    private BackendServer(int port) throws IOException {
        this.port = port;
        this.control = this::command;
        File media = Files.createTempDirectory("backend-media").toFile();
        media.deleteOnExit();
        api = new Api(media);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend-" + port);
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.start();
    }

    /** Starts the server on the loopback port, or returns the one already running there. */
    @SuppressWarnings("unchecked")
    public static synchronized BackendServer start(int port) {
        Object handle = System.getProperties().get(REGISTRY_KEY + port);
        BackendServer s = LOCAL.get(port);
        if (s != null && handle == s.control) return s;
        if (handle instanceof BiFunction) {
            s = new BackendServer(port, (BiFunction<String, String, String>) handle);
        } else {
            try {
                s = new BackendServer(port);
            } catch (IOException e) {
                throw new IllegalStateException("backend stand-in cannot listen on port " + port, e);
            }
            System.getProperties().put(REGISTRY_KEY + port, s.control);
        }
        LOCAL.put(port, s);
        return s;
    }

    public int getPort() {
        return port;
    }

    public void stop() {
        synchronized (BackendServer.class) {
            control.apply("stop", null);
            LOCAL.remove(port);
        }
    }

    /** Clears all state (accounts, feeds, ...) and seeds schools and tags again. */
    public void reset() {
        control.apply("reset", null);
    }

    /** The last SMS code generated for the phone, or null. */
    public String lastCode(String phone) {
        return control.apply("lastCode", phone);
    }

    /** Makes every token of the account with this phone invalid (the app then gets 401). */
    public void expireSessions(String phone) {
        control.apply("expire", phone);
    }

    /** Passes the student card that the account with this phone sent for review (status 1 to 2). */
    public void passStudentCard(String phone) {
        control.apply("passCard", phone);
    }

    /** The push registration id that the app sent for the account with this phone, or null. */
    public String pushToken(String phone) {
        return control.apply("pushToken", phone);
    }

    private String command(String cmd, String arg) {
        if ("stop".equals(cmd)) {
            http.stop(0);
            executor.shutdownNow();
            System.getProperties().remove(REGISTRY_KEY + port);
            return null;
        }
        synchronized (api) {
            if ("reset".equals(cmd)) api.reset();
            else if ("lastCode".equals(cmd)) return api.codes.get(arg);
            else if ("expire".equals(cmd)) api.expire(arg);
            else if ("pushToken".equals(cmd)) return api.pushTokenOf(arg);
            else if ("passCard".equals(cmd)) api.passStudentCard(arg);
        }
        return null;
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        System.out.println("backend stand-in listening on http://127.0.0.1:" + port + "/api/");
    }

    // ---- HTTP ----

    /** One parsed request: query and body fields together, uploaded files apart. */
    static final class Req {
        String method;
        String path;
        String token;
        String base;
        final Map<String, String> params = new LinkedHashMap<String, String>();
        final Map<String, List<Upload>> files = new LinkedHashMap<String, List<Upload>>();
    }

    static final class Upload {
        final String filename;
        final byte[] bytes;

        Upload(String filename, byte[] bytes) {
            this.filename = filename;
            this.bytes = bytes;
        }
    }

    /** The help page that Settings → 帮助 opens. */
    private static final String HELP_PAGE = "<h3>使用指南</h3>"
            + "<p><b>发现</b>：浏览热门、最新和关注的人晒的图，右上角可按性别和范围筛选；点一条打开详情，"
            + "可以评论、赞或踩，认证后可以向被晒的人打招呼。</p>"
            + "<p><b>晒图</b>：点发现页的晒图按钮，选一个推荐对象（或新建一个），拍照或从相册选图，写几句话后发送。"
            + "晒图前需要先通过学生证认证。</p>"
            + "<p><b>消息</b>：打招呼和聊天都在这里；顶部是评论、赞、踩和认领与邀请的入口。</p>"
            + "<p><b>通知</b>：评论、赞、踩、邀请、有人晒了你和新粉丝的提醒。</p>"
            + "<p><b>我</b>：自己的主页、晒过的图、关注和粉丝；二维码里是你的 ID，别人扫一扫或搜索 ID 就能找到你。"
            + "在推荐对象上点邀请，可以通过 ID、扫一扫、微信或通讯录请本人来认领。</p>"
            + "<p><b>设置</b>：编辑资料、修改密码、检查更新、清除缓存和退出登录。</p>";

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            byte[] body = readAll(ex.getRequestBody());
            if (path.startsWith("/media/")) {
                File f = new File(api.mediaDir, new File(path.substring(7)).getName());
                if (f.isFile()) send(ex, 200, contentType(f.getName()), Files.readAllBytes(f.toPath()));
                else send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (path.startsWith("/share/")) {
                String html = "<html><head><meta charset=\"utf-8\"></head><body>"
                        + (path.equals("/share/help-docs") ? HELP_PAGE : path) + "</body></html>";
                send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                return;
            }
            Req r = new Req();
            r.method = ex.getRequestMethod().toUpperCase();
            r.path = path.startsWith("/api/") ? path.substring(5) : path;
            String host = ex.getRequestHeaders().getFirst("Host");
            r.base = "http://" + (host != null && host.contains(":") ? host : "127.0.0.1:" + port);
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth != null && auth.startsWith("Token ")) r.token = auth.substring(6).trim();
            parseForm(ex.getRequestURI().getRawQuery(), r.params);
            parseBody(ex.getRequestHeaders().getFirst("Content-Type"), body, r);
            String json;
            synchronized (api) {
                json = path.startsWith("/api/") ? api.call(r) : api.error(404, "接口不存在");
            }
            send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        } catch (Throwable t) {
            t.printStackTrace();
            String json;
            synchronized (api) {
                json = api.error(500, "服务器错误");
            }
            send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(bytes);
            out.close();
        }
    }

    private static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".gif")) return "image/gif";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        return "application/octet-stream";
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static void parseForm(String raw, Map<String, String> into) throws UnsupportedEncodingException {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            into.put(k, v);
        }
    }

    private static void parseBody(String type, byte[] body, Req r) throws IOException {
        if (body.length == 0) return;
        String t = type == null ? "" : type.toLowerCase();
        if (t.startsWith("multipart/")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?", Pattern.CASE_INSENSITIVE).matcher(type);
            if (m.find()) parseMultipart(body, m.group(1), r);
        } else if (t.contains("json") || (!t.contains("urlencoded") && body[0] == '{')) {
            JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            if (e.isJsonObject()) {
                JsonObject o = e.getAsJsonObject();
                for (Map.Entry<String, JsonElement> en : o.entrySet()) {
                    JsonElement v = en.getValue();
                    if (v.isJsonNull()) continue;
                    r.params.put(en.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
                }
            }
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), r.params);
        }
    }

    private static final Pattern PART_NAME = Pattern.compile("(?:^|[;\\s])name=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
    private static final Pattern PART_FILE = Pattern.compile("filename=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);

    /** multipart/form-data: text parts become params, parts with a filename become uploads. */
    static void parseMultipart(byte[] body, String boundary, Req r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2;
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int end = Math.max(start, next - 2);
            int h = indexOf(body, headEnd, start);
            if (h >= 0 && h < end) {
                String headers = new String(body, start, h - start, StandardCharsets.UTF_8);
                byte[] content = Arrays.copyOfRange(body, Math.min(h + 4, end), end);
                Matcher name = PART_NAME.matcher(headers);
                Matcher file = PART_FILE.matcher(headers);
                if (name.find()) {
                    if (file.find()) {
                        List<Upload> list = r.files.get(name.group(1));
                        if (list == null) r.files.put(name.group(1), list = new ArrayList<Upload>());
                        list.add(new Upload(file.group(1), content));
                    } else {
                        r.params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                    }
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) if (data[i + j] != pat[j]) continue outer;
            return i;
        }
        return -1;
    }
}
