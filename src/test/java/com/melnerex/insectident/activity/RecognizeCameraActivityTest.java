/*
 * Drives the camera recognition screen under Robolectric. Each test opens it with a KIND extra,
 * then feeds it input in one of two ways: one-colour NV21 preview frames passed through the camera
 * view's own engine callbacks, or detection lists passed straight into onRecognitionResult. Frames
 * are processed away from the test thread, so the card helper polls until the expected cards show.
 * Card text is read and tapped through the shared RecoTests helpers, so each assertion checks the
 * label and percentage the screen shows.
 */
package com.melnerex.insectident.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.ImageFormat;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.melnerex.insectident.PictureServer;
import com.melnerex.insectident.R;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.engine.CameraEngine;
import com.otaliastudios.cameraview.engine.offset.Angles;
import com.otaliastudios.cameraview.frame.ByteBufferFrameManager;
import com.otaliastudios.cameraview.size.Size;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import app.lookup.NameSplitter;
import result.Detection;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecognizeCameraActivityTest {
    /**
     * Runs the activity through create, start and resume with the given kind in the KIND extra,
     * and returns the live instance.
     */
    private RecognizeCameraActivity open(String kind) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecognizeCameraActivity.class)
                .putExtra("KIND", kind);
        return Robolectric.buildActivity(RecognizeCameraActivity.class, intent).setup().get();
    }

    /** A 16x16 camera preview frame (NV21, full range) of one colour. */
    private static byte[] nv21(int r, int g, int b) {
        // A 16x16 frame has 256 luma bytes, followed by 128 bytes of interleaved V,U pairs, one
        // pair per 2x2 block: 256 + 128 = 384.
        byte[] data = new byte[384];
        // Full-range luma from the BT.601 weights; for 0x808080 it is round(0.299*128 + 0.587*128
        // + 0.114*128) = 128.
        Arrays.fill(data, 0, 256, (byte) Math.round(0.299 * r + 0.587 * g + 0.114 * b));
        for (int i = 256; i < data.length; i += 2) {
            // NV21 puts V first and U second in each pair. For grey both come out at 128, because
            // the colour weights in each row sum to zero.
            data[i] = (byte) Math.round(128 + 0.5 * r - 0.4187 * g - 0.0813 * b);
            data[i + 1] = (byte) Math.round(128 - 0.1687 * r - 0.3313 * g + 0.5 * b);
        }
        return data;
    }

    /** Hands the screen camera preview frames of these colours (0xRRGGBB). */
    private static void frames(RecognizeCameraActivity activity, int... colours) throws Exception {
        // The cameraView id names a container whose first child is the CameraView itself.
        CameraView camera = (CameraView) ((ViewGroup) activity.findViewById(R.id.cameraView)).getChildAt(0);
        // The camera engine hands its preview frames to these callbacks, which run the processors.
        Field field = CameraView.class.getDeclaredField("mCameraCallbacks");
        field.setAccessible(true);
        CameraEngine.Callback callbacks = (CameraEngine.Callback) field.get(camera);
        // The pool is sized to one buffer per colour, so every frame can be taken before any is
        // released.
        ByteBufferFrameManager frames = new ByteBufferFrameManager(colours.length, null);
        frames.setUp(ImageFormat.NV21, new Size(16, 16), new Angles());
        // Splits 0xRRGGBB into channels; 0xD50000 gives r=213, g=0, b=0. The & binds after >>, so
        // the middle shift is masked. The colour is also passed as the frame's time.
        for (int c : colours) callbacks.dispatchFrame(frames.getFrame(nv21(c >> 16, c >> 8 & 0xFF, c & 0xFF), c));
    }

    /** Waits (at most 10 s) until the cards read as expected. */
    private static void assertCards(RecyclerView list, String... expected) throws InterruptedException {
        // Polls up to 500 times at 20 ms each, since cards appear only after processing finishes.
        // If time runs out, the final assert reports the mismatch.
        for (int i = 0; i < 500 && !Arrays.asList(expected).equals(RecoTests.cards(list)); i++) Thread.sleep(20);
        assertEquals(Arrays.asList(expected), RecoTests.cards(list));
    }

    @Test
    public void cameraFrameOfAnInsectGivesItsCardAndTapSavesIt() throws Exception {
        RecognizeCameraActivity activity = open("BUTTERFLY");
        // For the BUTTERFLY kind the toolbar title is the action1 string.
        assertEquals(activity.getString(R.string.action1), ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        // After a grey frame and a coloured one, exactly one card is expected, and tapping it must
        // open that species.
        frames(activity, 0x808080, 0xD50000);
        RecoTests.tapOnlyCard(activity, activity.findViewById(R.id.recognized_list), "vanessa atalanta");
    }

    @Test
    public void raisedScoresSwapTwoCardsAndBothStillOpen() throws Exception {
        RecognizeCameraActivity activity = open("SPIDER");
        RecyclerView list = activity.findViewById(R.id.recognized_list);
        // One frame yields two cards, with the higher score on top.
        frames(activity, 0xF09000);
        assertCards(list, "danaus plexippus 95%", "araneus diadematus 93%");
        frames(activity, 0xE05000);
        // The second frame raises both scores and the former second card overtakes the first, so
        // positions 0 and 1 must open the reordered species.
        assertCards(list, "araneus diadematus 100%", "danaus plexippus 98%");
        RecoTests.tapCard(activity, list, 0, "araneus diadematus");
        // Back is pressed between the taps, so the second tap starts from the list again.
        activity.onBackPressed();
        RecoTests.tapCard(activity, list, 1, "danaus plexippus");
    }

    @Test
    public void progressStopsWhenTheScreenCloses() throws Exception {
        // The controller is handed over after setup, so the helper can destroy the screen itself.
        RecoTests.assertProgressStopsOnDestroy(Robolectric.buildActivity(RecognizeCameraActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RecognizeCameraActivity.class).putExtra("KIND", "OTHERS")).setup());
    }

    @Test
    public void weakOrBackgroundDetectionEndsTheBatchAndScoresOnlyRise() throws Exception {
        // Points the name lookup at a local picture server started for this test.
        NameSplitter.serviceUrl = PictureServer.start();
        RecognizeCameraActivity a = open("BUTTERFLY");
        List<String> labels = Arrays.asList("background", "vanessa atalanta", "aglais io");
        // A batch led by background adds nothing, not even the 0.99 detection after it.
        a.onRecognitionResult(Arrays.asList(new Detection("background", .99f), new Detection("papilio machaon", .99f)), null, labels);
        // 0.92 is kept, but 0.89 ends the batch, so aglais io at 0.99 behind it is never added.
        a.onRecognitionResult(Arrays.asList(new Detection("vanessa atalanta", .92f),
                new Detection("papilio machaon", .89f), new Detection("aglais io", .99f)), null, labels);
        RecyclerView list = a.findViewById(R.id.recognized_list);
        assertEquals(Arrays.asList("vanessa atalanta 92%"), RecoTests.cards(list));
        // A label-only species is named after the classifier's label; a higher score moves a card up.
        a.onRecognitionResult(Arrays.asList(new Detection("aglais io", .95f)), null, labels);
        a.onRecognitionResult(Arrays.asList(new Detection("vanessa atalanta", .97f)), null, labels);
        // The lower later score leaves vanessa atalanta at 97%, still ahead of aglais io at 95%.
        a.onRecognitionResult(Arrays.asList(new Detection("vanessa atalanta", .93f)), null, labels);
        assertEquals(Arrays.asList("vanessa atalanta 97%", "aglais io 95%"), RecoTests.cards(list));
    }
}
