/*
 * Finds or creates the records for applications, instances, transactions and DB operations, and
 * returns their ids. Each checkAndCreate method first queries for an existing row, with -1 meaning
 * none was found, and inserts only in that case. Creating an application also registers a
 * partitioner for every data table type, stores default thresholds and RCA rules, and starts the
 * scheduled attribute updater if it is not running. Creating an instance links it to its
 * application, copies the application's threshold mappings, adds RCA mappings and creates a trace
 * directory. Any failure is logged and rethrown as a RuntimeException.
 */
package com.calvodex.apminsight.apm.datamodel;

import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.dao.AMManagedObjectDao;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.management.transaction.UserTransactionException;
import com.calvodex.apminsight.APMInsightCacheAPI;
import com.calvodex.apminsight.APMInsightCacheKeys;
import com.calvodex.apminsight.APMInsightConstants;
import com.calvodex.apminsight.ApmInsightDataRetriver;
import com.calvodex.apminsight.apm.Attribute;
import com.calvodex.apminsight.apm.DBOperationInfo;
import com.calvodex.apminsight.apm.DataConstants;
import com.calvodex.apminsight.apm.DataTableType;
import com.calvodex.apminsight.apm.ResourceType;
import com.calvodex.apminsight.apm.TransactionInfo;
import com.calvodex.apminsight.apm.attribute.ScheduledAttributeUpdater;
import com.calvodex.apminsight.apm.db.APMInsightEnterpriseUtil;
import com.calvodex.apminsight.apm.db.DefaultPartitioner;
import com.calvodex.apminsight.apm.db.UniqueIDGenerator;
import com.calvodex.apminsight.apm.initializer.Initializer;
import com.calvodex.apminsight.apm.util.APMInsightUtil;
import com.calvodex.apminsight.common.logging.APMInsightLogger;
import com.calvodex.apminsight.common.service.AgentServiceConstants;
import com.calvodex.apminsight.common.util.FileUtil;
import com.calvodex.apminsight.common.util.StringUtils;
import com.calvodex.apminsight.framework.datamgmt.DataType;
import com.calvodex.apminsight.framework.db.SQLQueryAPI;
import com.calvodex.apminsight.framework.partition.PartitionHandler;
import com.calvodex.apminsight.framework.partition.PartitionParams;
import com.calvodex.apminsight.framework.partition.Partitioner;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public class ApmInsightMOCreater implements DataConstants, APMInsightCacheKeys, APMInsightConstants, AgentServiceConstants {

	// adds new application
	public static long checkAndCreateApplication(String applicationName) {
		// An empty name is rejected before any database access.
		if (StringUtils.isEmptyString(applicationName)) {
			APMInsightLogger.getLogger().warning("Application name cannot be null");
			throw new IllegalArgumentException("Application name cannot be null");
		}
		long applicationId = -1;
		try {
			String sql = SQLQueryAPI.getSQLString("get.application.byname", applicationName);
			// -1 is the default returned when no row matches, and the check below depends on that
			// value.
			applicationId = (Long) SQLQueryAPI.getResultFromColumn(sql, -1, "RESOURCEID", long.class, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
		} catch (Exception e) {
			APMInsightLogger.getLogger().log(Level.SEVERE, "Exception while adding new application.", e);
			throw new RuntimeException(e);
		}
		if (applicationId == -1) {
			try {
				// Order is resource name, type, display name and an empty description, as
				// addManagedObject expects.
				String[] moProps= { applicationName, ResourceType.APPLICATION.getName(), applicationName, "" };
				AMManagedObject amManagedObject = addManagedObject(moProps);
				// The id comes from the newly persisted managed object and passes through
				// Integer.valueOf, so it must fit in an int before it is widened to long.
				applicationId = Integer.valueOf(amManagedObject.getRESOURCEID());
				Object[] params = { applicationId, amManagedObject.getRESOURCENAME() };
				String query = SQLQueryAPI.getSQLString("add.application", params);
				APMInsightLogger.getLogger().info("Add new application query :: " + query);
				SQLQueryAPI.executeUpdate(query, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
				// The same insert statement is sent to the central server after it runs locally.
				APMInsightEnterpriseUtil.updateCentralServer(query);
				// Registers one partitioner per data table type, keyed by the raw lookup info for
				// this application; ApmInsightDataInserter later uses the same key to find the
				// current partition table.
				for (DataTableType dtType : EnumSet.allOf(DataTableType.class)) {
		    		PartitionParams pParams=new PartitionParams(dtType.getLookupInfo(DataType.RAW, applicationId));
		    		pParams.setInfo("DATA_TABLE_TYPE", dtType);
		    		Partitioner p= new DefaultPartitioner(pParams);
		    		PartitionHandler.getInstance().register(p);
		    	}
				addDefaultAppAttrThresholdMappings(applicationId);
				addApplicationRCARulesMapperValues(applicationId);
				// Starts the updater only once, passing the same configured interval for both
				// arguments.
				if (!ScheduledAttributeUpdater.isRunning) {
					ScheduledAttributeUpdater.init(Initializer.attributeScheduledUpdateInterval, Initializer.attributeScheduledUpdateInterval);
				}
			} catch (Exception e) {
				APMInsightLogger.getLogger().log(Level.WARNING, "Exception while creation application MO.", e);
				throw new RuntimeException(e);
			} finally {
				// Runs on success and on failure, so neither the application map nor the
				// instance-to-application mapping stays cached from before this call.
				APMInsightCacheAPI.removeFromCache("APPLICATION_INFO_MAP");
				APMInsightCacheAPI.removeFromCacheWithNS("INSID_VS_APPID");
			}
		}
		return applicationId;
	}

	// adds new instance
	public static long checkAndCreateInstance(long applicationId, Map connectInfo) {
		long instanceId = -1;
		try {
			// An instance is identified by its application, hostname, port and application type
			// together.
			String sql = SQLQueryAPI.getSQLString("get.instance.bycriteria", applicationId, connectInfo.get("hostname"), connectInfo.get("port"),
					connectInfo.get("application.type"));
			APMInsightLogger.getLogger().log(Level.INFO, "SQL to check the instance presence is = " + sql);
			instanceId = (Long) SQLQueryAPI.getResultFromColumn(sql, -1, "RESOURCEID", long.class, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
		} catch (Exception e) {
			APMInsightLogger.getLogger().log(Level.WARNING, "Could not retreive the instance with the values " + connectInfo, e);
			throw new RuntimeException("Could not retreive the instance with the values " + connectInfo, e);
		}
		if (instanceId == -1) {
			try {
				// The name is "host:port", e.g. hostname web1 and port 8080 give web1:8080; a
				// non-numeric port throws NumberFormatException, which the catch wraps and
				// rethrows.
				String instanceName = String.valueOf(connectInfo.get("hostname")) + ":" + Long.parseLong(String.valueOf(connectInfo.get("port")));
				String[] moProps= { instanceName, ResourceType.INSTANCE.getName(), instanceName, "" };
				AMManagedObject amManagedObject = addManagedObject(moProps);
				instanceId = Integer.valueOf(amManagedObject.getRESOURCEID());
				Object[] testValues = { instanceId, instanceName, applicationId, connectInfo.get("hostname"), connectInfo.get("port"),
						connectInfo.get("application.type"), connectInfo.get("agent.version") };
				String addInstanceQuery = SQLQueryAPI.getSQLString("add.instance", testValues);
				APMInsightLogger.getLogger().info("Add new instance query :: " + addInstanceQuery);
				List<String> queryList= new ArrayList<String>();
				queryList.add(addInstanceQuery);
				// The instance row is inserted through invokeInTransaction as a one-statement
				// list, unlike the direct update used for applications.
				Initializer.invokeInTransaction(queryList);
				// Both ids are narrowed to int for the parent-child mapping.
				DBUtil.insertParentChildMapper((int) applicationId, (int) instanceId);
				APMInsightEnterpriseUtil.updateCentralServer(addInstanceQuery);
				// These steps run in order after the instance row exists; a failure stops the
				// remaining steps and is rethrown.
				copyAppMappingsToInstances(applicationId, instanceId);
				addInstanceRCAValues(instanceId);
				updateApplicationRCAValues(instanceId, applicationId);
				addInstanceRCARulesMapperValues(instanceId);
				// Each instance gets its own trace directory, named by the prefix followed by the
				// instance id.
				FileUtil.getInstance().createDirectory(INS_TRACE_HOME_PREFIX+instanceId);
			} catch (Exception e) {
				APMInsightLogger.getLogger().log(Level.SEVERE, "Exception while creating instance MO.", e);
				throw new RuntimeException(e);
			} finally {
				APMInsightCacheAPI.removeFromCache("APPLICATION_INFO_MAP");
				APMInsightCacheAPI.removeFromCacheWithNS("INSID_VS_APPID");
			}
		}
		return instanceId;
	}

	// adds new transaction
	public static long checkAndCreateTransaction(long applicationId, long instanceId, String transactionName) {
		long transactionId = -1;
		try {
			// The lookup is scoped to the application; the -1 check below treats -1 as not found.
			transactionId = APMInsightUtil.getTransactionIdByName(transactionName, applicationId);
		} catch (Exception e) {
			APMInsightLogger.getLogger().log(Level.WARNING, "Exception while fetching transaction by name", e);
			throw new RuntimeException(e);
		}
		try {
			if (transactionId == -1) {
				// The generator supplies the id instead of the database, so the same values array
				// can feed both the insert and the cached TransactionInfo.
				transactionId = UniqueIDGenerator.getAutoTransactionId();
				Object[] values = { transactionId, transactionName, applicationId };
				SQLQueryAPI.executeUpdate("add.transaction", values, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
				// Keeps the transaction cache in step with the new row without reloading it.
				APMInsightCacheAPI.updateCache("TRANSACTION_INFO_MAP", transactionId, new TransactionInfo(values));
			}
		} catch (Exception e) {
			APMInsightLogger.getLogger().log(Level.WARNING, "Unable to add new transaction", e);
			throw new RuntimeException(e);
		}
		return transactionId;
	}

	// adds new db operation
	public static long checkAndCreateDBOperation(long applicationId, String operationName, String tableName) {
		long dbOperationId = -1;
		try {
			// A DB operation is matched by operation name, table name and application together.
			String sql = SQLQueryAPI.getSQLString("get.dboperation.byname", operationName, tableName, applicationId);
			dbOperationId = (Long) SQLQueryAPI.getResultFromColumn(sql, -1, "OPERATIONID", long.class, SQLQueryAPI.getQueryEnvironment()
					.getDefaultAdapter());
		} catch (Exception e) {
			APMInsightLogger.getLogger().log(Level.WARNING, "Exception while fetching db operation by name", e);
			throw new RuntimeException(e);
		}
		try {
			if (dbOperationId == -1) {
				// As with transactions, the generated id and values are shared by the insert and
				// the DBOperationInfo cache entry.
				dbOperationId = UniqueIDGenerator.getAutoDBOperationId();
				Object[] values = { dbOperationId, operationName, tableName, applicationId };
				SQLQueryAPI.executeUpdate("add.dboperation", values, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
				APMInsightCacheAPI.updateCache("DBOPERATION_INFO_MAP", dbOperationId, new DBOperationInfo(values));
			}
		} catch (Exception e) {
			APMInsightLogger.getLogger().log(Level.WARNING, "Unable to add new db operation", e);
			throw new RuntimeException(e);
		}
		return dbOperationId;
	}

	/**
	 * Creates new Managed Object with value of String as the argument. This method
	 * expects four arguments: resource name, resource type, display name and
	 * description. Fewer arguments are rejected.
	 * 
	 * @param moProps
	 * @return the created managed object
	 **/
	private static AMManagedObject addManagedObject(String...moProps) throws SQLException, UserTransactionException {
		// Fewer than four values are rejected; any values after the fourth are ignored.
		if (moProps.length < 4) {
			throw new IllegalArgumentException(
					"Number of parameters to passed to create managed object must be 4 in the strict order - ResourceName, ResourceType, DisplayName & Description.");
		}
		String resourceName = moProps[0];
		String resourceType = moProps[1];
		String displayName = moProps[2];
		String description = moProps[3];

		AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();
		AMManagedObject ammo = new AMManagedObject();
		ammo.setRESOURCENAME(resourceName);
		ammo.setType(resourceType);
		ammo.setDISPLAYNAME(displayName);
		ammo.setDESCRIPTION(description);

		// Persists the object; callers read its resource id from the returned object after this
		// call.
		dao.create(ammo);
		return ammo;
	}
	
	/**
	 * Builds "host:port" from the stored instance row; a port below 1 means the stored port is
	 * used, e.g. port 0 gives host:storedPort while port 9090 gives host:9090. Returns null when
	 * no row is found, and "i-" plus the id if the lookup throws.
	 */
	public static String constructInstanceName(long instanceId,int port){
		String instanceName=null;
		try{
			String sql = SQLQueryAPI.getSQLString("get.instance", instanceId);
			Map instanceData=new HashMap();
			SQLQueryAPI.fillFirstResultInMap(sql, instanceData, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
			if (!instanceData.isEmpty()) {
				instanceName=instanceData.get("HOST")+":"+ (port<1?instanceData.get("PORT"):port);
			}
		}catch(Exception e){
			instanceName="i-"+instanceId;
			APMInsightLogger.getLogger().log(Level.WARNING, "Exception while constructing instance name");
		}
		return instanceName;
	}
	
	/**
	 * Copy application attribute-threshold mappings to instance.
	 * 
	 * @param applicationId
	 * @param instanceId
	 * @throws Exception
	 */
	private static void copyAppMappingsToInstances(long applicationId, long instanceId) throws Exception {
		// Each application attribute is paired with the same attribute on the instance type, and
		// the application's threshold is copied across.
		for (Attribute attr : ResourceType.APPLICATION.getAttributes()) {
			Integer appAttrId = ApmInsightDataRetriver.getAttributeResId(attr, ResourceType.APPLICATION);
			Integer insAttrId = ApmInsightDataRetriver.getAttributeResId(attr, ResourceType.INSTANCE);
			copyAppThresholdMappingsToInstances(applicationId, appAttrId, instanceId, insAttrId);
		}
		/*
		 * If base attributes are enabled then threshold level mappings should also be
		 * made for these attributes
		 */
		if (ResourceType.APPLICATION.hasBaseAttributes() && ResourceType.INSTANCE.hasBaseAttributes()) {
			Attribute[] baseAttr = Attribute.getBaseAttributes();
			for (Attribute attr : baseAttr) {
				Integer appAttrId = ApmInsightDataRetriver.getAttributeResId(attr, ResourceType.APPLICATION);
				Integer insAttrId = ApmInsightDataRetriver.getAttributeResId(attr, ResourceType.INSTANCE);
				copyAppThresholdMappingsToInstances(applicationId, appAttrId, instanceId, insAttrId);
			}
		}
	}

	/**
	 * Fetches attribute-threshold mapping for application, copies it to the
	 * instance-attribute entity and updates the same in Cache.
	 * 
	 * @param applicationId
	 * @param appAttrId
	 * @param instanceId
	 * @param insAttrId
	 * @throws Exception
	 */
	private static void copyAppThresholdMappingsToInstances(Long applicationId, Integer appAttrId, Long instanceId, Integer insAttrId)
			throws Exception {
		// Ids are passed as strings; a null result means the application has no threshold for this
		// attribute, so nothing is inserted or cached.
		String appAttrThresholdId = ApmInsightDataRetriver.getThresholdId(applicationId.toString(), appAttrId.toString());
		if (appAttrThresholdId != null) {
			SQLQueryAPI.executeUpdate("insert.attr.threshold", new Object[] { instanceId, insAttrId, appAttrThresholdId }, SQLQueryAPI
					.getQueryEnvironment().getDefaultAdapter());
			// Cache key is instance id and attribute id joined by an underscore, e.g. instance 12
			// and attribute 305 give 12_305.
			String entity = instanceId.toString() + "_" + insAttrId.toString();
			AMCacheHandler.setThresholdconfiguration(entity, appAttrThresholdId);
		}
	}

	/**
	 * Stores threshold ids 3 and 8 for the response time and apdex attributes, in both the table
	 * and the threshold cache.
	 */
	private static void addDefaultAppAttrThresholdMappings(Long applicationId) throws Exception {
		// add a default threshold for response time
		Integer appRespTimeAttrId = ApmInsightDataRetriver.getAttributeResId(Attribute.RESPONSE_TIME, ResourceType.APPLICATION);
		SQLQueryAPI.executeUpdate("insert.attr.threshold", new Object[] { applicationId, appRespTimeAttrId, 3 }, SQLQueryAPI
				.getQueryEnvironment().getDefaultAdapter());
		// The cache key uses the same applicationId_attributeId form as the table row, so both
		// stay consistent.
		String entity = applicationId.toString() + "_" + appRespTimeAttrId.toString();
		AMCacheHandler.setThresholdconfiguration(entity, String.valueOf(3));

		// add a default threshold for apdex
		Integer appApdexAttrId = ApmInsightDataRetriver.getAttributeResId(Attribute.APDEX, ResourceType.APPLICATION);
		SQLQueryAPI.executeUpdate("insert.attr.threshold", new Object[] { applicationId, appApdexAttrId, 8 }, SQLQueryAPI.getQueryEnvironment()
				.getDefaultAdapter());
		entity = applicationId.toString() + "_" + appApdexAttrId.toString();
		// Cached as the string "8", matching the value inserted in the row above.
		AMCacheHandler.setThresholdconfiguration(entity, String.valueOf(8));
	}

	/**
	 * Adds the health dependent attribute Ids entries for instance to the RCA
	 * mapper
	 * 
	 * @param instanceId
	 * @throws Exception
	 */
	private static void addInstanceRCAValues(long instanceId) throws Exception {
		List<Integer> healthDependentAttrIds = new ArrayList<Integer>();
		// The call fills the list with dependent attribute ids and returns the health attribute
		// id; each dependency row links the instance to itself.
		int healthAttrId = ApmInsightDataRetriver.getHealthDependentDefaultAttrIds(ResourceType.INSTANCE, healthDependentAttrIds);
		for (Integer healthDependentAttrId : healthDependentAttrIds) {
			SQLQueryAPI.executeUpdate("insert.rca.mapper", new Object[] { instanceId, healthAttrId, instanceId, healthDependentAttrId }, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
		}
	}

	/**
	 * Adds the application's dependency on instance health and instance
	 * availability to the RCA mapper
	 * 
	 * @param instanceId
	 * @param applicationId
	 * @throws Exception
	 */
	private static void updateApplicationRCAValues(long instanceId, long applicationId) throws Exception {
		// Adds Instance Health dependency
		int applicationHealthAttrId = ApmInsightDataRetriver.getAttributeResId(Attribute.HEALTH, ResourceType.APPLICATION);
		int instanceHealthAttrId = ApmInsightDataRetriver.getAttributeResId(Attribute.HEALTH, ResourceType.INSTANCE);
		// Makes application health depend on this instance's health attribute.
		SQLQueryAPI.executeUpdate("insert.rca.mapper", new Object[] { applicationId, applicationHealthAttrId, instanceId, instanceHealthAttrId },
				SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());

		// Adds Instance Availability dependency
		List<Integer> appAvailDependentAttrIds = new ArrayList<Integer>();
		// The call fills the list with availability-dependent attribute ids and returns the
		// application's availability attribute id; one row is added per dependent id.
		int appAvailAttrId = ApmInsightDataRetriver.getAppAvailDependentDefaultAttrIds(appAvailDependentAttrIds);
		for (Integer availAttrId : appAvailDependentAttrIds) {
			SQLQueryAPI.executeUpdate("insert.rca.mapper", new Object[] { applicationId, appAvailAttrId, instanceId, availAttrId },
					SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
		}
	}

	/**
	 * Adds the RCA rule for the instance health attribute
	 * 
	 * @param instanceId
	 * @throws Exception
	 */
	private static void addInstanceRCARulesMapperValues(long instanceId) throws Exception {
		// The rule is attached to the instance's health attribute only.
		int healthAttrId = ApmInsightDataRetriver.getAttributeResId(Attribute.HEALTH, ResourceType.INSTANCE);
		/*
		 * condition column value is set to 1 to denote conditionType value to be any
		 * condition.
		 */
		int anyConditionValue = 1;
		// One rule row per call, so calling this twice for the same instance inserts a second row.
		SQLQueryAPI.executeUpdate("insert.rca.rules.mapper", new Object[] { instanceId, healthAttrId, anyConditionValue }, SQLQueryAPI
				.getQueryEnvironment().getDefaultAdapter());

	}

	/**
	 * Adds the RCA rules for the application health and availability attributes
	 */
	private static void addApplicationRCARulesMapperValues(long applicationId) throws Exception {
		// The application receives two rules, one for health and one for availability, both using
		// the any-condition value.
		int healthAttrId = ApmInsightDataRetriver.getAttributeResId(Attribute.HEALTH, ResourceType.APPLICATION);

		/*
		 * condition column value is set to 1 to denote conditionType value to be any
		 * condition.
		 */
		int anyConditionValue = 1;
		SQLQueryAPI.executeUpdate("insert.rca.rules.mapper", new Object[] { applicationId, healthAttrId, anyConditionValue }, SQLQueryAPI
				.getQueryEnvironment().getDefaultAdapter());

		// Same condition value as the health rule above, applied to the availability attribute.
		int availAttrId = ApmInsightDataRetriver.getAttributeResId(Attribute.AVAILABILITY, ResourceType.APPLICATION);
		SQLQueryAPI.executeUpdate("insert.rca.rules.mapper", new Object[] { applicationId, availAttrId, anyConditionValue }, SQLQueryAPI
				.getQueryEnvironment().getDefaultAdapter());
	}

}
