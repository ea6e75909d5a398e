/*
 * Loads four classifiers from the app's assets and feeds each label a 32 by 32 picture in that
 * label's colour from COLOURS. The label must come first with confidence of at least 0.9, and the
 * results must fall in confidence. Label 0 of each classifier is background, and the species
 * labels over all four must total twice the species in COLOURS.
 */
package classifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import result.Detection;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClassifierTest {
    /** The insects' picture colours (label-only species too) and the background's. */
    static final Map<String, String> COLOURS = Map.ofEntries(Map.entry("background", "#808080"),
            Map.entry("papilio machaon", "#FFD600"), Map.entry("vanessa atalanta", "#D50000"),
            Map.entry("danaus plexippus", "#FF6D00"), Map.entry("aglais io", "#AA00FF"),
            Map.entry("araneus diadematus", "#6D4C41"), Map.entry("argiope bruennichi", "#00B8D4"),
            Map.entry("salticus scenicus", "#212121"), Map.entry("pisaura mirabilis", "#F5F5F5"),
            Map.entry("coccinella septempunctata", "#FF4081"), Map.entry("apis mellifera", "#2962FF"),
            Map.entry("bombus terrestris", "#00C853"));

    @Test
    public void eachLabelsColourIsThatLabelAtNinetyPercentBestFirst() throws Exception {
        Classifier[] classifiers = {new ButterflyClassifier(), new SpiderClassifier(),
                new GenericClassifier(), new SecondaryClassifier()};
        int species = 0;
        for (Classifier classifier : classifiers) {
            classifier.load(RuntimeEnvironment.getApplication().getAssets());
            // Index 0 is background for every classifier.
            assertEquals("background", classifier.getLabels().get(0));
            for (String label : classifier.getLabels()) {
                Bitmap picture = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
                picture.eraseColor(Color.parseColor(COLOURS.get(label)));
                // The picture's label has to come first in the results.
                List<Detection> results = classifier.recognize(picture);
                assertEquals(label, results.get(0).label);
                assertTrue(label, results.get(0).confidence >= 0.9f);
                // No confidence may exceed the one before it.
                for (int i = 1; i < results.size(); i++) {
                    assertTrue(results.get(i - 1).confidence >= results.get(i).confidence);
                }
            }
            // Adds the species labels, background left out; over the four classifiers this must
            // reach 2 × 11 = 22.
            species += classifier.getLabels().size() - 1;
        }
        // the secondary classifier knows every kind's species
        assertEquals(2 * (COLOURS.size() - 1), species);
    }
}
