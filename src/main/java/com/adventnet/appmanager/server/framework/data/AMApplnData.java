package com.adventnet.appmanager.server.framework.data;

import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;

import java.util.Properties;

/**
 * Base of the data objects an application server collector returns for one poll (JVM, web
 * application, servlet ... data). Carries the id of the object the data belongs to and the time
 * of collection; subclasses add their values to getProperties and read them in setProperties.
 */
public class AMApplnData extends ApplnData {

    private long collectionTime = -1;

    public AMApplnData() {
        super();
    }

    /** The resource id the data belongs to; -1 when not known. */
    public int getID() {
        return -1;
    }

    public long getCollectionTime() {
        return collectionTime;
    }

    public void setCollectionTime(long collectionTime) {
        this.collectionTime = collectionTime;
    }

    public Properties getProperties() {
        Properties props = new Properties();
        props.setProperty("CollectionTime", String.valueOf(collectionTime)); //No I18N
        return props;
    }

    public void setProperties(Properties props) {
        String temp = props.getProperty("CollectionTime"); //No I18N
        if (temp != null) {
            this.collectionTime = Long.parseLong(temp.trim());
        }
    }

    /**
     * The value of the property of that name (matched without regard to case) as a number; 0 when
     * absent or not a number.
     */
    protected long longValue(String key) {
        Properties props = getProperties();
        String value = props.getProperty(key);
        if (value == null) {
            for (Object name : props.keySet()) {
                if (((String) name).equalsIgnoreCase(key)) {
                    value = props.getProperty((String) name);
                    break;
                }
            }
        }
        try {
            return value == null ? 0 : (long) Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
