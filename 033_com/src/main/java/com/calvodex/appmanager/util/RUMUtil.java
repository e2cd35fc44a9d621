/*
 * Static helpers for real-user monitoring: creating and storing per-monitor keys, registering the
 * agents that serve the browser script, and counting page views and weekly processed or dropped
 * requests for the monthly quota on standalone, managed and admin servers. Two pieces of static
 * state are shared. rumKeyNodes maps agent ids to resource ids; it is seeded from AM_RUMAGENTDATA
 * at class load, extended through addRUMKeyNode and drained by getRUMKeyNodes.
 * pageViewsCountInCache is loaded lazily and refreshed by updatePageViewsCountInCache. The weekly
 * counters need the single AM_RUM_SERVER_DETAILS row that updateCountAndResetTime creates, and a
 * managed server's cached total adds the other servers' total that
 * getTotalPageViewsCountFromAdminServer stores in that row.
 */
package com.calvodex.appmanager.util;

import HTTPClient.HTTPResponse;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.DemoUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;
import org.json.simple.JSONArray;

/**
 * MainClass :com.calvodex.appmanager.util.RUMUtil
 *
 */
public class RUMUtil
{

	/**
	 * Days of data to keep. The static block below replaces it from the global setting and falls
	 * back to 7 when the value is missing, unparsable or outside 1 to 30, so both "45" and "0"
	 * give 7.
	 */
	public static int noOfDaysToRetainData=7;
	public static long evalUserPageViewsLimit;
	
	/**
	 * Browser snippet. When the page exposes Navigation Timing, it defines a queueing stub at
	 * window.apmr that pushes call arguments into apmr.q. It then appends an async script tag
	 * whose src is the agent URL followed by the key. It also wraps any existing window.onerror,
	 * so each error is still passed on and is also queued as a captureException entry. The tokens
	 * agentprotocol, agenthost, agentport and $RUMKEY stay here as literal text.
	 */
	public static final String RUM_SCRIPT="<script type=\"text/javascript\">\n"
			+ "(function(w,d,s,r,k,h,m){\n"
			+ "	if(w.performance && w.performance.timing && w.performance.navigation) {\n"
			+ "		w[r] = w[r] || function(){(w[r].q = w[r].q || []).push(arguments)};\n"
			+ "		h=d.createElement('script');h.async=true;h.setAttribute('src',s+k);\n"
			+ "		d.getElementsByTagName('head')[0].appendChild(h);\n"
			+ "		(m = window.onerror),(window.onerror = function (b, c, d, f, g) {\n"
			+ "		m && m(b, c, d, f, g),g || (g = new Error(b)),(w[r].q = w[r].q || []).push([\"captureException\",g]);})\n"
			+ "	}\n"
			+ "})(window,document,'agentprotocol://agenthost:agentport/RUMScript.js?appKey=','apmr','$RUMKEY');\n"
			+ "</script>\n"; //No I18N
	
	
	static {
		try {
			// A missing setting makes parseInt throw, and the catch then applies the default.
			noOfDaysToRetainData=Integer.parseInt(DBUtil.getGlobalConfigValue("am.rum.nomo.data.retention.days")); //No I18N
			if(noOfDaysToRetainData < 1 || noOfDaysToRetainData > 30) {
				noOfDaysToRetainData=7;
			}
		} catch (Exception ex) {
			noOfDaysToRetainData = 7;
		}

		evalUserPageViewsLimit = 1000000; // Eval limit is set to 1 Million
	}
	
	/**
	 * Agent id to the resource ids whose key mapping changed since the agent's last drain. Both
	 * addRUMKeyNode and getRUMKeyNodes lock on the map itself, because the inner HashSets are not
	 * thread-safe.
	 */
	private static ConcurrentHashMap<Long,HashSet<Integer>> rumKeyNodes=new ConcurrentHashMap<>();;
	
	/**
	 * Static initialisers run in source order, so this block must stay below the rumKeyNodes
	 * initialiser; placed above it, addAgentIdInNode would put into a null map. It also runs
	 * before sc, df and the later fields are assigned, so addAgentIdInNode must not use them.
	 */
	static
	{
		addAgentIdInNode();
	}
	
