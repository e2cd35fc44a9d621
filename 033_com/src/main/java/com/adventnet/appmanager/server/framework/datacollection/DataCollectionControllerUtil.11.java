package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.discovery.DiscoveryUtil;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.DiagnosticsUtil;
import com.adventnet.appmanager.util.DowntimeScheduleUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ParentChildRelationalUtil;
import com.adventnet.appmanager.util.StartUtil;
import com.calvodex.apminsight.apm.mo.ApmInsightMOManager;
import com.calvodex.apminsight.common.response.ResponseCode;
import com.calvodex.apminsight.server.APMInsightCacheAPI;
import com.calvodex.appmanager.util.DelegatedUserRoleUtil;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import org.json.JSONArray;

public class DataCollectionControllerUtil {

    public static boolean deleteMonitor(String[] resourceid,HttpServletRequest request) throws Exception
    {
        	String selectedsqlresourceid="";
        if(resourceid != null){
                           // handling for delegated monitors.
            	DiscoveryUtil discoveryUtil = new DiscoveryUtil();
            	// Runs on every id exactly as passed in, before the delegated-admin filtering
            	// below.
            	discoveryUtil.deleteMonitorsFromDependencyMapAndUpdateMap(resourceid);
                // Copied into an ArrayList because Arrays.asList is fixed-size, and retainAll and
                // remove below need a modifiable list.
                List<String> resList= new ArrayList<>(Arrays.asList(resourceid));
                int userId = DelegatedUserRoleUtil.getLoginUserid(request);
                // delegated admin delete.
                if(DBUtil.isDelegatedAdminEnabled()&&DelegatedUserRoleUtil.isDelegatedAdmin(String.valueOf(userId))) {

                    Vector<String> resources= DelegatedUserRoleUtil.getResIDsForUser(request);
                    // Keeps only the ids this delegated admin can access. For example,
                    // ["1","2","3"] with accessible ["2","3"] leaves ["2","3"].
                    resList.retainAll(resources);
                    resourceid=(String[])resList.toArray(new String[0]);
                }
            	for(String currResId:resourceid)
            	{
            		try
            		{
            			// A non-numeric id makes the whole call return false when it is the only
            			// id left in resList. Otherwise the id is dropped and skipped. With
            			// ["a","b"], "a" is removed, which leaves size 1, so "b" then returns
            			// false.
            			Long.parseLong(currResId);
					}
					
					catch (Exception e)
					{
						e.printStackTrace();
                                                if(resList.size()==1){
                                                return false;
                                        }
                                                else{
                                                //eliminate the currRes Id from the request parameters
                                                resList.remove(currResId);
                                                continue;
                                            }
					}
            		AMAttributesCache.removeRealTimeAttrValues(Integer.parseInt(currResId));
                    AMAttributesCache.clearExchangeRateRawValuesCache(currResId);
                    AMAttributesCache.removeFromProcessMaintenanceCache(currResId);
                    AMAttributesCache.removeFromProcessUnManagedCache(currResId);
                    removefromNativeList(currResId);
                    String monType = DBUtil.getTypeName(Integer.valueOf(currResId));
                    // The WebSphere connection cache is cleared through reflection. A failure
                    // there is only logged.
                    if ("WebSphere-server".equalsIgnoreCase(monType))
                    {
                    	removeWASConnectionCache(Integer.parseInt(currResId));
                    }
                    // Removing from USM table if it is entry present
                    if ("SNMP".equalsIgnoreCase(monType))
                    {
            	 	 	ResultSet rs;
            	 	 	rs = null;
            	 	 	try
						{
            	 	 		String host, port, query;
        					host= null;
        					port= null;
        					// For SNMP monitors, host and port are looked up so the USM entry can
        					// be cleared. Any failure here is logged and does not stop the
        					// deletion.
        					query="select TARGETADDRESS, PORTNO  from InetService,  AM_ManagedObject where AM_ManagedObject.RESOURCENAME = InetService.NAME and AM_ManagedObject.RESOURCEID="+Integer.parseInt(currResId);
        					rs=AMConnectionPool.executeQueryStmt(query);
        					if(rs.next())
        					{
        						host 	= rs.getString(1);
        						port	= rs.getString(2);			
        					}
        					if (host != null && port != null)
        					{		
        						new DiagnosticsUtil();
        						DiagnosticsUtil.clearUSMEntry(host,Integer.parseInt(port));
        					}
						}
						catch (Exception ex)
						{
							AMLog.debug("Exception wjile clearing usm entries");
							ex.printStackTrace();
						}
						finally
						{
							AMConnectionPool.closeResultSet(rs);            			
						}
                    	  
                    }
            	}

            	// Rebuilt from resList so ids dropped during validation are left out of every step
            	// below.
            	resourceid= resList.toArray(new String[0]);
            }
                // Agents from the "selectagent" parameter are deleted even when resourceid is
                // null. A single agent id that does not parse returns false. With several agent
                // ids, the ones that do not parse are skipped.
                String[] rbmAgents=request.getParameterValues("selectagent");
					// Empty Properties passed to every DataCollectionDBUtil.deleteMonitor call
					// below.
					Properties p	= new Properties();
					String group = request.getParameter("group");
					     if(rbmAgents!=null && rbmAgents.length>0){     
						     
									for(int i=0; i<rbmAgents.length;i++)
									{
										Long agentId=-1L;
										try{
											agentId=Long.parseLong(rbmAgents[i]);
										}
										catch(Exception e){
											e.printStackTrace();
											if(rbmAgents.length==1){
												return false;
											}
											else{
												continue;
											}
											
										}

	                                        AgentUtil.deleteAgent(agentId);
									
									} 
					     }
                try
                {
                    try{
                    // Skipped when Constants.sqlManager is set. The returned array replaces
                    // resourceid for all later steps.
                    if(resourceid != null && !Constants.sqlManager)
                    {
                        resourceid = (String[]) ApmInsightMOManager.updateApmInsightMOState( resourceid, ResponseCode.DELETE_AGENT );
                        try{
                            APMInsightCacheAPI.removeFromCacheWithNS("APMINSIGHT_APP_CREATION");
                            APMInsightCacheAPI.removeFromCacheWithNS("APMINSIGHT_INS_CREATION");
                        }catch(Exception e){
                            AMLog.debug("[DataCollectionController] :: [deleteMO] Exception occured while updating cache for Application/Instance name while deletion cache info."+ "Error Message ::" +e.getMessage());
                            e.printStackTrace();
                        }
                    }
                    }catch(Exception exc1){
                        exc1.printStackTrace();
                        AMLog.debug("DataCollectionController : deleteMO : ERROR Thrown when updateApmInsightMOState CALLED :"+exc1.getMessage());
                    }
                    String[] fdresourceid=new String[0];

                    ResultSet rs1=null;


                    StringBuilder hostid=new StringBuilder();
                    if(resourceid != null) {
                    for(int i=0;i<resourceid.length;i++)
                    {
                        // Builds a comma list with a trailing comma. For ids 10 and 11 it gives
                        // "10,11,", which the substring below trims to "10,11".
                        hostid.append(resourceid[i]).append(",");

                    }}
                    // Any non-empty id list yields a length of at least 2, for example "5,".
                    if(hostid.length()>1)
                    {

                        ArrayList fdresids=new ArrayList();
                        // File, directory and Script Monitor children mapped to these parents are
                        // deleted first, once under each of the two type labels.
                        String qry="select pcm.CHILDID from "
                                    + "AM_PARENTCHILDMAPPER pcm,AM_ManagedObject mo,AM_SCRIPTHOST_MAPPER smap  "
                                    + "where pcm.PARENTID in("+hostid.substring(0, hostid.length()-1)+") and pcm.CHILDID=smap.SCRIPTID"+
                                    " and smap.SCRIPTID=mo.RESOURCEID and "+
                                    "(mo.TYPE='file' OR mo.TYPE='directory' OR mo.TYPE='Script Monitor')";
                       try
                       {	   
                           rs1 = AMConnectionPool.executeQueryStmt(qry);
                           while(rs1.next())
                           {
                               String temp=rs1.getString(1);
                              fdresids.add(temp);
                           }

                       }
                       catch ( Exception e )
                       {
                           e.printStackTrace();
                       }finally
                       {
                           AMConnectionPool.closeResultSet(rs1);                                       
                       }
                       
                       if(fdresids.size()>0)
                       {
                           fdresourceid=(String[])fdresids.toArray(new String[0]);
                       }
                       if(fdresourceid.length>0)
                       {
                        DataCollectionDBUtil.deleteMonitor(fdresourceid,p,"File System Monitor");
                        DataCollectionDBUtil.deleteMonitor(fdresourceid,p,"Script Monitor");
                       }
                    }

                    
                    // The "group" parameter, when present, replaces the "type" parameter as the
                    // type label passed on.
                    if(group==null && resourceid!=null && resourceid.length>0)
                    {
                        DataCollectionDBUtil.deleteMonitor(resourceid,p,request.getParameter("type"));
                    }
                    else if(resourceid!=null && resourceid.length>0)
                    {
                        DataCollectionDBUtil.deleteMonitor(resourceid,p,group);
                    }

                    if("VMWare ESX/ESXi".equalsIgnoreCase(request.getParameter("type")))
                    {
                        // Only the first id's event rows are removed.
                        deleteEntriesOfLatestEvents(Long.valueOf(resourceid[0]));
                    }
                    
                    if(resourceid != null)
                    {
                    	int resourceLength = resourceid.length;
                    	if(resourceid != null && resourceLength > 0)
                    	{
                    		JSONArray jsArr = new JSONArray();
                    		for(int i=0;i<resourceLength;i++)
                    		{
                    			jsArr.put(resourceid[i]);
                    		}	
                    		if(jsArr != null)
                    		{
                                DBUtil.deleteMonitorsAssociatedToAdminMGForDependency(jsArr);
                    		}	
                    	}
                    }
                   StartUtil.printStr("Finished the deletion.....");
                    
                }
                catch ( Throwable e )
                {
                    e.printStackTrace();;
                }
            return true;
    }

