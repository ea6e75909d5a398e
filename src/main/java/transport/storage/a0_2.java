package transport.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import m2.g_2;

import m2.k_2;

/**
 * EventStore over g0_2's database. Loaded events are locked: neither pending nor loaded again
 * until unlocked. Events older than the d_2 limit by the wall clock count as expired.
 */
public final class a0_2 implements EventStore {
  private static final String CONTEXT = "backend_name = ? AND priority = ?";
  private static final String PENDING = "context_id = ? AND locked = 0";

  private final v2.a_2 wallClock;
  private final d_2 config;
  private final g0_2 dbHelper;

  public a0_2(v2.a_2 wallClock, v2.a_2 uptimeClock, d_2 config, g0_2 dbHelper) {
    this.wallClock = wallClock;
    this.config = config;
    this.dbHelper = dbHelper;
  }

  private SQLiteDatabase db() {
    return dbHelper.getWritableDatabase();
  }

  private static String[] contextArgs(k_2 transportContext) {
    return new String[] {
        transportContext.getBackendName(), String.valueOf(transportContext.getPriority())};
  }

  /** The context's row id as a query argument; "-1" when the store has no row for it. */
  private static String[] contextIdArgs(SQLiteDatabase db, k_2 transportContext) {
    try (Cursor c = db.query("transport_contexts", new String[] {"_id"}, CONTEXT,
        contextArgs(transportContext), null, null, null)) {
      return new String[] {c.moveToFirst() ? c.getString(0) : "-1"};
    }
  }

  @Override
  public Iterable<k_2> loadAllContexts() {
    List<k_2> contexts = new ArrayList<>();
    try (Cursor c = db().query("transport_contexts", new String[] {"backend_name", "priority"},
        null, null, null, null, "_id")) {
      while (c.moveToNext()) {
        contexts.add(new k_2(c.getString(0), c.getInt(1)));
      }
    }
    return contexts;
  }

  @Override
  public long getNextCallTime(k_2 transportContext) {
    try (Cursor c = db().query("transport_contexts", new String[] {"next_request_ms"}, CONTEXT,
        contextArgs(transportContext), null, null, null)) {
      return c.moveToFirst() ? c.getLong(0) : 0;
    }
  }

  @Override
  public boolean hasPendingEvents(k_2 transportContext) {
    SQLiteDatabase db = db();
    return DatabaseUtils.queryNumEntries(db, "events", PENDING,
        contextIdArgs(db, transportContext)) > 0;
  }

  @Override
  public Iterable<i_2> loadEvents(k_2 transportContext) {
    List<i_2> events = new ArrayList<>();
    SQLiteDatabase db = db();
    db.beginTransaction();
    try {
      try (Cursor c = db.query("events", new String[] {"_id", "timestamp_ms", "payload"}, PENDING,
          contextIdArgs(db, transportContext), null, null, "_id",
          String.valueOf(config.loadBatchSize))) {
        while (c.moveToNext()) {
          events.add(new PersistedEvent(
              c.getLong(0), transportContext, new g_2(c.getLong(1), c.getBlob(2))));
        }
      }
      setLocked(db, events, 1);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
    return events;
  }

  @Override
  public void unlockEvents(Iterable<i_2> storedEvents) {
    setLocked(db(), storedEvents, 0);
  }

  private static void setLocked(SQLiteDatabase db, Iterable<i_2> events, int locked) {
    ContentValues values = new ContentValues();
    values.put("locked", locked);
    for (i_2 event : events) {
      db.update("events", values, "_id = ?", new String[] {String.valueOf(event.c())});
    }
  }

  @Override
  public int deleteExpiredEvents() {
    return db().delete("events", "timestamp_ms < ?",
        new String[] {String.valueOf(wallClock.a() - config.eventCleanUpAgeMs)});
  }

  @Override
  public void deleteEvents(Iterable<i_2> iterable) {
    SQLiteDatabase db = db();
    for (i_2 event : iterable) {
      db.delete("events", "_id = ?", new String[] {String.valueOf(event.c())});
    }
  }

  @Override
  public void recordNextCallTime(k_2 transportContext, long nextTimeMs) {
    SQLiteDatabase db = db();
    ContentValues values = new ContentValues();
    values.put("next_request_ms", nextTimeMs);
    if (db.update("transport_contexts", values, CONTEXT, contextArgs(transportContext)) == 0) {
      values.put("backend_name", transportContext.getBackendName());
      values.put("priority", transportContext.getPriority());
      db.insert("transport_contexts", null, values);
    }
  }

  @Override
  public void close() {
    dbHelper.close();
  }
}
