/*
 * Carries out account requests through the settings, modelFactory and communicator inherited from
 * BaseApiClientImpl. Each method builds a request with modelFactory, sends it with communicator
 * and turns the HTTP response into a typed response with modelFactory. The calls that read or
 * change account data first check and, if needed, refresh tokens, then inspect the response and
 * resend once when it reports refreshed tokens. Login, registration, password and verification
 * calls send directly with no token handling. Exceptions caught here become response objects
 * carrying an HttpStatusCode, so callers receive those failures as return values.
 */
package com.valtabex.sdk.airline;

import com.valtabex.sdk.airline.backend.helpers.HttpStatusCode;
import com.valtabex.sdk.airline.backend.model.account.ChangePasswordResponse;
import com.valtabex.sdk.airline.backend.model.account.GetAccountDetailsResponse;
import com.valtabex.sdk.airline.backend.model.account.GetImagesResponse;
import com.valtabex.sdk.airline.backend.model.account.GetRegisteredBagTagsResponse;
import com.valtabex.sdk.airline.backend.model.account.GetTripsResponse;
import com.valtabex.sdk.airline.backend.model.account.ImageRequestObject;
import com.valtabex.sdk.airline.backend.model.account.LoginResponse;
import com.valtabex.sdk.airline.backend.model.account.RefreshCredentialsResponse;
import com.valtabex.sdk.airline.backend.model.account.RegisterAccountResponse;
import com.valtabex.sdk.airline.backend.model.account.ResetPasswordResponse;
import com.valtabex.sdk.airline.backend.model.account.UpdateAccountDetailsResponse;
import com.valtabex.sdk.airline.backend.model.account.VerifyAccountResponse;
import com.valtabex.sdk.airline.backend.model.base.BridaViaHTTPResponse;
import com.valtabex.sdk.airline.backend.model.base.BaseRequest;
import com.valtabex.sdk.airline.exception.AuthenticationException;
import com.valtabex.sdk.airline.exception.InvalidInputException;

import java.util.Date;

class BridaViaAccountApiClientImpl extends BaseApiClientImpl implements BridaViaAccountApiClient {

    /**
     * The settings object is handed to the base class, and the methods below read it through the
     * inherited settings field.
     */
    BridaViaAccountApiClientImpl(SecureSettings secureSettings) {
        super(secureSettings);
    }

    @Override
    public boolean isLoggedIn() {
        // Answers from stored state only and sends no request: true when settings hold a valid
        // access token or report that access can still be gained.
        return settings.hasValidAccessToken() || settings.canGainAccess();
    }

    @Override
    public RefreshCredentialsResponse refreshCredentials() {
        try {
            // Builds the request from the stored refresh token. Invalid input prints the stack
            // trace and yields an unsuccessful response marked ImplementationError instead of
            // throwing.
            BaseRequest request = modelFactory.getRefreshCredentialsRequest(settings.getRefreshToken());
            BridaViaHTTPResponse response = communicator.sendRequest(request);
            // The parsed response is returned as is; this method stores nothing itself.
            return modelFactory.getRefreshCredentialsResponse(response);
        } catch(InvalidInputException e) {
            e.printStackTrace();
            return new RefreshCredentialsResponse(false, HttpStatusCode.ImplementationError);
        }
    }

    @Override
    public Date loginExpirationDate() {
        return settings.getExpirationDate();
    }

    @Override
    public LoginResponse login(String encryptedEmail, String encryptedPassword) {
        try {
            // No token check precedes this call. Invalid input yields an unsuccessful
            // LoginResponse with ImplementationError.
            BaseRequest request = modelFactory.getLoginRequest(encryptedEmail, encryptedPassword);
            BridaViaHTTPResponse response = communicator.sendRequest(request);
            return modelFactory.getLoginResponse(response);
        } catch (InvalidInputException e) {
            return new LoginResponse(false, HttpStatusCode.ImplementationError);
        }
    }

    @Override
    public void logout() {
        // Nothing is sent to the server: logging out only deletes the tokens held in settings.
        settings.deleteAllTokens();
    }

    @Override
    public RegisterAccountResponse registerAccount(String email, String password, String firstName, String lastName) {
        try {
            BaseRequest request = modelFactory.getRegisterAccountRequest(email, password, firstName, lastName);
            BridaViaHTTPResponse response = communicator.sendRequest(request);
            return modelFactory.getRegisterAccountResponse(response);
        } catch (InvalidInputException e) {
            // Invalid input is reported as BadRequest here, unlike the token-checked calls below,
            // which report ImplementationError.
            return new RegisterAccountResponse(HttpStatusCode.BadRequest, "Invalid input");
        }
    }

