/*
 * Serializable holder for one stop that keeps each coordinate twice: as latitude and longitude,
 * and as x and y.
 */
package app.address;

import java.io.Serializable;

/**
 * One stop of a new order, as MapActivity stores it. x and y carry the stop's longitude and
 * latitude for the pricing and order requests.
 */
public class AddressItem implements Serializable {
    public String address, name, phone, addressDetail, description;
    public double latitude, longitude, x, y;

    public AddressItem(String address, String name, String phone, String addressDetail, String description, double latitude, double longitude) {
        this.address = address;
        this.name = name;
        this.phone = phone;
        this.addressDetail = addressDetail;
        this.description = description;
        // The two copies are made only here, so changing latitude later leaves y at the old value,
        // and likewise for longitude and x.
        this.latitude = y = latitude;
        this.longitude = x = longitude;
    }
}
