/*
 * Serializable stop of a delivery with two constructors that take the same fields in different
 * orders. Each leaves one field null: the first never sets unit, and the second never sets state.
 */
package app.orders.ui;

import java.io.Serializable;

/**
 * One stop of a delivery. It travels to RequestActivity inside the "orderaddress_array" extra.
 */
public class AddressItem implements Serializable {

    public String address;
    public String name;
    public String phone;
    public String description;
    public String state;
    public String unit;
    public double latitude;
    public double longitude;

    /**
     * The order in which the deliveries list reads a stop from the server.
     */
    public AddressItem(String address, String name, String phone, String description, String state,
                       double latitude, double longitude) {
        // name, phone and description are all Strings, so swapping them at a call site still
        // compiles; only the argument order keeps them apart.
        this.address = address;
        this.name = name;
        this.phone = phone;
        this.description = description;
        this.state = state;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * The order in which DeliveryAdapter copies a stop for its address rows.
     */
    public AddressItem(String address, double latitude, double longitude, String description, String name,
                       String phone, String unit) {
        // state stays null here, so readers of a stop built this way must not rely on it.
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
        this.description = description;
        this.name = name;
        this.phone = phone;
        this.unit = unit;
    }
}
