/*
 * Passes the raw response string of a successful request to ApiCallback.onSuccess unchanged and
 * leaves all parsing to the callback.
 */
package com.welnodex.user;

import com.android.volley.Response;

public class PageResponseListener implements Response.Listener<String> {

    public final WelnodexApi.ApiCallback callback;
    public PageResponseListener(WelnodexApi request, WelnodexApi.ApiCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(String response) {
        callback.onSuccess(response);
    }
}
