package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.FreeEditionDetails;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.calvodex.apminsight.apm.mo.ApmInsightMOManager;
import com.calvodex.apminsight.apm.util.ApmInsightLicenseUtil;
import com.calvodex.apminsight.common.response.ResponseCode;
import com.calvodex.apminsight.common.util.StringUtils;
import com.calvodex.apminsight.framework.db.SQLQueryAPI;
import com.calvodex.apminsight.server.dao.ApplicationInfo;
import com.calvodex.apminsight.server.db.APMInsightDBUtil;
import com.calvodex.apminsight.server.util.InsightUtilApi;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;

public class DataCollectionControllerUtil {

    
	public static void updateAM_MO_DowntimeDataOld(String resid){
		if(underMaintenance(resid))
			return;
		else{
			ResultSet sel=null;ResultSet selUnmg=null;
			AMConnectionPool.getInstance();
		 try{
			long residId = Long.parseLong(resid);
			PreparedStatement selPs = AMConnectionPool.getPreparedStatement("select DOWNTIME from AM_MO_DowntimeData where RESID = ? and UPTIME = 0 and TYPE != 2");
			selPs.setLong(1, residId);
			sel= selPs.executeQuery();
			long curTime = System.currentTimeMillis();
			if(sel.next()){
			long downTime = sel.getLong("DOWNTIME");
			PreparedStatement updPs = AMConnectionPool.getPreparedStatement("update AM_MO_DowntimeData set UPTIME = ? where RESID = ? and DOWNTIME = ?");
			updPs.setLong(1, curTime);
			updPs.setLong(2, residId);
			updPs.setLong(3, downTime);
			AMConnectionPool.executeUpdateStmt(updPs);
			EnterpriseUtil.addUpdateQueryToFile("update AM_MO_DowntimeData set UPTIME = "+curTime+" where RESID = "+residId+" and DOWNTIME = "+downTime);
			insertAM_MO_DowntimeData(resid, curTime);
				
		}else{
			    PreparedStatement unmgPs = AMConnectionPool.getPreparedStatement("select DOWNTIME from AM_MO_DowntimeData where RESID = ? and TYPE = 2 and UPTIME = 0");
			    unmgPs.setLong(1, residId);
			    selUnmg=unmgPs.executeQuery();
			    if(selUnmg.next()){
			    	AMLog.debug("Already the Row is inserted in AM_MO_DowntimeData");
			    	
			    }else{
			    	
			    	insertAM_MO_DowntimeData(resid, curTime);
			    }
		    } 
		}catch(Exception exx)
		 {
			 exx.printStackTrace();
		 }finally {
			 if(sel!=null&&selUnmg!=null)
			 {
				 try
				 {
				 AMConnectionPool.closeResultSet(sel);
				 AMConnectionPool.closeResultSet(selUnmg);
				 }catch(Exception e){}
			 }
		 }
		}
	
	}
    
	public static void insertAM_MO_DowntimeData(String resid,long down){
		DBUtil.insertAM_MO_DowntimeData(resid,down);
	}

