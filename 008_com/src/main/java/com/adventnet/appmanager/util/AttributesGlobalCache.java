/*
 * Keeps a process-wide, in-memory cache of attribute metadata read from AM_ATTRIBUTES left-joined
 * with AM_ATTRIBUTES_EXT, keyed by attribute id. initialize creates the instance once, and its
 * constructor bulk-loads every row and then works out second-level ids through a three-query
 * dependency walk. Getters load a missing id on demand through the synchronized loader, and the
 * data-table, level and ext-detail getters also re-query an entry whose data table or level is
 * empty. The same loader fills the side structures: report-enabled archive tables, common
 * attribute ids per resource type and numeric type, and the level id lists. The update and remove
 * methods refresh or trim them.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * ManagedResource Type Attributes Cache Details
 */
public class AttributesGlobalCache {
    private static AttributesGlobalCache attrCache=null;
    /**
     * Attribute id to a 14-string column list in this fixed order: 0 RESOURCETYPE, 1 ATTRIBUTE, 2
     * TYPE, 3 DISPLAYNAME, 4 UNITS, 5 DATATABLE, 6 ARCHIVEDDATA_TABLENAME, 7 ATTRIBUTE_LEVEL, 8
     * EXPRESSION, 9 RESID_COL, 10 ATTID_COL, 11 VALUE_COL, 12 COLTIME_VAL, 13 CONDITIONS. Every
     * getter reads by position, so the loader's add order must not change.
     */
    private static ConcurrentHashMap<Long,ArrayList<String>> attributeDetails=null;
    /**
     * Attribute id to archived table name. It only holds ids whose row had ISARCHIVEING=1 and
     * REPORTS_ENABLED=1, and its key set is what getReportsEnabledAttributes returns.
     */
    private static ConcurrentHashMap<Long,String> archivedTables=null;
    /**
     * Appended to without a duplicate check, so the same id can appear more than once. contains
     * lookups on it scan the whole list.
     */
    private static ArrayList<Long> secondaryLevelAttributeIds=null;
    private static ArrayList<Long> thirdLevelAttributeIds=null;
    /**
     * SECOND_LEVEL and THIRD_LEVEL are compared with ATTRIBUTE_LEVEL. HEALTH and AVAILABILITY are
     * AM_ATTRIBUTES.TYPE values and also column keys of commonAttributes, where response time uses
     * column 0.
     */
    private static final int SECOND_LEVEL=2,THIRD_LEVEL=3, HEALTH = 2, AVAILABILITY = 1;
    /**
     * Row key is the resource type, column key is the numeric type (0, 1 or 2) and the value is
     * the attribute id. put replaces an existing cell, so the last matching row loaded for a
     * resource type wins.
     */
    private static Table<String,Integer,Long> commonAttributes = null;

    /**
     * Initializes the cache containers
     */
    static{
        // Runs at class load, so every getter can lazily load single ids even if initialize was
        // never called.
        attributeDetails=new ConcurrentHashMap<Long, ArrayList<String>>();
        archivedTables=new ConcurrentHashMap<Long, String>();
        secondaryLevelAttributeIds=new ArrayList<Long>();
        thirdLevelAttributeIds=new ArrayList<Long>();
        commonAttributes = HashBasedTable.create();
    }

    /**
     * Later calls do nothing; data loaded after the first call only changes through the lazy,
     * update and remove methods.
     */
    public static void initialize(){
        if(attrCache==null){
            attrCache=new AttributesGlobalCache();
        }
    }

    /**
     * Loads all Attributes Details
     */
    private AttributesGlobalCache(){
        // A null list adds no where clause, so every attribute row is loaded. Because attrList is
        // null, the loader skips collecting second-level ids here and leaves that to
        // loadAllSecondLevelAttribute; third-level ids are still collected.
        loadAttributeDetailsCache(null, false);
        loadAllSecondLevelAttribute();
    }

    /**
     * Loads Attribute Details for given Attribute Id
     * @param attrId AttributeId
     */

    private static void loadAttributeDetailsCache(long attrId) {
        // One non-dynamic id gives an equality filter. With isUpdate false, an id that is already
        // cached is left untouched.
        Long[] attrIds = new Long[1];
        attrIds[0] = attrId;
        loadAttributeDetailsCache(attrIds, false);
    }

    /**
     * This Method loads the cache
     * @param attrList AttributeIds
     * @param isDynamicAttr Whether to load DynamicAttributes
     */
    private static void loadAttributeDetailsCache(Long[] attrList, boolean isDynamicAttr) {
        // isUpdate false makes the loader skip rows whose id is already cached, so existing
        // entries and their side-structure data are kept.
        loadAttributeDetailsCache(attrList, isDynamicAttr, false);
    }

