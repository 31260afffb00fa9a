// Stand-in for the Carto mobile SDK (used by the Neshan map SDK), not the real library; written from the app's calls.
package com.carto.styles;

import com.carto.graphics.Bitmap;

public class MarkerStyleBuilder {
    public void setSize(float size) { }

    public void setBitmap(Bitmap bitmap) { }

    /**
     * Size and bitmap are ignored here, unlike Carto's builder, which applies them.
     */
    public MarkerStyle buildStyle() {
        return new MarkerStyle();
    }
}
