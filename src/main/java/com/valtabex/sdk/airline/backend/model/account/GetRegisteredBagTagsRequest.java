/*
 * Describes a GET to the BridaViaBackend host's /bagtags endpoint with the BridaViaBackend
 * authorization and an empty body; unlike the form requests, no content type is set here.
 */
package com.valtabex.sdk.airline.backend.model.account;

import com.valtabex.sdk.airline.SecureDroidSettings;
import com.valtabex.sdk.airline.backend.model.base.BaseRequest;
import com.valtabex.sdk.airline.exception.InvalidInputException;

public class GetRegisteredBagTagsRequest extends BaseRequest {

    public GetRegisteredBagTagsRequest() throws InvalidInputException {
        super.setAuthorizationHeader(SecureDroidSettings.getInstance().getBridaViaBackendAuthorization());
        super.setHttpMethod("GET");
        super.setTarget(SecureDroidSettings.getInstance().getBridaViaBackendHost(), "/bagtags");
    }

    @Override
    public String getEncodedBody() {
        return "";
    }
}
