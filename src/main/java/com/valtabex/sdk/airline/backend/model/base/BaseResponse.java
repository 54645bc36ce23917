/*
 * Base for backend responses. It fixes the HTTP status code at construction in a public final
 * field that subclasses share.
 */
package com.valtabex.sdk.airline.backend.model.base;

import com.valtabex.sdk.airline.backend.helpers.HttpStatusCode;

public abstract class BaseResponse {
    public final HttpStatusCode statusCode;

    protected BaseResponse(HttpStatusCode statusCode) {
        this.statusCode = statusCode;
    }
}
