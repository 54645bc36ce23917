package com.valtabex.sdk.airline.backend.model.mpsbagtag;

import com.valtabex.sdk.airline.backend.model.base.ApiConstants;
import com.valtabex.sdk.airline.backend.model.base.BaseBridaViaRegistrationRequest;
import com.valtabex.sdk.airline.exception.InvalidInputException;

import java.util.Map;

public class MpsBridaViaRegistrationRequest extends BaseBridaViaRegistrationRequest {

    public MpsBridaViaRegistrationRequest(String scannedBarcode, byte[] sessionData) throws InvalidInputException {
        // Targets "/<MpsBridaViaApiRoute>/register". The scanned barcode and session data pass
        // straight to the base class, and both overrides below only delegate to it.
        super(scannedBarcode, sessionData, String.format("/%s/register", ApiConstants.MpsBridaViaApiRoute));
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
