package com.valtabex.sdk.airline.backend.helpers;

/**
 * Status of a backend call. HTTP results carry their HTTP code; failures on this side of the
 * connection carry 0.
 */
public enum HttpStatusCode {
    Ok(200),
    BadRequest(400),
    Unauthorized(401),
    Forbidden(403),
    Timeout(408),
    Conflict(409),
    Error(500),
    NetworkError(0),
    ImplementationError(0),
    PinningFailed(0);

    private final int code;

    HttpStatusCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
