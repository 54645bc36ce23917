package com.valtabex.sdk.airline.backend.model.bagtagone;

import com.valtabex.sdk.airline.backend.model.base.ApiConstants;
import com.valtabex.sdk.airline.backend.model.base.BaseBridaViaDeregistrationRequest;
import com.valtabex.sdk.airline.exception.InvalidInputException;

import java.util.Map;

// BridaViaOneDeregistrationRequest. Created from BaseBridaViaDeregistrationRequest, and used for communication
// with the BridaVia Backend Server.
public class BridaViaOneDeregistrationRequest extends BaseBridaViaDeregistrationRequest {

    /**
     * The path is the BridaViaOne route plus /deregister. The base class builds the whole body.
     */
    public BridaViaOneDeregistrationRequest(byte[] sessionData) throws InvalidInputException {
        super(sessionData, String.format("/%s/deregister", ApiConstants.BridaViaOneApiRoute));
    }

    /**
     * Adds no fields, so the map is exactly the base one.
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
