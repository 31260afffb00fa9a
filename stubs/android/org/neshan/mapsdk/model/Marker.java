// Stand-in for the Neshan map SDK's Marker (not the real library), written from the app's calls.
package org.neshan.mapsdk.model;

import com.carto.styles.MarkerStyle;

import org.neshan.common.model.LatLng;

public class Marker {
    private final LatLng latLng;

    /**
     * The style is dropped here, unlike Neshan's Marker, which keeps it.
     */
    public Marker(LatLng latLng, MarkerStyle style) {
        this.latLng = latLng;
    }

    public LatLng getLatLng() {
        return latLng;
    }
}
