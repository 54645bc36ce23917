package com.valtabex.sdk.airline.backend.model.base;

import com.valtabex.sdk.airline.backend.helpers.HttpStatusCode;

/**
 * Result of confirming a tag update: only the status.
 */
public class IATAVerifyResponse extends BaseResponse {
    public IATAVerifyResponse(HttpStatusCode statusCode) {
        super(statusCode);
    }
}
