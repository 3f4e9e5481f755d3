/*
 * Encryption helpers for API requests: a DES key generated once when the class loads, DES plus
 * Base64 encoding of text, and a lower-case MD5 digest.
 */
package app.util2;

import android.util.Base64;

import app.util4.CommonUtils;

import java.security.Key;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

public class CryptoUtil {
    /**
     * The DES key of the encrypted requests, made once per process.
     */
    public static final Key desKey = newDesKey();

    static Key newDesKey() {
        try {
            return KeyGenerator.getInstance("DES").generateKey();
        } catch (Exception e) {
            // When thrown during static initialization, this surfaces as an
            // ExceptionInInitializerError and the class cannot be used.
            throw new IllegalStateException(e);
        }
    }

    /**
     * DES with desKey, as Base64; ApiUtil decrypts the answers the same way. Null if it fails.
     */
    public static String encryptDes(String text) {
        try {
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.ENCRYPT_MODE, desKey);
            // The text is encoded as UTF-8, and Base64.DEFAULT wraps long output into lines and
            // ends it with a newline.
            return Base64.encodeToString(cipher.doFinal(text.getBytes("utf-8")), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * MD5 of the text as lower-case hex.
     */
    public static String hash(String text) {
        // Locale.ROOT keeps the result independent of the device language.
        return CommonUtils.md5Hex(text).toLowerCase(Locale.ROOT);
    }
}
