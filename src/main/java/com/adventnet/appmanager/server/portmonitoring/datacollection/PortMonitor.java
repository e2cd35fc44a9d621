package com.adventnet.appmanager.server.portmonitoring.datacollection;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Properties;

/**
 * Checks that a TCP port of a host accepts connections ("host", "port", "timeout" in seconds).
 */
public class PortMonitor implements CustomDCInf {

    public Properties CheckAuthentication(Properties props) {
        long start = System.currentTimeMillis();
        String error = connect(props);
        if (error == null) {
            props.setProperty("authentication", "passed"); //No I18N
            props.setProperty("responseTime", String.valueOf(System.currentTimeMillis() - start)); //No I18N
        } else {
            props.setProperty("authentication", "failed"); //No I18N
            props.setProperty("error", error); //No I18N
        }
        return props;
    }

    /** "Availability=1" and the connect time as "ResponseTime=ms", or "Availability=0". */
    public String callMain(Properties props) {
        Properties result = CheckAuthentication(props);
        if ("passed".equals(result.getProperty("authentication"))) { //No I18N
            return "Availability=1\nResponseTime=" + result.getProperty("responseTime") + "\n"; //No I18N
        }
        return "Availability=0\n"; //No I18N
    }

    /** null when the port took the connection, else why not. */
    private static String connect(Properties props) {
        String host = props.getProperty("host"); //No I18N
        try (Socket socket = new Socket()) {
            int port = Integer.parseInt(props.getProperty("port", "").trim()); //No I18N
            int timeout = Integer.parseInt(props.getProperty("timeout", "10").trim()); //No I18N
            socket.connect(new InetSocketAddress(host, port), Math.max(timeout, 1) * 1000);
            return null;
        } catch (Exception e) {
            AMLog.debug("PortMonitor : " + host + ":" + props.getProperty("port") + " : " + e.getMessage());
            return String.valueOf(e.getMessage());
        }
    }
}
