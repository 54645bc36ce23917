/*
 * Either converts the image array of a response into ImageResponseObject entries or records only
 * an error message, alongside the HTTP status.
 */
package com.valtabex.sdk.airline.backend.model.account;

import com.valtabex.sdk.airline.backend.helpers.HttpStatusCode;
import com.valtabex.sdk.airline.backend.model.base.BaseResponse;

import org.json.JSONArray;
import org.json.JSONException;

public class GetImagesResponse extends BaseResponse {

    String errorMessages;
    ImageResponseObject[] images;

    public GetImagesResponse(HttpStatusCode responseCode, JSONArray imagesArray, String errorMessage) throws JSONException {
        super(responseCode);
        this.errorMessages = errorMessage;
        // An empty JSONArray yields a zero-length array, while the error constructor leaves images
        // null, so callers can tell the two apart. A non-object element makes getJSONObject throw
        // JSONException, which leaves the constructor.
        images = new ImageResponseObject[imagesArray.length()];
        for(int i = 0; i < imagesArray.length(); i++) {
            images[i] = new ImageResponseObject(imagesArray.getJSONObject(i));
        }
    }

    public GetImagesResponse(HttpStatusCode responseCode, String errorMessage) {
        super(responseCode);
        this.errorMessages = errorMessage;
        images = null;
    }

    public ImageResponseObject[] getImages() {
        return this.images;
    }

    public String getErrorMessages() {
        return errorMessages;
    }
}
