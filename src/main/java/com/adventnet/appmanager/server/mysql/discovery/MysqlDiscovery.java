package com.adventnet.appmanager.server.mysql.discovery;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.nms.applnfw.discovery.server.ResourceTypeIfc;
import com.adventnet.nms.applnfw.discovery.server.model.DiscoveryInfo;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Tells whether a MySQL (or MariaDB) server listens at the discovery address and port: a MySQL
 * server greets a new connection with its handshake packet (3 bytes length, 1 byte sequence 0,
 * protocol version 10) or, when it refuses the client host, with an error packet (0xff). The
 * server version of the greeting is kept in the user property "version".
 */
public class MysqlDiscovery implements ResourceTypeIfc {

    private static final int PROTOCOL_VERSION = 10;
    private static final int ERROR_PACKET = 0xff;

    /** @param timeout seconds to wait for the connection and the greeting */
    public boolean checkResourceType(DiscoveryInfo discInfo, int timeout) {
        Socket socket = new Socket();
        try {
            int millis = Math.max(timeout, 1) * 1000;
            socket.connect(new InetSocketAddress(discInfo.getTargetAddress(), discInfo.getPortNo()), millis);
            socket.setSoTimeout(millis);
            InputStream in = socket.getInputStream();
            byte[] header = new byte[4];
            if (!readFully(in, header)) {
                return false;
            }
            int length = (header[0] & 0xff) | ((header[1] & 0xff) << 8) | ((header[2] & 0xff) << 16);
            if (length <= 0 || length > 1 << 16 || header[3] != 0) {
                return false;
            }
            byte[] payload = new byte[length];
            if (!readFully(in, payload)) {
                return false;
            }
            int first = payload[0] & 0xff;
            if (first == ERROR_PACKET) {
                // The server answered in its protocol but refused this host.
                return true;
            }
            if (first != PROTOCOL_VERSION) {
                return false;
            }
            int end = 1;
            while (end < payload.length && payload[end] != 0) {
                end++;
            }
            discInfo.setUserProperty("version", new String(payload, 1, end - 1, "ISO-8859-1")); //No I18N
            return true;
        } catch (Exception e) {
            AMLog.debug("MysqlDiscovery : " + discInfo.getTargetAddress() + ":" + discInfo.getPortNo() + " : " + e.getMessage());
            return false;
        } finally {
            try {
                socket.close();
            } catch (Exception e) {
                // already closed
            }
        }
    }

    private static boolean readFully(InputStream in, byte[] buffer) throws Exception {
        int read = 0;
        while (read < buffer.length) {
            int count = in.read(buffer, read, buffer.length - read);
            if (count == -1) {
                return false;
            }
            read += count;
        }
        return true;
    }
}
