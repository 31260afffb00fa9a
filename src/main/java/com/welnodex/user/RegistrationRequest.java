package com.welnodex.user;

import java.util.Hashtable;
import java.util.Map;

public class RegistrationRequest extends u1.k_2 {

    public final String securityKey, name, presenterPhone;

    public RegistrationRequest(WelnodexApi welnodexApi, int method, String url, t1.p_2.b_2 listener, t1.p_2.a_2 errorListener, String securityKey, String name, String presenterPhone) {
        super(method, url, listener, errorListener);
        this.securityKey = securityKey;
        this.name = name;
        this.presenterPhone = presenterPhone;
    }

    @Override
    public Map<String, String> h() {
        // Hashtable throws NullPointerException on a null value, so securityKey, name and
        // presenterPhone must all be non-null here.
        Map<String, String> params = new Hashtable<>();
        params.put("securityKey", securityKey);
        params.put("name", name);
        params.put("presenterPhone", presenterPhone);
        return params;
    }
}
