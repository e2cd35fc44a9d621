package com.adventnet.appmanager.server.framework;

/**
 * Splits the resource name of an application monitor, built as host_type_port (for example
 * "10.1.1.5_JMX1.2-MX4J-RMI_1099"), into its parts. A name without that form gives the whole name
 * as host, an empty type and port.
 */
public class ResourceName {

    private final String resourceName;
    private String hostName;
    private String type = "";
    private String port = "";

    public ResourceName(String resourceName) {
        this.resourceName = resourceName == null ? "" : resourceName;
        this.hostName = this.resourceName;
        int first = this.resourceName.indexOf('_');
        int last = this.resourceName.lastIndexOf('_');
        if (first > 0 && last > first) {
            hostName = this.resourceName.substring(0, first);
            type = this.resourceName.substring(first + 1, last);
            port = this.resourceName.substring(last + 1);
        } else if (first > 0) {
            hostName = this.resourceName.substring(0, first);
            port = this.resourceName.substring(first + 1);
        }
    }

    public String getResourceName() {
        return resourceName;
    }

    public String getHostName() {
        return hostName;
    }

    public String getType() {
        return type;
    }

    public String getPort() {
        return port;
    }

    @Override
    public String toString() {
        return resourceName;
    }
}
