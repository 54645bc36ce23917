/*
 * Receives a deregistration's status, the tag GUID and its payload.
 */
package com.valtabex.sdk.airline;

public interface BridaViaServiceDeregistrationCallback {
    void deregistrationResult(BridaViaServiceStatus statusCode, String GUID, BridaViaPayload payload);
}
