/*
 * Holds the outcome of a credential refresh: a public success flag and the HTTP status, plus, when
 * the full constructor is used, a new access token, refresh token and expiry. Fields not passed to
 * the constructor stay null.
 */
package com.valtabex.sdk.airline.backend.model.account;

import com.valtabex.sdk.airline.backend.helpers.HttpStatusCode;
import com.valtabex.sdk.airline.backend.model.base.BaseResponse;
import com.valtabex.sdk.airline.helpers.DateUtils;

import java.util.Date;

public class RefreshCredentialsResponse extends BaseResponse {
    public final boolean success;

    private String accessToken;
    private String expireDateString;
    private Date expireDate;
    private String refreshToken;

    public RefreshCredentialsResponse(boolean success, HttpStatusCode status) {
        super(status);
        this.success = success;
    }

    public RefreshCredentialsResponse(boolean success, HttpStatusCode status, String accessToken, String expires, String refreshToken) {
        super(status);
        this.success = success;
        this.accessToken = accessToken;
        this.expireDateString = expires;
        // The expiry is parsed once here by DateUtils.stringToDate, and the raw string is stored
        // alongside it.
        this.expireDate = DateUtils.stringToDate(expires);
        this.refreshToken = refreshToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public Date getExpireDate() {
        return expireDate;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
