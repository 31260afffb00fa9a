// Stand-in for the Neshan map SDK's Polygon (not the real library), written from the app's calls.
package org.neshan.mapsdk.model;

import com.carto.styles.PolygonStyle;

import java.util.List;

import org.neshan.common.model.LatLng;

public class Polygon {
    /**
     * Keeps neither the points nor the style, unlike Neshan's Polygon.
     */
    public Polygon(List<LatLng> latLngs, PolygonStyle style) {
    }
}
