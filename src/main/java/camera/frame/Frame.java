package camera.frame;

import camera.geometry.FrameSize;

/**
 * One preview frame from a FrameManager's pool: data (in the manager's format and size) and time.
 * release() hands the data buffer back and returns the frame to the pool.
 */
public class Frame {
    private final FrameManager manager;
    private byte[] data;
    private long time;

    Frame(FrameManager manager) {
        this.manager = manager;
    }

    void set(byte[] data, long time) {
        this.data = data;
        this.time = time;
    }

    public byte[] getData() {
        return data;
    }

    public FrameSize getSize() {
        return manager.getSize();
    }

    /**
     * A second release does nothing.
     */
    public void release() {
        byte[] buffer = data;
        if (buffer != null) {
            data = null;
            manager.onFrameReleased(this, buffer);
        }
    }
}
