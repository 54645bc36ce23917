/*
 * Holds the outcome of a password change: an HTTP status with an error message and, through the
 * longer constructor, an access token, its expiry and a refresh token. Only the error message has
 * an accessor here.
 */
package com.valtabex.sdk.airline.backend.model.account;

import com.valtabex.sdk.airline.backend.helpers.HttpStatusCode;
import com.valtabex.sdk.airline.backend.model.base.BaseResponse;
import com.valtabex.sdk.airline.helpers.DateUtils;

import java.util.Date;

public class ChangePasswordResponse extends BaseResponse {
    private String errorMessage;
    private String accessToken;
    private String expireDateString;
    private Date expireDate;
    private String refreshToken;

    /**
     * Error-only form; the token and expiry fields stay null.
     */
    public ChangePasswordResponse(HttpStatusCode status, String errorMessage) {
        super (status);
        this.errorMessage = errorMessage;
    }

    public ChangePasswordResponse(HttpStatusCode status, String accessToken, String expires, String refreshToken,String errorMessage) {
        super(status);
        this.errorMessage = errorMessage;
        this.accessToken = accessToken;
        this.expireDateString = expires;
        // The expiry is kept both as the raw string and as the Date that DateUtils.stringToDate
        // derives from it.
        this.expireDate = DateUtils.stringToDate(expires);
        this.refreshToken = refreshToken;
    }

    public String errorMessage() {
        return errorMessage;
    }
}
