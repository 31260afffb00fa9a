package com.welnodex.user;

/**
 * The response must be a String, or the cast throws before the callback.
 */
public class VersionResponseListener implements t1.p_2.b_2 {

    public final WelnodexApi.ApiCallback callback;

    @Override
    public void a(Object object) {
        String response = (String) object;
        callback.onSuccess(response);
    }

    public VersionResponseListener(WelnodexApi request, WelnodexApi.ApiCallback callback) {
        this.callback = callback;
    }
}
