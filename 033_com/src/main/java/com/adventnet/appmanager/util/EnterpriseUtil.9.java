package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.logging.AMLog;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.calvodex.appmanager.plugin.PluginUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class EnterpriseUtil {
	
	public static int RANGE = 10000000;
	public static boolean isManagedServer = false;
	public static boolean isAdminServer = false;
    
	/**
	 * Adds the global config settings, with their current and default values, to the given object.
	 * 
	 * @param config JsonObject
	 */
	public static void getGlobalConfigWithDefaultValue(JsonObject config){

		//configKey,messageKey,defaultValue,serverTypes[ALL/AAM/PROF/MAS-PROF/AAM-PROF/AAM-MAS(All but not prof)]
		JsonArray list = new JsonArray();
		list.add(getConfigObj("intropage", "am.webclient.global.intro.text", "true", "ALL"));
		list.add(getConfigObj("loginSlider", "am.webclient.global.loginslider.text", "true", "ALL"));
		list.add(getConfigObj("loginFeatures", "am.webclient.global.loginfeatures.text", "true", "ALL"));
		list.add(getConfigObj("showRememberMe", "am.webclient.global.showrememberme.text", "true", "ALL"));
		list.add(getConfigObj("doNotGoToLogoutPage", "am.webclient.global.nologoutpagetoexternalwebsite.text", "false", "ALL"));
		list.add(getConfigObj("masReportSyncWithadmin", "am.webclient.global.syncReportDataWithadmin.text", "true", "AAM"));
		list.add(getConfigObj("enableMasDownMailNotification", "am.webclient.global.enableMasDownMailNotification.text", "true", "AAM"));
		list.add(getConfigObj("fault.advanceduser", "am.webclient.global.advancedalert.text", "false", "MAS-PROF"));
		list.add(getConfigObj("managedServerDownAlertPollCount", FormatUtil.getString("am.webclient.sendmonerror.checkfor.text", new String[] {""}) + "" + FormatUtil.getString("am.webclient.sendmanagedserverdownerror.pollcount"), "1", "AAM"));
		list.add(getConfigObj("AddHostToHA", "am.webclient.global.addhost.text", "true", "ALL"));
		list.add(getConfigObj("DiscoverHostAlso", "am.webclient.global.discoverhost.text", "true", "MAS-PROF"));
		list.add(getConfigObj("auto_restart", "am.webclient.global.restart.text", "false", "ALL"));
		list.add(getConfigObj("presales_emails", "am.product.enable.presales.txt", "true", "ALL"));
		list.add(getConfigObj("SalesForceChatEnabled", "am.webclient.adminserver.enable.salesforce.text", "true", "ALL"));
		list.add(getConfigObj("ShowProductAssistMessages", "am.webclient.global.productassist.text", "true", "ALL"));
		list.add(getConfigObj("enableRediscoveryOnStartup", "am.webclient.global.enableRediscovery.text", "false", "MAS-PROF"));
		list.add(getConfigObj("enablePowershellForADDMDiscovery", "am.webclient.global.enablePowershellForDiscovery.text", "true", "MAS-PROF"));
		list.add(getConfigObj("enableDiscoveryOfUnknownDevices", "am.discovery.debug.globalUnknownDiscoveryKey", "false", "MAS-PROF"));
		list.add(getConfigObj("enableADDMDependencyView", "am.dependency.globalSetting", "true", "ALL"));
		list.add(getConfigObj("showServerInApplicationDependencyMapping", "am.webclient.global.showserver.appdependency.mapping.text", "true", "ALL"));
		list.add(getConfigObj("easyUpgrade", "am.webclient.adminserver.easyupgrade.text", "false", "ALL"));
        list.add(getConfigObj("selfMonitoring", "am.webclient.global.self.monitoring.text", "false", "ALL"));
        list.add(getConfigObj("AdvancedAnalyticsEnabled", "am.aplus.setup.enable", "true", "ALL"));
        list.add(getConfigObj("windowsEventAlertContent", "am.webclient.global.windows.event.alert.type", "false", "ALL"));
        String enableWeakAlg = FormatUtil.getString("am.enableWeakAlgo");
        // The label is the message text before the first '<'. This call sits outside the try, so
        // an exception here propagates to the caller.
        list.add(getConfigObj("enableWeakAlgo", enableWeakAlg.substring(0, enableWeakAlg.indexOf("<")), "false", "ALL"));
        list.add(getConfigObj("am.webclient.displaynamelength", "webclient.globalsettings.displaylength", "0", "ALL"));
        list.add(getConfigObj("am.email.content.size", "am.email.content.size", "10", "ALL"));
        list.add(getConfigObj("usagestatistics", "am.webclient.global.usagestatistics.text", "true", "AAM-PROF"));
        list.add(getConfigObj("cloudUsageStatistics", "am.webclient.setting.globalconfig.text", "true", "AAM-PROF"));
        list.add(getConfigObj("rumUsageStatistics", "am.webclient.setting.globalconfig.text.rum", "true", "AAM-PROF"));
        list.add(getConfigObj("eumUsageStatistics", "am.webclient.setting.globalconfig.text.eum", "true", "AAM-PROF"));
		
		JsonObject conf = new JsonObject();
		
		try {
			for(JsonElement obj : list){
				JsonObject configObj = obj.getAsJsonObject();
				String value = DBUtil.getGlobalConfigValue(configObj.get("configKey").getAsString());
				
				String serverType = configObj.get("serverTypes").getAsString();
		        boolean iswindows = System.getProperty("os.name").toLowerCase().contains("windows");
		        //Show or Hide settings based on the product edition and server type
		        if((!iswindows && "windowsEventAlertContent".equalsIgnoreCase(configObj.get("configKey").getAsString())) || (!"ALL".equals(serverType) && (isAdminServer() && serverType.indexOf("AAM") == -1 || isManagedServer() && serverType.indexOf("MAS") == -1 || isProfEdition() && serverType.indexOf("PROF") == -1))){
		        	value = "-";
		        }
		        if("ALL".equals(serverType) || (!isProfEdition() || serverType.indexOf("PROF") != -1)){
		        	// Rows are dropped entirely, not blanked, in two cases: on the Professional
		        	// edition when serverTypes lacks "PROF", and on an admin or managed server
		        	// when serverTypes is exactly "PROF".
		        	if(!"ALL".equals(serverType) && isProfEdition() && serverType.indexOf("PROF") == -1 || (isAdminServer() || isManagedServer()) && "PROF".equals(serverType)){
						continue;
					}
		        	// The row label is the localized text, and an empty stored value falls back to
		        	// the default. Two entries whose text resolves to the same label keep only the
		        	// later one.
		        	conf.add(FormatUtil.getString(configObj.get("textKey").getAsString(), new String[] {""}),getSettingsObj(!"".equals(value)? value : configObj.get("defaultValue").getAsString(), configObj.get("defaultValue").getAsString()));
		        }
			}
			//Add special cases other than main list
			//the label is the message text up to the first '<'
			String disablehttp = FormatUtil.getString("am.disablehttp.enable");
			Properties amServer = AMCacheHandler.getAMServerProperties();
			String value = amServer.getProperty("am.enablehttp.port");
			// When the server property is absent, value is null and Gson stores a JSON null in
			// "value".
			conf.add(disablehttp.substring(0,disablehttp.indexOf("<")), getSettingsObj(value,"true"));
    		
			String enableTlsv1 = FormatUtil.getString("am.sslprotocol.enabletlsv1");
			value = amServer.getProperty("am.sslprotocols.enabletlsv1");
			conf.add(enableTlsv1.substring(0,enableTlsv1.indexOf("<")), getSettingsObj(value,"true"));
			
			// All global settings are nested under a single-space key in the caller's object.
			config.add(" ", conf);
		} catch (Exception e) {
			AMLog.debug("EnterpriseUtil :: getGlobalConfigWithDefaultValue() : Exception : "+e.getMessage());
		}
	}
	
    
	/**
	 * Adds the server config settings, with their current and default values, to the given object.
	 * 
	 * @param config JsonObject
	 */
	public static void getServerConfigWithDefaultValue(JsonObject config){
		try{
			JsonObject temp = new JsonObject();
			try{
				// The cached map is loaded on first use. Each group has its own try, so a failure
				// in one group leaves the others in the output.
				if(AMCacheHandler.jvmParamsMap.isEmpty()){
					AMCacheHandler.readJVMparamsFromStartupFile();
				}

				// The settings live in the "0" entry of the cached map. A missing key shows "-",
				// and +"" turns whatever value is stored into a string.
				temp.add(FormatUtil.getString("maxPermgenSize"), getSettingsObj(AMCacheHandler.jvmParamsMap.get("0").getOrDefault("maxPermgenSize","-")+"","256"));
				temp.add(FormatUtil.getString("maxHeap"), getSettingsObj(AMCacheHandler.jvmParamsMap.get("0").getOrDefault("maxHeap","-")+"","1024"));

				config.add(FormatUtil.getString("am.webclient.JVMparams.serversetting.text"), temp);
			}
			catch (Exception e) {
				AMLog.debug("EnterpriseUtil :: getServerConfigWithDefaultValue() : Exception : "+e.getMessage());
			}
			//DB Params
			try{
				if(AMCacheHandler.dbparamsMap.isEmpty()){
					AMCacheHandler.getDBParamsProps();
				}
				temp = new JsonObject();
				temp.add(FormatUtil.getString("NON_TRANS_CONNECTIONS"), getSettingsObj(AMCacheHandler.dbparamsMap.get("0").getOrDefault("NON_TRANS_CONNECTIONS","-")+"","10"));
				// SQL Driver type is shown as "-" if current database is not MsSQL
				
				String dbValue = "-";
				// The driver type is resolved only for MSSQL outside plugin mode and when the "2"
				// parameter map has entries. Otherwise it stays "-".
				if(DBQueryUtil.isMssql() && !PluginUtil.isPlugin() && !AMCacheHandler.dbparamsMap.get("2").isEmpty()){	
					// Only a literal "true" picks the Microsoft driver. Any other value, including
					// the "-" fallback, is reported as jTDS.
					if(Boolean.parseBoolean(AMCacheHandler.dbparamsMap.get("2").getOrDefault("am.db.sqlJdbcDriver","-")+"")){
						dbValue = FormatUtil.getString("am.webclient.mssql.drivertype.microsoftjdbcdriver");
					}else{
						dbValue = FormatUtil.getString("am.webclient.mssql.drivertype.jtdsdriver");
					}
				}

				temp.add(FormatUtil.getString("am.db.sqlJdbcDriver"), getSettingsObj(dbValue,FormatUtil.getString("am.webclient.mssql.drivertype.microsoftjdbcdriver")));

				config.add(FormatUtil.getString("am.webclient.DBParams.serversetting.text"), temp);
			}
			catch (Exception e) {
				AMLog.debug("EnterpriseUtil :: getServerConfigWithDefaultValue() : Exception : "+e.getMessage());
			}
			//threads settings
			try{
				if(AMCacheHandler.threadsMap.isEmpty()){
					AMCacheHandler.readThreadsConfFileProps();
				}
				temp = new JsonObject();
				HashMap<String,String> threadsMap = AMCacheHandler.threadsMap.get("0");
				String propertyName ="";
				propertyName="main";
				temp.add(FormatUtil.getString(propertyName), getSettingsObj(threadsMap.getOrDefault(propertyName,"-")+"","4"));
				propertyName="URLMonitor";
				temp.add(FormatUtil.getString(propertyName), getSettingsObj(threadsMap.getOrDefault(propertyName,"-")+"","5"));
				propertyName="KeyValue_Monitor";
				temp.add(FormatUtil.getString(propertyName), getSettingsObj(threadsMap.getOrDefault(propertyName,"-")+"","10"));
				propertyName="RBM_Monitor";
				temp.add(FormatUtil.getString(propertyName), getSettingsObj(threadsMap.getOrDefault(propertyName,"-")+"","1"));
				propertyName="MQSeries";
				temp.add(FormatUtil.getString(propertyName), getSettingsObj(threadsMap.getOrDefault(propertyName,"-")+"","4"));
				propertyName="DataCollection";
				temp.add(FormatUtil.getString(propertyName), getSettingsObj(threadsMap.getOrDefault(propertyName,"-")+"","12"));
				propertyName="CustomMonitor";
				temp.add(FormatUtil.getString(propertyName), getSettingsObj(threadsMap.getOrDefault(propertyName,"-")+"","4"));
				config.add(FormatUtil.getString("am.webclient.admin.Threadssettings.link"), temp);
			}
			catch (Exception e) {
				AMLog.debug("EnterpriseUtil :: getServerConfigWithDefaultValue() : Exception : "+e.getMessage());
			}
			//availability settings
			LinkedHashMap<String, String> Availability_Settings = new LinkedHashMap<>();
			// LinkedHashMap keeps insertion order, so the availability rows appear in the order
			// listed here.
			Availability_Settings.put("am.server.availability.RCA.pingresponse","true");
			Availability_Settings.put("am.enablenativeping", "false");
			Availability_Settings.put("am.porttestenabled", "false");
			Availability_Settings.put("am.portstotest", "80,21");
			Availability_Settings.put("am.porttest.timeout.seconds", "5");
			Availability_Settings.put("am.ping.retries", "1");
			Availability_Settings.put("am.tomcattimeout", "5");
			
			temp = new JsonObject();
			for(String key : Availability_Settings.keySet()){
				String dbValue = DBUtil.getServerConfigValue(key);
				temp.add(FormatUtil.getString(key), getSettingsObj(dbValue,Availability_Settings.get(key)));
			}
			config.add(FormatUtil.getString("am.webclient.admin.availabilitysettings.link"), temp);

			
			//monitor group
			temp = new JsonObject();
			// An empty stored value splits to one empty element, so the index below stays valid.
			// If the stored value is null, the outer catch is reached and the general settings
			// below are skipped as well.
			String[] configsTemp = DBUtil.getServerConfigValue("am.mg.associate.selected.childtypes").split(",");
				// Only the last element is checked, and any entry containing "Websphere" there is
				// shown as "Websphere MQ Queue".
				if(configsTemp[configsTemp.length-1].indexOf("Websphere")!= -1) {
				configsTemp[configsTemp.length-1] = "Websphere MQ Queue";
			}
			// Arrays.toString renders the list as "[a, b]".
			temp.add(FormatUtil.getString("am.webclient.monitorgroup.listchildtypes"), getSettingsObj(Arrays.toString(configsTemp),"-"));
			config.add(FormatUtil.getString("am.webclient.monitorgroupsettings"), temp);
				
			JsonArray list = new JsonArray();
			//configKey,messageKey,defaultValue,serverTypes[ALL/AAM/PROF/MAS-PROF/AAM-PROF/AAM-MAS(All but not prof)]
			list.add(getConfigObj("am.subgrouplevels.count","","6","ALL"));
			list.add(getConfigObj("am.rawdata.cleanuptime","","5","ALL"));
			list.add(getConfigObj("am.confdata.cleanupinterval","","30","ALL"));
			list.add(getConfigObj("am.apminsight.data.retention","","10","ALL"));
			list.add(getConfigObj("am.report.weekStartDay","","1","ALL"));
			list.add(getConfigObj("am.oomexception.duration","","30","ALL"));
			list.add(getConfigObj("am.oomexception.count","","20","ALL"));
			list.add(getConfigObj("am.server.maximum.thread.schedulerTask","","200","ALL"));
			list.add(getConfigObj("am.mas.polling.max.loadfactor","","5","AAM-MAS"));
			list.add(getConfigObj("am.mas.database.max.loadfactor","","5","AAM-MAS"));
			list.add(getConfigObj("am.triggerheapdump.freememorymb","","20","ALL"));
			list.add(getConfigObj("am.executeaction.size","","400","ALL"));
			list.add(getConfigObj("am.max.monitorcount.mas","","500","AAM-MAS"));
			list.add(getConfigObj("am.html.dirsize","","512","ALL"));
			list.add(getConfigObj("am.restart.proberegenerationkey.timer","","1","AAM"));
			list.add(getConfigObj("am.audit.tables.cleanup.time","","36","ALL"));
			list.add(getConfigObj("am.audit.tables.rowscount","","1000000","ALL"));
			list.add(getConfigObj("am.webclient.query.max.row.length","","1000","ALL"));
			list.add(getConfigObj("am.subgroups.enabled","","true","ALL"));
			list.add(getConfigObj("am.slasubgroups.enabled","","false","ALL"));
			list.add(getConfigObj("am.senddcstoppedmail.enabled","","false","ALL"));
			list.add(getConfigObj("am.cleanup.nonbusinesshours","","false","ALL"));
			list.add(getConfigObj("am.browser.startup","","true","ALL"));
			list.add(getConfigObj("am.upload.enabled","","true","ALL"));
			list.add(getConfigObj("am.adminserver.deletesql","","true","AAM"));
			list.add(getConfigObj("am.datacollection.fixedTimeInterval","","false","ALL"));
			list.add(getConfigObj("am.view.mgtree.widget","","false","ALL"));
			list.add(getConfigObj("am.bv.MGSatus.light","","false","ALL"));
			list.add(getConfigObj("am.querytool.permission.readonlyquery","","false","ALL"));
			list.add(getConfigObj("am.strayentry.cleanup.enabled","","true","ALL"));
			list.add(getConfigObj("am.dbconnection.readonly.enabled","","true","ALL"));
			
			try{
				temp = new JsonObject();
				
				for(JsonElement configObj : list){
					JsonObject obj = configObj.getAsJsonObject();
					String dbValue = DBUtil.getServerConfigValue(obj.get("configKey").getAsString());
					if("am.html.dirsize".equalsIgnoreCase(obj.get("configKey").getAsString())){
						// The value is stored in bytes and shown in megabytes, so 536870912
						// becomes 536870912/1024/1024 = 512, matching the default. A stored value
						// that is empty, not numeric or above Integer.MAX_VALUE throws here, and
						// the catch below then drops the whole general settings group.
						dbValue = (Integer.parseInt(dbValue)/1024/1024) + "";
					}

					String serverType = obj.get("serverTypes").getAsString();
					//Show or Hide settings based on the product edition and server type
					if(!"ALL".equals(serverType) && (isAdminServer() && serverType.indexOf("AAM") == -1 || isManagedServer() && serverType.indexOf("MAS") == -1 || isProfEdition() && serverType.indexOf("PROF") == -1)){
						dbValue = "-";
					}
					if("ALL".equals(serverType) || (!isProfEdition() || serverType.indexOf("PROF") != -1)){
						if(!"ALL".equals(serverType) && isProfEdition() && serverType.indexOf("PROF") == -1 || (isAdminServer() || isManagedServer()) && "PROF".equals(serverType)){
							continue;
						}
							// The label is trimmed, so message text with surrounding spaces still
							// yields a clean key.
							temp.add(FormatUtil.getString(obj.get("configKey").getAsString()).trim(), getSettingsObj(dbValue,obj.get("defaultValue").getAsString()));
					}
				}
				config.add(FormatUtil.getString("am.webclient.admin.generalsettings.link"), temp);
			}
			catch (Exception e) {
				AMLog.debug("EnterpriseUtil :: getServerConfigWithDefaultValue() : Exception : "+e.getMessage());
			}	
		}
		catch(Exception e){
			e.printStackTrace();
			AMLog.debug("EnterpriseUtil :: getServerConfigWithDefaultValue() : Exception : "+e.getMessage());
		}
	}

	/**
	 * Builds a {"value", "default"} pair for one setting row, used for every row in both reports.
	 */
	private static JsonObject getSettingsObj(String value, String defaultValue){
		JsonObject tempObj = new JsonObject();
		tempObj.addProperty("value", value);
		tempObj.addProperty("default",defaultValue);		
		return tempObj;
	}
	
	/**
	 * Builds the row descriptor that the loops read back by these four property names. serverTypes
	 * is later matched by substring against "AAM", "MAS" and "PROF".
	 */
	private static JsonObject getConfigObj(String configKey, String textKey, String defaultValue, String serverType){
		JsonObject temp = new JsonObject();
		temp.addProperty("configKey",configKey);
		temp.addProperty("textKey",textKey);
		temp.addProperty("defaultValue",defaultValue);
		temp.addProperty("serverTypes",serverType);
		return temp;
	}
	
	/**
	 * Groups the user's resource ids by managed server id, which is the resource id divided by RANGE.
	 * Only resource ids >= RANGE are considered.
	 */
	public static Map<Integer, List<Long>> getMASBasedUserResIdsAsMap(int userId) {
		Map<Integer, List<Long>> masUserResSyncMap = new HashMap<>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// Resource ids are split into blocks of RANGE per managed server, so the server id is
			// the id divided by RANGE. For example, 30000123 / 10000000 = 3. Ids below RANGE would
			// give server 0 and are excluded by the second parameter.
			StringBuffer queryforUserResourceIds = new StringBuffer("SELECT (RESOURCEID/");
			queryforUserResourceIds.append(RANGE);
			queryforUserResourceIds.append(") as SERVERID,RESOURCEID FROM AM_USERRESOURCESTABLE WHERE USERID=? AND RESOURCEID>=?");
			ps = AMConnectionPool.getPreparedStatement(queryforUserResourceIds.toString());
			ps.setInt(1, userId);
			// The lower bound is bound as a long, matching the RESOURCEID values read back with
			// getLong.
			ps.setLong(2, RANGE);
			rs = ps.executeQuery();
			while (rs.next()) {
				int serverId = rs.getInt("SERVERID");
				Long resId = rs.getLong("RESOURCEID");

				// Each server's list is created on its first id and put back after every add. With
				// no matching rows the map is empty, and after an exception it holds only the rows
				// read before the failure.
				List<Long> resIdList = masUserResSyncMap.get(serverId);
				if (resIdList == null) {
					resIdList = new ArrayList<>();
				}

				resIdList.add(resId);
				masUserResSyncMap.put(serverId, resIdList);
			}
		} catch (Exception e) {
			AMLog.debug("[EnterpriseUtil] :: [getMASBasedUserResIdsAsMap] :: Exception while fetching the User Resource details. Error Message :: " + e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return masUserResSyncMap;
	}

	public static void addColumnsTo_AM_MAS_SERVER() {
		ResultSet res = null;

		// The global-config flag makes this run once. It is written only after the column step, so
		// if addColumn throws, the flag stays unset and the next call tries again. On a database
		// that is none of the three, no column is added but the flag is still set.
		if (!DBUtil.hasGlobalConfigValue("am.mas.server.synckey.column.added")) {
			try {

				if (DBQueryUtil.isPgsql()) {
					DBUtil.addColumn("AM_MAS_SERVER", "SYNCKEY", "BYTEA", "", "");
				} else if (DBQueryUtil.isMssql()) {
					DBUtil.addColumn("AM_MAS_SERVER", "SYNCKEY", "VARBINARY", "250", "");

				} else if (DBQueryUtil.isMysql()) {
					DBUtil.addColumn("AM_MAS_SERVER", "SYNCKEY", "blob", "", "");
				}

				DBUtil.insertIntoGlobalConfig("am.mas.server.synckey.column.added", "true");
				AMLog.debug("EnterpriseUtil.addColumnsTo_AM_MAS_SERVER() | Global config keys were inserted into the AM_GLOBALCONFIG table");
				
				// Only the admin server creates sync keys, and only after the SYNCKEY column
				// exists to hold them.
				if (isAdminServer()) {
					createSyncKeyForAllMas();
				}

			} catch (Exception e) {
				AMLog.debug("EnterpriseUtil.addColumnsTo_AM_MAS_SERVER() | Adding SYNCKEY column in AM_MAS_SERVER table. Exception occured : " + e.getMessage());
				e.printStackTrace();
			} finally {
				AMConnectionPool.closeResultSet(res);
			}
		}
	}
}
