/*
 * Checked exception that carries only a message text.
 */
package com.valtabex.sdk.airline.exception;

public class BluetoothException extends Exception {
    public BluetoothException(String message) {
        super(message);
    }
}
