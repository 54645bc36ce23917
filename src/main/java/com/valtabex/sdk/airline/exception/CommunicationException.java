package com.valtabex.sdk.airline.exception;

import com.valtabex.sdk.airline.backend.helpers.HttpStatusCode;

/**
 * A request that could not be sent, with the status it stands for.
 */
public class CommunicationException extends Exception {
    public CommunicationException(HttpStatusCode statusCode, String message) {
        super(statusCode + ": " + message);
    }
}
