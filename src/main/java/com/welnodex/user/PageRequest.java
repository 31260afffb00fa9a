/*
 * Builds a Volley string request that sends a security key with page and pageCount. Both page
 * values arrive as strings and are sent unchanged, and Volley reads all three through getParams
 * when it encodes the body.
 */
package com.welnodex.user;

import java.util.Hashtable;
import java.util.Map;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

public class PageRequest extends StringRequest {

    public final String securityKey;
    public final String page;
    public final String pageCount;

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new Hashtable<>();

        // Hashtable.put throws NullPointerException on a null value, so all three fields must be
        // set before the request is queued.
        params.put("securityKey", securityKey);
        params.put("page", page);
        params.put("pageCount", pageCount);

        return params;
    }

    public PageRequest(WelnodexApi request, int method, String url, Response.Listener listener, Response.ErrorListener errorListener,
                String securityKey, String page, String pageCount) {
        super(method, url, listener, errorListener);
        this.securityKey = securityKey;
        this.page = page;
        this.pageCount = pageCount;
    }
}
