/*
 * Sets up, checks and removes host-resource monitoring for one server in SNMP, WMI, Telnet or SSH
 * mode. CheckAuthentication builds connection settings and routes to a check for that mode. Each
 * check opens a session or query, confirms the reported OS and returns Properties with
 * authentication passed or failed plus an error text. ScheduleDataCollection then writes the
 * host's settings to AM_HOSTINFO, AM_ManagedObject and related tables, updates the HOST
 * collect-data object and the topology node, and schedules polling. deleteDataCollection gathers
 * the host and child resource ids, removes their rows and cached state, and hands the list to
 * DataCollectionControllerUtil.deleteMO. getWindowsVersion turns WMI or SNMP output into a Windows
 * type name and returns the caller's fallback when nothing fits.
 */
package com.adventnet.appmanager.server.hostresources.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.fault.ThresholdAssociationUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.AMDCInf;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.hostresources.util.HostPrintQueueUtil;
import com.adventnet.appmanager.server.hostresources.util.HostUtil;
import com.adventnet.appmanager.server.template.AMProcessTemplateManager;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.CLITelnetHandler;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.PerformancePollingUtil;
import com.adventnet.cli.CLISession;
import com.adventnet.cli.transport.ConnectException;
import com.adventnet.cli.transport.LoginException;
import com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceUtil;
import com.adventnet.nms.appln.hostresource.datacollection.server.model.HostDetails;
import com.adventnet.nms.appln.services.server.PingTest;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionAPI;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionHandler;
import com.adventnet.nms.applnfw.datacollection.server.PerformDataCollectionIfc;
import com.adventnet.nms.topodb.Node;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.me.apm.eventlog.util.EventLogUtil;
import com.me.cp.util.PasswordManagerUtil;

import java.net.InetAddress;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * Implements AMDCInf for host monitors; the only instance state is the topology API handle, so
 * each call works from the Properties it is given and from the database.
 */
public class ScheduleHostDataCollection implements AMDCInf {

    /**
     * Topology API handle fetched from NmsUtil when an instance is built; the methods below look
     * up their own local copies of the same API.
     */
    TopoAPI tapi = (TopoAPI) NmsUtil.getAPI("TopoAPI");

