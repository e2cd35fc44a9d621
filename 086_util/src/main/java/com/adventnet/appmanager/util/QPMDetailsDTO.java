/*
 * Holds one QPM record for a server: its ID, build number, name, download and upgrade status,
 * modification time, checksum and an admin-server-only flag, read and written through plain
 * getters and setters that do no checks.
 */
package com.adventnet.appmanager.util;

class QPMDetailsDTO {
    private int serverId;
    private String buildNumber;
    private String qpmName;
    private String downloadStatus;
    private String upgradeStatus;
    /**
     * Kept as a raw long; toString prints the number as is, not as a formatted date.
     */
    private long modifiedTime;
    private String checkSum;
    private boolean isApplyOnlyOnAdminServer;

    public String getCheckSum() {
        return checkSum;
    }

    public void setCheckSum(String checkSum) {
        this.checkSum = checkSum;
    }

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public String getBuildNumber() {
        return buildNumber;
    }

    public void setBuildNumber(String buildNumber) {
        this.buildNumber = buildNumber;
    }

    public String getQpmName() {
        return qpmName;
    }

    public void setQpmName(String qpmName) {
        this.qpmName = qpmName;
    }

    public String getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(String downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public String getUpgradeStatus() {
        return upgradeStatus;
    }

    public void setUpgradeStatus(String upgradeStatus) {
        this.upgradeStatus = upgradeStatus;
    }

    public boolean isApplyOnlyOnAdminServer() {
        return isApplyOnlyOnAdminServer;
    }

    /**
     * The setter drops the is prefix of the field name, so it pairs with the
     * isApplyOnlyOnAdminServer getter.
     */
    public void setApplyOnlyOnAdminServer(boolean applyOnlyOnAdminServer) {
        isApplyOnlyOnAdminServer = applyOnlyOnAdminServer;
    }

    @Override
    public String toString() {
        // Builds a one-line summary for logs that leaves out checkSum and
        // isApplyOnlyOnAdminServer; only the text fields from qpmName on are wrapped in single
        // quotes, so buildNumber appears bare.
        return "(" +
                "serverId=" + serverId +
                ", buildNumber=" + buildNumber +
                ", qpmName='" + qpmName + '\'' +
                ", downloadStatus='" + downloadStatus + '\'' +
                ", upgradeStatus='" + upgradeStatus + '\'' +
                ", modifiedTime=" + modifiedTime +
                ')';
    }

    public long getModifiedTime() {
        return modifiedTime;
    }

    public void setModifiedTime(long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }
}
