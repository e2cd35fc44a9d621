/*
 * Keeps process-wide in-memory caches of monitor attribute metadata read from AM_ATTRIBUTES and
 * AM_ATTRIBUTES_EXT, with lookups for attribute details, archived report tables,
 * health/availability/response-time ids per resource type and attribute levels. initialize()
 * builds the single instance, whose constructor loads every attribute row and then works out
 * second-level ids from the dependency tables. The static getters fall back to a one-row database
 * load when an id is not cached yet, so results can come from memory or from a fresh query. The
 * update and remove methods let other code add, refresh or drop ids as attributes change, and all
 * state lives in static fields shared by every caller.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This is a global cache class to provide attributes specific details globally
 *
 */

public class AttributesGlobalCache 
{

	//list of columns being cached from AM_ATTRIBUTES and AM_ATTRIBUTES_EXT tables
	private static ConcurrentHashMap<Long,ArrayList<String>> attributeDetails=null;
	/**
	 * Attribute id to ARCHIVEDDATA_TABLENAME, holding only rows with both ISARCHIVEING and
	 * REPORTS_ENABLED equal to 1; an id's presence here is what isReportsEnabled reports.
	 */
	private static ConcurrentHashMap<Long,String> archivedTables=null;
	/**
	 * Filled by loadAllSecondLevelAttribute on a full load, and by loadAttributeDetailsCache only
	 * when it loads specific ids; ids may repeat if the same id is added by both.
	 */
	private static ArrayList<Long> secondaryLevelAttributeIds= null;
	/**
	 * Filled from ATTRIBUTE_LEVEL 3 rows on every load, whole or partial.
	 */
	private static ArrayList<Long> thirdLevelAttributeIds = null;
	private static final int SECOND_LEVEL = 2;
	private static final int THIRD_LEVEL = 3;
	/**
	 * TYPE codes in AM_ATTRIBUTES, also used as the column keys of commonAttributes.
	 */
	private static final int HEALTH = 2;
	private static final int AVAILABILITY = 1;
	/**
	 * Row key is the resource type and column key the attribute TYPE, so each resource type holds
	 * at most one id per TYPE and a later put for the same pair replaces the earlier id.
	 */
	private static Table<String, Integer, Long> commonAttributes= null;
	private static AttributesGlobalCache attrCache = null;
	static{
		attributeDetails=new ConcurrentHashMap<Long,ArrayList<String>>();
		archivedTables=new ConcurrentHashMap<Long,String>();
		secondaryLevelAttributeIds =new ArrayList<Long>();
		thirdLevelAttributeIds = new ArrayList<Long>();
		commonAttributes= HashBasedTable.create();
	}

	/**
	 * Builds the instance once; the constructor's loads run only on the first call, and later
	 * calls do nothing.
	 */
	public static void initialize() {
		if(attrCache == null) {
			attrCache = new AttributesGlobalCache();
		}
	}

	/**
	 * The full load must run first, since it passes no id list and so skips second-level ids,
	 * which loadAllSecondLevelAttribute then fills in.
	 */
	private AttributesGlobalCache() {
		//loads the attributeDetails cache on server startup.
		loadAttributeDetailsCache(null, false);
		loadAllSecondLevelAttribute();
	}

	/**
	 * loads the attribute details for the specified attribute id.
	 **/
	private static void loadAttributeDetailsCache(long attrId){
		// Wraps one id so the shared loader builds an "=" condition for it.
		Long attrIds[] = new Long[1];
		attrIds[0] = attrId;
		loadAttributeDetailsCache(attrIds, false);
	}
	
