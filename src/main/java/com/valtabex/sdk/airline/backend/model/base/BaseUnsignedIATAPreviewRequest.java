/*
 * Base for previewing unsigned tag data. The constructors store an IATATagData object and set the
 * URL on the BridaVia backend host, using /unsignedpreview or a given endpoint. Unlike the signed
 * preview, its body includes the device fields from BridaViaBaseRequest, with the tag data nested
 * as a map under iataData and no session data.
 */
package com.valtabex.sdk.airline.backend.model.base;

import com.valtabex.sdk.airline.IATATagData;
import com.valtabex.sdk.airline.SecureDroidSettings;
import com.valtabex.sdk.airline.exception.InvalidInputException;

import java.util.Map;

import org.json.JSONObject;

public abstract class BaseUnsignedIATAPreviewRequest extends BridaViaBaseRequest {
    protected IATATagData iataData;

    public BaseUnsignedIATAPreviewRequest(IATATagData iataData) throws InvalidInputException {
        this.iataData = iataData;
        super.setTarget(SecureDroidSettings.getInstance().getBridaViaBackendHost(), "/unsignedpreview");
    }

    public BaseUnsignedIATAPreviewRequest(IATATagData iataData, String endpoint) throws InvalidInputException {
        this.iataData = iataData;
        super.setTarget(SecureDroidSettings.getInstance().getBridaViaBackendHost(), endpoint);
    }

    @Override
    public Map<String, Object> getObjectAsMap() {
        Map<String, Object> map = super.getObjectAsMap();
        addToMap("iataData", this.iataData.getObjectAsMap(), map);
        return map;
    }

    @Override
    public String getEncodedBody() {
        JSONObject jsonObject = new JSONObject(getObjectAsMap());
        return jsonObject.toString();
    }
}
