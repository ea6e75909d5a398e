package com.melnerex.insectident;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import app.lookup.NameSplitter;
import app.tallera.InsectDatabase;
import app.ui.DetailFragmentFactory;

import com.melnerex.insectident.activity.IAPActivity;

import sensors.CompassTracker;
import sensors.LocationTracker;

/**
 * The application: sets up the insect database, the translations, the detail screens' factory,
 * location, compass and the spots trial.
 */
public class InsectIdent extends Application {

    public static InsectDatabase database;
    /** Insect id (lower-case name) to "name1,name2" in the device's language; empty when none. */
    public static Map<String, String> translations = new HashMap<>();
    public static DetailFragmentFactory detailFragmentFactory;

    // Spots: location, compass, trial and purchase
    /** Uses of the spots map before it needs the purchase. */
    public static final int FREE_USES = 5;
    public static LocationTracker locationTracker;
    public static CompassTracker compassTracker;
    public int callCount;
    private PurchaseManager purchaseManager;
    private boolean purchaseOffered;

    @Override
    public void onCreate() {
        super.onCreate();
        // Database, translations, detail screens and the picture-service address
        database = new InsectDatabase(this, "insects.db", getDatabasePath("insects.db").getPath());
        database.initialize();
        // Lines "insect id=name1,name2" of translations/<language>.txt; none for other languages
        translations = new HashMap<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                getAssets().open("translations/" + Locale.getDefault().getLanguage() + ".txt"), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                int eq = line.indexOf('=');
                if (eq > 0) translations.put(line.substring(0, eq), line.substring(eq + 1));
            }
        } catch (IOException e) {
            // no translation file for this language
        }
        detailFragmentFactory = new DetailFragmentFactory();
        NameSplitter.serviceUrl = PreferenceManager.getDefaultSharedPreferences(this)
                .getString("picture_service", getString(R.string.picture_service_default));

        // Spots: location, compass, trial state
        locationTracker = new LocationTracker(this);
        compassTracker = new CompassTracker(this);
        purchaseManager = new PurchaseManager(this);
        callCount = getSharedPreferences("spots", MODE_PRIVATE).getInt("callCount", 0);
    }

    /** Counts one use of the map; true when the map may open, always once spots are unlocked. */
    public boolean registerCall() {
        if (isSpotsUnlocked()) {
            return true;
        }
        if (callCount >= FREE_USES) {
            return false;
        }
        callCount++;
        saveCallCountAndCheck();
        return true;
    }

    /** True only after a purchase the store's billing service reports. */
    public boolean isSpotsUnlocked() {
        return purchaseManager.isPurchased();
    }

    /** Stores the count of uses; true while the map may still open. */
    public boolean saveCallCountAndCheck() {
        getSharedPreferences("spots", MODE_PRIVATE).edit().putInt("callCount", callCount).apply();
        return hasMapAccess();
    }

    public boolean hasMapAccess() {
        return isSpotsUnlocked() || callCount < FREE_USES;
    }

    public PurchaseManager getPurchaseManager() {
        return purchaseManager;
    }

    /** Once the free uses are gone and spots are still locked, offers the purchase, once a start. */
    public void showPurchaseFlow(Activity activity) {
        if (!hasMapAccess() && !purchaseOffered) {
            purchaseOffered = true;
            activity.startActivity(new Intent(activity, IAPActivity.class));
        }
    }

    /** Records the screen's visit with the purchase manager. */
    public void registerActivity(Activity activity) {
        purchaseManager.recordVisit(activity);
    }
}
