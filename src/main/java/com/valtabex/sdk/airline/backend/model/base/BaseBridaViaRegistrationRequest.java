/*
 * Base for registration requests. Both constructors store the scanned barcode and session bytes,
 * then build the URL on the BridaVia backend host: one uses the fixed /register path and the other
 * a caller-given endpoint. The JSON body is the BridaViaBaseRequest device fields plus
 * scannedBarcode and sessionData.
 */
package com.valtabex.sdk.airline.backend.model.base;

import android.util.Base64;

import com.valtabex.sdk.airline.SecureDroidSettings;
import com.valtabex.sdk.airline.exception.InvalidInputException;

import java.util.Map;

import org.json.JSONObject;

public abstract class BaseBridaViaRegistrationRequest extends BridaViaBaseRequest {
    private String scannedBarcode;
    private byte[] sessionData;

    public BaseBridaViaRegistrationRequest(String scannedBarcode, byte[] sessionData) throws InvalidInputException {
        setProperties(scannedBarcode, sessionData);
        super.setTarget(SecureDroidSettings.getInstance().getBridaViaBackendHost(), "/register");
    }

    public BaseBridaViaRegistrationRequest(String scannedBarcode, byte[] sessionData, String endpoint) throws InvalidInputException {
        setProperties(scannedBarcode, sessionData);
        super.setTarget(SecureDroidSettings.getInstance().getBridaViaBackendHost(), endpoint);
    }

    @Override
    public Map<String, Object> getObjectAsMap() {
        Map<String, Object> map = super.getObjectAsMap();
        addToMap("scannedBarcode", this.scannedBarcode, map);
        // Session bytes are sent as single-line Base64, where every three bytes become four
        // characters, so a 6-byte session becomes 8 characters.
        String sessionData = Base64.encodeToString(this.sessionData, Base64.NO_WRAP);
        addToMap("sessionData", sessionData, map);
        return map;
    }

    @Override
    public String getEncodedBody() {
        JSONObject jsonObject = new JSONObject(getObjectAsMap());
        return jsonObject.toString();
    }

    /**
     * Shared by both constructors, so the two assign the same pair of fields in the same way.
     */
    private void setProperties(String scannedBarcode, byte[] sessionData) {
        this.scannedBarcode = scannedBarcode;
        this.sessionData = sessionData;
    }
}
