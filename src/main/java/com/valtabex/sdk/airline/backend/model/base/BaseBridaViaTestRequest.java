/*
 * Base for test requests that report device state. The constructor copies the uid, battery level,
 * firmware version and session bytes into the inherited fields, stamps localTime with the current
 * time and sets the URL. The body is the BridaViaBaseRequest map plus sessionData as Base64.
 */
package com.valtabex.sdk.airline.backend.model.base;

import android.util.Base64;

import com.valtabex.sdk.airline.SecureDroidSettings;
import com.valtabex.sdk.airline.exception.InvalidInputException;
import com.valtabex.sdk.airline.helpers.DateUtils;

import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

public class BaseBridaViaTestRequest extends BridaViaBaseRequest {
    private byte[] sessionData;

    public BaseBridaViaTestRequest(byte[] sessionData, byte[] uid, short batteryLevel, String firmwareVersionString, String endpoint) throws InvalidInputException {
        super.setTarget(SecureDroidSettings.getInstance().getBridaViaBackendHost(), "/test");
        this.uid = uid;
        this.batteryLevel = batteryLevel;
        this.firmwareVersion = firmwareVersionString;
        this.sessionData = sessionData;
        // localTime is taken when the object is built, not when it is sent, so a request held back
        // before sending still reports the earlier time.
        localTime = DateUtils.dateToString(new Date());
        // This call runs after the /test call above and overwrites target, so the final URL comes
        // from the endpoint argument.
        super.setTarget(SecureDroidSettings.getInstance().getBridaViaBackendHost(), endpoint);
    }

    @Override
    public Map<String, Object> getObjectAsMap() {
        Map<String, Object> map = super.getObjectAsMap();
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
