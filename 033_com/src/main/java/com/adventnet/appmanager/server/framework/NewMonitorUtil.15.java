package com.adventnet.appmanager.server.framework;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.util.AppManagerUtil;
import com.adventnet.appmanager.util.DBUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 *
 * This class implements the basic functions that can be performed on a new monitor type
 *
 */

public class NewMonitorUtil {
	
	public static String getPortNameForConfType(String resourceType){
		ArrayList<Properties> resourceTypeProps = ConfMonitorConfiguration.getInstance().getNewMonitorArguments(resourceType);
		
		if(resourceTypeProps != null){
			for(Properties props : resourceTypeProps){
				
				String name = props.getProperty("Name");
				// The configured name is returned with its original case. Only "port" or "port
				// no", in any case, matches. When the type has no arguments, the result is null.
				if("port".equals(name.toLowerCase()) || "port no".equalsIgnoreCase(name.toLowerCase())){
					return name;
				}
			}
		}
		return null;
	}

	public static ArrayList getListOfTablesToAlter(String monitorType, String tName){
		ArrayList tablesList = new ArrayList();
		try{
			ArrayList monTypesDaily = ConfMonitorConfiguration.getInstance().getMonitorTypesDaily();
			// Types in the daily list get timeunits 0 through 7 with periodicity 2, which is eight
			// tables. Other types get timeunits 0 and 1 with periodicity 1, which is two tables.
			int dcTablePeriod = ((monTypesDaily != null) && (monTypesDaily.contains(monitorType))? 7:1);
			int periodicity = ((monTypesDaily != null) && (monTypesDaily.contains(monitorType))? 2:1);
			String tableName = null;
			for( long timeunit = 0; timeunit <= dcTablePeriod; timeunit++ ){
				// A null or blank tName selects the scalar tables. Otherwise the tabular tables
				// for that name are used.
				if(tName == null || tName.trim().equals("")){
					tableName = ConfMonitorUtil.getInstance().getScalarTableName( timeunit, monitorType, periodicity );
				}
				else{
					tableName = ConfMonitorUtil.getInstance().getTabularTableName( timeunit, monitorType, tName, periodicity );
				}
				tablesList.add(tableName);
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return tablesList;
	}
	
	public static int getResourceIdforResourceName(String type, String resourcename){
		
		PreparedStatement ps = null;
		ResultSet rs = null;
		// -1 means no matching row or a failed query. When several rows match, only the first one
		// counts.
		int resourceid = -1;
		try{
		
			String qry = "select resourceid from AM_ManagedObject where type=? and resourcename=?";
			ps = AMConnectionPool.getPreparedStatement(qry);
			ps.setString(1, type);
			ps.setString(2, resourcename);
			rs = AMConnectionPool.executeQuery(ps);
			if(rs.next()){
				resourceid = rs.getInt(1);
			}
		}catch(Exception exc){
			exc.printStackTrace();
		}finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		
		return resourceid;
	}

	
	public static void updateAttributesTables(String type, ArrayList oldAtts_list, Hashtable oldAtts){
		
		try{
			Enumeration en_new = oldAtts.keys();
			
			ArrayList str_list = new ArrayList();
			ArrayList num_list = new ArrayList();
			ArrayList str_id_list = new ArrayList();
			ArrayList num_id_list = new ArrayList();
			ArrayList str_list_disp = new ArrayList();
			ArrayList num_list_disp = new ArrayList();
			ArrayList config_id_list = new ArrayList();
			ArrayList num_units = new ArrayList();
			ArrayList str_units = new ArrayList();
			ArrayList str_list_shortname = new ArrayList();
			ArrayList num_list_shortname = new ArrayList();
			
			ArrayList addArchival = new ArrayList();
			
			ArrayList alterAndAddStringAttributes = new ArrayList();
			ArrayList alterAndAddNumericAttributes = new ArrayList();
			
			while(en_new.hasMoreElements()){
				try{
					String element = (String)en_new.nextElement();
					Properties props = (Properties)oldAtts.get(element);
					
					if(!oldAtts_list.contains(element)){
						// TYPE 0 and 6 go to the numeric lists, and every other TYPE goes to the
						// string lists. TYPE 5 and 6 are also recorded as config attributes.
						if(props.getProperty("TYPE").equals("0") || props.getProperty("TYPE").equals("6")){
							num_list.add(element);
							num_list_disp.add(props.getProperty("DISPLAYNAME"));
							num_units.add(props.getProperty("UNITS"));
							num_id_list.add(props.getProperty("ATTRIBUTEID"));
							num_list_shortname.add(props.getProperty("SHORTNAME"));
							
							if(props.getProperty("TYPE").equals("0")){
								alterAndAddNumericAttributes.add(element);
							}
						}else{
							str_list.add(element);
							str_list_disp.add(props.getProperty("DISPLAYNAME"));
							str_id_list.add(props.getProperty("ATTRIBUTEID"));
							str_list_shortname.add(props.getProperty("SHORTNAME"));
							
							if(props.getProperty("TYPE").equals("3")){
								alterAndAddStringAttributes.add(element);
							}
						}
						
						if(props.getProperty("TYPE").equals("5")|| props.getProperty("TYPE").equals("6")){
							config_id_list.add(props.getProperty("ATTRIBUTEID"));
						}
						
						if(props.getProperty("REPORTS").equals("1")){
							addArchival.add(element);
						}
					}
					else{
						// Attributes already present are only checked for archival, where REPORTS
						// "1" adds them.
						if(props.getProperty("REPORTS").equals("1")){
							addArchival.add(element);
						}
					}
				}
				catch(Exception exc){
					exc.printStackTrace();
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}

	public static long getPollingInterval(String resourceid){
		int pi = 300;
		try{
			pi = getPollingIntervalInSec(resourceid);			
		}catch(Exception exc){
			exc.printStackTrace();
		}
		// Milliseconds are returned, and the default of 300 seconds gives 300000. The product is
		// computed in int before it is widened to long.
		return pi * 1000;
	}
	
	public static int getPollingIntervalInSec(String resourceid){
		// 300 seconds is returned when there is no row, the id is null or not numeric, or the
		// query fails.
		int pi = 300;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try{
			String poll_interval_qry = "select pollinterval from AM_ScriptArgs where resourceid=?";
			ps = AMConnectionPool.getPreparedStatement(poll_interval_qry);
			ps.setLong(1, Long.parseLong(resourceid.trim()));
			rs = AMConnectionPool.executeQuery(ps);
			if(rs.next()){
				pi = rs.getInt(1);
			}
		}catch(Exception exc){
			exc.printStackTrace();
		}finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return pi;
	}
	

	public static int getMonitorPollingIntervalInSec(String resourceid){
		int pi = 300;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try{
			// This reads the polling interval of the parent of the given child id, not of the id
			// itself.
			String poll_interval_qry = "select pollinterval from AM_ScriptArgs s join AM_PARENTCHILDMAPPER p on s.resourceid=p.PARENTID and p.CHILDID=?";
			ps = AMConnectionPool.getPreparedStatement(poll_interval_qry);
			ps.setLong(1, Long.parseLong(resourceid.trim()));
			rs = AMConnectionPool.executeQuery(ps);
			if(rs.next()){
				pi = rs.getInt(1);
			}
		}catch(Exception exc){
			exc.printStackTrace();
		}finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return pi;
	}


	/**
	 * Usage is to update the dataType of the attributes depending on the elements present in the <br>
	 * configuration file. <br>
	 */
	public static void updateDataType(String monitorType){
		ConfMonitorUtil.updateDataType(monitorType);
	}
	
	public static void doActivitiesWhenConfigurationChanged(Properties argsProps){
		doActivitiesWhenConfigurationChanged(argsProps, false);
	}

	/*
	 * Removes the alarms of not supported attributes for the monitor instance and for the instances of its child types,
	 * when the monitor type has argument to attribute mapping configured
	 */
	public static void doActivitiesWhenConfigurationChanged(Properties argsProps, boolean fromEditMonitorPage)
	{
		try{
			String resourceType = argsProps.getProperty("montype");
			String resourceId = argsProps.getProperty("resourceid");
			boolean isRemoveAlarmEnabled = NewMonitorUtil.isRemoveAlarmsForNotSupportedAttrbEnabled(resourceType);
			AMLog.debug("NewMonitorUtil.doActivitiesWhenConfigurationChanged():   resourceId::::"+resourceId+"   isRemoveAlarmEnabled::::"+isRemoveAlarmEnabled);
			if(isRemoveAlarmEnabled){
				// The parent monitor is handled first. Then every instance of each comma-separated
				// child type is handled whose own mapping enables alarm removal.
				NewMonitorUtil.removeAlarmsForNotSupportedAttrb(argsProps, fromEditMonitorPage); 
			}
			if(ConfMonitorConfiguration.getInstance().getChildType(resourceType)!= null) {
				AMLog.debug("Child Types : " + ConfMonitorConfiguration.getInstance().getChildType(resourceType));
				StringTokenizer st = new StringTokenizer(ConfMonitorConfiguration.getInstance().getChildType(resourceType),",");
				String childType = "";
				Properties childProps = null;
				while(st.hasMoreTokens()) {
					childType = st.nextToken();
					isRemoveAlarmEnabled = NewMonitorUtil.isRemoveAlarmsForNotSupportedAttrbEnabled(childType);
					AMLog.debug("NewMonitorUtil.doActivitiesWhenConfigurationChanged():  isRemoveAlarmEnabled::::"+isRemoveAlarmEnabled);
					if(isRemoveAlarmEnabled) {
						childProps = new Properties();
						ArrayList<String> childResIds = getResourceIds(childType);
						AMLog.debug("Child resoureids : " + childResIds );
						for(int i =0; i < childResIds.size(); i++) {
							AMLog.debug("NewMonitorUtil.doActivitiesWhenConfigurationChanged():   resourceId::::"+childResIds.get(i)+"   isRemoveAlarmEnabled::::"+isRemoveAlarmEnabled);
							// A single childProps is reused, and both keys are overwritten before
							// each call.
							childProps.setProperty("childType", childType);
							childProps.setProperty("childId", childResIds.get(i));
							NewMonitorUtil.removeAlarmsForNotSupportedAttrb(argsProps, fromEditMonitorPage, childProps); 
						}
					}
				}
			}
		}catch(Throwable t){
			t.printStackTrace();
		}
	}
	
	public static void removeAlarmsForNotSupportedAttrb(Properties argsProps, boolean fromEditMonitorPage){
		removeAlarmsForNotSupportedAttrb(argsProps, fromEditMonitorPage, null);
	}

	/**
	 * Deletes the alerts of the attributes not supported by the configured arguments
	 * and applies RCA afterwards unless applyRCA is set to false
	 */
	public static void removeAlarmsForNotSupportedAttrb(Properties argsProps, boolean fromEditMonitorPage, Properties childProps)
	{
		try{
			boolean applyRCA = true;
			ArrayList entitysList = new ArrayList();
			String resourceType = argsProps.getProperty("montype");
			String resourceId = argsProps.getProperty("resourceid");
			
			// A non-empty childProps replaces both the type and the id, so the child instance is
			// handled instead of the parent monitor.
			if(childProps != null && !childProps.isEmpty()) {
				resourceType = childProps.getProperty("childType");
				resourceId = childProps.getProperty("childId");
			}
			
			String healthAttrbId = AMAttributesCache.getHealthId(resourceType);
			// Without any attribute mapping for the type, nothing is computed and no alerts are
			// touched.
			HashMap notSupportedAttrbList = getNotSupportedAttributesList(argsProps, fromEditMonitorPage, childProps);
			if(notSupportedAttrbList == null || notSupportedAttrbList.size() == 0){return;}
			AMLog.debug("NewMonitorUtil.removeAlarmsForNotSupportedAttrb():   resourceId::::"+resourceId+"   notSupportedAttrbList::::"+notSupportedAttrbList);
			
			// Only the exact text "false" disables RCA. A missing or any other value keeps it on.
			if(argsProps.getProperty("applyRCA")!=null && argsProps.getProperty("applyRCA").equals("false")){
				applyRCA = false;
			}
			
			ArrayList al = new ArrayList();
			HashMap typeVsResourceId = new HashMap();
			
			al.add(resourceId);
			typeVsResourceId.put("SCALAR",al);
			
			// SCALAR always maps to the monitor's own id. Ids for other MO types are looked up
			// only when more than one type is listed, so with a single key only a SCALAR entry
			// yields entities.
			if(notSupportedAttrbList.size() > 1){
				String[] moTypes =(String[])notSupportedAttrbList.keySet().toArray(new String[0]);
				HashMap h1 = AppManagerUtil.getResourceIdsForMoTypes(resourceType, moTypes);
				typeVsResourceId.putAll(h1);
			}
			
			AMLog.debug("NewMonitorUtil.removeAlarmsForNotSupportedAttrb():   resourceId::::"+resourceId+"   typeVsResourceId::::"+typeVsResourceId);
			Iterator itr1 = notSupportedAttrbList.keySet().iterator();
			while(itr1.hasNext())
			{
				String moType = (String)itr1.next();
				ArrayList attributeList = (ArrayList)notSupportedAttrbList.get(moType);
				ArrayList resourceIdList = (ArrayList)typeVsResourceId.get(moType);
				// Entities take the form "<resourceId>_<attributeId>", one per resource and
				// attribute pair. For example, ids 10 and 11 with attributes 200 and 201 give four
				// entities.
				formEntityToClearAlarm(resourceIdList, attributeList, entitysList);
			}
			
			if(entitysList == null || entitysList.size() == 0){return;}
			for(int i=0;i<entitysList.size();i++){
				String entity = (String)entitysList.get(i);
				FaultUtil.deleteAlertsForEntity(entity);
			}
			if(applyRCA){
				// RCA runs once for the monitor or child id against its type's health attribute,
				// and only after every alert has been deleted.
				new AMRCAnalyser().applyRCA(Integer.parseInt(resourceId), Integer.parseInt(healthAttrbId), System.currentTimeMillis());
			}
		}catch(Throwable t){
			t.printStackTrace();
		}
	}

	public static HashMap getNotSupportedAttributesList(Properties argsProps, boolean fromEditMonitorPage){
		return getNotSupportedAttributesList(argsProps, fromEditMonitorPage, null);
	}

	public static HashMap getNotSupportedAttributesList(Properties argsProps, boolean fromEditMonitorPage, Properties childProps)
	{
		HashMap attributeList = new HashMap();
		try{
			
			String resourceType = argsProps.getProperty("montype");
			String resourceId = argsProps.getProperty("resourceid");
			if(childProps != null && !(childProps.isEmpty())) {
				resourceType = childProps.getProperty("childType");
				resourceId = childProps.getProperty("childId");
			}
			Properties mappingDetails = ConfMonitorConfiguration.getInstance().getArgumentUsedForAttributeMapping(resourceType);
			if(mappingDetails == null || mappingDetails.size() == 0){return attributeList;}
			
			String action = (String)mappingDetails.get("Action");
			String delimiter = (String)mappingDetails.get("Delimiter");
			
			HashMap notSupportedAttrbDetails = ConfMonitorConfiguration.getInstance().getArgumentVsNotSupportedAttrbMapping(resourceType);
			if(notSupportedAttrbDetails == null || notSupportedAttrbDetails.size() == 0){return attributeList;}
			
			// Outside the edit page, the stored arguments are merged into the caller's argsProps,
			// overwriting same-named keys. On the edit page the submitted values are kept and
			// compared with the stored ones instead.
			Properties configProps = getArgsasProps(resourceType,resourceId, false);
			if(!fromEditMonitorPage){
				argsProps.putAll(configProps);
			}
			
			Iterator argsItr = notSupportedAttrbDetails.keySet().iterator();
			while(argsItr.hasNext())
			{
				String mappingArguments = (String)argsItr.next();
				AMLog.debug("NewMonitorUtil.getNotSupportedAttributeList():   resourceId::::"+resourceId+"   mappingArguments::::"+mappingArguments);
				if(fromEditMonitorPage){
					// On the edit page, a mapping whose argument values are unchanged is skipped,
					// so its alarms stay.
					boolean updated = checkIfArgumentsUpdated(resourceType, resourceId, mappingArguments, delimiter, argsProps, configProps);
					if(!updated){continue;}
				}
				ArrayList tagNameUsedList = new ArrayList();
				// The mapping key names several arguments joined by the delimiter. Their
				// comma-separated values are combined into every tag name. For example, with key
				// "os|ver", delimiter "|", os="a,b" and ver="1", the tags are "a|1" and "b|1".
				StringTokenizer tokens = new StringTokenizer(mappingArguments, delimiter);
				String argumentName = "";
				String argumentValue = "";
				while(tokens.hasMoreTokens()){
					argumentName = tokens.nextToken();
					argumentValue = argsProps.getProperty(argumentName);
					tagNameUsedList = formTagNameUsed(tagNameUsedList, argumentValue, delimiter);
				}
				HashMap attrbDetailsForThisArgs = (HashMap)notSupportedAttrbDetails.get(mappingArguments);
				if(attrbDetailsForThisArgs == null || attrbDetailsForThisArgs.size() == 0){continue;}
				
				for(int j=0; j<tagNameUsedList.size(); j++)
				{
					String tagNameUsed = (String)tagNameUsedList.get(j);
					AMLog.debug("NewMonitorUtil.getNotSupportedAttributeList():   resourceId::::"+resourceId+"   tagNameUsed::::"+tagNameUsed);
					HashMap result = (HashMap)attrbDetailsForThisArgs.get(tagNameUsed);
					if(result == null || result.size() == 0){continue;}
					AMLog.debug("NewMonitorUtil.getNotSupportedAttributeList():   resourceId::::"+resourceId+"   result::::"+result);
					Iterator itr = result.keySet().iterator();
					while(itr.hasNext())
					{
						String type = (String)itr.next();
						ArrayList al = (ArrayList)result.get(type);
						ArrayList existsList = (ArrayList) attributeList.get(type);
						// Attributes of the same MO type from different tags are merged, and
						// duplicates are dropped.
						if(existsList != null && existsList.size() > 0){
							existsList.addAll(al);
							existsList = removeDuplicatesAttribute(existsList);
						}else{
							existsList=al;
						}
						attributeList.put(type,existsList);
					}
	
				}
			}
		}catch(Throwable t){
			t.printStackTrace();
		}
		return attributeList;
	}

	
	private static void formEntityToClearAlarm(ArrayList resourceIdList, ArrayList attributeList, ArrayList entitysList){
		
		try{
			if(resourceIdList == null || resourceIdList.size() == 0){return;}
			for(int i=0;i < resourceIdList.size();i++){
				String resId = (String)resourceIdList.get(i);
				for(int j=0;j<attributeList.size();j++){
					String attrbId = (String)attributeList.get(j);
					entitysList.add(resId+"_"+attrbId);
				}
			}
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	
	public static boolean isListingOnlySupportedAttrbEnabled(String resourceType){
		try{
			Properties mappingDetails = ConfMonitorConfiguration.getInstance().getArgumentUsedForAttributeMapping(resourceType);
			if(mappingDetails == null || mappingDetails.size() == 0){return false;}
		
			String action = (String)mappingDetails.get("Action");
			// This is a substring match, so Action may carry several action names at once. Any
			// lookup failure reads as disabled.
			if(action == null || action.indexOf("LIST_SUPPORTED_ATTRIBUTES") == -1){return false;}
		}catch(Throwable t){
			t.printStackTrace();
			return false;
		}
		return true;
	}
	
	
	public static boolean isRemoveAlarmsForNotSupportedAttrbEnabled(String resourceType){
		try{
			Properties mappingDetails = ConfMonitorConfiguration.getInstance().getArgumentUsedForAttributeMapping(resourceType);
			if(mappingDetails == null || mappingDetails.size() == 0){return false;}
		
			String action = (String)mappingDetails.get("Action");
			// This is a substring match on Action, as in isListingOnlySupportedAttrbEnabled. Any
			// failure reads as disabled.
			if(action == null || action.indexOf("REMOVE_ALARM") == -1){return false;}
		}catch(Throwable t){
			t.printStackTrace();
			return false;
		}
		return true;
	}


	private static ArrayList removeDuplicatesAttribute(ArrayList list)
	{
		ArrayList resultList = new ArrayList();
		try{
			for(int i = 0; i < list.size(); i++){
				String attrbId = (String)list.get(i);
				if(!resultList.contains(attrbId)){
					resultList.add(attrbId);
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		// Keeps the first occurrence of each id in order. An empty result returns the input list
		// unchanged.
		if(resultList.size() == 0){return list;}
		return resultList;
	}
	
	
	/**
	 * The first argument's values start the list. Each later argument multiplies it, appending the
	 * delimiter and each of its values to every existing tag.
	 */
	private static ArrayList formTagNameUsed(ArrayList tagNameUsedList, String argumentValue, String delimiter)
	{
		ArrayList resultList = new ArrayList();
		try{
			if(tagNameUsedList.size() == 0){
				StringTokenizer tokenObj = new StringTokenizer(argumentValue, ",");
				while(tokenObj.hasMoreTokens()){
					resultList.add(tokenObj.nextToken());
				}
			}else{
				for(int i=0; i<tagNameUsedList.size(); i++){
					String eachTag = (String)tagNameUsedList.get(i);
					StringTokenizer tokenObj = new StringTokenizer(argumentValue, ",");
					while(tokenObj.hasMoreTokens()){
						String value = tokenObj.nextToken();
						resultList.add(eachTag+delimiter+value);
					}
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return resultList;
	}
	
	
	private static boolean checkIfArgumentsUpdated(String resourceType, String resourceId, String mappingArguments, String delimiter, Properties currProps, Properties prevProps)
	{
		// Any failure while comparing counts as updated, so the mapping is still processed.
		boolean updated = true;
		try{
			StringBuilder prevConfiguarion = new StringBuilder();
			StringBuilder currConfiguarion = new StringBuilder();
			StringTokenizer tokens = new StringTokenizer(mappingArguments, delimiter);
			String argName = "";
			while(tokens.hasMoreTokens()){
				argName = tokens.nextToken();
				String prevValue = prevProps.getProperty(argName);
				String currValue = currProps.getProperty(argName);
				// Each value is followed by the delimiter, and a missing value appends the text
				// "null". A name absent on both sides therefore compares equal. For example, a=x
				// and b=y give "x|y|".
				prevConfiguarion.append(prevValue).append(delimiter);
				currConfiguarion.append(currValue).append(delimiter);
			}
			AMLog.debug("NewMonitorUtil.getNotSupportedAttributeList():   resourceId::::"+resourceId+"   prevConfiguarion::::"+prevConfiguarion+"   currConfiguarion::::"+currConfiguarion);
			if((prevConfiguarion.toString()).equals(currConfiguarion.toString())){
				updated = false;
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return updated;
	}
	
	
	public static void doArgAttrbMappingActionsWhenUpgrade(String monitorType){
		try{
			if(!isRemoveAlarmsForNotSupportedAttrbEnabled(monitorType)){return;}
			Vector resourceIds = DBUtil.getResIdsOfGivenResTypes(monitorType);
			for(int i=0;i<resourceIds.size();i++){
				String resId = (String)resourceIds.get(i);
				Properties argsProps = new Properties();
				argsProps.setProperty("montype", monitorType);
				argsProps.setProperty("resourceid", resId);
				// RCA is suppressed for each resource handled here, so alerts are deleted without
				// an RCA run.
				argsProps.setProperty("applyRCA", "false");
				NewMonitorUtil.removeAlarmsForNotSupportedAttrb(argsProps, false);
			}
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
}
