package transport.storage;

/**
 * The store's limits: how many events one load returns, and how old an event may grow before
 * deleteExpiredEvents removes it.
 */
public final class EventStoreConfig {

  /** The defaults: 200 events a load, events kept for 7 days. */
  public static final EventStoreConfig DEFAULT =
      new EventStoreConfig(200, 7L * 24 * 60 * 60 * 1000);

  final int loadBatchSize;
  final long eventCleanUpAgeMs;

  public EventStoreConfig(int loadBatchSize, long eventCleanUpAgeMs) {
    this.loadBatchSize = loadBatchSize;
    this.eventCleanUpAgeMs = eventCleanUpAgeMs;
  }
}
