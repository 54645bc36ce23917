/*
 * Builds the form body for an OAuth 2.0 refresh_token grant sent to the identity server's
 * /connect/token endpoint. The constructor checks the token and fixes target, form content type
 * and client authorization. getEncodedBody then assembles the fields on each call from the stored
 * token and the inherited authScope.
 */
package com.valtabex.sdk.airline.backend.model.account;

import com.valtabex.sdk.airline.SecureDroidSettings;
import com.valtabex.sdk.airline.backend.model.base.BaseRequest;
import com.valtabex.sdk.airline.exception.InvalidInputException;
import com.valtabex.sdk.airline.helpers.LH;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AccessTokenRefreshRequest extends BaseRequest {
    private String refreshToken;
    public AccessTokenRefreshRequest(String refreshToken) throws InvalidInputException {
        // A null or empty token is rejected before any request state is set.
        if(refreshToken == null || refreshToken.equalsIgnoreCase("")) {
            throw new InvalidInputException("Refresh Token is not valid");
        }

        this.refreshToken = refreshToken;

        // Set the correct host / target and content type
        super.setTarget(SecureDroidSettings.getInstance().getIdentityServerHost(), "/connect/token");

        super.setContentType("application/x-www-form-urlencoded");
        super.setAuthorizationHeader(SecureDroidSettings.getInstance().getIdentityServerAuthorization());
    }

    @Override
    public String getEncodedBody() {
        final String grantType = "refresh_token";
        // With authScope "x", the scope encodes to openid+ds-identity+x+offline_access, because
        // URLEncoder turns spaces into '+'.
        final String scope = "openid ds-identity " + authScope + " offline_access";
        // Token and scope are URL-encoded, so a '+' or '&' in the token reaches the server as sent.
        try {
            return  "grant_type=" + grantType + "&refresh_token=" + URLEncoder.encode(refreshToken, "UTF-8") + "&scope=" + URLEncoder.encode(scope, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            LH.e("Could not encode refresh token");
            // Java guarantees UTF-8 support, so this branch only satisfies the checked exception;
            // if it ran, the caller would get null instead of a body.
            return null;
        }
    }
}
