package com.valtabex.sdk.airline.backend.model.mpsbagtag;

import com.valtabex.sdk.airline.backend.model.base.ApiConstants;
import com.valtabex.sdk.airline.backend.model.base.BaseIATADataRequest;
import com.valtabex.sdk.airline.exception.InvalidInputException;

import java.util.Map;

public class MpsBridaViaIATADataRequest extends BaseIATADataRequest {

    public MpsBridaViaIATADataRequest(String mpsTagId, byte[] mpsTagToken) throws InvalidInputException {
        // Targets "/<MpsBridaViaApiRoute>/generate". The tag id and token go to the base class
        // unchanged, and the overrides below only delegate.
        super(mpsTagId, mpsTagToken, String.format("/%s/generate", ApiConstants.MpsBridaViaApiRoute));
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
