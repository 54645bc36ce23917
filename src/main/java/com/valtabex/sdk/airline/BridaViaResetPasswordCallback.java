/*
 * Receives the status and message from a password reset request.
 */
package com.valtabex.sdk.airline;

public interface BridaViaResetPasswordCallback {
    void resetPasswordResult(BridaViaServiceStatus status, String message);
}
