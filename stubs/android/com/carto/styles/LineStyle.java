// Stand-in for the Carto mobile SDK (used by the Neshan map SDK), not the real library; written from the app's calls.
package com.carto.styles;

import com.carto.graphics.Color;

public class LineStyle {
    private final Color color;
    private final float width, stretchFactor;

    LineStyle(Color color, float width, float stretchFactor) {
        this.color = color;
        this.width = width;
        this.stretchFactor = stretchFactor;
    }

    public Color getColor() { return color; }

    public float getWidth() { return width; }

    public float getStretchFactor() { return stretchFactor; }
}
