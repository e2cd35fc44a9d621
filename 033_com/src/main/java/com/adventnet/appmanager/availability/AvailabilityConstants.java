/*
 * Holds the integer codes for each kind of availability period, localized reason labels for the
 * non-uptime kinds, and the output formats an availability calculation can be asked for.
 */
package com.adventnet.appmanager.availability;

import com.adventnet.appmanager.util.FormatUtil;

public class AvailabilityConstants {
	
    // DowntimeType
    public static final int DOWNTIME = 1;
    public static final int UNMANAGED_TIME = 2;
    public static final int SCHEDULED_MAINTENANCE = 3;
    public static final int APM_DOWNTIME = 5;
    public static final int UPTIME = 6;

    // DowntimeReason
    public static final String APM_DOWNTIME_REASON = FormatUtil.getString("am.webclient.applicationsmanager.down.text");
    public static final String UNMANAGED_TIME_REASON = FormatUtil.getString("am.reporttab.availablityreport.unmanaged.text");
    public static final String SCHEDULED_MAINTENANCE_REASON = FormatUtil.getString("am.reporttab.availablityreport.scheduled.text");
    
    public enum AvailabilityDataFormat {
    	LIST, SUMMARY, COMPLETE, SUMMARY_RAW, LIST_RAW;
    }

}
