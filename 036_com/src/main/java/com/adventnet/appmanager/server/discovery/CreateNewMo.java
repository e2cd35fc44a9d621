/*
 * Creates a new monitor and wires it into the system. It adds the managed-object row, stores its
 * arguments in a per-base-type AM_ARGS_ table and in AM_ScriptArgs, and adds attribute
 * dependencies and any parent and agent mappings. It then schedules a key-value data collector and
 * registers that collector in AMScriptProcess.resid_instance. createMo drives this flow, calling
 * insertArgumentsforResource and, when asked, updateManagedApplicationResources, which maps
 * monitors under a group, may pull in their host, syncs managed servers on an admin server,
 * updates the group's modified date and applies RCA. getGroupType, isAddHostToHAEnabled and
 * isServerToBeAssociated decide whether a host joins a group.
 */
package com.adventnet.appmanager.server.discovery;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMScriptProcess;
import com.adventnet.appmanager.server.framework.AM_KeyValueDataCollector;
import com.adventnet.appmanager.server.framework.ConfCreateMoInf;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.querymonitor.QueryUtil;
import com.adventnet.appmanager.server.template.AMProcessTemplateManager;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.DowntimeScheduleUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.utilities.stringutils.StrUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import org.json.JSONArray;

public class CreateNewMo implements ConfCreateMoInf {

