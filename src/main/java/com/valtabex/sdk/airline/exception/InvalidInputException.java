/*
 * Checked exception with a message only; ModelFactory's request builders declare it, and the
 * preview builder wraps other failures into it.
 */
package com.valtabex.sdk.airline.exception;

public class InvalidInputException extends Exception {
    public InvalidInputException(String message) {
        super(message);
    }
}
