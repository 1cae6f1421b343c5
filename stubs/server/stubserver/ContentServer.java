// Stand-in for the app's content servers (the wallpaper feed and category host, the two picture-album hosts, the
// offer wall, the privacy page, the update check and the picture/icon hosts), none of which can be reached here.
// A JDK HttpServer on 127.0.0.1 that the app reaches as its HTTP proxy (http.proxyHost/http.proxyPort), so each
// request line holds the absolute URL. Every answer is worked out from the request (path, host, query and the
// Base64 JSON "data" parameter that BaseParams makes) over the data files in the folder named by the system
// property stub.data (default stubs/data). Pictures and icons are solid-colour images made at the size their URL
// names. The offer wall is served over https only: a second port, the JVM's https.proxyPort, answers CONNECT to its
// host and pipes the tunnel to an HttpsServer with the same handler, whose certificate is the one in the keystore the
// build makes (javax.net.ssl.trustStore, which the app's JVM trusts). No part of the app.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ContentServer {

    /** Set while a server runs in this JVM; seen by every class loader (Robolectric loads this class per sandbox). */
    private static final String RUNNING_PORT = "stubserver.port";
    private static final Pattern SUBDETAIL = Pattern.compile("/wallpaper/subdetail/([^/]+)/(\\d+)/?");
    private static final Pattern ALBUM_PAGE = Pattern.compile("/video_app/v2/pictureAlbum/(\\d+)/?");
    private static final Pattern ALBUM_DETAIL = Pattern.compile("/video_app/v2/pictureAlbum/detail/([^/]+)/?");
    private static final Pattern IMAGE = Pattern.compile(".*/([^/_]+)_(\\d+)x(\\d+)\\.(png|jpe?g)");
    /** The one https host, the offer wall's; its certificate names it. */
    private static final String TLS_HOST = "ad.example";

    private static HttpServer server;
    private static final Map<String, byte[]> images = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("http.proxyPort", 18080);
        System.out.println("content server stand-in on 127.0.0.1:" + start(port) + ", data " + dataDir().toAbsolutePath());
    }

    /**
     * Starts the server on 127.0.0.1:port and gives the port. A second call in the same JVM reuses the server that
     * runs, also when it was started from another class loader.
     */
    public static synchronized int start(int port) throws IOException {
        if (server != null) {
            return server.getAddress().getPort();
        }
        String running = System.getProperty(RUNNING_PORT);
        if (running != null && (port == 0 || running.equals(String.valueOf(port)))) {
            return Integer.parseInt(running);
        }
        if (System.getProperty("java.awt.headless") == null) {
            System.setProperty("java.awt.headless", "true");
        }
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.createContext("/", ContentServer::handle);
        ExecutorService executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "content-server");
            t.setDaemon(true);
            return t;
        });
        s.setExecutor(executor);
        s.start();
        server = s;
        Integer tlsPort = Integer.getInteger("https.proxyPort");
        if (tlsPort != null) {
            startTls(tlsPort, executor);
        }
        int bound = s.getAddress().getPort();
        System.setProperty(RUNNING_PORT, String.valueOf(bound));
        Runtime.getRuntime().addShutdownHook(new Thread(() -> s.stop(0)));
        return bound;
    }

    /** The HttpsServer on a free port, and the https proxy on tlsPort that tunnels to it. */
    private static void startTls(int tlsPort, ExecutorService executor) throws IOException {
        HttpsServer tls = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        try {
            char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(Paths.get(System.getProperty("javax.net.ssl.trustStore")))) {
                keys.load(in, password);
            }
            KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            managers.init(keys, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(managers.getKeyManagers(), null, null);
            tls.setHttpsConfigurator(new HttpsConfigurator(context));
        } catch (Exception e) {
            throw new IOException("no TLS for the stand-in: " + e, e);
        }
        tls.createContext("/", ContentServer::handle);
        tls.setExecutor(executor);
        tls.start();
        ServerSocket proxy = new ServerSocket(tlsPort, 50, InetAddress.getLoopbackAddress());
        daemon("content-server-https", () -> {
            while (true) {
                Socket client = proxy.accept();
                daemon("content-server-tunnel", () -> tunnel(client, tls.getAddress().getPort()));
            }
        });
    }

    /** Answers a CONNECT to the https host and pipes the connection both ways; any other request gets 502. */
    private static void tunnel(Socket client, int tlsPort) throws IOException {
        try (Socket c = client) {
            InputStream in = c.getInputStream();
            OutputStream out = c.getOutputStream();
            StringBuilder head = new StringBuilder();
            while (!head.toString().endsWith("\r\n\r\n")) {
                int b = in.read();
                if (b < 0) {
                    return;
                }
                head.append((char) b);
            }
            if (!head.toString().startsWith("CONNECT " + TLS_HOST + ":")) {
                out.write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                return;
            }
            try (Socket server = new Socket(InetAddress.getLoopbackAddress(), tlsPort)) {
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                daemon("content-server-tunnel-up", () -> {
                    in.transferTo(server.getOutputStream());
                    server.shutdownOutput();
                });
                server.getInputStream().transferTo(out);
            }
        }
    }

    private interface Work {
        void run() throws IOException;
    }

    private static void daemon(String name, Work work) {
        Thread t = new Thread(() -> {
            try {
                work.run();
            } catch (IOException ignored) {
                // the other end went away
            }
        }, name);
        t.setDaemon(true);
        t.start();
    }

    static Path dataDir() {
        return Paths.get(System.getProperty("stub.data", "stubs/data"));
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getHost();
            if (host == null) {
                String h = ex.getRequestHeaders().getFirst("Host");
                host = h == null ? "" : h.replaceFirst(":\\d+$", "");
            }
            String path = uri.getRawPath() == null ? "/" : uri.getRawPath();
            Map<String, String> query = parseQuery(uri.getRawQuery());
            JSONObject data = decodeData(query.get("data"));
            Object answer = route(host, path, query, data, ex instanceof HttpsExchange);
            if (answer instanceof String) {
                send(ex, 200, "text/html; charset=utf-8", ((String) answer).getBytes(StandardCharsets.UTF_8));
            } else if (answer != null) {
                send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            } else {
                byte[] image = image(host, path);
                if (image != null) {
                    send(ex, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", image);
                } else {
                    send(ex, 404, "text/plain; charset=utf-8", ("not found: " + host + path).getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** The answer for a known path: a JSONObject, a String (HTML page), or null when the path is no page. */
    private static Object route(String host, String path, Map<String, String> query, JSONObject data, boolean tls) throws IOException, JSONException {
        int pn = toInt(data.opt("pn"), 1);
        Matcher m;
        switch (path.endsWith("/") && path.length() > 1 ? path.substring(0, path.length() - 1) : path) {
            case "/wallpaper/hot":
                return list(page(sorted("dnum"), pn, pageSize("pictures.json")));
            case "/wallpaper/new":
                return list(page(sorted("added"), pn, pageSize("pictures.json")));
            case "/wallpaper/allgame":
                return allGames(pn);
            case "/wallpaper/gamedetail":
                return list(page(ofCategory(toInt(data.opt("gameId"), -1)), pn, pageSize("pictures.json")));
            case "/wallpaper/update":
                return update(data.opt("p6"));
            case "/wallpaper/privacy.html":
                return new String(Files.readAllBytes(dataDir().resolve("privacy.html")), StandardCharsets.UTF_8);
            case "/offwall":
                return tls ? offerWall(query.get("p3")) : null;
            default:
                break;
        }
        if ((m = SUBDETAIL.matcher(path)).matches()) {
            int page = data.has("pn") ? pn : Integer.parseInt(m.group(2));
            return list(page(ofCategory(toInt(m.group(1), -1)), page, pageSize("pictures.json")));
        }
        if ((m = ALBUM_PAGE.matcher(path)).matches()) {
            return albums(host, toInt(query.get("type"), -1), Integer.parseInt(m.group(1)));
        }
        if ((m = ALBUM_DETAIL.matcher(path)).matches()) {
            return albumPictures(host, m.group(1), pn);
        }
        return null;
    }

    // ---- answers ----

    private static List<JSONObject> pictures() throws IOException, JSONException {
        return objects(load("pictures.json").getJSONArray("pictures"));
    }

    /** All pictures, the largest value of the field first (dnum: most downloaded, added: newest). */
    private static List<JSONObject> sorted(String field) throws IOException, JSONException {
        List<JSONObject> all = pictures();
        Comparator<JSONObject> byField = Comparator.comparing(p -> String.valueOf(p.opt(field)));
        if ("dnum".equals(field)) {
            byField = Comparator.comparingLong(p -> toInt(p.opt(field), 0));
        }
        all.sort(byField.reversed());
        return all;
    }

    private static List<JSONObject> ofCategory(int gameId) throws IOException, JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject p : pictures()) {
            if (toInt(p.opt("gameId"), 0) == gameId) {
                out.add(p);
            }
        }
        return out;
    }

    /** {"list":[picture,...]} with the fields the app reads of a picture. */
    private static JSONObject list(List<JSONObject> pictures) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject p : pictures) {
            list.put(pick(p, "id", "pic_o", "picUrl", "width", "height", "dnum", "gameId"));
        }
        return new JSONObject().put("list", list);
    }

    private static JSONObject allGames(int pn) throws IOException, JSONException {
        JSONObject file = load("categories.json");
        List<JSONObject> categories = objects(file.getJSONArray("categories"));
        int ps = toInt(file.opt("pageSize"), 10);
        JSONArray list = new JSONArray();
        for (JSONObject c : page(categories, pn, ps)) {
            list.put(pick(c, "id", "icon", "name").put("wcount", ofCategory(toInt(c.opt("id"), -1)).size()));
        }
        int totalPage = (categories.size() + ps - 1) / ps;
        return new JSONObject().put("page", new JSONObject().put("pn", pn).put("ps", ps).put("totalPage", totalPage)).put("list", list);
    }

    private static JSONArray albumsOf(String host) throws IOException, JSONException {
        return load("albums.json").getJSONObject("hosts").optJSONArray(host);
    }

    private static JSONObject albums(String host, int type, int page) throws IOException, JSONException {
        JSONArray all = albumsOf(host);
        if (all == null) {
            return null;
        }
        List<JSONObject> ofType = new ArrayList<>();
        for (JSONObject a : objects(all)) {
            if (toInt(a.opt("type"), 0) == type) {
                ofType.add(a);
            }
        }
        JSONArray list = new JSONArray();
        for (JSONObject a : page(ofType, page, pageSize("albums.json"))) {
            JSONObject item = pick(a, "identity", "pic_url", "icon_url", "name", "icon_h", "icon_w");
            list.put(item.put("num", String.valueOf(a.getJSONArray("pictures").length())));
        }
        return new JSONObject().put("list", list);
    }

    private static JSONObject albumPictures(String host, String identity, int pn) throws IOException, JSONException {
        for (JSONObject a : objects(albumsOf(host))) {
            if (identity.equals(a.opt("identity"))) {
                JSONArray ids = a.getJSONArray("pictures");
                List<JSONObject> pictures = new ArrayList<>();
                for (int i = 0; i < ids.length(); i++) {
                    for (JSONObject p : pictures()) {
                        if (ids.get(i).equals(p.opt("id"))) {
                            pictures.add(p);
                        }
                    }
                }
                return list(page(pictures, pn, pageSize("pictures.json")));
            }
        }
        return null;
    }

    /** Each category's offers, leaving out the asking app itself (p3) and categories left empty. */
    private static JSONObject offerWall(String askingPackage) throws IOException, JSONException {
        JSONObject categories = load("offerwall.json").getJSONObject("categories");
        JSONObject out = new JSONObject();
        for (Iterator<String> names = categories.keys(); names.hasNext(); ) {
            String name = names.next();
            JSONArray offers = new JSONArray();
            for (JSONObject offer : objects(categories.getJSONArray(name))) {
                if (!String.valueOf(offer.opt("package")).equals(askingPackage)) {
                    offers.put(pick(offer, "icon", "title", "description", "tgurl"));
                }
            }
            if (offers.length() > 0) {
                out.put(name, offers);
            }
        }
        return out;
    }

    /**
     * The latest version when the version code sent (p6) is below it: its name, the logs of every version newer
     * than the one sent, and force 1 when any of those is forced. {} otherwise.
     */
    private static JSONObject update(Object p6) throws IOException, JSONException {
        List<JSONObject> versions = objects(load("update.json").getJSONArray("versions"));
        versions.sort(Comparator.comparingLong(v -> toInt(v.opt("versionCode"), 0)));
        int sent = toInt(p6, Integer.MAX_VALUE);
        StringBuilder logs = new StringBuilder();
        int force = 0;
        JSONObject latest = null;
        for (JSONObject v : versions) {
            if (toInt(v.opt("versionCode"), 0) > sent) {
                logs.append(logs.length() > 0 ? "\n" : "").append(v.opt("version")).append(": ").append(v.opt("logs"));
                force |= toInt(v.opt("force"), 0) != 0 ? 1 : 0;
                latest = v;
            }
        }
        if (latest == null) {
            return new JSONObject();
        }
        return new JSONObject().put("version", latest.opt("version")).put("logs", logs.toString()).put("force", force);
    }

    /**
     * A picture or icon named in the data files: a solid colour (the same for a picture and its thumbnail) at the
     * size its file name gives, as PNG or JPEG after its extension. null for any other URL.
     */
    private static byte[] image(String host, String path) throws IOException {
        String url = "http://" + host + path;
        byte[] cached = images.get(url);
        if (cached != null) {
            return cached;
        }
        Matcher m = IMAGE.matcher(path);
        if (!m.matches() || !namedInData(url)) {
            return null;
        }
        int w = Math.min(Integer.parseInt(m.group(2)), 2048);
        int h = Math.min(Integer.parseInt(m.group(3)), 2048);
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        float hue = (float) ((m.group(1).hashCode() * 0.6180339887) % 1.0);
        int rgb = Color.HSBtoRGB(hue, 0.55f, 0.85f);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, m.group(4).equals("png") ? "png" : "jpg", out);
        byte[] bytes = out.toByteArray();
        images.put(url, bytes);
        return bytes;
    }

    private static boolean namedInData(String url) throws IOException {
        String quoted = "\"" + url + "\"";
        try (DirectoryStream<Path> files = Files.newDirectoryStream(dataDir(), "*.json")) {
            for (Path f : files) {
                if (new String(Files.readAllBytes(f), StandardCharsets.UTF_8).contains(quoted)) {
                    return true;
                }
            }
        }
        return false;
    }

    // ---- request helpers ----

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> out = new LinkedHashMap<>();
        if (rawQuery == null) {
            return out;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            // '+' is kept as it is: in "data" it is a Base64 digit, not a space.
            out.put(percentDecode(key), percentDecode(value));
        }
        return out;
    }

    private static String percentDecode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length() && s.substring(i + 1, i + 3).matches("[0-9A-Fa-f]{2}")) {
                out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                out.write(b, 0, b.length);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** The JSON object carried Base64-encoded in "data"; a '+' that arrived as a space is put back. */
    private static JSONObject decodeData(String data) throws JSONException {
        if (data == null || data.isEmpty()) {
            return new JSONObject();
        }
        String b64 = data.replace(' ', '+').replaceAll("[\\r\\n]", "");
        Object parsed = new JSONTokener(new String(Base64.getDecoder().decode(b64), StandardCharsets.UTF_8)).nextValue();
        return parsed instanceof JSONObject ? (JSONObject) parsed : new JSONObject();
    }

    private static int toInt(Object v, int fallback) {
        if (v instanceof Number) {
            return ((Number) v).intValue();
        }
        try {
            return v == null ? fallback : Integer.parseInt(String.valueOf(v).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** Page pn (from 1) of size ps; empty past the last page. */
    private static <T> List<T> page(List<T> all, int pn, int ps) {
        int from = Math.max(pn - 1, 0) * ps;
        return from >= all.size() ? new ArrayList<T>() : new ArrayList<T>(all.subList(from, Math.min(from + ps, all.size())));
    }

    private static int pageSize(String file) throws IOException, JSONException {
        return toInt(load(file).opt("pageSize"), 10);
    }

    private static JSONObject load(String file) throws IOException, JSONException {
        return new JSONObject(new String(Files.readAllBytes(dataDir().resolve(file)), StandardCharsets.UTF_8));
    }

    /** The objects of an array, in order; none for a missing array. */
    private static List<JSONObject> objects(JSONArray array) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            out.add(array.getJSONObject(i));
        }
        return out;
    }

    private static JSONObject pick(JSONObject from, String... keys) throws JSONException {
        JSONObject out = new JSONObject();
        for (String k : keys) {
            if (from.has(k)) {
                out.put(k, from.get(k));
            }
        }
        return out;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
