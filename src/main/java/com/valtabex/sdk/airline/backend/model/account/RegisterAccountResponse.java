/*
 * Records the HTTP status of a registration call and the error message passed in.
 */
package com.valtabex.sdk.airline.backend.model.account;

import com.valtabex.sdk.airline.backend.helpers.HttpStatusCode;
import com.valtabex.sdk.airline.backend.model.base.BaseResponse;

public class RegisterAccountResponse extends BaseResponse {
    private String errorMessage;

    public RegisterAccountResponse(HttpStatusCode status, String errorMessage) {
        super (status);
        this.errorMessage = errorMessage;
    }
    public String errorMessage() {
        return errorMessage;
    }
}
