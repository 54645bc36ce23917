/*
 * Pairs the HTTP status of a bag-tag lookup with the returned JSON object and an error message,
 * both stored as given and exposed through plain getters.
 */
package com.valtabex.sdk.airline.backend.model.account;

import com.valtabex.sdk.airline.backend.helpers.HttpStatusCode;
import com.valtabex.sdk.airline.backend.model.base.BaseResponse;

import org.json.JSONObject;

public class GetRegisteredBagTagsResponse extends BaseResponse {

    private JSONObject registeredBagTags;
    private String errorMessage;

    public GetRegisteredBagTagsResponse(HttpStatusCode responseCode, JSONObject registeredBagTags, String errorMessage) {
        super(responseCode);
        this.registeredBagTags = registeredBagTags;
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public JSONObject getRegisteredBagTags() {
        return registeredBagTags;
    }
}
