package com.welnodex.user;

/**
 * Any error becomes a bare onFailure call, and the error details are dropped.
 */
public class DiscountErrorListener implements t1.p_2.a_2 {

    public final WelnodexApi.ApiCallback callback;
    public DiscountErrorListener(WelnodexApi request, WelnodexApi.ApiCallback callback) {
        this.callback = callback;
    }

    @Override
    public void a(t1.s_2 error) {
        callback.onFailure();
    }
}
