/*
 * Builds select statements that take rows newer than a marker the caller passes (an archived time,
 * event ID, attribute ID, resource ID or collection time) from monitoring tables, and hands each
 * statement with a table name to writeSQL, which writes the result to the given Writer. Larger
 * tables are counted first and then read in windows of 200000 rows. The first window comes from
 * DBQueryUtil.getTopNValues and later ones from DBQueryUtil.getInBetweenValues on a key column.
 * Markers go through numericValue before they are placed in SQL. The daily history routine builds
 * its own window from getOneDayTimeInterval.
 */
package com.adventnet.appmanager.server.framework.comm;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.EnterpriseUtil;
import java.io.Writer;
import java.sql.ResultSet;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.Properties;

// Routines that build paged select statements over archived monitoring tables
// and write their rows out through the shared writeSQL helpers.
public class CommDBUtil
{
	
	/**
	 * Writes the AM_ManagedObjectHistoryData rows with duration=2 whose ARCHIVEDTIME falls
	 * strictly between midnight yesterday and midnight today. It counts the rows first and then
	 * pages through them with the same windowing as the public sync methods.
	 */
	private static void synchAMManagedObjectHistoryDataDaily(Writer sw)
	{
		Properties oneDayTimeInterval = getOneDayTimeInterval();
		String startTime =oneDayTimeInterval.getProperty("startTime");
		String endTime =oneDayTimeInterval.getProperty("endTime");
		// Both properties hold millisecond strings written by getOneDayTimeInterval, so
		// Long.parseLong always succeeds here.
		AMLog.debug("Inside Synch Daily AMManagedObjectHistoryDat=======>StartTime====>"+new Date(Long.parseLong(startTime))+"EndTime====>"+new Date(Long.parseLong(endTime)));
		int totalCount=0;
		ResultSet rs1 =null;
		//To find out the overall no.of rows fallen inside the specified time range	in Per-Day data table.
		try{
		
		//The table may not exist, so an exception here is suppressed.
		String selectQuery="select count(*) as COUNT from AM_ManagedObjectHistoryData where ARCHIVEDTIME >"+startTime+" and ARCHIVEDTIME <"+endTime+" and duration=2";
		
		// If this query fails, for example because the table is absent, totalCount stays 0 and the
		// paging loop below never runs.
		rs1 =	AMConnectionPool.executeQueryStmt(selectQuery);
		if(rs1.next()){
			totalCount = rs1.getInt("COUNT");
		}
		}	
		catch(Exception e)
		{
			AMLog.debug("Enterprise :  Table AM_ManagedObjectHistoryData doen't Exist");
		}
		finally
		{
			// rs1 is still null when executeQueryStmt itself threw, so closeStatement receives
			// null in that case.
			AMConnectionPool.closeStatement(rs1);
		}
		
		int previousCount =0;		//We can ignore rows before this previousCount only
		int limitCount=200000;	//Specifies the amount of data that has to be written per batch
		int temp=0;
	
		// Example with totalCount 450000: the first pass takes the top 200000 rows and
		// previousCount becomes 200000. The second pass has 250000 left, not below the limit, so
		// it calls getInBetweenValues(200000, 200000). The third has 50000 left, so it calls
		// getInBetweenValues(400000, 450000). previousCount then reaches 600000 and the loop
		// stops.
		while (previousCount <totalCount)
		{
			String selectSql =null;
			// temp is 0 only on the first pass, which uses a top-N query rather than a range
			// query.
			if(temp == 0){
				// Below the limit the top-N size equals totalCount, so a single window covers
				// every counted row.
				if(totalCount < limitCount){
					selectSql = "select * from AM_ManagedObjectHistoryData where ARCHIVEDTIME >"+startTime+" and ARCHIVEDTIME <"+endTime+" and duration=2";;
					selectSql = DBQueryUtil.getTopNValues(selectSql, totalCount);	
				}
				else{
					selectSql = "select * from AM_ManagedObjectHistoryData where ARCHIVEDTIME >"+startTime+" and ARCHIVEDTIME <"+endTime+" and duration=2";
					selectSql = DBQueryUtil.getTopNValues(selectSql, "200000");
				}
				temp = 1;
				previousCount = previousCount + limitCount;
			}
				else{
					if(totalCount - previousCount < limitCount){
						selectSql = "select * from AM_ManagedObjectHistoryData where ARCHIVEDTIME >"+startTime+" and ARCHIVEDTIME <"+endTime+" and duration=2";
						selectSql = DBQueryUtil.getInBetweenValues(selectSql, previousCount, totalCount, "ARCHIVEDTIME");	
					}
					else{
						selectSql = "select * from AM_ManagedObjectHistoryData where ARCHIVEDTIME >"+startTime+" and ARCHIVEDTIME <"+endTime+" and duration=2";
						selectSql = DBQueryUtil.getInBetweenValues(selectSql, previousCount, limitCount, "ARCHIVEDTIME");
					}
					previousCount = previousCount + limitCount;
				}
				
			if(selectSql!=null)
			{
			try
			{
				AMLog.fatal("Daily AM_ManagedObjectHistoryData Synch Query========>"+selectSql);
				// A failed batch is printed and the loop still moves on to the next window, so one
				// bad batch does not stop the later ones.
				writeSQL(selectSql,sw,"AM_ManagedObjectHistoryData");
			}catch(Exception e)
			{
				e.printStackTrace();
			}
			
		}
	   }
  }
	
	
	
