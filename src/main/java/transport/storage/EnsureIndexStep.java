package transport.storage;

import android.database.sqlite.SQLiteDatabase;

import transport.storage.g0_2;

/**
 * Holds no state, so one shared instance serves all callers; runs g0_2.access$1900 on the
 * database.
 */
final class EnsureIndexStep implements g0_2.a_2 {

  private static final EnsureIndexStep INSTANCE = new EnsureIndexStep();

  private EnsureIndexStep() {}

  /** Returns a statically reused instance of this class. */
  public static g0_2.a_2 getInstance() {
    return INSTANCE;
  }

  @Override
  public void a(SQLiteDatabase db) {
    g0_2.access$1900(db);
  }
}
