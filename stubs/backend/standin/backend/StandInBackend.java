// Stand-in backend for this project: a small HTTP server that answers the app's requests as the
// app's code defines them, from the data file stubs/backend/data.json and the users it registers.
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

/**
 * Start: {@code mvn -q exec:java@backend} (port from -Dbackend.port, default 8090). Requests that
 * carry usr_id in clear are encrypted with the key derived from it; the others carry the user's
 * token in front of data encrypted with the user's issued key.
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

    private final JsonObject data;
    private final Map<String, User> users = new ConcurrentHashMap<>();
    private final Map<String, User> byToken = new ConcurrentHashMap<>();
    private final List<String> outbox = new ArrayList<>();
    private final HttpServer server;

    public StandInBackend(int port, String dataFile) throws IOException {
        data = new JsonParser().parse(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement entry : data.getAsJsonArray("directory")) {
            User user = new User(entry.getAsJsonObject());
            users.put(user.id(), user);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/app/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        StandInBackend backend = new StandInBackend(Integer.getInteger("backend.port", 8090),
                System.getProperty("backend.data", "stubs/backend/data.json"));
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

    private synchronized void sendSms(String mobile, String text) {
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
        String set = request.get("data_set");
        switch (request.path) {
            case "master":
                return set.equals("LABELS") ? Reply.ok().data(data.get("labels"))
                        : set.equals("STATE") && request.user != null ? Reply.ok().data(data.get("states"))
                        : new Reply("404", "Unknown data set");
            case "otp":
                return requestOtp(request);
            case "otp/validate":
                return validate(request);
            case "register":
                return register(request);
            case "master/config":
                return set.equals("VLEAPP") ? Reply.ok().data(data.get("app_config"))
                        : set.equals("MSGTPL") ? Reply.ok().put("ts", request.get("ts")).data(data.get("message_template"))
                        : new Reply("404", "Unknown data set");
            case "fetch":
                return fetch(request, set);
            default:
                return new Reply("404", "Unknown request");
        }
    }

    private Reply requestOtp(Request request) {
        User user = request.user;
        if (user == null || !user.profile.get("user_group").getAsString().equals(request.get("user_type"))) {
            return new Reply("101", "This ID is not registered for this user type");
        }
        user.otp = Crypto.newOtp();
        sendSms(user.profile.get("mobile").getAsString(), "Your OTP is " + user.otp);
        return Reply.ok().put("reshash", Crypto.sha256Hex(request.get("txn")).substring(0, 16));
    }

    private Reply validate(Request request) {
        User user = request.user;
        if (user == null || user.otp == null || !Crypto.sha256Hex(user.otp).equals(request.get("otphash"))) {
            return new Reply("102", "The OTP is wrong");
        }
        user.otp = null;
        user.checksum = Crypto.sha256Hex(request.get("txn") + request.get("otphash")).substring(0, 32);
        return Reply.ok().put("checksum", user.checksum);
    }

    private Reply register(Request request) {
        User user = request.user;
        if (user == null || user.checksum == null || !user.checksum.equals(request.get("checksum"))
                || !user.profile.get("mobile").getAsString().equals(request.get("mobile"))) {
            return new Reply("103", "Registration was not verified");
        }
        user.checksum = null;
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
        Reply reply = Reply.ok();
        for (Map.Entry<String, JsonElement> field : user.profile.entrySet()) {
            reply.put(field.getKey(), field.getValue().getAsString());
        }
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(new java.util.Date());
        return reply.put("aeskey", user.aesKey).put("token", user.token).put("public_key", user.publicKey)
                .put("private_key", Crypto.newToken()).put("hash_key", Crypto.sha256Hex(user.id() + user.token))
                .put("creation_date", today).put("last_updated", today);
    }

    private Reply fetch(Request request, String set) {
        if (set.equals("QUESTION")) {
            JsonArray questions = new JsonArray();
            for (JsonElement question : data.getAsJsonArray("questions")) {
                String type = question.getAsJsonObject().get("user_type").getAsString();
                if (type.equals("A") || type.equals(request.get("user_type"))) {
                    questions.add(question);
                }
            }
            return Reply.ok().data(questions);
        }
        return new Reply("404", "Unknown data set");
    }
}
