package transport.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The store's database: a transport_contexts table and an events table that refers to it by
 * context_id. The steps create what is missing, so they also serve an upgrade.
 */
public final class EventStoreDbHelper extends SQLiteOpenHelper {

  static final int SCHEMA_VERSION = 1;

  /** One step run on the database. */
  interface Step {
    void run(SQLiteDatabase db);
  }

  private static final Step[] STEPS = {
      EnsureEventsTableStep.getInstance(),
      EnsureContextTableStep.getInstance(),
      EnsureIndexStep.getInstance()};

  public EventStoreDbHelper(Context context, String dbName, int schemaVersion) {
    super(context, dbName, null, schemaVersion);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    for (Step step : STEPS) {
      step.run(db);
    }
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    onCreate(db);
  }

  static void createEventsTable(SQLiteDatabase db) {
    db.execSQL("CREATE TABLE IF NOT EXISTS events (_id INTEGER PRIMARY KEY,"
        + " context_id INTEGER NOT NULL, timestamp_ms INTEGER NOT NULL, payload BLOB NOT NULL,"
        + " locked INTEGER NOT NULL DEFAULT 0)");
  }

  static void createContextsTable(SQLiteDatabase db) {
    db.execSQL("CREATE TABLE IF NOT EXISTS transport_contexts (_id INTEGER PRIMARY KEY,"
        + " backend_name TEXT NOT NULL, priority INTEGER NOT NULL,"
        + " next_request_ms INTEGER NOT NULL DEFAULT 0, UNIQUE (backend_name, priority))");
  }

  static void createEventsIndex(SQLiteDatabase db) {
    db.execSQL("CREATE INDEX IF NOT EXISTS events_context_id ON events (context_id)");
  }
}
