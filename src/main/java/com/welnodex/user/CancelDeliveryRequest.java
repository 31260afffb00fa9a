/*
 * Volley string request for cancelling a delivery, which carries its two values as form
 * parameters.
 */
package com.welnodex.user;

import java.util.Hashtable;
import java.util.Map;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

/**
 * Sends securityKey and deliveryId. Both must be non-null, since Hashtable.put throws on a null
 * value.
 */
public class CancelDeliveryRequest extends StringRequest {

    public final String securityKey;
    public final String deliveryId;

    @Override
    public Map<String, String> getParams() {
        // Volley calls getParams when it builds the body, which it form-encodes. A Hashtable keeps
        // no insertion order, so the two fields may be sent in either order.
        Map<String, String> params = new Hashtable<>();

        params.put("securityKey", securityKey);
        params.put("deliveryId", deliveryId);

        return params;
    }

    public CancelDeliveryRequest(WelnodexApi request, int method, String url, Response.Listener listener, Response.ErrorListener errorListener,
                     String securityKey, String deliveryId) {
        super(method, url, listener, errorListener);
        this.securityKey = securityKey;
        this.deliveryId = deliveryId;
    }
}
