/*
 * Stand-in for the SNMP library (com.adventnet.snmp.snmp2): the value of a variable binding,
 * with its SNMP type (the BER tag).
 */
package com.adventnet.snmp.snmp2;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class SnmpVar {
    public static final byte INTEGER = 0x02;
    public static final byte STRING = 0x04;
    public static final byte NULLOBJ = 0x05;
    public static final byte OBJID = 0x06;
    public static final byte IPADDRESS = 0x40;
    public static final byte COUNTER = 0x41;
    public static final byte GAUGE = 0x42;
    public static final byte TIMETICKS = 0x43;
    public static final byte OPAQUE = 0x44;
    public static final byte COUNTER64 = 0x46;
    public static final byte NOSUCHOBJECT = (byte) 0x80;
    public static final byte NOSUCHINSTANCE = (byte) 0x81;
    public static final byte ENDOFMIBVIEW = (byte) 0x82;

    private final byte type;
    /** Long or BigInteger for numbers, byte[] for strings, addresses and opaque, SnmpOID, or null */
    private final Object value;
    private Charset charset = StandardCharsets.UTF_8;

    SnmpVar(byte type, Object value) {
        this.type = type;
        this.value = value;
    }

    public byte getType() {
        return type;
    }

    void setCharset(Charset charset) {
        this.charset = charset;
    }

    /**
     * Whether the value is one of the SNMPv2 exceptions (noSuchObject, noSuchInstance,
     * endOfMibView) instead of a value.
     */
    public boolean isException() {
        return type == NOSUCHOBJECT || type == NOSUCHINSTANCE || type == ENDOFMIBVIEW;
    }

    /**
     * The value as Long, BigInteger, byte[], SnmpOID or null (NULL and exceptions).
     */
    public Object getVarObject() {
        return value instanceof byte[] ? ((byte[]) value).clone() : value;
    }

    public String getTypeString() {
        switch (type) {
        case INTEGER: return "INTEGER";
        case STRING: return "STRING";
        case NULLOBJ: return "NULL";
        case OBJID: return "OBJID";
        case IPADDRESS: return "IPADDRESS";
        case COUNTER: return "COUNTER";
        case GAUGE: return "GAUGE";
        case TIMETICKS: return "TIMETICKS";
        case OPAQUE: return "OPAQUE";
        case COUNTER64: return "COUNTER64";
        case NOSUCHOBJECT: return "NOSUCHOBJECT";
        case NOSUCHINSTANCE: return "NOSUCHINSTANCE";
        case ENDOFMIBVIEW: return "ENDOFMIBVIEW";
        default: return "UNKNOWN(" + (type & 0xff) + ")";
        }
    }

    /**
     * The value as text: numbers in decimal (time ticks in hundredths of a second), strings in
     * the target's character encoding (or as hex bytes "0a:1b:.." when not printable), IP
     * addresses dotted, object identifiers ".1.3...".
     */
    public String toString() {
        switch (type) {
        case NULLOBJ:
            return "NULL";
        case NOSUCHOBJECT:
            return "noSuchObject";
        case NOSUCHINSTANCE:
            return "noSuchInstance";
        case ENDOFMIBVIEW:
            return "endOfMibView";
        case IPADDRESS: {
            byte[] b = (byte[]) value;
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < b.length; i++) {
                if (i > 0) {
                    sb.append('.');
                }
                sb.append(b[i] & 0xff);
            }
            return sb.toString();
        }
        case STRING:
        case OPAQUE: {
            byte[] b = (byte[]) value;
            if (type == STRING && printable(b)) {
                return new String(b, charset);
            }
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < b.length; i++) {
                if (i > 0) {
                    sb.append(':');
                }
                sb.append(String.format("%02x", b[i] & 0xff));
            }
            return sb.toString();
        }
        default:
            return String.valueOf(value);
        }
    }

    private static boolean printable(byte[] b) {
        for (int i = 0; i < b.length; i++) {
            int c = b[i] & 0xff;
            if (c < 0x20 && c != '\r' && c != '\n' && c != '\t' && !(c == 0 && i == b.length - 1)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The value with its type: "STRING: text".
     */
    public String toTagString() {
        return getTypeString() + ": " + toString();
    }

    /**
     * The value of the given type read from text: numbers in decimal, object identifiers
     * dotted, IP addresses dotted (or a host name), strings and opaque as their UTF-8 bytes.
     *
     * @throws IllegalArgumentException when the text is no value of that type
     */
    public static SnmpVar createVariable(String value, byte type) {
        String v = value == null ? "" : value.trim();
        try {
            switch (type) {
            case INTEGER:
                return ofLong(type, Long.parseLong(v));
            case COUNTER:
            case GAUGE:
            case TIMETICKS:
                return ofLong(type, Long.parseLong(v) & 0xFFFFFFFFL);
            case COUNTER64:
                return ofBig(type, new BigInteger(v));
            case OBJID:
                return new SnmpVar(type, new SnmpOID(v));
            case IPADDRESS:
                return new SnmpVar(type, java.net.InetAddress.getByName(v).getAddress());
            case NULLOBJ:
                return new SnmpVar(type, null);
            default:
                return new SnmpVar(type, (value == null ? "" : value).getBytes(StandardCharsets.UTF_8));
            }
        } catch (java.net.UnknownHostException | NumberFormatException e) {
            throw new IllegalArgumentException("Invalid value for " + new SnmpVar(type, null).getTypeString() + ": " + value, e);
        }
    }

    static SnmpVar ofLong(byte type, long v) {
        return new SnmpVar(type, Long.valueOf(v));
    }

    static SnmpVar ofBig(byte type, BigInteger v) {
        return new SnmpVar(type, v);
    }
}
