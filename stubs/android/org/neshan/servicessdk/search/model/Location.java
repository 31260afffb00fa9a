// Stand-in for the Neshan place-search SDK (not the real library), written from the app's calls.
package org.neshan.servicessdk.search.model;

/** A search result's point: x is the longitude and y the latitude, as the reply names them. */
public class Location {
    private double x;
    private double y;

    public double getLatitude() {
        return y;
    }

    public double getLongitude() {
        return x;
    }
}
