/*
 * Stand-in for the app's cloud web service, written for this project (it is not that service). An HTTP
 * server on 127.0.0.1 (port 8080 unless told otherwise) that answers service.php?command=..., /help/,
 * /news/index.php?id=, /news/images/<picture>, /apk/K-Now!.apk and /share/<fileidmp3> from the seed data
 * in stubs/web-data/web-data.txt and from what the app sends (favourites, statuses, recordings, kept in
 * memory). Each request is logged in one line to stdout.
 */
package com.talvitix.stubs.web;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Reads seed records from a pipe-separated text file when started, then answers each HTTP request
 * from those records plus maps that earlier requests have filled. start() runs load() before
 * binding the socket, so the news, place and whitelist lists are complete before the first
 * request. handle() and the read-back methods all lock the instance, so a test never reads a map
 * while a request is changing it. Requests to service.php go through params() and command(), which
 * build their JSON text with obj() and reply(); the other paths get HTML from html(), a generated
 * PNG or a zip.
 */
public class WebServiceStub {

    public static final int DEFAULT_PORT = 8080;
    public static final String DEFAULT_DATA = "stubs/web-data/web-data.txt";

    private final int port;
    private final File dataFile;
    private HttpServer server;

    /**
     * Both stay empty if the data file has no "version" line, and the version command then reports
     * empty strings.
     */
    private String versionCode = "", versionName = "";
    private final List<String[]> news = new ArrayList<>();      // id, date, picture, title, text
    private final List<String[]> places = new ArrayList<>();    // serial, name, latitude, longitude
    private final List<String> whitelist = new ArrayList<>();
    /**
     * A LinkedHashSet keeps songs in the order they were added and drops repeats, so adding the
     * same song twice counts once.
     */
    private final Map<String, Set<String>> favourites = new HashMap<>();         // iduser -> song codes
    private final Map<String, String> statuses = new HashMap<>();                // idloginuser -> status
    /**
     * Keyed by fileidmp3. A second insert with the same id replaces the fields but keeps the
     * entry's first position, as LinkedHashMap does.
     */
    private final Map<String, Map<String, String>> recordings = new LinkedHashMap<>(); // fileidmp3 -> fields
    /**
     * handle() appends to this on every request, and nothing clears it, not even a restart.
     */
    private final List<String> requests = new ArrayList<>();

    public WebServiceStub() {
        this(DEFAULT_PORT, new File(DEFAULT_DATA));
    }

    public WebServiceStub(int port, File dataFile) {
        this.port = port;
        this.dataFile = dataFile;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File data = new File(args.length > 1 ? args[1] : DEFAULT_DATA);
        new WebServiceStub(port, data).start();
        System.out.println("[web] listening on http://127.0.0.1:" + port);
    }

