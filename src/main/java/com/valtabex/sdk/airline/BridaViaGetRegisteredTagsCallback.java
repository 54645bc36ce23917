/*
 * Receives registered bag tags as one JSONObject, with a status and an error message.
 */
package com.valtabex.sdk.airline;

import org.json.JSONObject;

public interface BridaViaGetRegisteredTagsCallback {
    void getRegisteredBagTagsResult(BridaViaServiceStatus status, JSONObject bagTags, String errMsg);
}
