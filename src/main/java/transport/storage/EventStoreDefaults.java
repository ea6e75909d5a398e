package transport.storage;

import transport.storage.d_2;
import transport.storage.g0_2;

/**
 * Default values for the store; the accessors are visible only within this package.
 */
public abstract class EventStoreDefaults {

  static String getEventsPackageName() {
    return "com.google.android.datatransport.events";
  }

  static int getSchemaVersion() {
    return g0_2.f;
  }

  static d_2 getDefaultPriority() {
    return d_2.a;
  }
}
