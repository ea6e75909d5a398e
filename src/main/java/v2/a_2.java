package v2;

/**
 * A clock; a() returns its current time in milliseconds.
 */
public interface a_2 {

  long a();
}
