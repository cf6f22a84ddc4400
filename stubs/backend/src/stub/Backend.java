/*
 * Stand-in for the app's backend, which can't be had here: a small working replacement on this
 * machine (JDK HttpServer and gson). It keeps its data in memory, seeded from stubs/backend/data,
 * and answers each call from that state and the request. Start it with its main (see README.md)
 * or in-process with Backend.start(port).
 */
package stub;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

public class Backend {
    /** The port that res/values/strings.xml names. */
    public static final int PORT = 8765;
    static final Path DATA = Paths.get(System.getProperty("stub.data", "stubs/backend/data"));
    static final Gson GSON = new Gson();

    private final HttpServer server;
    private final Map<String, Function<Map<String, String>, Object>> posts = new HashMap<>();
    private final Map<String, Function<Map<String, String>, Object>> gets = new HashMap<>();

    public final Members members = new Members(this);
    public final Top top = new Top(this);
    public final Shops shops = new Shops(this);
    public final Reservations reservations = new Reservations(this);
    public final Coupons coupons = new Coupons(this);

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        start(port);
        System.out.println("backend stand-in on http://localhost:" + port + "/ (data: " + DATA.toAbsolutePath() + ")");
    }

    public static Backend start(int port) throws IOException {
        return new Backend(port);
    }

    private Backend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** A call that takes the app's JSON body (all values strings). */
    void post(String path, Function<Map<String, String>, Object> api) {
        posts.put(path, api);
    }

    /** A call that takes its values from the query string. */
    void get(String path, Function<Map<String, String>, Object> api) {
        gets.put(path, api);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] out;
        String type = "application/json; charset=utf-8";
        int status = 200;
        try {
            Object reply;
            if ("POST".equals(ex.getRequestMethod()) && posts.containsKey(path)) {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                Map<String, String> req = GSON.fromJson(body, new TypeToken<Map<String, String>>() {}.getType());
                reply = posts.get(path).apply(req == null ? new HashMap<>() : req);
            } else if (gets.containsKey(path)) {
                reply = gets.get(path).apply(query(ex.getRequestURI().getRawQuery()));
            } else if (path.startsWith("/files/") && !path.contains("..")) {
                Path file = DATA.resolve(path.substring(1));
                reply = Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
            } else {
                reply = null;
            }
            if (reply == null) {
                status = 404;
                out = new byte[0];
            } else if (reply instanceof byte[]) {
                out = (byte[]) reply;
                type = "application/octet-stream";
            } else if (reply instanceof String) {
                out = ((String) reply).getBytes(StandardCharsets.UTF_8);
                type = "text/plain; charset=utf-8";
            } else {
                out = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            out = new byte[0];
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        if (out.length > 0) ex.getResponseBody().write(out);
        ex.close();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String part : raw.split("&")) {
            String[] kv = part.split("=", 2);
            q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return q;
    }

    /** Reads one of the seed files in stubs/backend/data. */
    static <T> T seed(String name, Class<T> type) {
        try (Reader r = Files.newBufferedReader(DATA.resolve(name))) {
            return GSON.fromJson(r, type);
        } catch (IOException e) {
            throw new IllegalStateException("seed file " + name, e);
        }
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** A reply with err_flg "0", the caller's login state and the server's time. */
    static Map<String, Object> ok(Object data, String login) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("err_flg", "0");
        m.put("login", login);
        m.put("datetime", now());
        if (data != null) m.put("data", data);
        return m;
    }

    /** A reply with err_flg "1". */
    static Map<String, Object> ng(String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("err_flg", "1");
        m.put("msg", msg);
        return m;
    }
}
