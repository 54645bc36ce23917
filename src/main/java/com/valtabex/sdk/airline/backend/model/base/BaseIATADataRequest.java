/*
 * Base for requests that send signed IATA data together with a session. The constructors store
 * both values and set the URL on the BridaVia backend host, using /generate or a given endpoint.
 * getEncodedBody turns getObjectAsMap into JSON: the device fields, iataData as the given string
 * and sessionData as Base64.
 */
package com.valtabex.sdk.airline.backend.model.base;

import android.util.Base64;

import com.valtabex.sdk.airline.SecureDroidSettings;
import com.valtabex.sdk.airline.exception.InvalidInputException;

import java.util.Map;

import org.json.JSONObject;

public abstract class BaseIATADataRequest extends BridaViaBaseRequest {
    private String signedIataData;
    private byte[] sessionData;

    public BaseIATADataRequest(String signedIataData, byte[] sessionData) throws InvalidInputException {
        this.signedIataData = signedIataData;
        this.sessionData = sessionData;
        super.setTarget(SecureDroidSettings.getInstance().getBridaViaBackendHost(), "/generate");
    }

    public BaseIATADataRequest(String signedIataData, byte[] sessionData, String endpoint) throws InvalidInputException {
        this.signedIataData = signedIataData;
        this.sessionData = sessionData;
        super.setTarget(SecureDroidSettings.getInstance().getBridaViaBackendHost(), endpoint);
    }

    @Override
    public Map<String, Object> getObjectAsMap() {
        Map<String, Object> map = super.getObjectAsMap();
        // The signed data is passed through as a string. sessionData is raw bytes and needs Base64
        // to fit in JSON.
        addToMap("iataData", this.signedIataData, map);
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
