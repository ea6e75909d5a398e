package transport.storage;

import transport.storage.a0_2;
import transport.storage.d_2;
import transport.storage.g0_2;

/**
 * Builds an a0_2 from four providers, asking each provider again on every get().
 */
public final class EventStoreConfigFactory implements o2.b_2<a0_2> {
  private final d8.a_2<v2.a_2> wallClockProvider;
  private final d8.a_2<v2.a_2> uptimeClockProvider;
  private final d8.a_2<d_2> defaultPriorityProvider;
  private final d8.a_2<g0_2> dbHelperProvider;

  public EventStoreConfigFactory(d8.a_2<v2.a_2> wallClockProvider,
      d8.a_2<v2.a_2> uptimeClockProvider,
      d8.a_2<d_2> defaultPriorityProvider, d8.a_2<g0_2> dbHelperProvider) {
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

  public static EventStoreConfigFactory create(d8.a_2<v2.a_2> wallClockProvider,
      d8.a_2<v2.a_2> uptimeClockProvider, d8.a_2<d_2> defaultPriorityProvider,
      d8.a_2<g0_2> dbHelperProvider) {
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
