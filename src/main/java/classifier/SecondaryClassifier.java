package classifier;

/**
 * Classifier for the species of all three kinds: model secondary_model.tflite, labels secondary_labels.txt.
 */
public class SecondaryClassifier extends Classifier {
    public SecondaryClassifier() {
        super("secondary_model.tflite", "secondary_labels.txt");
    }
}
