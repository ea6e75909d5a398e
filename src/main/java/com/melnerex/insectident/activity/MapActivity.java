/*
 * Shows a tilted 3D map of OpenStreetMap raster tiles, with a marker for the user's position and
 * clustered markers for saved insect photos. Location and compass trackers owned by InsectIdent
 * call back into this activity. A new location moves the focus, replaces the self-marker and
 * rebuilds every photo marker from the history database. A compass change only rotates the map.
 * onCreate must build the base layer, the scale, the clustering source and the static marker
 * styles before it registers the listeners, because the callbacks use all of them.
 */
package com.melnerex.insectident.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.tallera.HistoryDbHelper;

import tools.PhotoCurlHelper;
import tools.UiUtils;

import com.melnerex.insectident.InsectIdent;
import com.melnerex.insectident.R;
import com.melnerex.insectident.ui.MapViewOSM3D;

import labels.DefaultLabel;
import labels.ViewLabel;

import bitmaps.BitmapUtils;

import datasources.ElementDataSource;

import vectorlayers.ElementLayer;

import markers.Marker;

import layers.Layer;

import projections.MercatorProjection;

import tiles.TMSClientLayer;

import rasterlayers.RasterTileLayer;

import styles.LabelStyle;
import styles.MarkerStyle;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import map.GeoPoint;
import map.MapComponents;

import sensors.Orientation;

import listeners.LocationListener;
import listeners.OrientationListener;

import mapsupport.ClusterDataSource;
import mapsupport.MapEventListener;

public class MapActivity extends AppCompatActivity implements LocationListener, OrientationListener {

    /**
     * Only index 0 is checked, and request code 100 is matched in onRequestPermissionsResult.
     */
    String[] locationPermissions = {Manifest.permission.ACCESS_FINE_LOCATION};

    /**
     * Set at the end of loadHistoryPhotos, even when the table is empty. loadPhotosOnce reads it
     * to avoid a second load on resume.
     */
    private boolean photosLoaded = false;

    /**
     * Null until a tracker supplies a fix. While it is null, photos without coordinates are
     * skipped.
     */
    private Location lastLocation;
    private TextView locationText;
    private Orientation compass;
    private MapViewOSM3D mapView;
    private Marker myLocationItem;
    private ElementLayer markerLayer;
    ElementDataSource<Marker> markers;

    /**
     * Computed by configureDisplay from screen density and used as the marker size in every style
     * built afterwards.
     */
    private float scale;

    /**
     * These are static, so all instances share them. Each onCreate rebuilds them, and
     * loadHistoryPhotos and updateLocation read them.
     */
    private static LabelStyle selfLabelStyle;
    private static MarkerStyle selfMarkerStyle;
    private static LabelStyle insectLabelStyle;
    private static MarkerStyle insectMarkerStyle;