    /**
     * Saves a host's connection settings and starts polling it. It reads credentials, ports, SNMP
     * options and flags from props and picks the metric categories for the OS. It waits for the
     * HOST collect-data object, syncs event-log state, updates managed-object and host-info rows,
     * then saves the properties on the collect-data object and schedules it. Returns true on
     * success and false when the main try block throws, after logging it. props must carry name,
     * id, os and MODE, since they are used without null checks.
     */
    public boolean ScheduleDataCollection(Properties props) {
        // Poll interval defaults to 300 when pollinterval is missing or not a number; the parse
        // error is swallowed, so a bad value never stops scheduling.
        int poll = 300;
        try {
            poll = Integer.parseInt(props.getProperty("pollinterval"));
        } catch (Exception exc) {
        }
        String username = null;
        String password = null;
        username = props.getProperty("username");
        password = props.getProperty("password");
        String os = props.getProperty("os");
        String name = props.getProperty("name");
        String id = props.getProperty("id");
        // id is used both as a String (alert entity keys, recorded query values) and as this
        // parsed long (JDBC parameters).
        Long longId = AMSecurityUtil.parseLong(id);
        String mode = props.getProperty("MODE");
        String snmp = props.getProperty("SNMPPORT");
        String snmpUserName = "";
        String snmpContextName = "";
        String snmpSecurityLevel = "";
        String snmpAuthProtocol = "";
        String snmpAuthPassword = "";
        String snmpPrivProtocol = "";
        String snmpPrivPassword = "";
        String snmpcommunity  = "";
        // SNMPVERSION defaults to V1V2, and only v3 in any case switches to the user-based fields;
        // otherwise only the community string is read. The fields of the scheme not in use stay
        // empty strings, so the AM_HOSTINFO writes below still have a value to bind.
        String snmpVersion = props.getProperty("SNMPVERSION", "V1V2");
        // updateOnlyCredentials skips the AM_ManagedObject and RCA updates and the final
        // scheduling; fromBACreator later forces the same skip, but for scheduling only.
        boolean updateOnlyCredentials = Boolean.parseBoolean(props.getProperty("updateOnlyCredentials", "false"));
        boolean fromBACreator = Boolean.parseBoolean(props.getProperty("fromBACreator", "false"));
        if(snmpVersion.equalsIgnoreCase("v3")){
            snmpUserName = props.getProperty("SNMPUserName");
            snmpContextName = props.getProperty("contextName");
            snmpSecurityLevel = props.getProperty("securityLevel");
            snmpAuthProtocol = props.getProperty("authProtocol");
            snmpAuthPassword = props.getProperty("authPassword", "");
            snmpPrivProtocol = props.getProperty("privProtocol");
            snmpPrivPassword = props.getProperty("privPassword", "");
        } else {
            snmpcommunity = props.getProperty("SNMPCOMMUNITY");
        }
        String prompt = props.getProperty("prompt");
        // With no SNMPPORT given, the port falls back to 161 and the community becomes public,
        // even for v3, where it was empty.
        if (snmp == null) {
            snmp = "161";
            snmpcommunity = "public";
        }
        // When a private key or the key-auth checkbox value is present and non-empty, the
        // SNMPCOMMUNITY column stores the keyBasedAuth marker instead of a community; this runs
        // after the defaulting above, so it overrides public.
        if(((props.getProperty("privateKey") != null) && !props.getProperty("privateKey").equals(""))|| ((props.getProperty("sshPKAuthChecked") != null) && !props .getProperty("sshPKAuthChecked").equals(""))){
        	snmpcommunity = "keyBasedAuth";
        }
        // Telnet port defaults to 23 when absent.
        String telnet = props.getProperty("TELNETPORT");
        if (telnet == null) {
            telnet = "23";
        }
        String displayname = props.getProperty("DISPLAYNAME");

        //scheduling datacollection
        Properties userProps = new Properties();
        // userProps becomes the property set of the HOST collect-data object; userName, password
        // and prompt are added only when given, so missing keys stay absent rather than holding
        // null.
        userProps.setProperty("resourceName", name);
        if(username != null){
        userProps.setProperty("userName", username);
        }
        if (password != null) {
            userProps.setProperty("password", password);
        }
        userProps.setProperty("resourceType", os);
        if (prompt != null) {
            userProps.setProperty("prompt", prompt);
        }
        userProps.setProperty("pollInterval", String.valueOf(poll));
        AMLog.debug("HostResource : Operating System" + os);
        // category lists the metric groups collected for the OS as one comma-separated string.
        // Exact OS names are matched, except Novell, which matches any os containing novell in any
        // case, and every other OS gets only Node. Example: os Windows 2019 gives Disk
        // Utilization,CPU Utilization,Memory Utilization.
        String category = null;
        if (os.equals("Linux")) {
            category = "System Load,Disk Utilization,CPU Utilization,Memory Utilization";
        } else if (os.toLowerCase().indexOf("novell") != -1) {
            category = "System Load,Disk Utilization,CPU Utilization,Memory Utilization";
        } else if (os.equals("FreeBSD")) {
            category = "Disk Utilization,System Load,Memory Utilization,CPU Utilization";
        } else if (os.equals("Mac OS")) {
            category = "Disk Utilization,System Load,CPU Utilization,Memory Utilization";
        } else if (os.equals("SUN") || os.equals("AIX") || os.equals("HP-UX") || os.equals("HP-TRU64")) {
            category = "System Load,Disk Utilization,CPU Utilization,Memory Utilization";
        } else if (os.equals("Windows 2000") || os.equals("Windows 2003") || os.equals("Windows XP") || os.equals("Windows Vista") || os.equals("Windows 2008") || os.equals("Windows 7") || os.equals("Windows 8")|| os.equals("Windows 10") || os.equals("Windows 2012") || os.equals("Windows 2016") || os.equals("Windows 2019") || os.equals("Windows 11") || os.equals("Windows 2022")) {
            category = "Disk Utilization,CPU Utilization,Memory Utilization";
        } else if (os.equals("WindowsNT")) { // NOI18N
            if (mode != null && mode.equals("WMI")) {
                category = "Disk Utilization,Memory Utilization";
            } else {
                category = "Disk Utilization,CPU Utilization,Memory Utilization";
            }
        } else {
            category = "Node";
        }
        userProps.setProperty("category", category);
        // TIMEOUT is optional; a missing or non-numeric value leaves -1, and -1 means the key is
        // not written to userProps.
        int timeout = -1;
        try {
            timeout = Integer.parseInt(props.getProperty("TIMEOUT"));
        } catch (Exception ex) {
            timeout = -1;
        }
        // WMI mode raises small timeouts: any value below 120, including the -1 default, becomes
        // 180. Example: TIMEOUT 90 gives 180 and TIMEOUT 150 stays 150. The same value is later
        // stored in AM_HOSTINFO, where a non-WMI host without TIMEOUT stores -1.
        if (mode.equalsIgnoreCase("WMI")) {
            if(timeout<120) {
                timeout = 180;
            }
        }
        if (timeout != -1){
            userProps.setProperty("TIMEOUT", String.valueOf(timeout));
        }

        try {
            ApplnDataCollectionAPI api = (ApplnDataCollectionAPI) NmsUtil.getAPI("ApplnDataCollectionAPI");
            HostDetails Host1 = null;
            // The HOST collect-data object for this name may not exist yet. The loop keeps asking
            // until getCollectData returns an object, and it sleeps 200 ms after each attempt, the
            // successful one included; a lookup exception counts as not yet available.
            while (Host1 == null) {
                try {
                    Host1 = (HostDetails) api.getCollectData(name, "HOST");
                } catch (Exception ex) {
                }
                Thread.sleep(200); // wait until the collect data is available
            }
            // The previously stored resource type is kept to detect an OS change, which triggers
            // alert cleanup and RCA remapping below.
            String oldOSType = Host1.getResourceType();
           
            String eventlog_status=props.getProperty("eventlog_status");
            // kerberos_status and eventlog_status become 0/1 flags; anything other than true in
            // any case, or a missing eventlog_status, gives 0.
            String kerberos_status = props.getProperty("kerberos_status","false");
            int kerberosStatus = 0;
            if(kerberos_status.equalsIgnoreCase("true")){
            	kerberosStatus =1;
            }
            int eventStatus= (eventlog_status!=null)&&(eventlog_status.equalsIgnoreCase("true"))?1:0;
            ResultSet rs=null;
            PreparedStatement pstmt=null;
            // Event-log state lives in AM_HOSTEVENTLOGSTATUS, one row per resource, kept only for
            // WMI hosts. Failures in this block are logged and ignored, so scheduling continues.
            try{
                 if(mode.equalsIgnoreCase("WMI")){

				  // An existing row is compared with the requested flag: 0 to 1 only updates the
				  // row, 1 to 0 also clears alerts and stored event-log data, and equal values
				  // change nothing. No row means a first save, so one is inserted with the
				  // requested flag.
				  pstmt=AMConnectionPool.getPreparedStatement("select AM_HOSTEVENTLOGSTATUS.STATUS from AM_HOSTEVENTLOGSTATUS where RESOURCEID=?");
                  pstmt.setLong(1,longId);
                  rs=AMConnectionPool.executeQuery(pstmt);
                  PreparedStatement prepStmt = null;
                  if(rs.next()){
                     int status = -1;
                     status = rs.getInt("STATUS");
                        if(status==0 && eventStatus==1) {
                          try {
                        	  prepStmt=AMConnectionPool.getPreparedStatement("update AM_HOSTEVENTLOGSTATUS set STATUS=? where RESOURCEID=?");
                        	  prepStmt.setInt(1,eventStatus);
                        	  prepStmt.setLong(2,longId);
                        	  AMConnectionPool.executeUpdateStmt(prepStmt);
                          }finally{
                        	  AMConnectionPool.closePreparedStatement(prepStmt);
                          }
                        }
                        else if( status==1 && eventStatus==0)
                        {
                            ResultSet attributers = null;
                            try {
                                // Each EventLogRuleMatched attribute of this OS has alerts keyed
                                // id_attributeid; for example, resource 10001 with attribute 500
                                // clears entity 10001_500.
                                prepStmt = AMConnectionPool.getPreparedStatement("select ATTRIBUTEID from AM_ATTRIBUTES where RESOURCETYPE=? and ATTRIBUTE='EventLogRuleMatched'");
                                prepStmt.setString(1,os);
                                attributers = AMConnectionPool.executeQuery(prepStmt);
                                while (attributers.next()) {
                                    int attributeid = attributers.getInt("ATTRIBUTEID");
                                    FaultUtil.deleteAlertsForEntity(id + "_" + attributeid);
                                }
                            }
                            finally{
                            	AMConnectionPool.closeResultSetandPrepStmt(attributers,prepStmt);
                            }
                            try{
                                // Status reset and data deletion happen before applyRCA at the end
                                // of this branch, so the Health attribute is recomputed after the
                                // event-log alerts and rows are gone.
                                prepStmt=AMConnectionPool.getPreparedStatement("update AM_HOSTEVENTLOGSTATUS set STATUS=0 where RESOURCEID=?");
                                prepStmt.setLong(1,longId);
                                AMConnectionPool.executeUpdateStmt(prepStmt);
                            }
                            finally {
                               AMConnectionPool.closePreparedStatement(prepStmt);
                            }
                             try{
                                prepStmt=AMConnectionPool.getPreparedStatement("delete from AM_EVENTLOGMONITORDATA where RESOURCEID=?");
                                prepStmt.setLong(1,longId);
                                AMConnectionPool.executeUpdateStmt(prepStmt);
                            }
                            finally {
                               AMConnectionPool.closePreparedStatement(prepStmt);
                            }
                            // HostResourceMonitor is used only to look up the Health attribute id
                            // for this OS; applyRCA takes the int form of id, so id must be
                            // numeric.
                            HostResourceMonitor hm=new HostResourceMonitor();
                            (new AMRCAnalyser()).applyRCA(Integer.parseInt(id),hm.getAttributeId("Health",os),System.currentTimeMillis());
                        }
                  }
                  else{
                      try {
                    	  // Positional insert: the two values fill the table's columns in order,
                    	  // resource id then status.
                    	  prepStmt=AMConnectionPool.getPreparedStatement("insert into AM_HOSTEVENTLOGSTATUS values(?,?)");
                    	  prepStmt.setLong(1,longId);
                    	  prepStmt.setInt(2,eventStatus);
                          AMConnectionPool.executeUpdateStmt(prepStmt);
                      }finally{
                    	  AMConnectionPool.closePreparedStatement(prepStmt);
                      }
                  }
                 }
                 // Non-WMI hosts have no event-log monitoring, so the host's status row is
                 // removed, along with alerts for entity id_731 and the print-queue alerts for
                 // this OS.
                 if(!mode.equalsIgnoreCase("WMI")) {
                        pstmt=AMConnectionPool.getPreparedStatement("delete from AM_HOSTEVENTLOGSTATUS where RESOURCEID=?");
                        pstmt.setLong(1,longId);
                        AMConnectionPool.executeUpdateStmt(pstmt);
                        FaultUtil.deleteAlertsForEntity(id + "_731");
                        HostPrintQueueUtil.deletePrintQueueAlerts(Integer.parseInt(id),os);
                 }
            }
            catch(Exception e){
                AMLog.debug("ScheduleHostDataCollection::ScheduleDataCollection::Exception occured while updating EventLog status");
                e.printStackTrace();
            }
            finally{
                // Closes the select's result set and whichever statement pstmt last held; each
                // prepStmt is closed in its own finally block.
                AMConnectionPool.closeResultSetandPrepStmt(rs, pstmt);
            }
			// Skipped when only credentials change. In both branches DCSTARTED is set to 2 and the
			// display name is updated; only an OS change rewrites TYPE and the RCA mappings.
			if (!updateOnlyCredentials) {
				PreparedStatement pstmt1 = null;
				AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();
				String updatequery1, updatequery2, updatequery3, updatequery4, updatequery5;
				// Example: a host first added as Linux and now saved as SUN takes this branch;
				// oldOSType comes from the collect-data object, not from props.
				if (!os.equals(oldOSType)) {
					FaultUtil.deleteAlertsForResource(id);
					// Alerts and inter-dependent attributes are removed before the type changes,
					// and the attributes are re-added only after the RCA rows are rewritten.
					adder.deleteInterDependantAttributes(Integer.parseInt(id));
					updatequery1 = "update AM_ManagedObject set TYPE=? , DISPLAYNAME=? , DCSTARTED=2 where RESOURCEID=?";
					try {
						pstmt1 = AMConnectionPool.getPreparedStatement(updatequery1);
						pstmt1.setString(1, os);
						pstmt1.setString(2, displayname);
						pstmt1.setLong(3, longId);
						AMConnectionPool.executeUpdateStmt(pstmt1);
						// Each database change is also recorded through
						// EnterpriseUtil.addUpdateQueryToFile with the same values as strings and
						// one type name per placeholder, in placeholder order; both arrays must
						// stay in step with the SQL.
						EnterpriseUtil.addUpdateQueryToFile(updatequery1, new String[] { os, displayname, id },
								new String[] { "string", "string", "long" });
					} finally {
						AMConnectionPool.closePreparedStatement(pstmt1);
					}
					// Child-side availability mapping: rows where this host is the child and
					// points at the old OS's availability id move to the new OS's id. updatequery3
					// to updatequery5 repeat this for child health, parent availability and parent
					// health.
					updatequery2 = "update AM_RCAMAPPER set CHILD_RESOURCEATTRIBUTEMAPPERID=? where CHILDRESOURCEID=? and CHILD_RESOURCEATTRIBUTEMAPPERID=?";
					try {
						pstmt1 = AMConnectionPool.getPreparedStatement(updatequery2);
						// Constants maps each OS to its availability and health attribute ids as
						// strings; they are parsed to long for binding but recorded as the
						// original strings.
						pstmt1.setLong(1, AMSecurityUtil.parseLong(Constants.getAvailabilityIDForOS(os)));
						pstmt1.setLong(2, longId);
						pstmt1.setLong(3, AMSecurityUtil.parseLong(Constants.getAvailabilityIDForOS(oldOSType)));
						AMConnectionPool.executeUpdateStmt(pstmt1);
						EnterpriseUtil.addUpdateQueryToFile(updatequery2,
								new String[] { Constants.getAvailabilityIDForOS(os), id,
										Constants.getAvailabilityIDForOS(oldOSType) },
								new String[] { "long", "long", "long" });
					} finally {
						AMConnectionPool.closePreparedStatement(pstmt1);
					}
					updatequery3 = "update AM_RCAMAPPER set CHILD_RESOURCEATTRIBUTEMAPPERID=? where CHILDRESOURCEID=? and CHILD_RESOURCEATTRIBUTEMAPPERID=?";
					try {
						pstmt1 = AMConnectionPool.getPreparedStatement(updatequery3);
						pstmt1.setLong(1, AMSecurityUtil.parseLong(Constants.getHealthIDForOS(os)));
						pstmt1.setLong(2, longId);
						pstmt1.setLong(3, AMSecurityUtil.parseLong(Constants.getHealthIDForOS(oldOSType)));
						AMConnectionPool.executeUpdateStmt(pstmt1);
						EnterpriseUtil.addUpdateQueryToFile(updatequery3,
								new String[] { Constants.getHealthIDForOS(os), id,
										Constants.getHealthIDForOS(oldOSType) },
								new String[] { "long", "long", "long" });
					} finally {
						AMConnectionPool.closePreparedStatement(pstmt1);
					}
					updatequery4 = "update AM_RCAMAPPER set PARENT_RESOURCEATTRIBUTEMAPPERID=? where PARENTRESOURCEID=? and PARENT_RESOURCEATTRIBUTEMAPPERID=?";
					try {
						pstmt1 = AMConnectionPool.getPreparedStatement(updatequery4);
						pstmt1.setLong(1, AMSecurityUtil.parseLong(Constants.getAvailabilityIDForOS(os)));
						pstmt1.setLong(2, longId);
						pstmt1.setLong(3, AMSecurityUtil.parseLong(Constants.getAvailabilityIDForOS(oldOSType)));
						AMConnectionPool.executeUpdateStmt(pstmt1);
						EnterpriseUtil.addUpdateQueryToFile(updatequery4,
								new String[] { Constants.getAvailabilityIDForOS(os), id,
										Constants.getAvailabilityIDForOS(oldOSType) },
								new String[] { "long", "long", "long" });
					} finally {
						AMConnectionPool.closePreparedStatement(pstmt1);
					}
					updatequery5 = "update AM_RCAMAPPER set PARENT_RESOURCEATTRIBUTEMAPPERID=? where PARENTRESOURCEID=? and PARENT_RESOURCEATTRIBUTEMAPPERID=?";
					try {
						pstmt1 = AMConnectionPool.getPreparedStatement(updatequery5);
						pstmt1.setLong(1, AMSecurityUtil.parseLong(Constants.getHealthIDForOS(os)));
						pstmt1.setLong(2, longId);
						pstmt1.setLong(3, AMSecurityUtil.parseLong(Constants.getHealthIDForOS(oldOSType)));
						AMConnectionPool.executeUpdateStmt(pstmt1);
						EnterpriseUtil.addUpdateQueryToFile(updatequery5,
								new String[] { Constants.getHealthIDForOS(os), id,
										Constants.getHealthIDForOS(oldOSType) },
								new String[] { "long", "long", "long" });
					} finally {
						AMConnectionPool.closePreparedStatement(pstmt1);
					}
					adder.addInterDependentAttributes(Integer.parseInt(id));
					ThresholdAssociationUtil.auditForNewMonitorTemplateAssociation(Integer.parseInt(id));
                                        // The template association uses the new os and the
                                        // monitoring mode, after the type and RCA rows have been
                                        // rewritten.
                                        AMProcessTemplateManager.associateNewServerToTemplate(os, Integer.parseInt(id), mode);
				} else {
					String updatequery = "update AM_ManagedObject set DISPLAYNAME=? , DCSTARTED=2 where RESOURCEID=?";
					try {
						pstmt1 = AMConnectionPool.getPreparedStatement(updatequery);
						pstmt1.setString(1, displayname);
						pstmt1.setLong(2, longId);
						AMConnectionPool.executeUpdateStmt(pstmt1);
						EnterpriseUtil.addUpdateQueryToFile(updatequery, new String[] { displayname, id },
								new String[] { "string", "long" });
					} finally {
						AMConnectionPool.closePreparedStatement(pstmt1);
					}
				}
			}
            // Local lookup that shadows the tapi field. The topology node's type is set to os on
            // every call, changed or not, and getByName must find a node for name.
            TopoAPI tapi = (TopoAPI) NmsUtil.getAPI("TopoAPI");
            Node obj = (Node) tapi.getByName(name);
            obj.setType(os);
            tapi.updateObject(obj);
            PreparedStatement pstmt2 = null;
            // AM_HOSTINFO holds one row per host; an existing row is updated, otherwise one is
            // inserted.
            String getResourceIdQuery = "select RESOURCEID from AM_HOSTINFO where RESOURCEID=?";
            try {
                pstmt2 = AMConnectionPool.getPreparedStatement(getResourceIdQuery);
                pstmt2.setLong(1, longId);
                // rs is reused for this query and is closed together with pstmt2 in the finally
                // block.
                rs = AMConnectionPool.executeQuery(pstmt2);
                if (rs.next()) { // already exists
                    PreparedStatement prepStmt = null;
                    try {
                        // The community and passwords use the DBQueryUtil.encode and encodetoBytes
                        // placeholders. Parameters 10, 12 and 14 depend on the database: bytes and
                        // a short on PostgreSQL, strings and a boolean on SQL Server. The
                        // statement runs only inside one of those two branches.
                        String updQ = "update AM_HOSTINFO set MODE=? , SNMPPORT=? , TELNETPORT=? , "
                                + "SNMPCOMMUNITY="+ DBQueryUtil.encode("?")+",SNMPVERSION=?,USERNAME=?,CONTEXTNAME=?,SECURITYLEVEL=?,"
                                + "AUTHPROTOCOL=?,AUTHPASSWORD="+ DBQueryUtil.encodetoBytes("?")+",PRIVPROTOCOL=?,PRIVPASSWORD="+ DBQueryUtil.encodetoBytes("?")+","
                                + "TIMEOUT=?,ISKERBEROS=? where RESOURCEID=?";
                        prepStmt = AMConnectionPool.getPreparedStatement(updQ);
                        prepStmt.setString(1, mode);
                        prepStmt.setLong(2, AMSecurityUtil.parseLong(snmp));
                        prepStmt.setLong(3, AMSecurityUtil.parseLong(telnet));
                        prepStmt.setString(4, snmpcommunity);
                        prepStmt.setString(5, snmpVersion);
                        prepStmt.setString(6, snmpUserName);
                        prepStmt.setString(7, snmpContextName);
                        prepStmt.setString(8, snmpSecurityLevel);
                        prepStmt.setString(9, snmpAuthProtocol);
                        prepStmt.setString(11, snmpPrivProtocol);
                        prepStmt.setInt(13, timeout);
                        prepStmt.setLong(15, longId);
                        if (DBQueryUtil.isPgsql()) {
                            prepStmt.setBytes(10, snmpAuthPassword.getBytes());
                            prepStmt.setBytes(12, snmpPrivPassword.getBytes());
                            // The Kerberos flag is stored as a 0 or 1 short on PostgreSQL, and the
                            // recorded entry names its type short.
                            prepStmt.setShort(14, new Integer(kerberosStatus).shortValue());
                             AMConnectionPool.executeUpdateStmt(prepStmt);
                            EnterpriseUtil.addUpdateQueryToFile(updQ, new String[]{mode,snmp,telnet,snmpcommunity,snmpVersion,snmpUserName,snmpContextName,snmpSecurityLevel,snmpAuthProtocol,snmpAuthPassword,snmpPrivProtocol,snmpPrivPassword,Integer.toString(timeout),Integer.toString(kerberosStatus),id}, new String[]{"string","long","long","string","string","string","string","string","string","bytes","string","bytes","int","short","long"});
                        }
                        else if (DBQueryUtil.isMssql()) {
                            prepStmt.setString(10, snmpAuthPassword);
                            prepStmt.setString(12, snmpPrivPassword);
                            prepStmt.setBoolean(14, kerberosStatus==1?true:false);
                            AMConnectionPool.executeUpdateStmt(prepStmt);
                            EnterpriseUtil.addUpdateQueryToFile(updQ, new String[]{mode,snmp,telnet,snmpcommunity,snmpVersion,snmpUserName,snmpContextName,snmpSecurityLevel,snmpAuthProtocol,snmpAuthPassword,snmpPrivProtocol,snmpPrivPassword,Integer.toString(timeout),Integer.toString(kerberosStatus),id}, new String[]{"string","long","long","string","string","string","string","string","string","string","string","string","int","boolean","long"});
                        }
                    } finally {
                        AMConnectionPool.closePreparedStatement(prepStmt);
                    }
                } else { // insert new info
                    PreparedStatement prepStmt = null;
                    try {
                        // The insert is positional: the columns run id, MODE, TELNETPORT,
                        // SNMPPORT, whereas the update binds SNMPPORT before TELNETPORT. The
                        // recorded value and type arrays follow the placeholder order.
                        String insQ = "insert into AM_HOSTINFO values(?,?,?,?," + DBQueryUtil.encode("?") + ",?,?,?,?,?," + DBQueryUtil.encodetoBytes("?") + ",?," + DBQueryUtil.encodetoBytes("?") + ",?,?)";
                        prepStmt = AMConnectionPool.getPreparedStatement(insQ);
                        prepStmt.setLong(1, longId);
                        prepStmt.setString(2, mode);
                        prepStmt.setLong(3, AMSecurityUtil.parseLong(telnet));
                        prepStmt.setLong(4, AMSecurityUtil.parseLong(snmp));
                        prepStmt.setString(5, snmpcommunity);
                        prepStmt.setString(6, snmpVersion);
                        prepStmt.setString(7, snmpUserName);
                        prepStmt.setString(8, snmpContextName);
                        prepStmt.setString(9, snmpSecurityLevel);
                        prepStmt.setString(10, snmpAuthProtocol);
                        prepStmt.setString(12, snmpPrivProtocol);
                        prepStmt.setInt(14, timeout);
                        if (DBQueryUtil.isPgsql()) {
                            prepStmt.setBytes(11, snmpAuthPassword.getBytes());
                            prepStmt.setBytes(13, snmpPrivPassword.getBytes());
                            prepStmt.setShort(15, new Integer(kerberosStatus).shortValue());
                            AMConnectionPool.executeUpdateStmt(prepStmt);
			    EnterpriseUtil.addUpdateQueryToFile(insQ, new String[]{id,mode,telnet,snmp,snmpcommunity,snmpVersion,snmpUserName,snmpContextName,snmpSecurityLevel,snmpAuthProtocol,snmpAuthPassword,snmpPrivProtocol,snmpPrivPassword,Integer.toString(timeout),Integer.toString(kerberosStatus)}, new String[]{"long","string","long","long","string","string","string","string","string","string","bytes","string","bytes","int","short"});
                        }
                        else if (DBQueryUtil.isMssql()) {
                            prepStmt.setString(11, snmpAuthPassword);
                            prepStmt.setString(13, snmpPrivPassword);
                            prepStmt.setBoolean(15, kerberosStatus==1?true:false);
                            AMConnectionPool.executeUpdateStmt(prepStmt);
			    EnterpriseUtil.addUpdateQueryToFile(insQ, new String[]{id,mode,telnet,snmp,snmpcommunity,snmpVersion,snmpUserName,snmpContextName,snmpSecurityLevel,snmpAuthProtocol,snmpAuthPassword,snmpPrivProtocol,snmpPrivPassword,Integer.toString(timeout),Integer.toString(kerberosStatus)}, new String[]{"long","string","long","long","string","string","string","string","string","string","string","string","string","int","boolean"});
                        }
                    } finally {
                        AMConnectionPool.closePreparedStatement(prepStmt);
                    }
                    // A WMI host seen for the first time gets its event-log rules applied right
                    // after its row is created.
                    if("WMI".equalsIgnoreCase(mode)){
                        EventLogUtil.applyEventLogRules(id);
                    }
                    // With an unchanged OS the template association happens here; a changed OS did
                    // it in the branch above, and with updateOnlyCredentials and a changed OS
                    // neither call runs.
                    if(os.equals(oldOSType)) {
                        AMProcessTemplateManager.associateNewServerToTemplate(os, Integer.parseInt(id), mode);
                    }
                }
            } finally {
                AMConnectionPool.closeResultSetandPrepStmt(rs, pstmt2);
            }
            // The collect-data object is marked active and configured and given userProps plus the
            // current telnet login and password prompts before it is saved through the API.
            Host1.setActive(true);
            userProps.setProperty("loginPrompt",Constants.getTelnetLoginPrompt());
            userProps.setProperty("passwordPrompt",Constants.getTelnetPasswordPrompt());
            Host1.setProperties(userProps);
            Host1.setConfigured(true);
            api.updateCollectData(Host1);
            // Requests from fromBACreator are never scheduled here, like updateOnlyCredentials;
            // the collect-data object is still updated above.
            if (fromBACreator) {
                updateOnlyCredentials = true;
            }
            if (!updateOnlyCredentials) {
                AMDataCollectionHandler.scheduleDataCollection(Host1, true);
            }
            // Records the user name for the HostDetails row keyed by resource name; String.valueOf
            // turns a missing username into the text null.
            EnterpriseUtil.addUpdateQueryToFile("update HostDetails set USERNAME=? where RESOURCENAME=?", new String[]{String.valueOf(username), name}, new String[]{"string","string"});
            // Password-manager sync runs last; Long.parseLong throws on a non-numeric id, and the
            // catch below turns that into a false return.
            PasswordManagerUtil.syncResource(Long.parseLong(id), null, "");
        } catch (Exception ex) {
            // Failures from the collect-data lookup onward are logged as fatal and reported as
            // false; the event-log block above catches its own errors and never reaches here.
            AMLog.fatal("HostResource : Datacollection scheduling failed for " + name + "(" + os + ")", ex);
            ex.printStackTrace();
            return false;
        }
        AMLog.debug("HostResource : Datacollection scheduling completed for " + name);
        return true;
    }

