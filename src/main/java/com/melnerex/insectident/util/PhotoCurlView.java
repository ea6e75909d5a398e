package com.melnerex.insectident.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The photo view of the map screen's layout.
 */
public class PhotoCurlView extends View {

    public PhotoCurlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
