/*
 * Sends a Volley string request posting the phone number and the code entered for it as form
 * fields; the listeners go straight to StringRequest.
 */
package com.welnodex.user;

import java.util.Hashtable;
import java.util.Map;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

public class VerifyCodeRequest extends StringRequest {
    public final String phone, verifyCode;

    public VerifyCodeRequest(WelnodexApi welnodexApi, int method, String url, Response.Listener listener, Response.ErrorListener errorListener, String phone, String verifyCode) {
        super(method, url, listener, errorListener);
        this.phone = phone;
        this.verifyCode = verifyCode;
    }

    @Override
    public Map<String, String> getParams() {
        // Hashtable rejects null values, so a null phone or verifyCode makes put throw
        // NullPointerException when Volley builds the body.
        Map<String, String> params = new Hashtable<>();
        params.put("phone", phone);
        params.put("verifyCode", verifyCode);
        return params;
    }
}
