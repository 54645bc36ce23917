/*
 * Receives the status and message of an account details update.
 */
package com.valtabex.sdk.airline;

public interface BridaViaUpdateAccountCallback {
    void updateAccountResult(BridaViaServiceStatus statusCode, String message);
}
