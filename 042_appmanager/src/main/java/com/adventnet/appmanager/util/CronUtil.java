/*
 * Reads and updates host cron job rows and their monitoring data, and works out run times from
 * UNIX cron expressions with the cron-utils library. Database methods get prepared statements from
 * AMConnectionPool and close result sets and statements in finally blocks. Methods that query or
 * parse catch their own exceptions, print them, and return a fallback value such as an empty
 * collection, null, 0, false or -1. Times pass between methods as minute-precision strings in
 * DATE_FORMAT. getLastAndNextRunTimeFromCronExpression produces these strings,
 * getDifferenceBetweenTwoDay and convertDateToMilliseconds parse them back, and
 * convertDateToAnotherZoneDate reformats them for display.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.cronutils.model.CronType;
import com.cronutils.model.definition.CronDefinition;
import com.cronutils.model.definition.CronDefinitionBuilder;
import com.cronutils.model.time.ExecutionTime;
import com.cronutils.parser.CronParser;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TimeZone;

public class CronUtil {

	/**
	 * Used for both formatting and parsing so run-time strings round-trip between methods. It has
	 * no seconds or zone, so every parsed value falls on a whole minute in the JVM default zone.
	 */
	private static final String DATE_FORMAT = "MMM dd yyyy HH:mm";

	/**
	 * 12-hour display pattern, used only as output by convertDateToAnotherZoneDate; strings in
	 * this form cannot be parsed back with DATE_FORMAT.
	 */
	private static final String DATE_FORMAT_AM_PM = "MMM dd, yyyy hh:mm a";

	/**
	 * The unit arguments are compared case-insensitively against SECONDS only, so any other value,
	 * including this one, yields minutes.
	 */
	private static final String MINUTES = "minutes";

	private static final String SECONDS = "seconds";

	/**
	 * Picks the query by mode. getAllCrons ignores both ids, a resourceid of -1 selects the single
	 * cron whose id cronId parses to, and any other resourceid selects all crons of that resource.
	 * The join with AM_ManagedObject keeps only crons whose resource row exists.
	 */
	public static List<Map<String, String>> getConfiguredCron(String cronId, int resourceid,
			boolean getAllCrons) {

		ResultSet rs = null;
		PreparedStatement psCronQuery = null;
		List<Map<String, String>> cronMapList = new ArrayList<>();

		try {

			if (getAllCrons) {
				psCronQuery = AMConnectionPool
						.getPreparedStatement("SELECT HCJ.RESOURCEID,CRONID,HCJ.DISPLAYNAME,CRONEXPRESSION,CRONJOBDETAILS,"
								+ "TIMEZONE,JOBWAITINGTIME,MISSEDRUNS,TYPE from AM_HOST_CRONJOB_INFO HCJ,AM_ManagedObject AMO "
								+ "WHERE AMO.RESOURCEID=HCJ.RESOURCEID");
			} else if (resourceid == -1) {
				psCronQuery = AMConnectionPool.getPreparedStatement("SELECT HCJ.RESOURCEID,CRONID,HCJ.DISPLAYNAME,CRONEXPRESSION,"
						+ "CRONJOBDETAILS,	TIMEZONE,JOBWAITINGTIME,MISSEDRUNS,TYPE from AM_HOST_CRONJOB_INFO HCJ,AM_ManagedObject AMO "
						+ "WHERE AMO.RESOURCEID=HCJ.RESOURCEID AND CRONID=?");
				psCronQuery.setInt(1, Integer.parseInt(cronId));
			} else {
				psCronQuery = AMConnectionPool.getPreparedStatement("SELECT HCJ.RESOURCEID,CRONID,HCJ.DISPLAYNAME,CRONEXPRESSION,"
						+ "CRONJOBDETAILS,	TIMEZONE,JOBWAITINGTIME,MISSEDRUNS , TYPE "
						+ "FROM AM_HOST_CRONJOB_INFO HCJ,AM_ManagedObject AMO "
						+ "WHERE AMO.RESOURCEID=HCJ.RESOURCEID AND HCJ.RESOURCEID=?");
				psCronQuery.setInt(1, resourceid);
			}
			rs = psCronQuery.executeQuery();

			HashMap<String, String> cronMap = null;

			while (rs.next()) {
				cronMap = new HashMap<>();
				cronMap.put("PARENTID", rs.getString("RESOURCEID"));
				cronMap.put("CRONID", rs.getString("CRONID"));
				cronMap.put("DISPLAYNAME", rs.getString("DISPLAYNAME"));
				// Doubles each backslash in the expression and job details stored in the map. The
				// run-time calculation below still receives the raw column value.
				cronMap.put("CRONEXPRESSION", findReplace(rs.getString("CRONEXPRESSION"), "\\", "\\\\"));
				cronMap.put("CRONJOBDETAILS", findReplace(rs.getString("CRONJOBDETAILS"), "\\", "\\\\"));
				cronMap.put("TIMEZONE", rs.getString("TIMEZONE"));
				cronMap.put("JOBWAITINGTIME", rs.getString("JOBWAITINGTIME"));
				// Passing false computes last and earlier runs in the JVM default zone, not in the
				// row's TIMEZONE. If parsing fails the method returns null, the get below throws,
				// and the loop stops with the rows already added.
				Map<String, String> execDetails = getLastAndNextRunTimeFromCronExpression(rs.getString("CRONEXPRESSION"),
						rs.getString("TIMEZONE"), false);
				cronMap.put("LASTRUNTIME", execDetails.get("lastRunTime"));
				cronMap.put("BEFORELASTRUNTIME", execDetails.get("beforeLastRunTime"));
				cronMap.put("MISSEDRUNS", rs.getString("MISSEDRUNS"));
				cronMap.put("TYPE", rs.getString("TYPE"));
				cronMapList.add(cronMap);
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("CronUtil | getConfiguredCron | resourceid :"+resourceid+" cronId :"+cronId+" Error : "+e.getMessage());
		}finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(psCronQuery);
		}
		return cronMapList;
	}

	/**
	 * Replaces every literal occurrence of find, scanning left to right, and returns null if any
	 * argument is null. For example, with find as one backslash and replace as two, a string
	 * holding C:\x comes back holding C:\\x.
	 */
	public static String findReplace(String str, String find, String replace) {
		if (str == null || find == null || replace == null) {
			return null;
		}
		String des = new String();
		// Each pass copies the text before the match plus the replacement, then cuts the input
		// just past the match, so replaced text is never searched again.
		while (str.indexOf(find) != -1) {
			des = des + str.substring(0, str.indexOf(find));
			des = des + replace;
			str = str.substring(str.indexOf(find) + find.length());
		}
		des = des + str;
		return (des);
	}

	/**
	 * When isZoneDateNeeded is false the abbreviation is ignored and the JVM default zone is used.
	 * TimeZone.getTimeZone falls back to GMT for an unrecognised id rather than failing.
	 */
	public static String getCurrentDateTimeForZone(String timeZoneAbbrev, boolean isZoneDateNeeded, String cronId){
		String result = null;
		try {
			if(isZoneDateNeeded) {
				ZonedDateTime now = ZonedDateTime.now(TimeZone.getTimeZone(timeZoneAbbrev).toZoneId());
				result = DateTimeFormatter.ofPattern(DATE_FORMAT).format(now);
			}else {
				ZonedDateTime now = ZonedDateTime.now();
				result = DateTimeFormatter.ofPattern(DATE_FORMAT).format(now);
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("CronUtil | getCurrentDateTimeForZone | timeZoneAbbrev :"+timeZoneAbbrev+" cronId :"+cronId+" Error : "+e.getMessage());
		}
		return result;
	}

	/**
	 * Finds the next fire time after now, the last one at or before now, and the one before that,
	 * and formats each in DATE_FORMAT. It returns null, not an empty map, if the zone id or
	 * expression is rejected or any of the three times is missing.
	 */
	public static Map<String, String> getLastAndNextRunTimeFromCronExpression(String cronExpression, String timeZone,
			boolean isZoneNeeded) {

		String nextRunTime = "";
		String lastRunTime = "";
		String beforeLastRunTime = "";
		Map<String, String> resultMap = null;

		try {
			ZonedDateTime now = null;
			if(isZoneNeeded) {
				// ZoneId.of throws for an unknown id, unlike TimeZone.getTimeZone, so a bad zone
				// here sends control to the catch block.
				now = ZonedDateTime.now(ZoneId.of(timeZone));
			}else {
				now = ZonedDateTime.now();
			}

			// The UNIX definition takes five fields, from minute to day of week, with no seconds
			// field. Expressions in other formats fail to parse here and in isValidCronExpression.
			CronDefinition cronDefinition = CronDefinitionBuilder.instanceDefinitionFor(CronType.UNIX);
			CronParser parser = new CronParser(cronDefinition);
			ExecutionTime executionTime = ExecutionTime.forCron(parser.parse(cronExpression));

			Optional<ZonedDateTime> nextExecution = executionTime.nextExecution(now);
			Optional<ZonedDateTime> lastExecution = executionTime.lastExecution(now);
			Optional<ZonedDateTime> beforeLastExecution = executionTime.lastExecution(lastExecution.get());

			nextRunTime = DateTimeFormatter.ofPattern(DATE_FORMAT).format(nextExecution.get());
			lastRunTime = DateTimeFormatter.ofPattern(DATE_FORMAT).format(lastExecution.get());
			beforeLastRunTime = DateTimeFormatter.ofPattern(DATE_FORMAT).format(beforeLastExecution.get());

			resultMap = new HashMap<>();
			resultMap.put("lastRunTime", lastRunTime);
			resultMap.put("nextRunTime", nextRunTime);
			resultMap.put("beforeLastRunTime", beforeLastRunTime);

		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("CronUtil | getLastAndNextRunTimeFromCronExpression | cronExpression :"+cronExpression+" timeZone :"+timeZone+" isZoneNeeded : "
			+isZoneNeeded+" Error : "+e.getMessage());
		}

		return resultMap;
	}

	/**
	 * Parses both DATE_FORMAT strings and returns the gap in whole seconds or minutes, truncated.
	 * A 5-minute gap of 300000 ms gives 5 in minutes and 300 in seconds. An end before the start
	 * returns 0, and a parse failure also returns 0.
	 */
	public static int getDifferenceBetweenTwoDay(String startPing, String endPing,
			String minOrSec) {

		int diff = 0;

		try {
			SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);

			Date startPingObj = sdf.parse(startPing);
			Date endPingObj = sdf.parse(endPing);
			long diffs = (endPingObj.getTime() - startPingObj.getTime());

			if(diffs < 0) {
				return 0;
			}

			if (minOrSec.equalsIgnoreCase(SECONDS)) {
				diff = (int) (diffs / 1000L);
			} else {
				diff = (int) (diffs / (60 * 1000L));
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("CronUtil | getDifferenceBetweenTwoDay | startPing :"+startPing+" endPing :"+endPing+" minOrSec : "
			+minOrSec+" Error : "+e.getMessage());
		}
		return diff;
	}

	/**
	 * Parses a DATE_FORMAT string in the JVM default zone to epoch milliseconds. It returns 0 when
	 * the string is null or cannot be parsed.
	 */
	public static long convertDateToMilliseconds(String lastRunTime) {
		Long millis = (long) 0;
		try {
			SimpleDateFormat parser = new SimpleDateFormat(DATE_FORMAT);
			millis = parser.parse(lastRunTime).getTime();
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("CronUtil | convertDateToMilliseconds | lastRunTime :"+lastRunTime+"  Error : "+e.getMessage());
		}
		return millis;
	}


	/**
	 * Lists one host's crons in display-name order, keyed by CRONID; the LinkedHashMap preserves
	 * the SQL ordering. The left outer join attaches a monitor row only when its COLLECTIONTIME is
	 * among the per-cron maximum times of rows with a non-null STATUS. Crons with no such row
	 * still appear, with null monitoring fields.
	 */
	public static LinkedHashMap<String, HashMap<String, Object>> getAllCronForHost(String resourceid) {
		ResultSet rs = null;
		PreparedStatement psCronQuery = null;
		LinkedHashMap<String, HashMap<String, Object>> toreturn = new LinkedHashMap<>();
		try {
			psCronQuery = AMConnectionPool.getPreparedStatement("SELECT AM_HOST_CRONJOB_INFO.CRONID,DISPLAYNAME,CRONEXPRESSION,CRONJOBDETAILS,STARTPINGTIME,ENDPINGTIME,JOBWAITINGTIME,STATUS,COLLECTIONTIME,TIMEZONE,EXITCODE,ELAPSEDTIME,MISSEDRUNS FROM AM_HOST_CRONJOB_INFO  LEFT OUTER JOIN AM_HOST_CRONJOB_MONITOR_DATA ON AM_HOST_CRONJOB_INFO.CRONID=AM_HOST_CRONJOB_MONITOR_DATA.CRONID AND AM_HOST_CRONJOB_MONITOR_DATA.COLLECTIONTIME IN (SELECT MAX(COLLECTIONTIME) FROM AM_HOST_CRONJOB_MONITOR_DATA WHERE STATUS IS NOT NULL GROUP BY CRONID) AND STATUS IS NOT NULL WHERE AM_HOST_CRONJOB_INFO.RESOURCEID =? ORDER BY DISPLAYNAME ASC");
			// resourceid arrives as a string and must be numeric; otherwise parseInt throws and an
			// empty map is returned.
			psCronQuery.setInt(1,Integer.parseInt(resourceid));
			rs = psCronQuery.executeQuery();
			while(rs.next()) {
				HashMap<String, Object> map = new HashMap<>();

				map.put("CRONID", rs.getString(1));
				map.put("DISPLAYNAME", rs.getString(2));
				map.put("CRONEXPRESSION", rs.getString(3));
				map.put("CRONJOBDETAILS", rs.getString(4));
				// Ping times are read as DATE_FORMAT in the default zone and shown in the cron's
				// TIMEZONE in 12-hour form; null values stay null.
				map.put("STARTPINGTIME", convertDateToAnotherZoneDate(rs.getString(5), rs.getString(10)));
				map.put("ENDPINGTIME", convertDateToAnotherZoneDate(rs.getString(6), rs.getString(10)));
				map.put("JOBWAITINGTIME", rs.getString(7));
				map.put("STATUS", rs.getString(8));
				map.put("COLLECTIONTIME", rs.getString(9));
				map.put("TIMEZONE", rs.getString(10));
				map.put("NEXTRUNTIME", convertDateToAnotherZoneDate((String) getLastAndNextRunTimeFromCronExpression(rs.getString(3),rs.getString(10),false).get("nextRunTime"),(rs.getString(10))));
				map.put("EXITCODE", rs.getString(11));
				// For a job still running or over its waiting time, the stored elapsed value is
				// replaced by live minutes since the start ping. A start ping in the future gives
				// 0.
				if("Running".equalsIgnoreCase(rs.getString("STATUS")) || "ExceedJobTime".equalsIgnoreCase(rs.getString("STATUS"))) {
					map.put("ELAPSEDTIME", String.valueOf(getMinBetWeenstartPingToCurrentTime(rs.getString(5), MINUTES)));
				}else {
					map.put("ELAPSEDTIME", rs.getString(12));
				}
				map.put("MISSEDRUNS", rs.getString(13));
				toreturn.put(rs.getString(1), map);
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("CronUtil | getConfiguredCronForHost | resourceid :"+resourceid+"  Error : "+e.getMessage());
		}finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(psCronQuery);
		}
		return toreturn;
	}

	/**
	 * Same truncation and negative-to-zero rules as getDifferenceBetweenTwoDay, with the current
	 * clock as the end time. A start ping 90 seconds ago gives 1 in minutes and 90 in seconds.
	 */
	public static int getMinBetWeenstartPingToCurrentTime(String startPingDate, String minOrSec) {
		int diff = 0;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
			long currentTime = (new Date()).getTime();
			Date startPingObj = sdf.parse(startPingDate);
			long diffs = (currentTime - startPingObj.getTime());
			
			if(diffs < 0) {
				return 0;
			}

			if (minOrSec.equalsIgnoreCase(SECONDS)) {
				diff = (int) (diffs / 1000L);
			} else {
				diff = (int) (diffs / (60 * 1000L));
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("CronUtil | getMinBetWeenstartPingToCurrentTime | startPingDate :"+startPingDate+" minOrSec : "+minOrSec+" diff : "+diff+" Error : "+e.getMessage());
		}
		return diff;
	}

	/**
	 * Overwrites the stored missed-run count with missedCount; it does not add to the old value.
	 */
	public static void updateCronMissedCount(int cronId, int missedCount) {

		PreparedStatement psCronUpdateQuery = null;

		try {
			psCronUpdateQuery = AMConnectionPool
					.getPreparedStatement("update AM_HOST_CRONJOB_INFO set MISSEDRUNS=? where CRONID=?");
			psCronUpdateQuery.setInt(1, missedCount);
			psCronUpdateQuery.setInt(2, cronId);
			psCronUpdateQuery.execute();
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("CronUtil | updateCronMissedCount | cronId :"+cronId+" missedCount : "+missedCount+" Error : "+e.getMessage());
		}finally {
			AMConnectionPool.closePreparedStatement(psCronUpdateQuery);
		}
	}

	/**
	 * -1 is only a placeholder; with cronEntryCheck true the time argument is never bound, so this
	 * counts all monitor rows for the cron.
	 */
	public static boolean isCronEntryAvailable(int cronId, boolean cronEntryCheck) {
		return isCronExecuted(-1L, cronId, cronEntryCheck);
	}

	/**
	 * Returns true when at least one monitor row matches. With cronEntryCheck false, only rows
	 * whose COLLECTIONTIME is at or after lastRunTimeInMillis count, so the caller must pass that
	 * time in the same epoch-millisecond units as COLLECTIONTIME.
	 */
	public static boolean isCronExecuted(long lastRunTimeInMillis, int cronId, boolean cronEntryCheck) {

		ResultSet rs = null;
		PreparedStatement psCronQuery = null;
		int i = 0;
		boolean isCronExecuted = false;

		try {

			if (cronEntryCheck) {
				psCronQuery = AMConnectionPool
						.getPreparedStatement("select COUNT(ID) AS COUNT from AM_HOST_CRONJOB_MONITOR_DATA where CRONID =?");
				psCronQuery.setInt(1, cronId);
			} else {
				psCronQuery = AMConnectionPool.getPreparedStatement(
						"select COUNT(ID) AS COUNT from AM_HOST_CRONJOB_MONITOR_DATA where CRONID =? and COLLECTIONTIME >= ?");
				psCronQuery.setInt(1, cronId);
				psCronQuery.setLong(2, lastRunTimeInMillis);
			}
			rs = psCronQuery.executeQuery();

			if (rs.next()) {
				i = rs.getInt("COUNT");
				if (i > 0) {
					isCronExecuted = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("CronUtil | isCronExecuted | cronId :"+cronId+" lastRunTimeInMillis : "+lastRunTimeInMillis+" cronEntryCheck "+cronEntryCheck
			+" Error : "+e.getMessage());
		}finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(psCronQuery);
		}
		return isCronExecuted;
	}

	/**
	 * Reads dateString as DATE_FORMAT in the JVM default zone and writes it in timeZone with the
	 * AM/PM pattern. If the default zone is UTC and the target is UTC+05:30, a time of 14:30
	 * becomes 08:00 PM. The input is returned unchanged when it is null or cannot be parsed.
	 */
	public static String convertDateToAnotherZoneDate(String dateString, String timeZone) {
		String toReturn = dateString;
		try {
			if ((dateString != null)) {
                
				SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(sdf.parse(dateString));
				
				SimpleDateFormat sdff = new SimpleDateFormat(DATE_FORMAT_AM_PM);
				sdff.setTimeZone(TimeZone.getTimeZone(timeZone));
				toReturn = sdff.format(calendar.getTime());
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("CronUtil | isCronExecuted | dateString :"+dateString+" timeZone : "+timeZone+" Error : "+e.getMessage());
		}
		return toReturn;
	}

	/**
	 * Returns the latest COLLECTIONTIME for the resource, or -1 when there are no rows. SQL NULL
	 * from MAX reads as 0 through getLong, so it fails the greater-than-zero test.
	 */
	public static long getLastPolledTime(String resID) {
		ResultSet rs=null;
		long retVal=-1l;
		PreparedStatement psCronQuery  = null;
		try {
			psCronQuery = AMConnectionPool.getPreparedStatement("select MAX(COLLECTIONTIME) from AM_ManagedObjectData where RESID=?");
			psCronQuery.setInt(1, Integer.parseInt(resID));
			rs = psCronQuery.executeQuery();
			if(rs.next() && rs.getLong(1) > 0l) {
				retVal=rs.getLong(1);
			}
		}catch(Exception e) {
			e.printStackTrace();
		}finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(psCronQuery);
		}
		return retVal;
	}

	public static int checkCronIntervalTime(String cronExp, String cronTimeZone, String minOrsec) {

		int diff = 0;
		try {
			Map<String, String> resultMap = getLastAndNextRunTimeFromCronExpression(cronExp, cronTimeZone, false);
			String lastRunTime = resultMap.get("lastRunTime");
			String nextRunTime = resultMap.get("nextRunTime");
			diff = getDifferenceBetweenTwoDay(lastRunTime, nextRunTime, minOrsec);
		} catch (Exception ex) {
			ex.printStackTrace();
			AMLog.debug("CronUtil | checkCronIntervalTime | cronExp :"+cronExp+" cronTimeZone :"+cronTimeZone+" minOrsec : "+minOrsec+" Error :"+ex.getMessage());
		}
		return diff;
	}

	/**
	 * Reports only whether the UNIX parser accepts the expression. Any exception, including one
	 * for null input, yields false.
	 */
	public static Boolean isValidCronExpression(String cronExp) {
		Boolean isValid = true;
		try {
			CronParser cronParser = new CronParser(CronDefinitionBuilder.instanceDefinitionFor(CronType.UNIX));
			cronParser.parse(cronExp);
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("CronUtil | isValidCronExpression | cronExp :"+cronExp+" Error :"+e.getMessage());
			isValid = false;
		}
		return isValid;
	}

	public static boolean checkJobTimeOut(String cronExpression, String cronTimeZone, int jobWaitingTime) {
		int diff = 0;
		boolean ret = false;
		try {
			diff = checkCronIntervalTime(cronExpression, cronTimeZone, MINUTES);
			if (jobWaitingTime <= diff) {
				ret = true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			AMLog.debug("CronUtil | checkJobTimeOut | cronExp :"+cronExpression+" cronTimeZone : "+cronTimeZone+" jobWaitingTime :"+jobWaitingTime+" Error :"+ex.getMessage());
		}
		return ret;
	}

	public static final int UNIX_SERVER_ADD_CRON = 220;
	public static final int UNIX_SERVER_UPDATE_CRON = 221;
	public static final int UNIX_SERVER_DELETE_CRON = 222;

	/**
	 * Scans every cron row and adds a batched update only for rows whose job details contain
	 * oldApiKey. All updates are then sent in one executeBatch call. The select and update
	 * statements are both open while the result set is read.
	 */
	public static void updateCronJobAPIKey(String oldApiKey,String newApiKey){
		PreparedStatement psCronUpdateQuery = null;
		ResultSet rs=null;
		PreparedStatement psCronQuery = null;
		try {
			psCronUpdateQuery = AMConnectionPool.getPreparedStatement("UPDATE AM_HOST_CRONJOB_INFO SET CRONJOBDETAILS=? where CRONID=?");
			psCronQuery = AMConnectionPool.getPreparedStatement("SELECT CRONID,CRONJOBDETAILS FROM AM_HOST_CRONJOB_INFO");
			rs = psCronQuery.executeQuery();
			while(rs.next()){
				// A null result means no change is needed, so that row gets no update.
				String jobdetails = replaceNewApiKeyInJobDetails(oldApiKey,newApiKey,rs.getString("CRONJOBDETAILS"));
				if(jobdetails!=null) {
					psCronUpdateQuery.setString(1, jobdetails);
					psCronUpdateQuery.setLong(2, rs.getLong("CRONID"));
					psCronUpdateQuery.addBatch();
				}
			}
			psCronUpdateQuery.executeBatch();
			psCronUpdateQuery.clearBatch();
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("CronUtil | updateCronJobAPIKey | Error : "+e.getMessage());
		}finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(psCronUpdateQuery);
			AMConnectionPool.closePreparedStatement(psCronQuery);
		}
	}

	/**
	 * Returns null when jobDetails is null or does not contain oldApiKey. indexOf searches for the
	 * literal text, but replaceAll treats oldApiKey as a regular expression and newApiKey as a
	 * replacement pattern in which $ and backslash are special.
	 */
	private static String replaceNewApiKeyInJobDetails(String oldApiKey,String newApiKey,String jobDetails){
		String cronJobDetails = null;
		try {
			if((jobDetails!=null) && jobDetails.indexOf(oldApiKey)!=-1){
				cronJobDetails=jobDetails.replaceAll(oldApiKey, newApiKey);
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("CronUtil | replaceNewApiKeyInJobDetails | Error : "+e.getMessage());
		}
		return cronJobDetails;
	}

	// cronIds is a comma-separated list of numeric cron ids
	public static Map getDisplaynameforResourceID(String cronIds){

		ResultSet set = null;
		PreparedStatement psCronQuery = null;
		Map<String, String> map = new HashMap<String, String>(1);
		try {
			// Builds one placeholder per id, so the string 3, 7 becomes IN (?,?). Each id is
			// trimmed before parsing, and any non-numeric or empty id makes the method return an
			// empty map.
			String[] ids = cronIds.split(",");
			StringBuilder placeholders = new StringBuilder();
			for (int i = 0; i < ids.length; i++) {
				placeholders.append(i == 0 ? "?" : ",?");
			}
			String query = "SELECT CRONID,DISPLAYNAME from AM_HOST_CRONJOB_INFO WHERE CRONID in ("+placeholders+")";
			psCronQuery = AMConnectionPool.getPreparedStatement(query);
			for (int i = 0; i < ids.length; i++) {
				psCronQuery.setInt(i + 1, Integer.parseInt(ids[i].trim()));
			}
			set = psCronQuery.executeQuery();
			while(set.next()) {
				// Keys are CRONID as strings. Ids with no matching row are simply absent from the
				// map.
				map.put(set.getString("CRONID"), set.getString("DISPLAYNAME"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			AMConnectionPool.closeResultSet(set);
			AMConnectionPool.closePreparedStatement(psCronQuery);
		}

		return map;
	}

}
