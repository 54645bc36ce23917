/*
 * Contract for the SDK's credential store: in-memory signing key and public-key signature, the
 * access and refresh token lifecycle, environment-based host lookup, authorization header values,
 * the user agent and request body hashing. SecureDroidSettings implements it and re-reads the
 * persisted token state on each token query.
 */
package com.valtabex.sdk.airline;

import java.security.Key;
import java.util.Date;

public interface SecureSettings {

    void setSigningKey(Key k);
    void setPublicKeySignature(byte[] hash);

    Key getSigningKey();
    byte[] getPublicKeySignature();

    boolean canGainAccess();

    boolean hasValidAccessToken();

    String getIdentityServerAuthorization();

    String getBridaViaBackendAuthorization();

    String getRefreshToken();

    boolean deleteAllTokens();

    boolean setAccessToken(String accesstoken, String expdate);

    boolean setAccessToken(String accesstoken, String expdate, String refreshtoken);

    Date getExpirationDate();

    void setBridaViaEnvironment(BridaViaEnvironment env);

    String getBridaViaBackendHost();

    String getIdentityServerHost();

    String getUserAgent();

    void setUserAgent(String osVersion, String appName, String appVersion, String sdkVersion);

    String calculateHashForBody(String body);
}
