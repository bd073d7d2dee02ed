// Stand-in for the app's remote servers (radio API, user data, cover search, timestamp, images and
// ICY audio streams: every call the app makes). Plain JDK HTTP server on 127.0.0.1 ports 80 and 8085,
// and HTTPS on port 443 with the key in javax.net.ssl.keyStore (made by the build); requests that carry
// a user's token are answered over HTTPS only. Host names are ignored. Catalogue data comes from
// stubs/server/data.json; users live in memory.
package radioserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves the catalogue, per-user favourites and custom stations, cover lookups, generated PNG
 * images and endless ICY MP3 streams, with one handler shared by every port. start() loads the
 * data file once into the static lists and maps, then binds the servers on a daemon thread. stop()
 * closes the servers but keeps the catalogue and users, so a later start() resumes with the same
 * state. Each request goes through handle(), which picks a route by path. JSON API calls and cover
 * searches run under the class lock, as do start() and stop(), because dispatcher threads run
 * requests concurrently; streams run outside that lock and loop until writing fails or the thread
 * is interrupted.
 */
public final class RadioServer {

    private static final String JSON = "application/json; charset=utf-8";
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * Audio bytes between two ICY metadata blocks, announced as icy-metaint when the client asks
     * for metadata; stream() counts only audio bytes against it.
     */
    private static final int METAINT = 8192;
    private static final int BYTES_PER_MS = 16;     // 128 kbit/s
    private static final int BURST = 32 * 1024;     // sent at once so the player can start quickly
    private static final long TITLE_MILLIS = 5000;  // a new StreamTitle every 5 s
    private static final String PRIVACY = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
            + "<title>Политика конфиденциальности</title></head><body>"
            + "<h1>Политика конфиденциальности</h1>"
            + "<p>Приложение хранит только идентификатор учётной записи и адрес почты, чтобы сохранять "
            + "избранные и пользовательские станции. Данные не передаются третьим лицам.</p>"
            + "</body></html>";

    /**
     * Set by start() and cleared by stop(); while it is true, start() returns at once.
     */
    private static boolean started;
    /**
     * Holds only the servers that started, so stop() closes exactly those and then empties the
     * list.
     */
    private static final List<HttpServer> servers = new ArrayList<>();
    /**
     * Reset on every start and shown on the root page.
     */
    private static String startTime;
    private static final List<JSONObject> categories = new ArrayList<>();
    private static final List<JSONObject> stations = new ArrayList<>();
    /**
     * Points at the same JSONObjects as stations, so a view count changed through this map shows
     * in every listing.
     */
    private static final Map<String, JSONObject> stationsById = new HashMap<>();
    /**
     * Holds only stations whose playlist is not empty; stream() answers 404 for every other id.
     */
    private static final Map<String, List<String>> playlists = new HashMap<>();
    private static final List<JSONObject> covers = new ArrayList<>();
    /**
     * Keyed by token; user() adds entries on first use, and nothing removes them, not even stop().
     */
    private static final Map<String, User> users = new HashMap<>();
    /**
     * Concurrent because image() runs outside the class lock; it caches one generated PNG per
     * path.
     */
    private static final Map<String, byte[]> images = new ConcurrentHashMap<>();
    /**
     * Both counters only grow, so ids are never reused; user station ids come from one counter for
     * all users.
     */
    private static int nextUserId = 1;
    private static int nextUserStationId = 10001;
    private static final byte[] MP3_FRAME = silentMp3Frame();

    /**
     * Per-token account; favourites keep insertion order and ignore duplicates, and email starts
     * empty so userJson never writes null.
     */
    private static final class User {
        int id;
        String token;
        String email = "";
        final LinkedHashSet<String> favorites = new LinkedHashSet<>();
        final List<JSONObject> userStations = new ArrayList<>();
    }

    private RadioServer() {
    }

    /**
     * Blocks forever on a latch that nothing counts down, because every server thread is a daemon
     * and the JVM would otherwise exit right after start().
     */
    public static void main(String[] args) throws InterruptedException {
        start();
        new CountDownLatch(1).await();
    }

