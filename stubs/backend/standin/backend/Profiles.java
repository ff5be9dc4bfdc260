// Stand-in backend for this project: browsing VLE and employee profiles and their QC lock.
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import standin.backend.StandInBackend.Reply;
import standin.backend.StandInBackend.Request;

/**
 * Routes for browsing VLE and employee profiles and their QC lock, from the data files' key
 * profiles (a list per data set, VLE and EMP). The lock request names no VLE: it carries the
 * page of the browse request (sno, rec_cnt) and the user's state and district, so it locks the
 * VLEs of that page in that district for the user; the other users' browse replies leave them out.
 */
final class Profiles {
    private final StandInBackend backend;
    /** csc_id of a locked VLE, with the usr_id of the user who locked it. */
    private final Map<String, String> lockedBy = new ConcurrentHashMap<>();

    private Profiles(StandInBackend backend) {
        this.backend = backend;
    }

    static void install(StandInBackend backend) {
        Profiles profiles = new Profiles(backend);
        backend.on("fetch/browse", "VLE", request -> Reply.ok().data(profiles.page(request, "VLE")));
        backend.on("fetch/browse", "EMP", request -> Reply.ok().data(profiles.page(request, "EMP")));
        backend.on("fetch/browse", "VLELOCK", profiles::lock);
    }

    /** The profiles after the sno the app sent, at most rec_cnt, without the VLEs others locked. */
    private JsonArray page(Request request, String dataSet) {
        JsonArray page = new JsonArray();
        for (JsonElement element : backend.data.getAsJsonObject("profiles").getAsJsonArray(dataSet)) {
            JsonObject profile = element.getAsJsonObject();
            String locker = profile.has("csc_id") ? lockedBy.get(profile.get("csc_id").getAsString()) : null;
            if (Integer.parseInt(profile.get("sno").getAsString()) > Integer.parseInt(request.get("sno"))
                    && (locker == null || locker.equals(request.user.id()))
                    && page.size() < Integer.parseInt(request.get("rec_cnt"))) {
                page.add(profile);
            }
        }
        return page;
    }

    private Reply lock(Request request) {
        for (JsonElement element : page(request, "VLE")) {
            JsonObject vle = element.getAsJsonObject();
            if (vle.get("state_code").getAsString().equals(request.get("state_code"))
                    && vle.get("district_code").getAsString().equals(request.get("district_code"))) {
                lockedBy.putIfAbsent(vle.get("csc_id").getAsString(), request.user.id());
            }
        }
        return Reply.ok();
    }
}
