/*
 * Receives account details: status, email, first and last name, and an error message.
 */
package com.valtabex.sdk.airline;

public interface BridaViaGetAccountDetailsCallback {
    void getAccountDetailsResult(BridaViaServiceStatus status, String email, String firstName, String lastName, String errMsg);
}
