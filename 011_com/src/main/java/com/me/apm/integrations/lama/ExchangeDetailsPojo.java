/*
 * Holds one exchange's id, application id and the names of its application and database groups,
 * set and read only through plain accessors.
 */
package com.me.apm.integrations.lama;

/**
 * The ids default to 0 and the group names to null until a setter runs, and no setter checks its
 * argument.
 */
public class ExchangeDetailsPojo {
    private int exchangeId;
    private int applicationId;
    private String applicationGroupName;
    private String databaseGroupName;

    public int getExchangeId() {
        return exchangeId;
    }

    public void setExchangeId(int exchangeId) {
        this.exchangeId = exchangeId;
    }

    public int getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(int applicationId) {
        this.applicationId = applicationId;
    }

    public String getApplicationGroupName() {
        return applicationGroupName;
    }

    public void setApplicationGroupName(String applicationGroupName) {
        this.applicationGroupName = applicationGroupName;
    }

    public String getDatabaseGroupName() {
        return databaseGroupName;
    }

    public void setDatabaseGroupName(String databaseGroupName) {
        this.databaseGroupName = databaseGroupName;
    }
}
