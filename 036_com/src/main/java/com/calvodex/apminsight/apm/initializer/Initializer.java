/*
 * Starts the APM Insight module in a fixed order: init reads an optional properties file, sets up
 * logging, builds the shared query environment and loads the schema and query XML files into
 * SQLQueryAPI. It then registers partitioners and a retention-based data manager, initializes the
 * unique ID generator, starts the scheduled attribute updater and maps availability and health ids
 * to faults. Static fields hold the query environment, the collector and a cached initialized flag
 * shared by every method. Schema setup turns each resource type's attributes into SQL strings and
 * runs them through invokeInTransaction, which wraps a batch in one transaction.
 */
package com.calvodex.apminsight.apm.initializer;

import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.apminsight.APMInsightOperationHandler;
import com.calvodex.apminsight.ApmInsightDataRetriver;
import com.calvodex.apminsight.apm.ApplicationInfo;
import com.calvodex.apminsight.apm.Attribute;
import com.calvodex.apminsight.apm.DataTableType;
import com.calvodex.apminsight.apm.ResourceType;
import com.calvodex.apminsight.apm.attribute.ScheduledAttributeUpdater;
import com.calvodex.apminsight.apm.db.APMInsightDBUtil;
import com.calvodex.apminsight.apm.db.APMInsightQueryEnv;
import com.calvodex.apminsight.apm.db.APMInsightSchemaAPI;
import com.calvodex.apminsight.apm.db.APMInsightTxnAdapter;
import com.calvodex.apminsight.apm.db.APMInsightTxnHandler;
import com.calvodex.apminsight.apm.db.DefaultDataManager;
import com.calvodex.apminsight.apm.db.DefaultPartitioner;
import com.calvodex.apminsight.apm.db.UniqueIDGenerator;
import com.calvodex.apminsight.apm.util.APMInsightUtil;
import com.calvodex.apminsight.collector.Collector;
import com.calvodex.apminsight.common.logging.APMInsightLogger;
import com.calvodex.apminsight.common.logging.LoggingConfig;
import com.calvodex.apminsight.common.logging.LoggingConstants;
import com.calvodex.apminsight.common.util.Utils;
import com.calvodex.apminsight.framework.common.Task;
import com.calvodex.apminsight.framework.datamgmt.DataManagementHandler;
import com.calvodex.apminsight.framework.datamgmt.DataManagementPolicy;
import com.calvodex.apminsight.framework.datamgmt.DataType;
import com.calvodex.apminsight.framework.db.Adapter;
import com.calvodex.apminsight.framework.db.QueryEnvironment;
import com.calvodex.apminsight.framework.db.SQLQueryAPI;
import com.calvodex.apminsight.framework.db.TemplateAPI;
import com.calvodex.apminsight.framework.partition.PartitionHandler;
import com.calvodex.apminsight.framework.partition.PartitionParams;
import com.calvodex.apminsight.framework.partition.Partitioner;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;

public class Initializer {

	/**
	 * Set by init; setInitialized uses its default adapter, so init must run first.
	 */
	private static QueryEnvironment queryEnv = null;
	private static Collector collector = null;

	/**
	 * Once true it is never re-read from the database.
	 */
	private static boolean isInitialized;
	private static final String QUERYFILE_PREFIX = "APMInsight_";

	public static final String ATTRIBUTE_SCHEDULED_UPDATE_INTERVAL = "attribute.update.timeinterval";
	public static final String TRACES_DIR = "apminsight.tracesdir";

	/**
	 * Milliseconds; the default 300000 equals the properties default of 5 minutes after
	 * conversion.
	 */
	public static long attributeScheduledUpdateInterval = 300000;

	public static void init()
	{
		AMLog.debug("APMInsight - Going to initialize APMInsight module");

		loadPropertiesFile();

		APMInsightLogger.initialize(LoggingConfig.COLLECTOR_LOGGER);

		queryEnv = new APMInsightQueryEnv();
		SQLQueryAPI.initialize(queryEnv);

		loadQueryConfigFiles();

		initializePartitions();

		initializeDataManagement();

		UniqueIDGenerator.init();

		// The updater starts only when at least one application is stored, and its initial delay
		// and period are both the configured interval.
		if(!APMInsightDBUtil.getAllApplicationInfo().isEmpty()) {

			ScheduledAttributeUpdater.init(attributeScheduledUpdateInterval, attributeScheduledUpdateInterval);
		}

		addAvailHealthAttrIdsToFault();

	}