	/**
	 * Returns endTime as local midnight at the start of today and startTime as local midnight one
	 * calendar day earlier, both as epoch-millisecond strings in the default time zone.
	 * Calendar.add on DATE handles month and year rollover. Across a daylight-saving change the
	 * span can be 23 or 25 hours instead of 24.
	 */
	private static Properties getOneDayTimeInterval()
	{
		Properties toReturn = new Properties();
		Date currentTimeAsDate = new Date(System.currentTimeMillis());
		
		Calendar cldr = Calendar.getInstance();
		cldr.setTime(currentTimeAsDate);	
		cldr.set(Calendar.HOUR_OF_DAY,0);
		cldr.set(Calendar.SECOND,0);
		cldr.set(Calendar.MILLISECOND,0);
		cldr.set(Calendar.MINUTE,0);				//Setting the minute to 0...
		toReturn.setProperty("endTime",cldr.getTimeInMillis()+"");	//At this point cldr holds the time of 12.00 AM of the current day...
		
		cldr.add(Calendar.DATE,-1);
		toReturn.setProperty("startTime",cldr.getTimeInMillis()+"");	//At this point cldr holds the time of 12.00 AM of the previous day...
		return toReturn;
	}

	/**
	 * Trims the value, parses it as a long and renders it again, so " 0042 " becomes "42". A
	 * non-numeric value throws NumberFormatException and null throws NullPointerException, so only
	 * a plain integer ever reaches the SQL text.
	 */
	private static String numericValue(String value)
	{
		return String.valueOf(Long.parseLong(value.trim()));
	}
	