    /**
     * Checks whether the host can be reached and logged into before it is added. It builds
     * hostProps, the connection settings used by the WMI and CLI checks, then dispatches: SNMP and
     * WMI by MODE, otherwise a CLI check for the listed Unix-like OS names. Returns Properties
     * with authentication and error keys, or null when the mode and OS match no branch.
     */
    @Override
    public Properties CheckAuthentication(Properties props) {
        String host = props.getProperty("HOST");
        String sshPKAuthChecked = props.getProperty("sshPKAuthChecked");
        String mode = props.getProperty("MODE");
        Properties hostProps = new Properties();
        // givenhost is copied so the WMI Kerberos path can use it as the name to resolve.
        if (props.getProperty("givenhost") != null){
            hostProps.setProperty("givenhost", props.getProperty("givenhost"));
        }
        hostProps.setProperty("loginPrompt",Constants.getTelnetLoginPrompt());
        if (props.getProperty("password") != null) {
            hostProps.setProperty("password", props.getProperty("password"));
        }
        if(sshPKAuthChecked!=null){
            hostProps.setProperty("sshPKAuthChecked",sshPKAuthChecked);
            if(props.getProperty("privateKey") != null){
                hostProps.setProperty("privateKey",props.getProperty("privateKey"));
            }
        }
        // The prompt defaults to $ when none is given; the CLI check passes it to
        // getCommandOutput.
        hostProps.setProperty("prompt", props.getProperty("prompt", "$"));
        String os = props.getProperty("os");
        // The initial command is looked up with os as given, before Mac OS is renamed to Darwin,
        // while getMaxSessions below is asked with Darwin and hostProps carries Darwin as
        // resourceType.
        String initCmd = HostResourceUtil.getInstance().getInitialCommand(os);
        //for getting Darwin prompt
        if(os.equals("Mac OS")){
            os = "Darwin";
        }

        hostProps.setProperty("resourceType", os);
        // These keys describe the HOST collect-data object and its collector class; the dc paths
        // point at the host resource XML and DTD under conf/application.
        hostProps.setProperty("dcXmlName", "conf/application/HostResource.xml");
        hostProps.setProperty("errorMsg", "Data collection yet to start");
        hostProps.setProperty("configured", "true");
        hostProps.setProperty("userName", props.getProperty("username", ""));
        hostProps.setProperty("componentName", "HOST");
        hostProps.setProperty("configClass", "com.adventnet.nms.appln.hostresource.datacollection.server.model.HostDetails");

        hostProps.setProperty("applnDiscPort", "-1");
        hostProps.setProperty("targetAddress", host);
        hostProps.setProperty("storeData", "true");
        // Only Disk Utilization is set during the check; ScheduleDataCollection sets the full
        // category list for the OS later.
        hostProps.setProperty("category", "Disk Utilization");
        hostProps.setProperty("passwordPrompt",Constants.getTelnetPasswordPrompt());
        hostProps.setProperty("dcDtdName", "conf/application/HostResource.dtd");
        hostProps.setProperty("dcClass", "com.adventnet.appmanager.server.hostresources.datacollection.HostResourceMonitor");

        if (initCmd != null) {
            hostProps.setProperty("initialCommand", initCmd);
        }
        int timeout = -1;
        try {
            timeout = Integer.parseInt(props.getProperty("TIMEOUT"));
        } catch (Exception ex) {
            timeout = -1;
        }
        // WMI raises any timeout below 180 to 180, a higher floor than the 120 in
        // ScheduleDataCollection: TIMEOUT 150 becomes 180 here but stays 150 there. A non-WMI -1
        // leaves TIMEOUT out of hostProps.
        if (mode.equalsIgnoreCase("WMI")) {
            if(timeout<180) {
                timeout = 180;
            }
        }
        if (timeout != -1){
            hostProps.setProperty("TIMEOUT", String.valueOf(timeout));
        }

        String maxSessions = HostResourceUtil.getInstance().getMaxSessions(os);
        if (maxSessions != null) {
            hostProps.setProperty("maxSessions", maxSessions);
        }

        // SNMP and WMI are matched exactly and case-sensitively on MODE, and the SNMP check
        // ignores hostProps. Darwin is listed because os was renamed above for Mac hosts.
        if("SNMP".equals(mode)){
            return checkAUthenticationForSNMP(props, os);
        }else if("WMI".equals(mode)){
            return checkAuthenticationForWindows(props, hostProps, os);
        }else if("Linux".equals(os) || "SUN".equals(os) || "AIX".equals(os)
                || "HP-UX".equals(os) || "HP-TRU64".equals(os) || "FreeBSD".equals(os) || "Mac OS".equals(os) || "Darwin".equals(os)){
            return checkAuthenticationForCLI(props, hostProps,os);
        }
        // Any other combination, such as MODE TELNET with a Novell os, returns null.
        return null;
    }

