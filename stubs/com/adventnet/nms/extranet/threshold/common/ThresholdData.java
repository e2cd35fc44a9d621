// Stand-in for the vendor framework's threshold definition: its type (1: a value at or above
// the limit is the severity, 2: at or below) and the limit per severity.
package com.adventnet.nms.extranet.threshold.common;

import java.io.Serializable;
import java.util.Hashtable;

public class ThresholdData implements Serializable
{
    public static final int GREATER = 1;
    public static final int LESSER = 2;

    private final String name;
    private final int thresholdType;
    private final Hashtable limits = new Hashtable();

    public ThresholdData(String name, int thresholdType)
    {
        this.name = name;
        this.thresholdType = thresholdType;
    }

    public String getName()
    {
        return name;
    }

    public int getThresholdType()
    {
        return thresholdType;
    }

    public void setThresholdValue(int severity, int value)
    {
        limits.put(Integer.valueOf(severity), Integer.valueOf(value));
    }

    /**
     * @return the limit of the severity, -1 when it has none
     */
    public int getThresholdValue(int severity)
    {
        Integer v = (Integer) limits.get(Integer.valueOf(severity));
        return (v != null) ? v.intValue() : -1;
    }

}