	/**
	 * For each TYPEID in AM_MONITOR_TYPES that has a last-archived time in algoInfoMap, this pages
	 * the rows of that type's own MinMaxAvgData table that are newer than that time. Types with no
	 * map entry are skipped.
	 */
	public static void syncScriptReportsArchivedData(Writer writer,Map algoInfoMap)throws Exception
	{
		String selectQry="select TYPEID from AM_MONITOR_TYPES";
		ResultSet rs = null;
		ResultSet rs1 = null;
		try
		{			
			rs = AMConnectionPool.executeQueryStmt(selectQry);
			while(rs.next())
			{
				String resId=rs.getString("TYPEID");
				// The map key and the table name both come from the type ID: type T uses the key
				// "T_LastArchivedTime" and the table "AM_T_MinMaxAvgData".
				if(algoInfoMap.get(resId+"_LastArchivedTime")!=null)
				{
					String test=numericValue((String)algoInfoMap.get(resId+"_LastArchivedTime"));
					String tableName="AM_"+resId+"_MinMaxAvgData";
					String tempQruery="select count(*) as COUNT from "+tableName+" where ARCHIVEDTIME >"+test;
					int totalCount=0;
					rs1 =	AMConnectionPool.executeQueryStmt(tempQruery);
					if(rs1.next()){
						totalCount = rs1.getInt("COUNT");
					}
					// The count result is closed and rs1 is set back to null for each type, so the
					// finally block never closes an already-closed statement.
					AMConnectionPool.closeStatement(rs1);
					rs1 = null;
					int previousCount =0;		//We can ignore rows before this previousCount only
					int limitCount=200000;	//Specifies the amount of data that has to be written per batch
					int temp=0;
					// The windowing is the same as in the daily history method: first a top-N
					// window, then ranges on ARCHIVEDTIME.
					while (previousCount <totalCount )
		        	{
		        if(temp == 0)
		        {
		        	String sql=null;
				if(totalCount < limitCount)
				{
			sql = "select * from " +tableName+ " where ARCHIVEDTIME >"+test ;
			sql = DBQueryUtil.getTopNValues(sql, totalCount);	
				}
				else
				{
					sql = "select * from " + tableName+" where ARCHIVEDTIME >"+test;
					sql = DBQueryUtil.getTopNValues(sql, "200000");
				}									
			writeSQL(sql,writer,tableName);
			temp=1;
			 previousCount = previousCount+limitCount;
			
		  }   	  										/*Executed if the temp var holds the value 0,i.e for the first time*/
		else
		{
			String sql=null;
			if(totalCount - previousCount < limitCount)
			{
					sql = "select * from " +tableName+ " where ARCHIVEDTIME >"+test;
					sql = DBQueryUtil.getInBetweenValues(sql, previousCount, totalCount,"ARCHIVEDTIME");					
			}			
			else
			{
				sql = "select * from " + tableName+" where ARCHIVEDTIME >"+test;
				sql = DBQueryUtil.getInBetweenValues(sql, previousCount, limitCount,"ARCHIVEDTIME");					
			}
			writeSQL(sql,writer,tableName);
			previousCount = previousCount+limitCount;
		}
			}
		}
		}
}
		catch(Exception ex)
		{
			// Any exception, such as a missing per-type table or a bad time value, ends the loop
			// over all remaining types. It is only printed, so the caller returns normally.
			ex.printStackTrace();
		}
		finally
		{
			// rs1 is non-null here only when a failure happened between opening a count result and
			// closing it.
			AMConnectionPool.closeStatement(rs1);
			AMConnectionPool.closeStatement(rs);
		}

}