    /**
     * Runs the SNMP agent check and, for Windows OS names, narrows os to the exact Windows
     * version. In the LAMP category the check runs as Linux and its result is returned unchanged.
     * For a Windows host that passed, sysOID and sysDescr go to getWindowsVersion with the
     * DummyVersion marker as fallback. A real version is written to both props and the result; the
     * marker means detection failed.
     */
    private Properties checkAUthenticationForSNMP(Properties props, String os) {
        String host = props.getProperty("HOST");
        if (Constants.getCategorytype().equals("LAMP")) {
            return HostSnmpDataCollector.checkAgent(props, "Linux");
        }
        Properties authresult = HostSnmpDataCollector.checkAgent(props, null);
        String osVersion = "";
        // Version detection runs only when os starts with windows in any case and the result has
        // authentication equal to passed; other results are returned as HostSnmpDataCollector
        // produced them.
        if(os.toLowerCase().startsWith("windows") && (authresult != null) && ((authresult.getProperty("authentication") != null) && (authresult.getProperty("authentication").equals("passed")) )){
            Vector output = new Vector();
            output.add(authresult.getProperty("sysOID"));
            output.add(authresult.getProperty("sysDescr"));
            osVersion = getWindowsVersion("DummyVersion", "SNMP", output);
            // DummyVersion coming back means no supported Windows version was recognised. With
            // addWindowsMonWithGivenType true the user's os is kept and the check still passes;
            // otherwise props os is left as the marker and the result fails with
            // FailureOnGettingOSVersion set.
            if ("DummyVersion".equals(osVersion)) {
                props.setProperty("os", os);
                authresult.setProperty("os", os);
                boolean isForcedOsType=props.getProperty("addWindowsMonWithGivenType", "false").equals("true");
                
                if(!isForcedOsType)
                {
                	props.setProperty("os", osVersion);
                    authresult.setProperty("authentication", "failed");
                    StringBuilder errorMsg = new StringBuilder();
                    errorMsg.append(FormatUtil.getString("am.webclient.discovery.host.windows.failedOnOSCheck.msg"));
                    authresult.setProperty("error", errorMsg.toString());

                    authresult.setProperty("FailureOnGettingOSVersion", "true");
                }
            } else {

                props.setProperty("os", osVersion);
                authresult.setProperty("os", osVersion);
            }
        }
        AMLog.debug("HOST:CHECKAUTHENTICATION:SNMP MODE:HOST::" + host + " authresult::" + authresult + " OS::" + props.getProperty("os"));
        return authresult;
    }