	private static void loadPropertiesFile() {

		// A relative path, resolved against the process working directory.
		File propFile = new File("apminsight/conf/apminsight.properties");

		Properties props = null;

		try {

			props = Utils.getContentAsProps(propFile);

		} catch (IOException e) {

			// A read failure is only logged: props stays null, so the interval keeps 300000 ms,
			// the log level is left as it is and no traces directory property is set.
			AMLog.debug("Unable to read the file :: "+propFile.getAbsolutePath());

		}


		// The interval is converted from minutes, so a value of 10 gives 10 * 60 * 1000 = 600000
		// ms; a non-numeric value makes parseLong throw out of init.
		if(props != null) {

			System.setProperty(TRACES_DIR, props.getProperty(TRACES_DIR,"apminsight")); // Traces directory

			// Interval is configured in minutes
			attributeScheduledUpdateInterval = Long.parseLong(props.getProperty(ATTRIBUTE_SCHEDULED_UPDATE_INTERVAL,"5")) * 60l * 1000 ;

            // Level.parse accepts names such as INFO or numeric values and throws
            // IllegalArgumentException for anything else.
            LoggingConfig.setLevel(Level.parse(props.getProperty("apminsight.log.level",LoggingConstants.LOG_LEVEL_DV.getName())));

		}
	}


	public static boolean isInitialized() {

		// While the cache is false, each call queries the global config again; any stored value
		// for the key, even false, counts as initialized.
		if(isInitialized == false) {

			// Checking in DB whether initialized or not

			isInitialized = APMInsightUtil.getGlobalConfigValue("APMInsightInitialized") != null;
		}

		return isInitialized;
	}

	private static void setInitialized(boolean initialized) {

		try {

			String sql = SQLQueryAPI.getSQLString("add.amglobalconfig", new Object[]{"APMInsightInitialized", initialized});

			SQLQueryAPI.executeUpdate(sql, queryEnv.getDefaultAdapter());

			// The cache becomes true after the insert succeeds, matching isInitialized treating
			// any stored row as initialized.
			isInitialized = true;

		} catch (Exception ex) {

			// Failures surface unchecked, with the database exception as the cause.
			throw new RuntimeException("Unable to set initialization for APMInsight", ex);

		}
	}

	private static void startCollector() {

		AMLog.debug("APMInsight - Going to start collector");

		int apmPort = Integer.parseInt(AMAutomaticPortChanger.getwebserverport());

		APMInsightLogger.getLogger().log(Level.INFO,"apm port info ::" + apmPort);

		// The collector's port comes from AMAutomaticPortChanger.getNewPort, based on the web
		// server port.
		collector = new Collector(AMAutomaticPortChanger.getNewPort(apmPort,10));

		// The operation handler is attached before start is called.
		collector.setOperationHandler(new APMInsightOperationHandler());

		collector.start();

		AMLog.debug("APMInsight - Successfully started the APM Insight collector");

	}

	public static String getDBDirName(){
		// Any database type other than mssql maps to the MySQL directory.
		return DBQueryUtil.getDBType().equals("mssql") ? "MSSQL" : "MySQL";
	}

