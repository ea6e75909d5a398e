/*
 * Tests the map feature: the five-use limit on the drawer's spots entry, MapActivity's location
 * permission request, and the map screen itself. That screen is checked for its fix, the history
 * photo markers, clustering and compass rotation. Location and sensor input come from Robolectric
 * shadows: simulateFix feeds a GPS fix through LocationManager, and a rotation-vector sensor is
 * added before the activity is built. History rows are written straight into the table through
 * HistoryDbHelper.
 */
package com.melnerex.insectident.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.melnerex.insectident.R;
import com.melnerex.insectident.ui.MapViewOSM3D;

import java.io.ByteArrayOutputStream;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.tallera.HistoryDbHelper;
import engine.MapEngine;
import labels.ViewLabel;
import layers.MapLayers;
import markers.Marker;
import vectorlayers.ElementLayer;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {
    /**
     * The application context supplies system services, colours and dimensions.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.RECORD_AUDIO);
    }

    @Test
    public void drawerGivesFiveUsesThenThePurchaseScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView nav = main.findViewById(R.id.nav_view);
        for (int use = 1; use <= 6; use++) {
            // Clearing first makes getNextStartedActivity return the screen started by this tap.
            shadowOf(main).clearNextStartedActivities();
            nav.getMenu().performIdentifierAction(R.id.spots, 0);
            // Uses one to five open the map, and the sixth opens the purchase screen.
            Class<?> opened = use <= 5 ? MapActivity.class : IAPActivity.class;
            assertEquals(opened.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            // The toast counts down: use 1 shows "remaining 4 use", and use 5 shows "remaining 0
            // use".
            if (use <= 5) assertEquals("remaining " + (5 - use) + " use", ShadowToast.getTextOfLatestToast());
        }
        // A new MainActivity reads the spent trial and strikes through the spots title with
        // exactly one StrikethroughSpan.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        nav = main.findViewById(R.id.nav_view);
        CharSequence title = nav.getMenu().findItem(R.id.spots).getTitle();
        assertEquals(1, ((Spanned) title).getSpans(0, title.length(), StrikethroughSpan.class).length);
    }

    @Test
    public void grantingLocationInTheDialogStartsUpdates() {
        // Only location is denied, so it is the one permission the map asks for.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        String[] asked = shadowOf(map).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, asked);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // The shadow records the request but does not answer it, so the result is delivered by
        // hand with request code 100.
        map.onRequestPermissionsResult(100, asked, new int[] {PackageManager.PERMISSION_GRANTED});
        simulateFix();
        assertFixShown(map);
    }

    private void simulateFix() {
        // The fix is latitude 45, longitude 5, altitude 120 m, accuracy 10 m.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(45);
        fix.setLongitude(5);
        fix.setAltitude(120);
        fix.setAccuracy(10);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Location callbacks are posted to the main looper, so they run here.
        ShadowLooper.idleMainLooper();
    }

    private static TextView assertFixShown(MapActivity map) {
        TextView text = map.findViewById(R.id.map_location);
        // Latitude and longitude show two decimals and altitude whole metres, with each line
        // ending in a space.
        assertEquals("lat: 45.00 \nlon: 5.00 \naltitude: 120", text.getText().toString());
        return text;
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void mapShowsFixPhotosAndTurnsWithTheCompass() {
        // Two rows 0.01° apart in latitude and one at 0,0.
        SQLiteDatabase db = new HistoryDbHelper(app).getWritableDatabase();
        addRow(db, "near a", 48.0, 2.0);
        addRow(db, "near b", 48.01, 2.0);
        addRow(db, "unplaced", 0, 0);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Added before the activity is built, so the activity finds it when it starts.
        Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        shadowOf(sensors).addSensor(rotation);

        MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        simulateFix();

        MapViewOSM3D view = map.findViewById(R.id.mapViewOSM3D);
        MapLayers layers = view.getLayers();
        // The first element of layer 0 is the user's own marker, placed at the fix.
        Marker self = (Marker) ((ElementLayer) layers.getLayers().get(0)).getElements().get(0);
        assertEquals(45, self.getPosition().lat, 1e-9);
        assertEquals(5, self.getPosition().lon, 1e-9);
        // mapEngine is private, so it is read by reflection.
        MapEngine engine = ReflectionHelpers.getField(view, "mapEngine");
        // Focus X is in metres: 6378137 × 0.0872665 rad (5°) ≈ 556597.45, which centres the view
        // on the fix's longitude.
        assertEquals(6378137.0 * Math.toRadians(5), engine.getRenderer().getFocusX(), 1e-6);

        TextView text = assertFixShown(map);
        // Once a fix arrives, the location text turns dark green.
        assertEquals(app.getColor(R.color.primary_dark_green), text.getCurrentTextColor());

        List<?> shown = ((ElementLayer) layers.getLayers().get(1)).getElements();
        // Two elements: "near a" and "near b" merge into one cluster, and "unplaced" stays on its
        // own.
        assertEquals(2, shown.size());
        Marker unplaced = (Marker) shown.get(0), cluster = (Marker) shown.get(1);
        assertNull(cluster.getUserData());
        // The cluster has no user data and sits at the midpoint: (48.0 + 48.01) / 2 = 48.005.
        assertEquals(48.005, cluster.getPosition().lat, 1e-9);
        assertEquals("unplaced", unplaced.getUserData());
        // The row stored at 0,0 is placed at the fix, moved 0.001 in longitude: 5 + 0.001 = 5.001.
        assertEquals(45, unplaced.getPosition().lat, 1e-9);
        assertEquals(5.001, unplaced.getPosition().lon, 1e-9);
        // The label's second child is the date text, which must have the myFont0Size dimension to
        // within 1 px. At xxhdpi, a wrong unit would miss by far more than that.
        TextView date = (TextView) ((ViewGroup) ((ViewLabel) unplaced.getLabel()).getView()).getChildAt(1);
        assertEquals(app.getResources().getDimension(R.dimen.myFont0Size), date.getTextSize(), 1);

        // Rotation-vector values are a quaternion; for −90° about z the half angle is −45°, giving
        // (0, 0, −0.707, 0.707).
        double h = Math.toRadians(-90) / 2;
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(rotation)
                .setValues(new float[] {0, 0, (float) Math.sin(h), (float) Math.cos(h)}).build());
        // The renderer reports the −90° turn as 270, within the 0–360 range.
        assertEquals(270, engine.getRenderer().getRotation(), 0.01);
    }

    /**
     * Each row carries a 4×6 PNG, a fixed date and the given coordinates; the map places a row at
     * 0,0 beside the fix.
     */
    private static void addRow(SQLiteDatabase db, String name, double lat, double lon) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        ContentValues row = new ContentValues();
        row.put("resid", name);
        row.put("name", name);
        row.put("date", "2024-05-01 10:00");
        row.put("latitude", lat);
        row.put("longitude", lon);
        row.put("photo", png.toByteArray());
        db.insert("history_table", null, row);
    }
}
