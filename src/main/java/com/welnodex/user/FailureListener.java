/*
 * Converts each Volley error into a no-argument onFailure call; the constructor keeps only the
 * callback, so the WelnodexApi reference is not retained.
 */
package com.welnodex.user;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class FailureListener implements Response.ErrorListener {

    public final WelnodexApi.ApiCallback listener;

    public FailureListener(WelnodexApi welnodexApi, WelnodexApi.ApiCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        listener.onFailure();
    }
}
