/*
 * Stand-in for the SNMP library (com.adventnet.snmp.snmp2.usm): the SNMPv3 users known to the
 * SNMP engine, one entry per user name and engine id (a later entry replaces an earlier one).
 */
package com.adventnet.snmp.snmp2.usm;

import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

public class USMUserTable {
    private final Map<String, USMUserEntry> entries = new LinkedHashMap<String, USMUserEntry>();

    public USMUserTable() {
    }

    private static String key(byte[] userName, byte[] engineID) {
        StringBuilder sb = new StringBuilder();
        for (byte b : engineID == null ? new byte[0] : engineID) {
            sb.append(String.format("%02x", b & 0xff));
        }
        sb.append('/');
        for (byte b : userName == null ? new byte[0] : userName) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    public synchronized void addEntry(USMUserEntry entry) {
        entries.put(key(entry.getUserName(), entry.getEngineID()), entry);
    }

    public synchronized USMUserEntry getEntry(byte[] userName, byte[] engineID) {
        return entries.get(key(userName, engineID));
    }

    public synchronized USMUserEntry removeEntry(byte[] userName, byte[] engineID) {
        return entries.remove(key(userName, engineID));
    }

    public synchronized Enumeration getEntries() {
        return new Vector<USMUserEntry>(entries.values()).elements();
    }

    public synchronized int size() {
        return entries.size();
    }
}
