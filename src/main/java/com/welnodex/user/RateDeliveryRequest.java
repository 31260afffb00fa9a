/*
 * Posts a delivery rating through Volley as three form fields (security key, delivery id and
 * rate); the listeners go straight to StringRequest, and the WelnodexApi argument is unused.
 */
package com.welnodex.user;

import java.util.Hashtable;
import java.util.Map;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

public class RateDeliveryRequest extends StringRequest {

    public final String securityKey,deliveryId, rate;

    public RateDeliveryRequest(WelnodexApi welnodexApi, int method, String url, Response.Listener listener, Response.ErrorListener errorListener, String securityKey, String deliveryId, String rate) {
        super(method, url, listener, errorListener);
        this.securityKey = securityKey;
        this.deliveryId = deliveryId;
        this.rate = rate;
    }

    @Override
    public Map<String, String> getParams() {
        // Hashtable rejects null values, so every one of the three fields must be set, or put
        // throws NullPointerException.
        Map<String, String> params = new Hashtable<>();
        params.put("securityKey", securityKey);
        params.put("deliveryId", deliveryId);
        params.put("rate",rate);
        return params;
    }
}
