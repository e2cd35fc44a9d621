/*
 * Turns an entity string into a short callback key by computing an HMAC-SHA256 over the string
 * with a secret kept in DBPoll, and checks keys sent back against a fresh derivation. The secret
 * is loaded on first use, is created and stored if DBPoll holds none, and is then cached in a
 * shared field for the life of the class.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Helper for the SDP callback HMAC key, derived from a random secret stored in DBPoll.
 * The secret is read (and created if missing) lazily on first use.
 */
public final class SDPCallbackKeyUtil {

    public static final String SDP_CALLBACK_KEY = "SDPCallbackKey";
    public static final String CALLBACK_KEY_VALIDATED_ATTR = "isSDPCallbackKeyValid";

    private static final String SECRET_DBPOLL_KEY = "SDP_CALLBACK_KEY";

    private static final String HMAC_ALGORITHM = "HmacSHA256";

    private static final int SECRET_HEX_LENGTH = 64;
    private static final int KEY_HEX_LENGTH = 32;

    /**
     * Cached secret bytes, shared by all threads; volatile so the unlocked read in getSecret sees
     * a fully set value.
     */
    private static volatile byte[] secret;

    private SDPCallbackKeyUtil() {
    }

    /**
     * Returns null for a null entity and whenever any step fails, including when getSecret throws,
     * so callers get null instead of an exception.
     */
    public static String getCallbackKey(String entity) {
        if (entity == null) {
            return null;
        }

        try {
            Mac mac = Mac.getInstance(HMAC_ALGORITHM);
            mac.init(new SecretKeySpec(getSecret(), HMAC_ALGORITHM));
            byte[] digest = mac.doFinal(entity.getBytes(StandardCharsets.UTF_8));
            // Only the first KEY_HEX_LENGTH characters of the encoded digest are kept; a shorter
            // string would throw here, which the catch below turns into null.
            return AMEncryption.BASE16_ENCODE(digest).substring(0, KEY_HEX_LENGTH);
        } catch (Exception ex) {
            AMLog.debug("SDPCallbackKeyUtil::getCallbackKey unable to derive key : " + ex.getMessage());
            return null;
        }
    }

    public static boolean isValidCallbackKey(String key, String entity) {
        // A wrong-length key is rejected before any HMAC work is done.
        if (key == null || key.length() != KEY_HEX_LENGTH) {
            return false;
        }

        String expectedKey = getCallbackKey(entity);
        // The supplied key is lowercased before the comparison, while the derived key is compared
        // exactly as returned; a null derivation always fails.
        return expectedKey != null && MessageDigest.isEqual(
            expectedKey.getBytes(StandardCharsets.UTF_8),
            key.toLowerCase(Locale.ENGLISH).getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] getSecret() {
        byte[] current = secret;
        if (current != null) {
            return current;
        }

        // During DB prepopulation no secret is read or created, and the exception reaches
        // getCallbackKey, which returns null.
        if (Boolean.getBoolean("isDataPrePopulationStart")) {
            throw new IllegalStateException("SDP callback secret is not created during DB prepopulation");
        }

        // Second check under the class lock, so that only one thread creates and stores a secret
        // when several threads start with an empty cache.
        synchronized (SDPCallbackKeyUtil.class) {
            if (secret == null) {
                String value = Constants.getValueFromDBPoll(SECRET_DBPOLL_KEY);
                if (value == null || value.trim().isEmpty()) {
                    if (Constants.ENCODEKEY == null) {
                        throw new IllegalStateException("Data encryption key is unavailable; SDP callback secret not created");
                    }
                    // The generated value is written to DBPoll and then read back, so the cached
                    // secret is whatever DBPoll returns rather than the generated string itself.
                    DBQueryUtil.insertOrUpdateDBPoll(SECRET_DBPOLL_KEY,
                        AMSecurityUtil.getRandomHexString(SECRET_HEX_LENGTH), Constants.ENCODEKEY);
                    value = Constants.getValueFromDBPoll(SECRET_DBPOLL_KEY);
                }
                if (value == null || value.trim().isEmpty()) {
                    throw new IllegalStateException("SDP callback secret is unavailable");
                }
                // The secret is the UTF-8 bytes of the trimmed text, not the decoded hex value.
                secret = value.trim().getBytes(StandardCharsets.UTF_8);
            }
            return secret;
        }
    }
}
