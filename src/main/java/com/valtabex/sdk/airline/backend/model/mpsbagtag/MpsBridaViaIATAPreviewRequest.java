/*
 * Builds a preview request for signed IATA data on the MpsBridaVia preview route, replacing the
 * base body with a one-key JSON object.
 */
package com.valtabex.sdk.airline.backend.model.mpsbagtag;

import com.valtabex.sdk.airline.backend.model.base.ApiConstants;
import com.valtabex.sdk.airline.backend.model.base.BaseIATAPreviewRequest;
import com.valtabex.sdk.airline.exception.InvalidInputException;

import org.json.JSONException;
import org.json.JSONObject;

public class MpsBridaViaIATAPreviewRequest extends BaseIATAPreviewRequest {
    public MpsBridaViaIATAPreviewRequest(String signedIataData)
            throws InvalidInputException, Exception {
        super(signedIataData, String.format("/%s/preview", ApiConstants.MpsBridaViaApiRoute));
    }

    @Override
    public String getEncodedBody() {
        try {
            JSONObject encodedBody = new JSONObject();
            // The body is {"iataData": <signedIataData>}, built from the field the base class
            // holds.
            encodedBody.put("iataData", signedIataData);

            return encodedBody.toString();
        } catch (JSONException ex) {
            // If put throws, the body is null rather than an error.
            return null;
        }
    }
}
