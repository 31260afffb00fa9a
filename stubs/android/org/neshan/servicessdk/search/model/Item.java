// Stand-in for the Neshan place-search SDK (not the real library), written from the app's calls.
package org.neshan.servicessdk.search.model;

public class Item {
    private String title;
    private String address;
    private Location location;

    public String getTitle() {
        return title;
    }

    public String getAddress() {
        return address;
    }

    public Location getLocation() {
        return location;
    }
}
