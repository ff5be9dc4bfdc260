// Stand-in backend for this project: notices, OTP messages and secure codes.
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import standin.backend.StandInBackend.Reply;
import standin.backend.StandInBackend.Request;

/**
 * Notices from the data files for the user's type; the OTPs that the services in otp_senders send
 * to a user, issued at its first pull and kept; secure codes generated on request and kept.
 */
final class Messages {
    private final StandInBackend backend;
    /** Per user id: the OTP messages issued to it. */
    private final Map<String, JsonArray> otps = new ConcurrentHashMap<>();
    /** Per user id: the secure codes generated for it, with the request's txn, ts and app. */
    private final Map<String, JsonArray> secureCodes = new ConcurrentHashMap<>();

    private Messages(StandInBackend backend) {
        this.backend = backend;
    }

    static void install(StandInBackend backend) {
        Messages messages = new Messages(backend);
        backend.on("fetch", "NOTICE", messages::notices);
        backend.on("pull", request -> request.get("mode").equals("PULL"), messages::otps);
        backend.on("pull/secure", request -> true, messages::secureCode);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    private static Reply unknownUser() {
        return new Reply("104", "Unknown user");
    }

    /** The items after the request's sno, at most rec_cnt of them. */
    private static JsonArray page(Request request, JsonArray items) {
        JsonArray page = new JsonArray();
        for (JsonElement item : items) {
            if (item.getAsJsonObject().get("sno").getAsInt() > Integer.parseInt(request.get("sno"))
                    && page.size() < Integer.parseInt(request.get("rec_cnt"))) {
                page.add(item);
            }
        }
        return page;
    }

    /** The notices for all (A) and for the user's type. */
    private Reply notices(Request request) {
        if (!request.get("usr_id").equals(request.user.id())) {
            return unknownUser();
        }
        JsonArray notices = new JsonArray();
        for (JsonElement notice : backend.data.getAsJsonArray("notices")) {
            String type = notice.getAsJsonObject().get("user_type").getAsString();
            if (type.equals("A") || type.equals(request.user.profile.get("user_group").getAsString())) {
                notices.add(notice);
            }
        }
        return Reply.ok().data(page(request, notices));
    }

    /** The OTPs issued to the user, one from each of its senders, issued at its first pull. */
    private Reply otps(Request request) {
        if (!request.get("usr_id").equals(request.user.id())) {
            return unknownUser();
        }
        JsonArray issued = otps.computeIfAbsent(request.user.id(), id -> {
            JsonArray list = new JsonArray();
            for (JsonElement sender : backend.data.getAsJsonArray("otp_senders")) {
                if (sender.getAsJsonObject().get("usr_id").getAsString().equals(id)) {
                    JsonObject otp = sender.getAsJsonObject().deepCopy();
                    otp.addProperty("sno", String.valueOf(list.size() + 1));
                    otp.addProperty("totp", Crypto.newOtp());
                    otp.addProperty("creation_date", now());
                    list.add(otp);
                }
            }
            return list;
        });
        return Reply.ok().data(page(request, issued));
    }

    /** A new secure code for the user, kept with the request that asked for it. */
    private Reply secureCode(Request request) {
        if (!request.get("usr_id").equals(request.user.id())) {
            return unknownUser();
        }
        JsonObject code = new JsonObject();
        code.addProperty("totp", Crypto.newOtp());
        code.addProperty("txn", request.get("txn"));
        code.addProperty("ts", request.get("ts"));
        code.addProperty("app", request.get("app"));
        code.addProperty("issued", now());
        secureCodes.computeIfAbsent(request.user.id(), id -> new JsonArray()).add(code);
        return Reply.ok().put("totp", code.get("totp").getAsString())
                .put("reshash", Crypto.sha256Hex(request.get("txn") + code.get("totp").getAsString()).substring(0, 16))
                .put("respCode", "000");
    }
}
