/*
 * Exposes package-level defaults: the events package name, the database helper's schema version
 * and the default store configuration.
 */
package transport.storage;

public abstract class EventStoreDefaults {

  static String getEventsPackageName() {
    return "com.google.android.datatransport.events";
  }

  static int getSchemaVersion() {
    return EventStoreDbHelper.SCHEMA_VERSION;
  }

  static EventStoreConfig getDefaultConfig() {
    return EventStoreConfig.DEFAULT;
  }
}
