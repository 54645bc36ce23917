package com.valtabex.sdk.airline.backend.model.mpsbagtag;

import com.valtabex.sdk.airline.backend.model.base.ApiConstants;
import com.valtabex.sdk.airline.backend.model.base.BaseIATADataRequest;
import com.valtabex.sdk.airline.exception.InvalidInputException;

import java.util.Map;

public class MpsBridaViaIATADataRequest extends BaseIATADataRequest {

    public MpsBridaViaIATADataRequest(String signedIataData, byte[] sessionData) throws InvalidInputException {
        // Targets "/<MpsBridaViaApiRoute>/generate". The signed data and session data go to the
        // base class unchanged, and the overrides below only delegate.
        super(signedIataData, sessionData, String.format("/%s/generate", ApiConstants.MpsBridaViaApiRoute));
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
