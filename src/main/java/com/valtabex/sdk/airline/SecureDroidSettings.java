/*
 * Keeps the SDK's credential and environment state for the whole process. Access token, expiry and
 * refresh token are written to shared preferences, and every query re-reads them through
 * checkAndUpdateAccess. That method also deletes an expired access token before any answer is
 * given, so answers follow the stored state rather than earlier field values. The selected
 * environment is stored as well: host lookups read it, and switching it wipes all tokens. The
 * class also builds the Basic authorization value, the user-agent JSON and a SHA-256 body hash.
 * getInstance(Context) must run once before getInstance() returns anything but null.
 */
package com.valtabex.sdk.airline;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.valtabex.sdk.airline.helpers.DateUtils;
import com.valtabex.sdk.airline.helpers.LH;

import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Process-wide singleton. Tokens and expiry live in the "com.valtabex.sdk" shared preferences, while
 * the signing key, public-key hash and user agent live only in memory and are lost with the
 * process.
 */
public class SecureDroidSettings implements SecureSettings {

    /**
     * Both getInstance methods read and write this under a lock on SecureSettings.class.
     */
    private static SecureSettings instance = null;

    private String accessToken;
    private String refreshToken;
    private Date expirationDate;
    private boolean loggedIn = false;
    /**
     * Each preference read and write goes through this context, which the singleton holds for its
     * whole life.
     */
    private Context context;
    private String userAgent = "";
    private Key signingkey = null;
    private byte[] pubKeyHash = null;

    private SecureDroidSettings(Context c)
    {
        context = c;
    }

    /**
     * Preference keys for the three persisted token values, all kept in the "com.valtabex.sdk"
     * preferences file.
     */
    private static String ACCESS_TOKEN = "com.valtabex.sdkclient.access_token";
    private static String REFRESH_TOKEN = "com.valtabex.sdkclient.refresh_token";
    private static String EXPIRE_DATE = "com.valtabex.sdkclient.expire_date";
    /**
     * getIdentityServerAuthorization Base64-encodes this value into the Basic authorization
     * header.
     */
    private static String IDENTITYSERVER_AUTH = "YOUR_CLIENT_ID:YOUR_CLIENT_SECRET";

    /**
     * calculateHashForBody appends this to the trimmed body before hashing.
     */
    private static String IDENTITY_SECRET = "YOUR_IDENTITY_SECRET";

    private static String IDENTITYSERVER_HOST_PROD = "identity.example";
    private static String BRIDAVIA_HOST_PROD = "api.example";

    /**
     * Only the first call's context is kept; later calls ignore ctx and return the same instance.
     */
    public static SecureSettings getInstance(Context ctx)
    {
        synchronized (SecureSettings.class)
        {
            if (instance == null)
                instance = new SecureDroidSettings(ctx);

            return instance;
        }
    }

    /**
     * Returns null until getInstance(Context) has created the instance.
     */
    public static SecureSettings getInstance()
    {
        synchronized (SecureSettings.class)
        {
            return instance;
        }
    }

    @Override
    public void setSigningKey(Key k) {
        this.signingkey = k;
    }

    @Override
    public void setPublicKeySignature(byte[] hash) {
        this.pubKeyHash = hash;
    }

    @Override
    public Key getSigningKey() {
        return signingkey;
    }

    @Override
    public byte[] getPublicKeySignature() {
        return pubKeyHash;
    }

    /**
     * Cloning is refused so that no second instance can exist beside the singleton.
     */
    @Override
    public final Object clone() throws CloneNotSupportedException
    {
        throw new CloneNotSupportedException();
    }

    /**
     * A missing key yields an empty string, not null, which lets the callers call equals on the
     * result directly.
     */
    private String getValue(String name)
    {
        SharedPreferences prefs = context.getSharedPreferences("com.valtabex.sdk", Context.MODE_PRIVATE);
        return prefs.getString(name, "");
    }

