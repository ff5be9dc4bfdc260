package in.gov.daltafen.cscapp.Activities;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import in.gov.daltafen.cscapp.AppRunner;
import in.gov.daltafen.cscapp.database.userset.UserRecord;
import in.gov.daltafen.cscapp.database.userset.UserSetDatabase;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void splashWithNoStoredUserOpensRegistration() throws Exception {
        Activity screen = AppRunner.next(AppRunner.launch(), Duration.ofSeconds(3));
        assertEquals(RegisterActivity.class, screen.getClass());
    }

    @Test
    public void splashWithRegisteredUserOpensDeviceLock() throws Exception {
        UserRecord user = new UserRecord();
        user.setAppStage("2");
        new UserSetDatabase(RuntimeEnvironment.getApplication()).add(user);
        Activity screen = AppRunner.next(AppRunner.launch(), Duration.ofSeconds(3));
        assertEquals(LocalAuthenticationActivity.class, screen.getClass());
    }
}
