/*
 * Stand-in for the SNMP library (com.adventnet.snmp.snmp2.usm): one SNMPv3 user of the
 * user-based security model, known by user name and authoritative engine id, with its
 * authentication protocol, localized keys and security level (bit 1 authentication, bit 2
 * privacy).
 */
package com.adventnet.snmp.snmp2.usm;

public class USMUserEntry {
    public static final int NO_AUTH = 20;
    public static final int MD5_AUTH = 21;
    public static final int SHA_AUTH = 22;

    private final byte[] userName;
    private final byte[] engineID;
    private int authProtocol = NO_AUTH;
    private byte[] authKey = null;
    private byte[] privKey = null;
    private byte securityLevel = 0;

    public USMUserEntry(byte[] userName, byte[] engineID) {
        this.userName = userName == null ? new byte[0] : userName.clone();
        this.engineID = engineID == null ? new byte[0] : engineID.clone();
    }

    public byte[] getUserName() {
        return userName.clone();
    }

    public byte[] getEngineID() {
        return engineID.clone();
    }

    /**
     * NO_AUTH (20), MD5_AUTH (21) or SHA_AUTH (22).
     */
    public void setAuthProtocol(int protocol) {
        authProtocol = protocol;
    }

    public int getAuthProtocol() {
        return authProtocol;
    }

    public void setAuthKey(byte[] key) {
        authKey = key == null ? null : key.clone();
    }

    public byte[] getAuthKey() {
        return authKey == null ? null : authKey.clone();
    }

    public void setPrivKey(byte[] key) {
        privKey = key == null ? null : key.clone();
    }

    public byte[] getPrivKey() {
        return privKey == null ? null : privKey.clone();
    }

    public void setSecurityLevel(byte level) {
        securityLevel = level;
    }

    public byte getSecurityLevel() {
        return securityLevel;
    }
}
