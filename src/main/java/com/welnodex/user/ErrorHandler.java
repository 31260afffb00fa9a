package com.welnodex.user;

public class ErrorHandler implements t1.p_2.a_2 {

    public final WelnodexApi.ApiCallback listener;

    public ErrorHandler(WelnodexApi api, WelnodexApi.ApiCallback listener) {
        this.listener = listener;
    }

    @Override
    public void a(t1.s_2 error) {
        listener.onFailure();
    }
}
