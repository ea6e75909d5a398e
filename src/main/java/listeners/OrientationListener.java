package listeners;

import sensors.Orientation;

/**
 * Told of each new compass reading.
 */
public interface OrientationListener {
    void onOrientationChanged(Orientation orientation);
}
