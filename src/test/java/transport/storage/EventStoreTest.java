package transport.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.DatabaseUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import m2.Event;
import m2.TransportContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventStoreTest {
  private static final long AGE = EventStoreConfig.DEFAULT.eventCleanUpAgeMs;
  private final long now = 10 * AGE;
  private final TransportContext a = new TransportContext("a", 0);
  private final TransportContext b = new TransportContext("b", 1);
  private final EventStoreDbHelper helper = new EventStoreDbHelper(
      RuntimeEnvironment.getApplication(), EventStoreDefaults.getEventsPackageName(),
      EventStoreDefaults.getSchemaVersion());

  private EventStore store(EventStoreConfig limits) {
    return EventStoreConfigFactory.create(() -> () -> now, () -> () -> 0L, () -> limits,
        () -> helper).get();
  }

  private long addEvent(long contextId, long timeMs) {
    ContentValues values = new ContentValues();
    values.put("context_id", contextId);
    values.put("timestamp_ms", timeMs);
    values.put("payload", new byte[] {7});
    return helper.getWritableDatabase().insert("events", null, values);
  }

  private static <T> List<T> list(Iterable<T> items) {
    List<T> result = new ArrayList<>();
    items.forEach(result::add);
    return result;
  }

  @Test
  public void storesContextsAndServesTheirEvents() {
    EventStore store = store(EventStoreDefaults.getDefaultConfig());
    store.recordNextCallTime(a, 5);
    store.recordNextCallTime(b, 7);
    assertEquals(7, store.getNextCallTime(b));
    assertEquals(Arrays.asList(a, b), list(store.loadAllContexts()));

    long id = addEvent(1, now);
    addEvent(1, now - AGE);
    addEvent(1, now - AGE - 1);
    assertTrue(store.hasPendingEvents(a));
    assertFalse(store.hasPendingEvents(b));
    List<StoredEvent> loaded = list(store.loadEvents(a));
    assertEquals(3, loaded.size());
    assertEquals(new PersistedEvent(id, a, new Event(now, new byte[] {7})), loaded.get(0));
    assertFalse(store.hasPendingEvents(a));
    store.unlockEvents(loaded);
    assertTrue(store.hasPendingEvents(a));

    assertEquals(1, store.deleteExpiredEvents());
    store.deleteEvents(store.loadEvents(a));
    assertFalse(store.hasPendingEvents(a));
    assertEquals(0, DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), "events"));
  }

  @Test
  public void contextIsNameAndPriority() {
    EventStore store = store(EventStoreConfig.DEFAULT);
    store.recordNextCallTime(a, 5);
    store.recordNextCallTime(a, 9);
    store.recordNextCallTime(new TransportContext("a", 1), 3);
    assertEquals(9, store.getNextCallTime(a));
    assertEquals(2, list(store.loadAllContexts()).size());
    assertEquals(0, store.getNextCallTime(b));
    assertFalse(store.hasPendingEvents(b));
  }

  @Test
  public void loadTakesAtMostABatchOfUnlockedEventsOfTheContext() {
    EventStore store = store(new EventStoreConfig(2, AGE));
    store.recordNextCallTime(a, 0);
    store.recordNextCallTime(b, 0);
    addEvent(1, now);
    addEvent(2, now);
    addEvent(1, now);
    addEvent(1, now);
    assertEquals(2, list(store.loadEvents(a)).size());
    assertEquals(1, list(store.loadEvents(a)).size());
    assertEquals(0, list(store.loadEvents(a)).size());
    assertTrue(store.hasPendingEvents(b));
  }
}