    @Override
    public UpdateAccountDetailsResponse updateAccount(String email, String firstName, String lastName, String password) {
        try {
            // Runs before the request is built, so the request carries the current access token.
            // An AuthenticationException here skips the send and lands in the Unauthorized catch.
            checkAccessTokenAndRefreshTokensIfNeeded();
            BaseRequest request = modelFactory.getUpdateAccountRequest(email, firstName, lastName, password);
            BridaViaHTTPResponse response = communicator.sendRequest(request);
            // REFRESHED_TOKEN means the tokens were renewed after this response, so the request is
            // built again, carrying the new access token, and sent once more.
            requestAuthenticationStatus status = checkResponseAuthenticationStatus(response, false);
            // Records whether the single resend happened, so the second status check knows the
            // response already came after a token refresh.
            boolean wasRefreshed = false;
            if (status == requestAuthenticationStatus.REFRESHED_TOKEN) {
                wasRefreshed = true;
                response = communicator.sendRequest(modelFactory.getUpdateAccountRequest(email, firstName, lastName, password));
            }
            // Without a refresh, this checks the same response a second time. There is no loop, so
            // at most one resend occurs.
            status = checkResponseAuthenticationStatus(response, wasRefreshed);
            // Only UNAUTHORIZED short-circuits. Every other status, including a second
            // REFRESHED_TOKEN, hands the response to modelFactory for parsing.
            if(status == requestAuthenticationStatus.UNAUTHORIZED) {
                return new UpdateAccountDetailsResponse(HttpStatusCode.Unauthorized, "No auth");
            } else {
                return modelFactory.getUpdateAccountResponse(response);
            }
        } catch (InvalidInputException e) {
            return new UpdateAccountDetailsResponse(HttpStatusCode.ImplementationError, "Wrong input");
        } catch (AuthenticationException e) {
            return new UpdateAccountDetailsResponse(HttpStatusCode.Unauthorized, "No auth");
        }
    }

    @Override
    public GetRegisteredBagTagsResponse getRegisteredBagTags() {
        try {
            // Uses the same token check, send, status check and single resend as updateAccount.
            // Every error path passes null as the second constructor argument.
            checkAccessTokenAndRefreshTokensIfNeeded();
            BaseRequest request = modelFactory.getRegisteredBagTagsRequest();
            BridaViaHTTPResponse response = communicator.sendRequest(request);
            requestAuthenticationStatus status = checkResponseAuthenticationStatus(response, false);
            boolean wasRefreshed = false;
            if (status == requestAuthenticationStatus.REFRESHED_TOKEN) {
                wasRefreshed = true;
                response = communicator.sendRequest(modelFactory.getRegisteredBagTagsRequest());
            }
            status = checkResponseAuthenticationStatus(response, wasRefreshed);
            // The message differs by cause: "No Auth" for a rejected response and "Auth issue" for
            // a thrown AuthenticationException. Both carry Unauthorized.
            if(status == requestAuthenticationStatus.UNAUTHORIZED) {
                return new GetRegisteredBagTagsResponse(HttpStatusCode.Unauthorized, null, "No Auth");
            } else {
                return modelFactory.getRegisteredBagTagsResponse(response);
            }
        } catch (InvalidInputException e) {
            return new GetRegisteredBagTagsResponse(HttpStatusCode.ImplementationError, null, "Input Error");
        } catch (AuthenticationException e) {
            return new GetRegisteredBagTagsResponse(HttpStatusCode.Unauthorized, null, "Auth issue");
        }
    }

    @Override
    public GetAccountDetailsResponse getAccountDetails() {
        try {
            // Follows the updateAccount pattern. The request takes no arguments, so the resend
            // simply builds it again.
            checkAccessTokenAndRefreshTokensIfNeeded();
            BaseRequest request = modelFactory.getAccountDetailsRequest();
            BridaViaHTTPResponse response = communicator.sendRequest(request);
            requestAuthenticationStatus status = checkResponseAuthenticationStatus(response, false);
            boolean wasRefreshed = false;
            if (status == requestAuthenticationStatus.REFRESHED_TOKEN) {
                wasRefreshed = true;
                response = communicator.sendRequest(modelFactory.getAccountDetailsRequest());
            }
            status = checkResponseAuthenticationStatus(response, wasRefreshed);
            if(status == requestAuthenticationStatus.UNAUTHORIZED) {
                return new GetAccountDetailsResponse(HttpStatusCode.Unauthorized, null, "No Auth");
            } else {
                return modelFactory.getAccountDetailsResponse(response);
            }
        } catch (InvalidInputException e) {
            return new GetAccountDetailsResponse(HttpStatusCode.ImplementationError, null, "Input Error");
        } catch (AuthenticationException e) {
            return new GetAccountDetailsResponse(HttpStatusCode.Unauthorized, null, "Auth issue");
        }
    }