    /**
     * Returns the id from NewMonitorUtil.mocreate, or -1 if a step in the outer try throws, such
     * as the argument insert or the AM_ScriptArgs insert. Failures in the group-dependency lookup,
     * EUM mappings or scheduling are only logged, so the id is still returned. parentId of -1
     * means there is no EUM parent; agentId is used only when a parent is given. args must hold
     * the argument-name list at index 0 and the type list at index 1.
     */
    public int createMo(String displayname, String montype, int poll_interval, int baseid, String basetype, String amcreated, String dcclass, String dctype, boolean dcsucess, Properties argsprops, Properties authresult, String addtoapplication, String haid, ArrayList args, boolean isParent,int parentId,int agentId) {

        int resourceid = -1;
        PreparedStatement ps = null;
        AMConnectionPool cp = AMConnectionPool.getInstance();
        Connection con = null;
        try {
            // The display name is passed as both the resource name and the display name of the new
            // managed object.
            resourceid = NewMonitorUtil.mocreate(displayname, displayname, montype);


            // Query monitors get an extra data table named from the new id, for example
            // AM_10005_MinMaxAvgData for id 10005. Their query attributes are inserted through the
            // connection the caller left under the "connection" key of authresult. A failure there
            // is printed and creation continues.
            if (montype.equals("QueryMonitor") && dcsucess) {
                NewMonitorUtil.createDataTables(resourceid, "QueryMonitor", "AM_" + resourceid + "_MinMaxAvgData");
                ////////Now insert the qry variables as well.
                con = (Connection) authresult.get("connection");
                try {
                    QueryUtil.insertQryAttributes(argsprops, resourceid, baseid, con);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (montype.equals("VMWare ESX/ESXi") && dcsucess) {
                // For ESX/ESXi monitors whose data collection succeeded, DCSTARTED is set to '2'
                // on the new row.
                String q3 = "update AM_ManagedObject set DCSTARTED='2' where RESOURCEID=" + resourceid;
                AMConnectionPool.executeUpdateStmt(q3);
            }


            /*Adding resources to the managed Applcation if any during monitor creation*/
            if (dcsucess && addtoapplication != null && addtoapplication.equals("true")) {

                // Group association needs collection to have succeeded, addtoapplication to be
                // exactly "true", and a non-blank group id.
                if (haid != null && !haid.trim().equals("")) {

                    String resources[] = new String[1];
                    resources[0] = String.valueOf(resourceid);

                    Vector forUpdate = new Vector();
                    // The new id is passed as a one-element array, so the group gets this monitor
                    // and, if enabled, its host.
                    updateManagedApplicationResources(haid, "xyz", resources, null, forUpdate);    //No I18N
                    if (forUpdate != null) {
                        // Each entry left in forUpdate is written out through
                        // EnterpriseUtil.addUpdateQueryToFile as its string form.
                        for (int i = 0; i < forUpdate.size(); i++) {
                            EnterpriseUtil.addUpdateQueryToFile(forUpdate.get(i) + "");
                        }
                    }
                }
            }

            ///////////////////////Inserting the arguemntays in the AM_ARGS_ table
            insertArgumentsforResource(args, resourceid, baseid, argsprops, isParent);

            // Stays empty and fills the third AM_ScriptArgs column.
            String argsasstring = "";
            /////Command to Insert into amscriptargs table
            String delimiter = "=";
            // If the delimiter lookup for the base type throws, "=" is kept.
            try {
                delimiter = NewMonitorUtil.getDelimiterforType(baseid);
            } catch (Exception exc) {
                exc.printStackTrace();
            }
            // The insert gives no column list, so the twelve values must follow the table's column
            // order exactly. This statement is closed in the inner and outer finally blocks;
            // closing an already closed JDBC statement has no effect.
            ps = AMConnectionPool.getConnection().prepareStatement("insert into AM_ScriptArgs values (?,?,?,?,?,?,?,?,?,?,?,?)");

            ps.setInt(1, resourceid);
            ps.setString(2, displayname);
            ps.setString(3, argsasstring);
            ps.setString(4, "");
            ps.setString(5, delimiter);
            ps.setInt(6, 120);
            ps.setString(7, "");
            ps.setString(8, displayname);
            // The caller's poll interval goes into the ninth column; the other free-text columns
            // get empty strings or the display name.
            ps.setInt(9, poll_interval);
            ps.setString(10, "");
            ps.setString(11, "");
            ps.setString(12, "");
            ps.executeUpdate();

            //Adding Dependent Attributes for this Resource
            AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();
            /*for an EUM parent node the parent specific dependent attributes are added*/
            if (!isParent) {
                // Monitors that are not EUM parents get their own inter-attribute dependencies,
                // then a link to another monitor of the same resource group.
                AMLog.debug("Adding Dependencies for resid : " + resourceid);
                adder.addInterDependentAttributes(resourceid);
                ResultSet rs = null;
                ResultSet rs1 = null;
                PreparedStatement typePs = null;
                PreparedStatement groupPs = null;
                //Logix for internal dependency between monitors
                try {
                    // Looks up the RESOURCEGROUP of this monitor type. If a managed object of that
                    // group type exists, that object becomes the dependency source for the new
                    // monitor.
                    String qry = "select RESOURCEGROUP from AM_ManagedResourceType  where resourcetype=?";
                    typePs = AMConnectionPool.getConnection().prepareStatement(qry);
                    typePs.setString(1, montype);
                    rs = typePs.executeQuery();
                    if (rs.next()) {
                        String group = rs.getString(1);
                        if (group != null) {
                            qry = "select resourceid from AM_ManagedObject where type=?";
                            groupPs = AMConnectionPool.getConnection().prepareStatement(qry);
                            groupPs.setString(1, group);
                            rs1 = groupPs.executeQuery();
                            // Only the first matching resource is used, even when several objects
                            // of the group type exist.
                            if (rs1.next()) {
                                int resid = rs1.getInt(1);
                                adder.addDependentAttributes(resid, resourceid);
                            }
                            // The result sets are closed early here and again in finally; closing
                            // a closed ResultSet has no effect in JDBC.
                            rs1.close();
                            rs.close();
                        }
                    }
                } catch (Exception exc) {
                    exc.printStackTrace();
                } finally {
                    try {
                        if (rs != null) {
                            rs.close();
                        }
                        if (rs1 != null) {
                            rs1.close();
                        }
                        if (typePs != null) {
                            typePs.close();
                        }
                        if (groupPs != null) {
                            groupPs.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // EUM parent monitors get only the parent-specific dependent attributes.
                adder.addEUMParentInterDependentAttributes(resourceid);
            }
            try {
                // With a parent, an agent-mapping row and a parent-child row are inserted, each
                // with the next RELATIONSHIPID of its table. Then the EUM parent-to-child
                // dependencies are added.
                if ((parentId != -1)) {
                    AMLog.debug("Adding EUM Dependencies for resid : " + resourceid);
                    int nextRowId=NewMonitorUtil.getNextTableId("AM_RESOURCE_AGENT_MAPPING", "RELATIONSHIPID");
                    String insertQry="insert into AM_RESOURCE_AGENT_MAPPING (RELATIONSHIPID,RESOURCEID,AGENTID) values ("+nextRowId+","+resourceid+","+agentId+")";
                    AMConnectionPool.executeUpdateStmt(insertQry);
                    
                    nextRowId=NewMonitorUtil.getNextTableId("AM_PARENTCHILDMAPPER", "RELATIONSHIPID");
                     String ampc_entry = "insert into AM_PARENTCHILDMAPPER(RELATIONSHIPID,PARENTID,CHILDID) values("+nextRowId+","+parentId+","+resourceid+")";
                    AMConnectionPool.executeUpdateStmt(ampc_entry);
                    adder.addEUMDependentAttributes(parentId, resourceid);
                }

                //Schedule the data collection for the new monitor
                AM_KeyValueDataCollector amkv = null;
                Properties p = DataCollectionControllerUtil.getAttributeProps(montype);
                // EUM parents always use EUMParentDataCollector, replacing whatever collector
                // class the caller passed.
                if (isParent) {
                    AMLog.debug("Parent DC So Dc class ser");
                    dcclass = "com.adventnet.appmanager.server.framework.datacollection.EUMParentDataCollector";
                }
                amkv = new AM_KeyValueDataCollector("" + resourceid, displayname, montype, basetype, baseid, p, amcreated, dcclass, dctype);

                //In every case call it from here
                if (montype != null && montype.equals("QueryMonitor")) {
                    Scheduler.getScheduler("QueryMonitor").scheduleTask(amkv, System.currentTimeMillis());
                } else if (montype != null && montype.equals("WebsphereMQ")) {
                    Scheduler.getScheduler("MQSeries").scheduleTask(amkv, System.currentTimeMillis());
                } else {
                    Scheduler.getScheduler("KeyValue_Monitor").scheduleTask(amkv, System.currentTimeMillis());
                }
                /////////registering the collector instance against the resource id
                AMScriptProcess.resid_instance.put(String.valueOf(resourceid), amkv);
            } catch (Exception exc) {
                // Errors from mapping or scheduling are logged here and do not reset resourceid,
                // so the monitor is still reported as created.
                AMLog.debug("Exception e1111---------->" + exc.getMessage());
                exc.printStackTrace();
            } finally {
                try {
                    ps.close();
                } catch (Exception exc) {
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure outside the inner handlers makes the caller see -1, even though the
            // managed object may already exist.
            resourceid = -1;
        } finally {
            try {
                if (ps != null) {
                    ps.close();
                }
            } catch (Exception exc) {
            }
        }

        return resourceid;
    }

    /**
     * Builds one insert into AM_ARGS_<baseid> from parallel name and type lists, matched by index,
     * taking values from argsprops. Names missing from argsprops become empty strings. An insert
     * failure is rethrown as a RuntimeException, which makes createMo return -1.
     */
    public void insertArgumentsforResource(ArrayList args, int resourceid, int baseid, Properties argsprops, boolean isParent) {
        Properties p = new Properties();
        AMConnectionPool cp = AMConnectionPool.getInstance();
        //Fetching arguments

        ArrayList args_name = (ArrayList) args.get(0);
        ArrayList args_type = (ArrayList) args.get(1);

        ///Forming the Query to insert into the Args Table
        ////QUery for ArgsTable
        String fullargs = "`";
        // Column names are quoted with square brackets when am.dbserver.type is "mssql" and with
        // backticks otherwise.
        if (System.getProperty("am.dbserver.type") != null && System.getProperty("am.dbserver.type").equals("mssql")) {
            fullargs = "[";
        }
        String arg_values = "";
        for (int i = 0; i < args_name.size(); i++) {
            if (System.getProperty("am.dbserver.type") != null && System.getProperty("am.dbserver.type").equals("mssql")) {
                fullargs = fullargs + args_name.get(i) + "],[";
            } else {
                fullargs = fullargs + args_name.get(i) + "`,`";
            }
            // Type "7" marks a password. A blank one is stored as a quoted literal, while a
            // non-blank one is replaced by the DBQueryUtil.encode result, which is appended
            // without surrounding quotes.
            if (args_type.get(i).toString().equals("7")) {//password argument
                String password = (argsprops.getProperty((String) args_name.get(i)) != null) ? argsprops.getProperty((String) args_name.get(i)) : "";
                if (password.trim().equals("")) {
                    arg_values = arg_values + "'" + password + "',";
                } else {
                    arg_values = arg_values + DBQueryUtil.encode(password) + ",";
                }
            } else if(((String) args_name.get(i)).equalsIgnoreCase("isParent")){
                if(isParent){
                    arg_values = arg_values +"'"+"true"+"',";
                }else{
                    arg_values = arg_values +"'"+"false"+"',";
                }
            }
            else {
                String temp = (argsprops.getProperty((String) args_name.get(i)) != null) ? argsprops.getProperty((String) args_name.get(i)) : "";
                if (System.getProperty("am.dbserver.type") != null && System.getProperty("am.dbserver.type").equals("mssql")) {
                    // On MSSQL single quotes are doubled, so O'Brien becomes O''Brien. On other
                    // databases backslashes are doubled first and quotes are then escaped, giving
                    // O\'Brien. This order keeps the backslash added before a quote from being
                    // doubled again.
                    temp = temp.replaceAll("'", "''");      //No I18N
                } else {
                    temp = StrUtil.findReplace(temp, "\\", "\\\\"); //No I18N
                    temp = StrUtil.findReplace(temp, "'", "\\'"); //No I18N
                }
                arg_values = arg_values + "'" + temp + "'" + ",";           //No I18N
            }

        }
        // Drops the trailing separator and opening quote. For names host and port on MySQL,
        // "`host`,`port`,`" becomes "`host`,`port`", and on MSSQL "[host],[port],[" becomes
        // "[host],[port]". The values lose their last comma. With an empty name list these
        // substring calls throw StringIndexOutOfBoundsException.
        fullargs = fullargs.substring(0, fullargs.length() - 2);
        arg_values = arg_values.substring(0, arg_values.length() - 1);
        // For example, with base id 5 and resource 10005 this gives: insert into
        // AM_ARGS_5(RESOURCEID,`host`,`port`) values(10005,'h','80').
        String qry = "insert into AM_ARGS_" + baseid + "(" + "RESOURCEID," + fullargs + ") values(" + resourceid + "," + arg_values + ")";
        //// Inserting the argsvalues in the table
        try {
            AMConnectionPool.executeUpdateStmt(qry);

        } catch (Exception exc) {
            exc.printStackTrace();
            throw new RuntimeException(exc);
        }

    }

    /**
     * applicationname is the numeric group id. Returns 1 on success, the SQL error code on a
     * SQLException, and -404 on any other exception.
     */
    public int updateManagedApplicationResources(String applicationname, String displayname, String[] resourcesArg, String pollinterval, Vector vect) throws SQLException {
        Connection con = null;
        PreparedStatement ps = null;
        AMConnectionPool cp = null;

        //Now associate resources
        try {
            con = AMConnectionPool.getConnection();
            Vector resources = new Vector();
            // Builds a list of the given ids without duplicates. For each id it may also queue the
            // server's host, so the host is mapped under the group in the same pass.
            for (int i = 0; resourcesArg != null && i < resourcesArg.length; i++) {
                if (!resources.contains(resourcesArg[i])) {
                    resources.add(resourcesArg[i]);
                }

                //Add HostResource to HA 
                String groupType = getGroupType(applicationname);
                // A host is pulled in only when the global AddHostToHA setting is true and the
                // group type is not one of the excluded types.
                if (isAddHostToHAEnabled() && isServerToBeAssociated(groupType)) {

                    /* retrieve the host of the server. its resource id needs to be added to the ha device. */
                    PreparedStatement ifPs = con.prepareStatement("select InetService.TARGETNAME,AM_ManagedObject.TYPE "
                            + "from InetService, AM_ManagedObject where AM_ManagedObject.RESOURCEID=? " //No I18N
                            + "and AM_ManagedObject.RESOURCENAME=InetService.NAME"); //No I18N
                    ifPs.setLong(1, Long.parseLong(resourcesArg[i]));
                    ResultSet ifResult = ifPs.executeQuery();
                    if (ifResult.next()) {
                        String type = ifResult.getString(2);
                        // Only the server types listed here have their host added.
                        if (type.equals("Tomcat-server") || type.equals("MYSQL-DB-server")||type.equals("WEBLOGIC-server") || type.equals("JBOSS-server") || type.equals("WEB-server") || type.equals("Apache-server") || type.equals("IIS-server") || type.equals("SMTP-server") //No I18N
                                || type.equals("POP-server") || type.equals("MAIL-server") || type.equals("ORACLE-DB-server") || type.equals("WebSphere-server") //No I18N
                                || type.equals("SNMP") || type.equals("RMI") || type.equals("JMX1.2-MX4J-RMI") || type.equals("MSSQL-DB-server") || type.equals("SYBASE-DB-server") || type.equals("DB2-server")) {  //No I18N
                            // Finds the host's managed object by its name, leaving out HAI
                            // objects, and uses the first row.
                            PreparedStatement hostPs = con.prepareStatement("select RESOURCEID from AM_ManagedObject where RESOURCENAME=?" 
                                    + " and TYPE != 'HAI'");                           //No I18N
                            hostPs.setString(1, ifResult.getString(1));
                            ResultSet finalResult = hostPs.executeQuery();
                            if (finalResult.next()) {
                                String hostResID = finalResult.getString(1);
                                /* check whether the host resource already added to the HA group. if not add here. */
                                PreparedStatement hrPs = con.prepareStatement("select RELATIONSHIPID from AM_PARENTCHILDMAPPER where PARENTID=? and CHILDID=?"); //No I18N
                                hrPs.setLong(1, Long.parseLong(applicationname));
                                hrPs.setLong(2, Long.parseLong(hostResID.trim()));
                                ResultSet hrAddedRes = hrPs.executeQuery();
                                // A host that is already a child of the group is skipped.
                                if (!hrAddedRes.next()) {
                                    if (!resources.contains(hostResID)) {
                                        resources.add(hostResID);
                                    }
                                }
                                hrAddedRes.close();
                                hrPs.close();
                            }
                            finalResult.close();
                            hostPs.close();
                        }
                    }
                    ifResult.close();
                    ifPs.close();

                }
              }
            String query = "";

            Hashtable<String, JSONArray> mgTable = new Hashtable<String, JSONArray>();
            for (int i = 0; i < resources.size(); i++) {
                String resource = (String) resources.get(i);
                // When the group is a site, a monitor already placed under a site is not added
                // again. The same check is repeated for dependencies below.
                if (DBUtil.isSiteId(applicationname) && DBUtil.isChildAlreadyAdded(resource)) {
                    AMLog.debug(resource + "is already added to a Site. So Will not be added again to a different site.");
                } else {
                    int childID = Integer.parseInt(resource);
                    // On an admin server, ids are grouped by managed-server index for syncing. For
                    // example, 10005 and 10006 on server 2 give {"2": ["10005","10006"]}.
                    if(EnterpriseUtil.isAdminServer()){
                        String masID = EnterpriseUtil.getManagedServerIndex(childID)+"";
                        JSONArray jsArr = mgTable.get(masID);
                        if(jsArr == null){
                            jsArr = new JSONArray();
                            jsArr.put(resource);
                            mgTable.put(masID, jsArr);
                        }else{
                            jsArr.put(resource);
                        }
                    }
                    DBUtil.insertParentChildMapper(Integer.parseInt(applicationname), Integer.parseInt(resource));
                    vect = null;
                    if (!Constants.sqlManager) {
                        //update the template table
                        AMProcessTemplateManager.associateNewServerToTemplate(null, Integer.parseInt(resource), null);
                    }
                }
            }
            
            // On an admin server, the group and each of its subgroups are synced to all managed
            // servers, but only when they have a dependent device.
            if(EnterpriseUtil.isAdminServer()){
            	//sync the associated monitors of a group with a dependent device to all managed servers
            	if(AMCacheHandler.getDependentDevice(applicationname) != null){
                    EnterpriseUtil.syncAdminMGAssociatedMonitorsInAllMAS(mgTable, applicationname, 1);
                }
            	/* the same for each sub group having a dependent device */
            	Hashtable<String, Hashtable<String, JSONArray>> subMgTable = DBUtil.getAllMonitorsUnderSubGroupForMonitorGroup(applicationname, true);
            	Enumeration<String> enu = subMgTable.keys();
            	while(enu.hasMoreElements()){
            		String subGroupID = enu.nextElement();
            		Hashtable<String, JSONArray> subTable = subMgTable.get(subGroupID);
            		if(AMCacheHandler.getDependentDevice(subGroupID) != null){
                        EnterpriseUtil.syncAdminMGAssociatedMonitorsInAllMAS(subTable, subGroupID, 1);
                    }
            	}
            }

            AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();
            // Dependencies from the group to each newly mapped child are added, using the same
            // site rule as the mapping step.
            for (int i = 0; i < resources.size(); i++) {
                if (!(DBUtil.isSiteId(applicationname) && DBUtil.isChildAlreadyAdded((String) resources.get(i)))) {
                    adder.addDependentAttributes(Integer.parseInt(applicationname), Integer.parseInt((String) resources.get(i)));
                }
            }
            

            // After mapping, the group's modified date is refreshed, and RCA is applied twice to
            // the group with the argument sets shown.
            updateDate(applicationname);
            new AMRCAnalyser().applyRCA(Integer.parseInt(applicationname), 17, System.currentTimeMillis(), true, true, 1);
            new AMRCAnalyser().applyRCA(Integer.parseInt(applicationname), 18, System.currentTimeMillis(), true, false, 2);
            try {
                // A failure while syncing downtime details is printed and does not change the
                // return value of 1.
                if (EnterpriseUtil.isAdminServer()) 
                {
                    DowntimeScheduleUtil.updateMASSYNCHDETAILS(applicationname, "edit");
                }
            } catch (Exception ee) {
                ee.printStackTrace();
            }
            return 1;
        } catch (SQLException se) {
            se.printStackTrace();
            vect = null;
            return se.getErrorCode();
        } catch (Exception e) {
            e.printStackTrace();
            vect = null;
            return -404;
        } finally {
            try {

                if (ps != null) {
                    ps.close();
                }
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }


    }

    /**
     * Sets AM_HOLISTICAPPLICATION.modifieddate to the current time in milliseconds for the group.
     * Errors are printed and not rethrown.
     */
    private void updateDate(String haid) throws Exception {
        AMConnectionPool cp = AMConnectionPool.getInstance();
        PreparedStatement updPs = null;
        try {
            String query = "update AM_HOLISTICAPPLICATION set modifieddate=" + System.currentTimeMillis() + " where haid=?";
            updPs = AMConnectionPool.getConnection().prepareStatement(query);
            updPs.setLong(1, Long.parseLong(haid));
            updPs.executeUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (updPs != null) {
                    updPs.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
     /**
      * Returns the GROUPTYPE of the group. It returns "1" when no row is found or the lookup
      * fails, for example when haid is not numeric.
      */
     public String getGroupType(String haid){
        AMConnectionPool.getInstance();
        String groupType="1";
        ResultSet typers=null;
        PreparedStatement typeps=null;
        try{
            typeps = AMConnectionPool.getConnection().prepareStatement("select GROUPTYPE from AM_HOLISTICAPPLICATION where HAID=?");
            typeps.setLong(1, Long.parseLong(haid));
            typers = typeps.executeQuery();
            if(typers.next()){
                groupType = typers.getString("GROUPTYPE");
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            try{
                if(typers != null){
                    typers.close();
                }
                if(typeps != null){
                    typeps.close();
                }
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }
        return groupType;
    }
    /**
     * True only when the first AddHostToHA row in AM_GLOBALCONFIG has the value "true", in any
     * case. A missing row or an error leaves it false.
     */
    private boolean isAddHostToHAEnabled(){
        boolean h2HAEnabled=false;
        try{
            AMConnectionPool cp = AMConnectionPool.getInstance();
            ResultSet  set= AMConnectionPool.executeQueryStmt("select VALUE from AM_GLOBALCONFIG where NAME='AddHostToHA'"); //No I18N
            if(set.first()){
                if(set.getString(1).equalsIgnoreCase("true")){
                    h2HAEnabled=true;
                }
            }
            set.close();
        }catch(Exception e){
            e.printStackTrace();
        }
        return h2HAEnabled;
    }
    /**
     * Any group type other than "1003", "1004" or "1005" allows hosts to be added. The default "1"
     * from getGroupType therefore allows them.
     */
    public boolean isServerToBeAssociated(String groupType){
            if(!groupType.equals("1003") && !groupType.equals("1004") && !groupType.equals("1005"))
                return true;
            return false;
    }

}
