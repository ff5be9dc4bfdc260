package in.gov.daltafen.cscapp.database.label;

import static org.junit.Assert.assertEquals;

import android.content.Context;


import in.gov.daltafen.vlesurvey.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LabelDatabaseTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void storedLabelWinsAndMissingOneFallsBackToStringResource() {
        LabelDatabase labels = new LabelDatabase(context);
        assertEquals(context.getString(R.string.lbl_otp), labels.getLabel("lbl_otp"));
        labels.saveLabel(new Label("1", "lbl_otp", "Stored OTP", "Y"));
        assertEquals("Stored OTP", labels.getLabel("lbl_otp"));
    }
}
