package in.gov.daltafen.cscapp.database.vleqc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.database.Cursor;
import android.util.Base64;

import com.google.gson.Gson;

import in.gov.daltafen.cscapp.Activities.AppConstants;
import in.gov.daltafen.cscapp.model.ProfileData;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VleQcHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void everyFieldComesBackWhereItWasPutAndTheStatusChangesOnItsRowOnly() {
        context.getSharedPreferences(AppConstants.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString("aes_key", Base64.encodeToString(new byte[32], Base64.NO_WRAP)).commit();
        ProfileData saved = new ProfileData("v0", "v1", "v2", "v3", "v4", "v5", "v6", "v7", "v8", "v9", "v10", "v11",
                "v12", "v13", "v14", "v15", "v16", "v17", "v18", "v19", "v20", "v21", "v22", "v23", "v24", "v25", "v26");
        VleQcHelper store = new VleQcHelper(context);
        store.saveVleQc(saved);
        String first = new Gson().toJson(saved);
        saved.setSrNo("w0");
        store.saveVleQc(saved);

        store.updateStatus("1", "w0");
        List<ProfileData> rows = store.getAllVleQc();
        assertEquals(first, new Gson().toJson(rows.get(0)));
        assertEquals("1", rows.get(1).getStatus());
        // The id, name, mobile and email are not kept in clear.
        try (Cursor row = store.getReadableDatabase().rawQuery("SELECT csc_id, fullname, mobile, email FROM vle_qc", null)) {
            row.moveToFirst();
            assertNotEquals("v1", row.getString(0));
            assertNotEquals("v2", row.getString(1));
            assertNotEquals("v5", row.getString(2));
            assertNotEquals("v6", row.getString(3));
        }
    }
}
