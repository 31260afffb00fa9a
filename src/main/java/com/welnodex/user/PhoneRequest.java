/*
 * Sends a Volley string request whose only form field is the phone number; the listeners pass
 * straight to StringRequest, and the WelnodexApi argument is not stored.
 */
package com.welnodex.user;

import java.util.Hashtable;
import java.util.Map;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

public class PhoneRequest extends StringRequest {
    public final String phone;

    public PhoneRequest(WelnodexApi welnodexApi, int method, String url, Response.Listener listener, Response.ErrorListener errorListener, String phone) {
        super(method, url, listener, errorListener);
        this.phone = phone;
    }

    @Override
    public Map<String, String> getParams() {
        // A null phone makes Hashtable.put throw NullPointerException while the body is built.
        Map<String, String> params = new Hashtable<>();
        params.put("phone", phone);
        return params;
    }
}
