/*
 * Turns caller arguments into request objects and raw HTTP replies into typed response objects,
 * all through one shared instance with no state of its own. Most request builders hand their
 * arguments straight to one request constructor and add no checks. The response readers share four
 * private helpers: okJSON yields a body only for a 200 reply, failedStatus decides the status of
 * any failure, errorMessage pulls the backend's text, and storeTokens reads and saves a token set.
 * So a 200 reply that is missing a needed field is reported as Error, not as Ok.
 */
package com.valtabex.sdk.airline.backend.model;

import android.graphics.BitmapFactory;
import android.util.Base64;

import com.valtabex.sdk.airline.IATATagData;
import com.valtabex.sdk.airline.SecureDroidSettings;
import com.valtabex.sdk.airline.backend.helpers.HttpStatusCode;
import com.valtabex.sdk.airline.backend.model.account.AccessTokenRefreshRequest;
import com.valtabex.sdk.airline.backend.model.account.ChangePasswordRequest;
import com.valtabex.sdk.airline.backend.model.account.ChangePasswordResponse;
import com.valtabex.sdk.airline.backend.model.account.GetAccountDetailsRequest;
import com.valtabex.sdk.airline.backend.model.account.GetAccountDetailsResponse;
import com.valtabex.sdk.airline.backend.model.account.GetImagesRequest;
import com.valtabex.sdk.airline.backend.model.account.GetImagesResponse;
import com.valtabex.sdk.airline.backend.model.account.GetRegisteredBagTagsRequest;
import com.valtabex.sdk.airline.backend.model.account.GetRegisteredBagTagsResponse;
import com.valtabex.sdk.airline.backend.model.account.GetTripsRequest;
import com.valtabex.sdk.airline.backend.model.account.GetTripsResponse;
import com.valtabex.sdk.airline.backend.model.account.ImageRequestObject;
import com.valtabex.sdk.airline.backend.model.account.LoginRequest;
import com.valtabex.sdk.airline.backend.model.account.LoginResponse;
import com.valtabex.sdk.airline.backend.model.account.RefreshCredentialsRequest;
import com.valtabex.sdk.airline.backend.model.account.RefreshCredentialsResponse;
import com.valtabex.sdk.airline.backend.model.account.RegisterAccountRequest;
import com.valtabex.sdk.airline.backend.model.account.RegisterAccountResponse;
import com.valtabex.sdk.airline.backend.model.account.ResetPasswordRequest;
import com.valtabex.sdk.airline.backend.model.account.ResetPasswordResponse;
import com.valtabex.sdk.airline.backend.model.account.UpdateAccountDetailsRequest;
import com.valtabex.sdk.airline.backend.model.account.UpdateAccountDetailsResponse;
import com.valtabex.sdk.airline.backend.model.account.VerifyAccountResponse;
import com.valtabex.sdk.airline.backend.model.account.VerifyEmailRequest;
import com.valtabex.sdk.airline.backend.model.bagtagone.BridaViaOneDeregistrationRequest;
import com.valtabex.sdk.airline.backend.model.bagtagone.BridaViaOneIATADataRequest;
import com.valtabex.sdk.airline.backend.model.bagtagone.BridaViaOneIATAVerifyRequest;
import com.valtabex.sdk.airline.backend.model.bagtagone.BridaViaOneRegistrationRequest;
import com.valtabex.sdk.airline.backend.model.bagtagone.BridaViaOneTestRequest;
import com.valtabex.sdk.airline.backend.model.base.BaseRequest;
import com.valtabex.sdk.airline.backend.model.base.BridaViaDeregistrationResponse;
import com.valtabex.sdk.airline.backend.model.base.BridaViaHTTPResponse;
import com.valtabex.sdk.airline.backend.model.base.BridaViaRegistrationResponse;
import com.valtabex.sdk.airline.backend.model.base.IATADataResponse;
import com.valtabex.sdk.airline.backend.model.base.IATAPreviewResponse;
import com.valtabex.sdk.airline.backend.model.base.IATAVerifyResponse;
import com.valtabex.sdk.airline.backend.model.mpsbagtag.MpsBridaViaDeregistrationRequest;
import com.valtabex.sdk.airline.backend.model.mpsbagtag.MpsBridaViaIATADataRequest;
import com.valtabex.sdk.airline.backend.model.mpsbagtag.MpsBridaViaIATAPreviewRequest;
import com.valtabex.sdk.airline.backend.model.mpsbagtag.MpsBridaViaIATAVerifyRequest;
import com.valtabex.sdk.airline.backend.model.mpsbagtag.MpsBridaViaRegistrationRequest;
import com.valtabex.sdk.airline.backend.model.mpsbagtag.MpsBridaViaTestRequest;
import com.valtabex.sdk.airline.backend.model.mpsbagtag.MpsBridaViaUnsignedIATADataRequest;
import com.valtabex.sdk.airline.backend.model.mpsbagtag.MpsBridaViaUnsignedIATAPreviewRequest;
import com.valtabex.sdk.airline.backend.model.onebagtag.OneBridaViaDeregistrationRequest;
import com.valtabex.sdk.airline.backend.model.onebagtag.OneBridaViaIATADataRequest;
import com.valtabex.sdk.airline.backend.model.onebagtag.OneBridaViaIATAVerifyRequest;
import com.valtabex.sdk.airline.backend.model.onebagtag.OneBridaViaRegistrationRequest;
import com.valtabex.sdk.airline.backend.model.onebagtag.OneBridaViaTestRequest;
import com.valtabex.sdk.airline.exception.InvalidInputException;
import com.valtabex.sdk.airline.helpers.DateUtils;
import com.valtabex.sdk.airline.helpers.LH;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the request objects the API clients send and reads the backend's JSON replies into
 * response objects. An error reply becomes a response with the reply's status and the backend's
 * "error" text. Token replies ({"access_token", "expires_in" seconds, "refresh_token"}) to login,
 * account registration and refresh are stored in SecureDroidSettings.
 */
