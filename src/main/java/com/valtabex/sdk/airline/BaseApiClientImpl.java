package com.valtabex.sdk.airline;

import com.valtabex.sdk.airline.backend.BridaViaBackendCommunicator;
import com.valtabex.sdk.airline.backend.helpers.HttpStatusCode;
import com.valtabex.sdk.airline.backend.model.ModelFactory;
import com.valtabex.sdk.airline.backend.model.account.LoginResponse;
import com.valtabex.sdk.airline.backend.model.base.BridaViaHTTPResponse;
import com.valtabex.sdk.airline.backend.model.base.BaseRequest;
import com.valtabex.sdk.airline.exception.AuthenticationException;
import com.valtabex.sdk.airline.exception.InvalidInputException;

class BaseApiClientImpl {
    final ModelFactory modelFactory = ModelFactory.getInstance();
    final BridaViaBackendCommunicator communicator = new BridaViaBackendCommunicator();
    final SecureSettings settings;

    /**
     * Result of checkResponseAuthenticationStatus. REFRESHED_TOKEN tells the caller to resend the
     * request once.
     */
    enum requestAuthenticationStatus {
        AUTHORIZED,
        REFRESHED_TOKEN,
        UNAUTHORIZED;
    }

    BaseApiClientImpl(SecureSettings settings) {
        this.settings = settings;
    }

    /*
    * Re login using refresh token if access token is expired
    * */
    void checkAccessTokenAndRefreshTokensIfNeeded() throws AuthenticationException {
        // A valid access token needs nothing. Without one, refresh when possible, otherwise fail.
        if (!settings.hasValidAccessToken() && settings.canGainAccess()) {
            forceRefreshOfAccessToken();
        } else if (!settings.hasValidAccessToken() && !settings.canGainAccess()) {
            throw new AuthenticationException("Can not login.");
        }
    }

    /**
     * Refreshes even when the current access token looks valid, so the server confirms the
     * session.
     */
    void forceRefreshTokensToVerify() throws AuthenticationException {
        if (!settings.hasValidAccessToken()) {
            // No valid access token, no verification
            if (!settings.canGainAccess()) {
                // Can not refresh accesstoken, no verification
                throw new AuthenticationException("Can not login.");
            } else {
                // We can refresh accesstoken, get the new access token
                forceRefreshOfAccessToken();
            }
        } else {
            // We have a valid access token, to be sure it is still valid, force a refresh!
            try {
                forceRefreshOfAccessToken();
            } catch (AuthenticationException e) {
                throw new AuthenticationException("Refresh of accesstoken failed: " + e.getMessage());
            }
        }
    }

    /**
     * Any refresh failure surfaces as AuthenticationException, whether the server reports failure
     * or the input is rejected.
     */
    void forceRefreshOfAccessToken() throws AuthenticationException {
        try {
            BaseRequest request = modelFactory.getAccessTokenRefreshRequest(settings.getRefreshToken());
            BridaViaHTTPResponse response = communicator.sendRequest(request);
            LoginResponse loginResponse = modelFactory.getLoginResponse(response);
            if (!loginResponse.success) {
                throw new AuthenticationException("Refresh of accesstoken failed: " + loginResponse.statusCode);
            }
        }catch (InvalidInputException e) {
            throw new AuthenticationException("Refresh of accesstoken failed: " + e.getMessage());
        }
    }

    /**
     * Pass true on the resent request so a second 401 yields UNAUTHORIZED instead of another
     * refresh. Any status other than 401, including other errors, counts as AUTHORIZED.
     */
    requestAuthenticationStatus checkResponseAuthenticationStatus(BridaViaHTTPResponse response, boolean eventuallyRefreshedTokens) {
        if (response.getHttpStatusCode() == HttpStatusCode.Unauthorized && !eventuallyRefreshedTokens) {
            // Someting went wrong, the token was not valid. Try once more if we can refresh the accesstoken
            try {
                forceRefreshOfAccessToken();
                return requestAuthenticationStatus.REFRESHED_TOKEN;
            } catch (AuthenticationException e) {
                return requestAuthenticationStatus.UNAUTHORIZED;
            }

        } else if (response.getHttpStatusCode() == HttpStatusCode.Unauthorized && eventuallyRefreshedTokens) {
            // we have already tried to refresh tokens. The request still failed, we dont have access.
            return requestAuthenticationStatus.UNAUTHORIZED;
        } else {
            return requestAuthenticationStatus.AUTHORIZED;
        }
    }
}
