/*
 * Looks up consolidated downtime durations for a single resource. The constructor wraps the id in
 * a one-element list, runs AvailabilityDurationsFetcher over the range and business-hour setting,
 * and keeps only that resource's entry. getDowntimeDurations returns null when the fetch throws or
 * the result map has no entry for the id.
 */
package com.adventnet.appmanager.availability.wrapper;

import com.adventnet.appmanager.availability.dto.ConsolidatedAvailabilityDurationDTO;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class IndividualAvailabilityDurationsFetcher {
	
        public IndividualAvailabilityDurationsFetcher(long resourceid, long startTime, long endTime, String businessHour) {
			try {
				fetchAvailabilitySummary(resourceid, startTime, endTime, businessHour);
			}
			catch(Exception e) { e.printStackTrace(); }
        }

        private ConsolidatedAvailabilityDurationDTO downtimeDurations = null;

        public ConsolidatedAvailabilityDurationDTO getDowntimeDurations() {
                return downtimeDurations;
        }

	private void fetchAvailabilitySummary(long resourceid, long startTime, long endTime, String businessHour) {
		try {
			List<Long> resourceids = Collections.singletonList(resourceid);
			AvailabilityDurationsFetcher availabilityDurationsFetcher = new AvailabilityDurationsFetcher(resourceids, startTime, endTime, businessHour);
			Map<Long, ConsolidatedAvailabilityDurationDTO> summaries = availabilityDurationsFetcher.getAvaiabilityDurations();
			// The chain yields the map value itself, so the field stays null when the resource is
			// missing from the result.
			downtimeDurations = Optional.ofNullable(summaries.get(resourceid)).orElse(null);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

}
