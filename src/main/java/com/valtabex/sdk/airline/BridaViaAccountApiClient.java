/*
 * Declares the account operations offered to the rest of the SDK: session state (login check,
 * expiry date, credential refresh, logout), registration, verification, password reset and change,
 * and fetching account details, registered bag tags, images and trips. No method declares a
 * checked exception, so implementations must report failures through the returned response objects
 * or unchecked exceptions.
 */
package com.valtabex.sdk.airline;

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

import java.util.Date;

interface BridaViaAccountApiClient {
    boolean isLoggedIn();

    RefreshCredentialsResponse refreshCredentials();

    Date loginExpirationDate();

    LoginResponse login(String email, String password);

    void logout();

    /**
     * Argument order differs between the two calls: here the password comes second, while
     * updateAccount takes it last.
     */
    RegisterAccountResponse registerAccount(String email, String password, String firstName, String lastName);

    UpdateAccountDetailsResponse updateAccount(String email, String firstName, String lastName, String password);

    GetRegisteredBagTagsResponse getRegisteredBagTags();

    GetAccountDetailsResponse getAccountDetails();

    ResetPasswordResponse resetPassword(String email);

    ChangePasswordResponse changePassword(String password, String validationKey);

    VerifyAccountResponse verifyAccount(String code);

    /**
     * Images are requested with ImageRequestObject entries and trips with plain strings.
     */
    GetImagesResponse getImages(ImageRequestObject[] ids);

    GetTripsResponse getTrips(String[] pnrs);
}
