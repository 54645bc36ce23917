package com.valtabex.sdk.airline.backend.model.onebagtag;

import com.valtabex.sdk.airline.backend.model.base.ApiConstants;
import com.valtabex.sdk.airline.backend.model.base.BaseIATAVerifyRequest;
import com.valtabex.sdk.airline.exception.InvalidInputException;

import java.util.Map;

public class OneBridaViaIATAVerifyRequest extends BaseIATAVerifyRequest {

    public OneBridaViaIATAVerifyRequest(byte[] verifyData) throws InvalidInputException {
        // Targets "/<OneBridaViaApiRoute>/confirmupdate". The overrides below only delegate, so the
        // map and body are whatever the base class builds.
        super(verifyData, String.format("/%s/confirmupdate", ApiConstants.OneBridaViaApiRoute));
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
