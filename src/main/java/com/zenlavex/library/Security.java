/*
 * Verifies a purchase in two stages: the Base64 key is decoded into an RSA public key, and any
 * failure there is thrown as IOException. The UTF-8 bytes of the signed text are then checked
 * against the Base64 signature with SHA1withRSA, and any failure at that stage becomes false.
 * Empty input returns false before either stage runs.
 */
package com.zenlavex.library;

import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/** Checks Google Play's signature on purchase data (SHA1withRSA with the app's public key). */
public class Security {

    /** True when signature (Base64) verifies signedData; IOException when the key is no Base64 X.509 RSA key. */
    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) throws IOException {
        // TextUtils.isEmpty treats null and "" alike, so an empty key gives false here rather than
        // the IOException a malformed key gets.
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            return false;
        }
        PublicKey key;
        try {
            byte[] encoded = Base64.decode(base64PublicKey, Base64.DEFAULT);
            key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
        } catch (IllegalArgumentException | GeneralSecurityException e) {
            // A bad key surfaces as an exception, not false, which keeps it apart from a purchase
            // whose signature simply does not match.
            throw new IOException("Invalid public key: " + e);
        }
        try {
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (IllegalArgumentException | GeneralSecurityException e) {
            // This also catches the IllegalArgumentException that Base64.decode throws for a
            // malformed signature string, so that case returns false.
            return false;
        }
    }
}
