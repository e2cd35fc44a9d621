package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.StartUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.RunProcessInterface;
import com.calvodex.appmanager.plugin.PluginUtil;
import com.calvodex.appmanager.util.PrepopulationUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class AMServerFramework implements		RunProcessInterface {

	/**
	 * Runs the default-data SQL files in list order, skipping any already marked done, then
	 * applies follow-up fixes. Returns false only when a batch fails or a file cannot be read.
	 */
	private boolean insertDefaultDataIntoDB(){
		
		String query = null;
		List<String> filesList = new ArrayList<>();
		
		// InsertDefaultValues file to be included individually based on the file version added in the conf folder.
		if(DBQueryUtil.isMysql()){
			filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_MYSQL_InsertQueries.conf");
			filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_MYSQL_InsertQueries_IT360_9050.conf");
			filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_MYSQL_InsertQueries_IT360_9110.conf");
		}
		else if (DBQueryUtil.isPgsql()) {
			filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_PGSQL_InsertQueries.conf");
			filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_11000_IT360_10010.conf");
		}else {
			filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_MSSQL_InsertQueries.conf");
			filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_MSSQL_InsertQueries_IT360_9050.conf");
			filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_MSSQL_InsertQueries_SLA_DISABLEMAIL.conf");
		}
		
		// Parsed before the loop, so a non-numeric value throws before any file runs. It is used
		// only in the DUMMY row insert below.
		int distributionStartID = Integer.parseInt(EnterpriseUtil.getDistributedStartResourceId());
		//Should be in the order
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_15010.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_15050.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_15060.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_15070.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_15090.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_15110.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_15120.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_15130.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_15170.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_15180.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_15190.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_15250.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_15200.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_15210.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_15220.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_15240.conf");
		// AM_InsertQueries_15250 is listed twice; the second entry finds its flag already set and
		// is skipped.
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_15250.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_15290.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_15300.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_15310.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_15320.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_15340.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_15350.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_15360.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_15390.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_15400.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_15410.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_15420.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_15450.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_15460.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_15500.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_15530.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_15570.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_15610.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_15650.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_15660.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_15820.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_15850.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_15940.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_15980.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_16000.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_16020.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_16050.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_16060.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_16070.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_16120.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_16140.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_16150.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_16160.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_16180.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_16210.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_16270.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_16280.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_16290.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_16320.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_16350.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_16380.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_16400.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_16440.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_16450.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_16460.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_16470.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_16480.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_16500.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_16520.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_16530.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_16540.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_16550.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_16560.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_16570.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_16580.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_16590.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_16600.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_16610.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_16620.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_16650.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_16660.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_16670.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_16680.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_16690.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_16700.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_16720.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_16740.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_16760.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_16770.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_16780.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_16790.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_16800.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_16810.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_16820.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_16830.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_16840.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_170100.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_170300.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_170400.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_170600.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_170800.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_171100.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_171200.conf");
		// The help migration file is skipped only when the server language is zh, compared without
		// case.
		if(!"zh".equalsIgnoreCase(AMAutomaticPortChanger.props.getProperty("am.server.language"))){
			filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_HelpMigration_14620.conf");
		}
		if(Constants.sqlManager) {
			filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_SQLManager_4001.conf");
			filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_SQLManager_5010.conf");
			filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_SQLManager_5100.conf");
			filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_SQLManager_5200.conf");
			filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_SQLManager_5300.conf");
			filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_SQLManager_5400.conf");
			filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_SQLManager_5500.conf");
		}
		if(Constants.isIt360){
			filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_IT360_9030.conf");
			filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_IT360_9050.conf");
			filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_11000_IT360_10000.conf");
			if(EnterpriseUtil.isIt360MSPEdition()){
				filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_IT360_MSP_9030.conf");
			}

		}
		String osName=System.getProperty("os.name");
		// Only the "Windows" and "windows" spellings match; other casings count as non-Windows.
		boolean iswindows = osName.startsWith("Windows")||osName.startsWith("windows");
		// Applies only to a non-Windows plugin install on PostgreSQL whose database was already
		// initialised.
		if(!iswindows && PluginUtil.isPlugin() && DBQueryUtil.isPgsql() && DBUtil.hasGlobalConfigValue("DBINITIALISED")) {
			filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_PluginLinuxFailure_13870.conf");
		}
		long l = System.currentTimeMillis();
		ResultSet set;
		Connection connection;
		String oldThreadName = Thread.currentThread().getName();
		for (int i = 0; i < filesList.size(); i++) {
			File filename = new File(filesList.get(i));
			String fname = filename.getName();
			StartUtil.printStr("AMSERVERFRAMEWORK:: "+fname);
			// The base name becomes the global-config key. Every listed path ends in .conf; a name
			// without it would make lastIndexOf return -1 and substring throw.
			fname = fname.substring(0,fname.lastIndexOf(".conf"));
			set = null;
			connection = null;
			try {
				// AM_InsertQueries is tracked by the DEFAULTQUERIESEXECUTED flag; every other file
				// by a flag named after its base name. This method writes only the per-file flags,
				// never DEFAULTQUERIESEXECUTED.
				boolean fileInserted = DBUtil.getGlobalConfigValueasBoolean("DEFAULTQUERIESEXECUTED");
				if(!fname.equals("AM_InsertQueries")) {
					fileInserted = DBUtil.getGlobalConfigValueasBoolean(fname);
				}
				try{
					// This runs before the already-executed check, so the technical-support value
					// is rewritten on every start, even when AM_InsertQueries itself is skipped.
					if(fname.equals("AM_InsertQueries") && Constants.needTechnicalSupport!=null){
						DBUtil.insertOrUpdateGlobalConfigValue("am.technicalsupportrequired",Constants.needTechnicalSupport);
					}
				}catch(Exception e){
					StartUtil.printStr("AMServerFramework: Exception while updating Technicalsupport required:"+Constants.needTechnicalSupport+" \n Exception:"+e.getMessage());
				}
				if (fileInserted) {
					StartUtil.printStr(" AMServerFramework : Default Queries from " + NmsUtil.AIM_ROOT + "conf/" + fname + " already executed...");
					continue;
				}
				int count = 0;
				// renaming thread name to a short name while the queries run
				Thread.currentThread().setName("InsertDefaultQueries-FetchNow");
				connection = AMConnectionPool.getConnection();
				BufferedReader br = new BufferedReader(new FileReader(filename));
				ArrayList<String> temp = new ArrayList<>();
				while ((query = br.readLine()) != null) {
					query = query.trim();
					if (!(query.equals("") || query.startsWith("#"))) {
						count++;
						temp.add(query);
					}
					// execute the collected queries in batches of 50
					if (!((count == 0) || (count % 50 != 0))) {
						// A failed batch returns false at once: later files are not run and this
						// file's flag is not set, so it is tried again on the next start.
						if (!AMBatchStmtExecutor.executeBatchWithAutocommitFalse(temp, connection)) {
							StartUtil.printStr("AMSERVERFRAMEWORK:: insertDefaultDataIntoDB() - RETURNING FALSE (and shutting down Applications Manager) as error occurred while executing "+filename);
							return false;
						}
						count = 0;
						temp = new ArrayList<>();
					}
				}
				try{
					br.close();
				}catch(Exception ex){}
				// Runs the remainder below 50. With count 0, short-circuit skips the call, so an
				// empty or all-comment file executes nothing and is still marked done.
				if (!((count == 0) || (AMBatchStmtExecutor.executeBatchWithAutocommitFalse(temp, connection)))) {
					StartUtil.printStr("AMSERVERFRAMEWORK:: insertDefaultDataIntoDB() - RETURNING FALSE (and shutting down Applications Manager) as error occurred while executing "+filename);
					return false;
				}
				// Marking the file done comes only after all its batches succeeded. A failure here
				// is only printed, so the file runs again on the next start.
				if(!fname.equals("AM_InsertQueries")) {
					try {
						DBUtil.insertOrUpdateGlobalConfigValue(fname,"true");
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (IOException e) {
				// A missing or unreadable file stops startup with false; query holds the last line
				// read, or null if none was.
				e.printStackTrace();
				StartUtil.printStr("StartUp --> AMServerFramework--> IOX Query Executed : " + query);
				return false;
			} finally {
				AMConnectionPool.closeStatement(set);
				// renaming the thread to its old name
				Thread.currentThread().setName(oldThreadName);
			}
		}
		try{
			AMServicePackFixes14.errorAttributeDependency();
		}catch(Exception ex){
			ex.printStackTrace();
			AMLog.debug("[AMServerFramework] Error while updating the dependency for script monitor"+ex.getMessage());
		}
		try {
			// The cpuload flag defaults to false on first start. The migration runs only when the
			// flag is true and no migration marker exists yet.
			if(!DBUtil.hasGlobalConfigValue("am.server.Linux.exact.cpuload")){
				DBUtil.insertIntoGlobalConfig("am.server.Linux.exact.cpuload","false");
			}
			if(!DBUtil.hasGlobalConfigValue("am.server.Linux.exact.cpuload.migration")) {
				if(DBUtil.getGlobalConfigValueasBoolean("am.server.Linux.exact.cpuload")) {
					cpuLoadMigration();
				}
			}
		}catch(Exception ex) {
			ex.printStackTrace();
			AMLog.debug("[AMServerFramework] Error while cpuLoadMigration"+ex.getMessage());
		}
		// The time is taken here, so it covers the query files and the fixes above but not the
		// steps after it.
		StartUtil.printStr("RETURNING TRUE after " + (System.currentTimeMillis() - l) + " ms");
		if(!(EnterpriseUtil.isAdminServer())) { 
			// The HAVING count(*)=0 clause makes the insert add a row only when none exists. With
			// ID 5000, (5000,'DUMMY',0,0,0) is added once and later starts insert nothing. A
			// "Duplicate key" error is therefore expected and not printed.
			String gmapQuery = "insert into AM_GMapCountryCoord (ID,NAME,TYPE,XCOORD,YCOORD) (select "+distributionStartID+",'DUMMY',0,0,0 from AM_GMapCountryCoord where NAME='DUMMY' and ID='"+distributionStartID+"' having count(*)=0)";
			try{
				AMConnectionPool.executeUpdateStmt(gmapQuery);
			}catch(Exception ex){
				String message = ex.getMessage();
				if(message.indexOf("Duplicate key")==-1){
					ex.printStackTrace();
				}
			}
		}else {
			if(!DBUtil.hasGlobalConfigValue("am.ee.kubernetesthresholds.delete")) {
				AMServicePackFixes14.deleteKubernetesThresholdForAdmin();
			}
		}
		// Boolean.getBoolean reads a JVM system property, not a global-config value.
		if(Boolean.getBoolean("isDataPrePopulationStart")) {
			PrepopulationUtil.addEntryForPrepopulationModule("GLOBAL_CONFIG");
		}
		// Each group of fixes has its own try, so a failure is logged and the later groups still
		// run. The method still returns true.
		try {
			AMServicePackFixes16.updateNTPInterfaceConfig();
			AMServicePackFixes16.addCPULoadAvgColumnInSysLoadTable();
			AMServicePackFixes16.addAvailMemColumnInHostCpuMemdatacollected();
		}catch(Exception ex) {
			ex.printStackTrace();
			AMLog.debug("[AMServerFramework] Error while updateNTPInterfaceConfig | addCPULoadAvgColumnInSysLoadTable : "+ex.getMessage());
		}
		try {
			AMServicePackFixes17.updateSysloadtableAttributeNames();
		} catch(Exception ex) {
			ex.printStackTrace();
			AMLog.debug("[AMServerFramework] Error while updateSysloadtableAttributeNames : "+ex.getMessage());
		}
		DBUtil.updateDisabeDatacollectionCache();
		return true;
	}
}
