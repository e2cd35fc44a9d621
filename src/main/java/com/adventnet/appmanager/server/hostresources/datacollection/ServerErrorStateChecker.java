package com.adventnet.appmanager.server.hostresources.datacollection;

/**
 * Per server state of the command error check (HostErrorHandler): whether the last check found a
 * command error, and the poll time from which the next check is due (-1: every poll).
 */
public class ServerErrorStateChecker {

    private boolean cmdErrorExists = false;
    private long dcTime = -1;

    public boolean isCmdErrorExists() {
        return cmdErrorExists;
    }

    public void setCmdErrorExists(boolean cmdErrorExists) {
        this.cmdErrorExists = cmdErrorExists;
    }

    public long getDcTime() {
        return dcTime;
    }

    public void setDcTime(long dcTime) {
        this.dcTime = dcTime;
    }

    @Override
    public String toString() {
        return "ServerErrorStateChecker[cmdErrorExists=" + cmdErrorExists + ", dcTime=" + dcTime + "]"; //No I18N
    }
}
