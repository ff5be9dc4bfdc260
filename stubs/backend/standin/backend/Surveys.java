// Stand-in backend for this project: survey answers and feedback.
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.backend.StandInBackend.Reply;
import standin.backend.StandInBackend.Request;

/**
 * Daily reports and surveys (pull, by qid and qtype) and feedback (user, data_set CUSTOMER for a
 * VLE's customer, VLE for an employee's review): each is checked against its user and question
 * set, then kept in the store under "survey_answers"; the reply carries the number it was kept as.
 */
public final class Surveys {
    private static final String STORE = "survey_answers";

    private Surveys() {
    }

    static void install(StandInBackend backend) {
        backend.data.add(STORE, new JsonArray());
        backend.on("pull", request -> request.fields.containsKey("qtype"),
                request -> answers(backend, request, request.get("qtype"), request.get("qid")));
        backend.on("user", "CUSTOMER", request -> answers(backend, request, "CUSTOMER", null));
        backend.on("user", "VLE", request -> answers(backend, request, "VLEREVIEW", null));
    }

    /** The answers received so far, oldest first, each as the fields it was sent with. */
    public static List<Map<String, String>> received(StandInBackend backend) {
        List<Map<String, String>> list = new ArrayList<>();
        JsonArray store = backend.data.getAsJsonArray(STORE);
        synchronized (store) {
            for (JsonElement entry : store) {
                Map<String, String> fields = new java.util.LinkedHashMap<>();
                entry.getAsJsonObject().entrySet().forEach(field -> fields.put(field.getKey(), field.getValue().getAsString()));
                list.add(fields);
            }
        }
        return list;
    }

    private static Reply answers(StandInBackend backend, Request request, String qtype, String qid) {
        String group = request.user.profile.get("user_group").getAsString();
        if (!request.get("usr_id").equals(request.user.id()) || !request.get("user_type").equals(group)
                || !request.get("hash_key").equals(Crypto.sha256Hex(request.user.id() + request.user.token))) {
            return new Reply("201", "The user is not known");
        }
        JsonArray questions = null;
        for (JsonElement element : backend.data.getAsJsonArray("questions")) {
            JsonObject set = element.getAsJsonObject();
            String type = set.get("user_type").getAsString();
            if (set.get("qtype").getAsString().equals(qtype) && (qid == null || set.get("qid").getAsString().equals(qid))
                    && (type.equals("A") || type.equals(group))) {
                questions = new JsonParser().parse(set.get("question").getAsString()).getAsJsonArray();
            }
        }
        if (questions == null) {
            return new Reply("202", "This survey is not open to you");
        }
        if (!request.fields.containsKey("q" + questions.size()) || request.fields.containsKey("q" + (questions.size() + 1))) {
            return new Reply("203", "The answers do not match the questions");
        }
        for (int i = 0; i < questions.size(); i++) {
            JsonObject question = questions.get(i).getAsJsonObject();
            if (question.get("skip").getAsString().equalsIgnoreCase("N") && request.get("q" + (i + 1)).isEmpty()) {
                return new Reply("204", "Please answer question " + (i + 1));
            }
        }
        JsonObject kept = new JsonObject();
        request.fields.forEach(kept::addProperty);
        JsonArray store = backend.data.getAsJsonArray(STORE);
        synchronized (store) {
            store.add(kept);
            return Reply.ok().data(new JsonPrimitive(store.size()));
        }
    }
}
