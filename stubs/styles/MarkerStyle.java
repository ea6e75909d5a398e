// Stand-in for the map engine's marker style and its builder (map engine stand-in).
package styles;

import android.graphics.Bitmap;

public class MarkerStyle {
    private final Bitmap bitmap;
    private final float size, anchorY;

    private MarkerStyle(Builder b) {
        bitmap = b.bitmap;
        size = b.size;
        anchorY = b.anchorY;
    }

    public static Builder builder() { return new Builder(); }

    public Bitmap getBitmap() { return bitmap; }
    public float getSize() { return size; }

    public static class Builder {
        private Bitmap bitmap;
        private float size = 1, anchorY;

        public Builder setBitmap(Bitmap bitmap) { this.bitmap = bitmap; return this; }
        public Builder setSize(float size) { this.size = size; return this; }
        public Builder setAnchorY(float anchorY) { this.anchorY = anchorY; return this; }
        public MarkerStyle build() { return new MarkerStyle(this); }
    }
}
