/*
 * Lets subclasses serialize to JSON: getJSON asks getObjectAsMap for a key/value map and turns it
 * into a JSONObject string. The base getObjectAsMap always throws, so a subclass that does not
 * override it gets an error JSON object instead.
 */
package com.valtabex.sdk.airline.backend.helpers;

import android.util.Log;

import java.util.Map;

import org.json.JSONObject;

/**
 * Base class for objects that serialize themselves to JSON through a map provided by the subclass
 */
public class DSJSONObject {

    protected void addToMap(String key, Object value, Map<String, Object> map){
        // A null map is skipped silently, so callers need no null check.
        if(map==null)return;
        map.put(key, value);
    }

    protected Map<String,Object> getObjectAsMap() throws IllegalAccessException{
        throw new IllegalAccessException("The getObjectAsMap needs to be implemented in the subclass of DSJSONObject.");
    }

    public String getJSON(){
        String result = null;
        try {
            Map<String, Object> innerMap = getObjectAsMap();
            result = new JSONObject(innerMap).toString();
        } catch (IllegalAccessException e) {
            String error = String.format("getObjectAsMap() not properly implemented for %s.",getClass().getName());
            Log.e("BridaViaSdk", error);
            // The error is returned as a JSON object, so getJSON always yields JSON.
            result = String.format("{\"error\":\"%s\"}",error);
        }
        return result;
    }

}
