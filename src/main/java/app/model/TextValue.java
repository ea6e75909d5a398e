package app.model;

/**
 * A text shown in a list row.
 */
public class TextValue {
    private final String value;

    public TextValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
