/*
 * Looks up monitoring data and attribute metadata for an application and its instances. Queries
 * are built from named SQL through SQLQueryAPI and run on the default adapter, and most callers
 * get back only the first row as an array. Attribute ids are read from AMAttributesCache first; on
 * a miss they are loaded from the database by resource type and name, then written back to the
 * cache. The dependency helpers add ids to a list the caller passes in. Transaction and DB
 * operation ids are kept in one shared static map and created through ApmInsightMOCreater the
 * first time a key is asked for.
 */
package com.calvodex.apminsight;

import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.calvodex.apminsight.apm.Attribute;
import com.calvodex.apminsight.apm.DataTableType;
import com.calvodex.apminsight.apm.ResourceType;
import com.calvodex.apminsight.apm.datamodel.ApmInsightMOCreater;
import com.calvodex.apminsight.apm.db.APMInsightQueryConstructor;
import com.calvodex.apminsight.apm.db.PartitionContext;
import com.calvodex.apminsight.framework.datamgmt.DataType;
import com.calvodex.apminsight.framework.db.SQLQueryAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApmInsightDataRetriver {

    /**
     * Shared by both getOrCreate methods. Keys are "appId/transactionName" or
     * "appId/operation/table", for example "12/login" or "12/SELECT/users". Entries are only ever
     * added, never removed, so an id stays cached for the life of the class.
     */
    private static Map<String, Long> nameVsId = new HashMap<>();

    /**
     * Reads one instance's aggregated value for the window from startTime to endTime, using the
     * raw instance apdex table of the given application. The attribute chooses the named query:
     * APDEX uses one, RESPONSE_TIME another.
     */
    public static Object[] getInstanceAverage(Long instanceId, Long applicationId, Attribute attribute, long startTime, long endTime) throws Exception {
        Object[] averageValue = null;
        PartitionContext pContext = new PartitionContext(applicationId);
        pContext.setDataTableType(DataTableType.INS_APDEX_DATA);

        // Builds the per-application table name. For application 12 it is "apm_ins_apdex_" plus
        // RAW's abbreviation plus "_12".
        String lookupInfo = pContext.getDataTableType().getLookupInfo(DataType.RAW, pContext.getApplicationId());
        APMInsightQueryConstructor qC = new APMInsightQueryConstructor(lookupInfo, new Long[]{startTime, endTime});

        String query = "";
        if (Attribute.APDEX.equals(attribute)) {
            String queryName = "get.apdexvalues.byid";
            // These positions are handed to constructQuery as they are: an empty first slot, the
            // id column ("resourceid" for INS_APDEX_DATA), the instance, the application and the
            // two window bounds.
            Object[] queryParams = new Object[]{null, pContext.getDataTableType().getIdColumnName(), instanceId, applicationId, startTime, endTime};
            query = qC.constructQuery(queryName, pContext, queryParams);
        } else if (Attribute.RESPONSE_TIME.equals(attribute)) {
            String queryName = "get.rtvalues.byid";
            // Length of the window in seconds. A window of 300000 ms gives 300, and the int cast
            // drops any sub-second remainder. The value takes the first parameter slot, ahead of
            // the same arguments used by the apdex query.
            int timeInterval = (int)((endTime - startTime) / 1000L);
            Object[] queryParams = new Object[]{timeInterval, null, pContext.getDataTableType().getIdColumnName(), instanceId, applicationId, startTime, endTime};
            query = qC.constructQuery(queryName,pContext,queryParams,1);
        }

        // Only the first row of the result is returned, as an array.
        averageValue = SQLQueryAPI.getFirstResultAsArray(query,SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());

        return averageValue;
    }

    /**
     * Fetches the attribute row for a resource type and attribute name. getAttributeResId takes
     * column 0 of this row as the attribute id.
     */
    public static Object[] getAttributeDetails(String resourceType, String attrName) throws Exception {
        Object[] attrDetails = null;

        String query = SQLQueryAPI.getSQLString("get.attr.byResTypeAttrName", new Object[]{resourceType, attrName});
        attrDetails = SQLQueryAPI.getFirstResultAsArray(query,SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());

        return attrDetails;
    }

    /**
     * Fetches the attribute row by id. getSimilarInstanceAttrId reads column 2 of this row as the
     * attribute name.
     */
    public static Object[] getAttributeDetails(Integer attrId) throws Exception {
        Object[] attrDetails = null;

        String query = SQLQueryAPI.getSQLString("get.attr.byAttrId", new Object[]{attrId});
        attrDetails =  SQLQueryAPI.getFirstResultAsArray(query,SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());

        return attrDetails;
    }

    /**
     * Returns the health attribute id for the resource type and appends the ids its health depends
     * on. For APPLICATION it appends the instance health id. For INSTANCE it appends the
     * availability id, then one id for each entry of getAttributes. Types without base attributes
     * return -1 and leave the list unchanged. The list is appended to, never cleared, so calling
     * again with the same list adds duplicates.
     */
    public static int getHealthDependentDefaultAttrIds(ResourceType resourceType, List<Integer> dependentAttrIds) throws Exception {
        int healthId = -1;

        if(resourceType.hasBaseAttributes()) {

            healthId = getAttributeResId(Attribute.HEALTH, resourceType);

            if (resourceType.equals(ResourceType.APPLICATION)) {
                int instanceHealthAttrId = getAttributeResId(Attribute.HEALTH, ResourceType.INSTANCE);
                dependentAttrIds.add(instanceHealthAttrId);

            } else if (resourceType.equals(ResourceType.INSTANCE)) {

                int availabilityId = getAttributeResId(Attribute.AVAILABILITY, resourceType);
                dependentAttrIds.add(availabilityId);

                for(Attribute attribute : resourceType.getAttributes()) {
                    int attrId = getAttributeResId(attribute, resourceType);
                    dependentAttrIds.add(attrId);
                }

            }
        }

        return healthId;
    }

    /**
     * Returns the application availability id and appends the instance availability id as its
     * single dependency.
     */
    public static int getAppAvailDependentDefaultAttrIds(List<Integer> dependentAttrIds) throws Exception {
        int appAvailabilityAttrId = getAttributeResId(Attribute.AVAILABILITY, ResourceType.APPLICATION);

        int instAvailabilityAttrId = getAttributeResId(Attribute.AVAILABILITY, ResourceType.INSTANCE);
        dependentAttrIds.add(instAvailabilityAttrId);

        return appAvailabilityAttrId;
    }

    /**
     * Resolves an attribute id with a cache-first lookup. Availability and health use their own
     * per-type cache lookups; every other name goes through the generic name lookup. The result is
     * kept as a String until the end and parsed on return, so whatever source supplies it must
     * hold a numeric string.
     */
    public static Integer getAttributeResId(String attrName, String resourceType) throws Exception {
        String attributeId = "-1";

        if (Attribute.AVAILABILITY.getName().equals(attrName)) {
            attributeId = AMAttributesCache.getAvailabilityId(resourceType);
        } else if (Attribute.HEALTH.getName().equals(attrName)) {
            attributeId = AMAttributesCache.getHealthId(resourceType);
        } else if(Attribute.APDEX.getName().equals(attrName)) {
            attributeId = AMAttributesCache.getAttributeId(attrName, resourceType);
        } else {
            attributeId = AMAttributesCache.getAttributeId(attrName, resourceType);
        }

        // On a cache miss, the id is loaded from the database and stored in the cache map that
        // matches the attribute kind, so the next call for the same pair is served from the cache.
        if(attributeId == null || attributeId == "-1") {
            Object attributeDetails[] = getAttributeDetails(resourceType, attrName);

            if(attributeDetails != null) {
                // Column 0 of the attribute row holds the id.
                attributeId = attributeDetails[0].toString();

                if (Attribute.AVAILABILITY.getName().equals(attrName)) {
                    AMAttributesCache.updateResourcetypeAvailMap(resourceType, attributeId);
                } else if (Attribute.HEALTH.getName().equals(attrName)) {
                    AMAttributesCache.updateResourcetypeHealthMap(resourceType, attributeId);
                } else if (Attribute.APDEX.getName().equals(attrName)) {
                    AMAttributesCache.updateResourcetypePerfAttrbsMap(resourceType, attrName, attributeId);
                } else {
                    AMAttributesCache.updateResourcetypePerfAttrbsMap(resourceType, attrName, attributeId);
                }

            }
        }

        return new Integer(attributeId);
    }

    /**
     * Convenience overload that passes the enum names. For example, (HEALTH, INSTANCE) resolves
     * "Health" for the instance resource type name.
     */
    public static Integer getAttributeResId(Attribute attribute, ResourceType resourceType) throws Exception {
        return getAttributeResId(attribute.getName(), resourceType.getName());
    }

    /**
     * Delegates the threshold lookup to AMCacheHandler with no database fallback.
     */
    public static String getThresholdId(String resourceId, String attributeId) {
        return AMCacheHandler.getThresholdId(resourceId, attributeId);
    }

    /**
     * First action-mapping row for this resource and attribute pair, or whatever
     * getFirstResultAsArray returns when no row matches.
     */
    public static Object[] getAttrActionMappingInfo(long resourceId, int attrId) throws Exception {
        Object[] attrActionMappingInfo = null;

        String query = SQLQueryAPI.getSQLString("get.attr.action", new Object[]{resourceId, attrId});
        attrActionMappingInfo =  SQLQueryAPI.getFirstResultAsArray(query,SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());

        return attrActionMappingInfo;
    }

    /**
     * Maps an attribute id to the instance-level attribute with the same name. It reads the name
     * from column 2 of the attribute row and resolves it for INSTANCE. Returns -1 when no
     * attribute row is found for the id.
     */
    public static Integer getSimilarInstanceAttrId(Integer applicationAttrId) throws Exception {

        Integer similarInstanceAttrId = -1;

        Object attrDetails[] = getAttributeDetails(applicationAttrId);
        if(attrDetails != null) {
            String attrName = (String)attrDetails[2];
            similarInstanceAttrId = getAttributeResId(attrName, ResourceType.INSTANCE.getName());
        }

        return similarInstanceAttrId;

    }

    /**
     * First root-cause mapping row for the given child resource and attribute.
     */
    public static Object[] getRCAMappingInfo(long childResourceId, int childAttributeId) throws Exception {
        Object[] rcaMapping = null;

        String query = SQLQueryAPI.getSQLString("get.rca.mapper", new Object[]{childResourceId, childAttributeId});
        rcaMapping =  SQLQueryAPI.getFirstResultAsArray(query,SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());

        return rcaMapping;
    }

    /**
     * First rule-mapping row for the resource.
     */
    public static Object[] getRCARulesMappingInfo(long resourceId) throws Exception {
        Object[] rcaRulesMapping = null;

        String query = SQLQueryAPI.getSQLString("get.rca.rules.mapper", new Object[]{resourceId});
        rcaRulesMapping =  SQLQueryAPI.getFirstResultAsArray(query,SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());

        return rcaRulesMapping;
    }

    /**
     * Counts the rows returned by the all-instance-names query, with a null list counted as 0.
     * Checked exceptions are wrapped in a RuntimeException, so callers need no throws clause.
     */
    public static int getTotalInstancesCount() {
        try {
            String query = SQLQueryAPI.getSQLString("get.all.instancenames");
            ArrayList<Object[]> instanceList = SQLQueryAPI.getAsListOfArray(query, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
            if(instanceList == null) {
                return 0;
            } else {
                return instanceList.size();
            }
        } catch (Exception e) {
            throw new RuntimeException("Exception while getting APMInsight instances count", e);
        }
    }

    /**
     * Returns the cached transaction id, or asks checkAndCreateTransaction for it once and caches
     * the result. instanceId is not part of the key, so a name is resolved only on its first
     * request for an application; later calls reuse that id whatever instance they pass.
     */
    public static long getOrCreateWebTransactionId(long applicationId,long instanceId, String transactionName){
        String key = applicationId + "/"+ transactionName;
        Long transactionId = nameVsId.get(key);
        if(transactionId == null) {
            transactionId = ApmInsightMOCreater.checkAndCreateTransaction(applicationId,instanceId,transactionName);
            nameVsId.put(key, transactionId);
        }
        return transactionId;
    }

    /**
     * Same pattern as for transactions. The key adds the table name, so the same operation on two
     * tables gets two ids.
     */
    public static long getOrCreateDBOperationId(long applicationId, String operationName, String tableName) {
        String key = applicationId + "/" + operationName+ "/" + tableName;
        Long dbOperationId = nameVsId.get(key);
        if(dbOperationId == null) {
            dbOperationId = ApmInsightMOCreater.checkAndCreateDBOperation(applicationId, operationName, tableName);
            nameVsId.put(key, dbOperationId);
        }
        return dbOperationId;
    }
}