public class ModelFactory {
    /**
     * Created when the class loads; with no instance fields, this one object serves every caller.
     */
    private static final ModelFactory instance = new ModelFactory();

    public static ModelFactory getInstance() {
        return instance;
    }

    /**
     * Private, so getInstance is the only way to reach the factory.
     */
    private ModelFactory() {
    }

    // region Account requests

    public BaseRequest getLoginRequest(String username, String password) throws InvalidInputException {
        // Any InvalidInputException comes from the request constructor and passes through
        // unchanged, as in every plain builder below.
        return new LoginRequest(username, password);
    }

    /**
     * Takes the same single argument as getRefreshCredentialsRequest but builds a different
     * request class; the caller chooses which one.
     */
    public BaseRequest getAccessTokenRefreshRequest(String refreshToken) throws InvalidInputException {
        return new AccessTokenRefreshRequest(refreshToken);
    }

    public BaseRequest getRefreshCredentialsRequest(String refreshToken) throws InvalidInputException {
        return new RefreshCredentialsRequest(refreshToken);
    }

    public BaseRequest getRegisterAccountRequest(String username, String password, String firstname, String lastname) throws InvalidInputException {
        return new RegisterAccountRequest(username, password, firstname, lastname);
    }

    public BaseRequest getUpdateAccountRequest(String email, String firstName, String lastName, String password) throws InvalidInputException {
        return new UpdateAccountDetailsRequest(email, firstName, lastName, password);
    }

    public BaseRequest getRegisteredBagTagsRequest() throws InvalidInputException {
        return new GetRegisteredBagTagsRequest();
    }

    public BaseRequest getAccountDetailsRequest() throws InvalidInputException {
        return new GetAccountDetailsRequest();
    }

    public BaseRequest getResetPasswordRequest(String email) throws InvalidInputException {
        return new ResetPasswordRequest(email);
    }

    public BaseRequest getChangePasswordRequest(String password, String validationKey) throws InvalidInputException {
        return new ChangePasswordRequest(password, validationKey);
    }

