/*
 * Checks that AreaRequest and OrderRequest put every stop into their POST parameters for two,
 * three and four stops. Coordinates go under x and y keys numbered by stop position. The order
 * request adds name, phone, address and description per stop to the fixed fields and also carries
 * every area key.
 */
package com.welnodex.user;

import static org.junit.Assert.assertEquals;

import app.address.AddressItem;
import com.android.volley.Request;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrderRequestTest {

    @Test
    public void pricingAndOrderSendEveryStopForTwoThreeAndFourStops() {
        ArrayList<AddressItem> all = new ArrayList<>();
        for (int i = 0; i < 4; i++)
            all.add(new AddressItem("A" + i, "N" + i, "0935000000" + i, i == 1 ? "U1" : "", "D" + i, 36.41 + i / 100.0, 54.95 + i / 100.0));
        for (int n = 2; n <= 4; n++) {
            ArrayList<AddressItem> stops = new ArrayList<>(all.subList(0, n));
            Map<String, String> area = new HashMap<>(Map.of("securityKey", "K"));
            Map<String, String> order = new HashMap<>(Map.of("securityKey", "K", "cityId", "1", "discountCode", "WELCOME", "paymentType", "cash"));
            for (int i = 0; i < n; i++) {
                AddressItem s = stops.get(i);
                // x is longitude and y latitude.
                area.put("x" + i, String.valueOf(s.longitude));
                area.put("y" + i, String.valueOf(s.latitude));
                order.put("name" + i, "N" + i);
                order.put("phone" + i, "0935000000" + i);
                order.put("address" + i, i == 1 ? "A1(U1)" : "A" + i);
                order.put("description" + i, "D" + i);
            }
            order.putAll(area);
            // The stop count passed equals the list size.
            assertEquals("area " + n, area, new AreaRequest(null, Request.Method.POST, "http://h/route-pricing", null, null, "K", stops, n).getParams());
            assertEquals("order " + n, order, new OrderRequest(null, Request.Method.POST, "http://h/add-delivery", null, null, "K", "WELCOME", "cash", stops, n).getParams());
        }
    }
}
