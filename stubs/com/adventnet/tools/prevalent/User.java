/*
 * Stand-in for the licence library (com.adventnet.tools.prevalent): one user of a licence file.
 */
package com.adventnet.tools.prevalent;

public class User {
    private final String macId;

    User(String macId) {
        this.macId = macId;
    }

    /**
     * The MAC address the licence is bound to, or "NO"/null when it is not bound.
     */
    public String getMacId() {
        return macId;
    }
}
