package com.welnodex.user;

import java.util.Hashtable;
import java.util.Map;

public class VerifyCodeRequest extends u1.k_2 {
    public final String phone, verifyCode;

    public VerifyCodeRequest(WelnodexApi welnodexApi, int method, String url, t1.p_2.b_2 listener, t1.p_2.a_2 errorListener, String phone, String verifyCode) {
        super(method, url, listener, errorListener);
        this.phone = phone;
        this.verifyCode = verifyCode;
    }

    @Override
    public Map<String, String> h() {
        // Hashtable throws NullPointerException on a null value, so phone and verifyCode must both
        // be non-null here.
        Map<String, String> params = new Hashtable<>();
        params.put("phone", phone);
        params.put("verifyCode", verifyCode);
        return params;
    }
}
