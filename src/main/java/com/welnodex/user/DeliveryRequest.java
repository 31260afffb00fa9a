package com.welnodex.user;

import java.util.Hashtable;
import java.util.Map;

public class DeliveryRequest extends u1.k_2 {

    public final String securityKey,deliveryId;

    public DeliveryRequest(WelnodexApi welnodexApi, int method, String url, t1.p_2.b_2 listener, t1.p_2.a_2 errorListener, String securityKey, String deliveryId) {
        super(method, url, listener, errorListener);
        this.securityKey = securityKey;
        this.deliveryId = deliveryId;
    }

    @Override
    public Map<String, String> h() {
        // Hashtable throws NullPointerException on a null value, so securityKey and deliveryId
        // must both be non-null here.
        Map<String, String> params = new Hashtable<>();
        params.put("securityKey", securityKey);
        params.put("deliveryId", deliveryId);
        return params;
    }
}
