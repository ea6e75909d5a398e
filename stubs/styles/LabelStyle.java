// Stand-in for the map engine's label style and its builder (map engine stand-in).
package styles;

import android.graphics.Typeface;

public class LabelStyle {
    private final Typeface titleFont;
    private final int titleSize, padding;

    private LabelStyle(Builder b) {
        titleFont = b.titleFont;
        titleSize = b.titleSize;
        padding = b.padding;
    }

    public static Builder builder() { return new Builder(); }

    public Typeface getTitleFont() { return titleFont; }
    public int getTitleSize() { return titleSize; }

    public static class Builder {
        private Typeface titleFont, descriptionFont;
        private int titleSize, descriptionSize, padding;

        public Builder setTitleFont(Typeface font, int size) { titleFont = font; titleSize = size; return this; }
        public Builder setDescriptionFont(Typeface font, int size) { descriptionFont = font; descriptionSize = size; return this; }
        public Builder setPadding(int padding) { this.padding = padding; return this; }
        public LabelStyle build() { return new LabelStyle(this); }
    }
}
