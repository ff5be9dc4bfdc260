// Stand-in backend for this project: the server side of the app's request and reply encryption.
package standin.backend;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC with a 16-byte IV in front of the cipher text, Base64 on the wire. The key is either a
 * Base64 key issued at registration, or derived from a user id and today's date.
 */
final class Crypto {
    private static final SecureRandom RANDOM = new SecureRandom();

    private Crypto() {
    }

    static byte[] sha256(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static String sha256Hex(String text) {
        StringBuilder hex = new StringBuilder();
        for (byte b : sha256(text)) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
    }

    /** The key that the app derives from an id and the date. */
    static byte[] derivedKey(String id) {
        String day = today();
        String dated = id + day;
        String length = String.valueOf(dated.length());
        String inner = sha256Hex(dated).substring(length.length(), length.length() + 29) + length + sha256Hex(day);
        String salt = sha256Hex(Base64.getEncoder().encodeToString(inner.getBytes(StandardCharsets.UTF_8)));
        return sha256(id + salt + day);
    }

    static byte[] issuedKey(String base64Key) {
        return Base64.getDecoder().decode(base64Key);
    }

    static String encrypt(String plain, byte[] key) {
        try {
            byte[] iv = new byte[16];
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            byte[] wire = Arrays.copyOf(iv, 16 + body.length);
            System.arraycopy(body, 0, wire, 16, body.length);
            return Base64.getEncoder().encodeToString(wire);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static String decrypt(String wire, byte[] key) throws GeneralSecurityException {
        byte[] data = Base64.getDecoder().decode(wire);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(data, 0, 16));
        return new String(cipher.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8);
    }

    /** A new key for a registered user: 24 bytes, so its Base64 text has no '=' padding. */
    static String newKey() {
        byte[] key = new byte[24];
        RANDOM.nextBytes(key);
        return Base64.getEncoder().encodeToString(key);
    }

    static String newToken() {
        byte[] token = new byte[12];
        RANDOM.nextBytes(token);
        StringBuilder hex = new StringBuilder();
        for (byte b : token) {
            hex.append(String.format("%02X", b & 0xff));
        }
        return hex.toString();
    }

    static String newOtp() {
        return String.format(Locale.US, "%06d", RANDOM.nextInt(1000000));
    }
}
