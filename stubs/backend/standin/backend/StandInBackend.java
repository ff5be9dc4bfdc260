// Stand-in backend for this project: a small HTTP server that answers the app's requests as the
// app's code defines them, from the data files in stubs/backend/data and the users it registers.
package standin.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.logging.Logger;

/**
 * Start: {@code mvn -q test-compile exec:java@backend} (port from -Dbackend.port, default 8090;
 * data from the JSON files in -Dbackend.data, default stubs/backend/data). Requests that carry
 * usr_id in clear are encrypted with the key derived from it; the others carry the user's token in
 * front of data encrypted with the user's issued key. Each area of the app installs its routes.
 */
public class StandInBackend {
    private static final Logger LOG = Logger.getLogger("backend");

    /** A registered or registering user. */
    static final class User {
        final JsonObject profile;
        String otp;
        String checksum;
        String aesKey;
        String token;
        String publicKey;

        User(JsonObject profile) {
            this.profile = profile;
        }

        String id() {
            return profile.get("usr_id").getAsString();
        }
    }

    /** One decoded request: its fields, its user and the key its reply is encrypted with. */
    static final class Request {
        final String path;
        final Map<String, String> fields;
        final User user;
        final byte[] key;

        Request(String path, Map<String, String> fields, User user, byte[] key) {
            this.path = path;
            this.fields = fields;
            this.user = user;
            this.key = key;
        }

        String get(String name) {
            return fields.getOrDefault(name, "");
        }
    }

    /** The fields and the JSON of a reply; a code other than 000 goes out with res_data NA. */
    static final class Reply {
        final String code;
        final String message;
        final Map<String, String> fields = new LinkedHashMap<>();
        JsonElement data;

        Reply(String code, String message) {
            this.code = code;
            this.message = message;
        }

        static Reply ok() {
            return new Reply("000", "Success");
        }

        Reply put(String name, String value) {
            fields.put(name, value);
            return this;
        }

        Reply data(JsonElement data) {
            this.data = data;
            return this;
        }
    }

    /** A request's handler, for the requests to one path that its test accepts. */
    static final class Route {
        final String path;
        final Predicate<Request> accepts;
        final Function<Request, Reply> answer;

        Route(String path, Predicate<Request> accepts, Function<Request, Reply> answer) {
            this.path = path;
            this.accepts = accepts;
            this.answer = answer;
        }
    }

    final JsonObject data = new JsonObject();
    private final List<Route> routes = new ArrayList<>();
    private final Map<String, User> users = new ConcurrentHashMap<>();
    private final Map<String, User> byToken = new ConcurrentHashMap<>();
    private final List<String> outbox = new ArrayList<>();
    private final HttpServer server;

