/*
 * Checks that ByteArrayResource serves the very array it wraps, reports byte[] as its class and
 * the array length as its size, and rejects null at construction.
 */
package resource.bytes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import com.bumptech.glide.load.engine.Resource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ByteArrayResourceTest {

  @Test
  public void servesItsBytes() {
    byte[] bytes = {1, 2, 3};
    Resource<byte[]> resource = new ByteArrayResource(bytes);
    assertSame(bytes, resource.get());
    assertEquals(byte[].class, resource.getResourceClass());
    assertEquals(3, resource.getSize());
    assertThrows(NullPointerException.class, () -> new ByteArrayResource(null));
  }
}