	public static String sc = DBQueryUtil.getSpecialCharToAppend();
	private static DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ROOT)); //No I18N
	/**
	 * Built from sc, so it must stay after sc. It is the quoted RUMKey column name used by the
	 * AM_ARGS update and by the cleanup delete.
	 */
	private static String rumKeyColumnName = sc + "RUMKey" + sc ;
	private static String typeID = Constants.getTypeId("RUM");
	/**
	 * -1 marks a count not yet loaded. getPageViewsCount loads it on first use outside the admin
	 * server, and updatePageViewsCountInCache overwrites it.
	 */
	private static long pageViewsCountInCache = -1;
	
	/**
	 * Resolves the type id again when the value captured at class load was empty, so the AM_ARGS_
	 * table name is not built from an empty id once the type is known.
	 */
	public static String getRUMTypeId() {
		if(StringUtils.isEmpty(typeID)) {
			typeID = Constants.getTypeId("RUM");
		}
		return typeID;
	}

	/**
	 * The key is 32 random alphanumerics followed by the resource id's digits; for example, id
	 * 10000055 gives a 40-character key ending in 10000055. The page-view listing joins keys to
	 * monitors by that trailing id.
	 */
	public static String generateRUMKey(int resourceID)
	{
		AMLog.rumDebug("RUMUtil :: generateRUMKey :: Generating RUM Key for resource id :: "+resourceID); //No I18N
		String randomKey = AMSecurityUtil.getAlphaNumericValue(32);
		return randomKey+""+resourceID; 
	}
	
	/**
	 * Stores the key on the monitor's args row and then records the resource under its agent. An
	 * exception from the update skips the addRUMKeyNode call.
	 */
	public static void mapRUMKeyToResource(int resourceID, String rumKey)
	{
		AMLog.rumDebug("RUMUtil :: mapRUMKeyToResource :: Mapping RUM Key : "+rumKey+" to resource ID : "+resourceID); //No I18N
		PreparedStatement ps = null;
		try
		{
			String insertQuery = "UPDATE AM_ARGS_"+getRUMTypeId()+" SET "+rumKeyColumnName+"=? WHERE RESOURCEID=?";
			ps = AMConnectionPool.getPreparedStatement(insertQuery);
			ps.setString(1, rumKey); //No I18N
			ps.setInt(2, resourceID);
			AMConnectionPool.executeUpdateStmt(ps);
			addRUMKeyNode(resourceID);
		}
		catch (Exception e)
		{
			AMLog.rumDebug("RUMUtil :: mapRUMKeyToResource :: Exception while mapping RUM Key : "+rumKey+" to resource ID: "+resourceID); //No I18N
			e.printStackTrace();
		}
		finally{
			AMConnectionPool.closePreparedStatement(ps);
		}
	}
	
	/**
	 * Returns rumKey (default "-1") and websiteURL. Only when the monitor has a rumAgent id does
	 * it also return the agent's protocol, host and port from AM_RUMAGENTDATA, reading a null
	 * protocol as http and a null port as 8080. Failures are logged, and whatever was already put
	 * is returned.
	 */
	public static Properties getAgentProperitesOfResource(int resourceId){
		 Properties agentProperties = new Properties();
		 PreparedStatement ps = null;
		 ResultSet rs = null;
		try {
			Properties argsValues = DBUtil.getArgColumnValue("RUM", new String[]{"rumAgent", "RUMKey", "websiteURL"}, resourceId); //No I18N
			String rumAgent = argsValues.getProperty("rumAgent"); //No I18N
			String monitorKey = argsValues.getProperty("RUMKey","-1"); //No I18N
			agentProperties.put("rumKey",monitorKey); //No I18N
			agentProperties.put("websiteURL",argsValues.getProperty("websiteURL")); //No I18N
			if(StringUtils.isNotEmpty(rumAgent)){
				ps = AMConnectionPool.getPreparedStatement("SELECT AGENTPROTOCOL,AGENTNAME,PORT FROM AM_RUMAGENTDATA WHERE AGENTID=?"); //No I18N
				// A non-numeric rumAgent throws here and is caught below, leaving only the key and
				// website entries.
				ps.setLong(1,Long.parseLong(rumAgent));
				rs = AMConnectionPool.executeQuery(ps);
				if(rs.next()){
					agentProperties.put("protocol",rs.getString("AGENTPROTOCOL") != null ? rs.getString("AGENTPROTOCOL"):"http"); //No I18N
					agentProperties.put("host",rs.getString("AGENTNAME")); //No I18N
					agentProperties.put("port",rs.getString("PORT") !=null ? rs.getString("PORT"):"8080"); //No I18N
				}
			}
		} catch (Exception e) {
			AMLog.rumDebug("RUMUtil :: getRUMKeyForResource :: Exception while getting RUM agent properties for resource :: ID :"+resourceId); //No I18N
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return agentProperties;
	}
	
	/**
	 * Gives userexperience as a percentage of totalUsers, with at most two decimals, no grouping
	 * and the default locale; 3 of 8 gives "37.5". A zero total returns "0" instead of dividing.
	 */
	public static String calculatePercentage(long userexperience, long totalUsers)
	{
		if(totalUsers == 0)
		{
			return "0"; //No I18N
		}
		NumberFormat nf = new DecimalFormat();
		nf.setMaximumFractionDigits(2);
		nf.setGroupingUsed(false);
		// Float division keeps the fraction: 1 of 3 gives 33.333334, which formats to "33.33".
		return nf.format(((float)userexperience/totalUsers)*100);
	}
	
	/**
	 * 
	 * @param count
	 *            : number of Plugin Requests received.
	 * @param startTime
	 *            & endTime : start time & End Time of the selected time range.
	 * @return throughput - requestperminute
	 */
	public static double calculateThroughput(String count, long startTime,long endTime)

	{
		try
		{
			long count1 = Long.parseLong(count);
			// Integer division truncates the range to whole minutes. 3,600,000 ms is 60 minutes,
			// so a count of 120 yields 2.0; 90,000 ms becomes 1 minute, so the same count yields
			// 120.0.
			long timeDifferenceInMinutes = ((endTime-startTime)/1000/60);
			
			// Rounds to two decimals through the root-locale format, so the text uses a dot and
			// parses back. A range under one minute divides by zero; a positive count then gives
			// infinity, whose formatted symbol does not parse and falls to the catch.
			return Double.parseDouble(df.format(count1 / (double)timeDifferenceInMinutes));

		}

		catch (Exception e)
		{
			e.printStackTrace();
			// A null or non-numeric count also ends here with 0.0.
			return 0.0;
		}
	}

	/**
	 * Appends a two-element [collectionTime, value] array as a new row of result.
	 */
	public static void addRowData(JSONArray result, Object collectionTime, Object value)
	{
		JSONArray row=new JSONArray();
		row.add(collectionTime);
		row.add(value);
		result.add(row);
	}
	
	/**
	 * Returns the total count of page views
	 * In case of Admin, returns sum of page views of all MAS's
	 * In Case of Standalone/MAS returns count of page views received by monitors licensed under 
	 * current server
	 * 
	 * **/
	public static long getPageViewsCount()
	{
		// On the admin server, the sum over all managed servers is queried on every call and
		// cached. A failed query leaves the previous cached value, which is -1 before any success.
		// SUM over no rows is SQL NULL, which getLong reads as 0.
		if (EnterpriseUtil.isAdminServer())
		{
			ResultSet rs = null;
			try
			{
				String query = "SELECT SUM(PAGEVIEWS) AS PAGEVIEWS FROM AM_RUM_MAS_DETAILS";
				rs = AMConnectionPool.executeQueryStmt(query);
				if (rs.next())
				{
					pageViewsCountInCache = rs.getLong("PAGEVIEWS");
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
			finally
			{
				AMConnectionPool.closeResultSet(rs);
			}
		}

		else if(pageViewsCountInCache == -1)
		{
			// Other servers load the count only once here. Later changes arrive only through
			// explicit updatePageViewsCountInCache calls.
			updatePageViewsCountInCache();
		}
		return pageViewsCountInCache;
	}
	
	/**
	 * Update the page views count in cache
	 * This method updates count only in case of Stand-alone and MAS
	 * Updates count by adding count of its own monitors with count of other MAS's
	 * 
	 * **/
	public static void updatePageViewsCountInCache()
	{
		// The admin server's total is computed in getPageViewsCount instead.
		if (EnterpriseUtil.isAdminServer())
		{
			return;
		}
		
		long pageViews = 0;
		long noOfMonitors = 0;
		
		ResultSet set = null;
		try
		{
			// COUNT(PAGEVIEWS) counts rows with a non-null count and shows whether this server has
			// any monitor rows at all; SUM over none reads as 0.
			String query = "SELECT COUNT(PAGEVIEWS) AS MONITORS, SUM(PAGEVIEWS) AS PAGEVIEWS FROM AM_RUM_MONITOR_DETAILS";
			set = AMConnectionPool.executeQueryStmt(query);
			if(set.next())
			{
				pageViews = set.getLong("PAGEVIEWS");
				noOfMonitors = set.getLong("MONITORS");
			}
		}
		catch (Exception ex)
		{
			AMLog.rumDebug("RUMUtil :: updatePageViewsCountInCache() :: Failed to update page views count :: Message :: " + ex.getMessage());
			ex.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeResultSet(set);
		}
		
		if (EnterpriseUtil.isManagedServer())
		{
			// Only a managed server that has monitor rows reports its own local total for its
			// AM_RUM_MAS_DETAILS row. The query is passed to EnterpriseUtil.addUpdateQueryToFile
			// and is not run here.
			if(noOfMonitors > 0)
			{
				String query = "UPDATE AM_RUM_MAS_DETAILS SET PAGEVIEWS="+pageViews+" WHERE SERVERID="+EnterpriseUtil.getDistributedStartResourceId();
				EnterpriseUtil.addUpdateQueryToFile(query);
			}
			
			try
			{
				String query = "SELECT PAGEVIEWSCOUNT FROM AM_RUM_SERVER_DETAILS";
				set = AMConnectionPool.executeQueryStmt(query);
				if(set.next())
				{
					// Adds the other servers' total last stored by
					// getTotalPageViewsCountFromAdminServer. For example, 400 local views plus a
					// stored 1,600 gives a cache of 2,000, while the report above carries only the
					// 400.
					pageViews += set.getLong("PAGEVIEWSCOUNT");
				}
			}
			catch (Exception ex)
			{
				AMLog.rumDebug("RUMUtil :: updatePageViewsCountInCache() :: Failed to get total page views count of other MAS :: Message :: " + ex.getMessage());
				ex.printStackTrace();
			}
			finally
			{
				AMConnectionPool.closeResultSet(set);
			}
		}
		
		// Also reached after a failed query, so the cache can then hold a partial sum or 0.
		pageViewsCountInCache = pageViews;
	}

	/**
	 * Register entries of monitor
	 * 
	 * **/
	public static void registerMonitor(String monitorKey) 
	{
		PreparedStatement ps = null;
		try
		{
			// Positional insert of the key with a zero count; the values must follow the table's
			// column order.
			ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_RUM_MONITOR_DETAILS VALUES(?,0)"); //No I18N
			ps.setString(1,monitorKey);
			AMConnectionPool.executeUpdateStmt(ps);
			AMLog.rumDebug("RUMUtil :: registerMonitor() :: RUM Monitor registered for License :: "+monitorKey); //No I18N
		}
		catch (Exception ex)
		{
			AMLog.rumDebug("RUMUtil :: registerMonitor() :: RUM Monitor License registration failed :: Message :: "+ex.getMessage());
			ex.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closePreparedStatement(ps);
		}
	}
	
	/**
	 * Update monitors page views count
	 * 
	 * **/
	public static void updateMonitorPageViews(String monitorAPIKey, long pageViews)
	{
		ResultSet rs = null;
		PreparedStatement ps1 = null;
		PreparedStatement ps2 = null;
		try
		{
			// Read, add, write: the stored count plus the new views is written back, so 150 stored
			// plus 20 new gives 170.
			ps1 = AMConnectionPool.getPreparedStatement("SELECT PAGEVIEWS FROM AM_RUM_MONITOR_DETAILS WHERE MONITORAPIKEY=?");
			ps1.setString(1,monitorAPIKey);
			rs = AMConnectionPool.executeQuery(ps1);
			if(rs.next())
			{
				pageViews += rs.getLong("PAGEVIEWS");
			}
			else 
			{
				// An unknown key is first inserted with 0, so the update below sets it to exactly
				// the new views.
				RUMUtil.registerMonitor(monitorAPIKey);
			}
			ps2 = AMConnectionPool.getPreparedStatement("UPDATE AM_RUM_MONITOR_DETAILS SET PAGEVIEWS=? WHERE MONITORAPIKEY=?");
			ps2.setLong(1,pageViews);
			ps2.setString(2,monitorAPIKey);
			AMConnectionPool.executeUpdateStmt(ps2);
		}
		catch (Exception ex)
		{
			AMLog.rumDebug("RUMUtil :: updateMonitorPageViews() :: Exception :: " + ex.getMessage());
			ex.printStackTrace();
		}
		finally
			{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps1);
			AMConnectionPool.closePreparedStatement(ps2);
		}
	}
	
	/**
	 * Inserts the server details row with a zero page views count if it does not exist
	 * 
	 * **/
	public static void updateCountAndResetTime()
	{
		ResultSet rs = null;
		PreparedStatement ps = null;
		try
		{
			String query = "SELECT * FROM AM_RUM_SERVER_DETAILS";
			rs = AMConnectionPool.executeQueryStmt(query);
			// A row is added only when the table is empty, so repeated calls keep a single row.
			// The row holds count 0, the current time, this month's start as reset time and two
			// null columns, which the weekly counters read as an empty JSON object.
			if(!rs.next())
			{
				query = "INSERT INTO AM_RUM_SERVER_DETAILS VALUES(?,?,?,?,?)";
				ps = AMConnectionPool.getPreparedStatement(query);
				ps.setLong(1,0);
				ps.setLong(2,System.currentTimeMillis());
				ps.setLong(3,RUMUtil.getMonthStartTime(false));
				ps.setString(4,null);
				ps.setString(5,null);
				AMConnectionPool.executeUpdateStmt(ps);
			}
        }
		catch (Exception ex)
		{
			AMLog.rumDebug("RUMUtil :: updateCountAndResetTime() :: Exception :: Message :: " + ex.getMessage());
            ex.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}
	
	/**
	 * Returns the start time of the current month, or of the next month if nextMonth is true
	 * 
	 * **/
	public static long getMonthStartTime(boolean nextMonth)
	{
		// Uses the default time zone. Any instant on 15 March gives 1 March 00:00:00.000 local
		// time, or 1 April with nextMonth; Calendar.add carries December into January of the next
		// year.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.clear(Calendar.MINUTE);
		cal.clear(Calendar.SECOND);
		cal.clear(Calendar.MILLISECOND);
		cal.set(Calendar.DAY_OF_MONTH,1);
		if(nextMonth)
		{
			cal.add(Calendar.MONTH, 1);
		}
		return cal.getTimeInMillis();
	}
	
	/**
	 * Resets Used Quota for current month
	 * Resets corresponding tables to ensure correctness of used quota
	 * Deletes any dangling data corresponding to monitors which are directly deleted from App
	 * 
	 * **/
	public static void resetPageViewsUsedQuota()
	{
		try
		{
			long monthStartTime = getMonthStartTime(false);
			String query = "";
			if(EnterpriseUtil.isAdminServer())
			{
				// Only rows last reset before this month's start are zeroed and stamped with it,
				// so a second call in the same month leaves them alone.
				String query1 = "UPDATE AM_RUM_MAS_DETAILS SET PAGEVIEWS=0,RESETTIME="+monthStartTime+" WHERE RESETTIME<"+monthStartTime;
				
				AMConnectionPool.executeUpdateStmt(query1);
			}
			else
			{
				// Outside the admin server, each monitor's count is zeroed on every call, with no
				// reset-time check.
				query = "UPDATE AM_RUM_MONITOR_DETAILS SET PAGEVIEWS=0";
				AMConnectionPool.executeUpdateStmt(query);
				
				// This server's AM_RUM_MAS_DETAILS row is reset through
				// EnterpriseUtil.addUpdateQueryToFile and not executed locally.
				query = "UPDATE AM_RUM_MAS_DETAILS SET PAGEVIEWS=0,RESETTIME="+monthStartTime+" WHERE SERVERID="+EnterpriseUtil.getDistributedStartResourceId();
				EnterpriseUtil.addUpdateQueryToFile(query);

				//To delete all the dangling data
				query = "DELETE FROM AM_RUM_MONITOR_DETAILS WHERE MONITORAPIKEY NOT IN (SELECT "+rumKeyColumnName+" FROM AM_ARGS_"+getRUMTypeId()+")";
				// Drops count rows whose key is no longer stored on any monitor's args row, so
				// counts for removed monitors stop adding to the quota.
				AMConnectionPool.executeUpdateStmt(query);
			}
			
			// Runs on every server type. It clears the stored total of other servers and records
			// this month's start, which getLastResetTime then returns.
			query = "UPDATE AM_RUM_SERVER_DETAILS SET PAGEVIEWSCOUNT=0,RESETTIME="+monthStartTime;
			AMConnectionPool.executeUpdateStmt(query);
		}
		catch (Exception ex)
		{
			AMLog.rumDebug("RUMUtil :: resetPageViewsUsedQuota() :: Failed to reset used quota :: Message :: " + ex.getMessage());
			ex.printStackTrace();
		}
	}
	
	/**
	 * Upper-cases with the default locale; null and empty strings come back unchanged.
	 */
	public static String convertToUpperCase(String toConvert) {
		if(!StringUtils.isEmpty(toConvert)) {
			toConvert = toConvert.toUpperCase();
		}
		return toConvert;
	}
	
	/**
	 * Method to decode a string
	 * On error while decoding a string return non decoded string to avoid data loss
	 * 
	 * **/
	public static String decodeString(String stringToDecode)
	{
		try
		{
			// Decoding as UTF-8 turns "+" and "%20" into spaces. A malformed escape such as "%zz"
			// throws, and the original text is returned below.
			return URLDecoder.decode (stringToDecode,StandardCharsets.UTF_8.name());
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return stringToDecode;
	}
	public static boolean isEmpty(String data)
	{
		// The literal text "null", which appears when a null is concatenated into a string, also
		// counts as empty.
		if(data==null || "".equals(data) || "null".equals(data)) // No I18N
		{
			return true;
		}
		return false;
	}
	/**
	 * Null, empty and "null" give 0. Any other text must be a number, because a parse failure is
	 * not caught here.
	 */
	public static double getStringAsDouble(String toConvert)
	{
		if(!isEmpty(toConvert))
		{
			return Double.parseDouble(toConvert);
		}
		return 0;
	}
	
	/**
	 * Returns interval between data collection depending on the Periodicity
	 **/
	public static long getInterval(String periodicity)
	{
		// Periodicity "16" gives 86,400,000 ms; any other value, including null, gives 3,600,000
		// ms.
		if("16".equals(periodicity)){ //No I18N
			return 24*60*60*1000; //24 hours
		}
		else
		{
			return 60*60*1000; //1hr
		}
	}
	
	/**
	 * Returns through put for a scalar data
	 * 
	 * **/
	public static double calculateThroughput(String count, String periodicity)
	{
		try
		{
			long count1 = Long.parseLong(count);
			// Counts are divided by 60 minutes or, for periodicity "16", by 1,440 minutes. A count
			// of 720 gives 0.5 with "16" and 12.0 otherwise.
			long timeDifferenceInMinutes=60;
			if("16".equals(periodicity)){ //No I18N
				timeDifferenceInMinutes=24*60;
			}	
			return Double.parseDouble(df.format(count1 / (double)timeDifferenceInMinutes));

		}

		catch (Exception e)
		{
			e.printStackTrace();
			return 0.0;
		}
	}
	
	/**
	 * Reads columnName from the first row only. An empty list, a missing column, or a null or
	 * empty value gives "0"; a null is caught because concatenation turns it into "null".
	 */
	public static String getScalarData(ArrayList<HashMap> list,String columnName){
		if(list.size() > 0){
			HashMap map=list.get(0);
			if(map.containsKey(columnName)){
				String value=map.get(columnName)+"";
				if(!StringUtils.isEmpty(value) && !value.equals("null")){
					return value; //No I18N
				}
			}
		}
		return "0"; //No I18N
	}
	
	/**
	 * The times are stored as Long objects rather than strings, so readers must use get;
	 * getProperty returns null for non-String values.
	 */
	public static Properties getTimeInProperty(long startTime, long endTime){
		Properties p=new Properties();
		p.put("STARTTIME", startTime); //No I18N
		p.put("ENDTIME", endTime); //No I18N
		return p;
	}
	/**
	 * A missing key gives "0", but a key mapped to null gives "null" through String.valueOf.
	 */
	public static String getProperty(HashMap map, String key){
		if(map.containsKey(key)){
			return String.valueOf(map.get(key));
		}
		return "0"; //No I18N
	}
	
	public static boolean isRUMMonitorPresent()
	{
		boolean monitorPresent = false;
		ArrayList<String> resType = new ArrayList<String>();
		resType.add("RUM");
		// True when DBUtil returns at least one resource of type RUM.
		if (DBUtil.getResIdsOfGivenResTypes(resType).size() > 0)
		{
			monitorPresent = true;
		}

		return monitorPresent;
	}
	
	public static Vector getRUMResources()
	{
		Vector resources = new Vector();
		ArrayList<String> resType = new ArrayList<String>();
		resType.add("RUM");
		resources = DBUtil.getResIdsOfGivenResTypes(resType);
		return resources;
	}

	/**
	 * Sums the counts of every managed server except serverId. A non-numeric id or a failed query
	 * returns -1, while the absence of other rows gives 0 because SUM's NULL reads as 0.
	 */
	public static long getMASPageViewsCount(String serverId)
	{
		ResultSet set = null;
		long pageViews = -1;
		try
		{
			String query = "SELECT SUM(PAGEVIEWS) AS PAGEVIEWS FROM AM_RUM_MAS_DETAILS WHERE SERVERID!="+Long.parseLong(serverId);
			set = AMConnectionPool.executeQueryStmt(query);
			if (set.next())
			{
				pageViews = set.getLong("PAGEVIEWS");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeResultSet(set);
		}
		return pageViews;
	}

	public static void getTotalPageViewsCountFromAdminServer()
	{
		if(!isRUMMonitorPresent())
		{
			return;
		}
		
		// Proceeds only on a managed server whose admin server is marked running and that has a
		// sync key.
		if (EnterpriseUtil.isManagedServer() && EnterpriseUtil.isAdminServerRunning()
				&& Constants.getSyncKey() != null)
		{
			AMLog.rumInfo("RUMUtil :: getTotalPageViewsCountFromAdminServer() :: Going to fetch page views count from admin");
			HTTPResponse rsp = null;
			try
			{
				String requestUri = "/AppManager/json/ApmAdminServices/getRUMTotalPageViewsCount";
				Map<String, String> paramMap = new HashMap<String, String>();
				paramMap.put("serverId", EnterpriseUtil.getDistributedStartResourceId());
				rsp = EnterpriseUtil.getResponseFromAdminUsingPostMethod(requestUri, paramMap);
				byte[] data = rsp.getData();
				// The response must be JSON with a pageViewsCount field, and its bytes are decoded
				// with the platform charset. A count of -1, the value getMASPageViewsCount returns
				// on failure, leaves the stored total as it is.
				JSONObject response = new JSONObject(new String(data));
				long count = response.getLong("pageViewsCount");
				if (count != -1)
				{
					String updateQuery = "UPDATE AM_RUM_SERVER_DETAILS SET PAGEVIEWSCOUNT="+count+",UPDATETIME="+System.currentTimeMillis();
					AMConnectionPool.executeUpdateStmt(updateQuery);
				}
			}
			catch (IOException e)
			{
				// An I/O failure marks the admin server as down through EnterpriseUtil. Other
				// errors, such as a response without the field, are only logged.
				EnterpriseUtil.setAdminServerStatus(false);
				AMLog.rumDebug("RUMUtil :: getTotalPageViewsCountFromAdminServer() :: Admin server is down :: Cannot fetch page views count :: Message :: "+e.getMessage());
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				AMLog.rumDebug("RUMUtil :: getTotalPageViewsCountFromAdminServer() :: Error in getting page views count value from admin server :: Message :: "+ex.getMessage());
			}
			finally
			{
				try
				{
					// Closes the response stream whether or not the request succeeded; an error
					// while closing is logged and swallowed.
					if(rsp != null)
					{
						rsp.getInputStream().close();
					}
				}
				catch (Exception e)
				{
					AMLog.rumDebug("RUMUtil :: getTotalPageViewsCountFromAdminServer() :: Error in closing input stream :: Message :: "+e.getMessage());
				}
			}
		}
	}

	/**
	 * Checks if agent exis,if agent exist return agent id else register agent
	 * if isRegistration is true else update agent data
	 * 
	 * @param req
	 * @param isRegistration
	 *            -true then register agent else update existing agent
	 * @return agent id
	 */

	public static int checkAndRegisterAgent(HttpServletRequest req,
			boolean isRegistration)
	{
		// Stays -1 when the agent is unknown on a non-registration call, when no new id can be
		// obtained, or when an error occurs before an id is read.
		int agentId = -1;
		ResultSet rSet = null;
		PreparedStatement psmt = null;

		try
		{
			String name = req.getParameter("agentName"); // No I18N
			String query = "SELECT AGENTID FROM AM_RUMAGENTDATA WHERE AGENTNAME=?"; // No
																// I18N
			psmt = AMConnectionPool.getPreparedStatement(query);
			psmt.setString(1, name);
			rSet = AMConnectionPool.executeQuery(psmt);

			PreparedStatement psmtUpdate = null;
			
			try
			{
				// Registration values default to the agent name as IP, port 8080 and geo API off.
				// A port that is not an integer keeps 8080, and the protocol is taken as sent,
				// even when null.
				String agentIP = name;
				String port = "8080";
				String protocol = "http";
				int isGeoAPIEnabled = 0;
				if (isRegistration)
				{
					if(StringUtils.isNotEmpty(req.getParameter("agentIP")))
					{
						agentIP = req.getParameter("agentIP");
					}
					if(Constants.isIntegerNumber(req.getParameter("agentPort")))
					{
						port = req.getParameter("agentPort");
					}
					protocol = req.getParameter("agentProtocol");
					isGeoAPIEnabled = Boolean.parseBoolean(req.getParameter("geoAPIEnabled")) ? 1 : 0;
				}
				if (!rSet.next())
				{
					// A new agent gets its id from WEBAgentUtil.getMaxAgentID. A result of -1, or
					// a non-registration call, ends with -1 and no insert.
					agentId = WEBAgentUtil.getMaxAgentID("maxOfRUMAgentId", "AM_RUMAGENTDATA"); // NO I18N
					if (agentId != -1 && isRegistration)
					{
						long time = System.currentTimeMillis();
						query = "INSERT INTO AM_RUMAGENTDATA (AGENTID,AGENTNAME,AGENTIP,PORT,AGENTVERSION,DISPLAYNAME,CREATIONTIME,LASTUPDATEDTIME,STATUS,AGENTPROTOCOL,GEOAPIUSED) VALUES(?,?,?,?,?,?,?,?,?,?,?)"; // No I18N
						psmtUpdate = AMConnectionPool
								.getPreparedStatement(query);
						psmtUpdate.setInt(1, agentId);
						psmtUpdate.setString(2, name);
						psmtUpdate.setString(3, agentIP);
						psmtUpdate.setInt(4, Integer.parseInt(port));
						psmtUpdate.setString(5, req.getParameter("version")); // No
																				// I18N
						psmtUpdate.setString(6, name);// No I18N
						psmtUpdate.setLong(7, time);// No I18N
						psmtUpdate.setLong(8, time);// No I18N
						psmtUpdate.setInt(9, 0);// No I18N
						psmtUpdate.setString(10, protocol);//No I18N
						psmtUpdate.setInt(11, isGeoAPIEnabled);//No I18N
						// The empty node set is added before the insert runs, so mapMonitorToAgent
						// accepts the agent at once. The id is then saved as maxOfRUMAgentId.
						rumKeyNodes.put((long)agentId, new HashSet<Integer>());
						AMConnectionPool.executeUpdateStmt(psmtUpdate);
						DBUtil.insertOrUpdateGlobalConfigValue("maxOfRUMAgentId", String.valueOf(agentId)); // NO I18N
					}
					else
					{
						agentId = -1;
					}
				}
				else
				{
					// Known agent: its stored id is taken from the lookup.
					agentId = rSet.getInt(1);
					if (isRegistration)
					{
						// Re-registration refreshes IP, version, port, protocol and geo flag and
						// sets STATUS to 0, which checkRUMAgentStatus reads as up.
						query = "UPDATE AM_RUMAGENTDATA SET AGENTIP=?,AGENTVERSION=?,LASTUPDATEDTIME=?,STATUS=?,PORT=?,AGENTPROTOCOL=?,GEOAPIUSED=? WHERE AGENTID=?";// No
																															// I18N
						psmtUpdate = AMConnectionPool
								.getPreparedStatement(query);

						psmtUpdate.setString(1, agentIP);
						psmtUpdate.setString(2, req.getParameter("version"));// No
																				// I18N
						psmtUpdate.setLong(3, System.currentTimeMillis());// No
																			// I18N
						psmtUpdate.setInt(4, 0);// No I18N
						psmtUpdate.setInt(5, Integer.parseInt(port));
						psmtUpdate.setString(6, protocol);//No I18N
						psmtUpdate.setInt(7, isGeoAPIEnabled);//No I18N
						psmtUpdate.setInt(8, agentId);
						AMConnectionPool.executeUpdateStmt(psmtUpdate);

						// On a managed server, the same update is passed to addUpdateQueryToFile
						// with its argument values and their types in matching order.
						if (EnterpriseUtil.isManagedServer())
						{
							String[] arguments = { agentIP,
									req.getParameter("version"),
									"-1", String.valueOf(0),
									port, protocol, String.valueOf(isGeoAPIEnabled),
									String.valueOf(agentId), };
							String[] types = {"string","string","long","int","int","string","int","int"};
							EnterpriseUtil.addUpdateQueryToFile(query, arguments, types);
						}

					}
					else
					{

						// The non-registration path takes the id from the agentId request
						// parameter, replacing the looked-up id. If that parameter is not a
						// number, the inner catch keeps the looked-up id and nothing is updated.
						agentId = Integer.parseInt(req.getParameter("agentId"));
						query = "UPDATE AM_RUMAGENTDATA SET STATUS=?,LASTUPDATEDTIME=? WHERE AGENTID=?";// No
																										// I18N
						psmtUpdate = AMConnectionPool
								.getPreparedStatement(query);

						// Sets STATUS back to 0 and stamps the current time as the last update.
						psmtUpdate.setInt(1, 0);// No I18N
						psmtUpdate.setLong(2, System.currentTimeMillis());// No
																			// I18N
						psmtUpdate.setInt(3, agentId);
						AMConnectionPool.executeUpdateStmt(psmtUpdate);

						if (EnterpriseUtil.isManagedServer())
						{
							String[] arguments = { String.valueOf(0),
									String.valueOf(System.currentTimeMillis()),
									String.valueOf(agentId), };
							String[] types = { "int", "long", "int" };
							EnterpriseUtil.addUpdateQueryToFile(query,
									arguments, types);
						}
					}

				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				// The inner finally closes psmtUpdate; the outer one closes the lookup's statement
				// and result set.
				AMConnectionPool.closePreparedStatement(psmtUpdate);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeResultSetandPrepStmt(rSet, psmt);
		}
		return agentId;

	}
	
	public static void checkAndRegisterMASForRUMLicensing()
	{
		ResultSet rs = null;
		try
		{
			// Finds managed servers whose allotted range id has no licensing row yet and registers
			// each, so a repeated call adds only servers that are new since then.
			String query = "SELECT SERVERNAME, ALLOTED_GLOBAL_RANGE FROM AM_MAS_SERVER WHERE ALLOTED_GLOBAL_RANGE NOT IN (SELECT SERVERID FROM AM_RUM_MAS_DETAILS)";
			rs = AMConnectionPool.executeQueryStmt(query);
			while(rs.next())
			{
				String serverId = rs.getString("ALLOTED_GLOBAL_RANGE");
				String serverName = rs.getString("SERVERNAME");
				RUMUtil.registerMASForRUMLicensing(serverId, serverName);
			}
		}
		catch (Exception e)
		{
			AMLog.rumDebug("RUMUtil :: checkAndRegisterMASForRUMLicensing() :: Failed! :: Message :: " + e.getMessage());
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeResultSet(rs);
		}
	}
	
	public static void registerMASForRUMLicensing(String serverid, String servername)
	{
		AMLog.rumDebug("RUMUtil :: registerMASForRUMLicensing() :: Going to register MAS :: "+ serverid +" :: Name :: "+servername);
		PreparedStatement ps = null;
		try
		{
			// Positional insert of the server id, a zero count, this month's start as reset time
			// and two null columns. A non-numeric id or a failed insert is only logged.
			ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_RUM_MAS_DETAILS VALUES(?,?,?,?,?)");
			ps.setLong(1,Long.parseLong(serverid));
			ps.setLong(2,0);
			ps.setLong(3,getMonthStartTime(false));
			ps.setString(4,null);
			ps.setString(5,null);
			AMConnectionPool.executeUpdateStmt(ps);
		}
		catch (Exception ex)
		{
			AMLog.rumDebug("RUMUtil :: registerMASForRUMLicensing() :: Failed! :: Message :: "+ex.getMessage());
		}
		finally
		{
			AMConnectionPool.closePreparedStatement(ps);
		}
	}
	
	 /**
	  * Returns midnight, in the default time zone, of the day that holds startTime; 14:35:12.250
	  * on a day gives 00:00:00.000 of that same day.
	  */
	 public static long getDayStartTime(long startTime) 
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startTime);
        calendar.set(Calendar.HOUR_OF_DAY,0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        startTime=calendar.getTime().getTime();
        return startTime;		
    }
	
	public static JSONArray getPageViewDetails()
	{
		ResultSet rs = null;
		// Counts are grouped in the default locale, so 1234567 becomes "1,234,567" in English.
		NumberFormat nf = NumberFormat.getInstance();
		
		JSONArray pageViewsList = new JSONArray();
		Properties masProperties = new Properties();
		
		if(EnterpriseUtil.isAdminServer())
        {	
			try
			{
				String query = "SELECT SERVERID,PAGEVIEWS FROM AM_RUM_MAS_DETAILS";
				rs = AMConnectionPool.executeQueryStmt(query);
				while (rs.next())
				{
					long masID = rs.getLong("SERVERID");
					long masPageViews = rs.getLong("PAGEVIEWS");
					
					String pageViews_Formatted = nf.format(masPageViews);
					pageViews_Formatted.replaceAll(",", "\\,");
					
					// Default label for a server with no stored properties: its id with a red
					// "(Deleted)" marker. Quotes in this markup are backslash-escaped so the text
					// stays valid inside a double-quoted string.
					String dispName = Long.toString(masID) + " <span style=\\\"color:red;font-weight:bold;\\\"> (Deleted)</span>"; // No I18N
					masProperties = EnterpriseUtil.getManagedServerProperties(Long.toString(masID));
					if (masProperties != null)
					{
						String masName = masProperties.getProperty("DISPLAYNAME");
						
						String host = masProperties.getProperty("HOST"); // No I18N
						String port = masProperties.getProperty("SSLPORT"); // No I18N
		
						// Links to the server's HTTPS port; a demo setup replaces host and port
						// with a URL read from global configuration.
						String url = "https://" + host + ":" + port; // No I18N
						if(DemoUtil.isDemoSetup())
						{
							url = "https://"+DBUtil.getGlobalConfigValueFromCache("am.ee.demo.url.mas."+(masID/10000000));
						}

						dispName = "<a style=\\\"color:blue;text-decoration: underline;\\\" href=\\\"" + url + "/common/serverinfo.do?pageViews=true"+ "\\\" target=\\\"_blank\\\">" + masName + "</a>"; // No I18N
					}
					
					JSONArray row = new JSONArray();
					row.add(dispName);
					row.add(pageViews_Formatted);
					pageViewsList.add(row);
				}
			}
			catch (Exception e)
			{
				AMLog.rumDebug("RUMUtil  ::  getPageViewDetails()  ::  Error while getting pageviews data  ::  "+e.getMessage());
				e.printStackTrace();
			}
			finally
			{
				AMConnectionPool.closeResultSet(rs);
			}
        }
		
		else 
		{
			try
			{
				// The LEFT JOIN keeps every count row. A monitor matches when the key ends with
				// its RESOURCEID, which holds for keys from generateRUMKey; rows with no matching
				// monitor show the key with a red "(Deleted)" marker.
				String query = "SELECT RM.MONITORAPIKEY,RM.PAGEVIEWS,MO.TYPE,MO.DISPLAYNAME FROM AM_RUM_MONITOR_DETAILS AS RM "
						+ "LEFT JOIN AM_ManagedObject AS MO ON MONITORAPIKEY LIKE CONCAT('%',RESOURCEID) AND MO.TYPE='RUM'";
				
				rs = AMConnectionPool.executeQueryStmt(query);
				while (rs.next())
				{
					String rumKey = rs.getString("MONITORAPIKEY");
					Long pageViews = rs.getLong("PAGEVIEWS");
					
					String pageViews_Formatted = nf.format(pageViews);
					pageViews_Formatted.replaceAll(",", "\\,");
					
					JSONArray row = new JSONArray();
					String displayName = rs.getString("DISPLAYNAME");
					if(displayName == null)
					{
						displayName = rumKey + " <span style=\\\"color:red;font-weight:bold;\\\"> (Deleted)</span>"; // No I18N
					}
					row.add(displayName);
					row.add(pageViews_Formatted);
					pageViewsList.add(row);
				}
			}
			catch (Exception e)
			{
				AMLog.rumDebug("RUMUtil  ::  getPageViewDetails()  ::  Error while getting pageviews data  ::  "+e.getMessage());
				e.printStackTrace();
			}
			finally
			{
				AMConnectionPool.closeResultSet(rs);
			}
		}
		return pageViewsList;
	}
	
	/**
	 * Runs once at class load and gives each known agent an empty node set. A failure leaves the
	 * map empty and is only printed.
	 */
	private static void addAgentIdInNode()
	{
		ResultSet set = null;
		try
		{
			set = AMConnectionPool.executeQueryStmt("SELECT AGENTID FROM AM_RUMAGENTDATA"); // No I18N
			while (set.next())
			{
				rumKeyNodes.put(set.getLong("AGENTID"), new HashSet<Integer>());
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeResultSet(set);
		}
	}
	
	/**
	 * Records the resource under its agent, so the next getRUMKeyNodes call for that agent returns
	 * it. A monitor without a valid agent id (-1) is skipped, and repeated ids collapse in the
	 * set.
	 */
	public static void addRUMKeyNode(int resourceId)
	{
		long agentId = getRUMAgentId(resourceId);
		if(agentId > 0)
		{
			// The lock turns the check, create and add into one step relative to the swap in
			// getRUMKeyNodes, so no id lands in a set that was already handed out.
			synchronized (rumKeyNodes)
			{
				if(!rumKeyNodes.containsKey(agentId))
				{
					rumKeyNodes.put(agentId, new HashSet<Integer>());
				}
				HashSet<Integer> set = rumKeyNodes.get(agentId);
				set.add(resourceId);
			}
		}
	}
	
	/**
	 * Drains the agent's entry: it returns the gathered ids and leaves an empty set in their
	 * place. After adding 101 and 102, the first call returns {101, 102} and the next returns an
	 * empty set. An agent with no entry gives null and holds an empty set from then on.
	 */
	public static HashSet<Integer> getRUMKeyNodes(long agentId)
	{
		synchronized (rumKeyNodes)
		{
			HashSet<Integer> toUpdate = rumKeyNodes.get(agentId);
			rumKeyNodes.put(agentId,new HashSet<Integer>());
			return toUpdate;
		}
	}
	
	/**
	 * The origins (protocol://host:port) the RUM agents serve RUMScript.js from, one per agent of
	 * AM_RUMAGENTDATA; a missing protocol or port counts as http and 8080, as in
	 * getAgentProperitesOfResource.
	 */
	public static List<String> getRUMAgentDomains()
	{
		List<String> domains = new ArrayList<String>();
		ResultSet set = null;
		try
		{
			set = AMConnectionPool.executeQueryStmt("SELECT AGENTPROTOCOL,AGENTNAME,PORT FROM AM_RUMAGENTDATA"); // No I18N
			while (set.next())
			{
				String protocol = set.getString("AGENTPROTOCOL") != null ? set.getString("AGENTPROTOCOL") : "http"; //No I18N
				String port = set.getString("PORT") != null ? set.getString("PORT") : "8080"; //No I18N
				domains.add(protocol + "://" + set.getString("AGENTNAME") + ":" + port);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeResultSet(set);
		}
		return domains;
	}

	/**
	 * Keys are agent names and values are ids as strings. The select-agent placeholder goes in
	 * first with "-1", and the map keeps insertion order. Each row's first value is cast to String
	 * and parsed as an int, and its second value is the name.
	 */
	public static LinkedHashMap getRUMAgentsListAsLinkedHashMap(String queryToExecute)
	{
		LinkedHashMap rumAgentMap = new LinkedHashMap();
		try 
		{
			ArrayList<ArrayList> results = DBUtil.getRows(queryToExecute);
			rumAgentMap.put("am.webclient.rbm.selectagent.text", "-1");
			if(!EnterpriseUtil.isAdminServer()) //To avoid displaying RUM agent ids of managed server in admin server
			{
				for (int i = 0; i < results.size(); i++)
				{
					ArrayList row = results.get(i);
					int agentId = Integer.parseInt((String) row.get(0));
					String agentName = (String) row.get(1);
					// A repeated agent name overwrites the earlier id.
					rumAgentMap.put(agentName, String.valueOf(agentId));
				}
				// If only the placeholder remains, no agents were listed, so it is swapped for a
				// "No Agents" entry with "-1". On the admin server the placeholder stays alone.
				if(rumAgentMap.size() == 1)
				{
					rumAgentMap.remove("am.webclient.rbm.selectagent.text");
					rumAgentMap.put("No Agents", "-1");
				}
			}
		}
		catch(Exception ex)
		{
			AMLog.rumDebug("RUMUtil :: getRUMAgentsListAsLinkedHashMap() :: Exception while getting RUM Agent list :: Message :: "+ex.getMessage());
			ex.printStackTrace();
		}
		return rumAgentMap;
	}
	
	public static boolean isAgentMapped()
	{
		boolean agentMapped = false;
		ResultSet rs = null;
		try 
		{
			rs = AMConnectionPool.executeQueryStmt("SELECT AGENTID FROM AM_RUMAGENTDATA");
			// Checks only the first row returned: true when any agent row exists and that row's id
			// is positive.
			if(rs.next() && rs.getLong("AGENTID") > 0)
			{
				agentMapped = true;
			}
		}
		catch(Exception ex)
		{
			AMLog.rumDebug("RUMUtil :: isAgentMapped() :: Exception while checking agent mapping status :: Message :: "+ex.getMessage());
			ex.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeResultSet(rs);
		}
		return agentMapped;
	}
	
	public static void mapMonitorToAgent(int resourceid, String agentId)
	{
		PreparedStatement ps = null;
		try
		{
			long id = Long.parseLong(agentId);
			// Only agents present in rumKeyNodes, loaded at class start or added on registration,
			// get a mapping row; other agents are skipped silently, and a non-numeric agentId is
			// logged.
			if(rumKeyNodes.containsKey(id))
			{	
				ps = AMConnectionPool.getPreparedStatement("INSERT INTO RUMAGENT_MONITOR_MAPPER VALUES (?,?)");
		        ps.setLong(1, resourceid);
		        ps.setLong(2, id);
		        AMConnectionPool.executeUpdateStmt(ps);
			}
		}
		catch (Exception e)
		{
			AMLog.rumDebug("RUMUtil :: mapMonitorToAgent() :: Exception while mapping monitor to agent :: Message :: "+e.getMessage());
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closePreparedStatement(ps);
		}
	}
	
	public static HashMap<Long, Integer> getRUMAgentMonitorMapping()
	{
		PreparedStatement ps = null;
		ResultSet rs = null;

		HashMap<Long, Integer> agentMonitorMap = new HashMap<Long, Integer>();
		try
		{
			// Maps each agent id to the number of monitors mapped to it; agents with no monitors
			// are absent.
			ps = AMConnectionPool.getPreparedStatement("SELECT AGENTID, COUNT(RESOURCEID) FROM RUMAGENT_MONITOR_MAPPER GROUP BY AGENTID");
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next())
			{
				agentMonitorMap.put(rs.getLong("AGENTID"), rs.getInt(2));
			}
		}
		catch (Exception e)
		{
			AMLog.rumDebug("RUMUtil :: getRUMAgentMonitorMapping() :: Exception while getting monitor count :: Message :: " + e.getMessage());
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return agentMonitorMap;
	}
	
	public static boolean checkIfGeoLocationAPIEnabled(int resourceid)
	{
		PreparedStatement ps = null;
		ResultSet rs = null;
		int geoAPIEnabled = 0;
		
		try
		{
			// Reads the GEOAPIUSED flag of the monitor's agent. The result is true only for
			// exactly 1, and false when no agent is set, the row is missing or the query fails.
			long agentId = getRUMAgentId(resourceid);
			if(agentId > 0)
			{
				ps = AMConnectionPool.getPreparedStatement("SELECT GEOAPIUSED FROM AM_RUMAGENTDATA WHERE AGENTID=?");
				ps.setLong(1, agentId);
				rs = AMConnectionPool.executeQuery(ps);
				if(rs.next())
				{
					geoAPIEnabled =  rs.getInt("GEOAPIUSED");
				}
			}
			
		}
		catch (Exception e)
		{
			AMLog.rumDebug("RUMUtil :: checkIfGeoLocationAPIEnabled() :: Exception while checking geo location API details :: Message :: " + e.getMessage());
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return geoAPIEnabled == 1 ? true : false;
	}
	
	/**
	 * Parses the rumAgent arg as a long; a missing or non-numeric value gives -1, which callers
	 * treat as no agent through their > 0 checks.
	 */
	private static long getRUMAgentId(long resourceId)
	{
		Properties argsValues = DBUtil.getArgColumnValue("RUM", new String[] { "rumAgent" }, resourceId);
		long agentId = -1;
		try
		{
			agentId = Long.parseLong(argsValues.getProperty("rumAgent"));
		}
		catch (Exception ex)
		{
			agentId = -1;
		}
		return agentId;
	}
	
	public static boolean checkIfAgentMapped(long resourceId)
	{
		// True only when the monitor's rumAgent arg parses to a positive id.
		return getRUMAgentId(resourceId) > 0;
	}
	
	/**
	 * WEEK_OF_YEAR under the default locale and time zone, from 1 to 53; zeroing minutes, seconds
	 * and milliseconds does not change it. Late-December days can fall in week 1. Returns 1 on
	 * error.
	 */
	public static int getCurrentWeekNumber()
	{
		int week = 1;
		try
		{
			Date date = new Date();
			Calendar cldr = Calendar.getInstance();
			cldr.setTime(date);
			cldr.set(Calendar.SECOND, 0);
			cldr.set(Calendar.MILLISECOND, 0);
			cldr.set(Calendar.MINUTE, 0);
			week = cldr.get(Calendar.WEEK_OF_YEAR);
		}
		catch (Exception ex)
		{
			AMLog.rumDebug("RUMUtil :: getCurrentWeekNumber() :: Exception while getting current week number :: Message :: "+ex.getMessage());
			ex.printStackTrace();
		}
		return week;
	}
	
	/**
	 * Adds processedCount to the current week's entry in the JSON on the server-details row. Both
	 * weekly counters are static synchronized, so they share the class lock and their
	 * read-modify-write steps do not interleave. With {"week 1":5,"week 2":7} in week 2, adding 3
	 * stores week 2 as 10.
	 */
	public static synchronized void addWeeklyRequestProcessedCount(long processedCount)
	{
		PreparedStatement ps = null;
		ResultSet rs = null;
		try
		{
			rs = AMConnectionPool.executeQueryStmt("SELECT REQUESTPROCESSEDDATA FROM AM_RUM_SERVER_DETAILS");
			// Without the server-details row created by updateCountAndResetTime, nothing is
			// recorded.
			if(rs.next())
			{
				String weeklyData = rs.getString("REQUESTPROCESSEDDATA");
				if(StringUtils.isEmpty(weeklyData))
				{
					weeklyData = "{}";
				}
				JSONObject weeklyDataObj = new JSONObject(weeklyData);
				long noOfWeeks = weeklyDataObj.length();
				int currentWeek = getCurrentWeekNumber();
				// Rollover: once the object holds more keys than the current week number, it is
				// rebuilt with zeros for weeks 1 up to now. For example, 52 keys in week 2 give
				// {"week 1":0,"week 2":0}.
				if(noOfWeeks > currentWeek)
				{
					weeklyDataObj = new JSONObject();
					for (int week = 1; week <= currentWeek; week++)
					{
						weeklyDataObj.put("week "+week,0);
					}
				}
				long weeklyConsumption = 0;
				try 
				{
					// A week not yet present throws and counts as 0, so the put below creates it.
					weeklyConsumption = weeklyDataObj.getLong("week "+currentWeek);
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
				
				weeklyDataObj.put("week "+currentWeek, weeklyConsumption+processedCount);
				ps = AMConnectionPool.getPreparedStatement("UPDATE AM_RUM_SERVER_DETAILS SET REQUESTPROCESSEDDATA=?");
				ps.setString(1, weeklyDataObj.toString());
				AMConnectionPool.executeUpdateStmt(ps);
				// The same JSON is also passed to addUpdateQueryToFile for this server's
				// AM_RUM_MAS_DETAILS row.
				EnterpriseUtil.addUpdateQueryToFile("UPDATE AM_RUM_MAS_DETAILS SET REQUESTPROCESSEDDATA='"+weeklyDataObj.toString()+"' WHERE SERVERID="+EnterpriseUtil.getDistributedStartResourceId());
			}
		}
		catch (Exception ex)
		{
			AMLog.rumDebug("RUMUtil :: addWeeklyRequestProcessedCount() :: Exception while adding processed count :: Message :: "+ex.getMessage());
			ex.printStackTrace();
		}
		finally 
		{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}
	
	/**
	 * Same flow as addWeeklyRequestProcessedCount, applied to the dropped-request JSON and its
	 * matching MAS column.
	 */
	public static synchronized void addWeeklyDataDropCount(long dropCount)
	{
		PreparedStatement ps = null;
		ResultSet rs = null;
		try
		{
			rs = AMConnectionPool.executeQueryStmt("SELECT REQUESTDROPPEDDATA FROM AM_RUM_SERVER_DETAILS");
			if(rs.next())
			{
				String weeklyData = rs.getString("REQUESTDROPPEDDATA");
				if(StringUtils.isEmpty(weeklyData))
				{
					weeklyData = "{}";
				}
				JSONObject weeklyDataObj = new JSONObject(weeklyData);
				long noOfWeeks = weeklyDataObj.length();
				int currentWeek = getCurrentWeekNumber();
				if(noOfWeeks > currentWeek)
				{
					weeklyDataObj = new JSONObject();
					for (int week = 1; week <= currentWeek; week++)
					{
						weeklyDataObj.put("week "+week,0);
					}
				}
				long weeklyConsumption = 0;
				try 
				{
					weeklyConsumption = weeklyDataObj.getLong("week "+currentWeek);
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
				
				weeklyDataObj.put("week "+currentWeek, weeklyConsumption+dropCount);
				ps = AMConnectionPool.getPreparedStatement("UPDATE AM_RUM_SERVER_DETAILS SET REQUESTDROPPEDDATA=?");
				ps.setString(1, weeklyDataObj.toString());
				AMConnectionPool.executeUpdateStmt(ps);
				EnterpriseUtil.addUpdateQueryToFile("UPDATE AM_RUM_MAS_DETAILS SET REQUESTDROPPEDDATA='"+weeklyDataObj.toString()+"' WHERE SERVERID="+EnterpriseUtil.getDistributedStartResourceId()); //No I18N
			}
		}
		catch (Exception ex)
		{
			AMLog.rumDebug("RUMUtil :: addWeeklyDataDropCount() :: Exception while adding drop count :: Message :: "+ex.getMessage());
			ex.printStackTrace();
		}
		finally 
		{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}

	public static boolean checkRUMAgentStatus(long agentId)
	{
		PreparedStatement ps = null;
		ResultSet rs = null;
		// Reports down unless a row exists with STATUS 0; a missing agent or a failed query also
		// reports down.
		boolean agentDown = true;
		try
		{
			ps = AMConnectionPool.getPreparedStatement("SELECT STATUS FROM AM_RUMAGENTDATA WHERE AGENTID=?");// No I18N
			ps.setLong(1, agentId);
			rs = AMConnectionPool.executeQuery(ps);
			if(rs.next() && 0 == rs.getInt("STATUS") )
			{
				agentDown = false;
			}
		}
		catch (Exception ex)
		{
			AMLog.rumDebug("RUMUtil :: checkRUMAgentStatus :: Exception while checking agent status :: Message :: "+ex.getMessage());
		}
		finally
		{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return agentDown;
	}

	public static void deleteAgentToMonitorMapping(long resid)
	{
		PreparedStatement ps = null;
		try
		{
			// Removes every agent mapping of the resource; failures are only logged.
			ps = AMConnectionPool.getPreparedStatement("DELETE FROM RUMAGENT_MONITOR_MAPPER WHERE RESOURCEID=?");
			ps.setLong(1, resid);
			AMConnectionPool.executeUpdateStmt(ps);
		}
		catch (Exception ex)
		{
			AMLog.rumDebug("RUMUtil :: deleteAgentToMonitorMapping :: Exception while deleting entry from agent to monitor mapper table :: Resource id :: "+resid+" :: Message :: "+ex.getMessage());
		}
		finally
		{
			AMConnectionPool.closePreparedStatement(ps);
		}
	}
	
	/**
	 * Returns RESETTIME of the server-details row, set at row creation or by
	 * resetPageViewsUsedQuota; gives -1 when there is no row or the query fails.
	 */
	public static long getLastResetTime()
	{
		long resetTime = -1;
		ResultSet rs = null;
		try
		{
			String query = "SELECT RESETTIME FROM AM_RUM_SERVER_DETAILS";
			rs = AMConnectionPool.executeQueryStmt(query);
			if(rs.next())
			{
				resetTime = rs.getLong("RESETTIME");
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeResultSet(rs);
		}
		return resetTime;
	}	
}
