package com.welnodex.user;

import java.util.Hashtable;
import java.util.Map;

public class RateDeliveryRequest extends u1.k_2 {

    public final String securityKey,deliveryId, rate;

    public RateDeliveryRequest(WelnodexApi welnodexApi, int method, String url, t1.p_2.b_2 listener, t1.p_2.a_2 errorListener, String securityKey, String deliveryId, String rate) {
        super(method, url, listener, errorListener);
        this.securityKey = securityKey;
        this.deliveryId = deliveryId;
        this.rate = rate;
    }

    @Override
    public Map<String, String> h() {
        // Hashtable throws NullPointerException on a null value, so securityKey, deliveryId and
        // rate must all be non-null here.
        Map<String, String> params = new Hashtable<>();
        params.put("securityKey", securityKey);
        params.put("deliveryId", deliveryId);
        params.put("rate",rate);
        return params;
    }
}
