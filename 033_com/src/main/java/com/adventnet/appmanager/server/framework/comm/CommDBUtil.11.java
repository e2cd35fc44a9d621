package com.adventnet.appmanager.server.framework.comm;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import java.io.StringWriter;
import java.io.Writer;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.joor.Reflect;

public class CommDBUtil {

public static String admindbtype = System.getProperty("am.dbserver.type");
    public static Map<String, String> quickSynchTimeDetailMap = new HashMap<>();
    public static Map<String, String> normalSynchTimeDetailMap = new HashMap<>();

    /**
     * Runs one sync against a managed server and always records the outcome in
     * AM_MAS_SERVER.STATE. Connection failures are logged and swallowed, except the one rethrow
     * below.
     */
    public static void doSynchingJob(Map masInfo, long startTime, boolean synchReportsTableNow, boolean newlyAdded, String alertsOnly, boolean quickSynch) throws Exception {
        // -10 marks a down notification and -11 an up notification. The mail code below branches
        // on this value.
        int CheckId = -10;
        String host = (String) masInfo.get("HOST");
        String port = (String) masInfo.get("PORT");
        String sslport = (String) masInfo.get("SSLPORT");
        String serverId = (String) masInfo.get("ID");
        int masId = Integer.parseInt((String) masInfo.get("SERVERID"));
        // Throws NullPointerException if CHECKBOX is absent, so masInfo must always carry it.
        boolean isMailToBeSent = ((String) masInfo.get("CHECKBOX")).equals("TRUE");
        String actionId = String.valueOf(masInfo.get("ACTIONID"));
        int previousErrorCode = Integer.parseInt((String) masInfo.get("STATE"));
        String errorCode = "1000";
        String reason = null;
        String rootCause = null;
        long lastMailSent = Long.parseLong((String) masInfo.get("LASTMAILSENT"));
        long lastSent = 0;
        // One hour in milliseconds. This is the minimum gap between repeated mails for a server
        // that stays in error.
        long timeInterval = 3600000L;
        String serverName = host + "_" + port;
        PreparedStatement psQuery = null;
        Communication comm;
        Map qryStr;
        Map<String, String> synchAlgoInfo;
        int serverIDInt;
        try {
            // A non-numeric ID ends the job before any status, table or mail update is made.
            serverIDInt = Integer.parseInt(serverId.trim());
        } catch (Exception e) {
            AMLog.logSyncDebug("CommDBUtil.doSynchingJob(): ENTERPRISE : Connection refused as Server is Not Running");
            return;
        }
        if (quickSynch) {
            AMDistributionProcess.serverStatus.put(serverId.trim(), "progress");
        }
        String serverType = (String) masInfo.get("SERVERTYPE");
        String throwException = (String) masInfo.get("throwException");
        int syServerId = 0;
        // Pairs a server with its counterpart row. For example, PY id 5 maps to 10005 and SY id
        // 10005 maps to 5. Any other type leaves 0.
        if (serverType != null && serverType.equals("PY")) {
            syServerId = serverIDInt + 10000;
        } else if (serverType != null && serverType.equals("SY")) {
            syServerId = serverIDInt - 10000;
        }
        try {
            send_AdminMG_Associcated_MASMonitors_ForDependency(masInfo);
            resyncAlertEventAndParentMapperData(masId);

            synchAlgoInfo = (new SynchAlgoInfoProvider(masInfo, newlyAdded, synchReportsTableNow, quickSynch, alertsOnly)).getSynchAlgInfo();
            if (quickSynch) {
                AMDistributionProcess.serverStatus.put(serverId.trim(), "progress");
            }
            comm = new Communication("SYNCH_AAM", startTime, host, Integer.parseInt(sslport), "TOMAS");
            qryStr = comm.getQueryString();
            qryStr.putAll(synchAlgoInfo);
            // Defaults to "-1" so the query string never gets a null value.
            String threadStartTime = String.valueOf(masInfo.getOrDefault("threadStartTime", "-1"));//Not Null
            qryStr.put("threadStartTime", threadStartTime);
            Map<String, String> swProps = getSWSynchProps(serverId);
            try {
                String masRunningVersion = swProps.get("masRunningVersion");
                if (masRunningVersion != null) {
                    // Managed servers running a version below 16610 do not receive syncTableList.
                    if (Integer.parseInt(swProps.get("masRunningVersion")) < 16610) {
                        qryStr.remove("syncTableList");
                    }
                }
            } catch (Exception e) {
                AMLog.logSyncDebug("Enterprise :syncTableList sync is getting failed Error :" + e.getMessage());
            } finally {
                try {
                    // Removed before the merge below, so masRunningVersion itself is never sent in
                    // the request.
                    swProps.remove("masRunningVersion");
                } catch (Exception e) {

                }
            }
            qryStr.putAll(swProps);
            qryStr.put("alottedRangeForMas", masInfo.get("alottedRangeForMas"));
            qryStr.put("quickSynch", Boolean.toString(quickSynch));
            Map<String, String> hotfixProps = getHotfixProps(serverId);
            qryStr.putAll(hotfixProps);
            AMLog.logSyncDebug("Enterprise : Before sending request to MAS");
            AMLog.logSyncDebug("CommDBUtil.doSynchingJob():Synching job info : for server " + serverName + " is " + qryStr);
            HClient.sendRequest(comm);
            AMLog.logSyncDebug("CommDBUtil.doSynchingJob(): Enterprise : After making request to MAS and going to update AM_MAS_SERVER table");
            if (quickSynch) {
                quickSynchTimeDetailMap.put(serverId, FormatUtil.formatDT(String.valueOf(startTime)));
            } else {
                normalSynchTimeDetailMap.put(serverId, FormatUtil.formatDT(String.valueOf(startTime)));
            }
            // Runs only after sendRequest returns normally. Both this row and its paired row get
            // the same LASTDC.
            String insertTime = "update AM_MAS_SERVER SET LASTDC=" + "'"+ startTime + "'"+ "where ID=" + (serverIDInt);
            AMConnectionPool.executeUpdateStmt(insertTime);
            insertTime = "update AM_MAS_SERVER SET LASTDC=" + "'"+ startTime + "'"+ "where ID=" + (syServerId);
            AMConnectionPool.executeUpdateStmt(insertTime);                        
            // This server is marked active (1) and its pair inactive (0).
            String updateSyActiveQuery = "update AM_MAS_SERVER SET SERVERSTATUS=\'1\' where ID=" + (serverIDInt);
            AMConnectionPool.executeUpdateStmt(updateSyActiveQuery);
            updateSyActiveQuery = "update AM_MAS_SERVER SET SERVERSTATUS=\'0\' where ID=" + (syServerId);
            AMConnectionPool.executeUpdateStmt(updateSyActiveQuery);
           
            // -1 means this sync succeeded. The mail check below then sends only if STATE differs
            // from the previous run.
            lastMailSent = -1;
        } catch (java.net.ConnectException ce) {
            AMLog.logSyncErr("Enterprise : Could not connect to Host " + host + " Port " + sslport, ce);
            errorCode = "1002";
            reason = "Connection refused";
            rootCause = FormatUtil.getString(errorCode, new String[]{serverName}) + " (Please check whether server " + host + ":" + sslport + " is running or not.)";
            AMLog.logSyncDebug("CommDBUtil.doSynchingJob(): ENTERPRISE : Connection refused as Server is Not Running");
            String updateSyActiveQuery = "update AM_MAS_SERVER SET SERVERSTATUS=\'1\' where ID=" + (serverIDInt);
            AMConnectionPool.executeUpdateStmt(updateSyActiveQuery);
            String selectQuery = "select * from AM_MAS_SERVER where ID=" + (syServerId);
            ResultSet rs = AMConnectionPool.executeQueryStmt(selectQuery);
            boolean hasFailOver = rs.next();
            AMConnectionPool.closeStatement(rs);
            // Propagates the failure only when a paired row exists and the caller did not set
            // throwException. The finally block still runs first.
            if (hasFailOver && throwException == null) {
                throw ce;
            }
            return;
        } catch (java.net.NoRouteToHostException ne) {
            errorCode = "1003";
            reason = "No Route to host";
            rootCause = FormatUtil.getString(errorCode, new String[]{serverName}) + " (Please check whether server " + host + ":" + sslport + " is Reachable.)";
            AMLog.logSyncErr("ENTERPRISE : Host can not be Reached because of an intervening firewall, or if an intermediate router is down.", ne);
            return;
        } catch (java.net.UnknownHostException ue) {
            errorCode = "1004";
            reason = "Unknown Host";
            rootCause = FormatUtil.getString(errorCode, new String[]{serverName}) + " (Please check whether Host Name " + host + " is correct or not.)";
            AMLog.logSyncErr("ENTERPRISE : Invalid Host Name.", ue);
            return;
        } catch (Exception e) {
            // An HTTP 403 in the message is treated as an auth failure (1009). Pushing the key is
            // attempted once, and any push error is only logged.
            if (e.getMessage() != null && e.getMessage().indexOf("Response code : 403") != -1) {
                errorCode = "1009";
                reason = "Authentication Failed";
                rootCause = FormatUtil.getString(errorCode, new String[]{serverName, serverName});
                AMLog.logSyncErr("Authentication Failed", e);
                try {
                    AMLog.logSyncDebugExt("Since the authentication failed, we're attempting to internally push the authentication key to the managed server : " + serverName);
                    String[] pushResult = EnterpriseUtil.pushAuthKeyToProb(host, Integer.parseInt(sslport), Integer.parseInt(serverId));
                    AMLog.logSyncDebugExt("Push Authentication key Result " + Arrays.toString(pushResult));
                } catch (Exception ecp) {
                    AMLog.logSyncDebugExt("CommDBUtil : Error while Push the Authentication key to managed server " + serverName + " internally : Error :" + ecp.getMessage());
                }
                return;
            } else if ("Broken pipe".equals(e.getMessage())) {
                AMLog.logSyncErr("ENTERPRISE : Broken Pipe . Exception thrown while closing the output stream in AbstractRequestprocessor.handlerequest.", e);
                return;
            }
            errorCode = "1005";
            reason = "Connection refused";
            rootCause = FormatUtil.getString(errorCode, new String[]{serverName});
            AMLog.logSyncErr("ENTERPRISE : Connection refused. Server may be Down", e);
            return;
        } finally {
            if (errorCode == null) {
                String getErrorCodeQuery = "select STATE AS state from AM_MAS_SERVER where ID =" + (serverIDInt);
                ResultSet rs = AMConnectionPool.executeQueryStmt(getErrorCodeQuery);
                if (rs.next()) {
                    errorCode = rs.getString("state");
                }
                AMConnectionPool.closeStatement(rs);
                if (errorCode.equals("1001")) {
                    reason = "Incompatible Build";
                    rootCause = FormatUtil.getString(errorCode) + " (Please check whether Admin Server and Managed Server Build number is same.)";
                    lastMailSent = 0;
                }
            }
            // In effect, the mail path runs when the checkbox is set or when any action id other
            // than "-1" is configured.
            if (isMailToBeSent || (!isMailToBeSent && !"-1".equals(actionId))) {
                int currentErrorCode = Integer.parseInt(errorCode);
                long currentTime = System.currentTimeMillis();
                // Mails either on the first result after a success that changes the state, or when
                // still in error and more than an hour has passed. A stored LASTMAILSENT of 0
                // makes any error qualify at once.
                if ((lastMailSent == -1 && previousErrorCode != currentErrorCode) || ((currentTime - lastMailSent > timeInterval) && currentErrorCode != 1000)) {
                    // Recovery case. Storing -1 as LASTMAILSENT makes the next failure mail right
                    // away through the state-change branch.
                    if (reason == null && currentErrorCode == 1000) {
                        reason = "The ManagedServer " + serverName + " is up.";
                        rootCause = FormatUtil.getString(errorCode, new String[]{serverName});
                        CheckId = -11;
                        currentTime = -1;
                    }
                    try {
                        boolean isMasDownEmailEnabled = DBUtil.getGlobalConfigValueasBoolean("enableMasDownMailNotification");
                        boolean sendDownMail = false;
                        // A down mail also needs the global switch and a true result from
                        // HostUtil.applyErrorToServerHealth. Up mails skip both checks.
                        if (CheckId == -10 && isMasDownEmailEnabled) {
                            sendDownMail = (Boolean) Reflect.on("com.adventnet.appmanager.server.hostresources.util.HostUtil").call("applyErrorToServerHealth", new Object[]{serverName, Integer.valueOf(serverId), 18, serverName + " is down"}).get();
                        }
                        if ((CheckId == -10 && isMasDownEmailEnabled && sendDownMail) || (CheckId != -10)){
                            com.adventnet.appmanager.util.Constants.sendMonitorErrorMail(reason, CheckId, null, null, rootCause, actionId, serverId);
                            // Updated only when a mail was actually sent, so a suppressed down
                            // mail is retried on the next run.
                            String updateMailTimeQuery = "UPDATE AM_MAS_SERVER SET LASTMAILSENT=\'" + currentTime + "\' WHERE ID=" + serverIDInt;
                            AMConnectionPool.executeUpdateStmt(updateMailTimeQuery);
                        }
                        if(CheckId != -10){
                            // Clears the health error recorded for this server once it is reported
                            // up.
                            Reflect.on("com.adventnet.appmanager.server.hostresources.util.HostUtil").call("resetErrorCache", new Object[]{Integer.valueOf(serverId), serverName, 18});

                        }
                    } catch (Exception e) {
                        AMLog.logSyncErr("Exception while sending managed server down notification for " + serverName, e);
                    }
                }
            }

            // A non-null reason marks a failed run. Every probe module on this host is then
            // flagged as down.
            if (reason != null) {
                try {
                    String probesUpdateQuery = "update AM_PROBE_MODULES set IS_UP='false' where HOSTNAME=?";
                    psQuery = AMConnectionPool.getPreparedStatement(probesUpdateQuery);
                    psQuery.setString(1, host);
                    psQuery.executeUpdate();
                } catch (Exception e) {
                    AMLog.logSyncErr("Exception while updating AM_PROBE_MODULES for " + serverName, e);
                } finally {
                    AMConnectionPool.closePreparedStatement(psQuery);
                }
            }
            // Always written, whatever path the run took. The value goes through
            // AMSecurityUtil.parseLong before it is concatenated into SQL.
            String errorCodeUpdateQuery = "update AM_MAS_SERVER set STATE ='" + AMSecurityUtil.parseLong(errorCode) + "'" + " where ID =" + (serverIDInt);

            AMConnectionPool.executeUpdateStmt(errorCodeUpdateQuery);
        }
    }

