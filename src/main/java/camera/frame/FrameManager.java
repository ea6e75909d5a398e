package camera.frame;

import android.graphics.ImageFormat;

import java.util.concurrent.LinkedBlockingQueue;

import camera.config.FrameConfig;
import camera.geometry.FrameSize;

/**
 * Keeps a pool of frames: at most poolSize frames are out at once, and data arriving while all are
 * out is dropped and its buffer handed back at once.
 */
public abstract class FrameManager {
    private final int poolSize;
    private final LinkedBlockingQueue<Frame> pool = new LinkedBlockingQueue<>();
    private int format;
    private FrameSize size;

    protected FrameManager(int poolSize) {
        this.poolSize = poolSize;
    }

    public void configure(int format, FrameSize size, FrameConfig config) {
        this.format = format;
        this.size = size;
        pool.clear();
        for (int i = 0; i < poolSize; i++) {
            pool.add(new Frame(this));
        }
    }

    /**
     * Returns null when no frame is free.
     */
    public Frame createFrame(byte[] data, long time) {
        Frame frame = pool.poll();
        if (frame == null) {
            onBufferReleased(data);
            return null;
        }
        frame.set(data, time);
        return frame;
    }

    void onFrameReleased(Frame frame, byte[] data) {
        pool.offer(frame);
        onBufferReleased(data);
    }

    /**
     * Called with the data of each released or dropped frame.
     */
    protected abstract void onBufferReleased(byte[] data);

    /**
     * Bytes of one frame of the configured format and size, e.g. 460800 for 640x480 NV21.
     */
    public int getFrameBytes() {
        return size.getWidth() * size.getHeight() * ImageFormat.getBitsPerPixel(format) / 8;
    }

    public int getPoolSize() {
        return poolSize;
    }

    public FrameSize getSize() {
        return size;
    }
}
