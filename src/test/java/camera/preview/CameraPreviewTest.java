/*
 * Creates a CameraPreview, adds a frame listener and drives its surface callbacks so it opens the
 * shadowed camera. One preview callback must then reach the listener as a frame of the preview
 * size wrapping the very same byte array. After release that array must go back to the camera as
 * the third added callback buffer.
 */
package camera.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.view.ViewGroup;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import camera.frame.Frame;

@RunWith(RobolectricTestRunner.class)
public class CameraPreviewTest {
    @Test
    public void previewCallbackFramesReachListenersAndTheirBuffersGoBack() throws Exception {
        CameraPreview preview = new CameraPreview(RuntimeEnvironment.getApplication());
        preview.setLayoutParams(new ViewGroup.LayoutParams(640, 480));
        List<Frame> frames = new CopyOnWriteArrayList<>();
        List<byte[]> data = new CopyOnWriteArrayList<>();
        // Keeps each frame and its data array; both lists take writes from other threads.
        preview.addFrameListener(frame -> {
            frames.add(frame);
            data.add(frame.getData());
        });
        // The surface callbacks are called directly because no window creates the surface here;
        // after them preview.camera and previewSize are set.
        preview.surfaceCreated(preview.getHolder());
        preview.surfaceChanged(preview.getHolder(), PixelFormat.RGBA_8888, 640, 480);
        ShadowCamera camera = shadowOf(preview.camera);
        int width = preview.previewSize.width;
        int height = preview.previewSize.height;
        // One NV21 frame: width × height bytes of luma plus half that again, for example 640 × 480
        // gives 460,800 bytes.
        byte[] buffer = new byte[width * height * 3 / 2];

        camera.invokePreviewCallback(buffer);
        // two buffers handed to the camera on the first frame, then the frame's own once released
        for (int i = 0; i < 500 && camera.getAddedCallbackBuffers().size() < 3; i++) {
            Thread.sleep(10);
        }

        // The frame carries the camera's own array, not a copy.
        assertSame(buffer, data.get(0));
        assertEquals(width, frames.get(0).getSize().getWidth());
        assertEquals(height, frames.get(0).getSize().getHeight());
        assertEquals(3, camera.getAddedCallbackBuffers().size());
        assertSame(buffer, camera.getAddedCallbackBuffers().get(2));
    }
}