    /**
     * Despite the method name, this builds a VerifyEmailRequest from the validation key.
     */
    public BaseRequest getVerifyAccountRequest(String validationKey) throws InvalidInputException {
        return new VerifyEmailRequest(validationKey);
    }

    public BaseRequest getImagesRequest(ImageRequestObject[] images) throws InvalidInputException {
        return new GetImagesRequest(images);
    }

    public BaseRequest getTripsRequest(String[] filter) throws InvalidInputException {
        return new GetTripsRequest(filter);
    }

    // endregion

    // region Bag tag requests. The device fields are not sent, except by the test requests.

    public BaseRequest getBridaViaOneRegistrationRequest(byte[] uid, short batteryLevel, String firmwareVersion, String scannedBarcode, byte[] sessionData) throws InvalidInputException {
        // The BridaViaOne, OneBridaVia and Mps families have parallel builders with identical
        // signatures that differ only in the request class created, so a change to one family's
        // request usually needs the same change in the other two.
        return new BridaViaOneRegistrationRequest(scannedBarcode, sessionData);
    }

    public BaseRequest getBridaViaOneDeregistrationRequest(byte[] uid, short batteryLevel, String firmwareVersion, byte[] sessionData) throws InvalidInputException {
        return new BridaViaOneDeregistrationRequest(sessionData);
    }

    public BaseRequest getBridaViaOneTestRequest(byte[] sessionData, byte[] uid, short batteryLevel, String firmwareVersion) throws InvalidInputException {
        // Test builders take the session data first and keep all four device values, while the
        // registration builders take the device values first.
        return new BridaViaOneTestRequest(sessionData, uid, batteryLevel, firmwareVersion);
    }

    public BaseRequest getBridaViaOneIATADataRequest(String signedIataData, byte[] sessionData, byte[] uid, short batteryLevel, String firmwareVersion) throws InvalidInputException {
        return new BridaViaOneIATADataRequest(signedIataData, sessionData);
    }

    public BaseRequest getBridaViaOneIATAVerifyRequest(byte[] verifyData, byte[] uid, short batteryLevel, String firmwareVersion) throws InvalidInputException {
        return new BridaViaOneIATAVerifyRequest(verifyData);
    }

    public BaseRequest getOneBridaViaRegistrationRequest(byte[] uid, short batteryLevel, String firmwareVersion, String scannedBarcode, byte[] sessionData) throws InvalidInputException {
        return new OneBridaViaRegistrationRequest(scannedBarcode, sessionData);
    }

    public BaseRequest getOneBridaViaDeregistrationRequest(byte[] uid, short batteryLevel, String firmwareVersion, byte[] sessionData) throws InvalidInputException {
        return new OneBridaViaDeregistrationRequest(sessionData);
    }

    public BaseRequest getOneBridaViaTestRequest(byte[] sessionData, byte[] uid, short batteryLevel, String firmwareVersion) throws InvalidInputException {
        return new OneBridaViaTestRequest(sessionData, uid, batteryLevel, firmwareVersion);
    }

    public BaseRequest getOneBridaViaIATADataRequest(String signedIataData, byte[] sessionData, byte[] uid, short batteryLevel, String firmwareVersion) throws InvalidInputException {
        return new OneBridaViaIATADataRequest(signedIataData, sessionData);
    }

    public BaseRequest getOneBridaViaIATAVerifyRequest(byte[] verifyData, byte[] uid, short batteryLevel, String firmwareVersion) throws InvalidInputException {
        return new OneBridaViaIATAVerifyRequest(verifyData);
    }

    public BaseRequest getMpsBridaViaRegistrationRequest(byte[] uid, short batteryLevel, String firmwareVersion, String scannedBarcode, byte[] sessionData) throws InvalidInputException {
        return new MpsBridaViaRegistrationRequest(scannedBarcode, sessionData);
    }

