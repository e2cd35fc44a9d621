/*
 * Stand-in for the SNMP library (com.adventnet.snmp.beans): receives SNMPv1 and SNMPv2c traps
 * and informs on a UDP port and hands each to the listeners (informs are acknowledged). Setting
 * the port opens it and starts the receiving thread. Traps of other SNMP versions and
 * messages that cannot be decoded are dropped.
 */
package com.adventnet.snmp.beans;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.adventnet.snmp.snmp2.SnmpCodec;
import com.adventnet.snmp.snmp2.SnmpPDU;

public class SnmpTrapReceiver {
    private final List<TrapListener> listeners = new CopyOnWriteArrayList<TrapListener>();
    private DatagramSocket socket = null;
    private Thread receiver = null;
    private int port = 162;
    private boolean trapAuthEnable = true;
    private Charset charset = StandardCharsets.UTF_8;

    public SnmpTrapReceiver() {
    }

    /**
     * Listens on this UDP port from now on (closing the port used before).
     *
     * @throws IllegalStateException when the port cannot be opened
     */
    public synchronized void setPort(int port) {
        stop();
        try {
            socket = new DatagramSocket(port);
        } catch (SocketException e) {
            throw new IllegalStateException("Cannot listen for traps on UDP port " + port + ": " + e.getMessage(), e);
        }
        this.port = port;
        final DatagramSocket s = socket;
        receiver = new Thread("SnmpTrapReceiver-" + port) {
            public void run() {
                receive(s);
            }
        };
        receiver.setDaemon(true);
        receiver.start();
    }

    /**
     * Whether traps are checked against a list of communities. This stand-in keeps no such
     * list, so every community is taken either way.
     */
    public void setTrapAuthEnable(boolean enable) {
        trapAuthEnable = enable;
    }

    public void addTrapListener(TrapListener l) {
        listeners.add(l);
    }

    /**
     * Closes the port; no more traps are received on it.
     */
    private synchronized void stop() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
        receiver = null;
    }

    private void receive(DatagramSocket s) {
        byte[] buf = new byte[65535];
        while (!s.isClosed()) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                s.receive(p);
            } catch (IOException e) {
                if (s.isClosed()) {
                    return;
                }
                continue;
            }
            SnmpPDU pdu;
            try {
                pdu = SnmpCodec.decode(p.getData(), p.getLength(), charset);
            } catch (IOException | RuntimeException e) {
                continue;
            }
            byte cmd = pdu.getCommand();
            if (cmd != SnmpPDU.TRP_REQ_MSG && cmd != SnmpPDU.TRP2_REQ_MSG && cmd != SnmpPDU.INFORM_REQ_MSG) {
                continue;
            }
            if (cmd == SnmpPDU.INFORM_REQ_MSG) {
                byte[] ack = SnmpCodec.encodeInformResponse(pdu);
                try {
                    s.send(new DatagramPacket(ack, ack.length, p.getAddress(), p.getPort()));
                } catch (IOException e) {
                    // the sender repeats the inform
                }
            }
            TrapEvent ev = new TrapEvent(this, pdu, p.getAddress().getHostAddress(), p.getPort());
            for (TrapListener l : listeners) {
                try {
                    l.receivedTrap(ev);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