    /**
     * Logs in over Telnet or SSH through CLITelnetHandler and runs uname -s to confirm that the
     * host matches os. Returns passed with the matching uname line as os, or failed with a
     * localized error chosen from the returned ErrorMsg or the exception text. Exceptions are
     * caught here, and once a session is open it is closed on every path before returning.
     */
    private Properties checkAuthenticationForCLI(Properties props, Properties hostProps, String os){
        CLITelnetHandler telnetHandler = null;
        CLISession session = null;
        Properties toreturn = new Properties();
        String dcErrors = null;
        int timeout = -1;
        // hostProps holds TIMEOUT only when it is not -1, so -1 here means no timeout was given;
        // the value is passed on to getCommandOutput.
        if(hostProps.getProperty("TIMEOUT") != null){
            timeout = Integer.parseInt(hostProps.getProperty("TIMEOUT"));
        }

        String host = props.getProperty("HOST");
        String prompt = hostProps.getProperty("prompt");
        String actualos = "";
        String mode = props.getProperty("MODE");
        AMLog.debug("mode is " + mode);
        // TELNETPORT is used as the port for both Telnet and SSH and is copied into hostProps with
        // MODE for the session.
        hostProps.setProperty("port", props.getProperty("TELNETPORT"));
        hostProps.setProperty("MODE", mode);
        // A global log level of -1 or 1 turns on debug for the CLI session.
        String logLevel = (String) DBUtil.getGlobalConfigValue("am.log.config");
        if (logLevel != null && (logLevel.equals("-1") || logLevel.equals("1"))) {
            hostProps.setProperty("debug", "true");
        }
        try {
            telnetHandler = CLITelnetHandler.getInstance();
            // Darwin maps back to Mac OS only to pick the performance resource type; os itself
            // stays Darwin for the uname match.
            String tempOs=os;
            if(tempOs!=null && tempOs.equalsIgnoreCase("Darwin")){
                tempOs="Mac OS";
            }
            hostProps.put("MONITORTYPE", PerformancePollingUtil.getPerforamceResourceTypeForOS(tempOs));
            session = telnetHandler.getNewSession(hostProps);
            Hashtable h = new Hashtable();
            // uname -s is wrapped in echo markers. The hashtable maps the command to a Vector that
            // getCommandOutput fills, and the result is read back with the same string as key, so
            // both must match exactly.
            h.put("echo UNAME_CMD_OP_ST;uname -s;echo UNAME_CMD_OP_END", new Vector());
            Hashtable output = telnetHandler.getCommandOutput(session, h, host, true, prompt, timeout);
            AMLog.debug("HOST:CHECKAUTHENTICATION:CLI MODE:HOST::" + host + "        output::" + output);

            String error = (String) output.get("ErrorMsg");
            Vector v1 = new Vector();
            Vector v2 = new Vector();
            // A non-null ErrorMsg means the command did not run; it is reported as OS not found,
            // with that message.
            if (error == null) {

                Vector v = (Vector) output.get("echo UNAME_CMD_OP_ST;uname -s;echo UNAME_CMD_OP_END");
                boolean isSelected = false;
                // Output lines are tested in order and the first match stops the loop. HP-TRU64
                // accepts OSF1 and FreeBSD also accepts OpenBSD or NetBSD; otherwise os must
                // appear in the line ignoring case, e.g. SUN matches SunOS. actualos keeps the
                // last line examined, so with no match it holds the final line, or empty when none
                // came back.
                for (int i = 0; i < v.size(); i++) {
                    actualos = (String) v.get(i);
                    try {
                        if (os.indexOf("HP-TRU64") != -1 && (actualos.toUpperCase().indexOf("OSF1") != -1)) {
                            isSelected = true;
                            break;
                        }
                        if (os.indexOf("FreeBSD") != -1 && ((actualos.toUpperCase().indexOf("OPENBSD") != -1) || (actualos.toUpperCase().indexOf("NETBSD") != -1))) {
                            isSelected = true;
                            break;
                        }
                        if (actualos.toUpperCase().indexOf(os.toUpperCase()) != -1) {
                            isSelected = true;
                            break;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                // The session is closed as soon as the output has been read, before the result is
                // judged.
                if(session != null){
                    try{
                        session.close();
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
                // An empty actualos means nothing came back and is reported as a login or prompt
                // problem; otherwise the wrong-OS message names both the selected and the reported
                // OS, and actualOS is returned too.
                if (!isSelected) {
                    toreturn.setProperty("authentication", "failed");
                    if (actualos.equals("")) {
                        toreturn.setProperty("error", FormatUtil.getString("am.webclient.discovery.host.authenticationandprompt.text"));
                        return toreturn;
                    } else {
                        toreturn.setProperty("error", FormatUtil.getString("am.webclient.discovery.host.wrongos.text", new String[]{os, actualos}));
                        toreturn.setProperty("actualOS", actualos);
                        return toreturn;
                    }
                }

            } else { // error returned in output
                toreturn.setProperty("authentication", "failed");
                toreturn.setProperty("error", FormatUtil.getString("am.webclient.discovery.host.osnotfound.text", new String[]{error}));
                if(session != null){
                    try{
                        session.close();
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
                return toreturn;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Login failures are classified by substrings of the exception message, checked in
            // order, and the first match picks the localized text; unknown messages fall back to a
            // generic authentication error, with SSH variants.
            if (e instanceof LoginException) {
                String message = e.getMessage();
                if(session != null){
                    try{
                        session.close();
                    }catch(Exception ex){
                        ex.printStackTrace();
                    }
                }
                if (message != null && message.indexOf("Login & password not accepted") != -1) {
                    if (mode.equals("SSH")) {
                        dcErrors = FormatUtil.getString("am.webclient.discovery.host.restartsshdaemon.text", new String[]{DBUtil.getHelpLink()});
                    } else {
                        dcErrors = FormatUtil.getString("am.webclient.discovery.host.authentication.text");
                    }
                } else if (message != null && (message.indexOf("Read timed out") != -1 || message.indexOf("Login Parameter incorrect") != -1)) {
                    // This text is both markers run together, which selects the SSH prompt-failure
                    // text; it is checked first so it does not fall into the generic prompt
                    // message.
                    if (message.indexOf("Login Parameter incorrectRead timed out") != -1) {
                        dcErrors = FormatUtil.getString("am.webclient.discovery.host.ssh.authentication.prompt.failure");
                    } else {
                        dcErrors = FormatUtil.getString("am.webclient.discovery.host.authenticationandprompt.text");
                    }
                    // For Telnet, prompt problems reset the login and password prompts to login:
                    // and Password:, both in the stored server config and in Constants, which
                    // ScheduleDataCollection also reads.
                    if (mode.equalsIgnoreCase("telnet")) {
                        DBUtil.updateServerConfigValue("am.cli.telnet.loginprompt", "login: ");
                        DBUtil.updateServerConfigValue("am.cli.telnet.passwordprompt", "Password: ");
                        Constants.setTelnetLoginPrompt("login: ");
                        Constants.setTelnetPasswordPrompt("Password: ");
                    }
                } else if (message != null && (message.indexOf("An unexpected error occured! during User Authentication The key format is not a supported format") != -1 || message.indexOf("Could not read number of bytes requested") != -1 || message.indexOf("A suitable key format could not be found") != -1)) {
                    dcErrors = FormatUtil.getString("am.webclient.discovery.host.invalidkey.text");
                } else if (message != null && (message.indexOf("Invalid passphrase") != -1 || message.indexOf("Assertion failed, next byte value") != -1)) {
                    dcErrors = FormatUtil.getString("am.webclient.discovery.host.invalid.passphrase.text");
                } else if (message != null && message.indexOf("UnknownHostException") != -1) {
                    dcErrors = FormatUtil.getString("am.webclient.jdk15.unknownhosterror.text", new String[]{host});
                } else if (message != null && message.indexOf("is not supported") != -1) {
                    dcErrors = message + "." + FormatUtil.getString("am.ssh.kex.remotemachine.notsupported");
                } else if(message != null && message.indexOf("Connection refused") != -1) {
                	dcErrors = FormatUtil.getString("am.webclient.discovery.ssh.authentication.error.text");
                } else {
                    dcErrors = FormatUtil.getString("am.webclient.discovery.host.authentication.text");
                    // Key-based SSH, with sshPKAuthChecked equal to checked, gets a key-specific
                    // message instead; password SSH gets an extra hint appended after a <br>.
                    String temp=hostProps!=null?hostProps.getProperty("sshPKAuthChecked"):"";
                    if(mode!=null && (mode.equalsIgnoreCase("SSH")) && temp!=null && temp.equalsIgnoreCase("checked")){
                        dcErrors=FormatUtil.getString("am.webclient.discovery.host.keybased.authentication.failed.text");
                    }
                    else if (mode != null && mode.equals("SSH")) {
                        dcErrors = dcErrors + "<br>" + FormatUtil.getString("am.webclient.discovery.ssh.authentication.error1.text");

                    }
                }
            } else if (e instanceof ConnectException) {
                    // A refused connection is split by ping: a positive status means the host is
                    // up but the service is not listening on the configured port, otherwise the
                    // system is reported down. Only MODE exactly TELNET gets the Telnet text; any
                    // other value gets the SSH daemon text.
                    int status = (new PingTest()).ping(host);

                    if (status > 0) {
                        if (mode.equals("TELNET")) {
                            dcErrors = FormatUtil.getString("am.webclient.discovery.host.telnetnotrunning.text", new String[]{String.valueOf(hostProps.getProperty("port"))});
                        } else {
                            dcErrors = FormatUtil.getString("am.webclient.discovery.host.sshdnotrunning.text", new String[]{String.valueOf(hostProps.getProperty("port"))});
                        }
                    } else {
                        dcErrors = FormatUtil.getString("am.webclient.discovery.host.systemdown.text");
                    }
                    if(session != null){
                        try{
                            session.close();
                        }catch(Exception ex){
                            ex.printStackTrace();
                        }
                    }
            } else {
                if(session != null){
                    try{
                        session.close();
                    }catch(Exception ex){
                        ex.printStackTrace();
                    }
                } 
                // Other exceptions show their own message, except ones naming the SSH library
                // jars, which become a missing-library message with the help link; a null message
                // gets the generic check-details text.
                dcErrors = e.getMessage();
                if(dcErrors!=null){
                    if(dcErrors.indexOf("jaxb-rt-1.0-ea.jar") != -1 || dcErrors.indexOf("sshtools-j2ssh") != -1){
                        dcErrors = FormatUtil.getString("am.webclient.discovery.host.requiresshtools.text", new String[]{DBUtil.getHelpLink()});
                    }
                }
                else{
                    dcErrors = FormatUtil.getString("am.webclient.discovery.host.checkdetails.text");
                }
            }
            e.printStackTrace();
        }
        // Reaching here with no dcErrors means the uname match succeeded, and the matched line is
        // returned as os, e.g. Linux.
        if (dcErrors == null) {
            if(actualos != null && !actualos.equals("")){
                toreturn.setProperty("os", actualos);
            }
            toreturn.setProperty("authentication", "passed");
            toreturn.setProperty("error", FormatUtil.getString("am.webclient.discovery.host.successfullyiniated.text"));
        } else {
            toreturn.setProperty("authentication", "failed");
            toreturn.setProperty("error", dcErrors);
        }
        AMLog.debug("Host Resource : Authentication check " + toreturn.getProperty("authentication") + " as " + toreturn.getProperty("error") + " for host of type" + os + " in " + host + " : " + props.getProperty("PORT"));
        AMLog.debug("CHECK AUTHENTICATION :To Return --> checkAuth===>" + toreturn);
        return toreturn;
    }

    /**
     * WMI-mode check: resolves the protocol class for the Windows type, tests a fixed port and
     * runs the conf-os-info.vbs query with quoted credentials. When the query succeeds, it detects
     * the exact Windows version from the output. Returns authentication and error, plus os on
     * success; most failures return early with a localized message.
     */
    private Properties checkAuthenticationForWindows(Properties props, Properties hostProps, String os){
        Hashtable outputs = null;
        Properties toreturn = new Properties();
        String dcErrors = null;
        String host = props.getProperty("HOST");
        String exceptionmessage = null;
        String errorFromOutput = null;
        // Normalises the name to the forms HostResourceUtil is asked for: Windows NT becomes
        // WindowsNT and a bare Windows is treated as Windows 2022.
        os = (os.equals("Windows NT")) ? "WindowsNT" : os;
        if (os.equals("Windows")) {
            os = "Windows 2022";
        }

        PerformDataCollectionIfc pdcifc = HostResourceUtil.getInstance().getProtocolClass(os);
        // No protocol class for the type means the OS is not supported in this mode.
        if (pdcifc == null) {
            toreturn.setProperty("authentication", "failed");
            toreturn.setProperty("error", FormatUtil.getString("am.webclient.servers.notSupported"));
            AMLog.debug("Host Resource : Authentication check " + toreturn.getProperty("authentication") + " as " + toreturn.getProperty("error") + " for host of type" + os + " in " + host + " : " + props.getProperty("PORT"));
            return toreturn;
        }
        //checking for port
        try {
            // Port 135 must be reachable before any WMI query is tried; otherwise the check fails
            // with the port message naming the host.
            Properties portTestResult = HostUtil.testPort(host, 135);
            // Boolean.valueOf on a missing result gives false, so an incomplete port test fails
            // the check.
            boolean portAvailability = Boolean.valueOf(portTestResult.getProperty("result"));
            if (portAvailability != true) {
                toreturn.setProperty("authentication", "failed");
                toreturn.setProperty("error", FormatUtil.getString("am.webclient.servers.ping.wmi.port", new String[]{host}));
                AMLog.debug("Host Resource : Port test Failed for host of type" + os + " in " + host + " : " + 135 + ":" + portAvailability);
                return toreturn;
            }

            Hashtable h = new Hashtable();
            h.put("conf-os-info.vbs", new Vector());

            //For supporting username and passwords with empty spaces
            hostProps.setProperty("userName", "\"" + props.getProperty("username", "") + "\"");
            hostProps.setProperty("password", "\"" + props.getProperty("password") + "\"");
			// Kerberos needs a host name, so a host added as an IP, with addasip equal to yes in
			// any case, fails at once; addasip defaults to false.
			boolean kerberosStatus = Boolean.parseBoolean(props.getProperty("kerberos_status", "false"));
			boolean addasIp=props.getProperty("addasip","false").equalsIgnoreCase("yes")?true:false;
			if(kerberosStatus && addasIp){
				toreturn.setProperty("authentication", "failed");
                toreturn.setProperty("error", FormatUtil.getString("Authentication failed. Kindly provide hostname when kerberos authentication is enabled"));
				return toreturn;
			}
			if(kerberosStatus && !addasIp){
				// The Kerberos target is givenhost when present, else HOST, replaced by its DNS
				// canonical name unless skipHostnameResolution is true. The name overrides
				// targetAddress in hostProps, and a resolution error falls to the catch below as
				// an exception message.
				String hostname = props.getProperty("HOST");
				boolean skipHostnameResolution = Boolean.parseBoolean(props.getProperty("skipHostnameResolution", "false"));
				if (props.getProperty("givenhost") != null) {
					hostname = props.getProperty("givenhost");
				}
				if(!skipHostnameResolution){
					hostname = InetAddress.getByName(hostname).getCanonicalHostName();
				}
				hostProps.setProperty("targetAddress", hostname);
			}
            hostProps.setProperty("kerberos_status", kerberosStatus+"");
            // conf-os-info.vbs is the key used both to request and to read back the output lines;
            // doAndGetResult gets the quoted credentials and the kerberos flag set above.
            outputs = pdcifc.doAndGetResult(hostProps, h);
            AMLog.debug("HOST:CHECKAUTHENTICATION:WMI MODE:HOST::" + host + "        output::" + outputs);
        } catch (Exception e) {
            e.printStackTrace();
            exceptionmessage = e.getMessage();
        }
        // The error source is chosen in order: ErrorMsg from the output when outputs exists, else
        // the exception message, else the generic check-details text. A null outputs therefore
        // always yields an error and an early return.
        errorFromOutput = (outputs != null) ? (String) outputs.get("ErrorMsg") : (exceptionmessage != null ? exceptionmessage : FormatUtil.getString("am.webclient.discovery.host.checkdetails.text"));
        if (errorFromOutput != null) {
            dcErrors = errorFromOutput;
            // Two known WMI error texts, compared after trimming and ignoring case, become
            // localized messages with troubleshooting hints; any other text is shown as returned.
            if (errorFromOutput.trim().equalsIgnoreCase("Error #  Access is denied.")) {
                dcErrors = FormatUtil.getString("am.webclient.discovery.host.authentication.text");
                if (errorFromOutput.trim().equalsIgnoreCase("Error #  Access is denied.")) {
                    dcErrors = dcErrors + FormatUtil.getString("am.webclient.troubleshooting.errormessage.text");
                }
            }
            if (errorFromOutput.trim().equalsIgnoreCase("Error #  The RPC server is unavailable.")) {
                dcErrors = FormatUtil.getString("am.webclient.discovery.host.rpccheck.text");
                dcErrors = dcErrors + FormatUtil.getString("am.webclient.troubleshooting.errormessage2.text");
            }
            toreturn.setProperty("authentication", "failed");
            toreturn.setProperty("error", dcErrors);
            AMLog.debug("Host Resource (error) : Authentication check " + toreturn.getProperty("authentication") + " as " + toreturn.getProperty("error") + " for host of type" + os + " in " + host + " : " + props.getProperty("PORT"));
            return toreturn;
        }
        if (exceptionmessage != null) {
            dcErrors = exceptionmessage;
            if (errorFromOutput.trim().equalsIgnoreCase("Error #  Access is denied.")) {
                dcErrors = FormatUtil.getString("am.webclient.discovery.host.authentication.text ");
                if (errorFromOutput.trim().equalsIgnoreCase("Error #  Access is denied.")) {
                    dcErrors = dcErrors + FormatUtil.getString("am.webclient.troubleshooting.errormessage.text");
                }
            } else {
                dcErrors = FormatUtil.getString("am.webclient.discovery.host.successfullyiniated.text");
            }
            if (dcErrors.equals("Monitoring Initiated Successfully.")) {
                toreturn.setProperty("authentication", "passed");
            } else {
                toreturn.setProperty("authentication", "failed");
            }
            toreturn.setProperty("error", dcErrors);
        }
        // No error: authentication passes and the CONF_OS_NAME line decides the exact version,
        // with DummyVersion as the fallback marker. This is handled as in the SNMP check, except
        // that the failure message also appends the knowledge-base text.
        if (dcErrors == null) {
            toreturn.setProperty("authentication", "passed");
            dcErrors = FormatUtil.getString("am.webclient.discovery.host.successfullyiniated.text");
            toreturn.setProperty("error", dcErrors);
            String osVersion = getWindowsVersion("DummyVersion", "WMI", (Vector) outputs.get("conf-os-info.vbs"));
            AMLog.debug("##DISCOVERY## Authentication Passed..OsVersion is:" + osVersion);
            if ("DummyVersion".equals(osVersion)) {
                props.setProperty("os", os);
                toreturn.setProperty("os", os);
                boolean isForcedOsType=props.getProperty("addWindowsMonWithGivenType", "false").equals("true");
                
                if(!isForcedOsType)
                {
                	props.setProperty("os", osVersion);
                    toreturn.setProperty("authentication", "failed");
                    StringBuilder errorMsg = new StringBuilder();
                    errorMsg.append(FormatUtil.getString("am.webclient.discovery.host.windows.failedOnOSCheck.msg"));
                    errorMsg.append(FormatUtil.getString("am.webclient.discovery.host.windows.failedOnOSCheck.kb"));
                    toreturn.setProperty("error", errorMsg.toString());
                    toreturn.setProperty("FailureOnGettingOSVersion", "true");
                }
            } else {
            	props.setProperty("os", osVersion);
                toreturn.setProperty("os", osVersion);
            }
        }
        AMLog.debug("Host Resource (exception) : Authentication check " + toreturn.getProperty("authentication") + " as " + toreturn.getProperty("error") + " for host of type" + os + " in " + host + " : " + props.getProperty("PORT"));
        return toreturn;
    }

    /**
     * Removes a host and the data of its children. Name, type and mode are re-read from
     * AM_ManagedObject joined with AM_HOSTINFO, then caches are cleared, child ids collected, rows
     * for each type deleted, and the collect-data and topology objects removed. resourceList,
     * starting with the host id, then goes to DataCollectionControllerUtil.deleteMO, whose result
     * is returned. Returns false early when the initial lookup or the child-collection block
     * throws.
     */
    public boolean deleteDataCollection(int resourceid, Properties props) {
        Vector resourceList = new Vector();
        try {
            TopoAPI tapi = null;
            ResultSet rs = null;
            PreparedStatement psQuery = null;
            // These props values are used only when the lookup below finds no row.
            String resourcename = props.getProperty("RESOURCENAME");
            String type = props.getProperty("RESOURCETYPE");
            String mode = props.getProperty("MODE");
            // The LEFT JOIN lets a host without an AM_HOSTINFO row still yield its name and type,
            // with MODE null.
            String resourcedetails = "SELECT RESOURCENAME,TYPE,MODE FROM AM_ManagedObject am LEFT JOIN AM_HOSTINFO ah on am.RESOURCEID=ah.RESOURCEID WHERE am.RESOURCEID=" + resourceid;
            try {
                tapi = (TopoAPI) NmsUtil.getAPI("TopoAPI");
                rs = AMConnectionPool.executeQueryStmt(resourcedetails);
                if (rs.next()) {
                    resourcename = rs.getString("RESOURCENAME");
                    type = rs.getString("TYPE");
                    mode = rs.getString("MODE");
                }
            } catch (Exception exc) {
                exc.printStackTrace();
                return false;
            } finally {
                AMConnectionPool.closeStatement(rs);
            }
            AMLog.debug("HOST:DELETE RESOURCE:\tresourcename::::" + resourcename + "   type::::" + type + "  mode:" + mode);
            // In-memory state is cleared first: the configured-host map by name, print-queue
            // status for Windows types, the disk IO timing cache, and for Telnet or SSH hosts the
            // CLI entry keyed type-name, e.g. Linux-host1.
            HostResourceMonitor.alreadyconfigured.remove(resourcename);
            if (Constants.server_windows.contains(type)) {
                HostPrintQueueUtil.removeMonitoringStatus(resourceid);
            }
            HostResourceMonitor.clearDiskIODCTimeCache(resourceid);
            if ("telnet".equalsIgnoreCase(mode) || "ssh".equalsIgnoreCase(mode)) {
                CLITelnetHandler.removeResource(type + "-" + resourcename);
            }
            String query = null;

            // Only children of these types are collected here; services are gathered separately
            // further down, and processes come from AM_HOST_PROCESS_INFO.
            String childresourceids = "SELECT RESOURCEID,TYPE FROM AM_ManagedObject, AM_PARENTCHILDMAPPER WHERE AM_PARENTCHILDMAPPER.PARENTID=? AND AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID AND TYPE IN ('Disk','Disk IO Stats','NetInterface','NetAdapter','CPU Core','ScheduledTask','HOST_CONF_PROC','HOST_CONF_NET','HOST_CONF_PRNT','HOST_CONF_PHYSICAL_VOLUME_GROUP','HOST_CONF_LOGICAL_VOLUME_GROUP','Hw_Fan','Hw_PowerSupply','Hw_Temperature','Hw_Cpu','Hw_Disk','Hw_Array','Hw_Chassis','Hw_Memorydevice','Hw_Voltage','Hw_Battery','Page Space','Firewall')";
            String net_resid = null;
            String scheduledTasks_resid = null;
            String confMOResIds = null;
            String pageSpaceResIds = null;
            resourceList.add(String.valueOf(resourceid));
            try {
                psQuery = AMConnectionPool.getPreparedStatement(childresourceids);
                // The host's own children of the listed types, as AM_PARENTCHILDMAPPER maps them.
                psQuery.setInt(1, resourceid);
                rs = psQuery.executeQuery();
                // Each child id joins resourceList, and the ids of some types are also joined into
                // comma lists for IN clauses, e.g. interfaces 201 and 202 give net_resid 201,202.
                while (rs.next()) {
                    String res_id = String.valueOf(rs.getLong("RESOURCEID"));
                    resourceList.add(res_id);
                    String restype = rs.getString("TYPE");
                    if (restype.equals("NetInterface")) {
                        if (net_resid == null) {
                            net_resid = res_id;
                        } else {
                            net_resid += "," + res_id;
                        }
                    } else if (restype.equals("ScheduledTask")) {
                        scheduledTasks_resid = scheduledTasks_resid == null ? res_id : scheduledTasks_resid + "," + res_id;
                    } else if (restype.equals("HOST_CONF_PROC") || restype.equals("HOST_CONF_NET")|| restype.equals("HOST_CONF_PRNT") || restype.equals("Firewall") || restype.equals("HOST_CONF_PHYSICAL_VOLUME_GROUP") || restype.equals("HOST_CONF_LOGICAL_VOLUME_GROUP")) {
                        if (confMOResIds == null) {
                            confMOResIds = res_id;
                        } else {
                            confMOResIds += "," + res_id;
                        }
                    } else if (restype.equals("Page Space")) {
                        if (pageSpaceResIds == null) {
                            pageSpaceResIds = res_id;
                        } else {
                            pageSpaceResIds += "," + res_id;
                        }
                    }
                }
                AMConnectionPool.closeStatement(rs);

                //deletion of network interface qualifiers
                if (net_resid != null) {
                    try {
                        // Interface qualifier rows are keyed by RESID; errors are logged and
                        // deletion continues.
                        AMConnectionPool.executeUpdateStmt("DELETE FROM AM_NETWORKINTERFACE WHERE RESID IN(" + net_resid + ")");
                    } catch (Exception exc) {
                        exc.printStackTrace();
                    }
                }
                // Delete entries from AM_ScheduledTaskSkipAlertConfig and AM_ScheduledTasksMonitorData
                if(scheduledTasks_resid != null) {
                    try {
                        // Scheduled-task monitor data is keyed by TASKID and skip-alert config by
                        // RESOURCEID, both holding the child task ids.
                        AMConnectionPool.executeUpdateStmt("DELETE FROM AM_SCHEDULEDTASKSMONITORDATA WHERE TASKID IN(" + scheduledTasks_resid + ")");
                        AMConnectionPool.executeUpdateStmt("DELETE FROM AM_SCHEDULED_TASK_SKIP_ALERT_CONFIG WHERE RESOURCEID IN(" + scheduledTasks_resid + ")");
                    }catch(Exception e) {
                        e.printStackTrace();
                    }
                }

                //deletion of configuration data
                if (confMOResIds != null) {
                    try {
                        // The host's own id is prepended so its configuration rows go too: host
                        // 100 with children 201,202 deletes IN(100,201,202). NLB clustered-node
                        // rows are removed only when the host had configuration children.
                        confMOResIds = resourceid + "," + confMOResIds;
                        query = "DELETE FROM AM_HOST_CONFIG_INFO WHERE RESOURCEID IN(" + confMOResIds + ")";
                        AMConnectionPool.executeUpdateStmt(query);
                    } catch (Exception exc) {
                        exc.printStackTrace();
                    }
                    query = "DELETE FROM AM_HOST_NLB_CLUSTERED_NODES WHERE RESOURCEID = " + resourceid;
                    AMConnectionPool.executeUpdateStmt(query);
                }

                // Delete entries in AM_HOSTPGSPACEDATACOLLECTED
                if (pageSpaceResIds != null) {
                    try {
                        // Removes the collected data rows of the host's Page Space children.
                        AMConnectionPool.executeUpdateStmt(new StringBuilder().append("DELETE FROM AM_HOSTPGSPACEDATACOLLECTED ")
                                .append("WHERE RESOURCEID IN (").append(pageSpaceResIds).append(")").toString());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }

    	         	//deletion of attribute_data
                try {
                   // Failures here are only logged; the event-log and process deletes that follow
                   // have no guard of their own, so their errors end the block with a false
                   // return.
                   AMConnectionPool.executeUpdateStmt("DELETE FROM AM_HostDateTimeDataCollected WHERE RESOURCEID=" + resourceid);
                   AMConnectionPool.executeUpdateStmt("DELETE FROM AM_ATTRIBUTE_ERROR_RESPONSE WHERE RESOURCEID = "+resourceid);
                } catch (Exception exc) {
                    exc.printStackTrace();
                }

                // deletion of eventlog status entry.
                AMConnectionPool.executeUpdateStmt("DELETE FROM AM_HOSTEVENTLOGSTATUS WHERE RESOURCEID=" + resourceid);
                AMConnectionPool.executeUpdateStmt("DELETE FROM AM_EVENTLOGMONITORDATA WHERE RESOURCEID=" + resourceid);

                //deletion of process data
                boolean isProcess = false;
                // Process rows are found by PARENTID, and their ids are added to resourceList
                // before the rows are deleted, so deleteMO still receives them.
                rs = AMConnectionPool.executeQueryStmt("SELECT RESOURCEID FROM AM_HOST_PROCESS_INFO WHERE PARENTID=" + resourceid + "");
                while (rs.next()) {
                    resourceList.add(String.valueOf(rs.getInt(1)));
                    isProcess = true;
                }
                AMConnectionPool.closeStatement(rs);
                if (isProcess) {
                    query = "DELETE FROM AM_HOST_PROCESS_INFO WHERE PARENTID=" + resourceid;
                    AMConnectionPool.executeUpdateStmt(query);
                }

                //collecting the child services
                rs = AMConnectionPool.executeQueryStmt("SELECT RESOURCEID FROM AM_ManagedObject,AM_PARENTCHILDMAPPER WHERE AM_PARENTCHILDMAPPER.PARENTID=" + resourceid + " AND AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID AND TYPE='Service'");
                // Child services only add their ids to resourceList, which is passed to deleteMO
                // with the rest.
                while (rs.next()) {
                    resourceList.add(String.valueOf(rs.getInt(1)));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            } finally {
                AMConnectionPool.closeStatement(rs);
                AMConnectionPool.closePreparedStatement(psQuery);
            }
            try {
                // The HOST collect-data entry and the topology Node are removed by name. On a
                // managed server the same deletions are recorded through addUpdateQueryToFile,
                // with the ManagedObject, TopoObject and Node rows filtered by this server's index
                // as OWNERNAME.
                if (resourcename != null) {
                    ApplnDataCollectionHandler.getInstance().deleteDataCollection(resourcename, "HOST");
                    Object toGet = tapi.getByName(resourcename);
                    if (toGet instanceof Node) {
                        Node n = (Node) toGet;
                        try {
                            // deleteObject errors are only logged, which skips the managed-server
                            // records, and the method continues.
                            tapi.deleteObject(n, false, false);
                            if (EnterpriseUtil.isManagedServer()) {
                                int ownerName = EnterpriseUtil.getManagedServerIndex();
                                EnterpriseUtil.addUpdateQueryToFile("DELETE FROM CollectData WHERE (( RESOURCENAME = '" + resourcename + "' ) and ( COMPONENTNAME = 'HOST' ))");
                                EnterpriseUtil.addUpdateQueryToFile("DELETE FROM HostDetails WHERE (( RESOURCENAME = '" + resourcename + "' ) and ( COMPONENTNAME = 'HOST' ))");
                                EnterpriseUtil.addUpdateQueryToFile("DELETE FROM ManagedObject  WHERE (NAME= '" + resourcename + "' AND OWNERNAME = " + ownerName + " )");
                                EnterpriseUtil.addUpdateQueryToFile("DELETE FROM TopoObject  WHERE (NAME= '" + resourcename + "' AND OWNERNAME = " + ownerName + " )");
                                EnterpriseUtil.addUpdateQueryToFile("DELETE FROM Node  WHERE (NAME= '" + resourcename + "' AND OWNERNAME = " + ownerName + " )");
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // When the collect-data deletion or topology lookup throws, deleteMO still runs,
                // but the password-manager cleanup below is skipped.
                return DataCollectionControllerUtil.deleteMO(String.valueOf(resourceid), resourceList, true);
            }
            PasswordManagerUtil.deleteResource(resourceid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // deleteMO runs on every path that did not return false earlier, even after an outer
        // exception.
        return DataCollectionControllerUtil.deleteMO(String.valueOf(resourceid), resourceList, true);
    }

    /**
     * Turns monitoring output into a Windows type name. In WMI output, the first line starting
     * with CONF_OS_NAME supplies the name after its first colon. SNMP output is sysOID then
     * sysDescr, each cut after its first colon and passed to HostSnmpDataCollector. The detected
     * name is returned only when Constants.serverTypes contains it; otherwise, and on any
     * exception, selectedOS comes back, which callers treat as not detected.
     */
    public String getWindowsVersion(String selectedOS, String modeOfMonitoring, Vector output) {
        String osVersion = null;
        try {
            AMLog.debug("ScheduleHostDataCollection.getWindowsVersion():selectedOS::::" + selectedOS);
            if (modeOfMonitoring.equalsIgnoreCase("WMI")) {
                String tempVar = null;
                for (int i = 0; i < output.size(); i++) {
                    String s = (String) output.get(i);
                    if (s.startsWith("CONF_OS_NAME")) {
                        // Everything after the first colon, trimmed and lowercased, e.g.
                        // CONF_OS_NAME: Microsoft Windows 10 Pro gives microsoft windows 10 pro.
                        tempVar = s.substring(s.indexOf(":") + 1);
                        tempVar = tempVar.trim().toLowerCase();
                        break;
                    }
                }
                // No CONF_OS_NAME line, or an empty value after the colon, returns selectedOS.
                if (tempVar == null || tempVar.length() == 0) {
                    return selectedOS;
                }
                // Patterns are tried in order and the first hit wins; each one means Windows
                // followed anywhere later by the token. Order therefore decides overlaps: a name
                // containing both 7 and 2008 maps to Windows 7. Example: microsoft windows server
                // 2019 standard misses 2000 through 2016 and maps to Windows 2019.
                if (Pattern.compile("Windows(.*)2000", Pattern.CASE_INSENSITIVE).matcher(tempVar).find()) {
                    osVersion = "Windows 2000";
                } else if (Pattern.compile("Windows(.*)2003", Pattern.CASE_INSENSITIVE).matcher(tempVar).find()) {
                    osVersion = "Windows 2003";
                } else if (Pattern.compile("Windows(.*)XP", Pattern.CASE_INSENSITIVE).matcher(tempVar).find()) {
                    osVersion = "Windows XP";
                } else if (Pattern.compile("Windows(.*)Vista", Pattern.CASE_INSENSITIVE).matcher(tempVar).find()) {
                    osVersion = "Windows Vista";
                } else if (Pattern.compile("Windows(.*)7", Pattern.CASE_INSENSITIVE).matcher(tempVar).find()) {
                    osVersion = "Windows 7";
                } else if (Pattern.compile("Windows(.*)2008", Pattern.CASE_INSENSITIVE).matcher(tempVar).find()) {
                    osVersion = "Windows 2008";
                } else if (Pattern.compile("Windows(.*)8", Pattern.CASE_INSENSITIVE).matcher(tempVar).find()) {
                    osVersion = "Windows 8";
                } else if (Pattern.compile("Windows(.*)10", Pattern.CASE_INSENSITIVE).matcher(tempVar).find()) {
                    osVersion = "Windows 10";
                } else if (Pattern.compile("Windows(.*)2012", Pattern.CASE_INSENSITIVE).matcher(tempVar).find()) { // No I18N
                    osVersion = "Windows 2012"; // No I18N
                } else if (Pattern.compile("Windows(.*)2016", Pattern.CASE_INSENSITIVE).matcher(tempVar).find()) { // No I18N

                    osVersion = "Windows 2016"; // No I18N
                }   else if (Pattern.compile("Windows(.*)2019", Pattern.CASE_INSENSITIVE).matcher(tempVar).find()) { // No I18N

                    osVersion = "Windows 2019"; // No I18N
                } else if (Pattern.compile("Windows(.*)11", Pattern.CASE_INSENSITIVE).matcher(tempVar).find()) { // No I18N

                    osVersion = "Windows 11"; // No I18N
                } else if (Pattern.compile("Windows(.*)2022", Pattern.CASE_INSENSITIVE).matcher(tempVar).find()) {

                    osVersion = "Windows 2022";
                }
                else if (Pattern.compile("Windows(.*)NT", Pattern.CASE_INSENSITIVE).matcher(tempVar).find()) {
                    osVersion = "Windows NT";
                }

            } else if (modeOfMonitoring.equalsIgnoreCase("SNMP")) {
                // SNMP output must hold sysOID at index 0 and sysDescr at index 1, as
                // checkAUthenticationForSNMP builds it.
                String sysOID = (String) output.get(0);  // NOI18N
                String sysDescr = (String) output.get(1);
                sysOID = sysOID.substring(sysOID.indexOf(":") + 1).trim();  // NOI18N
                sysDescr = sysDescr.substring(sysDescr.indexOf(":") + 1).trim();
                osVersion = HostSnmpDataCollector.getWindowsVersion(sysOID, sysDescr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        AMLog.debug("ScheduleHostDataCollection.getWindowsVersion():osVersion::::" + osVersion);

        // osVersion stays null when no pattern matches or the mode is neither WMI nor SNMP.
        if (osVersion == null) {
            return selectedOS;
        }
        // A name that Constants.serverTypes does not contain is treated like no match, and
        // selectedOS is returned.
        if (Constants.serverTypes.indexOf(osVersion) != -1) {
            return osVersion;
        }

        return selectedOS;
    }
}
