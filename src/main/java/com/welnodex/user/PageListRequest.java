/*
 * Sends a Volley string request for one page of results, posting the security key, the page and
 * the page size as form fields; the listeners go straight to StringRequest.
 */
package com.welnodex.user;

import java.util.Hashtable;
import java.util.Map;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

public class PageListRequest extends StringRequest {

    /**
     * page and pageCount are strings because they are posted as form values.
     */
    public final String securityKey, page, pageCount;

    public PageListRequest(WelnodexApi welnodexApi, int method, String url, Response.Listener listener, Response.ErrorListener errorListener, String securityKey, String page, String pageCount) {
        super(method, url, listener, errorListener);
        this.securityKey = securityKey;
        this.page = page;
        this.pageCount = pageCount;
    }

    @Override
    public Map<String, String> getParams() {
        // Hashtable throws NullPointerException on null values, so all three fields must be set
        // before Volley builds the body.
        Map<String, String> params = new Hashtable<>();
        params.put("securityKey", securityKey);
        params.put("page", page);
        params.put("pageCount", pageCount);
        return params;
    }
}
