/*
 * Bridges Volley's error callback for the code verification request to the app's ApiCallback.
 */
package com.welnodex.user;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Any error becomes a bare onFailure call, and the error details are dropped.
 */
public class VerifyCodeErrorListener implements Response.ErrorListener {

    public final WelnodexApi.ApiCallback callback;
    /**
     * Stores the callback; a null one is not caught here and throws when an error arrives.
     */
    public VerifyCodeErrorListener(WelnodexApi request, WelnodexApi.ApiCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        callback.onFailure();
    }
}
