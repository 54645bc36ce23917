/*
 * Receives the outcome of a password change: a status and an error message.
 */
package com.valtabex.sdk.airline;

public interface BridaViaChangePasswordCallback {
    void changePasswordResult(BridaViaServiceStatus status, String errMsg);
}