    /**
     * This Method loads/updates the cache
     * @param attrList AttributeIds
     * @param isDynamicAttr Whether to load DynamicAttributes
     * @param isUpdate Whether to overwrite attributes already in the cache
     */
    private static synchronized void loadAttributeDetailsCache(Long[] attrList, boolean isDynamicAttr, boolean isUpdate) {
        // Synchronized on the class, so this loader, loadAllSecondLevelAttribute,
        // getCommonAttributeID and removeAttributesFromCache all run one at a time.
        ResultSet set=null;
        try{
            String cacheQuery="select AM_ATTRIBUTES.ATTRIBUTEID, AM_ATTRIBUTES.RESOURCETYPE, "
                    + "AM_ATTRIBUTES.ATTRIBUTE, AM_ATTRIBUTES.TYPE, AM_ATTRIBUTES.DISPLAYNAME, "
                    + "AM_ATTRIBUTES.UNITS,   AM_ATTRIBUTES_EXT.DATATABLE, AM_ATTRIBUTES_EXT.EXPRESSION, "
                    + "AM_ATTRIBUTES_EXT.RESID_COL, AM_ATTRIBUTES_EXT.ATTID_COL, AM_ATTRIBUTES_EXT.VALUE_COL, "
                    + "AM_ATTRIBUTES_EXT.COLTIME_VAL, AM_ATTRIBUTES_EXT.ATTRIBUTE_LEVEL, "
                    + "AM_ATTRIBUTES_EXT.ARCHIVEDDATA_TABLENAME, AM_ATTRIBUTES_EXT.CONDITIONS, "
                    + "AM_ATTRIBUTES_EXT.REPORTS_ENABLED, "
                    + "AM_ATTRIBUTES_EXT.ISARCHIVEING from AM_ATTRIBUTES left outer join "
                    + "AM_ATTRIBUTES_EXT on AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTES_EXT.ATTRIBUTEID";
            // Filter choice, traced: dynamic [500] gives ">= 500"; dynamic [500, 600] on the admin
            // server gives ">= 500 and < 600", but elsewhere only ">= 500"; non-dynamic [7] gives
            // "= 7"; non-dynamic [7, 9] gives "in (7,9)". A null or empty list gives no filter.
            String condition = "";
            if(attrList != null && attrList.length > 0) {
                if(isDynamicAttr){
                    condition = " where AM_ATTRIBUTES.ATTRIBUTEID >= "+ attrList[0];
                    if(EnterpriseUtil.isAdminServer() && attrList.length == 2 && attrList[1] != null) {
                        condition = " where AM_ATTRIBUTES.ATTRIBUTEID >= "+ attrList[0]
                            + " and AM_ATTRIBUTES.ATTRIBUTEID < "+attrList[1];
                    }
                }
                else if(!isDynamicAttr && attrList.length == 1){
                    condition = " where AM_ATTRIBUTES.ATTRIBUTEID = "+ attrList[0];
                }
                else {
                    // Joins the ids with commas and no trailing comma, for example [3, 8, 12]
                    // becomes "3,8,12".
                    StringBuffer attrIds = new StringBuffer();
                    for(int i = 0; i<attrList.length; i++) {
                        attrIds = attrIds.append(attrList[i]);
                        if(i+1 != attrList.length) {
                            attrIds = attrIds.append(",");
                        }
                    }
                    condition = " where AM_ATTRIBUTES.ATTRIBUTEID in (" + attrIds.toString() + ")";
                }
            }
            cacheQuery = cacheQuery + condition;
            System.currentTimeMillis();
            set=AMConnectionPool.executeQueryStmt(cacheQuery);
            while(set.next()){
                // Without isUpdate a cached id is skipped entirely, including its archive, common
                // and level bookkeeping. With isUpdate its entry is rebuilt and replaced.
                if(!isUpdate && (attributeDetails != null && attributeDetails.containsKey(set.getLong("ATTRIBUTEID")))) {
                    continue;
                }
                // The capacity of 14 matches the number of columns added below.
                ArrayList<String> columns=new ArrayList<String>(14);
                columns.add(set.getString("RESOURCETYPE"));
                columns.add(set.getString("ATTRIBUTE"));
                columns.add(set.getString("TYPE"));
                columns.add(set.getString("DISPLAYNAME"));
                // Both SQL NULL and the literal text "null" become "" for UNITS only; the other
                // columns keep whatever getString returns, including null.
                String units = set.getString("UNITS");
                if((units == null) || (units.equals("null"))) {
                        units = "";
                }
                columns.add(units);
                columns.add(set.getString("DATATABLE"));
                columns.add(set.getString("ARCHIVEDDATA_TABLENAME"));
                columns.add(set.getString("ATTRIBUTE_LEVEL"));
                columns.add(set.getString("EXPRESSION"));
                columns.add(set.getString("RESID_COL"));
                columns.add(set.getString("ATTID_COL"));
                columns.add(set.getString("VALUE_COL"));
                columns.add(set.getString("COLTIME_VAL"));
                columns.add(set.getString("CONDITIONS"));

                    attributeDetails.put(set.getLong("ATTRIBUTEID"),columns);
                    // JDBC getInt returns 0 for NULL, so missing flags count as off. An entry
                    // already in archivedTables is not removed here when the flags are now off;
                    // that is left to the remove methods or a full updateReportEnabledAttributes.
                    if(set.getInt("ISARCHIVEING")==1 && set.getInt("REPORTS_ENABLED") == 1) {
                     archivedTables.put(set.getLong("ATTRIBUTEID"), set.getString("ARCHIVEDDATA_TABLENAME"));
                    }

                    // Only Availability (1) and Health (2) rows are recorded by type here, under
                    // their resource type.
                    if(set.getInt("TYPE") == 1 || set.getInt("TYPE") == 2) {
                        commonAttributes.put(set.getString("RESOURCETYPE"),set.getInt("TYPE"),set.getLong("ATTRIBUTEID"));
                    }
                    // Response-time rows are recognised by archive table name and attribute name,
                    // but they are stored under their own TYPE. getResponseTimeId reads column 0,
                    // so it finds them in the table only when TYPE is 0.
                    if(("AM_RESPONSETIME_MinMaxAvgData".equals(set.getString("ARCHIVEDDATA_TABLENAME")) ||
                            "AM_WEBSERVICES_RESPONSETIME_MinMaxAvgData".equals(set.getString("ARCHIVEDDATA_TABLENAME")))
                            && "ResponseTime".equals(set.getString("ATTRIBUTE"))) {
                        commonAttributes.put(set.getString("RESOURCETYPE"),set.getInt("TYPE"),set.getLong("ATTRIBUTEID"));
                    }
                    // Collected on every load, the full one included. A later update of the same
                    // id appends it again.
                    if(set.getInt("ATTRIBUTE_LEVEL")==THIRD_LEVEL){
                        thirdLevelAttributeIds.add(set.getLong("ATTRIBUTEID"));
                    }
                    // Second-level ids come from ATTRIBUTE_LEVEL only for targeted loads; the full
                    // load relies on the dependency walk in loadAllSecondLevelAttribute instead.
                    if(attrList != null && attrList.length > 0){
                        if(set.getInt("ATTRIBUTE_LEVEL")==SECOND_LEVEL) {
                            secondaryLevelAttributeIds.add(set.getLong("ATTRIBUTEID"));
                        }
                    }
              }

        }catch(Exception ex){
            // Errors are printed and swallowed. Rows already put before the failure stay cached,
            // and callers then see a missing entry as an unknown id.
            ex.printStackTrace();
        }finally{
            AMConnectionPool.closeResultSet(set);
        }
    }

