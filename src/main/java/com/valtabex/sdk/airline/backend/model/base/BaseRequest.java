/*
 * Holds the parts of an HTTP call that a sender reads back: the target URL, method, content type
 * and two optional headers, with JSON over POST as the defaults. Subclasses fill these in their
 * constructors through the protected setters and supply the body through getEncodedBody. Nothing
 * here sends the request.
 */
package com.valtabex.sdk.airline.backend.model.base;

import com.valtabex.sdk.airline.backend.helpers.DSJSONObject;
import com.valtabex.sdk.airline.exception.InvalidInputException;

import java.net.MalformedURLException;
import java.net.URL;

public abstract class BaseRequest extends DSJSONObject {
    private String contentType = "application/json";
    private String httpMethod = "POST";
    private String signingHeader = null;
    private String authorizationHeader;
    protected String authScope = "ds-customerapp-api";

    /**
     * Stays null until setTarget succeeds, so getTarget returns null for a subclass that never
     * calls it.
     */
    private URL target;

    protected void setTarget(String host, String endpoint) throws InvalidInputException {
        try {
            // The system property bridavia.backend (e.g. http://127.0.0.1:8080) replaces
            // "https://" + host, so runs on a development machine can reach a local backend.
            String backend = System.getProperty("bridavia.backend");
            this.target = new URL((backend != null ? backend : "https://" + host) + endpoint);
        } catch (MalformedURLException e) {
            // The checked MalformedURLException is turned into InvalidInputException, which every
            // request constructor here declares.
            throw new InvalidInputException("Could not build URL from host: " + host + " and endpoint: " + endpoint);
        }
    }

    protected void setHttpMethod(String method) {
        this.httpMethod = method;
    }

    protected void setContentType(String contentType) {
        this.contentType = contentType;
    }

    protected void setAuthorizationHeader(String token) {
        this.authorizationHeader = token;
    }

    protected void setSigningHeader(String hexString) {
        this.signingHeader = hexString;
    }

    public String getSigningHeader() { return this.signingHeader; }

    public URL getTarget() { return this.target; }
    public String getAuthorizationHeader() { return this.authorizationHeader; }
    public String getContentType() { return this.contentType; }
    public String getHttpMethod() { return this.httpMethod; }

    public abstract String getEncodedBody();
}
