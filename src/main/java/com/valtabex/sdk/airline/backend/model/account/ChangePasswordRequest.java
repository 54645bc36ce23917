/*
 * Builds a signed password-grant form posted to the identity server's /changepassword endpoint.
 * The constructor stores the new password and validation key without checks. getEncodedBody
 * encodes them, hashes the finished body and records the hash as the signing header before
 * returning the same string.
 */
package com.valtabex.sdk.airline.backend.model.account;

import com.valtabex.sdk.airline.SecureDroidSettings;
import com.valtabex.sdk.airline.backend.model.base.BaseRequest;
import com.valtabex.sdk.airline.exception.InvalidInputException;
import com.valtabex.sdk.airline.helpers.LH;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ChangePasswordRequest extends BaseRequest {
    private String password;
    private String validationKey;

    public ChangePasswordRequest(String password, String validationKey) throws InvalidInputException {
        this.password = password;
        this.validationKey = validationKey;
        super.setTarget(SecureDroidSettings.getInstance().getIdentityServerHost(), "/changepassword");
        super.setContentType("application/x-www-form-urlencoded");

        super.setAuthorizationHeader(SecureDroidSettings.getInstance().getIdentityServerAuthorization());
    }

    @Override
    public String getEncodedBody() {
        try {
            // The '+' signs stand for form-encoded spaces; this scope string is inserted as is,
            // not passed through URLEncoder, so authScope reaches the body unchanged.
            final String scope = "openid+ds-identity+" + authScope + "+offline_access";
            String body = String.format("grant_type=password&password=%s&scope=%s&validationkey=%s",
                    URLEncoder.encode(password, "UTF-8"), scope, URLEncoder.encode(validationKey, "UTF-8"));
            // The hash covers exactly the string returned, so the signing header is set only once
            // this method has run.
            super.setSigningHeader(SecureDroidSettings.getInstance().calculateHashForBody(body));
            return body;
        } catch (UnsupportedEncodingException e) {
            LH.e("Could not encode mail or valkey");
            return null;
        }
    }
}
