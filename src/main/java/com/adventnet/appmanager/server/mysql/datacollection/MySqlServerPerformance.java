/*
 * Carries the connection time and traffic values of one MySQL poll for one resource: the values
 * sit in a Properties map, the resource id and the inherited collection time identify the sample,
 * and each getter turns one named entry into a long through the inherited longValue.
 */
package com.adventnet.appmanager.server.mysql.datacollection;

import com.adventnet.appmanager.server.framework.data.AMApplnData;

import java.util.Properties;

/**
 * Data of one MySQL poll: the connection time and traffic values of a MySQL server, for one resource at one collection time.
 */
public class MySqlServerPerformance extends AMApplnData {

    private int resourceID = -1;
    private Properties prop = new Properties();

    public MySqlServerPerformance() {
        super();
    }

    public void setresourceID(int resourceID) {
        this.resourceID = resourceID;
    }

    public int getresourceID() {
        return resourceID;
    }

    public void setcollectionTime(long collectionTime) {
        setCollectionTime(collectionTime);
    }

    public long getcollectionTime() {
        return getCollectionTime();
    }

    @Override
    public Properties getProperties() {
        return prop;
    }

    @Override
    public void setProperties(Properties prop) {
        // Stores a copy, so later changes to the caller's map do not reach this object; null gives
        // an empty map rather than null, so getProperties never returns null.
        this.prop = prop == null ? new Properties() : (Properties) prop.clone();
    }

    @Override
    public int getID() {
        return resourceID;
    }

    /**
     * Resource id and collection time joined by a tab, e.g. id 12 at time 5000 gives "12\t5000";
     * getKeyName builds the same string.
     */
    public String getKey() {
        return resourceID + "\t" + getCollectionTime();
    }

    public String getKeyName() {
        return resourceID + "\t" + getCollectionTime();
    }

    public long getBytesReceivedRate() {
        return longValue("BytesReceivedRate"); //No I18N
    }

    public long getBytesSendRate() {
        return longValue("BytesSendRate"); //No I18N
    }

    public long getConnectionTime() {
        return longValue("ConnectionTime"); //No I18N
    }

    public long getRequestRate() {
        return longValue("RequestRate"); //No I18N
    }

    public long getTotalBytesReceived() {
        return longValue("TotalBytesReceived"); //No I18N
    }

    public long getTotalBytesSend() {
        return longValue("TotalBytesSend"); //No I18N
    }

    public long getTotalRequests() {
        return longValue("TotalRequests"); //No I18N
    }
}
