/*
 * Lazily created singleton that sends a passcode request synchronously through a shared Retrofit
 * endpoint and returns the parsed response, or null.
 */
package com.meldazo.lock.api;

import com.meldazo.lock.api.model.PasscodeRequest;
import com.meldazo.lock.api.model.PasscodeResponse;

import java.io.IOException;

public class PasscodeService {
    private static PasscodeService instance;
    public static PasscodeService getInstance() {
        if(instance == null) {
            instance = new PasscodeService();
        }
        return instance;
    }

    /**
     * Built once at class initialization and shared by every instance.
     */
    static PasscodeEndpoint endpoint = RetrofitFactory.createService(PasscodeEndpoint.class);

    /**
     * execute blocks the calling thread until the reply arrives; body() is null for a non-2xx
     * status, so null means either an HTTP error or a caught exception.
     */
    public PasscodeResponse requestPasscode(PasscodeRequest request) {
        try {
            retrofit2.Call<PasscodeResponse> call = endpoint.postPasscode(request);
            return call.execute().body();
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        return null;
    }
}
