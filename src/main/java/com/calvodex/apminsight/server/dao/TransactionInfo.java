/*
 * Holds a transaction's id, name and owning application, set once by the constructor and read
 * through getters.
 */
package com.calvodex.apminsight.server.dao;

/**
 * A web transaction of an application, known by its name (the request path).
 */
public class TransactionInfo {

    private final long transactionId;
    private final String transactionName;
    /**
     * The application the transaction belongs to; nothing here checks it against any
     * ApplicationInfo.
     */
    private final long applicationId;

    public TransactionInfo(long transactionId, String transactionName, long applicationId) {
        this.transactionId = transactionId;
        this.transactionName = transactionName;
        this.applicationId = applicationId;
    }

    public long getTransactionId() {
        return transactionId;
    }

    public String getTransactionName() {
        return transactionName;
    }

    public long getApplicationId() {
        return applicationId;
    }
}
