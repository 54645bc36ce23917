/*
 * Base for deregistration requests to the BridaVia backend host. The constructor stores the
 * session bytes and sets the URL from the given endpoint. getEncodedBody serialises
 * getObjectAsMap, which holds the device fields from BridaViaBaseRequest plus sessionData.
 */
package com.valtabex.sdk.airline.backend.model.base;

import android.util.Base64;

import com.valtabex.sdk.airline.SecureDroidSettings;
import com.valtabex.sdk.airline.exception.InvalidInputException;

import java.util.Map;

import org.json.JSONObject;

public abstract class BaseBridaViaDeregistrationRequest extends BridaViaBaseRequest {
    private final byte[] sessionData;

    public  BaseBridaViaDeregistrationRequest(byte[] sessionData, String endpoint) throws InvalidInputException {
        this.sessionData = sessionData;
        super.setTarget(SecureDroidSettings.getInstance().getBridaViaBackendHost(), endpoint);
    }

    @Override
    public Map<String, Object> getObjectAsMap() {
        Map<String, Object> map = super.getObjectAsMap();
        // NO_WRAP keeps the Base64 text on one line, so no newline characters end up inside the
        // JSON string.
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
