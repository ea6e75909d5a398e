package transport.storage;

import android.database.sqlite.SQLiteDatabase;

/**
 * Holds no state, so one shared instance serves every caller; it runs
 * EventStoreDbHelper.createContextsTable on the database.
 */
final class EnsureContextTableStep implements EventStoreDbHelper.Step {

  private static final EnsureContextTableStep INSTANCE = new EnsureContextTableStep();

  private EnsureContextTableStep() {}

  /** Returns a statically reused instance of this class. */
  public static EventStoreDbHelper.Step getInstance() {
    return INSTANCE;
  }

  @Override
  public void run(SQLiteDatabase db) {
    EventStoreDbHelper.createContextsTable(db);
  }
}