	private static void loadQueryConfigFiles() {

		File schemaFile = new File(NmsUtil.AIM_ROOT + "conf/"+getDBDirName()+"/APMInsight-DatabaseSchema.xml");

		// The schema file is mandatory; without it initialization stops here.
		if(!schemaFile.exists()) {

			throw new RuntimeException("APMInsight schema file is not present in the location " + schemaFile.getAbsolutePath());
		}

		List<String> sqlFiles = new ArrayList<String>();

		// Added first so it comes ahead of the query files in the array passed to loadSQLFiles.
		sqlFiles.add(schemaFile.getAbsolutePath());

		File confDir = new File(NmsUtil.AIM_ROOT + "/conf");

		File[] queryConfFiles = confDir.listFiles(new FilenameFilter() {

			@Override
			public boolean accept(File dir, String name) {

				// Only files named with the APMInsight_ prefix and an xml ending are picked;
				// listFiles gives no guaranteed order.
				return name.startsWith(QUERYFILE_PREFIX) && name.endsWith("xml");
			}
		});


		for(File queryConfFile : queryConfFiles) {

			sqlFiles.add(queryConfFile.getAbsolutePath());

		}


		try {

			AMLog.debug("APMInsight - SQLFiles to be loaded are " + sqlFiles);

			SQLQueryAPI.loadSQLFiles( sqlFiles.toArray(new String[sqlFiles.size()]));

		} catch (Exception ex) {

			ex.printStackTrace();

			// A load failure aborts init with an unchecked exception.
			throw new RuntimeException("Failed to load the sql files", ex);
		}
		
		AMLog.debug("Successfully loaded the query configuration files");
		AMLog.debug("Queries that are loaded are " + TemplateAPI.configMap);
	}

	/**
	 * Exceptions here are printed and not rethrown, so a failed setup leaves init's caller
	 * unaware.
	 */
	private static void initializeDB() {

		List<String> queryList = new LinkedList<String>();

		try {

			for(ResourceType rType : EnumSet.allOf(ResourceType.class))
			{
				// Types without base attributes get no attribute rows at all.
				if(rType.hasBaseAttributes()) {

					for(Attribute attr : Attribute.getBaseAttributes()) {
						// Ids are taken in loop order, so each attribute's id depends on enum
						// order and list order; base attributes get no ext row, type-specific ones
						// do.
						int attributeId = APMInsightSchemaAPI.getNextAttributeId();
						APMInsightSchemaAPI.fillAttributeQuery(queryList, rType, attr, attributeId);
					}

					for(Attribute attr: rType.getAttributes()) {
						int attributeId = APMInsightSchemaAPI.getNextAttributeId();
						APMInsightSchemaAPI.fillAttributeQuery(queryList, rType, attr, attributeId);
						APMInsightSchemaAPI.fillAttributeExtQuery(queryList, attributeId);
					}
				}
			}


			APMInsightSchemaAPI.fillAttributeTypeConstQuery(queryList);

			APMInsightSchemaAPI.fillDefaultThresholdProfileQuery(queryList);
			for(String query : queryList) {
				AMLog.debug("Query to be executed is " + query);
			}
			// All attribute, constant and threshold rows commit together; dependencies are mapped
			// afterwards because they refer to the ids created here.
			invokeInTransaction(queryList);

			mapAttrDependencies();

			AMLog.debug("APMInsight - Successfully initialized the DB.");
		}
		catch (Exception e){
			e.printStackTrace();
		}

	}

	private static void initializePartitions() {

		try {

			Map<Long, ApplicationInfo> applicationInfo = APMInsightDBUtil.getAllApplicationInfo();

			// One partitioner per application and data table type, so 2 applications and 3 table
			// types register 6.
			for(Map.Entry<Long, ApplicationInfo> applicationInfoEntry : applicationInfo.entrySet()) {

				for(DataTableType dtType : EnumSet.allOf(DataTableType.class)) {

					// Each partitioner works on the raw-data lookup for that application, with an
					// upper bound of 2000000.
					PartitionParams pParams = new PartitionParams(dtType.getLookupInfo(DataType.RAW,applicationInfoEntry.getKey()));

					pParams.setParameter(PartitionParams.ParamName.UPPER_BOUND,2000000);

					pParams.setInfo("DATA_TABLE_TYPE", dtType);

					Partitioner p = new DefaultPartitioner(pParams);

					PartitionHandler.getInstance().register(p);
				}

			}
		}
		catch(Exception ex) {

			throw new RuntimeException("Exception occurred while initializing the partitions",ex);

		}
	}

