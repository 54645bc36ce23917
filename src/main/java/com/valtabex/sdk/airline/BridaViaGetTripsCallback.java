/*
 * Receives trips as a JSONArray of flights, with a status and an error message.
 */
package com.valtabex.sdk.airline;

import org.json.JSONArray;

public interface BridaViaGetTripsCallback {
    void getTripsResult(BridaViaServiceStatus status, JSONArray flights, String errMsg);
}
