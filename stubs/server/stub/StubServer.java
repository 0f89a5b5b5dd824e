// Stand-in for the game's server (all four API hosts the app names), for runs and tests on this machine.
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the game's server: one plain server on 127.0.0.1 that answers every host the app
 * names (api.tradegame.example, api.game-app.example, api.app-backend.example,
 * api.app-host.example; a JVM hosts file points them here), http on port 80 and https on 443.
 * It keeps what it is sent (users, scores, seen topics and questions, friends) in memory and in a
 * JSON file (system property stub.state, default target/stub-state.json) and answers from that.
 * The content archive is built at start from the files in stubs/content (system property
 * stub.content) and served for whatever version /meta announces.
 */
public class StubServer {

    public static final int DEFAULT_VERSION = 1;
    private static final long DAY = 24L * 60 * 60 * 1000;

    private static HttpServer http;
    private static HttpsServer https;
    private static ExecutorService executor;
    private static byte[] archive;
    private static int version = DEFAULT_VERSION;
    private static boolean offline = false;

    // state kept in the state file
    private static final Map<Long, Map<String, Object>> users = new TreeMap<>();
    private static final List<Object> goldenHours = new ArrayList<>();
    private static long nextId = 1;
    private static long lastTime = 0;

    // a friends query (/users/top?ids=) carries no user id; it is given to the user whose
    // new_friend_registrations request comes next (the app sends both one after the other)
    private static List<String> pendingFriendIds;
    private static long pendingFriendTime;

    private static final List<String> requests = new ArrayList<>();
    private static final List<String> plainRequests = new ArrayList<>();

    public static synchronized void start() {
        if (http != null) {
            return;
        }
        // a copy of this class in another Robolectric sandbox (other test settings) hands the
        // address over: it stops, and this one goes on from the state file
        Object other = System.getProperties().get("stub.running");
        if (other instanceof Runnable) {
            ((Runnable) other).run();
        }
        try {
            archive = buildArchive(new File(System.getProperty("stub.content", "stubs/content")));
            load();
            executor = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            });
            // the address the hosts setting gives the app's host names (127.0.0.1 by default)
            java.net.InetAddress address = java.net.InetAddress.getByName("api.tradegame.example");
            http = HttpServer.create(new InetSocketAddress(address, 80), 0);
            http.createContext("/", StubServer::handle);
            http.setExecutor(executor);
            http.start();

