package com.adventnet.appmanager.server.discovery;

import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.nms.applnfw.discovery.server.model.DiscoveryInfo;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Properties;

/**
 * Why a service could not be discovered: "pingresult" is set when the host does not answer,
 * "servicelookupresult" when the host answers but nothing listens on the port.
 */
public class SystemAvailability {

    private static final int TIMEOUT = 5000;

    public static Properties getSystemAvailabilityStats(DiscoveryInfo discInfo) {
        Properties result = new Properties();
        String host = discInfo.getTargetAddress();
        boolean reachable = false;
        try {
            reachable = InetAddress.getByName(host).isReachable(TIMEOUT);
        } catch (Exception e) {
            reachable = false;
        }
        if (!reachable) {
            result.setProperty("pingresult", FormatUtil.getString("am.webclient.hostdiscovery.systemdown")); //No I18N
            return result;
        }
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(host, discInfo.getPortNo()), TIMEOUT);
        } catch (Exception e) {
            result.setProperty("servicelookupresult", FormatUtil.getString("am.webclient.hostdiscovery.port") + " : " + discInfo.getPortNo() + " - " + e.getMessage()); //No I18N
        } finally {
            try {
                socket.close();
            } catch (Exception e) {
                // already closed
            }
        }
        return result;
    }
}
