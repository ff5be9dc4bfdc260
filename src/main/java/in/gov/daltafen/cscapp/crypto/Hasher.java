/*
 * Produces date-dependent SHA-256 hex hashes and length-tagged Base64 strings; the crypto classes
 * use encodeWithDate to salt their daily derived keys.
 */
package in.gov.daltafen.cscapp.crypto;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Hasher {
    private static String toHex(byte[] bytes) {
        StringBuilder result = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            result.append(String.format("%02x", b & 0xff));
        }
        return result.toString();
    }

    public static String sha256Hex(String input) {
        try {
            MessageDigest digest = null;
            try {
                digest = MessageDigest.getInstance("SHA-256");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }

            digest.reset();
            // The 32-byte digest becomes 64 lowercase hex digits; any failure gives null.
            return toHex(digest.digest(input.getBytes()));
        } catch (Exception ex) {
            return null;
        }
    }

    public String encodeWithDate(String str) {
        String d = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
        String originalKeyDouble = str + d;
        String ol = (originalKeyDouble.length()) + "";
        // Worked example: a 4-character str makes a 12-character joined string, so ol is "12" and
        // lenHex is "2". The next step takes 29 hex digits from index 2 of its hash, then appends
        // "12" and the 64-digit hash of the date. That text is Base64 encoded (flag 2 is NO_WRAP)
        // and hashed again into 64 hex digits.
        String lenHex = ol.length() + "";

        String sha256Hex = sha256Hex(originalKeyDouble);
        String encoding_Key = Base64.encodeToString(sha256Hex.substring(Integer.parseInt(lenHex), Integer.parseInt(lenHex) + 29).concat(ol).concat(sha256Hex(d)).getBytes(), 2);
        return sha256Hex(encoding_Key);
    }

    public String encodeWithLength(String value, String key) {
        // The key's length in uppercase hex, left-padded to three digits: 26 gives "01A" and 0
        // gives "000", while lengths above 4095 get no padding. It is appended after key + value.
        String newKey = Integer.toHexString(key.length());
        newKey = newKey.toUpperCase();
        if (newKey.length() == 2) newKey = "0" + newKey;
        else if (newKey.length() == 1) newKey = "00" + newKey;
        String data = key + value + newKey;
        byte[] encode2 = data.getBytes();
        return Base64.encodeToString(encode2, 2);
    }


}