    private static void synchAttributeExtTable(Writer writer) {
        try {
            // Only attribute rows flagged for archiving are synced.
            String query = "select * from AM_ATTRIBUTES_EXT where ISARCHIVEING=1";
            writeSQL(query, writer, true, false, false, 0, "AM_ATTRIBUTES_EXT");
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }
    
    
    public static void main(String[] args) {
        try {
        String resID = "5";
        System.out.println("java.sql.Types.OTHER 1111");
        System.out.println("java.sql.Types.LONGVARCHAR -1");
        System.out.println("java.sql.Types.CLOB 2005");
        System.out.println("java.sql.Types.BLOB 2004");
        System.out.println("java.sql.Types.STRUCT 2002");
        StringWriter sw = new StringWriter(1000);
        syncCAMData(sw, "10001", "10001", "10001");
        System.out.println(sw);
        
        } catch (Exception eee) {
            eee.printStackTrace();
        }
    }

     public static boolean execQueries(String fileName, Properties additionalCriteria) throws Exception {
        return execQueries(fileName, additionalCriteria, admindbtype);
    }

	//check if synch need to be auto commit
	// add table name using the pattern table name|table name...
	static boolean autoCommit = DBUtil.getGlobalConfigValueasBoolean("am.ee.admin.mssql.synch.autocommit");

	/**
	 * Loaded once at class init. Config entries are lowercased and split on '|'. The list is null
	 * when autoCommit is on.
	 */
	static ArrayList<String> autoCommitTableList= autoCommit ? null: new ArrayList<>(Arrays.asList(DBUtil.getGlobalConfigValue("am.sync.mssql.skiptablelist.nonautocommit").toLowerCase().split("\\|")));

    /**
     * Returns true when the query text contains a listed table name. Matching is case-sensitive
     * against the lowercased names.
     */
    public static boolean isExecuteAutoCommit(String query){
    	boolean inList = false;
    	try {
			// Queries mentioning minmaxavgdata never match.
			if (query.indexOf("minmaxavgdata") == -1) {
				inList = autoCommitTableList.stream().anyMatch(query::contains);
			}
    	}catch(Exception e) {
    		AMLog.logSyncDebug("CommDBUtil.isExecuteAutoCommit() error Query : : "+query+" :: message : "+e.getMessage());
    	}
    	return inList;

    }

    public static boolean execQueries(String fileName, Properties additionalCriteria, String dbType) throws Exception {
    	return execQueries(fileName, additionalCriteria, dbType, null);
    }
}
