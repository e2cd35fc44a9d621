package com.adventnet.appmanager.server.mssql.discovery;

import com.adventnet.appmanager.logging.AMLog;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Finds the SQL Server instances of the local network through the SQL Server Browser service:
 * a CLNT_BCAST_EX request (one byte 0x02) is broadcast to UDP port 1434 and every answer
 * (SVR_RESP: 0x05, length, "ServerName;x;InstanceName;y;...;tcp;port;;") is read for
 * LISTEN_TIME milliseconds.
 */
public class SQLDiscovery {

    private static final int BROWSER_PORT = 1434;
    private static final int LISTEN_TIME = 5000;

    /**
     * "Server={host1,host2\\instance,...}" with the servers that answered, or "SQL_ERROR Return
     * Code: ..." when the broadcast failed.
     */
    public String getSQLServers() {
        Set<String> servers = new LinkedHashSet<String>();
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            socket.setBroadcast(true);
            byte[] request = {0x02};
            socket.send(new DatagramPacket(request, request.length, InetAddress.getByName(System.getProperty("am.mssql.discovery.broadcast", "255.255.255.255")), BROWSER_PORT)); //No I18N
            long end = System.currentTimeMillis() + LISTEN_TIME;
            byte[] buffer = new byte[65535];
            while (System.currentTimeMillis() < end) {
                socket.setSoTimeout((int) Math.max(1, end - System.currentTimeMillis()));
                DatagramPacket response = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(response);
                } catch (SocketTimeoutException e) {
                    break;
                }
                if (response.getLength() < 3 || buffer[0] != 0x05) {
                    continue;
                }
                String text = new String(buffer, 3, response.getLength() - 3, StandardCharsets.US_ASCII);
                for (String instance : text.split(";;")) {
                    String[] fields = instance.split(";");
                    String serverName = null;
                    String instanceName = null;
                    for (int i = 0; i + 1 < fields.length; i += 2) {
                        if ("ServerName".equalsIgnoreCase(fields[i])) { //No I18N
                            serverName = fields[i + 1];
                        } else if ("InstanceName".equalsIgnoreCase(fields[i])) { //No I18N
                            instanceName = fields[i + 1];
                        }
                    }
                    if (serverName == null || serverName.length() == 0) {
                        serverName = response.getAddress().getHostAddress();
                    }
                    servers.add(instanceName == null || "MSSQLSERVER".equalsIgnoreCase(instanceName) ? serverName : serverName + "\\" + instanceName); //No I18N
                }
            }
        } catch (Exception e) {
            AMLog.logDiscoveryInfo("SQLDiscovery : broadcast failed : " + e.getMessage());
            return "SQL_ERROR Return Code: " + e.getMessage() + "."; //No I18N
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
        return "Server={" + String.join(",", servers) + "}"; //No I18N
    }
}
