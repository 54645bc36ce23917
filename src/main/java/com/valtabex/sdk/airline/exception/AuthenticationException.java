/*
 * Checked exception that carries only a message text.
 */
package com.valtabex.sdk.airline.exception;

public class AuthenticationException extends Exception {
    public AuthenticationException(String message) {
        super(message);
    }
}
