package sensors;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import listeners.LocationListener;

@RunWith(RobolectricTestRunner.class)
public class LocationTrackerTest {

    @Test
    public void fixesReachListenersOnlyAfterStart() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationTracker tracker = new LocationTracker(app);
        List<Location> told = new ArrayList<>();
        LocationListener listener = told::add;
        tracker.addListener(listener);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.5);
        fix.setLongitude(7.25);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

        shadowOf(manager).simulateLocation(fix);
        ShadowLooper.idleMainLooper();
        assertNull(tracker.getLastLocation());
        assertEquals(0, tracker.getLocation().getLatitude(), 0);
        assertEquals(0, tracker.getLocation().getLongitude(), 0);

        tracker.startUpdates();
        shadowOf(manager).simulateLocation(fix);
        ShadowLooper.idleMainLooper();
        assertEquals(48.5, tracker.getLastLocation().getLatitude(), 0);
        assertEquals(7.25, tracker.getLocation().getLongitude(), 0);
        assertEquals(1, told.size());

        tracker.removeListener(listener);
        shadowOf(manager).simulateLocation(fix);
        ShadowLooper.idleMainLooper();
        assertEquals(1, told.size());
    }
}
