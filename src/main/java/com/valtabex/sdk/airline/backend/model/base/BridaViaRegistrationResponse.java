/*
 * Pairs the HTTP status of a registration call with the byte payload passed in, read back through
 * bridaViaData().
 */
package com.valtabex.sdk.airline.backend.model.base;

import com.valtabex.sdk.airline.backend.helpers.HttpStatusCode;

public class BridaViaRegistrationResponse extends BaseResponse {
    private byte[] bridaViaData;

    public BridaViaRegistrationResponse(HttpStatusCode httpStatusCode, byte[] bridaViaData) {
        super(httpStatusCode);
        this.bridaViaData = bridaViaData;
    }

    public byte[] bridaViaData() {
        return bridaViaData;
    }
}
