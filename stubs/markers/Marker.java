// Stand-in for the map engine's marker (map engine stand-in): keeps its place, label, style and user data.
package markers;

import labels.Label;
import map.GeoPoint;
import styles.MarkerStyle;

public class Marker {
    private final GeoPoint position;
    private final Label label;
    private final MarkerStyle style;
    private final Object userData;

    public Marker(GeoPoint position, Label label, MarkerStyle style, Object userData) {
        this.position = position;
        this.label = label;
        this.style = style;
        this.userData = userData;
    }

    public GeoPoint getPosition() { return position; }
    public Label getLabel() { return label; }
    public MarkerStyle getStyle() { return style; }
    public Object getUserData() { return userData; }
}
