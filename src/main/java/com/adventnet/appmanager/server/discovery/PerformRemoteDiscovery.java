package com.adventnet.appmanager.server.discovery;

import com.adventnet.appmanager.logging.AMLog;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.json.JSONArray;

/**
 * Looks for applications on one host of a discovery: every port of PORTCOLLECTION (a JSON array
 * of ports, or of [port, ...] entries; -1 for none) is tried with a TCP connection, and every
 * port that answers is recorded as a service of the host (DISCOVEREDSERVICESINFO, named
 * TYPE:port). props: IPADDRESS, PORTCOLLECTION, TYPE, discInstance, discoveryID, resourceID.
 */
public class PerformRemoteDiscovery implements Runnable {

    /** Connect timeout per port, in milliseconds. */
    private static final int TIMEOUT = 5000;

    private final Properties props;

    public PerformRemoteDiscovery(Properties props) {
        this.props = props;
    }

    @Override
    public void run() {
        String host = props.getProperty("IPADDRESS"); //No I18N
        if (host == null) {
            return;
        }
        Object discInstance = props.get("discInstance"); //No I18N
        String type = props.getProperty("TYPE", "Application"); //No I18N
        List<Integer> openPorts = new ArrayList<Integer>();
        for (Integer port : getPorts(props.get("PORTCOLLECTION"))) { //No I18N
            if (discInstance instanceof Discovery && ((Discovery) discInstance).isCancelled()) {
                return;
            }
            if (isOpen(host, port)) {
                openPorts.add(port);
            }
        }
        String discoveryID = props.getProperty("discoveryID"); //No I18N
        if (discoveryID != null) {
            DiscoveryUtil discoveryUtil = new DiscoveryUtil();
            for (Integer port : openPorts) {
                Properties service = new Properties();
                service.setProperty("discoveryID", discoveryID); //No I18N
                service.setProperty("ipAddress", host); //No I18N
                service.setProperty("resourceID", props.getProperty("resourceID", "-1")); //No I18N
                service.setProperty("serviceName", type + ":" + port);
                discoveryUtil.populateDiscoveredServicesInfo(service);
            }
        }
        AMLog.logDiscoveryInfo("PerformRemoteDiscovery : " + host + " (" + type + ") open ports : " + openPorts);
    }

    private static List<Integer> getPorts(Object collection) {
        List<Integer> ports = new ArrayList<Integer>();
        if (collection == null) {
            return ports;
        }
        try {
            JSONArray array = collection instanceof JSONArray ? (JSONArray) collection : new JSONArray(collection.toString().startsWith("[") ? collection.toString() : "[" + collection + "]");
            for (int i = 0; i < array.length(); i++) {
                Object entry = array.get(i);
                if (entry instanceof JSONArray) {
                    entry = ((JSONArray) entry).length() > 0 ? ((JSONArray) entry).get(0) : null;
                }
                if (entry == null) {
                    continue;
                }
                int port = Integer.parseInt(entry.toString().trim());
                if (port > 0 && port <= 65535 && !ports.contains(port)) {
                    ports.add(port);
                }
            }
        } catch (Exception e) {
            AMLog.logDiscoveryInfo("PerformRemoteDiscovery : unreadable port list " + collection);
        }
        return ports;
    }

    private static boolean isOpen(String host, int port) {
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
