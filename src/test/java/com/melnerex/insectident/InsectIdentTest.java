/*
 * Checks what the application object sets up when it starts: the translation map for the device
 * language, the service URL that NameSplitter gets from preferences, and the insect database. The
 * third test writes a preference and then calls onCreate again, so the values it checks come from
 * a second start in the same process.
 */
package com.melnerex.insectident;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.lookup.NameSplitter;

@RunWith(RobolectricTestRunner.class)
public class InsectIdentTest {

    @Test
    public void noTranslationsForALanguageWithoutAFileAndWikipediaByDefault() {
        // With the default locale no translations are loaded, and the service URL is the English
        // Wikipedia API.
        assertTrue(InsectIdent.translations.isEmpty());
        assertEquals("https://en.wikipedia.org/w/api.php", NameSplitter.serviceUrl);
    }

    @Test
    @Config(qualifiers = "fr")
    public void translationsOfTheDeviceLanguage() {
        // Keys are lower-case scientific names, and each value joins the common names with commas.
        assertEquals("Abeille domestique,Abeille mellifère", InsectIdent.translations.get("apis mellifera"));
        assertEquals("Machaon,Grand porte-queue", InsectIdent.translations.get("papilio machaon"));
    }

    @Test
    public void aRestartReadsTheChangedServiceAndReopensTheDatabase() {
        InsectIdent app = (InsectIdent) RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("picture_service", "http://127.0.0.1:8089/w/api.php").commit();
        // Calling onCreate by hand stands for a restart, so it must read the preference written
        // just above.
        app.onCreate();
        assertEquals("http://127.0.0.1:8089/w/api.php", NameSplitter.serviceUrl);
        // The reopened database still answers with its eight insects.
        assertEquals(8, InsectIdent.database.getInsects().size());
    }
}
