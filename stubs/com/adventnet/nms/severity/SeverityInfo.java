// Stand-in for the vendor framework's severity table: the severities of events and alerts,
// 1 Critical, 2 Major, 3 Minor, 4 Warning, 5 Clear, 6 Info, and 7 for "no severity yet".
package com.adventnet.nms.severity;

public class SeverityInfo
{
    private static final String[] NAMES = {null, "Critical", "Major", "Minor", "Warning", "Clear", "Info"};
    private static SeverityInfo instance = null;

    private SeverityInfo()
    {
    }

    public static synchronized SeverityInfo getInstance()
    {
        if (instance == null)
        {
            instance = new SeverityInfo();
        }
        return instance;
    }

    public int getCritical()
    {
        return 1;
    }

    public int getClear()
    {
        return 5;
    }

    public int getInfo()
    {
        return 6;
    }

    /**
     * @return the severity marking an alert without a previous severity
     */
    public int getSpecialPurposeSeverity()
    {
        return 7;
    }

    public boolean isClear(int severity)
    {
        return severity == getClear();
    }

    /**
     * @return the name of the severity, null for an unknown one
     */
    public String getName(int severity)
    {
        return (severity >= 1 && severity < NAMES.length) ? NAMES[severity] : null;
    }
}
