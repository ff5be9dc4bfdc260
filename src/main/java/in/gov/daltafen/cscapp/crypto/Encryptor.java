package in.gov.daltafen.cscapp.crypto;

import android.content.Context;
import android.util.Base64;

import in.gov.daltafen.cscapp.Activities.AppConstants;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Encryptor {
    public Encryptor(Context context) {
        context.getSharedPreferences(AppConstants.PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static String bytesToHex(byte[] bytes) {
        StringBuilder result = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            result.append(String.format("%02x", b & 0xff));
        }
        return result.toString();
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

    private byte[] encryptAes(byte[] data, byte[] keyBytes, byte[] ivBytes) {
        try {
            SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
            IvParameterSpec iv = new IvParameterSpec(ivBytes);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, iv);
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }

    private byte[] generateRandomIv(int length) {
        SecureRandom random = new SecureRandom();
        String digits = "0123456789";
        String digitsAndUppercase = digits + "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        String alphanumerics = digitsAndUppercase + "abcdefghijklmnopqrstuvwxyz";
        String allChars = alphanumerics + "!@#$%^&*()-_=+[]{}|;:,.<>?";

        StringBuilder result = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            result.append(allChars.charAt(random.nextInt(allChars.length())));
        }
        return result.toString().getBytes();
    }

    public String encryptDerived(String input, String key, String mode) throws NoSuchAlgorithmException {
        Hasher hasher = new Hasher();
        String salt = hasher.encodeWithDate(key);
        String keyDerived = deriveKey(salt,key);
        byte[] decodedKey = Base64.decode(keyDerived, Base64.NO_WRAP);
        byte[] iv = generateRandomIv(16);
        byte[] encryptedData = encryptAes(input.getBytes(), decodedKey, iv);
        byte[] combinedArray = new byte[iv.length + encryptedData.length];
        System.arraycopy(iv, 0, combinedArray, 0, iv.length);
        System.arraycopy(encryptedData, 0, combinedArray, iv.length, encryptedData.length);
        if ("hex".equals(mode)) {
            return bytesToHex(combinedArray);
        } else {
            return Base64.encodeToString(combinedArray, Base64.NO_WRAP);
        }
    }

    public String encryptWithKey(String input, String key, String mode) throws NoSuchAlgorithmException {

        byte[] decodedKey = Base64.decode(key, Base64.NO_WRAP);
        byte[] iv = generateRandomIv(16);
        byte[] encryptedData = encryptAes(input.getBytes(), decodedKey, iv);
        byte[] combinedArray = new byte[(iv.length + encryptedData.length)];
        System.arraycopy(iv, 0, combinedArray, 0, iv.length);
        System.arraycopy(encryptedData, 0, combinedArray, iv.length, encryptedData.length);
        if ("hex".equals(mode)) {
            return bytesToHex(combinedArray);
        }
        return Base64.encodeToString(combinedArray, Base64.NO_WRAP);

    }

    // Derives a key from both values and today's date
    public String deriveKey(String salt, String key) {
        String d = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
        String keySource = key + salt + d;
        byte[] hash = sha256Bytes(keySource);
        return Base64.encodeToString(hash, Base64.NO_WRAP);
    }

}
