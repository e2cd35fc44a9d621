/*
 * Holds one network interface reading as a plain mutable bean, filled field by field through
 * setters and read back through getters, with no checks or conversion of values. The numeric
 * fields start at -1 and status at "UNKNOWN", so a field that was never set can be told apart from
 * a real reading of zero. "UNKNOWN" is also the text that HostSnmpDataCollector.operStatus gives
 * for a missing status.
 */
package com.adventnet.appmanager.server.hostresources.dto;

/**
 * One network interface of a server as read in a poll: name, index, MTU, state and the received
 * and transmitted counters (-1 when not reported).
 */
public class NetworkInterfaceDTO {

    /**
     * Has no default: it stays null until set, and toString then prints "null" for it.
     */
    private String interfaceName;
    /**
     * -1 means not reported, as it does for every numeric field below.
     */
    private long ifIndex = -1;
    private long mtu = -1;
    private String status = "UNKNOWN"; //No I18N
    private long receivedPackets = -1;
    private long receivedBytes = -1;
    private long receivedErrors = -1;
    private long transmittedPackets = -1;
    private long transmittedBytes = -1;
    private long transmittedErrors = -1;

    public String getInterfaceName() {
        return interfaceName;
    }

    public void setInterfaceName(String interfaceName) {
        this.interfaceName = interfaceName;
    }

    public long getIfIndex() {
        return ifIndex;
    }

    public void setIfIndex(long ifIndex) {
        this.ifIndex = ifIndex;
    }

    public long getMtu() {
        return mtu;
    }

    public void setMtu(long mtu) {
        this.mtu = mtu;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Takes any text unchanged: "up", "down", "testing" or a raw status code are all stored as
     * given.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public long getReceivedPackets() {
        return receivedPackets;
    }

    public void setReceivedPackets(long receivedPackets) {
        this.receivedPackets = receivedPackets;
    }

    public long getReceivedBytes() {
        return receivedBytes;
    }

    public void setReceivedBytes(long receivedBytes) {
        this.receivedBytes = receivedBytes;
    }

    public long getReceivedErrors() {
        return receivedErrors;
    }

    public void setReceivedErrors(long receivedErrors) {
        this.receivedErrors = receivedErrors;
    }

    public long getTransmittedPackets() {
        return transmittedPackets;
    }

    public void setTransmittedPackets(long transmittedPackets) {
        this.transmittedPackets = transmittedPackets;
    }

    public long getTransmittedBytes() {
        return transmittedBytes;
    }

    public void setTransmittedBytes(long transmittedBytes) {
        this.transmittedBytes = transmittedBytes;
    }

    public long getTransmittedErrors() {
        return transmittedErrors;
    }

    public void setTransmittedErrors(long transmittedErrors) {
        this.transmittedErrors = transmittedErrors;
    }

    @Override
    public String toString() {
        // The counters print as bytes/packets/errors for both rx and tx. This is not the order in
        // which the fields are declared, where packets come first.
        return "NetworkInterfaceDTO[" + interfaceName + ", ifIndex=" + ifIndex + ", mtu=" + mtu + ", status=" + status
                + ", rx=" + receivedBytes + "/" + receivedPackets + "/" + receivedErrors
                + ", tx=" + transmittedBytes + "/" + transmittedPackets + "/" + transmittedErrors + "]"; //No I18N
    }
}