	/**
	 * Pages AM_MinMaxAvgData rows newer than lastArchTime. On a server that is not the admin
	 * server, the rows are limited to RESID at or above the distributed start resource ID.
	 */
	public static void syncAMMinMaxAvgData(Writer writer, String lastArchTime) throws Exception
	{
		//DC Specific data...
		int startResId = 0;
		String startResIdCondn = "";
		// On the admin server startResIdCondn stays empty, so it adds nothing to the appended
		// query text.
		if ( !EnterpriseUtil.isAdminServer()) {
			// This parse and numericValue below run before the try block, so bad input here goes
			// to the caller rather than being printed.
			startResId = Integer.parseInt(EnterpriseUtil.getDistributedStartResourceId());
			startResIdCondn = " AND RESID >=" + startResId;
		}

		lastArchTime = numericValue(lastArchTime);
		String selectQuery="select count(*) as COUNT from AM_MinMaxAvgData where ARCHIVEDTIME >"+lastArchTime + startResIdCondn;
		int totalCount=0;
		try
		{
			ResultSet rs = AMConnectionPool.executeQueryStmt(selectQuery);
			if(rs.next())
			{
				totalCount = rs.getInt("COUNT");
			}
			// The count result is closed before paging begins, so only one result from this method
			// is open at a time.
			AMConnectionPool.closeStatement(rs);
			
			int previousCount =0;		//We can ignore rows before this previousCount only
			int limitCount=200000;	//Specifies the amount of data that has to be written per batch
			int temp=0;
			
		while (previousCount <totalCount )
	        {
		        if(temp == 0)
		        {
		        	String sql=null;
				if(totalCount < limitCount)
				{
			sql = "select * from AM_MinMaxAvgData where ARCHIVEDTIME >"+lastArchTime + startResIdCondn;
			// Both branches append startResIdCondn, so the count and every window use the same row
			// filter.
			sql = DBQueryUtil.getTopNValues(sql, totalCount);	
				}
				else
				{
					sql = "select * from AM_MinMaxAvgData where ARCHIVEDTIME >"+lastArchTime + startResIdCondn;
					sql = DBQueryUtil.getTopNValues(sql, "200000");
				}									
				writeSQL(sql,writer,"AM_MinMaxAvgData");
			temp=1;
			 previousCount = previousCount+limitCount;
			
		  }   	  										/*Executed if the temp var holds the value 0,i.e for the first time*/
		else
		{
			String sql=null;
			if(totalCount - previousCount < limitCount)
			{
					sql = "select * from AM_MinMaxAvgData where ARCHIVEDTIME >"+lastArchTime + startResIdCondn;
					sql = DBQueryUtil.getInBetweenValues(sql, previousCount, totalCount,"ARCHIVEDTIME");					
			}			
			else
			{
				sql = "select * from AM_MinMaxAvgData where ARCHIVEDTIME >"+lastArchTime + startResIdCondn;
				sql = DBQueryUtil.getInBetweenValues(sql, previousCount, limitCount,"ARCHIVEDTIME");					
			}
				writeSQL(sql,writer,"AM_MinMaxAvgData");
			previousCount = previousCount+limitCount;
		}
	}
		}
		catch(Exception ex)
		{
			// Query or write failures during paging are printed and swallowed, so the caller
			// cannot tell a partial write from a complete one.
			ex.printStackTrace();
		}
	}
	
	public static void synchMO_DowntimeData(Writer writer,String downTime) throws Exception
	{
		// Constants is unqualified and not imported, so it resolves to the Constants class of this
		// package. Only rows with RESID above its RANGE are sent.
		String sql = "select * from AM_MO_DowntimeData where DOWNTIME >"+ numericValue(downTime) + " and RESID > " + Constants.RANGE;
                writeSQL(sql,writer,"AM_MO_DowntimeData");
	}
	
	public static void syncHealthAlertData(Writer writer,String downTime) throws Exception
	{
		// Uses the same DOWNTIME and RESID filter as the downtime sync, applied to
		// AM_HEALTH_ALERTDATA.
		String sql = "select * from AM_HEALTH_ALERTDATA where DOWNTIME >" + numericValue(downTime) + " and RESID > " + Constants.RANGE;
                writeSQL(sql,writer,"AM_HEALTH_ALERTDATA");
	}

