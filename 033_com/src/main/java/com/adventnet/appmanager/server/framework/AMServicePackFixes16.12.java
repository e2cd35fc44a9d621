package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FileDirUtil;
import com.adventnet.appmanager.util.FileEncryptUtil;
import com.adventnet.appmanager.util.SSHKeyHandlerUtil;
import com.calvodex.metrack.util.TrackerErrorUtil;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONObject;

public class AMServicePackFixes16
{
	private static void migrateCredentailManagerSSHKeyFileToDB()
	{
		try
		{
			long keyID = EnterpriseUtil.RANGE;
			String workingDir = System.getProperty("webnms.rootdir",".");
			File wdir = new File(workingDir);
			ResultSet queryResult = null;
			PreparedStatement ps = null;
			String keyFileName = null;
			// listFiles() returns null when the root directory cannot be listed, and the outer
			// catch then ends the whole migration.
			for(File credentialManagerKeyFile : wdir.listFiles())
			{
				credentialManagerKeyFile = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APM_WORKING_FOLDER,credentialManagerKeyFile.getAbsolutePath(),true);
				keyFileName = credentialManagerKeyFile.getName();
				// The match uses contains(), but the substring below assumes the name starts with
				// the prefix and has ".txt". Any other name throws inside the per-file try, so
				// only that file is logged and skipped.
				if(keyFileName.contains("credentialManager_privateKey_"))
				{
					try
					{
						// the credential manager name follows the 29-character prefix
						String credentialManagerName = keyFileName.substring(29,keyFileName.indexOf(".txt"));
						String destFile = FileEncryptUtil.decryptFile(credentialManagerKeyFile.getAbsolutePath());
						keyID = SSHKeyHandlerUtil.insertSSHKeyAndReturnSSHKeyId(destFile);
						String getCredentialDetails ="SELECT CREDENTIALDETAILS.CREDENTIALID,CREDENTIALDETAILS.CREDENTIALVALUES FROM CREDENTIALDETAILS INNER JOIN CREDENTIALMANAGER ON CREDENTIALDETAILS.CREDENTIALID = CREDENTIALMANAGER.CREDENTIALID AND CREDENTIALMANAGER.NAME=?";
						ps = AMConnectionPool.getPreparedStatement(getCredentialDetails);
						ps.setString(1,credentialManagerName);
						queryResult = AMConnectionPool.executeQuery(ps);
						long credentialId = 0;
						JSONArray credentialValues = null;
						// Only the first matching credential row is used. When the name matches
						// nothing, credentialValues stays null, no UPDATE runs, and credentialId
						// stays 0 for the mapping query.
						if(queryResult.next())
						{
							credentialId = queryResult.getLong("CREDENTIALID");
							credentialValues = new JSONArray(queryResult.getString("CREDENTIALVALUES"));
							// The key ID is appended as a new {"sshKeyID": keyID} element, so the
							// existing entries in the array are kept.
							credentialValues.put(new JSONObject().put("sshKeyID",keyID));
						}
						// The SELECT statement is closed here because ps is reassigned to the
						// UPDATE below. The finally block only closes whatever ps and queryResult
						// hold last.
						AMConnectionPool.closeResultSetandPrepStmt(queryResult, ps);
						if(credentialValues!=null)
						{
							ps = AMConnectionPool.getPreparedStatement("UPDATE CREDENTIALDETAILS SET CREDENTIALVALUES=? WHERE CREDENTIALID=?");
							ps.setString(1,credentialValues.toString());
							ps.setLong(2,credentialId);
							AMConnectionPool.executeUpdateStmt(ps);
						}

						queryResult = AMConnectionPool.executeQueryStmt("SELECT RESOURCEID FROM CREDENTIALTORESOURCEMAPPING WHERE CREDENTIALID="+credentialId);
						while(queryResult.next())
						{
							long resId = 0;
							// Each resource has its own try, so one failed mapping does not stop
							// the others from being mapped to the same key.
							try
							{
								resId = queryResult.getLong("RESOURCEID");
								SSHKeyHandlerUtil.sshKeyMapping(resId, keyID);
							}
							catch(Exception e)
							{
								AMLog.debug("AMServicePackFixes16 :: migrateCredentailManagerSSHKeyFileToDB :: Exception when mapping ssh key id with resource,  ID :"+resId);
							}	
						}
					}
					catch(Exception e)
					{
						AMLog.debug("AMServicePackFixes16 :: migrateCredentailManagerSSHKeyFileToDB :: Exception when migrate ssh key credential manager filename : "+keyFileName);
						e.printStackTrace();
					}
					finally{
						AMConnectionPool.closeResultSetandPrepStmt(queryResult, ps);
					}

				}
			}
		}
		catch(Exception e)
		{
			AMLog.debug("AMServicePackFixes16 :: migrateCredentailManagerSSHKeyFileToDB :: Exception when migrate ssh key for credential manager");
		}
	}


	private static void migrateServerSSHKeyFileToDB() {
		migrateVMGuestOSSSHKeyFileToDB(true);		
	}

	/**
	 * With isServer true this selects non-VirtualMachine hosts and uses the HostDetails resource
	 * name as the lookup host. Otherwise it selects VirtualMachine hosts and uses the CollectData
	 * display name. Both queries skip resources already in AM_SSHKEY_MAPPER.
	 */
	private static void migrateVMGuestOSSSHKeyFileToDB(boolean isServer)
	{
		ResultSet queryResultForServers = null;
		try
		{

			String queryToGetHostList = null;
			if(isServer)
			{
				queryToGetHostList = "SELECT AM_ManagedObject.RESOURCEID,HostDetails.RESOURCENAME AS DISPLAYNAME, HostDetails.USERNAME FROM HostDetails INNER JOIN AM_ManagedObject ON AM_ManagedObject.RESOURCENAME=HostDetails.RESOURCENAME AND AM_ManagedObject.RESOURCEID IN(select RESOURCEID from AM_HOSTINFO where MODE='SSH' AND "+DBQueryUtil.decodeToString("SNMPCOMMUNITY")+"='keyBasedAuth') AND AM_ManagedObject.RESOURCEID NOT IN( SELECT RESOURCEID FROM AM_SSHKEY_MAPPER) AND AM_ManagedObject.TYPE != 'VirtualMachine'";

			}
			else
			{
				queryToGetHostList = "SELECT AM_ManagedObject.RESOURCEID, CollectData.DISPLAYNAME, HostDetails.USERNAME FROM HostDetails INNER JOIN AM_ManagedObject ON AM_ManagedObject.RESOURCENAME=HostDetails.RESOURCENAME INNER JOIN CollectData ON CollectData.RESOURCENAME=HostDetails.RESOURCENAME AND AM_ManagedObject.RESOURCEID IN(select RESOURCEID from AM_HOSTINFO where MODE='SSH' AND "+DBQueryUtil.decodeToString("SNMPCOMMUNITY")+"='keyBasedAuth') AND AM_ManagedObject.RESOURCEID NOT IN(SELECT RESOURCEID FROM AM_SSHKEY_MAPPER) AND AM_ManagedObject.TYPE = 'VirtualMachine'";

			}
			queryResultForServers = AMConnectionPool.executeQueryStmt(queryToGetHostList);

			long monitorResourceID = 0;
			String sshKeyFilePath = null;
			while(queryResultForServers.next())
			{
				// The per-row try keeps one unreadable or undecryptable key file from stopping the
				// rest of the hosts.
				try
				{
					String host = queryResultForServers.getString("DISPLAYNAME");
					String userName = queryResultForServers.getString("USERNAME");
					monitorResourceID = queryResultForServers.getLong("RESOURCEID");
					sshKeyFilePath = checkSSSHkeyFile(host,userName);
					if(sshKeyFilePath != null)
					{
						File sshKeyFile = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APM_WORKING_FOLDER,sshKeyFilePath,true);
						String destFile = FileEncryptUtil.decryptFile(sshKeyFile.getAbsolutePath());
						SSHKeyHandlerUtil.insertSSHkeyForResource(monitorResourceID,destFile);
						AMLog.debug("AMServicePackFixes16 :: migrateServerSSHKeyFileToDB :: the ssh key migration completed for the server monitor ResourceID :: "+monitorResourceID+" sshKeyFilePath : "+sshKeyFilePath);
						continue;

					}

				}
				catch(Exception ex)
				{
					AMLog.debug("AMServicePackFixes16 :: migrateServerSSHKeyFileToDB :: Exception when migrate ssh key resourceid ::"+monitorResourceID+" sshKeyFilePath : "+sshKeyFilePath);
					ex.printStackTrace();
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			AMLog.debug("AMServicePackFixes16 :: migrateServerSSHKeyFileToDB :: Exception when migrate ssh key for servers");
		}
		finally
		{
			AMConnectionPool.closeResultSet(queryResultForServers);
		}
	}

	/**
	 * Unlike the monitor migrations, this query does not exclude rows that already have an
	 * SSHKEYID, so every SSH_KEY script host is processed on each call.
	 */
	public static void migrateScriptHostSSHKeyFileToDB()
	{
		long keyID = EnterpriseUtil.RANGE;
		PreparedStatement  sshKeyMapperInsert = null;
		ResultSet queryResultForScript = null;
		try
		{
			String queryToGetScriptHostList = "SELECT ID AS SCRIPTID,HOSTNAME,USERNAME FROM AM_SCRIPTHOSTDETAILS WHERE MODE='SSH_KEY'";
			queryResultForScript =  AMConnectionPool.executeQueryStmt(queryToGetScriptHostList);
			long scriptMonitorResourceID = 0;
			String sshKeyMapperInsertQuery = "UPDATE AM_SCRIPTHOSTDETAILS SET SSHKEYID=? WHERE ID=?";
			String sshKeyFilePath = null;
			while(queryResultForScript.next())
			{
				try
				{
					scriptMonitorResourceID = queryResultForScript.getLong("SCRIPTID");
					String host = queryResultForScript.getString("HOSTNAME");
					String userName = queryResultForScript.getString("USERNAME");
					sshKeyFilePath = checkSSSHkeyFile(host,userName);
					if(sshKeyFilePath != null)
					{
						File sshKeyFile = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APM_WORKING_FOLDER,sshKeyFilePath,true);
						String destFile = FileEncryptUtil.decryptFile(sshKeyFile.getAbsolutePath());
						keyID = SSHKeyHandlerUtil.insertSSHKeyAndReturnSSHKeyId(destFile);
						sshKeyMapperInsert = AMConnectionPool.getPreparedStatement(sshKeyMapperInsertQuery);
						sshKeyMapperInsert.setLong(1, keyID);
						sshKeyMapperInsert.setLong(2, scriptMonitorResourceID);
						sshKeyMapperInsert.execute();
						AMLog.debug("AMServicePackFixes16 :: migrateScriptHostSSHKeyFileToDB :: the ssh key migration completed for the script host monitor scriptMonitorResourceID :: "+scriptMonitorResourceID+" sshKeyFilePath : "+sshKeyFilePath);
						continue;

					}

				}
				catch(Exception ex)
				{
					AMLog.debug("AMServicePackFixes16 :: migrateScriptHostSSHKeyFileToDB :: Exception when migrate ssh key resourceid ::"+scriptMonitorResourceID+" sshKeyFilePath : "+sshKeyFilePath);
					ex.printStackTrace();
				}
				finally
				{
					AMConnectionPool.closePreparedStatement(sshKeyMapperInsert);
				}
			}
		}
		catch(Exception e)
		{
			AMLog.debug("AMServicePackFixes16 :: migrateScriptHostSSHKeyFileToDB :: Exception when migrate ssh key for script host");
		}
		finally
		{
			AMConnectionPool.closeResultSet(queryResultForScript);
		}
	}

	public static void migrateConfMonitorsSSHKeyFileToDB()
	{
		ResultSet queryResultForConfMonitor = null;
		long monitorResourceID = 0;
		try
		{
			String monitorTypeIDQuery = "SELECT TYPEID FROM AM_MONITOR_TYPES WHERE TYPENAME IN ('Ceph Storage','KVM','OpenShift','Istio','Kubernetes','SiebelEnterpriseServer');";			
			ArrayList<String> monitorTypeIDs = DBQueryUtil.getRowsForSingleLongColumn(AMConnectionPool.getPreparedStatement(monitorTypeIDQuery));
			String sshKeyFilePath = null;
			for(String id : monitorTypeIDs)
			{
				// Parsing the ID as a long puts only digits into the table name. A non-numeric ID
				// throws to the outer catch and stops all remaining types.
				String columnNme = DBQueryUtil.getStringResponseForQuery("select column_name from information_schema.columns WHERE table_name='am_args_"+Long.parseLong(id)+"' AND column_name like 'user%'");
				columnNme = AMSecurityUtil.matchTableNamePattern(columnNme);
				// A type whose args table has no user column matching the pattern is skipped
				// instead of failing the whole loop.
				if(columnNme == null)
				{
					AMLog.debug("AMServicePackFixes16 :: migrateConfMonitorsSSHKeyFileToDB :: the column not found for monitorTypeID : "+id);
					continue;
				}
				// The column names are quoted because they are mixed case, and unquoted names
				// would be folded. Resources already in AM_SSHKEY_MAPPER are left out, so a rerun
				// only picks up unmigrated ones.
				String queryToGetHostList = "SELECT RESOURCEID,\"HostName\" AS HOSTNAME,\""+columnNme+"\" AS USERNAME FROM AM_ARGS_"+Long.parseLong(id)+" WHERE MODE='SSH' AND (\"sshPKAuth\"='Yes' OR \"sshPKAuth\"='True') AND RESOURCEID NOT IN(SELECT RESOURCEID FROM AM_SSHKEY_MAPPER)";
				queryResultForConfMonitor = AMConnectionPool.executeQueryStmt(queryToGetHostList);
				while(queryResultForConfMonitor.next())
				{
					// These reads are outside the per-row try, so an SQL error here ends the
					// migration for all remaining types.
					monitorResourceID = queryResultForConfMonitor.getLong("RESOURCEID");
					String host = queryResultForConfMonitor.getString("HOSTNAME");
					String userName = queryResultForConfMonitor.getString("USERNAME");
					try
					{						
						sshKeyFilePath = checkSSSHkeyFile(host,userName);
						if(sshKeyFilePath != null)
						{
							File sshKeyFile = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APM_WORKING_FOLDER,sshKeyFilePath,true);
							String destFile = FileEncryptUtil.decryptFile(sshKeyFile.getAbsolutePath());
							SSHKeyHandlerUtil.insertSSHkeyForResource(monitorResourceID,destFile);
							AMLog.debug("AMServicePackFixes16 :: migrateConfMonitorsSSHKeyFileToDB :: the ssh key migration completed for the conf monitor monitorResourceID :: "+monitorResourceID+" sshKeyFilePath : "+sshKeyFilePath);
							continue;

						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
						AMLog.debug("AMServicePackFixes16 :: migrateConfMonitorsSSHKeyFileToDB :: Exception when migrate ssh key for conf monitor hostname :: "+host+" ResourceID :: "+monitorResourceID+" sshKeyFilePath : "+sshKeyFilePath);
					}
				}
				// Each type's result set is closed before the variable is reused. The finally
				// block covers a failure partway through a type.
				AMConnectionPool.closeResultSet(queryResultForConfMonitor);
			}	
		}
		catch(Exception e)
		{
			AMLog.debug("AMServicePackFixes16 :: migrateConfMonitorsSSHKeyFileToDB :: Exception when migrate ssh key for conf monitor");
		}
		finally
		{
			AMConnectionPool.closeResultSet(queryResultForConfMonitor);
		}
	}

	/**
	 * Returns the first existing key file path, or null. Candidates are tried in this order: the
	 * host as given, its resolved IP, the hostname resolved back from that IP, and finally the
	 * last name with the dot before "$$" toggled. For example, host "web01" and user "root" give
	 * <rootdir>/adventnet_ssh_privateKey_file.txt_web01$$root.
	 */
	private static String checkSSSHkeyFile(String host,String userName)
	{
		userName = "$$"+userName;
		String filePath = System.getProperty("webnms.rootdir",".")+File.separator+"adventnet_ssh_privateKey_file.txt_";
		String sshKeyFile = filePath+host+userName;
		AMLog.debug("AMServicePackFixes16 :: checkSSSHkeyFile :: searching ssh key file ===> Hostname :: "+host+" userName :: "+userName);
		if(!(new File(sshKeyFile).exists()))
		{
			try
			{
				// A failed lookup leaves host unchanged, so the next candidate just repeats the
				// previous name.
				host = FileDirUtil.getIpFromHostName(host);

			}
			catch(Exception e)
			{
				//Do nothing
			}
			sshKeyFile = filePath+host+userName;
			if(!(new File(sshKeyFile).exists()))

			{
				try
				{
					host = FileDirUtil.getHostnameFromIp(host);

				}
				catch(Exception e)
				{
					//Do nothing
				}
				sshKeyFile = filePath+host+userName;
				if((new File(sshKeyFile).exists()))
				{
					AMLog.debug("AMServicePackFixes16 :: checkSSSHkeyFile :: ssh key file found  ===> :: "+host+" sshKeyFile :: "+sshKeyFile);
					return sshKeyFile;
				}
				else
				{
					// The dot toggle is applied only to the last candidate: "web01.$$root" becomes
					// "web01$$root", and "web01$$root" becomes "web01.$$root".
					if(sshKeyFile.indexOf(".$$")!=-1)
					{
						sshKeyFile = sshKeyFile.replace(".$$","$$");
					}
					else
					{
						sshKeyFile = sshKeyFile.replace("$$",".$$");
					}
					if((new File(sshKeyFile).exists()))
					{
						AMLog.debug("AMServicePackFixes16 :: checkSSSHkeyFile :: ssh key file found  ===> :: "+host+" sshKeyFile :: "+sshKeyFile);
						return sshKeyFile;
					}
					else
					{
						AMLog.debug("AMServicePackFixes16 :: checkSSSHkeyFile :: the ssh key file not  for found hostname :: "+host+" sshKeyFile :: "+sshKeyFile);
						return null;
					}
				}
			}
		}
		AMLog.debug("AMServicePackFixes16 :: checkSSSHkeyFile :: ssh key file found  ===> :: "+host+" sshKeyFile :: "+sshKeyFile);
		return sshKeyFile;
	}


	/**
	 * The message is built as message::exceptionMessage::frames, listed from the outermost frame
	 * inward. The loop stops after 11 frames, so with 15 frames only indices 14 down to 4 are
	 * sent.
	 */
	private void metrackCustomFieldsMigration(String message, Exception e)
	{
		try
		{
			int counter = 0;
			StackTraceElement[] element = e.getStackTrace();
			StringBuilder traceMessage = new StringBuilder();
			traceMessage.append(message).append("::").append(e.getMessage()).append("::");
			for (int i = element.length - 1; i >= 0; i--)
			{
				traceMessage.append(element[i]);
				traceMessage.append(",");
				counter++;
				if(counter>10)
				{
					break;
				}
			}
			// This length is never 0, because "::" is always appended. deleteCharAt drops the
			// trailing comma, or the last ':' when the trace has no frames.
			if(traceMessage.length()>0)
			{
				traceMessage.deleteCharAt(traceMessage.length() - 1);
				TrackerErrorUtil.insertorUpdateErrorLogDetails(traceMessage.toString(), "CustomFields");
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			TrackerErrorUtil.insertorUpdateErrorLogDetails("Custom Fields METracking Failed for::"+message+"::"+e.getMessage(), "CUSTOM FIELDS");
		}
	}

	private static void updateCollectDataActiveColumnInAdmin()
	{
		try
		{
			// The global config flag limits this to one run on the admin server. The flag is
			// inserted only after the UPDATE succeeds, so a failure retries on the next call, and
			// the UPDATE can safely repeat.
			if (EnterpriseUtil.isAdminServer() && !DBUtil.getGlobalConfigValueAsBooleanFromDB("am.CollectData.active.updated")) {
				AMConnectionPool.executeUpdateStmt("UPDATE CollectData SET ACTIVE='false' WHERE RESOURCENAME IN (SELECT RESOURCENAME FROM AM_ManagedObject WHERE RESOURCEID>=10000000) AND WEBNMS<>''");
				AMConnectionPool.executeUpdateStmt(
						"INSERT INTO AM_GLOBALCONFIG VALUES('am.CollectData.active.updated','true')");
				AMLog.debug("AMServicePackFixes16 :: updateCollectDataActiveColumnInAdmin() :: updated successfully");
			}
		}
		catch(Exception e){
			AMLog.debug("AMServicePackFixes16 :: updateCollectDataActiveColumnInAdmin() :: update failed");
			e.printStackTrace();
		}
	}

	public void alterLamaTableforNotifications(){
		// The flag is written only after every column and the cleanup interval have been applied.
		// Any exception leaves it unset, so the whole block runs again next time.
		if(!DBUtil.hasGlobalConfigValue("am.lama.columns.notifications.updated")){
			try{

				// Non-PostgreSQL databases get BIT with 0/1 defaults, while PostgreSQL gets BOOL
				// with FALSE/TRUE.
				if(!DBQueryUtil.isPgsql()){
					DBUtil.addColumn("AM_LAMA_DETAILS", "NOTIFYEMPTYPUSH", "BIT", "", " default 0",true);
					DBUtil.addColumn("AM_LAMA_DETAILS", "MAILENABLED", "BIT", "", "  default 1",true);
					DBUtil.addColumn("AM_LAMA_DETAILS", "MAILONALLPOLLS", "BIT", "", " default 1",true);
				}
				else
				{
					DBUtil.addColumn("AM_LAMA_DETAILS", "NOTIFYEMPTYPUSH", "BOOL", "", " default FALSE",true);
					DBUtil.addColumn("AM_LAMA_DETAILS", "MAILENABLED", "BOOL", "", "  default TRUE",true);
					DBUtil.addColumn("AM_LAMA_DETAILS", "MAILONALLPOLLS", "BOOL", "", " default TRUE",true);
				}
				DBUtil.addColumn("AM_LAMA_DETAILS", "APPSTATUS", "SMALLINT", "", " default 0",true);
				DBUtil.addColumn("AM_LAMA_DETAILS", "DBSTATUS", "SMALLINT", "", "  default 0",true);
				DBUtil.addColumn("AM_LAMA_DETAILS", "SERVERSTATUS", "SMALLINT", "", " default 0",true);
				DBUtil.addColumn("AM_LAMA_EXCHANGEDETAILS", "SERVERGROUPNAME", "VARCHAR(255)", "", "",true);
				String query = "Update AM_DataCleanupInfo set Schedule_interval = 4320 where tablename = 'AM_LAMA_DATA_PUSH'";
				AMConnectionPool.executeUpdateStmt(query);
				DBUtil.insertIntoGlobalConfig("am.lama.columns.notifications.updated", "true");
			}catch(Exception e){
				AMLog.debug("AMServicePackFixes16 :: Changing  column types in LAMA tables. Exception occured :: "+e.getMessage());
				e.printStackTrace();
			}
		}

	}


	private void addColumnForScheduleBackupFailureAlert() {
		try{
			if(!DBUtil.hasGlobalConfigValue("am.dbbackup.failure.alert.schema.change")) {
				String booleanColumnType = "BOOL";
				String defaultValueForFailureAlertEnabled = "FALSE";
				// Only MSSQL gets BIT with default 0; every other database gets BOOL with FALSE.
				// Note this keys on MSSQL, while the LAMA change keys on PostgreSQL.
				if(DBQueryUtil.isMssql()) {
					booleanColumnType = "BIT";	 // No I18N
					defaultValueForFailureAlertEnabled = "0";
					}
				DBUtil.addColumn("AM_ScheduleBackupDetails", "FAILUREALERTENABLED", booleanColumnType, "", "DEFAULT "+defaultValueForFailureAlertEnabled);
				DBUtil.addColumn("AM_ScheduleBackupDetails", "ACTIONID", "BIGINT", "", "DEFAULT -1");
				// The flag is set last, so a failed addColumn makes both columns be attempted
				// again on the next call.
				DBUtil.insertIntoGlobalConfig("am.dbbackup.failure.alert.schema.change", "true");
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

}