	private static void initializeDataManagement() {

		DataManagementPolicy dmPolicy = new DataManagementPolicy();

		long retention = 1;         // The retention period is hard coded as 1 day

		// Retention in milliseconds: 1 * 24 * 60 * 60 * 1000 = 86400000, so raw data is kept for
		// one day.
		dmPolicy.setRetentionFor(DataType.RAW,retention * 24l * 60l * 60l *1000l);

		DefaultDataManager dataManager = new DefaultDataManager(dmPolicy);

		DataManagementHandler.getInstance().register(dataManager);

	}

	public static void invokeInTransaction(final List<String> queries)
	{
		AMLog.debug("APMInsight - Queries to be executed are" + queries);
		// A new adapter per call; the same adapter supplies the handler and is handed to
		// executeUpdateSQLs inside the task.
		Adapter txnAdapter =  new APMInsightTxnAdapter();
		APMInsightTxnHandler txnHandler = (APMInsightTxnHandler) txnAdapter.getTransactionHandler();
		try
		{
			txnHandler.invokeInTransaction(new Task(){

				@Override
				public Object execute(Object callBackData) throws Exception
				{ 
					SQLQueryAPI.executeUpdateSQLs(queries, txnAdapter);
					return null;
				}
			},null);
		}
		catch(Exception ex)
		{

			// Any failure, including one thrown by the task, is rethrown unchecked.
			throw new RuntimeException("Exception while crting initializinig db and setting up archive tables",ex); 
		}
	}
	public static void addAvailHealthAttrIdsToFault(){

		try {
			for (ResourceType resourceType : EnumSet.allOf(ResourceType.class)) {
				Integer healthAttrId;
				// Both ids start at -1, the not-found value tested below.
				Integer availAttrId=healthAttrId=-1;
				if (resourceType.hasBaseAttributes()) {
					availAttrId = ApmInsightDataRetriver.getAttributeResId(Attribute.AVAILABILITY, resourceType);
					healthAttrId = ApmInsightDataRetriver.getAttributeResId(Attribute.HEALTH, resourceType);

					// A pair is registered with FaultUtil only when both ids were found.
					if (availAttrId != -1 && healthAttrId != -1) {

						FaultUtil.singleHealthandAvailId(availAttrId.toString(), healthAttrId.toString());

					}
				}
			}
		}catch (Exception e)
		{
			// Because the loop sits inside the try, one failure skips all remaining resource
			// types.
			e.printStackTrace();
		}
	}

	/**
	 * Three groups are mapped: instance health, application health and application availability,
	 * each parent id with the dependent ids the retriever placed in the list.
	 */
	public static void mapAttrDependencies() throws Exception{
		ArrayList<Integer> insDependentAttrIds = new ArrayList<Integer>();
		int insHealthAttrId = ApmInsightDataRetriver.getHealthDependentDefaultAttrIds(ResourceType.INSTANCE,insDependentAttrIds);

		addDependentAttr(insHealthAttrId, insDependentAttrIds);

		ArrayList<Integer> appDependentAttrIds = new ArrayList<Integer>();
		int appHealthAttrId = ApmInsightDataRetriver.getHealthDependentDefaultAttrIds(ResourceType.APPLICATION,appDependentAttrIds);

		addDependentAttr(appHealthAttrId, appDependentAttrIds);

		ArrayList<Integer> appAvailDependentAttrIds = new ArrayList<Integer>();
		int appAvailAttrId = ApmInsightDataRetriver.getAppAvailDependentDefaultAttrIds(appAvailDependentAttrIds);

		addDependentAttr(appAvailAttrId, appAvailDependentAttrIds);

	}

	/**
	 * Each call commits its own transaction, so a failure in a later group leaves earlier groups
	 * committed.
	 */
	private static void addDependentAttr(int healthAttrId, ArrayList<Integer> dependentAttrIds) throws Exception{
		List<String> queryList = new ArrayList<>();
		for(Integer dependentAttrId: dependentAttrIds) {
			APMInsightSchemaAPI.fillAttrDependencyQuery(healthAttrId, dependentAttrId,queryList);
		}
		invokeInTransaction(queryList);
	}

}
