package com.welnodex.user;

import java.util.Hashtable;
import java.util.Map;

/**
 * Sends securityKey and discountCode. Hashtable rejects nulls, so both must be non-null when the
 * map is built.
 */
public class DiscountRequest extends u1.k_2 {

    public final String securityKey;
    public final String discountCode;

    @Override
    public Map<String, String> h() {
        Map<String, String> params = new Hashtable<>();

        params.put("securityKey", securityKey);
        params.put("discountCode", discountCode);

        return params;
    }

    public DiscountRequest(WelnodexApi request, int method, String url, t1.p_2.b_2 listener, t1.p_2.a_2 errorListener, String securityKey, String discountCode) {
        super(method, url, listener, errorListener);

        this.securityKey = securityKey;
        this.discountCode = discountCode;
    }
}
