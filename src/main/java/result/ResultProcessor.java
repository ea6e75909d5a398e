package result;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import camera.frame.Frame;
import camera.frame.FrameListener;
import classifier.Classifier;

/**
 * Runs a classifier on NV21 camera frames (CameraView's and the legacy preview's) and on still
 * pictures, and hands the detections, the picture as JPEG and the classifier's labels to the
 * listener. The work runs on the caller's thread (the camera's frame thread or the analyzer's),
 * never the UI thread, so the listener posts view changes to the UI thread itself.
 */
public class ResultProcessor implements com.otaliastudios.cameraview.frame.FrameProcessor, FrameListener {

    public interface ResultListener {
        void onRecognitionResult(List<Detection> results, byte[] image, List<String> labels);
    }

    private final ResultListener listener;
    private final Classifier classifier;

    /**
     * Loads the classifier's model and labels from the app's assets.
     */
    public ResultProcessor(Context context, ResultListener listener, Classifier classifier) throws IOException {
        this.listener = listener;
        this.classifier = classifier;
        classifier.load(context.getAssets());
    }

    /**
     * CameraView frame: only byte[] (NV21) frames are read, Camera2's Image frames are skipped.
     */
    @Override
    public void process(com.otaliastudios.cameraview.frame.Frame frame) {
        if (frame.getDataClass() == byte[].class) {
            process(toBitmap(frame.getData(), frame.getSize().getWidth(), frame.getSize().getHeight()));
        }
    }

    @Override
    public void onFrame(Frame frame) {
        process(toBitmap(frame.getData(), frame.getSize().getWidth(), frame.getSize().getHeight()));
    }

    public void process(Bitmap bitmap) {
        List<Detection> detections = classifier.recognize(bitmap);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        listener.onRecognitionResult(detections, jpeg.toByteArray(), classifier.getLabels());
    }

    /**
     * NV21 is a full-range (JFIF) Y plane followed by interleaved V,U at half resolution; the
     * factors are the JFIF ones times 1024.
     */
    static Bitmap toBitmap(byte[] nv21, int width, int height) {
        int[] argb = new int[width * height];
        for (int y = 0; y < height; y++) {
            int uv = width * height + (y >> 1) * width;
            for (int x = 0; x < width; x++) {
                int lum = (nv21[y * width + x] & 0xFF) << 10;
                int v = (nv21[uv + (x & ~1)] & 0xFF) - 128;
                int u = (nv21[uv + (x & ~1) + 1] & 0xFF) - 128;
                int r = clamp(lum + 1436 * v);
                int g = clamp(lum - 352 * u - 731 * v);
                int b = clamp(lum + 1815 * u);
                argb[y * width + x] = 0xFF000000 | r << 16 | g << 8 | b;
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(int value) {
        return Math.min(255, Math.max(0, (value + 512) >> 10));
    }
}
