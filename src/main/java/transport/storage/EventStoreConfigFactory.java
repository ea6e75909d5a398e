/*
 * Supplies SQLiteEventStore instances for dependency injection. create wraps the four providers,
 * and get draws one value from each and passes them to newInstance, which calls the store
 * constructor.
 */
package transport.storage;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds an SQLiteEventStore from four providers, asking each provider again on every get().
 */
public final class EventStoreConfigFactory implements Factory<SQLiteEventStore> {
  private final Provider<v2.Clock> wallClockProvider;
  private final Provider<v2.Clock> uptimeClockProvider;
  private final Provider<EventStoreConfig> configProvider;
  private final Provider<EventStoreDbHelper> dbHelperProvider;

  public EventStoreConfigFactory(Provider<v2.Clock> wallClockProvider,
      Provider<v2.Clock> uptimeClockProvider,
      Provider<EventStoreConfig> configProvider, Provider<EventStoreDbHelper> dbHelperProvider) {
    this.wallClockProvider = wallClockProvider;
    this.uptimeClockProvider = uptimeClockProvider;
    this.configProvider = configProvider;
    this.dbHelperProvider = dbHelperProvider;
  }

  /**
   * Every call builds a new store; whether the clocks, config and helper are shared across stores
   * depends on the providers given.
   */
  @Override
  public SQLiteEventStore get() {
    // Arguments must stay in newInstance order: wall clock, then uptime clock, config and database
    // helper.
    return newInstance(
        wallClockProvider.get(),
        uptimeClockProvider.get(),
        configProvider.get(),
        dbHelperProvider.get());
  }

  /**
   * Static counterpart to the constructor; it keeps the same provider order.
   */
  public static EventStoreConfigFactory create(Provider<v2.Clock> wallClockProvider,
      Provider<v2.Clock> uptimeClockProvider, Provider<EventStoreConfig> configProvider,
      Provider<EventStoreDbHelper> dbHelperProvider) {
    return new EventStoreConfigFactory(wallClockProvider, uptimeClockProvider,
        configProvider, dbHelperProvider);
  }

  /**
   * Both clocks have the same type, so swapping them still compiles.
   */
  public static SQLiteEventStore newInstance(v2.Clock wallClock, v2.Clock uptimeClock,
      EventStoreConfig config, EventStoreDbHelper dbHelper) {
    return new SQLiteEventStore(wallClock, uptimeClock, config, dbHelper);
  }

}
