// Stand-in for the TreeCheck app's own API server: HTTP on 127.0.0.1 serving /api/v0/<endpoint>,
// /web/<page> (chapter texts) and /test/<file> (photos and visit images) from a Store.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ApiServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    public final Store store;
    private final HttpServer http;
    private final ExecutorService pool;

    private ApiServer(int port, Store store) throws IOException {
        this.store = store;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stub-api-server"); t.setDaemon(true); return t; });
        http.setExecutor(pool);
        store.serveAt(url());
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server with a fresh store from the seed on 127.0.0.1; port 0 takes a free port. */
    public static ApiServer start(int port) throws IOException { return new ApiServer(port, Store.load()); }

    public int port() { return http.getAddress().getPort(); }

    /** The base, e.g. http://127.0.0.1:PORT; the app's paths (/api/v0/..., /web/..., /test/...) go after it. */
    public String url() { return "http://127.0.0.1:" + port(); }

    public void stop() { http.stop(0); pool.shutdownNow(); }

    public static void main(String[] args) throws Exception {
        ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("TreeCheck stand-in API server at " + s.url());
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            String path = ex.getRequestURI().getRawPath();
            Object out;
            if (path.startsWith("/api/v0/")) {
                out = api(path.substring(8), ex);
                if (out instanceof String) type = "text/plain; charset=utf-8";
            } else if (path.startsWith("/web/") && get(ex)) {
                String page = URLDecoder.decode(path.substring(5), StandardCharsets.UTF_8);
                String[] p = page.split("-", 3);
                out = p.length == 3 && p[0].equals("show_chapter") ? store.chapterPage(Integer.parseInt(p[1]), p[2]) : store.page(page);
                type = "text/html; charset=utf-8";
            } else if (path.startsWith("/test/") && get(ex)) {
                String file = URLDecoder.decode(path.substring(6), StandardCharsets.UTF_8);
                byte[] img = store.image(file);
                if (img == null) throw new Store.Fail(404, "no image " + file);
                send(ex, 200, file.endsWith(".svg") ? "image/svg+xml" : img.length > 1 && img[0] == (byte) 0x89 && img[1] == 'P' ? "image/png" : "image/jpeg", img);
                return;
            } else throw new Store.Fail(404, "no such path " + path);
            body = (out instanceof String ? (String) out : GSON.toJson(out)).getBytes(StandardCharsets.UTF_8);
        } catch (Store.Fail f) {
            code = f.code;
            type = "text/plain; charset=utf-8";
            body = f.getMessage().getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            // malformed input (bad JSON, wrong JSON types, bad numbers) is the client's fault
            code = e instanceof JsonParseException || e instanceof IllegalArgumentException || e instanceof IllegalStateException
                    || e instanceof ClassCastException || e instanceof UnsupportedOperationException ? 400 : 500;
            if (code == 500) e.printStackTrace();
            type = "text/plain; charset=utf-8";
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        send(ex, code, type, body);
    }

    private static boolean get(HttpExchange ex) {
        if (!"GET".equals(ex.getRequestMethod())) throw new Store.Fail(405, "use GET");
        return true;
    }

    private Object api(String name, HttpExchange ex) throws IOException {
        Map<String, String> q = decode(ex.getRequestURI().getRawQuery());
        if (name.equals("get_settings")) return get(ex) ? store.settings() : null;
        String user = q.get("user_id"), device = q.get("device_id");
        if (user == null || user.isEmpty() || device == null || device.isEmpty()) throw new Store.Fail(400, "missing user_id or device_id query");
        if (name.equals("list_available_chapters")) return get(ex) ? store.chapters() : null;
        if (!"POST".equals(ex.getRequestMethod())) throw new Store.Fail(405, "use POST");
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")), raw = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (name.equals("create_visit") || name.equals("identify_tree")) {
            if (!ct.startsWith("application/json")) throw new Store.Fail(415, "send JSON");
            JsonObject j = GSON.fromJson(raw, JsonObject.class);
            if (j == null) throw new Store.Fail(400, "empty body");
            if (name.equals("create_visit")) return store.createVisit(user, device, j);
            Double lat = j.has("lat") ? j.get("lat").getAsDouble() : null, lon = j.has("lon") ? j.get("lon").getAsDouble() : null;
            return Map.of("suggestions", store.identify(lat, lon, Store.str(j, "language_code")));
        }
        if (!ct.startsWith("application/x-www-form-urlencoded")) throw new Store.Fail(415, "send a urlencoded form");
        Map<String, String> f = decode(raw);
        String lang = f.get("lang");
        switch (name) {
            case "get_user_stats": return store.userStats(user);
            case "set_user_name": return store.setUserName(user, f.get("user_name"), f.get("user_lang"));
            case "update_registration_token": return store.updateToken(user, device, f.get("reg_token"));
            case "delete_user_account": return store.deleteUser(f.getOrDefault("user_id", user));
            case "get_trees_by_geo": return store.treesIn(num(f, "lat_min"), num(f, "lat_max"), num(f, "lon_min"), num(f, "lon_max"), lang);
            case "get_tree_detail": return store.treeDetail(need(f, "acode"), f.getOrDefault("user_id", user));
            case "calculate_annual_tree_evapotranspiration": return store.evapotranspiration(need(f, "acode"));
            case "get_impression_stats": return store.impressionStats((int) num(f, "tree_id"));
            case "correct_tree_location": return store.correctLocation(user, need(f, "acode"), num(f, "lat"), num(f, "lon"));
            case "get_genus_detail": return store.genusDetail(need(f, "genus"), user, lang);
            case "manage_tree_in_herbarium":
                return store.manageHerbarium(user, need(f, "operation"), (int) num(f, "tree_id"), "true".equals(f.get("favourite")));
            case "get_user_herbarium": return store.herbarium(user, f);
            case "get_news_and_visits": return store.activities(user, "true".equals(f.get("show_visits")), lang);
            default: throw new Store.Fail(404, "no endpoint " + name);
        }
    }

    private static String need(Map<String, String> f, String k) {
        String v = f.get(k);
        if (v == null || v.isEmpty()) throw new Store.Fail(400, "missing " + k);
        return v;
    }

    private static double num(Map<String, String> f, String k) {
        try { return Double.parseDouble(need(f, k)); } catch (NumberFormatException e) { throw new Store.Fail(400, k + " is not a number"); }
    }

    private static Map<String, String> decode(String s) {
        Map<String, String> m = new HashMap<>();
        if (s != null && !s.isEmpty()) for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8),
                    i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(body); }
    }
}
