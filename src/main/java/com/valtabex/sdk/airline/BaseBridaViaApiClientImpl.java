/*
 * Hardware-independent client that builds requests with the superclass's modelFactory, sends them
 * through its communicator and turns the HTTP replies into response objects. Each network method
 * first checks the access token and refreshes it if needed. It then sends the request and resends
 * the same request once if the authentication check reports a refreshed token. An authentication
 * failure or invalid input becomes an error response instead of an exception. Registration,
 * deregistration, signed-data signing and verification always throw IllegalAccessException, so a
 * hardware-specific subclass must override them.
 */
package com.valtabex.sdk.airline;

import com.valtabex.sdk.airline.backend.helpers.HttpStatusCode;
import com.valtabex.sdk.airline.backend.model.base.BridaViaDeregistrationResponse;
import com.valtabex.sdk.airline.backend.model.base.BridaViaHTTPResponse;
import com.valtabex.sdk.airline.backend.model.base.BridaViaRegistrationResponse;
import com.valtabex.sdk.airline.backend.model.base.BaseRequest;
import com.valtabex.sdk.airline.backend.model.base.IATADataResponse;
import com.valtabex.sdk.airline.backend.model.base.IATAPreviewResponse;
import com.valtabex.sdk.airline.backend.model.base.IATAVerifyResponse;
import com.valtabex.sdk.airline.exception.AuthenticationException;
import com.valtabex.sdk.airline.exception.InvalidInputException;

/*
    Hardware independent client. Operations that depend on the tag hardware throw an IllegalAccessException
    and have to be provided by a hardware specific client implementation.
 */
class BaseBridaViaApiClientImpl extends BaseApiClientImpl implements BridaViaApiClient {
    /**
     * Only hands the settings to BaseApiClientImpl, and this class keeps no state of its own.
     */
    BaseBridaViaApiClientImpl(SecureSettings settings) {
        super(settings);
    }

    @Override
    public BridaViaRegistrationResponse registerBridaVia(BaseBridaVia baseBridaVia, byte[] secureChallenge, String scannedBarcode) throws IllegalAccessException {
        // Always throws a checked exception, so a caller that uses this class directly must handle
        // IllegalAccessException.
        throw new IllegalAccessException("This should be handled in a hardware specific client implementation.");
    }

    @Override
    public BridaViaDeregistrationResponse deregisterBridaVia(BaseBridaVia baseBridaVia, byte[] secureChallenge) throws IllegalAccessException {
        throw new IllegalAccessException("This should be handled in a hardware specific client implementation.");
    }

    @Override
    public IATAPreviewResponse getPreviewUnsigned(IATATagData iataTagData) {
        try {
            // The token check runs before the request is built, so the first send already uses a
            // current token. An AuthenticationException raised here lands in the second catch and
            // becomes an Unauthorized response carrying the exception's message.
            checkAccessTokenAndRefreshTokensIfNeeded();

            BaseRequest baseRequest = modelFactory.getIATAPreviewRequestUnsigned(iataTagData);

            BridaViaHTTPResponse bridaViaHTTPResponse = communicator.sendRequest(baseRequest);
            /*
                Possible authentication failure
             */
            boolean secondAttempt = false;
            // The first check passes false for the first attempt. A REFRESHED_TOKEN result resends
            // the same baseRequest object exactly once, and there is no loop, so at most two
            // requests go out per call.
            if (checkResponseAuthenticationStatus(bridaViaHTTPResponse, false) ==  requestAuthenticationStatus.REFRESHED_TOKEN) {
                secondAttempt = true;
                bridaViaHTTPResponse = communicator.sendRequest(baseRequest);
            }
            // This check runs on the reply in hand. After a resend it is the second reply with
            // secondAttempt true. Without a resend it is the first reply checked again with false.
            // An UNAUTHORIZED result returns a response with a null body instead of parsing the
            // reply.
            if (checkResponseAuthenticationStatus(bridaViaHTTPResponse, secondAttempt) == requestAuthenticationStatus.UNAUTHORIZED) {
                return new IATAPreviewResponse(HttpStatusCode.Unauthorized, null, "Unauthorized");
            }

            return modelFactory.getIATAPreviewResponse(bridaViaHTTPResponse);
        }
        catch (InvalidInputException issue) {
            // The exception's own message is dropped. Every InvalidInputException surfaces as
            // ImplementationError with the fixed text "Invalid URL input".
            return new IATAPreviewResponse(HttpStatusCode.ImplementationError, null, "Invalid URL input");
        }
        catch (AuthenticationException unrecoverable) {
            return new IATAPreviewResponse(HttpStatusCode.Unauthorized, null, unrecoverable.getMessage());
        }
    }

