package com.calvodex.appmanager.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Which data the Windows versions can give.
 */
public class WindowsFeaturesMapper {

    /** Versions whose WMI gives no server date and time with the uptime. */
    private static final Set<String> NO_SERVER_TIME = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(
            "WindowsNT", "Windows NT", "Windows 2000"))); // No I18N

    private WindowsFeaturesMapper() {
    }

    public static boolean isServerTimeSupported(String osType) {
        return osType != null && !NO_SERVER_TIME.contains(osType.trim());
    }
}
