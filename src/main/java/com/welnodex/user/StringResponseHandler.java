/*
 * Delivers the Volley response string straight to onSuccess on the callback; the WelnodexApi
 * passed in is not kept.
 */
package com.welnodex.user;

import com.android.volley.Response;

public class StringResponseHandler implements Response.Listener<String> {

    public final WelnodexApi.ApiCallback listener;

    public StringResponseHandler(WelnodexApi welnodexApi, WelnodexApi.ApiCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onResponse(String response) {
        listener.onSuccess(response);
    }
}
