package transport.storage;

import android.database.sqlite.SQLiteDatabase;

/**
 * Holds no state, so one shared instance serves all callers; runs
 * EventStoreDbHelper.createEventsTable on the database.
 */
final class EnsureEventsTableStep implements EventStoreDbHelper.Step {

  private static final EnsureEventsTableStep INSTANCE = new EnsureEventsTableStep();

  private EnsureEventsTableStep() {}

  /** Returns a statically reused instance of this class. */
  public static EventStoreDbHelper.Step getInstance() {
    return INSTANCE;
  }

  @Override
  public void run(SQLiteDatabase db) {
    EventStoreDbHelper.createEventsTable(db);
  }
}