	/**
	 * With a null or empty list every row is read; otherwise the list picks the WHERE clause, and
	 * rows whose id is already cached are skipped, so loading never overwrites an existing entry.
	 */
	private static void loadAttributeDetailsCache(Long[] attrList,boolean isDynamicAttr){
		
		ResultSet set = null;
		try{
			String cacheQuery="select AM_ATTRIBUTES.ATTRIBUTEID, AM_ATTRIBUTES.RESOURCETYPE, AM_ATTRIBUTES.ATTRIBUTE, AM_ATTRIBUTES.TYPE, AM_ATTRIBUTES.DISPLAYNAME, AM_ATTRIBUTES.UNITS,   AM_ATTRIBUTES_EXT.DATATABLE, AM_ATTRIBUTES_EXT.EXPRESSION, AM_ATTRIBUTES_EXT.RESID_COL, AM_ATTRIBUTES_EXT.ATTID_COL, AM_ATTRIBUTES_EXT.VALUE_COL, AM_ATTRIBUTES_EXT.COLTIME_VAL, AM_ATTRIBUTES_EXT.ATTRIBUTE_LEVEL, AM_ATTRIBUTES_EXT.ARCHIVEDDATA_TABLENAME, AM_ATTRIBUTES_EXT.CONDITIONS, AM_ATTRIBUTES_EXT.REPORTS_ENABLED, AM_ATTRIBUTES_EXT.ISARCHIVEING from AM_ATTRIBUTES left outer join AM_ATTRIBUTES_EXT on AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTES_EXT.ATTRIBUTEID";
			String condition ="";
			if(attrList != null && attrList.length > 0){
				if(isDynamicAttr){
					//Can have max 2 entries in list, should occur if isDynamicAttr is true
					condition = " where AM_ATTRIBUTES.ATTRIBUTEID >= "+attrList[0];
					if(EnterpriseUtil.isAdminServer() && attrList.length == 2 && attrList[1] != null){
						// On the admin server a second non-null value caps the range, so {500,
						// 600} reads ids 500 to 599.
						condition = " where AM_ATTRIBUTES.ATTRIBUTEID >= "+attrList[0] +" and AM_ATTRIBUTES.ATTRIBUTEID < "+attrList[1];
					}
				}
				else if(isDynamicAttr == false && attrList.length == 1){
					// A non-dynamic call with exactly one id matches it directly.
					condition = " where AM_ATTRIBUTES.ATTRIBUTEID = "+attrList[0];
				}
				else{
					// Every other non-dynamic list becomes an IN list, so {5, 7, 9} gives "in
					// (5,7,9)", and a two-id non-dynamic call also lands here.
					StringBuffer  attrIds  = new StringBuffer();
					for(int i =0 ; i < attrList.length; i++){
						attrIds = attrIds.append(attrList[i]);
						if((i + 1) != (attrList.length)){
							attrIds = attrIds.append(",");
						}					
					}	
					condition = " where AM_ATTRIBUTES.ATTRIBUTEID in ("+ attrIds.toString()+")";
				}
			}
			cacheQuery = cacheQuery + condition;
			long startTime = System.currentTimeMillis();
			set=AMConnectionPool.executeQueryStmt(cacheQuery);
			while(set.next()){
				// If already entry exists for the attribute id, no need to proceed
				if(attributeDetails != null && attributeDetails.containsKey(set.getLong("ATTRIBUTEID")) ){
					continue;
				}	
				// Each cached row is a fixed-position list of 14 strings; index 0 resource type, 1
				// attribute name, 2 type, 3 display name, 4 units, 5 data table, 6 archived table,
				// 7 level, and 8 to 13 as listed below. The getters read by these positions, so
				// the order must not change.
				ArrayList<String> columns=new ArrayList<String>(14);
				columns.add(set.getString("RESOURCETYPE"));
				columns.add(set.getString("ATTRIBUTE"));
				columns.add(set.getString("TYPE"));
				columns.add(set.getString("DISPLAYNAME"));
				String units = set.getString("UNITS");
				// A missing unit, or the literal text "null", is stored as an empty string so
				// display code gets no null here.
				if(units == null || units.equals("null")){
					units="";
				}
				columns.add(units); //4
				columns.add(set.getString("DATATABLE")); //5
				columns.add(set.getString("ARCHIVEDDATA_TABLENAME"));
				columns.add(set.getString("ATTRIBUTE_LEVEL")); //7
				columns.add(set.getString("EXPRESSION")); //8
				columns.add(set.getString("RESID_COL")); //9
				columns.add(set.getString("ATTID_COL")); //10
				columns.add(set.getString("VALUE_COL")); //11
				columns.add(set.getString("COLTIME_VAL")); //12
				columns.add(set.getString("CONDITIONS")); //13
				attributeDetails.put(set.getLong("ATTRIBUTEID"), columns);
				// Reports-enabled archive tables are recorded during the same pass, so a load also
				// feeds isReportsEnabled and getArchievedTableNames.
				if(set.getInt("ISARCHIVEING") == 1 && set.getInt("REPORTS_ENABLED") == 1){
					archivedTables.put(set.getLong("ATTRIBUTEID"), set.getString("ARCHIVEDDATA_TABLENAME"));	
				}
				// Availability and health rows go into commonAttributes keyed by resource type and
				// TYPE.
				if(set.getInt("TYPE") == AVAILABILITY || set.getInt("TYPE") == HEALTH ) {
					commonAttributes.put(set.getString("RESOURCETYPE"), set.getInt("TYPE"), set.getLong("ATTRIBUTEID"));					
				}
				if("AM_RESPONSETIME_MinMaxAvgData".equals(set.getString("ARCHIVEDDATA_TABLENAME")) || "AM_WEBSERVICES_RESPONSETIME_MinMaxAvgData".equals(set.getString("ARCHIVEDDATA_TABLENAME"))){
					// Response-time rows are picked out by their archived table and the attribute
					// name, and are stored under their own TYPE value.
					if("ResponseTime".equals(set.getString("ATTRIBUTE"))){
						commonAttributes.put(set.getString("RESOURCETYPE"), set.getInt("TYPE"), set.getLong("ATTRIBUTEID"));
					}
				}
				if(set.getInt("ATTRIBUTE_LEVEL") ==  THIRD_LEVEL){
					thirdLevelAttributeIds.add(set.getLong("ATTRIBUTEID"));
				}
				// On a full load this is skipped, because loadAllSecondLevelAttribute computes the
				// second-level list from the dependency tables instead.
				if((attrList != null && attrList.length >0 ) && set.getInt("ATTRIBUTE_LEVEL") ==  SECOND_LEVEL){
					secondaryLevelAttributeIds.add(set.getLong("ATTRIBUTEID"));
				}
			}
		}catch(Exception ex){
			// Failures are only printed; whatever rows were cached before the error stay cached
			// and the caller gets no signal.
			ex.printStackTrace();
		}finally {
			// for all the above cases connection should be released
			AMConnectionPool.closeResultSet(set);
		}
		
	}
	
