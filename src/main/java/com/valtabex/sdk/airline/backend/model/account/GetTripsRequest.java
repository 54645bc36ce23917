/*
 * Builds a JSON body for the BridaViaBackend host's /tripdata endpoint, optionally restricted by
 * the filter strings given to the constructor.
 */
package com.valtabex.sdk.airline.backend.model.account;

import com.valtabex.sdk.airline.SecureDroidSettings;
import com.valtabex.sdk.airline.backend.model.base.BaseRequest;
import com.valtabex.sdk.airline.exception.InvalidInputException;
import com.valtabex.sdk.airline.helpers.LH;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetTripsRequest extends BaseRequest {
    private String[] filter = null;

    public GetTripsRequest(String[] filter) throws InvalidInputException {
        super.setTarget(SecureDroidSettings.getInstance().getBridaViaBackendHost(), "/tripdata");
        this.filter = filter;

        super.setAuthorizationHeader(SecureDroidSettings.getInstance().getBridaViaBackendAuthorization());
    }

    @Override
    public String getEncodedBody() {
        // A null filter sends "{}"; otherwise the filter {"x","y"} becomes {"filter":["x","y"]},
        // and an empty array becomes {"filter":[]}.
        if (filter != null) {
            try {
                JSONObject body = new JSONObject();
                body.put("filter", new JSONArray(Arrays.asList(filter)));

                return body.toString();
            } catch (JSONException e) {
                LH.d(e);
                LH.e("Error while generating TripsRequest");
                // On a JSON error the body falls back to "{}", the same body as sending no filter.
                return "{}";
            }
        } else {
            return "{}";
        }
    }
}
