package com.adventnet.appmanager.server.framework.comm;

import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.OEMUtil;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers that purge everything a removed managed server left in this database.
 */
public class CommDBUtil {

    /**
     * Deletes every row tied to the server whose global id range starts at minId, plus related
     * config and caches. Returns -404 only if an exception reaches the outer catch. Failures in
     * the inner steps, including the main batch, are only logged, so 1 is returned anyway.
     */
    public static int deleteAllData(int minId, int id) throws Exception {
        ArrayList<String> ps= new ArrayList<>();
        int masId;
        String ownerID;
        Connection con = null;
        AMLog.logSyncDebug("Deleting data");
        int range = Constants.RANGE;
        // The range is half-open: with RANGE 1000 and minId 3000, ids 3000 to 3999 are deleted and
        // 4000 is kept.
        int maxId = minId + range;
        masId = EnterpriseUtil.getManagedServerIndex(minId);
        // Integer division gives the range index as text. With minId 3000 and RANGE 1000, ownerID
        // is "3". The topology tables below match it against OWNERNAME, and CollectData matches it
        // against WEBNMS.
        ownerID = ""+minId/Constants.RANGE;
        try
        {
            con = AMConnectionPool.getConnection();
            //deleting  data

            ps.add("delete from AM_MAS_SERVER where ALLOTED_GLOBAL_RANGE ="+minId);
            ps.add("delete from AM_MAS_SERVER_EXT where SERVERID="+masId);
            ps.add("delete from DIAGNOSTICSALERT where PROD_ID="+masId);
            // This join form of DELETE is not accepted by PostgreSQL, so the subquery form below
            // replaces it there. It is queued before the AM_ManagedObject delete because the join
            // needs those rows to still exist.
            String deleteHostDetailsQuery = "delete b FROM AM_ManagedObject a INNER JOIN HostDetails b ON a.RESOURCENAME = b.RESOURCENAME WHERE RESOURCEID>="+minId+ " AND RESOURCEID<"+ maxId ;
            if(DBQueryUtil.isPgsql()){
                deleteHostDetailsQuery= "DELETE FROM HostDetails where RESOURCENAME IN(select b.RESOURCENAME FROM AM_ManagedObject a INNER JOIN HostDetails b ON a.RESOURCENAME = b.RESOURCENAME WHERE RESOURCEID>="+minId+" AND RESOURCEID< "+maxId + ")";
            }
            ps.add(deleteHostDetailsQuery);
            // These config keys and the in-memory sync key are removed at once, not in the batch.
            // They stay removed even if the batch later fails.
            DBUtil.deleteGlobalConfigValue("am.mas.keySync."+id);
            DBUtil.deleteGlobalConfigValue("am.mas.synckey.inserted."+masId);
            DBUtil.deleteGlobalConfigValue("am.mas.synckey.created."+masId);
            com.adventnet.appmanager.util.Constants.getSyncKeyMap().remove(""+id);

            ps.add("delete from Node where OWNERNAME='"+ownerID+"'");
            ps.add("delete from IpAddress where OWNERNAME='"+ownerID+"'");
            ps.add("delete from InetService where OWNERNAME='"+ownerID+"'");
            ps.add("delete from SnmpNode where OWNERNAME='"+ownerID+"'");
            ps.add("delete from SnmpInterface where OWNERNAME='"+ownerID+"'");
            ps.add("delete from TopoObject where OWNERNAME='"+ownerID+"'");
            ps.add("delete from CollectData where WEBNMS='"+ownerID+"'");
            ps.add("delete from Network where OWNERNAME='"+ownerID+"'");
            ps.add("delete from ManagedObject where OWNERNAME='"+ownerID+"'");


            ps.add("delete from AM_HOLISTICAPPLICATION where HAID >="+minId+"  AND HAID <"+maxId);
            ps.add("delete from AM_HOLISTICAPPLICATION_EXT where RESOURCEID >="+minId+"  AND RESOURCEID <"+maxId);
            ps.add("delete from AM_PARENTCHILDMAPPER where PARENTID>="+minId+"  AND PARENTID <"+maxId);
            ps.add("delete from AM_PARENTCHILDMAPPER where CHILDID>="+minId+"  AND CHILDID <"+maxId);
            ps.add("delete from AM_ManagedObject where RESOURCEID>= "+minId+"  AND  RESOURCEID <"+maxId);
            ps.add("delete from AM_MinMaxAvgData where RESID>= "+minId+"  AND  RESID <"+maxId);
            ps.add("delete from AM_MO_DowntimeData where RESID>= "+minId+"  AND  RESID <"+maxId);
            ps.add("delete from AM_ManagedObjectHistoryData where RESID>= "+minId+"  AND  RESID <"+maxId);
            if(com.adventnet.appmanager.util.Constants.isIt360){
                ps.add("delete from AM_ManagedObjectData where RESID>= "+minId+"  AND  RESID <"+maxId);
                ps.add("delete from DIAGNOSTICSALERT where ID>= "+minId+"  AND  ID <"+maxId);
                ps.add("delete from DIAGNOSTICSEVENT where ID>= "+minId+"  AND  ID <"+maxId);
                ps.add("delete from DIAGNOSTICSANNOTATION where ALERT_ID>= "+minId+"  AND  ALERT_ID <"+maxId);
                //MapView
                AMLog.logSyncDebug(new StringBuffer("Deleting all the map related data in the range ").append(minId).append(" - ").append( maxId ).toString());
                ps.add("delete from MAPVIEWDEVICE where DEVICEID>= "+minId+" AND  DEVICEID <"+maxId);
                // AND binds tighter than OR, so a link is removed when either its source or its
                // destination lies in the range.
                ps.add("delete from MAPVIEWLINK where SOURCE>="+minId+" AND  SOURCE <"+maxId+" OR DESTINATION>="+minId+" AND  DESTINATION <"+maxId);
            }

            ps.add("delete from AM_EventHistoryData where RESID>= "+minId+"  AND  RESID <"+maxId);
            ps.add("delete from Alert where SOURCE>="+minId+"  AND  SOURCE<"+maxId);
            ps.add("delete from Event where ID>="+minId+"  AND  ID <"+maxId);
            ps.add("delete from AM_RCAMAPPER where PARENTRESOURCEID >="+minId+"  AND PARENTRESOURCEID <"+maxId);
            ps.add("delete from AM_RCAMAPPER where CHILDRESOURCEID >="+minId+"  AND CHILDRESOURCEID <"+maxId);
            ps.add("delete from AM_RCARULESMAPPER where RESOURCEID>="+minId+"  AND RESOURCEID <"+maxId);
            ps.add("delete from AM_ATTRIBUTEACTIONMAPPER where ID>="+minId+"  AND  ID <"+maxId);
            ps.add("delete from AM_MAS_SERVER where ALLOTED_GLOBAL_RANGE ="+minId);
            ps.add("delete from AM_HOLISTICAPPLICATION_OWNERS where HAID>="+minId+"  AND HAID <"+maxId);
            ps.add("delete from AM_CAM_DC_ATTRIBUTES where ATTRIBUTEID >="+minId+"  AND ATTRIBUTEID <"+maxId);
            ps.add("delete from AM_ATTRIBUTES where ATTRIBUTEID >="+minId+"  AND ATTRIBUTEID <"+maxId);
            ps.add("delete from AM_ATTRIBUTES_EXT where ATTRIBUTEID >="+minId+"  AND ATTRIBUTEID <"+maxId);
            ps.add("delete from AM_CAM_DC_GROUPS where GROUPID >="+minId+"  AND GROUPID <"+maxId);
            ps.add("delete from AM_CAM_SCREEN where SCREENID >="+minId+"  AND SCREENID <"+maxId);
            ps.add("delete from AM_CAM_SCREEN_ATTRIBUTE_MAPPING where ATTRIBUTEID >="+minId+"  AND ATTRIBUTEID <"+maxId);
            ps.add("delete from AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER where ATTRIBUTEID >="+minId+"  AND ATTRIBUTEID <"+maxId);
            ps.add("delete from AM_CAM_TABLE_COLUMN_MAPPER where TABLEATTRIBUTEID >="+minId+"  AND TABLEATTRIBUTEID<"+maxId);
            ps.add("delete from AM_ArchiverCAMConfig where ATTRIBUTEID >="+minId+"  AND ATTRIBUTEID <"+maxId);
            ps.add("delete from AM_GMapCountryResourceRel where ID >="+minId+"  AND ID <"+maxId);
            ps.add("delete from AM_GMapCountryCoord where ID>="+minId+" AND ID<"+maxId);
            // Must be queued before the AM_MONITOR_TYPES delete, because this join reads
            // AM_MONITOR_TYPES to find the types. Only resource types not in the NWD, EMO and SAN
            // subgroups, and with AMCREATED='NO', are removed. PostgreSQL needs DELETE ... USING
            // instead of the multi-table form.
            String deletemanagedrestype = "delete AM_ManagedResourceType from AM_ManagedResourceType,AM_MONITOR_TYPES where AM_ManagedResourceType.RESOURCETYPE=AM_MONITOR_TYPES.TYPENAME and  AM_ManagedResourceType.SUBGROUP NOT IN('NWD','EMO','SAN') and AM_MONITOR_TYPES.TYPEID >="+minId+" AND AM_MONITOR_TYPES.TYPEID <"+maxId+" and AMCREATED='NO'";
            if(DBQueryUtil.isPgsql()){
                deletemanagedrestype = "delete from AM_ManagedResourceType using AM_MONITOR_TYPES where AM_ManagedResourceType.RESOURCETYPE=AM_MONITOR_TYPES.TYPENAME and  AM_ManagedResourceType.SUBGROUP NOT IN('NWD','EMO','SAN') and AM_MONITOR_TYPES.TYPEID >="+minId+" AND AM_MONITOR_TYPES.TYPEID <"+maxId+" and AMCREATED='NO'";
            }
            ps.add(deletemanagedrestype);

            ps.add("delete from AM_MONITOR_TYPES where MASID ="+masId+" and AMCREATED='NO'");

            ps.add("delete from AM_AssociatedExtDevices where RESID >="+minId+"  AND RESID <"+maxId);
            ps.add("delete from AM_INTEGRATEDPRODUCTS where MASID="+masId);

            // Prometheus
            ps.add("delete from AM_PROMETHEUS_DETAILS where MASID="+masId);
            ps.add("delete from AM_PROMETHEUS_DISCOVERED_MONITORS where MASID="+masId);


            ps.add("delete from AM_Script_Resource_Attributes_Mapper where RESOURCEID >="+minId+"  AND RESOURCEID <"+maxId);
            ps.add("delete from AM_ArchiverConfig where ATTRIBUTEID >="+minId+"  AND ATTRIBUTEID <"+maxId); // To delete the ArchiverConfig table config data.
            ps.add("delete from AM_ARCHIVERCONFIG_EXTN where RESOURCEID >="+minId+" AND RESOURCEID <"+maxId); // To delete the ArchiverConfig extn table config data.
            ps.add("delete from AM_ATTRIBUTESDEPENDENCY where PARENTID >="+minId+" AND PARENTID <"+maxId); // To delete the Attribute Dependency table config data while deleting all data.
            ps.add("delete from AM_WSM_Instance where ID >="+minId+" AND ID <"+maxId); // To delete the WSM Instance details.
            ps.add("delete from AM_PROBE_MODULES where MAS_ID='"+masId+"'");
            ps.add("delete from MAS_SYNCH_UPDATES where MAS_ID='"+masId+"'");
            ps.add("delete from AM_MAS_COMM_SYNCHDETAILS where SERVERID="+masId);

            ps.add("delete from AM_RBMAGENTDATA where AGENTID >="+minId+" AND AGENTID <"+maxId);
            ps.add("delete from AM_RESOURCE_AGENT_MAPPING where RESOURCEID >="+minId+" AND RESOURCEID <"+maxId);
            ps.add("delete from AM_EUMAGENT_DOWNTIMEDATA where AGENTID >="+minId+" AND AGENTID <"+maxId);
            ps.add("delete from AM_EUM_PARENTCHILD_MAPPING where PARENTID >="+minId+" AND PARENTID <"+maxId);
            ps.add("delete from  AM_HEALTH_ALERTDATA where RESID  >="+minId+" AND RESID  <"+maxId);
            ps.add("delete from  AM_CONFIGURATION_INFO where RESOURCEID   >="+minId+" AND RESOURCEID   <"+maxId);
            ps.add("delete from  AM_HOST_CONFIG_INFO where RESOURCEID   >="+minId+" AND RESOURCEID   <"+maxId);
            ps.add("delete from ExternalDeviceDetails where PRODUCTID >="+minId+" AND PRODUCTID <"+maxId);
            ps.add("delete from ExternalDeviceInterfaceDetails where PRODUCTID >="+minId+" AND PRODUCTID <"+maxId);
            // The Netflow tables are only cleared when this OEM flag is set.
            if(OEMUtil.isRemove("enable.it360.synchTrafficData")){
	            ps.add("delete from NetflowRouters where PRODUCTID >="+minId+" AND PRODUCTID <"+maxId);
	            ps.add("delete from NetflowInterfaces where PRODUCTID >="+minId+" AND PRODUCTID <"+maxId);
            }
            ps.add("delete from  AM_RESOURCECONFIG where RESOURCEID   >="+minId+" AND RESOURCEID   <"+maxId);
            ps.add("delete from  AM_RESOURCECONFIG_EXT where RESOURCEID   >="+minId+" AND RESOURCEID   <"+maxId);

            // Apache health data
            ps.add(
                    "delete from  AM_APACHE_CONFIG where RESID   >="+minId+" AND RESID   <"+maxId);

            ps.add("DELETE FROM AM_WLS_DISABLE_STATS WHERE RESOURCEID >= "+minId+" AND RESOURCEID < "+maxId);

	    ps.add("delete from  AM_ANOMALY_RESOURCEATTRIBUTE_MAPPER where ID   >="+minId+" AND ID   <"+maxId);
	    ps.add("delete from  APM_DOWNTIME where ID   >="+minId+" AND ID   <"+maxId);
		ps.add("delete from AM_MAS_SYNC_INFO where SERVERID ="+masId);

	    // An id of 0 has no per-server diagnostics keys to clear.
	    if (id != 0) {
            DBUtil.deleteGlobalConfigValue("am.diagnostics.mas.nativemonitors." + id);
            DBUtil.deleteGlobalConfigValue("am.diagnostics.mas.ids.nativemonitors." + id);
        }

	    // Runs before the batch, which deletes these Alert rows. The entities are read here so
	    // their cached events can be dropped first. A failure is printed and deletion continues.
	    ResultSet alertRS = null;
	    try {
	    	alertRS = AMConnectionPool.executeQueryStmt("SELECT ENTITY FROM Alert WHERE SOURCE>="+minId+" AND  SOURCE<"+maxId);
	    	while(alertRS.next()) {
	    		String entity = alertRS.getString(1);
	    		com.adventnet.appmanager.fault.FaultUtil.deleteEventFromCache(entity);
	    	}
	    } catch (Exception e) {
	    	e.printStackTrace();
	    } finally {
	      AMConnectionPool.closeStatement(alertRS);
	    }
            // Archive and report tables are found at run time. Each name goes through
            // matchTableNamePattern before it is put into the statement. If this lookup fails, the
            // statements already queued still run.
            try {
                String sql = "select DISTINCT(ARCHIVEDDATA_TABLENAME) from AM_ATTRIBUTES_EXT where ISARCHIVEING=1 or REPORTS_ENABLED=1";
                ResultSet rs = AMConnectionPool.executeQueryStmt(sql);
                while (rs.next()) {
                    String tableName = com.adventnet.appmanager.util.AMSecurityUtil.matchTableNamePattern(rs.getString("ARCHIVEDDATA_TABLENAME"));
                    ps.add("delete from " + tableName + " where RESID >=" + minId + " AND RESID <" + maxId);
                }
                AMConnectionPool.closeStatement(rs); //added for closing Result set

            } catch (Exception e) {
                AMLog.logSyncErr("Exception while querying Attributes_ext table", e);
            }

            try {
                List<String> confMonitorsList = ConfMonitorConfiguration.getInstance().getConfSupportedMonTypes();

                if (confMonitorsList != null) {
                    for (String monitorType : confMonitorsList) {
                        // Types whose args table name is null or blank are skipped.
                        String argsTableName = com.adventnet.appmanager.util.AMSecurityUtil.matchTableNamePattern(com.adventnet.appmanager.server.framework.NewMonitorUtil.getArgsTableName(monitorType));

                        if (argsTableName != null && !argsTableName.trim().equals("")) {
                            ps.add("delete from " + argsTableName + " where RESOURCEID >=" + minId + " AND RESOURCEID <" + maxId);
                        }

                    }
                }
            } catch (Exception e) {
                AMLog.logSyncErr("Exception while deleteing AM_ARGS table", e);
            }

            // All queued statements run here, in the order they were added, which is what the
            // ordering notes above rely on. An exception is printed and the method goes on to
            // clear the in-memory state.
            try {
                AMBatchStmtExecutor.executeBatch(ps);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            try{
                // This map is keyed by the range start, minId, not by id.
                EnterpriseUtil.masIdsVsDispNames.remove(Integer.valueOf(minId));
            }
            catch(Exception eex){
                eex.printStackTrace();
            }
            try{
                EnterpriseUtil.managedServerIDList.remove(id);
            }
            catch (Exception e){
                e.printStackTrace();
            }
            try {
                // -1 clears a static-attribute sync marker that still points at the removed
                // server.
                if (EnterpriseUtil.staticAttributeSyncInstiatedServerId == masId) {
                    EnterpriseUtil.staticAttributeSyncInstiatedServerId = -1;
                }
                if (EnterpriseUtil.staticAttributeExtSyncInstiatedServerId == masId) {
                    EnterpriseUtil.staticAttributeExtSyncInstiatedServerId = -1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Per-type MinMaxAvg tables run one statement at a time, outside the batch. A failing
            // table is logged at debug level and the loop moves on to the next type.
            try {
                String sql = "select TYPEID from AM_MONITOR_TYPES where MASID=" + ownerID;
                ResultSet rs = AMConnectionPool.executeQueryStmt(sql);
                String tableName;
                String deleteQuery;
                while (rs.next()) {
                    int typeId = rs.getInt("TYPEID");
                    tableName = "AM_"+typeId+"_MinMaxAvgData";
                    deleteQuery = null;
                    try {
                        deleteQuery = "delete from "+tableName+" where RESID >="+minId+" AND RESID <"+maxId;
                        AMConnectionPool.executeUpdateStmt(deleteQuery);
                    }catch (Exception e){
                        AMLog.logSyncDebug("Query Failed : "+deleteQuery+" :  with message :"+e.getMessage());
                    }
                }
                AMConnectionPool.closeStatement(rs);
		    }catch(Exception e){
                e.printStackTrace();
            }
            // Recomputes the RCA snapshot after the monitors are gone, so the snapshot no longer
            // includes them.
            com.adventnet.appmanager.fault.FaultUtil.applyRCAForMonitorsSnapshot();
            return 1;
        }
        catch (Exception e)
        {
            AMLog.logSyncErr("Deletion Failed", e);
            return -404;
        }
    }

    /**
     * Removes the site mapping, sync details and comm details of a deleted probe in one batch.
     * Errors are logged and not rethrown, so callers cannot tell if it failed.
     */
    public static void deleteMappingData(int masResId) {
        ArrayList<String> ps=new ArrayList<String>();
        try {
            AMLog.logSyncDebug("[ARWEN] Deleting SITETOMANAGEDSERVERMAPPING, DTSCHEDULE and COMM DETAILS for deleted probe: "+masResId);
            ps.add("delete from SITETOMANAGEDSERVERMAPPING where PROBEID=" + masResId);
            ps.add("delete from AM_MAS_SYNCHDETAILS where MASID=" + masResId);
            ps.add("delete from AM_MAS_COMM_DETAILS where MASID=" + masResId);
            AMBatchStmtExecutor.executeBatch(ps);
        } catch (Exception e) {
            AMLog.logSyncErr(e.getMessage(),e);
        }
    }
}
