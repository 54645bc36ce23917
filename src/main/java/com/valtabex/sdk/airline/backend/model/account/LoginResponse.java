/*
 * Carries the result of a login: a public success flag and the HTTP status, plus, from the full
 * constructor, the access token, its expiry and the refresh token. The short constructor leaves
 * all token fields null.
 */
package com.valtabex.sdk.airline.backend.model.account;

import com.valtabex.sdk.airline.backend.helpers.HttpStatusCode;
import com.valtabex.sdk.airline.backend.model.base.BaseResponse;
import com.valtabex.sdk.airline.helpers.DateUtils;

import java.util.Date;

public class LoginResponse extends BaseResponse {
    public final boolean success;

    private String accessToken;
    private String expireDateString;
    private Date expireDate;
    private String refreshToken;

    public LoginResponse(boolean success, HttpStatusCode status) {
        super(status);
        this.success = success;
    }

    public LoginResponse(boolean success, HttpStatusCode status, String accessToken, String expires, String refreshToken) {
        super(status);
        this.success = success;
        this.accessToken = accessToken;
        this.expireDateString = expires;
        // The raw expiry string is kept as well; getExpireDate returns whatever
        // DateUtils.stringToDate makes of it.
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
