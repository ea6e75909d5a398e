/*
 * Recognises insects with a TensorFlow Lite model and its labels from the app's assets. load reads
 * the whole model into a direct buffer for the interpreter and the labels one per line. recognize
 * scales a picture to 224x224, writes its red, green and blue channels as floats in 0..1, runs the
 * interpreter and keeps the labels scoring above the threshold, best first. The pixel and input
 * buffers are shared by all calls, so recognize is synchronized.
 */
package classifier;

import android.content.res.AssetManager;
import android.graphics.Bitmap;

import org.tensorflow.lite.Interpreter;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.PriorityQueue;

import result.Detection;

/**
 * Recognises insects with a TensorFlow Lite model and its labels from the app's assets: a picture
 * is scaled to the model's input, its pixels fill a float buffer (channels 0..1), the interpreter
 * scores every label and the best results come back first.
 */
public abstract class Classifier {
    /**
     * Side of the square the model takes as input; pictures of any size are scaled to it.
     */
    private static final int INPUT_SIZE = 224;
    /**
     * Most results recognize returns, however many labels pass THRESHOLD.
     */
    private static final int MAX_RESULTS = 3;
    /**
     * A score must be strictly above this to be reported.
     */
    private static final float THRESHOLD = 0.1f;

    private final String modelPath;
    private final String labelPath;
    private final List<String> labels = new ArrayList<>();
    /**
     * Reused on every call to avoid a new array per picture; one int per pixel of the scaled
     * picture.
     */
    private final int[] pixels = new int[INPUT_SIZE * INPUT_SIZE];
    /**
     * 4 bytes per float, 3 channels, 224x224 pixels: 602112 bytes, in native byte order.
     */
    private final ByteBuffer input = ByteBuffer.allocateDirect(4 * 3 * INPUT_SIZE * INPUT_SIZE)
            .order(ByteOrder.nativeOrder());
    private Interpreter interpreter;

    protected Classifier(String modelPath, String labelPath) {
        this.modelPath = modelPath;
        this.labelPath = labelPath;
    }

    /**
     * Loads the model and the labels, one a line; recognize needs it first.
     */
    public void load(AssetManager assets) throws IOException {
        ByteArrayOutputStream model = new ByteArrayOutputStream();
        try (InputStream in = assets.open(modelPath)) {
            byte[] chunk = new byte[8192];
            for (int n; (n = in.read(chunk)) > 0; ) {
                model.write(chunk, 0, n);
            }
        }
        // Direct buffer in native order, the form the Interpreter constructor takes a model in.
        ByteBuffer buffer = ByteBuffer.allocateDirect(model.size()).order(ByteOrder.nativeOrder());
        buffer.put(model.toByteArray());
        interpreter = new Interpreter(buffer);
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(assets.open(labelPath)))) {
            // Cleared so a second load does not append a second copy of the labels.
            labels.clear();
            for (String line; (line = reader.readLine()) != null; ) {
                labels.add(line);
            }
        }
    }

    public List<String> getLabels() {
        return labels;
    }

    /**
     * Returns at most MAX_RESULTS labels scoring above THRESHOLD, best first.
     */
    public synchronized List<Detection> recognize(Bitmap bitmap) {
        // Squashes to 224x224 without keeping the aspect ratio; true turns on filtering.
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, INPUT_SIZE, INPUT_SIZE, true);
        scaled.getPixels(pixels, 0, INPUT_SIZE, 0, 0, INPUT_SIZE, INPUT_SIZE);
        // Back to position 0 so each call overwrites the previous picture's floats instead of
        // overflowing.
        input.rewind();
        for (int pixel : pixels) {
            // Red is bits 16..23, e.g. pixel 0xFF8040C0 gives 0x80/255 ≈ 0.502, then 0x40/255 ≈
            // 0.251 and 0xC0/255 ≈ 0.753; alpha is dropped.
            input.putFloat((pixel >> 16 & 0xFF) / 255f);
            input.putFloat((pixel >> 8 & 0xFF) / 255f);
            input.putFloat((pixel & 0xFF) / 255f);
        }
        // One score per label in file order, so the label count must match the model's output
        // size.
        float[][] output = new float[1][labels.size()];
        interpreter.run(input, output);

        // Comparator reversed so the highest confidence polls first; Math.max keeps the capacity
        // at least 1, since PriorityQueue throws for 0 when there are no labels.
        PriorityQueue<Detection> queue = new PriorityQueue<>(Math.max(1, labels.size()),
                (a, b) -> Float.compare(b.confidence, a.confidence));
        for (int i = 0; i < labels.size(); i++) {
            if (output[0][i] > THRESHOLD) {
                queue.add(new Detection(labels.get(i), output[0][i]));
            }
        }
        List<Detection> results = new ArrayList<>();
        // E.g. five labels above THRESHOLD give the three best; none gives an empty list.
        while (!queue.isEmpty() && results.size() < MAX_RESULTS) {
            results.add(queue.poll());
        }
        return results;
    }
}
