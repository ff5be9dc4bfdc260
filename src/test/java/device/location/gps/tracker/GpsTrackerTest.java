/*
 * Drives GpsTracker under Robolectric through the shadow location manager. The test grants both
 * location permissions, enables GPS and seeds a fix before building the tracker, then checks that
 * fix is read. It then feeds a second fix, idles the main looper so the registered listener
 * receives it, and finally switches location off and checks that a new tracker reports it cannot
 * get a location.
 */
package device.location.gps.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class GpsTrackerTest {
    private final Application context = RuntimeEnvironment.getApplication();

    /**
     * Builds a fix for the given provider at the given coordinates, stamped with the current time.
     */
    private static Location at(String provider, double latitude, double longitude) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    public void givesTheDevicesLocationAndFollowsIt() {
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowLocationManager locations = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Seeded before construction so the tracker's last-known read finds it.
        locations.simulateLocation(at(LocationManager.GPS_PROVIDER, 26.8467, 80.9462));

        GpsTracker tracker = new GpsTracker(context);
        assertTrue(tracker.canGetLocation());
        assertEquals(26.8467, tracker.getLatitude(), 1e-9);
        assertEquals(80.9462, tracker.getLongitude(), 1e-9);

        locations.simulateLocation(at(LocationManager.GPS_PROVIDER, 25.5941, 85.1376));
        // Updates are delivered through the main looper, so the new fix reaches onLocationChanged
        // only after idling; without this the getter would still return the first latitude.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(25.5941, tracker.getLatitude(), 1e-9);

        locations.setLocationEnabled(false);
        // A fresh tracker is used; with location off, neither provider reports as enabled.
        assertFalse(new GpsTracker(context).canGetLocation());
    }
}
