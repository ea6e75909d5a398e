package sensors;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import listeners.LocationListener;

/**
 * The device location from the LocationManager, once startUpdates has run. Each fix is kept and
 * handed to the listeners.
 */
public class LocationTracker implements android.location.LocationListener {

    private final LocationManager locationManager;
    private final List<LocationListener> listeners = new CopyOnWriteArrayList<>();
    private Location lastLocation;

    public LocationTracker(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Needs the location permission. Asks every enabled provider but the passive one, which would
     * hand each fix on a second time, on the calling thread's looper.
     */
    @SuppressLint("MissingPermission")
    public void startUpdates() {
        for (String provider : locationManager.getProviders(true)) {
            if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                locationManager.requestLocationUpdates(provider, 1000, 1, this);
            }
        }
    }

    /** The last fix, or null before the first one. */
    public Location getLastLocation() {
        return lastLocation;
    }

    /** The last fix, or a location at 0, 0 before the first one. */
    public Location getLocation() {
        return lastLocation != null ? lastLocation : new Location("");
    }

    public void addListener(LocationListener listener) {
        listeners.add(listener);
    }

    public void removeListener(LocationListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onLocationChanged(Location location) {
        lastLocation = location;
        for (LocationListener listener : listeners) {
            listener.onLocationUpdated(location);
        }
    }

    // Abstract before API 30, so written out for older devices.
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