	/**
	 * Works out second-level ids in three steps: health ids of managed resource types, then health
	 * children of those that were not already found, then non-availability, non-health children of
	 * that second set.
	 */
	private static void loadAllSecondLevelAttribute(){
		
		ResultSet rs = null ;
		Vector<Long>v=new Vector<Long>();
		// Each step has its own try block, so a failure leaves its vector empty or partial and the
		// next step still runs with it.
		try{
			//Health attribute ids of the managed resource types
			String first_Query="select  Distinct ATTRIBUTEID from AM_ATTRIBUTES,AM_ManagedResourceType where "
				+"AM_ATTRIBUTES.ATTRIBUTE  in ('Health') and AM_ManagedResourceType.resourcetype=AM_ATTRIBUTES.resourcetype";
			rs = AMConnectionPool.executeQueryStmt(first_Query);
			while(rs.next()){
				v.add(rs.getLong("ATTRIBUTEID"));
			}	
		}catch(Exception ex){
			ex.printStackTrace();
		}finally {
			AMConnectionPool.closeResultSet(rs);
		}
	
	// Ids already in v are left out, so v1 holds only health ids one dependency level below the
	// top.
	Vector<Long> v1=new Vector<Long>();		
	try{
			String second_Query="select  Distinct ATTRIBUTEID from AM_ATTRIBUTES,AM_ATTRIBUTESDEPENDENCY where "
					+"AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTESDEPENDENCY.childid and "+DBUtil.getCondition("AM_ATTRIBUTESDEPENDENCY.parentid", v)
					+"  and ATTRIBUTE  in ('Health')";
			rs = AMConnectionPool.executeQueryStmt(second_Query);
			while(rs.next()){
				if(!v.contains(rs.getLong("ATTRIBUTEID"))){
					v1.add(rs.getLong("ATTRIBUTEID"));
				}
			}
			// This fixed id is always added as an extra parent for the third query.
			v1.add(2624L);
		}catch(Exception e){
			e.printStackTrace();
		}finally {
			AMConnectionPool.closeResultSet(rs);
		}
	
		try{
			String third_Query ="select ATTRIBUTEID from AM_ATTRIBUTES,AM_ATTRIBUTESDEPENDENCY where AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTESDEPENDENCY.childid and "
					+DBUtil.getCondition("AM_ATTRIBUTESDEPENDENCY.parentid", v1)+"   and ATTRIBUTE not in ('Availability','Health')";
			
			rs = AMConnectionPool.executeQueryStmt(third_Query);
			while(rs.next()){
				// Children of v1 that are neither availability nor health are the second-level
				// attributes.
				secondaryLevelAttributeIds.add(rs.getLong("ATTRIBUTEID"));
			}
		}catch(Exception ex){
			ex.printStackTrace();			
		}finally {
			AMConnectionPool.closeResultSet(rs);
		}
		
	}
	
