/*
 * Fetches availability data for one resource over a time range. The work runs inside the
 * constructor: it stores the range, picks a complete or summary-only format from the flag, and
 * asks a Calculator for a result map. It then pulls this resource's entries out of the "history"
 * and "summary" maps and exposes them through the two getters. An exception is printed rather than
 * thrown, so the getters return whatever was set before it, starting from the empty defaults.
 */
package com.adventnet.appmanager.availability.wrapper;

import com.adventnet.appmanager.availability.AvailabilityConstants;
import com.adventnet.appmanager.availability.Calculator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class IndividualAvailabilityDataWrapper {

	private IndividualAvailabilityDataWrapper() {
	}

	private long resourceid;
	private long startTime;
	private long endTime;
	private AvailabilityConstants.AvailabilityDataFormat dataFormat = AvailabilityConstants.AvailabilityDataFormat.COMPLETE;
	/**
	 * Starts as an empty list and is replaced by this resource's entry in the history map, which
	 * is null if that map has no entry for the id.
	 */
	private ArrayList downtimeHistory = new ArrayList();
	private Properties downtimeSummary = new Properties();

	/**
	 * If false, only summary date is fetched
	 **/
	public IndividualAvailabilityDataWrapper(long resourceid, long startTime, long endTime, boolean isHistoryNeeded) {
		this.resourceid = resourceid;
		this.startTime = startTime;
		this.endTime = endTime;
		if(isHistoryNeeded) {
			dataFormat = AvailabilityConstants.AvailabilityDataFormat.COMPLETE;
		}
		else {
			dataFormat = AvailabilityConstants.AvailabilityDataFormat.SUMMARY;
		}
		fetchAvailabilityData();
	}

	private void fetchAvailabilityData() {
		try {
			Calculator availabilityCalculator = new Calculator(dataFormat);
			Map<String, Object> availabilityData = availabilityCalculator.calculate(resourceid, startTime, endTime);
			if(availabilityData.containsKey("history")) {
				// Both result maps are keyed by resource id, so the long id is autoboxed to a Long
				// for the lookup; for example, 1001 becomes the key 1001L.
				Map<Long, List<Properties>> historyData = (Map) availabilityData.get("history");
				downtimeHistory = (java.util.ArrayList) historyData.get(resourceid);
			}
			if(availabilityData.containsKey("summary")) {
				Map<Long, Properties> summaryData = (Map) availabilityData.get("summary");
				downtimeSummary = summaryData.get(resourceid);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public ArrayList getDowntimeHistory() {
		return downtimeHistory;
	}

	public Properties getDowntimeSummary() {
		return downtimeSummary;
	}

}
