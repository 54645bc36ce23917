package com.valtabex.sdk.airline.backend.model.onebagtag;

import com.valtabex.sdk.airline.backend.model.base.ApiConstants;
import com.valtabex.sdk.airline.backend.model.base.BaseIATADataRequest;
import com.valtabex.sdk.airline.exception.InvalidInputException;

import java.util.Map;

public class OneBridaViaIATADataRequest extends BaseIATADataRequest {

    public OneBridaViaIATADataRequest(String base64EncodedNfcResponse, byte[] serialNumber) throws InvalidInputException {
        // Targets "/<OneBridaViaApiRoute>/generate". The Base64 NFC response and serial number go to
        // the base class unchanged, and the overrides only delegate.
        super(base64EncodedNfcResponse, serialNumber, String.format("/%s/generate", ApiConstants.OneBridaViaApiRoute));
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
