/*
 * Sends a Volley string request with the security key, the name and the presenter's phone as form
 * fields; the response and error listeners go to StringRequest unchanged.
 */
package com.welnodex.user;

import java.util.Hashtable;
import java.util.Map;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

public class RegistrationRequest extends StringRequest {

    public final String securityKey, name, presenterPhone;

    public RegistrationRequest(WelnodexApi welnodexApi, int method, String url, Response.Listener listener, Response.ErrorListener errorListener, String securityKey, String name, String presenterPhone) {
        super(method, url, listener, errorListener);
        this.securityKey = securityKey;
        this.name = name;
        this.presenterPhone = presenterPhone;
    }

    @Override
    public Map<String, String> getParams() {
        // Hashtable throws on null values, so a missing presenterPhone must arrive as a string,
        // not null, or building the body fails.
        Map<String, String> params = new Hashtable<>();
        params.put("securityKey", securityKey);
        params.put("name", name);
        params.put("presenterPhone", presenterPhone);
        return params;
    }
}
