package com.valtabex.sdk.airline.backend.model.onebagtag;

import com.valtabex.sdk.airline.backend.model.base.ApiConstants;
import com.valtabex.sdk.airline.backend.model.base.BaseBridaViaTestRequest;
import com.valtabex.sdk.airline.exception.InvalidInputException;

import java.util.Map;

public class OneBridaViaTestRequest extends BaseBridaViaTestRequest {
    public OneBridaViaTestRequest(byte[] authCode, byte[] nfcData, short sequence, String aci)
            throws InvalidInputException {
        // Targets "/<OneBridaViaApiRoute>/test". All four inputs, including the short sequence, go
        // to the base class unchanged, and the overrides only delegate.
        super(authCode, nfcData, sequence, aci, String.format("/%s/test", ApiConstants.OneBridaViaApiRoute));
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
