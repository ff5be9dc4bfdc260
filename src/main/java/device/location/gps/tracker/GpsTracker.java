/*
 * Keeps one cached Location that is fed in two ways. The constructor registers this object as a
 * listener for the GPS and network providers on the main looper, and onLocationChanged replaces
 * the cached fix with each update. readLastKnown fills the cache from the providers' last known
 * fixes, GPS first, but only while the cache is still null. The coordinate getters call
 * readLastKnown before reading, so a fix that appears after construction can still be picked up.
 * isEnabled turns a null manager or an unknown provider into false, and showSettingsAlert is
 * static and uses none of the tracker's state.
 */
package device.location.gps.tracker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

/**
 * Reads the device position from the GPS and network providers. The constructor takes the last
 * known fix and asks both enabled providers for updates, which replace it as they arrive. Without
 * the location permission, or before any fix, the coordinates stay 0.
 */
public class GpsTracker implements LocationListener {

    /**
     * Minimum time between updates passed to requestLocationUpdates: 60 * 1000 = 60000 ms, used
     * together with the 10 metre minimum distance.
     */
    private static final long MIN_TIME_MILLIS = 60 * 1000;
    private static final float MIN_DISTANCE_METRES = 10;

    private final LocationManager locationManager;
    /**
     * Null until a last-known fix or a first update arrives; onLocationChanged writes it on the
     * main looper, and readLastKnown writes it on whatever thread calls the getters.
     */
    private Location location;

    public GpsTracker(Context context) {
        // getSystemService can return null here, which is why isEnabled checks the manager before
        // using it.
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        startUpdates();
    }

    /**
     * Returns false instead of throwing for a null manager or a provider name the manager rejects,
     * so the loops below can simply skip that provider.
     */
    private boolean isEnabled(String provider) {
        try {
            return locationManager != null && locationManager.isProviderEnabled(provider);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * A SecurityException from a missing permission is only printed, so construction still
     * succeeds and the fix stays null until something else supplies one.
     */
    private void startUpdates() {
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (!isEnabled(provider)) {
                continue;
            }
            try {
                // Passing the main looper means updates arrive on the main thread whichever thread
                // built the tracker.
                locationManager.requestLocationUpdates(provider, MIN_TIME_MILLIS, MIN_DISTANCE_METRES, this, Looper.getMainLooper());
            } catch (SecurityException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        readLastKnown();
    }

    /** Keeps the GPS fix when there is one, otherwise the network fix. */
    private void readLastKnown() {
        // Once any fix is held, last-known values are never read again; only onLocationChanged
        // replaces it after that.
        if (location != null) {
            return;
        }
        // GPS is asked first and the first non-null fix ends the search, so a GPS last-known fix
        // wins over a network one.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (!isEnabled(provider)) {
                continue;
            }
            try {
                Location last = locationManager.getLastKnownLocation(provider);
                if (last != null) {
                    location = last;
                    return;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /** True while the GPS or the network provider is switched on. */
    public boolean canGetLocation() {
        return isEnabled(LocationManager.GPS_PROVIDER) || isEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public double getLatitude() {
        // When neither the cache nor the providers have a fix, this falls back to 0, which is also
        // a real latitude, so the value alone cannot show whether a fix exists.
        readLastKnown();
        return location != null ? location.getLatitude() : 0;
    }

    public double getLongitude() {
        readLastKnown();
        return location != null ? location.getLongitude() : 0;
    }

    /** Asks the user to switch location on; the positive button opens the location settings. */
    public static void showSettingsAlert(final Context context) {
        new AlertDialog.Builder(context)
                .setTitle("Location settings")
                .setMessage("Location is turned off. Open the settings to turn it on?")
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        // Starting an activity from a context that is not an Activity requires
                        // FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
                        if (!(context instanceof android.app.Activity)) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        context.startActivity(intent);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    @Override
    public void onLocationChanged(Location newLocation) {
        // Accepts updates from either provider, so the most recent update wins whichever provider
        // sent it.
        location = newLocation;
    }

    /**
     * The remaining callbacks do nothing: a provider being switched on or off neither registers
     * nor unregisters anything.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
