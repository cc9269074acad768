/*
 * Builds a Retrofit proxy for any endpoint interface, converting JSON with Gson against a base URL
 * that a system property can override.
 */
package com.meldazo.lock.api;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public class RetrofitFactory {
    private static OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();

    /**
     * Each call builds a new Retrofit instance; with fixed literals the else branch picks the
     * default base URL, and passcode.server.url replaces it when set. Retrofit rejects a base URL
     * that does not end in a slash.
     */
    public static <S> S createService(Class<S> serviceClass) {
        Retrofit.Builder builder = new Retrofit.Builder()
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create());

        String url = "";
        if("dev".equals("prod")) {
            url = "https://functions-dev.example/api/";
        }else{
            url = "https://functions.example/api/";
        }
        builder.baseUrl(System.getProperty("passcode.server.url", url)); // set for runs and tests: see README
        return builder.build().create(serviceClass);
    }
}
