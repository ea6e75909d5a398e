package transport.storage;

/**
 * The store's limits: how many events one load returns, and how old an event may grow before
 * deleteExpiredEvents removes it.
 */
public final class d_2 {

  /** The defaults: 200 events a load, events kept for 7 days. */
  public static final d_2 a = new d_2(200, 7L * 24 * 60 * 60 * 1000);

  final int loadBatchSize;
  final long eventCleanUpAgeMs;

  public d_2(int loadBatchSize, long eventCleanUpAgeMs) {
    this.loadBatchSize = loadBatchSize;
    this.eventCleanUpAgeMs = eventCleanUpAgeMs;
  }
}
