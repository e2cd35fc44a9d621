package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.me.helpdesk.object.TicketSettings;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One-time database and configuration migration routines for the service pack
 * fixes, covering logshipping columns, stray datastores, IIS preconfigured tables,
 * ignored networks, ticket settings, polling intervals, report periods and
 * SQL monitor driver types.
 */
public class AMServicePackFixes15 {

	/**
	 * Adds SECONDARYSERVER and rebuilds the primary key to include it, so that rows differing only
	 * by secondary server can coexist.
	 */
	private void addColumnForLogshippingSecondaryServerTable(){
    	try {
    		if(!DBUtil.hasGlobalConfigValue("am.mssql.logshipping.secondaryserver.column.added")){
    			if(!DBUtil.isColumnExists("AM_MSSQL_LOGSHIPPING_SECONDARYSERVER","SECONDARYSERVER")){
    				// The column is NOT NULL with an empty default so that existing rows get a
    				// value, which they need to be part of the new key.
    				DBUtil.addColumn("AM_MSSQL_LOGSHIPPING_SECONDARYSERVER","SECONDARYSERVER", "VARCHAR", "128", "NOT NULL DEFAULT ''");
    				// The old key is dropped first; the new one cannot be added while the old one
    				// exists.
    				DBQueryUtil.dropPrimayKeyConstraint("AM_MSSQL_LOGSHIPPING_SECONDARYSERVER");
    				DBQueryUtil.addPrimaryKeyConstraint("AM_MSSQL_LOGSHIPPING_SECONDARYSERVER", "RESOURCEID,SECONDARYSERVER,DBNAME,COLLECTIONTIME");
    			}
    			// The flag is set even when the column already existed, so later runs skip the
    			// lookup.
    			DBUtil.insertIntoGlobalConfig("am.mssql.logshipping.secondaryserver.column.added", "true");
    		}
		} catch (Exception e){
			AMLog.debug("AMServicePackFixes14 :: addCoulumnForLogshippingSecondaryServerTable() :: Exception occurred while adding SECONDARYSERVER column in AM_MSSQL_LOGSHIPPING_SECONDARYSERVER table. Error message is : "+e.getMessage());
			e.printStackTrace();
		}
    }