    public BaseRequest getMpsBridaViaDeregistrationRequest(byte[] uid, short batteryLevel, String firmwareVersion, byte[] sessionData) throws InvalidInputException {
        return new MpsBridaViaDeregistrationRequest(sessionData);
    }

    public BaseRequest getMpsBridaViaTestRequest(byte[] sessionData, byte[] uid, short batteryLevel, String firmwareVersion) throws InvalidInputException {
        return new MpsBridaViaTestRequest(sessionData, uid, batteryLevel, firmwareVersion);
    }

    public BaseRequest getMpsBridaViaIATADataRequest(String signedIataData, byte[] sessionData, byte[] uid, short batteryLevel, String firmwareVersion) throws InvalidInputException {
        return new MpsBridaViaIATADataRequest(signedIataData, sessionData);
    }

    public BaseRequest getMpsBridaViaIATAVerifyRequest(byte[] verifyData, byte[] uid, short batteryLevel, String firmwareVersion) throws InvalidInputException {
        return new MpsBridaViaIATAVerifyRequest(verifyData);
    }

    public BaseRequest getMpsBridaViaIATAPreviewRequest(String signedIataData) throws InvalidInputException {
        // Preview building may fail in ways other than invalid input; this wrapper makes the
        // declared exception the only one callers see.
        try {
            return new MpsBridaViaIATAPreviewRequest(signedIataData);
        } catch (InvalidInputException e) {
            throw e;
        } catch (Exception e) {
            // Any other exception, checked or unchecked, becomes an InvalidInputException with the
            // same message, which may be null.
            throw new InvalidInputException(e.getMessage());
        }
    }

    public BaseRequest getIATAPreviewRequestUnsigned(IATATagData iataTagData) throws InvalidInputException {
        // The unsigned variants take IATATagData directly instead of signed text, so no signing
        // key is needed to build them.
        return new MpsBridaViaUnsignedIATAPreviewRequest(iataTagData);
    }

    public BaseRequest getIATADataRequestUnsigned(IATATagData iataTagData, byte[] sessionData, byte[] uid, short batteryLevel, String firmwareVersion) throws InvalidInputException {
        // As with the signed IATA data builders, only the tag data and the session data reach the
        // request.
        return new MpsBridaViaUnsignedIATADataRequest(iataTagData, sessionData);
    }

    // endregion

    // region Account responses

    public LoginResponse getLoginResponse(BridaViaHTTPResponse response) {
        // A null result covers both a non-200 reply and a 200 reply without a readable token set;
        // failedStatus then reports the reply's status or Error.
        String[] tokens = storeTokens(response);
        if (tokens == null) return new LoginResponse(false, failedStatus(response));
        // The array order is access token, expiry text, refresh token, which matches the order the
        // response constructor expects.
        return new LoginResponse(true, HttpStatusCode.Ok, tokens[0], tokens[1], tokens[2]);
    }

    public RefreshCredentialsResponse getRefreshCredentialsResponse(BridaViaHTTPResponse response) {
        String[] tokens = storeTokens(response);
        if (tokens == null) return new RefreshCredentialsResponse(false, failedStatus(response));
        return new RefreshCredentialsResponse(true, HttpStatusCode.Ok, tokens[0], tokens[1], tokens[2]);
    }

    public RegisterAccountResponse getRegisterAccountResponse(BridaViaHTTPResponse response) {
        // On success the tokens are stored, but none are passed on; the response carries only Ok
        // and no message.
        if (storeTokens(response) == null) return new RegisterAccountResponse(failedStatus(response), errorMessage(response));
        return new RegisterAccountResponse(HttpStatusCode.Ok, null);
    }

