/*
 * Builds a partial form update for the identity server's /account/change/ endpoint, authorized
 * with the BridaViaBackend authorization. Email, first name, last name and password are each
 * optional. getEncodedBody appends only the non-null ones, in that fixed order, joined with '&'.
 */
package com.valtabex.sdk.airline.backend.model.account;

import com.valtabex.sdk.airline.SecureDroidSettings;
import com.valtabex.sdk.airline.backend.model.base.BaseRequest;
import com.valtabex.sdk.airline.exception.InvalidInputException;
import com.valtabex.sdk.airline.helpers.LH;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UpdateAccountDetailsRequest extends BaseRequest {

    private String email = null;
    private String firstName = null;
    private String lastName = null;
    private String password = null;

    public UpdateAccountDetailsRequest(String email, String firstName, String lastName, String password) throws InvalidInputException {
        super.setTarget(SecureDroidSettings.getInstance().getIdentityServerHost(), "/account/change/");

        super.setContentType("application/x-www-form-urlencoded");

        this.email = email;
        this.firstName = firstName;
        this.lastName = lastName;
        this.password = password;

        super.setAuthorizationHeader(SecureDroidSettings.getInstance().getBridaViaBackendAuthorization());
    }

    @Override
    public String getEncodedBody() {

        try {
            // base stays null until the first present field, and each later field gets a leading
            // '&' only when base already holds text. For example, a null email, first name "Ann",
            // null last name and password "p w" give given_name=Ann&password=p+w.
            String base = null;

            if (email != null)
                base = String.format("email=%s", URLEncoder.encode(email, "UTF-8"));

            if (firstName != null) {
                if (base != null)
                    base = String.format("%s&given_name=%s", base, URLEncoder.encode(firstName, "UTF-8"));
                else
                    base = String.format("given_name=%s", URLEncoder.encode(firstName, "UTF-8"));
            }

            if (lastName != null) {
                if (base != null)
                    base = String.format("%s&family_name=%s", base, URLEncoder.encode(lastName, "UTF-8"));
                else
                    base = String.format("family_name=%s", URLEncoder.encode(lastName, "UTF-8"));
            }

            if (password != null) {
                if (base != null)
                    base = String.format("%s&password=%s", base, URLEncoder.encode(password, "UTF-8"));
                else
                    base = String.format("password=%s", URLEncoder.encode(password, "UTF-8"));
            }

            // If all four fields are null, no branch runs and null is returned rather than an
            // empty string.
            return base;
        } catch (UnsupportedEncodingException e) {
            // Only the checked encoding exception is caught; it is logged and null is returned,
            // the same value as an update with no fields.
            LH.e(e);
            return null;
        }
    }
}
