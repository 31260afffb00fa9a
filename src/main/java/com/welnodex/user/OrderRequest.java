/*
 * Builds a Volley string request that places an order. Its form fields carry the security key, a
 * fixed city id, the discount code, the payment type and, for each point, its coordinates, contact
 * name, phone, address and description. getParams reads the stored points list by position when
 * Volley encodes the body, so each field name ends in the point's index, 0 to 3.
 */
package com.welnodex.user;

import app.address.AddressItem;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

public class OrderRequest extends StringRequest {

    public final String securityKey;
    public final String discountCode;
    public final String paymentType;
    public final int pointCount;
    public final ArrayList<AddressItem> points;

    @Override
    public Map<String, String> getParams() {
        // Every value goes into a Hashtable, which throws NullPointerException on a null value.
        // Each string field of the request and of every point used must therefore be non-null.
        Map<String, String> params = new Hashtable<>();

        params.put("securityKey", securityKey);
        // cityId is always the literal 1, whatever the points are.
        params.put("cityId", "1");
        params.put("discountCode", discountCode);
        params.put("paymentType", paymentType);

        // Points 0 and 1 are always sent, so the list must hold at least two entries.
        params.put("x0", String.valueOf(points.get(0).x));
        params.put("y0", String.valueOf(points.get(0).y));
        params.put("name0", points.get(0).name);
        params.put("phone0", points.get(0).phone);
        // A non-empty addressDetail is appended in parentheses: address Main St with detail Unit 4
        // gives Main St(Unit 4). An empty detail concatenates to just the address, and a null
        // detail throws on equals.
        params.put("address0", !points.get(0).addressDetail.equals("") ? points.get(0).address + "(" + points.get(0).addressDetail + ")" : points.get(0).address + points.get(0).addressDetail);
        params.put("description0", points.get(0).description);

        params.put("x1", String.valueOf(points.get(1).x));
        params.put("y1", String.valueOf(points.get(1).y));
        params.put("name1", points.get(1).name);
        params.put("phone1", points.get(1).phone);
        params.put("address1", !points.get(1).addressDetail.equals("") ? points.get(1).address + "(" + points.get(1).addressDetail + ")" : points.get(1).address + points.get(1).addressDetail);
        params.put("description1", points.get(1).description);

        // Exactly 3 points adds the suffix 2 fields, and exactly 4 adds suffixes 2 and 3, so the
        // count must match the list. Any other count sends only points 0 and 1.
        if (pointCount == 3) {
            params.put("x2", String.valueOf(points.get(2).x));
            params.put("y2", String.valueOf(points.get(2).y));
            params.put("name2", points.get(2).name);
            params.put("phone2", points.get(2).phone);
            params.put("address2", !points.get(2).addressDetail.equals("") ? points.get(2).address + "(" + points.get(2).addressDetail + ")" : points.get(2).address + points.get(2).addressDetail);
            params.put("description2", points.get(2).description);
        }
        if (pointCount == 4) {
            params.put("x2", String.valueOf(points.get(2).x));
            params.put("y2", String.valueOf(points.get(2).y));
            params.put("name2", points.get(2).name);
            params.put("phone2", points.get(2).phone);
            params.put("address2", !points.get(2).addressDetail.equals("") ? points.get(2).address + "(" + points.get(2).addressDetail + ")" : points.get(2).address + points.get(2).addressDetail);
            params.put("description2", points.get(2).description);

            params.put("x3", String.valueOf(points.get(3).x));
            params.put("y3", String.valueOf(points.get(3).y));
            params.put("name3", points.get(3).name);
            params.put("phone3", points.get(3).phone);
            params.put("address3", !points.get(3).addressDetail.equals("") ? points.get(3).address + "(" + points.get(3).addressDetail + ")" : points.get(3).address + points.get(3).addressDetail);
            params.put("description3", points.get(3).description);
        }
        return params;
    }

    public OrderRequest(WelnodexApi request, int method, String url, Response.Listener listener, Response.ErrorListener errorListener,
                 String securityKey, String discountCode, String paymentType, ArrayList<AddressItem> points, int pointCount) {
        super(method, url, listener, errorListener);
        this.securityKey = securityKey;
        this.discountCode = discountCode;
        this.paymentType = paymentType;
        this.points = points;
        this.pointCount = pointCount;
    }
}