    public ChangePasswordResponse getChangePasswordResponse(BridaViaHTTPResponse response) {
        // Unlike login and refresh, this path reads the token set but does not store it in
        // SecureDroidSettings.
        try {
            if (response.getHttpStatusCode() == HttpStatusCode.Ok) {
                JSONObject json = response.getJSONObject();
                return new ChangePasswordResponse(HttpStatusCode.Ok, json.getString("access_token"),
                        expiryFromNow(json.getLong("expires_in")), json.getString("refresh_token"), null);
            }
        } catch (JSONException e) {
            LH.w(e);
            // Reached when a 200 body cannot be parsed or lacks access_token, expires_in or
            // refresh_token.
            return new ChangePasswordResponse(HttpStatusCode.Error, "Unreadable reply");
        }
        // Non-200 replies keep their own status, together with the backend's error text if it sent
        // any.
        return new ChangePasswordResponse(response.getHttpStatusCode(), errorMessage(response));
    }

    public ResetPasswordResponse getResetPasswordResponse(BridaViaHTTPResponse response) {
        // The status passes through unchanged; the message is null whenever the body has no
        // "error" key, including on success.
        return new ResetPasswordResponse(response.getHttpStatusCode(), errorMessage(response));
    }

    public VerifyAccountResponse getVerifyAccountResponse(BridaViaHTTPResponse response) {
        return new VerifyAccountResponse(response.getHttpStatusCode(), errorMessage(response));
    }

    public UpdateAccountDetailsResponse getUpdateAccountResponse(BridaViaHTTPResponse response) {
        return new UpdateAccountDetailsResponse(response.getHttpStatusCode(), errorMessage(response));
    }

    public GetAccountDetailsResponse getAccountDetailsResponse(BridaViaHTTPResponse response) {
        JSONObject json = okJSON(response);
        // On success json is the whole body and the message is normally null; a 200 reply with an
        // unreadable body gives Error and a null json.
        return new GetAccountDetailsResponse(json == null ? failedStatus(response) : HttpStatusCode.Ok, json, errorMessage(response));
    }

    public GetRegisteredBagTagsResponse getRegisteredBagTagsResponse(BridaViaHTTPResponse response) {
        JSONObject json = okJSON(response);
        return new GetRegisteredBagTagsResponse(json == null ? failedStatus(response) : HttpStatusCode.Ok, json, errorMessage(response));
    }

    public GetTripsResponse getTripsResponse(BridaViaHTTPResponse response) {
        JSONObject json = okJSON(response);
        if (json == null) return new GetTripsResponse(failedStatus(response), null, errorMessage(response));
        // optJSONArray returns null when "trips" is missing, so a success can carry a null trip
        // array.
        return new GetTripsResponse(HttpStatusCode.Ok, json.optJSONArray("trips"), null);
    }

    public GetImagesResponse getImagesResponse(BridaViaHTTPResponse response) {
        JSONObject json = okJSON(response);
        try {
            // getJSONArray throws when "images" is missing or not an array, so that case becomes
            // Error here, unlike a missing "trips" above.
            if (json != null) return new GetImagesResponse(HttpStatusCode.Ok, json.getJSONArray("images"), null);
        } catch (JSONException e) {
            LH.w(e);
            return new GetImagesResponse(HttpStatusCode.Error, "Unreadable reply");
        }
        return new GetImagesResponse(failedStatus(response), errorMessage(response));
    }

    // endregion

    // region Bag tag responses. A successful reply carries the tag frame as Base64 "data".

    public BridaViaRegistrationResponse getBridaViaRegistrationResponse(BridaViaHTTPResponse response) {
        // The status and decoded frame come from getIATADataResponse, so registration,
        // deregistration and test replies all follow its rules.
        IATADataResponse data = getIATADataResponse(response);
        return new BridaViaRegistrationResponse(data.statusCode, data.bridaViaData());
    }

    public BridaViaDeregistrationResponse getBridaViaDeregistrationResponse(BridaViaHTTPResponse response) {
        IATADataResponse data = getIATADataResponse(response);
        return new BridaViaDeregistrationResponse(data.statusCode, data.bridaViaData());
    }

    public IATADataResponse getIATADataResponse(BridaViaHTTPResponse response) {
        JSONObject json = okJSON(response);
        // A 200 reply without "data" is reported as Error through failedStatus, with no frame.
        if (json == null || !json.has("data")) return new IATADataResponse(failedStatus(response), null);
        return new IATADataResponse(HttpStatusCode.Ok, Base64.decode(json.optString("data"), Base64.DEFAULT));
    }

