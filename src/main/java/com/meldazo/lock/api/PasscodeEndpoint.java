package com.meldazo.lock.api;

import com.meldazo.lock.api.model.PasscodeRequest;
import com.meldazo.lock.api.model.PasscodeResponse;

import g.b.o;

public interface PasscodeEndpoint {
    /**
     * This path has no leading slash, so it resolves against the base URL from RetrofitFactory.
     */
    @o(a = "bookings/passcode")
    g.b_2<PasscodeResponse> postPasscode(@g.b.a_2 PasscodeRequest request);
}
