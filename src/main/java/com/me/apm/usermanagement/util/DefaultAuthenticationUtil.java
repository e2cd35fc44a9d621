package com.me.apm.usermanagement.util;

import com.adventnet.appmanager.util.DBUtil;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.mindrot.jbcrypt.BCrypt;

/**
 * Hashing of the passwords of the server's own users (AM_UserPasswordTable PASSWORD, ALGORITHM,
 * SALT). The algorithm is the global setting am.password.hashing.algorithm: "bcrypt" (the
 * default; the salt is part of the hash), a PBKDF2 algorithm (e.g. PBKDF2WithHmacSHA256) or a
 * digest (e.g. SHA-512), the latter two with a Base64 salt of their own.
 */
public class DefaultAuthenticationUtil {

    public static final String ALGORITHM_KEY = "am.password.hashing.algorithm"; // No I18N
    public static final String BCRYPT = "bcrypt"; // No I18N

    static final int PBKDF2_ITERATIONS = 210000;
    static final int PBKDF2_KEY_BITS = 256;

    private DefaultAuthenticationUtil() {
    }

    public static String getPasswordHashingAlgorithm() {
        String algorithm = DBUtil.getGlobalConfigValue(ALGORITHM_KEY);
        return algorithm == null || algorithm.trim().length() == 0 ? BCRYPT : algorithm.trim();
    }

    public static String generateSalt(String algorithm) {
        if (algorithm == null || BCRYPT.equalsIgnoreCase(algorithm)) {
            return BCrypt.gensalt();
        }
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        return Base64.getEncoder().encodeToString(salt);
    }

    public static String getHashedPassword(String password, String salt, String algorithm) {
        String plain = password == null ? "" : password;
        if (algorithm == null || BCRYPT.equalsIgnoreCase(algorithm)) {
            return BCrypt.hashpw(plain, salt != null && salt.startsWith("$2") ? salt : BCrypt.gensalt());
        }
        try {
            byte[] saltBytes = salt == null ? new byte[0] : Base64.getDecoder().decode(salt);
            if (algorithm.toUpperCase().startsWith("PBKDF2")) { // No I18N
                PBEKeySpec spec = new PBEKeySpec(plain.toCharArray(), saltBytes, PBKDF2_ITERATIONS, PBKDF2_KEY_BITS);
                byte[] hash = SecretKeyFactory.getInstance(algorithm).generateSecret(spec).getEncoded();
                spec.clearPassword();
                return Base64.getEncoder().encodeToString(hash);
            }
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            digest.update(saltBytes);
            return Base64.getEncoder().encodeToString(digest.digest(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot hash with " + algorithm + " : " + e.getMessage(), e); // No I18N
        }
    }

    /**
     * True when the password hashes to the stored hash.
     */
    public static boolean validateUserPassword(String password, String hashedPassword, String salt, String algorithm) {
        if (hashedPassword == null) {
            return false;
        }
        try {
            if (algorithm == null || BCRYPT.equalsIgnoreCase(algorithm)) {
                return BCrypt.checkpw(password == null ? "" : password, hashedPassword);
            }
            String hash = getHashedPassword(password, salt, algorithm);
            return MessageDigest.isEqual(hash.getBytes(StandardCharsets.UTF_8), hashedPassword.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            return false;
        }
    }
}
