// Stand-in for the Carto mobile SDK (used by the Neshan map SDK), not the real library; written from the app's calls.
package com.carto.styles;

import com.carto.graphics.Bitmap;

public class MarkerStyle {
    private final float size;
    private final Bitmap bitmap;

    MarkerStyle(float size, Bitmap bitmap) {
        this.size = size;
        this.bitmap = bitmap;
    }

    public float getSize() { return size; }

    /** The icon, or null when the builder was given none. */
    public Bitmap getBitmap() { return bitmap; }
}