    /**
     * Runs once per installation and never on the admin server. Datastore rows named "-1" are
     * always deleted. Other names are reduced to their last path segment, and a repeated segment
     * marks a duplicate to delete.
     */
    public void deleteStrayDatastores() {
        PreparedStatement ps = null;
        ResultSet rs = null;
        HashMap<String, Long> entireDSList = new HashMap<String, Long>();
        Vector<String> resourceids = new Vector<String>();
        try {
            if (!DBUtil.hasGlobalConfigValue("am.vmware.datastore.migration.key") && !EnterpriseUtil.isAdminServer()) {
                rs = AMConnectionPool
                        .executeQueryStmt("SELECT RESOURCEID,RESOURCENAME FROM AM_ManagedObject WHERE TYPE='VMWare ESX/ESXi_DataStore Details_ROW'");
                String resourcename = null;
                long resourceid = 0;
                while (rs.next()) {
                    resourcename = rs.getString("RESOURCENAME");
                    if (resourcename.equalsIgnoreCase("-1")) {
                        resourceids.add(String.valueOf(rs.getLong("RESOURCEID")));
                        continue;
                    }
                    // A trailing slash is dropped first so the segment taken below is not empty.
                    // For example, "dc/ds1/" becomes "dc/ds1" and then "/ds1". The leading slash
                    // is kept, and a name without any slash is used unchanged. An empty name makes
                    // charAt throw, which ends the run before the migration key is written.
                    if (resourcename.charAt(resourcename.length() - 1) == '/') {
                        resourcename = resourcename.substring(0, resourcename.length() - 1);
                    }
                    if (resourcename.indexOf('/') != -1) {
                        resourcename = resourcename.substring(resourcename.lastIndexOf('/'));
                    }
                    // On a repeat, the lower of this row's id and the id first recorded for the
                    // name is queued for deletion. The map keeps the first recorded id.
                    if (entireDSList.containsKey(resourcename)) {
                        resourceid = Math.min(rs.getLong("RESOURCEID"), entireDSList.get(resourcename));
                        resourceids.add(String.valueOf(resourceid));
                    } else {
                        entireDSList.put(resourcename, rs.getLong("RESOURCEID"));
                    }
                }
                // The names are read by resource id before the objects are deleted, because the
                // mapping cleanup below matches DS_UUID against these names.
                ArrayList<String> actualDSResName = DBUtil.getValueofColumnFromMOTable(resourceids, "RESOURCENAME");
                DataCollectionControllerUtil.deleteMO("000", resourceids, false);
                AMLog.debug("Datastores which are going to delete -- " + actualDSResName);
                // Skipped when nothing was queued, so no IN list is built without placeholders.
                if (actualDSResName.size() > 0) {
                    ps = AMConnectionPool.getPreparedStatement(
                            "DELETE FROM " + "AM_DATASTORE_RESOURCE_MAPPING WHERE DS_UUID" + DBQueryUtil.getInPreparedStmt(actualDSResName.size()));
                    for (int i = 0; i < actualDSResName.size(); i++) {
                        ps.setString(i + 1, actualDSResName.get(i));
                    }
                    AMConnectionPool.executeUpdateStmt(ps);
                }
                // Written only after every step succeeds. Any exception leaves the key unset, so
                // the whole check runs again next time.
                DBUtil.insertIntoGlobalConfig("am.vmware.datastore.migration.key", "true");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }
    
    /**
     * Drops only the IIS tables that exist, but always removes their cleanup entries.
     */
    private void dropIISPreConfTablesDuringCONFMigration() {
		ArrayList<String> todelete = new ArrayList<>();
		try {
			if (!DBUtil.getGlobalConfigValueasBoolean("am.iis.preconf.tables.removed.15110")) {
				if (DBUtil.isTableExists("AM_IIS_USERS_DATA")) {
					todelete.add("drop table AM_IIS_USERS_DATA");
				}
				if (DBUtil.isTableExists("AM_IIS_TRAFFIC_DATA")) {
					todelete.add("drop table AM_IIS_TRAFFIC_DATA");
				}
				if (DBUtil.isTableExists("AM_IIS_APPLICATIONPOOL_DATA")) {
					todelete.add("drop table AM_IIS_APPLICATIONPOOL_DATA");
				}

				todelete.add("delete from AM_DataCleanupInfo where TABLENAME in ('AM_IIS_USERS_DATA','AM_IIS_TRAFFIC_DATA','AM_IIS_APPLICATIONPOOL_DATA')");
				try {
					AMBatchStmtExecutor.executeBatch(todelete);
				} catch (Exception exe) {
					exe.printStackTrace();
					AMLog.debug(
							"AMServicePackFixes15::dropIISPreConfTablesDuringCONFMigration] Error while running batch statement to remove the IIS tables="
									+ todelete + "::Exception=" + exe.getMessage());
				} finally {
					// Written in finally, so a failed batch is still not retried on a later run.
					DBUtil.insertIntoGlobalConfig("am.iis.preconf.tables.removed.15110", "true");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug(
					"AMServicePackFixes15::dropIISPreConfTablesDuringCONFMigration] Error while removing IIS tables="
							+ todelete + "::Exception=" + e.getMessage());
		}
	}
   
    
   /**
    * Added only when absent, so an existing ignore list is kept.
    */
   private void insertKeyForIgnoreNetworks() {
        if (!DBUtil.hasServerConfigValue("am.networks.ignore")) {
            try {
                DBUtil.insertIntoServerConfig("am.networks.ignore", "", 0x04, true, 0x20, false, "ALL");
            } catch (Exception e) {
                AMLog.debug("AMServicePackFixes13 :: insertKeyForIgnoreNetworks() :: Exception occurred=" + e.getMessage());
                e.printStackTrace();
            }
        }
    }
   
   /**
    * Each old global flag becomes a row in AM_HD_SETTINGS with TYPE 2 and ID 14, 15 or 16. The
    * flag is deleted only after its insert succeeds, so a failed insert is tried again on the next
    * run.
    */
   private void updateTicketSettings() {
        PreparedStatement ps = null;
        if(DBUtil.getGlobalConfigValueasBoolean("am.cmdb.resolvedStateStatusCheck")) {
            try {
                ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_HD_SETTINGS (TYPE,ID,VALUE) VALUES(?, ?, ?)");
                ps.setShort(1,new Integer(2).shortValue());
                ps.setShort(2,new Integer(14).shortValue());
                ps.setString(3,TicketSettings.ReOpenTicketPolicy.NEW_TICKET.toString());
                AMConnectionPool.executeUpdateStmt(ps);
                DBUtil.deleteGlobalConfigValue("am.cmdb.resolvedStateStatusCheck");
            }
            catch (Exception e) {
            	e.printStackTrace();
                AMLog.debug("AMServicePackFixes14 | Exception thrown while updating ticket settings for HelpDeskIntegration due to "+e.getMessage());
            }finally{
            	AMConnectionPool.closePreparedStatement(ps);
            }
        }
        if(DBUtil.getGlobalConfigValueasBoolean("HelpDesk.updateNotes.deleteOperation")) {
        	try {
                ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_HD_SETTINGS (TYPE,ID,VALUE) VALUES(?, ?, ?)");
                ps.setShort(1,new Integer(2).shortValue());
                ps.setShort(2,new Integer(15).shortValue());
                ps.setString(3,TicketSettings.CloseTicketPolicy.UPDATE_NOTES.toString());
                AMConnectionPool.executeUpdateStmt(ps);
                DBUtil.deleteGlobalConfigValue("HelpDesk.updateNotes.deleteOperation");
            }
            catch (Exception e) {
            	e.printStackTrace();
                AMLog.debug("AMServicePackFixes14 | Exception thrown while updating ticket settings for HelpDeskIntegration due to "+e.getMessage());
            }finally{
            	AMConnectionPool.closePreparedStatement(ps);
            }
        }
        if(DBUtil.getGlobalConfigValueasBoolean("am.cmdb.updateNotesIfNotClosed")) {
            try {
                ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_HD_SETTINGS (TYPE,ID,VALUE) VALUES(?, ?, ?)");
                ps.setShort(1,new Integer(2).shortValue());
                ps.setShort(2,new Integer(16).shortValue());
                ps.setString(3,TicketSettings.AlarmAfterClearTicketPolicy.UPDATE_NOTES.toString());
                AMConnectionPool.executeUpdateStmt(ps);
                DBUtil.deleteGlobalConfigValue("am.cmdb.updateNotesIfNotClosed");
            }
            catch (Exception e) {
            	e.printStackTrace();
                AMLog.debug("AMServicePackFixes14 | Exception thrown while updating ticket settings for HelpDeskIntegration due to "+e.getMessage());
            }finally{
            	AMConnectionPool.closePreparedStatement(ps);
            }
        }
   }
      
   /**
    * Sets the default of 5 only when no value exists yet, so a configured interval is kept.
    */
   private void insertKeyForDefaultPollingInterval() {
        if (!DBUtil.hasGlobalConfigValue("am.default.pollinterval")) {
            try {
                DBUtil.insertIntoGlobalConfig("am.default.pollinterval", "5");
            } catch (Exception e) {
                AMLog.debug("AMServicePackFixes15 :: insertKeyForDefaultPollingInterval() :: Exception occurred=" + e.getMessage());
                e.printStackTrace();
            }
        }
    }
   
   /**
    * The order of these updates matters. The first one resets the listed widget types to -1. The
    * next two give types 1, 2, 3 the period 20 and types 105, 106, 202, 203 the period 24, but
    * only where the period is still -1. Any other value those types already have is kept.
    */
   private void updateReportPeriodColumn() {
        try {
            if (!DBUtil.hasGlobalConfigValue("UPDATE_REPORT_PERIOD")) {
                AMConnectionPool.executeUpdateStmt("UPDATE AM_MYPAGE_WIDGETS SET REPORTPERIOD='-1' WHERE " + "WIDGETTYPE IN (4, 21, 51, 52, 53, 102, 104, 107, 108, 109, 110, 111, 201, 204, 205, 301, 302, 303)");
                AMConnectionPool.executeUpdateStmt("UPDATE AM_MYPAGE_WIDGETS SET REPORTPERIOD='20' WHERE " + "WIDGETTYPE IN (1, 2, 3)" + " AND REPORTPERIOD='-1'");
                AMConnectionPool.executeUpdateStmt("UPDATE AM_MYPAGE_WIDGETS SET REPORTPERIOD='24' WHERE " + "WIDGETTYPE IN (105, 106, 202, 203)" + " AND REPORTPERIOD='-1'");
                AMLog.debug("AMServicePackFixes15 :: updateReportPeriodColumn() - AM_MYPAGE_WIDGETS : value changed to -1 as default");
                DBUtil.insertIntoGlobalConfig("UPDATE_REPORT_PERIOD", "true");
            }
        } catch (Exception e) {
            // The flag is not written on failure, so the updates run again on the next start.
            AMLog.debug("AMServicePackFixes15 :: updateReportPeriodColumn() :: Exception occured :: " + e.getMessage());
        }
   }

   /**
    * The global SQLDriverType is copied onto each MSSQL monitor and credential. Any value other
    * than microsoftjdbcdriver, including a missing one, counts as jTDS. The Kerberos flag only
    * matters when the global driver is jTDS.
    */
   public void migrateSQLMonitorDriverTypeToConfigTable(){
	   ResultSet rs = null;
	   PreparedStatement prepstat = null;
	   try{
		   if(!DBUtil.hasGlobalConfigValue("am.mssql.monitor.drivertype.migration.updated")){
			   String driverType = "microsoftjdbcdriver".equalsIgnoreCase(DBUtil.getGlobalConfigValue("SQLDriverType")) ? "microsoftjdbcdriver" : "jtdsjdbcdriver";
			   boolean driverTypeForKerberosAuth = DBUtil.getGlobalConfigValueasBoolean("am.mssql.datacollection.usesqljdbcdriver");
			   if (!DBUtil.isColumnExists("AM_RESOURCECONFIG_EXT", "DRIVERFORDBCONNECTION")) {
		            DBUtil.addColumn("AM_RESOURCECONFIG_EXT", "DRIVERFORDBCONNECTION", "VARCHAR", "20", "NOT NULL DEFAULT ''");
		       }
			   if ("microsoftjdbcdriver".equalsIgnoreCase(driverType)) {
				   	AMConnectionPool.executeUpdateStmt("UPDATE AM_RESOURCECONFIG_EXT SET DRIVERFORDBCONNECTION='microsoftjdbcdriver' WHERE RESOURCEID IN (SELECT RESOURCEID FROM AM_ManagedObject where TYPE='MSSQL-DB-server')");
			   }
			   else {
				   	if(driverTypeForKerberosAuth) {   
					   if(DBQueryUtil.isPgsql()) {
						   	// PostgreSQL uses ilike so that 'True' and 'TRUE' also match. Rows
						   	// whose KERBEROSAUTH is neither true nor false keep the empty default.
						   	AMConnectionPool.executeUpdateStmt("UPDATE AM_RESOURCECONFIG_EXT SET DRIVERFORDBCONNECTION='microsoftjdbcdriver' WHERE RESOURCEID IN (SELECT AR.RESOURCEID FROM AM_RESOURCECONFIG_EXT AR JOIN AM_ManagedObject MO ON AR.RESOURCEID=MO.RESOURCEID AND TYPE='MSSQL-DB-server' where AR.KERBEROSAUTH ilike 'true')");
						   	AMConnectionPool.executeUpdateStmt("UPDATE AM_RESOURCECONFIG_EXT SET DRIVERFORDBCONNECTION='jtdsjdbcdriver' WHERE RESOURCEID IN (SELECT AR.RESOURCEID FROM AM_RESOURCECONFIG_EXT AR JOIN AM_ManagedObject MO ON AR.RESOURCEID=MO.RESOURCEID AND TYPE='MSSQL-DB-server' where KERBEROSAUTH ilike 'false')");
					   }else if(DBQueryUtil.isMssql()){
						   	AMConnectionPool.executeUpdateStmt("UPDATE AM_RESOURCECONFIG_EXT SET DRIVERFORDBCONNECTION='microsoftjdbcdriver' WHERE RESOURCEID IN (SELECT AR.RESOURCEID FROM AM_RESOURCECONFIG_EXT AR JOIN AM_ManagedObject MO ON AR.RESOURCEID=MO.RESOURCEID AND TYPE='MSSQL-DB-server' where KERBEROSAUTH like 'true')");
						   	AMConnectionPool.executeUpdateStmt("UPDATE AM_RESOURCECONFIG_EXT SET DRIVERFORDBCONNECTION='jtdsjdbcdriver' WHERE RESOURCEID IN (SELECT AR.RESOURCEID FROM AM_RESOURCECONFIG_EXT AR JOIN AM_ManagedObject MO ON AR.RESOURCEID=MO.RESOURCEID AND TYPE='MSSQL-DB-server' where KERBEROSAUTH like 'false')");
					   }else{
						   	// The extra derived table QQ lets databases that refuse a subquery on
						   	// the table being updated, such as MySQL, run this statement.
						   	AMConnectionPool.executeUpdateStmt("UPDATE AM_RESOURCECONFIG_EXT SET DRIVERFORDBCONNECTION='microsoftjdbcdriver' WHERE RESOURCEID IN (SELECT RESOURCEID FROM (SELECT AR.RESOURCEID FROM AM_RESOURCECONFIG_EXT AR JOIN AM_ManagedObject MO ON AR.RESOURCEID=MO.RESOURCEID AND TYPE='MSSQL-DB-server' where KERBEROSAUTH like 'true')QQ )");
							AMConnectionPool.executeUpdateStmt("UPDATE AM_RESOURCECONFIG_EXT SET DRIVERFORDBCONNECTION='jtdsjdbcdriver' WHERE RESOURCEID IN (SELECT RESOURCEID FROM (SELECT AR.RESOURCEID FROM AM_RESOURCECONFIG_EXT AR JOIN AM_ManagedObject MO ON AR.RESOURCEID=MO.RESOURCEID AND TYPE='MSSQL-DB-server' where KERBEROSAUTH like 'false')QQ )");
					   }
					} else {
						AMConnectionPool.executeUpdateStmt("UPDATE AM_RESOURCECONFIG_EXT SET DRIVERFORDBCONNECTION='jtdsjdbcdriver' WHERE RESOURCEID IN (SELECT RESOURCEID FROM AM_ManagedObject where TYPE='MSSQL-DB-server')");
					}
			   }
			   
			   // Every MSSQL credential gets a driverType radio row appended to its JSON array.
			   // The row marks jTDS or Microsoft as checked.
			   prepstat = AMConnectionPool.getPreparedStatement("UPDATE CREDENTIALDETAILS set CREDENTIALVALUES = ? "
						+ "where CREDENTIALID = ?");
			   String query ="select cd.CREDENTIALID, cd.CREDENTIALVALUES, cr.RESOURCEID from CREDENTIALDETAILS cd join CREDENTIALMANAGER cm on cd.CREDENTIALID = cm.CREDENTIALID left join CREDENTIALTORESOURCEMAPPING cr on cm.CREDENTIALID = cr.CREDENTIALID where cm.TYPE='MSSQLDB:1433'";
	   		   rs = AMConnectionPool.executeQueryStmt(query);
	   		   while(rs.next())
	   		   {
	   				int credId = rs.getInt(1);
	   				String jsonString = rs.getString(2);
	   				rs.getString(3);
	   				String driverTypeForCM = driverType;
	   				JSONArray credential = new JSONArray(jsonString);
	   				int size = credential.length();
	   				for( int i =0 ; i < size; i++)
	   				{
	   					JSONObject objectInArray = credential.getJSONObject(i);
	   					String rowName = objectInArray.getString("rowName");
	   					if("kerberos".equals(rowName))
	   					{
	   						String kerberosOptionValue = objectInArray.getString("checked");
	   						// A credential with Kerberos checked moves to the Microsoft driver
	   						// only when the global driver is jTDS and the Kerberos flag was set.
	   						if("checked".equals(kerberosOptionValue) && "jtdsjdbcdriver".equals(driverType) && driverTypeForKerberosAuth){
	   							driverTypeForCM  = "microsoftjdbcdriver";
	   							break;
	   						}
	   					}
	   				}
				   JSONObject sslCredObject = new JSONObject();
				   sslCredObject.put("rowNameToShow", "am.webclient.mssql.driverforconnection");
				   JSONArray radioValuesAndProperties = new JSONArray();
				   JSONObject jo = new JSONObject();
			   
					if("jtdsjdbcdriver".equals(driverTypeForCM)){
						jo.put("checked", "checked");
					}else{
						jo.put("checked", "");
					}
					jo.put("radioID", "driverType");
					jo.put("radioDisplayValue", "jTDS JDBC Driver");
					jo.put("radioName", "driverType");
					jo.put("radioValue", "jtdsjdbcdriver");
				   
					radioValuesAndProperties.put(jo);
					jo = new JSONObject();
					
					if("microsoftjdbcdriver".equals(driverTypeForCM)){
						jo.put("checked", "checked");
					}else{
						jo.put("checked", "");
					}
					jo.put("radioID", "driverType");
					jo.put("radioDisplayValue", "Microsoft JDBC Driver");
					jo.put("radioName", "driverType");
					jo.put("radioValue", "microsoftjdbcdriver");
					radioValuesAndProperties.put(jo);
					
					sslCredObject.put("radioValuesAndProperties", radioValuesAndProperties);
					sslCredObject.put("rowType", "radio");
					sslCredObject.put("rowName", "driverType");
					sslCredObject.put("display", "display:table-row");
					sslCredObject.put("width", "25%");
					if("microsoftjdbcdriver".equals(driverTypeForCM)){
						sslCredObject.put("radioSelected", "microsoftjdbcdriver");
					}else{
						sslCredObject.put("radioSelected", "jtdsjdbcdriver");						
					}
					sslCredObject.put("rowID", "driverType");
					sslCredObject.put("rowDisplayName", "am.webclient.mssql.driverforconnection");
					sslCredObject.put("mandatory", "1");

					if (sslCredObject != null) {
						// Putting at index length appends the new row after the existing ones.
						credential.put(credential.length(), sslCredObject);
						prepstat.setString(1, credential.toString());
						prepstat.setLong(2, credId);
						prepstat.addBatch();
					}
				}
				prepstat.executeBatch();
				prepstat.clearBatch();
				// The old keys are removed only after the batch has run. A failure keeps them, so
				// the next run can repeat the migration from the same inputs.
				DBUtil.deleteGlobalConfigValue("SQLDriverType");
				DBUtil.deleteGlobalConfigValue("am.mssql.datacollection.usesqljdbcdriver");
				DBUtil.insertIntoGlobalConfig("am.mssql.monitor.drivertype.migration.updated", "true");
	       }
		} catch (Exception e) {
		    e.printStackTrace();
		    AMLog.debug("AMServicePackFixes15 :: migrateSQLMonitorDriverTypeToConfigTable() :: Exception occurred="+e.getMessage());
		} finally {
		    AMConnectionPool.closeResultSet(rs);
		    AMConnectionPool.closePreparedStatement(prepstat);
		} 
   }

}
