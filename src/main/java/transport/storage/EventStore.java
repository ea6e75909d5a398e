/*
 * Declares storage for transport events: listing contexts, loading, unlocking and deleting events,
 * removing expired ones, and tracking each context's next call time, with close releasing the
 * store.
 */
package transport.storage;

import java.io.Closeable;

import m2.TransportContext;

public interface EventStore extends Closeable {

  Iterable<TransportContext> loadAllContexts();

  long getNextCallTime(TransportContext transportContext);

  boolean hasPendingEvents(TransportContext transportContext);

  Iterable<StoredEvent> loadEvents(TransportContext transportContext);

  void unlockEvents(Iterable<StoredEvent> storedEvents);

  int deleteExpiredEvents();

  void deleteEvents(Iterable<StoredEvent> iterable);

  void recordNextCallTime(TransportContext transportContext, long nextTimeMs);
}
