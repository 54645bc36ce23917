/*
 * Receives an update's status, the tag GUID and its payload.
 */
package com.valtabex.sdk.airline;

public interface BridaViaServiceUpdateCallback {
    void updateResult(BridaViaServiceStatus statusCode, String GUID, BridaViaPayload payload);
}
