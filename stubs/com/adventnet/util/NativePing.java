/*
 * Stand-in for the native ICMP ping library (com.adventnet.util): the native part is not in
 * this build, and Java itself cannot open the raw socket an ICMP ping needs, so every ping is
 * refused with AccessDeniedException (callers then use the system ping command).
 */
package com.adventnet.util;

import com.adventnet.nms.util.AccessDeniedException;

public class NativePing {
    public NativePing() {
    }

    /**
     * @return 0 when the host answered
     */
    public int pingHost(String host, int tries) throws AccessDeniedException {
        throw new AccessDeniedException("Native ping is not available: no raw ICMP socket can be opened");
    }
}
