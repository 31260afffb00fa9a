package com.welnodex.user;

import android.content.Context;

import java.util.Hashtable;
import java.util.Map;

import network.RequestManager;

/**
 * Builds and queues the server calls; results reach the caller only through ApiCallback.
 */
public class WelnodexApi {

    public Context context;

    /**
     * Failures carry no reason, and successes carry the raw response text unparsed.
     */
    public interface ApiCallback {
        void onSuccess(String response);
        void onFailure();
    }

    /**
     * Sends no parameters. The reply must be a String, or the cast throws before the callback
     * runs.
     */
    public void fetchVersion(ApiCallback callback) {
        t1.n_2 request = new u1.k_2(
                1,
                "https://service.example/39a8c86fe0/version",

                new t1.p_2.b_2() {
                    @Override
                    public void a(Object response) {
                        String data = (String) response;
                        callback.onSuccess(data);
                    }
                },
                new t1.p_2.a_2() {
                    @Override
                    public void a(t1.s_2 error) {
                        callback.onFailure();
                    }
                });

        request.o = new t1.f_2(0, 1, 1.0F);
        // Nothing is sent until the request is added to the queue from the stored context.
        RequestManager.getInstance(context).getRequestQueue().a(request);

    }

    /**
     * securityKey is the only parameter. A null key makes Hashtable.put throw NullPointerException
     * when the map is built.
     */
    public void fetchInfo(ApiCallback callback, final String securityKey) {
        t1.n_2 request = new u1.k_2(
                1,
                "https://service.example/39a8c86fe0/get-info",
                new t1.p_2.b_2() {
                    @Override
                    public void a(Object response) {
                        String data = (String) response;
                        callback.onSuccess(data);
                    }
                },
                new t1.p_2.a_2() {
                    @Override
                    public void a(t1.s_2 error) {
                        callback.onFailure();
                    }
                }) {

            @Override
            public Map<String, String> h() {
                Map<String, String> params = new Hashtable<>();

                params.put("securityKey", securityKey);

                return params;
            }
        };

        request.o = new t1.f_2(0, 1, 1.0F);
        RequestManager.getInstance(context).getRequestQueue().a(request);

    }

    public WelnodexApi(Context context) {
        this.context = context;
    }
}
