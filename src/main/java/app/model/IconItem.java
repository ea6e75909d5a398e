package app.model;

/**
 * A drawable resource shown in a list row.
 */
public class IconItem {
    private final int resId;

    public IconItem(int resId) {
        this.resId = resId;
    }

    public int getResId() {
        return resId;
    }
}
