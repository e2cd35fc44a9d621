package com.adventnet.appmanager.server.framework;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.PingTestConstants;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Iterator;
import java.util.Vector;
import org.json.JSONArray;
import org.json.JSONObject;

public class AMServicePackFixes14 {

	/**
	 * Runs once, guarded by a global config flag that is written only after every update succeeds.
	 * Any exception leaves the flag unset, so the whole sequence runs again on the next start.
	 */
	private void updateMSSQLClusterDetails(){
		ResultSet rs = null;
		String updateQuery=null;
		try{
			if(!DBUtil.getGlobalConfigValueasBoolean("UPDATE_ATTRIBUTE_LEVEL_FOR_MSSQL_CLUSTER")){
				String selectQuery="select mo.RESOURCEID ,pcm.PARENTID from AM_ManagedObject mo"+
						" inner join AM_PARENTCHILDMAPPER pcm on pcm.CHILDID=mo.RESOURCEID where mo.TYPE='MSSQL_Cluster'";
				rs = AMConnectionPool.executeQueryStmt(selectQuery);
				while(rs.next()){
					if(DBQueryUtil.isMysql()){
						// MySQL rejects an UPDATE whose subquery reads the same table, so the
						// subquery is wrapped in a derived table ("temp"), which MySQL
						// materialises before the update runs. The other branch needs no wrapper.
						updateQuery="update AM_PARENTCHILDMAPPER set AM_PARENTCHILDMAPPER.PARENTID="+rs.getString("RESOURCEID")+
								"  where AM_PARENTCHILDMAPPER.CHILDID in (SELECT * FROM(select mo.RESOURCEID from AM_ManagedObject mo"+
								" inner join AM_PARENTCHILDMAPPER pcm on pcm.CHILDID=mo.RESOURCEID where mo.TYPE in"+
								" ('MSSQL_Cluster_Networks_ROW','MSSQL_Cluster_Nodes_ROW','MSSQL_Cluster_ResourceGroup_ROW','MSSQL_Cluster_Disk_ROW')"+
								" and pcm.PARENTID="+rs.getString("PARENTID")+")temp)";
					}
					else{
						updateQuery="update AM_PARENTCHILDMAPPER set PARENTID="+rs.getString("RESOURCEID")+" where CHILDID in"+
								" (select mo.RESOURCEID from AM_ManagedObject mo inner join AM_PARENTCHILDMAPPER pcm on pcm.CHILDID=mo.RESOURCEID"+
								" where mo.TYPE in ('MSSQL_Cluster_Networks_ROW','MSSQL_Cluster_Nodes_ROW','MSSQL_Cluster_ResourceGroup_ROW','MSSQL_Cluster_Disk_ROW')"+
								" and pcm.PARENTID="+rs.getString("PARENTID")+")";
					}
					AMConnectionPool.executeUpdateStmt(updateQuery);
					// Not filtered by the current cluster row, so every iteration rewrites the
					// same AM_RCAMAPPER rows and the last row read decides PARENTRESOURCEID.
					AMConnectionPool.executeUpdateStmt("Update AM_RCAMAPPER set PARENTRESOURCEID="+rs.getString("RESOURCEID")
							+",PARENT_RESOURCEATTRIBUTEMAPPERID=71001 where CHILD_RESOURCEATTRIBUTEMAPPERID in (71015,71019,71024,71034)");
				}
				AMConnectionPool.executeUpdateStmt("Update AM_ATTRIBUTES_EXT set ATTRIBUTE_LEVEL=3 where ATTRIBUTEID in (71016,71017,71020,71021,71022,71025,"
						+ "71026,71027,71028,71029,71030,71031,71032,71035,71036,71037,71038,71039)");
				AMConnectionPool.executeUpdateStmt("Update AM_ATTRIBUTESDEPENDENCY set PARENTID=71015 where CHILDID=71014");
				AMConnectionPool.executeUpdateStmt("Update AM_ATTRIBUTESDEPENDENCY set PARENTID=71001 where CHILDID=71015");
				AMConnectionPool.executeUpdateStmt("Update AM_ATTRIBUTESDEPENDENCY set PARENTID=71019 where CHILDID=71018");
				AMConnectionPool.executeUpdateStmt("Update AM_ATTRIBUTESDEPENDENCY set PARENTID=71001 where CHILDID=71019");
				AMConnectionPool.executeUpdateStmt("Update AM_ATTRIBUTESDEPENDENCY set PARENTID=71024 where CHILDID=71023");
				AMConnectionPool.executeUpdateStmt("Update AM_ATTRIBUTESDEPENDENCY set PARENTID=71001 where CHILDID=71024");
				AMConnectionPool.executeUpdateStmt("Update AM_ATTRIBUTESDEPENDENCY set PARENTID=71034 where CHILDID=71033");
				AMConnectionPool.executeUpdateStmt("Update AM_ATTRIBUTESDEPENDENCY set PARENTID=71001 where CHILDID=71034");
				// Each pair must run in this order. The first statement of a pair makes the child
				// attribute point at the same resource, and the second re-points the next
				// attribute up to the parent resource with attribute 71001.
				AMConnectionPool.executeUpdateStmt("Update AM_RCAMAPPER set PARENTRESOURCEID=CHILDRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID=71015 where CHILD_RESOURCEATTRIBUTEMAPPERID=71014");
				// Reads AM_PARENTCHILDMAPPER after the loop has re-pointed the row children to
				// their cluster resource, so these rows resolve to the cluster. The scalar
				// subquery must return at most one PARENTID per child or the statement fails.
				AMConnectionPool.executeUpdateStmt("Update AM_RCAMAPPER set PARENTRESOURCEID=(select PARENTID from AM_PARENTCHILDMAPPER where CHILDID=CHILDRESOURCEID),PARENT_RESOURCEATTRIBUTEMAPPERID=71001 where CHILD_RESOURCEATTRIBUTEMAPPERID=71015");
				AMConnectionPool.executeUpdateStmt("Update AM_RCAMAPPER set PARENTRESOURCEID=CHILDRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID=71019 where CHILD_RESOURCEATTRIBUTEMAPPERID=71018");
				AMConnectionPool.executeUpdateStmt("Update AM_RCAMAPPER set PARENTRESOURCEID=(select PARENTID from AM_PARENTCHILDMAPPER where CHILDID=CHILDRESOURCEID),PARENT_RESOURCEATTRIBUTEMAPPERID=71001 where CHILD_RESOURCEATTRIBUTEMAPPERID=71019");
				AMConnectionPool.executeUpdateStmt("Update AM_RCAMAPPER set PARENTRESOURCEID=CHILDRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID=71024 where CHILD_RESOURCEATTRIBUTEMAPPERID=71023");
				AMConnectionPool.executeUpdateStmt("Update AM_RCAMAPPER set PARENTRESOURCEID=(select PARENTID from AM_PARENTCHILDMAPPER where CHILDID=CHILDRESOURCEID),PARENT_RESOURCEATTRIBUTEMAPPERID=71001 where CHILD_RESOURCEATTRIBUTEMAPPERID=71024");
				AMConnectionPool.executeUpdateStmt("Update AM_RCAMAPPER set PARENTRESOURCEID=CHILDRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID=71034 where CHILD_RESOURCEATTRIBUTEMAPPERID=71033");
				AMConnectionPool.executeUpdateStmt("Update AM_RCAMAPPER set PARENTRESOURCEID=(select PARENTID from AM_PARENTCHILDMAPPER where CHILDID=CHILDRESOURCEID),PARENT_RESOURCEATTRIBUTEMAPPERID=71001 where CHILD_RESOURCEATTRIBUTEMAPPERID=71034");
				DBUtil.insertOrUpdateGlobalConfigValue("UPDATE_ATTRIBUTE_LEVEL_FOR_MSSQL_CLUSTER", "true");
			}
		}
		catch (Exception exp) {
			exp.printStackTrace();
			AMLog.debug("AMServicePackFixes14 :: updatePrimaryKeyCustomMaintenance() :: Error updating MSSQL CLuster details due to error: "+exp.getMessage());
		}
		finally{
			AMConnectionPool.closeResultSet(rs);
		}
	}

