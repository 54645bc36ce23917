package com.valtabex.sdk.airline;

public interface BridaViaGetAccountDetailsCallback {
    /**
     * Receives the account fields together with the status and an error message.
     */
    void getAccountDetailsResult(BridaViaServiceStatus status, String errMsg, String firstName, String lastName, String email);
}
