/*
 * Receives a preview's status, with the image as a bitmap and as base64.
 */
package com.valtabex.sdk.airline;

import android.graphics.Bitmap;

public interface BridaViaServicePreviewCallback {
    void previewResult(BridaViaServiceStatus statusCode, Bitmap previewImage, String previewImageBase64);
}
