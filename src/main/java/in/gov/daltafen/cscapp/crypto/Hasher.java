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
            return toHex(digest.digest(input.getBytes()));
        } catch (Exception ex) {
            return null;
        }
    }

    public String encodeWithDate(String key) {
        String d = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
        String keyAndDate = key + d;
        String length = keyAndDate.length() + "";
        String lengthDigits = length.length() + "";

        String hash = sha256Hex(keyAndDate);
        String encoded = Base64.encodeToString(hash.substring(Integer.parseInt(lengthDigits), Integer.parseInt(lengthDigits) + 29).concat(length).concat(sha256Hex(d)).getBytes(), Base64.NO_WRAP);
        return sha256Hex(encoded);
    }

    public String encodeWithLength(String value, String key) {
        String lengthHex = Integer.toHexString(key.length());
        lengthHex = lengthHex.toUpperCase();
        if (lengthHex.length() == 2) lengthHex = "0" + lengthHex;
        else if (lengthHex.length() == 1) lengthHex = "00" + lengthHex;
        String data = key + value + lengthHex;
        return Base64.encodeToString(data.getBytes(), Base64.NO_WRAP);
    }


}
