package result;

/**
 * One recognised label with its confidence, from 0 to 1.
 */
public class Detection {
    public final String label;
    public final float confidence;

    public Detection(String label, float confidence) {
        this.label = label;
        this.confidence = confidence;
    }
}
