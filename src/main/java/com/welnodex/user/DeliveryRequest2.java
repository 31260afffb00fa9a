package com.welnodex.user;

import java.util.Hashtable;
import java.util.Map;

/**
 * Sends securityKey and deliveryId. Both must be non-null, since Hashtable.put throws on a null
 * value.
 */
public class DeliveryRequest2 extends u1.k_2 {

    public final String securityKey;
    public final String deliveryId;

    @Override
    public Map<String, String> h() {
        Map<String, String> params = new Hashtable<>();

        params.put("securityKey", securityKey);
        params.put("deliveryId", deliveryId);

        return params;
    }

    public DeliveryRequest2(WelnodexApi request, int method, String url, t1.p_2.b_2 listener, t1.p_2.a_2 errorListener,
                     String securityKey, String deliveryId) {
        super(method, url, listener, errorListener);
        this.securityKey = securityKey;
        this.deliveryId = deliveryId;
    }
}
