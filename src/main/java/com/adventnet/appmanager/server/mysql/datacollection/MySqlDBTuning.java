/*
 * Holds one poll's size values for one MySQL database in a Properties map keyed by value name,
 * tied to a resource id and a collection time that together form its key. Callers set the id and
 * time, hand over the values with setProperties, and read them back through the typed getters.
 */
package com.adventnet.appmanager.server.mysql.datacollection;

import com.adventnet.appmanager.server.framework.data.AMApplnData;

import java.util.Properties;

/**
 * Data of one MySQL poll: the size values of one database (DBSIZE, INDEXSIZE, NOOFTABLES), for one resource at one collection time.
 */
public class MySqlDBTuning extends AMApplnData {

    /**
     * Stays -1 until setresourceID is called, so an unset object keys as "-1\t<time>".
     */
    private int resourceID = -1;
    private Properties prop = new Properties();

    public MySqlDBTuning() {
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

    public String getDBName() {
        return getProperties().getProperty("DBNAME"); //No I18N
    }

    public long getDBSize() {
        return longValue("DBSize"); //No I18N
    }

    public long getNoOfTables() {
        return longValue("NoOfTables"); //No I18N
    }
}
