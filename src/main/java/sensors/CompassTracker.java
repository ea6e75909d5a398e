/*
 * Registers with the rotation vector sensor on the first addListener and unregisters when the last
 * listener is removed. Each reading is turned into a heading in degrees from 0 to below 360, and
 * the same Orientation object goes to every listener. The copy-on-write list means a listener
 * added or removed during delivery does not disturb the loop in progress.
 */
package sensors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import listeners.OrientationListener;

/**
 * The compass heading from the rotation vector sensor, handed to the listeners on each reading.
 * The sensor is listened to only while there are listeners.
 */
public class CompassTracker implements SensorEventListener {

    private final SensorManager sensorManager;
    private final List<OrientationListener> listeners = new CopyOnWriteArrayList<>();

    public CompassTracker(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void addListener(OrientationListener listener) {
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        // The empty check keeps the tracker from registering twice. On a device without the
        // sensor, listeners are still stored but never called.
        if (listeners.isEmpty() && sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
        listeners.add(listener);
    }

    public void removeListener(OrientationListener listener) {
        listeners.remove(listener);
        // Removing a listener that was never added still unregisters if the list is empty.
        if (listeners.isEmpty()) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] rotation = new float[9];
        float[] angles = new float[3];
        SensorManager.getRotationMatrixFromVector(rotation, event.values);
        SensorManager.getOrientation(rotation, angles);
        // angles[0] is the azimuth in radians, -pi to pi
        Orientation orientation = new Orientation((Math.toDegrees(angles[0]) + 360) % 360);
        for (OrientationListener listener : listeners) {
            listener.onOrientationChanged(orientation);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
