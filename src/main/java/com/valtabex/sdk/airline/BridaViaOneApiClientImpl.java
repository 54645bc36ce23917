/*
 * Sends BridaVia One tag operations to the server: registration, deregistration, a test call, a
 * signed IATA data request and IATA verification. Each one builds its request with the inherited
 * modelFactory, sends it through the inherited communicator and parses the reply with the matching
 * factory method. Every request carries the tag's uid, battery level and firmware version together
 * with the caller's key. Nothing is stored between calls. Token checks and authentication status
 * handling come from the superclass.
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
 * Server client for BridaVia One tags. Every method follows one pattern: refresh tokens if due,
 * build the request, send it, resend once after a token refresh, then parse. Failures come back as
 * a status code in the response, never as a thrown InvalidInputException or
 * AuthenticationException.
 */
class BridaViaOneApiClientImpl extends BaseBridaViaApiClientImpl {

    /**
     * modelFactory, communicator and the token methods used below are not declared in this class;
     * they come from the superclass built with these settings.
     */
    public BridaViaOneApiClientImpl(SecureSettings secureSettings) {
        super(secureSettings);
    }

    @Override
    public BridaViaRegistrationResponse registerBridaVia(BaseBridaVia bridavia, byte[] key, String scannedBarcode) {
        BridaViaHTTPResponse bridaViaHTTPResponse;
        try {
            // If this call throws AuthenticationException, no request is built or sent and the
            // caller gets an Unauthorized response with no payload.
            checkAccessTokenAndRefreshTokensIfNeeded();
            // bridavia and its batteryLevel must be non-null. The level is narrowed to short, so
            // values outside -32768..32767 wrap, for example 70000 becomes 4464.
            BaseRequest bridaViaRegistrationRequest = modelFactory.getBridaViaOneRegistrationRequest(
                    bridavia.uid ,
                    bridavia.batteryLevel.shortValue() ,
                    bridavia.firmwareVersion ,
                    scannedBarcode,
                    key);

            // There is a single resend. If the retried response also reports REFRESHED_TOKEN, it
            // is not sent a third time. It falls through to the Unauthorized check and then to
            // parsing.
            boolean hasTokenBeenRefreshed = false;
            bridaViaHTTPResponse = communicator.sendRequest(bridaViaRegistrationRequest);
            // Only REFRESHED_TOKEN causes the same request object to be sent again; any other
            // status keeps the first response.
            if (checkResponseAuthenticationStatus(bridaViaHTTPResponse, hasTokenBeenRefreshed) == BaseApiClientImpl.requestAuthenticationStatus.REFRESHED_TOKEN) {
                hasTokenBeenRefreshed = true;
                bridaViaHTTPResponse = communicator.sendRequest(bridaViaRegistrationRequest);
            }

            // The status is checked again on whichever response is current, and the flag is true
            // only after a resend. UNAUTHORIZED returns a status-only response with a null
            // payload.
            if (checkResponseAuthenticationStatus(bridaViaHTTPResponse, hasTokenBeenRefreshed) == BaseApiClientImpl.requestAuthenticationStatus.UNAUTHORIZED) {
                return new BridaViaRegistrationResponse(HttpStatusCode.Unauthorized, null);
            }

            // Any other status goes to the factory parser unchanged, so non-authentication errors
            // are left to the parser to map.
            return modelFactory.getBridaViaRegistrationResponse(bridaViaHTTPResponse);

        } catch (InvalidInputException e) {
            // InvalidInputException from building, sending or parsing maps to ImplementationError.
            // Other exception types, such as a NullPointerException from a null bridavia or
            // batteryLevel, are not caught and reach the caller.
            return new BridaViaRegistrationResponse(HttpStatusCode.ImplementationError, null);

        } catch (AuthenticationException e) {
            return new BridaViaRegistrationResponse(HttpStatusCode.Unauthorized, null);
        }
    }

    @Override
    public BridaViaDeregistrationResponse deregisterBridaVia(BaseBridaVia bridavia, byte[] key) {
        BridaViaHTTPResponse bridaViaHTTPResponse;
        try {
            checkAccessTokenAndRefreshTokensIfNeeded();
            // Same token and retry sequence as registerBridaVia, without the barcode.
            BaseRequest baseRequest = modelFactory.getBridaViaOneDeregistrationRequest(bridavia.uid, bridavia.batteryLevel.shortValue(),
                    bridavia.firmwareVersion, key);

            boolean hasTokenBeenRefreshed = false;
            bridaViaHTTPResponse = communicator.sendRequest(baseRequest);
            if (checkResponseAuthenticationStatus(bridaViaHTTPResponse, hasTokenBeenRefreshed) == BaseApiClientImpl.requestAuthenticationStatus.REFRESHED_TOKEN) {
                hasTokenBeenRefreshed = true;
                bridaViaHTTPResponse = communicator.sendRequest(baseRequest);
            }

            if (checkResponseAuthenticationStatus(bridaViaHTTPResponse, hasTokenBeenRefreshed) == BaseApiClientImpl.requestAuthenticationStatus.UNAUTHORIZED) {
                return new BridaViaDeregistrationResponse(HttpStatusCode.Unauthorized, null);
            }

            return modelFactory.getBridaViaDeregistrationResponse(bridaViaHTTPResponse);

        } catch (InvalidInputException e) {
            return new BridaViaDeregistrationResponse(HttpStatusCode.ImplementationError, null);

        } catch (AuthenticationException e) {
            return new BridaViaDeregistrationResponse(HttpStatusCode.Unauthorized, null);
        }
    }

