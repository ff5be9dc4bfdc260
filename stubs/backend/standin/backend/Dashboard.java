// Stand-in backend for this project: the dashboard's requests (issue: dashboard).
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import standin.backend.StandInBackend.Reply;
import standin.backend.StandInBackend.Request;

/**
 * Routes for the dashboard's requests: the message template, the advertisements and the states,
 * from the data files' keys message_template, advertisements and states.
 */
final class Dashboard {
    private Dashboard() {
    }

    static void install(StandInBackend backend) {
        // The app reads the reply's ts as the template's time.
        backend.on("master/config", "MSGTPL",
                request -> Reply.ok().put("ts", request.get("ts")).data(backend.data.get("message_template")));
        backend.on("fetch", "ADVERTISEMENT", request -> advertisements(backend, request));
        backend.on("master", "STATE", request -> states(backend, request));
    }

    /** The advertisements after the sno the app sent, not yet ended on its day, at most rec_cnt. */
    private static Reply advertisements(StandInBackend backend, Request request) {
        JsonArray ads = new JsonArray();
        String day = request.get("ts").split(" ")[0];
        for (JsonElement element : backend.data.getAsJsonArray("advertisements")) {
            JsonObject ad = element.getAsJsonObject();
            String sno = ad.get("sno").getAsString();
            if ((!sno.matches("\\d+") || Integer.parseInt(sno) > Integer.parseInt(request.get("sno")))
                    && ad.get("end_date").getAsString().compareTo(day) >= 0
                    && ads.size() < Integer.parseInt(request.get("rec_cnt"))) {
                ads.add(ad);
            }
        }
        return Reply.ok().data(ads);
    }

    /** The districts of the state the app asked for, or of every state for NA. */
    private static Reply states(StandInBackend backend, Request request) {
        JsonArray states = new JsonArray();
        for (JsonElement element : backend.data.getAsJsonArray("states")) {
            String code = element.getAsJsonObject().get("state_code").getAsString();
            if (request.get("state_code").equals("NA") || request.get("state_code").equals(code)) {
                states.add(element);
            }
        }
        return Reply.ok().data(states);
    }
}