    /**
     * commit writes synchronously and reports whether the write succeeded.
     */
    private boolean setValue(String val, String name)
    {
        SharedPreferences prefs = context.getSharedPreferences("com.valtabex.sdk", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(name, val);
        return editor.commit();
    }

    private boolean deleteValue(String name)
    {
        SharedPreferences prefs = context.getSharedPreferences("com.valtabex.sdk", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(name);
        return editor.commit();
    }

    /**
     * Refreshes all three fields from storage on each call. When the stored expiry parses to a
     * date that is already past, the access token and expiry are deleted and refreshToken is left
     * alone. loggedIn needs both a non-empty token and a parsed expiry, so a token whose expiry
     * yields null from stringToDate counts as not logged in but stays in storage.
     */
    private void checkAndUpdateAccess()
    {
        accessToken = getValue(ACCESS_TOKEN);
        String exp = getValue(EXPIRE_DATE);
        refreshToken = getValue(REFRESH_TOKEN);

        expirationDate = DateUtils.stringToDate(exp);
        Date now = new Date();

        // after() is strict, so an expiry equal to the current instant still counts as valid.
        if(expirationDate != null && now.after(expirationDate) == true)
        {
            accessToken = "";
            expirationDate = null;
            deleteValue(ACCESS_TOKEN);
            deleteValue(EXPIRE_DATE);
        }

        loggedIn = (accessToken != null && accessToken.equals("") == false && expirationDate != null);
    }

    /**
     * True when either token is stored. Because an expired access token is cleared first, only the
     * refresh token can make this true once expiry has passed.
     */
    @Override
    public boolean canGainAccess() {
        checkAndUpdateAccess();
        if ( accessToken == null || accessToken.isEmpty() ) {
            if (refreshToken == null || refreshToken.isEmpty())
                return false;
            else return true;
        }
        return true;
    }

    @Override
    public boolean hasValidAccessToken() {

        checkAndUpdateAccess();
        return loggedIn;
    }

    @Override
    public String getIdentityServerAuthorization() {
        // NO_WRAP: a line break in a header value makes the request fail.
        return "Basic " + Base64.encodeToString(IDENTITYSERVER_AUTH.getBytes(), android.util.Base64.NO_WRAP);
    }

    /**
     * checkAndUpdateAccess runs first, so an expired access token is cleared before the Bearer
     * value is built.
     */
    @Override
    public String getBridaViaBackendAuthorization() {

        checkAndUpdateAccess();
        if ( accessToken != null )
        {
            return "Bearer " + accessToken;
        }
        else
            return null;
    }

    @Override
    public String getRefreshToken() {
        checkAndUpdateAccess();
        return refreshToken;
    }

    /**
     * Each delete runs even after an earlier one fails, because &= does not short-circuit. The
     * result is true only if all three commits succeed.
     */
    @Override
    public boolean deleteAllTokens() {
        Boolean res =  true;
        res &= deleteValue(ACCESS_TOKEN);
        res &= deleteValue(EXPIRE_DATE);
        res &= deleteValue(REFRESH_TOKEN);
        checkAndUpdateAccess();
        return res;
    }

    /**
     * The result is that of hasValidAccessToken. For example, an expdate already in the past gets
     * both values stored, then deleted again by checkAndUpdateAccess, and the method returns
     * false.
     */
    @Override
    public boolean setAccessToken(String accesstoken, String expdate) {

        setValue(expdate, EXPIRE_DATE);
        setValue(accesstoken, ACCESS_TOKEN);
        checkAndUpdateAccess();
        return hasValidAccessToken();
    }

    /**
     * The refresh token stays stored even when the access token is rejected as expired, so
     * canGainAccess can still return true afterwards.
     */
    @Override
    public boolean setAccessToken(String accesstoken, String expdate, String refreshtoken) {
        setValue(expdate, EXPIRE_DATE);
        setValue(accesstoken, ACCESS_TOKEN);
        setValue(refreshtoken, REFRESH_TOKEN);
        checkAndUpdateAccess();
        return hasValidAccessToken();
    }

    @Override
    public Date getExpirationDate() {
        checkAndUpdateAccess();
        return expirationDate;
    }


    /**
     * Tokens are wiped only when the stored name differs from env. Selecting the current
     * environment again keeps them. The first call on a fresh install (stored name empty) also
     * wipes them.
     */
    @Override
    public void setBridaViaEnvironment(BridaViaEnvironment env) {
        String envName = getValue("BridaViaEnvironment");


        if(env.toString().equals(envName) == false)
        {
            setValue(env.toString(), "BridaViaEnvironment");
            deleteAllTokens();
        }
    }

    private static String IDENTITYSERVER_HOST_TEST = "identity-test.example";
    private static String BRIDAVIA_HOST_TEST = "api-test.example";

    /**
     * An unset or unknown environment name falls back to the test host.
     */
    @Override
    public String getBridaViaBackendHost() {

        String envName = getValue("BridaViaEnvironment");

        if(envName.equals(BridaViaEnvironment.TEST.toString())) {
            return BRIDAVIA_HOST_TEST;
        }
        else if(envName.equals(BridaViaEnvironment.PRODUCTION.toString())) {
            return BRIDAVIA_HOST_PROD;
        }
        else {
            return BRIDAVIA_HOST_TEST;
        }
    }

    @Override
    public String getIdentityServerHost() {

        String envName = getValue("BridaViaEnvironment");

        // An unset or unknown environment falls back to the test host, as in getBridaViaBackendHost.
        if(envName.equals(BridaViaEnvironment.TEST.toString())) {
            return IDENTITYSERVER_HOST_TEST;
        }
        else if(envName.equals(BridaViaEnvironment.PRODUCTION.toString())) {
            return IDENTITYSERVER_HOST_PROD;
        }
        else {
            return IDENTITYSERVER_HOST_TEST;
        }
    }

    @Override
    public String getUserAgent() {
        return userAgent;
    }

    /**
     * The five fields are placed in a HashMap, so their order in the JSON string follows HashMap
     * iteration, not the order of the put calls.
     */
    @Override
    public void setUserAgent(String osVersion, String appName, String appVersion, String sdkVersion) {

        Map<String, String> map = new HashMap<String, String>();
        map.put("osType", "Android");
        map.put("osVersion", osVersion);
        map.put("appName", appName);
        map.put("appVersion", appVersion);
        map.put("sdkVersion", sdkVersion);

        JSONObject obj = new JSONObject(map);
        userAgent = obj.toString();

    }

    /**
     * Trims the body, appends IDENTITY_SECRET, hashes the result with SHA-256 and returns it
     * Base64-encoded. Returns null if SHA-256 is unavailable.
     */
    @Override
    public String calculateHashForBody(String body) {
        // Trimming means leading and trailing whitespace in the body does not change the hash.
        String text = body.trim();
        String passTextTemplate = "%s%s";

        String passText = String.format(passTextTemplate, text, IDENTITY_SECRET);

        MessageDigest hash;

        String hashedPass = null;

        try {
            hash = MessageDigest.getInstance("SHA-256");
            // getBytes() uses the platform default charset, so non-ASCII bodies hash according to
            // that charset.
            byte[] hashBytes = hash.digest(passText.getBytes());
            // NO_WRAP: the hash is sent as the RequestSigning header, where a line break makes the
            // request fail.
            hashedPass = Base64.encodeToString(hashBytes, android.util.Base64.NO_WRAP);

        } catch (NoSuchAlgorithmException e) {
            LH.e("Can not find SHA256 Algorithm!");
        }

        return hashedPass;
    }
}
