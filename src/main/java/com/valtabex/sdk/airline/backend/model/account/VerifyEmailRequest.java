/*
 * Builds the email-verification call to the identity server. The constructor fixes the host, path,
 * content type and GET method, and the body is always empty, so the validation key travels only in
 * the query string.
 */
package com.valtabex.sdk.airline.backend.model.account;

import com.valtabex.sdk.airline.SecureDroidSettings;
import com.valtabex.sdk.airline.backend.model.base.BaseRequest;
import com.valtabex.sdk.airline.exception.InvalidInputException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class VerifyEmailRequest extends BaseRequest {

    /**
     * Targets the identity server rather than the bag-tag backend, as a GET with the key carried
     * URL-encoded in the query string.
     */
    public VerifyEmailRequest(String validationKey) throws InvalidInputException {
        String path;
        try {
            // URL-encoding stops characters such as & or = in the key from splitting the query,
            // and a space becomes +, so the key "a b" is sent as validationkey=a+b.
            path = String.format("/verifyaccount?validationkey=%s", URLEncoder.encode(validationKey, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new InvalidInputException("Could not encode validation key");
        }
        super.setTarget(SecureDroidSettings.getInstance().getIdentityServerHost(), path);
        super.setContentType("application/x-www-form-urlencoded");
        super.setHttpMethod("GET");
    }

    @Override
    public String getEncodedBody() {
        return "";
    }
}
