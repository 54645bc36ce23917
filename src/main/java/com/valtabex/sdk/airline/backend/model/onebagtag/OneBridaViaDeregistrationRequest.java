package com.valtabex.sdk.airline.backend.model.onebagtag;

import com.valtabex.sdk.airline.backend.model.base.ApiConstants;
import com.valtabex.sdk.airline.backend.model.base.BaseBridaViaDeregistrationRequest;
import com.valtabex.sdk.airline.exception.InvalidInputException;

import java.util.Map;

public class OneBridaViaDeregistrationRequest extends BaseBridaViaDeregistrationRequest {

    public OneBridaViaDeregistrationRequest(byte[] sessionData) throws InvalidInputException {
        // Targets "/<OneBridaViaApiRoute>/deregister". The overrides below only delegate, so the map
        // and body come from the base class unchanged.
        super(sessionData, String.format("/%s/deregister", ApiConstants.OneBridaViaApiRoute));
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
