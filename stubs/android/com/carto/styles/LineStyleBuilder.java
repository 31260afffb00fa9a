// Stand-in for the Carto mobile SDK (used by the Neshan map SDK), not the real library; written from the app's calls.
package com.carto.styles;

import com.carto.graphics.Color;

public class LineStyleBuilder {
    private Color color;
    private float width, stretchFactor;

    public void setColor(Color color) { this.color = color; }

    public void setWidth(float width) { this.width = width; }

    public void setStretchFactor(float stretchFactor) { this.stretchFactor = stretchFactor; }

    public LineStyle buildStyle() {
        return new LineStyle(color, width, stretchFactor);
    }
}
