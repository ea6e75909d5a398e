package camera.frame;

import camera.config.FrameConfig;
import camera.geometry.FrameSize;

/**
 * Frame pool for android.hardware.Camera: on configure it hands bufferCount preview-sized buffers
 * to the camera, and each preview-sized buffer of a released or dropped frame goes back to it.
 */
public class CameraFrameManager extends FrameManager {

    public interface FrameCallback {
        void addCallbackBuffer(byte[] buffer);
    }

    private final FrameCallback callback;

    public CameraFrameManager(int bufferCount, FrameCallback callback) {
        super(bufferCount);
        this.callback = callback;
    }

    @Override
    public void configure(int format, FrameSize size, FrameConfig config) {
        super.configure(format, size, config);
        for (int i = 0; i < getPoolSize(); i++) {
            callback.addCallbackBuffer(new byte[getFrameBytes()]);
        }
    }

    @Override
    protected void onBufferReleased(byte[] data) {
        if (data.length == getFrameBytes()) {
            callback.addCallbackBuffer(data);
        }
    }
}