    public IATADataResponse getTestBridaViaResponse(BridaViaHTTPResponse response) {
        // Test replies have the same shape as IATA data replies, so they reuse the same reader.
        return getIATADataResponse(response);
    }

    public IATAVerifyResponse getIATAVerifyResponse(BridaViaHTTPResponse response) {
        // Only the status is used; the reply body is never read.
        return new IATAVerifyResponse(response.getHttpStatusCode());
    }

    /**
     * A successful reply carries the PNG as Base64 "image"; the Base64 text travels on as the
     * message, the callback's previewImageBase64.
     */
    public IATAPreviewResponse getIATAPreviewResponse(BridaViaHTTPResponse response) {
        JSONObject json = okJSON(response);
        if (json == null || !json.has("image")) return new IATAPreviewResponse(failedStatus(response), null, errorMessage(response));
        String image = json.optString("image");
        byte[] png = Base64.decode(image, Base64.DEFAULT);
        // BitmapFactory.decodeByteArray returns null for bytes it cannot decode as an image, so an
        // Ok preview may carry a null bitmap while still holding the Base64 text.
        return new IATAPreviewResponse(HttpStatusCode.Ok, BitmapFactory.decodeByteArray(png, 0, png.length), image);
    }

    // endregion

    /**
     * Stores the tokens of a successful token reply and returns access token, expiry date text and
     * refresh token, or null for any other reply.
     */
    private String[] storeTokens(BridaViaHTTPResponse response) {
        JSONObject json = okJSON(response);
        if (json == null) return null;
        try {
            // getString and getLong throw when a field is missing or expires_in is not a number,
            // so the settings are written only after all three fields have been read; a partial
            // reply leaves the stored tokens unchanged.
            String[] tokens = {json.getString("access_token"), expiryFromNow(json.getLong("expires_in")), json.getString("refresh_token")};
            // Saved before the response is built, so by the time the caller sees a success the new
            // tokens are already in place.
            SecureDroidSettings.getInstance().setAccessToken(tokens[0], tokens[1], tokens[2]);
            return tokens;
        } catch (JSONException e) {
            LH.w(e);
            return null;
        }
    }

    private String expiryFromNow(long seconds) {
        // Example: with expires_in 3600, the date is the current time plus 3,600,000 ms, formatted
        // by DateUtils. The long multiply avoids int overflow for large values.
        return DateUtils.dateToString(new Date(System.currentTimeMillis() + seconds * 1000));
    }

    /**
     * The reply body of a 200 reply, or null for any other reply or an unreadable body.
     */
    private JSONObject okJSON(BridaViaHTTPResponse response) {
        // The status is checked first, so the body of a non-200 reply is never parsed here.
        if (response.getHttpStatusCode() != HttpStatusCode.Ok) return null;
        try {
            return response.getJSONObject();
        } catch (JSONException e) {
            LH.w(e);
            return null;
        }
    }

    /**
     * The reply's own status, or Error for a 200 reply whose body could not be read.
     */
    private HttpStatusCode failedStatus(BridaViaHTTPResponse response) {
        // Example: a 401 reply gives 401. A 200 reply reaching this path, because its body was
        // unreadable or missing a field, gives Error, so a failure is never reported as Ok.
        return response.getHttpStatusCode() == HttpStatusCode.Ok ? HttpStatusCode.Error : response.getHttpStatusCode();
    }

    /**
     * The backend's "error" text, or null when the reply has none.
     */
    private String errorMessage(BridaViaHTTPResponse response) {
        try {
            // Parses the raw reply text on its own, separately from getJSONObject, so it works on
            // error replies too; a non-JSON body or a missing key gives null.
            return new JSONObject(response.getResponse().toString()).optString("error", null);
        } catch (JSONException e) {
            return null;
        }
    }
}
