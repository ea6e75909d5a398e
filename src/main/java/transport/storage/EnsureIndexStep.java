package transport.storage;

import android.database.sqlite.SQLiteDatabase;

/**
 * Holds no state, so one shared instance serves all callers; runs
 * EventStoreDbHelper.createEventsIndex on the database.
 */
final class EnsureIndexStep implements EventStoreDbHelper.Step {

  private static final EnsureIndexStep INSTANCE = new EnsureIndexStep();

  private EnsureIndexStep() {}

  /** Returns a statically reused instance of this class. */
  public static EventStoreDbHelper.Step getInstance() {
    return INSTANCE;
  }

  @Override
  public void run(SQLiteDatabase db) {
    EventStoreDbHelper.createEventsIndex(db);
  }
}
