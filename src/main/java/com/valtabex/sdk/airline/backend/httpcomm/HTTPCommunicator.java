package com.valtabex.sdk.airline.backend.httpcomm;

import android.net.http.X509TrustManagerExtensions;
import android.util.Log;

import com.valtabex.sdk.airline.SecureDroidSettings;
import com.valtabex.sdk.airline.backend.helpers.HttpStatusCode;
import com.valtabex.sdk.airline.backend.model.base.BridaViaHTTPResponse;
import com.valtabex.sdk.airline.exception.CommunicationException;
import com.valtabex.sdk.airline.helpers.LH;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Abstract class implementing the http communication (not the content) with the backend.
 */
public abstract class HTTPCommunicator {

    /**
     * The pins are compared with the uppercase hex SHA-1 of a certificate's encoded form. That is
     * 40 characters, matching the length of these constants.
     */
    private static final String LEAF_FP = "907BF8CC21C9425A7706BA8F7A24DFC6CBC3B72B";
    private static final String INTER_FP = "104C63D2546B8021DD105E9FBA5A8D78169F6B32";

    private URL target;
    private String reqMethod;
    private String contentType;
    private String reqPostBody;
    private String authHeader;
    /**
     * When this is null, the RequestSigning header is not added to the request.
     */
    private String signingHeader = null;

    /**
     * Abstract class, basic constructor
     */
    protected HTTPCommunicator(){}

    /**
     * Protected constructor available to subclasses
     * @param reqMethod HTTP method to use in the request
     * @param reqPostBody The body to pass along in the requested
     * @param target The URL of the target of the request
     * @param contentType The content type of the request
     */
    protected HTTPCommunicator(String reqMethod, String reqPostBody, URL target, String contentType){
        this.reqMethod = reqMethod;
        this.reqPostBody = reqPostBody;
        this.target = target;
        this.contentType = contentType;
    }

    /**
     * Set the http method to use. Example; POST/GET/PUT
     * @param method The method to use
     */
    protected void setHttpReqMethod(String method){
        this.reqMethod = method;
    }

    /**
     * Set the body to pass along in the request
     * @param reqPostBody The content to pass along
     */
    protected void setReqPostBody(String reqPostBody){
        this.reqPostBody = reqPostBody;
    }

    /**
     * The URL target of the request
     * @param target The URL of the target to call
     */
    protected void setTarget(URL target){
        this.target = target;
    }

    /**
     * The content type of the body to pass along. Example; application/x-www-form-urlencoded
     * @param contentType The content type header
     */
    protected void setContentType(String contentType){
        this.contentType = contentType;
    }

    /**
     * Add the Authorization header to the request
     * @param authHeader The authorization string (example: Basic aljacla... will be appended to the request)
     */
    protected void setAuthHeader(String authHeader){
        this.authHeader = authHeader;
    }

    /**
     * Add the RequestSigning header to the request
     * @param signingHeader The RequestSigning string to set
     */
    protected void setSigningHeader(String signingHeader) { this.signingHeader = signingHeader; }

