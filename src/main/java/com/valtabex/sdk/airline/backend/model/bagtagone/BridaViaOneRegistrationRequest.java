package com.valtabex.sdk.airline.backend.model.bagtagone;

import com.valtabex.sdk.airline.backend.model.base.ApiConstants;
import com.valtabex.sdk.airline.backend.model.base.BaseBridaViaRegistrationRequest;
import com.valtabex.sdk.airline.exception.InvalidInputException;

import java.util.Map;

// BridaViaOneRegistrationRequest. Created from BaseBridaViaRegistrationRequest, and used for communication
// with the BridaVia Backend Server.
public class BridaViaOneRegistrationRequest extends BaseBridaViaRegistrationRequest {

    /**
     * The path is the BridaViaOne route plus /register, in place of the unprefixed /register used by
     * the base class's other constructor.
     */
    public BridaViaOneRegistrationRequest(String scannedBarcode, byte[] sessionData) throws InvalidInputException {
        super(scannedBarcode, sessionData, String.format("/%s/register", ApiConstants.BridaViaOneApiRoute));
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
