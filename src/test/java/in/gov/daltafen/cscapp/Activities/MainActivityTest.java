package in.gov.daltafen.cscapp.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import in.gov.daltafen.cscapp.AppRunner;
import in.gov.daltafen.cscapp.TestBackend;
import in.gov.daltafen.cscapp.database.label.LabelDatabase;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void backend() {
        TestBackend.get();
    }

    @Test
    public void splashWithNoStoredUserFetchesLabelsAndOpensRegistration() throws Exception {
        Activity splash = AppRunner.launch();
        LabelDatabase labels = new LabelDatabase(RuntimeEnvironment.getApplication());
        assertTrue(AppRunner.waitFor(() -> labels.getAllLabels().size() > 0));
        assertEquals("Hello", labels.getLabel("lbl_hi_user"));
        Activity screen = AppRunner.next(splash, Duration.ofSeconds(3));
        assertEquals(RegisterActivity.class, screen.getClass());
    }

    @Test
    public void splashWithRegisteredUserOpensDeviceLock() throws Exception {
        TestBackend.registerUser(RuntimeEnvironment.getApplication(), "123456789012");
        Activity screen = AppRunner.next(AppRunner.launch(), Duration.ofSeconds(3));
        assertEquals(LocalAuthenticationActivity.class, screen.getClass());
    }
}
