/*
 * Builds the same refresh_token grant for /connect/token as the access-token refresh request. The
 * constructor rejects a null or empty token and sets target, form content type and client
 * authorization. getEncodedBody URL-encodes the token and scope.
 */
package com.valtabex.sdk.airline.backend.model.account;

import android.util.Log;

import com.valtabex.sdk.airline.SecureDroidSettings;
import com.valtabex.sdk.airline.backend.model.base.BaseRequest;
import com.valtabex.sdk.airline.exception.InvalidInputException;

import java.net.URLEncoder;

public class RefreshCredentialsRequest extends BaseRequest {
    private String refreshToken;

    public RefreshCredentialsRequest(String refreshToken) throws InvalidInputException {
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

        try {
            final String grantType = "refresh_token";
            final String scope = "openid ds-identity " + authScope + " offline_access";
            return "grant_type=" + grantType + "&refresh_token=" + URLEncoder.encode(refreshToken, "UTF-8") + "&scope=" + URLEncoder.encode(scope, "UTF-8");

        } catch (Exception e) {
            Log.e("SDK", "Error, could not encode scope");
            return null;
        }
    }
}
