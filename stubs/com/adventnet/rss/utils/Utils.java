/*
 * Stand-in for the RSS feed library's Utils (com.adventnet.rss.utils): the reversible encoding of
 * the passwords of feed logins (FEED_LOGIN_PARAMS). This stand-in has its own format, Base64 of
 * the UTF-8 bytes; text written in the original library's format is not read by it.
 */
package com.adventnet.rss.utils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class Utils {
    private Utils() {
    }

    /**
     * Decodes a stored password.
     *
     * @throws IllegalArgumentException when the text is not in this stand-in's format
     */
    public static String convertFromBase(String encoded) {
        if (encoded == null) {
            return null;
        }
        return new String(Base64.getDecoder().decode(encoded.trim()), StandardCharsets.UTF_8);
    }
}
