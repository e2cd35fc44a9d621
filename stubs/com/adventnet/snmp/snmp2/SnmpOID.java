/*
 * Stand-in for the SNMP library (com.adventnet.snmp.snmp2): an object identifier, written
 * ".1.3.6.1.2.1.1.1.0".
 */
package com.adventnet.snmp.snmp2;

public class SnmpOID {
    private final long[] subids;

    /**
     * @param oid numbers separated by dots (a leading dot is optional)
     * @throws IllegalArgumentException when it is not such a string
     */
    public SnmpOID(String oid) {
        String s = oid == null ? "" : oid.trim();
        if (s.startsWith(".")) {
            s = s.substring(1);
        }
        if (s.length() == 0) {
            throw new IllegalArgumentException("Empty object identifier");
        }
        String[] parts = s.split("\\.");
        subids = new long[parts.length];
        for (int i = 0; i < parts.length; i++) {
            try {
                subids[i] = Long.parseLong(parts[i]);
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("Not a numeric object identifier: " + oid);
            }
            if (subids[i] < 0 || subids[i] > 0xFFFFFFFFL) {
                throw new IllegalArgumentException("Sub-identifier out of range in " + oid);
            }
        }
    }

    public SnmpOID(long[] subids) {
        this.subids = subids.clone();
    }

    public long[] toLongArray() {
        return subids.clone();
    }

    /**
     * Whether this identifier lies under (or is) the other.
     */
    public boolean startsWith(SnmpOID prefix) {
        if (prefix.subids.length > subids.length) {
            return false;
        }
        for (int i = 0; i < prefix.subids.length; i++) {
            if (prefix.subids[i] != subids[i]) {
                return false;
            }
        }
        return true;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (long l : subids) {
            sb.append('.').append(l);
        }
        return sb.toString();
    }

    /**
     * The identifier with its type: "Object ID: .1.3...".
     */
    public String toTagString() {
        return "Object ID: " + toString();
    }

    public boolean equals(Object o) {
        return o instanceof SnmpOID && java.util.Arrays.equals(subids, ((SnmpOID) o).subids);
    }

    public int hashCode() {
        return java.util.Arrays.hashCode(subids);
    }
}
