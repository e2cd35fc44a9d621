/*
 * Stand-in for the SMS library's service (org.smslib), which sends SMS through a GSM modem on
 * a serial port. This build has no serial port access, so the service never connects.
 */
package org.smslib;

public class CService {
    public CService() {
    }

    /**
     * Whether the GSM modem is connected: never.
     */
    public boolean getConnected() {
        return false;
    }
}
