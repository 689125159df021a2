/*
 * Stand-in for the KTV (karaoke) machine, written for this project from the app's side of the
 * protocol (socket/UDPClient and its callers). It answers the app's UDP requests on 7001 (reply to
 * the sender's :7002) and 7901 (reply to :7900) from the state it keeps (song queue, played list,
 * song playing, recordings), and serves /tmp/info/ (catalogue and recordings) over FTP.
 *
 * Settings (system properties): ktv.host=127.0.0.1, ktv.room.code=123456,
 * ktv.mac=02:00:00:4B:54:56, ktv.serial=KTV00001, ktv.udp.port=7001, ktv.udp.reply.port=7002,
 * ktv.conv.port=7901, ktv.conv.reply.port=7900, ktv.reply.delay=200 (ms), ktv.ftp.port=21,
 * ktv.ftp.user=ktvftp, ktv.ftp.password=ktvftp123, ktv.catalogue=src/main/assets/db,
 * ktv.data=stubs/ktv-data (extra songs, recordings), ktv.home=target/ktv-machine (FTP home).
 */
package com.talvitix.stubs.ktv;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.ConcurrentLoginPermission;
import org.apache.ftpserver.usermanager.impl.TransferRatePermission;

public class KtvMachine {

    private static final Charset GB18030 = Charset.forName("GB18030");
    /**
     * Every song counts as this many seconds long and nothing is really played, so the length and
     * progress answers come from this figure and the clock, not from the song itself.
     */
    private static final double SONG_LENGTH = 240.0;

    private final String host = System.getProperty("ktv.host", "127.0.0.1");
    private final String roomCode = System.getProperty("ktv.room.code", "123456");
    private final String mac = System.getProperty("ktv.mac", "02:00:00:4B:54:56");
    private final String serial = System.getProperty("ktv.serial", "KTV00001");
    private final int udpPort = Integer.getInteger("ktv.udp.port", 7001);
    private final int udpReplyPort = Integer.getInteger("ktv.udp.reply.port", 7002);
    private final int convPort = Integer.getInteger("ktv.conv.port", 7901);
    private final int convReplyPort = Integer.getInteger("ktv.conv.reply.port", 7900);
    private final int replyDelay = Integer.getInteger("ktv.reply.delay", 200);
    private final int ftpPort = Integer.getInteger("ktv.ftp.port", 21);
    private final String ftpUser = System.getProperty("ktv.ftp.user", "ktvftp");
    private final String ftpPassword = System.getProperty("ktv.ftp.password", "ktvftp123");
    private final Path catalogue = Paths.get(System.getProperty("ktv.catalogue", "src/main/assets/db"));
    private final Path data = Paths.get(System.getProperty("ktv.data", "stubs/ktv-data"));
    private final Path home = Paths.get(System.getProperty("ktv.home", "target/ktv-machine"));
    private final Path info = home.resolve("tmp/info");

    private final List<DatagramSocket> sockets = new ArrayList<>();
    private final List<Thread> threads = new ArrayList<>();
    private FtpServer ftp;

    // the machine's state
    private final Map<String, String[]> songs = new HashMap<>();
    private final List<String> recordings = new ArrayList<>();
    private final List<String> queue = new ArrayList<>();
    private final List<String> played = new ArrayList<>();
    private final Map<String, Integer> requests = new LinkedHashMap<>();
    private final Map<String, Integer> levels = new HashMap<>();
    private final Set<String> unanswered = new HashSet<>();
    private String playing;
    private String tvText;
    private double position;
    private long since;
    private boolean paused, yc, halted;

    public static void main(String[] args) throws Exception {
        KtvMachine machine = new KtvMachine();
        machine.start();
        System.out.println("KTV machine stand-in running, room code " + machine.roomCode + " (Ctrl-C stops it)");
        Thread.currentThread().join();
    }

