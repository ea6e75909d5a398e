package transport.storage;

import m2.Event;

import m2.TransportContext;

/**
 * An event as the store holds it: getEvent() the event, getId() its row id, getTransportContext()
 * its transport context.
 */
public abstract class StoredEvent {

  public abstract Event getEvent();

  public abstract long getId();

  public abstract TransportContext getTransportContext();
}
