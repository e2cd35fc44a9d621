package com.calvodex.opmanager.agent;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Encodes a password for the remote command agent, which takes it Base64 encoded (UTF-8) on
 * its command line.
 */
public class ApmNativeEncrypter {

    public ApmNativeEncrypter() {
    }

    public String EncodeString(String text) {
        if (text == null) {
            return null;
        }
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }
}
