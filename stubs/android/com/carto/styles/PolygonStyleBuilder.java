// Stand-in for the Carto mobile SDK (used by the Neshan map SDK), not the real library; written from the app's calls.
package com.carto.styles;

import com.carto.graphics.Color;

public class PolygonStyleBuilder {
    public void setColor(Color color) { }

    public void setLineStyle(LineStyle lineStyle) { }

    /**
     * Color and line style are ignored here, unlike Carto's builder, which applies them.
     */
    public PolygonStyle buildStyle() {
        return new PolygonStyle();
    }
}
