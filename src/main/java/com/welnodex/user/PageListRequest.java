package com.welnodex.user;

import java.util.Hashtable;
import java.util.Map;

public class PageListRequest extends u1.k_2 {

    public final String securityKey, page, pageCount;

    public PageListRequest(WelnodexApi welnodexApi, int method, String url, t1.p_2.b_2 listener, t1.p_2.a_2 errorListener, String securityKey, String page, String pageCount) {
        super(method, url, listener, errorListener);
        this.securityKey = securityKey;
        this.page = page;
        this.pageCount = pageCount;
    }

    @Override
    public Map<String, String> h() {
        // Hashtable throws NullPointerException on a null value, so securityKey, page and
        // pageCount must all be non-null here.
        Map<String, String> params = new Hashtable<>();
        params.put("securityKey", securityKey);
        params.put("page", page);
        params.put("pageCount", pageCount);
        return params;
    }
}
