/*
 * Drives the crop screen from start to finish. A two-colour PNG is loaded through the "path"
 * extra, a drag on the crop view selects part of it, and the crop button stores the result in
 * ShareData and starts RecognizePhotoActivity. That intent is then used to build the recognition
 * screen, and its single card is checked. ShareData is the static hand-off between the two
 * screens.
 */
package com.melnerex.insectident.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import com.melnerex.insectident.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import app.tallera.ShareData;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FileActivityTest {
    /**
     * Gives a fresh directory for each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void draggedPartIsRecognizedAsImageCropped() throws Exception {
        ShareData.text = "SPIDER";
        // A wasp spider's colour on the left, the background's on the right.
        File photo = RecoTests.png(dir.getRoot(), "two.png", 0x00B8D4, 0x808080);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileActivity.class).putExtra("path", photo.getPath());
        FileActivity activity = Robolectric.buildActivity(FileActivity.class, intent).setup().get();
        ImageView crop = activity.findViewById(R.id.cropView);
        // The corners are in image pixels, (2,2) and (14,14): a 12×12 square inside the left 16×16
        // block.
        float[] corners = {2, 2, 14, 14};
        // mapPoints turns image coordinates into view coordinates through the view's own drawing
        // matrix, so the touches land on those pixels at any scale.
        crop.getImageMatrix().mapPoints(corners);
        // The drag runs from the bottom-right corner to the top-left, so the selection has to work
        // in that direction too.
        RecoTests.touch(crop, MotionEvent.ACTION_DOWN, corners[2], corners[3]);
        RecoTests.touch(crop, MotionEvent.ACTION_MOVE, corners[0], corners[1]);
        RecoTests.touch(crop, MotionEvent.ACTION_UP, corners[0], corners[1]);
        activity.findViewById(R.id.cropButton).performClick();

        // The width is 14 − 2 = 12, and pixel (11,11) still has the left colour, with full alpha
        // added by png().
        assertEquals(12, ShareData.bitmap.getWidth());
        assertEquals(0xFF00B8D4, ShareData.bitmap.getPixel(11, 11));
        assertEquals(photo.getPath(), ShareData.uri.getPath());
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The cropped bitmap is passed under the fixed name "image_cropped" rather than as a file
        // path.
        assertEquals("image_cropped", next.getStringExtra("path"));
        RecognizePhotoActivity recognizer = Robolectric.buildActivity(RecognizePhotoActivity.class, next).setup().get();
        assertEquals(activity.getString(R.string.action4), ((Toolbar) recognizer.findViewById(R.id.toolbar)).getTitle());
        RecoTests.assertOnlyCard(recognizer.findViewById(R.id.recognized_list), "argiope bruennichi");
    }
}
