/*
 * Base for confirm-update requests. The constructors store the verify bytes and set the URL on the
 * BridaVia backend host, using /confirmupdate or a given endpoint. The JSON body is the
 * BridaViaBaseRequest device fields plus the bytes as Base64 under verifyData.
 */
package com.valtabex.sdk.airline.backend.model.base;

import android.util.Base64;

import com.valtabex.sdk.airline.SecureDroidSettings;
import com.valtabex.sdk.airline.exception.InvalidInputException;

import java.util.Map;

import org.json.JSONObject;

public abstract class BaseIATAVerifyRequest extends BridaViaBaseRequest {
    protected byte[] verifyData;

    public BaseIATAVerifyRequest(byte[] verifyData) throws InvalidInputException {
        this.verifyData = verifyData;
        super.setTarget(SecureDroidSettings.getInstance().getBridaViaBackendHost(), "/confirmupdate");
    }

    public BaseIATAVerifyRequest(byte[] verifyData, String endpoint) throws InvalidInputException {
        this.verifyData = verifyData;
        super.setTarget(SecureDroidSettings.getInstance().getBridaViaBackendHost(), endpoint);
    }

    @Override
    public Map<String, Object> getObjectAsMap() {
        Map<String, Object> map = super.getObjectAsMap();
        // The local name shadows the field: this.verifyData holds the raw bytes and the local
        // holds their Base64 text, so the bytes 0x01 0x02 0x03 become AQID.
        String verifyData = Base64.encodeToString(this.verifyData, Base64.NO_WRAP);
        addToMap("verifyData", verifyData, map);
        return map;
    }

    @Override
    public String getEncodedBody() {
        JSONObject jsonObject = new JSONObject(getObjectAsMap());
        return jsonObject.toString();
    }
}
