/*
 * Carries the outcome of a preview call: the status code goes to the base response, while the
 * bitmap and message are stored and returned as passed.
 */
package com.valtabex.sdk.airline.backend.model.base;

import android.graphics.Bitmap;

import com.valtabex.sdk.airline.backend.helpers.HttpStatusCode;

public class IATAPreviewResponse extends BaseResponse {
    private Bitmap image;
    private String message;

    public IATAPreviewResponse(HttpStatusCode statusCode, Bitmap image, String message) {
        super(statusCode);

        this.image = image;
        this.message = message;
    }

    public String errorMessage() {
        return message;
    }

    public Bitmap previewImage() {
        return image;
    }

}
