/*
 * Carries an HTTP reply: the body text, a status enum and the numeric code. The full constructor
 * sets all three together, and the empty one leaves them unset.
 */
package com.valtabex.sdk.airline.backend.model.base;

import com.valtabex.sdk.airline.backend.helpers.HttpStatusCode;

import org.json.JSONException;
import org.json.JSONObject;

public class BridaViaHTTPResponse {
    private StringBuffer response;
    private HttpStatusCode httpStatusCode;
    private int responseCode;

    public BridaViaHTTPResponse() {}

    public BridaViaHTTPResponse(StringBuffer response, HttpStatusCode httpStatusCode, int responseCode) {
        this.response = response;
        this.httpStatusCode = httpStatusCode;
        this.responseCode = responseCode;
    }

    public HttpStatusCode getHttpStatusCode() { return this.httpStatusCode; }

    public StringBuffer getResponse() {
        // Returns a new empty buffer when no body was stored, so callers can call toString on the
        // result without a null check.
        if (this.response == null)
            return new StringBuffer();

        return this.response;
    }

    public int getResponseCode() {
        return this.responseCode;
    }

    public JSONObject getJSONObject() throws JSONException{
        return new JSONObject(this.response.toString());
    }
}
