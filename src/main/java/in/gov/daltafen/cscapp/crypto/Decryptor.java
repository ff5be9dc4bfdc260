package in.gov.daltafen.cscapp.crypto;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import in.gov.daltafen.cscapp.Activities.AppConstants;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Decryptor {
    private SharedPreferences prefs;
    public Decryptor(Context context) {
        prefs = context.getSharedPreferences(AppConstants.PREFS_NAME, Context.MODE_PRIVATE);
    }
    /** Returns null when the key, the padding or the data is wrong. */
    private byte[] decryptAes(byte[] data, byte[] keyBytes, byte[] ivBytes) {
        try {
            SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
            IvParameterSpec iv = new IvParameterSpec(ivBytes);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key, iv);
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }
    public byte[] hexToBytes(String hex) {
        int len = hex.length();
        byte[] result = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            int end = i + 2;
            if (end > len) {
                end = len - 1;
            }
            result[i / 2] = (byte) Integer.parseInt(hex.substring(i, end), 16);
        }
        return result;
    }
    public static byte[] sha256Bytes(String value) {
        try {
            MessageDigest digest = null;
            try {
                digest = MessageDigest.getInstance("SHA-256");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }

            digest.reset();
            return digest.digest(value.getBytes());
        } catch (Exception ex) {
            return null;
        }
    }
    public String decryptDerived(String input, String key, String mode) throws NoSuchAlgorithmException {
        Hasher hasher = new Hasher();
        String salt = hasher.encodeWithDate(key);
        String keyDerived = deriveKey(salt,key);
        byte[] decodedKey = Base64.decode(keyDerived, Base64.NO_WRAP);
        byte[] iv = new byte[16];
        if ("hex".equals(mode)) {
            byte[] raw = hexToBytes(input);
            System.arraycopy(raw, 0, iv, 0, iv.length);
            byte[] dataBytes = new byte[raw.length - iv.length];
            System.arraycopy(raw, iv.length, dataBytes, 0, dataBytes.length);
            return toText(decryptAes(dataBytes, decodedKey, iv));
        } else {
            byte[] decodedData = Base64.decode(input, Base64.NO_WRAP);
            System.arraycopy(decodedData, 0, iv, 0, iv.length);
            byte[] dataBytes = new byte[decodedData.length - iv.length];
            System.arraycopy(decodedData, iv.length, dataBytes, 0, dataBytes.length);
            return toText(decryptAes(dataBytes, decodedKey, iv));
        }
    }
    public String decryptWithKey(String input, String key, String mode) throws NoSuchAlgorithmException {
        prefs.getString("aeskey", "").isEmpty();
        byte[] decodedKey = Base64.decode(key, Base64.NO_WRAP);
        byte[] iv = new byte[16];
        if ("hex".equals(mode)) {
            byte[] raw = hexToBytes(input);
            System.arraycopy(raw, 0, iv, 0, iv.length);
            byte[] dataBytes = new byte[(raw.length - iv.length)];
            System.arraycopy(raw, iv.length, dataBytes, 0, dataBytes.length);
            return toText(decryptAes(dataBytes, decodedKey, iv));
        }
        byte[] decodedData = Base64.decode(input, Base64.NO_WRAP);
        System.arraycopy(decodedData, 0, iv, 0, iv.length);
        byte[] dataBytes = new byte[(decodedData.length - iv.length)];
        System.arraycopy(decodedData, iv.length, dataBytes, 0, dataBytes.length);
        return toText(decryptAes(dataBytes, decodedKey, iv));
    }
    // A failed decryption gives null, which is passed on to the caller
    private static String toText(byte[] plain) {
        return plain == null ? null : new String(plain);
    }
    // Derives a key from both values and today's date
    public String deriveKey(String salt, String key) {
        String d = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
        String keySource = key + salt + d;
        byte[] hash = sha256Bytes(keySource);
        return Base64.encodeToString(hash, Base64.NO_WRAP);
    }
}
