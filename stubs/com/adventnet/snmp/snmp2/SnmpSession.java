/*
 * Stand-in for the SNMP library (com.adventnet.snmp.snmp2): a community based (SNMPv1, SNMPv2c)
 * session. syncSend sends the request PDU to the UDP address of its protocol options, over a
 * socket opened by open(), and waits up to the timeout (milliseconds) for the response with the
 * same request id; it returns null when none comes.
 */
package com.adventnet.snmp.snmp2;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

public class SnmpSession {
    private static final AtomicInteger requestIds = new AtomicInteger((int) (System.nanoTime() & 0x3fffffff));

    private int version = 0;
    private String community = "public";
    private int timeout = 5000;
    private DatagramSocket socket = null;

    /**
     * This stub ignores the SnmpAPI argument and keeps no link to it, so open() alone makes the
     * session usable; the library's session, by contrast, is registered with the SnmpAPI it is
     * given.
     */
    public SnmpSession(SnmpAPI api) {
    }

    /** 0 for SNMPv1, 1 for SNMPv2c. */
    public void setVersion(int version) {
        this.version = version;
    }

    public void setCommunity(String community) {
        this.community = community;
    }

    /** Milliseconds. */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public synchronized void open() throws SnmpException {
        try {
            socket = new DatagramSocket();
        } catch (IOException e) {
            throw new SnmpException("Unable to open the session: " + e.getMessage());
        }
    }

    public synchronized SnmpPDU syncSend(SnmpPDU pdu) throws SnmpException {
        if (socket == null) {
            throw new SnmpException("Session not open");
        }
        UDPProtocolOptions opt = pdu.protocolOptions;
        if (opt == null) {
            throw new SnmpException("No remote host");
        }
        int id = requestIds.incrementAndGet() & 0x7fffffff;
        byte[] req = SnmpCodec.encodeRequest(pdu.version == 1 || (pdu.version == 0 && version == 1) ? 1 : 0,
                (community == null ? "" : community).getBytes(StandardCharsets.ISO_8859_1), pdu.command, id, pdu.requestOids);
        try {
            InetAddress addr = InetAddress.getByName(opt.getRemoteHost());
            socket.setSoTimeout(Math.max(1, timeout));
            socket.send(new DatagramPacket(req, req.length, addr, opt.getRemotePort()));
            long deadline = System.currentTimeMillis() + Math.max(1, timeout);
            byte[] buf = new byte[65535];
            while (System.currentTimeMillis() < deadline) {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                try {
                    socket.receive(p);
                } catch (SocketTimeoutException e) {
                    return null;
                }
                try {
                    SnmpPDU rsp = SnmpCodec.decode(p.getData(), p.getLength(), StandardCharsets.UTF_8);
                    if (rsp.getCommand() == SnmpPDU.GET_RSP_MSG && SnmpCodec.requestId(rsp) == id) {
                        return rsp;
                    }
                } catch (IOException | RuntimeException e) {
                    // not an answer of ours
                }
            }
            return null;
        } catch (IOException e) {
            throw new SnmpException("Unable to send to " + opt.getRemoteHost() + ":" + opt.getRemotePort() + ": " + e.getMessage());
        }
    }

    public synchronized void close() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }
}
