/*
 * Serves the catalogue from data.json to HTTP requests, and every exchange goes through handle,
 * which picks a branch by path and always closes the exchange. API posts are Base64-decoded into
 * JSON, checked for a salt and dispatched on method_name by answer. Helpers such as where, page
 * and newestFirst select the raw catalogue records, and songs, albums and the other item builders
 * join them by id to their album, artist and category and turn image names into absolute URLs.
 * Audio and images are generated from the hash code of the id or name, so a given request always
 * gets the same bytes. The server's threads are daemons, so a running server never keeps the JVM
 * alive.
 */
package server;

/*
 * Stand-in for the app's backend server (what AppState.speedApiUrl points at). It is not app code:
 * the start command and the tests run it on a free 127.0.0.1 port and point the app at baseUrl().
 * Its catalogue is data.json beside this file (categories, artists, albums, songs, banners,
 * playlists, the app's details); the images and song audio it names are made here.
 *
 * REQUEST  POST /speed_api.php, urlencoded form field "data" = Base64 of
 *          {"salt": "0".."899", "method_name": "...", "page": n, "limit": "30",
 *           "user_id", "artist_id", "search_text", "search_type", "cat_id", "album_id",
 *           "banner_id", "playlist_id"}
 *          page >= 1 gives that page of `limit` items (30 when absent) and an empty list past the
 *          end; page 0 gives the whole list. search_text may carry "%20" for spaces.
 *
 * ANSWER   {"status": "1", "message": "ok", "info": "", <content>}
 *          status "1": answered; "0": not answered (unknown method_name, unreadable request), with
 *          the reason in info.
 *          message "-1" (with status "1"): unauthorised - the salt is missing or not a number
 *          0-899; info says why, and there is no content.
 *          content, by method_name:
 *            "items": [album]    album_list, album_list_home (page 0: the first 10),
 *                                artist_album_list (artist_id), cat_id_by_album (cat_id),
 *                                song_search with search_type "album" (search_text)
 *            "items": [artist]   artist_list, song_search with search_type "artist"
 *            "items": [category] cat_list
 *            "items": [playlist] playlist (a playlist is shaped like an album)
 *            "items": [song]     latest (newest first), song_search_my (search_text in the title
 *                                or artist), album_songs (album_id), artist_songs (artist_id),
 *                                cat_songs (cat_id), banner_songs (banner_id),
 *                                playlist_songs (playlist_id)
 *            "home": {"banners": [banner], "trending_songs": [song], "latest_songs": [song],
 *                     "new_albums": [album], "artists": [artist]}            home
 *            "app": {"app_name", "app_logo" (an image url), "app_version", "company",
 *                    "email", "website", "contact", "description"}             app_details
 *          song     {"id", "title", "url", "image", "thumb", "duration", "artist", "album",
 *                    "category_id", "category_name", "rating", "views", "downloads"}
 *          album    {"id", "name", "image", "thumb", "artist"}
 *          artist   {"id", "name", "image", "thumb"}
 *          category {"id", "name", "image"}
 *          banner   {"id", "name", "description", "image", "songs": [song]}
 *          playlist {"id", "name", "image", "thumb", "artist": its description}
 *          Every url, image and thumb is absolute, on this server.
 *
 * GET /audio/<id>.mp3   the song's audio: 16-28 KB of bytes fixed by the id
 * GET /img/<name>.png   a 48x48 PNG in two shades of a colour fixed by the name
 */

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class BackendServer {

    private static final int DEFAULT_PAGE_SIZE = 30;
    private static final int HOME_ROW = 10;

    private final JsonObject data;
    private final String baseUrl;

    private BackendServer(HttpServer http, JsonObject data) {
        this.data = data;
        this.baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    // Starts the server on a free port of 127.0.0.1
    public static BackendServer start() {
        try {
            JsonObject data = JsonParser.parseString(readData()).getAsJsonObject();
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            BackendServer server = new BackendServer(http, data);
            http.createContext("/", server::handle);
            http.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend-server");
                t.setDaemon(true);
                return t;
            }));
            http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("backend server did not start", e);
        }
    }

    public String baseUrl() {
        return baseUrl;
    }

    // ---- data file --------------------------------------------------------------------------

    // data.json, copied beside this class onto the class path by the build
    private static String readData() throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream("data.json")) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    // ---- HTTP -------------------------------------------------------------------------------

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/speed_api.php") && exchange.getRequestMethod().equals("POST")) {
                byte[] body = exchange.getRequestBody().readAllBytes();
                JsonObject answer = answer(formData(body));
                send(exchange, 200, "application/json; charset=utf-8",
                        new GsonBuilder().disableHtmlEscaping().create().toJson(answer).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/audio/") && path.endsWith(".mp3")) {
                String id = path.substring("/audio/".length(), path.length() - ".mp3".length());
                if (find("songs", id) == null) {
                    send(exchange, 404, "text/plain", "no such song".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "audio/mpeg", audio(id));
                }
            } else if (path.startsWith("/img/") && path.endsWith(".png")) {
                String name = path.substring("/img/".length(), path.length() - ".png".length());
                send(exchange, 200, "image/png", png(name));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // The "data" field of an urlencoded form; null when there is none
    private static String formData(byte[] body) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals("data")) {
                try {
                    return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                } catch (IllegalArgumentException e) {
                    return null;
                }
            }
        }
        return null;
    }

    // ---- the API ----------------------------------------------------------------------------

    private JsonObject answer(String field) {
        JsonObject request;
        try {
            String json = new String(Base64.getMimeDecoder().decode(field.trim()), StandardCharsets.UTF_8);
            request = JsonParser.parseString(json).getAsJsonObject();
        } catch (Exception e) {
            return status("0", "bad request", "The request has no readable data field.");
        }
        if (!validSalt(text(request, "salt"))) {
            return status("1", "-1", "This request is not authorised: it carries no valid salt.");
        }
        String method = text(request, "method_name");
        int page = number(request, "page", 0);
        int limit = number(request, "limit", DEFAULT_PAGE_SIZE);
        if (limit <= 0) {
            limit = DEFAULT_PAGE_SIZE;
        }
        JsonObject answer = status("1", "ok", "");
        switch (method) {
            case "home": {
                JsonObject home = new JsonObject();
                JsonArray banners = new JsonArray();
                for (JsonElement b : list("banners")) {
                    banners.add(banner(b.getAsJsonObject()));
                }
                home.add("banners", banners);
                List<JsonObject> trending = list("songs");
                trending.sort(Comparator.comparingLong((JsonObject s) -> Long.parseLong(text(s, "views"))).reversed());
                home.add("trending_songs", songs(trending.subList(0, Math.min(HOME_ROW, trending.size()))));
                List<JsonObject> latest = newestFirst(list("songs"));
                home.add("latest_songs", songs(latest.subList(0, Math.min(HOME_ROW, latest.size()))));
                List<JsonObject> albums = newestFirst(list("albums"));
                home.add("new_albums", albums(albums.subList(0, Math.min(HOME_ROW, albums.size()))));
                List<JsonObject> artists = list("artists");
                home.add("artists", artists(artists.subList(0, Math.min(HOME_ROW, artists.size()))));
                answer.add("home", home);
                return answer;
            }
            case "album_list_home": {
                List<JsonObject> albums = list("albums");
                if (page <= 0) {
                    albums = albums.subList(0, Math.min(HOME_ROW, albums.size()));
                }
                answer.add("items", albums(page(albums, page, limit)));
                return answer;
            }
            case "album_list":
                answer.add("items", albums(page(list("albums"), page, limit)));
                return answer;
            case "artist_list":
                answer.add("items", artists(page(list("artists"), page, limit)));
                return answer;
            case "artist_album_list":
                answer.add("items", albums(page(where(list("albums"), "artist_id", text(request, "artist_id")), page, limit)));
                return answer;
            case "cat_list":
                answer.add("items", categories(page(list("categories"), page, limit)));
                return answer;
            case "cat_id_by_album":
                answer.add("items", albums(page(where(list("albums"), "cat_id", text(request, "cat_id")), page, limit)));
                return answer;
            case "latest":
                answer.add("items", songs(page(newestFirst(list("songs")), page, limit)));
                return answer;
            case "song_search_my": {
                String query = search(request);
                List<JsonObject> found = new ArrayList<>();
                for (JsonObject s : list("songs")) {
                    if (contains(text(s, "title"), query) || contains(artistName(text(s, "artist_id")), query)) {
                        found.add(s);
                    }
                }
                answer.add("items", songs(page(found, page, limit)));
                return answer;
            }
            case "song_search": {
                String query = search(request);
                boolean artists = text(request, "search_type").equals("artist");
                List<JsonObject> found = new ArrayList<>();
                for (JsonObject o : list(artists ? "artists" : "albums")) {
                    if (contains(text(o, "name"), query)) {
                        found.add(o);
                    }
                }
                answer.add("items", artists ? artists(page(found, page, limit)) : albums(page(found, page, limit)));
                return answer;
            }
            case "playlist": {
                JsonArray items = new JsonArray();
                for (JsonObject p : page(list("playlists"), page, limit)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", text(p, "id"));
                    o.addProperty("name", text(p, "name"));
                    o.addProperty("image", image(text(p, "image")));
                    o.addProperty("thumb", image(text(p, "image")));
                    o.addProperty("artist", text(p, "description"));
                    items.add(o);
                }
                answer.add("items", items);
                return answer;
            }
            case "album_songs":
                answer.add("items", songs(page(where(list("songs"), "album_id", text(request, "album_id")), page, limit)));
                return answer;
            case "artist_songs":
                answer.add("items", songs(page(where(list("songs"), "artist_id", text(request, "artist_id")), page, limit)));
                return answer;
            case "cat_songs":
                answer.add("items", songs(page(where(list("songs"), "cat_id", text(request, "cat_id")), page, limit)));
                return answer;
            case "banner_songs":
                answer.add("items", songs(page(songsOf(find("banners", text(request, "banner_id"))), page, limit)));
                return answer;
            case "playlist_songs":
                answer.add("items", songs(page(songsOf(find("playlists", text(request, "playlist_id"))), page, limit)));
                return answer;
            case "app_details":
                JsonObject app = data.getAsJsonObject("app").deepCopy();
                app.addProperty("app_logo", image(text(app, "app_logo")));
                answer.add("app", app);
                return answer;
            default:
                return status("0", "unknown method", "No method named \"" + method + "\".");
        }
    }

    private static JsonObject status(String status, String message, String info) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        o.addProperty("info", info);
        return o;
    }

    // A salt as Md5Helper makes it: a plain decimal number from 0 to 899
    private static boolean validSalt(String salt) {
        if (!salt.matches("0|[1-9][0-9]{0,2}")) {
            return false;
        }
        return Integer.parseInt(salt) <= 899;
    }

    private static String search(JsonObject request) {
        String query = text(request, "search_text");
        try {
            query = URLDecoder.decode(query, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException ignored) {
        }
        return query.trim().toLowerCase(Locale.ROOT);
    }

    private static boolean contains(String text, String query) {
        return !query.isEmpty() && text.toLowerCase(Locale.ROOT).contains(query);
    }

    private static String text(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int number(JsonObject o, String name, int fallback) {
        try {
            return Integer.parseInt(text(o, name).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    // Page n (from 1) of `size` items; page 0 or less is the whole list
    private static List<JsonObject> page(List<JsonObject> all, int page, int size) {
        if (page <= 0) {
            return all;
        }
        int from = (page - 1) * size;
        if (from >= all.size()) {
            return new ArrayList<>();
        }
        return all.subList(from, Math.min(from + size, all.size()));
    }

    private List<JsonObject> list(String name) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray(name)) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    private static List<JsonObject> where(List<JsonObject> all, String field, String value) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject o : all) {
            if (text(o, field).equals(value)) {
                found.add(o);
            }
        }
        return found;
    }

    private static List<JsonObject> newestFirst(List<JsonObject> all) {
        all.sort(Comparator.comparingInt((JsonObject o) -> Integer.parseInt(text(o, "id"))).reversed());
        return all;
    }

    private JsonObject find(String list, String id) {
        for (JsonObject o : list(list)) {
            if (text(o, "id").equals(id)) {
                return o;
            }
        }
        return null;
    }

    private List<JsonObject> songsOf(JsonObject holder) {
        List<JsonObject> songs = new ArrayList<>();
        if (holder != null) {
            for (JsonElement id : holder.getAsJsonArray("song_ids")) {
                JsonObject s = find("songs", id.getAsString());
                if (s != null) {
                    songs.add(s);
                }
            }
        }
        return songs;
    }

    private String artistName(String id) {
        return text(find("artists", id), "name");
    }

    private String image(String name) {
        return baseUrl + "img/" + name + ".png";
    }

    // ---- answer items -----------------------------------------------------------------------

    private JsonArray songs(List<JsonObject> songs) {
        JsonArray array = new JsonArray();
        for (JsonObject s : songs) {
            JsonObject album = find("albums", text(s, "album_id"));
            JsonObject o = new JsonObject();
            o.addProperty("id", text(s, "id"));
            o.addProperty("title", text(s, "title"));
            o.addProperty("url", baseUrl + "audio/" + text(s, "id") + ".mp3");
            o.addProperty("image", image(text(album, "image")));
            o.addProperty("thumb", image(text(album, "image")));
            o.addProperty("duration", text(s, "duration"));
            o.addProperty("artist", artistName(text(s, "artist_id")));
            o.addProperty("album", text(album, "name"));
            o.addProperty("category_id", text(s, "cat_id"));
            o.addProperty("category_name", text(find("categories", text(s, "cat_id")), "name"));
            o.addProperty("rating", text(s, "rating"));
            o.addProperty("views", text(s, "views"));
            o.addProperty("downloads", text(s, "downloads"));
            array.add(o);
        }
        return array;
    }

    private JsonArray albums(List<JsonObject> albums) {
        JsonArray array = new JsonArray();
        for (JsonObject a : albums) {
            JsonObject o = new JsonObject();
            o.addProperty("id", text(a, "id"));
            o.addProperty("name", text(a, "name"));
            o.addProperty("image", image(text(a, "image")));
            o.addProperty("thumb", image(text(a, "image")));
            o.addProperty("artist", artistName(text(a, "artist_id")));
            array.add(o);
        }
        return array;
    }

    private JsonArray artists(List<JsonObject> artists) {
        JsonArray array = new JsonArray();
        for (JsonObject a : artists) {
            JsonObject o = new JsonObject();
            o.addProperty("id", text(a, "id"));
            o.addProperty("name", text(a, "name"));
            o.addProperty("image", image(text(a, "image")));
            o.addProperty("thumb", image(text(a, "image")));
            array.add(o);
        }
        return array;
    }

    private JsonArray categories(List<JsonObject> categories) {
        JsonArray array = new JsonArray();
        for (JsonObject c : categories) {
            JsonObject o = new JsonObject();
            o.addProperty("id", text(c, "id"));
            o.addProperty("name", text(c, "name"));
            o.addProperty("image", image(text(c, "image")));
            array.add(o);
        }
        return array;
    }

    private JsonObject banner(JsonObject b) {
        JsonObject o = new JsonObject();
        o.addProperty("id", text(b, "id"));
        o.addProperty("name", text(b, "name"));
        o.addProperty("description", text(b, "description"));
        o.addProperty("image", image(text(b, "image")));
        o.add("songs", songs(songsOf(b)));
        return o;
    }

    // ---- media ------------------------------------------------------------------------------

    // The song's audio: bytes from a generator seeded by the id, 16 KB plus 4 KB per (id mod 4)
    static byte[] audio(String id) {
        int seed = id.hashCode();
        byte[] bytes = new byte[16384 + 4096 * Math.floorMod(seed, 4)];
        long x = seed & 0xffffffffL;
        for (int i = 0; i < bytes.length; i++) {
            x = (x * 1103515245L + 12345L) & 0x7fffffffL;
            bytes[i] = (byte) (x >> 16);
        }
        return bytes;
    }

    // A 48x48 RGB PNG: the top in a colour fixed by the name, the bottom in a darker shade of it
    static byte[] png(String name) throws IOException {
        int size = 48;
        int h = name.hashCode();
        int r = 64 + Math.floorMod(h, 192), g = 64 + Math.floorMod(h >> 8, 192), b = 64 + Math.floorMod(h >> 16, 192);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            raw.write(0);
            int k = y < size / 2 ? 1 : 2;
            for (int x = 0; x < size; x++) {
                raw.write(r / k);
                raw.write(g / k);
                raw.write(b / k);
            }
        }
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (DeflaterOutputStream out = new DeflaterOutputStream(zipped)) {
            out.write(raw.toByteArray());
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size)
                .put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(png, "IDAT", zipped.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] content) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        png.write(ByteBuffer.allocate(4).putInt(content.length).array());
        png.write(typeBytes);
        png.write(content);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(content);
        png.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
