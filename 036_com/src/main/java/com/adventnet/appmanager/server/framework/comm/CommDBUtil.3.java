/*
 * Builds one sync reply by reading flags and markers from algoInfo and calling a fixed run of sync
 * helpers, each given the same Writer. A quickSynch request is handed wholly to
 * fetchDataForQuickSynch. Otherwise boolean flags pick the optional steps: the background license
 * upgrade, the report-history block, the managed API key step and the Netflow steps. The static
 * firstTimeSync flag is shared across calls and is cleared only when a full sync reaches its last
 * statement.
 */
package com.adventnet.appmanager.server.framework.comm;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMServerFramework;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.OEMUtil;
import java.io.Writer;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class CommDBUtil  {
	/**
	 * While true, a server that is not newly added checks MSAPIkeys before syncing its API key; it
	 * stays true after any call that throws before the end.
	 */
	private static boolean firstTimeSync = true;
	/**
	 * algoInfo values are cast to String, so other value types throw ClassCastException.
	 * Exceptions from most helpers reach the caller.
	 */
	public static void fetchDataForSynch(Writer sw,Map algoInfo) throws Exception {
        // parseBoolean gives false for a missing key, so no quickSynch entry means a full sync.
        boolean quickSynch = Boolean.parseBoolean((String) algoInfo.get("quickSynch"));
        if (quickSynch) {
            fetchDataForQuickSynch(sw,algoInfo);
            return;
        }
        boolean firstTime;
        if (algoInfo.get("firstTime") != null) {
        	firstTime = true;
        }else{
        	firstTime = false;
        }
        boolean upgradeLicenseFromAdmin;
        // Only the key's presence counts, so a value of "false" still turns the upgrade on.
        if (algoInfo.get("ugLe") != null) {
        	upgradeLicenseFromAdmin = true;
        }else{
        	upgradeLicenseFromAdmin = false;
        }
        boolean newlyAdded = Boolean.parseBoolean((String) algoInfo.get("newlyAdded"));
        boolean tempSynchReportsNow = Boolean.parseBoolean((String)algoInfo.get("SynchReportsTableNow"));
        boolean doNormalSync = Boolean.parseBoolean((String)algoInfo.get("doNormalSync"));
        String alottedRangeForThisMAS = (String)algoInfo.get("alottedRangeForMas");
        System.out.println("the alottedRangeForThisMAS:" +alottedRangeForThisMAS);
        String archivingtables=(String)algoInfo.get("archiving-tables");
        String acount=null;
        String rcount=null;
        if(algoInfo.get("ANOMALYCOUNT")!=null)
        	acount=(String)algoInfo.get("ANOMALYCOUNT");
        if(algoInfo.get("RBMCOUNT")!=null)
        	rcount=(String)algoInfo.get("RBMCOUNT");
        
        // This table list is shared by the direct push for new servers and by both reports sync
        // steps below.
        List admintableList=getTableList(archivingtables);
        
        String alertsOnly = (String)algoInfo.get("alertsOnly"); //No I18N
        
        // The upgrade runs on its own thread and the sync does not wait for it. Its failures are
        // only logged and never stop this reply.
        if(upgradeLicenseFromAdmin || tempSynchReportsNow) {
        	
        	Thread th = new Thread() {
        		public void run() {
        			 try {
        				 EnterpriseUtil.upgradeLicenseFromAdminServer();
        				 // The update is queued as text through addUpdateQueryToFile rather than
        				 // run here. It targets the row whose global range starts at this server's
        				 // distributed start id.
        				 String updateQuery = "update AM_MAS_SERVER set LICENSESTATUS='TRUE' where ALLOTED_GLOBAL_RANGE="+EnterpriseUtil.getDistributedStartResourceId()+" and SERVERSTATUS=1";
        				 EnterpriseUtil.addUpdateQueryToFile(updateQuery);
        				 EnterpriseUtil.setUriCollectorAccess(true);
        				 com.adventnet.appmanager.server.framework.FreeEditionDetails.getFreeEditionDetails().update();
        				 AMServerFramework.toXtraMonitorsPage=true;
        				 if(com.adventnet.appmanager.util.Constants.isIt360 && EnterpriseUtil.isManagedServer()){
        					 try{
        						 AMLog.debug("[IT360-LICENSING]UPDATING ADDONS");//NO I18N
        						 // The licensing class is loaded by reflection, so it is needed
        						 // only when isIt360 holds on a managed server. If it cannot be
        						 // loaded or called, that is only logged.
        						 Class cls = Class.forName("com.adventnet.it360.licensing.IT360LicenseUtil");
        						 java.lang.reflect.Method meth = cls.getMethod("addonActions", null);//NO I18N
        						 java.lang.reflect.Constructor ct = cls.getConstructor(null);
        						 Object inst = ct.newInstance(null);
        						 meth.invoke(inst,null);
        					 }catch (Exception e) {
        						 AMLog.debug("[IT360-MSP-LICENSING]Problem occurs while updating and executing addons"+e);//NO I18N
        					 }
                        }
        			 }catch(Exception ee){
        				 AMLog.debug("Enterprise : Unable to upgrade license from Admin server during datacollection");
        			 }
        		}
        	};
        	th.start();
        }
        try{
           // Default values: a missing anomaly count becomes -1, a missing RBM count becomes 0,
           // and "unlimited" becomes -1. For example, ANOMALYCOUNT "5" with RBMCOUNT "unlimited"
           // calls insertAnomalyRBMCount(5, -1). A non-numeric count throws NumberFormatException,
           // which is ignored.
           if(acount!=null || rcount!=null){
        	   if(acount==null){
        		   acount="-1";
        	   }
        	   if(rcount==null){
        		   rcount="0";
        	   }
        	   if("unlimited".equalsIgnoreCase(rcount)){
        		   rcount="-1";
        	   }
        	   insertAnomalyRBMCount(Integer.parseInt(acount),Integer.parseInt(rcount));
           }
        }catch(Exception ex){
        	
        }
        AMLog.debug("Enterprise : AlgoInfo for syncing is  "+algoInfo);
        try{
        	// A missing or non-numeric adC makes parseInt throw, which is only logged and leaves
        	// the stored count unchanged. If the local count is 10 and adC is "12", the count
        	// becomes 12 and URI collector access is turned on.
        	int currentTotal = EnterpriseUtil.getAdminServerMonitorsCountForManagedServerValidation();
        	int totalFromAdmin = Integer.parseInt((String) algoInfo.get("adC"));
        	if(currentTotal != totalFromAdmin){
        		EnterpriseUtil.setAdminServerMonitorsCountForManagedServerValidation(totalFromAdmin);
        		EnterpriseUtil.setUriCollectorAccess(true);
        	}
        }catch(Exception eee){
        	AMLog.debug("Enterprise : Admin Server total not passed properly to Managed Server");
        }
        // A newly added server pushes its reports tables directly. If that fails, doNormalSync
        // becomes true, so the steps below guarded by (!newlyAdded || doNormalSync) run as they
        // would for an existing server.
        if(newlyAdded &&!doNormalSync){
        	try{
        		EnterpriseUtil.synchReportsTablesToAdminServer((String)algoInfo.get("timeToAppendWithTable"),admintableList);
        	}catch(Exception e){
        		doNormalSync = true;
        		e.printStackTrace();
        	}
        }
        
        synchAttributesDependency(sw,alottedRangeForThisMAS);
        synchWSMInstance(sw,(String)algoInfo.get("WSM_ID"));
        if(com.adventnet.appmanager.util.Constants.isIt360 && (!newlyAdded || doNormalSync) )
        {
            synchAMMOData(sw,(String) algoInfo.get("MOData_CollectionTime"));
        }
        synchMO_DowntimeData(sw,(String) algoInfo.get("DowntimeData_DownTime"));
        syncHealthAlertData(sw,(String) algoInfo.get("DowntimeData_HealthAlertData"));
        System.out.println("calling synch cam*****************");
        syncCAMData(sw,(String) algoInfo.get("Cam_AttrID"),(String) algoInfo.get("Cam_GroupID"),(String) algoInfo.get("Cam_ScreenID"));
        syncAMAttributes(sw,(String) algoInfo.get("AM_AttrID"),tempSynchReportsNow,alottedRangeForThisMAS);
        syncCAMReportsConfig(sw, (String) algoInfo.get("Cam_archiverID") );

        System.out.println("EnterpriseUtil.getDataArchiveInProgress() ==>>> "+EnterpriseUtil.getDataArchiveInProgress()+" EnterpriseUtil.getSynchReportsDataNow() ===>>> "+EnterpriseUtil.getSynchReportsDataNow()+" tempSynchReportsNow ==>>> "+tempSynchReportsNow+" NewlyAdded ===>>> "+newlyAdded);
        // && binds tighter than ||, so this reads ((not archiving AND reports due) OR
        // tempSynchReportsNow) AND (not new OR normal sync). With archiving in progress,
        // tempSynchReportsNow true and newlyAdded false, the block still runs.
        if((!EnterpriseUtil.getDataArchiveInProgress() && EnterpriseUtil.getSynchReportsDataNow() || tempSynchReportsNow) && (!newlyAdded || doNormalSync)){
        	syncAMMinMaxAvgData(sw,(String) algoInfo.get("LastArchivedTime"));
        	System.out.println("history archivaltime:"+algoInfo.get("HistoryData_ArchTime"));
        	synchAMManagedObjectHistoryData(sw,(String) algoInfo.get("HistoryData_ArchTime"));
        	syncEventHistoryData(sw,(String) algoInfo.get("EventHistoryData_ArchTime"));
        	synchReportsTableData(sw,(String) algoInfo.get("ReportsLastArchivedTime"),admintableList);
        	// Clearing the flag makes later syncs skip this block until the flag is set again or
        	// tempSynchReportsNow is passed.
        	EnterpriseUtil.setSynchReportsDataNow(false);
        }
        syncConfigurationData(sw,(String) algoInfo.get("AM_CONFIGURATION_INFO"));
        syncDebugInfoData(sw,(String) algoInfo.get("AM_MONITOR_DEBUG_INFO"));
        try{
        	// MSAPIkeys is a comma list of server indexes, and "null" tokens are skipped. With
        	// "1,null,3" and managed index 3, update becomes true and the key is not sent. A
        	// missing MSAPIkeys or a non-numeric token throws here; the exception is printed and
        	// the key is not synced.
        	if(newlyAdded){
        		syncManagedAPIKey(sw);
        	}else if(firstTimeSync){
             boolean update = false;
             String MSAPIkeys =  (String)algoInfo.get("MSAPIkeys");
             int managedid = EnterpriseUtil.getManagedServerIndex();
             StringTokenizer st = new StringTokenizer(MSAPIkeys,",");
             while (st.hasMoreTokens())   {
            	 String masNo = st.nextToken();
            	 if(masNo!=null && !masNo.equals("null")){
            	 if(Integer.parseInt(masNo)== managedid){
            		 update = true;
            		 }
            	  }
             }
             if(!update){
            	 syncManagedAPIKey(sw);
             }
        	}
        }catch(Exception e){
        	e.printStackTrace();
        }
        
    	syncMySQLConfigurationData(sw,(String) algoInfo.get("AM_MYSQL_CONFIGURATION_INFO"));
        syncHostConfigurationData(sw,(String) algoInfo.get("AM_HOST_CONFIG_INFO"));
    	// Daily report tables are sent only while EnterpriseUtil reports the daily-sync flag as
    	// set.
    	if(EnterpriseUtil.getSynchDailyReport())
    	{
    		sychDailyReportsTableData(sw,(String) algoInfo.get("ReportsLastArchivedTime"),admintableList);
    	}
    	synchUnManagedTable(sw,(String) algoInfo.get("unManagedNodeCount"));
        synchMonitorTypesTable(sw,(String) algoInfo.get("RESTYPEID"));
        // The script attribute mapper is sent only for a reports-now request or a newly added
        // server.
        if(tempSynchReportsNow || newlyAdded) {
        	syncAMScriptResourceAttributesMapper(sw);
        }
        syncAMArchiverConfigTable(sw,(String) algoInfo.get("ARCHIVERATTRID"));
        syncArchiverConfigExtnTable(sw,(String) algoInfo.get("ARCHIVERRESID"));
        syncRBMData(sw,(String)algoInfo.get("AMRBMDATA_RESID"));
        syncEUMAgentDowntimeData(sw,(String)algoInfo.get("AM_EUMAGENT_DOWNTIMEDATA_RELID"));
        syncCustomFieldsResMapping(sw,(String)algoInfo.get("AM_MYFIELDS_ENTITYDATA_RELID"),(String)algoInfo.get("AM_MYFIELDS_LABELDATA_RELID"));
        syncVMGuestOsMapppingTable(sw, (String)algoInfo.get("GUESTOSMAP_RESID"));
        syncEC2InstanceOsMapppingTable(sw, (String)algoInfo.get("EC2INSTANCEOSMAP_RESID"));
        synchExtProductTable(sw);

	// update probe modules list
	if(com.adventnet.appmanager.util.Constants.isIt360) {
	    // For IT360 the probe details are refreshed first, so the AM_PROBE_MODULES rows written
	    // next reflect that update.
	    com.adventnet.appmanager.util.Constants.updateServiceDetailsOfProbes();
	}
        String sql = "select * from AM_PROBE_MODULES";//  NO I18N
        // The whole AM_PROBE_MODULES table is selected on every full sync, with no time or id
        // filter.
        writeSQL(sql, sw, true, false, false, 0, "AM_PROBE_MODULES");


        System.out.println("*************Synching updatequeries****************");
        // The Netflow delete queries are queued before EnterpriseUtil.syncUpdates is called, for
        // an existing server or a normal sync, when isRemove returns true for this key.
        if(!newlyAdded || doNormalSync ){
        	if(OEMUtil.isRemove("enable.it360.synchTrafficData")) {
        		int prodId = EnterpriseUtil.getProdId("NetflowAnalyzer");
        		EnterpriseUtil.addUpdateQueryToFile("delete from NetflowRouters where PRODUCTID="+prodId);//NO I18N
        		EnterpriseUtil.addUpdateQueryToFile("delete from NetflowInterfaces where PRODUCTID="+prodId);//NO I18N
        	}
        }

        // calling sync updates which is in EnterpriseUtil
        EnterpriseUtil.syncUpdates(sw);
        if(!newlyAdded || doNormalSync ){
        	// Traffic data uses the same guard as the deletes above and is written after
        	// syncUpdates.
        	if(OEMUtil.isRemove("enable.it360.synchTrafficData"))  {
        		synchTrafficInfo(sw);
        	}
        }
        System.out.println("\t***************Completed synching**************");
        System.out.println(sw.toString());
        
        	// This line runs only when every earlier step returned without throwing.
        	firstTimeSync = false;
        }
}
