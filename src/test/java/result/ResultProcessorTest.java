/*
 * Feeds one NV21 camera frame through ResultProcessor with a GenericClassifier and collects what
 * its callback receives: the detections, an encoded image and the label list. It checks the top
 * detection and that the label list starts with background. It also checks that the image decodes
 * as a 64-pixel-wide picture whose centre keeps the frame's colour.
 */
package result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;

import com.otaliastudios.cameraview.engine.offset.Angles;
import com.otaliastudios.cameraview.frame.ByteBufferFrameManager;
import com.otaliastudios.cameraview.size.Size;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import classifier.GenericClassifier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResultProcessorTest {
    /** A frame of one colour as the camera gives it: full-range Y plane, then V,U pairs. */
    static byte[] nv21(int colour, int width, int height) {
        int r = Color.red(colour), g = Color.green(colour), b = Color.blue(colour);
        // The Y plane takes width*height bytes and the V,U pairs half that again: 64x48 gives 3072
        // + 1536 = 4608.
        byte[] data = new byte[width * height * 3 / 2];
        for (int i = 0; i < data.length; i++) {
            // Past the Y plane, offsets counted from the plane's end alternate V at even positions
            // and U at odd ones.
            double value = i < width * height ? 0.299 * r + 0.587 * g + 0.114 * b
                    : (i - width * height) % 2 == 0 ? 0.5 * r - 0.4187 * g - 0.0813 * b + 128
                    : -0.1687 * r - 0.3313 * g + 0.5 * b + 128;
            // The byte cast keeps values from 128 to 255 as their unsigned bit pattern.
            data[i] = (byte) Math.round(value);
        }
        return data;
    }

    @Test
    public void cameraFrameOfAPictureBecomesItsInsectWithTheFrameAsJpeg() throws Exception {
        List<Detection> results = new ArrayList<>();
        List<byte[]> images = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        ResultProcessor processor = new ResultProcessor(RuntimeEnvironment.getApplication(),
                (detections, image, names) -> {
                    results.addAll(detections);
                    images.add(image);
                    labels.addAll(names);
                }, new GenericClassifier());
        // A pool of one buffer is enough for the single frame.
        ByteBufferFrameManager frames = new ByteBufferFrameManager(1, null);
        frames.setUp(ImageFormat.NV21, new Size(64, 48), new Angles());

        // The 1 is passed as the frame's time.
        processor.process(frames.getFrame(nv21(Color.parseColor("#FF4081"), 64, 48), 1));

        assertEquals("coccinella septempunctata", results.get(0).label);
        assertTrue(results.get(0).confidence >= 0.9f);
        assertEquals("background", labels.get(0));
        Bitmap photo = BitmapFactory.decodeByteArray(images.get(0), 0, images.get(0).length);
        assertEquals(64, photo.getWidth());
        int pixel = photo.getPixel(32, 24);
        // The tolerance of 8 on red and blue allows for YUV rounding and JPEG loss.
        assertTrue(Math.abs(Color.red(pixel) - 0xFF) < 8 && Math.abs(Color.blue(pixel) - 0x81) < 8);
    }
}
