package m2;

import java.util.Arrays;

/**
 * An event: when it happened (wall-clock milliseconds) and its payload. Equal when both are equal.
 */
public final class g_2 {
  private final long eventMillis;
  private final byte[] payload;

  public g_2(long eventMillis, byte[] payload) {
    this.eventMillis = eventMillis;
    this.payload = payload;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof g_2
        && eventMillis == ((g_2) o).eventMillis && Arrays.equals(payload, ((g_2) o).payload);
  }

  @Override
  public int hashCode() {
    return Long.hashCode(eventMillis) * 31 + Arrays.hashCode(payload);
  }
}
