/*
 * Holder for one row of the orders list; the constructor stores every value as given.
 */
package app.orders.ui;

import java.util.ArrayList;

/**
 * One delivery of the orders list. price is already reduced by the discount; addresses hold the
 * source first, then the destinations.
 */
public class DeliveryItem {

    public int id;
    public String createDate;
    public String driverName;
    public String driverPhone;
    public String status;
    public int price;
    public String rate;
    public String paymentType;
    public ArrayList<AddressItem> addresses;

    public DeliveryItem(int id, String createDate, String driverName, String driverPhone, String status,
                        int price, String rate, String paymentType, ArrayList<AddressItem> addresses) {
        this.id = id;
        this.createDate = createDate;
        this.driverName = driverName;
        this.driverPhone = driverPhone;
        this.status = status;
        this.price = price;
        this.rate = rate;
        this.paymentType = paymentType;
        // Keeps the caller's list itself rather than a copy, so later changes to that list show up
        // here; nothing checks that it is non-null or non-empty.
        this.addresses = addresses;
    }
}
