/*
 * Static helpers for the self-diagnostics feature: they build diagnostic tools by reflection, map
 * property sets to DiagnosticsData, read and edit diagnostic definitions in AM_DIAGNOSTIC_CONF,
 * and gather polling facts about monitors (poll intervals, data-collection delay, error monitors,
 * display names) from the monitoring tables. An edit flows from updateDiagnosticDetails through
 * isDiagnosticDataUpdated and the SQL update, then into updateDiagnosticsConfObject for the live
 * scheduler, and on an admin server into a sync task for managed servers. Diagnostic queries are
 * filtered by diagnosticsFilterQueryCondition, which combines the codes from
 * getIntRepresentationforDB and getAPMBuildType. The class has no fields; shared state lives in
 * the database, the global config and DiagnosticsActivityManager. Most database methods print and
 * swallow exceptions and return whatever partial or empty result they had built.
 */
package com.calvodex.appmanager.diagnostics.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.MASSyncUtil;
import com.adventnet.appmanager.util.StartUtil;
import com.calvodex.appmanager.diagnostics.Exception.DiagnosticsException;
import com.calvodex.appmanager.diagnostics.activitymanager.DiagnosticsActivityManager;
import com.calvodex.appmanager.diagnostics.conf.DiagnosticsConf;
import com.calvodex.appmanager.diagnostics.constants.DiagnosticsConstants;
import com.calvodex.appmanager.diagnostics.objects.DiagnosticsData;
import com.calvodex.appmanager.diagnostics.runnable.DiagnosticsRunnable;
import com.calvodex.appmanager.diagnostics.runnable.DiagnosticsRunnableInterface;
import com.calvodex.appmanager.diagnostics.tools.DiagnosticToolInterface;

import java.lang.reflect.Constructor;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/**
 * All members are static and the class has no fields.
 */
public class DiagnosticsAPIUtil implements DiagnosticsConstants{

    /**
     * The class named by the conf must have a public constructor taking one DiagnosticsConf, or
     * getConstructor or the cast throws to the caller. Returns null when the conf is not managed,
     * and throws DiagnosticsException for a null conf.
     */
    public static DiagnosticToolInterface getDiagnosticTool (
			DiagnosticsConf diagConf) throws Exception {

        DiagnosticToolInterface diagonisticTool = null;

        if (diagConf != null) {
            if (diagConf.isManaged()) {
                Class diagToolDef = Class.forName (diagConf.getDiagonisticTool ());
                Class [] constructorArgClasses = new Class [] {DiagnosticsConf.class};
                Object [] constructorArgs = new Object [] {diagConf};

                Constructor diagToolConstructor = diagToolDef.getConstructor (constructorArgClasses);
                diagonisticTool = (DiagnosticToolInterface) diagToolConstructor.newInstance (constructorArgs);
            }
        } else {
            throw new DiagnosticsException ("DiagonisticsRunnable object can't be created as  invalid diagonistic conf obj is passed");
        }

        return diagonisticTool;
    }

    /**
     * STATE must parse as an int, or NumberFormatException reaches the caller. DIAGONISTIC_NAME,
     * DESCRIPTION and MESSAGE are copied even when absent, as null. A missing PARENT_NAME makes
     * the diagnostic its own parent, and CREATED_TIME is set only when the key is present.
     */
    public static DiagnosticsData convertToDiagDataObj (Properties diagProps) throws Exception {

        if (diagProps == null || diagProps.isEmpty ()) {
            throw new DiagnosticsException (new StringBuffer (" Invalid diag props passed to convert to diagData obj ").append (diagProps).toString ());
        }

        DiagnosticsData diagData = new DiagnosticsData ();
        diagData.setDiagnosticName (diagProps.getProperty ("DIAGONISTIC_NAME"));
        if (diagProps.getProperty ("PARENT_NAME") == null){
        	diagData.setParentName (diagData.getDiagnosticName ());
        }else{
        	diagData.setParentName (diagProps.getProperty ("PARENT_NAME"));
        }
        diagData.setDescription (diagProps.getProperty ("DESCRIPTION"));
        diagData.setMessage (diagProps.getProperty ("MESSAGE"));
        diagData.setState(Integer.parseInt(diagProps.getProperty ("STATE")));
        if (diagProps.containsKey("CREATED_TIME")){
            diagData.setCreatedTime (Long.parseLong(diagProps.getProperty ("CREATED_TIME")));
        }
        return diagData;
    }
    /**
     * Returns the code compared with SERVERTYPES in diagnosticsFilterQueryCondition, checked in
     * this order: "1" professional edition, "2" admin server, "3" managed server. Otherwise it
     * returns an empty string, so the filter then compares SERVERTYPES with ''.
     */
    public static String getAPMBuildType() {
		String toReturn = "";
		if (EnterpriseUtil.isProfEdition()) {
			toReturn = "1";
		} else if (EnterpriseUtil.isAdminServer()) {
			toReturn = "2";
		} else if (EnterpriseUtil.isManagedServer()) {
			toReturn = "3";
		}
		return toReturn;
	}
    
