/*
 * Holds one back-end server's failover data as a serializable bean. Each field is reached only
 * through its getter and setter, and a field never set keeps its default.
 */
package com.adventnet.nms.admin;

import java.io.Serializable;

/**
 * What one back-end server tells about itself for failover: its address and ports, its
 * heartbeat and backup intervals (milliseconds) and its heartbeat count.
 */
public class BEServerData implements Serializable
{
    /**
     * A null address and -1 ports mean the value has not been set.
     */
    private String hostAddress = null;
    private int bePort = -1;
    private int rmiRegPort = -1;
    private int webServerPort = -1;
    /**
     * The defaults are https, a failover interval of 60000 ms (one minute), three retries and a
     * backup interval of 600000 ms (ten minutes).
     */
    private String webProtocol = "https";
    private int failOverInterval = 60000;
    private int retryCount = 3;
    private int backUpInterval = 600000;
    /**
     * This is the heartbeat count last recorded for the server. It starts at 0 and, unlike the
     * other counters, is a long.
     */
    private long lastCount = 0;

    public String getHostAddress()
    {
        return hostAddress;
    }

    public void setHostAddress(String hostAddress)
    {
        this.hostAddress = hostAddress;
    }

    public int getBePort()
    {
        return bePort;
    }

    public void setBePort(int bePort)
    {
        this.bePort = bePort;
    }

    public int getRmiRegPort()
    {
        return rmiRegPort;
    }

    public void setRmiRegPort(int rmiRegPort)
    {
        this.rmiRegPort = rmiRegPort;
    }

    public int getWebServerPort()
    {
        return webServerPort;
    }

    public void setWebServerPort(int webServerPort)
    {
        this.webServerPort = webServerPort;
    }

    public String getWebProtocol()
    {
        return webProtocol;
    }

    public void setWebProtocol(String webProtocol)
    {
        this.webProtocol = webProtocol;
    }

    public int getFailOverInterval()
    {
        return failOverInterval;
    }

    public void setFailOverInterval(int failOverInterval)
    {
        this.failOverInterval = failOverInterval;
    }

    public int getRetryCount()
    {
        return retryCount;
    }

    public void setRetryCount(int retryCount)
    {
        this.retryCount = retryCount;
    }

    public int getBackUpInterval()
    {
        return backUpInterval;
    }

    public void setBackUpInterval(int backUpInterval)
    {
        this.backUpInterval = backUpInterval;
    }

    public long getLastCount()
    {
        return lastCount;
    }

    /**
     * None of the setters check their values, so negative intervals, counts or ports are stored as
     * given.
     */
    public void setLastCount(long lastCount)
    {
        this.lastCount = lastCount;
    }
}
