package com.adventnet.appmanager.server.mysql.datacollection;

import com.adventnet.appmanager.server.framework.data.AMApplnData;

import java.util.Properties;

/**
 * Data of one MySQL poll: the key buffer and query cache values of a MySQL server, for one resource at one collection time.
 */
public class MySqlMemoryHealth extends AMApplnData {

    private int resourceID = -1;
    private Properties prop = new Properties();

    public MySqlMemoryHealth() {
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

    public long getKeyBlocksUsed() {
        return longValue("KeyBlocksUsed"); //No I18N
    }

    public long getKeyBufferUsed() {
        return longValue("KeyBufferUsed"); //No I18N
    }

    public long getKeyHitrate() {
        return longValue("KeyHitrate"); //No I18N
    }

    public long getKeyReadRequests() {
        return longValue("KeyReadRequests"); //No I18N
    }

    public long getKeyReads() {
        return longValue("KeyReads"); //No I18N
    }

    public long getQcacheHits() {
        return longValue("QcacheHits"); //No I18N
    }

    public long getQcacheInserts() {
        return longValue("QcacheInserts"); //No I18N
    }

    public long getQcacheNotCached() {
        return longValue("QcacheNotCached"); //No I18N
    }

    public long getQueryCacheHitrate() {
        return longValue("QueryCacheHitrate"); //No I18N
    }
}
