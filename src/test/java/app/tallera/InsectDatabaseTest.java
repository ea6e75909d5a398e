/*
 * Reads the shared InsectDatabase held by InsectIdent. Checks the English name, classification,
 * description and index of the asset insects, and a name list that holds label-only species too,
 * with no repeats and in sorted order. A second test opens each insect's image from the bundled
 * assets.
 */
package app.tallera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.melnerex.insectident.InsectIdent;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import insect.Insect;

@RunWith(RobolectricTestRunner.class)
public class InsectDatabaseTest {

    @Test
    public void loadsTheAssetInsectsAndTheLabelOnlySpecies() {
        InsectDatabase db = InsectIdent.database;
        // Eight insects come from the asset file.
        assertEquals(8, db.getInsects().size());
        assertEquals("Western honey bee", db.getEnglishName("apis mellifera"));
        assertEquals("Family:Apidae; Genus:Apis; Species:mellifera; Order:Hymenoptera", db.getInfo("apis mellifera"));
        assertTrue(db.getDescription("araneus diadematus").length() > 50);
        // getIndex answers with text, not a number.
        assertEquals("8", db.getIndex("apis mellifera"));

        List<String> names = db.getNames();
        assertTrue(names.contains("papilio machaon"));
        assertTrue(names.contains("aglais io"));
        assertTrue(names.contains("pisaura mirabilis"));
        assertTrue(names.contains("bombus terrestris"));
        // A set of the names is just as large only when no name repeats.
        assertEquals(names.size(), new HashSet<>(names).size());
        List<String> sorted = new ArrayList<>(names);
        java.util.Collections.sort(sorted);
        // Sorting a copy and comparing shows the list already comes in natural string order.
        assertEquals(sorted, names);
    }

    @Test
    public void everyPictureIsABundledAsset() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        for (Insect insect : InsectIdent.database.getInsects()) {
            // Image addresses are looked up by the lower-cased insect name.
            String url = InsectIdent.database.getImageUrl(insect.getName().toLowerCase());
            assertTrue(url, url.startsWith("file:///android_asset/"));
            // Cutting the asset scheme prefix leaves the path the asset manager opens; a missing
            // file makes open throw and fails the test.
            try (InputStream in = context.getAssets().open(url.substring("file:///android_asset/".length()))) {
                assertNotNull(in);
            }
        }
    }
}
