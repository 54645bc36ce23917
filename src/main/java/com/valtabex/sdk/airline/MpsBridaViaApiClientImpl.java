/*
 * Sends a DS BridaVia device's four tag calls to the backend and turns each reply into its
 * response object. Every method runs the same sequence. It makes sure the access token is current,
 * builds the request with modelFactory from the tag's uid, battery level and firmware version, and
 * sends it with communicator. It resends once if the reply check reports a refreshed token, and
 * gives an Unauthorized response if the check then reports UNAUTHORIZED. modelFactory and
 * communicator are inherited from BaseBridaViaApiClientImpl; only the factory methods and the
 * response types differ between the methods.
 */
package com.valtabex.sdk.airline;

import com.valtabex.sdk.airline.backend.helpers.HttpStatusCode;
import com.valtabex.sdk.airline.backend.model.base.BridaViaDeregistrationResponse;
import com.valtabex.sdk.airline.backend.model.base.BridaViaHTTPResponse;
import com.valtabex.sdk.airline.backend.model.base.BridaViaRegistrationResponse;
import com.valtabex.sdk.airline.backend.model.base.BaseRequest;
import com.valtabex.sdk.airline.backend.model.base.IATADataResponse;
import com.valtabex.sdk.airline.backend.model.base.IATAVerifyResponse;
import com.valtabex.sdk.airline.exception.AuthenticationException;
import com.valtabex.sdk.airline.exception.InvalidInputException;

/**
 * Backend calls for DS BridaVia devices, on the MpsBridaVia route. Every call follows the same steps
 * as the other models' clients; the test call and the previews of the base client already use this
 * route.
 */
class MpsBridaViaApiClientImpl extends BaseBridaViaApiClientImpl {

    // region Setup

    public MpsBridaViaApiClientImpl(SecureSettings secureSettings) {
        super(secureSettings);
    }

    // endregion

    // region Public Methods

    /**
     * Register a bag tag
     */
    @Override
    public BridaViaRegistrationResponse registerBridaVia(
        BaseBridaVia tag, byte[] key, String scannedBarcode) {
        try {
            // Runs before the request is built, so an AuthenticationException raised here reaches
            // the catch below and gives Unauthorized without anything being sent.
            checkAccessTokenAndRefreshTokensIfNeeded();

            // Try to send request
            BaseRequest request =
                modelFactory.getMpsBridaViaRegistrationRequest(
                    tag.uid, tag.batteryLevel.shortValue(), tag.firmwareVersion, scannedBarcode, key);
            // tag.batteryLevel is narrowed with shortValue() when the request above is built, so
            // it must not be null: the NullPointerException that would follow is caught by neither
            // handler.
            BridaViaHTTPResponse response = communicator.sendRequest(request);

            // Starts false so the first check is told no refresh has happened yet in this call; it
            // becomes true only with the single resend below, so a call sends the request at most
            // twice.
            boolean tokenRefreshed = false;
            if (checkResponseAuthenticationStatus(response, tokenRefreshed)
                == requestAuthenticationStatus.REFRESHED_TOKEN) {
                tokenRefreshed = true;
                // The same request object is sent again, and its reply replaces the first, so the
                // check and the parsing below only see the second reply.
                response = communicator.sendRequest(request);
            }

            // Checks whichever reply is current: the first one when no refresh happened, else the
            // resent one, now with tokenRefreshed true.
            if (checkResponseAuthenticationStatus(response, tokenRefreshed)
                == requestAuthenticationStatus.UNAUTHORIZED) {
                return new BridaViaRegistrationResponse(HttpStatusCode.Unauthorized, null);
            }

            // Any status other than UNAUTHORIZED, error replies included, is left to the factory
            // to turn into the registration response.
            return modelFactory.getBridaViaRegistrationResponse(response);
        } catch (InvalidInputException e) {
            // An InvalidInputException from any step in the try becomes ImplementationError with
            // null as the second argument, instead of reaching the caller.
            return new BridaViaRegistrationResponse(HttpStatusCode.ImplementationError, null);
        } catch (AuthenticationException e) {
            // Covers an AuthenticationException from any step, giving the same result as the
            // explicit UNAUTHORIZED return above.
            return new BridaViaRegistrationResponse(HttpStatusCode.Unauthorized, null);
        }
    }

