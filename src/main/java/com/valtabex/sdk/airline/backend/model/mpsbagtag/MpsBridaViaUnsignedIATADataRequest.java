/*
 * Builds an unsigned IATA generate request whose body and map come from the base class, but whose
 * target host is swapped for the configured bag tag backend.
 */
package com.valtabex.sdk.airline.backend.model.mpsbagtag;

import com.valtabex.sdk.airline.IATATagData;
import com.valtabex.sdk.airline.SecureDroidSettings;
import com.valtabex.sdk.airline.backend.model.base.ApiConstants;
import com.valtabex.sdk.airline.backend.model.base.BaseUnsignedIATADataRequest;
import com.valtabex.sdk.airline.exception.InvalidInputException;

import java.util.Map;

public class MpsBridaViaUnsignedIATADataRequest extends BaseUnsignedIATADataRequest {

    // Redirects the request target to the bag tag backend host.
    public MpsBridaViaUnsignedIATADataRequest(IATATagData unsignedData, byte[] sessionData) throws InvalidInputException {
        super(unsignedData, sessionData, String.format("/%s/unsignedgenerate", ApiConstants.MpsBridaViaApiRoute));
        // Runs after the base constructor has taken the path, then sets the target to the host
        // read from the settings singleton together with that same path.
        super.setTarget(SecureDroidSettings.getInstance().getBridaViaBackendHost(),
                String.format("/%s/unsignedgenerate", ApiConstants.MpsBridaViaApiRoute));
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
