package com.valtabex.sdk.airline.backend.model.mpsbagtag;

import com.valtabex.sdk.airline.backend.model.base.ApiConstants;
import com.valtabex.sdk.airline.backend.model.base.BaseBridaViaTestRequest;
import com.valtabex.sdk.airline.exception.InvalidInputException;

import java.util.Map;

public class MpsBridaViaTestRequest extends BaseBridaViaTestRequest {
    public MpsBridaViaTestRequest(byte[] sessionData, byte[] uid, short batteryLevel, String firmwareVersion)
            throws InvalidInputException {
        // Targets "/<MpsBridaViaApiRoute>/test". All four inputs, including the short battery level, go
        // to the base class unchanged, and the overrides only delegate.
        super(sessionData, uid, batteryLevel, firmwareVersion, String.format("/%s/test", ApiConstants.MpsBridaViaApiRoute));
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
