package com.adventnet.appmanager.server.framework.rediscovery;

/**
 * Counts the devices of an automatic (Active Directory) discovery: added, failed and of unknown
 * type, against the number of devices that may be added.
 */
public class DeviceCount {

    private final int totalDeviceCount;
    private int addedDeviceCount = 0;
    private int failedDeviceCount = 0;
    private int unknownDeviceCount = 0;

    public DeviceCount(int totalDeviceCount) {
        this.totalDeviceCount = totalDeviceCount;
    }

    public int getTotalDeviceCount() {
        return totalDeviceCount;
    }

    public synchronized int getAddedDeviceCount() {
        return addedDeviceCount;
    }

    public synchronized int getFailedDeviceCount() {
        return failedDeviceCount;
    }

    public synchronized int getUnknownDeviceCount() {
        return unknownDeviceCount;
    }

    public synchronized void incrementAddedDeviceCount() {
        addedDeviceCount++;
    }

    public synchronized void incrementFailedDeviceCount() {
        failedDeviceCount++;
    }

    public synchronized void incrementUnknownDeviceCount() {
        unknownDeviceCount++;
    }

    /** True while fewer devices than allowed have been added. */
    public synchronized boolean checkAddedAndTotalDeviceCount() {
        return addedDeviceCount < totalDeviceCount;
    }
}
