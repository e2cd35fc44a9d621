/*
 * Deletes the rows of the RUM daily tables for the single day that lies exactly the retention
 * period back from now. cleanConfTables builds that day's table suffix, checks that the matching
 * AM_RUM_<suffix> table exists, and then empties seven suffixed detail tables in one batch. The
 * rows are deleted but the tables themselves stay.
 */
package com.adventnet.appmanager.server.cleanup;

import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.calvodex.appmanager.util.RUMUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * RUMDataCleanup class is used to delete the rum data of the day that is older than the retention period.
 * 
 */
public class RUMDataCleanup {

	public RUMDataCleanup() {
		AMLog.debug("RUMDataCleanup :: Going to cleanup RUM conf data :: "+System.currentTimeMillis());
	}
	
	public void cleanConfTables(){
		
		if(RUMUtil.isRUMMonitorPresent()){
			try{
				// Subtracts noOfDaysToRetainData whole days, counted in milliseconds, from the
				// current time to reach the day being purged.
				long time = System.currentTimeMillis() - (RUMUtil.noOfDaysToRetainData* 24*60*60*1000);
				final SimpleDateFormat sdf = new SimpleDateFormat("ddMMMyy", new Locale("en","US"));
				// The ddMMMyy pattern with an English locale, upper-cased, gives a two-digit day,
				// a capitalised three-letter month and a two-digit year, which is the suffix of
				// that day's tables.
				String tableSuffix = sdf.format(time).toUpperCase();
				String tableName = "AM_RUM_"+tableSuffix;
				// Only the base AM_RUM_ table is checked; the seven detail tables are assumed to
				// exist for the same day.
				if(DBUtil.isTableExists(tableName)){
					ArrayList<String> todelete = new ArrayList<String>();
					todelete.add("DELETE FROM AM_RUM_ISPSUMMARY_"+tableSuffix);
					todelete.add("DELETE FROM AM_RUM_USERSESSION_"+tableSuffix);
					todelete.add("DELETE FROM AM_RUM_USERSESSION_DETAILS_"+tableSuffix);
					todelete.add("DELETE FROM AM_RUM_DEVICEVIEWPORT_"+tableSuffix);
					todelete.add("DELETE FROM AM_RUM_DEVICECONNECTIONTYPE_"+tableSuffix);
					todelete.add("DELETE FROM AM_RUM_DEVICEMEMORY_"+tableSuffix);
					todelete.add("DELETE FROM AM_RUM_JSERRORS_"+tableSuffix);
					AMLog.debug("RUMDataCleanup :: cleanConfTable() :: Query :: "+todelete);
					AMBatchStmtExecutor.executeBatch(todelete);
					
				}else{
					AMLog.debug("RUMDataCleanup :: cleanConfTables() :: Table does not exist :: "+tableName);
				}
			}catch(final Exception ex){
				ex.printStackTrace();
			}
		}
	}
}