    @Override
    public ResetPasswordResponse resetPassword(String encryptedEmail) {
        try {
            BaseRequest request = modelFactory.getResetPasswordRequest(encryptedEmail);
            BridaViaHTTPResponse response = communicator.sendRequest(request);
            return modelFactory.getResetPasswordResponse(response);
        } catch (InvalidInputException e) {
            return new ResetPasswordResponse(HttpStatusCode.BadRequest, "Invalid input");
        }
    }

    @Override
    public ChangePasswordResponse changePassword(String password, String validationKey) {
        try {
            // Uses the validationKey argument, with no stored-token check. Invalid input gives
            // BadRequest.
            BaseRequest request = modelFactory.getChangePasswordRequest(password, validationKey);
            BridaViaHTTPResponse response = communicator.sendRequest(request);
            return modelFactory.getChangePasswordResponse(response);
        } catch (InvalidInputException e) {
            return new ChangePasswordResponse(HttpStatusCode.BadRequest, "Invalid input");
        }
    }

    @Override
    public VerifyAccountResponse verifyAccount(String code) {
        try {
            // Sent without a token check. Invalid input gives BadRequest.
            BaseRequest request = modelFactory.getVerifyAccountRequest(code);
            BridaViaHTTPResponse response = communicator.sendRequest(request);
            return modelFactory.getVerifyAccountResponse(response);
        } catch (InvalidInputException e) {
            return new VerifyAccountResponse(HttpStatusCode.BadRequest, "Invalid input");
        }
    }

    @Override
    public GetImagesResponse getImages(ImageRequestObject[] ids) {
        try {
            checkAccessTokenAndRefreshTokensIfNeeded();
            // The same ids array is used to rebuild the request on resend, so both sends ask for
            // the same images as long as the array is left unchanged.
            BaseRequest request = modelFactory.getImagesRequest(ids);
            BridaViaHTTPResponse response = communicator.sendRequest(request);
            requestAuthenticationStatus status = checkResponseAuthenticationStatus(response, false);
            boolean wasRefreshed = false;
            if (status == requestAuthenticationStatus.REFRESHED_TOKEN) {
                wasRefreshed = true;
                response = communicator.sendRequest(modelFactory.getImagesRequest(ids));
            }
            status = checkResponseAuthenticationStatus(response, wasRefreshed);
            if(status == requestAuthenticationStatus.UNAUTHORIZED) {
                return new GetImagesResponse(HttpStatusCode.Unauthorized, "No Auth");
            } else {
                return modelFactory.getImagesResponse(response);
            }
        } catch (InvalidInputException e) {
            return new GetImagesResponse(HttpStatusCode.ImplementationError, "Input Error");
        } catch (AuthenticationException e) {
            return new GetImagesResponse(HttpStatusCode.Unauthorized, "Auth issue");
        }
    }

    @Override
    public GetTripsResponse getTrips(String[] pnrs) {
        try {
            checkAccessTokenAndRefreshTokensIfNeeded();
            // As with getImages, the pnrs array is reused for the resend. Error paths pass null as
            // the second constructor argument.
            BaseRequest request = modelFactory.getTripsRequest(pnrs);
            BridaViaHTTPResponse response = communicator.sendRequest(request);
            requestAuthenticationStatus status = checkResponseAuthenticationStatus(response, false);
            boolean wasRefreshed = false;
            if (status == requestAuthenticationStatus.REFRESHED_TOKEN) {
                wasRefreshed = true;
                response = communicator.sendRequest(modelFactory.getTripsRequest(pnrs));
            }
            status = checkResponseAuthenticationStatus(response, wasRefreshed);
            if(status == requestAuthenticationStatus.UNAUTHORIZED) {
                return new GetTripsResponse(HttpStatusCode.Unauthorized, null, "No Auth");
            } else {
                return modelFactory.getTripsResponse(response);
            }
        } catch (InvalidInputException e) {
            return new GetTripsResponse(HttpStatusCode.ImplementationError, null, "Input Error");
        } catch (AuthenticationException e) {
            return new GetTripsResponse(HttpStatusCode.Unauthorized, null, "Auth issue");
        }
    }
}
