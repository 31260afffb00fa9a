/*
 * Sends a Volley string request whose form body carries the stored security key and an amount; the
 * listeners go straight to StringRequest and the WelnodexApi argument is not kept.
 */
package com.welnodex.user;

import java.util.Hashtable;
import java.util.Map;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

public class AmountRequest extends StringRequest {

    public final String securityKey,amount;

    public AmountRequest(WelnodexApi welnodexApi, int method, String url, Response.Listener listener, Response.ErrorListener errorListener, String securityKey, String amount) {
        super(method, url, listener, errorListener);
        this.securityKey = securityKey;
        this.amount = amount;
    }

    @Override
    public Map<String, String> getParams() {
        // Hashtable rejects null values, so a null securityKey or amount makes put throw
        // NullPointerException when Volley builds the body.
        Map<String, String> params = new Hashtable<>();
        params.put("securityKey", securityKey);
        params.put("amount", amount);
        return params;
    }
}