    public synchronized void start() throws Exception {
        prepareHome();
        queue.clear(); played.clear(); requests.clear(); levels.clear(); unanswered.clear();
        playing = null; tvText = null; position = 0;
        paused = yc = halted = false;
        startFtp();
        listen(udpPort, udpReplyPort);
        listen(convPort, convReplyPort);
    }

    public void stop() throws InterruptedException {
        for (DatagramSocket socket : sockets) socket.close();
        for (Thread thread : threads) { thread.interrupt(); thread.join(); }
        sockets.clear();
        threads.clear();
        if (ftp != null) ftp.stop();
        ftp = null;
    }

    public synchronized List<String> queue() { return new ArrayList<>(queue); }
    public synchronized List<String> played() { return new ArrayList<>(played); }
    public synchronized String playing() { return playing; }
    public synchronized String lastTvText() { return tvText; }
    public synchronized int requests(String command) { return requests.getOrDefault(command, 0); }
    /** Leaves these commands unanswered, as a machine that misses them; with none, answers all again. */
    public synchronized void ignore(String... commands) {
        unanswered.clear();
        unanswered.addAll(Arrays.asList(commands));
    }
    public synchronized List<String> recordings() {
        List<String> names = new ArrayList<>();
        for (String line : recordings) names.add(line.split("\t")[7]);
        return names;
    }

