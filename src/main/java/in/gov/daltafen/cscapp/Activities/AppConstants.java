package in.gov.daltafen.cscapp.Activities;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * Values shared by the screens: the preferences file, the transaction id parts and the session of
 * the user being registered.
 */
public class AppConstants {
    public static final String PREFS_NAME = "vle_survey_prefs";

    public static final String TXN_PREFIX = "1234567890";

    public static final String appVersion = "1.0";

    // The registration session, set by the registration screen and read by the next ones.
    public static String userId;
    public static String userType;
    public static String mobile;
    public static String androidId;
    public static String deviceModel;
    public static String timestamp;

    private static final Random random = new Random();

    /**
     * A new transaction id suffix for each request: the time to the millisecond and four random
     * digits. It holds no '|' or '=', which the reply framing uses.
     */
    public static String generateTxnSuffix() {
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date())
                + String.format(Locale.US, "%04d", random.nextInt(10000));
    }
}
