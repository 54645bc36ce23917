/*
 * Wraps the HTTP status of an account-details call together with the returned JSON object and an
 * error message, both stored as given, so either may be null.
 */
package com.valtabex.sdk.airline.backend.model.account;

import com.valtabex.sdk.airline.backend.helpers.HttpStatusCode;
import com.valtabex.sdk.airline.backend.model.base.BaseResponse;

import org.json.JSONObject;

public class GetAccountDetailsResponse extends BaseResponse {

    // If successful, this contains a JSON object with the account details
    private JSONObject accountDetails;
    private String errorMessage;

    public String getErrorMessage() {
        return errorMessage;
    }

    public JSONObject getAccountDetails() {
        return accountDetails;
    }

    public GetAccountDetailsResponse(HttpStatusCode responseCode, JSONObject accountDetails, String errorMessage) {
        super(responseCode);
        this.accountDetails = accountDetails;
        this.errorMessage = errorMessage;
    }
}
