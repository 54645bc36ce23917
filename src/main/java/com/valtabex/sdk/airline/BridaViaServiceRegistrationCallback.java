/*
 * Receives a registration's status, the tag GUID and its payload.
 */
package com.valtabex.sdk.airline;

public interface BridaViaServiceRegistrationCallback {
    void registrationResult(BridaViaServiceStatus statusCode, String GUID, BridaViaPayload payload);
}
