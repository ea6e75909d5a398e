package classifier;

/**
 * Classifier for spiders: model S_model.tflite, labels S_labels.txt.
 */
public class SpiderClassifier extends Classifier {
    public SpiderClassifier() {
        super("S_model.tflite", "S_labels.txt");
    }
}