            String keyStorePath = System.getProperty("javax.net.ssl.trustStore");
            if (keyStorePath != null && new File(keyStorePath).isFile()) {
                char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
                KeyStore keyStore = KeyStore.getInstance("PKCS12");
                try (InputStream in = new FileInputStream(keyStorePath)) {
                    keyStore.load(in, password);
                }
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(keyStore, password);
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(kmf.getKeyManagers(), null, null);
                https = HttpsServer.create(new InetSocketAddress(address, 443), 0);
                https.setHttpsConfigurator(new HttpsConfigurator(sslContext));
                https.createContext("/", StubServer::handle);
                https.setExecutor(executor);
                https.start();
            } else {
                System.err.println("StubServer: no keystore (javax.net.ssl.trustStore), https is off");
            }
            System.getProperties().put("stub.running", STOP);
        } catch (Exception e) {
            stop();
            throw new IllegalStateException("StubServer could not start", e);
        }
    }

    private static final Runnable STOP = StubServer::stop;

    public static synchronized void stop() {
        System.getProperties().remove("stub.running", STOP);
        if (http != null) {
            http.stop(0);
            http = null;
        }
        if (https != null) {
            https.stop(0);
            https = null;
        }
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    /** Forgets all users, scores and golden-hours sign-ups and sets the version back to the default. */
    public static synchronized void reset() {
        users.clear();
        goldenHours.clear();
        nextId = 1;
        pendingFriendIds = null;
        requests.clear();
        plainRequests.clear();
        version = DEFAULT_VERSION;
        offline = false;
        save();
    }

    /** The content version that /meta announces. */
    public static synchronized void setVersion(int v) {
        version = v;
    }

    public static synchronized int version() {
        return version;
    }

    /** While offline every request gets 503 and nothing is stored. */
    public static synchronized void setOffline(boolean value) {
        offline = value;
    }

    /** The stored user records as a JSON array. */
    public static synchronized String users() {
        return Json.write(new ArrayList<Object>(users.values()));
    }

    /** A copy of the stored record of the user with this Facebook id, or null. */
    @SuppressWarnings("unchecked")
    public static synchronized Map<String, Object> userByFacebookId(String facebookId) {
        Map<String, Object> user = findByFacebookId(facebookId);
        return user == null ? null : (Map<String, Object>) Json.parse(Json.write(user));
    }

    /** The golden-hours sign-ups ({name, email, time}) as a JSON array. */
    public static synchronized String goldenHours() {
        return Json.write(goldenHours);
    }

    /** "METHOD /path?query body" of every request since start or reset. */
    public static synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** "METHOD host/path" of every request that came over plain http (not https) since start or reset. */
    public static synchronized List<String> plainRequests() {
        return new ArrayList<>(plainRequests);
    }

    public static void main(String[] args) throws Exception {
        if (args.length > 0) {
            setVersion(Integer.parseInt(args[0]));
        }
        start();
        System.out.println("StubServer: http on 127.0.0.1:80" + (https != null ? ", https on 127.0.0.1:443" : "")
                + ", content version " + version + ", archive " + archive.length + " bytes");
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------------------------------

    private static void handle(HttpExchange exchange) throws IOException {
        int code;
        byte[] answer;
        String contentType = "application/json; charset=utf-8";
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            synchronized (StubServer.class) {
                requests.add(method + " " + path + (query != null ? "?" + query : "") + (body.isEmpty() ? "" : " " + body));
                if (!(exchange instanceof HttpsExchange)) {
                    plainRequests.add(method + " " + exchange.getRequestHeaders().getFirst("Host") + path);
                }
                if (offline) {
                    code = 503;
                    answer = Json.write(map("error", "offline")).getBytes(StandardCharsets.UTF_8);
                } else if ("GET".equals(method) && path.matches("/versions/sg\\d+-universal\\.tar\\.gz")) {
                    code = 200;
                    answer = archive;
                    contentType = "application/gzip";
                    System.out.println("[server] " + path + ": content archive sent, " + archive.length + " bytes");
                } else {
                    Object[] result = route(method, path, query, body);
                    code = (Integer) result[0];
                    answer = Json.write(result[1]).getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            answer = Json.write(map("error", String.valueOf(e))).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    /** Returns {status, JSON value}. Called with the lock held. */
    @SuppressWarnings("unchecked")
    private static Object[] route(String method, String path, String query, String bodyText) {
        Map<String, Object> body = new LinkedHashMap<>();
        if (!bodyText.trim().isEmpty()) {
            Object parsed;
            try {
                parsed = Json.parse(bodyText);
            } catch (Exception e) {
                return new Object[]{400, map("error", "body is not JSON")};
            }
            if (parsed instanceof Map) {
                body = (Map<String, Object>) parsed;
            }
        }
        String[] parts = path.replaceAll("^/+|/+$", "").split("/");

        if (parts.length == 1 && parts[0].equals("meta") && method.equals("GET")) {
            return new Object[]{200, map("version", (long) version)};
        }
        if (parts.length == 1 && parts[0].equals("goldenhours") && method.equals("POST")) {
            Map<String, Object> signUp = map("name", str(body.get("name")), "email", str(body.get("email")), "time", now());
            goldenHours.add(signUp);
            save();
            return new Object[]{200, signUp};
        }
        if (parts.length < 1 || !parts[0].equals("users")) {
            return notFound();
        }
        if (parts.length == 1 && method.equals("POST")) {
            return createOrFindUser(body);
        }
        if (parts.length == 2 && parts[1].equals("top") && method.equals("GET")) {
            return new Object[]{200, top(queryParams(query))};
        }
        if (parts.length < 2 || !parts[1].matches("\\d+")) {
            return notFound();
        }
        Map<String, Object> user = users.get(Long.parseLong(parts[1]));
        if (user == null) {
            return new Object[]{404, map("error", "no user " + parts[1])};
        }
        String what = parts.length == 3 ? parts[2] : "";
        if (parts.length == 2 && method.equals("PUT")) {
            if (body.containsKey("nickname")) {
                user.put("nickname", str(body.get("nickname")));
            }
            if (body.containsKey("show_picture")) {
                user.put("show_picture", isTrue(body.get("show_picture")));
            }
            save();
            return new Object[]{200, map("user", user)};
        }
        if (parts.length == 2 && method.equals("DELETE")) {
            users.remove(num(user.get("id")).longValue());
            save();
            return new Object[]{200, map("deleted", user.get("id"))};
        }
        if (what.equals("download") && method.equals("POST")) {
            Map<String, Object> request = map("email", str(body.get("email")), "time", now());
            ((List<Object>) user.get("data_requests")).add(request);
            save();
            return new Object[]{200, request};
        }
        if (what.equals("scores") && method.equals("PUT")) {
            for (String key : new String[]{"score", "revenue", "profit", "loss"}) {
                if (body.containsKey(key)) {
                    user.put(key, num(body.get(key)).doubleValue());
                }
            }
            user.put("updated", now());
            save();
            return new Object[]{200, map("user", user)};
        }
        if (what.equals("topics") && method.equals("PUT")) {
            List<Object> seen = (List<Object>) user.get("seen_topics");
            for (Object id : list(body.get("topics"))) {
                Long topicId = num(id).longValue();
                if (!seen.contains(topicId)) {
                    seen.add(topicId);
                }
            }
            save();
            return new Object[]{200, map("seen_topics", seen)};
        }
        if ((what.equals("game_questions") || what.equals("questions")) && method.equals("PUT")) {
            Map<Long, Object> byId = new TreeMap<>();
            for (Object item : (List<Object>) user.get("seen_game_questions")) {
                Map<String, Object> q = (Map<String, Object>) item;
                byId.put(num(q.get("game_question_id")).longValue(), q);
            }
            for (Object item : list(body.get("questions"))) {
                if (!(item instanceof Map) || ((Map<String, Object>) item).get("game_question_id") == null) {
                    continue; // an item without a question id names nothing
                }
                Map<String, Object> q = (Map<String, Object>) item;
                long id = num(q.get("game_question_id")).longValue();
                byId.put(id, map("game_question_id", id, "correct", num(q.get("correct")).longValue()));
            }
            user.put("seen_game_questions", new ArrayList<Object>(byId.values()));
            save();
            return new Object[]{200, map("seen_game_questions", user.get("seen_game_questions"))};
        }
        if (what.equals("new_friend_registrations") && method.equals("GET")) {
            Map<String, Object> named = (Map<String, Object>) user.get("named_friends");
            if (pendingFriendIds != null) {
                for (String fbId : pendingFriendIds) {
                    if (!named.containsKey(fbId)) {
                        named.put(fbId, pendingFriendTime);
                    }
                }
                pendingFriendIds = null;
                save();
            }
            Set<String> candidates = new LinkedHashSet<>(named.keySet());
            Map<String, Object> invited = (Map<String, Object>) user.get("invited_friends");
            candidates.addAll(invited.keySet());
            List<Object> fresh = new ArrayList<>();
            for (String fbId : candidates) {
                Map<String, Object> friend = findByFacebookId(fbId);
                if (friend == null || friend == user || ((List<Object>) user.get("rewarded_friends")).contains(fbId)) {
                    continue;
                }
                long since = Math.min(num(named.getOrDefault(fbId, Long.MAX_VALUE)).longValue(),
                        num(invited.getOrDefault(fbId, Long.MAX_VALUE)).longValue());
                if (num(friend.get("created")).longValue() > since) {
                    fresh.add(fbId);
                }
            }
            return new Object[]{200, fresh};
        }
        if (what.equals("new_friend_registrations") && method.equals("POST")) {
            List<Object> rewarded = (List<Object>) user.get("rewarded_friends");
            for (Object id : list(body.get("facebook_ids"))) {
                String fbId = str(id);
                if (!rewarded.contains(fbId)) {
                    rewarded.add(fbId);
                }
            }
            save();
            return new Object[]{200, map("rewarded_friends", rewarded)};
        }
        if (what.equals("invite_facebook_friends") && method.equals("POST")) {
            Map<String, Object> invited = (Map<String, Object>) user.get("invited_friends");
            long time = now();
            for (Object id : list(body.get("facebook_ids"))) {
                if (!invited.containsKey(str(id))) {
                    invited.put(str(id), time);
                }
            }
            save();
            return new Object[]{200, map("invited_friends", invited)};
        }
        return notFound();
    }

    /**
     * POST /users: the user with this Facebook id, or a new one. A new user's answer has no
     * "score" (the app takes "score" as the sign of a known user).
     */
    private static Object[] createOrFindUser(Map<String, Object> body) {
        String facebookId = str(body.get("facebookId"));
        if (facebookId.isEmpty()) {
            return new Object[]{400, map("error", "facebookId missing")};
        }
        Map<String, Object> user = findByFacebookId(facebookId);
        if (user != null) {
            return new Object[]{200, map("user", user)};
        }
        long time = now();
        String nickname = body.get("nickname") != null ? str(body.get("nickname")) : "nickname";
        user = map("id", nextId++, "facebook_id", facebookId, "nickname", nickname, "show_picture", true,
                "score", 0.0, "revenue", 0.0, "profit", 0.0, "loss", 0.0,
                "seen_topics", new ArrayList<Object>(), "seen_game_questions", new ArrayList<Object>(),
                "country", "", "country_code", "", "created", time, "updated", time,
                "named_friends", new LinkedHashMap<String, Object>(), "invited_friends", new LinkedHashMap<String, Object>(),
                "rewarded_friends", new ArrayList<Object>(), "data_requests", new ArrayList<Object>());
        users.put(num(user.get("id")).longValue(), user);
        save();
        return new Object[]{200, map("user", map("id", user.get("id"), "facebook_id", facebookId, "nickname", nickname))};
    }

    /** GET /users/top, ?day, ?week (score changed within that time), ?ids=fb,fb (those users). */
    private static Map<String, Object> top(Map<String, String> params) {
        List<Map<String, Object>> chosen = new ArrayList<>();
        List<String> ids = null;
        if (params.containsKey("ids")) {
            ids = new ArrayList<>();
            for (String id : params.get("ids").split(",")) {
                if (!id.trim().isEmpty()) {
                    ids.add(id.trim());
                }
            }
            pendingFriendIds = ids;
            pendingFriendTime = now();
        }
        long since = params.containsKey("day") ? System.currentTimeMillis() - DAY
                : params.containsKey("week") ? System.currentTimeMillis() - 7 * DAY : 0;
        for (Map<String, Object> user : users.values()) {
            if (ids != null && !ids.contains(str(user.get("facebook_id")))) {
                continue;
            }
            if (num(user.get("updated")).longValue() < since) {
                continue;
            }
            chosen.add(user);
        }
        chosen.sort((a, b) -> Double.compare(num(b.get("score")).doubleValue(), num(a.get("score")).doubleValue()));
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> user : chosen.subList(0, Math.min(100, chosen.size()))) {
            rows.add(map("id", user.get("id"), "nickname", user.get("nickname"), "score", user.get("score"),
                    "revenue", user.get("revenue"), "country", user.get("country"),
                    "country_code", user.get("country_code"),
                    "show_picture", isTrue(user.get("show_picture")) ? "1" : "0",
                    "facebook_id", user.get("facebook_id")));
        }
        return map("top", map("score", rows));
    }

    // ---------------------------------------------------------------------------------------

    private static byte[] buildArchive(File contentDir) throws IOException {
        if (!contentDir.isDirectory()) {
            throw new IOException("no content folder " + contentDir.getAbsolutePath());
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (TarArchiveOutputStream tar = new TarArchiveOutputStream(new GZIPOutputStream(bytes))) {
            tar.setLongFileMode(TarArchiveOutputStream.LONGFILE_POSIX);
            addToArchive(tar, contentDir, "");
        }
        return bytes.toByteArray();
    }

    private static void addToArchive(TarArchiveOutputStream tar, File dir, String prefix) throws IOException {
        File[] files = dir.listFiles();
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                tar.putArchiveEntry(new TarArchiveEntry(file, prefix + file.getName() + "/"));
                tar.closeArchiveEntry();
                addToArchive(tar, file, prefix + file.getName() + "/");
            } else {
                tar.putArchiveEntry(new TarArchiveEntry(file, prefix + file.getName()));
                tar.write(Files.readAllBytes(file.toPath()));
                tar.closeArchiveEntry();
            }
        }
    }

    private static File stateFile() {
        return new File(System.getProperty("stub.state", "target/stub-state.json"));
    }

    @SuppressWarnings("unchecked")
    private static synchronized void load() {
        File file = stateFile();
        if (!file.isFile()) {
            return;
        }
        try {
            Map<String, Object> state = (Map<String, Object>) Json.parse(
                    new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            users.clear();
            for (Object item : list(state.get("users"))) {
                Map<String, Object> user = (Map<String, Object>) item;
                users.put(num(user.get("id")).longValue(), user);
            }
            goldenHours.clear();
            goldenHours.addAll(list(state.get("golden_hours")));
            nextId = num(state.get("next_id")).longValue();
            lastTime = num(state.get("last_time")).longValue();
        } catch (Exception e) {
            System.err.println("StubServer: state file " + file + " not read: " + e);
        }
    }

    private static synchronized void save() {
        File file = stateFile();
        try {
            if (file.getAbsoluteFile().getParentFile() != null) {
                file.getAbsoluteFile().getParentFile().mkdirs();
            }
            Map<String, Object> state = map("next_id", nextId, "last_time", lastTime,
                    "users", new ArrayList<Object>(users.values()), "golden_hours", goldenHours);
            Files.write(file.toPath(), Json.write(state).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            System.err.println("StubServer: state file " + file + " not written: " + e);
        }
    }

    /** Wall-clock millis, always later than the previous value, so "joined after" is never a tie. */
    private static long now() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }

    private static Map<String, Object> findByFacebookId(String facebookId) {
        for (Map<String, Object> user : users.values()) {
            if (str(user.get("facebook_id")).equals(facebookId)) {
                return user;
            }
        }
        return null;
    }

    private static Map<String, String> queryParams(String query) {
        Map<String, String> params = new LinkedHashMap<>();
        if (query == null) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private static Object[] notFound() {
        return new Object[]{404, map("error", "not found")};
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Object value) {
        return value instanceof List ? (List<Object>) value : new ArrayList<>();
    }

    private static String str(Object value) {
        return value == null ? "" : value instanceof Double && (Double) value == Math.rint((Double) value)
                ? String.valueOf(((Double) value).longValue()) : value.toString();
    }

    private static Number num(Object value) {
        if (value instanceof Number) {
            return (Number) value;
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1L : 0L;
        }
        try {
            return Double.parseDouble(str(value));
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    private static boolean isTrue(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        String s = str(value);
        return s.equals("1") || s.equalsIgnoreCase("true");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
