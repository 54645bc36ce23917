package com.valtabex.sdk.airline.backend.model.mpsbagtag;

import com.valtabex.sdk.airline.IATATagData;
import com.valtabex.sdk.airline.backend.model.base.ApiConstants;
import com.valtabex.sdk.airline.backend.model.base.BaseUnsignedIATAPreviewRequest;
import com.valtabex.sdk.airline.exception.InvalidInputException;

import java.util.Map;

public class MpsBridaViaUnsignedIATAPreviewRequest extends BaseUnsignedIATAPreviewRequest {
    public MpsBridaViaUnsignedIATAPreviewRequest(IATATagData unsignedIATAData)
            throws InvalidInputException {
        // Targets "/<MpsBridaViaApiRoute>/unsignedpreview". Unlike the unsigned data request, no
        // host override is applied here, and the overrides below only delegate.
        super(unsignedIATAData, String.format("/%s/unsignedpreview", ApiConstants.MpsBridaViaApiRoute));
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
