package com.quasarix.otoreport.library;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The request encryption shared with the backend: AES-128/CBC with a random IV sent in front of
 * the cipher text, Base64 on the wire. The key "" stands for the app-wide key, derived from
 * setting.clientKey; any other key (a member's kunci) is used as given. Keys are the first 16
 * bytes of the SHA-256 of their text.
 */
public class CryptoHelper {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    public byte[] encrypt(String text, String key) throws Exception {
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, keyFor(key), new IvParameterSpec(iv));
        byte[] body = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        byte[] sent = new byte[IV_LENGTH + body.length];
        System.arraycopy(iv, 0, sent, 0, IV_LENGTH);
        System.arraycopy(body, 0, sent, IV_LENGTH, body.length);
        return sent;
    }

    public static String encodeBytes(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    public byte[] decrypt(String sent, String key) throws Exception {
        byte[] data = Base64.getDecoder().decode(sent);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, keyFor(key), new IvParameterSpec(data, 0, IV_LENGTH));
        return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
    }

    private static SecretKeySpec keyFor(String key) throws Exception {
        String text = key.equals("") ? setting.clientKey : key;
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(hash, 0, 16, "AES");
    }
}
