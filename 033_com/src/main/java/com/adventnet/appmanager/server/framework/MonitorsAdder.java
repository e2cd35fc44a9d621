/*
 * Registers the monitor types described by XML files in the conf folders and keeps their database
 * schema in step with those files at server startup. callMain waits until dynamic queries are
 * inserted, then loads custom and pre-configured types, creates missing data tables, and runs a
 * series of one-time upgrade steps before building the attribute and report caches. For each
 * custom file, createMonitor either creates a new type (type rows, an AM_ARGS_<typeid> table,
 * attributes, tabular tables, event attributes) or, when the stored version differs, reconciles
 * attributes, argument columns, tables and event attributes against the new file. Files are
 * processed in parallel, so the shared static state is guarded: newMonitorCount and the create-MO
 * cache under the MonitorsAdder class lock, and typeVsTableTodelete through a concurrent map.
 */
package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorConstants;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorMigration;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.server.confmonitor.ConfTablesArchival;
import com.adventnet.appmanager.server.confmonitor.ConfTablesCleanup;
import com.adventnet.appmanager.server.confmonitor.ConfTablesHandler;
import com.adventnet.appmanager.server.confmonitor.ConfTablesImpl;
import com.adventnet.appmanager.server.framework.confparser.ConfMonitorParserAPI;
import com.adventnet.appmanager.server.framework.confparser.ConfMonitorXMLParser;
import com.adventnet.appmanager.server.framework.confparser.ConfSNMPXMLParser;
import com.adventnet.appmanager.server.framework.confparser.PreConfMonitorXMLParser;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.ScheduleScriptDataCollection;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.AttributesGlobalCache;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.DifferentialPollingUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ReportUtil;
import com.adventnet.appmanager.util.StartUtil;
import com.adventnet.appmanager.util.UserCreationUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.RunProcessInterface;
import com.adventnet.utilities.file.FileUtils;
import com.me.apm.notification.server.bean.InAppNotificationCode;
import com.me.apm.notification.server.bean.InAppNotificationDetails;
import com.me.apm.notification.server.util.InAppNotificationService;
import com.me.apm.notification.server.util.InAppNotificationUtil;
import com.me.apm.server.messages.AMMessagesProvider;

import java.io.File;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * This class is for adding different monitors
 */
public class MonitorsAdder implements RunProcessInterface {
	/**
	 * Set to true only after the first block of callMain finishes without an exception;
	 * isInitialized reports it to the process framework.
	 */
	private boolean initialized = false;
	/**
	 * False while custom or pre-configured monitor loading is running and true afterwards;
	 * isCmdone exposes it. addAMCustomMonitors leaves it false if its loading throws, while
	 * loadPreConfMonitors sets it true even when it loads nothing.
	 */
	private static boolean cmdone = false;
	/**
	 * Becomes true before the second, pending-file pass of addAMCustomMonitors so that
	 * createMonitor stops returning early for files that isLoadlater flags; nothing shown here
	 * sets it back to false.
	 */
	private static boolean loadpendingfiles = false;
	/**
	 * Counts the types newly created in this run across every call to loadCustomMonitorFiles;
	 * worker threads increment it under the MonitorsAdder class lock and the total is compared
	 * against 10 to decide whether to push the next conf-table creation schedule.
	 */
	private static int newMonitorCount = 0;
	/**
	 * Cache of type id to a Properties of table name to its stored CREATEMO_FOR_ROWS value.
	 * checkTableCreateMoStatus replaces the whole map whenever the requested type id is missing,
	 * so it holds at most one type at a time.
	 */
	private static HashMap<Integer, Properties> typeVstableVsCreatestatus = null;
	/**
	 * Monitor type name vs comma-separated names of the tables removed from its configuration;
	 * ConfTablesCleanup drops their raw data tables and clears the map.
	 */
	public static Map<String, String> typeVsTableTodelete = new java.util.concurrent.ConcurrentHashMap<String, String>();

	public static boolean isCmdone() {
		return cmdone;
	}

	/**
	 * Runs the startup sequence once, in a fixed order: custom monitors before pre-configured
	 * ones, missing tables only after the types exist, the attribute caches only after all type
	 * and schema changes are done.
	 */
	public void callMain(String[] args) {
		System.out.println("The CallMain of the MonitorsAdder invoked");
		try {
			// Polls every 500 ms and has no time limit, so startup of this process waits as long
			// as the dynamic queries have not been inserted.
			while (!AMServerFramework.dynamicQueriesInserted) {
				try {
					Thread.sleep(500);
				}
				catch(Exception exc) {
					exc.printStackTrace();
				}
			}
			// Runs before any monitor file is loaded, so the RabbitMQ notice is decided against
			// the monitors that existed before this startup.
			enableMessageForRabbitMQNOMOConvertion();
			MonitorsAdder.addAMCustomMonitors();
			MonitorsAdder.loadPreConfMonitors();
			
			// Needs the AM_MONITOR_TYPES rows written by addAMCustomMonitors, because it only
			// checks tables for types already in that table.
			MonitorsAdder.createMissingTables();
			
			ConfMonitorMigration confMigration = new ConfMonitorMigration();
			confMigration.initConfMonitorMigration();
			AMLog.debug("MonitorsAdder.. Going to load attributes cache ...");
			(new ConfTablesCleanup()).start();
			initialized = true;
		}
		catch(Exception exc) {
			exc.printStackTrace();
		}
       try{
    	    AMServicePackFixes11 servicePackFixes11 = new AMServicePackFixes11();
            try{
                // The WebSphere argument step runs only when its connection-property table exists
                // and the WEBSPHEREMIGRATION flag is not set; the child resource name update below
                // it runs on every startup.
                if (DBUtil.isTableExists("AM_WAS_ConnectionProp") && !DBUtil.getGlobalConfigValueasBoolean("WEBSPHEREMIGRATION")) {
                         AMLog.debug("WAS Migration Started ");
                         servicePackFixes11.populateWebSphereArgs();
                         AMLog.debug("WAS Migration populateWebSphereArgs done ");
               }                
               servicePackFixes11.updateWASNDChildResourceNames(); 
            }
            catch(Exception e){
                 AMLog.debug("WEBSPHERE Migration : Exception during WEBSPHERE migration at populate args");
                 e.printStackTrace();
            }
            try{ 
                 // The three Oracle steps run once per installation: the ORACLEMIGRATION flag is
                 // written only after all three return, so if any of them throws, the whole set is
                 // tried again on the next startup.
                 if (!DBUtil.getGlobalConfigValueasBoolean("ORACLEMIGRATION")) {
                               AMLog.debug("Oracle Migration Started ");
                                servicePackFixes11.migrateOracleDiscoverArguments();
                                servicePackFixes11.updateOracleAttributes();
                                servicePackFixes11.migrateDCComponents();
                           DBUtil.insertIntoGlobalConfig("ORACLEMIGRATION", "true");
                }
            }
            catch(Exception e){
               AMLog.debug("ORACLE Migration : Exception during ORACLE migration");
               e.printStackTrace();	
            }               
       }
       catch(Exception e){
           e.printStackTrace();
       }

		// These upgrade steps sit outside any try block, so an unchecked exception from one of
		// them ends callMain before the cache loading that follows.
		AMServicePackFixes14 servicePackFixes14 = new AMServicePackFixes14();
		servicePackFixes14.updateTimeoutValuesForOracleMonitors();
		
		AMServicePackFixes15 servicePackFixes15 = new AMServicePackFixes15();
		servicePackFixes15.stopDiscoveryForExistingAmazonMonitors();
		servicePackFixes15.updateModeOfMonitoringForExistingSiebelEnterpriseMonitors();
		servicePackFixes15.updatePublicIPForExistingAzureVM();
		
		AMServicePackFixes16 servicePackFixes16 = new AMServicePackFixes16();
		servicePackFixes16.updateNewArgsValueForOffice365AndChildMonitors();
		AMServicePackFixes16.enableHardwareDCForESXMonitors();
		servicePackFixes16.updateResolvedHostforConfMonitors();
		servicePackFixes16.enableDcComponentsForJBossMonitors();
		servicePackFixes16.updateStopDiscoveryForExistingAzureMonitors();
		servicePackFixes16.updateAzureServicesForExistingAzureMonitors();
		servicePackFixes16.updateWinRMArgsForExistingIISServers();
		
		AMServicePackFixes17 servicePackFixes17 = new AMServicePackFixes17();
		servicePackFixes17.useMySQLJarForExistingMySQLMonitors();
        try {
         // Uncached attribute details are filled in before the monitor types are loaded into
         // ConfMonitorConfiguration; one failure here skips the rest of this block but not the
         // report loading below.
         loadUncachedAttributes();
         ConfMonitorConfiguration.getInstance().loadMonitorTypes();
         ConfMonitorUtil.deleteAttListConvertedFromConfToPerf();
        }
        catch(Exception ee) {
            ee.printStackTrace();
        }
       
        try {
          AMLog.debug("loadAllReportAttIds called from MonitorAdder");
          boolean isinvokedAlready = com.adventnet.appmanager.util.ReportUtil.getisInvokedAlready();
          // ReportUtil records whether the report attribute ids were already loaded from the
          // report form, so the load is not run twice.
          if(!isinvokedAlready) {
          com.adventnet.appmanager.util.ReportUtil.loadAllReportAttIds();
		  } else {
            AMLog.debug("loadAllReportAttIds already invoked from ReportForm"); 
    	  }
          AMLog.debug("SuccessFully loaded all Attributes");
          } catch(Exception e) {
          AMLog.debug("StartUp --> MonitorAdder--> Failed loading Report Attributes for all servers");
          e.printStackTrace();
          } finally {
              try{
                  // Waits in one-second steps until the CONFTABLEMIGRATION flag becomes true; an
                  // exception while reading the flag ends the wait early, and the prefix cache is
                  // built either way because it is in the finally block.
                  while(!DBUtil.getGlobalConfigValueasBoolean("CONFTABLEMIGRATION")){
                      Thread.sleep(1000);
                  }
              }catch(Exception exc){
                  exc.printStackTrace();
              }
              ConfMonitorConfiguration.getInstance().createaPrefixAttidCache(false);
          }
          try {
               HashMap snmpFileMap = ConfMonitorConfiguration.getInstance().getSNMPFileMap();
               // The SNMP XML is parsed only when at least one SNMP file is registered; an empty
               // or null map skips the parser.
               if(snmpFileMap!=null && !snmpFileMap.isEmpty()){
                    ConfSNMPXMLParser snmpParser = new ConfSNMPXMLParser();
                    snmpParser.parseSNMPXML();
               }
 		  }catch(Exception e) {
            e.printStackTrace();
   		}
          ConfMonitorUtil.getInstance().loadConsecutivePollTableCache();
          AttributesGlobalCache.initialize();
          try{
              ConfTablesArchival confTablesAr = new ConfTablesArchival();
              // Archival table updates run last, after every type and cache is in place; a failure
              // is logged and does not stop the process.
              confTablesAr.updateArchivalTables();
            }catch(Exception ex){
                ex.printStackTrace();
            }
	}

    public boolean isInitialized() {
        return initialized;
    }

