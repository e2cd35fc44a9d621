package com.adventnet.appmanager.server.framework.datacollection;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.server.framework.FreeEditionDetails;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.calvodex.appmanager.plugin.PluginUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Properties;
import java.util.Vector;

public class DataCollectionControllerUtil {

	/**
	 * get the list of tasks for displaying in the Maintenance downtime list view
	 */
	public static ArrayList getDowntimeList(String searchQ, Vector<String> taskIds) {
		String checkquery = "";
		String checkqueryMonthly = "";
		String delegated_check = " ";
		// A null taskIds applies no task filter, while a non-null but empty vector limits the
		// query to TASKID -1.
		if (taskIds != null) {
			String sanitizedTaskIds = null;
			if (taskIds.size() > 0) {
				// Vector.toString renders "[11, 12]", and cutting the first and last character
				// leaves "11, 12" for AMSecurityUtil.getLongArrayasString.
				sanitizedTaskIds = AMSecurityUtil.getLongArrayasString(taskIds.toString().substring(1, taskIds.toString().length() - 1));
			}
			// An empty vector or a null result falls back to -1, so the IN list is never empty,
			// which would be invalid SQL.
			if (sanitizedTaskIds  == null) {
				sanitizedTaskIds = "-1";
			}
			delegated_check = " AND AM_MAINTENANCECONFIG.TASKID IN ("+sanitizedTaskIds+") ";
		}
		
		// Each branch yields the same result columns, using its own database's date and time
		// formatting functions.
		if (DBQueryUtil.isMssql()) {
			checkquery = "(SELECT AM_MAINTENANCECONFIG.TASKID,AM_MAINTENANCECONFIG.DATACOLLECTION,AM_MAINTENANCECONFIG.TIMEZONE,AM_MAINTENANCECONFIG.TASKNAME,'Only Once' as TYPE,"+
						  "CASE WHEN AM_MAINTENANCECONFIG.STATUS = '1'  THEN 'Enabled' ELSE 'Disabled'  END as STATUS, "+
						  "cast(DATEPART(day,STARTTIME) as char)+' '+cast(DATENAME(month,STARTTIME) as varchar)+' '+cast(DATEPART(year, STARTTIME) as varchar)+','+"+
						  "cast(DATENAME (dw,STARTTIME) as varchar)+' '+SUBSTRING(CONVERT(VARCHAR,STARTTIME,108),1,5) as STARTTIME,"+
						  "(cast(DATEPART(day,ENDTIME)as varchar)+' '+cast(DATENAME (month,ENDTIME)as varchar)+' '+ cast(DATEPART(year, ENDTIME)as varchar)+','+"+
						  "cast(DATENAME (dw,ENDTIME) as varchar)+' '+SUBSTRING(CONVERT(VARCHAR,ENDTIME,108),1,5)) as ENDTIME, null as EFFECTFROMTIME "+
						  " FROM  AM_MAINTENANCECONFIG,AM_CUSTOMMAINTENANCE WHERE\t AM_CUSTOMMAINTENANCE.TASKID  = AM_MAINTENANCECONFIG.TASKID  and TASKNAME like ?"+delegated_check+" ) "+
						  " union (select AM_MAINTENANCECONFIG.TASKID,AM_MAINTENANCECONFIG.DATACOLLECTION ,AM_MAINTENANCECONFIG.TIMEZONE,AM_MAINTENANCECONFIG.TASKNAME, 'Weekly' as TYPE,"+
						  "CASE WHEN AM_MAINTENANCECONFIG.STATUS = '1'  THEN 'Enabled' ELSE 'Disabled'  END as STATUS, "+
						  "AM_WEEKLYMAINTENANCE.STARTDAY+' '+SUBSTRING(CONVERT(VARCHAR,STARTTIME,108),1,5) as STARTTIME,"+
						  "AM_WEEKLYMAINTENANCE.ENDDAY+' '+SUBSTRING(CONVERT(VARCHAR,ENDTIME,108),1,5) as ENDTIME, null as EFFECTFROMTIME "+
						  "from AM_MAINTENANCECONFIG, AM_WEEKLYMAINTENANCE where AM_WEEKLYMAINTENANCE.TASKID=AM_MAINTENANCECONFIG.TASKID  and TASKNAME like ?"+delegated_check+" ) "+
						  "union (select AM_MAINTENANCECONFIG.TASKID,AM_MAINTENANCECONFIG.DATACOLLECTION,AM_MAINTENANCECONFIG.TIMEZONE, AM_MAINTENANCECONFIG.TASKNAME, 'Daily' as TYPE,"+
						  " CASE WHEN AM_MAINTENANCECONFIG.STATUS = '1'  THEN 'Enabled' ELSE 'Disabled'  END as STATUS,"+
						  "SUBSTRING(CONVERT(VARCHAR,STARTTIME,108),1,5) as STARTTIME,SUBSTRING(CONVERT(VARCHAR,ENDTIME,108),1,5)  as ENDTIME, "+
						  "SUBSTRING(CONVERT(VARCHAR,EFFECTFROMTIME,120),1,16) as EFFECTFROMTIME  from AM_MAINTENANCECONFIG, AM_DAILYMAINTENANCE  "+
						  "where AM_DAILYMAINTENANCE.TASKID=AM_MAINTENANCECONFIG.TASKID  and TASKNAME like ?"+delegated_check+")";
			// Monthly tasks are fetched in a separate query because their columns differ from the
			// union rows. TYPE '4' selects them, and the left joins keep a monthly task even when
			// it has only a weekwise row or only a datewise row.
			checkqueryMonthly = "select AM_MONTHLYMAINTENANCE.TASKID,AM_MAINTENANCECONFIG.DATACOLLECTION,TASKNAME,CASE WHEN AM_MAINTENANCECONFIG.STATUS = '1'  THEN 'Enabled' ELSE 'Disabled'  END as STATUS,"
						 +"'Monthly' as TYPE,TIMEZONE,DATEWISE,FREQUENCY,SCHEDULEDMONTHS,LAST,STARTSON,STARTDAY,SUBSTRING(CONVERT(VARCHAR,AMW.STARTTIME,108),1,5) as WEEKWISESTARTTIME,ENDAFTER,SUBSTRING(CONVERT(VARCHAR,AMW.ENDTIME,108),1,5) as WEEKWISEENDTIME,SUBSTRING(CONVERT(VARCHAR,AMD.STARTTIME,108),1,5) as DATEWISESTARTTIME,SUBSTRING(CONVERT(VARCHAR,AMD.ENDTIME,108),1,5) as DATEWISEENDTIME,AMD.STARTDATE,AMD.ENDDATE,SUBSTRING(CONVERT(VARCHAR,EFFECTFROMTIME,120),1,16) as EFFECTFROMTIME "
						 +"from AM_MAINTENANCECONFIG,AM_MONTHLYMAINTENANCE left join AM_MONTHLYMAINTENANCE_WEEKWISE AMW on AMW.TASKID=AM_MONTHLYMAINTENANCE.TASKID "
						 +"left join  AM_MONTHLYMAINTENANCE_DATEWISE AMD on AMD.TASKID=AM_MONTHLYMAINTENANCE.TASKID "
						 +"where AM_MONTHLYMAINTENANCE.taskid=AM_MAINTENANCECONFIG.TASKID and AM_MAINTENANCECONFIG.TYPE='"
						 +"4"+"' and TASKNAME like ? "+delegated_check;
		}
		else if(DBQueryUtil.isPgsql()){
			checkquery = "(select AM_MAINTENANCECONFIG.TASKID as TASKID,AM_MAINTENANCECONFIG.DATACOLLECTION,AM_MAINTENANCECONFIG.TIMEZONE as TIMEZONE, AM_MAINTENANCECONFIG.TASKNAME,"+
						 "'Only Once' as TYPE, CASE WHEN AM_MAINTENANCECONFIG.STATUS = '1'  THEN 'Enabled' ELSE 'Disabled'  END as STATUS, to_char(AM_CUSTOMMAINTENANCE.STARTTIME, 'dd Month YYYY, Day "+
						 "HH24:MI') as STARTTIME, to_char(AM_CUSTOMMAINTENANCE.ENDTIME, 'dd Month YYYY, Day HH24:MI') as ENDTIME, null as EFFECTFROMTIME from AM_MAINTENANCECONFIG, AM_CUSTOMMAINTENANCE "+
						 "where AM_CUSTOMMAINTENANCE.TASKID=AM_MAINTENANCECONFIG.TASKID  and TASKNAME like ?"+delegated_check+") union (select AM_MAINTENANCECONFIG.TASKID as TASKID,AM_MAINTENANCECONFIG.DATACOLLECTION,AM_MAINTENANCECONFIG.TIMEZONE as TIMEZONE,"+
						  " AM_MAINTENANCECONFIG.TASKNAME, 'Weekly' as TYPE, CASE WHEN AM_MAINTENANCECONFIG.STATUS = '1'  THEN 'Enabled' ELSE 'Disabled'  END as STATUS, (AM_WEEKLYMAINTENANCE.STARTDAY || ' ' ||"+
						  " to_char(AM_WEEKLYMAINTENANCE.STARTTIME,'HH24:MI')) as STARTTIME, (AM_WEEKLYMAINTENANCE.ENDDAY || ' ' || to_char(AM_WEEKLYMAINTENANCE.ENDTIME,'HH24:MI')) as ENDTIME,"+
						  " null as EFFECTFROMTIME from AM_MAINTENANCECONFIG, AM_WEEKLYMAINTENANCE where AM_WEEKLYMAINTENANCE.TASKID=AM_MAINTENANCECONFIG.TASKID  and TASKNAME like ?"+delegated_check+") union"+
						  " (select AM_MAINTENANCECONFIG.TASKID as TASKID,AM_MAINTENANCECONFIG.DATACOLLECTION,AM_MAINTENANCECONFIG.TIMEZONE as TIMEZONE, AM_MAINTENANCECONFIG.TASKNAME, 'Daily' as TYPE, CASE"+
						  " WHEN AM_MAINTENANCECONFIG.STATUS = '1'  THEN 'Enabled' ELSE 'Disabled'  END as STATUS, to_char(AM_DAILYMAINTENANCE.STARTTIME,'HH24:MI') as STARTTIME, to_char(AM_DAILYMAINTENANCE.ENDTIME,'HH24:MI') as ENDTIME,"+
						  " to_char(EFFECTFROMTIME, 'yyyy-mm-dd HH24:MI') as EFFECTFROMTIME from AM_MAINTENANCECONFIG, "+
						  "AM_DAILYMAINTENANCE  where AM_DAILYMAINTENANCE.TASKID=AM_MAINTENANCECONFIG.TASKID and TASKNAME like ?"+delegated_check+") order by TASKID";
			checkqueryMonthly = "select AM_MONTHLYMAINTENANCE.TASKID,TASKNAME,AM_MAINTENANCECONFIG.DATACOLLECTION,CASE WHEN AM_MAINTENANCECONFIG.STATUS = '1' "+
								" THEN 'Enabled' ELSE 'Disabled'  END as STATUS,'Monthly' as TYPE,TIMEZONE,DATEWISE,FREQUENCY,SCHEDULEDMONTHS,LAST,STARTSON,STARTDAY,to_char(AMW.STARTTIME,'HH24:MI') as WEEKWISESTARTTIME,ENDAFTER,to_char(AMW.ENDTIME,'HH24:MI') as WEEKWISEENDTIME,to_char(AMD.STARTTIME,'HH24:MI') as DATEWISESTARTTIME,to_char(AMD.ENDTIME,'HH24:MI') as DATEWISEENDTIME,AMD.STARTDATE,AMD.ENDDATE,to_char(EFFECTFROMTIME,'yyyy-mm-dd HH24:MI') as EFFECTFROMTIME"+
					" from AM_MAINTENANCECONFIG,AM_MONTHLYMAINTENANCE left join AM_MONTHLYMAINTENANCE_WEEKWISE AMW on AMW.TASKID=AM_MONTHLYMAINTENANCE.TASKID left join  AM_MONTHLYMAINTENANCE_DATEWISE AMD on AMD.TASKID=AM_MONTHLYMAINTENANCE.TASKID where AM_MONTHLYMAINTENANCE.taskid=AM_MAINTENANCECONFIG.TASKID and AM_MAINTENANCECONFIG.TYPE='"+"4"+"' and TASKNAME like ? "+delegated_check;
		

		}
		else
		{
			checkquery = "(select AM_MAINTENANCECONFIG.TASKID as TASKID,AM_MAINTENANCECONFIG.DATACOLLECTION,AM_MAINTENANCECONFIG.TIMEZONE as TIMEZONE,"
					+ "AM_MAINTENANCECONFIG.TASKNAME,'Only Once' as TYPE, IF(AM_MAINTENANCECONFIG.STATUS='1','Enabled','Disabled')  as STATUS, DATE_FORMAT(AM_CUSTOMMAINTENANCE.STARTTIME, '%d %M %Y,%W %H:%i') as STARTTIME, DATE_FORMAT(AM_CUSTOMMAINTENANCE.ENDTIME, '%d %M %Y, %W %H:%i') as ENDTIME, null as EFFECTFROMTIME from AM_MAINTENANCECONFIG, AM_CUSTOMMAINTENANCE where "
					+ "AM_CUSTOMMAINTENANCE.TASKID=AM_MAINTENANCECONFIG.TASKID  and TASKNAME like ?"+delegated_check+") union (select AM_MAINTENANCECONFIG.TASKID as TASKID,AM_MAINTENANCECONFIG.DATACOLLECTION,AM_MAINTENANCECONFIG.TIMEZONE as TIMEZONE, AM_MAINTENANCECONFIG.TASKNAME, 'Weekly' as TYPE, IF(AM_MAINTENANCECONFIG.STATUS='1','Enabled','Disabled') "
					+ "as STATUS, CONCAT(AM_WEEKLYMAINTENANCE.STARTDAY,' ',TIME_FORMAT(AM_WEEKLYMAINTENANCE.STARTTIME,' %H:%i')) as STARTTIME, CONCAT(AM_WEEKLYMAINTENANCE.ENDDAY,' ',TIME_FORMAT(AM_WEEKLYMAINTENANCE.ENDTIME,' %H:%i')) as ENDTIME, null as EFFECTFROMTIME from AM_MAINTENANCECONFIG, AM_WEEKLYMAINTENANCE where AM_WEEKLYMAINTENANCE.TASKID=AM_MAINTENANCECONFIG.TASKID  and TASKNAME like ?"+delegated_check+") union (select AM_MAINTENANCECONFIG.TASKID as TASKID,AM_MAINTENANCECONFIG.DATACOLLECTION,AM_MAINTENANCECONFIG.TIMEZONE as TIMEZONE, AM_MAINTENANCECONFIG.TASKNAME, 'Daily' as TYPE, IF(AM_MAINTENANCECONFIG.STATUS='1','Enabled','Disabled') as STATUS, TIME_FORMAT(AM_DAILYMAINTENANCE.STARTTIME,' %H:%i') as STARTTIME, TIME_FORMAT(AM_DAILYMAINTENANCE.ENDTIME,' %H:%i') as ENDTIME, DATE_FORMAT(EFFECTFROMTIME,'%d-%m-%Y %H:%i') as EFFECTFROMTIME from AM_MAINTENANCECONFIG, "
					+ "AM_DAILYMAINTENANCE  where AM_DAILYMAINTENANCE.TASKID=AM_MAINTENANCECONFIG.TASKID and TASKNAME like ?"+delegated_check+") order by TASKID";

				checkqueryMonthly = "select AM_MONTHLYMAINTENANCE.TASKID,AM_MAINTENANCECONFIG.DATACOLLECTION,TASKNAME,CASE WHEN AM_MAINTENANCECONFIG.STATUS = '1' "+
						" THEN 'Enabled' ELSE 'Disabled'  END as STATUS,'Monthly' as TYPE,TIMEZONE,DATEWISE,FREQUENCY,SCHEDULEDMONTHS,LAST,STARTSON,STARTDAY,TIME_FORMAT(AMW.STARTTIME,'%H:%i') as WEEKWISESTARTTIME,ENDAFTER,TIME_FORMAT(AMW.ENDTIME,'%H:%i') as WEEKWISEENDTIME,TIME_FORMAT(AMD.STARTTIME,'%H:%i') as DATEWISESTARTTIME,TIME_FORMAT(AMD.ENDTIME,'%H:%i') as DATEWISEENDTIME,AMD.STARTDATE,AMD.ENDDATE,DATE_FORMAT(EFFECTFROMTIME,'%d-%m-%Y %H:%i') as EFFECTFROMTIME"+
				" from AM_MAINTENANCECONFIG,AM_MONTHLYMAINTENANCE left join AM_MONTHLYMAINTENANCE_WEEKWISE AMW on AMW.TASKID=AM_MONTHLYMAINTENANCE.TASKID left join  AM_MONTHLYMAINTENANCE_DATEWISE AMD on AMD.TASKID=AM_MONTHLYMAINTENANCE.TASKID where AM_MONTHLYMAINTENANCE.taskid=AM_MAINTENANCECONFIG.TASKID and AM_MAINTENANCECONFIG.TYPE='"+"4"+"' and TASKNAME like ? "+delegated_check;
		

		}
		ArrayList list = new ArrayList();
		try {
			// The three binds match the three "TASKNAME like ?" placeholders in the union, one
			// each for once-only, weekly and daily tasks. Adding or removing a union part needs
			// the binds changed to match, since they are positional.
			PreparedStatement ps = AMConnectionPool.getPreparedStatement(checkquery);
			// searchQ is wrapped in % so it matches anywhere in the name. A null searchQ becomes
			// the pattern "%null%".
			ps.setString(1, "%" + searchQ + "%");
			ps.setString(2, "%" + searchQ + "%");
			ps.setString(3, "%" + searchQ + "%");
			PreparedStatement ps1 = AMConnectionPool.getPreparedStatement(checkqueryMonthly);
			ps1.setString(1, "%" + searchQ + "%");
			// Union rows come first and monthly rows are appended after them. The sort below
			// interleaves them by TASKID, and because Collections.sort is stable, rows with equal
			// TASKID keep this order.
			list = DBUtil.getPropertiesList(ps);
			ArrayList monthlyWise = DBUtil.getPropertiesList(ps1);
			list.addAll(monthlyWise);
			
			Collections.sort(list, new Comparator()
		 	{   
				@Override
				public int compare(Object o1, Object o2) 
		 	  	{
		 			Properties p1 = (Properties)o1;
		 		    Properties p2 = (Properties)o2;
			 		// TASKID must parse as an int. A missing or non-numeric value throws, and the
			 		// list is then returned as already filled, not necessarily sorted.
			 		return (Integer.parseInt(p1.getProperty("TASKID"))) - (Integer.parseInt(p2.getProperty("TASKID")));
		 		}
		 	});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * get the list of tasks for displaying in the Maintenance downtime list view
	 */
	public static ArrayList getDowntimeList(String searchQ) {
		// Passing null applies no task filter.
		return getDowntimeList(searchQ, null);
	}
	
	
	/**
	 * Counts unmanaged monitors of the configured resource types, leaving out EUM child resources.
	 * A suppresstype of 0 or 1 filters on it, and any other value counts both. With withNativeid
	 * false, native monitor ids are excluded too.
	 */
	public static int getUnmanagedCount(int suppresstype, boolean withNativeid){
		StringBuilder query = new StringBuilder();
		int count = 0;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try{
		    query.append("select count(mo.RESOURCEID) as COUNT from AM_UnManagedNodes umo,AM_ManagedObject mo where mo.TYPE in "+Constants.resourceTypes+" and mo.RESOURCEID=umo.resid"
						+" and mo.RESOURCEID NOT IN ("+Constants.getEUMChildString()+")");
		    if(suppresstype == 0 || suppresstype == 1){
		    	query.append(" and SUPPRESSTYPE = "+suppresstype);
		    }

		    if(! withNativeid){
		    	ArrayList nativeIdArr = new ArrayList();
		    	nativeIdArr.addAll(Constants.getNative_ids());
		    	// On the admin server, native ids stored in AM_GLOBALCONFIG are excluded as well.
		    	// If reading them fails, only the local native ids are excluded.
		    	if(EnterpriseUtil.isAdminServer()){
		    		ResultSet rs1 = null;
		    		try{
		    	    String query1 = "select VALUE as NativeId from AM_GLOBALCONFIG where name like 'am.diagnostics.mas.ids.nativemonitors%'";
		    	    rs1 = AMConnectionPool.executeQueryStmt(query1);
		    		while(rs1.next()){
		    			nativeIdArr.addAll(EnterpriseUtil.convertStringToList(rs1.getString("NativeId")));
		    		}
		    		}catch(Exception ex){
		    			ex.printStackTrace();
		    		}finally{
		    			AMConnectionPool.closeResultSet(rs1);
		    		}
		    	}
		    	String nativeResids = DBQueryUtil.getConditionLong("mo.RESOURCEID", nativeIdArr);
		    	// This turns the helper's condition into an exclusion and relies on it emitting
		    	// exactly "mo.RESOURCEID in".
		    	nativeResids = nativeResids.replace("mo.RESOURCEID in", "mo.RESOURCEID NOT IN ");
		    	query.append(" and "+nativeResids);
		    }
		    ps = AMConnectionPool.getPreparedStatement(query.toString());
		    rs = AMConnectionPool.executeQuery(ps);
		    if(rs.next()){
		    	count = rs.getInt("COUNT");
		    }
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		// Returns 0 when the query fails or yields no row.
		return count;
	}
	
	/**
	 * Allowed when the license is EL-based, when either count is -1, or when the current count
	 * plus toadd fits the permitted number. For example, with 48 monitors and 50 permitted, adding
	 * 2 is allowed but adding 3 is not.
	 */
	public static boolean isallowed(int toadd) {
		try
		{
			if(PluginUtil.isOPMPlusElBasedLic()) {
				return true;
			}
			if (Constants.getNoofMonitors_withoutnatives() == -1
					|| FreeEditionDetails.getFreeEditionDetails().getNumberOfMonitorsPermitted() == -1
					|| Constants.getNoofMonitors_withoutnatives() + toadd <= FreeEditionDetails.getFreeEditionDetails().getNumberOfMonitorsPermitted()) {
				return true;
			}

			return false;
		}
		catch (Exception e)
		{
			// Any exception while checking counts as allowed.
			return true;
		}
	}
	
	/**
	 * Allowed while the current count is strictly below the permitted number, which is the same as
	 * isallowed(1). For example, 49 of 50 is allowed and 50 of 50 is not. Any exception counts as
	 * allowed.
	 */
	public static boolean isallowed(){
		try
		{
			if(PluginUtil.isOPMPlusElBasedLic()) {
				return true;
			}
			if (Constants.getNoofMonitors_withoutnatives() == -1 || FreeEditionDetails.getFreeEditionDetails().getNumberOfMonitorsPermitted() == -1
					|| FreeEditionDetails.getFreeEditionDetails().getNumberOfMonitorsPermitted() > Constants.getNoofMonitors_withoutnatives()) {
				return true;
			}
			return false;
		}
		catch (Exception e)
		{
			return true;
		}
	}
	
}
