/*
 * Carries the connection and thread values of one MySQL poll: a Properties map of named values,
 * identified by a resource id and the collection time kept in the inherited field, with each
 * getter reading one entry as a long.
 */
package com.adventnet.appmanager.server.mysql.datacollection;

import com.adventnet.appmanager.server.framework.data.AMApplnData;

import java.util.Properties;

/**
 * Data of one MySQL poll: the connection and thread values of a MySQL server, for one resource at one collection time.
 */
public class MySqlServerTuning extends AMApplnData {

    /**
     * Defaults to -1 until setresourceID runs; getID and both keys use this same value.
     */
    private int resourceID = -1;
    private Properties prop = new Properties();

    public MySqlServerTuning() {
        super();
    }

    public void setresourceID(int resourceID) {
        this.resourceID = resourceID;
    }

    public int getresourceID() {
        return resourceID;
    }

    /**
     * Writes through to the inherited collection time, so getcollectionTime and getCollectionTime
     * return the same value.
     */
    public void setcollectionTime(long collectionTime) {
        setCollectionTime(collectionTime);
    }

    public long getcollectionTime() {
        return getCollectionTime();
    }

    @Override
    public Properties getProperties() {
        // Returns the held map itself, not a copy, so changes made through it show in the getters.
        return prop;
    }

    @Override
    public void setProperties(Properties prop) {
        this.prop = prop == null ? new Properties() : (Properties) prop.clone();
    }

    @Override
    public int getID() {
        return resourceID;
    }

    public String getKey() {
        return resourceID + "\t" + getCollectionTime();
    }

    public String getKeyName() {
        return resourceID + "\t" + getCollectionTime();
    }

    public long getAbortedClients() {
        return longValue("AbortedClients"); //No I18N
    }

    public long getAbortedConnections() {
        return longValue("AbortedConnections"); //No I18N
    }

    public long getOpenConnections() {
        return longValue("OpenConnections"); //No I18N
    }

    public long getThreadsInCache() {
        return longValue("ThreadsInCache"); //No I18N
    }

    public long getThreadsUsed() {
        return longValue("ThreadsUsed"); //No I18N
    }

    public long getTotalAbortedClients() {
        return longValue("TotalAbortedClients"); //No I18N
    }

    public long getTotalAbortedConnections() {
        return longValue("TotalAbortedConnections"); //No I18N
    }
}
