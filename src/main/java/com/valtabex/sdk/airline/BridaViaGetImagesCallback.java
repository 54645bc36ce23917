/*
 * Receives fetched images as an ImageResponseObject array, together with a status and an error
 * message.
 */
package com.valtabex.sdk.airline;

import com.valtabex.sdk.airline.backend.model.account.ImageResponseObject;

public interface BridaViaGetImagesCallback {
    void getImagesResult(BridaViaServiceStatus status, ImageResponseObject[] images, String errMsg);
}
