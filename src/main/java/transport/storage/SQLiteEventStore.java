/*
 * Keeps transport events and per-context call times in the events and transport_contexts tables,
 * taking the writable database from the helper on every call. A context is matched by backend name
 * and priority, and event queries turn that pair into the context's row id through contextIdArgs.
 * loadEvents reads at most loadBatchSize unlocked events in _id order and sets their locked flag
 * in the same transaction, so hasPendingEvents and later loads skip them until unlockEvents clears
 * the flag or deleteEvents removes the rows. recordNextCallTime creates a context's row when an
 * update touches none.
 */
package transport.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import m2.Event;

import m2.TransportContext;

/**
 * EventStore over EventStoreDbHelper's database. Loaded events are locked: neither pending nor
 * loaded again until unlocked. Events older than the EventStoreConfig limit by the wall clock count
 * as expired.
 */
public final class SQLiteEventStore implements EventStore {
  /**
   * Selects the one transport_contexts row of a context; contextArgs supplies the name and
   * priority in this order.
   */
  private static final String CONTEXT = "backend_name = ? AND priority = ?";
  /**
   * Selects a context's events that no load has locked; its one argument comes from contextIdArgs.
   */
  private static final String PENDING = "context_id = ? AND locked = 0";

  private final v2.Clock wallClock;
  private final EventStoreConfig config;
  private final EventStoreDbHelper dbHelper;

  public SQLiteEventStore(v2.Clock wallClock, v2.Clock uptimeClock, EventStoreConfig config,
      EventStoreDbHelper dbHelper) {
    this.wallClock = wallClock;
    this.config = config;
    this.dbHelper = dbHelper;
  }

  /**
   * getWritableDatabase opens the database on first use, creating or upgrading it through the
   * helper's steps, so no method holds a database of its own.
   */
  private SQLiteDatabase db() {
    return dbHelper.getWritableDatabase();
  }

  /**
   * Priority goes in as text: backend "b" with priority 2 gives {"b", "2"}.
   */
  private static String[] contextArgs(TransportContext transportContext) {
    return new String[] {
        transportContext.getBackendName(), String.valueOf(transportContext.getPriority())};
  }

  /** The context's row id as a query argument; "-1" when the store has no row for it. */
  private static String[] contextIdArgs(SQLiteDatabase db, TransportContext transportContext) {
    // With no row the query still gets its one argument, "-1", in place of a row id.
    try (Cursor c = db.query("transport_contexts", new String[] {"_id"}, CONTEXT,
        contextArgs(transportContext), null, null, null)) {
      return new String[] {c.moveToFirst() ? c.getString(0) : "-1"};
    }
  }

  @Override
  public Iterable<TransportContext> loadAllContexts() {
    List<TransportContext> contexts = new ArrayList<>();
    // Contexts come back in row-id order.
    try (Cursor c = db().query("transport_contexts", new String[] {"backend_name", "priority"},
        null, null, null, null, "_id")) {
      while (c.moveToNext()) {
        contexts.add(new TransportContext(c.getString(0), c.getInt(1)));
      }
    }
    return contexts;
  }

  @Override
  public long getNextCallTime(TransportContext transportContext) {
    try (Cursor c = db().query("transport_contexts", new String[] {"next_request_ms"}, CONTEXT,
        contextArgs(transportContext), null, null, null)) {
      // A context without a row has no call time recorded, so it reports 0.
      return c.moveToFirst() ? c.getLong(0) : 0;
    }
  }

  @Override
  public boolean hasPendingEvents(TransportContext transportContext) {
    SQLiteDatabase db = db();
    // Counts the matching rows instead of reading them; true as soon as one unlocked event exists
    // for the context.
    return DatabaseUtils.queryNumEntries(db, "events", PENDING,
        contextIdArgs(db, transportContext)) > 0;
  }

  @Override
  public Iterable<StoredEvent> loadEvents(TransportContext transportContext) {
    List<StoredEvent> events = new ArrayList<>();
    SQLiteDatabase db = db();
    // Reading and locking share one transaction, so the batch is locked as a whole or, when an
    // exception skips setTransactionSuccessful, not at all.
    db.beginTransaction();
    try {
      // The limit caps the batch, 200 with EventStoreConfig.DEFAULT, and ordering by _id returns
      // the lowest row ids first.
      try (Cursor c = db.query("events", new String[] {"_id", "timestamp_ms", "payload"}, PENDING,
          contextIdArgs(db, transportContext), null, null, "_id",
          String.valueOf(config.loadBatchSize))) {
        while (c.moveToNext()) {
          events.add(new PersistedEvent(
              c.getLong(0), transportContext, new Event(c.getLong(1), c.getBlob(2))));
        }
      }
      // Without the lock the next load would return the same events again.
      setLocked(db, events, 1);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
    return events;
  }

  @Override
  public void unlockEvents(Iterable<StoredEvent> storedEvents) {
    // Clearing the flag makes the events pending again, so a later load can return them.
    setLocked(db(), storedEvents, 0);
  }

  /**
   * One update per event by row id; an id with no row updates nothing.
   */
  private static void setLocked(SQLiteDatabase db, Iterable<StoredEvent> events, int locked) {
    ContentValues values = new ContentValues();
    values.put("locked", locked);
    for (StoredEvent event : events) {
      db.update("events", values, "_id = ?", new String[] {String.valueOf(event.getId())});
    }
  }

  @Override
  public int deleteExpiredEvents() {
    // The cutoff is now minus the age limit: at a wall time of 1,000,000,000 ms and the 7-day
    // default of 604,800,000 ms, events stamped before 395,200,000 are deleted, locked or not, and
    // the count deleted is returned.
    return db().delete("events", "timestamp_ms < ?",
        new String[] {String.valueOf(wallClock.getTime() - config.eventCleanUpAgeMs)});
  }

  @Override
  public void deleteEvents(Iterable<StoredEvent> iterable) {
    SQLiteDatabase db = db();
    for (StoredEvent event : iterable) {
      db.delete("events", "_id = ?", new String[] {String.valueOf(event.getId())});
    }
  }

  @Override
  public void recordNextCallTime(TransportContext transportContext, long nextTimeMs) {
    SQLiteDatabase db = db();
    ContentValues values = new ContentValues();
    values.put("next_request_ms", nextTimeMs);
    // Updates first; when no row matched the context is new, so its name and priority join the
    // same values for an insert, keeping one row per pair as the table's UNIQUE constraint
    // requires.
    if (db.update("transport_contexts", values, CONTEXT, contextArgs(transportContext)) == 0) {
      values.put("backend_name", transportContext.getBackendName());
      values.put("priority", transportContext.getPriority());
      db.insert("transport_contexts", null, values);
    }
  }

  @Override
  public void close() {
    // Closes the helper's database; a later call to db() opens it again.
    dbHelper.close();
  }
}
