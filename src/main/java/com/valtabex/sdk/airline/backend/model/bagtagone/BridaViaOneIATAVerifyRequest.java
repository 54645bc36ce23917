package com.valtabex.sdk.airline.backend.model.bagtagone;

import com.valtabex.sdk.airline.backend.model.base.ApiConstants;
import com.valtabex.sdk.airline.backend.model.base.BaseIATAVerifyRequest;
import com.valtabex.sdk.airline.exception.InvalidInputException;

import java.util.Map;

// BridaViaOneIATAVerifyRequest. Created from BaseIATAVerifyRequest, and used for communication
// with the BridaVia Backend Server.
public class BridaViaOneIATAVerifyRequest extends BaseIATAVerifyRequest {

    /**
     * The path is the BridaViaOne route plus /confirmupdate. The verify bytes are sent
     * Base64-encoded under verifyData.
     */
    public BridaViaOneIATAVerifyRequest(byte[] verifyData) throws InvalidInputException {
        super(verifyData, String.format("/%s/confirmupdate", ApiConstants.BridaViaOneApiRoute));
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
