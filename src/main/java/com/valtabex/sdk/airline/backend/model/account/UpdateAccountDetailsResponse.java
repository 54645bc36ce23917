/*
 * Stores the HTTP status of an account update and an optional error message; errorMessage starts
 * as null and is overwritten by the constructor.
 */
package com.valtabex.sdk.airline.backend.model.account;

import com.valtabex.sdk.airline.backend.helpers.HttpStatusCode;
import com.valtabex.sdk.airline.backend.model.base.BaseResponse;

public class UpdateAccountDetailsResponse extends BaseResponse {

    String errorMessage = null;

    public UpdateAccountDetailsResponse(HttpStatusCode responseCode, String errorMessage) {
        super(responseCode);
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