    /**
     * Each statement gets its own AMConnectionPool.getConnection() call. An error in either one is
     * logged, and the statements are always closed.
     */
    public static void deleteEntriesOfLatestEvents(long resourceId) {
    	PreparedStatement ps1 = null;
        PreparedStatement ps2 = null;
        try {
            ps1 = AMConnectionPool.getConnection().prepareStatement("DELETE FROM AM_VMWARE_EVENTS WHERE RESOURCEID= ? ");
            ps2 = AMConnectionPool.getConnection().prepareStatement("DELETE FROM AM_CONFIGURED_EVENTS WHERE RESOURCEID= ? ");
            ps1.setLong(1, resourceId);
            ps2.setLong(1, resourceId);
            ps1.executeUpdate();
            ps2.executeUpdate();
        } catch (Exception e) {
            AMLog.debug("Error while deleting Latest Event entries for resourceId ==> " + resourceId);
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps1);
            AMConnectionPool.closePreparedStatement(ps2);
        }
    }
    
    /**
     * Looked up by name, so this class has no compile-time link to the WebSphere collector. The
     * target is static, so it is invoked with null. The boxed int matches the int.class parameter.
     */
    public static void removeWASConnectionCache(int resourceid) {
    	try {
			Class cls = Class.forName("com.me.apm.server.websphere.datacollection.WASDataCollector");
            Class[] argTypes = {int.class};
            Method removeWASConnectionCache = cls.getDeclaredMethod("removeWASConnectionCache", argTypes);
            Object[] mainArgs = {resourceid};
            removeWASConnectionCache.invoke(null, mainArgs);
		} catch (ClassNotFoundException | IllegalAccessException | InvocationTargetException | NoSuchMethodException ex) {
			AMLog.debug("Error while invoking WASDataCollector.removeWASConnectionCache()");
		}
    }

    
    public static void deleteEntriesinDatastoreMapper(long resourceId){
    	PreparedStatement ps1 = null;
        try {
            // Mapping rows are keyed by DS_UUID, which is matched against the monitor's
            // RESOURCENAME.
            ps1 = AMConnectionPool.getConnection().prepareStatement("DELETE FROM AM_DATASTORE_RESOURCE_MAPPING WHERE DS_UUID IN (SELECT RESOURCENAME FROM AM_ManagedObject WHERE RESOURCEID=?)");
            ps1.setLong(1, resourceId);
            ps1.executeUpdate();
        } catch (Exception e) {
        	AMLog.debug("Error while deleting datastore entries for resourceId ==> "+ resourceId);
        	e.printStackTrace();
        }finally{
        	AMConnectionPool.closePreparedStatement(ps1);
        }
    }
    	/**
    	* Queues an update of the AM_MONITOR_ERRORS entry for the passed id.
    	*/ 
    	
    public static void syncMonitorErrorsTable(Long resourceId){
    	// The types array lines up with the parameters in order: ERROR_TYPE, ERROR_MESSAGE,
    	// RESOURCEID.
    	EnterpriseUtil.addUpdateQueryToFile("update AM_MONITOR_ERRORS set ERROR_TYPE=?,ERROR_MESSAGE=? where RESOURCEID=?", new String[]{"2","am.datacollection.managed", String.valueOf(resourceId)}, new String[]{"long","string","long"});
    }

    /**
     * userName must not be null. A null throws inside the try, which returns whatever has been
     * built so far.
     */
    public static StringBuilder getInfoForLoggingMODeletion(String resID, String userName, boolean isConsolidated) {
        StringBuilder info = new StringBuilder("");
        // The separator rules are applied in order and the last match wins. A top-level monitor
        // (parent -1) uses a newline, but an empty or "systemadmin_enterprise" user always gets "
        // |  ".
        String separator = isConsolidated ? "  |  " : "  \n  ";
    	ResultSet rs = null;
        PreparedStatement ps = null;
		try{
			String parentID = String.valueOf(ParentChildRelationalUtil.getParentResourceID(Integer.valueOf(resID).intValue()));
            if(parentID.equals("-1")){
                separator = "\n";
            }
            if(userName.isEmpty() || userName.equals("systemadmin_enterprise")){
                separator = "  |  ";
            }
			String query = "SELECT RESOURCENAME, TYPE, DISPLAYNAME, CREATIONTIME FROM AM_ManagedObject where RESOURCEID = ?";
	    	ps = AMConnectionPool.getPreparedStatement(query);
	    	ps.setLong(1, AMSecurityUtil.parseLong(resID));
			rs = AMConnectionPool.executeQuery(ps);
	        if(rs.next()){
	        	info.append("Resource ID : "+ resID + separator + "Resource Name : "+ rs.getString("RESOURCENAME") + separator + "Resource type : "
	        			    + rs.getString("TYPE") + separator +
	        			    "Display name : "+ rs.getString("DISPLAYNAME") + separator +"Creation time : "+ FormatUtil.formatDT(String.valueOf(rs.getLong("CREATIONTIME"))));
	        }
	        // These lines are appended even when no AM_ManagedObject row was found.
	        if(!userName.isEmpty()){
	        	info.append(separator +"Deleted By : "+userName);
	        }
	        if(!parentID.equals("-1")){
	        	info.append(separator+"Parent ID : "+ parentID + separator + "Parent Name : "+ DBUtil.getResourceNameFromId(parentID) + 
	    	    		separator + "Parent Type : "+ DBUtil.getTypeName(Integer.parseInt(parentID)));
	        }
		} catch (Exception e) {
            e.printStackTrace();
		} finally{
            AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
        }
    	return info;
    }

    public static void cleanUpDowntimeSchedule() {
        ResultSet rs = null;
        try {
            String maintenanceStatus = "1";
            ArrayList<Long> taskIdList = new ArrayList<Long>();
            // Default retention is 180 days. The "downtime.schedule.cleanup.period" global config
            // can override it.
            int cleanUpInterval = 180;
            if(DBUtil.hasGlobalConfigValue("downtime.schedule.cleanup.period")){
                cleanUpInterval = Integer.parseInt(DBUtil.getGlobalConfigValue("downtime.schedule.cleanup.period"));
            }
            // Selects tasks whose every ENDTIME is before now minus the interval. The NOT IN
            // excludes any task that still has an occurrence ending inside the window.
            String query = "SELECT DISTINCT(TASKID) FROM AM_CUSTOMMAINTENANCE WHERE (EXTRACT(EPOCH FROM (now()- INTERVAL '" + cleanUpInterval + " days'))*1000) > (EXTRACT(EPOCH FROM ENDTIME) * 1000)"
                    + " AND TASKID NOT IN (SELECT DISTINCT(TASKID) FROM AM_CUSTOMMAINTENANCE WHERE (EXTRACT(EPOCH FROM (now()- INTERVAL '" + cleanUpInterval + " days'))*1000) <= (EXTRACT(EPOCH FROM ENDTIME) * 1000))";
            if(DBQueryUtil.isMssql()){
                // GETDATE()-n subtracts n days, so this matches the cutoff of the other query.
                query = "SELECT DISTINCT(TASKID) FROM AM_CUSTOMMAINTENANCE WHERE DATEDIFF_BIG(MILLISECOND, '1970-01-01',GETDATE()-" + cleanUpInterval + ") > DATEDIFF_BIG(MILLISECOND, '1970-01-01',ENDTIME)"
                        + " AND TASKID NOT IN (SELECT DISTINCT(TASKID) FROM AM_CUSTOMMAINTENANCE WHERE DATEDIFF_BIG(MILLISECOND, '1970-01-01',GETDATE()-" + cleanUpInterval + ") <= DATEDIFF_BIG(MILLISECOND, '1970-01-01',ENDTIME))";
            }
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                long id = rs.getLong("TASKID");
                // A managed server only cleans task ids at or above EnterpriseUtil.RANGE.
                if (EnterpriseUtil.isManagedServer) {
                    if (id >= EnterpriseUtil.RANGE) {
                        taskIdList.add(id);
                    }
                } else {
                    taskIdList.add(id);
                }
            }
            if (!taskIdList.isEmpty()) {
                // The audit runs before the deletes so it can still read the schedule data.
                auditDowntimeSchedulersForDelete(taskIdList);
                int configId = -1;
                for (int i=0; i<taskIdList.size(); i++) {
                    configId = taskIdList.get(i).intValue();
                    DelegatedUserRoleUtil.deleteEntryFromConfigUserTable(configId, 5);
                }
                // The list's toString gives "[3, 7]", which becomes "3, 7" for the IN clauses.
                String taskIds = taskIdList.toString().replace("[", "").replace("]", "");
                AMConnectionPool.executeUpdateStmt("DELETE FROM AM_TASKIDRESOURCEIDMAPPER WHERE TASKID IN ( " + taskIds + " )");
                AMConnectionPool.executeUpdateStmt("DELETE FROM AM_CUSTOMMAINTENANCE WHERE TASKID IN ( " + taskIds + " )");
                AMConnectionPool.executeUpdateStmt("DELETE FROM AM_MAINTENANCECONFIG WHERE TASKID IN ( " + taskIds + " )");
                AMConnectionPool.executeUpdateStmt("DELETE FROM AM_DOWNTIME_USER_TABLE WHERE TASKID IN ( " + taskIds + " )");
                updateMaintenanceTable();
                AMLog.maintenanceAudit("DataCollectionControllerUtil :: cleanUpDowntimeSchedule() - deleted downtimes are "+ taskIdList);
                if (EnterpriseUtil.isAdminServer()) {
                    try {
                        DowntimeScheduleUtil.handleMASSYNCHDETAILS(taskIds, "delete", null);
                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }
                    PreparedStatement todelete = null;
                    try {
                        todelete = AMConnectionPool.getPreparedStatement(
                                "delete from AM_MAINTENANCETASK_USER_MAPPING where TASKID=?");
                        for (long l : taskIdList) {
                            long taskID = l;
                            // Task ids are narrowed to int for this statement.
                            todelete.setInt(1, (int) taskID);
                            todelete.addBatch();
                        }
                        AMConnectionPool.executeBatchandClose(todelete);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        AMConnectionPool.closePreparedStatement(todelete);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.maintenanceAudit("DataCollectionControllerUtil :: cleanUpDowntimeSchedule() - Error occured while executing cleanup queries. Error message is : "+ e.getMessage());
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
    }
	/**
	 * The current native monitor count is updated only on a managed server.
	 */
	private static void removefromNativeListCache(String resourceid) {
		 ArrayList native_ids=Constants.getNative_ids();
         if(native_ids!=null && native_ids.contains(resourceid))
         {
         	native_ids.remove(resourceid);  
         	if(EnterpriseUtil.isManagedServer){
         		Constants.setCurrentNativeMonitors(native_ids.size());
         	}
         	Constants.setNative_ids(native_ids);
         }
	}

	public static void removefromNativeList(String resourceid)
        {
            String name = "";
	    PreparedStatement ps = null;
            ResultSet rs = null;
            try{
		// Every am.diagnostics.* global config whose value is this id is reset to "-1". The native
		// cache is cleared for each match.
		String query = "select NAME from AM_GLOBALCONFIG where NAME like 'am.diagnostics.%' and VALUE = ?";
                ps = AMConnectionPool.getPreparedStatement(query);
                ps.setString(1, resourceid);
                rs = AMConnectionPool.executeQuery(ps);
                while(rs.next()){
                	name = rs.getString("NAME");
                	DBUtil.updateGlobalConfigValue(name, "-1");
                	removefromNativeListCache(resourceid);
                }
            }catch(Exception e){
            	e.printStackTrace();
            }finally{
                AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
            }
        }

        /**
         * Audit failures are only printed, so the cleanup deletes still run.
         */
        private static void auditDowntimeSchedulersForDelete(ArrayList<Long> taskIdList) {
            ArrayList downTimeDatagettingDeleted = null;
            String sourceOfAuditAction = "am.downtimeschedule.cleanup";
            String[] id = new String[taskIdList.size()];
            for (int i=0; i<taskIdList.size(); i++) {
                id[i] = String.valueOf(taskIdList.get(i));
            }
            if(id!=null){
                downTimeDatagettingDeleted = getDowntimeList("",new Vector<String>(Arrays.asList(id)));
                if((downTimeDatagettingDeleted != null ) && (!downTimeDatagettingDeleted.isEmpty()))
                downTimeDatagettingDeleted = DowntimeScheduleUtil.convertTo18N(downTimeDatagettingDeleted);
            }
            try {
                DowntimeScheduleUtil.downtimeScheduleAuditDelete(id, downTimeDatagettingDeleted, sourceOfAuditAction);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
}
