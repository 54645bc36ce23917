package com.valtabex.sdk.airline.backend;

import com.valtabex.sdk.airline.backend.httpcomm.HTTPCommunicator;
import com.valtabex.sdk.airline.backend.model.base.BridaViaHTTPResponse;
import com.valtabex.sdk.airline.backend.model.base.BaseRequest;

/**
 * Communicator to the backend.
 */
public class BridaViaBackendCommunicator extends HTTPCommunicator {

    /**
     * Send a basic request (which is prepared for passing on by the request object passed). No assumptions
     * are made regarding the structure or contents.
     * @param data The request object to send
     * @return A basic http response, the content hasn't been checked or altered
     */

    public BridaViaHTTPResponse sendRequest(BaseRequest data){
        // Every setting is overwritten from the request on each call, so nothing carries over from
        // an earlier request. A null signing header means the header is left out. Because the
        // request is built in shared fields, one instance should not send two requests at once.
        super.setTarget(data.getTarget());
        super.setContentType(data.getContentType());
        super.setHttpReqMethod(data.getHttpMethod());
        super.setReqPostBody(data.getEncodedBody());
        super.setAuthHeader(data.getAuthorizationHeader());
        super.setSigningHeader(data.getSigningHeader());
        return super.sendRequest();
    }
}
