// Stand-in for the Neshan map SDK's Polygon (not the real library), written from the app's calls.
package org.neshan.mapsdk.model;

import com.carto.styles.PolygonStyle;

import java.util.ArrayList;
import java.util.List;

import org.neshan.common.model.LatLng;

public class Polygon {
    private final List<LatLng> latLngs;
    private final PolygonStyle style;

    public Polygon(List<LatLng> latLngs, PolygonStyle style) {
        this.latLngs = new ArrayList<>(latLngs);
        this.style = style;
    }

    public List<LatLng> getLatLngs() {
        return latLngs;
    }

    public PolygonStyle getStyle() {
        return style;
    }
}
