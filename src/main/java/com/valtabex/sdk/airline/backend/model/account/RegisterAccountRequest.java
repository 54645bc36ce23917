/*
 * Builds a signed registration form posted to the identity server's /registeraccount endpoint. The
 * constructor stores username, password and both names unchecked and sets form content type and
 * client authorization. getEncodedBody encodes all fields into a password-grant body, hashes the
 * finished string through SecureDroidSettings and sets that hash as the signing header before
 * returning the body.
 */
package com.valtabex.sdk.airline.backend.model.account;

import com.valtabex.sdk.airline.SecureDroidSettings;
import com.valtabex.sdk.airline.backend.model.base.BaseRequest;
import com.valtabex.sdk.airline.exception.InvalidInputException;
import com.valtabex.sdk.airline.helpers.LH;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RegisterAccountRequest extends BaseRequest {
    private String firstname;
    private String username;
    private String password;
    private String lastname;

    /**
     * The argument order is username, password, firstname, lastname, which differs from the order
     * the fields are declared in.
     */
    public RegisterAccountRequest(String username, String password, String firstname, String lastname) throws InvalidInputException {
        this.firstname = firstname;
        this.username = username;
        this.password = password;
        this.lastname = lastname;
        super.setTarget(SecureDroidSettings.getInstance().getIdentityServerHost(), "/registeraccount");
        super.setContentType("application/x-www-form-urlencoded");

        super.setAuthorizationHeader(SecureDroidSettings.getInstance().getIdentityServerAuthorization());
    }

    @Override
    public String getEncodedBody() {
        try {
            String grantType = "password";
            final String scope = "openid ds-identity " + authScope + " offline_access";
            // given_name and family_name carry the first and last name. Each user-supplied value,
            // and the space-separated scope, is URL-encoded.
            String body = String.format("grant_type=%s&username=%s&password=%s&scope=%s&given_name=%s&family_name=%s",
                    grantType, URLEncoder.encode(username, "UTF-8"), URLEncoder.encode(password, "UTF-8"),
                    URLEncoder.encode(scope, "UTF-8"), URLEncoder.encode(firstname, "UTF-8"), URLEncoder.encode(lastname, "UTF-8"));
            // The hash must be taken after the body is complete, since any later change to the
            // string would no longer match the signing header. With authScope "x", the scope part
            // reads openid+ds-identity+x+offline_access.
            super.setSigningHeader(SecureDroidSettings.getInstance().calculateHashForBody(body));
            return body;
        } catch (UnsupportedEncodingException e) {
            LH.e("Could not encode username or password");
            return null;
        }
    }
}