	/** 
	 * Creates the missing tables required for the conf monitors
	 */
	public static void createMissingTables() {
		try {
			// Selects the types that are not marked AMCREATED='YES' plus the types in the
			// custom-attribute list. That list is spliced into the IN clause as it is, so it must
			// already be a quoted, comma-separated SQL list.
			String confMonTypeQry = "select TYPEID,TYPENAME from AM_MONITOR_TYPES where AMCREATED='NO' or TYPENAME in (" + ConfMonitorConstants.getMonitorsWithCustomAttr() + ")";
			AMDataCollectionHandler handler = AMDataCollectionHandler.getInstance();  
			ArrayList<ArrayList<String>> rows = handler.getRows(confMonTypeQry);
			System.out.println("the rows:"+rows);
			// Each type is checked on its own. checkAndCreate catches only SQLException, so any
			// other exception, such as a non-numeric TYPEID, ends the loop here and leaves the
			// remaining types unchecked.
			for (int i=0; i< rows.size(); i++) {
				ArrayList<String> row = rows.get(i);
				checkAndCreate(row);
			}

		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Checks whether the data tables of the given conf monitor type exist and creates the missing ones
	 * @param row the TYPEID and TYPENAME of the monitor type
	 */
	public static void checkAndCreate(ArrayList<String> row) {
		// Column 0 of the row is TYPEID and column 1 is TYPENAME. For type id 10005 the names
		// checked are AM_SCRIPT_TABULAR_NUMERIC_DATA_10005, AM_CAM_COLUMNAR_DATA_10005,
		// AM_Script_Numeric_Data_10005 and AM_Script_String_Data_10005.
		int typeid = Integer.parseInt(row.get(0));
		String typename = row.get(1);
		String tab_num_name = "AM_SCRIPT_TABULAR_NUMERIC_DATA_" + typeid;
		String tab_str_name = "AM_CAM_COLUMNAR_DATA_" + typeid;
		String scal_num_name = "AM_Script_Numeric_Data_" + typeid;
		String scal_str_name = "AM_Script_String_Data_" + typeid;
		String arch_table_name = "AM_" + typeid + "_MinMaxAvgData";

		// PostgreSQL stores unquoted identifiers in lower case, so INFORMATION_SCHEMA.TABLES holds
		// the names in lower case and the IN list has to match that.
		if (DBQueryUtil.isPgsql()) {
			tab_num_name = tab_num_name.toLowerCase();
			tab_str_name = tab_str_name.toLowerCase();
			scal_num_name = scal_num_name.toLowerCase();
			scal_str_name = scal_str_name.toLowerCase();
			arch_table_name = arch_table_name.toLowerCase();
		}
		ResultSet rs = null;
		try {
			// A QueryMonitor type owns only the two tabular tables, so the expected count is 2;
			// every other type owns four tables.
			if(typename.equals("QueryMonitor")) {
				// The database name is matched against both TABLE_CATALOG and TABLE_SCHEMA because
				// MySQL reports it in TABLE_SCHEMA and SQL Server in TABLE_CATALOG.
				rs = AMConnectionPool.executeQueryStmt("select count(*) as count from INFORMATION_SCHEMA.TABLES where (TABLE_CATALOG='"+ AMAutomaticPortChanger.getDatabaseName() +"' or TABLE_SCHEMA='" + AMAutomaticPortChanger.getDatabaseName() + "') and TABLE_NAME in ('" + tab_num_name +"','"+ tab_str_name +"')");
				// Any count other than exactly 2 starts creation of the whole QueryMonitor set;
				// for example, if only one of the two tables exists the count is 1 and both
				// creates are issued.
				if (rs.next() && (rs.getInt("count")!=2)) {
					System.out.println("###### Tables ("+tab_num_name+", "+tab_str_name+") not created for QueryMonitor. So going to create them now");
					createArchiverTableforQM(typeid);
				}
			}
			else {
				rs = AMConnectionPool.executeQueryStmt("select count(*) as count from INFORMATION_SCHEMA.TABLES where (TABLE_CATALOG='"+ AMAutomaticPortChanger.getDatabaseName() +"' or TABLE_SCHEMA='" + AMAutomaticPortChanger.getDatabaseName() + "') and TABLE_NAME in ('" + tab_num_name +"','"+ tab_str_name +"','"+ scal_num_name +"','"+ scal_str_name +"')");
				// Any count other than 4 hands the whole set to NewMonitorUtil.createDataTables;
				// with 3 of 4 present the count is 3 and creation runs for the type.
				if  (rs.next() && (rs.getInt("count")!=4)) {
					System.out.println("###### Some tables ("+tab_num_name+","+tab_str_name+","+scal_num_name+","+scal_str_name+") not created for ConfMonitor. So going to create them now");
					System.out.println("Creating the missing conf based tables : " + NewMonitorUtil.createDataTables(typeid,typename,null));
				}
			}
			AMConnectionPool.closeStatement(rs);
		}
		catch(SQLException s) {
			// The success flag is set only by the non-QueryMonitor branch, so the success line is
			// printed only for ordinary conf types.
			boolean success = false;
			System.out.println("###### Error Message===>"+s.getMessage());
			// Falls back to creation only when the error text reads like a missing-table message
			// containing both "Table" and "doesn't exist"; any other SQL error is just printed.
			if (s.getMessage().indexOf("Table") != -1 && s.getMessage().indexOf("doesn\'t exist") != -1) {
				if (typename.equals("QueryMonitor")) {
					createArchiverTableforQM(typeid);
				}
				else {
					success = NewMonitorUtil.createDataTables(typeid,typename,null);
				}
				if(success) {
					StartUtil.printStr("Successfully created the missing conf based tables");
				}
			}
		}
	}


	/**
	 * Entry for loading the AM predefined Monitors
	 */
	public static boolean loadPreConfMonitors () {
		try {
			// The absolute path of "." is the working directory with a trailing ".", for example
			// "/home/app/."; the trailing dot still resolves, so the conf folder is read from the
			// directory the server was started in.
			String nmshome = new File(".").getAbsolutePath();
			File f = new File(nmshome + File.separator + "conf" + File.separator + "PreCustomMonitors");
			Vector files = FileUtils.listFiles(f);

			// Pre-configured files are loaded only when AMServicePackFixes.isAltered() returns
			// true; otherwise the folder listing is read but nothing is loaded.
			if(AMServicePackFixes.isAltered() ) {
				cmdone = false;
				File conffile = null;
				String filename = null;
				try {
					for(int i = 0;i < files.size();i++) {
						conffile = (File) files.get(i);
						filename = conffile.getName();
						// The test is endsWith("xml") without a dot, so any name ending in those
						// three letters is loaded.
						if (filename.endsWith("xml")) {
							loadMonitor(conffile);
						}
					}
				}
				catch(Exception exc) {
					exc.printStackTrace();
				}
			}
			// Set true even when nothing was loaded, so isCmdone reports completion on both paths.
			cmdone = true;
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		return true;
	}

	/**
	 * Entry for loading the AM CustomMonitors
	 */
	public static boolean addAMCustomMonitors() {
		// result is never reassigned, so this method returns false whether loading succeeded or
		// not.
		boolean result = false;
		long l = System.currentTimeMillis();
		try {
			String nmshome = new File(".").getAbsolutePath();
			File f = new File(nmshome + File.separator + "conf" + File.separator + "CustomMonitors");
			Vector<File> files = FileUtils.listFiles(f);

			cmdone = false;
			// First pass: createMonitor returns early for files that ConfMonitorConfiguration
			// marks to load later, because loadpendingfiles is still false.
			loadCustomMonitorFiles(files);
			
			Vector<File> pendingFiles = ConfMonitorConfiguration.getInstance().getPendingConfFiles();
			// The pending files are loaded in a second pass once the first pass has registered
			// their parent types; loadpendingfiles is set first so createMonitor no longer defers
			// them.
			if(!pendingFiles.isEmpty()){
				loadpendingfiles = true;
				loadCustomMonitorFiles(pendingFiles);
			}
			// Boolean.getBoolean reads the system property isDataPrePopulationStart; while it is
			// true, conf table creation is not scheduled.
			if(!Boolean.getBoolean("isDataPrePopulationStart")){
				ConfTablesHandler confTablesHandler = new ConfTablesHandler();
				confTablesHandler.scheduleConfTablesCreation();
			}			
			// Reached only when both passes completed without an exception; on failure cmdone
			// stays false.
			cmdone = true;
		}catch(Exception exc) {
			exc.printStackTrace();
		}
		StartUtil.printStr("MonitorsAdder :: addAMCustomMonitors completed after "+ (System.currentTimeMillis() - l) + " ms");
		return result;
	}

	/**
	 * Method to load the custom monitor files using threadpool executor
	 * @param files 
	 */
	public static void loadCustomMonitorFiles(Vector<File> files){
		ConfTablesImpl confImpl = new ConfTablesImpl();
		// The current conf table creation schedule is read and published before any worker starts,
		// so createMonitor calls in the pool can read it; -1 is the value for which a new schedule
		// may be set below.
		long schedule = confImpl.getNextConfTableCreationSchedule();
		ConfMonitorConstants.setLatestConfSchedule(schedule);
		// A fixed pool sized by StartUtil.getThreadpoolsize runs one createMonitor per XML file in
		// parallel; this is why createMonitor and the code it calls take locks on shared counters
		// and table ids.
		ExecutorService executor  = Executors.newFixedThreadPool(StartUtil.getThreadpoolsize());
		try{
			long time = System.currentTimeMillis();
			List<Callable<Void>> tasks = new ArrayList<Callable<Void>>();
			// Tasks are only built here; the timing log line is printed for every file, including
			// non-XML ones, and measures task setup rather than type creation.
			for(int i = 0;i < files.size();i++) {
				long l = System.currentTimeMillis();
				final File conffile = (File) files.get(i);
				String filename = conffile.getName();
				if (filename.endsWith("xml")) {
					// createMonitor already catches Exception, so mostly Errors reach future.get()
					// as an ExecutionException.
					Callable<Void> callabalTask = new Callable<Void>() {

						@Override
						public Void call() throws Exception {
							try{
								createMonitor(conffile);
							}catch(Exception exc){
								throw exc;
							}
							return null;
						}
					};
					tasks.add(callabalTask);
				}
				StartUtil.printStr("MonitorsAdder :: loadCustomMonitorFiles completed for "+ filename + " after " + (System.currentTimeMillis() - l) + " ms");
			}

			// invokeAll blocks until every task has finished, so by the next line all types from
			// this batch have been created or have failed.
			List<Future<Void>> futures = executor.invokeAll(tasks);
			// Each future is checked on its own, so one failed file is logged and the others still
			// count as loaded.
			for(Future<Void> future : futures){
				try{
					future.get();
				}catch (InterruptedException | ExecutionException e) {
					StartUtil.printStr("loadCustomMonitorFiles exception "+e.getMessage());
					e.printStackTrace();
				}catch(Exception e){
					StartUtil.printStr("loadCustomMonitorFiles exception "+e.getMessage());
					e.printStackTrace();
				}
			}
			StartUtil.printStr("MonitorsAdder :: loadCustomMonitorFiles completed "+ (System.currentTimeMillis() - time) + " ms");
			// The schedule is moved only when not running as SQL Manager, when more than 10 types
			// were created in total, when not in data pre-population mode, and when no schedule
			// existed (-1). 604800000 ms is 7 × 24 × 60 × 60 × 1000, one week.
			if(!Constants.sqlManager && newMonitorCount > 10 && !Boolean.getBoolean("isDataPrePopulationStart") && schedule == -1){
				// one week ahead
				long nextSchedule = System.currentTimeMillis()+604800000L;
				confImpl.updateNextConfTableCreationSchedule(nextSchedule);
			}
			// Once this flag is true, createMonitor no longer calls hideReports for present types,
			// including during the pending-file pass that follows the first call.
			DBUtil.insertOrUpdateGlobalConfigValue("conf.nomo.table.report.update", "true");
		}catch(Exception exc){
			exc.printStackTrace();
		}finally{
			// The prefix-to-attribute-id cache is rebuilt even when loading failed, and
			// shutdownNow is safe to call here because invokeAll has already waited for every
			// task.
			ConfMonitorConfiguration.getInstance().createaPrefixAttidCache(false);
			executor.shutdownNow();
		}
	}

	public void shutDown() {
	}

	/**
	 * Maps a category code to its group label: "DBS" gives "Database Servers" and "CLD" gives
	 * "Cloud Apps". A null or unknown code, for example "XYZ", returns the code "APP" itself
	 * rather than the "Application servers" label.
	 */
	public static String getFullName(String resourcegroup) {
		String res_group = "APP";
		if (resourcegroup != null) {
			if (resourcegroup.equals("APP"))
				res_group = "Application servers";
			else if (resourcegroup.equals("TM"))
				res_group = "Transaction Monitors";
			else if (resourcegroup.equals("MS"))
				res_group = "Mail Servers";
			else if (resourcegroup.equals("DBS"))
				res_group = "Database Servers";
			else if (resourcegroup.equals("WEB"))
				res_group = "Web Services";
			else if (resourcegroup.equals("SER"))
				res_group = "Services";
			else if (resourcegroup.equals("SYS"))
				res_group = "Servers";
			else if (resourcegroup.equals("CAM"))
				res_group = "Custom Monitors";
			else if (resourcegroup.equals("MOM"))
				res_group = "Middleware Servers";
			else if (resourcegroup.equals("ERP"))
				res_group = "ERP Monitors";
			else if (resourcegroup.equals("VIR"))
				res_group = "Virtual Servers";
			else if (resourcegroup.equals("CLD"))
				res_group = "Cloud Apps";
			else if (resourcegroup.equals("CIF"))
				res_group = "Converged Infrastructure";
		}
		return res_group;
	}

	/**
	 * Returns a pair {matches, typeid}. It defaults to {"true","-1"}; when the type row exists,
	 * index 1 gets its TYPEID and index 0 becomes "false" if the stored version text differs. For
	 * example, stored "1.0" and file "1.1" give {"false","10005"}.
	 */
	public static String[] checkVersionCompatibility(String monitorname,
			String version) {
		String[] toreturn = { "true", "-1" };
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			String db_version = "1", qry = "select typeid,version from AM_MONITOR_TYPES WHERE TYPENAME=?";
			System.out.println("The version check qry=>" + qry + " TYPENAME=" + monitorname);
			ps = AMConnectionPool.getPreparedStatement(qry);
			ps.setString(1, monitorname);
			rs = AMConnectionPool.executeQuery(ps);
			if (rs.next()) {
				db_version = rs.getString("version");
				toreturn[1] = rs.getString("typeid");
				// The comparison is on exact text, so "1" and "1.0" count as a version change. A
				// null stored version throws here; the exception is caught, and the method returns
				// the type id with "true".
				if (!db_version.equals(version)) {
					toreturn[0] = "false";
				}
			}

		} catch (Exception exc) {
			exc.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return toreturn;
	}

	/**
	 * Writes the file's version, DC class and optional parent type into AM_MONITOR_TYPES, then its
	 * display name, image, group and short name into AM_ManagedResourceType; both rows are matched
	 * by type name.
	 */
	private static void updateVersion(String monitorname, Properties typedescription) {
		String monitordisplayname = typedescription.getProperty("DisplayName");
		String version = typedescription.getProperty("Version");
		String category = typedescription.getProperty("Category");
		String dcclass = typedescription.getProperty("DCClass");
		// String concatenation turns a missing Image property into "/images/null".
		String image = "/images/" + typedescription.getProperty("Image");
		String shortName = typedescription.getProperty("ShortName");
		String qry = "update AM_MONITOR_TYPES set VERSION=?, DCCLASS=? WHERE TYPENAME LIKE ?";
		String parenttype = ConfMonitorConfiguration.getInstance().getParentType(monitorname);
		if(parenttype != null){
			qry = "update AM_MONITOR_TYPES set VERSION=?, DCCLASS=?,PARENTTYPE=? WHERE TYPENAME LIKE ?";
		}
		PreparedStatement ps = null;
		PreparedStatement displayPs = null;
		try {
			// index keeps the placeholders aligned. Without a parent type the type name binds to
			// parameter 3; with one, PARENTTYPE takes 3 and the name binds to 4.
			int index = 1;
			ps = AMConnectionPool.getPreparedStatement(qry);
			// The version is stored as a number. Non-numeric text throws NumberFormatException,
			// which is caught below, so neither update runs for that type.
			ps.setBigDecimal(index++, version == null ? null : new BigDecimal(version.trim()));
			ps.setString(index++, dcclass);
			if (parenttype != null) {
				ps.setString(index++, parenttype);
			}
			ps.setString(index, monitorname);
			AMConnectionPool.executeUpdateStmt(ps);
			String updatedisplay = "update AM_ManagedResourceType set DISPLAYNAME=?, IMAGEPATH=?, RESOURCEGROUP=?, SHORTNAME=? where RESOURCETYPE=?";
			displayPs = AMConnectionPool.getPreparedStatement(updatedisplay);
			displayPs.setString(1, monitordisplayname);
			displayPs.setString(2, image);
			displayPs.setString(3, category);
			displayPs.setString(4, shortName);
			displayPs.setString(5, monitorname);
			AMConnectionPool.executeUpdateStmt(displayPs);
		} catch (Exception exc) {
			exc.printStackTrace();
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
			AMConnectionPool.closePreparedStatement(displayPs);
		}

		// Runs after the try block, so data types are refreshed even when both updates failed.
		NewMonitorUtil.updateDataType(monitorname);
	}

	/**
	 * Renames the response-time attribute to the display name that the configuration gives for
	 * RESPONSETIMEID. Nothing changes when the list is empty or no display name is configured.
	 */
	private static void updateResponseTimeDisplayName(String monType, ArrayList commonAttrList)
	{
		String qry= "";
		PreparedStatement ps = null;
		try {
			if (commonAttrList != null && !commonAttrList.isEmpty()) {
				String attrDisplayName = ConfMonitorConfiguration.getInstance().getAttributeDisplayName(monType,"RESPONSETIMEID");
				if (attrDisplayName != null && !"".equals(attrDisplayName)) {
					qry="update AM_ATTRIBUTES set DISPLAYNAME = ? where ATTRIBUTEID=?";
					ps = AMConnectionPool.getPreparedStatement(qry);
					ps.setString(1, attrDisplayName);
					// Index 2 of the base attribute list holds the response-time attribute id, the
					// same slot checkForAttributes reads as ResponseTime.
					ps.setLong(2, Long.parseLong(String.valueOf(commonAttrList.get(2)).trim()));
					AMConnectionPool.executeUpdateStmt(ps);
				}
			}
		}
		catch(Exception e) {
			AMLog.debug("Monitors Adder : Display name for Response Time is not get updated in the database for monitor "+monType+"--> "+qry);
			e.printStackTrace();
		}
		finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	private static ConfMonitorParserAPI getParser() {
		// A new parser is created on each call, so the worker threads in loadCustomMonitorFiles
		// never share parser state.
		return (ConfMonitorParserAPI) new ConfMonitorXMLParser();
	}

	private static ConfMonitorParserAPI getPreConfParser() {
		return (ConfMonitorParserAPI) new PreConfMonitorXMLParser();
	}

	/**
	 * Loads the monitorType configuration into memory
	 *
	 */
	public static void loadMonitor(File confFile) {
		// Only loads the pre-configured definition into memory; it writes nothing to the database,
		// and a parse failure is just printed.
		try {
			ConfMonitorParserAPI newParser = getPreConfParser();
			newParser.loadConfiguration(confFile);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Creates and save the monitorType configurations to the database 
	 */
	public static void createMonitor(File conffile) {
		// Takes one of three paths for a parsed file. If the type exists with a different version,
		// it is upgraded in place. If it exists with the same version, only the attribute-id cache
		// is refreshed. Otherwise the type is created, after first deleting the old type when
		// migration is needed.
		Properties typedescription;
		try {
			boolean upgrade = false; 
			ConfMonitorParserAPI parser = getParser();
			parser.loadConfiguration(conffile);
			typedescription = parser.getTypeDescription();
			// The check comes after loadConfiguration, so a deferred file is already held in
			// memory when the method returns; the database is left for the pending-file pass.
			if (ConfMonitorConfiguration.getInstance().isLoadlater(conffile) && !loadpendingfiles) {
				AMLog.debug("Could be Waiting for the child xmls to load. Harmless..");
				return;
			}
			String monitorname = typedescription.getProperty("MonitorName");
			String version = typedescription.getProperty("Version");
			String resourcegroup = typedescription.getProperty("Category");
			String displayname = typedescription.getProperty("DisplayName");
			String shortname = typedescription.getProperty("ShortName");
			String description = typedescription.getProperty("Description");
			String image = "/images/" + typedescription.getProperty("Image");
			
			String baseType = "Script Monitor";
			// DCType defaults to JAVACLASS and is upper-cased; anything other than URL, for
			// example "script", becomes JAVACLASS and then requires DCClass, while URL types keep
			// an empty dcclass.
			String dctype = typedescription.getProperty("DCType", "JAVACLASS").toUpperCase().trim();
			String dcclass = "";
			String subgroup = typedescription.getProperty("Type");
			ConfMonitorMigration confMonMigration = new ConfMonitorMigration();
			boolean isMigrationNeeded = ConfMonitorMigration.isMigrationNeededForType(monitorname);
			if (!dctype.equals("URL")) {
				dctype = "JAVACLASS";
				dcclass = typedescription.getProperty("DCClass");
				if (dcclass == null) {
					StartUtil.printStr("MonitorsAdder :: The DCClass OR UrlName is empty.. Check out the configuration file");
					return;
				}
			}
			String[] versioncheck = MonitorsAdder.checkVersionCompatibility(
					monitorname, version);
			boolean present = DBUtil.isConfMonitorPresent(monitorname);
			boolean isVersionChanged = String.valueOf(Boolean.FALSE).equalsIgnoreCase(versioncheck[0]);
			String res_group = getFullName(resourcegroup);
			String archivalTable = parser.getTypeDescription().getProperty("ArchivalTable");
			// -2 marks "no type id": the upgrade path returns if parsing the stored id fails, and
			// the create path returns if createNewType reports -2.
			int typeid = -2;
			ArrayList idList = parser.getBaseAttributes();

			// Upgrade order matters: checkForAttributes stores the file's argument list through
			// setNewMonitorArguments, and updateConfigTable reads it back with
			// getNewMonitorArguments to add or drop AM_ARGS columns.
			if (present && isVersionChanged) {
				upgrade = true;
				try{
					typeid = Integer.parseInt(versioncheck[1]);
				}catch(Exception e){
					e.printStackTrace();
				}
				// A negative id means checkVersionCompatibility found no usable TYPEID, so nothing
				// is upgraded.
				if(typeid < 0){
					return;
				}
				checkForAttributes(parser, typeid, resourcegroup, upgrade);
				MonitorsAdder.updateConfigTable(parser, String.valueOf(typeid));
				MonitorsAdder.updateVersion(monitorname, typedescription);
				MonitorsAdder.updateResponseTimeDisplayName(monitorname,idList);
				DifferentialPollingUtil.handlePerformanceDataCollection(monitorname, typeid, true, null, true);
				NewMonitorUtil.doArgAttrbMappingActionsWhenUpgrade(monitorname);
				if(!DBUtil.getGlobalConfigValueasBoolean("conf.nomo.table.report.update")){
					ConfMonitorUtil.getInstance().hideReports(monitorname, false, true);
				}	
				// Consecutive poll counts are updated only on servers that are not the admin
				// server, and only for types that configure a poll count.
				if(!EnterpriseUtil.isAdminServer() && ConfMonitorConfiguration.getInstance().isTypeWithPollCountExist(monitorname)){
                    ConfMonitorUtil.getInstance().updateConsecutivePollCount(monitorname, typeid);
                 }
				return;
			} else if (present) {
				ArrayList<String> monitor = new ArrayList();
				monitor.add(monitorname);

				ConfMonitorConfiguration.getInstance().setNamevsidMap(monitorname, ConfMonitorUtil.getInstance().generateAttIDCache(monitor));
				if(!DBUtil.getGlobalConfigValueasBoolean("conf.nomo.table.report.update")){
					ConfMonitorUtil.getInstance().hideReports(monitorname, false, true);
				}
				return;
			}else if(isMigrationNeeded){
				upgrade = true;
				confMonMigration.deleteExistingMonitorType(monitorname);
			}
			typeid = NewMonitorUtil
					.createNewType(monitorname, resourcegroup, baseType, displayname, null, shortname,
							description, image, idList, subgroup);

			if (typeid == -2) {
				return;
			}

			Map scalarattributemap = parser.getScalarAttributes();
			String s_delimiter = "=";
			// The scalar delimiter defaults to "="; a non-blank SCALARDELIMITER entry replaces it.
			String tempdelimiter = (String) scalarattributemap.get("SCALARDELIMITER");
			if (tempdelimiter != null && !tempdelimiter.trim().equals("")) {
				s_delimiter = tempdelimiter;
			}
			NewMonitorUtil.typeMapping(typeid, monitorname, baseType, res_group, s_delimiter, version);

			// Marks the type as created here and records how its data is collected; the archival
			// mapping row ties the type name to its archival table.
			String qry = "update AM_MONITOR_TYPES set AMCREATED='YES',DCTYPE=?, DCCLASS=? where TYPENAME=?";
			String archivalMappingQry = "insert into AM_Custom_Archival_Mapping(NAME,TABLENAME) values(?,?)";
			PreparedStatement typePs = null;
			PreparedStatement archivalPs = null;
			try {
				typePs = AMConnectionPool.getPreparedStatement(qry);
				typePs.setString(1, dctype);
				typePs.setString(2, dcclass);
				typePs.setString(3, monitorname);
				AMConnectionPool.executeUpdateStmt(typePs);
				archivalPs = AMConnectionPool.getPreparedStatement(archivalMappingQry);
				archivalPs.setString(1, monitorname);
				// String.valueOf stores the text "null" when the file names no ArchivalTable.
				archivalPs.setString(2, String.valueOf(archivalTable));
				AMConnectionPool.executeUpdateStmt(archivalPs);
			} catch (Exception exc) {
				exc.printStackTrace();
			} finally {
				AMConnectionPool.closePreparedStatement(typePs);
				AMConnectionPool.closePreparedStatement(archivalPs);
			}
			checkForAttributes(parser,typeid,resourcegroup,upgrade,isMigrationNeeded);
			// Tables are created at once unless in data pre-population mode; the counter increment
			// is locked because several worker threads can create types at the same time.
			if(!present && !Boolean.getBoolean("isDataPrePopulationStart")){
				ConfTablesImpl.createTables(monitorname, true);
				synchronized (MonitorsAdder.class) {
					newMonitorCount = newMonitorCount+1;
				}
			}
			// Migration steps run after the new attributes exist; completion is recorded under the
			// type's migration key in global config, and a failure is logged without undoing the
			// new type.
			if(isMigrationNeeded){
				try{
					confMonMigration.migrateResourceConfiguration(parser, subgroup);
					confMonMigration.updateChildMOs(parser,monitorname);
					DBUtil.insertIntoGlobalConfig(ConfMonitorMigration.getMigrationGlobalConfigKey(monitorname), Boolean.toString(Boolean.TRUE));
		            NewMonitorUtil.doArgAttrbMappingActionsWhenUpgrade(monitorname);
				}catch(Exception e){
					AMLog.debug("MonitorsAdder :: Error in Migrating the Existing ResourceType:"+monitorname);
					e.printStackTrace();
				}
			} 
			if(!EnterpriseUtil.isAdminServer() && ConfMonitorConfiguration.getInstance().isTypeWithPollCountExist(monitorname)){
               ConfMonitorUtil.getInstance().insertConsecutivePollCount(monitorname, typeid);
            }

			// Also reached after a migration, with the isVersionChanged value computed above.
			DifferentialPollingUtil.handlePerformanceDataCollection(monitorname, typeid, true, null, isVersionChanged);

		} catch (Exception exc) {
			// Logged as fatal with the file name; the exception does not propagate, so other files
			// in the pool continue.
			AMLog.fatal("Unable to parse and create new custom monitor from file " + conffile);
			exc.printStackTrace();
		}
	}

	/**
	 * Get the details of the LOB attributes loaded into memory from the Database 
	 */
	private static void loadUncachedAttributes() {
		// Fills in, in place, the attribute maps held by ConfMonitorConfiguration: the database
		// details at indexes 0 to 3 become ATYPE, DISPLAY, UNIT and NAME. Ids with no database row
		// are left unchanged.
		Map uncachedattributes = ConfMonitorConfiguration.getInstance().getUncachedAttributes();

		Iterator uncachedattributesItr=uncachedattributes.entrySet().iterator();
		while (uncachedattributesItr.hasNext()) {
			Map.Entry pairs = (Map.Entry)uncachedattributesItr.next();
			String attributeid = (String)pairs.getKey();
			HashMap<String,String> attributemap = (HashMap<String,String>)pairs.getValue();
			String[] attributedetails = DBUtil.getAttributeDetails(attributeid);
			if(attributedetails != null) {
				attributemap.put("ATYPE",attributedetails[0]);
				attributemap.put("DISPLAY",attributedetails[1]);
				attributemap.put("UNIT",attributedetails[2]);
				attributemap.put("NAME",attributedetails[3]);
			}
			System.out.println("CONFEXT ATTRIBUTEMAP "+attributemap);
		}
	}

	/**
	 * Returns the AttributeId of the attributes to be monitored for the monitor type
	 * @ param monitorname
	 */
	public static ArrayList<Integer> getIDsforType(String monitorname) {
		// Returns the ids of all attributes of the resource type except types 1 and 2. An error
		// leaves the list partly filled or empty rather than throwing.
		ArrayList<Integer> props = new ArrayList<Integer>();
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			String q1 = "select ATTRIBUTEID from AM_ATTRIBUTES WHERE RESOURCETYPE=? and type <> 2 and type <> 1";// except health and availability
			ps = AMConnectionPool.getPreparedStatement(q1);		            
			ps.setString(1, monitorname);
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				props.add(Integer.valueOf(rs.getInt("ATTRIBUTEID")));
			}
		} catch (Exception exc) {
			exc.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
		}
		return props;
	}

	/**
	 * Returns the the details of all scalar attributes for the monitor type
	 * @ param monitorname
	 */
	public static Hashtable getExistingScalarAttributes(String monitorname) {
		return getExistingScalarAttributes(monitorname,false);
	}

	/**
	 * Reads the scalar attributes of a type keyed by attribute name. Tabular attributes, those
	 * listed in AM_CAM_DC_ATTRIBUTES, are excluded by the left join with the IS NULL test. The map
	 * also gets an "old_attributeIds" entry holding an ArrayList, which callers must remove before
	 * treating the values as Properties.
	 */
	public static Hashtable getExistingScalarAttributes(String monitorname, boolean isMigrationNeeded) {
		Hashtable<String, Object> oldAttributes = new Hashtable();
		ArrayList<String> oldAttributeIds = new ArrayList();
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			String qry = "SELECT AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.ATTRIBUTE,AM_ATTRIBUTES.TYPE,AM_ATTRIBUTES_EXT.ISARCHIVEING,AM_ATTRIBUTES.DISPLAYNAME,AM_ATTRIBUTES_EXT.REPORTS_ENABLED,AM_ATTRIBUTES.UNITS,AM_ATTRIBUTES_EXT.ARCHIVEDDATA_TABLENAME,ENABLE_THRESHOLD FROM AM_ATTRIBUTES_EXT, AM_ATTRIBUTES LEFT JOIN AM_CAM_DC_ATTRIBUTES ON AM_ATTRIBUTES.ATTRIBUTEID = AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID WHERE AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID IS NULL AND RESOURCETYPE like ?"
				+ " and AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTES_EXT.ATTRIBUTEID";
			AMLog.debug("MonitorsAdder.getExistingScalarAttributes() :: Query:: "+qry+" :: RESOURCETYPE:: "+monitorname);
			ps = AMConnectionPool.getPreparedStatement(qry);
			ps.setString(1, monitorname);
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				// The response-time archival table defaults to AM_RESPONSETIME_MinMaxAvgData when
				// the configuration names none.
				String archiveTable=ConfMonitorConfiguration.getInstance().getResponseTimeArchivalTable(monitorname);
				if(archiveTable==null || archiveTable.trim().equals("")){
					archiveTable="AM_RESPONSETIME_MinMaxAvgData";
				}
				// Health and Availability are always skipped; ResponseTime is skipped only when
				// archived in that table, and Connection Time only during migration. Column 2 is
				// ATTRIBUTE and column 8 is ARCHIVEDDATA_TABLENAME.
				if (rs.getString(2).equals("Health")||rs.getString(2).equals("Availability") ||
						(rs.getString(2).equals("ResponseTime") && rs.getString(8).equals(archiveTable)) ||
						(("Connection Time".equals(rs.getString(2))) && (isMigrationNeeded) && rs.getString(8).equals(archiveTable))					){
						continue;
						}
				Properties att_props = new Properties();
				String att_id = String.valueOf(rs.getLong(1));
				att_props.setProperty("ATTRIBUTEID", att_id);
				att_props.setProperty("ISARCHIVEING", rs.getString(4));
				att_props.setProperty("TYPE", rs.getString(3));
				att_props.setProperty("DISPLAYNAME", rs.getString(5));
				String units = rs.getString(7);
				if (units != null) {
					att_props.setProperty("UNITS", units);
				}
				// REPORTS is filled from column 4, ISARCHIVEING, not from REPORTS_ENABLED;
				// doChangesforAttributes compares it with the "0" or "1" that
				// getNewScalarAttributes sets.
				att_props.setProperty("REPORTS", rs.getString(4));
				att_props.setProperty("REPORTS_ENABLED", rs.getString(6));
				att_props.setProperty("ENABLE_THRESHOLD", rs.getString("ENABLE_THRESHOLD"));
				oldAttributes.put(rs.getString(2), att_props);
				oldAttributeIds.add(att_id);
			}
		} catch (Exception exc) {
			exc.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		oldAttributes.put("old_attributeIds", oldAttributeIds);
		return oldAttributes;
	}

	private static void closeStatemnent(Statement st) {
		try {
			if (st != null)
				st.close();
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}

	/**
	 * Applies the table changes of the configuration to the existing tables of the monitor type
	 * @param parser, isMigrationNeeded
	 */
	public static void invokeTabularChanges(ConfMonitorParserAPI parser, boolean isMigrationNeeded) {
		// Aligns a type's tabular tables with the file. Tables new in the file are created and
		// given attributes, existing ones are updated through NewMonitorUtil.updateTable, and
		// stored tables missing from the file have their row data deleted per resource, are queued
		// for dropping and lose their attributes.
		String monitorname = parser.getTypeDescription().getProperty("MonitorName");
		int typeid = -1;
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			String q1 = "select TYPEID from AM_MONITOR_TYPES WHERE TYPENAME like ?";
			ps = AMConnectionPool.getPreparedStatement(q1);
			ps.setString(1, monitorname);
			rs = AMConnectionPool.executeQuery(ps);
			if (rs.next()) {
				typeid = rs.getInt(1);
			}

			// The return inside try still runs the finally block, so the statement is closed when
			// the type is not found.
			if (typeid == -1)
				return;
		} catch (Exception exc) {
			exc.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		ArrayList<String> oldTableIds = new ArrayList();
		ArrayList<String> oldTableNames = new ArrayList();
		rs = null;
		try {
			String q2 = "select TABLEID,TABLENAME from AM_SCRIPT_TABLES WHERE SCRIPTID=" + typeid;
			rs = AMConnectionPool.executeQueryStmt(q2);
			while (rs.next()) {
				oldTableIds.add(rs.getString(1));
				oldTableNames.add(rs.getString(2));
			}
		} catch (Exception exc) {
			exc.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		ArrayList<String> newTables = new ArrayList();
		ArrayList tableslist = parser.getTableAttributes();
		for (int i = 0; i < tableslist.size(); i++) {
			HashMap tabledesc = (HashMap) tableslist.get(i);
			String tname = (String) tabledesc.get("NAME");
			boolean createMOsForEachRow = ConfMonitorConfiguration.getInstance().createNewMOForRows(monitorname, tname);
			newTables.add(tname);
			List tnum_list = (List) tabledesc.get("NUMERICNAMES");
			List tstr_list = (List) tabledesc.get("STRINGNAMES");
			List tnum_Dis_list = (List) tabledesc.get("NUMERICDISNAMES");
			List tstr_Dis_list = (List) tabledesc.get("STRINGDISNAMES");
			String tprim = (String) tabledesc.get("PRIMARYCOLUMN");
			String tdelim = (String) tabledesc.get("DELIMITER");
			ArrayList t_num_arc_list = (ArrayList) tabledesc.get("NUMERICARCHIVAL");
			String t_availId = (String) tabledesc.get("AVAILABILITYID");
			String t_hthId = (String) tabledesc.get("HEALTHID");
			List tstr_id_list = (List) tabledesc.get("STRINGIDS");
			List tnum_id_list = (List) tabledesc.get("NUMERICIDS");
			List tnum_Unit_list = (List) tabledesc.get("NUMERICUNITS");
			List tstr_Unit_list = (List) tabledesc.get("STRINGUNITS");
			List tnum_ShortName_list = (List) tabledesc.get("NUMERICSHORTNAMES");
			List tstr_ShortName_list = (List) tabledesc.get("STRINGSHORTNAMES");
			String t_archivalTable = (String) tabledesc.get("ARCHIVALTABLE");
			ArrayList config_id_list = ConfMonitorConfiguration.getInstance().getConfigidsList(monitorname);
			ConfMonitorConfiguration.getInstance().getReportDetails(monitorname);
			// The Java literal "\\t" is the two characters backslash and t, as written in the XML;
			// it is stored as "t".
			if (tdelim != null && tdelim.equals("\\t")) {
				tdelim = "t";
			}

			String tableid = "-1";
			String moStatus ="";
			String parentTableName = "";
			// tableid stays "-1" when AM_SCRIPT_TABLES has no row for this table name and type,
			// which selects the create branch below.
			String q2 = "select TABLEID,CREATEMO_FOR_ROWS,PARENT_TABLENAME from AM_SCRIPT_TABLES WHERE TABLENAME=? AND SCRIPTID="+typeid;
			try {
				rs = null;
				PreparedStatement tablePs = null;
				try {
					tablePs = AMConnectionPool.getPreparedStatement(q2);
					tablePs.setString(1, tname);
					rs = AMConnectionPool.executeQuery(tablePs);
					if (rs.next()) {
						tableid = rs.getString(1);
						moStatus = rs.getString("CREATEMO_FOR_ROWS");
						parentTableName = rs.getString("PARENT_TABLENAME");
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					AMConnectionPool.closeResultSetandPrepStmt(rs, tablePs);
				}
				if (tableid.equals("-1")) {
					// insertTableAttributes reads this list by position: 0 string names, 1 numeric
					// names, 2 primary column, 3 string ids, 4 numeric ids, 5 numeric display
					// names, 6 string display names, 7 numeric units, 8 string units, 9 numeric
					// short names, 10 string short names.
					ArrayList tableAttributes = new ArrayList();
					tableAttributes.add(tstr_list);
					tableAttributes.add(tnum_list);
					ArrayList primlist = new ArrayList();
					primlist.add(tprim);
					tableAttributes.add(primlist);
					tableAttributes.add(tstr_id_list);
					tableAttributes.add(tnum_id_list);
					tableAttributes.add(tnum_Dis_list);
					tableAttributes.add(tstr_Dis_list);
					tableAttributes.add(tnum_Unit_list);
					tableAttributes.add(tstr_Unit_list);
					tableAttributes.add(tnum_ShortName_list);
					tableAttributes.add(tstr_ShortName_list);
					String toappend = "_" + typeid;
					int healthid = -1;
					Properties att_name_id_mapper1 = new Properties();
					ResultSet rs1 = null;
					PreparedStatement ps1 = null;
					try {
						String q3 = "select ATTRIBUTEID FROM AM_ATTRIBUTES WHERE RESOURCETYPE=? AND TYPE=2";
						ps1 = AMConnectionPool.getPreparedStatement(q3);
						ps1.setString(1, monitorname);
						rs1 = AMConnectionPool.executeQuery(ps1);
						if (rs1.next()) {
							healthid = rs1.getInt(1);
							// When rows do not become their own monitors, the table's health
							// attribute is the monitor's health id instead of the one given in the
							// file.
							t_hthId = createMOsForEachRow?t_hthId:String.valueOf(healthid);
							
						}
					}catch(Exception exc){
						exc.printStackTrace();
					} finally {
						AMConnectionPool.closeResultSetandPrepStmt(rs1, ps1);
					}
					// Data tables are not created during migration. Daily types get time units 0
					// to 7 with periodicity 2; others get units 0 to 1 with periodicity 1.
					if (!isMigrationNeeded) {
						StringBuffer createTableQuery = ConfMonitorUtil.getTabularCreateQuery(monitorname, tabledesc, config_id_list);
						ArrayList monTypesDaily = ConfMonitorConfiguration.getInstance().getMonitorTypesDaily();
						int dcTablePeriod = 1;
						int periodicity = 1;
						if(monTypesDaily != null && monTypesDaily.contains(monitorname)) {
							dcTablePeriod = 7;
							periodicity = 2;
						}
						createDataTables(monitorname, tname, createTableQuery, dcTablePeriod, periodicity, true, tabledesc);
					}
					if(tabledesc.containsKey("PARENTTABLE")) {
						parentTableName = String.valueOf(tabledesc.get("PARENTTABLE"));
					} 
					boolean isTablesInserted = NewMonitorUtil
							.insertTableAttributes(tableAttributes, tname, typeid, tdelim,healthid,
									toappend, att_name_id_mapper1,t_availId,t_hthId,monitorname,t_archivalTable,isMigrationNeeded,parentTableName);
					// Reports are enabled only for ids that are both numeric table ids and in the
					// archival list; for example, ids [101,102,103] and archival [102,103,999]
					// give [102,103].
					if (isTablesInserted && t_num_arc_list.size() > 0) {
						ArrayList attr_with_reports = new ArrayList(tnum_id_list);
						attr_with_reports.retainAll(t_num_arc_list);
						if(attr_with_reports.size() > 0) {
						NewMonitorUtil.enableReports(attr_with_reports,true);
						}
					}
				} else {
					// The keys of this map are the names NewMonitorUtil.updateTable reads for an
					// existing table.
					HashMap props = new HashMap();
					props.put("tname", tname);
					props.put("stratts", tstr_list);
					props.put("numatts", tnum_list);
					props.put("coldelimiter", tdelim);
					ArrayList primlist = new ArrayList();
					primlist.add(tprim);
					props.put("uncol", primlist);
					props.put("attrWithReports", t_num_arc_list);
					props.put("tstr_id", tstr_id_list);
					props.put("tnum_id", tnum_id_list);
					props.put("config_id", config_id_list);
					props.put("tableid", tableid);
					props.put("archivalTable", t_archivalTable);
					props.put("monitorname", monitorname);
					props.put("confmonitor", "true");
					props.put("strattsDisplay", tstr_Dis_list);
					props.put("numattsDisplay", tnum_Dis_list);
					props.put("strUnits", tstr_Unit_list);
					props.put("numUnits", tnum_Unit_list);
					props.put("strShortName", tstr_ShortName_list);
					props.put("numShortName", tnum_ShortName_list);
					boolean newCreateMoStatus = ConfMonitorConfiguration.getInstance().createNewMOForRows(monitorname,tname);
					boolean existingCreateMoStatus = "YES".equalsIgnoreCase(moStatus);
					// Both halves require newCreateMoStatus to be false, so this branch runs
					// whenever the file no longer makes a monitor per row, whatever the stored
					// status is.
					if( (!newCreateMoStatus && !existingCreateMoStatus) || (!newCreateMoStatus && existingCreateMoStatus)) {
						int healthid = -1;
						ResultSet rs1 = null;
						PreparedStatement ps1 = null;
						props.put("changeinNoMO",true);
						try {
							String q3 = "select ATTRIBUTEID FROM AM_ATTRIBUTES WHERE RESOURCETYPE=? AND TYPE=2";
							ps1 = AMConnectionPool.getPreparedStatement(q3);
							ps1.setString(1, monitorname);
							rs1 = AMConnectionPool.executeQuery(ps1);
							if (rs1.next()) {
								healthid = rs1.getInt(1);
								props.put("healthID",""+healthid);
							}
						} catch (Exception exc) {
							exc.printStackTrace();
						} finally {
							AMConnectionPool.closeResultSetandPrepStmt(rs1, ps1);
						}
					}else {
						props.put("changeinNoMO",false);
					}
					NewMonitorUtil.updateTable(props);
				}
			} catch (Exception exc) {
				exc.printStackTrace();
			}
		}
		for (int i = 0; i < oldTableNames.size(); i++) {
			String tab_name = (String) oldTableNames.get(i);
			// Only tables that are stored but absent from the file are removed; for example,
			// stored [A,B] and file [A] remove B, and a file with no tables removes all stored
			// tables.
			if (newTables.size() > 0 && newTables.contains(tab_name)) {
				continue;
			} else {
				AMLog.debug("Invoking the deleteTable");
				try{
					Long[] resourceids = DBUtil.getResourceIdForType(new String[] {monitorname});
					if(resourceids.length > 0){
						for(int j=0; j < resourceids.length; j++){
							int resourceid = Integer.parseInt(String.valueOf(resourceids[j]));
							AMLog.debug(oldTableNames.get(i)+" Table MO deletion for resourceid = "+resourceid);
							// Row data of the removed table is deleted for every resource of the
							// type; a failure is logged and the table is still queued and its
							// attributes deleted.
							ScheduleScriptDataCollection.deleteTable(resourceid, oldTableIds.get(i), monitorname, String.valueOf(typeid), false);
						}
					}
				}catch(Exception e){
					AMLog.debug("MonitorsAdder -> Exception occur in deleting old table : "+oldTableNames.get(i)+" -> "+e.getMessage());
					e.printStackTrace();
				}
				// merge is atomic per key on the concurrent map and joins names with commas, so
				// "A" followed by "B" leaves "A,B" for ConfTablesCleanup.
				typeVsTableTodelete.merge(monitorname, tab_name, (tables, table) -> tables + "," + table);
				ConfMonitorUtil.deleteConfTableAttributes(Integer.parseInt(oldTableIds.get(i)), monitorname, typeid);
			}
		}
	}

	/**
	 * Syncs REPORTS_ENABLED for the given numeric attribute ids with reportDetails, batching
	 * updates only for rows whose value changes.
	 */
	public static void updateReports(List numidList, HashMap reportDetails) {
		ResultSet rs = null;
		PreparedStatement report_entry = null;
		try {
			StringBuffer query = new StringBuffer("SELECT AM_ATTRIBUTES_EXT.ATTRIBUTEID,AM_ATTRIBUTES_EXT.REPORTS_ENABLED FROM AM_ATTRIBUTES_EXT WHERE ATTRIBUTEID IN (");
			for (Object attId : numidList) {
				query.append(attId).append(",");
			}
			query.delete(query.length() - 1, query.length());
			query.append(")");
			rs = AMConnectionPool.executeQueryStmt(query.toString());
			report_entry = AMConnectionPool.getConnection().prepareStatement("UPDATE AM_ATTRIBUTES_EXT SET REPORTS_ENABLED  = ? WHERE ATTRIBUTEID = ? ");
			while (rs.next()) {
				int oldReport = rs.getInt(2);
				// A missing entry concatenates to the text "null". Only "YES" after trimming sets
				// a non-zero value: exactly "YES" gives 1, while a padded " YES" gives 2; anything
				// else gives 0.
				String newReportStr = (reportDetails.get(rs.getInt(1) + "")) + "";
				int newReport = 0;
				if (newReportStr != null && newReportStr.trim().equals("YES")) {
					newReport = (newReportStr.equals("YES")) ? 1 : 2;
				}
				if (newReport != oldReport) {
					report_entry.setInt(1, newReport);
					report_entry.setInt(2, rs.getInt(1));
					report_entry.addBatch();
				}
			}
			report_entry.executeBatch();
		}catch (Exception e) {
			e.printStackTrace();
		}finally {
			AMConnectionPool.closeStatement(rs);
			AMConnectionPool.closePreparedStatement(report_entry);
		}
	}

	/**
	 * Creates the different tables required for the monitor type
	 * @param monitorType, tName, tabularQuery,dcTablePeriod
	 */
	public static void createDataTables(String monitorType, String tName,
			StringBuffer tabularQuery,int dcTablePeriod,int periodicity,boolean firstTime) {

		createDataTables(monitorType, tName, tabularQuery, dcTablePeriod, periodicity, firstTime, null);
	}

	/**
	 * Creates one tabular table per time unit, from 0 when firstTime is true or from 1 otherwise,
	 * up to dcTablePeriod inclusive. For example, firstTime with period 7 creates units 0 to 7,
	 * eight tables.
	 */
	public static void createDataTables(String monitorType, String tName,
			StringBuffer tabularQuery,int dcTablePeriod,int periodicity,boolean firstTime, HashMap tabledesc){

		for(int timeunit = (firstTime ? 0 : 1) ; timeunit <= dcTablePeriod; timeunit++) { 
			// A fresh copy of the template is taken on every pass because replace changes the
			// buffer; the template must contain "$table", and only its first occurrence is
			// replaced.
			StringBuffer tabularQueryToExec = new StringBuffer(tabularQuery);
			String dbTableName = ConfMonitorUtil.getInstance().getTabularTableName(timeunit, monitorType, tName, periodicity);
			tabularQueryToExec.replace(tabularQueryToExec.indexOf("$table"),
					tabularQueryToExec.indexOf("$table") + "$table".length(),
					dbTableName);
			ConfMonitorUtil.getInstance().executeTableQueries(tabularQueryToExec);
			if(tabledesc != null){
				DBQueryUtil.createIndex(dbTableName, (ArrayList)tabledesc.get("INDEX-LIST"));
			}

			// For periodicity 1, units that isSplitWeek reports also get a second table, named by
			// the three-argument getTabularTableName, from the same template.
			if (periodicity == 1) {
				if ( ConfMonitorUtil.getInstance().isSplitWeek(timeunit) ) {
					dbTableName = ConfMonitorUtil.getInstance().getTabularTableName(timeunit, monitorType, tName);
					tabularQueryToExec = new StringBuffer(tabularQuery);
					tabularQueryToExec.replace(tabularQueryToExec.indexOf("$table"),
							tabularQueryToExec.indexOf("$table") + "$table".length(),
							dbTableName);
					ConfMonitorUtil.getInstance().executeTableQueries(tabularQueryToExec);
					if(tabledesc != null){
						DBQueryUtil.createIndex(dbTableName, (ArrayList)tabledesc.get("INDEX-LIST"));
					}
				}
			}
		}
	}

	/**
	 * Returns the details of the attributes in the configuration file
	 * @param num_list, num_id_list, snum_disp_list, str_list, str_id_list ,s_num_arc_list
	 */
	public static Hashtable getNewScalarAttributes(ArrayList num_list, ArrayList num_id_list, ArrayList snum_disp_list,ArrayList snum_disp_units,ArrayList snum_short_names,ArrayList sstr_disp_list,
			ArrayList sstr_short_names,ArrayList str_list, ArrayList str_id_list, ArrayList s_num_arc_list, ArrayList config_id_list) {
		// Builds name-to-Properties entries for the file's scalar attributes from parallel lists
		// that share an index, so each numeric list must be as long as num_list and each string
		// list as long as str_list.
		Hashtable newAtts = new Hashtable();
		for (int i = 0; i < num_list.size(); i++) {
			Properties att_props = new Properties();
			// The test reduces to config_id_list being non-null and containing the id: numeric ids
			// it holds get TYPE 6 and others TYPE 0; a null list gives 0 throughout.
			if (config_id_list != null && ((config_id_list == null) || config_id_list.contains(num_id_list.get(i)))) {
				att_props.setProperty("TYPE", "6");
			} else {
				att_props.setProperty("TYPE", "0");
			}
			att_props.setProperty("DISPLAYNAME", (String) snum_disp_list.get(i));
			String unit = (String) snum_disp_units.get(i);
			// A null unit or "-" is stored as empty text.
			if (unit == null || unit.trim().equals("-")) {
				unit = "";
			}
			String shortName = (String) snum_short_names.get(i);
			if (shortName == null) {
				shortName = "";
			}
			att_props.setProperty("UNITS", unit);
			att_props.setProperty("ATTRIBUTEID", (String) num_id_list.get(i));
			att_props.setProperty("SHORTNAME", shortName);
			String reports = "0";
			// REPORTS is "1" only for numeric ids in the archival list; string attributes always
			// get "0".
			if (s_num_arc_list.contains(num_id_list.get(i))) {
				reports = "1";
			}
			att_props.setProperty("REPORTS", reports);
			newAtts.put((String) num_list.get(i), att_props);
		}
		for (int i = 0; i < str_list.size(); i++) {
			Properties att_props = new Properties();
			// Same rule as for numeric attributes: string ids in the config list get TYPE 5,
			// others TYPE 3.
			if (config_id_list != null && ((config_id_list == null) || (config_id_list != null && config_id_list.contains(str_id_list.get(i))))) {
				att_props.setProperty("TYPE", "5");
			} else {
				att_props.setProperty("TYPE", "3");
			}
			att_props.setProperty("DISPLAYNAME", (String) sstr_disp_list.get(i));
			String shortName = (String) sstr_short_names.get(i);
			if (shortName == null) {
				shortName = "";
			}
			att_props.setProperty("SHORTNAME", shortName);
			att_props.setProperty("UNITS", "");
			att_props.setProperty("ATTRIBUTEID", (String) str_id_list.get(i));
			att_props.setProperty("REPORTS", "0");
			newAtts.put((String) str_list.get(i), att_props);
		}

		return newAtts;
	}

	/**
	 * Deletes the  attributes that have been removed from the ConfigurationFile.Related entries of the attributes are deleted from the multiple DB Tables..
	 * @param type, typeId, attributeIds
	 */
	public static void deleteAttributes(String type, int typeId, ArrayList<String> attributeIds) {
		// Deletes every trace of the given attribute ids: attribute rows, dependencies, mappings,
		// archiver settings and their values in the type's scalar and archival tables. All
		// statements go in one batch.
		try {
			ArrayList<String> deleteQueries = new ArrayList<String>();
			if(attributeIds != null && attributeIds.size() > 0){
				for(String attributeId: attributeIds){
					try{
						// Ids that do not parse as integers are skipped, since they are spliced
						// into the SQL text.
						Integer.parseInt(attributeId);
					}catch(Exception e){
						AMLog.debug("Monitors Adder: deleteAttributes: attributeId not an Integer:"+ attributeId);
						continue;
					}
					deleteQueries.add("delete from AM_ATTRIBUTES WHERE ATTRIBUTEID="+ attributeId);
					deleteQueries.add("delete from AM_ATTRIBUTES_EXT WHERE ATTRIBUTEID=" + attributeId);
					deleteQueries.add("delete from AM_ATTRIBUTESDEPENDENCY WHERE CHILDID=" + attributeId);
					deleteQueries.add("delete from AM_CAM_DC_ATTRIBUTES WHERE ATTRIBUTEID=" + attributeId);
					deleteQueries.add("delete from AM_ATTRIBUTES_ARCHIVAL WHERE ATTRIBUTEID=" + attributeId);
					deleteQueries.add("delete from AM_RCAMAPPER WHERE CHILD_RESOURCEATTRIBUTEMAPPERID=" + attributeId);
					deleteQueries.add("delete from AM_ArchiverConfig WHERE ATTRIBUTEID=" + attributeId);
					deleteQueries.add("delete from AM_Script_Resource_Attributes_Mapper WHERE ATTRIBUTEID=" + attributeId);
					deleteQueries.add("delete from AM_Script_String_Data_"+typeId+" WHERE ATTRIBUTEID=" + attributeId);
					deleteQueries.add("delete from AM_Script_Numeric_Data_"+typeId+" WHERE ATTRIBUTEID="+attributeId);
					// The archival table is read from the stored type description, once per id.
					String archivalTable = ConfMonitorConfiguration.getInstance().getTypeDescription(type).getProperty("ArchivalTable");
					deleteQueries.add("delete from "+archivalTable +" WHERE ATTRIBUTEID=" + attributeId);				
				}
			}

			AMBatchStmtExecutor.executeBatch(deleteQueries);
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}

	/**
	 * Deletes/Edits the  attributes that have been Modified(deleted from reports/Add to Reports/Display Name Edited/Attribute Unit Edited): 
	 * Related entries of the attributes are modified from the multiple DB Tables..
	 * @param typeid, deleteArchival, addArchival, dispChanges, unitProps , type
	 *
	 */
	public static  void deleteOrModifyAttributes(int typeid, ArrayList deleteArchival, 
			ArrayList addArchival_old, Properties dispChanges, Properties unitProps,String type, Properties typeChanges, HashMap<String, Properties> attrVsTypeChangeProps) {
		// Applies the change sets gathered by doChangesforAttributes. Each group runs in its own
		// try block, so a failing group does not stop the others, and attribute type changes are
		// applied last.
		String toappend = "_" + typeid;

		AMLog.info("ConfMonitors : MonitorsAdder.deleteOrModifyAttributes called : \n typeid : "+typeid+"\n deleteArchival : "+deleteArchival+"\n addArchival_old : "+addArchival_old+
				" \n dispChanges : "+dispChanges+"\n unitProps : "+unitProps+" \n type : "+type+" \n typeChanges : "+typeChanges);

		try {
			ArrayList<String> deleteArchivalQueries = new ArrayList<String>();
			for (int i = 0; i < deleteArchival.size(); i++) {
				Long att_id = AMSecurityUtil.parseLong(String.valueOf(deleteArchival.get(i)), false);
				deleteArchivalQueries.add("delete from AM_ArchiverConfig WHERE ATTRIBUTEID=" + att_id);
				deleteArchivalQueries.add("update AM_ATTRIBUTES_EXT SET ISARCHIVEING=0 WHERE ATTRIBUTEID=" + att_id);
				// For type id 10005 the archived values are removed from AM_10005_MinMaxAvgData.
				deleteArchivalQueries.add("delete from AM" + toappend+ "_MinMaxAvgData WHERE ATTRIBUTEID=" + att_id);
			}
			AMBatchStmtExecutor.executeBatch(deleteArchivalQueries);	
		} catch (Exception exc) {
			exc.printStackTrace();
		}


		try {		
			ArrayList<String> addArchivalQueries = new ArrayList<String>();
			for (int i = 0; i < addArchival_old.size(); i++) {
				// Adding archival also turns reports on for the attribute.
				addArchivalQueries.add("update AM_ATTRIBUTES_EXT SET ISARCHIVEING=1, REPORTS_ENABLED=1 WHERE ATTRIBUTEID="+ AMSecurityUtil.parseLong(String.valueOf(addArchival_old.get(i)), false));
			}
			AMBatchStmtExecutor.executeBatch(addArchivalQueries);	

		} catch (Exception exc) {
			exc.printStackTrace();
		}
		try {
			// unitProps and dispChanges map an attribute id, as text, to its new value; the id
			// must parse as a long.
			Enumeration en = unitProps.keys();
			AMLog.debug("unitProps==="+unitProps);
			PreparedStatement ps_attr = AMConnectionPool.getPreparedStatement("update AM_ATTRIBUTES SET UNITS=? WHERE ATTRIBUTEID=?");
			while (en.hasMoreElements()) {
				String ele = (String) en.nextElement();
				ps_attr.setString(1, unitProps.getProperty(ele));
				ps_attr.setLong(2, Long.parseLong(ele));
				ps_attr.addBatch();
			}
			AMConnectionPool.executeBatchandClose(ps_attr);	
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		try {
			Enumeration en = dispChanges.propertyNames();
			PreparedStatement ps_attr = AMConnectionPool.getPreparedStatement("update AM_ATTRIBUTES SET DISPLAYNAME=? WHERE ATTRIBUTEID=?");
			while (en.hasMoreElements()) {
				String ele = (String) en.nextElement();
				ps_attr.setString(1, dispChanges.getProperty(ele));
				ps_attr.setLong(2, Long.parseLong(ele));
				ps_attr.addBatch();
			}
			AMConnectionPool.executeBatchandClose(ps_attr);	
		} catch (Exception exc) {
			exc.printStackTrace();
		}
		
		//change type:
		NewMonitorUtil.changeAttributeType(attrVsTypeChangeProps, typeChanges, type);
	}


	/**
	 * Deletes/Edits the  attributes that have been Modified(deleted from reports/Add to Reports/Display Name Edited/Attribute Unit Edited): 
	 * Related entries of the attributes are modified from the multiple DB Tables..
	 * @param parser, typeid, oldAtts, newAtts ,isMigrationNeeded
	 *
	 */
	public static void doChangesforAttributes(ConfMonitorParserAPI parser, int typeid,
			Hashtable oldAtts, Hashtable newAtts, boolean isMigrationNeeded) {
		// Compares stored and new scalar attributes in two passes. The first pass, over stored
		// names, collects archival, display, threshold, unit and type changes. The second pass,
		// over new names, collects attributes that are not stored yet and, during migration,
		// rebuilds the lists of stored ones.
		ArrayList deleteArchival = new ArrayList();
		ArrayList addArchival_old = new ArrayList();
		ArrayList idList = new ArrayList();
		ArrayList todelete_list = new ArrayList();
		ArrayList enableThresholdList = new ArrayList();
		ArrayList disableThresholdList = new ArrayList();
		ArrayList oldAtts_list = new ArrayList();
		Properties dispChanges = new Properties();
		Properties typeChanges = new Properties();
		HashMap<String, Properties> attrVsTypeChangeProps = new HashMap<String, Properties>(); 
		String monitorName = parser.getTypeDescription().getProperty("MonitorName");
		parser.getTypeDescription().getProperty("Type");
		parser.getTypeDescription().getProperty("Category");
		Properties unitProps = new Properties();
		Enumeration en = oldAtts.keys();
		while (en.hasMoreElements()) {
			try {
				String element = (String) en.nextElement();
				oldAtts_list.add(element);
				Properties props = (Properties) oldAtts.get(element);
				Properties newprops = (Properties) newAtts.get(element);
				// Names missing from the file are skipped here; checkForAttributes has already
				// deleted them by id.
				if (!newAtts.containsKey(element)) {
					continue;
				}
				// Reports turned off (stored "1", new "0"): only string types 3 and 5 have their
				// archival removed.
				if (props != null && (props.getProperty("REPORTS").equals("1")) && (newprops.getProperty("REPORTS").equals("0"))) {
					if(newprops.getProperty("TYPE").equals("3") || newprops.getProperty("TYPE").equals("5")){
						deleteArchival.add(props.getProperty("ATTRIBUTEID"));
					}
					if (!newprops.getProperty("DISPLAYNAME").equals(props.getProperty("DISPLAYNAME"))) {
						dispChanges.setProperty(props.getProperty("ATTRIBUTEID"), newprops.getProperty("DISPLAYNAME"));
					}
				} else if (newprops != null && (newprops.getProperty("REPORTS").equals("1"))) {
					addArchival_old.add(props.getProperty("ATTRIBUTEID"));
					if (!newprops.getProperty("DISPLAYNAME").equals(props.getProperty("DISPLAYNAME"))) {
						dispChanges.setProperty(props.getProperty("ATTRIBUTEID"), newprops.getProperty("DISPLAYNAME"));
					}
				} 
				// Editing the displayname alone
				else if (!newprops.getProperty("DISPLAYNAME").equals(props.getProperty("DISPLAYNAME"))) {
					dispChanges.setProperty(props.getProperty("ATTRIBUTEID"), newprops.getProperty("DISPLAYNAME"));
				}
				//Enable/Disable Threshold
				String newThresholdStatus = (ConfMonitorConfiguration.getInstance().isThresholdEnabledForAttribute(props.getProperty("ATTRIBUTEID")))?"1":"0";
				String oldThresholdStatus = props.getProperty("ENABLE_THRESHOLD");

				if (newThresholdStatus != null && oldThresholdStatus != null && ! newThresholdStatus.equals(oldThresholdStatus)) {
					if (newThresholdStatus.equals("1")) {
						enableThresholdList.add(Long.valueOf(Long.parseLong(props.getProperty("ATTRIBUTEID"))));
					} else {
						disableThresholdList.add(Long.valueOf(Long.parseLong(props.getProperty("ATTRIBUTEID"))));
					}
				}
				//To check the Unit used in the ConfigurationXML with the UNIT Specified already in the DB for the attribute .
				if (newprops != null && newprops.getProperty("UNITS") != null && !newprops.getProperty("UNITS").equals(props.getProperty("UNITS"))) {
					unitProps.setProperty(props.getProperty("ATTRIBUTEID"), newprops.getProperty("UNITS"));
				}
				
				//to check whether the attribute type is changed.
					if(props != null && newprops != null && props.getProperty("TYPE") == null? newprops.getProperty("TYPE") != null : !props.getProperty("TYPE").equals(newprops.getProperty("TYPE"))){
						String attributeId = props.getProperty("ATTRIBUTEID");
						String typeChangeFrom = props.getProperty("TYPE");
						String typeChangeTo = newprops.getProperty("TYPE");
						typeChanges.setProperty(attributeId, typeChangeTo);
						Properties typeChangeProps = new Properties();
						typeChangeProps.setProperty("TYPECHANGE_FROM", typeChangeFrom);
						typeChangeProps.setProperty("TYPECHANGE_TO", typeChangeTo);
						attrVsTypeChangeProps.put(attributeId, typeChangeProps);
					}
					

			} catch (Exception exc) {
				exc.printStackTrace();
			}
		}

		// Drop the removed attributes Column from the Data Tables..

		if(todelete_list != null && todelete_list.isEmpty() == false ){
			try{
				ConfMonitorUtil.dropColumns(monitorName, todelete_list);
			}catch(Exception ex){
				AMLog.debug("[ConfMonitors] : Something went wrong while dropping columns : " + ex.getMessage());
			}
		}

		// code for changing the String --> Numeric and Numeric --> String

		deleteOrModifyAttributes(typeid, deleteArchival, addArchival_old, dispChanges, unitProps, monitorName,typeChanges, attrVsTypeChangeProps);
		NewMonitorUtil.changeThresholdStatus(enableThresholdList, disableThresholdList);

		en = newAtts.keys();
		ArrayList old_str_list = new ArrayList();
		ArrayList old_num_list = new ArrayList();
		ArrayList old_str_id_list = new ArrayList();
		ArrayList old_num_id_list = new ArrayList();
		ArrayList old_str_list_disp = new ArrayList();
		ArrayList old_num_list_disp = new ArrayList();
		ArrayList old_config_id_list = new ArrayList();
		ArrayList old_num_units = new ArrayList();
		ArrayList old_num_str = new ArrayList();
		ArrayList old_str_list_shortname = new ArrayList();
		ArrayList old_num_list_shortname = new ArrayList();
		ArrayList str_list = new ArrayList();
		ArrayList num_list = new ArrayList();
		ArrayList str_id_list = new ArrayList();
		ArrayList num_id_list = new ArrayList();
		ArrayList str_list_disp = new ArrayList();
		ArrayList num_list_disp = new ArrayList();
		ArrayList config_id_list = new ArrayList();
		ArrayList num_units = new ArrayList();
		ArrayList num_str = new ArrayList();
		ArrayList str_list_shortname = new ArrayList();
		ArrayList num_list_shortname = new ArrayList();
		ArrayList addArchival = new ArrayList();

		// The base attribute ids are required for inserting; if they cannot be read, no new
		// attribute of the type is added.
		try {
			idList = parser.getBaseAttributes();
		}catch(Exception exc) {
			exc.printStackTrace();
			StartUtil.printStr("Check whether AvailabilityId,HealtId and ResponseTimeId are specified properly in the configuration file for type " +monitorName);
			return;
		}
		Properties props;

		AMLog.debug("MOnitorsAdder:: doChangesforAttributes :The oldAtts_list==========>"+oldAtts_list);
		ArrayList alterAndAddStringAttributes = new ArrayList();
		ArrayList alterAndAddNumericAttributes = new ArrayList();

		while (en.hasMoreElements()) {
			try {
				String element = (String) en.nextElement();
				props = (Properties) newAtts.get(element);
				if (!oldAtts_list.contains(element)) {
					// Numeric types are 0 and 6. Only plain numeric (0) and plain string (3)
					// attributes get new data-table columns; config-type attributes (5 and 6) do
					// not.
					if (props.getProperty("TYPE").equals("0") || props.getProperty("TYPE").equals("6")) {
						num_list.add(element);
						num_list_disp.add(props.getProperty("DISPLAYNAME"));
						num_units.add(props.getProperty("UNITS"));
						num_id_list.add(props.getProperty("ATTRIBUTEID"));
						num_list_shortname.add(props.getProperty("SHORTNAME"));
						if(props.getProperty("TYPE").equals("0")) {
							alterAndAddNumericAttributes.add(element);
						}
					} else {
						str_list.add(element);
						str_list_disp.add(props.getProperty("DISPLAYNAME"));
						str_id_list.add(props.getProperty("ATTRIBUTEID"));
						str_list_shortname.add(props.getProperty("SHORTNAME"));
						if(props.getProperty("TYPE").equals("3")){
							alterAndAddStringAttributes.add(element);
						}
					}
					if (props.getProperty("TYPE").equals("5") || props.getProperty("TYPE").equals("6")) {
						config_id_list.add(props.getProperty("ATTRIBUTEID"));
					} 
					if (props.getProperty("REPORTS").equals("1")) {
						addArchival.add(props.getProperty("ATTRIBUTEID"));
					}

				}
				else if(isMigrationNeeded && oldAtts_list.contains(element)){
					if (props.getProperty("TYPE").equals("0") || props.getProperty("TYPE").equals("6")) {
						old_num_list.add(element);
						old_num_list_disp.add(props.getProperty("DISPLAYNAME"));
						old_num_units.add(props.getProperty("UNITS"));
						old_num_id_list.add(props.getProperty("ATTRIBUTEID"));
						old_num_list_shortname.add(props.getProperty("SHORTNAME"));
					} else {
						old_str_list.add(element);
						old_str_list_disp.add(props.getProperty("DISPLAYNAME"));
						old_str_id_list.add(props.getProperty("ATTRIBUTEID"));
						old_str_list_shortname.add(props.getProperty("SHORTNAME"));
					}
					if (props.getProperty("TYPE").equals("5") || props.getProperty("TYPE").equals("6")) {
						old_config_id_list.add(props.getProperty("ATTRIBUTEID"));
					} 
				}
			} catch (Exception exc) {
				exc.printStackTrace();
			}
		}
		String toappend = "_" + typeid;
		Properties props1 = new Properties();
		String archivalTable = null;
		if(isMigrationNeeded){
			// migrateAttributes and insertAttributes read these lists by position: 0 string names,
			// 1 numeric names, 2 string display, 3 numeric display, 4 numeric units, 5 config ids,
			// 6 string short names, 7 numeric short names.
			old_num_str.add(old_str_list);
			old_num_str.add(old_num_list);
			old_num_str.add(old_str_list_disp);
			old_num_str.add(old_num_list_disp);
			old_num_str.add(old_num_units);
			old_num_str.add(old_config_id_list);
			old_num_str.add(old_str_list_shortname);
			old_num_str.add(old_num_list_shortname);
			NewMonitorUtil.migrateAttributes(typeid,old_num_str,monitorName,toappend,props1,"YES",idList,old_num_id_list,old_str_id_list,archivalTable);
		}
		num_str.add(str_list);
		num_str.add(num_list);
		num_str.add(str_list_disp);
		num_str.add(num_list_disp);
		num_str.add(num_units);
		num_str.add(config_id_list);
		num_str.add(str_list_shortname);
		num_str.add(num_list_shortname);
		archivalTable = parser.getTypeDescription().getProperty("ArchivalTable");
		// Columns are added to the existing data tables only outside migration and only when there
		// are plain new attributes.
		if((!alterAndAddStringAttributes.isEmpty() || !alterAndAddNumericAttributes.isEmpty()) && !isMigrationNeeded){
			//To Add new Attributes After Upgrade:
			try{
				ArrayList alterColumsnList = new ArrayList();
				alterColumsnList.add(alterAndAddStringAttributes);
				alterColumsnList.add(alterAndAddNumericAttributes);
				ConfMonitorUtil.alterDataTables(monitorName, alterColumsnList);
			}catch(Exception e ){
				AMLog.debug(" [ConfMonitors] : Something went wrong while adding columns to data tables " + e.getMessage());
			}
		}
		NewMonitorUtil.insertAttributes(typeid, num_str, monitorName, toappend, props1, "YES", idList, num_id_list, str_id_list,archivalTable);
		if (addArchival.size() > 0) {
			NewMonitorUtil.enableReports(addArchival,false);
		}

	}

	/**
	 * Checks whether the attributes are present..
	 * @param  parser, typeid, resourcegroup, upgrade
	 */
	public static void checkForAttributes(ConfMonitorParserAPI parser,
			int typeid, String resourcegroup,boolean upgrade) {
		checkForAttributes(parser, typeid, resourcegroup, upgrade, false);
	}

	/**
	 * Checks for the Differences in the Attributes found in the XML file with the Attributes existing in the DB for the MonitorType Specified..
	 * And it Corrects the Attributes with the missing details..Works mainly on upgrade..
	 */
	public static void checkForAttributes(ConfMonitorParserAPI parser,
			int typeid, String resourcegroup,boolean upgrade,boolean isMigrationNeeded) {
		// On upgrade, reconciles the type's stored attributes, archive periodicity and tables with
		// the file; on a fresh type, inserts everything. Both paths store the argument list and
		// create AM_ARGS_<typeid> if it is missing, then the fresh path builds data tables,
		// scalar, tabular and event attributes and the caches.
		String monitorname = parser.getTypeDescription().getProperty("MonitorName");
		String largeDataType = parser.getTypeDescription().getProperty("SetLargeDataType");
		Hashtable oldAtts = null;
		Hashtable newAtts = null;
		Map scalarattributesmap = parser.getScalarAttributes();
		ConfMonitorConfiguration.getInstance().setLargeDataType(monitorname, largeDataType);
		ArrayList num_list = (ArrayList) scalarattributesmap
		.get("SCALARNUMERICNAMES");
		ArrayList snum_disp_list = (ArrayList) scalarattributesmap.get("SCALARNUMERICDISPLAY");
		ArrayList snum_disp_units =(ArrayList) scalarattributesmap.get("SCALARNUMERICUNITS");
		ArrayList snum_short_names = (ArrayList) scalarattributesmap.get("SCALARNUMERICSHORTNAMES");
		ArrayList s_num_arc_list = (ArrayList) scalarattributesmap.get("SCALARNUMERICARCHIVAL");
		ArrayList num_id_list = (ArrayList) scalarattributesmap.get("SCALARNUMERICIDS");
		ArrayList config_id_list = ConfMonitorConfiguration.getInstance().getConfigidsList(monitorname);
		// With no numeric names, every numeric list and config_id_list are replaced by empty
		// lists, so string attributes of such a type get TYPE 3 rather than 5.
		if (num_list == null) {
			num_list = new ArrayList();
			snum_disp_list = new ArrayList();
			snum_disp_units = new ArrayList();
			snum_short_names = new ArrayList();
			s_num_arc_list = new ArrayList();
			num_id_list = new ArrayList();
			config_id_list = new ArrayList();
		}
		Set num_id_set = new HashSet(num_id_list);
		ArrayList str_list = (ArrayList) scalarattributesmap.get("SCALARSTRINGNAMES");
		ArrayList sstr_disp_list = (ArrayList) scalarattributesmap.get("SCALARSTRINGDISPLAY");
		ArrayList str_id_list = (ArrayList) scalarattributesmap.get("SCALARSTRINGIDS");
		ArrayList sstr_short_name = (ArrayList) scalarattributesmap.get("SCALARSTRINGSHORTNAMES");
		if (str_list == null) {
			str_list = new ArrayList();
			sstr_disp_list = new ArrayList();
			str_id_list = new ArrayList();
			sstr_short_name = new ArrayList();
		}
		Set str_id_set = new HashSet(str_id_list);
		ArrayList idList = parser.getBaseAttributes();
		String archivalTable = parser.getTypeDescription().getProperty("ArchivalTable");
		ArrayList<String> monitor = new ArrayList();
		monitor.add(monitorname);
		if(upgrade){
			ArrayList monTypesDaily = ConfMonitorConfiguration.getInstance().getMonitorTypesDaily();
			AMLog.info("Monitors Adder :: Daily Monitor Types :" + monTypesDaily);
			// Periodicity 2 marks a daily type and 1 any other; the stored value is read from
			// AM_ATTRIBUTES_ARCHIVAL by the scalar table prefix.
			int currentPeriodicity = 1;
			int previousPeriodicity = 1;
			if(monTypesDaily != null && monTypesDaily.contains(monitorname)) {
				currentPeriodicity = 2;
			}
			ResultSet rs = null;
			PreparedStatement periodicityPs = null;
			String tablePrefix = ConfMonitorUtil.getInstance().getScalarTablePrefix(monitorname);
			try {
				String query = "select PERIODICITY from AM_ATTRIBUTES_ARCHIVAL where ARCHIVETABLE_PREFIX=?";
				periodicityPs = AMConnectionPool.getPreparedStatement(query);
				periodicityPs.setString(1, tablePrefix);
				rs = AMConnectionPool.executeQuery(periodicityPs);
				if (rs.next()) {
					previousPeriodicity = rs.getInt("PERIODICITY");
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				AMConnectionPool.closeResultSetandPrepStmt(rs, periodicityPs);
			}
			// On a periodicity change, every prefix of the type, the scalar one and one per
			// tabular table, gets the new periodicity, and tables are recreated unless migrating.
			if(currentPeriodicity != previousPeriodicity) {
				AMLog.info("MonitorsAdder :: Change in Periodicity for Conf Mnoitor Type ::"+monitorname);
				ArrayList<String> prefix = new ArrayList<String>();
				try {
					String qry = "select TABLENAME from AM_SCRIPT_TABLES WHERE SCRIPTID="+typeid;
					rs= AMConnectionPool.executeQueryStmt(qry);
					String pfix = null;
					prefix.add(ConfMonitorUtil.getInstance().getScalarTablePrefix(monitorname));
					while(rs.next()){
						pfix = rs.getString("TABLENAME");
						prefix.add(ConfMonitorUtil.getInstance().getTabularTablePrefix(monitorname, pfix));
					}

				}catch(Exception e) {
					e.printStackTrace();
				} finally {
					AMConnectionPool.closeStatement(rs);
				}
				AMLog.info("MonitorsAdder :: List of prefixes ::"+prefix);
				PreparedStatement prepStmt = null;
				final String periodicityUpdateQry = "update AM_ATTRIBUTES_ARCHIVAL set PERIODICITY=? WHERE ARCHIVETABLE_PREFIX = ?";
				try {
					prepStmt = AMConnectionPool.getConnection().prepareStatement(periodicityUpdateQry);
					for (String pref : prefix) {
						prepStmt.setInt(1, currentPeriodicity);
						prepStmt.setString(2, pref);
						prepStmt.addBatch();
					}
					prepStmt.executeBatch();
				} catch(Exception ex) {
					ex.printStackTrace();
				}finally {
					try {
						if (prepStmt != null) {
							prepStmt.close();
						}
					} catch (Exception ee) {
						ee.printStackTrace();
					}
				}
				
				if (!isMigrationNeeded){
					ConfTablesImpl.createTables(monitorname, true);
				}
			}
			
			oldAtts = getExistingScalarAttributes(monitorname,isMigrationNeeded);
			// The id list is taken out of the map so the remaining values are all Properties.
			ArrayList<String> oldAttIds_toDelete = (ArrayList<String>) oldAtts.remove("old_attributeIds");
			StartUtil.printStr("ExistingScalarAttributes :: "+oldAtts);
			newAtts = getNewScalarAttributes(num_list, num_id_list, snum_disp_list, snum_disp_units,snum_short_names,sstr_disp_list,sstr_short_name,
					str_list, str_id_list, s_num_arc_list, config_id_list);
			StartUtil.printStr("NewScalarAttributes :: "+newAtts);
			try {
				// Ids to delete are the stored ids that the file no longer lists: stored
				// [101,102,103], numeric [101] and string [103] leave [102].
				oldAttIds_toDelete.removeAll(num_id_list);
				oldAttIds_toDelete.removeAll(str_id_list);
			}catch(Exception e) {
				e.printStackTrace();
			}
			AMLog.debug("MonitorsAdder :: Attributes to delete:"+oldAttIds_toDelete);
			deleteAttributes(monitorname, typeid, oldAttIds_toDelete);
			doChangesforAttributes(parser, typeid, oldAtts, newAtts,isMigrationNeeded);
			// SetLargeDataType YES widens the VALUE column of the scalar string table to TEXT.
			if (largeDataType!=null && largeDataType.trim().equalsIgnoreCase("YES")) {
				alterStringDataTable(Integer.toString(typeid));		
			}
			// Tables are handled after scalar attributes; then reports are hidden, the id cache is
			// rebuilt and per-table create-MO settings are applied.
			invokeTabularChanges(parser, isMigrationNeeded);
			ConfMonitorUtil.getInstance().hideReports(monitorname,true,true);
			ConfMonitorConfiguration.getInstance().setNamevsidMap(monitorname, ConfMonitorUtil.getInstance().generateAttIDCache(monitor));
			checkTableCreateMoStatus(monitorname,typeid,parser);
		}
		String qry = "";
		int count = 0;
		try {
			AMConnectionPool.getInstance();
			ArrayList argumentlist = parser.getDiscoveryArguments();
			// The argument list is stored in memory before any return, because updateConfigTable
			// reads it back.
			ConfMonitorConfiguration.getInstance().setNewMonitorArguments(typeid, argumentlist);
			// On upgrade an existing arguments table ends the method; a missing one is logged and
			// created below, and the method then returns at the upgrade check.
			if ((upgrade)) {
				if (DBUtil.isTableExists("AM_ARGS_" + typeid)) {
					return;
				} else {
					AMLog.info("MonitorAdder : ARGS TABLE MISSING FOR TYPE="+ typeid);
				}
			}
			// Builds one column per argument after RESOURCEID, quoted for the database: double
			// quotes on PostgreSQL, brackets on SQL Server, backticks on MySQL. The column type
			// comes from the argument's Type code through getColumnTypeForArgsTable.
			String table_form_qry = "create table AM_ARGS_" + typeid+ " (RESOURCEID INTEGER NOT NULL,";
			for (int i = 0; i < argumentlist.size(); i++) {
				try {
					Properties argumentprop = (Properties) argumentlist.get(i);
					if (DBQueryUtil.isPgsql()) {
						String argname = (String) argumentprop.get("Name");
						if (argname.equalsIgnoreCase("Password")
								|| argumentprop.get("Type").equals("7")) {
							table_form_qry = table_form_qry
							+ "\""
							+ argname
							+ "\" "
							+ (String) DBQueryUtil
							.getColumnTypeForArgsTable((String) argumentprop
									.get("Type")) + ",";
						} else {
							table_form_qry = table_form_qry
							+ "\""
							+ argname
							+ "\" "
							+ (String) DBQueryUtil
							.getColumnTypeForArgsTable((String) argumentprop
									.get("Type")) + ",";
						}
					} else if (DBQueryUtil.isMssql()) {
						table_form_qry = table_form_qry
						+ "["
						+ argumentprop.get("Name")
						+ "] "
						+ (String) DBQueryUtil
						.getColumnTypeForArgsTable((String) argumentprop
								.get("Type")) + ",";
					} else if (DBQueryUtil.isMysql()) {
						String argname = (String) argumentprop.get("Name");
						if (argname.equalsIgnoreCase("Password")
								|| argumentprop.get("Type").equals("7")) {
							table_form_qry = table_form_qry
							+ "`"
							+ argname
							+ "` "
							+ (String) DBQueryUtil
							.getColumnTypeForArgsTable((String) argumentprop
									.get("Type")) + ",";
						} else {
							table_form_qry = table_form_qry
							+ "`"
							+ argname
							+ "` "
							+ (String) DBQueryUtil
							.getColumnTypeForArgsTable((String) argumentprop
									.get("Type")) + ",";
						}
					}

				} catch (Exception exc) {
					exc.printStackTrace();
				}

			}
			// The trailing comma is dropped and the table closed; with no arguments no table is
			// created.
			if ((argumentlist != null) && (argumentlist.size() > 0)) {
				table_form_qry = table_form_qry.substring(0, table_form_qry
						.length() - 1);
				table_form_qry = table_form_qry + ")";
				System.out.println("The table_form_qry==" + table_form_qry);
				AMConnectionPool.executeUpdateStmt(table_form_qry);
			}
		} catch (Exception exc) {
			exc.printStackTrace();
		}
		if (upgrade) {
			return;
		}
		// Custom-attribute types other than QueryMonitor get their data tables from
		// NewMonitorUtil; QueryMonitor gets its own tabular tables and shared archive.
		if (ConfMonitorConstants.monitorWithCustomAttr.contains(monitorname) && !("QueryMonitor".equals(monitorname))) {
			NewMonitorUtil.createDataTables(typeid,monitorname,archivalTable);
		} else if(monitorname.equals("QueryMonitor")){
			createArchiverTableforQM(typeid);
		}
		ArrayList num_str = new ArrayList();
		num_str.add(str_list);
		num_str.add(num_list);
		num_str.add(sstr_disp_list);
		num_str.add(snum_disp_list);
		num_str.add(snum_disp_units);
		num_str.add(config_id_list);
		num_str.add(sstr_short_name);
		num_str.add(snum_short_names);
		String toappend = "_" + typeid;
		Properties att_name_id_mapper = new Properties();
		// insertAttributes returns the health attribute id, used below as the health of tables
		// whose rows are not monitors.
		int healthid = NewMonitorUtil.insertAttributes(typeid, num_str,
				monitorname, toappend, att_name_id_mapper, "YES", idList, num_id_list, str_id_list,archivalTable);
		att_name_id_mapper.setProperty("ResponseTime", (String) parser
				.getBaseAttributes().get(2));
		NewMonitorUtil.enableReports(s_num_arc_list,false);
		try {
			ArrayList tableslist = parser.getTableAttributes();
			int size = tableslist.size();
			for (int i = 0; i < size; i++) {
				String parentTableName = "";
				HashMap tabledesc = (HashMap) tableslist.get(i);
				String tname = (String) tabledesc.get("NAME");
				boolean createMOsForEachRow = ConfMonitorConfiguration.getInstance().createNewMOForRows(monitorname, tname);
				List tnum_list = (List) tabledesc.get("NUMERICNAMES");
				List tstr_list = (List) tabledesc.get("STRINGNAMES");
				List tnum_Dis_list = (List) tabledesc.get("NUMERICDISNAMES");
				List tstr_Dis_list = (List) tabledesc.get("STRINGDISNAMES");
				List tnum_Unit_list = (List) tabledesc.get("NUMERICUNITS");
				List tstr_Unit_list = (List) tabledesc.get("STRINGUNITS");
				List tnum_ShortName_list = (List) tabledesc.get("NUMERICSHORTNAMES");
				List tstr_ShortName_list = (List) tabledesc.get("STRINGSHORTNAMES");
				String tprim = (String) tabledesc.get("PRIMARYCOLUMN");
				System.out.println("PRIMARY COLUMN " + tprim);
				String tdelim = (String) tabledesc.get("DELIMITER");
				ArrayList t_num_arc_list = (ArrayList) tabledesc.get("NUMERICARCHIVAL");
				String t_availId = (String) tabledesc.get("AVAILABILITYID");
				// Tables whose rows become monitors use their own HEALTHID; other tables hang
				// under the monitor's health id.
				String t_hthId = createMOsForEachRow?(String) tabledesc.get("HEALTHID"):String.valueOf(healthid);
				List tstr_id_list = (List) tabledesc.get("STRINGIDS");
				List tnum_id_list = (List) tabledesc.get("NUMERICIDS");
				String t_archivalTable = (String) tabledesc.get("ARCHIVALTABLE");
				if(tabledesc.containsKey("PARENTTABLE")) {
					parentTableName = String.valueOf(tabledesc.get("PARENTTABLE"));
				}
				if (tdelim != null && tdelim.equals("\\t")) {
					tdelim = "t";
				}
				ArrayList tableAttributes = new ArrayList();
				Set stringAttributes = new HashSet(tstr_id_list);
				Set numericAttributes = new HashSet(tnum_id_list);
				tableAttributes.add(tstr_list);
				tableAttributes.add(tnum_list);
				ArrayList primlist = new ArrayList();
				primlist.add(tprim);
				tableAttributes.add(primlist);
				tableAttributes.add(tstr_id_list);
				tableAttributes.add(tnum_id_list);
				tableAttributes.add(tnum_Dis_list);
				tableAttributes.add(tstr_Dis_list);
				tableAttributes.add(tnum_Unit_list);
				tableAttributes.add(tstr_Unit_list);
				tableAttributes.add(tnum_ShortName_list);
				tableAttributes.add(tstr_ShortName_list);
				Properties att_name_id_mapper1 = new Properties();		
				boolean isTablesInserted = NewMonitorUtil.insertTableAttributes(tableAttributes, tname, typeid, tdelim,healthid,
						toappend, att_name_id_mapper1,t_availId,t_hthId,monitorname,t_archivalTable,isMigrationNeeded,parentTableName);
				if(isTablesInserted && t_num_arc_list.size() > 0) {
					// Only archival ids that are also numeric ids of this table get reports
					// enabled.
					ArrayList attr_with_reports = new ArrayList(t_num_arc_list);
					attr_with_reports.retainAll(tnum_id_list);
					if(attr_with_reports.size() > 0) {
					NewMonitorUtil.enableReports(attr_with_reports,true);
					}
				}
			}

			ConfMonitorUtil.getInstance().hideReports(monitorname);
		} catch (NumberFormatException nfe) {
			System.out.println("Table size should be an integer");
		} catch (Exception exc) {
			exc.printStackTrace();
		}
		// Event attributes, the id cache and the resource type registration come after every
		// attribute and table is in place.
		invokeEventsAttributeChanges(parser,typeid);
		ConfMonitorConfiguration.getInstance().setNamevsidMap(monitorname, ConfMonitorUtil.getInstance().generateAttIDCache(monitor));
		Constants.setResourceTypes(monitorname);
	}

	/**
	 * Updates the details of the ConfTable
	 * @param parser, typeid
	 */
	public static void updateConfigTable(ConfMonitorParserAPI parser,String typeid ) {
		// Adds argument columns the file has but AM_ARGS_<typeid> lacks, fills them with defaults,
		// carries the Docker container setting forward and drops columns the file no longer lists.
		// SQL Server takes "alter table t add c1 T,c2 T", while the others take "alter table t add
		// c1 T, add c2 T".
		String alterQry="alter table AM_ARGS_" + typeid;
		if(DBQueryUtil.isMssql()){
			alterQry="alter table AM_ARGS_" + typeid+" add";
		}
		ArrayList<String> fieldlist=ConfMonitorConfiguration.getInstance().getArgumentNames(Integer.parseInt(typeid));
		ArrayList<Properties> argProps = ConfMonitorConfiguration.getInstance().getNewMonitorArguments(Integer.parseInt(typeid));
		Properties argumentValues = new Properties();
		String ele="";
		String qry="";
		String delqry = "";
		int z=0;
		String colToAdd = "";
		ArrayList<String> defaultToInsert = new ArrayList<String>();
		StringBuilder argsUpdate = new StringBuilder("Update AM_ARGS_" + typeid + " set ");
		PreparedStatement ps = null;
		boolean alterTable=false;
		boolean updateNewCol=false;
		TreeSet<String> col_names=new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
		String argsQuery="select * from AM_ARGS_"+typeid;
		// Only the metadata is needed, so the query is limited to one row.
		argsQuery = DBQueryUtil.getTopNValues(argsQuery, 1);
		ResultSet rsArgs=null;
		try{
			rsArgs=AMConnectionPool.executeQueryStmt(argsQuery);
			ResultSetMetaData metaData=rsArgs.getMetaData();
			// Column 1 is RESOURCEID and is skipped. The set ignores case, so a file name "Host"
			// matches a stored "HOST" column.
			for (int i = 2; i <= metaData.getColumnCount(); i++) {
				col_names.add(metaData.getColumnName(i));
			}
			for (int i = 0; i < fieldlist.size(); i++) {
				ele = fieldlist.get(i);
				if(!col_names.contains(ele.trim())){
					// argProps is read at the same index as fieldlist, so the two lists must be
					// parallel.
					argumentValues=(Properties)argProps.get(i);
					String argtype = (String) argumentValues.get("Type");
					if (argumentValues.get("DefaultValue") != null && !((String) argumentValues.get("DefaultValue")).trim().equals("")) {
						// Type 4 defaults are used as written; for types 1 and 6 with isQuery YES,
						// the default is first resolved through NewMonitorUtil.getQueryValue.
						if ("4".equals(argtype)){
							String defaults_value = String.valueOf(argumentValues.get("DefaultValue"));
							defaultToInsert.add(defaults_value);
							// Builds "`Host`=?,`Port`=?," with placeholders in the same order as
							// defaultToInsert; the UPDATE has no WHERE clause, so every existing
							// row gets the defaults.
							argsUpdate = argsUpdate.append(DBQueryUtil.getSpecialCharToAppend()).append(ele).append(DBQueryUtil.getSpecialCharToAppend()).append("=?,");
						} else {
							String defaultVal = (String) argumentValues.get("DefaultValue");
							if ((argtype.equals("1") || argtype.equals("6"))&& argumentValues.get("isQuery")!=null) {
								if(((String) argumentValues.get("isQuery")).equals("YES")) {
									defaultVal = NewMonitorUtil.getQueryValue(defaultVal);
								}
							}
							defaultToInsert.add(defaultVal);
							argsUpdate = argsUpdate.append(DBQueryUtil.getSpecialCharToAppend()).append(ele).append(DBQueryUtil.getSpecialCharToAppend()).append("=?,");
						}
						updateNewCol = true;
					}
					if(System.getProperty("am.dbserver.type")!=null && System.getProperty("am.dbserver.type").equals("mssql")){
						colToAdd +=" [" + ele + "] " + DBQueryUtil.getColumnTypeForArgsTable(argtype)+",";
					}else {
						colToAdd +=" add " + DBQueryUtil.getSpecialCharToAppend() +ele+DBQueryUtil.getSpecialCharToAppend()+" " + DBQueryUtil.getColumnTypeForArgsTable(argtype) +",";
					}
					alterTable=true;
				}
			}if(alterTable) {
				colToAdd=colToAdd.substring(0,colToAdd.length()-1);
				alterQry=alterQry+colToAdd;
				AMConnectionPool.executeUpdateStmt(alterQry);
			}
		}catch(Exception ex){
			System.out.println("Alter query of Conf monitors Args Table:" + alterQry);
			ex.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSet(rsArgs);
		}
		String containerDiscoveryMigrationResult = null;
		// The Docker rows with isAllContainerEnabled 'true' are read before dropColumninArgs,
		// which removes any column the file no longer lists; those rows then get AddContainers=2.
		if (typeid != null && !"".equals(typeid.trim())) {
			String monitorType = NewMonitorUtil.getMonitorType(Integer.parseInt(typeid.trim()));
			if (monitorType != null && "Docker".equalsIgnoreCase(monitorType) && col_names.contains("ISALLCONTAINERENABLED")) {
				StringBuffer argsMigrationQueryForDocker = new StringBuffer();
				argsMigrationQueryForDocker.append("SELECT RESOURCEID FROM AM_ARGS_").append(typeid);
				argsMigrationQueryForDocker.append(" WHERE ").append(DBQueryUtil.getSpecialCharToAppend());
				argsMigrationQueryForDocker.append("isAllContainerEnabled").append(DBQueryUtil.getSpecialCharToAppend());
				argsMigrationQueryForDocker.append("='true'");
				containerDiscoveryMigrationResult = DBQueryUtil.getStringResponseForQuery(argsMigrationQueryForDocker.toString());
				containerDiscoveryMigrationResult  = AMSecurityUtil.getLongArrayasString(containerDiscoveryMigrationResult);
			}
			dropColumninArgs(fieldlist, Integer.parseInt(typeid.trim()));
		}
		try{
			// The default update runs only when at least one new column had a non-blank default.
			if(updateNewCol && defaultToInsert.size() > 0) {
				ps = AMConnectionPool.getPreparedStatement(argsUpdate.substring(0,argsUpdate.length()-1));
				for(int i=0;i<defaultToInsert.size();i++) {
					ps.setString(i+1, defaultToInsert.get(i));
				}
				AMConnectionPool.executeUpdateStmt(ps);
			}
			if (containerDiscoveryMigrationResult != null) {
				StringBuffer argsUpdateForDocker = new StringBuffer();
				argsUpdateForDocker.append("Update AM_ARGS_").append(typeid);
				argsUpdateForDocker.append(" set ").append(DBQueryUtil.getSpecialCharToAppend());
				argsUpdateForDocker.append("AddContainers").append(DBQueryUtil.getSpecialCharToAppend());
				argsUpdateForDocker.append("=2 WHERE RESOURCEID IN (").append(containerDiscoveryMigrationResult).append(")");
				AMConnectionPool.executeUpdateStmt(argsUpdateForDocker.toString());
			}
		}catch(Exception ex){
			AMLog.debug("Update default value for altered column of Conf monitors Args Table failed:" + argsUpdate);
			ex.printStackTrace();
		}finally{
			AMLog.debug("Update default value for altered column of Conf monitors Args Table:" + argsUpdate);
			AMConnectionPool.closePreparedStatement(ps);
		}
	}
	/**
	 * Drops from AM_ARGS_<typeid> every column not in newColumns. Column names that fail
	 * matchTableNamePattern are skipped, and the contains test is exact and case-sensitive.
	 */
	public static void dropColumninArgs(ArrayList<String> newColumns, int typeid){
		StringBuffer argsToDrop = new StringBuffer();
		String dbType = System.getProperty("am.dbserver.type");
		ResultSet rs = null;
		ArrayList<String> columnsToDrop = new ArrayList<String>();
		String columnName = null;
		String query = "select column_name from information_schema.columns where lower(table_name)='am_args_"+typeid+"' and column_name!='resourceid'";
		// SQL Server form: "alter table t DROP COLUMN a,b;". Others: "alter table t DROP COLUMN
		// a,DROP COLUMN b;".
		if("mssql".equalsIgnoreCase(dbType)){
			argsToDrop = argsToDrop.append("alter table AM_ARGS_").append(typeid).append(" DROP COLUMN ");
		}else{
			argsToDrop = argsToDrop.append("alter table AM_ARGS_").append(typeid).append(" ");
		}
		try {
			rs = AMConnectionPool.executeQueryStmt(query);
			while(rs.next()){
				columnName = AMSecurityUtil.matchTableNamePattern(rs.getString("column_name").trim());
				if(columnName == null){
					AMLog.debug("MonitorsAdder.dropColumninArgs() :: Invalid characters found on column_name :: "+rs.getString("column_name").trim());
					continue;
				}
				if(columnName != null && !newColumns.contains(columnName)){
					columnsToDrop.add(columnName);
				}
			}
			if(columnsToDrop.size() > 0 ){
				for(int i=0; i < columnsToDrop.size(); i++){
					if("mssql".equalsIgnoreCase(dbType)){
						argsToDrop = argsToDrop.append(DBQueryUtil.escapeDBColumn(columnsToDrop.get(i)));
					}else{
						argsToDrop = argsToDrop.append("DROP COLUMN ").append(DBQueryUtil.escapeDBColumn(columnsToDrop.get(i)));
					}
					if(i != columnsToDrop.size()-1){
						argsToDrop = argsToDrop.append(",");
					}else{
						argsToDrop = argsToDrop.append(";");
					}
				}
				AMLog.debug("MonitorsAdder ::: dropColumninArgs ::: Query to drop the older coluns from AM_ARGS table is : "+argsToDrop+" for typeid : "+typeid);
				AMConnectionPool.executeUpdateStmt(argsToDrop.toString());
			}
		} catch (Exception e) {
			AMLog.debug("MonitorsAdder ::: dropColumninArgs ::: Excepion occur in dropping column from AM_ARGS table for monitor with typeid : "+typeid);
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSet(rs);
		}

	}
	public static void createArchiverTableforQM(int typeid){
		// The cleanup ids are taken and inserted under the lock NewMonitorUtil's table and
		// attribute inserts take theirs, as the types are created in parallel.
		synchronized (NewMonitorUtil.class) {
		List<String> queries = new ArrayList<String>();
		// Four cleanup rows take consecutive ids from this value through post-increment; for
		// example, 500 gives 500, 501, 502 and 503.
		int tableid = NewMonitorUtil.getNextTableId("AM_DataCleanupInfo", "ID");				
		try{				
			AMLog.debug("MonitorsAdder - createArchiverTableforQM() - Initiating");	
			String arch_table = "AM_QM_MinMaxAvgData";
			String tab_str = "";
			String tab_num = "create table AM_SCRIPT_TABULAR_NUMERIC_DATA_" + typeid + "(RESID int not null,ATTRIBUTEID int not null,VALUE numeric(38,2),ORIGINAL_VALUE numeric(38,2),COLLECTIONTIME bigint,PRIMARY KEY(RESID,ATTRIBUTEID,COLLECTIONTIME))";

			// The string table's VALUE column is VARCHAR(MAX) on SQL Server and TEXT elsewhere.
			if (System.getProperty("am.dbserver.type") != null && System.getProperty("am.dbserver.type").equals("mssql")) {
				tab_str = "create table AM_CAM_COLUMNAR_DATA_" + typeid + "(ATTRIBUTEID INTEGER,ROWID INTEGER,COLLECTIONTIME BIGINT,VALUE VARCHAR(MAX),primary key (ATTRIBUTEID,ROWID,COLLECTIONTIME))";
			}else {
				tab_str = "create table AM_CAM_COLUMNAR_DATA_" + typeid + "(ATTRIBUTEID INTEGER,ROWID INTEGER,COLLECTIONTIME BIGINT,VALUE TEXT,primary key (ATTRIBUTEID,ROWID,COLLECTIONTIME))";
			}

			String archival_table = "create table " + arch_table + " (ARCHIVEDTIME BIGINT,RESID integer not null,DURATION integer not null,ATTRIBUTEID integer not null,MINVALUE numeric(38,2),MAXVALUE numeric(38,2),TOTAL numeric(38,2),TOTALCOUNT numeric(38,2),FIFTHMINUTE numeric(38,2) DEFAULT -1,TENTHMINUTE numeric(38,2) DEFAULT -1,FIFTEENTHMINUTE numeric(38,2) DEFAULT -1,TWENTYTHMINUTE numeric(38,2) DEFAULT -1,TWENTYFIFTHMINUTE numeric(38,2) DEFAULT -1,THIRTYTHMINUTE numeric(38,2) DEFAULT -1,THIRTYFIFTHMINUTE numeric(38,2) DEFAULT -1,FORTYTHMINUTE numeric(38,2) DEFAULT -1,FORTYFIFTHMINUTE numeric(38,2) DEFAULT -1,FIFTYTHMINUTE numeric(38,2) DEFAULT -1,FIFTYFIFTHMINUTE numeric(38,2) DEFAULT -1,SIXTYTHMINUTE numeric(38,2) DEFAULT -1,PRIMARY KEY (ARCHIVEDTIME,RESID,DURATION,ATTRIBUTEID))";
			// Archive cleanup uses the hourly interval for DURATION=1 rows and the daily interval
			// for DURATION=2; the two data tables are cleaned on interval '5'.
			String archival_table_cl_dur1 = "insert into AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL,CONDITIONS) values ("+ tableid++ +",'" + arch_table+"','ARCHIVEDTIME','0','NotExecuted','3','1','"+ReportUtil.checkHourlyScheduleInterval()+"','DURATION=1')";
			String archival_table_cl_dur2 = "insert into AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL,CONDITIONS) values ("+ tableid++ +",'" + arch_table+"','ARCHIVEDTIME','0','NotExecuted','3','1','"+ReportUtil.checkDailyScheduleInterval()+"','DURATION=2')";

			String tab_num_cl = "insert into AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL) values ("+ tableid++ +",'AM_SCRIPT_TABULAR_NUMERIC_DATA_" + typeid+"','COLLECTIONTIME','0','NotExecuted','3','1','5')";
			String tab_str_cl = "insert into AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL) values ("+ tableid++ +",'AM_CAM_COLUMNAR_DATA_" + typeid+"','COLLECTIONTIME','0','NotExecuted','3','1','5')";
			queries.add(tab_str);
			queries.add(tab_num);
			try {
				// The shared AM_QM_MinMaxAvgData table is created on its own, so a failure such as
				// the table already existing does not stop the batch below.
				AMConnectionPool.executeUpdateStmt(archival_table);
			} catch (Exception exc) {
				exc.printStackTrace();
			}
			queries.add(archival_table_cl_dur1);
			queries.add(archival_table_cl_dur2);
			queries.add(tab_num_cl);
			queries.add(tab_str_cl);
			AMBatchStmtExecutor.executeBatch(queries);
			AMLog.debug("MonitorsAdder - createArchiverTableforQM() - completed succesfully");
		} catch (Exception exc) {
			exc.printStackTrace();
			AMLog.debug("MonitorsAdder - createArchiverTableforQM() - error occured: "+exc.getMessage());
		}
		}
	}

	/**
	 * Widens the VALUE column of AM_Script_String_Data_<typeId> to TEXT, using "modify" by default
	 * and "Alter Column" on SQL Server; a SQL error is logged as the table being absent.
	 */
	public static void alterStringDataTable(String typeId){
		String query  = "Alter table AM_Script_String_Data_"+typeId+" modify VALUE TEXT";
		String dbservertype =System.getProperty("am.dbserver.type");
		AMConnectionPool.getInstance();
		try{
			if(dbservertype != null && dbservertype.equalsIgnoreCase("mssql")){
				query = "Alter table AM_Script_String_Data_"+typeId+" Alter Column VALUE TEXT";
			}
			try{
				AMConnectionPool.executeUpdateStmt(query);
			}catch(SQLException s){
				AMLog.debug("Table AM_Script_String_Data_"+typeId+" not found to alter");
				s.printStackTrace();
			}catch(Exception e){
				e.printStackTrace();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Compares each stored table's CREATEMO_FOR_ROWS with the file and switches the tables that
	 * differ. The class lock covers only the cache lookup; the switching runs outside it.
	 */
	private static void checkTableCreateMoStatus(String monitorType,int typeid,ConfMonitorParserAPI parser) {
		Properties tableVsCreatestatus;
		synchronized (MonitorsAdder.class) {
		if (typeVstableVsCreatestatus == null || !typeVstableVsCreatestatus.containsKey(typeid)) {
			typeVstableVsCreatestatus = new HashMap<Integer, Properties>();
			ResultSet rs = null;
			try {
				rs = AMConnectionPool.executeQueryStmt("select SCRIPTID,TABLENAME,CREATEMO_FOR_ROWS from AM_SCRIPT_TABLES WHERE SCRIPTID = "+typeid);
				Properties props = new Properties();
				while(rs.next()){
					String tableName = AMSecurityUtil.matchTableNamePattern(rs.getString("TABLENAME"));
					if(tableName == null){
						AMLog.debug("MonitorsAdder.dropColumninArgs() :: Invalid characters found on tableName");
						continue;
					}
					props.setProperty(tableName, rs.getString("CREATEMO_FOR_ROWS"));
				}
				// A type with no tables leaves the fresh map empty, so the next call for it
				// queries again.
				if(!props.isEmpty()){
					typeVstableVsCreatestatus.put(typeid,props);
				}
			}catch(Exception e) {
				e.printStackTrace();
			}finally {
				AMConnectionPool.closeResultSet(rs);
			}
		}
		tableVsCreatestatus = typeVstableVsCreatestatus.get(typeid);
		}
		if(tableVsCreatestatus !=null && !tableVsCreatestatus.isEmpty()) {
			// Index 1 of the base attribute list is the monitor's health attribute id.
			String monHealthId = (String)parser.getBaseAttributes().get(1);
			for (Object tableName : tableVsCreatestatus.keySet()) {
				try	{
					boolean newCreateMoStatus = ConfMonitorConfiguration.getInstance().createNewMOForRows(monitorType,(String)tableName);
					// A stored "YES", in that exact case, counts as true; any other value counts
					// as false.
					boolean existingCreateMoStatus = tableVsCreatestatus.getProperty((String)tableName).equals("YES");
					if(existingCreateMoStatus != newCreateMoStatus) {
						changeCreateMOStatus(monitorType,typeid,(String)tableName,newCreateMoStatus,monHealthId);
					}
				}catch(Exception e) {
					e.printStackTrace();
				}
			}
		}


	}

	/**
	 * Switches a table between giving each row its own monitor and not. The current tabular table
	 * is truncated first, then the row attributes are moved to the row type or back to the monitor
	 * type, and the table flag is written last.
	 */
	public static void changeCreateMOStatus(String monitorType,int typeid,String tableName,boolean createNewMoForRows,String monHealthId) {
		Statement changeQuery = null;
		PreparedStatement ps = null;
		PreparedStatement resourceTypePs = null;
		try {
			Vector<Integer> attIdList = null;
			// For type "RabbitMQ" and table "Channels" the row type is "RabbitMQ_Channels_ROW".
			String tempMonitorType = createNewMoForRows?(monitorType+"_"+tableName+"_ROW"):monitorType;
			String attributeLevel = createNewMoForRows?"2":"1";
			String createNewMoValue = createNewMoForRows?"YES":"NO";
			ArrayList<String> tablesList = ConfMonitorUtil.getInstance().getListOfTablesToAlter(monitorType,tableName);
			try {
				AMConnectionPool.executeUpdateStmt("TRUNCATE TABLE "+ ConfMonitorUtil.getInstance().getCurrentTabularTableName(monitorType, tableName));
			}catch(Exception e) {
				e.printStackTrace();
			}
			// To the no-row-monitor form: row monitors are deleted, parent monitors are mapped to
			// the row attributes under the monitor health, and each data table's primary key is
			// replaced by the file's indexes.
			if( !createNewMoForRows ) {
				ArrayList<Integer> attIds = getIDsforType(monitorType+"_"+tableName+"_ROW");
				attIdList = new Vector<Integer>(attIds);
				ArrayList<HashMap> tables = ConfMonitorConfiguration.getInstance().getTablesList(monitorType);
				HashMap tabledetails = null;
				for (HashMap tabledesc:tables) {
					String tableNameinXML = (String)tabledesc.get("NAME");
					if(tableName.equals(tableNameinXML)) {
						tabledetails = tabledesc;
						break;
					}
				}
				ArrayList indexingList = (tabledetails != null && tabledetails.get("INDEX-LIST")!= null)?(ArrayList)tabledetails.get("INDEX-LIST"):null;
				DataCollectionControllerUtil.deleteMonitorsForType(monitorType+"_"+tableName+"_ROW", true);
				Vector parentMoList = DBUtil.getResIdsOfGivenResTypes(monitorType);
				if( !parentMoList.isEmpty()) {
					DBUtil.addEntriesInRCAMapper(parentMoList, attIds, Integer.parseInt(monHealthId));
				}
				if(tablesList!= null) {
					for(String dbTableName : tablesList) {
						DBQueryUtil.dropPrimayKeyConstraint(dbTableName);
						DBQueryUtil.createIndex(dbTableName,indexingList);
					}
				}
			}else {
				// To the row-monitor form: ids come from the prefix table and a RESOURCEID,
				// COLLECTIONTIME primary key is added to each data table.
				String tablePrefix = ConfMonitorUtil.getInstance().getTabularTablePrefix(monitorType, tableName);
				attIdList = ConfMonitorUtil.getInstance().getAttIdsInPrefixTable(tablePrefix);
				if(tablesList!= null) {
					for(String dbTableName : tablesList) {
						DBQueryUtil.addPrimaryKeyConstraint(dbTableName,"RESOURCEID,COLLECTIONTIME");
					}
				}
				HashMap tabledesc = ConfMonitorConfiguration.getInstance().getUITableDetails(monitorType+ "-"+tableName);
				String t_availId = (String) tabledesc.get("AVAILABILITYATTRIBUTEID");
				String t_hthId = (String) tabledesc.get("HEALTHATTRIBUTEID");
				// New ids are next and next+1 unless the UI table details give them; for example,
				// 9000 gives availability 9000 and health 9001.
				int temp_attid = NewMonitorUtil.getAttributeId();
				int availabilityid = temp_attid;
				if(t_availId != null ) {
					availabilityid = Integer.parseInt(t_availId);
				}
				temp_attid = temp_attid +1;
				int healthid = temp_attid;
				if(t_hthId != null ) {
					healthid = Integer.parseInt(t_hthId);
				}
				int tableid = NewMonitorUtil.getScriptTableID(typeid, tableName);
				ArrayList qList = NewMonitorUtil.getInsertQueriesForHealthAndAvailability(availabilityid,healthid,tempMonitorType,typeid,tableid,Integer.parseInt(monHealthId));
				// The row health goes under the monitor health above; then monHealthId is
				// repointed to the new row health id. From here on the AM_ATTRIBUTESDEPENDENCY
				// update makes the table attributes children of the row health, not the monitor
				// health.
				monHealthId = String.valueOf(healthid);
				try {
					AMBatchStmtExecutor.executeBatch(qList);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// If there are no attribute ids, nothing below runs and CREATEMO_FOR_ROWS keeps its
			// old value, so the switch is tried again on the next upgrade.
			if(!attIdList.isEmpty()){
				AMConnectionPool.getInstance();
				changeQuery = AMConnectionPool.getConnection().createStatement();
				ps = AMConnectionPool.getPreparedStatement("update AM_SCRIPT_TABLES set CREATEMO_FOR_ROWS =? where SCRIPTID=? and TABLENAME=?");
				ps.setString(1, createNewMoValue);
				ps.setInt(2, typeid);
				ps.setString(3, tableName);
				resourceTypePs = AMConnectionPool.getPreparedStatement("update AM_ATTRIBUTES set RESOURCETYPE=? where "+DBUtil.getCondition("ATTRIBUTEID",attIdList));
				resourceTypePs.setString(1, tempMonitorType);
				changeQuery.addBatch("update AM_ATTRIBUTES_EXT set ATTRIBUTE_LEVEL='"+ attributeLevel+"' where "+DBUtil.getCondition("ATTRIBUTEID",attIdList)); 
				changeQuery.addBatch("update AM_ATTRIBUTESDEPENDENCY set PARENTID="+Long.parseLong(monHealthId)+" where " + DBUtil.getCondition("CHILDID", attIdList ));
				// The resource type and the batch run before the flag update, so the flag changes
				// only after the attributes have moved.
				AMConnectionPool.executeUpdateStmt(resourceTypePs);
				changeQuery.executeBatch();
				changeQuery.clearBatch();
				AMConnectionPool.executeUpdateStmt(ps);
			}
		}catch(Exception e) {
			e.printStackTrace();
		}finally{
			try {
				if (changeQuery != null)
					changeQuery.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			AMConnectionPool.closePreparedStatement(resourceTypePs);
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * Checks Event type attributes addition/deletion/update in configuration xml on upgrades
	 * @param parser
	 * @param baseTypeID
	 */
	public static void invokeEventsAttributeChanges(ConfMonitorParserAPI parser,int baseTypeID){
		// Syncs event attributes (TYPE 19); if the type has none stored, every event in the file
		// is added.
		String type = parser.getTypeDescription().getProperty("MonitorName");
		parser.getTypeDescription().getProperty("Category");
		Hashtable existingEventAttributes = MonitorsAdder.getExistingEventsAttributes(type);
		Map newEventAttributes = parser.getEventAttributes();
		if (existingEventAttributes != null && !existingEventAttributes.isEmpty()){
			MonitorsAdder.checkAndChangeEventAttributes(type, baseTypeID, existingEventAttributes, newEventAttributes);	
		}
		else {
			MonitorsAdder.addNewEventAttributes(type, baseTypeID, newEventAttributes);			
		}
	}

	/**
	 * Returns the stored event attributes of a type keyed by name, with their id and display name.
	 */
	private static Hashtable getExistingEventsAttributes(String monitorname){
		Hashtable<String, Properties> retHash = new Hashtable<String, Properties>();
		AMConnectionPool.getInstance();
		ResultSet rs = null;
		PreparedStatement ps = null;
		String attributesTableQuery = "select ATTRIBUTEID,ATTRIBUTE,DISPLAYNAME from AM_ATTRIBUTES where TYPE=19 and RESOURCETYPE=?";
		try
		{
			ps = AMConnectionPool.getPreparedStatement(attributesTableQuery);
			ps.setString(1, monitorname);
			rs = AMConnectionPool.executeQuery(ps);
			while(rs.next()){
				Properties att_props = new Properties();
				att_props.setProperty("ATTRIBUTEID", rs.getString("ATTRIBUTEID"));
				att_props.setProperty("DISPLAYNAME", rs.getString("DISPLAYNAME"));
				retHash.put(rs.getString("ATTRIBUTE"), att_props);
			}
		}
		catch (Exception ee)
		{
			ee.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return retHash;
	}

	/**
	 * Matched names are removed from newEventAttributes, which changes the caller's map, so what
	 * is left afterwards are the new events. For example, stored {A,B} and file {A,C}: A is
	 * updated if its display name changed, B is deleted, C is added.
	 */
	private static void checkAndChangeEventAttributes(String monitorname, int baseTypeID, Hashtable existingEventAttributes, Map newEventAttributes){
		Enumeration en = existingEventAttributes.keys();
		ArrayList<String> deletedEventAttributesList = new ArrayList<String>();
		while ( en.hasMoreElements() )
		{
			try
			{
				String element = (String)en.nextElement();
				Properties existingProps = (Properties)existingEventAttributes.get(element);
				Properties newprops = new Properties();
				if(newEventAttributes != null && newEventAttributes.containsKey(element)){
					newprops = (Properties)newEventAttributes.remove(element);
					// Unchanged entries, with the same name and display name, are left as they
					// are.
					if (element.equals(newprops.getProperty("NAME")) && existingProps.getProperty("DISPLAYNAME").equals(newprops.getProperty("DISPLAY"))){
						continue;
					}
					else{
						MonitorsAdder.updateEventAttributes(newprops.getProperty("NAME"), newprops.getProperty("ID"), newprops.getProperty("DISPLAY"), monitorname);
					}
				}
				else{
					deletedEventAttributesList.add(existingProps.getProperty("ATTRIBUTEID"));
				}
			}
			catch (Exception ee)
			{
				ee.printStackTrace();
			}
		}
		if (!deletedEventAttributesList.isEmpty()){
			MonitorsAdder.deleteEventAttributes(monitorname,deletedEventAttributesList);
		}
		if ((newEventAttributes != null) && (!newEventAttributes.isEmpty())){
			MonitorsAdder.addNewEventAttributes(monitorname, baseTypeID, newEventAttributes);
		}
	}

	/**
	 * Inserts event attributes with the file's ID and ATYPE, places each under the type's health
	 * attribute (-1 if none), and maps it for each existing resource of the type with that
	 * resource as both parent and child. For example, 2 resources and 1 event give 1 dependency
	 * row and 2 mapper rows.
	 */
	private static void addNewEventAttributes(String typeName, int baseTypeID, Map newEventAttributes){
		ArrayList<String> insertQueryList = new ArrayList<String>();
		ArrayList<Long> existingMOList = new ArrayList<Long>();
		AMConnectionPool.getInstance();
		ResultSet rs = null;
		ResultSet rs2 = null;
		PreparedStatement ps = null;
		PreparedStatement ps2 = null;
		Set keySet = newEventAttributes.keySet();
		Iterator it =  keySet.iterator();
		Long healthid = (long)-1 ;
		try {
			String healthQuery = "select ATTRIBUTEID FROM AM_ATTRIBUTES WHERE RESOURCETYPE=? AND TYPE=2";
			ps = AMConnectionPool.getPreparedStatement(healthQuery);
			ps.setString(1, typeName);
			rs = AMConnectionPool.executeQuery(ps);
			if( rs.next() ) {
				healthid = rs.getLong(1);
			}	
		}catch (Exception exc) {
			exc.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		try{
			String moQuery =  "select RESOURCEID FROM AM_ManagedObject WHERE TYPE=?";
			ps2 = AMConnectionPool.getPreparedStatement(moQuery);
			ps2.setString(1, typeName);
			rs2 = AMConnectionPool.executeQuery(ps2);
			while( rs2.next() ) {
				existingMOList.add(rs2.getLong(1));
			}
		}catch (Exception exc) {
			exc.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs2, ps2);
		}
		PreparedStatement attributePs = null;
		try {
			attributePs = AMConnectionPool.getPreparedStatement("insert into AM_ATTRIBUTES(ATTRIBUTEID,RESOURCETYPE,ATTRIBUTE,TYPE,DISPLAYNAME) values(?,?,?,?,?)");
			while (it.hasNext()){
				try
				{
					String element = (String)it.next();
					Properties attributeProps = (Properties)newEventAttributes.get(element);
					// A bad ID or ATYPE skips only that event.
					int attributeID = Integer.parseInt(attributeProps.getProperty("ID").trim());
					String displayName = attributeProps.getProperty("DISPLAY");
					int attributeType = Integer.parseInt(attributeProps.getProperty("ATYPE").trim());
					attributePs.setInt(1, attributeID);
					attributePs.setString(2, typeName);
					attributePs.setString(3, element);
					attributePs.setInt(4, attributeType);
					attributePs.setString(5, displayName);
					attributePs.addBatch();
					String attributesDependencyQuery = "insert into AM_ATTRIBUTESDEPENDENCY VALUES ("+healthid+","+attributeID+")";
					insertQueryList.add(attributesDependencyQuery);	
					for (Long existingResourceID : existingMOList ){
						String rcaMapperQuery = "insert into AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID) values("+existingResourceID+","+healthid+","+existingResourceID+","+attributeID+")";
						insertQueryList.add(rcaMapperQuery);
					}
				}
				catch (Exception ee)
				{
					ee.printStackTrace();
				}
			}
			// The attribute rows are inserted before the dependency and mapper rows that refer to
			// them.
			AMConnectionPool.executeBatch(attributePs);
			AMBatchStmtExecutor.executeBatch(insertQueryList);
		}catch(Exception e){
			AMLog.debug("Problem in executing the queries in the Batch statement");
			e.printStackTrace();
		}finally {
			AMConnectionPool.closePreparedStatement(attributePs);
		}
	}

	private static void deleteEventAttributes(String typeName, ArrayList<String> deletedEventAttributes)
	{
		Statement deleteStmt = null;
		Vector<String> attribIDs = new Vector<String>(deletedEventAttributes);
		// Alerts are deleted first because deleteAlertsForAttributes finds them through
		// AM_RCAMAPPER rows, which the batch below removes.
		MonitorsAdder.deleteAlertsForAttributes(attribIDs);
		try
		{
			AMConnectionPool.getInstance();
			deleteStmt = AMConnectionPool.getConnection().createStatement();
			for (int i=0;i<deletedEventAttributes.size();i++){
				Long att_id = AMSecurityUtil.parseLong(deletedEventAttributes.get(i), false);
				deleteStmt.addBatch("delete from AM_ATTRIBUTES WHERE ATTRIBUTEID=" + att_id);
				deleteStmt.addBatch("delete from AM_ATTRIBUTESDEPENDENCY WHERE CHILDID=" + att_id);
				deleteStmt.addBatch("delete from AM_RCAMAPPER WHERE CHILD_RESOURCEATTRIBUTEMAPPERID=" + att_id);
			}	    
			deleteStmt.executeBatch();
			deleteStmt.clearBatch();
		}
		catch (Exception ee)
		{
			ee.printStackTrace();
		}
		finally
		{
			closeStatemnent(deleteStmt);
		}
	}

	private static void updateEventAttributes(String attributeName, String attributeID, String attributeDisplayName, String typeName)
	{
		PreparedStatement prepStmt = null;
		try
		{
			prepStmt = AMConnectionPool.getConnection().prepareStatement("update AM_ATTRIBUTES set ATTRIBUTE=?, DISPLAYNAME=?  WHERE ATTRIBUTEID=?");
			prepStmt.setString(1, attributeName);
			prepStmt.setString(2, attributeDisplayName);
			prepStmt.setInt(3, Integer.parseInt(attributeID));
			prepStmt.executeUpdate();
		}
		catch (Exception ee)
		{
			ee.printStackTrace();
		}
		finally
		{
			if(prepStmt != null)
			{            
				try
				{
					prepStmt.close();
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
		}
	}

	private static void deleteAlertsForAttributes(Vector attribIDs) {
		ResultSet rs = null;
		// Entity keys are built as "<resourceid>_<attributeid>" from each mapper row.
		String eventQuery = "select CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID from AM_RCAMAPPER where " + AMSecurityUtil.getINConditionForLongVector("CHILD_RESOURCEATTRIBUTEMAPPERID", attribIDs);
		try {
			AMConnectionPool.getInstance();
			rs = AMConnectionPool.executeQueryStmt(eventQuery);
			ArrayList<String> entityResIDList = new ArrayList<String>();
			ArrayList<String> entityAttribIDList = new ArrayList<String>();

			while (rs.next()) {
				entityResIDList.add(rs.getString(1));
				entityAttribIDList.add(rs.getString(2));
			}

			for (int n = 0; n < entityAttribIDList.size(); n++) {
				FaultUtil.deleteAlertsForEntity(entityResIDList.get(n) + "_" + entityAttribIDList.get(n));
			}
		} catch (Exception ee) {
			ee.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
	}
	
	/**
	 * Runs once per installation, guarded by a flag read from the database. The flag is set even
	 * on a fresh start or with no RabbitMQ monitors; an exception before it is set leaves it
	 * unset, so the step runs again on the next startup.
	 */
	private void enableMessageForRabbitMQNOMOConvertion() {
		try {
			if (!DBUtil.getGlobalConfigValueAsBooleanFromDB("am.rabbitmq.no.mo.convertion.message.intimated")) {
				if(!NmsUtil.isFreshStart()) {
					List<Long> rabbitMQMonitors = Arrays.asList(DBUtil.getResourceIdForType(new String[] {"RabbitMQ"}));
					if(rabbitMQMonitors.size() > 0) {
						AMMessagesProvider.enableMessageStatus("RABBITMQ_NO_MO_CONVERTION_USER_INTIMATION");
						AMMessagesProvider.enableMessageStatus("RABBITMQ_NO_MO_CONVERTION_USER_INTIMATION_CONF");
						
						// The notice goes to the admin and enterprise admin roles.
						List<String> userRoles = new ArrayList<String>();
						userRoles.add(UserCreationUtil.ROLES.ADMIN.name());
						userRoles.add(UserCreationUtil.ROLES.ENTERPRISEADMIN.name());
						
						InAppNotificationDetails rabbitMqNotification = new InAppNotificationDetails();
						rabbitMqNotification.setTitle("am.webclient.messages.rabbitmq.no.mo.convertion.title");
						rabbitMqNotification.setContent("am.webclient.messages.rabbitmq.no.mo.convertion.desc");
						rabbitMqNotification.setImagePath("/images/console_warning.gif");
						rabbitMqNotification.setUrl(FormatUtil.getString("am.webclient.inapp.notification.monitor.viewbytype.url",new Object[] {"RabbitMQ"}));
						InAppNotificationService.notifyAPM(InAppNotificationCode.PERMITTED_MONITOR_LIMIT_REACHED_NOTIFICATION, InAppNotificationUtil.InAppNotificationTemplate.BASIC,InAppNotificationUtil.InAppNotificationCategory.MONITOR,rabbitMqNotification,userRoles,0L);
						
						insertAttributeThresholdAndActionMappingForRabbitMQ(rabbitMQMonitors);
					}
				}
				DBUtil.insertIntoGlobalConfig("am.rabbitmq.no.mo.convertion.message.intimated", "true");
			}
		}catch(Exception e) {
			AMLog.debug("AMServicePackFixes16 :: enableMessageForRabbitMQNOMOConvertion() :: Exception occured while enabling Message from Message framework for intimating the user " +
					"about RabbitMQ MO to NO MO convertion :: Error message - "+e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * For every predefined threshold and action row of the two RabbitMQ row types, one mapping is
	 * inserted per RabbitMQ monitor; for example, 3 threshold rows and 2 monitors give 6 threshold
	 * mappings.
	 */
	private void insertAttributeThresholdAndActionMappingForRabbitMQ(List<Long> rabbitMQMonitorResId) {
		String predefinedThresholdQuery = "SELECT ATTRIBUTEID, THRESHOLDCONFIGURATIONID FROM AM_PREDEFINEDTHRESHOLD WHERE ATTRIBUTEID IN (SELECT ATTRIBUTEID FROM AM_ATTRIBUTES WHERE RESOURCETYPE IN ('RabbitMQ_Channels_ROW', 'RabbitMQ_Network_ROW'))";
		String predefinedActionQuery = "SELECT ATTRIBUTEID, SEVERITY, ACTIONID FROM AM_PREDEFINEDACTION WHERE ATTRIBUTEID IN (SELECT ATTRIBUTEID FROM AM_ATTRIBUTES WHERE RESOURCETYPE IN ('RabbitMQ_Channels_ROW', 'RabbitMQ_Network_ROW'))";
		String insertAttributeThresholdMappingQuery = "INSERT INTO AM_ATTRIBUTETHRESHOLDMAPPER VALUES(?, ?, ?)";
		String insertAttributeActionMappingQuery = "INSERT INTO AM_ATTRIBUTEACTIONMAPPER VALUES(?, ?, ?, ?)";
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
				rs = AMConnectionPool.executeQueryStmt(predefinedThresholdQuery);
				ps = AMConnectionPool.getPreparedStatement(insertAttributeThresholdMappingQuery);
				while (rs.next()) {
					for (Long resId : rabbitMQMonitorResId) {
						ps.setLong(1, resId);
						ps.setInt(2, rs.getInt("ATTRIBUTEID"));
						ps.setInt(3, rs.getInt("THRESHOLDCONFIGURATIONID"));
						ps.addBatch();
					}
				}
				AMConnectionPool.executeBatch(ps);
				
				// The first result set and statement are closed before the variables are reused;
				// the finally block closes the second pair.
				AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
				
				rs = AMConnectionPool.executeQueryStmt(predefinedActionQuery);
				ps = AMConnectionPool.getPreparedStatement(insertAttributeActionMappingQuery);
				while (rs.next()) {
					for (Long resId : rabbitMQMonitorResId) {
						ps.setLong(1, resId);
						ps.setInt(2, rs.getInt("ATTRIBUTEID"));
						ps.setInt(3, rs.getInt("SEVERITY"));
						ps.setInt(4, rs.getInt("ACTIONID"));
						ps.addBatch();
					}
				}
				AMConnectionPool.executeBatch(ps);
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes16 :: insertAttributeThresholdAndActionMappingForRabbitMQ() :: Exception occured while trying to insert Threshold and Action mapping for RabbitMQ monitor :: Error message - "+e.getMessage());
			e.printStackTrace();
		}finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}
}
