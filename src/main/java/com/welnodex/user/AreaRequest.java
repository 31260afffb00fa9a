/*
 * Builds a Volley string request whose form fields carry a security key and the x and y of two to
 * four address points. Volley calls getParams when it encodes the POST body, so the stored points
 * list is read then, not when the request is built.
 */
package com.welnodex.user;

import app.address.AddressItem;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

public class AreaRequest extends StringRequest {

    public final String securityKey;
    public final int pointCount;
    public final ArrayList<AddressItem> points;

    @Override
    public Map<String, String> getParams() {
        // A Hashtable rejects null values, so a null securityKey makes put throw
        // NullPointerException while the body is being built.
        Map<String, String> params = new Hashtable<>();

        params.put("securityKey", securityKey);
        // Points 0 and 1 are read unconditionally, so the list must hold at least two entries or
        // get throws IndexOutOfBoundsException.
        params.put("x0", String.valueOf(points.get(0).x));
        params.put("y0", String.valueOf(points.get(0).y));
        params.put("x1", String.valueOf(points.get(1).x));
        params.put("y1", String.valueOf(points.get(1).y));
        // Exactly 3 adds the suffix 2 fields, and exactly 4 adds suffixes 2 and 3. Any other
        // count, including more than 4, sends only points 0 and 1.
        if (pointCount == 3) {
            params.put("x2", String.valueOf(points.get(2).x));
            params.put("y2", String.valueOf(points.get(2).y));
        }
        if (pointCount == 4) {
            params.put("x2", String.valueOf(points.get(2).x));
            params.put("y2", String.valueOf(points.get(2).y));
            params.put("x3", String.valueOf(points.get(3).x));
            params.put("y3", String.valueOf(points.get(3).y));
        }
        return params;
    }

    public AreaRequest(WelnodexApi request, int method, String url, Response.Listener listener, Response.ErrorListener errorListener,
                String securityKey, ArrayList<AddressItem> points, int pointCount) {
        super(method, url, listener, errorListener);
        this.securityKey = securityKey;
        this.points = points;
        this.pointCount = pointCount;
    }
}
