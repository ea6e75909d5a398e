package listeners;

import android.location.Location;

/**
 * Told of each new location fix.
 */
public interface LocationListener {
    void onLocationUpdated(Location location);
}