	/**
	 * Pages AM_ManagedObjectHistoryData rows newer than the marker, leaving out rows with RESID
	 * -1. Unlike the other pagers, its later windows use RESID as the key column.
	 */
	public static void synchAMManagedObjectHistoryData(Writer writer,String archivedTimeHistory) throws Exception
	{try
	{
		// Prints the raw marker before numericValue checks it.
		System.out.println("the archived time:"+archivedTimeHistory);
		archivedTimeHistory = numericValue(archivedTimeHistory);
		String selectQuery="select count(*) as COUNT from AM_ManagedObjectHistoryData where ARCHIVEDTIME >"+archivedTimeHistory;
		int totalCount=0;
			ResultSet rs = AMConnectionPool.executeQueryStmt(selectQuery);
			if(rs.next())
			{
				totalCount = rs.getInt("COUNT");
			}
			AMConnectionPool.closeStatement(rs);
			
			int previousCount =0;		//We can ignore rows before this previousCount only
			int limitCount=200000;	//Specifies the amount of data that has to be written per batch
			int temp=0;
			
		while (previousCount <totalCount )
	        {
		        if(temp == 0)
		        {
		        	String sql=null;
				if(totalCount < limitCount)
				{
			sql = "select * from AM_ManagedObjectHistoryData where RESID != -1 and ARCHIVEDTIME >"+archivedTimeHistory;
			sql = DBQueryUtil.getTopNValues(sql, totalCount);	
				}
				else
				{
					sql = "select * from AM_ManagedObjectHistoryData where RESID != -1 and ARCHIVEDTIME >"+archivedTimeHistory;
					sql = DBQueryUtil.getTopNValues(sql, "200000");
				}									
				writeSQL(sql,writer,"AM_ManagedObjectHistoryData");
			temp=1;
			 previousCount = previousCount+limitCount;
			
		  }   	  										/*Executed if the temp var holds the value 0,i.e for the first time*/
		else
		{
			String sql=null;
			if(totalCount - previousCount < limitCount)
			{
					sql = "select * from AM_ManagedObjectHistoryData where RESID != -1 and ARCHIVEDTIME >"+archivedTimeHistory;
					// The range column here is RESID, while the other pagers use ARCHIVEDTIME or
					// ID.
					sql = DBQueryUtil.getInBetweenValues(sql, previousCount, totalCount,"RESID");					
			}			
			else
			{
				sql = "select * from AM_ManagedObjectHistoryData where RESID != -1 and ARCHIVEDTIME >"+archivedTimeHistory;
				sql = DBQueryUtil.getInBetweenValues(sql, previousCount, limitCount,"RESID");					
			}
				writeSQL(sql,writer,"AM_ManagedObjectHistoryData");
			previousCount = previousCount+limitCount;
		}
	}
		}
		catch(Exception ex)
		{
			// The try covers the numericValue call as well, so a bad marker is only printed and
			// nothing is written.
			ex.printStackTrace();
		}
	}

	
	
	public static void syncEventHistoryData(Writer writer,String archivedTimeHistory) throws Exception
	{
		// Sends every event history row archived after the marker in a single statement, with no
		// paging.
		String sql = "select * from AM_EventHistoryData where ARCHIVEDTIME >" + numericValue(archivedTimeHistory);
		writeSQL(sql,writer,"AM_EventHistoryData");
	}
	
	public static void syncConfigurationData(Writer writer,String archivedTimeHistory) throws Exception
	{
		// Configuration syncs filter on COLLECTIONTIME, not ARCHIVEDTIME.
		String sql = "select * from AM_CONFIGURATION_INFO where COLLECTIONTIME >"+numericValue(archivedTimeHistory);
		writeSQL(sql,writer,"AM_CONFIGURATION_INFO");	
	}
  	
	public static void syncHostConfigurationData(Writer writer,String archivedTimeHistory) throws Exception
	{
    
		String sql = "select * from AM_HOST_CONFIG_INFO where COLLECTIONTIME >"+numericValue(archivedTimeHistory);
    writeSQL(sql,writer,"AM_HOST_CONFIG_INFO"); 
	}
	
		public static void syncMySQLConfigurationData(Writer writer,String archivedTimeHistory) throws Exception
	{
    
		// Follows the same single-statement pattern as the host configuration sync, for the MySQL
		// configuration table.
		String sql = "select * from AM_MYSQL_CONFIGURATION_INFO where COLLECTIONTIME >"+numericValue(archivedTimeHistory);
    writeSQL(sql,writer,"AM_MYSQL_CONFIGURATION_INFO"); 
	}
	
	public static void syncManagedAPIKey(Writer writer) throws Exception
	{
			// Reads the one APIKEY column for a fixed user name but labels the output with the
			// table name AM_MAS_SERVER_EXT instead of the source table.
			String sql = "select APIKEY from AM_UserPasswordTable where USERNAME='systemadmin_enterprise'";
			writeSQL(sql,writer,"AM_MAS_SERVER_EXT");
	}
	public static void syncDebugInfoData(Writer writer,String archivedTimeHistory) throws Exception
	{
		// Sends debug info rows collected after the marker in one statement.
		String sql = "select * from AM_MONITOR_DEBUG_INFO where COLLECTIONTIME >"+numericValue(archivedTimeHistory);
		writeSQL(sql,writer,"AM_MONITOR_DEBUG_INFO");
	}

