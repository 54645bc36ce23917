package com.valtabex.sdk.airline.backend.model.onebagtag;

import com.valtabex.sdk.airline.backend.model.base.ApiConstants;
import com.valtabex.sdk.airline.backend.model.base.BaseIATADataRequest;
import com.valtabex.sdk.airline.exception.InvalidInputException;

import java.util.Map;

public class OneBridaViaIATADataRequest extends BaseIATADataRequest {

    public OneBridaViaIATADataRequest(String signedIataData, byte[] sessionData) throws InvalidInputException {
        // Targets "/<OneBridaViaApiRoute>/generate". The signed data and session data go to
        // the base class unchanged, and the overrides only delegate.
        super(signedIataData, sessionData, String.format("/%s/generate", ApiConstants.OneBridaViaApiRoute));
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