    /**
     * Deregister bag tag
     */
    @Override
    public BridaViaDeregistrationResponse deregisterBridaVia(BaseBridaVia tag, byte[] key) {
        // Same flow as registerBridaVia, without a barcode.
        try {
            checkAccessTokenAndRefreshTokensIfNeeded();

            // Try to send request
            BaseRequest request =
                modelFactory.getMpsBridaViaDeregistrationRequest(
                    tag.uid, tag.batteryLevel.shortValue(), tag.firmwareVersion, key);
            // tag.batteryLevel must be non-null here too, for the shortValue() call in the request
            // built above.
            BridaViaHTTPResponse response = communicator.sendRequest(request);

            boolean tokenRefreshed = false;
            if (checkResponseAuthenticationStatus(response, tokenRefreshed)
                == requestAuthenticationStatus.REFRESHED_TOKEN) {
                tokenRefreshed = true;
                response = communicator.sendRequest(request);
            }

            if (checkResponseAuthenticationStatus(response, tokenRefreshed)
                == requestAuthenticationStatus.UNAUTHORIZED) {
                return new BridaViaDeregistrationResponse(HttpStatusCode.Unauthorized, null);
            }

            return modelFactory.getBridaViaDeregistrationResponse(response);
        } catch (InvalidInputException e) {
            return new BridaViaDeregistrationResponse(HttpStatusCode.ImplementationError, null);
        } catch (AuthenticationException e) {
            return new BridaViaDeregistrationResponse(HttpStatusCode.Unauthorized, null);
        }
    }

    /**
     * Same flow as registerBridaVia, sending the signed data and key with
     * the tag fields.
     */
    @Override
    public IATADataResponse getSignedBridaViaSigned(
        String signedData, BaseBridaVia tag, byte[] key) {
        try {
            checkAccessTokenAndRefreshTokensIfNeeded();

            // Try to send request
            BaseRequest request =
                modelFactory.getMpsBridaViaIATADataRequest(
                    signedData,
                    key,
                    tag.uid,
                    tag.batteryLevel.shortValue(),
                    tag.firmwareVersion);
            // The IATA data factory takes the signed data and key ahead of the tag fields, while
            // the registration factories take the key last; keep that order when changing the
            // call.
            BridaViaHTTPResponse response = communicator.sendRequest(request);

            boolean tokenRefreshed = false;
            if (checkResponseAuthenticationStatus(response, tokenRefreshed)
                == requestAuthenticationStatus.REFRESHED_TOKEN) {
                tokenRefreshed = true;
                response = communicator.sendRequest(request);
            }

            if (checkResponseAuthenticationStatus(response, tokenRefreshed)
                == requestAuthenticationStatus.UNAUTHORIZED) {
                return new IATADataResponse(HttpStatusCode.Unauthorized, null);
            }

            return modelFactory.getIATADataResponse(response);
        } catch (InvalidInputException e) {
            return new IATADataResponse(HttpStatusCode.ImplementationError, null);
        } catch (AuthenticationException e) {
            return new IATADataResponse(HttpStatusCode.Unauthorized, null);
        }
    }

    /**
     * Sends the tag's raw reply for confirmation; the factory takes rawResponse first and no key.
     * IATAVerifyResponse holds only a status, so each failure path below builds it from the status
     * code alone.
     */
    @Override
    public IATAVerifyResponse verifyBridaViaResponse(BaseBridaVia tag, byte[] rawResponse) {
        try {
            checkAccessTokenAndRefreshTokensIfNeeded();

            // Try to send request
            BaseRequest request =
                modelFactory.getMpsBridaViaIATAVerifyRequest(
                    rawResponse, tag.uid, tag.batteryLevel.shortValue(), tag.firmwareVersion);
            BridaViaHTTPResponse response = communicator.sendRequest(request);

            boolean tokenRefreshed = false;
            if (checkResponseAuthenticationStatus(response, tokenRefreshed)
                == requestAuthenticationStatus.REFRESHED_TOKEN) {
                tokenRefreshed = true;
                response = communicator.sendRequest(request);
            }

            if (checkResponseAuthenticationStatus(response, tokenRefreshed)
                == requestAuthenticationStatus.UNAUTHORIZED) {
                return new IATAVerifyResponse(HttpStatusCode.Unauthorized);
            }

            return modelFactory.getIATAVerifyResponse(response);
        } catch (InvalidInputException e) {
            return new IATAVerifyResponse(HttpStatusCode.ImplementationError);
        } catch (AuthenticationException e) {
            return new IATAVerifyResponse(HttpStatusCode.Unauthorized);
        }
    }

    // endregion
}
