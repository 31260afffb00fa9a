// Stand-in for the Carto mobile SDK (used by the Neshan map SDK), not the real library; written from the app's calls.
package com.carto.styles;

import com.carto.graphics.Color;

public class PolygonStyleBuilder {
    private Color color;
    private LineStyle lineStyle;

    public void setColor(Color color) { this.color = color; }

    public void setLineStyle(LineStyle lineStyle) { this.lineStyle = lineStyle; }

    public PolygonStyle buildStyle() {
        return new PolygonStyle(color, lineStyle);
    }
}