    /**
     * Replaces every occurrence of patternArg from fromArg on and copies the prefix before fromArg
     * unchanged. Example: "a.b.c", ".", "-", 2 gives "a.b-c": "a." is copied, '.' is found at 3,
     * "b-" is appended, then "c". Searching always runs on origString, so inserted text is never
     * rescanned. A one-character pattern is searched by its char code.
     */
    public static String replaceStringBySpecifiedString(String origString , String patternArg , String insertStringArg , int fromArg){
        int from=fromArg;
        int to=fromArg;
        int step = patternArg.length();
        int pc = -1;
        if (step == 1) pc = (int)patternArg.charAt(0);

        // A start index out of range, including one that leaves no room for a whole pattern,
        // returns the input unchanged. An empty pattern also returns early, because with step 0
        // the loop below would never advance from.
        if ((from < 0) || (from > origString.length() - step))
          return origString;
        if (step == 0) {
          return origString;
        }
        StringBuffer ret = new StringBuffer(origString.length());
        if (from > 0) {
          ret.append(origString.substring(0, from));
        }
        while (true) {
          if (step == 1) {
            to = origString.indexOf(pc, from);
          } else {
            to = origString.indexOf(patternArg, from);
          }

          if (to < 0) {
            ret.append(origString.substring(from));
            return ret.toString();
          }

          ret.append(origString.substring(from, to));
          ret.append(insertStringArg);
          from = to + step;
        }
      }
    /**
     * Applies the default cap of 500 characters.
     */
    public static String restrictMessageSize(String message){
    	return restrictMessageSize(message, 500);
    }
    
    /**
     * A len of zero or less disables truncation. A longer message is cut to len-3 characters plus
     * "...", so the result is exactly len long; for example 600 characters with len 500 become 497
     * plus "...". When truncation happens len must be at least 3 or substring throws. A null
     * message throws.
     */
    public static String restrictMessageSize(String message, int len){
		if(len > 0){
            if(message.length() > len){
                message = message.substring(0, len-3)+"...";
            }
        }
        return message;
    }

