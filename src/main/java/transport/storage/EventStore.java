package transport.storage;

import java.io.Closeable;

import m2.k_2;

import transport.storage.i_2;

/**
 * Extends Closeable, so whoever holds a store should close it when finished with it.
 */
public interface EventStore extends Closeable {

  Iterable<k_2> loadAllContexts();

  long getNextCallTime(k_2 transportContext);

  boolean hasPendingEvents(k_2 transportContext);

  Iterable<i_2> loadEvents(k_2 transportContext);

  void unlockEvents(Iterable<i_2> storedEvents);

  int deleteExpiredEvents();

  void deleteEvents(Iterable<i_2> iterable);

  void recordNextCallTime(k_2 transportContext, long nextTimeMs);
}
