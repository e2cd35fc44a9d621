package com.adventnet.appmanager.server.tomcat.datacollection;

import com.adventnet.appmanager.server.framework.data.AMApplnData;

import java.util.Properties;

/**
 * Data of one Tomcat poll: the values of one servlet of a Tomcat web application, as the collector put them in its properties ("resourceID" and
 * "collectionTime" among them).
 */
public class TomcatServletData extends AMApplnData {

    private Properties prop = new Properties();

    public TomcatServletData() {
        super();
    }

    @Override
    public Properties getProperties() {
        return this.prop;
    }

    @Override
    public void setProperties(Properties prop) {
        this.prop = prop == null ? new Properties() : prop;
        String time = this.prop.getProperty("collectionTime"); //No I18N
        if (time != null) {
            try {
                setCollectionTime(Long.parseLong(time.trim()));
            } catch (NumberFormatException e) {
                // keeps the earlier time
            }
        }
    }

    /** The "resourceID" property; -1 when absent. */
    @Override
    public int getID() {
        String id = prop.getProperty("resourceID"); //No I18N
        if (id == null) {
            id = prop.getProperty("ID"); //No I18N
        }
        return id == null ? -1 : Integer.parseInt(id.trim());
    }

    public String getKey() {
        return getID() + "\t" + getCollectionTime();
    }

    public String getKeyName() {
        return getID() + "\t" + getCollectionTime();
    }

    public long getAvgBytesPerSecond() {
        return longValue("AvgBytesPerSecond"); //No I18N
    }

    public long getAvgResponseTime() {
        return longValue("AvgResponseTime"); //No I18N
    }

    public long getRequestPerSecond() {
        return longValue("RequestPerSecond"); //No I18N
    }

    public long getTotalBytes() {
        return longValue("TotalBytes"); //No I18N
    }

    public long getTotalRequests() {
        return longValue("TotalRequests"); //No I18N
    }

    public long getTotalResponseTime() {
        return longValue("TotalResponseTime"); //No I18N
    }

    public long getcollectionTime() {
        return getCollectionTime();
    }

    public int getresourceID() {
        return getID();
    }
}
