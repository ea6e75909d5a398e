package transport.storage;

import android.database.sqlite.SQLiteDatabase;

import transport.storage.g0_2;

/**
 * Holds no state, so one shared instance serves every caller; it runs g0_2.access$1800 on the
 * database.
 */
final class EnsureContextTableStep implements g0_2.a_2 {

  private static final EnsureContextTableStep INSTANCE = new EnsureContextTableStep();

  private EnsureContextTableStep() {}

  /** Returns a statically reused instance of this class. */
  public static g0_2.a_2 getInstance() {
    return INSTANCE;
  }

  @Override
  public void a(SQLiteDatabase db) {
    g0_2.access$1800(db);
  }
}
