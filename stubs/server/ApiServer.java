/*
 * ApiServer - a stand-in for the picture-book camera app's web API server, used by the app's tests.
 * It is NOT the real service: users, sign-ins, picture-book entries and news read marks are kept
 * in memory only and are lost when the process stops. News items are loaded from a JSON file.
 *
 * Identifying a species from a photo is beyond anything any served package can do, so this stand-in
 * does no identification at all: each picture-book entry is named plainly from what the request gives
 * (its kind, e.g. "Insect 3"), with certainty factor 0 and no species facts.
 *
 * Usage: java -cp <classes>:<gson.jar> ApiServer <port> <pkcs12-keystore-file> <keystore-password> <news.json> [<sign-in-lifetime-seconds>]
 * (key alias "api", key password = store password; binds to 127.0.0.1 over HTTPS). A sign-in lasts
 * the given number of seconds (30 days without it); once it has passed, every request of that user
 * answers 401 UE00001, except the logout (PUT /api/v1/users with gidpk=), which still clears it.
 */
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public class ApiServer {
    static final String HOST = "https://api-server.example";
    static final DateTimeFormatter FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneId.systemDefault());
    static final String[] CATEGORY = {null, "insect", "plant", "mammal", "bird", "reptile_amphibian"};
    static final String[] ENGLISH = {null, "Insect", "Plant", "Mammal", "Bird", "Reptile/Amphibian"};
    static final Map<String, String[]> PAGES = Map.of( // path -> {title, link to another page, its title}
            "/web/terms", new String[]{"Terms of Use", "/web/privacy", "Privacy Policy"},
            "/web/privacy", new String[]{"Privacy Policy", "/web/usage", "How to Use"},
            "/web/usage", new String[]{"How to Use", "/web/contact", "Contact"},
            "/web/contact", new String[]{"Contact", "/web/terms", "Terms of Use"});
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final SecureRandom RANDOM = new SecureRandom();

    static final class User {
        final String id, os;
        volatile String fcmToken;
        String gidpk = "", accessToken = "", accessTokenEnd = ""; // guarded by this
        Instant signInEnd; // guarded by this
        final Set<String> readNews = ConcurrentHashMap.newKeySet();
        User(String id, String os, String fcmToken) { this.id = id; this.os = os; this.fcmToken = fcmToken; }
    }

    static final class Book {
        final String id, userId, name, linneId, location, imageId;
        final int kinds;
        final long taken; // epoch seconds
        final Double latitude, longitude;
        final byte[] image;
        Book(long seq, String userId, int kinds, String name, long taken, String location, Double lat, Double lon, byte[] image) {
            this.id = String.format("B%06d", seq); this.imageId = String.valueOf(seq); this.linneId = "L" + kinds + "-" + seq;
            this.userId = userId; this.kinds = kinds; this.name = name; this.taken = taken;
            this.location = location; this.latitude = lat; this.longitude = lon; this.image = image;
        }
        String dateTime() { return FMT.format(Instant.ofEpochSecond(taken)); }
    }

    record News(String code, String title, String summary, String text, String start, String end, String imageUrl) {}

    static final class ApiError extends RuntimeException {
        final int status; final String code;
        ApiError(int status, String code, String message) { super(message); this.status = status; this.code = code; }
    }

    record Resp(int status, String type, byte[] body, String location) {}

    final Map<String, User> users = new ConcurrentHashMap<>();
    final Map<String, Book> books = new ConcurrentHashMap<>();
    final AtomicLong gidSeq = new AtomicLong();
    long bookSeq; // guarded by books
    final List<News> news; // newest first
    final byte[] newsPng;
    long signInSeconds = 30L * 24 * 3600;

    ApiServer(List<News> news, byte[] newsPng) { this.news = news; this.newsPng = newsPng; }

    public static void main(String[] args) throws Exception {
        if (args.length != 4 && args.length != 5) {
            System.err.println("usage: java ApiServer <port> <pkcs12-keystore-file> <keystore-password> <news.json> [<sign-in-lifetime-seconds>]");
            System.exit(2);
        }
        System.setProperty("java.awt.headless", "true");
        int port = Integer.parseInt(args[0]);
        char[] pass = args[2].toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(args[1])) { ks.load(in, pass); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        ApiServer app = new ApiServer(loadNews(Path.of(args[3])), solidPng(320, 180, new Color(0x4C, 0xAF, 0x50)));
        if (args.length == 5) app.signInSeconds = Long.parseLong(args[4]);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", app::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        System.out.println("ApiServer listening on " + port);
        System.out.flush();
    }

    static List<News> loadNews(Path file) throws IOException {
        List<News> list = new ArrayList<>();
        for (JsonElement e : JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            list.add(new News(str(o, "code"), str(o, "title"), str(o, "summary"), str(o, "text"),
                    str(o, "start"), str(o, "end"), str(o, "image_url")));
        }
        list.sort(Comparator.comparing(News::start).thenComparing(News::code).reversed());
        return List.copyOf(list);
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static final Map<String, Color> COVERS = Map.of("insect", new Color(0x8D6E63), "plant", new Color(0x66BB6A),
            "mammal", new Color(0xFFA726), "bird", new Color(0x42A5F5), "reptile_amphibian", new Color(0x26A69A));

    static byte[] solidPng(int w, int h, Color color) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, w, h);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- dispatch

    void handle(HttpExchange ex) {
        Resp r;
        try {
            r = route(new Req(ex));
        } catch (ApiError e) {
            r = error(e.status, e.code, e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            r = error(500, "SE00005", "Internal server error");
        }
        System.err.println(ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " -> " + r.status());
        try {
            Headers h = ex.getResponseHeaders();
            h.set("Content-Type", r.type());
            if (r.location() != null) h.set("Location", r.location());
            ex.sendResponseHeaders(r.status(), r.body().length == 0 ? -1 : r.body().length);
            if (r.body().length > 0) ex.getResponseBody().write(r.body());
        } catch (IOException e) {
            System.err.println("write failed: " + e);
        } finally {
            ex.close();
        }
    }

    static final class Req {
        final HttpExchange ex; final String method, path, rawQuery, body;
        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            this.method = ex.getRequestMethod();
            String p = ex.getRequestURI().getPath();
            this.path = p.length() > 1 && p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
            this.rawQuery = ex.getRequestURI().getRawQuery();
            this.body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        }
        Map<String, String> query() { return parseForm(rawQuery); }
        Map<String, String> form() { return parseForm(body); }
    }

    Resp route(Req q) throws IOException {
        String p = q.path, m = q.method;
        String[] s = p.split("/"); // "/api/v1/books/B000001" -> ["", "api", "v1", "books", "B000001"]
        boolean get = m.equals("GET");
        if (p.equals("/api/v1/users")) {
            switch (m) {
                case "POST": return createUser(q);
                case "PUT": return updateUser(q, user(q));
                case "GET": return getUser(q, user(q));
            }
        } else if (p.equals("/api/v1/news") && get) {
            User u = user(q);
            List<Object> list = new ArrayList<>();
            for (News n : news) list.add(newsJson(n, u, true));
            return json(map("news", map("list", list)));
        } else if (s.length == 5 && p.startsWith("/api/v1/news/") && get) {
            User u = user(q);
            News n = news.stream().filter(x -> x.code().equals(s[4])).findFirst().orElseThrow(() -> bad("Unknown news code: " + s[4]));
            Map<String, Object> body = newsJson(n, u, true);
            u.readNews.add(n.code());
            body.put("unread", false);
            return json(map("news", body));
        } else if (p.equals("/api/v1/books")) {
            if (m.equals("POST")) return createBook(q, user(q));
            if (get) return listBooks(q, user(q));
        } else if (s.length == 7 && p.startsWith("/api/v1/books/image/thumbnail/") && get) {
            Book b = book(user(q), s[6]);
            return json(map("books", map("id", b.id, "image", Base64.getEncoder().encodeToString(thumbnail(b.image, 200)))));
        } else if (s.length == 6 && p.startsWith("/api/v1/books/image/") && get) {
            User u = user(q);
            Book b = booksOf(u).stream().filter(x -> x.imageId.equals(s[5])).findFirst().orElseThrow(() -> bad("Unknown image id: " + s[5]));
            return json(map("books", map("id", Long.parseLong(b.imageId), "image", Base64.getEncoder().encodeToString(b.image))));
        } else if (s.length == 5 && p.startsWith("/api/v1/books/")) {
            if (get) return bookDetail(book(user(q), s[4]));
            if (m.equals("DELETE")) {
                Book b = book(user(q), s[4]);
                books.remove(b.id);
                return json(map("books", map("id", b.id)));
            }
        } else if (p.equals("/images/news1.png") && get) {
            return new Resp(200, "image/png", newsPng, null);
        } else if (p.startsWith("/images/cover_") && p.endsWith(".png") && get && COVERS.containsKey(p.substring(14, p.length() - 4))) {
            // The cover of a kind's picture book: a plain square in the kind's colour.
            return new Resp(200, "image/png", solidPng(120, 120, COVERS.get(p.substring(14, p.length() - 4))), null);
        } else if ((p.equals("/web/login") || p.equals("/web/register")) && get) {
            return signIn(q.query().get("state"), p.equals("/web/register"));
        } else if (p.equals("/v1/relayClose") && get) {
            return html(200, "Signed in", "<p>Signed in. You can close this page.</p>");
        } else if (p.equals("/web/login/relayGidAuth") && get) {
            return html(200, "Sign-in failed", "<p>Sign-in failed.</p>");
        } else if (PAGES.containsKey(p) && get) {
            String[] page = PAGES.get(p);
            return html(200, page[0], "<p>This is the " + page[0] + " page of the stand-in server.</p>"
                    + "<p><a href=\"" + page[1] + "\">" + page[2] + "</a></p>");
        }
        throw new ApiError(404, "NOT_FOUND", "No such resource: " + m + " " + p);
    }

    // ---------------------------------------------------------------- users and sign-in

    User user(Req q) {
        String id = q.ex.getRequestHeaders().getFirst("AppUserId");
        User u = id == null ? null : users.get(id.trim());
        if (u == null) throw new ApiError(401, "UE00001", id == null ? "AppUserId header is missing" : "Unknown AppUserId");
        boolean logout = q.method.equals("PUT") && q.path.equals("/api/v1/users") && q.form().containsKey("gidpk");
        synchronized (u) {
            if (!logout && !u.gidpk.isEmpty() && Instant.now().isAfter(u.signInEnd)) {
                throw new ApiError(401, "UE00001", "The sign-in has expired");
            }
        }
        return u;
    }

    Resp createUser(Req q) {
        Map<String, String> f = q.form();
        if (blank(f.get("os"))) throw bad("os is required");
        User u = new User(UUID.randomUUID().toString().replace("-", ""), f.get("os"), f.getOrDefault("fcm_token", ""));
        users.put(u.id, u);
        return json(map("app_user_id", u.id));
    }

    Resp updateUser(Req q, User u) {
        Map<String, String> f = q.form();
        if (f.containsKey("gidpk")) { // logout
            synchronized (u) {
                if (u.gidpk.isEmpty()) throw new ApiError(401, "SE00002", "Not signed in");
                u.gidpk = u.accessToken = u.accessTokenEnd = "";
            }
        } else if (f.containsKey("fcm_token")) {
            u.fcmToken = f.get("fcm_token");
        } else {
            throw bad("fcm_token or gidpk is required");
        }
        return json(map("app_user_id", u.id));
    }

    Resp getUser(Req q, User u) {
        Map<String, String> query = q.query();
        Map<String, Object> bridetra;
        synchronized (u) { bridetra = map("gidpk", u.gidpk, "access_token", u.accessToken, "access_token_end", u.accessTokenEnd); }
        Map<String, Object> out = map("user", map("app_user_id", u.id, "os", u.os, "bridetra", bridetra));
        if ("1".equals(query.get("books"))) {
            int[] c = new int[CATEGORY.length];
            List<Book> mine = booksOf(u);
            for (Book b : mine) c[b.kinds]++;
            out.put("books", map("all_sum", mine.size(), "insect_sum", c[1], "plant_sum", c[2],
                    "mammal_sum", c[3], "bird_sum", c[4], "reptile_amphibian_sum", c[5]));
        }
        if ("1".equals(query.get("news"))) {
            List<Object> list = new ArrayList<>();
            int unread = 0;
            for (News n : news) {
                Map<String, Object> item = newsJson(n, u, false);
                if ((Boolean) item.get("unread")) unread++;
                list.add(item);
            }
            out.put("news", map("unread_count", String.valueOf(unread), "list", list));
        }
        return json(out);
    }

    Resp signIn(String state, boolean register) {
        User u = state == null ? null : users.get(state);
        if (u == null) return redirect(HOST + "/web/login/relayGidAuth");
        byte[] token = new byte[16];
        RANDOM.nextBytes(token);
        synchronized (u) {
            u.gidpk = "G" + gidSeq.incrementAndGet();
            u.accessToken = HexFormat.of().formatHex(token);
            u.signInEnd = Instant.now().plusSeconds(signInSeconds);
            u.accessTokenEnd = FMT.format(u.signInEnd);
        }
        return redirect(HOST + "/v1/relayClose" + (register ? "?gid_registered=1" : ""));
    }

    Map<String, Object> newsJson(News n, User u, boolean full) {
        Map<String, Object> m = map("code", n.code(), "title", n.title());
        if (full && n.imageUrl() != null) m.put("image_url", n.imageUrl());
        m.put("summary", n.summary());
        m.put("start", n.start());
        m.put("end", n.end());
        if (full) m.put("text", n.text());
        m.put("unread", !u.readNews.contains(n.code()));
        return m;
    }

    // ---------------------------------------------------------------- picture book

    List<Book> booksOf(User u) {
        List<Book> list = new ArrayList<>();
        for (Book b : books.values()) if (b.userId.equals(u.id)) list.add(b);
        list.sort(Comparator.comparingLong((Book b) -> b.taken).thenComparing(b -> b.id).reversed());
        return list;
    }

    Book book(User u, String id) {
        Book b = books.get(id);
        if (b == null || !b.userId.equals(u.id)) throw bad("Unknown book id: " + id);
        return b;
    }

    Resp createBook(Req q, User u) {
        Map<String, String> f = q.form();
        String image = f.get("image"), kindsText = f.get("kinds");
        if (blank(image) || blank(kindsText)) throw bad("image and kinds are required");
        if (!kindsText.equals("1") && !kindsText.equals("2")) throw new ApiError(400, "SE00020", "Unsupported kinds: " + kindsText);
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(image.trim());
        } catch (IllegalArgumentException e) {
            throw bad("image is not valid Base64");
        }
        BufferedImage decoded;
        try {
            decoded = ImageIO.read(new ByteArrayInputStream(bytes));
        } catch (IOException e) {
            decoded = null;
        }
        if (decoded == null) throw new ApiError(400, "SE00019", "image is not a readable picture");
        long taken = Instant.now().getEpochSecond();
        String dt = f.get("date_taken");
        if (!blank(dt)) {
            try { taken = Long.parseLong(dt.trim()); } catch (NumberFormatException e) { throw bad("date_taken must be epoch seconds"); }
        }
        int kinds = Integer.parseInt(kindsText);
        String location = f.getOrDefault("location", "");
        Book b;
        synchronized (books) {
            long n = 1 + books.values().stream().filter(x -> x.userId.equals(u.id) && x.kinds == kinds).count();
            b = new Book(++bookSeq, u.id, kinds, ENGLISH[kinds] + " " + n, taken, location,
                    decimal(f.get("latitude")), decimal(f.get("longitude")), bytes);
            books.put(b.id, b);
        }
        return json(map("date_taken", b.dateTime(), "id", b.id, "name", b.name, "location", b.location,
                "kinds", b.kinds, "linne_id", b.linneId, "certainty_factor", 0.0, "image_id", b.imageId));
    }

    Resp listBooks(Req q, User u) {
        Map<String, String> query = q.query();
        int limit = 20;
        try { limit = Math.max(1, Math.min(100, Integer.parseInt(query.getOrDefault("limit", "").trim()))); } catch (NumberFormatException ignored) { }
        List<Book> all = booksOf(u);
        int from = 0;
        String offset = query.get("offset");
        if (!blank(offset) && !offset.equals("null")) {
            int i = 0;
            while (i < all.size() && !all.get(i).id.equals(offset)) i++;
            if (i == all.size()) throw bad("Unknown offset key: " + offset);
            from = i + 1;
        }
        int to = Math.min(all.size(), from + limit);
        List<Object> list = new ArrayList<>();
        for (Book b : all.subList(from, to)) {
            list.add(map("id", b.id, "name", b.name, "linne_id", b.linneId, "kinds", b.kinds, "date_time", b.dateTime(),
                    "location", b.location, "certainty_factor", "0", "image_id", b.imageId));
        }
        String key = to < all.size() && to > from ? all.get(to - 1).id : "";
        return json(map("books", map("list", list, "last_evaluated_key", key)));
    }

    Resp bookDetail(Book b) {
        String cat = CATEGORY[b.kinds];
        return json(map("books", map("id", b.id, "name", b.name, "location", b.location, "linne_id", b.linneId,
                "certainty_factor", "0", "date_taken", b.dateTime(), "image_id", b.imageId, "kinds", b.kinds,
                "latitude", b.latitude, "longitude", b.longitude,
                cat, map("categoryTblName", cat, "english_name", ENGLISH[b.kinds], "page", "1"))));
    }

    static byte[] thumbnail(byte[] image, int maxSide) throws IOException {
        BufferedImage src = ImageIO.read(new ByteArrayInputStream(image));
        double scale = Math.min(1.0, (double) maxSide / Math.max(src.getWidth(), src.getHeight()));
        int w = Math.max(1, (int) Math.round(src.getWidth() * scale)), h = Math.max(1, (int) Math.round(src.getHeight() * scale));
        BufferedImage dst = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = dst.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(src, 0, 0, w, h, Color.WHITE, null);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(dst, "jpg", out);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- helpers

    static Map<String, String> parseForm(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null) return m;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            m.put(decode(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : decode(pair.substring(i + 1)));
        }
        return m;
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw bad("Malformed percent-encoding");
        }
    }

    static Double decimal(String s) { // latitude/longitude are optional; unparsable -> absent
        try { return blank(s) ? null : Double.valueOf(s.trim()); } catch (NumberFormatException e) { return null; }
    }

    static boolean blank(String s) { return s == null || s.isBlank(); }

    static ApiError bad(String message) { return new ApiError(400, "SE00018", message); }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Resp json(Map<String, Object> body) { return json(200, body); }

    static Resp json(int status, Map<String, Object> body) {
        return new Resp(status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8), null);
    }

    static Resp error(int status, String code, String message) {
        return json(status, map("error_code", code, "error_message", message));
    }

    static Resp html(int status, String title, String bodyHtml) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title></head><body><h1>" + title + "</h1>" + bodyHtml + "</body></html>";
        return new Resp(status, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8), null);
    }

    static Resp redirect(String location) {
        Resp page = html(302, "Redirecting", "<p><a href=\"" + location + "\">Continue</a></p>");
        return new Resp(302, page.type(), page.body(), location);
    }
}
