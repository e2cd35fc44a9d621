package com.adventnet.appmanager.dbcache;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AMCacheHandler {

	/**
	 * HashMap for dependent device Details
	 * Key - ChildID
	 * Value - HashMap of particular child 
	 */
	private static HashMap<String,HashMap<String,String>> dependentDetails = new HashMap<String,HashMap<String,String>>();
	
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
				// Per child, the first row read is kept unless a later row has TYPE 0. So a TYPE 0
				// row is preferred, and among several TYPE 0 rows the last one read wins.
				if(dependentDetails.containsKey(result.getString("CHILDID"))){
					if (result.getInt("TYPE")==0){
						// an entry of TYPE 0 replaces the one already cached for this child
						dependentDetails.put(result.getString("CHILDID"), tempMap);
					}
				}
				else{
					dependentDetails.put(result.getString("CHILDID"), tempMap);
				}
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
		dependentDetails.put(resourceId, temp);
	}
	
	/**
	 * get the dependent device for the given resource
	 */
	public static HashMap<String,String> getDependentDevice(int resourceId){
		return getDependentDevice(String.valueOf(resourceId));
	}
	
	/**
	 * get the dependent device for the given resource
	 */
	public static HashMap<String,String> getDependentDevice(String resourceId){
		return dependentDetails.get(resourceId);
	}
	
	/**
	 * remove particular child entry from cache
	 * @param resourceId
	 */
	public static void removeDependentDevice(String resourceId){
		dependentDetails.remove(resourceId);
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
	
}
