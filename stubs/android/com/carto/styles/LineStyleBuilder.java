// Stand-in for the Carto mobile SDK (used by the Neshan map SDK), not the real library; written from the app's calls.
package com.carto.styles;

import com.carto.graphics.Color;

public class LineStyleBuilder {
    public void setColor(Color color) { }

    public void setWidth(float width) { }

    public void setStretchFactor(float stretchFactor) { }

    /**
     * Color, width and stretch are ignored here, unlike Carto's builder, which applies them.
     */
    public LineStyle buildStyle() {
        return new LineStyle();
    }
}
