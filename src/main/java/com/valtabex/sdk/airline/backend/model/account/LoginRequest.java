/*
 * Builds an OAuth 2.0 password grant posted to the identity server's /connect/token endpoint. The
 * constructor sets form content type and the identity server's client authorization. Credentials
 * are stored unchecked and encoded only when getEncodedBody runs, together with the inherited
 * authScope.
 */
package com.valtabex.sdk.airline.backend.model.account;

import com.valtabex.sdk.airline.SecureDroidSettings;
import com.valtabex.sdk.airline.backend.model.base.BaseRequest;
import com.valtabex.sdk.airline.exception.InvalidInputException;
import com.valtabex.sdk.airline.helpers.LH;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class LoginRequest extends BaseRequest {
    private String username;
    private String password;

    public LoginRequest(String username, String password) throws InvalidInputException {
        this.username = username;
        this.password = password;

        // Set the correct host / target and content type
        super.setTarget(SecureDroidSettings.getInstance().getIdentityServerHost(), "/connect/token");

        super.setContentType("application/x-www-form-urlencoded");
        super.setAuthorizationHeader(SecureDroidSettings.getInstance().getIdentityServerAuthorization());
    }

    @Override
    public String getEncodedBody() {

        try {
            final String grantType = "password";
            // offline_access is requested alongside openid; with authScope "x" the encoded scope
            // reads openid+ds-identity+x+offline_access.
            final String scope = "openid ds-identity " + authScope + " offline_access";
            // Username, password and scope are URL-encoded so that '&' or '=' cannot split the
            // form fields. For example, "a&b" becomes "a%26b".
            return String.format("grant_type=%s&username=%s&password=%s&scope=%s",
                    grantType, URLEncoder.encode(username, "UTF-8"),
                    URLEncoder.encode(password, "UTF-8"), URLEncoder.encode(scope, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            LH.e("Could not encode username or password");
            // This is reached only through the checked encoding exception; the caller then gets
            // null instead of a body.
            return null;
        }
    }
}