	private void alterTrapNameColumnLength() {
		if (!DBUtil.hasGlobalConfigValue("am.trap.trapname.length")) {
			try {
				if (DBQueryUtil.isMssql()) {
					// SQL Server cannot alter a column that belongs to the primary key, so the key
					// is dropped first and re-created on TRAPID, TRAPNAME afterwards.
					DBQueryUtil.dropPrimayKeyConstraint("AM_TRAPLISTENERCONFIG");
					AMConnectionPool.executeUpdateStmt("ALTER TABLE AM_TRAPLISTENERCONFIG ALTER COLUMN TRAPNAME VARCHAR(255)");
					DBQueryUtil.addPrimaryKeyConstraint("AM_TRAPLISTENERCONFIG", "TRAPID, TRAPNAME");
				} else if (DBQueryUtil.isPgsql()) {
					AMConnectionPool.executeUpdateStmt("ALTER TABLE AM_TRAPLISTENERCONFIG ALTER COLUMN TRAPNAME TYPE VARCHAR(255)");
				} else if (DBQueryUtil.isMysql()) {
					AMConnectionPool.executeUpdateStmt("ALTER TABLE AM_TRAPLISTENERCONFIG MODIFY TRAPNAME VARCHAR(255)");
				}
				// Reached for any database type, including ones with no branch above, so the flag
				// is set even where no ALTER ran.
				DBUtil.insertIntoGlobalConfig("am.trap.trapname.length", "true");
				AMLog.debug("AMServicePackFixes14 :: alterTrapNameColumnLength() - AM_TrapListenerConfig : trapName length increased to 255");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void addColumnFreeSizeToSybaseDatabaseDetailsTable() {
		try{
			if(!DBUtil.isColumnExists("AM_SYBASEDATABASEDETAILS", "FREESIZE")) {
				DBUtil.addColumn("AM_SYBASEDATABASEDETAILS", "FREESIZE", "FLOAT(53)", null, "NOT NULL DEFAULT -1", false);
				if(DBQueryUtil.isMssql()){
					// Existing rows get -1 explicitly on SQL Server, the same value new rows take
					// from the column default.
					String updateQuery = "update AM_SYBASEDATABASEDETAILS set FREESIZE='-1'";
					AMConnectionPool.executeUpdateStmt(updateQuery);
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("AMServicePackFixes14 :: addColumnFreeSizeToSybaseDatabaseDetailsTable :: Exception occurred :: " + e.getMessage());
		}
	}

	private void insertKeyForServersPingRetry(){
		try{
			// Inserts only when the key is absent, so a value already stored is kept.
			if(!DBUtil.hasServerConfigValue("am.servers.ping.retry.count")){
				DBUtil.insertIntoServerConfig("am.servers.ping.retry.count", "2", 0);		
			}
		}catch(Exception e){
			AMLog.debug("AMervicePackFixes14 :: insertKeyForServersPingRetry() :: Exception occurred="+e.getMessage());
			e.printStackTrace();
		}
	}

	private void changeAM_URLHeadersColumn() {
		// The key is specific to this change. Once it is recorded the column type is never altered
		// again, even if the ALTER had no branch for the database in use.
		if(!DBUtil.hasGlobalConfigValue("am.url.columns.updated.v14600")) {
			try {
				if (DBQueryUtil.isMysql()) {
					AMConnectionPool.executeUpdateStmt("ALTER TABLE AM_URL MODIFY HEADERS TEXT CHARACTER SET UTF8");
				}
				else if (DBQueryUtil.isMssql()){
					AMConnectionPool.executeUpdateStmt("ALTER TABLE AM_URL ALTER COLUMN HEADERS NVARCHAR(MAX)");
				}
				else if (DBQueryUtil.isPgsql()){
					AMConnectionPool.executeUpdateStmt("ALTER TABLE AM_URL ALTER COLUMN HEADERS TYPE TEXT");
				}
				DBUtil.insertIntoGlobalConfig("am.url.columns.updated.v14600", "true");
			} catch (Exception e) {
				AMLog.debug("AMServicePackFixes14 :: Changing type of HEADERS column in  AM_URL table. Exception occured :: "+e.getMessage());
				e.printStackTrace();
			}
		}
	}

	public void updateTimeoutValuesForOracleMonitors(){
		if(!DBUtil.hasGlobalConfigValue("oracle.socketandquerytimeout.updatekey")){
			try{
				int typeID=Integer.parseInt(Constants.getTypeId("ORACLE-DB-server"));
				// When the type is not found, no rows are updated, but the flag is still recorded
				// so this check does not repeat.
				if(typeID!=-1){
					// With socketTimeOut 15 this gives 5*(4*15) = 300, the same value as the
					// fallback used when socketTimeOut is not positive.
					int socketTimeout = Constants.socketTimeOut > 0 ? (5 * (4 * Constants.socketTimeOut)) : 300;
					// A non-numeric stored value throws NumberFormatException. The flag is then
					// not written and the update is retried on the next run.
					int queryTimeout = DBUtil.hasServerConfigValue("am.query.timeout") ? Integer.parseInt(DBUtil.getServerConfigValue("am.query.timeout")) : 60;
					// Has no WHERE clause, so every Oracle monitor row is overwritten with the
					// same two values.
					String updateQuery = "UPDATE AM_ARGS_"+typeID+" SET "+DBQueryUtil.escapeDBColumn("oracleSocketTimeout")+"="+socketTimeout+", "+DBQueryUtil.escapeDBColumn("oracleQueryTimeout")+"="+queryTimeout;
					AMConnectionPool.executeUpdateStmt(updateQuery);
				}
				DBUtil.insertIntoGlobalConfig("oracle.socketandquerytimeout.updatekey", "true");;
			}catch(Exception e){
				AMLog.debug("AMervicePackFixes14 :: updateTimeoutValuesForOracleMonitors() :: Exception occurred="+e.getMessage());
				e.printStackTrace();
			}
		}
	}

	private void removeKeyForServersPingRetry(){
		try{
			if(DBUtil.hasServerConfigValue("am.servers.ping.retry.count")){
				DBUtil.deleteServerConfigValue("am.servers.ping.retry.count");		
			}
		}catch(Exception e){
			AMLog.debug("AMervicePackFixes14 :: removeKeyForServersPingRetry() :: Exception occurred="+e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Moves the setting from global to server config. With neither key, existing installs
	 * (DBINITIALISED present) get "false" and fresh installs get "true". With only the global key,
	 * its value is copied and the global key is removed. With both keys, only the global key is
	 * removed, and with only the server key nothing changes.
	 */
	private void insertKeyToShowPingResponseinAvailRCA(){
		try {
			if(!DBUtil.hasGlobalConfigValue("am.server.availability.RCA.pingresponse") && !DBUtil.hasServerConfigValue("am.server.availability.RCA.pingresponse")){
				String isFreshInstallation="true";
				if(DBUtil.hasGlobalConfigValue("DBINITIALISED")){
					isFreshInstallation="false";
				}
				DBUtil.insertOrUpdateServerConfigValue("am.server.availability.RCA.pingresponse", isFreshInstallation,7);
				// Updates the in-memory flag so the running process matches the stored value
				// without a reload.
				PingTestConstants.ping_Response_RCA_Server_Enabled=Boolean.valueOf(isFreshInstallation);
			}else if(DBUtil.hasGlobalConfigValue("am.server.availability.RCA.pingresponse") && !DBUtil.hasServerConfigValue("am.server.availability.RCA.pingresponse")){
				if(DBUtil.getGlobalConfigValueasBoolean("am.server.availability.RCA.pingresponse")){
					DBUtil.insertOrUpdateServerConfigValue("am.server.availability.RCA.pingresponse", "true",7);
					PingTestConstants.ping_Response_RCA_Server_Enabled=true;
				}else{
					DBUtil.insertOrUpdateServerConfigValue("am.server.availability.RCA.pingresponse", "false",7);
					PingTestConstants.ping_Response_RCA_Server_Enabled=false;
				}
				DBUtil.deleteGlobalConfigValue("am.server.availability.RCA.pingresponse");
			}
			else if(DBUtil.hasGlobalConfigValue("am.server.availability.RCA.pingresponse")){
				DBUtil.deleteGlobalConfigValue("am.server.availability.RCA.pingresponse");
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}	
	}

	private void updateAmazonServicesWithSQSService(){
		DBUtil.updateARGSColumnValue("Amazon", "AmazonServices", "SQS", "am.aws.update.amazonservices.sqs");
	}

	private void addDefaultSSLForDB2() {
		String query = null;
		long resourceId = 1;
		// Read before the flag check, so this query runs on every call.
		Vector<String> resIDs = DBUtil.getResIdsOfGivenResTypes("DB2-server");
		Iterator eachResID = resIDs.iterator();

		try {
			if (!DBUtil.getGlobalConfigValueasBoolean("DB2_DEFAULT_SSL_ADDED")) {
				while (eachResID.hasNext()) {
					// If an insert throws, the outer catch skips the credential update and the
					// flag, so the method runs again on the next call.
					query = "INSERT INTO AM_RESOURCECONFIG_EXT (RESOURCEID, SSLENCRYPTION) values (" + eachResID.next() + ",'false')";
					AMConnectionPool.executeUpdateStmt(query);
				}

				query = "select cd.CREDENTIALID, cd.CREDENTIALVALUES, cr.RESOURCEID from CREDENTIALDETAILS cd join CREDENTIALMANAGER cm on cd.CREDENTIALID = cm.CREDENTIALID left join CREDENTIALTORESOURCEMAPPING cr on cm.CREDENTIALID = cr.CREDENTIALID where cm.TYPE='DB2:50000'";

				ResultSet rs = null;
				PreparedStatement ps = null;
				try {
					rs = AMConnectionPool.executeQueryStmt(query);
					while (rs.next()) {
						
						int credId = rs.getInt(1);
						String jsonString = rs.getString(2);
						
						boolean encryptionStatus = false;
						JSONArray credential = new JSONArray(jsonString);
						JSONObject sslCredObject = null;
						
						int size = credential.length();
						for (int i = 0; i < size; i++) 
						{
							JSONObject objectInArray = credential.getJSONObject(i);
							String rowName = objectInArray.getString("rowName");
							// Stops at an existing useSSL entry, so a second run never appends a
							// duplicate. An entry without "rowName" throws and ends the loop for
							// all remaining credentials.
							if("useSSL".equals(rowName)) {
								encryptionStatus = true;
								break;
							}
						}
						
						if(!encryptionStatus) {
							sslCredObject = new JSONObject();
							sslCredObject.put("rowType", "checkbox");
							sslCredObject.put("rowID", "useSSL");
							sslCredObject.put("argsToHide", "");
							sslCredObject.put("width", "25%");
							sslCredObject.put("rowDisplayName", "am.webclient.hostdiscovery.ssl");
							sslCredObject.put("display", "display:table-row");
							sslCredObject.put("rowName", "useSSL");
							sslCredObject.put("argsToShow", "");
							sslCredObject.put("checked", "");
							
							// Putting at index length() appends the entry to the end of the array.
							credential.put(credential.length(), sslCredObject);
							
							ps = AMConnectionPool.getPreparedStatement("UPDATE CREDENTIALDETAILS set CREDENTIALVALUES"
									+ " = ? where CREDENTIALID" + " = " + credId);
							ps.setString(1, credential.toString());
							ps.executeUpdate();
						}
						
					}
				} catch (Exception e) {
					e.printStackTrace();
					AMLog.debug("AMServicePackFixes14 :: addDefaultSSLForDB2 :: Exception occurred while upadting credentialdetails:: "+e.getMessage());
				} finally {
					AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
				}
				// Written even if the credential update failed, because the inner catch swallows
				// that exception.
				DBUtil.insertIntoGlobalConfig("DB2_DEFAULT_SSL_ADDED", "true");
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("AMServicePackFixes14 :: addDefaultSSLForDB2 :: Exception occurred :: " + e.getMessage());
		}
	}

	/**
	 * For each Script Monitor or user-created type (AMCREATED='NO'), adds a dependency from the
	 * type's health attribute to 2204, plus an RCA row where the resource is both parent and
	 * child.
	 */
	public static void errorAttributeDependency() {
		if (!DBUtil.hasGlobalConfigValue("am.script.monitor.error.attribute.added")) {
			PreparedStatement ps = null;
			PreparedStatement ps1 = null;
			ResultSet rs = null;
			try {
				String Query = "select RESOURCEID,TYPE from AM_ManagedObject where TYPE = 'Script Monitor' or TYPE in (select TYPENAME from AM_MONITOR_TYPES where AMCREATED='NO')";
				rs = AMConnectionPool.executeQueryStmt(Query);
				String attributesdependency = "insert into AM_ATTRIBUTESDEPENDENCY VALUES (?,?)";
				ps = AMConnectionPool.getPreparedStatement(attributesdependency);
				String rcamapperEntry = "insert into AM_RCAMAPPER values (?,?,?,?)";
				ps1 = AMConnectionPool.getPreparedStatement(rcamapperEntry);
				while (rs.next()) {
					Long resourceid = rs.getLong("RESOURCEID");
					String type = rs.getString("TYPE");
					String healthid = AMAttributesCache.getHealthId(type);
					// A type with no cached health id makes parseLong throw. That aborts both
					// batches, and the flag stays unset.
					ps.setLong(1, Long.parseLong(healthid));
					ps.setLong(2, 2204);
					ps.addBatch();
					ps1.setLong(1, resourceid);
					ps1.setLong(2, Long.parseLong(healthid));
					ps1.setLong(3, resourceid);
					ps1.setLong(4, 2204);
					ps1.addBatch();
				}
				// The two batches run in separate try blocks, so a failure in one still lets the
				// other execute. The flag is recorded either way.
				try {
					ps.executeBatch();
				} catch(Exception e) {
					e.printStackTrace();
					AMLog.debug("AMServicePackFixes14 :: In errorAttributeDependency. Exception occured  while executing dependency query:: "+e.getMessage());
				}
				try {
					ps1.executeBatch();
				} catch(Exception e) {
					e.printStackTrace();
					AMLog.debug("AMServicePackFixes14 :: In errorAttributeDependency. Exception occured  while executing RCA query:: "+e.getMessage());
				}
				DBUtil.insertIntoGlobalConfig("am.script.monitor.error.attribute.added", "true");
			} catch (Exception e) {
				e.printStackTrace();
				AMLog.debug("AMServicePackFixes14 :: In errorAttributeDependency. Exception occured :: "+e.getMessage());
			} finally {
				AMConnectionPool.closeResultSet(rs);
				AMConnectionPool.closePreparedStatement(ps);
				AMConnectionPool.closePreparedStatement(ps1);
			}
		}
	}
	
	public static void addColumnSortByInMypageWidgetTable(){
		try {
			if(!DBUtil.isColumnExists("AM_MYPAGE_WIDGETS","SORTBY")){
				DBUtil.addColumn("AM_MYPAGE_WIDGETS", "SORTBY", "BIGINT", "", "DEFAULT 0 NOT NULL", true);
				if(DBQueryUtil.isMssql()){
					// Gives existing SQL Server rows the same 0 that the column default gives new
					// rows.
					String updateQuery = "update AM_MYPAGE_WIDGETS set SORTBY=0";
					AMConnectionPool.executeUpdateStmt(updateQuery);
				}
			}
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes14 :: addColumnSortByInMypageWidgetTable : Exception "+ e.getMessage());
			e.printStackTrace();
		}
	}

}
