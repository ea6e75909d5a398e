/*
 * Holds one integer layout identifier, assigned once in a static initializer.
 */
package app.ids;

public final class LayoutIds {
	/**
	 * Value: 2130968975
	 */
	public static final int layoutId;

	static {
		layoutId = 2130968975;
	}
}
