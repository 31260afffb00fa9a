/*
 * Bridges Volley's success callback for the code verification request to ApiCallback, passing the
 * text on unparsed.
 */
package com.welnodex.user;

import com.android.volley.Response;

/**
 * The response must be a String, or the cast throws before the callback.
 */
public class VerifyCodeResponseListener implements Response.Listener<String> {

    public final WelnodexApi.ApiCallback callback;

    @Override
    public void onResponse(String response) {
        callback.onSuccess(response);
    }

    /**
     * Stores the callback that every response goes to.
     */
    public VerifyCodeResponseListener(WelnodexApi request, WelnodexApi.ApiCallback callback) {
        this.callback = callback;
    }
}