    public static String[] appendAPMInsightApplicationIDsToUnmanage(String[] resourceid, ArrayList<String> unmanageNodes, boolean isAPI) {
        try {
            String tempResourceIdAsCSV = StringUtils.getAsCSV(resourceid, false);

            AMSecurityUtil.getLongArrayasString(tempResourceIdAsCSV);
            String query = SQLQueryAPI.getSQLString("get.apm_appid.byinstanceid", new Object[]{tempResourceIdAsCSV});
            ArrayList<Long> apmInsightResourceIds = (ArrayList<Long>) SQLQueryAPI.getAsList(query, 1, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
            if (apmInsightResourceIds.size() > 0) {
                boolean appToBeUnmanaged = true;
                ArrayList<String> tempResourceidList = new ArrayList<String>(Arrays.asList(resourceid));
                for (Long appId : apmInsightResourceIds) {
                    ApplicationInfo appInfo = APMInsightDBUtil.getApplicationInfo(appId);
                    if(appInfo != null){
                        Long appInstanceIds[] = appInfo.getInstanceIds();
                        if(appInstanceIds.length > 1){
                            appToBeUnmanaged = true;
                            // the application is unmanaged only when none of its instances stays managed
                            for (long appInstanceId : appInstanceIds) {
                                if (!InsightUtilApi.isUnManaged(appInstanceId) && !tempResourceidList.contains(String.valueOf(appInstanceId))) {
                                    appToBeUnmanaged = false;
                                    break;
                                }
                            }
                        }
                        else{
                            appToBeUnmanaged = true;
                        }
                        if (appToBeUnmanaged) {
                            if(isAPI) {
                                unmanageNodes.add("insert into AM_UnManagedNodes(resid) values(" + appId + ")");
                                EnterpriseUtil.addUpdateQueryToFile("insert into AM_UnManagedNodes(resid) values(" + appId + ")");

                                updateAM_MO_DowntimeDataOld(Integer.parseInt(String.valueOf(appId)));

                                updateArgsTableFilterList(Integer.parseInt(String.valueOf(appId)),false);
                            }
                            tempResourceidList.add(String.valueOf(appId));
                        }
                    }
                    else{
                        AMLog.debug("DataCollectionControllerUtil :: appendAPMInsightApplicationForUnmanage :: Some Error occured While fetching Application info for instances");
                    }

                }
                resourceid = tempResourceidList.stream().toArray(String[]::new);
            }
            else if(isAPI) {
                String AppandinsIds[] = {String.valueOf(resourceid[0])};
                AppandinsIds = ApmInsightLicenseUtil.getInstance().getAppInstanceResourceIds(AppandinsIds);
                for (String resId : AppandinsIds) {
                    unmanageNodes.add("insert into AM_UnManagedNodes(resid) values(" + resId + ")");
                    EnterpriseUtil.addUpdateQueryToFile("insert into AM_UnManagedNodes(resid) values(" + resId + ")");

                    updateAM_MO_DowntimeDataOld(Integer.parseInt(String.valueOf(resId)));

                    updateArgsTableFilterList(Integer.parseInt(String.valueOf(resId)),false);
                }
                resourceid=AppandinsIds;
            }
        }
        catch (Exception e){
            AMLog.debug("DataCollectionControllerUtil :: addAppIdForUnManageMonitors :: Unable to add Application Id to unmanage " + e.getMessage());
        }
        return resourceid;
    }

    public static void updateUnManageMonitors(String[] resourceid, String resid) throws Exception{
        updateUnManageMonitors(resourceid, resid, -1, 0);
    }
    
	public static void updateUnManageMonitors(String[] resourceid,String resid,long timestamp,int suppressAlerts) throws Exception{

        AMConnectionPool.getInstance();
        Statement stmt = AMConnectionPool.getConnection().createStatement();
        AMConnectionPool.getInstance();
        String res_id = null;
        int count =0;
        String unManage = null;
		ArrayList<String> unmanageNodes = new ArrayList<String>();
		FreeEditionDetails.setCheckMonitor(true);
		if(resid != null && !resid.trim().equals("")){
		    resid =AMSecurityUtil.parseLongtoStr(resid);
		    if(resid != null && !DBUtil.isUnManaged(resid,false)){

                appendAPMInsightApplicationIDsToUnmanage(new String[]{resid}, unmanageNodes, true);

                unmanageChildNode(resid, unmanageNodes, timestamp, suppressAlerts);
                unmanageEUMParenNode(resid, unmanageNodes);
			    unmanageNodes.add("insert into AM_UnManagedNodes values("+resid+","+timestamp+","+suppressAlerts+")");
			    updateAM_MO_DowntimeDataOld(resid);	  
			    EnterpriseUtil.addUpdateQueryToFile("insert into AM_UnManagedNodes values("+resid+","+timestamp+","+suppressAlerts+")");
                String monType = DBUtil.getTypeName(Integer.valueOf(resid));
                if (ConfMonitorConfiguration.getInstance().getTypeDescription(monType) != null && ConfMonitorConfiguration.getInstance().getTypeDescription(monType).get("IS-CONNECTION-POOL-ENABLED") != null && ConfMonitorConfiguration.getInstance().getTypeDescription(monType).get("IS-CONNECTION-POOL-ENABLED").equals("YES")) {
                    NewMonitorUtil.closePooledConnection(resid, monType);
                }
                updateArgsTableFilterList(Integer.parseInt(resid),false);

		    }else{
		        updateUnmanageMonitorsWithSuppressAlerts(resid, timestamp, suppressAlerts);
		    	unmanageChildNode(resid, unmanageNodes, timestamp, suppressAlerts);
		    }
	    }
	    else if(resourceid != null){
            resourceid = appendAPMInsightApplicationIDsToUnmanage(resourceid, unmanageNodes, false);

            for(int i=0;i<resourceid.length;i++){
            	if(resourceid[i] != null && !DBUtil.isUnManaged(resourceid[i],false)){
            	res_id = AMSecurityUtil.parseLongtoStr(resourceid[i]);

            	unmanageChildNode(res_id, unmanageNodes, timestamp, suppressAlerts);

            	unManage="insert into AM_UnManagedNodes values("+res_id+","+timestamp+","+suppressAlerts+")";

            	if(res_id !=null && !res_id.trim().equals("") && !unmanageNodes.contains(unManage)){
					unmanageNodes.add("insert into AM_UnManagedNodes values("+res_id+","+timestamp+","+suppressAlerts+")");
					
				}
            	unmanageEUMParenNode(res_id, unmanageNodes);
            	updateAM_MO_DowntimeDataOld(res_id);
            	EnterpriseUtil.addUpdateQueryToFile("insert into AM_UnManagedNodes values("+res_id+","+timestamp+","+suppressAlerts+")");
            	try {
                    String monType = DBUtil.getTypeName(Integer.valueOf(res_id));
                    if (ConfMonitorConfiguration.getInstance().getTypeDescription(monType) != null && ConfMonitorConfiguration.getInstance().getTypeDescription(monType).get("IS-CONNECTION-POOL-ENABLED") != null && ConfMonitorConfiguration.getInstance().getTypeDescription(monType).get("IS-CONNECTION-POOL-ENABLED").equals("YES")) {
                        NewMonitorUtil.closePooledConnection(res_id, monType);
                    }
                    updateArgsTableFilterList(Integer.parseInt(res_id),false);
                }catch(Exception e){
            	    e.printStackTrace();
                }

            	}
            	else{
            		updateUnmanageMonitorsWithSuppressAlerts(resourceid[i], timestamp, suppressAlerts);
            		res_id = AMSecurityUtil.parseLongtoStr(resourceid[i]);
            		unmanageChildNode(res_id, unmanageNodes, timestamp, suppressAlerts);
            	}
            }
    }
    try{	      
    	AMBatchStmtExecutor.executeBatch(unmanageNodes);
    }catch(Exception e) {
    	AMLog.debug("SOME PROBLEM IN UPDATING THE UNMANAGED NODES");
		e.printStackTrace();
		
	}finally {
		stmt.close();
	}   

		try {
			setUnmanaged_nodes(getUnManagedNodes());
			setManaged_nodes(getManagedNodes());
			updateChildCacheForSuppressAlarms(resid,resourceid);
			Constants.refreshSAMCategoryCount();
		}catch (Exception exc) {
			AMLog.debug("Some problem in updating the memory for UNManaged Nodes");
			exc.printStackTrace();
		}
        if(!Constants.sqlManager) {
			ApmInsightMOManager.updateApmInsightMOState(resourceid, ResponseCode.UNMANAGE_AGENT);
		}
        if(resourceid!=null){
                    for(String currResId : resourceid){
                        AMAttributesCache.removeRealTimeAttrValues(Integer.parseInt(currResId));
                    }
                }
    }

    private static void updateUnmanageMonitorsWithSuppressAlerts(String resId, long timestamp,int type) {
    	ResultSet r = null;
    	PreparedStatement ps = null;
		try{
				ps = AMConnectionPool.getPreparedStatement("UPDATE AM_UnManagedNodes SET TIMESTAMP = ?, SUPPRESSTYPE = ? WHERE RESID = ?");
				ps.setLong(1,timestamp);
				ps.setInt(2,type);
				ps.setLong(3,Long.parseLong(resId));
				AMConnectionPool.executeUpdateStmt(ps);
				EnterpriseUtil.addUpdateQueryToFile("UPDATE AM_UnManagedNodes SET TIMESTAMP =? , SUPPRESSTYPE=?  WHERE RESID = ? ",new String[]{String.valueOf(timestamp),String.valueOf(type),resId}, new String[]{"long","int","int"});
		}catch(Exception e){
			e.printStackTrace();
		}finally {
        	AMConnectionPool.closeResultSet(r);
        }
	}

    public static String[] appendAPMInsightApplicationIDsToManage(String[] resourceid, Statement stmt, boolean isAPI) {

        ResultSet select = null;
        try {
            String tempResourceIdAsCSV = StringUtils.getAsCSV(resourceid, false);

            AMSecurityUtil.getLongArrayasString(tempResourceIdAsCSV);
            String query = SQLQueryAPI.getSQLString("get.apm_appid.byinstanceid", new Object[]{tempResourceIdAsCSV});
            ArrayList<Long> apmInsightResourceIds = (ArrayList<Long>) SQLQueryAPI.getAsList(query, 1, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
            if (apmInsightResourceIds.size() > 0) {
                ArrayList<String> tempResourceidList = new ArrayList<String>(Arrays.asList(resourceid));
                for (Long appId : apmInsightResourceIds) {
                    if (!tempResourceidList.contains(String.valueOf(appId)) && InsightUtilApi.isUnManaged(appId)) {
                        if(isAPI) {
                            AMConnectionPool.getInstance();
                            stmt.addBatch("delete from AM_UnManagedNodes where resid='" + appId + "'");
                            stmt.addBatch("update AM_MONITOR_ERRORS set ERROR_TYPE=2,ERROR_MESSAGE='am.datacollection.managed' where RESOURCEID=" + appId);
                            select = AMConnectionPool.executeQueryStmt("select DOWNTIME from AM_MO_DowntimeData where RESID = " + appId + " and UPTIME = 0");
                            if (select.next()) {

                                updateAM_MO_DowntimeData(String.valueOf(appId),select.getLong("DOWNTIME"),System.currentTimeMillis());
                            }
                            EnterpriseUtil.addUpdateQueryToFile("delete from AM_UnManagedNodes where resid='" + appId + "'");
                            syncMonitorErrorsTable(appId);
                        }
                        tempResourceidList.add(String.valueOf(appId));
                    }
                }
                resourceid = tempResourceidList.stream().toArray(String[]::new);
            }else if(isAPI) {
                AMConnectionPool.getInstance();
                String AppandinsIds[] = {String.valueOf(resourceid[0])};
                AppandinsIds = ApmInsightLicenseUtil.getInstance().getAppInstanceResourceIds(AppandinsIds);
                for (String resId : AppandinsIds) {
                    stmt.addBatch("delete from AM_UnManagedNodes where resid='" + resId + "'");
                    stmt.addBatch("update AM_MONITOR_ERRORS set ERROR_TYPE=2,ERROR_MESSAGE='am.datacollection.managed' where RESOURCEID=" + resId);
                    select = AMConnectionPool.executeQueryStmt("select DOWNTIME from AM_MO_DowntimeData where RESID = " + resId + " and UPTIME = 0");
                    if (select.next()) {

                        updateAM_MO_DowntimeData(String.valueOf(resId),select.getLong("DOWNTIME"),System.currentTimeMillis());
                    }
                    EnterpriseUtil.addUpdateQueryToFile("delete from AM_UnManagedNodes where resid='" + resId + "'");
                    syncMonitorErrorsTable(Long.valueOf(resId));

                }
            }
        } catch (Exception e) {
            AMLog.debug("DataCollectionControllerUtil :: appendAPMInsightApplicationIDsToManage :: Unable to add applicationid in resourceid array"+resourceid.toString()+ "The Error is" + e.getMessage());
        }
        finally {
            try {
                select.close();

            } catch (Exception e1) {
                AMLog.debug("DataCollectionControllerUtil :: appendAPMInsightApplicationIDsToManage :: Unable to close resultset" + e1.getMessage());
            }
        }
        return resourceid;
    }

}
