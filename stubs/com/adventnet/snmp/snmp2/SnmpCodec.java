/*
 * Stand-in for the SNMP library (com.adventnet.snmp.snmp2): the BER encoding and decoding of
 * SNMPv1 and SNMPv2c messages (community based: requests, traps and notifications), and the
 * encoding of SNMPv3 notifications without authentication, used by the stand-in's SnmpTarget
 * and SnmpTrapReceiver.
 */
package com.adventnet.snmp.snmp2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.util.List;

public final class SnmpCodec {
    private SnmpCodec() {
    }

    // ---- encoding ----

    /**
     * A GET or GETNEXT request for the identifiers (values NULL).
     */
    public static byte[] encodeRequest(int version, byte[] community, byte pduType, int requestId, List<SnmpOID> oids) {
        ByteArrayOutputStream vbs = new ByteArrayOutputStream();
        for (SnmpOID oid : oids) {
            ByteArrayOutputStream vb = new ByteArrayOutputStream();
            writeTLV(vb, SnmpVar.OBJID, encodeOID(oid));
            writeTLV(vb, SnmpVar.NULLOBJ, new byte[0]);
            writeTLV(vbs, (byte) 0x30, vb.toByteArray());
        }
        return message(version, community, pduType, requestId, 0, 0, vbs.toByteArray());
    }

    /**
     * The response that acknowledges an inform request: same request id and bindings.
     */
    public static byte[] encodeInformResponse(SnmpPDU inform) {
        ByteArrayOutputStream vbs = new ByteArrayOutputStream();
        for (SnmpVarBind b : inform.varbinds) {
            ByteArrayOutputStream vb = new ByteArrayOutputStream();
            writeTLV(vb, SnmpVar.OBJID, encodeOID(b.getObjectID()));
            writeValue(vb, b.getVariable());
            writeTLV(vbs, (byte) 0x30, vb.toByteArray());
        }
        return message(inform.version, inform.community, SnmpPDU.GET_RSP_MSG, inform.requestID, 0, 0, vbs.toByteArray());
    }

