// Stand-in for the map engine's text label (map engine stand-in).
package labels;

import styles.LabelStyle;

public class DefaultLabel extends Label {
    private final String description;

    public DefaultLabel(String title, String description, LabelStyle style) {
        super(title, style);
        this.description = description;
    }

    public String getDescription() { return description; }
}
