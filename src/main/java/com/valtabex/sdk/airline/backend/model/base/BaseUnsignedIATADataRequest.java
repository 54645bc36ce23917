/*
 * Base for generate requests that carry unsigned tag data. The constructors store an IATATagData
 * object and session bytes and set the URL on the BridaVia backend host, using /unsignedgenerate
 * or a given endpoint. The body is the device-field map with the tag data nested under iataData
 * and sessionData as Base64.
 */
package com.valtabex.sdk.airline.backend.model.base;

import android.util.Base64;

import com.valtabex.sdk.airline.IATATagData;
import com.valtabex.sdk.airline.SecureDroidSettings;
import com.valtabex.sdk.airline.exception.InvalidInputException;

import java.util.Map;

import org.json.JSONObject;

public abstract class BaseUnsignedIATADataRequest extends BridaViaBaseRequest {
    private IATATagData iataData;
    private byte[] sessionData;

    public BaseUnsignedIATADataRequest(IATATagData iataData, byte[] sessionData) throws InvalidInputException {
        this.iataData = iataData;
        this.sessionData = sessionData;
        super.setTarget(SecureDroidSettings.getInstance().getBridaViaBackendHost(), "/unsignedgenerate");
    }

    public BaseUnsignedIATADataRequest(IATATagData iataData, byte[] sessionData, String endpoint) throws InvalidInputException {
        this.iataData = iataData;
        this.sessionData = sessionData;
        super.setTarget(SecureDroidSettings.getInstance().getBridaViaBackendHost(), endpoint);
    }

    @Override
    public Map<String, Object> getObjectAsMap() {
        Map<String, Object> map = super.getObjectAsMap();
        // The tag data goes in as a map, not a string, so the JSON body gets a nested object
        // instead of the quoted text that the signed variant sends.
        addToMap("iataData", this.iataData.getObjectAsMap(), map);
        String sessionData = Base64.encodeToString(this.sessionData, Base64.NO_WRAP);
        addToMap("sessionData", sessionData, map);
        return map;
    }

    @Override
    public String getEncodedBody() {
        JSONObject jsonObject = new JSONObject(getObjectAsMap());
        return jsonObject.toString();
    }
}
