/*
 * Writes a 40 by 30 PNG filled with the colour the classifiers read as danaus plexippus. Hands its
 * path to FrameAnalyzer with two ResultProcessors, one per classifier, and a null processor
 * between them. Each listener call records the top label, or a marker when it ran on the test's
 * own thread, so the expected list shows that both processors handled the photo away from that
 * thread and that the null entry caused no failure.
 */
package b8;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import classifier.ButterflyClassifier;
import classifier.SecondaryClassifier;
import result.ResultProcessor;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrameAnalyzerTest {
    @Test
    public void photoFileGoesThroughEachProcessorOffTheUiThread() throws Exception {
        File file = File.createTempFile("photo", ".png");
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.parseColor("#FF6D00"));
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Listeners may run on other threads, so the list is one that can be written concurrently.
        List<String> found = new CopyOnWriteArrayList<>();
        Thread uiThread = Thread.currentThread();
        ResultProcessor.ResultListener listener = (results, image, labels) ->
                found.add(Thread.currentThread() == uiThread ? "on the UI thread" : results.get(0).label);
        FrameAnalyzer analyzer = new FrameAnalyzer(file.getPath());
        analyzer.addProcessor(new ResultProcessor(RuntimeEnvironment.getApplication(), listener, new ButterflyClassifier()));
        analyzer.addProcessor(null);
        analyzer.addProcessor(new ResultProcessor(RuntimeEnvironment.getApplication(), listener, new SecondaryClassifier()));
        // Waits up to 500 rounds of 10 ms, about 5 s, for both processors to report.
        for (int i = 0; i < 500 && found.size() < 2; i++) {
            Thread.sleep(10);
        }
        // Stopped before the assertion, so a failing assertion leaves no analyzer running.
        analyzer.stop();
        assertEquals(List.of("danaus plexippus", "danaus plexippus"), found);
    }
}
