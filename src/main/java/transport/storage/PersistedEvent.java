/*
 * Immutable stored event that pairs a database id with its transport context and event, and
 * rejects a null context or event at construction.
 */
package transport.storage;

import m2.Event;

import m2.TransportContext;

final class PersistedEvent extends StoredEvent {
  private final long id;
  private final TransportContext transportContext;
  private final Event event;

  /**
   * The id itself is not checked, so zero or negative values are accepted.
   */
  PersistedEvent(long id, TransportContext transportContext, Event event) {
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
  public Event getEvent() {
    return event;
  }

  @Override
  public long getId() {
    return id;
  }

  @Override
  public TransportContext getTransportContext() {
    return transportContext;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Compares through the StoredEvent accessors, so any StoredEvent with the same id, context and
    // event is equal.
    if (o instanceof StoredEvent) {
      StoredEvent that = (StoredEvent) o;
      return this.id == that.getId()
          && this.transportContext.equals(that.getTransportContext())
          && this.event.equals(that.getEvent());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each field is mixed in by multiplying by 1000003 and then XORing. The long id is folded to
    // an int by XORing its high and low halves: id 5 gives 5, and id 2^32 gives 1.
    int h = 1;
    h *= 1000003;
    h ^= (int) ((id >>> 32) ^ id);
    h *= 1000003;
    h ^= transportContext.hashCode();
    h *= 1000003;
    h ^= event.hashCode();
    return h;
  }

  @Override
  public String toString() {
    // Prints every field in declaration order, relying on each field's own toString.
    return "PersistedEvent{"
        + "id=" + id + ", "
        + "transportContext=" + transportContext + ", "
        + "event=" + event
        + "}";
  }

}
