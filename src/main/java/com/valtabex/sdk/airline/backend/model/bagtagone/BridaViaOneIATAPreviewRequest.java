/*
 * Preview request for the BridaViaOne route. The constructor passes the route-prefixed /preview
 * path to the base class, and getEncodedBody builds the same one-field JSON body as the base:
 * iataData set to the signed string.
 */
package com.valtabex.sdk.airline.backend.model.bagtagone;

import com.valtabex.sdk.airline.backend.model.base.ApiConstants;
import com.valtabex.sdk.airline.backend.model.base.BaseIATAPreviewRequest;
import com.valtabex.sdk.airline.exception.InvalidInputException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The body holds only iataData, none of the device fields from BridaViaBaseRequest.
 */
public class BridaViaOneIATAPreviewRequest extends BaseIATAPreviewRequest {

    public BridaViaOneIATAPreviewRequest(String signedIataData) throws InvalidInputException, Exception {
        super(signedIataData, String.format("/%s/preview", ApiConstants.BridaViaOneApiRoute));
    }

    @Override
    public String getEncodedBody() {
        // If put throws a JSONException, the method returns null in place of a body, so the sender
        // must be ready for a null body.
        JSONObject previewRequestObj = null;
        try {
            previewRequestObj = new JSONObject();
            previewRequestObj.put("iataData", signedIataData);
            return previewRequestObj.toString();
        } catch (JSONException e) {
            // Ignore and return null
            return null;
        }
    }
}
