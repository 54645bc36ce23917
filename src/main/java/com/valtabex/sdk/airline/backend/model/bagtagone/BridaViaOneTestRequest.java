package com.valtabex.sdk.airline.backend.model.bagtagone;

import com.valtabex.sdk.airline.backend.model.base.ApiConstants;
import com.valtabex.sdk.airline.backend.model.base.BaseBridaViaTestRequest;
import com.valtabex.sdk.airline.exception.InvalidInputException;

import java.util.Map;

// BridaViaOneTestRequest. Created from BaseBridaViaTestRequest, and used for communication
// with the BridaViaOne Backend Server.
public class BridaViaOneTestRequest extends BaseBridaViaTestRequest {

    /**
     * The only request type that passes uid, battery level and firmware version. The path is the
     * BridaViaOne route plus /test.
     */
    public BridaViaOneTestRequest(byte[] sessionData, byte[] uid, short batteryLevel, String firmwareVersion) throws InvalidInputException {
        super(sessionData, uid, batteryLevel, firmwareVersion, String.format("/%s/test", ApiConstants.BridaViaOneApiRoute));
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
