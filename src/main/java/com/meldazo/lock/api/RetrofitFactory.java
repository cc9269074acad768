package com.meldazo.lock.api;

import d.w;

import g.l;

public class RetrofitFactory {
    private static w.a_2 clientBuilder = new w.a_2();

    public static <S> S createService(Class<S> serviceClass) {
        l.a_2 builder = new l.a_2()
                .a(g.a.a.a_2.a());

        // The two literals never match, so every service created here points at the second URL.
        String url = "";
        if("dev".equals("prod")) {
            url = "https://functions-dev.example/api/";
        }else{
            url = "https://functions.example/api/";
        }
        builder.a(url);
        return builder.a().a(serviceClass);
    }
}
