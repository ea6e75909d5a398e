/*
 * Builds a small list of scored candidate boxes around a given box or point, optionally adds a
 * wider low-score box, and clips each box to the frame. The list is later mapped through a
 * RectMapper, either as a whole or as the top n by score. Each operation returns a new list except
 * takeTop, which sorts the stored list in place.
 */
package app.detection;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import camera.geometry.FrameSize;

public class ScoredRectList {

    final List<ScoredRect> boxes;

    private ScoredRectList(List<ScoredRect> boxes){
        this.boxes = boxes;
    }

    private static RectF centeredRect(PointF center, float width, float height) {
        return new RectF(
                center.x - width / 2,
                center.y - height / 2,
                center.x + width / 2,
                center.y + height / 2);
    }

    /**
     * Returns one box, or two when centreBoundingBox is set. The first is the original box at full
     * score. The second is 1.5 times as wide and high around the same centre, at a tenth of the
     * score, so score 1000 gives 100. Both boxes are clipped to the frame.
     */
    public static ScoredRectList create(FrameSize imsize, RectF box, int score, boolean centreBoundingBox) {
        List<ScoredRect> scoredBoxes = new ArrayList<>();
        PointF center = new PointF(box.centerX(), box.centerY());
        float boxWidth = box.width();
        float boxHeight = box.height();

        scoredBoxes.add(new ScoredRect(box, score));
        if (centreBoundingBox) {
            scoredBoxes.add(
                    new ScoredRect(
                            centeredRect(center, boxWidth * 1.5f, boxHeight * 1.5f),
                            Math.round(score * 0.1f)));
        }

        List<ScoredRect> clippedBoxes = new ArrayList<>();
        for (ScoredRect scoredBox : scoredBoxes) {
            clippedBoxes.add(scoredBox.clipToImage(imsize));
        }
        return new ScoredRectList(clippedBoxes);
    }

    public static ScoredRectList createAround(FrameSize imsize, PointF point) {
        return createAroundPoint(imsize, point, 1000);
    }

    /**
     * The box is 5% of the frame's width and height, for example 32x24 on a 640x480 frame. radius
     * is passed on as its score.
     */
    public static ScoredRectList createAroundPoint(FrameSize imsize, PointF point, int radius) {
        return create(
                imsize,
                centeredRect(point, imsize.getWidth() * 0.05f, imsize.getHeight() * 0.05f),
                radius,
                true);
    }

    public <T> List<T> takeTop(int n, RectMapper<T> boxMapper) {
        List<T> boundingBoxes = new ArrayList<>();

        // Sorting reorders the stored list itself, so later calls see it with the highest score
        // first. An n larger than the size returns every box.
        Collections.sort(boxes);
        for (ScoredRect scoredBoundingBox : boxes) {
            boundingBoxes.add(boxMapper.mapBox(scoredBoundingBox.rect, scoredBoundingBox.score));
        }

        return boundingBoxes.subList(0, Math.min(n, boundingBoxes.size()));
    }

    public ScoredRectList transformAll(RectMapper rectMapper) {
        List<ScoredRect> transformedBoxes = new ArrayList<>();
        for (ScoredRect boundingBox : boxes) {
            transformedBoxes.add(boundingBox.transform(rectMapper));
        }
        return new ScoredRectList(transformedBoxes);
    }
}
