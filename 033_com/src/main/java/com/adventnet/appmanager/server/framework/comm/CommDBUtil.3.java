package com.adventnet.appmanager.server.framework.comm;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.AMEventBuffer;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

public class CommDBUtil {

    public static boolean isMODataSynched = false;
    public static void fetchDataForQuickSynch(Writer sw, Map algoInfo) throws Exception{
        Map<String, Long> reSynchReportsTableDataMap = new HashMap<>();

        // Boolean.parseBoolean yields false for a missing key or any text other than "true",
        // whatever its case.
        boolean tempSynchReportsNow = Boolean.parseBoolean((String) algoInfo.get("SynchReportsTableNow"));
        boolean doNormalSync = Boolean.parseBoolean((String) algoInfo.get("doNormalSync"));
        boolean newlyAdded = Boolean.parseBoolean((String) algoInfo.get("newlyAdded"));
        boolean fetchNow = Boolean.parseBoolean((String) algoInfo.get("fetchNow"));
        String alottedRangeForThisMAS = (String) algoInfo.get("alottedRangeForMas");
        String alertsOnly  = (String) algoInfo.get("alertsOnly");
        boolean isReportSyncEnabled = Boolean.parseBoolean((String)algoInfo.get("isReportSyncEnabled"));
        AMLog.logSyncDebug("quick sync : isReportSyncEnabled "+isReportSyncEnabled);
        if(isReportSyncEnabled){
              String reSynchTableNames = (String) algoInfo.get("resynch-tables");
              if(reSynchTableNames!=null && !reSynchTableNames.toString().trim().equals("")){
                  StringTokenizer st = new StringTokenizer(reSynchTableNames, ", ");
                  while(st.hasMoreElements()){
                      String tname =(String) st.nextElement();
                      // Every name in resynch-tables must also be a key in algoInfo with a numeric
                      // value. A missing or non-numeric value throws here and ends the whole quick
                      // sync. Names are split on commas and spaces, so "A, B" gives two names.
                      reSynchReportsTableDataMap.put(tname,Long.parseLong((String) algoInfo.get(tname)));
                  }
              }
        }
        // The API key check is written before any table data when the admin forces a fetch.
        if(fetchNow){
            doManagedServerAPIKeyCheck(sw,algoInfo);
        }
        //if time range info updated from admin server is available then sync reports data which the mas believes that admin doesn't have.
        if(!EnterpriseUtil.getDataArchiveInProgress() && reSynchReportsTableDataMap.size()>0 && isReportSyncEnabled) {
            reSynchReportsTableData(sw,reSynchReportsTableDataMap);
        }

        // Managed-object tables are skipped for a newly added server unless the admin asks for a
        // normal sync.
        if(!newlyAdded || doNormalSync) {
            if(DBUtil.getGlobalConfigValueasBoolean("am.managed.server.template.Id.Synched")){
                synchAMARGS(sw);	//AM_ARGS sync
            }

            synchAMMO(sw,(String)algoInfo.get("AMMO_RESID"));   // AM_ManagedObject sync
        	// The flag is set only after synchAMMO returns without throwing, and nothing shown
        	// here clears it again.
        	isMODataSynched = true;
                               
            synchAMHA(sw, (String)algoInfo.get("AMMO_RESID"));

            synchAMHA_EXT(sw, (String)algoInfo.get("AMMO_RESID"));

            synchExtProdIntegTables(sw, (String)algoInfo.get("ExtDeviceRID"), (String)algoInfo.get("ExtInterfaceRID"));
        }

        AMLog.logSyncDebug("calling synch start for AM_Attributes*****************");
        syncAMAttributes(sw,(String)algoInfo.get("AM_AttrID"),tempSynchReportsNow, alottedRangeForThisMAS);   //AM_Attributes sync
        AMLog.logSyncDebug("calling synch end for AM_Attributes*****************");

        synchMO(sw, (String)algoInfo.get("AMMO_RESID"));	//MO Class Table values sync
        synchExtDeviceAssociatedMonitorsTable(sw, (String)algoInfo.get("AssociatedModTime"));
        String maxResTypeId = (String)algoInfo.get("AMMO_RESTYPEID");
        syncAMManagedResourceTypeTable(sw,maxResTypeId);          //AM_ManagedResourceType table sync
        synchDiscoveryDetails(sw, (String)algoInfo.get("DISCOVERYID"));
        synchDiscoveryScanDetails(sw, (String)algoInfo.get("SCANDISCOVERYID"));
        synchADMDiscoveryInfoTable(sw, (String)algoInfo.get("INFOID"));
        synchDiscoveryToCredentialMapping(sw, (String)algoInfo.get("DISCOVERYTOCREDID"));
        synchDiscoveredDevicesInfoDetails(sw, (String)algoInfo.get("DISCOVEREDDEVICESINFO_MODTIME"));
        synchDiscoveredServicesInfoDetails(sw, (String)algoInfo.get("SERVICE_RESID"));
        synchGMapCountry(sw, (String)algoInfo.get("LOCATION_ID"));
        synchGMapLocation(sw, (String)algoInfo.get("NEWLOCATION_ID"));

        AMLog.logSyncInfo("QuickSynch : calling synchAMMOParentChildMapper");
        synchRCA(sw, (String)algoInfo.get("AMMO_RESID"), tempSynchReportsNow, alottedRangeForThisMAS, newlyAdded);
        synchAMMOParentChildMapper(sw,(String)algoInfo.get("AMPARENTCHILD_RELID"), tempSynchReportsNow,alottedRangeForThisMAS, newlyAdded);
        syncRBMAgentData(sw, (String)algoInfo.get("AMRBMAGENTDATA_AGENTID"));
        syncRUMAgentData(sw, (String)algoInfo.get("AMRUMAGENTDATA_AGENTID"));
        syncRUMAgentMETRACKData(sw, (String)algoInfo.get("RUMAGENTMETRACKDATA_AGENTID"));
        syncEUMAgentMETRACKData(sw, (String)algoInfo.get("EUMAGENTMETRACKDATA_AGENTID"));
        synchMLAnomaly(sw,(String) algoInfo.get("AM_ML_ANOMALY_ID"));
        syncEUMAgentResourceData(sw,(String)algoInfo.get("AM_RESOURCE_AGENT_MAPPING_RELID"));
        syncEUMParentChildMappingData(sw, (String)algoInfo.get("AM_EUM_PARENTCHILD_MAPPING_RELID"));
        synchAnnotations(sw,(String)algoInfo.get("AnnotationModTime"));
        syncCAMData(sw, (String)algoInfo.get("Cam_AttrID"), (String)algoInfo.get("Cam_GroupID"), (String)algoInfo.get("Cam_ScreenID"));
        syncXenResourcePoolData(sw, (String)algoInfo.get("AM_RESOURCEPOOL_ARGS"));

        AMEventBuffer eventBuffer = AMEventBuffer.getInstance();
        AMLog.logSyncDebug("QuickSynch invoked in Managed Server: Event Push Status:" + eventBuffer.isEventSynchedInAdminServer() + "  \t  fetchNow: " + fetchNow);
        // Alerts and events are sent only while the event buffer reports them not yet synched in
        // the admin server, or when a fetch is forced.
        if(!(eventBuffer.isEventSynchedInAdminServer()) || fetchNow) {
            AMLog.logSyncDebug("QuickSynch: alertsOnly:" + alertsOnly + "  newlyAdded:" + newlyAdded + "   doNormalSync:" + doNormalSync + "   eventID:" + algoInfo.get("EventID"));
            // In alerts-only mode both tables are sent from an empty start value with the
            // overwrite flag set, so they are replaced completely.
            if(alertsOnly.equals("true")) {
                AMLog.logSyncDebug(" EE : QuickSynch : Overwriting alerts and events");
                synchAlerts(sw, "", true, (String)algoInfo.get("EventID"));
                synchEvents(sw, "", true, alottedRangeForThisMAS);
                AMLog.logSyncDebug(" EE : QuickSynch : Alerts and Events are overwritten completely");
            } else {
                if (!newlyAdded || doNormalSync) {
                    synchEvents(sw, (String) algoInfo.get("EventID"), tempSynchReportsNow, alottedRangeForThisMAS);
                }

                synchAlerts(sw, (String) algoInfo.get("AlertModTime"), tempSynchReportsNow, (String)algoInfo.get("EventID"));
            }
        }
        
        synchDiagnosticsAlert(sw,(String)algoInfo.get("DIAGNOSTICSALERT_TIME"));
        synchDiagnosticsEvent(sw,(String)algoInfo.get("DIAGNOSTICSEVENT_TIME"));
        synchDiagnosticsAnnotation(sw,(String)algoInfo.get("DIAGNOSTICSANNOTATION_TIME"));

        boolean isEEAlertResyncherEnabled = DBUtil.getGlobalConfigValueasBoolean("am.ee.alert.resyncher.enabled");
        if(isEEAlertResyncherEnabled){
            synchMissingMonitorAlert(sw);
        }
        
        boolean isEEAlertMisMatchCheckerDisabled = DBUtil.getGlobalConfigValueasBoolean("am.ee.alert.mismatch.resyncher.disabled");
        if(!isEEAlertMisMatchCheckerDisabled){
            synchMisMatchAlert(sw);
        }
        
        boolean isEE_MOResyncherAndStrayMORemoverDisabled = DBUtil.getGlobalConfigValueasBoolean("am.ee.alert.mo.resyncher.disabled");
        if(!isEE_MOResyncherAndStrayMORemoverDisabled) {
            synchMissingMO(sw);
        }
        
        // This setting is a "disabled" switch despite the variable name: the resync runs only when
        // it reads false. The same holds for the settings below.
        boolean isEEParentChildMapperResyncEnabled = DBUtil.getGlobalConfigValueasBoolean("am.ee.pcm.resyncher.disabled");
        if(!isEEParentChildMapperResyncEnabled) {
            synchParentChildMapper(sw);
        }

        boolean isMODowntimeDataResyncEnabled = DBUtil.getGlobalConfigValueasBoolean("am.ee.downtimedata.resyncher.disabled");
        if(!isMODowntimeDataResyncEnabled) {
            syncMODowntimeData(sw);
        }

        boolean isAttributeIdResyncherEnabled = DBUtil.getGlobalConfigValueasBoolean("am.ee.amattribute.resyncher.disabled");
        if(!isAttributeIdResyncherEnabled) {
            syncMissingAttributeId(sw);
        }

        boolean isExtAttributeIdResyncherEnabled = DBUtil.getGlobalConfigValueasBoolean("am.ee.amattribute.ext.resyncher.disabled");
        if(!isExtAttributeIdResyncherEnabled) {
                syncMissingAttributeExtId(sw);
        }

        if(com.adventnet.appmanager.util.Constants.isIt360){
        boolean isCentralLicenseViolated = false;
        // A missing value, or any value other than "true" in any case, counts as not violated.
        isCentralLicenseViolated = algoInfo.get("CENTRAL_LICENSE_VIOLATED")==null?isCentralLicenseViolated:Boolean.toString(true).equalsIgnoreCase((String)algoInfo.get("CENTRAL_LICENSE_VIOLATED"));
        // The central lock is deleted by default, or created when a violation is reported. The
        // licensing class needs a public no-argument constructor.
        Class cls = Class.forName("com.adventnet.it360.licensing.IT360LicenseUtil");
        Method meth = cls.getMethod("deleteCentralLicenseLock", null);
        if(isCentralLicenseViolated){
            meth = cls.getMethod("createCentralLicenseViolationLock", null);
        }
        Constructor ct = cls.getConstructor(null);
        Object inst = ct.newInstance(null);
        meth.invoke(inst, null);
        }

        // Written after all table data, so the sync-status row follows the data it reports on.
        synchMasSynchUpdates(sw);

        // get admin server host name and SSL port sent by the admin server
        String adminServerName = (String) algoInfo.get("adminServerName");
        String adminSSLPort = (String) algoInfo.get("adminSSLPort");
        
        // Any failure while updating the admin or SSO details is only logged, and the WLS stats
        // sync below still runs.
        try {
            Properties props = EnterpriseUtil.getAMServerProperties();
            // get admin host name and SSL port stored in the server properties
            String adminHostNameInProb= (String)props.get("am.adminserver.host");
            String adminSSLPortInProb= (String)props.get("am.adminserver.port");           
            
            // get SSO host name and port stored in the server properties
            String ssoHostInProb= (String)props.get("am.sso.host");
            String ssoPortInProb= (String)props.get("am.sso.port");
            String sssoEnabledInProb = (String)props.get("am.sso.enabled"); // is sso enabled or not
                                                
            // "N.A" from the admin means no value was sent. The stored host is rewritten only when
            // it differs, case-insensitively.
            if(adminServerName !=null && !adminServerName.equalsIgnoreCase("N.A") && !adminHostNameInProb.equalsIgnoreCase(adminServerName)){
                // update admin server host name
                EnterpriseUtil.setAMServerProperties("am.adminserver.host", adminServerName);
                EnterpriseUtil.setAdminServerHost(adminServerName);                
            }
            if(adminSSLPort !=null && !adminSSLPort.equalsIgnoreCase("N.A") && !adminSSLPortInProb.equalsIgnoreCase(adminSSLPort) ){
                // update admin server SSL port
                EnterpriseUtil.setAMServerProperties("am.adminserver.port", adminSSLPort);
                EnterpriseUtil.setAdminServerPort(adminSSLPort);
                
            }
            // The SSO host and port follow the admin host and port only when SSO is enabled in the
            // server properties.
            if("true".equalsIgnoreCase(sssoEnabledInProb)){
                // change admin host name and port in sso if admin host name and port is changed
                if( adminServerName !=null && !adminServerName.equalsIgnoreCase("N.A") &&  !ssoHostInProb.equalsIgnoreCase(adminServerName)){
                    // update SSO host
                    EnterpriseUtil.setAMServerProperties("am.sso.host", adminServerName);
                }
                if( adminSSLPort !=null && !adminSSLPort.equalsIgnoreCase("N.A")  &&   !ssoPortInProb.equalsIgnoreCase(adminSSLPort)){
                    // update SSO port
                    EnterpriseUtil.setAMServerProperties("am.sso.port", adminSSLPort);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logSyncDebug("Exception while updating admin server details in MAS (Quick Sync) || adminServerNameFromAdmin"+adminServerName+
                    "|| adminSSLPortFromAdmin : "+adminSSLPort+" || Error Message : "+e.getMessage()
                    );
        }

        synchWlsDisableStats(sw, (String)algoInfo.get("SYNCH_WLS_DISABLE_STATS"));

        }

    /**
     * A non-numeric allocatedMinRange, or any failure below, is only logged. In that case
     * synchMissingMonitor is not reached.
     */
    private static void synchMonitor(Writer sw,String allocatedMinRange,Boolean fetchNow, String monitorCheck,Map algoInfo){
        try{
            int allocatedMin = Integer.parseInt(allocatedMinRange);
            int allocatedMaxRange = allocatedMin+Constants.RANGE;
            AMLog.logSyncDebug("Class: CommDBUtil: Method : synchDeletedMonitor : fetchNow " + fetchNow+" monitorCheck "+monitorCheck);
               /* delete the monitors reported by the admin server that are not present here,
                then sync the missing monitor data */
                 String resIDs = toIdList((String)algoInfo.get("AMMO_ALL_RESID"));
                 ArrayList<String> finalResIdList = new ArrayList<String>();
                 // This keeps only local ids inside this server's slot, allocatedMin <= id <
                 // allocatedMin + RANGE, that the admin also reported. The join drops objects
                 // whose TYPE has no AM_ManagedResourceType row.
                 String resourceIdQuery = "select RESOURCEID from AM_ManagedObject m,AM_ManagedResourceType t  where (m.RESOURCEID >= "+allocatedMin+"  AND m.RESOURCEID < "+allocatedMaxRange+") and m.RESOURCEID in ("+resIDs+") and m.TYPE=t.RESOURCETYPE";
                 ArrayList<String> resourceIdList     = DBUtil.getAllValues(resourceIdQuery,"RESOURCEID");
                 if(resourceIdList!=null && resourceIdList.size()>0){
                     List<String> resIdFromAdmin = EnterpriseUtil.convertStringToList(resIDs);
                     for(String obj:resIdFromAdmin){
                         // Every admin id not found by that query is queued for deletion,
                         // including ids outside this server's range. Nothing is deleted when the
                         // query matched no local id at all.
                         if(!resourceIdList.contains(obj)){
                             finalResIdList.add(obj);
                         }
                     }
                     if(finalResIdList!=null && finalResIdList.size()>0){
                         String[] resIdArr = new String[finalResIdList.size()];
                         resIdArr = finalResIdList.toArray(resIdArr);
                         EnterpriseUtil.deleteUnknowMonitorOrGroup(resIdArr);
                     }
                 }
                synchMissingMonitor(sw,resIDs);
        }catch(Exception ex){
            AMLog.logSyncDebug("Class: CommDBUtil: Method : synchDeletedMonitor : Problem occurs while sync deleted monitor"+ex.getMessage());
            ex.printStackTrace();
        } 
    }
    
    /**
     * Each id is run through Long.parseLong, so only digits, a minus sign and commas reach the SQL
     * text, and a non-numeric id throws. Example: " 12, ,007,3" gives "12,7,3", "" gives "", and
     * null stays null.
     */
    private static String toIdList(String ids) {
        if (ids == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (String id : ids.split(",")) {
            String trimmed = id.trim();
            if (trimmed.length() == 0) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(Long.parseLong(trimmed));
        }
        return sb.toString();
    }

    private static void synchMissingMonitor(Writer sw,String resourceAvailInAdmin) throws Exception{
        // Normalising a second time changes nothing for input toIdList already produced.
        resourceAvailInAdmin = toIdList(resourceAvailInAdmin);
        AMLog.logSyncDebug("Class: CommDBUtil: Method : synchMissingMonitor : Resource Ids from admin = "+resourceAvailInAdmin);
        String parentchildMapperEntryQuery=null;
        List<String> monitorIdList = new ArrayList<String>();
        List<String> groupIdList = new ArrayList<String>();
        String managedObjectQuery="select m.RESOURCEID,m.TYPE from AM_ManagedObject m,AM_ManagedResourceType t where m.RESOURCEID not in ("+resourceAvailInAdmin+") and m.TYPE=t.RESOURCETYPE";
        ResultSet resultSet = null;
        try{
            resultSet = AMConnectionPool.executeQueryStmt(managedObjectQuery);
            while(resultSet.next()){
                // Objects of type HAI, matched case-insensitively, are handled as groups. Every
                // other type is handled as a monitor.
                if("HAI".equalsIgnoreCase(resultSet.getString("TYPE"))){
                    groupIdList.add(""+resultSet.getLong("RESOURCEID"));
                }else{
                    monitorIdList.add(""+resultSet.getLong("RESOURCEID"));
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            AMConnectionPool.closeStatement(resultSet);
        }
        AMLog.logSyncDebug("Class: CommDBUtil: Method : synchMissingMonitor :MonitorList = "+monitorIdList.toString()+" GroupList "+groupIdList.toString());
        if(monitorIdList.size()>0){
            long t = System.currentTimeMillis();
            AMLog.logSyncDebug("Class: CommDBUtil: Method : synchMissingMonitor :Missing monitor query forming started at "+ System.currentTimeMillis() +" ms :: MonitorList = "+monitorIdList.toString());
            String resId = EnterpriseUtil.convertListToBuffer(monitorIdList);
            String managedObjectInsertQuery="select * from AM_ManagedObject where RESOURCEID in ("+resId+")";
            writeSQL(managedObjectInsertQuery,sw,"AM_ManagedObject");
            List<String> idList = new ArrayList<String>();
            int count = 0;
            // The walk runs at most six passes (count 0 to 5). Each pass keeps the current ids
            // that are parents, writes their mapper rows, writes the AM_ManagedObject rows of
            // their children, and makes those children the next ids. It ends early once no current
            // id is a parent.
            while(monitorIdList.size()>0 && count<=5) { //parent/child mapper entries may form cycles, so the walk stops after a few levels
                resId = EnterpriseUtil.convertListToBuffer(monitorIdList);
                // Rows with PARENTID equal to CHILDID are left out, so a self-mapped id is never
                // treated as a parent and never fed back into the next pass.
                idList = DBUtil.getAllLongValues("select DISTINCT PARENTID from AM_PARENTCHILDMAPPER where PARENTID in ("+resId+") and PARENTID <> CHILDID","PARENTID");
                if(idList.size()>0){
                    String idArr = EnterpriseUtil.convertListToBuffer(idList);
                    parentchildMapperEntryQuery="select * from AM_PARENTCHILDMAPPER where PARENTID in ("+idArr+")";
                    writeSQL(parentchildMapperEntryQuery,sw,"AM_PARENTCHILDMAPPER");
                    idList.clear();
                    idList = DBUtil.getAllLongValues("select DISTINCT CHILDID from AM_PARENTCHILDMAPPER where PARENTID in ("+idArr+") and PARENTID <> CHILDID","CHILDID");
                    if(idList.size()>0){
                        String childArr = EnterpriseUtil.convertListToBuffer(idList);
                        managedObjectInsertQuery="select * from AM_ManagedObject where RESOURCEID in ("+childArr+")";
                        writeSQL(managedObjectInsertQuery,sw,"AM_ManagedObject");
                    }
                }
                monitorIdList.clear();
                // The children found in this pass become the ids examined in the next pass. When
                // the current ids have no children, this list is empty and the loop stops.
                monitorIdList = idList;
                idList = new ArrayList<String>();
                count++;
            }
            AMLog.logSyncDebug("Class: CommDBUtil: Method : synchMissingMonitor :Missing monitor query forming done after "+ ( System.currentTimeMillis() - t) +" ms");
        } 
        // Groups are expanded only one level. Their own rows and the mapper rows they parent are
        // written, but the child monitors' AM_ManagedObject rows are not.
        if(groupIdList.size()>0){ 
            long t = System.currentTimeMillis();
            AMLog.logSyncDebug("Class: CommDBUtil: Method : synchMissingMonitor :Missing Group query forming started at "+ System.currentTimeMillis() +" ms :: groupIdList = "+groupIdList.toString());
            String grpResId = EnterpriseUtil.convertListToBuffer(groupIdList);
            String managedObjectInsertQuery="select * from AM_ManagedObject where RESOURCEID in ("+grpResId+")";
            writeSQL(managedObjectInsertQuery,sw,"AM_ManagedObject");
            parentchildMapperEntryQuery="select * from AM_PARENTCHILDMAPPER where PARENTID in ("+grpResId+")";
            writeSQL(parentchildMapperEntryQuery,sw,"AM_PARENTCHILDMAPPER");
            AMLog.logSyncDebug("Class: CommDBUtil: Method : synchMissingMonitor :Missing Group query forming done after "+ ( System.currentTimeMillis() - t) +" ms");
        }
    }
    
       
    static private void synchMasSynchUpdates(Writer sw) throws SQLException,
            IOException {
        // && binds tighter than ||, so this is (no archive running and reports sync due) or a
        // daily report sync. Example: an archive in progress with the daily report flag set still
        // gives true.
        boolean dataSynched = !EnterpriseUtil.getDataArchiveInProgress() && EnterpriseUtil.getSynchReportsDataNow()
                || EnterpriseUtil.getSynchDailyReport();
        // dataSynched is written as the quoted text 'true' or 'false'.
        String synchInsertQuery = new StringBuilder("insert into MAS_SYNCH_UPDATES values(").append(EnterpriseUtil.getManagedServerIndex()).append(",'").append(dataSynched).append("');").toString();
        // The delete is written before the insert, so the receiver keeps exactly one
        // MAS_SYNCH_UPDATES row per managed server index.
        sw.write(new StringBuilder("delete from MAS_SYNCH_UPDATES where MAS_ID=").append(EnterpriseUtil.getManagedServerIndex()).append(";").toString());
        sw.write("\n");
        sw.write(synchInsertQuery);
        sw.write("\n");
    }
    
    static private void synchAmResourceConfig(Writer writer, Long resourceId) {
        if(resourceId == null) {
            return;
        }
        // Only rows with RESOURCEID strictly above the given id are sent. A null id writes
        // nothing, and errors are only logged.
        String sql = "select * from AM_RESOURCECONFIG where RESOURCEID >"+resourceId;
        try {
            writeSQL(sql,writer,"AM_RESOURCECONFIG");
        } catch(Exception e) {
            e.printStackTrace();
            AMLog.logSyncDebug("CommDBUtil : synchAmResourceConfig : Exception "+e.getMessage());
        }
    }
    
    static private void synchAmResourceConfigExt(Writer writer, Long resourceId) {
        if(resourceId == null) {
            return;
        }
        String sql = "select * from AM_RESOURCECONFIG_EXT where RESOURCEID >"+resourceId;
        try {
            writeSQL(sql,writer,"AM_RESOURCECONFIG_EXT");
        } catch(Exception e) {
            e.printStackTrace();
            AMLog.logSyncDebug("CommDBUtil : synchAmResourceConfigExt : Exception "+e.getMessage());
        }
    }

        static private void synchAmApacheConfig(Writer writer, Long resourceId) {
        if(resourceId == null) {
            return;
        }
        // This table keys on RESID, not RESOURCEID. Rows strictly above the given id are sent.
        String sql = "select * from AM_APACHE_CONFIG where RESID >"+resourceId;
        try {
            writeSQL(sql,writer,"AM_APACHE_CONFIG");
        } catch(Exception e) {
            e.printStackTrace();
            AMLog.logSyncDebug("CommDBUtil : synchAmApacheConfig : Exception "+e.getMessage());
        }
    }

    static private void synchPrometheusDetailsData(Writer writer, String time) {
        try {
            String integrationsTableSql = "SELECT ID, PRODUCT_NAME, PROTOCOL, HOST, PORT, STATUS, URL, USERNAME, LASTDC, POLLINGINTERVAL, BYPASSAUTH, MASID, ERRORMESSAGE, IS_REMOTE FROM AM_INTEGRATEDPRODUCTS WHERE PRODUCT_NAME = 'PROMETHEUS'";
            // Both the integration row and the Prometheus details are resent in full on every
            // call.
            writeSQL(integrationsTableSql, writer, true, false, true, 0, "AM_INTEGRATEDPRODUCTS");
            String prometheusTableSql = "SELECT ID, MASID, DISPLAYNAME, DC_MODE, DISCOVER_OPTION, MO_DOWN_ACTION, AUTH_MODE FROM AM_PROMETHEUS_DETAILS";
            writeSQL(prometheusTableSql, writer, true, false, true, 0, "AM_PROMETHEUS_DETAILS");
            // Discovered monitors are sent only if created after the given time. A null time skips
            // just this table.
            if(time != null) {
                String prometheusMonitorsTableSql = "SELECT * FROM AM_PROMETHEUS_DISCOVERED_MONITORS WHERE CREATIONTIME > " + AMSecurityUtil.parseLong(time) ;
                writeSQL(prometheusMonitorsTableSql, writer, "AM_PROMETHEUS_DISCOVERED_MONITORS");
            }
        } catch(Exception e) {
            e.printStackTrace();
            AMLog.logSyncDebug("CommDBUtil : synchPrometheusDetailsData : Exception : " + e.getMessage());
        }
    }


}