    /** Starts serving unless already serving; stop() lets a later call serve again. */
    public static synchronized void start() {
        if (started) {
            return;
        }
        try {
            // Data is read only on the first start, so after stop() and start() the changed view
            // counts stay as they were.
            if (stations.isEmpty()) {
                load();
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("RadioServer: cannot load data", e);
        }
        startTime = now();
        // The servers are created on a daemon thread so that their dispatcher threads are daemons
        // too and never keep the JVM alive.
        Thread starter = new Thread(() -> {
            // Ports are bound in this order; a port already in use is reported and skipped, and
            // the remaining ports are still tried.
            for (int port : new int[]{80, 8085, 443}) {
                try {
                    // Backlog of 50 pending connections; only 443 gets TLS, so requests carrying a
                    // token can succeed only there.
                    HttpServer server = port == 443 ? https() : HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
                    server.createContext("/", RadioServer::handle);
                    // A cached pool gives each exchange, including an endless stream, a thread of
                    // its own, so long streams don't hold up API calls.
                    server.setExecutor(Executors.newCachedThreadPool(r -> {
                        Thread t = new Thread(r, "radioserver-" + port);
                        t.setDaemon(true);
                        return t;
                    }));
                    server.start();
                    servers.add(server);
                } catch (BindException e) {
                    // Another copy (e.g. loaded by a different class loader) already serves this port.
                    System.err.println("RadioServer: port " + port + " already in use: " + e.getMessage());
                } catch (IOException | GeneralSecurityException e) {
                    throw new IllegalStateException("RadioServer: port " + port, e);
                }
            }
        });
        starter.setDaemon(true);
        starter.start();
        try {
            // Unless interrupted, start() returns only after every port was tried, so callers can
            // send requests right away.
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Set even when some port could not be bound; stop() then closes only the servers in the
        // list.
        started = true;
    }

    /** The HTTPS server on port 443, with the key pair of the key store that the build made. */
    private static HttpsServer https() throws IOException, GeneralSecurityException {
        // Both the keyStore and keyStorePassword system properties must be set; the store is read
        // as PKCS12 with one password for the store and its key.
        char[] password = System.getProperty("javax.net.ssl.keyStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.keyStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        managers.init(keys, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(managers.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        return server;
    }

    /** Stops serving, as when the app has no connection; start() serves again. */
    public static synchronized void stop() {
        for (HttpServer server : servers) {
            // A delay of 0 closes the server without waiting for running exchanges to finish.
            server.stop(0);
        }
        servers.clear();
        started = false;
    }

    private static void load() throws IOException, JSONException {
        // The radioserver.data system property overrides the path; a relative path resolves
        // against the working directory.
        String file = System.getProperty("radioserver.data", "stubs/server/data.json");
        JSONObject data = new JSONObject(new String(Files.readAllBytes(new File(file).toPath()), StandardCharsets.UTF_8));
        Map<String, String> categoryNames = new HashMap<>();
        Map<String, Integer> counts = new HashMap<>();
        JSONArray cats = data.getJSONArray("categories");
        for (int i = 0; i < cats.length(); i++) {
            // First pass over the categories, so that each station below can copy its category's
            // name into cats.
            categoryNames.put(cats.getJSONObject(i).getString("id"), cats.getJSONObject(i).getString("name"));
        }
        JSONArray list = data.getJSONArray("stations");
        for (int i = 0; i < list.length(); i++) {
            JSONObject in = list.getJSONObject(i);
            String id = in.getString("id");
            List<String> playlist = new ArrayList<>();
            JSONArray titles = in.getJSONArray("playlist");
            for (int j = 0; j < titles.length(); j++) {
                playlist.add(titles.getString(j));
            }
            // All 13 keys as strings, in the order the client reads them.
            JSONObject s = new JSONObject();
            s.put("id", id);
            s.put("name", in.getString("name"));
            s.put("description", in.getString("description"));
            // The stream and icon defaults point at this server's own /stream/ and .png routes, so
            // the data file may leave both out.
            s.put("streams", in.optString("streams", "http://radio-api.example/stream/" + id));
            s.put("iconUrl", in.optString("iconUrl", "/files/icons/" + id + ".png"));
            s.put("totalViews", in.getString("totalViews"));
            s.put("rateAvg", in.getString("rateAvg"));
            s.put("totalRate", in.getString("totalRate"));
            s.put("cats", categoryNames.get(in.getString("catsId")));
            s.put("catsId", in.getString("catsId"));
            // The current track defaults to the first playlist title, or to an empty string when
            // the station has none.
            s.put("track", in.optString("track", playlist.isEmpty() ? "" : playlist.get(0)));
            s.put("isOnline", in.optString("isOnline", "1"));
            s.put("lastUpdate", in.getString("lastUpdate"));
            stations.add(s);
            stationsById.put(id, s);
            if (!playlist.isEmpty()) {
                playlists.put(id, playlist);
            }
            // Counts stations per category id, which fills totalStations below.
            counts.merge(in.getString("catsId"), 1, Integer::sum);
        }
        // The dates in the file are moved as a block so that the newest one is 10 minutes before
        // the server start, which keeps "N ... назад" in the Latest row realistic.
        String newest = sorted(stations, "lastUpdate", "desc", "1").getJSONObject(0).getString("lastUpdate");
        long shift = System.currentTimeMillis() - 10 * 60 * 1000 - parseDate(newest);
        for (JSONObject s : stations) {
            s.put("lastUpdate", format(parseDate(s.getString("lastUpdate")) + shift));
        }
        for (int i = 0; i < cats.length(); i++) {
            JSONObject c = cats.getJSONObject(i);
            // A category with no station gets 0; the category objects from the file are changed in
            // place and kept.
            c.put("totalStations", counts.getOrDefault(c.getString("id"), 0));
            categories.add(c);
        }
        JSONArray coverList = data.getJSONArray("covers");
        for (int i = 0; i < coverList.length(); i++) {
            covers.add(coverList.getJSONObject(i));
        }
    }

    private static void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            // Checked before routing, so every path, streams included, refuses a token over plain
            // HTTP with 403.
            if (q.containsKey("token") && !(ex instanceof HttpsExchange)) {
                send(ex, 403, "text/plain", "HTTPS required");
            } else if (path.startsWith("/stream/")) {
                stream(ex, path.substring("/stream/".length()));
            } else if (path.startsWith("/api/")) {
                // api() returns a JSONObject or a JSONArray; its errors still go out with status
                // 200, as an object with an error key.
                send(ex, 200, JSON, api(path.substring("/api/".length()), q).toString());
            } else if (path.equals("/")) {
                send(ex, 200, "text/plain; charset=utf-8", "Треки обновлены: " + startTime + "\nRadioServer stand-in\n");
            } else if (path.equals("/files/timestamp.php")) {
                send(ex, 200, "application/json", new JSONObject().put("date", now()).toString());
            } else if (path.equals("/files/searchcovers.php")) {
                send(ex, 200, JSON, searchCover(q.getOrDefault("query", "")).toString());
            } else if (path.equals("/files/privacy_policy.html")) {
                send(ex, 200, "text/html; charset=utf-8", PRIVACY);
            } else if (path.endsWith(".png") || path.startsWith("/files/uploads/")) {
                send(ex, 200, "image/png", image(path));
            } else {
                send(ex, 404, "text/plain", "Not found");
            }
        } catch (IOException e) {
            // The client went away.
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing ends the response; for a stream, this is reached only once writing fails or
            // the thread is interrupted.
            ex.close();
        }
    }

    /**
     * Static synchronized, so it shares the class lock with start(), stop() and searchCover();
     * that lock serialises every change to users, counters and view counts.
     */
    private static synchronized Object api(String name, Map<String, String> q) throws JSONException {
        String token = q.get("token");
        switch (name) {
            case "categories":
                // A sortType other than desc, or none, sorts ascending; a limit that is missing or
                // not positive returns every item.
                return sorted(categories, q.getOrDefault("sortBy", "id"), q.get("sortType"), q.get("limit"));
            case "stations": {
                List<JSONObject> list = new ArrayList<>();
                // The value of the favorites parameter is used as the token here; an unknown token
                // gets a fresh user with no favourites and so receives the error object.
                if (q.containsKey("favorites")) {
                    // The user's favourites as a flat list (the station screen of the section).
                    for (String id : user(q.get("favorites")).favorites) {
                        list.add(stationsById.get(id));
                    }
                    return list.isEmpty() ? error("Нет избранных станций") : new JSONArray(list);
                }
                for (JSONObject s : stations) {
                    // An empty or missing catId keeps every station; otherwise only exact catsId
                    // matches are kept.
                    if (q.getOrDefault("catId", "").isEmpty() || s.getString("catsId").equals(q.get("catId"))) {
                        list.add(s);
                    }
                }
                return sorted(list, q.getOrDefault("sortBy", "id"), q.get("sortType"), q.get("limit"));
            }
            case "latest":
                return sorted(stations, "lastUpdate", "desc", q.get("limit"));
            case "search": {
                // Matched case-insensitively as a substring of the name, category name and
                // description; an empty query matches nothing.
                String text = q.getOrDefault("query", "").trim().toLowerCase(Locale.ROOT);
                JSONArray found = new JSONArray();
                for (JSONObject s : stations) {
                    String hay = (s.getString("name") + "\n" + s.getString("cats") + "\n" + s.getString("description")).toLowerCase(Locale.ROOT);
                    if (!text.isEmpty() && hay.contains(text)) {
                        found.put(s);
                    }
                }
                return found.length() > 0 ? found : error("Ничего не найдено");
            }
            case "view": {
                JSONObject s = stationsById.get(q.get("id"));
                if (s == null) {
                    return error("station not found");
                }
                // Counts are stored as strings like the other keys, so the value is parsed,
                // incremented and written back; "41" becomes "42".
                s.put("totalViews", String.valueOf(Long.parseLong(s.getString("totalViews")) + 1));
                return new JSONObject().put("id", s.getString("id")).put("totalViews", s.getString("totalViews"));
            }
            case "favorite": {
                if (token == null || token.isEmpty()) {
                    return error("token required");
                }
                User u = user(token);
                // The actions are tried in this order, so a request with both register and add
                // only registers; with none of them, the favourites are listed.
                if (q.containsKey("register")) {
                    if (q.containsKey("email")) {
                        u.email = q.get("email");
                    }
                    return userJson(u).put("success", true);
                } else if (q.containsKey("add")) {
                    // Only known station ids are stored, so the listing below finds each one.
                    if (!stationsById.containsKey(q.get("add"))) {
                        return error("station not found");
                    }
                    u.favorites.add(q.get("add"));
                    return new JSONObject().put("success", true);
                } else if (q.containsKey("del")) {
                    // Removing an id that is not a favourite still reports success.
                    u.favorites.remove(q.get("del"));
                    return new JSONObject().put("success", true);
                }
                JSONArray list = new JSONArray();
                for (String id : u.favorites) {
                    JSONObject s = stationsById.get(id);
                    // Each entry wraps the full station object under the key stationId.
                    list.put(new JSONObject().put("stationId", s == null ? JSONObject.NULL : s));
                }
                return list;
            }
            case "userstation": {
                if (token == null || token.isEmpty()) {
                    return error("token required");
                }
                User u = user(token);
                if (q.containsKey("add")) {
                    // The first station added by anyone gets 10001, the next 10002, whichever user
                    // adds it.
                    String id = String.valueOf(nextUserStationId++);
                    u.userStations.add(new JSONObject().put("stationId", id).put("userToken", token)
                            .put("stationName", q.getOrDefault("name", "")).put("streamUrl", q.getOrDefault("url", ""))
                            .put("icon", "default").put("genre", q.getOrDefault("genre", "")));
                    return new JSONObject().put("success", true).put("stationId", id);
                } else if (q.containsKey("del")) {
                    String id = q.get("del");
                    // Only the caller's own stations are searched, so an id belonging to another
                    // user gives the error.
                    boolean removed = u.userStations.removeIf(s -> s.optString("stationId").equals(id));
                    return removed ? new JSONObject().put("success", true) : error("station not found");
                }
                return new JSONArray(u.userStations);
            }
            case "user":
                if (token == null || token.isEmpty()) {
                    return error("token required");
                }
                return userJson(user(token));
            default:
                return error("unknown method");
        }
    }

    /**
     * Sorts a copy, so the source order stays. Numeric keys compare as numbers, with text that is
     * not a number counting as 0, and every other key compares as case-insensitive text; so
     * totalViews "9" comes before "10", where text order would put "10" first.
     */
    private static JSONArray sorted(List<JSONObject> src, String sortBy, String sortType, String limit) {
        List<JSONObject> list = new ArrayList<>(src);
        Comparator<JSONObject> order;
        if (Arrays.asList("id", "totalViews", "rateAvg", "totalRate", "totalStations").contains(sortBy)) {
            order = Comparator.comparingDouble(o -> number(o.optString(sortBy)));
        } else {
            order = Comparator.comparing(o -> o.optString(sortBy), String.CASE_INSENSITIVE_ORDER);
        }
        list.sort("desc".equalsIgnoreCase(sortType) ? order.reversed() : order);
        // A limit of "2" keeps two items; null, non-numeric text, "0" or a negative number leaves
        // max at 0 or below, which keeps everything.
        int max = (int) number(limit == null ? "" : limit);
        JSONArray out = new JSONArray();
        for (JSONObject o : list) {
            if (max > 0 && out.length() >= max) {
                break;
            }
            out.put(o);
        }
        return out;
    }

    private static double number(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Creates a user the first time a token is seen, numbered 1, 2, 3 in order of first use; it is
     * called only from api(), whose class lock guards the plain HashMap and the counter.
     */
    private static User user(String token) {
        return users.computeIfAbsent(token, t -> {
            User u = new User();
            u.id = nextUserId++;
            u.token = t;
            return u;
        });
    }

    /**
     * favorites is a count, not the ids, and messages is always 0.
     */
    private static JSONObject userJson(User u) throws JSONException {
        return new JSONObject().put("id", u.id).put("token", u.token).put("email", u.email)
                .put("favorites", u.favorites.size()).put("messages", 0);
    }

    private static JSONObject error(String message) throws JSONException {
        return new JSONObject().put("error", message);
    }

    /**
     * The first cover in data order wins. A cover matches when the query contains its artist or
     * title, or when "artist - title" contains the query; the query "artist - song (live)" matches
     * a cover titled "song". An empty query, or no match, gives an empty imageUrl with error "not
     * found".
     */
    private static synchronized JSONObject searchCover(String query) throws JSONException {
        String q = query.trim().toLowerCase(Locale.ROOT);
        for (JSONObject c : covers) {
            String artist = c.getString("artist").toLowerCase(Locale.ROOT);
            String title = c.getString("title").toLowerCase(Locale.ROOT);
            if (!q.isEmpty() && (q.contains(artist) || q.contains(title) || (artist + " - " + title).contains(q))) {
                return new JSONObject().put("imageUrl", c.getString("imageUrl")).put("error", "");
            }
        }
        return new JSONObject().put("imageUrl", "").put("error", "not found");
    }

    /** An endless MP3 stream of silent frames, with ICY metadata blocks when asked for. */
    private static void stream(HttpExchange ex, String id) throws IOException {
        List<String> playlist = playlists.get(id);
        if (playlist == null) {
            send(ex, 404, "text/plain", "Stream not found");
            return;
        }
        JSONObject station = stationsById.get(id);
        // Metadata is sent only when the request carries the header Icy-MetaData: 1.
        boolean icy = "1".equals(ex.getRequestHeaders().getFirst("Icy-MetaData"));
        Headers h = ex.getResponseHeaders();
        h.set("Content-Type", "audio/mpeg");
        h.set("icy-br", "128");
        h.set("icy-name", latin1(station.optString("name")));
        h.set("icy-genre", latin1(station.optString("cats")));
        if (icy) {
            h.set("icy-metaint", String.valueOf(METAINT));
        }
        // A length of 0 makes the JDK server send a chunked body with no fixed end.
        ex.sendResponseHeaders(200, 0);
        OutputStream out = ex.getResponseBody();
        long start = System.currentTimeMillis();
        long sent = 0;
        int framePos = 0;
        int untilMeta = METAINT;
        String lastTitle = null;
        ByteArrayOutputStream chunk = new ByteArrayOutputStream();
        while (true) {
            chunk.reset();
            // Each chunk carries 2048 audio bytes plus any metadata that falls inside it; framePos
            // carries the frame position across chunks, so the frame repeats without a break.
            for (int n = 0; n < 2048; n++) {
                chunk.write(MP3_FRAME[framePos]);
                framePos = (framePos + 1) % MP3_FRAME.length;
                // untilMeta counts audio bytes down from METAINT, so a metadata block follows
                // exactly every 8192 audio bytes, as icy-metaint told the client.
                if (icy && --untilMeta == 0) {
                    untilMeta = METAINT;
                    // The title moves along the playlist every 5 s: 12 s after the start, with
                    // three titles, the index is 12000 / 5000 % 3 = 2.
                    String title = playlist.get((int) ((System.currentTimeMillis() - start) / TITLE_MILLIS % playlist.size()));
                    if (title.equals(lastTitle)) {
                        // A single zero length byte tells the client the title is unchanged.
                        chunk.write(0);
                    } else {
                        byte[] meta = ("StreamTitle='" + title + "';StreamUrl='';").getBytes(StandardCharsets.UTF_8);
                        // The length is sent as a count of 16-byte blocks, with zeros as padding;
                        // the 31-byte text for title ABC gives 2 blocks and 1 zero byte.
                        int blocks = (meta.length + 15) / 16;
                        chunk.write(blocks);
                        chunk.write(meta, 0, meta.length);
                        chunk.write(new byte[blocks * 16 - meta.length], 0, blocks * 16 - meta.length);
                        lastTitle = title;
                    }
                }
            }
            out.write(chunk.toByteArray());
            out.flush();
            sent += 2048;
            // Only bytes beyond the first BURST are paced, at 16 bytes per ms; after 65536 bytes,
            // 32768 / 16 = 2048 ms of audio is due, so at 500 ms elapsed the thread sleeps 1548
            // ms. Metadata bytes are not counted.
            long ahead = (sent - BURST) / BYTES_PER_MS - (System.currentTimeMillis() - start);
            if (ahead > 0) {
                try {
                    Thread.sleep(ahead);
                } catch (InterruptedException e) {
                    // An interrupt ends the stream, and handle() then closes the exchange.
                    return;
                }
            }
        }
    }

    /** One MPEG-1 Layer III frame, 128 kbit/s, 44.1 kHz, all-zero side info and data: silence. */
    private static byte[] silentMp3Frame() {
        // 144 × 128000 / 44100 gives 417 bytes after integer division; every byte after the header
        // stays zero.
        byte[] frame = new byte[144 * 128000 / 44100];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x90;
        frame[3] = (byte) 0xC0;
        return frame;
    }

    /** A 64x64 PNG in one colour derived from the path. */
    private static byte[] image(String path) {
        return images.computeIfAbsent(path, p -> {
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            // Keeps the low 24 bits of the path's hash and sets bits 4 and 5 in every channel, so
            // no channel is below 0x30; a hash ending in 0x102040 gives 0x303070.
            int rgb = (p.hashCode() & 0xFFFFFF) | 0x303030;
            for (int y = 0; y < 64; y++) {
                for (int x = 0; x < 64; x++) {
                    img.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", png);
            } catch (IOException e) {
                // Wrapped because the computeIfAbsent function cannot throw a checked exception.
                throw new UncheckedIOException(e);
            }
            return png.toByteArray();
        });
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            // A pair without = maps its name to an empty string; a repeated name keeps its last
            // value.
            map.put(decode(eq < 0 ? pair : pair.substring(0, eq)), decode(eq < 0 ? "" : pair.substring(eq + 1)));
        }
        return map;
    }

    private static String decode(String s) {
        try {
            // URLDecoder also turns + into a space; a malformed escape leaves the text as it was
            // sent.
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** Header values go out as ISO-8859-1; this makes the wire bytes UTF-8. */
    private static String latin1(String s) {
        // A Cyrillic letter, for example, is two UTF-8 bytes, which become two Latin-1 characters
        // and then go out as those same two bytes.
        return new String(s.getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1);
    }

    private static String now() {
        return format(System.currentTimeMillis());
    }

    private static String format(long millis) {
        // A new formatter on each call, since SimpleDateFormat is not thread-safe and this runs on
        // several threads; like parseDate, it uses the JVM's default time zone.
        return new SimpleDateFormat(DATE_FORMAT, Locale.ROOT).format(new Date(millis));
    }

    private static long parseDate(String date) throws JSONException {
        try {
            return new SimpleDateFormat(DATE_FORMAT, Locale.ROOT).parse(date).getTime();
        } catch (ParseException e) {
            // Reported as a JSONException so that start() handles it together with the other data
            // errors.
            throw new JSONException("bad lastUpdate: " + date);
        }
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // A length of -1 tells the JDK server there is no body; otherwise the exact length is
        // announced before writing.
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }
}
