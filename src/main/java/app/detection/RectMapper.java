package app.detection;

import android.graphics.PointF;
import android.graphics.RectF;

/**
 * mapPoint may return a new PointF, so callers must use its return value.
 */
public interface RectMapper<T> {
    /** Maps given point with specified transformation. */
    PointF mapPoint(PointF point);

    /** Maps given box with specified transformation. */
    T mapBox(RectF boundingBox, int score);
}
