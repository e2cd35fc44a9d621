package com.adventnet.appmanager.dbcache;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public class AMCacheHandler {

	/**
	 * HashMap for dependent device Details
	 * Key - ChildID
	 * Value - HashMap of the child's dependent devices: Key - ParentID, Value - details of that dependency
	 */
	private static HashMap<String,HashMap<String,HashMap<String,String>>> dependentDetails = new HashMap<String,HashMap<String,HashMap<String,String>>>();
	
	/**
	 * ConcurrentHashMap for threshold profile Details
	 * Key - ThresholdId
	 * Value - HashMap of particular threshold profile 
	 */
	private static ConcurrentHashMap<String,HashMap<String,String>> thresholdProfile = new ConcurrentHashMap<String,HashMap<String,String>>();
	
	/**
	 * ConcurrentHashMap for threshold profile details
	 * Key - Resourceid_AttributeId
	 * Value - ThresholdId 
	 */
	private static ConcurrentHashMap<String,String> thresholdProfileVsEntity = new ConcurrentHashMap<String,String>();
	
	/**
	 * ConcurrentHashMap for Events Details
	 * Key - entity of the event
	 * Value - HashMap of the event row <RESOURCE,MESSAGE,SEVERITY,CATEGORY,ENTITY>
	 */
	public static ConcurrentHashMap<String,HashMap<String,String>> events= new ConcurrentHashMap<String,HashMap<String,String>>();
	
	/**
	 * HashMap of AlarmRules Details
	 * Key - resource id of the monitor group
	 * Value - Map of the alarmrule as a value
	 */
	public static HashMap<String, HashMap> alarmRules= new HashMap<String, HashMap>();
	
	/**
	 * To store whether the particular resource has data collected for the particular attribute instance
	 * key - resourceid
	 * value - set of entities
	 */
	public static ConcurrentHashMap<String,HashSet<String>> entitysAdded= new ConcurrentHashMap<String,HashSet<String>>();
	
	private static AMCacheHandler cacheHandler = null;
	
	public static boolean isCache = false;
	public static void main(String arg[]){
		
	}
	
	public static void cacheDatas(){
		// The handler is created only once. Calling this again reloads into the existing maps,
		// which are never cleared here, so stale entries remain until overwritten or removed.
		if(cacheHandler==null){
			cacheHandler = new AMCacheHandler();
		}
		
		if(!EnterpriseUtil.isAdminServer){
			long alertDataSize = getAlertDataSize();
			long JVMHeapSizeinMB = Runtime.getRuntime().maxMemory()/(1024*1024);
			System.out.println("Event Data Table Size------>"+alertDataSize);
			System.out.println("JVM Heap Memory size------>"+JVMHeapSizeinMB);
			// Events are cached only when half the maximum heap in MB exceeds the Alert table size
			// in MB. For example, a 2048 MB heap gives a limit of 1024, so a 900 MB table is
			// cached and a 1100 MB table is not. isCache stays false on the admin server, and also
			// when the table is too large.
			if((JVMHeapSizeinMB/2)>alertDataSize){
				isCache = true;
				cacheHandler.cacheAllLatestEvents();
			}
			cacheHandler.cacheEntitysAdded();
			System.out.println("isCache------>"+isCache);
		}
		cacheHandler.cacheDepedentDeviceDetails();
		cacheHandler.cacheRulesInMemory();
		cacheHandler.cacheThresholdProfiles();
		cacheHandler.cacheThresholdProfileVsEntity();
		
	}

	private static long getAlertDataSize() {
		long alertTableSizeinMB =0;
		ResultSet result = null;
		try{
			if (DBQueryUtil.getDBType().equalsIgnoreCase("mssql")) {
				result = AMConnectionPool.executeQueryStmt("exec sp_spaceused Alert");
				if (result.next()) {
					// sp_spaceused reports data as text with a unit, e.g. "20480 KB". The number
					// before the first space is taken and divided by 1024, giving 20 MB.
					long dataSizeinKB = Long.parseLong(result.getString("data").split(" ")[0]);
					alertTableSizeinMB = dataSizeinKB/1024;
				}
			}
			else if (DBQueryUtil.isPgsql()) {
				// The size of the table as the PostgreSQL data collector reads it.
				PreparedStatement ps = AMConnectionPool.getPreparedStatement("select pg_total_relation_size(relid) from pg_stat_all_tables where relname=?");
				ps.setString(1, "alert");
				result = AMConnectionPool.executeQuery(ps);
				if (result.next()) {
					alertTableSizeinMB = result.getLong(1)/1024/1024;
				}
			}
			else
			{
				result = AMConnectionPool.executeQueryStmt("show table status where name='Alert'");
				if (result.next()) {
					// Data_length from show table status is in bytes. For example, 52428800 bytes
					// gives 50 MB.
					long dataSizeinBytes = result.getLong("Data_length");
					alertTableSizeinMB = dataSizeinBytes/1024/1024;
				}
			}
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
		finally{
			AMConnectionPool.closeStatement(result);
		}
		return alertTableSizeinMB;
	}
	
	/**
	 * Cache the dependent monitor details of all child monitors
	 */
	private void cacheDepedentDeviceDetails(){
		ResultSet result = null;
		try{
			result = AMConnectionPool.executeQueryStmt("SELECT PARENTID,CHILDID,TYPE,SUPPRESS_ALERTS,PARENT_AVAILABILITYID FROM AM_DEPENDENTMONITOR");
			while(result.next()){
				HashMap<String,String> tempMap = DBUtil.getHashMapfromResultSetRow(result);
				// Every dependent device of a child is kept, under its PARENTID.
				cacheDependentDevice(result.getString("CHILDID"), tempMap);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			AMConnectionPool.closeStatement(result);
		}
	}
	
	/**
	 * Cache the latest Events.
	 */
	private void cacheAllLatestEvents(){
		long startTime = System.currentTimeMillis();
		ResultSet result = null;
		StringBuffer  qryBuff = new StringBuffer();
		try{
			String qry = "SELECT SOURCE RESOURCE,MMESSAGE MESSAGE,SEVERITY,CATEGORY,ENTITY FROM Alert";
			events.putAll(DBUtil.getResultInHashMap(qry, "ENTITY", new ArrayList<String>(), true));
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			AMConnectionPool.closeStatement(result);
		}
		// Entities of the cached alerts are also recorded in entitysAdded.
		populateEntity(events.keySet());
		AMLog.info("All Events------->"+events);
		long endTime = System.currentTimeMillis(); 
		long totalTime = endTime - startTime;
		AMLog.debug("************* Total Time Taken for Querying Event= " + totalTime + " milliSeconds *************");
	}
	
	/*
	 * Initially, cache the rules and use the available data to check rule violation.
	 */
	private void cacheRulesInMemory() {
		ResultSet monitorGroupResIDs = null;
		ArrayList<String> haids = new ArrayList<String>();
		try{
			monitorGroupResIDs = AMConnectionPool.executeQueryStmt("SELECT RESOURCEID FROM AM_ManagedObject WHERE TYPE='HAI'");
			while (monitorGroupResIDs.next()){
				haids.add(monitorGroupResIDs.getString("RESOURCEID"));
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			AMConnectionPool.closeStatement(monitorGroupResIDs);
		}
		if(haids.isEmpty()){
			AMLog.debug("No Monitor Groups");
			return;
		}
		for(String haid:haids){
			// One rule map is cached per monitor group resource id. With no groups, alarmRules is
			// left unchanged.
			alarmRules.put(haid, DBUtil.getRuleInfo(haid));
		}
		AMLog.debug("Rules------->" + alarmRules);
	}
	
	/**
	 * Cache the entitys of all resource
	 */
	private void cacheEntitysAdded(){
		Set<String> entitys = new HashSet<String>();
		ResultSet result = null;
		try{
			result = AMConnectionPool.executeQueryStmt("select distinct Entity from Event");
			while (result.next()) {
				entitys.add(result.getString("Entity"));
			}
		}catch (SQLException e1) {
			e1.printStackTrace();
		}
		finally{
			AMConnectionPool.closeStatement(result);
		}
		populateEntity(entitys);
		System.out.println("All Entitys------>"+entitysAdded);
	}
	

	/**
	 * Adds the given entitys to entitysAdded, grouped by their resource id
	 * @param entitys
	 */
	private void populateEntity(Set<String> entitys) {
		try{
			Iterator<String> iterate = entitys.iterator();
			while(iterate.hasNext()){
				String entity = null;
				entity = iterate.next();

				// The header value "ENTITY" and "-1" are skipped. The resource id is the text
				// before the first underscore, e.g. "10001_708" is grouped under "10001".
				if(entity.equals("ENTITY")||entity.equals("-1"))
					continue;
				HashSet<String> hset = null;
				String resourceId = entity.split("_")[0];
				// A resource with no set yet makes hset null, so the NullPointerException path
				// starts a new set. Either way the set is stored again below.
				try{
					hset = entitysAdded.get(resourceId);
					hset.add(entity);
				}
				catch(NullPointerException exp){
					hset = new HashSet<String>();
					hset.add(entity);
				}
				catch (Exception e) {
					System.out.println("Reason for Exception----->"+entity);
					e.printStackTrace();
				}
				entitysAdded.put(resourceId, hset);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * cache all threshold profiles
	 */
	private void cacheThresholdProfiles(){
		ResultSet result = null;
		try{
			result = AMConnectionPool.executeQueryStmt("select * from AM_THRESHOLDCONFIG");
			while(result.next()){
				thresholdProfile.put(result.getString("ID"), DBUtil.getHashMapfromResultSetRow(result));
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			AMConnectionPool.closeStatement(result);
		}
	}
	
	/**
	 * cache the threshold profile id assigned to each entity
	 */
	private void cacheThresholdProfileVsEntity(){
		ResultSet result = null;
		try{
			result = AMConnectionPool.executeQueryStmt("select * from AM_ATTRIBUTETHRESHOLDMAPPER");
			while(result.next()){
				// The key is ID + "_" + ATTRIBUTE, e.g. ID 10001 with ATTRIBUTE 708 gives
				// "10001_708". This is the same form built by
				// setThresholdconfiguration(resourceId, attributeId), so lookups match.
				thresholdProfileVsEntity.put(result.getString("ID") + "_" + result.getString("ATTRIBUTE"), result.getString("THRESHOLDCONFIGURATIONID"));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		finally{
			AMConnectionPool.closeStatement(result);
		}
	}
	
	/**
	 * cache a single device info to the existing cache
	 * @param resourceId
	 * @param temp
	 */
	public static void cacheDependentDevice(String resourceId, HashMap temp){
		synchronized (dependentDetails) {
			HashMap<String,HashMap<String,String>> parents = dependentDetails.get(resourceId);
			if(parents == null){
				parents = new HashMap<String,HashMap<String,String>>();
				dependentDetails.put(resourceId, parents);
			}
			parents.put((String)temp.get("PARENTID"), temp);
		}
	}
	
	/**
	 * get the dependent device for the given resource
	 */
	public static HashMap<String,HashMap<String,String>> getDependentDevice(int resourceId){
		return getDependentDevice(String.valueOf(resourceId));
	}
	
	/**
	 * get the dependent device for the given resource
	 */
	public static HashMap<String,HashMap<String,String>> getDependentDevice(String resourceId){
		return dependentDetails.get(resourceId);
	}
	
	/**
	 * remove particular child entry from cache
	 * @param resourceId
	 */
	public static void removeDependentDevice(String resourceId){
		synchronized (dependentDetails) {
			dependentDetails.remove(resourceId);
		}
	}
	
	/**
	 * To remove particular child entry
	 * @param resourceId
	 */
	public static void removeDependentDevice(int resourceId){
		removeDependentDevice(String.valueOf(resourceId));
	}
	
	/**
	 * To get the threshold info for the particular entity
	 * @param entity
	 */
	public static HashMap<String, String> getThresholdConfiguration(String entity){
		// This is a two-step lookup, entity to threshold id and then to profile. It returns null
		// when either step finds nothing.
		String thresholdId = thresholdProfileVsEntity.get(entity);
		if(thresholdId==null)
			return null;
		return thresholdProfile.get(thresholdId);
	}
	
	/**
	 * set the threshold profile assigned to the particular entity
	 * @param entity
	 * @param thresholdId
	 */
	public static void setThresholdconfiguration(String entity, String thresholdId){
		thresholdProfileVsEntity.put(entity, thresholdId);
	}
	
	/**
	 * set the threshold profile assigned to the particular entity
	 * @param resourceId
	 * @param attributeId
	 * @param thresholdId
	 */
	public static void setThresholdconfiguration(String resourceId, String attributeId, String thresholdId){
		String entity = resourceId+"_"+attributeId;
		setThresholdconfiguration(entity, thresholdId);
	}
	
	/**
	 * removes the threshold profile id for the given entity
	 * @param entity
	 */
	public static void removeThresholdConfiguration(String entity){
		thresholdProfileVsEntity.remove(entity);
	}
	
	public static void removeThresholdConfiguration(String resourceId,String attributeId){
		removeThresholdConfiguration(resourceId+"_"+attributeId);
	}
	
	/**
	 * setting threshold profile id for the given entity in cache
	 * @param entity
	 */
	public static void setThresholdconfiguration(String entity){
		ResultSet result = null;
		// The entity must have the form resourceId_attributeId with both parts numeric. A
		// non-numeric part is caught and caches nothing. When no row exists, any entry already
		// cached for the entity is left as it is.
		String[] resource = entity.split("_");
		String resourceId = resource[0];
		String attributeId = resource[1];
		try{
			result = AMConnectionPool.executeQueryStmt("select THRESHOLDCONFIGURATIONID from AM_ATTRIBUTETHRESHOLDMAPPER where ID="+Long.parseLong(resourceId.trim())+" and ATTRIBUTE="+Long.parseLong(attributeId.trim()));
			if(result.next()){
				thresholdProfileVsEntity.put(entity, result.getString("THRESHOLDCONFIGURATIONID"));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		finally{
			AMConnectionPool.closeStatement(result);
		}
	}
	
	/**
	 * removing threshold profile id for the given attribute id
	 * @param attribute
	 */
	public static void removeThresholdConfigurationForAttribute(String attribute){
		// Enumerating the keys of a ConcurrentHashMap tolerates removal during the loop without
		// ConcurrentModificationException.
		Enumeration<String> entitys = thresholdProfileVsEntity.keys();
		while(entitys.hasMoreElements()){
			String entity = entitys.nextElement();
			// Every key is expected to contain an underscore; index 1 is the attribute part.
			String attributeId = entity.split("_")[1];
			if(attribute.equals(attributeId)){
				thresholdProfileVsEntity.remove(entity);
			}
		}
	}
	
	/**
	 * removing threshold profile id for the given resource id 
	 * @param resourceId
	 */
	public static void removeThresholdConfigurationForResourceId(String resourceId){
		Enumeration<String> entitys = thresholdProfileVsEntity.keys();
		while(entitys.hasMoreElements()){
			String entity = entitys.nextElement();
			String resId = entity.split("_")[0];
			if(resourceId.equals(resId)){
				thresholdProfileVsEntity.remove(entity);
			}
		}
	}
	
	/**
	 * Update new LatestThreshold Configuration in cache
	 * @param thresholdId
	 * @param thresholdInfo
	 */
	public static void setThresholdProfileinCache(String thresholdId, HashMap<String, String> thresholdInfo){
		thresholdProfile.put(thresholdId, thresholdInfo);
	}
	
	/**
	 * Update new LatestThreshold Configuration in cache
	 */
	public static void setThresholdProfileinCache(){
		ResultSet result = null;
		try{
			// Ordering by ID descending with a limit of 1 caches only the profile with the highest
			// ID.
			result = AMConnectionPool.executeQueryStmt(DBQueryUtil.getTopNValues("select * from AM_THRESHOLDCONFIG order by ID desc",1));
			if(result.next()){
				thresholdProfile.put(result.getString("ID"), DBUtil.getHashMapfromResultSetRow(result));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		finally{
			AMConnectionPool.closeStatement(result);
		}
	}
	
	/**
	 * Update new Thresold Configuration in cache
	 * @param thresholdId
	 */
	public static void setThresholdProfileinCache(String thresholdId){
		ResultSet result = null;
		try{
			// Parsing as long lets only numeric ids into the query. The profile is cached under
			// thresholdId exactly as given, not trimmed, so lookups must use the same string.
			result = AMConnectionPool.executeQueryStmt("select * from AM_THRESHOLDCONFIG WHERE ID="+Long.parseLong(thresholdId.trim()));
			if(result.next()){
				thresholdProfile.put(thresholdId, DBUtil.getHashMapfromResultSetRow(result));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		finally{
			AMConnectionPool.closeStatement(result);
		}
	}
	
	/**
	 * Update new Thresold Configuration in cache
	 * @param thresholdId
	 */
	public static void setThresholdProfileinCache(int thresholdId){
		setThresholdProfileinCache(String.valueOf(thresholdId));
	}
	
	/**
	 * delete particular threshold profile
	 * @param thresholdID
	 */
	public static void deleteThresholdProfile(String thresholdID) {
		// Also drops every entity mapped to this profile id.
		thresholdProfile.remove(thresholdID);
		Enumeration<String> entitys = thresholdProfileVsEntity.keys();
		while(entitys.hasMoreElements()){
			String entity = entitys.nextElement();
			String thresold = thresholdProfileVsEntity.get(entity);
			if(thresold.equals(thresholdID)){
				thresholdProfileVsEntity.remove(entity);
			}
		}
	}
	

	/**
	 * Resources found under maintenance by their last check (DataCollectionControllerUtil
	 * .underMaintenance).
	 */
	public static List<String> underMaintenanceList = Collections.synchronizedList(new ArrayList<String>());

	/**
	 * Resources under maintenance whose data collection goes on during it; their alerts are
	 * suppressed.
	 */
	public static Set<String> dataCollectionResourceId = ConcurrentHashMap.newKeySet();

	/**
	 * Monitor group id to the monitor groups whose rules depend on it.
	 */
	public static ConcurrentHashMap<String, ArrayList<Integer>> dependentMonitorGroupRulesCache = new ConcurrentHashMap<String, ArrayList<Integer>>();

	/**
	 * Resource id to the thread collecting its data, set when a data collection call checks its
	 * maintenance.
	 */
	private static ConcurrentHashMap<String, String> dcResourceIdVsThreadName = new ConcurrentHashMap<String, String>();

	/**
	 * Resource whose downtime changed to the children that follow it.
	 */
	private static ConcurrentHashMap<String, List<String>> downtimeChangedResIds = new ConcurrentHashMap<String, List<String>>();

	private static ConcurrentHashMap<Integer, HashMap<String, String>> adaptiveDetails = new ConcurrentHashMap<Integer, HashMap<String, String>>();

	/**
	 * Settings read on first use, each under the key "0" (and "2" for the am.db.* entries of
	 * AMServer.properties): the JVM parameters, database parameters and thread counts.
	 */
	public static ConcurrentHashMap<String, HashMap<String, String>> jvmParamsMap = new ConcurrentHashMap<String, HashMap<String, String>>();
	public static ConcurrentHashMap<String, HashMap<String, String>> dbparamsMap = new ConcurrentHashMap<String, HashMap<String, String>>();
	public static ConcurrentHashMap<String, HashMap<String, String>> threadsMap = new ConcurrentHashMap<String, HashMap<String, String>>();

	private static Properties amServerProps = null;

	private static String getConfPath(String fileName) {
		return System.getProperty("webnms.rootdir", ".") + File.separator + "conf" + File.separator + fileName;
	}

	/**
	 * True when alerts of the resource are suppressed: it collects data during maintenance, or
	 * follows a resource that does.
	 */
	public static boolean isSuppressAlertsDuringMaintenance(String resourceId) {
		if (dataCollectionResourceId.contains(resourceId)) {
			return true;
		}
		for (Map.Entry<String, List<String>> entry : downtimeChangedResIds.entrySet()) {
			if (entry.getValue().contains(resourceId) && dataCollectionResourceId.contains(entry.getKey())) {
				return true;
			}
		}
		return false;
	}

	/** No resource (the monitors managed or unmanaged by a list) gives no entry. */
	public static void updateDowntimeChangedResIds(String resourceId, List<String> childIds) {
		if (resourceId == null) {
			return;
		}
		downtimeChangedResIds.put(resourceId, new ArrayList<String>(childIds));
	}

	/**
	 * Drops deleted resources (resIds) from the cache of the resource whose downtime changed, and
	 * that resource itself when it is among them.
	 */
	public static void removeSuppressAlertsCache(String resourceId, Vector resIds) {
		List<String> children = resourceId == null ? null : downtimeChangedResIds.get(resourceId);
		for (int i = 0; resIds != null && i < resIds.size(); i++) {
			String id = String.valueOf(resIds.get(i));
			if (children != null) {
				children.remove(id);
			}
			downtimeChangedResIds.remove(id);
			dataCollectionResourceId.remove(id);
			dcResourceIdVsThreadName.remove(id);
		}
	}

	public static void setDcResourceIdVsThreadNameCache(String resourceId, String threadName) {
		dcResourceIdVsThreadName.put(resourceId, threadName);
	}

	public static void removeDcResourceIdVsThreadNameCache(String resourceId) {
		dcResourceIdVsThreadName.remove(resourceId);
	}

	/**
	 * True when the thread is the one collecting the resource's data.
	 */
	public static boolean isDataCollectionCall(String resourceId, String threadName) {
		return threadName != null && threadName.equals(dcResourceIdVsThreadName.get(resourceId));
	}

	/**
	 * The threshold profile id assigned to the attribute of the resource; null when none is.
	 */
	public static String getThresholdId(String resourceId, String attributeId) {
		return thresholdProfileVsEntity.get(resourceId + "_" + attributeId);
	}

	public static HashMap<String, String> getThresholdProfile(String thresholdId) {
		return thresholdProfile.get(thresholdId);
	}

	/**
	 * The AM_ADAPTIVECONFIG row of an adaptive threshold profile, by lower-case column name
	 * (critical, warning, info ...); read once per profile. Null when the profile has none.
	 */
	public static HashMap<String, String> getAdaptiveDetailsFromCache(Integer thresholdId) {
		HashMap<String, String> details = adaptiveDetails.get(thresholdId);
		if (details == null) {
			PreparedStatement ps = null;
			ResultSet rs = null;
			try {
				ps = AMConnectionPool.getPreparedStatement("select * from AM_ADAPTIVECONFIG where ID=?");
				ps.setInt(1, thresholdId);
				rs = AMConnectionPool.executeQuery(ps);
				if (rs.next()) {
					details = new HashMap<String, String>();
					for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
						details.put(rs.getMetaData().getColumnLabel(i).toLowerCase(), rs.getString(i));
					}
					adaptiveDetails.put(thresholdId, details);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
			}
		}
		return details;
	}

	/**
	 * Attribute id to the base week ("Previous Week" or week-month-year) of the adaptive profile
	 * assigned to it.
	 */
	public static Map<String, String> getAdaptiveThresholdDetails() {
		HashMap<String, String> baseweeks = new HashMap<String, String>();
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt("select AM_ATTRIBUTETHRESHOLDMAPPER.ATTRIBUTE as ATTRIBUTEID, AM_ADAPTIVECONFIG.* from AM_ADAPTIVECONFIG inner join AM_ATTRIBUTETHRESHOLDMAPPER on AM_ATTRIBUTETHRESHOLDMAPPER.THRESHOLDCONFIGURATIONID=AM_ADAPTIVECONFIG.ID");
			while (rs.next()) {
				String baseweek = null;
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
					if (rs.getMetaData().getColumnLabel(i).toUpperCase().contains("WEEK") && rs.getString(i) != null) {
						baseweek = rs.getString(i);
					}
				}
				baseweeks.put(rs.getString("ATTRIBUTEID"), baseweek == null || baseweek.trim().equals("") ? "Previous Week" : baseweek.trim());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
		return baseweeks;
	}

	/**
	 * Today's hours of a business hour definition (AM_BUSINESSHOURSDETAILS): startHour, endHour,
	 * startMinute, endMinute and selectedDays. Null when there is no such definition.
	 */
	public static HashMap<String, String> getBusinessHourDetails(long businessHourId) {
		return getBusinessHourDetails(businessHourId, new java.util.Date());
	}

	/** The hours of a business hour definition on the weekday of the given date. */
	public static HashMap<String, String> getBusinessHourDetails(long businessHourId, java.util.Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		String day = new String[] { "SUNDAY", "MONDAY", "TUESDAY", "WEDNESDAY", "THURSDAY", "FRIDAY", "SATURDAY" }[calendar.get(Calendar.DAY_OF_WEEK) - 1];
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("select " + day + "STARTTIME," + day + "ENDTIME," + day + "STARTMINUTE," + day + "ENDMINUTE,SELECTEDDAYS from AM_BUSINESSHOURSDETAILS where ID=?");
			ps.setLong(1, businessHourId);
			rs = AMConnectionPool.executeQuery(ps);
			if (rs.next()) {
				HashMap<String, String> details = new HashMap<String, String>();
				details.put("startHour", String.valueOf(rs.getInt(1)));
				details.put("endHour", String.valueOf(rs.getInt(2)));
				details.put("startMinute", String.valueOf(rs.getInt(3)));
				details.put("endMinute", String.valueOf(rs.getInt(4)));
				details.put("selectedDays", rs.getString(5) == null ? "" : rs.getString(5));
				return details;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return null;
	}

	/** The scheduled task of each LAMA integration, by its id. */
	private static final java.util.Map<Long, Object> lamaIntegrationCache = new java.util.concurrent.ConcurrentHashMap<Long, Object>();

	public static java.util.Map<Long, Object> getLamaIntegrationCache() {
		return lamaIntegrationCache;
	}

	public static void setLamaIntegrationCache(long id, Object task) {
		lamaIntegrationCache.put(id, task);
	}

	/**
	 * Moves the cached events and entities of one resource id to another.
	 */
	public static void updateMoIDsInEventCache(long oldResourceId, long newResourceId) {
		String oldPrefix = oldResourceId + "_";
		for (String entity : new ArrayList<String>(events.keySet())) {
			if (entity.startsWith(oldPrefix) || entity.equals(String.valueOf(oldResourceId))) {
				HashMap<String, String> event = events.remove(entity);
				String newEntity = newResourceId + entity.substring(String.valueOf(oldResourceId).length());
				if (event.get("RESOURCE") != null) {
					event.put("RESOURCE", String.valueOf(newResourceId));
				}
				event.put("ENTITY", newEntity);
				events.put(newEntity, event);
			}
		}
		HashSet<String> entities = entitysAdded.remove(String.valueOf(oldResourceId));
		if (entities != null) {
			HashSet<String> moved = new HashSet<String>();
			for (String entity : entities) {
				moved.add(newResourceId + entity.substring(String.valueOf(oldResourceId).length()));
			}
			entitysAdded.put(String.valueOf(newResourceId), moved);
		}
	}

	public static void updateMoIDsThresholdProfileVsEntityCache(long oldResourceId, long newResourceId) {
		String oldPrefix = oldResourceId + "_";
		for (String entity : new ArrayList<String>(thresholdProfileVsEntity.keySet())) {
			if (entity.startsWith(oldPrefix)) {
				thresholdProfileVsEntity.put(newResourceId + "_" + entity.substring(oldPrefix.length()), thresholdProfileVsEntity.remove(entity));
			}
		}
	}

	/**
	 * Drops the dependency entries whose child or parent is a deleted resource (one id or a comma
	 * separated list); a child left with no dependent device is dropped.
	 */
	public static void removeDependenciesOnMODeletion(String resourceId) {
		if (resourceId == null) {
			return;
		}
		synchronized (dependentDetails) {
			for (String id : resourceId.split(",")) {
				id = id.trim();
				dependentDetails.remove(id);
				for (String child : new ArrayList<String>(dependentDetails.keySet())) {
					HashMap<String,HashMap<String,String>> parents = dependentDetails.get(child);
					parents.remove(id);
					if (parents.isEmpty()) {
						dependentDetails.remove(child);
					}
				}
			}
		}
	}

	/**
	 * Puts the Alert rows of the query (with an ENTITY column) into the event cache.
	 */
	public void refreshAlarmCacheInAdminServer(String alertQuery) {
		HashMap alerts = DBUtil.getResultInHashMap(alertQuery, "ENTITY", new ArrayList<String>(), true);
		events.putAll(alerts);
		populateEntity(alerts.keySet());
	}

	/**
	 * Adds the entities the query (with an Entity column) gives.
	 */
	public void refreshEntityList(String entityQuery) {
		Set<String> entitys = new HashSet<String>();
		ResultSet result = null;
		try {
			result = AMConnectionPool.executeQueryStmt(entityQuery);
			while (result.next()) {
				entitys.add(result.getString("Entity"));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(result);
		}
		populateEntity(entitys);
	}

	/**
	 * Reloads the event cache: from the given Alert query, or from all alerts when it is null.
	 */
	public void refreshEventCache(String alertQuery) {
		if (alertQuery == null) {
			events.clear();
			if (isCache) {
				cacheAllLatestEvents();
			}
			cacheEntitysAdded();
		} else {
			refreshAlarmCacheInAdminServer(alertQuery);
		}
	}

	/**
	 * The properties of conf/AMServer.properties (in the folder above the server home), read once.
	 */
	public static Properties getAMServerProperties() {
		if (amServerProps == null) {
			new AMCacheHandler().cacheAMSProps();
		}
		return amServerProps;
	}

	public void cacheAMSProps() {
		Properties props = new Properties();
		try (FileInputStream in = new FileInputStream(System.getProperty("webnms.rootdir", ".") + File.separator + ".." + File.separator + "conf" + File.separator + "AMServer.properties")) {
			props.load(in);
		} catch (IOException e) {
			AMLog.debug("AMCacheHandler : cacheAMSProps : " + e.getMessage());
		}
		amServerProps = props;
	}

	/**
	 * The "key value" lines of a conf file (# starts a comment); empty when the file is missing.
	 */
	private static HashMap<String, String> readConfLines(String path) {
		HashMap<String, String> values = new HashMap<String, String>();
		try {
			for (String line : Files.readAllLines(Paths.get(path))) {
				String[] parts = line.trim().split("\\s+");
				if (parts.length > 1 && !parts[0].startsWith("#")) {
					values.put(parts[0], parts[1]);
				}
			}
		} catch (IOException e) {
			AMLog.debug("AMCacheHandler : reading " + path + " : " + e.getMessage());
		}
		return values;
	}

	/**
	 * maxHeap and maxPermgenSize (in MB) from the Java settings of conf/wrapper.conf, else from
	 * the options this JVM started with.
	 */
	public static void readJVMparamsFromStartupFile() {
		ArrayList<String> options = new ArrayList<String>();
		Properties wrapper = new Properties();
		try (FileInputStream in = new FileInputStream(getConfPath("wrapper.conf"))) {
			wrapper.load(in);
			if (wrapper.getProperty("wrapper.java.maxmemory") != null) {
				options.add("-Xmx" + wrapper.getProperty("wrapper.java.maxmemory").trim() + "m");
			}
			for (Object value : wrapper.values()) {
				options.add(String.valueOf(value).trim());
			}
		} catch (IOException e) {
			options.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
		}
		HashMap<String, String> params = new HashMap<String, String>();
		for (String option : options) {
			if (option.startsWith("-Xmx")) {
				params.put("maxHeap", toMB(option.substring(4)));
			} else if (option.startsWith("-XX:MaxPermSize=") || option.startsWith("-XX:MaxMetaspaceSize=")) {
				params.put("maxPermgenSize", toMB(option.substring(option.indexOf('=') + 1)));
			}
		}
		if (!params.containsKey("maxHeap")) {
			params.put("maxHeap", String.valueOf(Runtime.getRuntime().maxMemory() / (1024 * 1024)));
		}
		jvmParamsMap.put("0", params);
	}

	private static String toMB(String size) {
		String value = size.trim().toLowerCase();
		char unit = value.isEmpty() ? 'b' : value.charAt(value.length() - 1);
		try {
			long number = Long.parseLong(Character.isDigit(unit) ? value : value.substring(0, value.length() - 1));
			return String.valueOf(unit == 'g' ? number * 1024 : unit == 'm' ? number : unit == 'k' ? number / 1024 : number / (1024 * 1024));
		} catch (NumberFormatException e) {
			return size;
		}
	}

	/**
	 * "0": the entries of conf/database_params.conf; "2": the am.db.* entries of AMServer.properties.
	 */
	public static void getDBParamsProps() {
		dbparamsMap.put("0", readConfLines(getConfPath("database_params.conf")));
		HashMap<String, String> amDbProps = new HashMap<String, String>();
		for (String name : getAMServerProperties().stringPropertyNames()) {
			if (name.startsWith("am.db.")) {
				amDbProps.put(name, getAMServerProperties().getProperty(name));
			}
		}
		dbparamsMap.put("2", amDbProps);
	}

	/**
	 * "0": the thread counts of conf/threads.conf.
	 */
	public static void readThreadsConfFileProps() {
		threadsMap.put("0", readConfLines(getConfPath("threads.conf")));
	}

	public static void updateOrInsertPropinConfFile(String filePath, String key, String value, String delimiter) throws IOException {
		updateOrInsertPropinConfFile(filePath, key, value, delimiter, true);
	}

	/**
	 * Sets key to value in a conf file of "key{delimiter}value" lines: the line of the key is
	 * rewritten when update is true and left as it is otherwise; a missing key is appended.
	 */
	public static void updateOrInsertPropinConfFile(String filePath, String key, String value, String delimiter, boolean update) throws IOException {
		File file = new File(filePath);
		List<String> lines = file.exists() ? new ArrayList<String>(Files.readAllLines(file.toPath())) : new ArrayList<String>();
		boolean found = false;
		for (int i = 0; i < lines.size(); i++) {
			String line = lines.get(i).trim();
			if (!line.startsWith("#") && (line.equals(key) || line.startsWith(key + delimiter) || (delimiter.trim().isEmpty() && line.split("\\s+")[0].equals(key)))) {
				found = true;
				if (update) {
					lines.set(i, key + delimiter + value);
				}
			}
		}
		if (!found) {
			lines.add(key + delimiter + value);
		}
		if (!found || update) {
			Files.write(file.toPath(), lines);
		}
	}
}
