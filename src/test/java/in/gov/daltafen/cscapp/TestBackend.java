package in.gov.daltafen.cscapp;

import android.content.Context;

import in.gov.daltafen.cscapp.Activities.AppConstants;
import in.gov.daltafen.cscapp.database.userset.UserRecord;
import in.gov.daltafen.cscapp.database.userset.UserSetDatabase;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Map;

import standin.backend.StandInBackend;

/**
 * The stand-in backend, started once per test run on the port that the app's setting names
 * (vlesurvey.api, set by the pom for the tests).
 */
public final class TestBackend {
    private static StandInBackend backend;

    private TestBackend() {
    }

    public static synchronized StandInBackend get() {
        if (backend == null) {
            try {
                backend = new StandInBackend(Integer.getInteger("backend.port"), "stubs/backend/data");
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            backend.start();
        }
        return backend;
    }

    /** The last OTP that the backend sent by SMS. */
    public static String lastOtp() {
        String sms = get().outbox().get(get().outbox().size() - 1);
        return sms.substring(sms.length() - 6);
    }

    /**
     * Registers the directory user on the backend and stores it in the app as the registration
     * screens do (the user row with app stage 2 and the aes_key preference), for tests of the
     * screens after registration.
     */
    public static Map<String, String> registerUser(Context context, String id) {
        Map<String, String> p = get().register(id);
        context.getSharedPreferences(AppConstants.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString("aes_key", p.get("aeskey")).putString("user_type", p.get("user_group")).commit();
        new UserSetDatabase(context).add(new UserRecord(p.get("usr_id"), p.get("user_group"), p.get("hash_key"),
                p.get("applicant_name"), p.get("gender"), p.get("dob"), p.get("mobile"), p.get("email"),
                p.get("state_code"), p.get("district_code"), p.get("loc_type"), p.get("aeskey"), p.get("token"),
                p.get("emp_id"), p.get("emp_group"), p.get("vle_group"), p.get("creation_date"),
                p.get("last_updated"), p.get("state"), p.get("district"), p.get("private_key"),
                p.get("public_key"), "1234567890", "2", p.get("state_charge")));
        return p;
    }
}
