package classifier;

/**
 * Classifier for other insects: model O_model.tflite, labels O_labels.txt.
 */
public class GenericClassifier extends Classifier {
    public GenericClassifier() {
        super("O_model.tflite", "O_labels.txt");
    }
}
