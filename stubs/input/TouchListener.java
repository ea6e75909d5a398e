// Stand-in for the map engine's touch listener type (map engine stand-in).
package input;

import android.view.MotionEvent;

public interface TouchListener {
    boolean onTouch(MotionEvent event);
}
