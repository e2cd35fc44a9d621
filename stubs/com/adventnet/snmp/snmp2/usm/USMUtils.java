/*
 * Stand-in for the SNMP library (com.adventnet.snmp.snmp2.usm): key derivation of the
 * user-based security model (RFC 3414, A.2): the password is stretched to one megabyte and
 * hashed (MD5 or SHA-1), and the result is localized to the authoritative engine id.
 */
package com.adventnet.snmp.snmp2.usm;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class USMUtils {
    private USMUtils() {
    }

    /**
     * The key localized to engineID for the first passwordLen bytes of password, with MD5
     * (USMUserEntry.MD5_AUTH) or SHA-1 (USMUserEntry.SHA_AUTH); null for any other protocol or
     * an empty password.
     */
    public static byte[] password_to_key(int authProtocol, byte[] password, int passwordLen, byte[] engineID) {
        String algorithm;
        if (authProtocol == USMUserEntry.MD5_AUTH) {
            algorithm = "MD5";
        } else if (authProtocol == USMUserEntry.SHA_AUTH) {
            algorithm = "SHA-1";
        } else {
            return null;
        }
        int len = Math.min(passwordLen, password == null ? 0 : password.length);
        if (len <= 0) {
            return null;
        }
        try {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            byte[] chunk = new byte[64];
            int index = 0;
            for (int count = 0; count < 1048576; count += 64) {
                for (int i = 0; i < 64; i++) {
                    chunk[i] = password[index++ % len];
                }
                md.update(chunk);
            }
            byte[] ku = md.digest();
            md.reset();
            md.update(ku);
            if (engineID != null) {
                md.update(engineID);
            }
            md.update(ku);
            return md.digest();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }
}
