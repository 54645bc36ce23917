package com.valtabex.sdk.airline;

/**
 * Receives the status of a login started by BridaViaService.login.
 */
public interface BridaViaServiceLoginCallback {
    void loginResult(BridaViaServiceStatus statusCode);
}