	/**
	 * In full mode this sends every alert since Constants.LOWEST_TIME. Otherwise it sends alerts
	 * modified since lastModTime, plus all alerts of entities that have events newer than
	 * eventIDFromAdmin. Both modes leave out the same category list.
	 */
	public static void synchAlerts(Writer writer,String lastModTime,boolean tempSynchReportsNow,String eventIDFromAdmin) throws Exception
	{
		if(tempSynchReportsNow)
		{
			// In full mode lastModTime and eventIDFromAdmin are ignored and never parsed.
			String sql = "select * from Alert where MODTIME >=" + Constants.LOWEST_TIME 
                                + " and CATEGORY NOT IN ('7000','7001','7080','7081','7010','7011','7020','7021','7070','7071','7040','7041','7030','7031','7050','7051')";
			writeSQL(sql,writer,true,false,false,0,"Alert");
		}
		else
		{
		eventIDFromAdmin = numericValue(eventIDFromAdmin);
		lastModTime = numericValue(lastModTime);
		//Also pick up alerts of entities that have new events
		String alertentitysql = "select distinct entity from Event where ID >"+ eventIDFromAdmin + " and CATEGORY NOT IN ('7000','7001','7080','7081','7010','7011','7020','7021','7070','7071','7040','7041','7030','7031','7050','7051')";
		// Collects the entities that have new events, so that their alerts are resent even when
		// the alert's MODTIME is older.
		ResultSet alertentityset = AMConnectionPool.executeQueryStmt(alertentitysql);
		StringBuilder entitybuffer = new StringBuilder("");
		try
		{
		// Builds a quoted, comma-separated list: entities a and b give 'a','b'.
		while (alertentityset.next())
		{
			if( entitybuffer.length() ==0 )
			{
				entitybuffer.append("'").append(alertentityset.getString(1)).append("'");
			}
			else
			{
				entitybuffer.append(",").append("'").append(alertentityset.getString(1)).append("'");
			}
		}
		}
		finally
		{
			// The entity result is closed even if reading it fails. A failure in the query itself
			// happens before the try and propagates.
			AMConnectionPool.closeStatement(alertentityset);
		}
		
		String sql = "select * from Alert where MODTIME >=" + lastModTime + " and CATEGORY NOT IN ('7000','7001','7080','7081','7010','7011','7020','7021','7070','7071','7040','7041','7030','7031','7050','7051')";
		// When no new-event entities were found, the plain MODTIME filter is used.
		if( entitybuffer != null && entitybuffer.length() > 0 )
		{
		// The OR lets alerts of the listed entities through whatever their MODTIME, while the
		// category exclusion still applies to all rows.
		sql = "select * from Alert where ( MODTIME >=" + lastModTime + " OR ENTITY in (" + entitybuffer + ")) and CATEGORY NOT IN ('7000','7001','7080','7081','7010','7011','7020','7021','7070','7071','7040','7041','7030','7031','7050','7051')";
		}

		writeSQL(sql,writer,true,false,false,0,"Alert");
		}
	}


