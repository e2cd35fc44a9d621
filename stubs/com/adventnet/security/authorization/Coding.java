/*
 * Stand-in for the security library's Coding (com.adventnet.security.authorization): the
 * reversible encoding of passwords stored in configuration files. This stand-in has its own
 * format, Base64 of the UTF-8 bytes; text written in the original library's format is not read
 * by it.
 */
package com.adventnet.security.authorization;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class Coding {
    private Coding() {
    }

    /**
     * Encodes the text for storing.
     */
    public static String convertToNewBase(String text) {
        if (text == null) {
            return null;
        }
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Decodes text made by convertToNewBase.
     *
     * @throws IllegalArgumentException when the text is not in that format
     */
    public static String convertFromBase(String encoded) {
        if (encoded == null) {
            return null;
        }
        return new String(Base64.getDecoder().decode(encoded.trim()), StandardCharsets.UTF_8);
    }
}
