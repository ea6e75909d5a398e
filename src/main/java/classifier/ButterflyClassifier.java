package classifier;

/**
 * Classifier for butterflies: model B_model.tflite, labels B_labels.txt.
 */
public class ButterflyClassifier extends Classifier {
    public ButterflyClassifier() {
        super("B_model.tflite", "B_labels.txt");
    }
}
