package com.valtabex.sdk.airline.backend.model.mpsbagtag;

import com.valtabex.sdk.airline.backend.model.base.ApiConstants;
import com.valtabex.sdk.airline.backend.model.base.BaseBridaViaTestRequest;
import com.valtabex.sdk.airline.exception.InvalidInputException;

import java.util.Map;

public class MpsBridaViaTestRequest extends BaseBridaViaTestRequest {
    public MpsBridaViaTestRequest(byte[] authCode, byte[] nfcData, short sequence, String aci)
            throws InvalidInputException {
        // Targets "/<MpsBridaViaApiRoute>/test". All four inputs, including the short sequence, go
        // to the base class unchanged, and the overrides only delegate.
        super(authCode, nfcData, sequence, aci, String.format("/%s/test", ApiConstants.MpsBridaViaApiRoute));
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
