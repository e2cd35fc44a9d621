/*
 * Holds eight int limits that the constructor sets once and that are only read afterwards through
 * getters; DataConstants builds its default instance this way.
 */
package com.calvodex.apminsight.server.dao;

/**
 * How many resources of each kind an APM Insight user may keep, and for how many days raw data is
 * kept.
 */
public class ResourceLimit {

    private final int webTxnLimit;
    private final int bgTxnLimit;
    private final int dbOpnsLimit;
    private final int componentsLimit;
    private final int exceptionsLimit;
    private final int appParamLimit;
    /**
     * Unlike the other fields, which count resources, this one is a number of days.
     */
    private final int dataRetentionPeriod;
    private final int keyTxnLimit;

    /**
     * All eight parameters are ints, so only the argument order decides which limit gets which
     * value. DataConstants passes 350, 300, 500, 200, 150, 50, 10, 100, which gives 350 web
     * transactions, 10 retention days and 100 key transactions; no value is checked here.
     */
    public ResourceLimit(int webTxnLimit, int bgTxnLimit, int dbOpnsLimit, int componentsLimit, int exceptionsLimit,
            int appParamLimit, int dataRetentionPeriod, int keyTxnLimit) {
        this.webTxnLimit = webTxnLimit;
        this.bgTxnLimit = bgTxnLimit;
        this.dbOpnsLimit = dbOpnsLimit;
        this.componentsLimit = componentsLimit;
        this.exceptionsLimit = exceptionsLimit;
        this.appParamLimit = appParamLimit;
        this.dataRetentionPeriod = dataRetentionPeriod;
        this.keyTxnLimit = keyTxnLimit;
    }

    public int getWebTxnLimit() {
        return webTxnLimit;
    }

    public int getBgTxnLimit() {
        return bgTxnLimit;
    }

    public int getDbOpnsLimit() {
        return dbOpnsLimit;
    }

    public int getComponentsLimit() {
        return componentsLimit;
    }

    public int getExceptionsLimit() {
        return exceptionsLimit;
    }

    public int getAppParamLimit() {
        return appParamLimit;
    }

    public int getDataRetentionPeriod() {
        return dataRetentionPeriod;
    }

    public int getKeyTxnLimit() {
        return keyTxnLimit;
    }
}
