package com.adventnet.appmanager.server.framework.rediscovery;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.discovery.DiscoveryUtil;
import com.adventnet.appmanager.server.discovery.PluginDiscoveryServerAdditionThread;

import java.util.Properties;
import java.util.concurrent.ExecutorService;

/**
 * Adds one server found in Active Directory (adDetails: IpAddress, DisplayName, DeviceType) as
 * the automatic discovery's PluginDiscoveryServerAdditionThread does (server monitor, then its
 * applications on the executor), while the number of devices allowed is not reached. Servers
 * that do not answer a ping are counted as failed.
 */
public class ADServerAdditionThread implements Runnable {

    private final Properties adDetails;
    private final DeviceCount deviceCount;
    private final long discoveryID;
    private final ExecutorService executor;

    public ADServerAdditionThread(Properties adDetails, DeviceCount deviceCount, long discoveryID, ExecutorService executor) {
        this.adDetails = adDetails;
        this.deviceCount = deviceCount;
        this.discoveryID = discoveryID;
        this.executor = executor;
    }

    @Override
    public void run() {
        if (!deviceCount.checkAddedAndTotalDeviceCount()) {
            return;
        }
        String ipAddress = adDetails.getProperty("IpAddress"); //No I18N
        if (ipAddress == null || ipAddress.trim().length() == 0) {
            ipAddress = adDetails.getProperty("DisplayName"); //No I18N
        }
        if (ipAddress == null || !new DiscoveryUtil().pingTest(ipAddress)) {
            deviceCount.incrementFailedDeviceCount();
            AMLog.logDiscoveryInfo("Auto Discovery : " + adDetails + " not reachable");
            return;
        }
        try {
            new PluginDiscoveryServerAdditionThread(discoveryID, ipAddress, executor, null).run();
            deviceCount.incrementAddedDeviceCount();
        } catch (Exception e) {
            deviceCount.incrementFailedDeviceCount();
            AMLog.logDiscoveryInfo("Auto Discovery : adding " + ipAddress + " failed : " + e.getMessage());
        }
    }
}