    /** UDPClient's md5 rule: the first 8 hex characters of MD5(s + salt). */
    static String md5(String s) throws Exception {
        String salt = "MD5_SALT_PLACEHOLDER";
        byte[] digest = MessageDigest.getInstance("MD5").digest((s + salt).getBytes());
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) hex.append(String.format("%02x", b & 0xFF));
        return hex.substring(0, 8);
    }

    /** Fresh FTP home: the catalogue (plus the extra songs) and the recordings in tmp/info/. */
    private void prepareHome() throws IOException {
        if (Files.exists(home)) {
            try (Stream<Path> files = Files.walk(home)) {
                for (Path p : (Iterable<Path>) files.sorted(Comparator.reverseOrder())::iterator) Files.delete(p);
            }
        }
        Files.createDirectories(info);
        Files.copy(catalogue.resolve("kone.sql"), info.resolve("kone.sql"));
        Files.copy(catalogue.resolve("singer.dat"), info.resolve("singer.dat"));
        Files.copy(catalogue.resolve("song.dat"), info.resolve("song.dat"));
        if (Files.exists(data.resolve("song-new.dat")))
            Files.write(info.resolve("song.dat"), Files.readAllBytes(data.resolve("song-new.dat")),
                    java.nio.file.StandardOpenOption.APPEND);
        songs.clear();
        for (String row : Files.readAllLines(info.resolve("song.dat"), GB18030)) {
            String[] f = row.split("\t", -1);
            if (f.length >= 11) songs.put(f[0], f);
        }
        recordings.clear();
        SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd"), time = new SimpleDateFormat("HH:mm");
        for (String rec : Files.readAllLines(data.resolve("recordings.txt"))) {
            String[] r = rec.split("\t");
            String[] song = songs.get(r[1]);
            Path mp3 = info.resolve(r[0] + "_000.mp3");
            Files.copy(data.resolve(r[0] + "_000.mp3"), mp3);
            Date made = new Date(Files.getLastModifiedTime(mp3).toMillis());
            // code, date, title, singer, time, mp3 bytes, track, name ('/' is written '@')
            recordings.add(r[1] + "\t" + date.format(made) + "\t" + song[2].replace("/", "@") + "\t"
                    + song[7].replace("/", "@") + "\t" + time.format(made) + "\t" + Files.size(mp3) + "\t000\t" + r[0]);
        }
    }

    private void startFtp() throws Exception {
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress(host);
        listener.setPort(ftpPort);
        factory.addListener("default", listener.createListener());
        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        BaseUser user = new BaseUser();
        user.setName(ftpUser);
        user.setPassword(ftpPassword);
        user.setHomeDirectory(home.toAbsolutePath().toString());
        user.setAuthorities(List.of(new ConcurrentLoginPermission(0, 0), new TransferRatePermission(0, 0)));
        users.save(user);
        factory.setUserManager(users);
        ftp = factory.createServer();
        ftp.start();
    }

    private void listen(int port, int replyPort) throws IOException {
        DatagramSocket socket = new DatagramSocket(new InetSocketAddress(host, port));
        Thread thread = new Thread(() -> {
            byte[] buffer = new byte[4096];
            while (!socket.isClosed()) {
                try {
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    socket.receive(packet);
                    String request = new String(buffer, 0, packet.getLength(), GB18030);
                    String reply = answer(request);
                    System.out.println("ktv :" + port + " < " + show(request) + (reply == null ? "  (no reply)" : "  > :" + replyPort + " " + show(reply)));
                    if (reply == null) continue;
                    // the app binds its reply port only after sending
                    Thread.sleep(replyDelay);
                    byte[] bytes = reply.getBytes(request.endsWith("#GET_RECLIST") ? GB18030 : StandardCharsets.UTF_8);
                    socket.send(new DatagramPacket(bytes, bytes.length, packet.getAddress(), replyPort));
                } catch (IOException | InterruptedException e) {
                    if (!socket.isClosed()) e.printStackTrace();
                }
            }
        }, "ktv-udp-" + port);
        thread.setDaemon(true);
        sockets.add(socket);
        threads.add(thread);
        thread.start();
    }

    private static String show(String s) {
        return s.replace("\t", " ").replace("\n", "|");
    }

    private static String key(String command) {
        int i = command.indexOf("==>");
        if (i >= 0) return command.substring(0, i + 3);
        i = command.indexOf('#');
        return i >= 0 ? command.substring(0, i) : command;
    }

    /** The reply to one request, or null for none (wrong passcode, text message, machine off, ignored). */
    synchronized String answer(String request) throws IOException {
        if (halted) return null;
        int hash = request.indexOf('#');
        String pass = hash < 0 ? "" : request.substring(0, hash);
        String command = hash < 0 ? request : request.substring(hash + 1);
        if (request.equals("GET_KONE_CODE") || request.startsWith("GET_WIFI_CODE#")) {
            requests.merge(key(request), 1, Integer::sum);
            if (request.equals("GET_KONE_CODE")) return roomCode;
            return command.equals(roomCode) ? host + "#" + udpPort : "GOT_GET_WIFI_CODE";
        }
        requests.merge(key(command), 1, Integer::sum);
        try {
            if (!pass.equals(md5(roomCode))) return null;
        } catch (Exception e) {
            throw new IOException(e);
        }
        return unanswered.contains(command) ? null : command(command);
    }

    private String command(String c) throws IOException {
        if (c.startsWith("0013#")) {
            tvText = c.substring(5);
            System.out.println("ktv TV shows: " + tvText);
            return null;
        }
        if (c.startsWith("ADD==>") || c.startsWith("INSERT==>")) {
            boolean front = c.startsWith("INSERT==>");
            String[] f = c.substring(c.indexOf("==>") + 3).replace("\n", "").split("\t", -1);
            String entry = f.length >= 8 && recordings().contains(f[7]) ? f[7] + "_000.mp3"
                    : songs.containsKey(f[0]) ? f[0] : null;
            String name = front ? "INSERT" : "ADD";
            if (entry == null) return name + "_FAILED";
            queue.add(front ? 0 : queue.size(), entry);
            return name + "_OK";
        }
        if (c.startsWith("PRIORTY==>")) {
            String code = c.substring(10).trim();
            if (!queue.remove(code)) return "PRIORTY_FAILED";
            queue.add(0, code);
            return "PRIORTY_OK";
        }
        if (c.startsWith("DELETE==>")) {
            return queue.remove(c.substring(9).trim()) ? "DELETE_OK" : "DELETE_FAILED";
        }
        if (c.startsWith("DEL_REC#")) {
            // the row of the recording in GET_RECLIST, from 0
            int row;
            try {
                row = Integer.parseInt(c.substring(8).trim());
            } catch (NumberFormatException e) {
                return "DEL_REC_FAILED";
            }
            if (row < 0 || row >= recordings.size()) return "DEL_REC_FAILED";
            String removed = recordings.remove(row);
            Files.deleteIfExists(info.resolve(removed.split("\t")[7] + "_000.mp3"));
            return "DEL_REC_OK";
        }
        switch (c) {
            case "GET_PLAYING":
                return "GET_PLAYING#" + state() + "#" + (playing == null ? "" : playing) + "#"
                        + levels.getOrDefault("VOL", 0) + "#" + (yc ? "yc" : "bc");
            case "GET_MOVIE_LENGTH":
                return "GET_MOVIE_LENGTH#" + (playing == null ? 0.0 : SONG_LENGTH);
            case "GET_MOVIE_PROGRESS":
                return "GET_MOVIE_PROGRESS#" + (playing == null ? 0.0 : position() / SONG_LENGTH);
            case "GET_TOTAL_PLAYED":
                return "GET_TOTAL_PLAYED#OK#" + (played.isEmpty() ? "NOTHING" : String.valueOf(played.size()));
            case "GET_VODLIST":
            case "GET_PLAYEDLIST":
                // field 1 is the count, the song codes follow
                List<String> list = c.equals("GET_VODLIST") ? queue : played;
                return c + "#" + list.size() + (list.isEmpty() ? "" : "#" + String.join("#", list));
            case "GET_RECLIST":
                return String.join("\n", recordings);
            case "GET_ROOM_STATUS":
                return "GET_ROOM_STATUS#" + state() + "#" + mac + "#" + host;
            case "GET_ROCKEY6_INFO":
                return "GET_ROCKEY6_INFO#OK#" + serial;
            case "NEXT==>": next(); break;
            case "PLAY":
                if (playing == null) next();
                else if (paused) { paused = false; since = System.nanoTime(); }
                break;
            case "ZT":
                if (playing == null) break;
                if (paused) since = System.nanoTime(); else position = position();
                paused = !paused;
                break;
            case "REPEAT": seek(-SONG_LENGTH); break;
            case "V5_SEEK_FORWD": seek(10); break;
            case "V5_SEEK_BACK": seek(-10); break;
            case "YC": yc = true; break;
            case "BC": yc = false; break;
            case "VOL+": case "VOL-": case "MUSIC+": case "MUSIC-": case "MIC+": case "MIC-":
                levels.merge(c.substring(0, c.length() - 1), c.endsWith("+") ? 1 : -1, Integer::sum);
                break;
            case "V5_KEY_ADD": levels.merge("KEY", 1, Integer::sum); break;
            case "V5_KEY_SUB": levels.merge("KEY", -1, Integer::sum); break;
            case "V5_KEY_ZERO": levels.put("KEY", 0); break;
            case "V5_YD_LIST_DL": Collections.shuffle(queue); break;
            // The machine's state is not changed for these commands here; each is only answered
            // with the command followed by _OK.
            case "V5_SOUND_S_MUTE": case "SERVICE_ON": case "SERVICE_OFF":
            case "NET_RH": case "NET_ML": case "NET_DG": case "NET_RQ":
            case "GZ": case "KS": case "HH": case "DC": break;
            case "HALT": halted = true; break;
            default: return null;
        }
        return c + "_OK";
    }

    private String state() {
        return playing == null ? "STOP" : paused ? "PAUSE" : "PLAY";
    }

    private double position() {
        double p = position + (playing == null || paused ? 0 : (System.nanoTime() - since) / 1e9);
        return Math.min(p, SONG_LENGTH);
    }

    private void seek(double seconds) {
        if (playing == null) return;
        position = Math.max(0, Math.min(SONG_LENGTH, position() + seconds));
        since = System.nanoTime();
    }

    private void next() {
        if (playing != null && songs.containsKey(playing)) played.add(0, playing);
        playing = queue.isEmpty() ? null : queue.remove(0);
        position = 0;
        since = System.nanoTime();
        paused = false;
    }
}
