/*
 * A mutable holder with one private field and a plain getter and setter per value, and no logic.
 * Every setter stores what it is given unchecked, and every getter returns the held value as is.
 */
package com.me.apm.common.api.v3.model;
/**
 * A LAMA integration (AM_LAMA_DETAILS): the member's login to the LAMA API, the exchange's
 * business hours, the APIs whose failures are reported, and how often and how far back the
 * metrics are pushed (minutes); the timeout is in seconds.
 */
public class APMLamaIntegrationModel {
    /**
     * Defaults to 0 until set, like every numeric field here, while the String fields start as
     * null.
     */
    private long id;
    private String memberId;
    private String userName;
    /**
     * Kept as given and returned unchanged by getPassword, the same as secretKey.
     */
    private String password;
    private String displayName;
    /**
     * The push interval in minutes. The setter takes any int, zero and negative values included.
     */
    private int pollingInterval;
    private String tradingApi;
    private String clientAuthenticationApi;
    private int retry;
    private String mailTo;
    private long businessId;
    private String secretKey;
    private String url;
    /**
     * In seconds, unlike pollingInterval and delayTime, which are in minutes.
     */
    private int timeout;
    /**
     * Minutes back in time from which metrics are pushed, as distinct from the push interval in
     * pollingInterval.
     */
    private int delayTime;
    /**
     * A plain int that the setter stores without any check on its range.
     */
    private int status;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public int getPollingInterval() {
        return pollingInterval;
    }

    public void setPollingInterval(int pollingInterval) {
        this.pollingInterval = pollingInterval;
    }

    public String getTradingApi() {
        return tradingApi;
    }

    public void setTradingApi(String tradingApi) {
        this.tradingApi = tradingApi;
    }

    public String getClientAuthenticationApi() {
        return clientAuthenticationApi;
    }

    public void setClientAuthenticationApi(String clientAuthenticationApi) {
        this.clientAuthenticationApi = clientAuthenticationApi;
    }

    public int getRetry() {
        return retry;
    }

    public void setRetry(int retry) {
        this.retry = retry;
    }

    public String getMailTo() {
        return mailTo;
    }

    public void setMailTo(String mailTo) {
        this.mailTo = mailTo;
    }

    public long getBusinessId() {
        return businessId;
    }

    public void setBusinessId(long businessId) {
        this.businessId = businessId;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getDelayTime() {
        return delayTime;
    }

    public void setDelayTime(int delayTime) {
        this.delayTime = delayTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
