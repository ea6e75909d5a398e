// Stand-in for TensorFlow Lite's Interpreter, whose native runtime does not load on the JVM. Its
// model is text: one reference colour (#RRGGBB) a line, one per output label. run() takes the mean
// colour of a float RGB input (channels 0..1) and scores it against each reference colour with a
// softmax over the negative squared distances.
package org.tensorflow.lite;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class Interpreter {
    /** Softmax sharpness: a reference colour itself scores >= 0.99 when others are 0.1 (squared) away. */
    private static final double SCALE = 50;

    private final float[][] colours;

    public Interpreter(ByteBuffer model) {
        ByteBuffer buffer = model.duplicate();
        buffer.rewind();
        byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);
        List<float[]> list = new ArrayList<>();
        for (String line : new String(bytes, StandardCharsets.US_ASCII).split("\n")) {
            line = line.trim();
            if (line.startsWith("#")) {
                int rgb = Integer.parseInt(line.substring(1), 16);
                list.add(new float[]{(rgb >> 16 & 0xFF) / 255f, (rgb >> 8 & 0xFF) / 255f, (rgb & 0xFF) / 255f});
            }
        }
        colours = list.toArray(new float[0][]);
    }

    /** input: a ByteBuffer of RGB floats; output: float[1][labels]. */
    public void run(Object input, Object output) {
        ByteBuffer bytes = ((ByteBuffer) input).duplicate().order(((ByteBuffer) input).order());
        bytes.rewind();
        FloatBuffer in = bytes.asFloatBuffer();
        double[] mean = new double[3];
        int count = in.remaining() / 3;
        for (int i = 0; i < count * 3; i++) {
            mean[i % 3] += in.get(i) / count;
        }
        float[] scores = ((float[][]) output)[0];
        if (scores.length != colours.length) {
            throw new IllegalArgumentException("Output has " + scores.length + " labels, model " + colours.length);
        }
        double[] weights = new double[colours.length];
        double sum = 0;
        for (int l = 0; l < colours.length; l++) {
            double distance = 0;
            for (int c = 0; c < 3; c++) {
                distance += (mean[c] - colours[l][c]) * (mean[c] - colours[l][c]);
            }
            weights[l] = Math.exp(-SCALE * distance);
            sum += weights[l];
        }
        for (int l = 0; l < colours.length; l++) {
            scores[l] = (float) (weights[l] / sum);
        }
    }
}
