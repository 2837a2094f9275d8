/*
 * Generates a fresh RSA key pair and signs a small JSON text with SHA1withRSA. It checks that
 * verifyPurchase accepts only that exact text with that key and returns false when any argument is
 * empty. It also checks that verifyPurchase throws IOException for a key that is not Base64 X.509
 * RSA.
 */
package com.zenlavex.library;

import static org.junit.Assert.*;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Security.verifyPurchase: Play's SHA1withRSA signature with the app's Base64 X.509 key. */
@RunWith(RobolectricTestRunner.class)
public class SecurityTest {

    @Test
    public void verifiesOnlyTheKeysSignatureAndRefusesBadKeys() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A 1024-bit key is enough for this check.
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update("{\"orderId\":\"GPA.1\"}".getBytes("UTF-8"));
        // java.util.Base64 gives standard Base64, which the Android decoder with Base64.DEFAULT
        // reads back.
        String key = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
        String sig = Base64.getEncoder().encodeToString(signer.sign());

        assertTrue(Security.verifyPurchase(key, "{\"orderId\":\"GPA.1\"}", sig));
        // The same signature over a changed order id has to fail.
        assertFalse(Security.verifyPurchase(key, "{\"orderId\":\"GPA.2\"}", sig));
        // An empty key returns false, not IOException, because the empty checks run before the key
        // is parsed.
        assertFalse(Security.verifyPurchase("", "{}", sig));
        assertFalse(Security.verifyPurchase(key, "", sig));
        assertFalse(Security.verifyPurchase(key, "{}", ""));

        KeyPairGenerator ec = KeyPairGenerator.getInstance("EC");
        ec.initialize(256);
        // The first value is a placeholder that is not a Base64 key. The second is a valid X.509
        // key of type EC, which the RSA key factory refuses.
        for (String bad : new String[] {"YOUR_BASE64_PUBLIC_KEY",
                Base64.getEncoder().encodeToString(ec.generateKeyPair().getPublic().getEncoded())}) {
            try {
                Security.verifyPurchase(bad, "{}", sig);
                // This line is reached only when no IOException was thrown.
                fail("no IOException for " + bad);
            } catch (java.io.IOException expected) {
            }
        }
    }
}
