package com.valtabex.sdk.airline.backend.model.bagtagone;

import com.valtabex.sdk.airline.backend.model.base.ApiConstants;
import com.valtabex.sdk.airline.backend.model.base.BaseIATADataRequest;
import com.valtabex.sdk.airline.exception.InvalidInputException;

import java.util.Map;

// BridaViaOneIATADataRequest. Created from BaseIATADataRequest, and used for communication
// with the BridaVia Backend Server.
public class BridaViaOneIATADataRequest extends BaseIATADataRequest {

    /**
     * The path is the BridaViaOne route plus /generate. The signed data and session data reach the
     * body through the base map.
     */
    public BridaViaOneIATADataRequest(String signedIataData, byte[] sessionData) throws InvalidInputException {
        super(signedIataData, sessionData, String.format("/%s/generate", ApiConstants.BridaViaOneApiRoute));
    }

    /**
     * Adds nothing to the base map.
     */
    @Override
    public Map<String, Object> getObjectAsMap() {
        return super.getObjectAsMap();
    }

    @Override
    public String getEncodedBody() {
       return super.getEncodedBody();
    }
}
