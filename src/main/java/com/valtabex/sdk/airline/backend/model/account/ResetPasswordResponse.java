/*
 * Records the HTTP status of a password reset call and the error message supplied with it.
 */
package com.valtabex.sdk.airline.backend.model.account;

import com.valtabex.sdk.airline.backend.helpers.HttpStatusCode;
import com.valtabex.sdk.airline.backend.model.base.BaseResponse;

public class ResetPasswordResponse extends BaseResponse {
    private String errorMessage;

    public ResetPasswordResponse(HttpStatusCode status, String errorMessage) {
        super (status);
        this.errorMessage = errorMessage;
    }

    public String errorMessage() {
        return errorMessage;
    }
}
