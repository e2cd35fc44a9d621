/*
 * Evaluates monitor group alarm rules and stores them in the database. processAllRules gathers the
 * latest event of each child monitor of a group through getAllChildEventsOfMG. getMonitorGroupInfo
 * sorts those events into down, critical and warning buckets, and checkRules tests the cached
 * conditions against the buckets. A matched condition raises its ISCONDITIONMATCHED flag and
 * yields a severity plus an HTML list of alarm messages. The remaining methods create, delete and
 * read rule, condition and selected-monitor rows, and evaluation sees those changes only after
 * addRulestoCache has refreshed AMCacheHandler.alarmRules for the group. All parameterised SQL
 * goes through prepareQuery, and the caller closes each returned statement.
 */
package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

public class RuleAnalyser {

	/**
	 * 1 while the alerts of a monitor group are suppressed because a group it depends on is down;
	 * its availability is then reported clear with the dependent-device note.
	 */
	public static int suppressAlerts = 0;

	/**
	 * Server setting am.monitorGroupDependency.enabled: monitor groups may depend on other groups.
	 */
	public static boolean dependentGrpValue = false;

	
	/**
	 * Tries the down, critical and warning rule lists in that order and returns the first result
	 * whose alertMessage is non-empty, so down outranks critical and critical outranks warning. A
	 * group whose children have no events gets severity "unknown".
	 */
	public static HashMap processAllRules(String haid, long dataCollectionTime)throws Exception {
		HashMap<String,ArrayList> ruleInfo = AMCacheHandler.alarmRules.get(haid);
		HashMap<String,HashMap> monitorGroupAlertInfo = getMonitorGroupInfo(haid, dataCollectionTime);
		HashMap<String, String> result = null;
		if(monitorGroupAlertInfo == null){
			result = new HashMap<String, String>();
			result.put("severity", "unknown");
			return result;
		}
		String ruleSeverity[] = {"down","critical","warning"};
		for(int i=0; i< ruleSeverity.length; i++){
			try{
				// If no rules are cached for haid, ruleInfo is null, this line throws, and the
				// catch moves on to the next severity without changing result.
				result = checkRules( ruleInfo.get(ruleSeverity[i]), monitorGroupAlertInfo, haid, ruleSeverity[i] );
				if((result.get("alertMessage")!= null) && (result.get("alertMessage").length() >0)){
					return result;
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		// When nothing matches, this is the warning check's map, with severity "clear". It is null
		// if every one of the three checks threw.
		return result;
	}
	
	/**
	 * With type 2 only the critical and warning lists are tried; any other type tries only down.
	 * There is no null check and no try here, so an exception from ruleInfo.get reaches the
	 * caller. A group with no child events yields "clear", because checkRules catches the failed
	 * bucket lookup.
	 */
	public static HashMap<String, String> processAllRules(String haid, long dataCollectionTime, int type)throws Exception {
		HashMap<String,ArrayList> ruleInfo = AMCacheHandler.alarmRules.get(haid);
		HashMap monitorGroupAlertInfo = getMonitorGroupInfo(haid, dataCollectionTime);
		HashMap<String, String> result = null;
		ArrayList<String> ruleSeverityList = new ArrayList<String>();
		if(type == 2){
		ruleSeverityList.add("critical");
		ruleSeverityList.add("warning");
		}else{
		ruleSeverityList.add("down");
		}
		for(String ruleSeverity :ruleSeverityList){
		result = checkRules(ruleInfo.get(ruleSeverity), monitorGroupAlertInfo, haid, ruleSeverity);
		if((result.get("alertMessage")!= null) && (result.get("alertMessage").length() >0)){
		return result;
			}
		}
		
		return result;
	}
	
	
	/**
	 * Replaces the group's cached rule map with a fresh read from the database. Evaluation reads
	 * only this cache, so rule table writes take effect after this call.
	 */
	public static 	void addRulestoCache(String haid){
		AMCacheHandler.alarmRules.put(haid, DBUtil.getRuleInfo(haid));
	}
	
	public static void removeRuleFromCache(String haid){
		AMCacheHandler.alarmRules.remove(haid);
	}
	
	
	 /**
	  * Sorts each child's latest event into a bucket keyed by RESOURCE. Severity 5 events are
	  * dropped, type 1 with severity 1 goes to down, type 2 with severity 1 to critical, and type
	  * 2 with severity 4 to warning. Example: A (type 1, severity 1), B (type 2, severity 4) and C
	  * (type 2, severity 5) give down {A} and warning {B}.
	  */
	 public static HashMap getMonitorGroupInfo(String haid, long dataCollectionTime){
		HashMap downHash = new HashMap();
		HashMap criticalHash = new HashMap();
		HashMap warningHash = new HashMap();
		ArrayList<HashMap> allEntitys= getAllChildEventsOfMG(haid);
		// null signals "no events at all" to processAllRules, which reports unknown severity.
		if(allEntitys.size() <=0){
			return null;
		}
		HashMap monitorGroupAlertInfo = new HashMap();
		try {
		for(HashMap<String, String> alarmInfo : allEntitys){
			if(alarmInfo == null){
				continue;
			}
			// A missing or non-numeric SEVERITY or TYPE throws before the buckets are stored, so
			// the method returns an empty map that matches no condition.
			int severity = Integer.parseInt(alarmInfo.get("SEVERITY"));
			int type = Integer.parseInt(alarmInfo.get("TYPE"));
			if(severity == 5){
				continue;
			}
			else if(type == 1 && severity == 1){
				// Keyed by resource, so a resource with two attributes in the same bucket keeps
				// only the later event.
				downHash.put(alarmInfo.get("RESOURCE"), alarmInfo);
			}
			else if(type == 2 && severity == 1){
				criticalHash.put(alarmInfo.get("RESOURCE"), alarmInfo);
			}
			else if(type == 2 && severity == 4){
				warningHash.put(alarmInfo.get("RESOURCE"), alarmInfo);
			}
		}
		monitorGroupAlertInfo.put("down", downHash);
		monitorGroupAlertInfo.put("critical", criticalHash);
		monitorGroupAlertInfo.put("warning", warningHash);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return monitorGroupAlertInfo;
	}
	
	
	
	/**
	 * Tests conditions in list order and returns on the first match, carrying target_severity and
	 * the matched monitors' messages. A condition picks its bucket from its own severity and
	 * attribute, so a critical rule can fire on down monitors. Any exception is printed and the
	 * current clear result is returned.
	 */
	private static HashMap checkRules(ArrayList<HashMap> ruleInfo, HashMap<String, HashMap> monitorGroupAlertInfo, String haid, String target_severity){
		HashMap toReturn = new HashMap();
		toReturn.put("severity", "clear");
		StringBuffer resultMessage = new StringBuffer();
		try {
		for(HashMap conditionInfo : ruleInfo){
			// Resets the message for each condition, so list items from a failed all-selected
			// check do not leak into the next condition.
			resultMessage.setLength(0);
			int conditionType = Integer.parseInt((String) conditionInfo.get("RULE_TYPE"));
			int attribute = Integer.parseInt((String) conditionInfo.get("CONDITION_ATTRIBUTE"));
			int severity = Integer.parseInt((String) conditionInfo.get("CONDITION_SEVERITY"));
			boolean selectedRuleType = ((String) conditionInfo.get("MONITOR_CONDITION")).equals("1");
			HashMap<String, HashMap> alertInfo = null;
			// Conditions with any other severity and attribute pair leave alertInfo null and are
			// skipped.
			if(severity == 1 && attribute ==1){
				System.out.println("Inside Down"+Thread.currentThread());
				alertInfo = monitorGroupAlertInfo.get("down");
			}
			else if(severity == 1 && attribute ==2){
				System.out.println("Inside Critical"+Thread.currentThread());
				alertInfo = monitorGroupAlertInfo.get("critical");
			}
			else if(severity == 4 && attribute ==2){
				System.out.println("Inside Warning"+Thread.currentThread());
				alertInfo = monitorGroupAlertInfo.get("warning");
			}
			if(alertInfo == null || ((alertInfo != null) && (alertInfo.size() < 1))){
				continue;
			}
			// Set before the condition is known to match, so even a clear result may carry the
			// message of the last condition tried.
			toReturn.put("conditionMessage", conditionInfo.get("CONDITION_MESSAGE"));
			// rule type 1: only selected monitors
			if(conditionType == 1){
				System.out.println("selectedRuleType---->"+selectedRuleType);
				ArrayList<String> selectedMonitors = (ArrayList<String>) conditionInfo.get("MONITORS_SELECTED");
				if(selectedRuleType){
					// Quick rejection: the bucket cannot hold every selected monitor if it is
					// smaller than the selection. Example: selection {10,11} against bucket {10}
					// fails here.
					if(alertInfo.size() < selectedMonitors.size()){
						continue;
					}
					
					// Starts false, so an empty selection never matches. A selection of {10,11}
					// against bucket {10,11,12} finds both and matches with two list items.
					boolean isAllSelectedMatched = false;
					resultMessage.append("<ol>");
					for(String selectedMonitor :selectedMonitors){
						HashMap<String, String> entitysAlarm = alertInfo.get(selectedMonitor);
						if(alertInfo.get(selectedMonitor) == null){
							isAllSelectedMatched = false;
							break;
						}
						resultMessage.append("<li>"+entitysAlarm.get("MESSAGE")+"</li>");
						isAllSelectedMatched = true;
					}
					resultMessage.append("</ol>");
					if(isAllSelectedMatched){
						toReturn.put("alertMessage", resultMessage.toString());
						toReturn.put("severity", target_severity);
						setCondtionMatched(conditionInfo, haid);
						return toReturn;
					}
				}else{
					// Any-N-of-selected case: at least NO_OF_MONITORS of the selected monitors
					// must be in the bucket. Example: selection {10,11,12}, N 2 and bucket
					// {11,12,30} give a count of 2, so the condition matches and lists 11 and 12.
					int monitorCount = Integer.parseInt((String) conditionInfo.get("NO_OF_MONITORS"));
					if(selectedMonitors.size() < monitorCount){
						continue;
					}
					int count=0;
					resultMessage.append("<ol>");
					for(String selectedMonitor :selectedMonitors){
						HashMap<String, String> entitysAlarm = alertInfo.get(selectedMonitor);
						if(alertInfo.get(selectedMonitor) != null){
							count ++;
							resultMessage.append("<li>"+entitysAlarm.get("MESSAGE")+"</li>");
						}
					}
					resultMessage.append("</ol>");
					if(count >= monitorCount){
						toReturn.put("alertMessage", resultMessage.toString());
						toReturn.put("severity", target_severity);
						setCondtionMatched(conditionInfo, haid);
						return toReturn;
					}
				}
			}
			// rule type 0: any N monitors
			else if(conditionType == 0){
				// Any-N case: matches when the bucket holds at least N resources and lists every
				// entry in the bucket.
				int monitorCount = Integer.parseInt((String) conditionInfo.get("NO_OF_MONITORS"));
				if((alertInfo == null) || ((alertInfo != null) && (alertInfo.size() < monitorCount))){
					continue;
				}else{
					toReturn.put("alertMessage", getAlertsFromHashMap(alertInfo, resultMessage).toString());
					toReturn.put("severity", target_severity);
					setCondtionMatched(conditionInfo, haid);
					return toReturn;
				}
			}
			else{
				// Every other rule type needs the bucket size to equal the group's child count. A
				// failed count of -1 never equals a size and so never matches.
				int monitorGroupChildCount = getMGChildCount(haid);
				if(monitorGroupChildCount == alertInfo.size()){
					toReturn.put("alertMessage", getAlertsFromHashMap(alertInfo, resultMessage).toString());
					toReturn.put("severity", target_severity);
					setCondtionMatched(conditionInfo, haid);
					return toReturn;
				}
			}
			
		}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return toReturn;
	}
	
	/**
	 * Counts the group's child mappings. Returns -1 when the query fails or returns no row.
	 */
	private static int getMGChildCount(String haid) {
		ResultSet rs = null;
		PreparedStatement ps = null;
		try	{
			ps = prepareQuery("SELECT COUNT(CHILDID) AS COUNT FROM AM_PARENTCHILDMAPPER WHERE PARENTID=?", haid);
			rs = ps.executeQuery();
			if(rs.next()){
				return rs.getInt("COUNT");
				}
			}catch (Exception e) {
				e.printStackTrace();
			}finally{
				closeQuietly(ps);
			}
		
		return -1;
	}
	
	/**
	 * Clears the flags of all the group's conditions for the same affected attribute, then flags
	 * this one, so getRuleMatched finds only the latest match. A failed update is printed and not
	 * rethrown.
	 */
	private static void setCondtionMatched(final HashMap conditionInfo,final String haid){
		clearRules(haid, (String) conditionInfo.get("ATTRIBUTE_AFFECTED"));
		try {
			executePreparedUpdate("UPDATE AM_HA_RULE_CONDITION_CONFIG SET ISCONDITIONMATCHED=1 WHERE CONDITION_ID=?", (String) conditionInfo.get("CONDITION_ID"));
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Appends an ordered list of every entry's MESSAGE in HashMap iteration order. Each entry must
	 * carry CATEGORY; a missing one throws, which checkRules catches.
	 */
	private static StringBuffer getAlertsFromHashMap(HashMap<String, HashMap> alertInfo, StringBuffer resultMessage){
		Set keys = alertInfo.keySet();
		Iterator iter = keys.iterator();
		resultMessage.append("<ol>");
		while(iter.hasNext()){
			HashMap<String, String> hash = alertInfo.get(iter.next());
			if(hash.get("CATEGORY").equals("17") || hash.get("CATEGORY").equals("18")){
				resultMessage.append("<li>"+hash.get("MESSAGE")+"</li>");
			}else{
				resultMessage.append("<li>"+hash.get("MESSAGE")+"</li>");
			}
		}
		resultMessage.append("</ol>");
		return resultMessage;
	}
	
	
	
	 /**
	  * Returns one map per condition of the group's rule with the given target severity and
	  * affected attribute. Each map carries a SELECTED_MONITORS map built from its CONDITION_ID,
	  * column 2. On SQL failure the list holds whatever rows were read before the failure.
	  */
	 public static ArrayList getRCARules(String resourceID, String severity, String attribute){
		ResultSet result =null;
		PreparedStatement ps = null;
		ArrayList rulesInfo = new ArrayList();
		try{
		ps = prepareQuery("SELECT AM_HA_RULE_CONDITION_CONFIG.RULEID, CONDITION_ID, CONDITION_ATTRIBUTE, CONDITION_SEVERITY, NO_OF_MONITORS, RULE_TYPE, MONITOR_CONDITION, AM_HA_RULE_CONDITION_CONFIG.MESSAGE,AM_HARULE.MESSAGE FROM AM_HA_RULE_CONDITION_CONFIG,AM_HARULE WHERE AM_HARULE.HAID=? AND AM_HARULE.RULEID=AM_HA_RULE_CONDITION_CONFIG.RULEID AND AM_HARULE.TARGET_SEVERITY=? AND AM_HARULE.ATTRIBUTE_AFFECTED=?", resourceID, severity, attribute);
		result = ps.executeQuery();
		while(result.next()){
			ArrayList<String> excludes =new ArrayList<String>();
			excludes.add("SELECTED_MONITORS");
			HashMap temp = DBUtil.getHashMapfromResultSetRow(result, excludes);
			temp.put("SELECTED_MONITORS", (HashMap)getSelectedMOforCondition(result.getString(2)));
			rulesInfo.add(temp);
		}
		}catch (SQLException e) {
			e.printStackTrace();
		}finally{
			closeQuietly(ps);
		}
		return rulesInfo;
	}

	/**
	 * Builds three parallel comma-joined strings, each with a trailing comma; two monitors give
	 * resourceIds like "5,7,". Display names are trimmed to 40 characters. No rows give empty
	 * strings, and a failure before the puts gives an empty map.
	 */
	private static HashMap getSelectedMOforCondition(String conditionId){
		HashMap selectedMOInfo = new HashMap();
		StringBuffer resIds = new StringBuffer();
		StringBuffer resourceNames = new StringBuffer();
		StringBuffer imagePaths = new StringBuffer();
		ResultSet result = null;
		PreparedStatement ps = null;
		try{
		ps = prepareQuery("SELECT RESID,AM_ManagedObject.DISPLAYNAME,AM_ManagedResourceType.IMAGEPATH FROM AM_SELECTEDMONITORS_CONDITION,AM_ManagedObject,AM_ManagedResourceType WHERE CONDITION_ID=? AND AM_SELECTEDMONITORS_CONDITION.RESID=AM_ManagedObject.RESOURCEID AND AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE", conditionId);
		result = ps.executeQuery();
		while(result.next()){
			resIds.append(result.getString(1)+",");
			resourceNames.append(FormatUtil.getTrimmedText(result.getString(2),40)+",");
			imagePaths.append(result.getString(3)+",");
		}
		selectedMOInfo.put("resourceIds", resIds.toString());
		selectedMOInfo.put("resourceNames", resourceNames.toString());
		selectedMOInfo.put("imagePaths", imagePaths.toString());
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeStatement(result);
			closeQuietly(ps);
		}
		return selectedMOInfo;
	}
	
	
	 /**
	  * Maps DOWN, CRITICAL and WARNING to rule IDs. Attribute 1 counts as DOWN whatever its
	  * severity, attribute 2 with severity 1 is CRITICAL, and every other row is WARNING. Later
	  * rows overwrite earlier rows under the same key.
	  */
	 public static HashMap getRuleID(String haid){
		HashMap ruleInfo = new HashMap();
		ResultSet result = null;
		PreparedStatement ps = null;
		try{
			ps = prepareQuery("SELECT RULEID,ATTRIBUTE_AFFECTED,TARGET_SEVERITY FROM AM_HARULE WHERE HAID=?", haid);
			result = ps.executeQuery();
			while(result.next()){
				if(result.getInt("ATTRIBUTE_AFFECTED") ==1){
					ruleInfo.put("DOWN",result.getString("RULEID"));
				}
				else if((result.getInt("ATTRIBUTE_AFFECTED") ==2) && (result.getInt("TARGET_SEVERITY") ==1)){
					ruleInfo.put("CRITICAL",result.getString("RULEID"));
				}
				else{
					ruleInfo.put("WARNING",result.getString("RULEID"));
				}
			}
		}catch (SQLException e) {
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeStatement(result);
			closeQuietly(ps);
		}
		return ruleInfo;
	}

	 /**
	  * Stores one condition under the rule found or created by getRuleID(HashMap), then its
	  * selected monitors, then refreshes the cache. Every value read must be a numeric string
	  * except MONITOR_CONDITION and the monitors. The return value is false in every path.
	  */
	 public static boolean insertIntoRulesTables(final HashMap ruleInfo){
		System.out.println("----------------------Inside insertIntoRulesTables------------------"+ruleInfo);
		PreparedStatement insertSTMT=null;
		
		String group = FormatUtil.getString("am.webclient.gettingstarted.monitorgroup.text");
		if(Constants.isSubGroup((String) ruleInfo.get("HAID"))){
			group =FormatUtil.getString("am.webclient.monitorgroupdetails.subgroup.text");
		}
		
		String severity ="Critical";
		String ruleSeverity ="Critical";
		int condition_attribute = Integer.parseInt((String) ruleInfo.get("CONDITION_ATTRIBUTE"));
		int condition_severity = Integer.parseInt((String) ruleInfo.get("CONDITION_SEVERITY"));
		int attribute_affected = Integer.parseInt((String) ruleInfo.get("ATTRIBUTE_AFFECTED"));
		int target_severity = Integer.parseInt((String) ruleInfo.get("TARGET_SEVERITY"));
		// Label for the condition part of the message: attribute 1 with severity 1 is Down,
		// severity 4 is Warning, and anything else is Critical.
		if(condition_attribute ==1 && condition_severity ==1){
			 severity ="Down";
		}
		else if(condition_severity ==4){
			severity ="Warning";
		}
		else{
			severity ="Critical";
		}
		
		// The same mapping applied to the rule's target, giving the label of the severity the
		// group is set to.
		if(target_severity == 1 && attribute_affected ==1){
			ruleSeverity ="Down";
		}
		else if(target_severity ==4){
			ruleSeverity ="Warning";
		}
		else{
			ruleSeverity ="Critical";
		}
		
		int ruleID = getRuleID(ruleInfo);
		PreparedStatement stmt=null;
		try {
			stmt = AMConnectionPool.getConnection().prepareStatement("INSERT INTO AM_SELECTEDMONITORS_CONDITION VALUES (?,?)");
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
		try {
			int conditionId = DBQueryUtil.getIncrementedID("CONDITION_ID", "AM_HA_RULE_CONDITION_CONFIG");
			insertSTMT = AMConnectionPool.getConnection().prepareStatement("INSERT INTO AM_HA_RULE_CONDITION_CONFIG values (?,?,?,?,?,?,?,?,?)");
			insertSTMT.setInt(1, ruleID);
			insertSTMT.setInt(2, conditionId);
			insertSTMT.setInt(3, Integer.parseInt((String) ruleInfo.get("CONDITION_ATTRIBUTE")));
			insertSTMT.setInt(4, Integer.parseInt((String) ruleInfo.get("CONDITION_SEVERITY")));
			if(ruleInfo.get("NO_OF_MONITORS") !=null){
			insertSTMT.setInt(5, Integer.parseInt((String) ruleInfo.get("NO_OF_MONITORS")));
			}
			else{
				insertSTMT.setInt(5, -1);
			}
			insertSTMT.setInt(6, Integer.parseInt((String) ruleInfo.get("RULE_TYPE")));
			// Boolean(String) gives true only for "true" in any letter case, so MONITOR_CONDITION
			// arrives here as text, not "1".
			insertSTMT.setBoolean(7, new Boolean((String) ruleInfo.get("MONITOR_CONDITION")));
			// The message key follows the rule type: 1 with all-selected, 1 with any-N-selected,
			// -1 for all monitors, and any other type for any N. The arguments are the group
			// label, the target label, the count where used, and the condition label.
			if(Integer.parseInt((String) ruleInfo.get("RULE_TYPE")) == 1){
			if(((String) ruleInfo.get("MONITOR_CONDITION")).equals("true")){
			insertSTMT.setString(8, FormatUtil.getString("am.webclient.rule.selected.text", new Object[]{group,FormatUtil.getString(ruleSeverity),FormatUtil.getString(severity)}));
			}
			else{
				insertSTMT.setString(8,FormatUtil.getString("am.webclient.rule.any.selected.text", new Object[]{group,FormatUtil.getString(ruleSeverity),ruleInfo.get("NO_OF_MONITORS"),FormatUtil.getString(severity)}));
			}
			}
			else if(Integer.parseInt((String) ruleInfo.get("RULE_TYPE")) == -1){
				insertSTMT.setString(8,FormatUtil.getString("am.webclient.rule.all.text",  new Object[]{group,FormatUtil.getString(ruleSeverity),FormatUtil.getString(severity)}));
			}
			else{
				insertSTMT.setString(8,FormatUtil.getString("am.webclient.rule.any.text", new Object[]{group,FormatUtil.getString(ruleSeverity), ruleInfo.get("NO_OF_MONITORS"),FormatUtil.getString(severity)}));
			}
			// ISCONDITIONMATCHED starts at 0; only checkRules raises it.
			insertSTMT.setInt(9, 0);
			insertSTMT.executeUpdate();
			// SELECTED_MONITORS must be a Vector of resource ID strings, and each one is batched
			// with the new condition ID.
			if(ruleInfo.get("SELECTED_MONITORS") != null){
				Vector<String> selectedMonitors = (Vector<String>) ruleInfo.get("SELECTED_MONITORS");
				for(String resIDs : selectedMonitors){
					stmt.setInt(1, conditionId);
					stmt.setString(2, resIDs);
					stmt.addBatch();
				}		
			}
			stmt.executeBatch();
			// Refreshed after the writes so the next processAllRules sees the new condition.
			addRulestoCache((String) ruleInfo.get("HAID"));
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}finally{
			if(stmt != null){
				try {
					stmt.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if(insertSTMT != null){
			try {
				insertSTMT.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
				}
		}
		return false;
		}
	 
	 /**
	  * Returns the TYPE of the attribute, or -1 when the ID is unknown or the query fails.
	  */
	 public static int getAttributeType(String attributeId){
		int result = -1;
		ResultSet rs = null; 
		PreparedStatement ps = null;
		try {
			ps = prepareQuery("Select TYPE from AM_ATTRIBUTES where ATTRIBUTEID=?", attributeId);
			rs = ps.executeQuery();
			if(rs.next()){
				return rs.getInt(1);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
				AMConnectionPool.closeStatement(rs);
				closeQuietly(ps);
		}
		return result;
	}
	
	
	 /**
	  * Returns the first attribute name with that type, or null when there is none or the query
	  * fails.
	  */
	 public static String getAttributeTypeAsString(String attributeType){
		String result = null;
		ResultSet rs = null; 
		PreparedStatement ps = null;
		try {
			ps = prepareQuery("Select ATTRIBUTE from AM_ATTRIBUTES where TYPE=?", attributeType);
			rs = ps.executeQuery();
			if(rs.next()){
				return rs.getString(1);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
				AMConnectionPool.closeStatement(rs);
				closeQuietly(ps);
		}
		return result;
	}
					 
	 /**
	  * Returns the rule for this group, affected attribute and target severity, creating the rule
	  * with a placeholder message if none exists. The three values are parsed to int before they
	  * are concatenated into the SQL, so non-numeric input throws NumberFormatException. A failed
	  * lookup returns -1, while a failed insert still returns the newly reserved ID.
	  */
	 public static int getRuleID(HashMap<String, String> ruleInfo){
		ResultSet result = null;
		PreparedStatement insertSTMT = null;
		int haid = Integer.parseInt(ruleInfo.get("HAID"));
		int attribute = Integer.parseInt(ruleInfo.get("ATTRIBUTE_AFFECTED"));
		int severity = Integer.parseInt(ruleInfo.get("TARGET_SEVERITY"));
		int ruleID =-1;
		try{
			result = AMConnectionPool.executeQueryStmt("SELECT RULEID FROM AM_HARULE WHERE HAID="+haid+" AND ATTRIBUTE_AFFECTED="+attribute+" AND TARGET_SEVERITY="+severity);
			if(result.next()){
				return result.getInt("RULEID");
			}
			else{
				// no rule yet for this group, attribute and severity: create one
				try{
					ruleID = DBQueryUtil.getIncrementedID("RULEID", "AM_HARULE");
					insertSTMT = AMConnectionPool.getConnection().prepareStatement("insert into AM_HARULE values (?,?,?,?,?)");
					insertSTMT.setInt(1, ruleID);
					insertSTMT.setInt(2, haid);
					insertSTMT.setInt(3,Integer.parseInt(ruleInfo.get("ATTRIBUTE_AFFECTED")));
					insertSTMT.setInt(4,Integer.parseInt(ruleInfo.get("TARGET_SEVERITY")));
					insertSTMT.setString(5, "Message for RuleID "+ruleID);
					insertSTMT.executeUpdate();
				}catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}catch(SQLException e){
			e.printStackTrace();
			}finally{
				try {
					if(result != null){
					AMConnectionPool.closeStatement(result);
					}
					if(insertSTMT != null){
					insertSTMT.close();
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		return ruleID;
		}
	 
	 /**
	  * Deletes in dependent-first order: selected monitors of each condition, then the conditions
	  * of the matching rules, then the rules themselves. The result is true in every path,
	  * including after an SQL failure.
	  */
	 public static boolean deleteExistingRules(String haid, int attributeAffected){
		 ResultSet result =null;
		 try {
			ArrayList<String> conditionIDs = new ArrayList<String>();
			PreparedStatement ps = prepareQuery("SELECT CONDITION_ID FROM AM_HA_RULE_CONDITION_CONFIG,AM_HARULE WHERE AM_HARULE.HAID=? AND AM_HARULE.ATTRIBUTE_AFFECTED=? AND AM_HARULE.RULEID=AM_HA_RULE_CONDITION_CONFIG.RULEID", haid, attributeAffected);
			try {
				result = ps.executeQuery();
				while(result.next()){
					conditionIDs.add(result.getString(1));
				}
			} finally {
				closeQuietly(ps);
			}
			for(String conditionId : conditionIDs){
				executePreparedUpdate("DELETE FROM AM_SELECTEDMONITORS_CONDITION WHERE CONDITION_ID=?", conditionId);
			}
			// Example: rule IDs 4 and 9 give "RULEID in (4,9)".
			AMConnectionPool.executeUpdateStmt("DELETE FROM AM_HA_RULE_CONDITION_CONFIG WHERE "+formatVector("RULEID", getRuleIDsforHAID(haid,attributeAffected)));
			executePreparedUpdate("DELETE FROM AM_HARULE WHERE HAID=? AND ATTRIBUTE_AFFECTED=?", haid, attributeAffected);
		} catch (SQLException e) {
			e.printStackTrace();
			return true;
		}finally{
			AMConnectionPool.closeStatement(result);
		}
		return true;
	}
	 
	 /**
	  * Returns rule IDs as strings, or an empty Vector if the query fails.
	  */
	 public static Vector getRuleIDsforHAID(String haid, int attributeaffected){
		 Vector ruleIDs = new Vector();
		 ResultSet result =null;
		 try {
			PreparedStatement ps = prepareQuery("SELECT RULEID FROM AM_HARULE WHERE HAID=? AND ATTRIBUTE_AFFECTED=?", haid, attributeaffected);
			try {
				result = ps.executeQuery();
				while(result.next()){
				ruleIDs.add(result.getString(1));
				}
			} finally {
				closeQuietly(ps);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return ruleIDs; 
	}
	
	 /**
	  * Builds a SQL IN clause from the elements' string forms, closing the parenthesis after the
	  * last one. Example: [4,9] gives "RULEID in (4," and then "9)".
	  */
	 public static String formatVector(String column, Vector v){
		 StringBuffer sb = new StringBuffer(column+" in (");
		 if(v.size()>0){
			 for(int i=0; i < v.size(); i++){
				 if((i+1)== v.size()){
					 sb.append(v.get(i)+")");
				 }
				 else{
					 sb.append(v.get(i)+",");
				 }
			 }
		 }
		 else{
			 // empty list: use an ID that matches nothing
			 sb.append("-10)");
		 }
		return sb.toString(); 
	}
	 
	 
	 /**
	  * Creates one default rule for each severity, then caches the group's rules. Returns false
	  * only if something throws out of insertIntoTable or the cache refresh.
	  */
	 public static boolean insertDefaultRules(final int haid, final boolean isSubGroup){
		 try {
			String severity[] = {"Down","Critical","Warning"} ;
			insertIntoTable(haid, severity, isSubGroup);
			addRulestoCache(haid + "");
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		 return true;
	 }

	 /**
	  * Attribute 17 creates the Down default, and 18 creates the Critical and Warning defaults.
	  * Any other attribute only refreshes the cache.
	  */
	 public static boolean insertDefaultRules(final int haid, final int attributeId, final boolean isSubGroup){
		try {
			if(attributeId == 17){
				String severity[] = {"Down"} ;
				insertIntoTable(haid, severity, isSubGroup);
			}
			if(attributeId == 18){
				String severity[] = {"Critical", "Warning"} ;
				insertIntoTable(haid, severity, isSubGroup);
			}
			addRulestoCache(haid + "");
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		 return true;
	 }
	 
	 /**
	  * For each label it reserves new rule and condition IDs and inserts a rule plus one any-N
	  * condition with N 1 and matching attribute and severity. Each default therefore fires when
	  * any single child is in that state. An SQL failure stops the remaining labels, and rows
	  * already inserted stay.
	  */
	 public static void insertIntoTable(final int haid, final String[] severity, final boolean isSubGroup){
		 PreparedStatement insertSTMT=null;
		 String group = FormatUtil.getString("am.webclient.common.util.MGSTR");
			if(isSubGroup){
				group =FormatUtil.getString("am.webclient.monitorgroupdetails.subgroup.text");
			}
		 try {
			    insertSTMT = AMConnectionPool.getConnection().prepareStatement("insert into AM_HA_RULE_CONDITION_CONFIG values (?,?,?,?,?,?,?,?,?)");
			    for(int i=0; i< severity.length; i++){
			    	String severityType = severity[i];
			    	int ruleID = DBQueryUtil.getIncrementedID("RULEID", "AM_HARULE");
			    	int conditionID = DBQueryUtil.getIncrementedID("CONDITION_ID", "AM_HA_RULE_CONDITION_CONFIG");
			    	// Down maps to attribute 1 with severity 1, Critical to attribute 2 with
			    	// severity 1, and Warning to attribute 2 with severity 4.
			    	int attributeType =1;
			    	int alertSeverity =1;
			    	if(!severityType.equals("Down")){
			    		attributeType=2;
			    	}
			    	if(severityType.equals("Warning")){
			    		alertSeverity=4;
			    	}
			    	String ruleMessage = FormatUtil.getString("am.webclient.rule.any.text", new Object[]{group,FormatUtil.getString(severityType), "1",FormatUtil.getString(severityType)});
			    	AMConnectionPool.executeUpdateStmt("INSERT INTO AM_HARULE (RULEID,HAID,ATTRIBUTE_AFFECTED,TARGET_SEVERITY) VALUES ("+ruleID+","+haid+","+attributeType+","+alertSeverity+")");
			    	insertSTMT.setInt(1, ruleID);
			    	insertSTMT.setInt(2,conditionID);
			    	insertSTMT.setInt(3,attributeType);
			    	insertSTMT.setInt(4, alertSeverity);
			    	insertSTMT.setInt(5, 1);
			    	// RULE_TYPE 0 selects the any-N branch of checkRules, and MONITOR_CONDITION 0
			    	// disables the all-selected test.
			    	insertSTMT.setInt(6, 0);
			    	insertSTMT.setInt(7, 0);
			    	insertSTMT.setString(8, ruleMessage);
			    	insertSTMT.setInt(9, 0);
			    	insertSTMT.executeUpdate();
			    }
		} catch (SQLException e1) {
			e1.printStackTrace();
		}finally{
			if(insertSTMT!=null){
				try {
					insertSTMT.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
	 }
	 
	 /**
	  * Returns the message of the group's flagged condition for the attribute. Without a flagged
	  * condition, or when the query fails, it returns the localised no-rule text.
	  */
	 public static String getRuleMatched(String haid, String attributeType){
		 ResultSet result1 = null;
		 PreparedStatement ps = null;
		 try {
			ps = prepareQuery("SELECT AM_HA_RULE_CONDITION_CONFIG.MESSAGE AS MESSAGE FROM AM_HARULE,AM_HA_RULE_CONDITION_CONFIG WHERE AM_HARULE.HAID=? AND AM_HARULE.ATTRIBUTE_AFFECTED=? AND AM_HARULE.RULEID=AM_HA_RULE_CONDITION_CONFIG.RULEID AND AM_HA_RULE_CONDITION_CONFIG.ISCONDITIONMATCHED=1", haid, attributeType);
			result1 = ps.executeQuery();
			 if(result1.next()){
				 return result1.getString("MESSAGE");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeStatement(result1);
			closeQuietly(ps);
		}
		return FormatUtil.getString("am.fault.norule.matched");
	 }
	 
	 /**
	  * Resets the match flags of the group's conditions for one affected attribute. MySQL needs
	  * the multi-table UPDATE form; other databases get the UPDATE ... FROM form.
	  */
	 public static void clearRules(String haid, String attributeAffected){
		 try {
			if(DBQueryUtil.getDBType().equals("mysql")){
			 executePreparedUpdate("update AM_HA_RULE_CONDITION_CONFIG,AM_HARULE set AM_HA_RULE_CONDITION_CONFIG.ISCONDITIONMATCHED=0 where AM_HARULE.HAID=? AND AM_HARULE.ATTRIBUTE_AFFECTED=? AND AM_HARULE.RULEID=AM_HA_RULE_CONDITION_CONFIG.RULEID", haid, attributeAffected);
			 }else{
				 executePreparedUpdate("update AM_HA_RULE_CONDITION_CONFIG set ISCONDITIONMATCHED=0 from AM_HARULE where AM_HARULE.HAID=? AND AM_HARULE.ATTRIBUTE_AFFECTED=? AND AM_HARULE.RULEID=AM_HA_RULE_CONDITION_CONFIG.RULEID", haid, attributeAffected);
			 }
		} catch (Exception e) {
			e.printStackTrace();
		}
	 }
	 
	 /**
	  * Same reset across every rule of the group, whatever the attribute.
	  */
	 public static void clearRules(String haid){
		 try {
			if(DBQueryUtil.getDBType().equals("mysql")){
				 executePreparedUpdate("update AM_HA_RULE_CONDITION_CONFIG,AM_HARULE set AM_HA_RULE_CONDITION_CONFIG.ISCONDITIONMATCHED=0 where AM_HARULE.HAID=?  AND AM_HARULE.RULEID=AM_HA_RULE_CONDITION_CONFIG.RULEID", haid);
				 }else{
					 executePreparedUpdate("update AM_HA_RULE_CONDITION_CONFIG set ISCONDITIONMATCHED=0 from AM_HARULE where AM_HARULE.HAID=?  AND AM_HARULE.RULEID=AM_HA_RULE_CONDITION_CONFIG.RULEID", haid);
				 }
		} catch (Exception e) {
			e.printStackTrace();
		}
	 }
	 
	 /**
	  * For each child monitor and each attribute of type 1 or 2 for its resource type, fetches the
	  * latest event keyed by resource and attribute ID, for example "1001_17". Children without an
	  * event are skipped. The attribute type is copied in as TYPE for getMonitorGroupInfo to sort
	  * on.
	  */
	 private static ArrayList getAllChildEventsOfMG(String haid){
			ResultSet result = null;
			PreparedStatement ps = null;
			ArrayList MGAlertInfo = new ArrayList();
			try {
				ps = prepareQuery("SELECT AM_ManagedObject.DISPLAYNAME,AM_ManagedObject.RESOURCEID,AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.TYPE FROM AM_ManagedObject,AM_PARENTCHILDMAPPER,AM_ATTRIBUTES WHERE AM_PARENTCHILDMAPPER.PARENTID=? AND AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID AND AM_ATTRIBUTES.RESOURCETYPE =AM_ManagedObject.TYPE AND AM_ATTRIBUTES.TYPE IN (1,2)", haid);
				result = ps.executeQuery();
				while(result.next())
				{
					HashMap<String, String> entityInfo = FaultUtil.getLatestEvent(result.getString("RESOURCEID")+"_"+result.getString("ATTRIBUTEID"));
				if(entityInfo != null)
				{
				entityInfo.put("DISPLAYNAME", result.getString("DISPLAYNAME"));
				entityInfo.put("TYPE",result.getString("TYPE"));
				MGAlertInfo.add(entityInfo);
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeStatement(result);
			closeQuietly(ps);
		}
			System.out.println("MG Alert Info------>"+Thread.currentThread()+ "###########"+MGAlertInfo);
		return MGAlertInfo;
	}
	 /**
	  * Binds the parameters in order starting at index 1. The caller owns the returned statement
	  * and must close it.
	  */
	 private static PreparedStatement prepareQuery(String query, Object... params) throws SQLException {
		 PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement(query);
		 for(int i=0; i < params.length; i++){
			 // Ids come as text: PostgreSQL takes them untyped, to compare with the column's type.
			 if (params[i] instanceof String && com.adventnet.appmanager.db.DBQueryUtil.isPgsql()) {
				 ps.setObject(i+1, params[i], java.sql.Types.OTHER);
			 } else {
				 ps.setObject(i+1, params[i]);
			 }
		 }
		 return ps;
	 }

	 /**
	  * Closes the statement even when the update throws, and returns the affected row count.
	  */
	 private static int executePreparedUpdate(String query, Object... params) throws SQLException {
		 PreparedStatement ps = prepareQuery(query, params);
		 try {
			 return ps.executeUpdate();
		 } finally {
			 ps.close();
		 }
	 }

	 /**
	  * Close errors are printed and swallowed, so cleanup in finally blocks never replaces the
	  * original exception.
	  */
	 private static void closeQuietly(Statement stmt){
		 if(stmt != null){
			 try {
				 stmt.close();
			 } catch (SQLException e) {
				 e.printStackTrace();
			 }
		 }
	 }

	 public static void main(String args[]){
	 }
}