	/**
	 * Formats the resource key through FormatUtil. DBSTATUS and SYNCINGDELAY templates take only
	 * the critical value. Others take the critical value, the units and the total minutes, in that
	 * order. Any error is printed and "" is returned.
	 */
	public static String getDiagnosticDescription(String diagnosticName, String keys, String criticalValue, String units, String totalMinutes) {
		String description = "";
		try{
			if("DBSTATUS".equals(diagnosticName) || "SYNCINGDELAY".equals(diagnosticName)){
				description = FormatUtil.getString(keys,new String[]{criticalValue});
			}else {
				description = FormatUtil.getString(keys,new String[]{criticalValue,units,totalMinutes});
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return description;
	}
	
	/**
	 * Lists the AM_DIAGNOSTIC_CONF rows that apply to this database and server type, ordered by
	 * name, with one Hashtable per row keyed by upper-case column names. A null name returns every
	 * applicable row; otherwise only the matching ones are returned. Errors are printed and the
	 * rows read so far are returned.
	 */
	public static ArrayList<Hashtable<String, String>> getDiagnosticDetails(String diagnosticName) {
        ArrayList<Hashtable<String, String>> diagnosticinfo = new ArrayList<Hashtable<String, String>>();
		PreparedStatement ps=null;
		ResultSet rs= null;
		try {
			// The filter condition is concatenated into the query and only the name is bound, so
			// its placeholder is always index 1.
			StringBuilder query = new StringBuilder("select DIAGNOSTICID,DIAGONISTICNAME,POLLINTERVAL,CONSECUTIVEPOLLCOUNT,CRITICALVALUE,EDITABLE,UNITS,DESCRIPTION,ISMANAGED from AM_DIAGNOSTIC_CONF WHERE ").append(diagnosticsFilterQueryCondition());
			if(diagnosticName != null){
				query.append(" AND DIAGONISTICNAME=?");
			}
			query.append(" order by DIAGONISTICNAME");
			ps = AMConnectionPool.getPreparedStatement(query.toString());
			if(diagnosticName != null){
				ps.setString(1, diagnosticName);
			}
			rs = ps.executeQuery();
	        while(rs.next()){
	        	String diagnostcName = rs.getString("DIAGONISTICNAME");
	            Hashtable<String, String> info = new Hashtable<String, String>();
	            info.put("DIAGONISTICNAME", rs.getString("DIAGONISTICNAME"));
	            String diagnosticID = rs.getString("DIAGNOSTICID");
	            int pollInterval = rs.getInt("POLLINTERVAL");
	            int consecutivePollCount = rs.getInt("CONSECUTIVEPOLLCOUNT");
	            // Example: POLLINTERVAL 5 and CONSECUTIVEPOLLCOUNT 3 give 15, which is passed to
	            // the description template as its third argument.
	            int totalMinutes = pollInterval * consecutivePollCount;
	            String criticalValue = rs.getString("CRITICALVALUE");
	            String units = rs.getString("UNITS");
	            String descriptionKey = rs.getString("DESCRIPTION");
	            // The stored DESCRIPTION is a resource key; the returned DESCRIPTION entry holds
	            // the formatted text, not the key.
	            String description = getDiagnosticDescription(diagnostcName,descriptionKey,criticalValue,units,String.valueOf(totalMinutes));
	            info.put("DIAGNOSTICDISPLAYNAME", SelfDiagnosticUtil.getDiagnosticName(diagnostcName)); 
	            info.put("DIAGNOSTICID", diagnosticID);
	            info.put("POLLINTERVAL", pollInterval+"");
	            info.put("CONSECUTIVEPOLLCOUNT", consecutivePollCount+"");
	            info.put("CRITICALVALUE", criticalValue);
	            info.put("UNITS", rs.getString("UNITS"));     //we need check editable
	            info.put("DESCRIPTION", description);
	            info.put("ISMANAGED", rs.getString("ISMANAGED"));
	            diagnosticinfo.add(info);
	        }
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return diagnosticinfo;
    }
	
	/**
	 * Applies edited settings for one diagnostic from lower-case keys diagnosticname,
	 * pollinterval, pollcount, criticalvalue and ismanaged, and returns the freshly formatted
	 * description. The write happens only when DiagnosticsActivityManager reports the diagnostic
	 * compatible and isDiagnosticDataUpdated sees a change; the description is re-read either way.
	 * Returns null when no row matches or an exception ends the update step.
	 */
	public static String updateDiagnosticDetails(HashMap<String, String> details) {
		String diagDescription = null;
		PreparedStatement ps=null;
		int paramIndex = 1;
	    try {
			String diagnosticName = details.get("diagnosticname");
			if (DiagnosticsActivityManager.isCompatible(diagnosticName) && isDiagnosticDataUpdated(details)) {
				// A SET clause is added only for each key that is present, each ending in a comma,
				// and the last comma is cut when the where clause is appended. Example:
				// pollinterval 10 and ismanaged "true" give "update AM_DIAGNOSTIC_CONF set
				// POLLINTERVAL = ?, ISMANAGED = ? where DIAGONISTICNAME=?", which binds 10, "true"
				// and the name as 1, 2 and 3.
				StringBuilder query = new StringBuilder("update AM_DIAGNOSTIC_CONF set");
				String pollinterval = details.get("pollinterval");
				if (pollinterval != null) {
					query.append(" POLLINTERVAL = ?,");
				}
				String pollcount = details.get("pollcount");
				if (pollcount != null) {
					query.append(" CONSECUTIVEPOLLCOUNT = ?,");
				}
				String criticalvalue = details.get("criticalvalue");
				if (criticalvalue != null) {
					query.append(" CRITICALVALUE = ?,");
				}
				String isenabled = details.get("ismanaged");
				if (isenabled != null) {
					query.append(" ISMANAGED = ?,");
				}
				StringBuilder updateQuery = new StringBuilder(query.substring(0, query.length() - 1)).append(" where DIAGONISTICNAME=?");
				ps = AMConnectionPool.getPreparedStatement(updateQuery.toString());
				// Bindings repeat the same presence checks in the same order as the clauses, so
				// paramIndex lines up, and the name always takes the last index. Numeric fields
				// must parse as ints, or NumberFormatException skips the update and the re-read.
				if (pollinterval != null) {
					ps.setInt(paramIndex++, Integer.parseInt(pollinterval));
				}
				if (pollcount != null) {
					ps.setInt(paramIndex++, Integer.parseInt(pollcount));
				}
				if (criticalvalue != null) {
					ps.setString(paramIndex++, criticalvalue);
				}
				if (isenabled != null) {
					ps.setString(paramIndex++, isenabled);
				}
				ps.setString(paramIndex, diagnosticName);
				ps.executeUpdate();

				// The live scheduler is updated only after executeUpdate returns. On an admin
				// server the same details map is queued for sync to managed servers, except for
				// SYNCINGDELAY.
				updateDiagnosticsConfObject(details);
				if (EnterpriseUtil.isAdminServer() && !"SYNCINGDELAY".equals(diagnosticName)) {
					MASSyncUtil.addTasktoSync(details, "/AppManager/xml/diagnosticinfo", "all", "POST", 11, 1);
				}
			}
			// Re-reading makes the returned description use the stored values, including a new
			// critical value.
			ArrayList<Hashtable<String, String>> diagnosticDetails = getDiagnosticDetails(diagnosticName);
			if (diagnosticDetails.size() > 0) {
				Hashtable<String, String> diagDetails = diagnosticDetails.get(0);
				diagDescription = diagDetails.get("DESCRIPTION");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
		return diagDescription;
	}
	
	/**
	 * Returns null when no row matches or the query fails. The int id is concatenated into the
	 * SQL.
	 */
	public static String getDiagnosticName(int diagnosticid){
		ResultSet rs = null;
		String diagnosticName = null;
		try{
			rs = AMConnectionPool.executeQueryStmt("select DIAGONISTICNAME from AM_DIAGNOSTIC_CONF where DIAGNOSTICID  = "+diagnosticid);
			if (rs.next()) {
				diagnosticName = rs.getString("DIAGONISTICNAME");
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			if(rs != null){
				AMConnectionPool.closeStatement(rs);
			}
		}
		return diagnosticName;
	}
	
	/**
	 * Returns poll intervals for all resources, with no id filter.
	 */
	public static HashMap<Integer, Integer> getMonitorPollInterval(){
		return getMonitorPollInterval(null);
	}
	
	/**
	 * Maps resource id to poll interval in insertion order, filled in up to three passes. When an
	 * id repeats, the earlier pass wins. condition1 drops resources listed in AM_MO_DowntimeData
	 * with UPTIME 0 and TYPE 1, 2 or 3, and every pass uses it. A failure in the second pass is
	 * printed and the first pass's entries are kept.
	 */
	public static LinkedHashMap getMonitorPollInterval(Vector resids){
		LinkedHashMap<Integer, Integer> pollIntervals = new LinkedHashMap<Integer, Integer>();
		Statement stmt = null;
		ResultSet rs=null;
		try{
			String condition = "";
			String condition1 = " and AM_ManagedObject.RESOURCEID NOT IN (select RESID from AM_MO_DowntimeData where UPTIME=0 and TYPE in (1,2,3))";
			String query = null;
			if(resids != null && resids.size()>0){
				condition = " and "+Constants.getCondition("AM_ManagedObject.RESOURCEID", resids);
			}
			// On an admin server the first pass keeps only ids below EnterpriseUtil.RANGE and
			// ignores resids. Elsewhere the resids condition applies.
			if(EnterpriseUtil.isAdminServer()){
				query="select AM_ManagedObject.RESOURCEID , CollectData.POLLINTERVAL AS POLLINT from CollectData,AM_ManagedObject where RESOURCETYPE !='Node'" +
						" and CollectData.RESOURCETYPE=AM_ManagedObject.TYPE AND AM_ManagedObject.RESOURCENAME=CollectData.RESOURCENAME and AM_ManagedObject.RESOURCEID <"+EnterpriseUtil.RANGE+condition1;
			}else{
				query="select AM_ManagedObject.RESOURCEID , CollectData.POLLINTERVAL AS POLLINT from CollectData,AM_ManagedObject where RESOURCETYPE !='Node'" +
						" and CollectData.RESOURCETYPE=AM_ManagedObject.TYPE AND AM_ManagedObject.RESOURCENAME=CollectData.RESOURCENAME "+condition1+condition;
			}
			// The statement is scroll-sensitive so rs.last() can be used in the third pass. The
			// same Statement runs every query, and under JDBC executing a new query closes the
			// previous ResultSet.
			stmt = SelfDiagnosticUtil.getConnection().createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
			rs = stmt.executeQuery(query);
			while(rs.next()){
				pollIntervals.put(rs.getInt("RESOURCEID"), rs.getInt("POLLINT"));
			}
			
			//Other Monitors
			try{
				// Takes the first non-null interval from per-type tables in this order: script,
				// URL, URL sequence (largest child URL interval under a parent), ping,
				// file/directory, AM_WSM_Config, AM_SAP_Config, AM_CAM_WMI_EXT_INFO, then
				// CollectData. URL and sequence values are divided by 1000, and WSM and SAP values
				// multiplied by 60. Resources with none get -1 and are filtered out, and the
				// listed aggregate types are excluded.
				String checkquery ="SELECT TEMP.RESOURCEID, TEMP.POLL FROM (SELECT AM_ManagedObject.RESOURCEID, (CASE WHEN AM_ScriptArgs.POLLINTERVAL IS NULL THEN (CASE WHEN AM_URL.POLLINTERVAL IS NULL THEN (CASE WHEN URLSEQ.POLLINTERVAL IS NULL THEN (CASE WHEN AM_PING.POLLINTERVAL IS NULL THEN (CASE WHEN AM_FILEDIR.POLLINTERVAL IS NULL THEN (CASE WHEN AM_WSM_Config.POLLINTERVAL IS NULL THEN (CASE WHEN AM_SAP_Config.POLLINTERVAL IS NULL THEN (CASE WHEN AM_CAM_WMI_EXT_INFO.POLLINTERVAL IS NULL THEN (CASE WHEN CollectData.POLLINTERVAL IS NULL THEN '-1' ELSE CollectData.POLLINTERVAL END) ELSE AM_CAM_WMI_EXT_INFO.POLLINTERVAL END) ELSE AM_SAP_Config.POLLINTERVAL*60 END) ELSE AM_WSM_Config.POLLINTERVAL*60 END) ELSE AM_FILEDIR.POLLINTERVAL END) ELSE AM_PING.POLLINTERVAL END) ELSE URLSEQ.POLLINTERVAL/1000 END) ELSE AM_URL.POLLINTERVAL/1000 END) ELSE AM_ScriptArgs.POLLINTERVAL END) AS POLL FROM AM_ManagedResourceType, AM_ManagedObject LEFT OUTER JOIN AM_ScriptArgs ON AM_ScriptArgs.RESOURCEID=AM_ManagedObject.RESOURCEID LEFT OUTER JOIN AM_URL ON AM_URL.URLID=AM_ManagedObject.RESOURCEID LEFT OUTER JOIN (SELECT AM_PARENTCHILDMAPPER.PARENTID AS URLID, MAX(AM_URL.POLLINTERVAL) AS POLLINTERVAL FROM AM_URL, AM_ManagedObject, AM_PARENTCHILDMAPPER WHERE AM_URL.URLID=AM_ManagedObject.RESOURCEID AND TYPE='UrlEle' AND AM_PARENTCHILDMAPPER.CHILDID=AM_URL.URLID GROUP BY PARENTID) AS URLSEQ ON URLSEQ.URLID=AM_ManagedObject.RESOURCEID LEFT OUTER JOIN AM_PING ON AM_PING.RESOURCEID=AM_ManagedObject.RESOURCEID  LEFT OUTER JOIN AM_FILEDIR ON AM_FILEDIR.RESOURCEID=AM_ManagedObject.RESOURCEID LEFT OUTER JOIN AM_WSM_Config ON AM_WSM_Config.RESOURCEID=AM_ManagedObject.RESOURCEID LEFT OUTER JOIN AM_SAP_Config ON AM_SAP_Config.RESOURCEID=AM_ManagedObject.RESOURCEID LEFT OUTER JOIN AM_CAM_WMI_EXT_INFO ON AM_CAM_WMI_EXT_INFO.RESOURCEID=AM_ManagedObject.RESOURCEID LEFT OUTER JOIN CollectData on AM_ManagedObject.RESOURCENAME=CollectData.RESOURCENAME AND CollectData.RESOURCETYPE=AM_ManagedObject.TYPE AND CollectData.RESOURCETYPE !='Node' WHERE AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE AND AM_ManagedObject.TYPE NOT IN ('HAI','Network','APM-Insight-Instance','Custom-Application','VirtualMachine','HyperVVirtualMachine','XenServerVM') and AM_ManagedObject.RESOURCEID NOT IN ("+Constants.getEUMChildString()+")"+Constants.excludeWebpageDefacement+condition1+condition+") AS TEMP WHERE TEMP.POLL<>-1";
				rs = stmt.executeQuery(checkquery );
				while(rs.next()){
					int resourceId = rs.getInt("RESOURCEID");
					if(!pollIntervals.containsKey(resourceId)){
						pollIntervals.put(resourceId, rs.getInt("POLL"));
					}
				}
			}catch (Exception ex){
				ex.printStackTrace();
			}

			//Managed server: fill up with resources outside the given ids
			int size = pollIntervals.size();
			// The third pass runs only on a managed server, with a non-empty resids list and fewer
			// than 70 entries so far. It rewrites the condition's " in " to " not in " to take
			// resources outside the requested ids, and skips types linked in AM_MONITOR_TYPES.
			if (size < 70) {
				if (EnterpriseUtil.isManagedServer()){
					if(resids != null && resids.size()>0){
						condition = condition.replaceAll(" in ", " not in ");
						query="select AM_ManagedObject.RESOURCEID , CollectData.POLLINTERVAL AS POLLINT from CollectData,AM_ManagedObject where RESOURCETYPE !='Node' "+
								"AND CollectData.RESOURCETYPE=AM_ManagedObject.TYPE AND AM_ManagedObject.TYPE NOT IN (SELECT RESOURCETYPE FROM AM_ManagedResourceType, AM_MONITOR_TYPES WHERE RESOURCETYPEID=TYPEID)" +
								" and AM_ManagedObject.RESOURCENAME=CollectData.RESOURCENAME "+condition1+condition;
						rs = stmt.executeQuery(query);
						while(rs.next()){
							// size counts every row read, not only new entries. Once it passes 70
							// the cursor jumps to the last row, and that row is the last one
							// taken. Example: from 65, six rows raise size to 71, so the seventh
							// iteration reads the final row instead.
							if (size > 70) {
								rs.last();
							}
							int resourceid = rs.getInt("RESOURCEID");
							if(!pollIntervals.containsKey(resourceid)){
								pollIntervals.put(resourceid, rs.getInt("POLLINT"));
							}
							size++;
						}
					} 
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			try{
				if(rs != null){
					rs.close();
				}
				if(stmt != null){
					stmt.close();
				}
			}catch (Exception ex){
				ex.printStackTrace();
			}
		}
		return pollIntervals;
	}
	
	/**
	 * Returns the share of expected polls missing from AM_ManagedObjectData between beforeOneHr
	 * and recentCollectionTime. Expected polls are 3600 / pollInterval with integer division.
	 * Example: pollInterval 300 expects 12, and 9 found gives 100 - 900/12 = 25. When the expected
	 * count is reached or passed, the result is 0. A zero pollInterval throws ArithmeticException,
	 * which is printed, and 0 is returned. A pollInterval above 3600 expects 0 polls and also
	 * yields 0.
	 */
	public static int monitorLoadPercentage(int resourceid,int pollInterval,long beforeOneHr ,long recentCollectionTime){
		//loadPercentage
		int loadPercent = 0;
		try{
			String query = "select COUNT(*) AS COUNT from AM_ManagedObjectData where COLLECTIONTIME between "+beforeOneHr+" and "+recentCollectionTime+" and RESID="+resourceid;
			ResultSet countSet = null;
			Statement stmt = SelfDiagnosticUtil.getConnection().createStatement (ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			try{
				countSet = stmt.executeQuery(query);
				if(countSet.next()){
					int noOfTimesPolled = countSet.getInt("COUNT");
					int noOfTimesExpected = 3600/pollInterval;
					if(noOfTimesPolled <noOfTimesExpected){
						loadPercent = 100 - ((noOfTimesPolled*100)/noOfTimesExpected);
					}
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}finally{
				try{
					if(countSet != null){
						countSet.close();
					}
					if(stmt != null){
						stmt.close();
					}
				}catch (Exception ex){
					ex.printStackTrace();
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return loadPercent;
	}
	
	/**
	 * Builds one link to the resource page per entry, with the display name HTML-escaped, joined
	 * by ",&nbsp;" in the map's iteration order.
	 */
	public static String getDisplaynameString(HashMap<String, String> displayNames){
		String output = null;
		try{
			StringBuilder monitorDetails = new StringBuilder();
			for(Iterator<String> it = displayNames.keySet().iterator(); it.hasNext();) {
				String resourceid = it.next();
				String dispname = displayNames.get(resourceid);
				monitorDetails.append("<a class=\"staticlinks\" href=\"/showresource.do?resourceid=").append(resourceid).append("&method=showResourceForResourceID\">").append(escapeHtml(dispname)).append("</a>").append(",&nbsp;");
			}
			if(monitorDetails.length() > 0){
				// 7 is the length of the trailing ",&nbsp;" separator. An empty map returns null
				// instead of an empty string.
				output = monitorDetails.substring(0,monitorDetails.length() - 7);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return output;
	}
	
	/**
	 * Escapes the five HTML-significant characters. A null passes through as null, which
	 * StringBuilder.append then writes as the text "null".
	 */
	private static String escapeHtml(String value){
		if(value == null){
			return null;
		}
		StringBuilder escaped = new StringBuilder(value.length());
		for(int i = 0; i < value.length(); i++){
			char c = value.charAt(i);
			switch(c){
				case '&': escaped.append("&amp;"); break;
				case '<': escaped.append("&lt;"); break;
				case '>': escaped.append("&gt;"); break;
				case '"': escaped.append("&quot;"); break;
				case '\'': escaped.append("&#39;"); break;
				default: escaped.append(c);
			}
		}
		return escaped.toString();
	}
	
	/**
	 * Expects values shaped "DISPLAYNAME:#:TYPE", as built by
	 * getMultipleDisplaynamesWithResourceType, and starts each entry on a new line. Example: 10001
	 * -> "Web:#:Apache" gives "\n Resource Id: 10001, Display Name: Web, Resource Type: Apache". A
	 * value without the separator throws, which is printed, and the text built so far is returned,
	 * including that entry's id.
	 */
	public static String getDisplaynameStringWithoutHtmlTag(HashMap<String, String> displayNames){
		StringBuilder monitorDetails = new StringBuilder();
		try{
			for(Iterator<String> it = displayNames.keySet().iterator(); it.hasNext();) {
				String resourceid = it.next();
				String[] resourceDetails = displayNames.get(resourceid).split(":#:");
				monitorDetails.append("\n Resource Id: "+resourceid).append(", Display Name: "+resourceDetails[0]+", Resource Type: "+resourceDetails[1]);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return monitorDetails.toString();
	}
	
	/**
	 * Picks up to 50 resources with their CollectData poll interval, skipping those in the
	 * downtime table. An admin server takes ids below EnterpriseUtil.RANGE. Elsewhere only
	 * resources in the data-collection delay map from Constants are considered.
	 */
	public static Hashtable<Integer, Integer> getResidsforPollingCheck(){
		Hashtable<Integer, Integer> resids = new Hashtable<Integer, Integer>();
		try{
			String query = null;
			if(EnterpriseUtil.isAdminServer()){
				query="select AM_ManagedObject.RESOURCEID , CollectData.POLLINTERVAL AS POLLINT from CollectData,AM_ManagedObject where RESOURCETYPE !='Node'" +
						" and AM_ManagedObject.RESOURCENAME=CollectData.RESOURCENAME and AM_ManagedObject.RESOURCEID <"+EnterpriseUtil.RANGE+" and AM_ManagedObject.RESOURCEID NOT IN (select RESID from AM_MO_DowntimeData where UPTIME=0 and TYPE in (1,2,3))";
			}else{
				HashMap delayResids = Constants.getDCDelayResids();
				Iterator it = delayResids.keySet().iterator();
				Vector ids = new Vector();
				while(it.hasNext()){
					ids.add(it.next());
				}
				query="select AM_ManagedObject.RESOURCEID , CollectData.POLLINTERVAL AS POLLINT from CollectData,AM_ManagedObject where RESOURCETYPE !='Node'" +
						" and AM_ManagedObject.RESOURCENAME=CollectData.RESOURCENAME and AM_ManagedObject.RESOURCEID NOT IN (select RESID from AM_MO_DowntimeData where UPTIME=0 and TYPE in (1,2,3)) and "+Constants.getCondition("RESID", ids);
			}
			ResultSet rs = null;
			int j = 0;
			try{
				rs = AMConnectionPool.executeQueryStmt(query,true);
				while(rs.next()){
					// After 50 entries the cursor jumps to the last row to end the loop without
					// reading the rest; that last row is not added.
					if(j<50){
						int resid = rs.getInt("RESOURCEID");
						int pollint = rs.getInt("POLLINT");
						resids.put(resid, pollint);
						j++;
					}else{
						rs.last();
					}
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}finally{
				if(rs != null){
					AMConnectionPool.closeStatement(rs);
				}
			}
			
			// On a managed server a second, unfiltered pass tops the table up to 50 and skips ids
			// already taken. j carries over, so both passes share the one limit.
			if(EnterpriseUtil.isManagedServer() && resids.size() <= 50){
				ResultSet set = null;
				try{
					query ="select AM_ManagedObject.RESOURCEID , CollectData.POLLINTERVAL AS POLLINT from CollectData,AM_ManagedObject where RESOURCETYPE !='Node'" +
							" and AM_ManagedObject.RESOURCENAME=CollectData.RESOURCENAME and AM_ManagedObject.RESOURCEID NOT IN (select RESID from AM_MO_DowntimeData where UPTIME=0 and TYPE in (1,2,3))";
					set = AMConnectionPool.executeQueryStmt(query,true);
					while(set.next()){
						int id = set.getInt("RESOURCEID");
						if(j<50){
							if(!resids.containsKey(id)){
								int resid = set.getInt("RESOURCEID");
								int pollint = set.getInt("POLLINT");
								resids.put(resid, pollint);
								j++;
							}
						}else{
							set.last();
						}
					}
				}catch(Exception ex){
					ex.printStackTrace();
				}finally {
					if(set != null){
						AMConnectionPool.closeStatement(set);
					}
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return resids;
	}
	
	/**
	 * Returns ids from the delay map ordered by their Long value, largest first, keeping only ids
	 * that still exist as non-HAI resources outside the downtime table. idCount 0 means no limit.
	 * Example: delays {1:500, 2:900, 3:100}, existing {1, 3}, idCount 1 give the order 2, 1, 3; 2
	 * is skipped, 1 is added and the loop stops, so the result is [1].
	 */
	public static Vector<Integer> getDCDelayResourceids(int idCount){
		Vector<Integer> resids = new Vector<Integer>();
		try{
			HashMap<Integer, Long> delayResids = Constants.getDCDelayResids();

			Statement stmt = null;
			ResultSet rs = null;
			Vector<Integer> resourceIDS = new Vector<Integer>();
			try{
				stmt = SelfDiagnosticUtil.getConnection().createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
				// If this query fails, the set of existing ids stays empty and no ids are
				// returned.
				rs = stmt.executeQuery("select RESOURCEID from AM_ManagedObject, AM_ManagedResourceType where  AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE and AM_ManagedObject.TYPE != 'HAI' and AM_ManagedObject.RESOURCEID NOT IN (select RESID from AM_MO_DowntimeData where UPTIME=0 and TYPE in (1,2,3)) ");
				while (rs.next()) {
					resourceIDS.add(rs.getInt("RESOURCEID"));
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}finally{
				try{
					if(rs != null){
						rs.close();
					}
					if(stmt != null){
						stmt.close();
					}
				}catch (Exception ex){
					ex.printStackTrace();
				}
			}

			List<Map.Entry<Integer, Long>> list = new ArrayList<Map.Entry<Integer, Long>>(delayResids.entrySet());
		    Collections.sort(list, new Comparator<Map.Entry<Integer, Long>>() {
		        @Override
		        public int compare(Map.Entry<Integer, Long> o1, Map.Entry<Integer, Long> o2) {
		            return ((o2.getValue()).compareTo(o1.getValue()));
		        }
		    });
		    
		    int listSize = list.size();
		    int j = 0;
		    for(int i=0;i<listSize;i++){
		    	Map.Entry<Integer, Long> entryValue = list.get(i);
		    	int resourceid = entryValue.getKey();
		    	if(resourceIDS.contains(resourceid)){	//exclude dc delay value if the resource id is deleted or invalid. 
		    		resids.add(resourceid);
		    		j++;
		    	}
		    	// Setting i to listSize ends the loop once idCount ids are collected.
		    	if (idCount != 0 && idCount == j) {
					i = listSize;
				}
		    }
		
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return resids;
	}
	
	/**
	 * Runs only after the time from Constants.getDcStartTime() has passed; before that it returns
	 * an empty map. Result keys are "resids" (a Vector of id strings), "errorCount" and
	 * "totalCount" (counts as strings). totalCount counts every row in AM_MONITOR_ERRORS.
	 */
	public static HashMap getErrorMonitorCount() {
		HashMap errorDetails = new HashMap();
		try {
			int errorCount = 0;
			int totalMons = 0;
			long currenttime = System.currentTimeMillis();
			Vector resIdList = new Vector();
			long dcchecktime = Constants.getDcStartTime();

			ResultSet set = null;
			Statement stmt = null;
			if (currenttime > dcchecktime) {
				// 1800000 ms is 30 minutes. Rows with a positive RESOURCEID whose NEXT_POLL is
				// older than that count as errors.
				long dcThresholdtime = currenttime - 1800000;
				String query = "SELECT RESOURCEID,LAST_POLLED,NEXT_POLL FROM AM_MONITOR_ERRORS WHERE RESOURCEID > 0 AND NEXT_POLL < " + dcThresholdtime;
				try {
					stmt = SelfDiagnosticUtil.getConnection().createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
					set = stmt.executeQuery(query);
					while (set.next()) {
						resIdList.add(set.getString(1));
						errorCount++;
					}
					errorDetails.put("resids", resIdList);
					errorDetails.put("errorCount", errorCount + "");

					// This query reuses stmt. If it fails, resids and errorCount are still in the
					// map but totalCount is missing.
					query = "select count(*) from  AM_MONITOR_ERRORS";
					set = stmt.executeQuery(query);
					if (set.next()) {
						totalMons = set.getInt(1);
					}
					errorDetails.put("totalCount", totalMons + "");
				} catch (Exception exc) {
					exc.printStackTrace();
				}finally{
					try{
						if(set != null){
							set.getStatement().close();
						}
						if(stmt != null){
							stmt.close();
						}
					}catch (Exception ex){
						ex.printStackTrace();
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return errorDetails;
	}
	
	
	/**
	 * Gets the display names for the given resource ids.
	 * @param resourceids
	 * @return resource id to display name
	 */
	public static HashMap<String,String> getMultipleDisplaynames(Vector resourceids) {

		// The statement gets one placeholder per id, and each element is parsed as a long from its
		// toString. A non-numeric element throws, which is printed, and the empty map is returned.
		// Ids with no row are simply absent. Uses SelfDiagnosticUtil's connection, not the pool.
		HashMap<String,String>  displayNames = new HashMap<String,String> ();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = SelfDiagnosticUtil.getConnection().prepareStatement("SELECT RESOURCEID,DISPLAYNAME FROM AM_ManagedObject where RESOURCEID "+DBQueryUtil.getInPreparedStmt(resourceids.size()));
			for(int i=0;i<resourceids.size();i++){
				ps.setLong(i+1, Long.parseLong(resourceids.get(i).toString()));
			}
			rs = ps.executeQuery();
			while (rs.next()) {
				displayNames.put(rs.getString("RESOURCEID"),rs.getString("DISPLAYNAME"));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try{
				if(rs != null){
					rs.close();
				}
			}catch (Exception ex){
				ex.printStackTrace();
			}
			try{
				if(ps != null){
					ps.close();
				}
			}catch (Exception ex){
				ex.printStackTrace();
			}
		}
		return displayNames;
	}
	
	/**
	 * Same lookup as getMultipleDisplaynames through the connection pool, but each value is
	 * "DISPLAYNAME:#:TYPE", the form getDisplaynameStringWithoutHtmlTag splits.
	 */
	public static HashMap<String,String> getMultipleDisplaynamesWithResourceType(Vector resourceids) {
		HashMap<String,String>	displayNames = new HashMap<String,String>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("SELECT RESOURCEID,DISPLAYNAME,TYPE FROM AM_ManagedObject where RESOURCEID "+DBQueryUtil.getInPreparedStmt(resourceids.size()));
			for(int i=0;i<resourceids.size();i++){
				ps.setLong(i+1, Long.parseLong(resourceids.get(i).toString()));
			}
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				displayNames.put(rs.getString("RESOURCEID"),rs.getString("DISPLAYNAME")+":#:"+rs.getString("TYPE"));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return displayNames;
	}
	
	
	/**
	 * Returns the code compared with DBTYPES in diagnosticsFilterQueryCondition: "2" for
	 * PostgreSQL, "3" for MySQL, "1" for any other database.
	 */
	public static String getIntRepresentationforDB(){
		if(DBQueryUtil.isPgsql()){
			return "2";
		}
		if(DBQueryUtil.isMysql()){
			return "3";
		}
		return "1";
	}
	
	/**
	 * Example on PostgreSQL in the professional edition: "(DBTYPES='ALL' OR DBTYPES='2') AND
	 * (SERVERTYPES='ALL' OR SERVERTYPES='1')".
	 */
	public static String diagnosticsFilterQueryCondition(){
		return  "(DBTYPES"+"='ALL'"+" OR DBTYPES"+"="+"'"+DiagnosticsAPIUtil.getIntRepresentationforDB()+"') AND (SERVERTYPES"+"='ALL'"+" OR SERVERTYPES"+"="+"'"+DiagnosticsAPIUtil.getAPMBuildType()+"')";
	}

	/**
	 * Does nothing when the stored selfMonitoring flag already matches. Otherwise the global
	 * config is written first; then an admin server queues the same key and value for managed
	 * servers and logs the change. Failures are printed.
	 */
	public static void enableOrDisableSelfMonitoring(boolean currentConfig) {
		boolean previousConfig = DBUtil.getGlobalConfigValueasBoolean("selfMonitoring");
		if (previousConfig == currentConfig) {
			return;
		}
		try {
			DBUtil.updateGlobalConfigValue("selfMonitoring", String.valueOf(currentConfig));
			if (EnterpriseUtil.isAdminServer()) {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("key", "selfMonitoring");
				params.put("value", String.valueOf(currentConfig));
				params.put("apicallfrom", "admin");
				MASSyncUtil.addTasktoSync(params, "/AppManager/xml/globalconfig/update", "all", "POST", 9, 2);
				StartUtil.printStr("AdminActions: Self monitoring status is updated " + currentConfig);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	

	/**
	 * Mirrors an edit onto the live scheduler, and does nothing when self-monitoring is off or
	 * there is no scheduled map. A scheduled diagnostic with ismanaged "true" is rescheduled on a
	 * new interval and its DiagnosticsConf updated. A scheduled one without "true" is stopped. An
	 * unscheduled one with "true" is scheduled. Boolean.valueOf treats a missing ismanaged as
	 * false, so a map without it stops a scheduled diagnostic.
	 */
	public static void updateDiagnosticsConfObject(HashMap<String,String> details) {
		try {
			HashMap<String, DiagnosticsRunnableInterface> allScheduledDiagnostics = DiagnosticsActivityManager.getThreadPoolExecutorObj().getAllScheduledDiagnostics();
			if (!DBUtil.getGlobalConfigValueasBoolean("selfMonitoring") || allScheduledDiagnostics == null) {
				AMLog.debug("DiagnosticsAPIUtil :: updateDiagnosticsConfObject :: Update failed :: SELFMONITORING:" + DBUtil.getGlobalConfigValueasBoolean("selfMonitoring"));
				return;
			}
			String diagnosticName = details.get("diagnosticname");
			String pollinterval = details.get("pollinterval");
			String pollcount = details.get("pollcount");
			String criticalvalue = details.get("criticalvalue");
			String managed = details.get("ismanaged");
			if (DiagnosticsActivityManager.isScheduled(diagnosticName)) {
				if (Boolean.valueOf(managed)) {
					if (pollinterval != null) {
						DiagnosticsActivityManager.reSchedule(diagnosticName, Long.parseLong(pollinterval));
					}
					// The scheduled entry must be a DiagnosticsRunnable for this cast. Its conf is
					// changed in place on the object the scheduler holds.
					DiagnosticsRunnable obj = (DiagnosticsRunnable) allScheduledDiagnostics.get(diagnosticName);
					DiagnosticsConf diagConf = obj.getDiagnosticsConf();
					if (pollinterval != null) {
						diagConf.setPollInterval(Long.parseLong(pollinterval));
					}
					if (pollcount != null) {
						diagConf.setConsecutivePollCount(Integer.parseInt(pollcount));
					}
					if (criticalvalue != null) {
						diagConf.setCriticalValue(criticalvalue);
					}
					if (managed != null) {
						diagConf.setIsManaged(managed);
					}
				} else {
					DiagnosticsActivityManager.stopDiagonistic(diagnosticName);
				}
			} else {
				if (Boolean.valueOf(managed)) {
					DiagnosticsActivityManager.schedule(diagnosticName);
				}
			}

			AMLog.debug("[SELF MONITORING] DiagnosticsAPIUtil :: updateDiagnosticsConfObject :: updated => " + details);
		} catch (Exception ex) {
			ex.printStackTrace();
			AMLog.debug("[SELF MONITORING] DiagnosticsAPIUtil :: updateDiagnosticsConfObject :: Error while updating diagnostics conf object "+details);
		}
	}

	/**
	 * Returns true when poll interval, poll count, critical value or managed flag differs from the
	 * stored row, compared as exact strings in that order, so "05" counts as a change from a
	 * stored 5. A null value reached before any difference throws, which is printed and treated as
	 * no change. If there is no row, get(0) throws to the caller.
	 */
	public static boolean isDiagnosticDataUpdated(HashMap<String, String> details) {
		List<Hashtable<String, String>> diagnosticDetails = getDiagnosticDetails(details.get("diagnosticname"));
		Hashtable<String, String> diagDetails = diagnosticDetails.get(0);
		String pollinterval = details.get("pollinterval");
		String pollcount = details.get("pollcount");
		String criticalvalue = details.get("criticalvalue");
		String managed = details.get("ismanaged");
		try {
			if (!pollinterval.equals(diagDetails.get("POLLINTERVAL")) || !pollcount.equals(diagDetails.get("CONSECUTIVEPOLLCOUNT")) || !criticalvalue.equals(diagDetails.get("CRITICALVALUE"))|| !managed.equals(diagDetails.get("ISMANAGED"))) {
				return true;
			}
		} catch (Exception e) {
			AMLog.debug("[SELF MONITORING] DiagnosticsAPIUtil :: isDiagnosticDataUpdated :: Error while checking diagnostics details object "+details);
			e.printStackTrace();
		}
		return false;
	}
}
