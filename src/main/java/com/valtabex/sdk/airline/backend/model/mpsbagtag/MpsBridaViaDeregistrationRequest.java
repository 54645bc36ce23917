package com.valtabex.sdk.airline.backend.model.mpsbagtag;

import com.valtabex.sdk.airline.backend.model.base.ApiConstants;
import com.valtabex.sdk.airline.backend.model.base.BaseBridaViaDeregistrationRequest;
import com.valtabex.sdk.airline.exception.InvalidInputException;

import java.util.Map;

public class MpsBridaViaDeregistrationRequest extends BaseBridaViaDeregistrationRequest {

    public MpsBridaViaDeregistrationRequest(byte[] sessionData) throws InvalidInputException {
        // Targets "/<MpsBridaViaApiRoute>/deregister". The overrides below only delegate, so the map
        // and body come from the base class unchanged.
        super(sessionData, String.format("/%s/deregister", ApiConstants.MpsBridaViaApiRoute));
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
