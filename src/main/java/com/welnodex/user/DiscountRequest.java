/*
 * Builds a Volley string request that sends a security key and a discount code as form fields.
 * Volley reads them through getParams when it encodes the body, and the listeners passed in
 * receive the reply.
 */
package com.welnodex.user;

import java.util.Hashtable;
import java.util.Map;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

public class DiscountRequest extends StringRequest {

    public final String securityKey;
    public final String discountCode;

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new Hashtable<>();

        // Hashtable rejects nulls, so a null key or discount code throws NullPointerException when
        // the fields are built.
        params.put("securityKey", securityKey);
        params.put("discountCode", discountCode);

        return params;
    }

    public DiscountRequest(WelnodexApi request, int method, String url, Response.Listener listener, Response.ErrorListener errorListener, String securityKey, String discountCode) {
        super(method, url, listener, errorListener);

        this.securityKey = securityKey;
        this.discountCode = discountCode;
    }
}
