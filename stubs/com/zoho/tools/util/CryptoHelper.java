/*
 * Stand-in for the installer tools' CryptoHelper (com.zoho.tools.util): holds the encryption
 * key of the installation (see InstanceConfig) for the process.
 */
package com.zoho.tools.util;

public class CryptoHelper {
    private static String encryptionKey = null;

    private CryptoHelper() {
    }

    /**
     * Sets the key in use from now on.
     */
    public static synchronized void initialize(String key) {
        if (key == null || key.length() == 0) {
            throw new IllegalArgumentException("An encryption key is required");
        }
        encryptionKey = key;
    }

    static synchronized String getEncryptionKey() {
        return encryptionKey;
    }
}