    public StandInBackend(int port, String dataFolder) throws IOException {
        try (DirectoryStream<Path> files = Files.newDirectoryStream(Paths.get(dataFolder), "*.json")) {
            for (Path file : files) {
                JsonObject part = new JsonParser().parse(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonObject();
                // A list that more than one file holds is joined.
                part.entrySet().forEach(entry -> {
                    if (entry.getValue().isJsonArray() && data.has(entry.getKey())) {
                        data.getAsJsonArray(entry.getKey()).addAll(entry.getValue().getAsJsonArray());
                    } else {
                        data.add(entry.getKey(), entry.getValue());
                    }
                });
            }
        }
        for (JsonElement entry : data.getAsJsonArray("directory")) {
            User user = new User(entry.getAsJsonObject());
            users.put(user.id(), user);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/app/", this::handle);
        Registration.install(this);
        Dashboard.install(this);
        Messages.install(this);
        Profiles.install(this);
        Surveys.install(this);
    }

    /** Adds a route: requests to the path that the test accepts are answered by the function. */
    void on(String path, Predicate<Request> accepts, Function<Request, Reply> answer) {
        routes.add(new Route(path, accepts, answer));
    }

    /** Requests to the path with the given data_set. */
    void on(String path, String dataSet, Function<Request, Reply> answer) {
        on(path, request -> request.get("data_set").equals(dataSet), answer);
    }

    User user(String id) {
        return users.get(id);
    }

    /**
     * Registers a user of the directory as a passed OTP check does, for tests that begin after
     * registration: its profile with the keys it was given.
     */
    public Map<String, String> register(String id) {
        return issueKeys(users.get(id));
    }

    /**
     * Gives the user a new key, token and public key, by which its later requests are known, and
     * returns its profile with them.
     */
    Map<String, String> issueKeys(User user) {
        if (user.token != null) {
            byToken.remove(user.token);
            byToken.remove(user.publicKey);
        }
        user.aesKey = Crypto.newKey();
        user.token = Crypto.newToken();
        user.publicKey = Crypto.newToken();
        // Some requests are framed with the token, the survey answers with the public key.
        byToken.put(user.token, user);
        byToken.put(user.publicKey, user);
        Map<String, String> profile = new LinkedHashMap<>();
        user.profile.entrySet().forEach(field -> profile.put(field.getKey(), field.getValue().getAsString()));
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(new java.util.Date());
        profile.put("aeskey", user.aesKey);
        profile.put("token", user.token);
        profile.put("public_key", user.publicKey);
        profile.put("private_key", Crypto.newToken());
        profile.put("hash_key", Crypto.sha256Hex(user.id() + user.token));
        profile.put("creation_date", today);
        profile.put("last_updated", today);
        return profile;
    }

    public static void main(String[] args) throws IOException {
        StandInBackend backend = new StandInBackend(Integer.getInteger("backend.port", 8090),
                System.getProperty("backend.data", "stubs/backend/data"));
        backend.start();
        LOG.info("listening on http://127.0.0.1:" + backend.port() + "/app");
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The SMS messages sent so far, newest last: the SMS gateway's stand-in. */
    public synchronized List<String> outbox() {
        return new ArrayList<>(outbox);
    }

    synchronized void sendSms(String mobile, String text) {
        outbox.add(mobile + ": " + text);
        LOG.info("SMS to " + mobile + ": " + text);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String reply;
        try {
            JsonObject body = new JsonParser().parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            Request request = decode(exchange.getRequestURI().getPath().substring("/app/".length()), body);
            LOG.info(request.path + " " + request.fields);
            reply = encode(request, route(request));
        } catch (GeneralSecurityException | RuntimeException e) {
            LOG.warning("bad request: " + e);
            reply = envelope("400", "Bad request", "NA");
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Request decode(String path, JsonObject body) throws GeneralSecurityException {
        String wire = body.get("req_data").getAsString();
        if (body.has("usr_id")) {
            String id = body.get("usr_id").getAsString();
            byte[] key = Crypto.derivedKey(id);
            return new Request(path, fields(Crypto.decrypt(wire, key)), users.get(id), key);
        }
        // token + encrypted data + the token's length in three hex digits
        String framed = new String(java.util.Base64.getDecoder().decode(wire), StandardCharsets.UTF_8);
        int length = Integer.parseInt(framed.substring(framed.length() - 3), 16);
        User user = byToken.get(framed.substring(0, length));
        if (user == null) {
            throw new GeneralSecurityException("unknown token");
        }
        byte[] key = Crypto.issuedKey(user.aesKey);
        return new Request(path, fields(Crypto.decrypt(framed.substring(length, framed.length() - 3), key)), user, key);
    }

    private static Map<String, String> fields(String plain) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : plain.split("\\|")) {
            int at = pair.indexOf('=');
            if (at > 0) {
                fields.put(pair.substring(0, at), pair.substring(at + 1));
            }
        }
        return fields;
    }

    private static String envelope(String code, String message, String resData) {
        JsonObject json = new JsonObject();
        json.addProperty("res_code", code);
        json.addProperty("res_msg", message);
        json.addProperty("res_data", resData);
        json.addProperty("client_id", "NA");
        return json.toString();
    }

    /** txn first, then the reply's fields, then res_data=<json> and one closing '|'. */
    private static String encode(Request request, Reply reply) {
        if (!reply.code.equals("000")) {
            return envelope(reply.code, reply.message, "NA");
        }
        StringBuilder plain = new StringBuilder("txn=").append(request.get("txn")).append('|');
        reply.fields.forEach((name, value) -> plain.append(name).append('=').append(value).append('|'));
        if (reply.data != null) {
            plain.append("res_data=").append(reply.data).append('|');
        }
        return envelope("000", reply.message, Crypto.encrypt(plain.toString(), request.key));
    }

    private Reply route(Request request) {
        for (Route route : routes) {
            if (route.path.equals(request.path) && route.accepts.test(request)) {
                return route.answer.apply(request);
            }
        }
        return new Reply("404", "Unknown request");
    }
}
