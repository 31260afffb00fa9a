package com.welnodex.user;

import java.util.Hashtable;
import java.util.Map;

public class AmountRequest extends u1.k_2 {

    public final String securityKey,amount;

    public AmountRequest(WelnodexApi welnodexApi, int method, String url, t1.p_2.b_2 listener, t1.p_2.a_2 errorListener, String securityKey, String amount) {
        super(method, url, listener, errorListener);
        this.securityKey = securityKey;
        this.amount = amount;
    }

    @Override
    public Map<String, String> h() {
        // Hashtable throws NullPointerException on a null value, so securityKey and amount must
        // both be non-null here.
        Map<String, String> params = new Hashtable<>();
        params.put("securityKey", securityKey);
        params.put("amount", amount);
        return params;
    }
}
