/*
 * Declares one Retrofit call that posts a passcode request as a JSON body to bookings/passcode,
 * relative to the base URL.
 */
package com.meldazo.lock.api;

import com.meldazo.lock.api.model.PasscodeRequest;
import com.meldazo.lock.api.model.PasscodeResponse;

import retrofit2.http.POST;

public interface PasscodeEndpoint {
    @POST("bookings/passcode")
    retrofit2.Call<PasscodeResponse> postPasscode(@retrofit2.http.Body PasscodeRequest request);
}