	/**
	 * In full mode this pages every event above the allotted ID range in windows of 200000.
	 * Otherwise it sends at most 200000 events above eventIDFromAdmin in one statement. Both modes
	 * share one category exclusion list, which has two more codes than the alert list.
	 */
	public static void synchEvents(Writer writer,String eventIDFromAdmin,boolean tempSynchReportsNow,String alottedRangeForThisMAS) throws Exception
	{
		String sql = null;
		String selectQuery ="";
		
		if(tempSynchReportsNow)
		{

			// Only full mode parses alottedRangeForThisMAS. The other branch parses
			// eventIDFromAdmin instead.
			alottedRangeForThisMAS = numericValue(alottedRangeForThisMAS);
			selectQuery = "select count(*) as COUNT from Event where ID >" + alottedRangeForThisMAS 
                                        + " and CATEGORY NOT IN ('7000','7001','7080','7081','7010','7011','7020','7021','7070','7071','7040','7041','7030','7031','7050','7051','7052','7053')";
			
			int totalCount=0;
		
			ResultSet rs = AMConnectionPool.executeQueryStmt(selectQuery);
			if(rs.next())
			{
				totalCount = rs.getInt("COUNT");
			}
			AMConnectionPool.closeStatement(rs);
			
			int previousCount =0;		//We can ignore rows before this previousCount only
			int limitCount=200000;	//Specifies the amount of data that has to be written per batch
			int temp=0;
			
		while (previousCount <totalCount )
	        {
		        if(temp == 0)
		        {
				if(totalCount < limitCount)
				{
				sql = "select * from Event where ID >" + alottedRangeForThisMAS
                                                + " and CATEGORY NOT IN ('7000','7001','7080','7081','7010','7011','7020','7021','7070','7071','7040','7041','7030','7031','7050','7051','7052','7053')";
				sql = DBQueryUtil.getTopNValues(sql, totalCount);	
				}
				else
				{
				sql = "select * from Event where ID >" + alottedRangeForThisMAS
                                                + " and CATEGORY NOT IN ('7000','7001','7080','7081','7010','7011','7020','7021','7070','7071','7040','7041','7030','7031','7050','7051','7052','7053')";
				sql = DBQueryUtil.getTopNValues(sql, 200000);
				}									
				writeSQL(sql,writer,true,false,false,0,"Event");
				temp=1;
				previousCount = previousCount+limitCount;
		         }   	  										/*Executed if the temp var holds the value 0,i.e for the first time*/
			else
			{
				if(totalCount - previousCount < limitCount)
				{
				sql = "select * from Event where ID >" + alottedRangeForThisMAS
                                                + " and CATEGORY NOT IN ('7000','7001','7080','7081','7010','7011','7020','7021','7070','7071','7040','7041','7030','7031','7050','7051','7052','7053')";
				// Later windows are ranges keyed on the event ID column.
				sql = DBQueryUtil.getInBetweenValues(sql, previousCount, totalCount,"ID");					
				}			
				else
				{
				sql = "select * from Event where ID >" + alottedRangeForThisMAS
                                                + " and CATEGORY NOT IN ('7000','7001','7080','7081','7010','7011','7020','7021','7070','7071','7040','7041','7030','7031','7050','7051','7052','7053')";
				sql = DBQueryUtil.getInBetweenValues(sql, previousCount, limitCount,"ID");	
				}
				writeSQL(sql,writer,true,false,false,0,"Event");
				previousCount = previousCount+limitCount;
			}
	          }
	    }
		else
		{
		sql = "select * from Event where ID >" + numericValue(eventIDFromAdmin)
                        + " and CATEGORY NOT IN ('7000','7001','7080','7081','7010','7011','7020','7021','7070','7071','7040','7041','7030','7031','7050','7051','7052','7053')";
		// The incremental branch has no count step, so anything past the first 200000 matching
		// events is not in this statement.
		sql = DBQueryUtil.getTopNValues(sql, "200000");
		writeSQL(sql,writer,true,false,false,0,"Event");
		}
	}
	
	public static void syncAMAttributes(Writer writer,String attributeID,boolean tempSynchReportsNow,String alottedRangeForThisMAS) throws Exception
	{
                // AM_ATTRIBUTES always uses attributeID as its marker. Only the AM_ATTRIBUTES_EXT
                // query below depends on the mode.
                String sql = "select * from AM_ATTRIBUTES where ATTRIBUTEID >"+numericValue(attributeID);
                writeSQL(sql,writer,"AM_ATTRIBUTES");

		if(tempSynchReportsNow)
		{
			// In full mode the extension rows start above the allotted range instead of above
			// attributeID.
			sql = "select * from AM_ATTRIBUTES_EXT where ATTRIBUTEID >"+numericValue(alottedRangeForThisMAS);
			writeSQL(sql,writer,true,false,false,0,"AM_ATTRIBUTES_EXT");
		}else
		{
			sql = "select * from AM_ATTRIBUTES_EXT where ATTRIBUTEID >"+numericValue(attributeID);
			writeSQL(sql,writer,true,false,false,0,"AM_ATTRIBUTES_EXT");
		}
	}
	