    /**
     * Loads all Second level Attributes
     */
    private static synchronized void loadAllSecondLevelAttribute(){
        // Three-step walk. First, v collects the Health attribute ids of every registered resource
        // type. Second, v1 collects Health children of those parents that are not themselves in v,
        // plus one fixed id. Third, every non-Availability, non-Health child of a v1 parent is
        // recorded as second level.
        ResultSet rs=null;

        Vector<Long> v = new Vector<Long>();
        try{
            String first_Query="select  Distinct ATTRIBUTEID from AM_ATTRIBUTES,AM_ManagedResourceType where AM_ATTRIBUTES.ATTRIBUTE  in ('Health')"
                    + " and AM_ManagedResourceType.resourcetype=AM_ATTRIBUTES.resourcetype";
            rs=AMConnectionPool.executeQueryStmt(first_Query);
            while(rs.next()){
                v.add(rs.getLong("ATTRIBUTEID"));
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }finally{
            AMConnectionPool.closeResultSet(rs);
        }

        Vector<Long> v1 = new Vector<Long>();
        try{
            // The parent filter is built by DBUtil.getCondition from the ids gathered in v.
            String second_Query="select  Distinct ATTRIBUTEID from AM_ATTRIBUTES,AM_ATTRIBUTESDEPENDENCY where AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTESDEPENDENCY.childid "
                    + "and "+ DBUtil.getCondition("AM_ATTRIBUTESDEPENDENCY.parentid", v)
                    + "  and ATTRIBUTE  in ('Health')";
            rs=AMConnectionPool.executeQueryStmt(second_Query);
            while(rs.next()){
                // Drops Health children that are already top-level entries in v.
                if(!v.contains(rs.getLong("ATTRIBUTEID"))) {
                    v1.add(rs.getLong("ATTRIBUTEID"));
                }
            }
            // Added after the loop inside the try, so it is skipped when the second query fails.
            v1.add(2624L);
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            AMConnectionPool.closeResultSet(rs);
        }
        try{
            // There is no Distinct here, so a child linked to several v1 parents is appended once
            // per link.
            String third_Query="select ATTRIBUTEID from AM_ATTRIBUTES,AM_ATTRIBUTESDEPENDENCY where AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTESDEPENDENCY.childid "
                    + "and "+ DBUtil.getCondition("AM_ATTRIBUTESDEPENDENCY.parentid", v1)
                    + "   and ATTRIBUTE not in ('Availability','Health')";
             rs=AMConnectionPool.executeQueryStmt(third_Query);
            while(rs.next()){
               secondaryLevelAttributeIds.add(rs.getLong("ATTRIBUTEID"));
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }finally{
            AMConnectionPool.closeResultSet(rs);
        }
    }

    /**
     * Gets the Attribute Id of the given type (0 ResponseTime; 1 Availability; 2 Health) for a ResourceType
     * @param type
     * @param attrType
     */
    private static synchronized long getCommonAttributeID(String type, int attrType){
    	// Returns the first matching id, or -1 when there is no row or the query fails. For type 0
    	// the join limits matches to the two response-time archive tables. A hit is stored in
    	// commonAttributes, but a miss is not, so an unknown resource type re-queries on every
    	// call.
    	String query = "Select ATTRIBUTEID from AM_ATTRIBUTES where RESOURCETYPE=? and TYPE = ?";
    	if(attrType == 0) {
    		query = "Select ATTRIBUTEID from AM_ATTRIBUTES a join AM_ATTRIBUTES_EXT b on a.ATTRIBUTEID=b.ATTRIBUTEID "
    				+ "and a.RESOURCETYPE=? and a.TYPE = ? and b.ARCHIVEDDATA_TABLENAME in ('AM_RESPONSETIME_MinMaxAvgData',"
    				+ "'AM_WEBSERVICES_RESPONSETIME_MinMaxAvgData')";
    	}
        ResultSet rs=null;
        PreparedStatement ps = null;
        long attrId = -1;
        try {
        	ps = AMConnectionPool.getPreparedStatement(query);
        	ps.setString(1, type);
        	ps.setInt(2, attrType);
            rs=AMConnectionPool.executeQuery(ps);
            if(rs.next()){
                attrId=rs.getLong("ATTRIBUTEID");
                commonAttributes.put(type, attrType, rs.getLong("ATTRIBUTEID"));
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        finally{
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return attrId;
    }

    /**
     * Loads ReportsEnabled Attributes
     */
    public static void updateReportEnabledAttributes(){
        // An empty string selects the full-refresh branch below.
        updateReportEnabledAttributes(""); 
    }

    public static void updateReportEnabledAttributes(String attributeIds){
        ResultSet rs=null;
        String query = "";
        // A targeted refresh only adds or overwrites entries for the given ids; ids whose flags
        // are now off stay until removed. The full branch clears the map first, so if its query
        // throws the map stays empty.
        if(attributeIds != null && !"".equals(attributeIds)) {
            attributeIds = AMSecurityUtil.getLongArrayasString(attributeIds);
            query="Select ATTRIBUTEID,ARCHIVEDDATA_TABLENAME from AM_ATTRIBUTES_EXT where "
                    + "ATTRIBUTEID in ("+attributeIds+") and ISARCHIVEING=1 and REPORTS_ENABLED=1";
        }else {
            query="Select ATTRIBUTEID,ARCHIVEDDATA_TABLENAME from AM_ATTRIBUTES_EXT "
                + "where ISARCHIVEING=1 and REPORTS_ENABLED=1";
            archivedTables.clear();
        }
        try{
            rs=AMConnectionPool.executeQueryStmt(query);
            while(rs.next()){
                  archivedTables.put(rs.getLong("ATTRIBUTEID"),rs.getString("ARCHIVEDDATA_TABLENAME"));
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            AMConnectionPool.closeResultSet(rs);
        }
    }

    public static void updateAttributesDetailsinCache(String attributeIds){
        // With isUpdate true, cached entries are overwritten. Being non-dynamic, one id gives an
        // equality filter and several give an IN list.
        loadAttributeDetailsCache(AMSecurityUtil.getLongArray(attributeIds), false, true);
        AMLog.debug("loadAttributeDetailsCache : updateAttributesDetailsinCache : Cache update for attributeids "+attributeIds);
    }

    public static void updateAttributesDetailsinCache(long attributeId, boolean isDynamicAttribute){
        Long[] attrId = new Long[1];
        attrId[0] = attributeId;
        // When dynamic, every id at or above attributeId is reloaded, not just this one.
        loadAttributeDetailsCache(attrId, isDynamicAttribute, true);
        AMLog.debug("loadAttributeDetailsCache : updateAttributesDetailsinCache : Cache updated for attributeid > : "
        		+attributeId);
    }

    public static void updateAttributesDetailsinCache(long attributeId, long endId, boolean isDynamicAttribute){
        Long[] attrId = new Long[2];
        attrId[0] = attributeId;
        attrId[1] = endId;
        // endId is only an upper bound when dynamic and on the admin server. Non-dynamic, the pair
        // becomes "in (attributeId,endId)" and reloads just those two ids.
        loadAttributeDetailsCache(attrId, isDynamicAttribute, true);
        AMLog.debug("loadAttributeDetailsCache : updateAttributesDetailsinCache : Cache updated for attributeid > : "
        		+attributeId);
    }

    /**
     * Returns DataTable Name
     * @param attributeId
     */
    public static String getDataTable(long attributeId){
        // Three cases: an uncached id gets a plain load; a cached entry whose DATATABLE (index 5)
        // is null or "null" gets a forced reload; otherwise the cache answers. An attribute that
        // truly has no data table therefore re-queries on every call.
        if(attributeDetails.isEmpty() || !attributeDetails.containsKey(attributeId)){
            loadAttributeDetailsCache(attributeId);
        }
        else {
        	if(attributeDetails.get(attributeId) == null
        			|| attributeDetails.get(attributeId).isEmpty()
        			|| (attributeDetails.get(attributeId).size() > 5 && (attributeDetails.get(attributeId).get(5) == null
                    || "null".equals(attributeDetails.get(attributeId).get(5)))))
        	{
        		Long[] attrId = new Long[1];
                attrId[0] = attributeId;
        		loadAttributeDetailsCache(attrId, false, true);
        	}
        }
        // Returns null if the id is still unknown after loading or still has no data table.
        return ((attributeDetails!=null && attributeDetails.containsKey(attributeId)) && 
        		(attributeDetails.get(attributeId) != null && !attributeDetails.get(attributeId).isEmpty())
        		&& (attributeDetails.get(attributeId).size() > 5) && ((attributeDetails.get(attributeId).get(5) != null)
                    && !"null".equals(attributeDetails.get(attributeId).get(5)))) ? attributeDetails.get(attributeId).get(5):null;
    }
    
    /**
     * Returns Attribute Level; -1 when the id or its level is unknown
     * @param attributeId
     */
    public static int getAttributeLevel(long attributeId){
        // Same pattern as getDataTable, but it checks ATTRIBUTE_LEVEL at index 7.
        if(attributeDetails.isEmpty() || !attributeDetails.containsKey(attributeId)){
        	loadAttributeDetailsCache(attributeId);
        }
        else {
        	if(attributeDetails.get(attributeId) == null
        			|| attributeDetails.get(attributeId).isEmpty()
        			|| (attributeDetails.get(attributeId).size() > 7 && (attributeDetails.get(attributeId).get(7) == null
                    || "null".equals(attributeDetails.get(attributeId).get(7)))))
        	{
        		Long[] attrId = new Long[1];
                attrId[0] = attributeId;
        		loadAttributeDetailsCache(attrId, false, true);
        	}
        }
        // For a level such as "3" this returns 3. Integer.parseInt throws NumberFormatException on
        // non-numeric text, and only isHealthOrAvailabilityOfLevel catches that.
        return ((attributeDetails!=null && attributeDetails.containsKey(attributeId)) && 
        		(attributeDetails.get(attributeId) != null && !attributeDetails.get(attributeId).isEmpty())
        		&& (attributeDetails.get(attributeId).size() > 7) && ((attributeDetails.get(attributeId).get(7) != null)
                    && !"null".equals(attributeDetails.get(attributeId).get(7)))) ? Integer.parseInt(attributeDetails.get((long)attributeId).get(7)):-1;
    }

    /**
     * Returns ResourceType
     * @param attributeId
     */
    public static String getResourceType(long attributeId){
        if(attributeDetails.isEmpty() || !attributeDetails.containsKey(attributeId)){
            loadAttributeDetailsCache(attributeId);
        }
        // Only a missing id triggers a load; there is no staleness check.
        return (attributeDetails.containsKey(attributeId)?(attributeDetails.get(attributeId).get(0)):null);
    }

    /**
     * Returns Type : 1 Availability; 2 Health; 0 Other type; -1 when the id is unknown
     * @param attributeId
     * @return int
     */
    public static int getAttributeType(long attributeId){
    	if(attributeDetails.isEmpty() || !attributeDetails.containsKey(attributeId)){
            loadAttributeDetailsCache(attributeId);
        }
    	// A null TYPE string makes Integer.parseInt throw NumberFormatException rather than return
    	// -1.
    	return (attributeDetails.containsKey(attributeId)?Integer.parseInt((attributeDetails.get((long)attributeId).get(2))):-1);
    }

    /**
     * Returns Attribute
     * @param attributeId
     * @return String Attribute Name
     */
    public static String getAttributeName(long attributeId){
        if(attributeDetails.isEmpty() || !attributeDetails.containsKey(attributeId)){
            loadAttributeDetailsCache(attributeId);
        }
        return (attributeDetails.containsKey(attributeId)?(attributeDetails.get(attributeId).get(1)):null);
    }

    /**
     * Returns DisplayName
     * @param attributeId
     * @return DisplayName
     */
    public static String getAttributeDisplayName(long attributeId){
        if(attributeDetails.isEmpty() || !attributeDetails.containsKey(attributeId)){
            loadAttributeDetailsCache(attributeId);
        }
        return (attributeDetails.containsKey(attributeId)?(attributeDetails.get(attributeId).get(3)):null);
    }

    /**
     * Returns HealthId for given ResourceType
     */
    public static long getHealthId(String resourceType){
    	long healthId = -1;
    	// Answers from the table when the cell exists; otherwise queries the database, which
    	// caches a hit and returns -1 on a miss.
    	if(commonAttributes.isEmpty() || !commonAttributes.contains(resourceType, HEALTH)){
    		healthId = getCommonAttributeID(resourceType, HEALTH);
        }
    	else{
    		healthId = commonAttributes.get(resourceType, HEALTH);
    	}
    	return healthId;
    }
    
    /**
     * Returns AvailabilityId for given ResourceType
     */
    public static long getAvailabilityId(String resourceType){
    	long availabilityId = -1;
    	if(commonAttributes.isEmpty() || !commonAttributes.contains(resourceType, AVAILABILITY)){
    		availabilityId = getCommonAttributeID(resourceType, AVAILABILITY);
        }
    	else{
    		availabilityId = commonAttributes.get(resourceType,AVAILABILITY);
    	}
    	return availabilityId;
    }
    
    /**
     * Returns ResponseTimeId for given ResourceType
     */
    public static long getResponseTimeId(String resourceType){
    	long responseTimeId = -1;
    	// Column 0 is filled only by response-time rows with TYPE 0 or by an earlier database
    	// lookup here.
    	if(commonAttributes.isEmpty() || !commonAttributes.contains(resourceType,0)){
    		responseTimeId = getCommonAttributeID(resourceType, 0);
        }
    	else{
    		responseTimeId = commonAttributes.get(resourceType,0);
    	}
    	return responseTimeId;
    }
    
    /**
     * Returns Map containing HealthId for each ResourceType
     */
    public static Map<String, Long> getHealthIds(){
    	if(!commonAttributes.isEmpty()){
    		// Guava's column() returns a view backed by the table, not a copy. It returns null
    		// only when the whole table is empty, and an empty map when there are other cells but
    		// no Health ones.
    		return commonAttributes.column(HEALTH);
    	}
    	return null;
    }
    
    /**
     * Returns Map containing AvailabilityId for each ResourceType
     */
    public static Map<String, Long> getAvailabilityIds(){
    	if(!commonAttributes.isEmpty()){
    		return commonAttributes.column(AVAILABILITY);
    	}
    	return null;
    }
    
    /**
     * Returns HashMap containing all Attribute Details
     * @param attributeId
     * @return HashMap
     */
    public static HashMap<String,String> getAttributeDetails(long attributeId){
        // Exposes only the five basic fields. An unknown id yields an empty map, not null.
        HashMap<String,String> attributes = new HashMap<String,String>(5);
        if(attributeDetails.isEmpty() || !attributeDetails.containsKey(attributeId)){
            loadAttributeDetailsCache(attributeId);
        }
        if((!attributeDetails.isEmpty() && attributeDetails.containsKey(attributeId))){
            attributes.put("RESOURCETYPE", attributeDetails.get(attributeId).get(0));
            attributes.put("ATTRIBUTE", attributeDetails.get(attributeId).get(1));
            attributes.put("TYPE", attributeDetails.get(attributeId).get(2));
            attributes.put("DISPLAYNAME", attributeDetails.get(attributeId).get(3));
            attributes.put("UNITS", attributeDetails.get(attributeId).get(4));
        }
        return attributes;
    }

    /**
     * ArrayList of ResponseTime/Availability/Health Ids
     * @param type 0: ResponseTime; 1: Availability; 2 Health
     * @return ArrayList of attributeIds
     */
    private static ArrayList<Long> getAttributeIds(int type){
    	// Copies the column view. Only ids already in commonAttributes count, and there is no
    	// database fallback, so the is...Id checks below can be false for an id that is not yet
    	// cached.
    	Map<String,Long> map = commonAttributes.column(type);
    	return new ArrayList<Long>(map.values());
    }

    /**
     * Returns List of ArchievedTable Names
     * @return ArrayList
     */
    public static ArrayList<String> getArchievedTableNames(){
        ArrayList<String> list = new ArrayList<String>();
        if(archivedTables != null){
            // Table names are copied as values, so a name shared by several attributes appears
            // several times.
            list = new ArrayList<String>(archivedTables.values());
        }
        return list;
    }

    /**
     * Returns List of Reports Enabled Attributes List
     * @return ArrayList
     */
    public static ArrayList<Long> getReportsEnabledAttributes(){
    	ArrayList<Long> list = new ArrayList<Long>();
		if(archivedTables != null){
			list = new ArrayList<Long>(archivedTables.keySet());
		}
		return list;
	}
    
    /**
     * Returns ArchievedTable Name for given AttributeId
     * @return String
     */
    public static String getArchievedTableName(long attributeId){
        // Uses the key "ARCHIEVEDTABLENAME" as spelled in getAttributeExtDetails. It is null for
        // an unknown id because that map is then empty.
        return (String)getAttributeExtDetails(attributeId).get("ARCHIEVEDTABLENAME");
    }

    /**
     * The expression applied to the attribute's archived values (AM_ATTRIBUTES_EXT.EXPRESSION,
     * e.g. "/1024"); "" when there is none.
     */
    public static String getExpression(long attributeId){
        String expression = getAttributeExtDetails(attributeId).get("EXPRESSION");
        // An unknown id gives an empty ext map, so get returns null and this yields "". The
        // literal "null" text is treated the same way.
        return expression == null || "null".equals(expression) ? "" : expression;
    }

    /**
     * Returns true if Reports is Enabled
     * @param attributeId
     */
    public static boolean isReportsEnabled(long attributeId){
        // Loads only when both maps are still empty; after any load, the answer comes from
        // archivedTables alone.
        if(archivedTables.isEmpty() && attributeDetails.isEmpty()){
            loadAttributeDetailsCache(attributeId);
        }
        return (archivedTables.containsKey(attributeId));
    }

    /**
     * Returns HashMap of Properties for given attributeId
     */
    public static HashMap<String, String> getAttributeExtDetails(long attributeId){
        HashMap<String,String> list = new HashMap<String,String>(7);
        // Uses the same DATATABLE staleness rule as getDataTable, so a missing data table forces a
        // reload before the seven ext fields are read.
        if(attributeDetails.isEmpty() || !attributeDetails.containsKey(attributeId)){
            loadAttributeDetailsCache(attributeId);
        }
        else {
        	if(attributeDetails.get(attributeId) == null
        			|| attributeDetails.get(attributeId).isEmpty()
        			|| (attributeDetails.get(attributeId).size() > 5 && (attributeDetails.get(attributeId).get(5) == null
                    || "null".equals(attributeDetails.get(attributeId).get(5)))))
        	{
        		Long[] attrId = new Long[1];
                attrId[0] = attributeId;
        		loadAttributeDetailsCache(attrId, false, true);
        	}
        }
        if((!attributeDetails.isEmpty() && attributeDetails.containsKey(attributeId))){
            // Keys map to positions of the column list, for example RESID_COL from index 9 and
            // ATTID_COL from index 10.
            list.put("DATATABLE",(attributeDetails.get(attributeId).get(5)));
            list.put("ARCHIEVEDTABLENAME",(attributeDetails.get(attributeId).get(6)));
            list.put("RESID_COL",(attributeDetails.get(attributeId).get(9)));
            list.put("EXPRESSION",(attributeDetails.get(attributeId).get(8)));
            list.put("VALUE_COL",(attributeDetails.get(attributeId).get(11)));
            list.put("COLTIME_VAL",(attributeDetails.get(attributeId).get(12)));
            list.put("ATTID_COL",(attributeDetails.get(attributeId).get(10)));
        }
        return list;
    }

    /**
     * Checks Whether its Availability
     * @param attributeId
     */
    public static boolean isAvailabilityId(long attributeId){
        return getAttributeIds(AVAILABILITY).contains(attributeId);
    }

    /**
     * Checks whether its Health
     * @param attributeId
     */
    public static boolean isHealthId(long attributeId){
        return getAttributeIds(HEALTH).contains(attributeId);
    }
    
    /**
     * Checks whether its ResponseTime
     * @param attributeId
     */
    public static boolean isResponseTimeId(long attributeId){
        return getAttributeIds(0).contains(attributeId);
    }

    /**
     * checks whether its Secondary Level id
     * @param attributeId
     */
    public static boolean isSecondLevelAttribute(long attributeId){
        // No lazy load, so before initialize or a targeted load this is false for every id.
        return secondaryLevelAttributeIds.contains(attributeId);
    }

    /**
     * Checks whether its Third Level
     * @param attributeId
     */
    public static boolean isThirdLevelAttribute(long attributeId){
    	// Filled by every load, but there is no lazy load here either.
    	return thirdLevelAttributeIds.contains(attributeId);
    }

    /**
     * Checks whether its a Health or Availability attribute of the Second Level
     * @param attributeId
     */
    public static boolean isSecondLevelAttributeHealthAndAvailability(long attributeId){
        return isHealthOrAvailabilityOfLevel(attributeId, SECOND_LEVEL);
    }

    /**
     * Checks whether its a Health or Availability attribute of the Third Level
     * @param attributeId
     */
    public static boolean isThirdLevelAttributeHealthAndAvailability(long attributeId){
        return isHealthOrAvailabilityOfLevel(attributeId, THIRD_LEVEL);
    }

    private static boolean isHealthOrAvailabilityOfLevel(long attributeId, int level){
        try{
            // Short-circuit evaluation means getAttributeLevel, and any reload it triggers, runs
            // only for Health or Availability ids.
            int type = getAttributeType(attributeId);
            return (type == HEALTH || type == AVAILABILITY) && getAttributeLevel(attributeId) == level;
        }catch(Exception ex){
            // An id unknown to the cache and the database, or one with no level, is neither.
            return false;
        }
    }

    /**
     * Check whether its valid attribute id
     * @param attributeId
     */
    public static boolean isValidAttributeId(long attributeId){
        // Unlike the getters, this does not load from the database, so a real attribute that is
        // not yet cached reports false.
        return attributeDetails.containsKey(attributeId);
    }

    public static ArrayList<Long> getAllAttributeIds(){
        ArrayList<Long> ids = new ArrayList<Long>();
        if(attributeDetails != null){
            // Returns a snapshot copy of the keys, so later cache changes do not affect it.
            ids = new ArrayList<Long>(attributeDetails.keySet());
        }
        return ids;
    }
    
    /**
     * returns List of Attributeids
     * for the given resourcetype
     */
    public static ArrayList<Long> getAttributeIdsOfResType(String resourceType){
        ArrayList<Long> attributeIds=new ArrayList<Long>();
        try{
            if(attributeDetails!=null){
               // Iterating a ConcurrentHashMap is weakly consistent and does not throw on
               // concurrent change. The contains test matches the type in any column, for example
               // a display name, so the index-0 check below confirms the match.
               for ( Map.Entry<Long,ArrayList<String>> columns : attributeDetails.entrySet()) {
                    Long attributeId = columns.getKey();
                    ArrayList<String> column = columns.getValue();
                    if(column.contains(resourceType)){
                        // The id was just read from the cache, so getAttributeDetails does not
                        // query the database here.
                        if(((String)(getAttributeDetails(attributeId).get("RESOURCETYPE"))).equals(resourceType)){
                                attributeIds.add(attributeId);
                        }
                    }
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }


        return attributeIds;
    }

    /**
     * Removes Attributs From Cache For Given Attribute Ids
     * @param attributeIds
     */
    public static synchronized void removeAttributesFromCache(String attributeIds){
        try{
            AMLog.debug("Removing Attributes in cache "+attributeIds);
            // If parsing throws, nothing is removed. If a later step throws, ids after the failing
            // one are left in place.
            Long[] attrIds = AMSecurityUtil.getLongArray(attributeIds);
            for(int i=0;i<attrIds.length;i++){
            	// Removes every cell holding this id from the common table.
            	if(commonAttributes.containsValue(attrIds[i])) {
            		// common attributes are keyed by resource type and numeric attribute type
            		commonAttributes.values().removeAll(Collections.singleton(attrIds[i]));
                }
                    // Each id is cleared from all five containers.
                    archivedTables.remove(attrIds[i]);
                    // A reload can add the id more than once, so every occurrence is removed.
                    secondaryLevelAttributeIds.removeAll(Collections.singleton(attrIds[i]));
                    thirdLevelAttributeIds.removeAll(Collections.singleton(attrIds[i]));
                    // Once removed, the next getter call for this id reloads it from the database
                    // if its row still exists.
                    attributeDetails.remove(attrIds[i]);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Removes Attribute Id From ArchivedTable Cache For disabling report
     * @param attrId
     */
    public static void removeReportDisabledAttributes(long attrId){
    	// Only the reports list changes; the attribute's details stay cached. A later update load
    	// can re-add the id if its database flags are still on.
    	AMLog.debug("Removing Attributes on disabling report cache "+attrId);
    	if(archivedTables.containsKey(attrId)){
            archivedTables.remove(attrId);
        }
    }

    public static void removeReportDisabledAttributes(String attrIds){
    	AMLog.debug("Removing Attributes on disabling report cache "+attrIds);
    	// Each parsed id is removed from archivedTables; ids that are not present are ignored by
    	// remove.
    	Long[] attributeIds = AMSecurityUtil.getLongArray(attrIds);
    	for(int i=0;i<attributeIds.length;i++){
            archivedTables.remove(attributeIds[i]);
        }
    }
}
