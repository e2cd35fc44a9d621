/*
 * Carries the table lock values of one MySQL poll for one resource: the values live in a
 * Properties map keyed by name and are read as longs through the inherited longValue, while the
 * resource id and inherited collection time identify the sample.
 */
package com.adventnet.appmanager.server.mysql.datacollection;

import com.adventnet.appmanager.server.framework.data.AMApplnData;

import java.util.Properties;

/**
 * Data of one MySQL poll: the table lock values of a MySQL server, for one resource at one collection time.
 */
public class MySqlTableLock extends AMApplnData {

    private int resourceID = -1;
    private Properties prop = new Properties();

    public MySqlTableLock() {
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
        // Keeps a copy of the given map, and an empty map for null, so later edits by the caller
        // do not change this sample.
        this.prop = prop == null ? new Properties() : (Properties) prop.clone();
    }

    @Override
    public int getID() {
        return resourceID;
    }

    /**
     * With the default id -1 and time 5000 this gives "-1\t5000".
     */
    public String getKey() {
        return resourceID + "\t" + getCollectionTime();
    }

    public String getKeyName() {
        return resourceID + "\t" + getCollectionTime();
    }

    public long getImmediateLocks() {
        return longValue("ImmediateLocks"); //No I18N
    }

    public long getLocksWait() {
        return longValue("LocksWait"); //No I18N
    }

    public long getTotalImmediateLocks() {
        return longValue("TotalImmediateLocks"); //No I18N
    }

    public long getTotalLocksWait() {
        return longValue("TotalLocksWait"); //No I18N
    }
}
