package in.gov.daltafen.cscapp.network.client;

import android.util.Log;

/**
 * Thin wrapper around {@link android.util.Log} so call-sites remain consistent.
 */
public class AppLogger {
    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }
}
