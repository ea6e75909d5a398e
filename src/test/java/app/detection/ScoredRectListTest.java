/*
 * Builds a ScoredRectList around a point in a 100 by 200 frame, maps it through a horizontal
 * mirror that also renders each box as "score box" text, and checks that takeTop returns the boxes
 * highest score first, cut to the count asked for.
 */
package app.detection;

import static org.junit.Assert.assertEquals;

import android.graphics.PointF;
import android.graphics.RectF;

import camera.geometry.FrameSize;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScoredRectListTest {

  @Test
  public void givesClippedMappedBoxesBestFirst() {
    RectMapper<String> mirror = new RectMapper<String>() {
      @Override
      public PointF mapPoint(PointF point) {
        // Mirrors x about 100, so the point at x=0 lands on the frame's right edge.
        return new PointF(100 - point.x, point.y);
      }

      @Override
      public String mapBox(RectF box, int score) {
        return score + " " + box.toShortString();
      }
    };
    ScoredRectList boxes = ScoredRectList.createAround(new FrameSize(100, 200), new PointF(0, 50))
        .transformAll(mirror);
    // Both boxes end at x=100, the frame's edge, and the 1000-score box is the narrower one.
    String best = "1000 [97.5,45.0][100.0,55.0]";
    // Asking for 5 returns only the 2 boxes there are.
    assertEquals(Arrays.asList(best, "100 [96.25,42.5][100.0,57.5]"), boxes.takeTop(5, mirror));
    assertEquals(Arrays.asList(best), boxes.takeTop(1, mirror));
  }
}
