package transport.storage;

import dagger.internal.Factory;

import javax.inject.Provider;

import transport.storage.a0_2;
import transport.storage.d_2;
import transport.storage.g0_2;

/**
 * Builds an a0_2 from four providers, asking each provider again on every get().
 */
public final class EventStoreConfigFactory implements Factory<a0_2> {
  private final Provider<v2.a_2> wallClockProvider;
  private final Provider<v2.a_2> uptimeClockProvider;
  private final Provider<d_2> defaultPriorityProvider;
  private final Provider<g0_2> dbHelperProvider;

  public EventStoreConfigFactory(Provider<v2.a_2> wallClockProvider,
      Provider<v2.a_2> uptimeClockProvider,
      Provider<d_2> defaultPriorityProvider, Provider<g0_2> dbHelperProvider) {
    this.wallClockProvider = wallClockProvider;
    this.uptimeClockProvider = uptimeClockProvider;
    this.defaultPriorityProvider = defaultPriorityProvider;
    this.dbHelperProvider = dbHelperProvider;
  }

  @Override
  public a0_2 get() {
    return newInstance(
        wallClockProvider.get(),
        uptimeClockProvider.get(),
        defaultPriorityProvider.get(),
        dbHelperProvider.get());
  }

  public static EventStoreConfigFactory create(Provider<v2.a_2> wallClockProvider,
      Provider<v2.a_2> uptimeClockProvider, Provider<d_2> defaultPriorityProvider,
      Provider<g0_2> dbHelperProvider) {
    return new EventStoreConfigFactory(wallClockProvider, uptimeClockProvider,
        defaultPriorityProvider, dbHelperProvider);
  }

  /**
   * Both clocks have the same type, so swapping them still compiles; the last two arguments are
   * cast and throw ClassCastException if of another type.
   */
  public static a0_2 newInstance(v2.a_2 wallClock, v2.a_2 uptimeClock,
      Object defaultPriority, Object dbHelper) {
    return new a0_2(wallClock, uptimeClock, (d_2) defaultPriority, (g0_2) dbHelper);
  }

}
