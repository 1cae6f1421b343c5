// Stand-in for the app's content servers (the wallpaper feed and category host, the two picture-album hosts, the
// offer wall, the privacy page, the update check and the picture/icon hosts), none of which can be reached here.
// A JDK HttpServer on 127.0.0.1 that the app reaches as its HTTP proxy (http.proxyHost/http.proxyPort), so each
// request line holds the absolute URL. Every answer is worked out from the request (path, host, query and the
// Base64 JSON "data" parameter that BaseParams makes) over the data files in the folder named by the system
// property stub.data (default stubs/data). Pictures and icons are solid-colour images made at the size their URL
// names. No part of the app.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class ContentServer {

    /** Set while a server runs in this JVM; seen by every class loader (Robolectric loads this class per sandbox). */
    private static final String RUNNING_PORT = "stubserver.port";
    private static final Pattern SUBDETAIL = Pattern.compile("/wallpaper/subdetail/([^/]+)/(\\d+)/?");
    private static final Pattern ALBUM_PAGE = Pattern.compile("/video_app/v2/pictureAlbum/(\\d+)/?");
    private static final Pattern ALBUM_DETAIL = Pattern.compile("/video_app/v2/pictureAlbum/detail/([^/]+)/?");
    private static final Pattern IMAGE = Pattern.compile(".*/([^/_]+)_(\\d+)x(\\d+)\\.(png|jpe?g)");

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
        s.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "content-server");
            t.setDaemon(true);
            return t;
        }));
        s.start();
        server = s;
        int bound = s.getAddress().getPort();
        System.setProperty(RUNNING_PORT, String.valueOf(bound));
        Runtime.getRuntime().addShutdownHook(new Thread(() -> s.stop(0)));
        return bound;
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
            Map<String, Object> data = decodeData(query.get("data"));
            Object answer = route(host, path, query, data);
            if (answer instanceof String) {
                send(ex, 200, "text/html; charset=utf-8", ((String) answer).getBytes(StandardCharsets.UTF_8));
            } else if (answer != null) {
                send(ex, 200, "application/json; charset=utf-8", toJson(answer).getBytes(StandardCharsets.UTF_8));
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

    /** The answer for a known path: a Map (JSON), a String (HTML page), or null when the path is no page. */
    private static Object route(String host, String path, Map<String, String> query, Map<String, Object> data) throws IOException {
        int pn = toInt(data.get("pn"), 1);
        Matcher m;
        switch (path.endsWith("/") && path.length() > 1 ? path.substring(0, path.length() - 1) : path) {
            case "/wallpaper/hot":
                return list(page(sorted("dnum"), pn, pageSize("pictures.json")));
            case "/wallpaper/new":
                return list(page(sorted("added"), pn, pageSize("pictures.json")));
            case "/wallpaper/allgame":
                return allGames(pn);
            case "/wallpaper/gamedetail":
                return list(page(ofCategory(toInt(data.get("gameId"), -1)), pn, pageSize("pictures.json")));
            case "/wallpaper/update":
                return update(data.get("p6"));
            case "/wallpaper/privacy.html":
                return new String(Files.readAllBytes(dataDir().resolve("privacy.html")), StandardCharsets.UTF_8);
            case "/offwall":
                return offerWall(query.get("p3"));
            default:
                break;
        }
        if ((m = SUBDETAIL.matcher(path)).matches()) {
            int page = data.containsKey("pn") ? pn : Integer.parseInt(m.group(2));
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

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> pictures() throws IOException {
        return (List<Map<String, Object>>) load("pictures.json").get("pictures");
    }

    /** All pictures, the largest value of the field first (dnum: most downloaded, added: newest). */
    private static List<Map<String, Object>> sorted(String field) throws IOException {
        List<Map<String, Object>> all = new ArrayList<>(pictures());
        Comparator<Map<String, Object>> byField = Comparator.comparing(p -> String.valueOf(p.get(field)));
        if ("dnum".equals(field)) {
            byField = Comparator.comparingLong(p -> toInt(p.get(field), 0));
        }
        all.sort(byField.reversed());
        return all;
    }

    private static List<Map<String, Object>> ofCategory(int gameId) throws IOException {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> p : pictures()) {
            if (toInt(p.get("gameId"), 0) == gameId) {
                out.add(p);
            }
        }
        return out;
    }

    /** {"list":[picture,...]} with the fields the app reads of a picture. */
    private static Map<String, Object> list(List<Map<String, Object>> pictures) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> p : pictures) {
            list.add(pick(p, "id", "pic_o", "picUrl", "width", "height", "dnum", "gameId"));
        }
        return obj("list", list);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> allGames(int pn) throws IOException {
        Map<String, Object> file = load("categories.json");
        List<Map<String, Object>> categories = (List<Map<String, Object>>) file.get("categories");
        int ps = toInt(file.get("pageSize"), 10);
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> c : page(categories, pn, ps)) {
            Map<String, Object> item = pick(c, "id", "icon", "name");
            item.put("wcount", ofCategory(toInt(c.get("id"), -1)).size());
            list.add(item);
        }
        int totalPage = (categories.size() + ps - 1) / ps;
        return obj("page", obj("pn", pn, "ps", ps, "totalPage", totalPage), "list", list);
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> albumsOf(String host) throws IOException {
        Map<String, Object> hosts = (Map<String, Object>) load("albums.json").get("hosts");
        return (List<Map<String, Object>>) hosts.get(host);
    }

    private static Map<String, Object> albums(String host, int type, int page) throws IOException {
        List<Map<String, Object>> all = albumsOf(host);
        if (all == null) {
            return null;
        }
        List<Map<String, Object>> ofType = new ArrayList<>();
        for (Map<String, Object> a : all) {
            if (toInt(a.get("type"), 0) == type) {
                ofType.add(a);
            }
        }
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> a : page(ofType, page, toInt(load("albums.json").get("pageSize"), 10))) {
            Map<String, Object> item = pick(a, "identity", "pic_url", "icon_url", "name", "icon_h", "icon_w");
            item.put("num", String.valueOf(((List<?>) a.get("pictures")).size()));
            list.add(item);
        }
        return obj("list", list);
    }

    private static Map<String, Object> albumPictures(String host, String identity, int pn) throws IOException {
        List<Map<String, Object>> all = albumsOf(host);
        for (Map<String, Object> a : all == null ? new ArrayList<Map<String, Object>>() : all) {
            if (identity.equals(a.get("identity"))) {
                List<Map<String, Object>> pictures = new ArrayList<>();
                for (Object id : (List<?>) a.get("pictures")) {
                    for (Map<String, Object> p : pictures()) {
                        if (id.equals(p.get("id"))) {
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
    @SuppressWarnings("unchecked")
    private static Map<String, Object> offerWall(String askingPackage) throws IOException {
        Map<String, Object> categories = (Map<String, Object>) load("offerwall.json").get("categories");
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : categories.entrySet()) {
            List<Object> offers = new ArrayList<>();
            for (Map<String, Object> offer : (List<Map<String, Object>>) e.getValue()) {
                if (!String.valueOf(offer.get("package")).equals(askingPackage)) {
                    offers.add(pick(offer, "icon", "title", "description", "tgurl"));
                }
            }
            if (!offers.isEmpty()) {
                out.put(e.getKey(), offers);
            }
        }
        return out;
    }

    /**
     * The latest version when the version code sent (p6) is below it: its name, the logs of every version newer
     * than the one sent, and force 1 when any of those is forced. {} otherwise.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> update(Object p6) throws IOException {
        List<Map<String, Object>> versions = new ArrayList<>((List<Map<String, Object>>) load("update.json").get("versions"));
        versions.sort(Comparator.comparingLong(v -> toInt(v.get("versionCode"), 0)));
        int sent = toInt(p6, Integer.MAX_VALUE);
        StringBuilder logs = new StringBuilder();
        int force = 0;
        Map<String, Object> latest = null;
        for (Map<String, Object> v : versions) {
            if (toInt(v.get("versionCode"), 0) > sent) {
                logs.append(logs.length() > 0 ? "\n" : "").append(v.get("version")).append(": ").append(v.get("logs"));
                force |= toInt(v.get("force"), 0) != 0 ? 1 : 0;
                latest = v;
            }
        }
        if (latest == null) {
            return new LinkedHashMap<>();
        }
        return obj("version", latest.get("version"), "logs", logs.toString(), "force", force);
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
    @SuppressWarnings("unchecked")
    private static Map<String, Object> decodeData(String data) {
        if (data == null || data.isEmpty()) {
            return new LinkedHashMap<>();
        }
        String b64 = data.replace(' ', '+').replaceAll("[\\r\\n]", "");
        Object parsed = new Json(new String(Base64.getDecoder().decode(b64), StandardCharsets.UTF_8)).value();
        return parsed instanceof Map ? (Map<String, Object>) parsed : new LinkedHashMap<>();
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

    private static int pageSize(String file) throws IOException {
        return toInt(load(file).get("pageSize"), 10);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> load(String file) throws IOException {
        return (Map<String, Object>) new Json(new String(Files.readAllBytes(dataDir().resolve(file)), StandardCharsets.UTF_8)).value();
    }

    private static Map<String, Object> pick(Map<String, Object> from, String... keys) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String k : keys) {
            if (from.containsKey(k)) {
                out.put(k, from.get(k));
            }
        }
        return out;
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            out.put((String) kv[i], kv[i + 1]);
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

    // ---- JSON ----

    static String toJson(Object v) {
        StringBuilder sb = new StringBuilder();
        writeJson(sb, v);
        return sb.toString();
    }

    private static void writeJson(StringBuilder sb, Object v) {
        if (v instanceof Map) {
            sb.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                sb.append(sep);
                writeJson(sb, String.valueOf(e.getKey()));
                sb.append(':');
                writeJson(sb, e.getValue());
                sep = ",";
            }
            sb.append('}');
        } else if (v instanceof List) {
            sb.append('[');
            String sep = "";
            for (Object o : (List<?>) v) {
                sb.append(sep);
                writeJson(sb, o);
                sep = ",";
            }
            sb.append(']');
        } else if (v instanceof String) {
            sb.append('"');
            for (char c : ((String) v).toCharArray()) {
                if (c == '"' || c == '\\') {
                    sb.append('\\').append(c);
                } else if (c < 0x20) {
                    sb.append(c == '\n' ? "\\n" : String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
            sb.append('"');
        } else {
            sb.append(v);
        }
    }

    /** A small JSON reader: objects become LinkedHashMaps, arrays ArrayLists, numbers Long or Double. */
    private static final class Json {
        private final String s;
        private int i;

        Json(String s) {
            this.s = s;
        }

        Object value() {
            skip();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                i++;
                skip();
                if (s.charAt(i) == '}') {
                    i++;
                    return map;
                }
                do {
                    skip();
                    String key = string();
                    skip();
                    expect(':');
                    map.put(key, value());
                    skip();
                } while (s.charAt(i++) == ',');
                check(s.charAt(i - 1) == '}');
                return map;
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                i++;
                skip();
                if (s.charAt(i) == ']') {
                    i++;
                    return list;
                }
                do {
                    list.add(value());
                    skip();
                } while (s.charAt(i++) == ',');
                check(s.charAt(i - 1) == ']');
                return list;
            }
            if (c == '"') {
                return string();
            }
            for (String word : new String[] {"true", "false", "null"}) {
                if (s.startsWith(word, i)) {
                    i += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
            String num = s.substring(start, i);
            check(!num.isEmpty());
            return num.matches("-?\\d+") ? (Object) Long.valueOf(num) : (Object) Double.valueOf(num);
        }

        private String string() {
            expect('"');
            StringBuilder sb = new StringBuilder();
            char c;
            while ((c = s.charAt(i++)) != '"') {
                if (c == '\\') {
                    c = s.charAt(i++);
                    switch (c) {
                        case 'n': sb.append('\n'); break;
                        case 't': sb.append('\t'); break;
                        case 'r': sb.append('\r'); break;
                        case 'b': sb.append('\b'); break;
                        case 'f': sb.append('\f'); break;
                        case 'u': sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                        default: sb.append(c);
                    }
                } else {
                    sb.append(c);
                }
            }
            return sb.toString();
        }

        private void skip() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }

        private void expect(char c) {
            check(s.charAt(i++) == c);
        }

        private void check(boolean ok) {
            if (!ok) {
                throw new IllegalArgumentException("bad JSON near " + i);
            }
        }
    }
}
