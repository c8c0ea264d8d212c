/*
 * Encrypts with CryptoUtil, or builds an older Triple DES ciphertext by hand, and checks the key
 * rule. The right key gives the text back, while each of 300 wrong keys makes decrypt and
 * decryptMDES throw.
 */
package com.dorlatec.mirilib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rule PasswordActivity counts on: a wrong key never decrypts into text. */
@RunWith(RobolectricTestRunner.class)
public class CryptoUtilTest {

    /**
     * fail throws an AssertionError, which is an Error and not an Exception, so it is not caught
     * here. A decryption that returns text therefore fails the test; only a thrown exception
     * passes.
     */
    private static void assertRefused(String what, Decrypt decrypt) {
        try {
            fail(what + " gave text: " + decrypt.run());
        } catch (Exception expected) {
            // a wrong key must end here
        }
    }

    private interface Decrypt {
        String run() throws Exception;
    }

    @Test
    public void rightKeyReadsTheTextAndEveryWrongKeyThrows() throws Exception {
        String encrypted = CryptoUtil.encrypt("key", "1234-5678-9012-3456");
        assertEquals("1234-5678-9012-3456", CryptoUtil.decrypt("key", encrypted));
        for (int i = 0; i < 300; i++) {
            String wrong = "key" + i;
            assertRefused("decrypt", () -> CryptoUtil.decrypt(wrong, encrypted));
            assertRefused("decryptMDES", () -> CryptoUtil.decryptMDES(wrong, encrypted));
        }
    }

    @Test
    public void decryptMDESReadsTheOlderTripleDesScheme() throws Exception {
        // The older key is the 16-byte MD5 of the password with its first 8 bytes repeated to fill
        // 24 bytes. It is used for DESede in ECB mode with PKCS5 padding, and the result is Base64
        // encoded.
        byte[] md5 = MessageDigest.getInstance("MD5").digest("old key".getBytes(StandardCharsets.UTF_8));
        byte[] key = Arrays.copyOf(md5, 24);
        System.arraycopy(md5, 0, key, 16, 8);
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DESede"));
        String old = Base64.encodeToString(cipher.doFinal("seed text".getBytes(StandardCharsets.UTF_8)), Base64.DEFAULT);

        assertEquals("seed text", CryptoUtil.decryptMDES("old key", old));
        // The newer decrypt must also refuse ciphertext made by the older scheme, even with its
        // right key.
        assertRefused("decrypt of the older scheme", () -> CryptoUtil.decrypt("old key", old));
        for (int i = 0; i < 300; i++) {
            String wrong = "old key" + i;
            assertRefused("decryptMDES", () -> CryptoUtil.decryptMDES(wrong, old));
        }
    }
}
