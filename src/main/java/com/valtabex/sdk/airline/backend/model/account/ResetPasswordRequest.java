/*
 * Builds a signed form for the identity server's /resetpassword endpoint holding the user's email
 * and an application link. The link comes from two static strings shared by all instances.
 * getEncodedBody builds the link, encodes both fields, hashes the body and sets the signing
 * header.
 */
package com.valtabex.sdk.airline.backend.model.account;

import android.util.Base64;

import com.valtabex.sdk.airline.SecureDroidSettings;
import com.valtabex.sdk.airline.backend.model.base.BaseRequest;
import com.valtabex.sdk.airline.exception.InvalidInputException;
import com.valtabex.sdk.airline.helpers.LH;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ResetPasswordRequest extends BaseRequest {

    /**
     * This is static and not final, so a change here affects the body of every instance built
     * afterwards.
     */
    private static String applink = "https://customerapp-api.example/androidlink?key={0}";
    private static String redirectPage = "https://test-customerappapi.example/applink/";
    private String email;

    public ResetPasswordRequest(String email) throws InvalidInputException {
        this.email = email;
        super.setTarget(SecureDroidSettings.getInstance().getIdentityServerHost(), "/resetpassword");
        super.setContentType("application/x-www-form-urlencoded");

        super.setAuthorizationHeader(SecureDroidSettings.getInstance().getIdentityServerAuthorization());
    }

    @Override
    public String getEncodedBody() {
        try {
            // The applink template, still holding its {0} placeholder, is Base64-encoded in
            // URL-safe form, on one line, and appended to redirectPage. The result is URL-encoded again in the
            // body.
            String encodedKey = String.format("%s%s", redirectPage, Base64.encodeToString(applink.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP));
            // The second encoding also escapes the characters of redirectPage and any '=' padding
            // from Base64: ':' becomes %3A, '/' becomes %2F and '=' becomes %3D.
            String body = String.format("email=%s&applink=%s", URLEncoder.encode(email, "UTF-8"), URLEncoder.encode(encodedKey, "UTF-8"));

            // The signing header is computed over this exact body, so it matches only after this
            // method has returned.
            super.setSigningHeader(SecureDroidSettings.getInstance().calculateHashForBody(body));
            return body;
        } catch (UnsupportedEncodingException e) {
            LH.e("Could not encode username or password");
            return null;
        }
    }
}
