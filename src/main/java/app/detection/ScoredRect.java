/*
 * Holds an axis-aligned rectangle with an integer score, and builds new scored rectangles from it
 * by intersecting, by clipping to a frame, or by mapping it through a RectMapper. The score is
 * carried over unchanged, and the stored rectangle is never modified.
 */
package app.detection;

import android.graphics.PointF;
import android.graphics.RectF;

import camera.geometry.FrameSize;

/**
 * A rectangular region with an associated score. Top-left corner is (left, top), bottom-right corner
 * is (right, bottom).
 */
class ScoredRect implements Comparable<ScoredRect> {

    final RectF rect;
    final int score;

    ScoredRect(RectF rect, int score) {
        this.rect = rect;
        this.score = score;
    }

    private void expandToInclude(RectF r, PointF p) {
        r.left = Math.min(r.left, p.x);
        r.top = Math.min(r.top, p.y);
        r.right = Math.max(r.right, p.x);
        r.bottom = Math.max(r.bottom, p.y);
    }

    /**
     * Returns the overlap of the two rectangles. When they do not overlap, left comes out greater
     * than right (or top greater than bottom), so the result has a negative width or height.
     */
    ScoredRect intersect(RectF r) {
        RectF nr = new RectF();
        nr.set(
                Math.max(r.left, rect.left),
                Math.max(r.top, rect.top),
                Math.min(r.right, rect.right),
                Math.min(r.bottom, rect.bottom));
        return new ScoredRect(nr, score);
    }

    ScoredRect clipToImage(FrameSize imageSize) {
        return intersect(new RectF(0, 0, imageSize.getWidth(), imageSize.getHeight()));
    }

    /**
     * The comparison is negated so that sorting puts the highest score first: scores 100 and 900
     * sort as 900, 100.
     */
    @Override
    public int compareTo(ScoredRect other) {
        return -Integer.valueOf(score).compareTo(other.score);
    }

    /**
     * Returns the axis-aligned box around the four mapped corners. The box starts inverted at
     * +MAX/-MAX, so the first mapped corner sets all four edges. For example, a map (x,y)→(y,x)
     * turns (0,0,10,5) into (0,0,5,10).
     */
    ScoredRect transform(RectMapper transform) {
        RectF boundingBox =
                new RectF(Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE);
        PointF point = new PointF();

        point.set(rect.left, rect.top);
        point = transform.mapPoint(point);
        expandToInclude(boundingBox, point);

        point.set(rect.right, rect.top);
        point = transform.mapPoint(point);
        expandToInclude(boundingBox, point);

        point.set(rect.right, rect.bottom);
        point = transform.mapPoint(point);
        expandToInclude(boundingBox, point);

        point.set(rect.left, rect.bottom);
        point = transform.mapPoint(point);
        expandToInclude(boundingBox, point);

        return new ScoredRect(boundingBox, score);
    }
}