	/**
	 * Database fallback for one TYPE of one resource type; a hit is also put into commonAttributes
	 * so the next lookup is served from memory, and -1 is returned when no row matches or the
	 * query fails.
	 */
	private static long  getCommonAttributeID(String type, int attrType)
	{
		String query = "";
		query = "Select ATTRIBUTEID from AM_ATTRIBUTES where RESOURCETYPE=? and TYPE = ?";
		// TYPE 0 is the response-time case, so the query also requires one of the two
		// response-time archive tables.
		if( attrType == 0 ) {
			query = "Select ATTRIBUTEID from AM_ATTRIBUTES a join AM_ATTRIBUTES_EXT b on a.ATTRIBUTEID=b.ATTRIBUTEID and a.RESOURCETYPE=? and a.TYPE = ? and b.ARCHIVEDDATA_TABLENAME in ('AM_RESPONSETIME_MinMaxAvgData','AM_WEBSERVICES_RESPONSETIME_MinMaxAvgData')";	
		}
		ResultSet rs =null;
		PreparedStatement ps = null;
		long attrId = -1;
		try {
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setString(1, type);
			ps.setInt(2, attrType);
			rs = AMConnectionPool.executeQuery(ps);
			// Only the first row is used when several match.
			if(rs.next()){
				attrId = rs.getLong("ATTRIBUTEID");
				commonAttributes.put(type, attrType, rs.getLong("ATTRIBUTEID"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
		}
		return attrId;
	}
	
	public static void updateReportEnabledAttributes(){
		updateReportEnabledAttributes("");
	}
	
	 /**
     * This method updates the cached Report enabled attributes. If the attributeIds are not given,the whole cache will be reloaded.
     * @param attributeIds - string of Attribute ids separated by comma(,).
     */
	public static void updateReportEnabledAttributes(String attributeIds) {
		ResultSet rs =  null;
		String query = "";
		// The id string is passed through AMSecurityUtil before it goes into the SQL, and matching
		// rows are added or overwritten; ids that stopped being report-enabled stay in the map
		// unless removed elsewhere.
		if(attributeIds != null && !"".equals(attributeIds)) {
			attributeIds =AMSecurityUtil.getLongArrayasString(attributeIds);
			query = "Select ATTRIBUTEID,ARCHIVEDDATA_TABLENAME from AM_ATTRIBUTES_EXT where ATTRIBUTEID in ("+ attributeIds+") and ISARCHIVEING=1 and REPORTS_ENABLED=1";
		} else {
			query = "Select ATTRIBUTEID,ARCHIVEDDATA_TABLENAME from AM_ATTRIBUTES_EXT where ISARCHIVEING=1 and REPORTS_ENABLED=1";
			// With no ids the map is cleared first, so the full query rebuilds it from scratch.
			archivedTables.clear();
		}
		try {
			rs = AMConnectionPool.executeQueryStmt(query);
			while(rs.next()){
				archivedTables.put(rs.getLong("ATTRIBUTEID"), rs.getString("ARCHIVEDDATA_TABLENAME"));	
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			AMConnectionPool.closeResultSet(rs);
		}
	}
	
	
	/**
     * This method updates the cached Attributes details.
     * @param attributeIds - string of Attribute ids separated by comma(,).
     */
	public static void updateAttributesDetailsinCache(String attributeIds) {
		// Loads through the IN or "=" path; ids that are already cached keep their existing
		// entries.
		loadAttributeDetailsCache(AMSecurityUtil.getLongArray(attributeIds), false);
		AMLog.debug("loadAttributeDetailsCache : updateAttributesDetailsinCache : Cache update for attributeids "+attributeIds);
	}
	
	/**
	 * With isDynamicAttribute true this loads every id from attributeId upward.
	 */
	public static void updateAttributesDetailsinCache(long attributeId, boolean isDynamicAttribute) {
		
		Long attrId[] = new Long[1];
		attrId[0] = attributeId;
    	loadAttributeDetailsCache(attrId,isDynamicAttribute);
    	AMLog.debug("loadAttributeDetailsCache : updateAttributesDetailsinCache : Cache updated for attributeid > : "+attributeId);
	}
	
	/**
	 * endId bounds the range only on the admin server and only for dynamic loads; a non-dynamic
	 * call loads just the two given ids.
	 */
	public static void updateAttributesDetailsinCache(long attributeId,long endId, boolean isDynamicAttribute) {
		
		Long attrId[] = new Long[2];
		attrId[0] = attributeId;
		attrId[1] = endId;
    	loadAttributeDetailsCache(attrId,isDynamicAttribute);
    	AMLog.debug("loadAttributeDetailsCache : updateAttributesDetailsinCache : Cache updated for attributeid > : "+attributeId);
	}
	

	/**
	 * Getters of this form try a one-id load on a miss and return null or -1 when the id still
	 * isn't in the table.
	 */
	public static String getDataTable(long attributeId){
		if(attributeDetails.isEmpty()||!attributeDetails.containsKey(attributeId)){
			loadAttributeDetailsCache(attributeId);
		}
		return attributeDetails.containsKey(attributeId)?attributeDetails.get(attributeId).get(5):null;
	}
	
	public static int getAttributeLevel(long attributeId){
		if(attributeDetails.isEmpty()||!attributeDetails.containsKey(attributeId)){
			loadAttributeDetailsCache(attributeId);
		}
		// The level is stored as text and parsed here, for example "2" gives 2; a null level gives
		// -1.
		return attributeDetails.containsKey(attributeId)&&attributeDetails.get(attributeId).get(7)!=null?Integer.parseInt(attributeDetails.get(attributeId).get(7)):-1;
	}
	
	public static String getResourceType(long attributeId){
		if(attributeDetails.isEmpty()||!attributeDetails.containsKey(attributeId)){
			loadAttributeDetailsCache(attributeId);
		}
		return attributeDetails.containsKey(attributeId)?attributeDetails.get(attributeId).get(0):null;
	}

	public static int getAttributeType(long attributeId){
		if(attributeDetails.isEmpty()||!attributeDetails.containsKey(attributeId)){
			loadAttributeDetailsCache(attributeId);
		}
		return attributeDetails.containsKey(attributeId)?Integer.parseInt(attributeDetails.get(attributeId).get(2)):-1;
	}
	public static String getAttributeName(long attributeId){
		if(attributeDetails.isEmpty()||!attributeDetails.containsKey(attributeId)){
			loadAttributeDetailsCache(attributeId);
		}
		return attributeDetails.containsKey(attributeId)?attributeDetails.get(attributeId).get(1):null;
	}

	public static long getHealthId(String resourceType) {
		long healthId = -1;
		// Cached ids win; on a miss the database fallback also caches what it finds.
		if(!commonAttributes.isEmpty() && commonAttributes.contains(resourceType, HEALTH)) {
			healthId = commonAttributes.get(resourceType, HEALTH );
		} else {
			healthId = getCommonAttributeID(resourceType,HEALTH);
		}
		return healthId;
	}

	public static long getAvailabilityId(String resourceType) {
		long availabilityId = -1;
		if(!commonAttributes.isEmpty() && commonAttributes.contains(resourceType, AVAILABILITY)) {
			availabilityId = commonAttributes.get(resourceType, AVAILABILITY);
		} else {
			availabilityId = getCommonAttributeID(resourceType,AVAILABILITY);
		}
		return availabilityId;
	}

	public static long getResponseTimeId(String resourceType) {
		long responseTimeId = -1;
		// Response-time ids are looked up under column key 0.
		if(!commonAttributes.isEmpty() && commonAttributes.contains(resourceType, 0)) {
			responseTimeId = commonAttributes.get(resourceType, 0);
		} else {
			responseTimeId = getCommonAttributeID(resourceType,0);
		}
		return responseTimeId;
	}
	
	/**
	 * Returns null when nothing is cached at all; otherwise the Guava column map is a view backed
	 * by commonAttributes.
	 */
	public static Map<String, Long>getHealthIds(){
		if(!commonAttributes.isEmpty()){
			return commonAttributes.column(HEALTH);
		}
		return null;
	}
	public static Map<String, Long>getAvailabilityIds(){
		if(!commonAttributes.isEmpty()){
			return commonAttributes.column(AVAILABILITY);
		}
		return null;
	}
	public static HashMap<String, String> getAttributeDetails(long attributeId){
		// An unknown id yields an empty map rather than null.
		HashMap<String, String> attributes = new HashMap<String, String>(5);
		if(attributeDetails.isEmpty()||!attributeDetails.containsKey(attributeId)){
			loadAttributeDetailsCache(attributeId);
		}
		if(!attributeDetails.isEmpty()&&attributeDetails.containsKey(attributeId)){
			attributes.put("RESOURCETYPE", attributeDetails.get(attributeId).get(0));
			attributes.put("ATTRIBUTE", attributeDetails.get(attributeId).get(1));
			attributes.put("TYPE", attributeDetails.get(attributeId).get(2));
			attributes.put("DISPLAYNAME", attributeDetails.get(attributeId).get(3));
			attributes.put("UNITS", attributeDetails.get(attributeId).get(4));
		}
		return attributes;
	}

	/**
	 * Reads only what is cached and never queries the database.
	 */
	private static ArrayList<Long> getAttributeIds(int type) {
		java.util.Map<String,Long> map = commonAttributes.column(type);
		return new ArrayList<Long>(map.values());
	}

	/**
	 * A copy of the values, so callers can change the list without touching the cache.
	 */
	public static ArrayList<String> getArchievedTableNames() {
		ArrayList<String> list = new ArrayList<String>();
		if(archivedTables != null) {
			list = new ArrayList<String>(archivedTables.values());
		}
		return list;
	}

	/**
	 * Gives null when the id is unknown, since the details map is then empty.
	 */
	public static String getArchievedTableName(long attributeId) {
		return getAttributeExtDetails(attributeId).get("ARCHIEVEDTABLENAME");
	}
	
	public static boolean isReportsEnabled(long attributeId) {
		// Loads only when both maps are empty; otherwise a missing id is taken to mean reports are
		// not enabled.
		if(archivedTables.isEmpty() && attributeDetails.isEmpty()) {
			loadAttributeDetailsCache(attributeId);
		}
		return archivedTables.containsKey(attributeId);
	}

	public static HashMap<String,String> getAttributeExtDetails (long attributeId){
		HashMap<String,String> list = new HashMap<String, String>(6);
		if(attributeDetails.isEmpty()||!attributeDetails.containsKey(attributeId)){
			loadAttributeDetailsCache(attributeId);
		}
		if(!attributeDetails.isEmpty()&&attributeDetails.containsKey(attributeId)){
			list.put("DATATABLE", attributeDetails.get(attributeId).get(5));
			list.put("ARCHIEVEDTABLENAME", attributeDetails.get(attributeId).get(6));
			list.put("RESID_COL", attributeDetails.get(attributeId).get(8));
			list.put("EXPRESSION", attributeDetails.get(attributeId).get(9));
			list.put("VALUE_COL", attributeDetails.get(attributeId).get(11));
			list.put("COLTIME_VAL", attributeDetails.get(attributeId).get(12));
		}
		return list;
	}

	/**
	 * These checks read only cached commonAttributes entries and never fall back to the database.
	 */
	public static boolean isAvailabilityId(long attributeId) {
		return (getAttributeIds(AVAILABILITY).contains(attributeId));
	}
	
	public static boolean isHealthId(long attributeId) {
		return (getAttributeIds(HEALTH).contains(attributeId));
	}
	
	public static boolean isResponseTimeId(long attributeId) {
		return (getAttributeIds(0).contains(attributeId));
	}
	
	/**
	 * Second- and third-level checks read only their cached lists.
	 */
	public static boolean isSecondLevelAttribute(long attributeId){
		return secondaryLevelAttributeIds.contains(attributeId);
	}
	public static boolean isThirdLevelAttribute(long attributeId){
		return thirdLevelAttributeIds.contains(attributeId);
	}
	
	/**
	 * No load is tried, so an id not yet loaded counts as invalid.
	 */
	public static boolean isValidAttributeId(long attributeId){
		return attributeDetails.containsKey(attributeId);
	}

	public static ArrayList<Long> getAllAttributeIds() {
		ArrayList<Long> ids = new ArrayList<Long>();
		if(attributeDetails != null)
		{
			ids = new ArrayList(attributeDetails.keySet()); 
		}
		return ids;
	}
	
	/**
	 *  Returns list of all attribute ids belong to given resourcetype as ArrayList of Long
	 *  @param resourceType to be filter
	 */
	public static ArrayList<Long> getAttributeIdsOfResType(String resourceType){
		ArrayList<Long> attributeIds = new ArrayList<Long>();
		try{
			if(attributeDetails != null){
				for(java.util.Map.Entry<Long,ArrayList<String>> columns : attributeDetails.entrySet()){		
					Long attributeId = columns.getKey();
					ArrayList<String> column = columns.getValue();
					// The contains check is a quick filter over all 14 strings of the row; the
					// RESOURCETYPE comparison then confirms the match.
					if(column.contains(resourceType)) {
						if(getAttributeDetails(attributeId).get("RESOURCETYPE").equals(resourceType)){
							attributeIds.add(attributeId);
						}
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return attributeIds;
	}
	
	public static void removeAttributesFromCache(String attributeIds){
		try {
			AMLog.debug("Removing Attributes in cache "+attributeIds);
			Long[] attrIds =   AMSecurityUtil.getLongArray(attributeIds);
			for(int i = 0; i < attrIds.length ; i++ ) {
				// The commonAttributes entry is found through the cached row's resource type and
				// type, so attributeDetails must be removed last, after these reads.
				if(commonAttributes.containsValue(attrIds[i])) {
					commonAttributes.remove(attributeDetails.get(attrIds[i]).get(0), Integer.valueOf(attributeDetails.get(attrIds[i]).get(2)));
				}
				archivedTables.remove(attrIds[i]);
				// Removes one occurrence of the boxed id per list.
				secondaryLevelAttributeIds.remove(attrIds[i]);
				thirdLevelAttributeIds.remove(attrIds[i]);
				attributeDetails.remove(attrIds[i]);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void removeReportDisabledAttributes(long attrId ) {
		AMLog.debug("Removing Attributes on disabling report cache "+attrId);
		// Only archivedTables changes; the attribute's other cached details stay.
		if(archivedTables.containsKey(attrId)) {
			archivedTables.remove(attrId);
		}
	}
	
	public static void removeReportDisabledAttributes(String attrIds) {
		AMLog.debug("Removing Attributes on disabling report cache "+attrIds);
		// Each parsed id is dropped from archivedTables; ids that are absent are ignored.
		Long[] attributeIds = AMSecurityUtil.getLongArray(attrIds);
		for(int i =0; i < attributeIds.length; i++ ) {
			archivedTables.remove(attributeIds[i]);
		}
	}
	
	
}
