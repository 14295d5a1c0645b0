package crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of the short texts the vault stores (PINs, recovery answers, mail addresses,
 * ids). The key is the SHA-256 hash of the secret that TokenHelper supplies; the mode is CBC with
 * PKCS5 padding and a zero IV, so the same text under the same secret always gives the same
 * Base64 text: the callers look stored values up by their encrypted form (for example
 * "where GH=?"). decrypt(secret, encrypt(secret, text)) returns text.
 */
public class CipherUtil {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final byte[] IV = new byte[16];

    public static String encrypt(String secret, String message) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, keyFor(secret), new IvParameterSpec(IV));
        byte[] encrypted = cipher.doFinal(message.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    public static String decrypt(String secret, String encoded) throws GeneralSecurityException {
        byte[] data;
        try {
            data = Base64.decode(encoded, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            throw new GeneralSecurityException("Not Base64 text", e);
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, keyFor(secret), new IvParameterSpec(IV));
        return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
    }

    private static SecretKeySpec keyFor(String secret) throws GeneralSecurityException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        return new SecretKeySpec(digest.digest(secret.getBytes(StandardCharsets.UTF_8)), "AES");
    }
}
