package com.valtabex.sdk.airline.backend.model.onebagtag;

import com.valtabex.sdk.airline.backend.model.base.ApiConstants;
import com.valtabex.sdk.airline.backend.model.base.BaseBridaViaRegistrationRequest;
import com.valtabex.sdk.airline.exception.InvalidInputException;

import java.util.Map;

public class OneBridaViaRegistrationRequest extends BaseBridaViaRegistrationRequest {

    public OneBridaViaRegistrationRequest(String scannedBarcode, byte[] sessionData) throws InvalidInputException {
        // Targets "/<OneBridaViaApiRoute>/register". The scanned barcode and session data pass
        // straight to the base class, and both overrides only delegate.
        super(scannedBarcode, sessionData, String.format("/%s/register", ApiConstants.OneBridaViaApiRoute));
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
