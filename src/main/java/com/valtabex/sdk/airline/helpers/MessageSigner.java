/*
 * Builds a signed JSON envelope around message text, using the key and certificate hash held in
 * SecureDroidSettings, and computes the certificate hash that the settings store.
 */
package com.valtabex.sdk.airline.helpers;

import android.util.Base64;

import com.valtabex.sdk.airline.SecureDroidSettings;
import com.valtabex.sdk.airline.exception.NoKeysException;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs messages with the key stored by BridaViaService.loadSigningCertificates. A signed message
 * is a JSON object: {"data": message, "timestamp": ..., "publicKeyHash": Base64 SHA-1 of the
 * certificate, "signature": Base64 signature over data + timestamp}.
 */
public class MessageSigner {

    public static String signMessage(String message) throws NoKeysException {
        PrivateKey key = (PrivateKey) SecureDroidSettings.getInstance().getSigningKey();
        byte[] publicKeyHash = SecureDroidSettings.getInstance().getPublicKeySignature();
        // The timestamp is taken once and used both in the signed bytes and in the envelope, so a
        // verifier can rebuild message plus timestamp exactly.
        String timestamp = DateUtils.dateToString(new Date());
        try {
            // EC keys map to SHA256withECDSA; for any other key the algorithm name is appended, so
            // an RSA key gives SHA256withRSA.
            Signature signature = Signature.getInstance("EC".equals(key.getAlgorithm()) ? "SHA256withECDSA" : "SHA256with" + key.getAlgorithm());
            signature.initSign(key);
            // The message and timestamp are joined with no separator and encoded as UTF-8 before
            // signing.
            signature.update((message + timestamp).getBytes("UTF-8"));

            JSONObject signed = new JSONObject();
            signed.put("data", message);
            signed.put("timestamp", timestamp);
            signed.put("publicKeyHash", Base64.encodeToString(publicKeyHash, Base64.NO_WRAP));
            signed.put("signature", Base64.encodeToString(signature.sign(), Base64.NO_WRAP));
            return signed.toString();
        } catch (GeneralSecurityException | JSONException | java.io.UnsupportedEncodingException e) {
            LH.w(e);
            throw new NoKeysException("The loaded key can not sign: " + e.getMessage());
        }
    }

    public static byte[] getPublicKeySha1Hash(Certificate certificate) throws GeneralSecurityException {
        // The digest covers the whole encoded certificate, not just its public key, so a reissued
        // certificate for the same key gives a different hash.
        return MessageDigest.getInstance("SHA-1").digest(certificate.getEncoded());
    }
}
