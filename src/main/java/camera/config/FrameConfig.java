package camera.config;

/**
 * Options for frame handling, given to FrameManager.configure; the preview uses the defaults, of
 * which there are none to set yet.
 */
public class FrameConfig {
}
