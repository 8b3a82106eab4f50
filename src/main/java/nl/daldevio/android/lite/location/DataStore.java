/*
 * Bridges Play Services location listeners to the platform LocationManager. Each added listener is
 * wrapped in a platform listener that forwards only new fixes. The wrapper is kept in a map keyed
 * by the caller's listener, because removal must pass the same wrapper that was registered.
 * Updates are requested from each provider that is enabled when the listener is added.
 */
package nl.daldevio.android.lite.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.location.LocationListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Source of the phone's location: hands the fixes of the system's location providers to the
 * listeners that are added, until they are removed.
 */
public class DataStore {

    private final LocationManager locationManager;
    /**
     * Caller's listener to the wrapper registered for it; removeLocationListener looks the wrapper
     * up here.
     */
    private final Map<LocationListener, android.location.LocationListener> listeners = new HashMap<>();

    public DataStore(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Needs the location permission; without it a SecurityException is thrown.
     */
    public void addLocationListener(final LocationListener listener) {
        // Status and provider on/off events are dropped; only fixes reach the caller.
        android.location.LocationListener systemListener = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        listeners.put(listener, systemListener);
        // getProviders(true) returns only the providers enabled right now, so one enabled later is
        // not asked; fixes from several providers reach the same listener.
        for (String provider : locationManager.getProviders(true)) {
            // Minimum time 0 and distance 0 ask for every fix, delivered on the main thread.
            locationManager.requestLocationUpdates(provider, 0, 0, systemListener, Looper.getMainLooper());
        }
    }

    public void removeLocationListener(LocationListener listener) {
        // An unknown listener, or one removed before, gives null and nothing is unregistered.
        android.location.LocationListener systemListener = listeners.remove(listener);
        if (systemListener != null) {
            locationManager.removeUpdates(systemListener);
        }
    }
}
