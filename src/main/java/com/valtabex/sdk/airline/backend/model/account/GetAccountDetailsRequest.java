/*
 * Describes a GET to the identity server's /connect/userinfo/ endpoint with an empty body. It is
 * authorized with the BridaViaBackend authorization rather than the identity server's client
 * authorization.
 */
package com.valtabex.sdk.airline.backend.model.account;

import com.valtabex.sdk.airline.SecureDroidSettings;
import com.valtabex.sdk.airline.backend.model.base.BaseRequest;
import com.valtabex.sdk.airline.exception.InvalidInputException;

public class GetAccountDetailsRequest extends BaseRequest {

    public GetAccountDetailsRequest() throws InvalidInputException {
        // Set the correct host / target and content type
        super.setTarget(SecureDroidSettings.getInstance().getIdentityServerHost(), "/connect/userinfo/");

        super.setContentType("application/x-www-form-urlencoded");
        super.setHttpMethod("GET");
        super.setAuthorizationHeader(SecureDroidSettings.getInstance().getBridaViaBackendAuthorization());
    }

    @Override
    public String getEncodedBody() {
        return "";
    }
}
