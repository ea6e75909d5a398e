// Stand-in for the map engine's label showing an Android view (map engine stand-in).
package labels;

import android.os.Handler;
import android.view.View;

import styles.LabelStyle;

public class ViewLabel extends Label {
    private final View view;

    public ViewLabel(String title, View view, Handler handler, LabelStyle style) {
        super(title, style);
        this.view = view;
    }

    public View getView() { return view; }
}
