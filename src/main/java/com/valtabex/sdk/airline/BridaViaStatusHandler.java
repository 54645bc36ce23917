/*
 * Told the previous and new status whenever the device status changes.
 */
package com.valtabex.sdk.airline;

public interface BridaViaStatusHandler {
    void bridaViaStatusUpdated(BridaViaStatus previousStatus, BridaViaStatus newStatus);
}
