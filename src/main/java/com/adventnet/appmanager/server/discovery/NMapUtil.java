package com.adventnet.appmanager.server.discovery;

import com.adventnet.appmanager.logging.AMLog;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Port scanning of a host before application discovery: of the configured ports of each
 * application (application to comma separated ports) only those that accept a TCP connection are
 * kept; applications left without a port are dropped.
 */
public class NMapUtil {

    /** Connect timeout per port in milliseconds. */
    private static final int TIMEOUT = 3000;

    public static Properties doNmapScanningForUserConfiguredPorts(String ipAddress, Properties portDetails) {
        Properties open = new Properties();
        if (portDetails == null || ipAddress == null) {
            return open;
        }
        for (String application : portDetails.stringPropertyNames()) {
            List<String> openPorts = new ArrayList<String>();
            for (String port : portDetails.getProperty(application).split(",")) {
                String trimmed = port.trim();
                if (trimmed.matches("\\d+") && isOpen(ipAddress, Integer.parseInt(trimmed))) {
                    openPorts.add(trimmed);
                }
            }
            if (!openPorts.isEmpty()) {
                open.setProperty(application, String.join(",", openPorts));
            }
        }
        AMLog.logDiscoveryInfo("NMapUtil : open application ports of " + ipAddress + " : " + open);
        return open;
    }

    private static boolean isOpen(String host, int port) {
        if (port <= 0 || port > 65535) {
            return false;
        }
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(host, port), TIMEOUT);
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            try {
                socket.close();
            } catch (Exception e) {
                // already closed
            }
        }
    }
}
