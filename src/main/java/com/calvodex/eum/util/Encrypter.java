package com.calvodex.eum.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts and decrypts text with a key string, Base64 in and out.
 *
 * "AES": AES-256/CBC/PKCS5 with a key from the SHA-256 of the key string and a random IV sent
 * in front of the cipher text. "DES": DES/ECB/PKCS5 with the first 8 bytes of the key string;
 * kept to read values written in that old form.
 */
public class Encrypter {

    private final String algorithm;
    private final String key;

    public Encrypter(String algorithm, String key) {
        if (!"AES".equalsIgnoreCase(algorithm) && !"DES".equalsIgnoreCase(algorithm)) { // No I18N
            throw new IllegalArgumentException("Unsupported algorithm " + algorithm); // No I18N
        }
        this.algorithm = algorithm.toUpperCase();
        this.key = key == null ? "" : key;
    }

    public String encrypt(String plainText) throws Exception {
        if (plainText == null) {
            return null;
        }
        byte[] data = plainText.getBytes(StandardCharsets.UTF_8);
        if ("DES".equals(algorithm)) { // No I18N
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding"); // No I18N
            cipher.init(Cipher.ENCRYPT_MODE, desKey());
            return Base64.getEncoder().encodeToString(cipher.doFinal(data));
        }
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding"); // No I18N
        cipher.init(Cipher.ENCRYPT_MODE, aesKey(), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(data);
        byte[] out = new byte[iv.length + encrypted.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
        return Base64.getEncoder().encodeToString(out);
    }

    public String decrypt(String encryptedText) throws Exception {
        if (encryptedText == null) {
            return null;
        }
        byte[] data = Base64.getDecoder().decode(encryptedText.trim());
        if ("DES".equals(algorithm)) { // No I18N
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding"); // No I18N
            cipher.init(Cipher.DECRYPT_MODE, desKey());
            return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
        }
        if (data.length < 17) {
            throw new IllegalArgumentException("Cipher text too short"); // No I18N
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding"); // No I18N
        cipher.init(Cipher.DECRYPT_MODE, aesKey(), new IvParameterSpec(Arrays.copyOfRange(data, 0, 16)));
        return new String(cipher.doFinal(Arrays.copyOfRange(data, 16, data.length)), StandardCharsets.UTF_8);
    }

    private javax.crypto.SecretKey desKey() throws Exception {
        byte[] raw = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 8);
        return SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(raw)); // No I18N
    }

    private SecretKeySpec aesKey() throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8)); // No I18N
        return new SecretKeySpec(digest, "AES"); // No I18N
    }
}
