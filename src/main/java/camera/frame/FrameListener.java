package camera.frame;

/**
 * Gets preview frames; the frame is released after the call, so it must not be kept.
 */
public interface FrameListener {
    void onFrame(Frame frame);
}
