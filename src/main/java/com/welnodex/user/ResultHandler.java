package com.welnodex.user;

public class ResultHandler implements t1.p_2.b_2 {

    public final WelnodexApi.ApiCallback listener;

    public ResultHandler(WelnodexApi welnodexApi, WelnodexApi.ApiCallback listener) {
        this.listener = listener;
    }

    @Override
    public void a(Object o) {
        String response = (String) o;
        listener.onSuccess(response);
    }
}
