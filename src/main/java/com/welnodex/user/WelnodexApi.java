/*
 * Sends POST requests to the service through the shared queue from RequestManager and reports each
 * result through ApiCallback. Each fetch method builds a StringRequest whose listeners pass the
 * raw reply to onSuccess or turn any Volley error into onFailure, and fetchInfo also sends the
 * security key as a form field. Both methods set the same retry policy before queuing, and the
 * stored context is what gets the queue.
 */
package com.welnodex.user;

import android.content.Context;

import java.util.Hashtable;
import java.util.Map;

import network.RequestManager;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

public class WelnodexApi {

    /**
     * This is read only to look up the RequestManager queue on each call, so it must be set before
     * any fetch.
     */
    public Context context;

    /**
     * Implementations receive the raw body on success and no error detail on failure.
     */
    public interface ApiCallback {
        void onSuccess(String response);
        void onFailure();
    }

    public void fetchVersion(ApiCallback callback) {
        Request request = new StringRequest(
                Request.Method.POST,
                "https://service.example/39a8c86fe0/version",

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        callback.onSuccess(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.onFailure();
                    }
                });

        // The policy sets an initial timeout of 0 ms, at most one retry and a backoff multiplier
        // of 1.0, so an attempt that Volley treats as retryable may be sent once more before
        // onFailure.
        request.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0F));
        // Queuing returns at once, and Volley delivers the response or error later to the
        // listeners above.
        RequestManager.getInstance(context).getRequestQueue().add(request);

    }

    public void fetchInfo(ApiCallback callback, final String securityKey) {
        Request request = new StringRequest(
                Request.Method.POST,
                "https://service.example/39a8c86fe0/get-info",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        callback.onSuccess(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.onFailure();
                    }
                }) {

            // Volley calls this when it encodes the POST body, so the captured key is read then,
            // and a null key makes Hashtable.put throw.
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<>();

                params.put("securityKey", securityKey);

                return params;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0F));
        RequestManager.getInstance(context).getRequestQueue().add(request);

    }

    public WelnodexApi(Context context) {
        this.context = context;
    }
}
