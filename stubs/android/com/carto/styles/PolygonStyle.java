// Stand-in for the Carto mobile SDK (used by the Neshan map SDK), not the real library; written from the app's calls.
package com.carto.styles;

import com.carto.graphics.Color;

public class PolygonStyle {
    private final Color color;
    private final LineStyle lineStyle;

    PolygonStyle(Color color, LineStyle lineStyle) {
        this.color = color;
        this.lineStyle = lineStyle;
    }

    public Color getColor() { return color; }

    public LineStyle getLineStyle() { return lineStyle; }
}
