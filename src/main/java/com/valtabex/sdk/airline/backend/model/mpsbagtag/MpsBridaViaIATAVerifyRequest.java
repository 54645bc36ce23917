package com.valtabex.sdk.airline.backend.model.mpsbagtag;

import com.valtabex.sdk.airline.backend.model.base.ApiConstants;
import com.valtabex.sdk.airline.backend.model.base.BaseIATAVerifyRequest;
import com.valtabex.sdk.airline.exception.InvalidInputException;

import java.util.Map;

public class MpsBridaViaIATAVerifyRequest extends BaseIATAVerifyRequest {

    public MpsBridaViaIATAVerifyRequest(byte[] verifyData) throws InvalidInputException {
        // Targets "/<MpsBridaViaApiRoute>/confirmupdate". The overrides below only delegate, so the
        // map and body are whatever the base class builds.
        super(verifyData, String.format("/%s/confirmupdate", ApiConstants.MpsBridaViaApiRoute));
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