    /**
     * An SNMPv1 trap: enterprise, agent address (4 bytes), generic and specific type, time stamp
     * (hundredths of a second) and the bindings.
     */
    public static byte[] encodeV1Trap(byte[] community, SnmpOID enterprise, byte[] agentAddr, int generic, int specific, long upTime, List<SnmpVarBind> bindings) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        writeTLV(pdu, SnmpVar.OBJID, encodeOID(enterprise));
        writeTLV(pdu, SnmpVar.IPADDRESS, agentAddr);
        writeTLV(pdu, SnmpVar.INTEGER, encodeInteger(BigInteger.valueOf(generic)));
        writeTLV(pdu, SnmpVar.INTEGER, encodeInteger(BigInteger.valueOf(specific)));
        writeTLV(pdu, SnmpVar.TIMETICKS, encodeInteger(BigInteger.valueOf(upTime & 0xFFFFFFFFL)));
        writeTLV(pdu, (byte) 0x30, encodeBindings(bindings));
        ByteArrayOutputStream msg = new ByteArrayOutputStream();
        writeTLV(msg, SnmpVar.INTEGER, encodeInteger(BigInteger.ZERO));
        writeTLV(msg, SnmpVar.STRING, community);
        writeTLV(msg, SnmpPDU.TRP_REQ_MSG, pdu.toByteArray());
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        writeTLV(all, (byte) 0x30, msg.toByteArray());
        return all.toByteArray();
    }

    /**
     * An SNMPv2c notification (trap): sysUpTime.0 and snmpTrapOID.0 first, then the bindings.
     */
    public static byte[] encodeV2Trap(byte[] community, int requestId, long upTime, SnmpOID trapOID, List<SnmpVarBind> bindings) {
        return message(1, community, SnmpPDU.TRP2_REQ_MSG, requestId, 0, 0, notificationBindings(upTime, trapOID, bindings));
    }

    private static byte[] notificationBindings(long upTime, SnmpOID trapOID, List<SnmpVarBind> bindings) {
        java.util.ArrayList<SnmpVarBind> all = new java.util.ArrayList<SnmpVarBind>();
        all.add(new SnmpVarBind(SnmpPDU.SYS_UPTIME, SnmpVar.ofLong(SnmpVar.TIMETICKS, upTime & 0xFFFFFFFFL)));
        all.add(new SnmpVarBind(SnmpPDU.SNMP_TRAP_OID, new SnmpVar(SnmpVar.OBJID, trapOID)));
        all.addAll(bindings);
        return encodeBindings(all);
    }

    private static byte[] encodeBindings(List<SnmpVarBind> bindings) {
        ByteArrayOutputStream vbs = new ByteArrayOutputStream();
        for (SnmpVarBind b : bindings) {
            ByteArrayOutputStream vb = new ByteArrayOutputStream();
            writeTLV(vb, SnmpVar.OBJID, encodeOID(b.getObjectID()));
            writeValue(vb, b.getVariable());
            writeTLV(vbs, (byte) 0x30, vb.toByteArray());
        }
        return vbs.toByteArray();
    }

    /**
     * An SNMPv3 notification (trap) without authentication and privacy (noAuthNoPriv, user
     * based security model): the sender is the authoritative engine (engine id, boots and time
     * 0), the scoped PDU carries the engine id and the context name.
     */
    public static byte[] encodeV3Trap(byte[] engineID, byte[] userName, byte[] contextName, int requestId, long upTime, SnmpOID trapOID, List<SnmpVarBind> bindings) {
        byte[] pdu = pdu(SnmpPDU.TRP2_REQ_MSG, requestId, 0, 0, notificationBindings(upTime, trapOID, bindings));
        ByteArrayOutputStream global = new ByteArrayOutputStream();
        writeTLV(global, SnmpVar.INTEGER, encodeInteger(BigInteger.valueOf(requestId)));
        writeTLV(global, SnmpVar.INTEGER, encodeInteger(BigInteger.valueOf(65507)));
        writeTLV(global, SnmpVar.STRING, new byte[] { 0 });
        writeTLV(global, SnmpVar.INTEGER, encodeInteger(BigInteger.valueOf(3)));
        ByteArrayOutputStream usm = new ByteArrayOutputStream();
        writeTLV(usm, SnmpVar.STRING, engineID);
        writeTLV(usm, SnmpVar.INTEGER, encodeInteger(BigInteger.ZERO));
        writeTLV(usm, SnmpVar.INTEGER, encodeInteger(BigInteger.ZERO));
        writeTLV(usm, SnmpVar.STRING, userName);
        writeTLV(usm, SnmpVar.STRING, new byte[0]);
        writeTLV(usm, SnmpVar.STRING, new byte[0]);
        ByteArrayOutputStream usmSeq = new ByteArrayOutputStream();
        writeTLV(usmSeq, (byte) 0x30, usm.toByteArray());
        ByteArrayOutputStream scoped = new ByteArrayOutputStream();
        writeTLV(scoped, SnmpVar.STRING, engineID);
        writeTLV(scoped, SnmpVar.STRING, contextName);
        scoped.write(pdu, 0, pdu.length);
        ByteArrayOutputStream msg = new ByteArrayOutputStream();
        writeTLV(msg, SnmpVar.INTEGER, encodeInteger(BigInteger.valueOf(3)));
        writeTLV(msg, (byte) 0x30, global.toByteArray());
        writeTLV(msg, SnmpVar.STRING, usmSeq.toByteArray());
        writeTLV(msg, (byte) 0x30, scoped.toByteArray());
        ByteArrayOutputStream whole = new ByteArrayOutputStream();
        writeTLV(whole, (byte) 0x30, msg.toByteArray());
        return whole.toByteArray();
    }

    private static byte[] pdu(byte pduType, int requestId, int errstat, int errindex, byte[] varbinds) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        writeTLV(pdu, SnmpVar.INTEGER, encodeInteger(BigInteger.valueOf(requestId)));
        writeTLV(pdu, SnmpVar.INTEGER, encodeInteger(BigInteger.valueOf(errstat)));
        writeTLV(pdu, SnmpVar.INTEGER, encodeInteger(BigInteger.valueOf(errindex)));
        writeTLV(pdu, (byte) 0x30, varbinds);
        ByteArrayOutputStream tlv = new ByteArrayOutputStream();
        writeTLV(tlv, pduType, pdu.toByteArray());
        return tlv.toByteArray();
    }

    private static byte[] message(int version, byte[] community, byte pduType, int requestId, int errstat, int errindex, byte[] varbinds) {
        byte[] pdu = pdu(pduType, requestId, errstat, errindex, varbinds);
        ByteArrayOutputStream msg = new ByteArrayOutputStream();
        writeTLV(msg, SnmpVar.INTEGER, encodeInteger(BigInteger.valueOf(version)));
        writeTLV(msg, SnmpVar.STRING, community);
        msg.write(pdu, 0, pdu.length);
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        writeTLV(all, (byte) 0x30, msg.toByteArray());
        return all.toByteArray();
    }

    private static void writeValue(ByteArrayOutputStream out, SnmpVar v) {
        Object o = v.getVarObject();
        byte t = v.getType();
        if (o instanceof Long) {
            long l = (Long) o;
            BigInteger bi = BigInteger.valueOf(l);
            writeTLV(out, t, encodeInteger(bi));
        } else if (o instanceof BigInteger) {
            writeTLV(out, t, encodeInteger((BigInteger) o));
        } else if (o instanceof byte[]) {
            writeTLV(out, t, (byte[]) o);
        } else if (o instanceof SnmpOID) {
            writeTLV(out, t, encodeOID((SnmpOID) o));
        } else {
            writeTLV(out, t, new byte[0]);
        }
    }

    private static void writeTLV(ByteArrayOutputStream out, byte tag, byte[] content) {
        out.write(tag);
        int len = content.length;
        if (len < 0x80) {
            out.write(len);
        } else if (len < 0x100) {
            out.write(0x81);
            out.write(len);
        } else if (len < 0x10000) {
            out.write(0x82);
            out.write(len >> 8);
            out.write(len);
        } else {
            out.write(0x83);
            out.write(len >> 16);
            out.write(len >> 8);
            out.write(len);
        }
        out.write(content, 0, len);
    }

    private static byte[] encodeInteger(BigInteger v) {
        return v.toByteArray();
    }

    private static byte[] encodeOID(SnmpOID oid) {
        long[] s = oid.toLongArray();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        long first = s.length >= 2 ? s[0] * 40 + s[1] : s[0] * 40;
        writeBase128(out, first);
        for (int i = 2; i < s.length; i++) {
            writeBase128(out, s[i]);
        }
        return out.toByteArray();
    }

    private static void writeBase128(ByteArrayOutputStream out, long v) {
        int n = 1;
        for (long t = v >>> 7; t != 0; t >>>= 7) {
            n++;
        }
        for (int i = n - 1; i >= 0; i--) {
            int b = (int) ((v >>> (7 * i)) & 0x7f);
            out.write(i == 0 ? b : (b | 0x80));
        }
    }

    // ---- decoding ----

    private static final class Reader {
        final byte[] buf;
        int pos;
        final int end;

        Reader(byte[] buf, int pos, int end) {
            this.buf = buf;
            this.pos = pos;
            this.end = end;
        }

        byte tag() throws IOException {
            if (pos >= end) {
                throw new IOException("Truncated SNMP message");
            }
            return buf[pos++];
        }

        int length() throws IOException {
            int b = tag() & 0xff;
            if (b < 0x80) {
                return b;
            }
            int n = b & 0x7f;
            if (n == 0 || n > 3) {
                throw new IOException("Unsupported BER length");
            }
            int len = 0;
            for (int i = 0; i < n; i++) {
                len = (len << 8) | (tag() & 0xff);
            }
            if (pos + len > end) {
                throw new IOException("Truncated SNMP message");
            }
            return len;
        }

        Reader expect(byte t) throws IOException {
            byte got = tag();
            if (got != t) {
                throw new IOException("Unexpected BER tag " + (got & 0xff) + ", expected " + (t & 0xff));
            }
            int len = length();
            Reader r = new Reader(buf, pos, pos + len);
            pos += len;
            return r;
        }

        byte[] bytes(int len) {
            byte[] b = new byte[len];
            System.arraycopy(buf, pos, b, 0, len);
            pos += len;
            return b;
        }

        boolean more() {
            return pos < end;
        }
    }

    /**
     * Decodes an SNMPv1 or SNMPv2c message.
     */
    public static SnmpPDU decode(byte[] data, int length, Charset charset) throws IOException {
        Reader msg = new Reader(data, 0, length).expect((byte) 0x30);
        SnmpPDU pdu = new SnmpPDU();
        pdu.version = bigInt(msg.expect(SnmpVar.INTEGER)).intValue();
        if (pdu.version != 0 && pdu.version != 1) {
            throw new IOException("Unsupported SNMP version " + pdu.version);
        }
        Reader c = msg.expect(SnmpVar.STRING);
        pdu.community = c.bytes(c.end - c.pos);
        pdu.command = msg.tag();
        int len = msg.length();
        Reader body = new Reader(msg.buf, msg.pos, msg.pos + len);
        if (pdu.command == SnmpPDU.TRP_REQ_MSG) {
            pdu.enterprise = decodeOID(body.expect(SnmpVar.OBJID));
            Reader addr = body.expect(SnmpVar.IPADDRESS);
            pdu.agentAddr = addr.bytes(addr.end - addr.pos);
            pdu.trapType = bigInt(body.expect(SnmpVar.INTEGER)).intValue();
            pdu.specificType = bigInt(body.expect(SnmpVar.INTEGER)).intValue();
            pdu.upTime = bigInt(body.expect(SnmpVar.TIMETICKS)).longValue();
        } else {
            pdu.requestID = bigInt(body.expect(SnmpVar.INTEGER)).intValue();
            pdu.errstat = bigInt(body.expect(SnmpVar.INTEGER)).intValue();
            pdu.errindex = bigInt(body.expect(SnmpVar.INTEGER)).intValue();
        }
        Reader vbs = body.expect((byte) 0x30);
        while (vbs.more()) {
            Reader vb = vbs.expect((byte) 0x30);
            SnmpOID oid = decodeOID(vb.expect(SnmpVar.OBJID));
            byte t = vb.tag();
            int l = vb.length();
            Reader v = new Reader(vb.buf, vb.pos, vb.pos + l);
            vb.pos += l;
            SnmpVar var = decodeValue(t, v);
            var.setCharset(charset);
            pdu.varbinds.add(new SnmpVarBind(oid, var));
            if (SnmpPDU.SYS_UPTIME.equals(oid) && var.getVarObject() instanceof Long) {
                pdu.upTime = (Long) var.getVarObject();
            }
        }
        return pdu;
    }

    private static SnmpVar decodeValue(byte t, Reader v) throws IOException {
        switch (t) {
        case SnmpVar.INTEGER:
            return SnmpVar.ofLong(t, bigInt(v).longValue());
        case SnmpVar.COUNTER:
        case SnmpVar.GAUGE:
        case SnmpVar.TIMETICKS:
            return SnmpVar.ofLong(t, bigInt(v).longValue() & 0xFFFFFFFFL);
        case SnmpVar.COUNTER64: {
            BigInteger b = bigInt(v);
            if (b.signum() < 0) {
                b = b.add(BigInteger.ONE.shiftLeft(64));
            }
            return SnmpVar.ofBig(t, b);
        }
        case SnmpVar.OBJID:
            return new SnmpVar(t, decodeOID(v));
        case SnmpVar.STRING:
        case SnmpVar.IPADDRESS:
        case SnmpVar.OPAQUE:
            return new SnmpVar(t, v.bytes(v.end - v.pos));
        default:
            v.pos = v.end;
            return new SnmpVar(t, null);
        }
    }

    private static BigInteger bigInt(Reader r) throws IOException {
        if (r.end == r.pos) {
            return BigInteger.ZERO;
        }
        return new BigInteger(r.bytes(r.end - r.pos));
    }

    private static SnmpOID decodeOID(Reader r) throws IOException {
        java.util.ArrayList<Long> subs = new java.util.ArrayList<Long>();
        long v = 0;
        boolean first = true;
        while (r.more()) {
            int b = r.tag() & 0xff;
            v = (v << 7) | (b & 0x7f);
            if ((b & 0x80) == 0) {
                if (first) {
                    long a = v < 80 ? v / 40 : 2;
                    subs.add(a);
                    subs.add(v - a * 40);
                    first = false;
                } else {
                    subs.add(v);
                }
                v = 0;
            }
        }
        if (subs.isEmpty()) {
            throw new IOException("Empty object identifier");
        }
        long[] arr = new long[subs.size()];
        for (int i = 0; i < arr.length; i++) {
            arr[i] = subs.get(i);
        }
        return new SnmpOID(arr);
    }

    /**
     * The error status, index and bindings of a response, for SnmpTarget.
     */
    public static int requestId(SnmpPDU pdu) {
        return pdu.requestID;
    }

    public static int errorIndex(SnmpPDU pdu) {
        return pdu.errindex;
    }

    public static List<SnmpVarBind> bindings(SnmpPDU pdu) {
        return pdu.varbinds;
    }

    public static byte[] agentAddress(SnmpPDU pdu) {
        return pdu.agentAddr;
    }

    public static int trapType(SnmpPDU pdu) {
        return pdu.trapType;
    }

    public static int specificType(SnmpPDU pdu) {
        return pdu.specificType;
    }

    public static long upTime(SnmpPDU pdu) {
        return pdu.upTime;
    }
}
