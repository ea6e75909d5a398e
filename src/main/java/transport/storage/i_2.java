package transport.storage;

import m2.g_2;

import m2.k_2;

/**
 * An event as the store holds it: b() the event, c() its row id, d() its transport context.
 */
public abstract class i_2 {

  public abstract g_2 b();

  public abstract long c();

  public abstract k_2 d();
}
