package com.melnerex.insectident;

import android.app.Activity;
import android.app.Application;

import java.util.HashMap;
import java.util.Map;

import app.tallera.InsectDatabase;
import app.ui.DetailFragmentFactory;

/**
 * The application: sets up the insect database, the translations, the detail screens' factory,
 * location, compass and the spots trial.
 */
public class InsectIdent extends Application {

    public static InsectDatabase database;
    /** Insect id (lower-case name) to "name1,name2" in the device's language; empty when none. */
    public static Map<String, String> translations = new HashMap<>();
    public static DetailFragmentFactory analytics;

    // --- spots: location, compass, trial and purchase (issue 6) ---
    public int callCount;

    @Override
    public void onCreate() {
        super.onCreate();
        // --- core (issue 3): database, translations, analytics, picture-service address ---

        // --- spots (issue 6): location, compass, trial state ---
    }

    // --- spots (issue 6) ---
    public boolean registerCall() {
        return false;
    }

    public boolean isSpotsUnlocked() {
        return false;
    }

    public boolean saveCallCountAndCheck() {
        return false;
    }

    public boolean hasMapAccess() {
        return false;
    }

    public void showPurchaseFlow(Activity activity) {
    }

    public void registerActivity(Activity activity) {
    }
}
