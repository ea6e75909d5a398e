package m2;

import java.util.Arrays;

/**
 * An event: when it happened (wall-clock milliseconds) and its payload. Equal when both are equal.
 */
public final class Event {
  private final long eventMillis;
  private final byte[] payload;

  public Event(long eventMillis, byte[] payload) {
    this.eventMillis = eventMillis;
    this.payload = payload;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Event
        && eventMillis == ((Event) o).eventMillis && Arrays.equals(payload, ((Event) o).payload);
  }

  @Override
  public int hashCode() {
    return Long.hashCode(eventMillis) * 31 + Arrays.hashCode(payload);
  }
}
