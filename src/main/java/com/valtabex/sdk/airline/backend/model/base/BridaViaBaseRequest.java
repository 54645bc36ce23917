/*
 * Base for the BridaVia backend requests. Its public device-status fields are filled by subclasses
 * or callers, and getObjectAsMap turns them into the starting map that subclasses extend. Unset
 * fields are left out by null, empty or sentinel checks, except the battery level, which is always
 * written.
 */
package com.valtabex.sdk.airline.backend.model.base;

import android.util.Base64;

import com.valtabex.sdk.airline.SecureDroidSettings;
import com.valtabex.sdk.airline.helpers.LH;

import java.util.HashMap;
import java.util.Map;

public abstract class BridaViaBaseRequest extends  BaseRequest {
    public byte[] uid;
    public String localTime;
    public short batteryLevel = -1;
    /**
     * -1000 marks an unset temperature. Any other value, even -1, is sent.
     */
    public short temperature = -1000;
    public short lastStatusCode = -1;
    public String firmwareVersion;

    @Override
    protected Map<String, Object> getObjectAsMap() {
        Map<String, Object> map = new HashMap<String, Object>();
        if (localTime != null && !localTime.isEmpty()) {
            addToMap("localTime", this.localTime, map);
        }
        if (uid != null && uid.length > 0) {
            String uidString = Base64.encodeToString(uid, Base64.NO_WRAP);
            addToMap("uid", uidString, map);
        }

        if (firmwareVersion != null && !firmwareVersion.isEmpty()) {
            addToMap("firmwareVersion", firmwareVersion, map);
        }

        // The default -1 goes out as batteryLevel 0, while a level of 57 goes out as 57.
        if (batteryLevel >= 0) {
            addToMap("batteryLevel", batteryLevel, map);
        } else {
            // Negative battery levels are logged and never sent to the server.
            LH.d("Batt level is weird! " + batteryLevel);
            addToMap("batteryLevel", 0, map);
        }

        if (temperature != -1000) {
            addToMap("temperature", temperature, map);
        }
        if (lastStatusCode != -1) {
            addToMap("lastStatusCode", lastStatusCode, map);
        }
        return map;
    }

    @Override
    public String getAuthorizationHeader() {
        // Ignores the value stored by setAuthorizationHeader and reads the settings on every call.
        return SecureDroidSettings.getInstance().getBridaViaBackendAuthorization();
    }
}
