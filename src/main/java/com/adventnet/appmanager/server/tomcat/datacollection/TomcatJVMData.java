package com.adventnet.appmanager.server.tomcat.datacollection;

import com.adventnet.appmanager.server.framework.data.AMApplnData;

import java.util.Properties;

/**
 * Data of one Tomcat poll: the memory of the Tomcat server's JVM (used, free, total), as the collector put it in its properties
 * ("resourceID" and "collectionTime" among them).
 */
public class TomcatJVMData extends AMApplnData {

    private Properties prop = new Properties();

    public TomcatJVMData() {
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

    public int getresourceID() {
        return getID();
    }

    public long getcollectionTime() {
        return getCollectionTime();
    }

    public long getmemused() {
        return longValue("memused"); //No I18N
    }

    public long getmemfree() {
        return longValue("memfree"); //No I18N
    }

    public long getmemtotal() {
        return longValue("memtotal"); //No I18N
    }
}
