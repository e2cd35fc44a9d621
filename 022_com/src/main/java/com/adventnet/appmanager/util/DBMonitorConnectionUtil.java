/*
 * Holds two kinds of helpers for database monitors: one that turns a MySQL connection error text
 * into display properties, and a set of per-monitor row stores that feed HTML debug tables. For
 * PostgreSQL, Kingbase and Oracle, addToAttributeDetails files each pipe-delimited result row
 * under its resource, attribute and CRITICAL or WARNING severity in the instance's maps.
 * getDebugInfoLinkMessage later reads the rows for the event's severity from that same instance,
 * renders them with generateHtmlMessage and wraps the HTML in a link. Rows must therefore be added
 * to an instance before the link is built from it, and the caller passes that instance to both
 * static methods.
 */
package com.adventnet.appmanager.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Static lists are constant attribute ids that pick which table layout a row set gets; instance
 * maps are per-object row stores, so each DBMonitorConnectionUtil object keeps its own rows.
 */
public class DBMonitorConnectionUtil {
    //Attribute ids for postgres queries
    public static List<Integer> postgresTopQueryByCPUAttributeList = Arrays.asList(9304, 9305, 9306);
    public static List<Integer> postgresLongRunningQueryAttributeList = Arrays.asList(9355);
    /**
     * Keyed by "resourceId_attributeId" (for example "10001_9304"), each value is the list of raw
     * pipe-delimited rows recorded for that attribute at CRITICAL severity; the warning map below
     * uses the same key form.
     */
    public HashMap<String,List<String>> postgresCriticalAttributeDetails = new HashMap<>();
    public HashMap<String,List<String>> postgresWarningAttributeDetails = new HashMap<>();
    //Attribute ids for kingbase queries
    public static List<Integer> kingbaseTopQueryByCPUAttributeList = Arrays.asList(8473, 8474, 8475);
    public static List<Integer> kingbaseLongRunningQueryAttributeList = Arrays.asList(8429);
    /**
     * Same key and row format as the PostgreSQL maps, filled when the monitor type is exactly
     * "Kingbase".
     */
    public HashMap<String,List<String>> kingbaseCriticalAttributeDetails = new HashMap<>();
    public HashMap<String,List<String>> kingbaseWarningAttributeDetails = new HashMap<>();
    // Attributes Ids for Oracle queries
    public static List<Integer> oracleActiveQueryAttributeList = Arrays.asList(75588);
    /**
     * Any Oracle attribute id not in the active list is treated as the inactive table by
     * getDebugInfoLinkMessage, so this list is not consulted there.
     */
    public static List<Integer> oracleInActiveQueryAttributeList = Arrays.asList(75596);
    /**
     * Used for every monitor type other than "PostgreSQL" and "Kingbase", since
     * addToAttributeDetails and getDebugInfoLinkMessage both fall through to these maps.
     */
    public HashMap<String,List<String>> oracleCriticalAttributeDetails = new HashMap<>();
    public HashMap<String,List<String>> oracleWarningAttributeDetails = new HashMap<>();
    
   
    
    
    /**
	 * use to get error properties for my sql exceptions
	 * @param error
	 * @return Properties containing errorMessage and availabilityStatus
	 */
	public static Properties getMySQLErrorProps(String error) {
		// Branches are tested in order and only the first match applies, so a text containing both
		// "ConnectException" and "Access denied for user" gets the server-down message. The error
		// must be non-null, as indexOf is called on it directly.
		Properties errorProps = new Properties();
		String errMsg = null;
		// availabilityStatus "1" is set by most branches; the communications-link-failure branch
		// sets only a message, so callers see an error text without that flag.
		if (error.indexOf("NoRouteToHostException") != -1) {
			errorProps.put("availabilityStatus", "1");
			errMsg = FormatUtil.getString("am.webclient.mysql.serverdown.message");
		}
		else if (error.indexOf("ConnectException") != -1) {
			errorProps.put("availabilityStatus", "1");
			errMsg = FormatUtil.getString("am.error.mysqlserver.down");

   	 	}
    	else if (error.indexOf("Unknown database") != -1) {
    		errorProps.put("availabilityStatus", "1");
    		errMsg = FormatUtil.getString("am.mysql.databasename.wrong");
    	}
    	else if ((error.indexOf("Host") != -1) && (error.indexOf("not allowed to") != -1)) {
    		errorProps.put("availabilityStatus", "1");
    		errorProps.put("helpLink", FormatUtil.getString("am.webclient.mysql.host.notallowed.error.message"));
    		errMsg = FormatUtil.getString("am.mysql.notaccessible");
		}
		else if ((error.indexOf(FormatUtil.getString("am.webclient.mysql.err.unknown.character.set")) != -1) || 
				(error.indexOf(FormatUtil.getString("am.webclient.mysql.err.invalid.auth")) != -1)) {
    		errorProps.put("availabilityStatus", "1");
    		errMsg = FormatUtil.getString("Unable to connect to Mysql.") + FormatUtil.getString("am.webclient.mysql.upgrade.connector.error.message");
		}
		else if (((error.indexOf("Communications link failure") != -1) && 
				(error.indexOf("The last packet sent successfully to the server") != -1)) || 
				(error.indexOf("Socket fail to connect to host:address") != -1)) {
    		errMsg = FormatUtil.getString("am.webclient.mysql.invalid.details") + ". " + FormatUtil.getString("am.webclient.mysql.connection.error.message");
		}
		else if (error.indexOf(FormatUtil.getString("am.webclient.mysql.err.javax.net.ssl.exception")) != -1) {
			errorProps.put("availabilityStatus", "1");
			errMsg = FormatUtil.getString("Unable to connect to Mysql.") + FormatUtil.getString("am.webclient.mysql.upgrade.connector.error.message");
		}
		else if (error.indexOf("Client does not support authentication protocol requested by server; consider upgrading MySQL client") != -1) {
			errorProps.put("availabilityStatus", "1");
			errMsg = FormatUtil.getString("Unable to connect to Mysql.") + FormatUtil.getString("am.webclient.mysql.upgrade.client.error.message");
		}
		else if (error.indexOf(FormatUtil.getString("am.webclient.mysql.err.insecure.connection.prohibited")) != -1) {
			errorProps.put("availabilityStatus", "1");
			errMsg = FormatUtil.getString("Unable to connect to Mysql.") + FormatUtil.getString("am.webclient.mysql.ssl.client.error.message");
		}
		else if (error.indexOf(FormatUtil.getString("am.webclient.mysql.err.ssl.not.supported.server")) != -1) {
			errorProps.put("availabilityStatus", "1");
			errMsg = FormatUtil.getString("Unable to connect to Mysql.") + FormatUtil.getString("am.webclient.mysql.ssl.connection.error.message");
		}
		else if (error.indexOf(FormatUtil.getString("am.webclient.mysql.err.notload.trustJKS.store")) != -1) {
			errorProps.put("availabilityStatus", "1");
			errorProps.put("helpLink", FormatUtil.getString("am.webclient.mysql.import.ssl.certificates.text"));
			// The truststore path constant is appended after a space so the message tells the user
			// where certificates are expected.
			errMsg = FormatUtil.getString("am.webclient.mysql.import.ssl.certificates.message") + " "+Constants.APM_TRUSTSTORE_PATH;
		}
		 else if (error.indexOf("unable to find valid certification path to requested target") != -1){
		    	errorProps.put("availabilityStatus", "1");
		    	errMsg = FormatUtil.getString("am.webclient.mariadb.import.ssl.certificates.message");
		    }
		else if (error.indexOf("Access denied for user") != -1) {
			errorProps.put("availabilityStatus", "1");
			errMsg = "The MySQL Server is not accessible from the Applications Manager Server host." 
				+ FormatUtil.getString("am.webclient.mysql.host.notallowed.error.message");
		}
		else if (error.indexOf("Socket fail to connect to host:address") != -1) {
			errMsg = FormatUtil.getString("am.webclient.mysql.invalid.details");
		}
		else if ((error.indexOf("org.gjt.mm.mysql.Driver") != -1) || (error.indexOf("com.mysql.cj.jdbc.Driver") != -1)) {
			errorProps.put("availabilityStatus", "1");
			errMsg = FormatUtil.getString("am.webclient.hostdiscovery.mysql.addmonitor.classpath.error");
		}
		else if (error.indexOf("flush-hosts") != -1) {
			errorProps.put("availabilityStatus", "1");
			errMsg = FormatUtil.getString("am.webclient.hostdiscovery.mysql.addmonitor.flushhosts.error");
		}
		// When no branch matched, errMsg stays null and no errorMessage key is set, so the
		// returned Properties may be empty.
		if (errMsg != null) {
			// The raw error is HTML-encoded before being appended, because the message is shown as
			// HTML with <br> separators.
			errMsg += " <br>" + FormatUtil.getString("Error Message")+":<br> " + AMSecurityUtil.encodeHTML(error);
			errorProps.put("errorMessage", errMsg);
		}
		return errorProps;
	}



   

