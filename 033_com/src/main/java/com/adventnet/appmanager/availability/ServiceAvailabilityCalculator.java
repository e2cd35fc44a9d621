/*
 * Computes consolidated availability totals for a monitor group by walking its parent-child
 * mapping. fetchConsolidatedDuration calls itself for each child group of type HAI. It then adds
 * the totals of the group's other direct children, computed by Calculator in SUMMARY_RAW form, and
 * divides every total by the number of direct children to get a per-child average. The window
 * start is first moved up to the group's earliest data time, and that adjusted start is passed
 * down to every subgroup. getOverAllDurationofChildMO stands apart: it sums how long each
 * non-group child could have been monitored in the window, optionally counting business hours
 * only.
 */
package com.adventnet.appmanager.availability;

import com.adventnet.appmanager.availability.dto.ConsolidatedAvailabilityDurationDTO;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.SegmentReportUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class ServiceAvailabilityCalculator {
	
	/**
	 * Delegates to fetchConsolidatedDuration, and so can return null when monitoring data starts
	 * after endTime or the data cannot be read.
	 */
	public ConsolidatedAvailabilityDurationDTO calculate (long resourceid, long startTime, long endTime, String businessHour) {
		ConsolidatedAvailabilityDurationDTO availabilityDurations =  fetchConsolidatedDuration(resourceid, startTime, endTime, businessHour);
		return availabilityDurations;
	}
	
	/**
	 * Returns null when the group's data begins after endTime or when any step throws. In the
	 * caller's loop a null from a subgroup is skipped, so that subgroup adds nothing to the sums.
	 */
	public ConsolidatedAvailabilityDurationDTO fetchConsolidatedDuration(long resourceid, long startTime, long endTime, String businessHour) {
		
		ConsolidatedAvailabilityDurationDTO.Builder availabilityDurationsBuilder = new ConsolidatedAvailabilityDurationDTO.Builder();

		// A window ending before the earliest recorded time has nothing to report. A window
		// starting before it is clamped, so leading time without data is not counted.
		long minTimeInDB  = Calculator.getMinTimeInDB(String.valueOf(resourceid));
		if(minTimeInDB > endTime) return null;
		
		if(minTimeInDB > startTime) {
			startTime = minTimeInDB;
		}
		
		ResultSet set = null;
		try {
			long OverallDuration = 0;
			long OverallDowntime = 0;
			long OverallCount = 0;
			long OverallUnmanagedTime = 0;
			long OverallScheduledDowntime = 0;
			long OverallBuildDowntime = 0;
			long child = 0;
			
			child = DBQueryUtil.getCountValue(
					"select COUNT(CHILDID) from AM_PARENTCHILDMAPPER WHERE PARENTID=" + resourceid);
			
			String residquery = "select CHILDID,DISPLAYNAME,TYPE,CREATIONTIME from AM_PARENTCHILDMAPPER,AM_ManagedObject where AM_PARENTCHILDMAPPER.PARENTID="+resourceid+" and AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID AND AM_ManagedObject.TYPE='HAI'";
			AMLog.debug("REPORTS => HA-AVAILABILITY DATA QUERY getServiceAvailabilityStatsForMO parent => "+residquery);
			set = AMConnectionPool.executeQueryStmt(residquery);
			// Each HAI child is a subgroup and is solved by this same method. Its result is
			// already averaged over its own children and is added here as a single unit.
			while (set.next()) {
				long subGroupID = set.getLong("CHILDID");
				ConsolidatedAvailabilityDurationDTO availabilityDurations = fetchConsolidatedDuration(subGroupID, startTime, endTime, businessHour);
				if(availabilityDurations == null) continue;
				
				OverallDuration += availabilityDurations.getTotalDuration();
				OverallDowntime += availabilityDurations.getTotalDowntime();
				OverallUnmanagedTime += availabilityDurations.getTotalUnmanagedtime();
				OverallScheduledDowntime += availabilityDurations.getTotalScheudledMaintenance();
				OverallCount += availabilityDurations.getCount();
				OverallBuildDowntime+= availabilityDurations.getTotalBuildDowntime();
			}
			
			//Child addition
			ConsolidatedAvailabilityDurationDTO consolidatedChildAvailabilityDurations = getServiceAvailabilityOfChildMO(resourceid, startTime, endTime, businessHour);
			if (consolidatedChildAvailabilityDurations != null) {
				OverallDuration += consolidatedChildAvailabilityDurations.getTotalDuration();
				OverallDowntime += consolidatedChildAvailabilityDurations.getTotalDowntime();
				OverallUnmanagedTime += consolidatedChildAvailabilityDurations.getTotalUnmanagedtime();
				OverallScheduledDowntime += consolidatedChildAvailabilityDurations.getTotalScheudledMaintenance();
				OverallBuildDowntime+= consolidatedChildAvailabilityDurations.getTotalBuildDowntime();
				OverallCount += consolidatedChildAvailabilityDurations.getCount();
			}

			// Counts every direct child, groups and monitors alike, as the divisor that turns the
			// summed totals into a per-child average.
			child = DBQueryUtil.getCountValue(
					"select COUNT(CHILDID) from AM_PARENTCHILDMAPPER WHERE PARENTID=" + resourceid);
			
			// Raising zero to one keeps the divisions below from failing for a group with no
			// children, and keeps the reported count at least one.
			if(child == 0 ) child = 1;
			if(OverallCount == 0) OverallCount = 1;
			// Uptime is what remains of the duration after the four non-up totals, averaged like
			// the rest. For example, two children with durations 100 and 100 and 40 of downtime in
			// total give (200 - 40) / 2 = 80. Integer division drops any remainder.
			long overalluptime = (OverallDuration -(OverallDowntime+OverallUnmanagedTime+OverallScheduledDowntime+OverallBuildDowntime))/child;
			
			availabilityDurationsBuilder.setTotalDuration(OverallDuration / child)
			.setCount(OverallCount / child)
			.setTotalUptime(overalluptime)
			.setTotalDowntime(OverallDowntime / child);
			availabilityDurationsBuilder.setTotalUnmanagedtime(OverallUnmanagedTime / child)
			.setTotalScheudledMaintenance(OverallScheduledDowntime / child);
			availabilityDurationsBuilder.setTotalBuildDowntime(OverallBuildDowntime / child);
			
		} catch(Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			AMConnectionPool.closeResultSet(set);
		}

		return availabilityDurationsBuilder.build();
	}
	
	/**
	 * Collects the direct children that are not HAI groups, runs one Calculator pass over them,
	 * and sums the per-resource DTOs found under the "summary" key. An empty or absent summary
	 * gives a DTO built with no values set. Any failure is rethrown unchecked.
	 */
	private ConsolidatedAvailabilityDurationDTO getServiceAvailabilityOfChildMO(long haid, long startTime, long endTime, String businessHour) {
		ResultSet rs = null;
		Calculator availabilityCalculator = new Calculator(AvailabilityConstants.AvailabilityDataFormat.SUMMARY_RAW);
		ConsolidatedAvailabilityDurationDTO.Builder toReturnBuilder = new ConsolidatedAvailabilityDurationDTO.Builder();
		try {
			List<Long> resourceids = new ArrayList<Long>();
			rs = AMConnectionPool.executeQueryStmt("SELECT RESOURCEID FROM  AM_ManagedObject WHERE AM_ManagedObject.TYPE <> 'HAI' and RESOURCEID in (select CHILDID FROM AM_PARENTCHILDMAPPER WHERE PARENTID="+haid+")");
			while(rs.next()) {
				long resourceId =  rs.getLong("RESOURCEID");
				resourceids.add(resourceId);
			}
			Map<String, Object> availabilityData = availabilityCalculator.calculate(resourceids, startTime, endTime);

	    	@SuppressWarnings("unchecked")
			Map<Long, Object> summaries = (Map<Long, Object>) availabilityData.get("summary");

	    	if(summaries==null || summaries.isEmpty()) return toReturnBuilder.build();

	    	long OverallDuration = 0;
			long OverallDowntime = 0;
			long OverallCount = 0;
			long OverallUnmanagedTime = 0;
			long OverallScheduledDowntime = 0;
			long overAllBuildDowntime = 0;
			ConsolidatedAvailabilityDurationDTO durations = null;
	    	// Each value in the summary map is cast to ConsolidatedAvailabilityDurationDTO, so the
	    	// raw format is taken to store one such DTO per resource id.
	    	for(long resourceid : summaries.keySet()) {
	    		durations = (ConsolidatedAvailabilityDurationDTO) summaries.get(resourceid);
	    		OverallDuration += durations.getTotalDuration();
				OverallDowntime += durations.getTotalDowntime();
				OverallScheduledDowntime += durations.getTotalScheudledMaintenance();
				OverallUnmanagedTime += durations.getTotalUnmanagedtime();
				overAllBuildDowntime+=durations.getTotalBuildDowntime();
				OverallCount += durations.getCount();
	    	}
			toReturnBuilder.setTotalDuration(OverallDuration)
						   .setTotalDowntime(OverallDowntime)
						   .setTotalUnmanagedtime(OverallUnmanagedTime)
						   .setTotalScheudledMaintenance(OverallScheduledDowntime)
						   .setTotalBuildDowntime(overAllBuildDowntime)
		               	   .setCount(OverallCount);
		} catch (Exception e) {
		  throw new RuntimeException(e);
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return toReturnBuilder.build();
	}
	
	/**
	 * Adds up, for each non-group child created before endTime, the part of the window it existed
	 * for; the sum is not averaged. On failure the exception is logged and the sum reached so far
	 * is returned.
	 */
	public static long getOverAllDurationofChildMO(long haid,long startTime,long endTime,String bid)
	{
	    long overAllduration = 0;
	    PreparedStatement ps=null;
	    ResultSet rs= null;
	        HashMap hourvalues = null;
	       long timeDuration=0;boolean withBH=false;
	   try 
	   {
	     	String query = "select mo.RESOURCEID, mo.CREATIONTIME from AM_ManagedObject mo, AM_PARENTCHILDMAPPER pc where pc.PARENTID=? and pc.CHILDID = mo.RESOURCEID and mo.TYPE <> 'HAI' and mo.CREATIONTIME  < ? ";
	     	// A null bid or "oni" counts the whole wall-clock window. Any other bid counts only
	     	// the working time under that business rule, read from the totaldowntime property.
	     	if(bid==null || "oni".equals(bid))
            {
            	timeDuration=(endTime-startTime);
            }
            else
            {
		        hourvalues=SegmentReportUtil.getBusinessRuleMap(bid);
	       		Properties p = Calculator.getWorkingTotalHours(startTime, endTime, hourvalues);
	       		timeDuration=Long.parseLong(p.getProperty("totaldowntime"));
	       		withBH=true;
            }
	     	ps=AMConnectionPool.getPreparedStatement(query);
	       	ps.setLong(1, haid);
	   	   	ps.setLong(2, endTime);
	   	   	rs=AMConnectionPool.executeQuery(ps);
	   	   	while (rs.next()) {
	   	   		long createTime=rs.getLong("CREATIONTIME");
	   	   		// A child created inside the window counts only from its creation. With start 0,
	   	   		// end 1000 and creation at 400 it adds 600, while a child created before start
	   	   		// adds the full 1000.
	   	   		if(createTime>startTime) {
	   	   			if(withBH) {
           	   			Properties p = Calculator.getWorkingTotalHours(createTime, endTime, hourvalues);
           	                     overAllduration+=Long.parseLong(p.getProperty("totaldowntime"));
           	       		}	else  {
	              		overAllduration+=(endTime-createTime);
	              	}
	   	   		}	else  {
	   	   			overAllduration+=timeDuration;
	   	   		}
	   	   	}
	   	} catch (Exception ex) {
	   		AMLog.debug("Exception occured while fetching OverAllDuration of Child monitors under group:" + haid);
	   		ex.printStackTrace();
	   	} finally {
	   		AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
	   	}
	   	return overAllduration;
		
	}
}
