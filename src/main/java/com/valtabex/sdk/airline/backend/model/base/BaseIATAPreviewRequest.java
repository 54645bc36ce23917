/*
 * Base for preview requests. The constructors store the signed IATA string and set the URL on the
 * BridaVia backend host, using /preview or a given endpoint. getEncodedBody builds a fresh JSON
 * object from that string alone.
 */
package com.valtabex.sdk.airline.backend.model.base;

import com.valtabex.sdk.airline.SecureDroidSettings;
import com.valtabex.sdk.airline.exception.InvalidInputException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends only iataData, so the device fields of BridaViaBaseRequest never reach this body.
 */
public abstract class BaseIATAPreviewRequest extends BridaViaBaseRequest {
    /**
     * Protected so that subclasses which override getEncodedBody, such as the BridaViaOne variant,
     * can read it.
     */
    protected String signedIataData;

    /**
     * Both constructors also declare Exception, so callers must catch or declare a general
     * Exception, not only InvalidInputException.
     */
    public BaseIATAPreviewRequest(String signedIataData) throws InvalidInputException, Exception {
        this.signedIataData = signedIataData;
        super.setTarget(SecureDroidSettings.getInstance().getBridaViaBackendHost(), "/preview");
    }

    public BaseIATAPreviewRequest(String signedIataData, String endpoint) throws InvalidInputException, Exception {
        this.signedIataData = signedIataData;
        super.setTarget(SecureDroidSettings.getInstance().getBridaViaBackendHost(), endpoint);
    }

    @Override
    public String getEncodedBody() {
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
