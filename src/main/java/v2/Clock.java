package v2;

/**
 * A clock; getTime() returns its current time in milliseconds.
 */
public interface Clock {

  long getTime();
}
