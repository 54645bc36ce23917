/*
 * Checked exception with a message only; MessageSigner throws it when the loaded key cannot sign.
 */
package com.valtabex.sdk.airline.exception;

public class NoKeysException extends Exception {
    public NoKeysException(String message) {
        super(message);
    }
}