    /**
     * Privat method to retrieve a fingerprint from the certificate presented by the server.
     * @param cert The Certificate presented by the server
     * @return The fingerprint of the certificate (sha1) as a String in capital letters
     */
    private String getFingerprintFromCertificate(Certificate cert) {
        try {
            final MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] bytes = cert.getEncoded();
            digest.update(bytes);
            byte[] arr = digest.digest();

            // Lowercase digits are used here, and the whole string is uppercased on return so it
            // matches the pins.
            final char[] hexArray = {
                    '0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'
            };
            final StringBuffer hexString = new StringBuffer(arr.length * 2);
            for(int i=0; i < arr.length; i++ ) {
                // Masking before the shift stops sign extension. For example, byte -1 (0xFF) gives
                // 0xF0 >> 4 = 15 ('f') rather than a negative index.
                int b0 = (arr[i] & 0xF0) >> 4;
                int b1 =  arr[i] & 0x0F;
                hexString.append(hexArray[b0]);
                hexString.append(hexArray[b1]);
            }
            return hexString.toString().toUpperCase();
        } catch (NoSuchAlgorithmException e) {
            // A null fingerprint never equals a pin, so checkCertificates rejects that
            // certificate.
            return null;
        } catch (CertificateEncodingException ce){
            return null;
        }
    }

    /**
     * Send the configured request to the target. Will check request method and send it as a GET if
     * the method isn't either POST or PUT
     * @return The response received as a high level object
     */
    protected BridaViaHTTPResponse sendRequest() {
        // Both target and reqMethod must already be set. They are used here before the null checks
        // inside the send methods. The log shows the last path segment, for example
        // ".../account/verify" logs "verify".
        Log.d("SDK","Requested action "+target.toString().substring(target.toString().lastIndexOf("/") + 1));
        // The method is matched case-insensitively. Anything other than POST or PUT, such as
        // DELETE, goes through the GET path.
        if(reqMethod.equalsIgnoreCase("POST")||reqMethod.equalsIgnoreCase("PUT")) {
            Log.d("SDK","POST/PUT request");
            return sendPostRequest();
        } else {
            Log.d("SDK"," Not POST/PUT ("+reqMethod+") sending GET request");
            return sendGetRequest();
        }
    }

    /**
     * Send a post request to the backend.
     * @return The response received as a high level object
     */
    private BridaViaHTTPResponse sendPostRequest() {
        BridaViaHTTPResponse result = null;

        try {
            if(target==null||reqMethod==null||reqMethod.isEmpty()){
                throw new CommunicationException(HttpStatusCode.ImplementationError, "Target or method is not correct");
            }

            // POST and PUT need a non-empty content type and body. Otherwise the call returns
            // ImplementationError with response code 0 and opens no connection.
            if((reqMethod.equalsIgnoreCase("POST")||reqMethod.equalsIgnoreCase("PUT"))&&(contentType==null||contentType.isEmpty()||reqPostBody==null||reqPostBody.isEmpty())){
                throw new CommunicationException(HttpStatusCode.ImplementationError, "Need content type and/or body for POST and PUT actions");
            }

            HttpURLConnection httpConn = (HttpURLConnection) target.openConnection();
            httpConn.setRequestMethod(reqMethod);
            if(!(reqMethod.equalsIgnoreCase("POST")||reqMethod.equalsIgnoreCase("PUT"))){
                httpConn.setDoOutput(true);
            } else {
                httpConn.setRequestProperty("Content-Type", contentType);
                // The header carries the body's UTF-8 byte count. For example, the body "{}" gives "2".
                httpConn.setRequestProperty("Content-Length", "" + reqPostBody.getBytes(StandardCharsets.UTF_8).length);
                httpConn.setDoOutput(true);
            }
            httpConn.setRequestProperty("User-Agent", SecureDroidSettings.getInstance().getUserAgent());
            httpConn.setRequestProperty("Accept-Language", Locale.getDefault().getLanguage());
            if (authHeader != null) httpConn.setRequestProperty("Authorization", authHeader);
            if (signingHeader != null) httpConn.setRequestProperty("RequestSigning", signingHeader);
            httpConn.setUseCaches(false);
            httpConn.setDoInput(true);

            DataOutputStream wr = null;
            try {
                Log.d("SDK",httpConn.toString());
                Log.d("SDK", "Sending " + httpConn.getRequestMethod()
                        + " request to: " + target.toString() + " with headers: "
                        + httpConn.getRequestProperties().keySet().toString()
                        + " with body: " + reqPostBody);
                // Getting the output stream opens the connection, so the server certificates are
                // available below. The pin check runs before any body bytes are written.
                wr = new DataOutputStream(httpConn.getOutputStream());
                if(target.getProtocol().equalsIgnoreCase("HTTPS")){
                    HttpsURLConnection httpsConn = (HttpsURLConnection) httpConn;
                    Certificate[] certs = httpsConn.getServerCertificates();
                    if(!checkCertificates(certs)){
                        LH.e("Certificate Pinning failed! Terminating connection!");
                        closeQuietly(wr);
                        // When pinning fails, nothing is sent. The result is PinningFailed with
                        // response code 0 and no body.
                        return new BridaViaHTTPResponse(null, HttpStatusCode.PinningFailed, 0);
                    }
                }

                wr.write(reqPostBody.getBytes(StandardCharsets.UTF_8));
                wr.flush();
                wr.close();
            } catch (IOException ex) {
                Log.e("SDK", "IO Exception");
                closeQuietly(wr);
                // A failure while connecting or writing returns NetworkError with code 0, and no
                // response is read.
                return new BridaViaHTTPResponse(null, HttpStatusCode.NetworkError, 0);
            }

            StringBuffer response = new StringBuffer();
            InputStream in = null;
            BufferedReader reader = null;
            int responseCode = 0;
            try{
                responseCode = httpConn.getResponseCode();
                // For a non-OK status the body is read from the error stream, so the server's
                // error message ends up in the response. A status without a body has no error
                // stream, and the response stays empty.
                if (responseCode == HttpStatusCode.Ok.getCode()) {
                    in = httpConn.getInputStream();
                } else {
                    Log.e("BridaViaSdk", "Error code " + responseCode);
                    in = httpConn.getErrorStream();
                }
                if (in != null) reader = new BufferedReader(new InputStreamReader(in));
                String line = null;
                while(reader != null && (line = reader.readLine())!=null){
                    response.append(line);
                    // Each line is followed by '\r', so the original line endings are lost. For
                    // example, "a\nb" becomes "a\rb\r".
                    response.append('\r');
                }
            } catch(IOException ioe){
                // A read failure keeps whatever was read so far. If getResponseCode itself failed,
                // responseCode stays 0, and that maps to HttpStatusCode.Error.
                LH.e(ioe);
            }finally {
                // wr was usually closed already. closeQuietly ignores the second close.
                closeQuietly(wr);
                closeQuietly(in);
            }

            LH.v("Received: "+response.toString());

            result = new BridaViaHTTPResponse(response, getStatusCode(responseCode), responseCode);
        } catch (IOException e) {
            LH.d(e);
            result = new BridaViaHTTPResponse(null, HttpStatusCode.NetworkError, 0); //NetworkError due to connection error
        } catch (CommunicationException e) {
            //Error at our end
            result = new BridaViaHTTPResponse(null, HttpStatusCode.ImplementationError,0); //Communication failed
        }

        return result;
    }

    /**
     * Close the given stream, ignoring any IOException thrown while closing.
     * @param is The stream to close, may be null
     */
    private void closeQuietly(Closeable is) {
        if(is!=null){
            try {
                is.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Send a GET request to the backend.
     * @return A response from the backend, or one marked as a network fail
     */
    private BridaViaHTTPResponse sendGetRequest() {
        BridaViaHTTPResponse result = null;

        try {
            if(target==null||reqMethod==null||reqMethod.isEmpty()){
                throw new CommunicationException(HttpStatusCode.ImplementationError, "Target or method is not correct");
            }

            if((reqMethod.equalsIgnoreCase("POST")||reqMethod.equalsIgnoreCase("PUT"))&&(contentType==null||contentType.isEmpty()||reqPostBody==null||reqPostBody.isEmpty())){
                throw new CommunicationException(HttpStatusCode.ImplementationError, "Need content type and/or body for POST and PUT actions");
            }

            HttpURLConnection httpConn = (HttpURLConnection) target.openConnection();
            httpConn.setRequestMethod(reqMethod);
            if(!(reqMethod.equalsIgnoreCase("POST")||reqMethod.equalsIgnoreCase("PUT"))){
                // A GET carries no body, so output is turned off and reqPostBody is not written.
                httpConn.setDoOutput(false);
            } else {
                httpConn.setRequestProperty("Content-Type", contentType);
                httpConn.setRequestProperty("Content-Length", "" + reqPostBody.getBytes().length);
                httpConn.setDoOutput(true);
            }
            httpConn.setRequestProperty("User-Agent", SecureDroidSettings.getInstance().getUserAgent());
            httpConn.setRequestProperty("Accept-Language", Locale.getDefault().getLanguage());
            if(authHeader!=null)httpConn.setRequestProperty("Authorization",authHeader);
            if(signingHeader!=null) httpConn.setRequestProperty("RequestSigning",signingHeader);
            httpConn.setUseCaches(false);
            httpConn.setDoInput(true);

            try {
                LH.v(httpConn.toString());
                LH.v("Sending" + httpConn.getRequestMethod()
                        + " request to: " + target.toString() + " with headers: "
                        + httpConn.getRequestProperties().keySet().toString()
                        + " with body: " + reqPostBody);
                // Connecting explicitly performs the handshake, so getServerCertificates has a
                // chain to check before the request is read.
                httpConn.connect();
                if(target.getProtocol().equalsIgnoreCase("HTTPS")) {
                    HttpsURLConnection httpsConn = (HttpsURLConnection) httpConn;
                    Certificate[] certs = httpsConn.getServerCertificates();
                    if (!checkCertificates(certs)) {
                        LH.e("Certificate Pinning failed! Terminating connection!");
                        // The connection is dropped before the response is read, so a pinning
                        // failure never exposes server content.
                        httpConn.disconnect();
                        return new BridaViaHTTPResponse(null, HttpStatusCode.PinningFailed, 0);
                    }
                }
            } catch (IOException ex) {
                LH.d(ex);
                httpConn.disconnect();
                return new BridaViaHTTPResponse(null, HttpStatusCode.NetworkError, 0);
            }

            StringBuffer response = new StringBuffer();
            InputStream in = null;
            BufferedReader reader = null;
            int responseCode = 0;
            try{
                responseCode = httpConn.getResponseCode();
                LH.v("Responsecode: "+responseCode);
                // Any status other than 200 is read from the error stream, including other 2xx
                // codes. Those, and errors without a body, have no error stream and leave the
                // response empty.
                if (responseCode != HttpStatusCode.Ok.getCode()) {
                    in = httpConn.getErrorStream();
                } else {
                    in = httpConn.getInputStream();
                }
                if (in != null) reader = new BufferedReader(new InputStreamReader(in));
                String line = null;
                while(reader != null && (line = reader.readLine())!=null){
                    response.append(line);
                    response.append('\r');
                }
            } catch(IOException ioe){
                LH.e(ioe);
            }finally {
                closeQuietly(in);
                // The connection is released after the body is read or when reading fails.
                httpConn.disconnect();
            }

            LH.v("Received: "+response.toString());

            result = new BridaViaHTTPResponse(response, getStatusCode(responseCode), responseCode);
        } catch (IOException e) {
            LH.d(e);
            result = new BridaViaHTTPResponse(null, HttpStatusCode.NetworkError, 0); //NetworkError due to connection error
        } catch (CommunicationException e) {
            //Error at our end
            result = new BridaViaHTTPResponse(null, HttpStatusCode.ImplementationError,0); //Communication failed
        }

        return result;
    }

    /**
     * Convert the int response code from the server into the application internal statuscode.
     * @param responseCode The responseCode from the server as an integer
     * @return The internal statuscode used in the app, represented as an instance of the HTTPStatusCode enum (callers have to translate these into the correct, public, error codes)
     */
    private HttpStatusCode getStatusCode(int responseCode) {
        HttpStatusCode result;
        // Only 200, 400, 401, 403 and 409 have their own status. Anything else, including 0, 201,
        // 404 and 500, becomes Error.
        switch (responseCode){
            case HttpURLConnection.HTTP_OK:
                result = HttpStatusCode.Ok;
                break;
            case HttpURLConnection.HTTP_UNAUTHORIZED:
                result = HttpStatusCode.Unauthorized;
                break;
            case HttpURLConnection.HTTP_FORBIDDEN:
                result = HttpStatusCode.Forbidden;
                break;
            case HttpURLConnection.HTTP_BAD_REQUEST:
                result = HttpStatusCode.BadRequest;
                break;
            case HttpURLConnection.HTTP_CONFLICT:
                result = HttpStatusCode.Conflict;
                break;
            default:
                result = HttpStatusCode.Error;
        }
        return result;
    }

    /**
     * Certificate pinning check on the certificates presented by the server. Accepts a chain that
     * passed the platform's default validation and contains the pinned leaf or intermediate certificate.
     * @param certs The certificates presented by the server
     * @return Returns true if communication should be allowed, false if not
     */
    private boolean checkCertificates(Certificate[] certs) {
        // A missing chain or an empty chain is rejected.
        if (certs == null) return false;
        // The pins are looked for in the chain that the platform's trust manager validated and
        // built from the presented certificates, not in the certificates the server sent.
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            X509TrustManagerExtensions trustManager = new X509TrustManagerExtensions((X509TrustManager) factory.getTrustManagers()[0]);
            certs = trustManager.checkServerTrusted(Arrays.copyOf(certs, certs.length, X509Certificate[].class), "RSA", target.getHost()).toArray(new Certificate[0]);
        } catch (GeneralSecurityException e) {
            return false;
        }
        // The check passes if any single certificate in the chain matches either pin. Null entries
        // are skipped, not rejected.
        for (Certificate cert : certs) {
            if (cert == null) continue;
            String fingerprint = getFingerprintFromCertificate(cert);
            if (LEAF_FP.equals(fingerprint) || INTER_FP.equals(fingerprint)) {
                return true;
            }
        }
        return false;
    }

}
