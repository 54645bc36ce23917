package com.valtabex.sdk.airline.backend.model.onebagtag;

import com.valtabex.sdk.airline.backend.model.base.ApiConstants;
import com.valtabex.sdk.airline.backend.model.base.BaseBridaViaTestRequest;
import com.valtabex.sdk.airline.exception.InvalidInputException;

import java.util.Map;

public class OneBridaViaTestRequest extends BaseBridaViaTestRequest {
    public OneBridaViaTestRequest(byte[] sessionData, byte[] uid, short batteryLevel, String firmwareVersion)
            throws InvalidInputException {
        // Targets "/<OneBridaViaApiRoute>/test". All four inputs, including the short battery level, go
        // to the base class unchanged, and the overrides only delegate.
        super(sessionData, uid, batteryLevel, firmwareVersion, String.format("/%s/test", ApiConstants.OneBridaViaApiRoute));
    }

    @Override
    public Map<String, Object> getObjectAsMap() {
        return super.getObjectAsMap();
    }

    @Override
    public String getEncodedBody() {
        return super.getEncodedBody();
    }
}
