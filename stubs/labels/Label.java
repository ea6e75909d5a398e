// Stand-in for the map engine's label base (map engine stand-in): the balloon a marker shows.
package labels;

import styles.LabelStyle;

public abstract class Label {
    private final String title;
    private final LabelStyle style;

    protected Label(String title, LabelStyle style) {
        this.title = title;
        this.style = style;
    }

    public String getTitle() { return title; }
    public LabelStyle getStyle() { return style; }
}