    @Override
    public IATAPreviewResponse getPreviewSigned(String signedData) {
        try {
            checkAccessTokenAndRefreshTokensIfNeeded();

            // The flow matches the unsigned preview, but the request is built from an already
            // signed string rather than from tag data.
            BaseRequest baseRequest = modelFactory.getMpsBridaViaIATAPreviewRequest(signedData);
            BridaViaHTTPResponse bridaViaHTTPResponse = communicator.sendRequest(baseRequest);

            /*
                Possible authentication failure
             */
            boolean secondAttempt = false;
            if (checkResponseAuthenticationStatus(bridaViaHTTPResponse, false) ==  requestAuthenticationStatus.REFRESHED_TOKEN) {
                secondAttempt = true;
                bridaViaHTTPResponse = communicator.sendRequest(baseRequest);
            }
            if (checkResponseAuthenticationStatus(bridaViaHTTPResponse, secondAttempt) == requestAuthenticationStatus.UNAUTHORIZED) {
                return new IATAPreviewResponse(HttpStatusCode.Unauthorized, null, "Unauthorized");
            }

            // Both preview methods parse their reply with the same factory method, so signed and
            // unsigned previews share one response format.
            return modelFactory.getIATAPreviewResponse(bridaViaHTTPResponse);
        }
        catch (InvalidInputException issue) {
            return new IATAPreviewResponse(HttpStatusCode.ImplementationError, null, "Invalid URL input");
        }
        catch (AuthenticationException unrecoverable) {
            return new IATAPreviewResponse(HttpStatusCode.Unauthorized, null, unrecoverable.getMessage());
        }
    }

    @Override
    public IATADataResponse getSignedBridaViaUnsigned(IATATagData iataTagData, BaseBridaVia baseBridaVia, byte[] secureChallenge) {
        try {
            checkAccessTokenAndRefreshTokensIfNeeded();

            // baseBridaVia and its batteryLevel are dereferenced here. A null in either throws a
            // NullPointerException, which neither catch below handles, so it reaches the caller.
            // shortValue() narrows the level to a short.
            BaseRequest baseRequest = modelFactory.getIATADataRequestUnsigned(iataTagData, secureChallenge, baseBridaVia.uid, baseBridaVia.batteryLevel.shortValue(), baseBridaVia.firmwareVersion);
            BridaViaHTTPResponse bridaViaHTTPResponse = communicator.sendRequest(baseRequest);

            /*
                Possible authentication failure
             */
            boolean secondAttempt = false;
            if (checkResponseAuthenticationStatus(bridaViaHTTPResponse, false) ==  requestAuthenticationStatus.REFRESHED_TOKEN) {
                secondAttempt = true;
                bridaViaHTTPResponse = communicator.sendRequest(baseRequest);
            }
            if (checkResponseAuthenticationStatus(bridaViaHTTPResponse, secondAttempt) == requestAuthenticationStatus.UNAUTHORIZED) {
                // IATADataResponse gets no message text here. An unauthorized reply and a failed
                // token refresh both end as Unauthorized with a null body, so the caller cannot
                // tell them apart.
                return new IATADataResponse(HttpStatusCode.Unauthorized, null);
            }

            return modelFactory.getIATADataResponse(bridaViaHTTPResponse);
        }
        catch (InvalidInputException issue) {
            // Invalid input shows up only as the ImplementationError status, with no text to say
            // which input failed.
            return new IATADataResponse(HttpStatusCode.ImplementationError, null);
        }
        catch (AuthenticationException unrecoverable) {
            return new IATADataResponse(HttpStatusCode.Unauthorized, null);
        }
    }

    @Override
    public IATADataResponse testBridaVia(byte[] secureChallenge, BaseBridaVia baseBridaVia) {
        try {
            checkAccessTokenAndRefreshTokensIfNeeded();

            // As in getSignedBridaViaUnsigned, a null baseBridaVia or batteryLevel throws a
            // NullPointerException that the catches below do not handle. The request takes the
            // challenge and tag details but no IATA tag data.
            BaseRequest baseRequest = modelFactory.getMpsBridaViaTestRequest(secureChallenge, baseBridaVia.uid, baseBridaVia.batteryLevel.shortValue(), baseBridaVia.firmwareVersion);
            BridaViaHTTPResponse bridaViaHTTPResponse = communicator.sendRequest(baseRequest);

            /*
                Possible authentication failure
             */
            boolean secondAttempt = false;
            if (checkResponseAuthenticationStatus(bridaViaHTTPResponse, false) ==  requestAuthenticationStatus.REFRESHED_TOKEN) {
                secondAttempt = true;
                bridaViaHTTPResponse = communicator.sendRequest(baseRequest);
            }
            if (checkResponseAuthenticationStatus(bridaViaHTTPResponse, secondAttempt) == requestAuthenticationStatus.UNAUTHORIZED) {
                return new IATADataResponse(HttpStatusCode.Unauthorized, null);
            }

            // The reply is parsed by getTestBridaViaResponse, not getIATADataResponse. The failure
            // paths still build the same IATADataResponse objects as the data request.
            return modelFactory.getTestBridaViaResponse(bridaViaHTTPResponse);
        }
        catch (InvalidInputException issue) {
            return new IATADataResponse(HttpStatusCode.ImplementationError, null);
        }
        catch (AuthenticationException unrecoverable) {
            return new IATADataResponse(HttpStatusCode.Unauthorized, null);
        }
    }

    @Override
    public IATADataResponse getSignedBridaViaSigned(String signedData, BaseBridaVia baseBridaVia, byte[] secureChallenge) throws IllegalAccessException {
        // Always throws, so signing pre-signed data needs a hardware-specific override.
        throw new IllegalAccessException("This should be handled in a hardware specific client implementation.");
    }

    @Override
    public IATAVerifyResponse verifyBridaViaResponse(BaseBridaVia baseBridaVia, byte[] secureChallenge) throws IllegalAccessException {
        // Always throws, so verifying a tag's response also has to come from a hardware-specific
        // subclass.
        throw new IllegalAccessException("This should be handled in a hardware specific client implementation.");
    }
}
