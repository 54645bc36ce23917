/*
 * Receives the status of a manual credentials refresh.
 */
package com.valtabex.sdk.airline;

public interface BridaViaServiceRefreshCredentialsCallback {
    void refreshCredentialsResult(BridaViaServiceStatus statusCode);
}