    @Override
    public IATADataResponse testBridaVia(byte[] key, BaseBridaVia bridaVia) {
        try {
            checkAccessTokenAndRefreshTokensIfNeeded();
            // The key comes first in this factory call but last in the registration call. Argument
            // order must match each factory method's own signature.
            BaseRequest testRequest = modelFactory.getBridaViaOneTestRequest(key ,
                    bridaVia.uid ,
                    bridaVia.batteryLevel.shortValue() ,
                    bridaVia.firmwareVersion);

            boolean hasTokenBeenRefreshed = false;
            BridaViaHTTPResponse bridaViaHTTPResponse = communicator.sendRequest(testRequest);
            if (checkResponseAuthenticationStatus(bridaViaHTTPResponse, hasTokenBeenRefreshed) == BaseApiClientImpl.requestAuthenticationStatus.REFRESHED_TOKEN) {
                hasTokenBeenRefreshed = true;
                bridaViaHTTPResponse = communicator.sendRequest(testRequest);
            }

            if (checkResponseAuthenticationStatus(bridaViaHTTPResponse, hasTokenBeenRefreshed) == BaseApiClientImpl.requestAuthenticationStatus.UNAUTHORIZED) {
                return new IATADataResponse(HttpStatusCode.Unauthorized ,null);
            }

            // The test result uses the same IATADataResponse type as the signed-data call, but it
            // is parsed by getTestBridaViaResponse.
            return modelFactory.getTestBridaViaResponse(bridaViaHTTPResponse);

        } catch (InvalidInputException e) {
            return new IATADataResponse(HttpStatusCode.ImplementationError ,null);

        } catch (AuthenticationException e) {
            return new IATADataResponse(HttpStatusCode.Unauthorized ,null);
        }
    }

    @Override
    public IATADataResponse getSignedBridaViaSigned(String signedData, BaseBridaVia bridaVia, byte[] key) {
        BridaViaHTTPResponse bridaViaHTTPResponse;
        try {
            checkAccessTokenAndRefreshTokensIfNeeded();
            // Same token and retry sequence; the signed data is sent alongside the tag's identity
            // fields.
            BaseRequest getIATADataRequest = modelFactory.getBridaViaOneIATADataRequest(signedData ,
                    key ,
                    bridaVia.uid ,
                    bridaVia.batteryLevel.shortValue() ,
                    bridaVia.firmwareVersion);

            boolean hasTokenBeenRefreshed = false;
            bridaViaHTTPResponse = communicator.sendRequest(getIATADataRequest);
            if (checkResponseAuthenticationStatus(bridaViaHTTPResponse, hasTokenBeenRefreshed) == BaseApiClientImpl.requestAuthenticationStatus.REFRESHED_TOKEN) {
                hasTokenBeenRefreshed = true;
                bridaViaHTTPResponse = communicator.sendRequest(getIATADataRequest);
            }

            if (checkResponseAuthenticationStatus(bridaViaHTTPResponse, hasTokenBeenRefreshed) == BaseApiClientImpl.requestAuthenticationStatus.UNAUTHORIZED) {
                return new IATADataResponse(HttpStatusCode.Unauthorized ,null);
            }

            // signedData goes into the request as passed. Failures come back in the same
            // IATADataResponse shape as testBridaVia, with a null payload.
            return modelFactory.getIATADataResponse(bridaViaHTTPResponse);

        } catch (InvalidInputException e) {
            return new IATADataResponse(HttpStatusCode.ImplementationError ,null);

        } catch (AuthenticationException e) {
            return new IATADataResponse(HttpStatusCode.Unauthorized ,null);
        }
    }

    @Override
    public IATAVerifyResponse verifyBridaViaResponse(BaseBridaVia bridaVia, byte[] key) {
        BridaViaHTTPResponse bridaViaHTTPResponse;
        try {
            checkAccessTokenAndRefreshTokensIfNeeded();
            BaseRequest iataVerifyRequest = modelFactory.getBridaViaOneIATAVerifyRequest(key ,
                    bridaVia.uid ,
                    bridaVia.batteryLevel.shortValue() ,
                    bridaVia.firmwareVersion);

            boolean hasTokenBeenRefreshed = false;
            bridaViaHTTPResponse = communicator.sendRequest(iataVerifyRequest);
            if (checkResponseAuthenticationStatus(bridaViaHTTPResponse, hasTokenBeenRefreshed) == BaseApiClientImpl.requestAuthenticationStatus.REFRESHED_TOKEN) {
                hasTokenBeenRefreshed = true;
                bridaViaHTTPResponse = communicator.sendRequest(iataVerifyRequest);
            }

            if (checkResponseAuthenticationStatus(bridaViaHTTPResponse, hasTokenBeenRefreshed) == BaseApiClientImpl.requestAuthenticationStatus.UNAUTHORIZED) {
                // IATAVerifyResponse carries only a status, so the Unauthorized and
                // ImplementationError results take no payload argument.
                return new IATAVerifyResponse(HttpStatusCode.Unauthorized);
            }

            return  modelFactory.getIATAVerifyResponse(bridaViaHTTPResponse);

        } catch (InvalidInputException e) {
            return new IATAVerifyResponse(HttpStatusCode.ImplementationError);

        } catch (AuthenticationException e) {
            return new IATAVerifyResponse(HttpStatusCode.Unauthorized);
        }
    }
}
