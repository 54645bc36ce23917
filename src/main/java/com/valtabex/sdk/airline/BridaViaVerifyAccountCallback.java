/*
 * Receives the status and message of an account verification.
 */
package com.valtabex.sdk.airline;

public interface BridaViaVerifyAccountCallback {
    void verifyAccountResult(BridaViaServiceStatus statusCode, String message);
}
