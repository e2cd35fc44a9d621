package com.adventnet.appmanager.server.framework.datacollection;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.calvodex.apminsight.apm.mo.ApmInsightMOManager;
import com.calvodex.apminsight.common.response.ResponseCode;
import java.sql.BatchUpdateException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class DataCollectionControllerUtil {


    /**
     * Manages the single resid, or, when resid is null or blank, every id in resourceid. All
     * deletes and error-table updates, including those queued for children and EUM parents, go
     * into one Statement batch that runs at the end. Downtime rows, the enterprise query file and
     * the monitor-error sync are updated immediately for each resource, before the batch runs.
     */
    public static void updateManageMonitors(String[] resourceid, String resid) throws Exception {
        Statement stmt = AMConnectionPool.getInstance().getConnection().createStatement();
        ResultSet selrow = null;
        ResultSet getallunman = null;
        int noofMon = 0;
        Constants.getNoofMonitors_withoutnatives();
        if (resid != null && !resid.trim().equals("")) {
            resid = AMSecurityUtil.parseLongtoStr(resid, false);
            int status = 0;
            HashMap al = DataCollectionControllerUtil.getManaged_nodes();
            // This is called with the single id for its effect on stmt, and the returned array is
            // ignored here. The multi-id branch instead replaces resourceid with the result.
            DataCollectionControllerUtil.appendAPMInsightApplicationIDsToManage(new String[]{resid}, stmt, true);
            if (al != null && al.size() > 0) {
                // Both branches do the same work. For an id already in the managed-nodes cache,
                // only an open downtime row of TYPE 2 is closed; otherwise any open row (UPTIME =
                // 0) is closed.
                if (al.containsKey(resid)) {
                    manageChildNode(resid, stmt);
                    manageEUMParentNode(resid,stmt);
                    stmt.addBatch("delete from AM_UnManagedNodes where resid='" + resid + "'");
                    stmt.addBatch("update AM_MONITOR_ERRORS set ERROR_TYPE=2,ERROR_MESSAGE='am.datacollection.managed' where RESOURCEID=" + resid);
                    // UPTIME = 0 marks a still-open downtime, and only the first matching row is
                    // closed.
                    selrow = AMConnectionPool.executeQueryStmt("select DOWNTIME from AM_MO_DowntimeData where RESID = " + resid+" and TYPE = 2 and UPTIME = 0");
                    if (selrow.next()) {
                        updateAM_MO_DowntimeData(resid, selrow.getLong("DOWNTIME"), System.currentTimeMillis());
                    }
                    EnterpriseUtil.addUpdateQueryToFile("delete from AM_UnManagedNodes where resid='" + resid + "'");
                    syncMonitorErrorsTable(Long.valueOf(resid));
                } else {
                    status = 1;
                }
            } else {
                status = 1;
            }
            if (status == 1) {
                manageChildNode(resid, stmt);
                manageEUMParentNode(resid,stmt);
                stmt.addBatch("delete from AM_UnManagedNodes where resid='" + resid + "'");
                stmt.addBatch("update AM_MONITOR_ERRORS set ERROR_TYPE=2,ERROR_MESSAGE='am.datacollection.managed' where RESOURCEID=" + resid);
                selrow = AMConnectionPool.executeQueryStmt("select DOWNTIME from AM_MO_DowntimeData where RESID = " + resid+" and UPTIME = 0");
                if (selrow.next()) {
                    updateAM_MO_DowntimeData(resid, selrow.getLong("DOWNTIME"), System.currentTimeMillis());
                }
                EnterpriseUtil.addUpdateQueryToFile("delete from AM_UnManagedNodes where resid='" + resid + "'");
                syncMonitorErrorsTable(Long.valueOf(resid));
            }
            // resid must fit an int here; otherwise a NumberFormatException leaves the method
            // before the batch is executed.
            updateArgsTableFilterList(Integer.parseInt(resid), true);
            ConfMonitorConfiguration.getInstance().removeUnmanagedChild(resid);
        } else if (resourceid != null) {
            // The returned array may hold more ids than were passed, and those extra ids go
            // through the same loop.
            resourceid = DataCollectionControllerUtil.appendAPMInsightApplicationIDsToManage(resourceid, stmt, false);
            HashMap al = DataCollectionControllerUtil.getManaged_nodes();
            if (al != null && al.size() > 0) {
                for (int i = 0; i < resourceid.length; i++) {
                    if (al.containsKey(resourceid[i])) {
                        noofMon++;
                    }
                }
            }
            for (int i = 0; i < resourceid.length; i++) {
                if (resourceid[i] != null) {
                    // isUnManaged receives the raw entry, while the statements use the parsed
                    // string.
                    if (DataCollectionControllerUtil.isUnManaged(resourceid[i])) {
                        String res_id = AMSecurityUtil.parseLongtoStr(resourceid[i], false);
                        manageChildNode(res_id, stmt);
                        manageEUMParentNode(res_id,stmt);
                        stmt.addBatch("delete from AM_UnManagedNodes where resid='" + res_id + "'");
                        stmt.addBatch("update AM_MONITOR_ERRORS set ERROR_TYPE=2,ERROR_MESSAGE='am.datacollection.managed' where RESOURCEID=" + res_id);
                        selrow = AMConnectionPool.executeQueryStmt("select DOWNTIME from AM_MO_DowntimeData where RESID = " + res_id+" and UPTIME = 0");
                        if (selrow.next()) {
                            updateAM_MO_DowntimeData(res_id, selrow.getLong("DOWNTIME"), System.currentTimeMillis());
                        }
                        EnterpriseUtil.addUpdateQueryToFile("delete from AM_UnManagedNodes where resid='" + res_id + "'");
                        syncMonitorErrorsTable(Long.valueOf(res_id));
                    }
                }
                // This runs for every entry, whether managed or not.
                updateArgsTableFilterList(Integer.parseInt(resourceid[i]), true);
                ConfMonitorConfiguration.getInstance().removeUnmanagedChild(resourceid[i]);
            }
        }
        // Children and EUM parents queued by manageChildNode and manageEUMParentNode are executed
        // in this same batch.
        try {
            stmt.executeBatch();
            stmt.clearBatch();
            stmt.close();
            // Skipped when Constants.sqlManager is set.
            if(!Constants.sqlManager){
                ApmInsightMOManager.updateApmInsightMOState(resourceid,ResponseCode.MANAGE_AGENT);
            }

        } catch (BatchUpdateException ex) {

        } catch (Exception ex) {
            AMLog.debug("DataCollectionControllerUtil :: UpdateManageMonitors :: SOME PROBLEM IN UPDATING THE MANAGED NODES" + ex.getMessage());
            ex.printStackTrace();
        } finally {
            stmt.close();
            if (selrow != null) {
                selrow.close();
            }
            if (getallunman != null) {
                getallunman.close();
            }
        }
        // The caches are rebuilt after the batch so they reflect the deleted AM_UnManagedNodes
        // rows.
        setUnmanaged_nodes(getUnManagedNodes());
        setManaged_nodes(getManagedNodes());
        updateChildCacheForSuppressAlarms(resid,resourceid);
        Constants.refreshSAMCategoryCount();
    }


    /**
     * Updates the AppServers filter list in the parent monitor's args table when a child monitor is managed or unmanaged.
     * @param resid - resource ID of child node. i.e server, attribute, JDBC DataSource etc
     * @param isManage - true if the child is being managed, false if unmanaged
     */
    public static void updateArgsTableFilterList(int resid, boolean isManage) {
        ResultSet rs = null, rs1 = null;
        String query = null;
        int parentID = -1;
        String argsTableName = null;
        String monType = null;
        //get the parent monitor resourceID so that, we can get information about the filter list.
        try {
            // Only children of WebSphere or JBoss server monitors carry a filter list. The args
            // table name follows the type id, so TYPEID 42 gives AM_ARGS_42.
            query = "select PM.PARENTID, MT.TYPENAME, MT.TYPEID from AM_ManagedObject MO, AM_PARENTCHILDMAPPER PM, AM_MONITOR_TYPES MT where MO.RESOURCEID=PM.PARENTID and MO.TYPE in ('WebSphere-server','JBOSS-server')  and MO.TYPE not like 'HAI' and MT.TYPENAME=MO.TYPE and " +
                    " PM.CHILDID=" + resid;
            rs = AMConnectionPool.executeQueryStmt(query);
            if (rs.next()) {
                monType = rs.getString("TYPENAME");
                parentID = rs.getInt("PARENTID");
                argsTableName = "AM_ARGS_" + rs.getInt("TYPEID");
            } else { //the selected monitor is not having the Parent monitor.
                // When there is no parent row the method returns here, and the finally block still
                // closes rs.
                return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        try {
            query = "select args." + DBQueryUtil.escapeDBColumn("filterEnabled") + ",args." + DBQueryUtil.escapeDBColumn("filterCondition") + ",args." + DBQueryUtil.escapeDBColumn("AppServers") + " FROM " + argsTableName + " args where args." + DBQueryUtil.escapeDBColumn("resourceid") + "=" + parentID;
            AMLog.debug("DataCollectionControllerUtil : updateArgsTableFilterList : Query to get the filter conditions : " + query);
            rs = AMConnectionPool.executeQueryStmt(query);
            if (rs.next()) {
                // When filtering is off, the AppServers list is left untouched.
                if (rs.getString("filterEnabled").equalsIgnoreCase("true")) {
                    //else don't update the appServer list in args table
                    String node = "nodeName", server = "serverName";
                    if (monType.equalsIgnoreCase("JBOSS-server")) {
                        node = "HostController";
                        server = "ServerName";
                    }
                    query = "select args." + DBQueryUtil.escapeDBColumn(node) + ",args." + DBQueryUtil.escapeDBColumn(server) + " FROM " + argsTableName + " args where args." + DBQueryUtil.escapeDBColumn("resourceid") + "=" + resid;
                    AMLog.debug("DataCollectionControllerUtil : updateArgsTableFilterList : Query to get the child Node and server details : " + query);
                    try {
                        rs1 = AMConnectionPool.executeQueryStmt(query);
                        StringBuffer appServerList = new StringBuffer(rs.getString("AppServers"));
                        boolean update = false;
                        if (rs1.next()) {
                            // lower-cased copy used for case-insensitive lookups
                            StringBuffer tempList = new StringBuffer(rs.getString("AppServers").toLowerCase());
                            if ((rs.getString("filterCondition").equalsIgnoreCase("include") && isManage) || (rs.getString("filterCondition").equalsIgnoreCase("exclude") && !isManage)) {//If the filter condition is include and monitor is adding or filter condn is exclude and monitor is removing monitor, then update the AppServer List
                                 AMLog.info("Going to add node " + rs1.getString(node) + " with servers : " + rs1.getString(server) + "into the filter");
                                 // Presence is tested by substring match against the whole
                                 // lowercased list, so a name contained in another entry's text
                                 // counts as present. If the node is listed but this server is
                                 // not, the server is merged into that node's entry. If neither is
                                 // listed, or the list is shorter than 2 characters, a new entry
                                 // is appended.
                                 if (appServerList != null && appServerList.length() > 2 &&
                                        tempList.indexOf(rs1.getString(node).toLowerCase()) != -1 && tempList.indexOf(rs1.getString(server).toLowerCase()) == -1) {
                                    appServerList = processFilterCondition(appServerList, rs1.getString(node), rs1.getString(server), true);
                                } else if ((appServerList != null && appServerList.length() > 2 && tempList.indexOf(rs1.getString(node).toLowerCase()) == -1 && tempList.indexOf(rs1.getString(server).toLowerCase()) == -1) ||
                                        appServerList.length() < 2) {
                                    //appendlist with the node and servers.
                                    if (appServerList.lastIndexOf(";") == appServerList.length() - 1) {
                                        appServerList = appServerList.append(rs1.getString(node) + ":" + rs1.getString(server) + ";");
                                    } else {
                                        appServerList = appServerList.append(";" + rs1.getString(node) + ":" + rs1.getString(server) + ";");
                                    }
                                }
                                // The flag is set even when neither branch changed the list, so
                                // the unchanged value is written back.
                                update = true;
                            }

                            if ((rs.getString("filterCondition").equalsIgnoreCase("include") && !isManage) || (rs.getString("filterCondition").equalsIgnoreCase("exclude") && isManage)) {
                                //remove the monitor from list.
                                AMLog.info("Going to reomve node " + rs1.getString(node) + " with servers" + rs1.getString(server) + "into the filter");
                                // Removal happens only when both the node and the server text
                                // appear in the list.
                                if (appServerList != null && appServerList.length() > 2 && tempList.indexOf(rs1.getString(node).toLowerCase()) != -1 && tempList.indexOf(rs1.getString(server).toLowerCase()) != -1) {
                                    appServerList = processFilterCondition(appServerList, rs1.getString(node), rs1.getString(server), false);
                                    update = true;
                                }
                            }

                            if (update) {
                                //Update the appServer list
                                String appServersValue;
                                // An emptied list is stored as an empty string, bound as a
                                // parameter.
                                if (appServerList.length() <= 0) {
                                    appServersValue = "";
                                } else {
                                    appServersValue = appServerList.toString();
                                }
                                query = "update " + argsTableName + " set " + DBQueryUtil.escapeDBColumn("AppServers") + "=? where resourceid=" + parentID;
                                AMLog.debug("DataCollectionControllerUtil : updateArgsTableFilterList : Query to update args table is : " + query);
                                PreparedStatement ps = null;
                                try {
                                    ps = AMConnectionPool.getInstance().getConnection().prepareStatement(query);
                                    ps.setString(1, appServersValue);
                                    ps.executeUpdate();
                                } finally {
                                    if (ps != null) {
                                        ps.close();
                                    }
                                }
                            }
                        }
                    } catch (Exception ex) {
                        AMLog.debug("DataCollectionControllerUtil : updateArgsTable : Error occur in updating filter for resourceid : " + resid + " Error is : " + ex.getMessage());
                        ex.printStackTrace();
                    }
                }
            } else {
                AMLog.debug("The selected monitor is not having the Parent monitor" + resid);
            }
        } catch (Exception ex) {
            AMLog.debug("DataCollectionControllerUtil : updateArgsTable : Error occur in updating filter for resourceid : " + resid + " Error is : " + ex.getMessage());
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs1);
            AMConnectionPool.closeResultSet(rs);
        }
    }

    /**
     *
     * @param appServerList - AppServer List to parse and update to DB.
     * @param nodeName - node whose server list is updated.
     * @param serverName - server name to be added to or removed from the filter list.
     * @param isAddServer true if server need to be added to the node and false if remove.
     * @return - updated appServerList.
     */
    private static StringBuffer processFilterCondition(StringBuffer appServerList, String nodeName, String serverName, boolean isAddServer) {
        StringBuffer temp = new StringBuffer();
        AMLog.info("DataCollectionControllerUtil : processFilterCondition : Child Node Name : " + nodeName + " Server Name : " + serverName);
        try {
            // Entries have the form "node:server1,server2;". Entries without ':' are dropped from
            // the rebuilt list, and every kept entry ends with ';'. For example, from
            // "n1:a,b;n2:c;", removing b from n1 gives "n1:a;n2:c;", removing c from n2 gives
            // "n1:a,b;", and adding d to n1 gives "n1:a,b,d;".
            for (String nodesAndServer : appServerList.toString().split(";")) {
                if (nodesAndServer.indexOf(":") != -1) {
                    String node = nodesAndServer.trim().split(":")[0];
                    String serverList = nodesAndServer.trim().split(":")[1];
                    if (!node.equalsIgnoreCase(nodeName)) {//Just add this node and its server to temp list
                        temp = temp.append(node).append(":").append(serverList).append(";");
                    } else {
                        StringBuffer remainingServers = new StringBuffer();
                        if (!isAddServer) {// removing serverName from the list.
                            for (String server : serverList.trim().split(",")) {
                                AMLog.info("Server  Name  inside for is : " + server);
                                if (!server.equalsIgnoreCase(serverName)) {
                                    remainingServers = remainingServers.append(server).append(",");
                                }
                            }
                            AMLog.info("Remaining Server Name after removing Servers form List : " + remainingServers);
                            // A length above 1 means at least one server plus its trailing comma
                            // remains. Otherwise the node is left out of the list entirely.
                            if (!remainingServers.equals("") && remainingServers.length() > 1) {
                                //the node still has servers after the removal, so keep it with the remaining ones
                                temp = temp.append(node).append(":");
                                temp = temp.append(remainingServers.substring((0), (remainingServers.length() - 1))).append(";");
                            }
                        } else {
                            //Checking whether the server list already has the serverName which we want to add.
                            temp = temp.append(node).append(":");
                            // This presence check is a case-sensitive substring test, while
                            // removal compares whole server names ignoring case.
                            if (serverList.indexOf(serverName) == -1) {
                                temp = temp.append(serverList).append(",").append(serverName).append(";");
                            } else {
                                temp = temp.append(serverList).append(";");
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // On failure, the partly rebuilt list is still returned, and the caller writes it
            // back.
            AMLog.debug("DataCollectionController : processFilterCondition : Exception occur in updating the AppServer List " + ex.getMessage());
        }
        return temp;
    }
    /**
     * Manages the children of parentid along with it. Only WebLogic servers, types with a child
     * type, agent-enabled types and RBM are considered. WebLogic brings only its WLS-Cluster
     * children; other types bring only children whose type is in Constants.resourceTypes.
     */
    private static void manageChildNode(String parentid, Statement stmt) {
        int childid = -1;
        String montypename = DBUtil.getTypeName(Integer.parseInt(parentid));
        ConfMonitorConfiguration conf = ConfMonitorConfiguration.getInstance();
        String isAgentEnabled = "NO";
        if(conf.getTypeDescription(montypename) != null)
        isAgentEnabled = conf.getTypeDescription(montypename).getProperty("IS-AGENT-ENABLED");
        if("WEBLOGIC-server".equals(montypename)
                    || conf.getChildType(montypename) != null || isAgentEnabled.equalsIgnoreCase("YES")
                    || (montypename != null && montypename.equalsIgnoreCase("RBM"))) {
            String childmonquery = "select CHILDID from AM_ManagedObject amo, AM_PARENTCHILDMAPPER apc where amo.RESOURCEID=apc.CHILDID and amo.TYPE in " + Constants.resourceTypes + " and PARENTID=" + Integer.parseInt(parentid);
            if ("WEBLOGIC-server".equals(montypename)) {
                childmonquery = "select CHILDID from AM_ManagedObject amo, AM_PARENTCHILDMAPPER apc where amo.RESOURCEID=apc.CHILDID and amo.TYPE ='WLS-Cluster' and PARENTID=" + Integer.parseInt(parentid);
            }
            ResultSet childset = null, childdowntime = null;
            try {
                childset = AMConnectionPool.executeQueryStmt(childmonquery);
                while (childset.next()) {
                    childid = childset.getInt("CHILDID");
                    // EUM children with a disabled agent stay unmanaged.
                    if (getIsEUMId(String.valueOf(childid)) && isAgentDisabled(childid)) {
                        continue;
                    }
                    if (("VMWare ESX/ESXi".equalsIgnoreCase(montypename)) || ("XenServerHost".equalsIgnoreCase(montypename)) || ("Hyper-V-Server".equalsIgnoreCase(montypename)) || ("KVM".equalsIgnoreCase(montypename)) || ("Nutanix".equalsIgnoreCase(montypename)) || ("RHEV Host".equalsIgnoreCase(montypename)) || ("OracleVM Server".equalsIgnoreCase(montypename))) {
                        String baseid = Constants.getTypeId(montypename);
                        int addVMsValue = DBUtil.getAddVMsValueForHypervisor(Integer.parseInt(baseid), Integer.parseInt(parentid));
                        // For these hypervisor types, a child is managed only when the add-VMs
                        // value is neither 0 nor 1. With 0 or 1, the child is passed to
                        // updateUnManageMonitors instead.
                        if (!(addVMsValue == 0 || addVMsValue == 1)) {
                            stmt.addBatch("delete from AM_UnManagedNodes where resid=" + childid + "");//No I18n
                            stmt.addBatch("update AM_MONITOR_ERRORS set ERROR_TYPE=2,ERROR_MESSAGE='am.datacollection.managed' where RESOURCEID=" + childid);
                            // Unlike the top-level fallback for a single id, only open downtime
                            // rows of TYPE 2 are closed for children.
                            childdowntime = AMConnectionPool.executeQueryStmt("select DOWNTIME from AM_MO_DowntimeData where RESID = " + childid + " and TYPE = 2 and UPTIME = 0");
                            if (childdowntime.next()) {
                                updateAM_MO_DowntimeData(String.valueOf(childid), childdowntime.getLong("DOWNTIME"), System.currentTimeMillis());
                            }
                            EnterpriseUtil.addUpdateQueryToFile("delete from AM_UnManagedNodes where resid='" + childid + "'");
                            syncMonitorErrorsTable(Long.valueOf(childid));
                            continue;
                        }
                        updateUnManageMonitors(null, String.valueOf(childid));

                    } else {

                        stmt.addBatch("delete from AM_UnManagedNodes where resid=" + childid + "");//No I18n
                        stmt.addBatch("update AM_MONITOR_ERRORS set ERROR_TYPE=2,ERROR_MESSAGE='am.datacollection.managed' where RESOURCEID=" + childid);
                        childdowntime = AMConnectionPool.executeQueryStmt("select DOWNTIME from AM_MO_DowntimeData where RESID = " + childid + " and TYPE = 2 and UPTIME = 0");
                        if (childdowntime.next()) {
                            updateAM_MO_DowntimeData(String.valueOf(childid), childdowntime.getLong("DOWNTIME"), System.currentTimeMillis());
                        }
                        EnterpriseUtil.addUpdateQueryToFile("delete from AM_UnManagedNodes where resid='" + childid + "'");
                        syncMonitorErrorsTable(Long.valueOf(childid));
                    }
                }
            } catch (Exception exc) {
                exc.printStackTrace();
            } finally {
                AMConnectionPool.closeResultSet(childset);
                AMConnectionPool.closeResultSet(childdowntime);
            }
        }
    }
    
    /**
     * Manages the EUM parent of childid once no other child under it remains unmanaged. This runs
     * only for types with a child type, agent-enabled types and RBM.
     */
    private static void manageEUMParentNode(String childid, Statement stmt){
    	ResultSet parentdowntime = null;
    	boolean manage = false;
    	int parentId = -1;
    	String montypename = DBUtil.getTypeName(Integer.parseInt(childid));
        ConfMonitorConfiguration conf = ConfMonitorConfiguration.getInstance();
        String isAgentEnabled = "NO";
        if(conf.getTypeDescription(montypename) != null)
        isAgentEnabled = conf.getTypeDescription(montypename).getProperty("IS-AGENT-ENABLED");
    	try{
    		if(conf.getChildType(montypename) != null || isAgentEnabled.equalsIgnoreCase("YES")
                    || (montypename != null && montypename.equalsIgnoreCase("RBM"))){
    			ArrayList list = DBUtil.getRows("select PARENTID, CHILDID  from AM_EUM_PARENTCHILD_MAPPING where PARENTID IN (select PARENTID from AM_EUM_PARENTCHILD_MAPPING where CHILDID="+Integer.parseInt(childid)+")");
    			int i=0;
    			ArrayList row = null;
    			int cId=0;
    			String cid;
    			Vector childIds = new Vector();
    			for(i=0;i<list.size();i++){
    				row = (ArrayList)list.get(i);
    				// If the child is mapped under several parents, parentId keeps the value from
    				// the last row only, and the children of all those parents are counted
    				// together.
    				parentId = Integer.parseInt(""+row.get(0));
    				cId = Integer.parseInt(""+row.get(1));
    				childIds.addElement(""+cId);
    			}
    			// The parent is managed only when every other child sharing it is already managed,
    			// and the child being managed is left out of the count. For example, with children
    			// 5, 6 and 7, where 6 is managed and 7 is unmanaged, managing 5 leaves the parent
    			// unmanaged. When there are no rows, nothing changes.
    			if(childIds.size()>1){
    				int managedCnt=0;
    				int unManagedCnt=0;
    				for(i=0;i<childIds.size();i++){
    					cid = ""+childIds.get(i);
    					if(!cid.equals(childid)){
    						if(isUnManaged(""+childIds.get(i))){
    							unManagedCnt=unManagedCnt+1;
    						}else{
    							managedCnt=managedCnt+1;
    						}
    					}else{
    						continue;
    					}
    				}
    				if(unManagedCnt==0){
    					manage=true;
    				}
    			}else if(childIds.size()==1){
    				manage=true;
    			}
    			if(manage){
    				if(parentId != -1){
    					// Parents that are already managed are left as they are.
    					if(isUnManaged(""+parentId)){	
    					stmt.addBatch("delete from AM_UnManagedNodes where resid=" + parentId + "");
    					stmt.addBatch("update AM_MONITOR_ERRORS set ERROR_TYPE=2,ERROR_MESSAGE='am.datacollection.managed' where RESOURCEID=" + parentId);
    					parentdowntime = AMConnectionPool.executeQueryStmt("select DOWNTIME from AM_MO_DowntimeData where RESID = " + parentId + " and TYPE = 2 and UPTIME = 0");
    		            if (parentdowntime.next()) {
    		                updateAM_MO_DowntimeData(String.valueOf(parentId), parentdowntime.getLong("DOWNTIME"), System.currentTimeMillis());
    		                }
    		                EnterpriseUtil.addUpdateQueryToFile("delete from AM_UnManagedNodes where resid='" + parentId + "'");
    		                syncMonitorErrorsTable(Long.valueOf(parentId));
    		            }
    				}
    			}
    		}
    	}catch(Exception e){
    		e.printStackTrace();
    	}finally{
    		AMConnectionPool.closeResultSet(parentdowntime);
    	}
    }
}
