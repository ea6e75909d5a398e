package transport.storage;

import m2.g_2;

import m2.k_2;

import transport.storage.i_2;

/**
 * Immutable value; context and event must be non-null, checked when built.
 */
final class PersistedEvent extends i_2 {
  private final long id;
  private final k_2 transportContext;
  private final g_2 event;

  PersistedEvent(long id, k_2 transportContext, g_2 event) {
    this.id = id;
    if (transportContext == null) {
      throw new NullPointerException("Null transportContext");
    }
    this.transportContext = transportContext;
    if (event == null) {
      throw new NullPointerException("Null event");
    }
    this.event = event;
  }

  @Override
  public g_2 b() {
    return event;
  }

  @Override
  public long c() {
    return id;
  }

  @Override
  public k_2 d() {
    return transportContext;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Compares through the i_2 accessors, so any i_2 with the same id, context and event is equal.
    if (o instanceof i_2) {
      i_2 that = (i_2) o;
      return this.id == that.c()
          && this.transportContext.equals(that.d())
          && this.event.equals(that.b());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Mixes all three fields equally with equals; the id's high and low 32 bits are folded
    // together.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= (int) ((id >>> 32) ^ id);
    h$ *= 1000003;
    h$ ^= transportContext.hashCode();
    h$ *= 1000003;
    h$ ^= event.hashCode();
    return h$;
  }

  @Override
  public String toString() {
    return "PersistedEvent{"
        + "id=" + id + ", "
        + "transportContext=" + transportContext + ", "
        + "event=" + event
        + "}";
  }

}
