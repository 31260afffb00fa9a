package com.welnodex.user;

import java.util.Hashtable;
import java.util.Map;

/**
 * page and pageCount go out exactly as given, with no parsing or range check. Every value must be
 * non-null for Hashtable.
 */
public class PageRequest extends u1.k_2 {

    public final String securityKey;
    public final String page;
    public final String pageCount;

    @Override
    public Map<String, String> h() {
        Map<String, String> params = new Hashtable<>();

        params.put("securityKey", securityKey);
        params.put("page", page);
        params.put("pageCount", pageCount);

        return params;
    }

    public PageRequest(WelnodexApi request, int method, String url, t1.p_2.b_2 listener, t1.p_2.a_2 errorListener,
                String securityKey, String page, String pageCount) {
        super(method, url, listener, errorListener);
        this.securityKey = securityKey;
        this.page = page;
        this.pageCount = pageCount;
    }
}