    /**
     * Builds table rows for one query table: a title row and header row only when the list has
     * rows, then one row per entry. tableName "TopQueryByCPU" and "LongRunningQuery" have fixed
     * layouts; any other name, including both Oracle names, uses the eight-column Oracle layout.
     */
    public static StringBuffer generateHtmlMessage(List<String> list, int attributeID, String tableName ) {
        StringBuffer htmlMessage = new StringBuffer();
        // An empty list yields an empty buffer, with no title or header; the list itself must not
        // be null because isEmpty and the loop read it.
        if(!list.isEmpty()) {
            htmlMessage.append("<tr>");
            if("TopQueryByCPU".equals(tableName)) {
                htmlMessage.append("<td colspan='8' class='title-css'>").append(FormatUtil.getString("am.webclient.topquerybycpu.fromVersion9o5.text")).append("</td>");
                htmlMessage.append("</tr>");
                htmlMessage.append("<tr>");
                htmlMessage.append("<td width='15%' class='process-util'>").append(FormatUtil.getString("Database Name")).append("</td>");
                htmlMessage.append("<td width='15%' class='process-util'>").append(FormatUtil.getString("am.webclient.mssql.costlyquerybycpu.totalcpu")).append("</td>");
                htmlMessage.append("<td width='15%' class='process-util'>").append(FormatUtil.getString("am.postgres.performance.maxcputimeinms.text")).append("</td>");
                htmlMessage.append("<td width='15%' class='process-util'>").append(FormatUtil.getString("am.webclient.mssql.costlyquerybycpu.averagecpu")).append("</td>");
                htmlMessage.append("<td width='15%' class='process-util'>").append(FormatUtil.getString("am.webclient.postgres.session.displayname.query")).append("</td>");
            } else if("LongRunningQuery".equals(tableName)) {
                htmlMessage.append("<td colspan='8' class='title-css'>").append(FormatUtil.getString("am.webclient.OPM.LRQDetails.text")).append("</td>");
                htmlMessage.append("</tr>");
                htmlMessage.append("<tr>");
                htmlMessage.append("<td width='15%' class='process-util'>").append(FormatUtil.getString("Database Name")).append("</td>");
                htmlMessage.append("<td width='15%' class='process-util'>").append(FormatUtil.getString("Username")).append("</td>");
                htmlMessage.append("<td width='15%' class='process-util'>").append(FormatUtil.getString("am.postgres.performance.runtimeinmin.text")).append("</td>");
                htmlMessage.append("<td width='15%' class='process-util'>").append(FormatUtil.getString("am.webclient.postgres.session.displayname.query")).append("</td>");
                htmlMessage.append("<td width='15%' class='process-util'>").append(FormatUtil.getString("am.webclient.OPM.procid.text")).append("</td>");
            } else {
                // sid@|@SerialNumber@|@Start Time@|@Elapsed Time(min)@|@Username@|@Program@|@Module@|@Query
                String title = FormatUtil.getString("am.webclient.oracle.performance.activelongquery.Heading");
                // Only the title differs between the active and inactive Oracle tables; their
                // columns are identical.
                if("InActiveLongRunningQuery".equals(tableName)) {
                    title = FormatUtil.getString("am.webclient.oracle.performance.inactivelongquery.Heading");
                }
                htmlMessage.append("<td colspan='8' class='title-css'>").append(title).append("</td>");
                htmlMessage.append("</tr>");
                htmlMessage.append("<tr>");
                htmlMessage.append("<td width='10%' class='process-util'>").append(FormatUtil.getString("webclient.topo.sessionId")).append("</td>");
                htmlMessage.append("<td width='10%' class='process-util'>").append(FormatUtil.getString("Serial Number")).append("</td>");
                htmlMessage.append("<td width='15%' class='process-util'>").append(FormatUtil.getString("am.webclient.common.startTime")).append("</td>");
                htmlMessage.append("<td width='10%' class='process-util'>").append(FormatUtil.getString("am.webclient.oracle.elapsedtime")).append("(min)").append("</td>");
                htmlMessage.append("<td width='15%' class='process-util'>").append(FormatUtil.getString("am.webclient.OPM.username.text")).append("</td>");
                htmlMessage.append("<td width='15%' class='process-util'>").append(FormatUtil.getString("am.webclient.oracle.pgaPerProcess.column.program.heading")).append("</td>");
                htmlMessage.append("<td width='15%' class='process-util'>").append(FormatUtil.getString("am.sap.module.name")).append("</td>");
                htmlMessage.append("<td width='30%' class='process-util'>").append(FormatUtil.getString("am.webclient.OPM.query.text")).append("</td>");
            }
            htmlMessage.append("</tr>");
        }

        // Each line is split on the literal pipe; fields are picked by index, so lines need at
        // least 6 fields for the Postgres/Kingbase layouts and 8 for the Oracle one, or indexing
        // throws.
        for(String line : list) {
            // The pipe is escaped because split takes a regular expression; trailing empty fields
            // are dropped by split, which can shorten a row.
            String[] columnValue = line.split("\\|");
            htmlMessage.append("<tr>");
            if("TopQueryByCPU".equals(tableName)) {
                // Field 0 is not shown here. For "x|mydb|500|250|100|select 1" the cells are mydb,
                // 500, 250, 100 and select 1, matching the five headers above.
                htmlMessage.append("<td width='15%' class='whitegrayrightalign-process'>" + AMSecurityUtil.encodeHTML(columnValue[1]) + "</td>");
                htmlMessage.append("<td width='15%' class='whitegrayrightalign-process'>" + AMSecurityUtil.encodeHTML(columnValue[2]) + "</td>");
                htmlMessage.append("<td width='15%' class='whitegrayrightalign-process'>" + AMSecurityUtil.encodeHTML(columnValue[3]) + "</td>");
                htmlMessage.append("<td width='15%' class='whitegrayrightalign-process'>" + AMSecurityUtil.encodeHTML(columnValue[4]) + "</td>");
                htmlMessage.append("<td width='15%' class='whitegrayrightalign-process'>" + AMSecurityUtil.encodeHTML(columnValue[5]) + "</td>");
            } else if("LongRunningQuery".equals(tableName)) {
                // Fields are reordered to fit the headers: index 2 database, 3 user, 0 runtime, 4
                // query, 1 process id. So "12|4711|mydb|alice|select 1" renders mydb, alice, 12,
                // select 1, 4711.
                htmlMessage.append("<td width='15%' class='whitegrayrightalign-process'>" + AMSecurityUtil.encodeHTML(columnValue[2]) + "</td>");
                htmlMessage.append("<td width='15%' class='whitegrayrightalign-process'>" + AMSecurityUtil.encodeHTML(columnValue[3]) + "</td>");
                htmlMessage.append("<td width='15%' class='whitegrayrightalign-process'>" + AMSecurityUtil.encodeHTML(columnValue[0]) + "</td>");
                htmlMessage.append("<td width='15%' class='whitegrayrightalign-process'>" + AMSecurityUtil.encodeHTML(columnValue[4]) + "</td>");
                htmlMessage.append("<td width='15%' class='whitegrayrightalign-process'>" + AMSecurityUtil.encodeHTML(columnValue[1]) + "</td>");
            } else {
                // Oracle cells take indices 0, 1, 6, 7, 2, 3, 4, 5 in that order, so field 6 fills
                // the start-time column, field 7 the elapsed-time column, and fields 2 to 5 fill
                // username, program, module and query.
                htmlMessage.append("<td width='10%' class='whitegrayrightalign-process'>" + AMSecurityUtil.encodeHTML(columnValue[0]) + "</td>");
                htmlMessage.append("<td width='10%' class='whitegrayrightalign-process'>" + AMSecurityUtil.encodeHTML(columnValue[1]) + "</td>");
                htmlMessage.append("<td width='15%' class='whitegrayrightalign-process'>" + AMSecurityUtil.encodeHTML(columnValue[6]) + "</td>");
                htmlMessage.append("<td width='10%' class='whitegrayrightalign-process'>" + AMSecurityUtil.encodeHTML(columnValue[7]) + "</td>");
                htmlMessage.append("<td width='15%' class='whitegrayrightalign-process'>" + AMSecurityUtil.encodeHTML(columnValue[2]) + "</td>");
                htmlMessage.append("<td width='15%' class='whitegrayrightalign-process'>" + AMSecurityUtil.encodeHTML(columnValue[3]) + "</td>");
                htmlMessage.append("<td width='15%' class='whitegrayrightalign-process'>" + AMSecurityUtil.encodeHTML(columnValue[4]) + "</td>");
                htmlMessage.append("<td width='30%' class='whitegrayrightalign-process'>" + AMSecurityUtil.encodeHTML(columnValue[5]) + "</td>");
            }
            htmlMessage.append("</tr>");
        }

        return htmlMessage;
    }
    /**
     * Returns the link HTML only when isNewEvent is true; otherwise, or when any step throws, the
     * result is the empty string, since exceptions are printed and swallowed.
     */
    public static String getDebugInfoLinkMessage(int attId,int resourceid,String monitorType, Properties severityProps, DBMonitorConnectionUtil dbMonitorConnectionUtil, boolean isNewEvent) {
        String queryAttachDebugLinkMessage = "";
        String tableName = "";
        StringBuffer htmlMessage = new StringBuffer();
        String monTypeDisplayName = "";
        try {
            if ("PostgreSQL".equals(monitorType)) {
                // Any PostgreSQL attribute outside the CPU list falls into LongRunningQuery: 9305
                // gives TopQueryByCPU, while 9355 or any other id gives LongRunningQuery.
                tableName = postgresTopQueryByCPUAttributeList.contains(attId) ? "TopQueryByCPU" : "LongRunningQuery";
                monTypeDisplayName = "PostgresMonitor";
            } else if ("Kingbase".equals(monitorType)) {
                tableName = kingbaseTopQueryByCPUAttributeList.contains(attId) ? "TopQueryByCPU" : "LongRunningQuery";
                monTypeDisplayName = "KingbaseMonitor";
            } else if ("ORACLE-DB-server".equals(monitorType)) {
                // For Oracle, 75588 gives ActiveLongRunningQuery and every other id gives
                // InActiveLongRunningQuery. An unrecognized monitor type leaves tableName and
                // monTypeDisplayName empty.
                tableName = oracleActiveQueryAttributeList.contains(attId) ? "ActiveLongRunningQuery" : "InActiveLongRunningQuery";
                monTypeDisplayName = "OracleMonitor";

            }
            if(isNewEvent){
                // pick the rows collected for this attribute under the event's severity
                List<String> outputRows = null;
                // Must match the key form used by addToAttributeDetails, or the lookup finds
                // nothing.
                String entityId =  resourceid+"_"+attId;
                // Severity is read from the STATUS property; a value other than CRITICAL or
                // WARNING leaves outputRows null.
                if("CRITICAL".equals(severityProps.getProperty("STATUS")) ){
                    if("PostgreSQL".equals(monitorType)){
                        outputRows = dbMonitorConnectionUtil.postgresCriticalAttributeDetails.get(entityId);
                    } else if("Kingbase".equals(monitorType)){
                        outputRows = dbMonitorConnectionUtil.kingbaseCriticalAttributeDetails.get(entityId);
                    } else {
                        // Any monitor type other than PostgreSQL or Kingbase reads the Oracle
                        // maps, mirroring how rows were stored.
                        outputRows = dbMonitorConnectionUtil.oracleCriticalAttributeDetails.get(entityId);
                    }
                } else if("WARNING".equals(severityProps.getProperty("STATUS"))){
                    if("PostgreSQL".equals(monitorType)){
                        outputRows = dbMonitorConnectionUtil.postgresWarningAttributeDetails.get(entityId);
                    }else if("Kingbase".equals(monitorType)){
                        outputRows = dbMonitorConnectionUtil.kingbaseWarningAttributeDetails.get(entityId);
                    } else {
                        outputRows = dbMonitorConnectionUtil.oracleWarningAttributeDetails.get(entityId);
                    }
                }
                htmlMessage = generateHtmlMessage(outputRows, attId, tableName);
                // The link label joins the table name and the localized attribute display name
                // with an underscore, for example "TopQueryByCPU_" followed by the name for
                // attribute 9304.
                queryAttachDebugLinkMessage = GenURLForHTML.genURLForDBMonitors(htmlMessage, String.valueOf(resourceid), monTypeDisplayName, tableName,tableName + "_" +FormatUtil.getString(AttributesGlobalCache.getAttributeDisplayName(attId)));
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return queryAttachDebugLinkMessage;
    }

    /**
     * Appends one row to the map chosen by monitor type and severity on the given instance, then
     * returns that same instance so calls can be chained. Statuses other than CRITICAL or WARNING
     * store nothing.
     */
    public static DBMonitorConnectionUtil addToAttributeDetails(int attributeId, int  resourceId, String monitorType, String status, String line, DBMonitorConnectionUtil dbMonitorConnectionUtil){
        Map<String, List<String>> targetMap  = null;

        try {
            // Keyed by resource then attribute, so resourceId 10001 and attributeId 9304 give
            // "10001_9304".
            String entityId =  resourceId+"_"+attributeId;
            if("PostgreSQL".equals(monitorType)){
                if("CRITICAL".equals(status)){
                    targetMap = dbMonitorConnectionUtil.postgresCriticalAttributeDetails;
                } else if("WARNING".equals(status)){
                    targetMap = dbMonitorConnectionUtil.postgresWarningAttributeDetails;
                }
            } else if("Kingbase".equals(monitorType)){
                if("CRITICAL".equals(status)){
                    targetMap = dbMonitorConnectionUtil.kingbaseCriticalAttributeDetails;
                } else if("WARNING".equals(status)){
                    targetMap = dbMonitorConnectionUtil.kingbaseWarningAttributeDetails;
                }
            } else {
                // Every monitor type besides PostgreSQL and Kingbase stores into the Oracle maps.
                if("CRITICAL".equals(status)){
                    targetMap = dbMonitorConnectionUtil.oracleCriticalAttributeDetails;
                } else if("WARNING".equals(status)){
                    targetMap = dbMonitorConnectionUtil.oracleWarningAttributeDetails;
                }
            }


            // targetMap stays null for any other status, and the row is then dropped silently.
            if (targetMap != null) {
                // The list is created on first use for a key; later rows are appended in call
                // order and duplicates are kept, which is the order generateHtmlMessage renders
                // them in.
                targetMap.computeIfAbsent(entityId, k -> new ArrayList<>()).add(line);
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        // The instance is returned even when storing failed, since exceptions are only printed.
        return dbMonitorConnectionUtil;
    }
}
