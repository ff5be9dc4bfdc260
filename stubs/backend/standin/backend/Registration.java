// Stand-in backend for this project: the requests of the first launch and the registration.
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import standin.backend.StandInBackend.Reply;
import standin.backend.StandInBackend.Request;
import standin.backend.StandInBackend.User;

/** Labels, OTP request and check, the SMS check, registration, the app's settings and the question sets. */
final class Registration {
    private final StandInBackend backend;

    private Registration(StandInBackend backend) {
        this.backend = backend;
    }

    static void install(StandInBackend backend) {
        Registration registration = new Registration(backend);
        backend.on("master", "LABELS", request -> Reply.ok().data(backend.data.get("labels")));
        backend.on("otp", request -> true, registration::requestOtp);
        backend.on("otp/validate", request -> true, registration::validate);
        backend.on("otp/sms", request -> true, registration::smsVerify);
        backend.on("register", request -> true, registration::register);
        backend.on("master/config", "VLEAPP", request -> Reply.ok().data(backend.data.get("app_config")));
        backend.on("fetch", "QUESTION", registration::questions);
    }

    private Reply requestOtp(Request request) {
        User user = request.user;
        if (user == null || !user.profile.get("user_group").getAsString().equals(request.get("user_type"))) {
            return new Reply("101", "This ID is not registered for this user type");
        }
        user.otp = Crypto.newOtp();
        backend.sendSms(user.profile.get("mobile").getAsString(), "Your OTP is " + user.otp);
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

    /**
     * The check of the SMS that the app had the user send: the gateway can't be had here, so the
     * ID, its type and the mobile that the request names must be those of the directory.
     */
    private Reply smsVerify(Request request) {
        User user = request.user;
        if (user == null || !user.profile.get("user_group").getAsString().equals(request.get("user_type"))
                || !user.profile.get("mobile").getAsString().equals(request.get("mobile"))) {
            return new Reply("705", "This mobile is not registered for this ID");
        }
        user.checksum = Crypto.sha256Hex(request.get("txn") + request.get("mobile")).substring(0, 32);
        return Reply.ok().put("checksum", user.checksum);
    }

    private Reply register(Request request) {
        User user = request.user;
        if (user == null || user.checksum == null || !user.checksum.equals(request.get("checksum"))
                || !user.profile.get("mobile").getAsString().equals(request.get("mobile"))) {
            return new Reply("103", "Registration was not verified");
        }
        user.checksum = null;
        Reply reply = Reply.ok();
        backend.issueKeys(user).forEach(reply::put);
        return reply;
    }

    /** The question sets for the user's type; a set marked A is for both types. */
    private Reply questions(Request request) {
        JsonArray questions = new JsonArray();
        for (JsonElement question : backend.data.getAsJsonArray("questions")) {
            String type = question.getAsJsonObject().get("user_type").getAsString();
            if (type.equals("A") || type.equals(request.user.profile.get("user_group").getAsString())) {
                questions.add(question);
            }
        }
        return Reply.ok().data(questions);
    }
}
