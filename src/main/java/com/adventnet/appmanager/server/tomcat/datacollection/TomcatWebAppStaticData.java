package com.adventnet.appmanager.server.tomcat.datacollection;

import com.adventnet.appmanager.server.framework.data.AMApplnData;

import java.util.Properties;

/**
 * The static data of one web application of a Tomcat server: its context and URI, as the collector put them in its
 * properties ("resourceID" among them).
 */
public class TomcatWebAppStaticData extends AMApplnData {

    private Properties prop = new Properties();

    public TomcatWebAppStaticData() {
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

    public String getcontext() {
        return getProperties().getProperty("context"); //No I18N
    }

    public String getURI() {
        return getProperties().getProperty("URI"); //No I18N
    }
}