    /**
     * A missing or unreadable data file throws here, before any socket is opened.
     */
    public synchronized void start() throws IOException {
        load();
        // A backlog of 0 asks for the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Stops without holding the lock, which a request still being handled waits for. */
    public void stop() {
        HttpServer running;
        synchronized (this) {
            running = server;
            server = null;
        }
        // stop(0) does not wait for open exchanges to finish.
        if (running != null) running.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port;
    }

    // ---- what a test can read back

    public synchronized List<String> favourites(String iduser) {
        Set<String> songs = favourites.get(iduser);
        // Returns a copy, so callers cannot change the stored set. An unknown user gets an empty
        // list.
        return songs == null ? new ArrayList<String>() : new ArrayList<>(songs);
    }

    public synchronized String status(String iduser) {
        return statuses.get(iduser);
    }

    public synchronized List<Map<String, String>> recordings(String iduser) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> r : recordings.values()) {
            // iduser must not be null. Each match is copied, so the caller cannot change the
            // stored recording.
            if (iduser.equals(r.get("idloginuser"))) list.add(new LinkedHashMap<>(r));
        }
        return list;
    }

    /** One line per request received: method, path and parameters. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    // ---- data

    private void load() throws IOException {
        // Clears only the seed lists, so a second load does not duplicate them. Favourites,
        // statuses and recordings survive it.
        news.clear();
        places.clear();
        whitelist.clear();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(dataFile), "UTF-8"))) {
            String line;
            while ((line = in.readLine()) != null) {
                // A line counts as a comment only if "#" is its very first character.
                if (line.trim().isEmpty() || line.startsWith("#")) continue;
                // Splits on a literal pipe. The tag is dropped into rest, so "ktv|K1|Room|1.5|2.5"
                // gives {"K1","Room","1.5","2.5"}. String.split drops trailing empty fields, and a
                // version line needs three fields or it throws.
                String[] f = line.split("\\|");
                String[] rest = new String[f.length - 1];
                System.arraycopy(f, 1, rest, 0, rest.length);
                if (f[0].equals("version")) {
                    versionCode = f[1];
                    versionName = f[2];
                } else if (f[0].equals("news")) {
                    news.add(rest);
                } else if (f[0].equals("ktv")) {
                    places.add(rest);
                } else if (f[0].equals("mac")) {
                    whitelist.add(f[1]);
                }
            }
        }
        // Comparing b to a sorts descending on the date field, compared as plain strings.
        Collections.sort(news, (a, b) -> b[1].compareTo(a[1])); // newest first
    }

    // ---- HTTP

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = params(ex);
            String line = ex.getRequestMethod() + " " + path + " " + p;
            // The request is logged before dispatch, so requests that fail still appear in
            // requests().
            requests.add(line);
            System.out.println("[web] " + line);
            if (path.equals("/service.php")) {
                // Always HTTP 200. Failures are reported only in the JSON status field.
                send(ex, 200, "application/json; charset=UTF-8", command(p).getBytes("UTF-8"));
            } else if (path.equals("/help/")) {
                html(ex, 200, "K-Now! help", "<p>Bind the app to your room: open the menu, choose Bind room and scan the"
                        + " QR code shown on the TV, or type the room code.</p><p>Search songs by title, singer or"
                        + " language, and tap a song to order it.</p><p>Recordings made in the room can be downloaded"
                        + " and shared from My recordings.</p>");
            } else if (path.equals("/news/index.php")) {
                // Fields used: 1 date, 2 picture, 3 title, 4 text. The title is escaped inside
                // html().
                String[] item = newsItem(p.get("id"));
                if (item == null) html(ex, 404, "Not found", "<p>No such news.</p>");
                else html(ex, 200, item[3], "<p>" + esc(item[1]) + "</p><img src=\"images/" + esc(item[2])
                        + "\" alt=\"\"><p>" + esc(item[4]) + "</p>");
            } else if (path.startsWith("/news/images/") && picture(path.substring(13))) {
                send(ex, 200, "image/png", png(path.substring(13)));
            } else if (path.equals("/apk/K-Now!.apk")) {
                send(ex, 200, "application/vnd.android.package-archive", apk());
            } else if (path.startsWith("/share/") && recordings.containsKey(path.substring(7))) {
                Map<String, String> r = recordings.get(path.substring(7));
                html(ex, 200, r.get("title"), "<p>Sung by " + esc(r.get("usernamelogin")) + " on "
                        + esc(r.get("downloaddate")) + "</p>");
            } else {
                send(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
        } finally {
            ex.close();
        }
    }

    private String command(Map<String, String> p) {
        // A missing command reads as "" and ends in the default branch, which replies "error".
        String command = value(p, "command");
        List<String> rows = new ArrayList<>();
        switch (command) {
            case "version":
                rows.add(obj("version_code", versionCode, "version_name", versionName,
                        "url", baseUrl() + "/apk/K-Now!.apk"));
                return reply("ok", "data", rows);
            case "last_news_list":
            case "news_list":
                for (String[] n : news) {
                    rows.add(obj("id", n[0], "title", n[3], "date", n[1], "picture", n[2]));
                    // last_news_list stops after the first row, which is the newest item after the
                    // sort in load(). With no news it returns an empty list.
                    if (command.equals("last_news_list")) break;
                }
                return reply("ok", "data", rows);
            case "getList_mac_addr":
                for (String mac : whitelist) rows.add(obj("mac_addr", mac));
                return reply("ok", "data_whitelist", rows);
            case "getNameKTV":
                for (String[] k : places) {
                    // Matches the serial exactly. Places that share a serial are each returned.
                    if (k[0].equals(value(p, "key"))) rows.add(place(k));
                }
                return reply(rows.isEmpty() ? "not_found" : "ok", "data", rows);
            case "getNameKTVLatLon":
                // Unparsable coordinates, or no places at all, give null and an "error" reply.
                String[] nearest = nearest(value(p, "lat"), value(p, "lon"));
                if (nearest == null) return reply("error", "data", rows);
                rows.add(place(nearest));
                return reply("ok", "data", rows);
            case "insertFavorits":
                if (value(p, "iduser").isEmpty() || value(p, "idsong").isEmpty()) return reply("error", "data", rows);
                // The user's set is created on their first insert.
                if (!favourites.containsKey(value(p, "iduser"))) favourites.put(value(p, "iduser"), new LinkedHashSet<String>());
                favourites.get(value(p, "iduser")).add(value(p, "idsong"));
                return reply("ok", "data", rows);
            case "deleteFavorits":
                if (value(p, "iduser").isEmpty()) return reply("error", "data", rows);
                // Removes every favourite of the user, not one song.
                favourites.remove(value(p, "iduser"));
                return reply("ok", "data", rows);
            case "getCountFavorits":
                // Goes through favourites(), so an unknown user counts 0.
                rows.add(obj("total_song", String.valueOf(favourites(value(p, "iduser")).size())));
                return reply("ok", "data", rows);
            case "insertStatusUser":
                if (value(p, "idloginuser").isEmpty()) return reply("error", "data", rows);
                // The app sends "@21320212@" in place of spaces, and it is turned back into spaces
                // here.
                statuses.put(value(p, "idloginuser"), value(p, "statusMessage").replace("@21320212@", " "));
                return reply("ok", "data", rows);
            case "insertRecording":
                if (value(p, "idloginuser").isEmpty() || value(p, "fileidmp3").isEmpty()) return reply("error", "data", rows);
                Map<String, String> r = new LinkedHashMap<>();
                // Stores every parameter except command, with "@123@" turned back into spaces.
                // This includes idloginuser, which deleteRecording later checks.
                for (Map.Entry<String, String> e : p.entrySet()) {
                    if (!e.getKey().equals("command")) r.put(e.getKey(), e.getValue().replace("@123@", " "));
                }
                recordings.put(r.get("fileidmp3"), r);
                return reply("ok", "data", rows);
            case "getFileExistRecording":
                return reply(recordings.containsKey(value(p, "fileidmp3")) ? "ok" : "not_found", "data", rows);
            case "getLinkShareRecording":
                if (!recordings.containsKey(value(p, "fileidmp3"))) return reply("not_found", "data", rows);
                rows.add(obj("tinyurl", baseUrl() + "/share/" + value(p, "fileidmp3")));
                return reply("ok", "data", rows);
            case "deleteRecording":
                Map<String, String> old = recordings.get(value(p, "fileidmp3"));
                // Only the owner may delete: iduser must equal the stored idloginuser, which is
                // always present because insertRecording requires it.
                if (old == null || !old.get("idloginuser").equals(value(p, "iduser"))) return reply("not_found", "data", rows);
                recordings.remove(value(p, "fileidmp3"));
                return reply("ok", "data", rows);
            default:
                return reply("error", "data", rows);
        }
    }

    private String[] newsItem(String id) {
        for (String[] n : news) {
            if (n[0].equals(id)) return n;
        }
        return null;
    }

    private boolean picture(String name) {
        for (String[] n : news) {
            if (n[2].equals(name)) return true;
        }
        return false;
    }

    private String[] nearest(String lat, String lon) {
        try {
            // Flat approximation: the longitude difference is scaled by cos(latitude). At latitude
            // 60 a place 1° east counts as 0.5 away and a place 1° north as 1. Squared distances
            // are compared, so no square root is taken.
            double la = Double.parseDouble(lat), lo = Double.parseDouble(lon), best = Double.MAX_VALUE;
            String[] found = null;
            for (String[] k : places) {
                double dy = Double.parseDouble(k[2]) - la;
                double dx = (Double.parseDouble(k[3]) - lo) * Math.cos(Math.toRadians(la));
                // Strict less-than: on a tie, the place listed first wins.
                if (dx * dx + dy * dy < best) {
                    best = dx * dx + dy * dy;
                    found = k;
                }
            }
            return found;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String place(String[] k) {
        return obj("nama_client", k[1], "latitude", k[2], "longitude", k[3]);
    }

    // ---- request and reply helpers

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        // Query parameters are read first. A form body is parsed next and overwrites keys that are
        // also in the query.
        parse(ex.getRequestURI().getRawQuery(), p);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        copy(ex.getRequestBody(), body);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        // startsWith still matches a "; charset=..." suffix. A body of any other type is read and
        // then ignored.
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) parse(body.toString("UTF-8"), p);
        return p;
    }

    private static void parse(String query, Map<String, String> p) {
        if (query == null) return;
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            // A pair without "=" maps to "". For a repeated key, the last one wins.
            p.put(decode(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : decode(pair.substring(i + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            // A malformed percent escape keeps the raw text instead of failing the request.
            return s;
        }
    }

    private static String value(Map<String, String> p, String key) {
        return p.containsKey(key) ? p.get(key) : "";
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
    }

    /** JSON text with every character outside printable ASCII escaped, so any decoding of the bytes reads it right. */
    private static String q(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20 || c > 0x7e) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return b.append('"').toString();
    }

    private static String obj(String... kv) {
        StringBuilder b = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2) {
            // Takes keys and values in alternating order, so an odd count throws. obj("a","b")
            // gives {"a":"b"}.
            b.append(i == 0 ? "" : ",").append(q(kv[i])).append(':').append(q(kv[i + 1]));
        }
        return b.append('}').toString();
    }

    private static String reply(String status, String listName, List<String> rows) {
        // reply("ok","data",[]) gives {"status":"ok","data":[]}. The rows are already JSON objects
        // and are joined as they are.
        return "{\"status\":" + q(status) + "," + q(listName) + ":[" + String.join(",", rows) + "]}";
    }

    private static String esc(String s) {
        // "&" is replaced first, so the entities added by the later replacements are not escaped
        // again. Null becomes "".
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void html(HttpExchange ex, int code, String title, String body) throws IOException {
        // Only the title is escaped here. The body is inserted as it is, so callers escape its
        // dynamic parts themselves.
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>" + body + "</body></html>";
        send(ex, code, "text/html; charset=UTF-8", page.getBytes("UTF-8"));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // The length is known in advance, so the response is sent with a fixed length.
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
    }

    private static byte[] png(String name) throws IOException {
        BufferedImage img = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        // Masking each channel to at most 0xbf and then OR-ing in 0x40 keeps it between 0x40 and
        // 0xff. A given name always gets the same colour.
        g.setColor(new Color(0x404040 | (name.hashCode() & 0xbfbfbf)));
        g.fillRect(0, 0, 160, 90);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** A placeholder for the offered update: a zip (as an APK is) holding one text entry. */
    private byte[] apk() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("placeholder.txt"));
            // The version comes from the data file, or is empty if the file has no version line.
            zip.write(("Placeholder for version " + versionName + " (" + versionCode + ") from the web-service stand-in.\n").getBytes("UTF-8"));
            zip.closeEntry();
        }
        return out.toByteArray();
    }
}
