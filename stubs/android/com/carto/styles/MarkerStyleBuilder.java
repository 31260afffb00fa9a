// Stand-in for the Carto mobile SDK (used by the Neshan map SDK), not the real library; written from the app's calls.
package com.carto.styles;

import com.carto.graphics.Bitmap;

public class MarkerStyleBuilder {
    private float size;
    private Bitmap bitmap;

    public void setSize(float size) { this.size = size; }

    public void setBitmap(Bitmap bitmap) { this.bitmap = bitmap; }

    public MarkerStyle buildStyle() {
        return new MarkerStyle(size, bitmap);
    }
}
