// Stand-in for the vendor framework's threshold module: the threshold definitions by name and
// the severity a value has under one. This server has no threshold conf, so definitions exist
// only when added.
package com.adventnet.nms.extranet.threshold.server;

import com.adventnet.nms.extranet.threshold.common.ThresholdData;
import com.adventnet.nms.severity.SeverityInfo;

import java.util.Hashtable;

public class ThresholdHandler
{
    private static ThresholdHandler instance = null;
    private final Hashtable thresholds = new Hashtable();

    private ThresholdHandler()
    {
    }

    public static synchronized ThresholdHandler getInstance()
    {
        if (instance == null)
        {
            instance = new ThresholdHandler();
        }
        return instance;
    }

    public ThresholdData getThresholdData(String name)
    {
        return (name == null) ? null : (ThresholdData) thresholds.get(name);
    }

    public void addThresholdData(ThresholdData data)
    {
        thresholds.put(data.getName(), data);
    }

    /**
     * @return the most important severity (1 first) whose limit the value reaches, else clear
     */
    public int applyThreshold(ThresholdData data, int value, int previousSeverity)
    {
        for (int severity = 1; severity <= 4; severity++)
        {
            int limit = data.getThresholdValue(severity);
            if (limit == -1)
            {
                continue;
            }
            boolean reached = (data.getThresholdType() == ThresholdData.LESSER) ? value <= limit : value >= limit;
            if (reached)
            {
                return severity;
            }
        }
        return SeverityInfo.getInstance().getClear();
    }
}