    /**
     * Wraps the markers source in a ClusterDataSource and adds it as its own layer. It creates
     * markers with the base layer's projection, so the base layer must already be set.
     */
    private void setupClustering() {
        ClusterDataSource.VectorElementClusterer clusterer = new ClusterDataSource.VectorElementClusterer<Marker>() {

            // Keyed by cluster size, so the numbered bitmap for a given count is drawn only once
            // and then reused.
            private final Map<Integer, MarkerStyle> bitmapCache = new TreeMap<>();

            @Override
            public GeoPoint getPosition(Marker clusterElement) {
                return clusterElement.getPosition();
            }

            @Override
            public synchronized Marker createCluster(List<Marker> elementsInCluster, GeoPoint clusterCenter) {
                MarkerStyle style = bitmapCache.get(elementsInCluster.size());
                if (style == null) {
                    Bitmap bitmap = Bitmap.createBitmap(BitmapUtils.createFromResource(getResources(), R.drawable.cluster));
                    // Canvas needs a mutable bitmap, so the resource bitmap is copied into a
                    // mutable ARGB_8888 one before the count is drawn on it.
                    Bitmap bmpNew = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                    Canvas canvas = new Canvas(bmpNew);
                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    paint.setTextAlign(Paint.Align.CENTER);
                    paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.myFont2Size));
                    paint.setTypeface(Typeface.DEFAULT_BOLD);
                    paint.setColor(Color.BLACK);
                    paint.setAlpha(200);
                    paint.setStyle(Paint.Style.FILL);
                    // With Align.CENTER the x value is the text's centre, and y is the baseline, 2
                    // dp below the middle. For a 64 px tall bitmap at density 2.0, that gives 32 +
                    // 4 = 36.
                    canvas.drawText(Integer.toString(elementsInCluster.size()), bitmap.getWidth()/2f, bitmap.getHeight()/2f + dpToPx(2), paint);

                    style = MarkerStyle.builder().setBitmap(bmpNew).setSize(scale).build();
                    bitmapCache.put(elementsInCluster.size(), style);
                }
                // A cluster marker has no label and no id; it carries only the numbered bitmap.
                return new Marker(clusterCenter, null, style, null);
            }
        };

        // The photo markers are added to this source, and clusterLayer reads from it rather than
        // from markerLayer.
        markers = new ElementDataSource<>(mapView.getLayers().getBaseLayer().getProjection());

        ClusterDataSource clusterLayer = new ClusterDataSource<>(markers, 0.05f, 2, clusterer);

        ElementLayer vectorLayer = new ElementLayer(clusterLayer);

        mapView.getLayers().addLayer(vectorLayer);
    }

    /**
     * Derives the tile zoom bias and the marker scale from densityDpi. At 480 dpi, aspect is 2,
     * log2 is -1, the bias is -0.5 and scale is 1.0. At 240 dpi, the bias is 0 and scale is 0.5.
     * At 120 dpi, the bias is 0.5 and scale is 0.25.
     */
    private void configureDisplay() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float screenResolution = metrics.densityDpi;
        float aspect = screenResolution / 240.0f;
        float log2 = (float) -(Math.log(aspect) / Math.log(2));

        mapView.getOptions().setTileZoomLevelBias(log2 / 2.0f);

        scale = screenResolution / 480.0f;
    }

    /**
     * Converts with the display density and truncates. For example, 150 dp at density 2.0 gives
     * 300 px.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Reads every row of history_table, ordered by name descending, and adds one marker per photo
     * to markers. Each marker carries a 150 dp label built by hand from the photo and its date.
     * The cursor and helper are closed afterwards.
     */
    private void loadHistoryPhotos() {
        SQLiteOpenHelper helper = new HistoryDbHelper(this);
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor c = db.query("history_table", null, null, null, null, null, "name DESC");

        if(c.moveToFirst()) {

            int nameIdx = c.getColumnIndex("resid");
            int dateIdx = c.getColumnIndex("date");
            int latIdx = c.getColumnIndex("latitude");
            int lonIdx = c.getColumnIndex("longitude");
            int photoIdx = c.getColumnIndex("photo");

            // Local to each call, so the offset restarts from 0.001 on every reload.
            double off = 0.001;

            do {
                String name = c.getString(nameIdx);
                String date = c.getString(dateIdx);
                double latitude = c.getDouble(latIdx);
                double longitude = c.getDouble(lonIdx);
                byte[] photo = c.getBlob(photoIdx);

                // Exactly 0 for both coordinates means the row has no position.
                if((latitude == 0) && (longitude == 0)) {
                    // photos without coordinates are placed next to the current location, once it is known
                    if (lastLocation == null) {
                        // Inside a do-while, continue jumps to moveToNext, so only this row is
                        // skipped.
                        continue;
                    }
                    latitude = lastLocation.getLatitude();
                    // Each photo without a position is shifted east by a growing amount so they
                    // don't overlap. The first goes at +0.001 degrees of longitude, the second at
                    // +0.002, and so on.
                    longitude = lastLocation.getLongitude() + off;
                    off += 0.001;
                }

                GeoPoint clusterPoint = mapView.getLayers().getBaseLayer().getProjection().fromLonLat(longitude, latitude);

                Matrix matrix = new Matrix();
                // A positive angle rotates clockwise in Android's y-down coordinates, so every
                // photo is turned a quarter turn.
                matrix.postRotate(90);
                Bitmap bMap = BitmapFactory.decodeByteArray(photo, 0, photo.length);
                Bitmap photoMap = Bitmap.createBitmap(bMap, 0, 0, bMap.getWidth(),  bMap.getHeight(), matrix, true);
                // The decoded original is freed once the rotated copy exists.
                bMap.recycle();

                LinearLayout ll = new LinearLayout(this);
                // The views are never attached to a window, so they are measured and laid out by
                // hand. The image is 80 dp wide at x 35 to 115, leaving 35 dp on each side of the
                // 150 dp box, and the date fills the strip from 125 to 150 dp.
                ll.measure(dpToPx(150), dpToPx(150));
                ll.layout(0, 0, dpToPx(150), dpToPx(150));

                ImageView imageView = new ImageView(this);
                imageView.measure(dpToPx(80), dpToPx(120));
                imageView.layout(dpToPx(35), dpToPx(5), dpToPx(115), dpToPx(125));
                imageView.setImageBitmap(photoMap);

                TextView dateText = new TextView(this);
                dateText.setWidth(dpToPx(150));
                dateText.setHeight(dpToPx(125));
                dateText.layout(dpToPx(5), dpToPx(125), dpToPx(150), dpToPx(150));
                dateText.setText(date);
                dateText.setTextColor(Color.BLACK);
                dateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.myFont0Size));

                ll.addView(imageView);
                ll.addView(dateText);

                // new Handler() binds to the calling thread's Looper and throws if that thread has
                // none, so this method has to run on a Looper thread such as the main thread.
                ViewLabel balloon = new ViewLabel(name, ll, new Handler(), insectLabelStyle);
                // The resid value serves both as the label title and as the marker id.
                Marker marker = new Marker(clusterPoint, balloon, insectMarkerStyle, name);

                markers.add(marker);

            } while(c.moveToNext());
        }

        c.close();
        helper.close();

        photosLoaded = true;
    }

    private void loadPhotosOnce() {

        if(!photosLoaded) {
            loadHistoryPhotos();
        }
    }

    /**
     * A true argument handles a new position and a false one handles a compass change.
     */
    private void updateLocation(boolean movement) {

        if(movement) {

            if(locationText != null) {
                // The text colour follows accuracy in metres: red with no accuracy, yellow above
                // 30, green otherwise. For example, 12 m shows green.
                if (!lastLocation.hasAccuracy()) {
                    locationText.setTextColor(getResources().getColor(R.color.primary_dark_red));
                } else if (lastLocation.getAccuracy() > 30.0f) {
                    locationText.setTextColor(getResources().getColor(R.color.primary_dark_yellow));
                } else {
                    locationText.setTextColor(getResources().getColor(R.color.primary_dark_green));
                }
                // Locale.US keeps a dot as the decimal separator whatever the device locale is.
                // Latitude and longitude get two decimals and altitude is rounded to a whole
                // number.
                locationText.setText(String.format(Locale.US, "lat: %.2f \nlon: %.2f \naltitude: %.0f", lastLocation.getLatitude(), lastLocation.getLongitude(), lastLocation.getAltitude()));
            }

            GeoPoint newMyPos = mapView.getLayers().getBaseProjection().fromLonLat(lastLocation.getLongitude(), lastLocation.getLatitude());
            mapView.setFocusPoint(newMyPos);

            // Removing the old self-marker first keeps exactly one of them in markerLayer.
            if(myLocationItem != null) {
                markerLayer.remove(myLocationItem);
            }

            GeoPoint myPos = mapView.getLayers().getBaseLayer().getProjection().fromLonLat(lastLocation.getLongitude(), lastLocation.getLatitude());

            DefaultLabel balloon = new DefaultLabel(getResources().getString(R.string.your_location), "", selfLabelStyle);
            myLocationItem = new Marker(myPos, balloon, selfMarkerStyle, null);
            markerLayer.add(myLocationItem);
            // Clearing before reloading stops photo markers from piling up across updates, and
            // moves photos without coordinates to the new position.
            markers.clear();

            // load photos on map
            loadHistoryPhotos();

        } else {
            // Turns the map against the heading: a heading of 90 gives a rotation of 270. compass
            // is set just before this call.
            mapView.setMapRotation(360.0f - (float) compass.getHeading());
        }
    }


    @Override
    public void onLocationUpdated(Location location) {
        // A latitude of exactly 0 is treated as no fix, and lastLocation keeps its previous value.
        if(location.getLatitude() != 0) {
            lastLocation = location;
            updateLocation(true);
        }
    }

    @Override
    protected void onCreate(Bundle transfer) {
        super.onCreate(transfer);

        UiUtils.applyTheme(this);
        setContentView(R.layout.activity_map);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));

        // The runtime check only applies from API 23. On older versions updates start at once;
        // otherwise they start in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && androidx.core.content.ContextCompat.checkSelfPermission(this, locationPermissions[0]) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(locationPermissions, 100);
        } else {
            InsectIdent.locationTracker.startUpdates();
        }


        mapView = findViewById(R.id.mapViewOSM3D);

        MapComponents components = new MapComponents();
        mapView.setComponents(components);

        // Tiles for zoom levels 0 to 21, fetched by filling the zoom, x and y placeholders of the
        // template.
        TMSClientLayer mapHttpClient = new TMSClientLayer(new MercatorProjection(), 0, 21, "https://a.tile.openstreetmap.fr/osmfr/{zoom}/{x}/{y}.png");

        Layer layer = new RasterTileLayer(mapHttpClient, 0);

        mapView.getLayers().setBaseLayer(layer);

        // Must run before setupClustering and before the styles are built, because both use scale.
        configureDisplay();

        mapView.getOptions().setRasterTaskPoolSize(4);
        mapView.setMapRotation(0);
        mapView.setZoom(18);
        mapView.setTilt(20);

        mapView.getOptions().setPreloading(true);
        mapView.getOptions().setSeamlessHorizontalPan(true);
        mapView.getOptions().setTileFading(true);

        mapView.getOptions().setKineticPanning(true);
        mapView.getOptions().setDoubleClickZoomIn(true);
        mapView.getOptions().setDualClickZoomOut(true);

        mapView.getOptions().setSkyDrawMode(2);
        mapView.getOptions().setSkyOffset(4.86f);

        // The hour comes from the device clock. From 20:00 to 23:59 the sky_off image is used;
        // every other hour, including early morning, uses sky_on.
        int current_hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

        if ( current_hour >= 20 ) {
            // 日の沈んだ後はsky_off画像を用いる
            mapView.getOptions().setSkyBitmap(BitmapUtils.createFromResource(getResources(), R.drawable.sky_off));
        }else{
            // それ以外はsky_on画像を用いる
            mapView.getOptions().setSkyBitmap(BitmapUtils.createFromResource(getResources(), R.drawable.sky_on));
        }


        mapView.getOptions().setBackgroundPlaneDrawMode(2);
        mapView.getOptions().setBackgroundPlaneBitmap(BitmapUtils.createFromResource(getResources(), R.drawable.background_plane));
        mapView.getOptions().setClearColor(Color.WHITE);

        // These sizes are 40·1024·1024, 8·1024·1024 and 100·1024·1024.
        mapView.getOptions().setTextureMemoryCacheSize(41943040);
        mapView.getOptions().setCompressedMemoryCacheSize(8388608);
        // The persistent tile cache is a file named mapcache in the app's database directory.
        mapView.getOptions().setPersistentCachePath(getApplicationContext().getDatabasePath("mapcache").getPath());
        mapView.getOptions().setPersistentCacheSize(104857600);


        // create a layer of markers
        markerLayer = new ElementLayer(layer.getProjection());
        mapView.getLayers().addLayer(markerLayer);

        setupClustering();

        Bitmap bitmapSelf = BitmapUtils.createFromResource(getResources(), R.drawable.its_me);
        selfMarkerStyle = MarkerStyle.builder().setBitmap(bitmapSelf).setSize(scale).setAnchorY(0.0f).build();
        selfLabelStyle = LabelStyle.builder().setTitleFont(Typeface.create("Arial", Typeface.BOLD), getResources().getDimensionPixelSize(R.dimen.myFont2Size))
                .setDescriptionFont(Typeface.create("Arial", Typeface.BOLD_ITALIC), getResources().getDimensionPixelSize(R.dimen.myFont2Size))
                .build();


        Bitmap bitmapInsect = BitmapUtils.createFromResource(getResources(), R.drawable.an_insect);
        insectMarkerStyle = MarkerStyle.builder().setBitmap(bitmapInsect).setSize(scale).setAnchorY(0.0f).build();
        insectLabelStyle = LabelStyle.builder().setTitleFont(Typeface.create("Arial", Typeface.BOLD), getResources().getDimensionPixelSize(R.dimen.myFont2Size))
                .setDescriptionFont(Typeface.create("Arial", Typeface.NORMAL), getResources().getDimensionPixelSize(R.dimen.myFont2Size))
                .setPadding(10)
                .build();

        PhotoCurlHelper.init(this, findViewById(R.id.photo_border), findViewById(R.id.photos_on_map));


        // add event listener to mapview
        MapEventListener listener = new MapEventListener(mapView);
        mapView.getOptions().setMapListener(listener);

        mapView.pauseMap();

        locationText = findViewById(R.id.map_location);

        // Registered only after the layers and styles exist, since the callbacks use them. They
        // are removed in onDestroy.
        InsectIdent.locationTracker.addListener(this);
        InsectIdent.compassTracker.addListener(this);

        // Seeds the map from the tracker's last known fix so the first view is centred without
        // waiting for a callback.
        lastLocation = InsectIdent.locationTracker.getLastLocation();

        if (lastLocation != null) {
            updateLocation(true);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Granted in the dialog that onCreate opened: the updates that onCreate skipped start now.
        if (requestCode == 100 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            InsectIdent.locationTracker.startUpdates();
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering first stops tracker callbacks from reaching this activity while it is
        // being torn down.
        InsectIdent.compassTracker.removeListener(this);
        InsectIdent.locationTracker.removeListener(this);
        PhotoCurlHelper.release();
        mapView.resumeMap();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        PhotoCurlHelper.release();
        super.onLowMemory();
    }

    @Override
    public void onPause() {
        super.onPause();
        PhotoCurlHelper.release();
        // Pairs with mapView.onResume in onResume.
        mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume this usually does nothing, because a known location in onCreate has
        // already loaded the photos.
        loadPhotosOnce();
        mapView.onResume();
    }

    @Override
    public void onOrientationChanged(Orientation orient) {
        // The orientation has to be stored before updateLocation(false) reads its heading.
        compass = orient;
        updateLocation(false);
    }
}
