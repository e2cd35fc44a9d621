// Stand-in for the vendor framework's polled data: one value polled from an agent at its poll
// interval, with the time its last value came in.
package com.adventnet.nms.poll;

import java.io.Serializable;

public class PolledData implements Serializable
{
    private long lastTimeValue = -1;

    /** @return the time (ms) of the last value polled, -1 before the first */
    public long getLastTimeValue()
    {
        return lastTimeValue;
    }

    public void setLastTimeValue(long time)
    {
        lastTimeValue = time;
    }
}
