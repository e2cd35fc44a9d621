/*
 * Carries facts about the running product installation: build, license, install and database type,
 * OS, deployment-role flags, mail settings, demo status and time-zone data. Every field starts at
 * null or false, so a new instance reports no flags set and no strings known until its setters are
 * called. The fields are package-private, so classes in this package can read or write them
 * directly without the accessors.
 */
package com.me.apm.common.api.v3.model;

public class APMProductMeta {

    /**
     * The explicit null and false initialisers match Java's defaults, so removing them would not
     * change any behaviour.
     */
    String buildNumber = null;
    String licenseType = null;
    String installationType = null;
    String productDatabaseType = null;
    String productOSType = null;
    boolean isOEM = false;
    boolean isPlugin = false;
    /**
     * The admin-server and managed-server flags are separate booleans, and nothing here stops both
     * from being true or both from being false.
     */
    boolean isAdminServer = false;
    boolean isManagedServer = false;
    boolean isCustomRebranded = false;
    /**
     * The SMTP and mail flags are set independently, and neither setter updates the other.
     */
    boolean isSmtpConfigured = false;
    boolean isMailConfigured = false;
    boolean isDemo = false;
    /**
     * Both time-zone values are plain strings, and neither setter checks that the text names a
     * real zone.
     */
    String serverTimeZone = null;
    String timezonePreference = null;

    public boolean isDemo() {
        return isDemo;
    }

    /**
     * Like the other boolean setters, this one drops the is prefix from the field name, so bean
     * tools see properties such as demo, smtpConfigured and OEM.
     */
    public void setDemo(boolean demo) {
        this.isDemo = demo;
    }

    public boolean isSmtpConfigured() {
        return isSmtpConfigured;
    }

    public void setSmtpConfigured(boolean smtpConfigured) {
        this.isSmtpConfigured = smtpConfigured;
    }

    public boolean isMailConfigured() {
        return isMailConfigured;
    }

    public void setMailConfigured(boolean mailConfigured) {
        this.isMailConfigured = mailConfigured;
    }

    public String getBuildNumber() {
        return buildNumber;
    }

    public void setBuildNumber(String buildNumber) {
        this.buildNumber = buildNumber;
    }

    public String getLicenseType() {
        return licenseType;
    }

    public void setLicenseType(String licenseType) {
        this.licenseType = licenseType;
    }

    public String getInstallationType() {
        return installationType;
    }

    public void setInstallationType(String installationType) {
        this.installationType = installationType;
    }

    public String getProductDatabaseType() {
        return productDatabaseType;
    }

    public void setProductDatabaseType(String productDatabaseType) {
        this.productDatabaseType = productDatabaseType;
    }

    public String getProductOSType() {
        return productOSType;
    }

    public void setProductOSType(String productOSType) {
        this.productOSType = productOSType;
    }

    public boolean isOEM() {
        return isOEM;
    }

    public void setOEM(boolean OEM) {
        this.isOEM = OEM;
    }

    public boolean isPlugin() {
        return isPlugin;
    }

    public void setPlugin(boolean plugin) {
        this.isPlugin = plugin;
    }

    public boolean isAdminServer() {
        return isAdminServer;
    }

    public void setAdminServer(boolean adminServer) {
        this.isAdminServer = adminServer;
    }

    public boolean isManagedServer() {
        return isManagedServer;
    }

    public void setManagedServer(boolean managedServer) {
        this.isManagedServer = managedServer;
    }

    public boolean isCustomRebranded() {
        return isCustomRebranded;
    }

    public void setCustomRebranded(boolean customRebranded) {
        this.isCustomRebranded = customRebranded;
    }

    public String getServerTimeZone() {
        return serverTimeZone;
    }

    public void setServerTimeZone(String serverTimeZone) {
        this.serverTimeZone = serverTimeZone;
    }

    public String getTimezonePreference() {
        return timezonePreference;
    }

    public void setTimezonePreference(String timezonePreference) {
        this.timezonePreference = timezonePreference;
    }
}
