/*
 * Draws 300 values from nextInt(3, 8) and expects exactly 3 to 7: the upper bound is excluded and
 * each of the five values turns up.
 */
package app.random;

import static org.junit.Assert.assertEquals;

import java.util.Set;
import java.util.TreeSet;

import kotlin.random.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThreadLocalRandomProviderTest {

  @Test
  public void drawsEveryValueInRangeAndNoOther() {
    Random random = new ThreadLocalRandomProvider();
    Set<Integer> drawn = new TreeSet<>();
    for (int i = 0; i < 300; i++) {
      drawn.add(random.nextInt(3, 8));
    }
    assertEquals(Set.of(3, 4, 5, 6, 7), drawn);
  }
}
