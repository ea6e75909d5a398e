/*
 * Exercises CameraFrameManager with a pool of two frames. configure hands the camera two preview
 * buffers sized for NV21. A frame request while both frames are out returns null and gives its
 * buffer straight back. Releasing a frame returns its buffer only once, and never a buffer of
 * another size.
 */
package camera.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.ImageFormat;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import camera.config.FrameConfig;
import camera.geometry.FrameSize;

@RunWith(RobolectricTestRunner.class)
public class CameraFrameManagerTest {
    @Test
    public void poolDropsFramesWhenAllAreOutAndHandsPreviewBuffersBack() {
        List<byte[]> toCamera = new ArrayList<>();
        CameraFrameManager manager = new CameraFrameManager(2, toCamera::add);
        manager.configure(ImageFormat.NV21, new FrameSize(4, 2), new FrameConfig());
        assertEquals(2, toCamera.size());
        // NV21 takes 12 bits a pixel: 4 × 2 pixels × 3 / 2 = 12 bytes.
        assertEquals(12, toCamera.get(0).length);
        toCamera.clear();

        byte[] a = new byte[12];
        byte[] c = new byte[12];
        Frame first = manager.createFrame(a, 1);
        assertNotNull(manager.createFrame(new byte[12], 2));
        // Both frames are out, so this request is dropped.
        assertNull(manager.createFrame(c, 3));
        assertSame(c, toCamera.get(0));

        first.release();
        // Releasing the same frame a second time hands nothing back.
        first.release();
        assertEquals(2, toCamera.size());
        assertSame(a, toCamera.get(1));
        // the released frame is free again; a buffer of another size is not the camera's
        Frame again = manager.createFrame(new byte[5], 4);
        again.release();
        // Still 2: the 5-byte buffer is not the preview size, so it is not handed to the camera.
        assertEquals(2, toCamera.size());
    }
}