	public static void syncCAMData(Writer writer,String attributeID,String groupID,String screenID) throws Exception
	{		
		// All three markers are parsed before any writes, so one bad marker stops the method
		// before any output.
		attributeID = numericValue(attributeID);
		groupID = numericValue(groupID);
		screenID = numericValue(screenID);
		String sql = "select * from AM_CAM_DC_ATTRIBUTES where ATTRIBUTEID >"+attributeID;
		// attributeID is the marker for four of the six tables. groupID and screenID each serve
		// one table.
		writeSQL(sql,writer,"AM_CAM_DC_ATTRIBUTES");
		
		sql = "select * from AM_CAM_DC_GROUPS where GROUPID >"+ groupID;
                writeSQL(sql,writer,"AM_CAM_DC_GROUPS");
		
		sql = "select * from AM_CAM_SCREEN where SCREENID >"+ screenID;
                writeSQL(sql,writer,"AM_CAM_SCREEN");

		sql = "select * from AM_CAM_SCREEN_ATTRIBUTE_MAPPING where ATTRIBUTEID >"+ attributeID;
                writeSQL(sql,writer,"AM_CAM_SCREEN_ATTRIBUTE_MAPPING");
		
		sql = "select * from AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER where ATTRIBUTEID >"+ attributeID;;
                writeSQL(sql,writer,"AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER");
		
		// This table's TABLEATTRIBUTEID column is also compared against the attribute marker.
		sql = "select * from AM_CAM_TABLE_COLUMN_MAPPER where TABLEATTRIBUTEID >"+ attributeID;
                writeSQL(sql,writer,"AM_CAM_TABLE_COLUMN_MAPPER");
		
	}

	public static void synchUnManagedTable(Writer writer, String unManagedNodeCount) throws Exception
	{
		// The count starts at 0 and parse failures are ignored. So "0", an empty or non-numeric
		// value, or null all lead to writing the whole table, while "3" writes nothing.
		int unManageCount = 0;
		try{
			unManageCount = Integer.parseInt(unManagedNodeCount);
		}catch(Exception e){}	
		if(unManageCount == 0)
		{
			// No filter is used, so every unmanaged-node row is sent.
			String sql = "select * from AM_UnManagedNodes";
			writeSQL(sql,writer,"AM_UnManagedNodes");
		}
	}
	
	public static void synchExtDeviceAssociatedMonitorsTable(Writer writer,String associatedResId) throws Exception	
	{
		// Sends associated-device rows whose RESID is above the given resource ID.
		String sql = "select * from AM_AssociatedExtDevices where RESID >" + numericValue(associatedResId);
		writeSQL(sql,writer,"AM_AssociatedExtDevices");
	}
	
	public static void synchMonitorTypesTable(Writer writer,String resTypeId) throws Exception	
	{
		// Only types with AMCREATED='NO' and a TYPEID above the marker are sent.
		String sql = "select * from AM_MONITOR_TYPES where AMCREATED='NO' AND TYPEID >" + numericValue(resTypeId);
		writeSQL(sql,writer,"AM_MONITOR_TYPES");
	}
	
	public static void synchExtProductTable(Writer writer) throws Exception	
	{
		// The stored PASSWORD column goes through DBQueryUtil.decode with the EXTPRODENCODEKEY
		// constant and is aliased back to PASSWORD, so the output keeps the column's name. The
		// other columns are listed by name, in order.
		String sql = "select ID,PRODUCT_NAME,PROTOCOL,HOST,PORT,STATUS,URL,USERNAME,"+DBQueryUtil.decode(com.adventnet.appmanager.util.Constants.EXTPRODENCODEKEY,"PASSWORD")+" as PASSWORD,LASTDC,POLLINGINTERVAL,BYPASSAUTH,MASID,ERRORMESSAGE from AM_INTEGRATEDPRODUCTS";
		writeSQL(sql,writer,true,false,false,0,"AM_INTEGRATEDPRODUCTS");
	}
}
