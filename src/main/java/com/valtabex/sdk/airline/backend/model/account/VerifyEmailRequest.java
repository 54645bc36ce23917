package com.valtabex.sdk.airline.backend.model.account;

import com.valtabex.sdk.airline.SecureDroidSettings;
import com.valtabex.sdk.airline.backend.model.base.BaseRequest;
import com.valtabex.sdk.airline.exception.InvalidInputException;

public class VerifyEmailRequest extends BaseRequest {

    /**
     * Targets the identity server rather than the bag-tag backend, as a GET with the key carried
     * in the query string.
     */
    public VerifyEmailRequest(String validationKey) throws InvalidInputException {
        String path = String.format("/verifyaccount?validationkey=%s", validationKey);
        super.setTarget(SecureDroidSettings.getInstance().getIdentityServerHost(), path);
        super.setContentType("application/x-www-form-urlencoded");
        super.setHttpMethod("GET");
    }

    @Override
    public String getEncodedBody() {
        // A GET sends no body.
        return "";
    }
}
