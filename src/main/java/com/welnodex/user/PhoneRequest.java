package com.welnodex.user;

import java.util.Hashtable;
import java.util.Map;

public class PhoneRequest extends u1.k_2 {
    public final String phone;

    public PhoneRequest(WelnodexApi welnodexApi, int method, String url, t1.p_2.b_2 listener, t1.p_2.a_2 errorListener, String phone) {
        super(method, url, listener, errorListener);
        this.phone = phone;
    }

    @Override
    public Map<String, String> h() {
        // Hashtable throws NullPointerException on a null value, so phone must be non-null here.
        Map<String, String> params = new Hashtable<>();
        params.put("phone", phone);
        return params;
    }
}
