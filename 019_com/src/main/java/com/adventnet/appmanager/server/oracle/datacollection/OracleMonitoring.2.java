package com.adventnet.appmanager.server.oracle.datacollection;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.appmanager.util.OracleDBConnectionUtil;
import com.calvodex.eum.DiscoveryFilters.framework.DiscoveryFilters;
import java.sql.BatchUpdateException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;
import java.util.Set;

public class OracleMonitoring {
        private Properties attIdVsSeverity = new Properties();
        private HashMap configuredAttributes = new HashMap();

        public static int activeSessionCount = 0;
        public void insertPolledData(String monitorType, String tableName, ArrayList valuesList, Properties resourceDetails){
            // resourceId must be an Integer and collectiontime a Long in resourceDetails, or the
            // casts throw.
            int resourceId = (Integer)resourceDetails.get("resourceId");	// NO I18N
            Properties tableProps = getTableDetails(tableName, resourceId);
            // The static count is reset on every call, so it reflects only the latest batch of
            // rows passed in.
            activeSessionCount = 0;
            String programName = "ApplicationsManager_OracleDB_"+String.valueOf(resourceId);	// NO I18N
            if("OraclePDB".equals(monitorType)){
            	programName = "ApplicationsManager_OraclePDB_"+String.valueOf(resourceId);	// NO I18N
            }
            // Without table details or a prepared statement, nothing is inserted and no threshold
            // is applied.
            if(tableProps != null && tableProps.get("PreparedStatement")!=null){
                try{
                        PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement((String)tableProps.get("PreparedStatement"));	// NO I18N
                        long collectiontime = (Long)resourceDetails.get("collectiontime");	// NO I18N
                        ArrayList applyThesholdList = (ArrayList) tableProps.get("applyThesholdList");	// NO I18N
                        LinkedHashMap colVsTypes = (LinkedHashMap) tableProps.get("colVsTypes");	// NO I18N
                        AMThresholdApplier apply = new AMThresholdApplier();
                        Iterator it = valuesList.iterator();
                        Iterator colNames,iterateThreshold;
                        Properties values, severityProps;
                        String colName;
                        String message;
                        while(it.hasNext()){
                            try{
                                values = (Properties) it.next();
                                // Only SESSIONSUMMARY rows whose PROGRAM equals this monitor's own
                                // program name are counted. For resource 10000123 that name is
                                // "ApplicationsManager_OracleDB_10000123". A non-numeric COUNT
                                // throws, and the row is skipped.
                                if("SESSIONSUMMARY".equals(tableName) && programName.equals(values.getProperty("PROGRAM"))){	// NO I18N
                                	activeSessionCount += Integer.parseInt(values.getProperty("COUNT"));	// NO I18N
                                }
                                // With resourceId -1, no row is bound or batched, but matching
                                // session rows are still counted.
                                if(resourceId != -1){
                                    colNames = colVsTypes.keySet().iterator();
                                    // JDBC parameter indexes start at 1 and advance once per
                                    // column in colVsTypes order, so that map's insertion order
                                    // must match the placeholder order of the prepared statement.
                                    int i =1 ;
                                    while(colNames.hasNext()){
                                            boolean valueNotNull = true;
                                            colName = (String)colNames.next();
                                            String colType = (String) colVsTypes.get(colName);
                                            // A missing column value becomes the literal text
                                            // "null". Numeric columns turn it into SQL NULL, but
                                            // text columns store the four characters.
                                            String value = (values.get(colName)!=null)?((String)values.get(colName)).trim():"null";	// NO I18N
                                            if(colName.equalsIgnoreCase("Resourceid")){
                                                ps.setLong(i, resourceId);
                                            }else if(colName.equalsIgnoreCase("collectiontime")){
                                                ps.setLong(i, collectiontime);
                                            }else if(colName.equalsIgnoreCase("componentname") && tableName.equals("SESSIONINFO")){
                                               ps.setString(i,"ORACLE");
                                            }else if(colType.indexOf("INT")==-1 && colType.indexOf("INTEGER")==-1)
                                            {
                                                if(colType.indexOf("FLOAT")!=-1 || colType.indexOf("DOUBLE")!=-1)
                                                {
                                                	if(value == null || value.equals("null") || value.trim().equals("")){	// NO I18N
                                                		ps.setNull(i, java.sql.Types.DOUBLE);
                                                		valueNotNull = false;
                                                	}else{
                                                		ps.setDouble(i, Double.parseDouble(value));
                                                	}
                                                }
                                                else
                                                {
                                                    ps.setString(i, value);
                                                }
                                            }else{
                                            	if(value == null || value.equals("null") || value.trim().equals("")){	// NO I18N
                                            		ps.setNull(i, java.sql.Types.INTEGER);
                                            		valueNotNull = false;
                                            	}else{
                                                    // Integer columns are parsed as double and then
                                                    // truncated, so "12.9" is stored as 12.
                                                    ps.setLong(i, (long)Double.parseDouble(value));
                                            	}
                                            }
                                            i++;
                                            if(((applyThesholdList!=null) && applyThesholdList.contains(colName)) && valueNotNull){
                                                    try{
                                                        int attId = Integer.parseInt(AMAttributesCache.getAttributeId(colName,monitorType));
                                                        // The threshold value is truncated the same way, so
                                                        // "97.6" is checked as 97. A failure here is logged
                                                        // per column and does not stop binding the row.
                                                        applyThresholdForAttributes(attId,(long)Double.parseDouble(value),values);
                                                    }catch(Exception e){
                                                        AMLog.logOracleMonitorError("[OracleMonitoring insertPolledData] This attribute in Oracle Monitoring failed while applying threshold :: "+colName+" "+value,e);	// NO I18N
                                                    }
                                            }
                                    }
                                    ps.addBatch();
                                }
                            }catch(Exception e){
                                AMLog.logOracleMonitorError("[OracleMonitoring insertPolledData] RESOURCEID = "+resourceId,e);	// NO I18N
                            }
                        }
                        try{
                                        // All rows go in one batch execution. A
                                        // BatchUpdateException is logged only when it carries a
                                        // chained exception.
                                        ps.executeBatch();
                        } catch (BatchUpdateException ex){
                                if(ex.getNextException() != null){
                                        AMLog.logOracleMonitorError("[OracleMonitoring insertPolledData] GetNextException for resourceID-->"+resourceId+" "+ex.getNextException().getMessage(),ex);	// NO I18N
                                }
                        } catch (Exception e){
                        	AMLog.logOracleMonitorError("[OracleMonitoring insertPolledData] RESOURCEID = "+resourceId,e);	// NO I18N
                        }finally{
                        	try{
                        		if( ps != null){
                        			ps.close();
                        		}
                        	}catch(Exception exp){
                        		AMLog.logOracleMonitorError("[OracleMonitoring insertPolledData] RESOURCEID = "+resourceId,exp);	// NO I18N
                        	}
                        }
                        // Thresholds are applied after the batch runs, whether or not the insert
                        // succeeded. Only attributes present in configuredAttributes, keyed by the
                        // id as a string, are applied.
                        if(applyThesholdList!=null && !applyThesholdList.isEmpty()){
                            try{
                                iterateThreshold = applyThesholdList.iterator();
                                while(iterateThreshold.hasNext()){
                                    String attributeName = (String)iterateThreshold.next();
                                    int attId = -1;
                                    try{
                                        // If the id lookup fails, attId stays -1 and the key "-1"
                                        // is looked up.
                                        attId = Integer.parseInt(AMAttributesCache.getAttributeId(attributeName,monitorType));
                                    } catch (Exception e){
                                        AMLog.logOracleMonitorError("[OracleMonitoring insertPolledData] RESOURCEID = "+resourceId,e);	// NO I18N
                                    }
                                    if(configuredAttributes.containsKey(String.valueOf(attId))){
                                        severityProps = (Properties) attIdVsSeverity.get(String.valueOf(attId));
                                        // VALUE must be stored as a Long and STATUS must be
                                        // present, or the cast or equals call throws.
                                        long value = (Long) severityProps.get("VALUE");
                                        String status = (String) severityProps.get("STATUS");
                                        // A CLEAR status uses the overload without a message.
                                        if(status.equals("CLEAR")){
                                            apply.applyThreshold(resourceId,attId,value,collectiontime);
                                        }else{
                                            // The alert text is taken from the MESSAGE properties
                                            // by status name. It is empty when no MESSAGE entry
                                            // exists.
                                            message = (severityProps.get("MESSAGE")!=null)?((Properties)severityProps.get("MESSAGE")).getProperty(status):"";
                                            // For attribute id 2433, one line per holding/waiting
                                            // session pair from the latest OracleWaiters
                                            // collection is appended to the message. If that
                                            // lookup fails, the threshold is still applied with
                                            // the text built so far.
                                            if(attId == 2433) {
                                                ResultSet rsLock = null;
                                                try{
                                                    rsLock = AMConnectionPool.executeQueryStmt("select distinct WAITING_SESSION,HOLDING_SESSION,OBJECT_NAME from OracleWaiters waiters,OracleLocks blockers where waiters.COLLECTIONTIME=(select max(COLLECTIONTIME) from OracleWaiters) and waiters.RESOURCEID="+resourceId);
                                                    long waitingSession=0,holdingSession=0;
                                                    String objectName=null;
                                                    while(rsLock.next()){
                                                        waitingSession=rsLock.getLong("WAITING_SESSION");
                                                        holdingSession=rsLock.getLong("HOLDING_SESSION");
                                                        objectName=rsLock.getString("OBJECT_NAME");
                                                        message+=FormatUtil.getString("am.webclient.oracle.blockedsession.rca",new String[]{String.valueOf(holdingSession),objectName,String.valueOf(waitingSession)});
                                                    }
                                                }catch(Exception e)
                                                {
                                                    AMLog.logOracleMonitorError("[OracleMonitoring insertPolledData] RESOURCEID = "+resourceId,e);	// NO I18N
                                                }
                                                finally{
                                                    AMConnectionPool.closeResultSet(rsLock);
                                                }
                                            }
                                            apply.applyThreshold(resourceId,attId,value,collectiontime,message);
                                        }
                                    }
                                }
                            }catch(Exception exp){
                                AMLog.logOracleMonitorError("[OracleMonitoring insertPolledData] RESOURCEID = "+resourceId,exp);	// NO I18N
                            }
                        }
                }
                catch(java.sql.BatchUpdateException e){
                        AMLog.logOracleMonitorError("[OracleMonitoring insertPolledData] RESOURCEID = "+resourceId,e);	// NO I18N
                if(e.getNextException() != null){
                        AMLog.logOracleMonitorError("[OracleMonitoring insertPolledData] RESOURCEID = "+resourceId,e.getNextException());	// NO I18N
                }
            }
            catch(Exception e){
            AMLog.logOracleMonitorError("[OracleMonitoring insertPolledData] RESOURCEID = "+resourceId,e);	// NO I18N
            }
        }
    }

    /**
     * @param tablesDoNotHavePermission out: receives the recorded names of timed-out groups that were
     *                                  recorded before and were not collected in this poll.
     */
    private static void keepTimedOutGroupsAsRecorded(
            final String timedOutGroups,
            final Set<String> tablesDoNotHavePermission,
            final String recorded,
            final int dbMajVersion,
            final Set<String> collectedThisPoll) {
        // Null or empty input returns early and leaves the output set unchanged.
        if (timedOutGroups == null || timedOutGroups.isEmpty() || recorded == null || recorded.isEmpty()) {
            return;
        }
        // Group names are comma separated and trimmed. For example, "TABLESPACESTATUS,
        // OracleAlertLogList" on major version 19 checks TablespaceStatus, TablespaceDetails and
        // OracleAlertLogListDiag.
        for (final String tableName : timedOutGroups.split(",")) {
            for (final String permName : recordedNamesOf(tableName.trim(), dbMajVersion)) {
                // A name is added only if it was recorded earlier and was not collected in this
                // poll.
                if (!collectedThisPoll.contains(permName) && OracleViewPermissions.isGroupRecorded(recorded, permName)) {
                    tablesDoNotHavePermission.add(permName);
                }
            }
        }
    }

    /** See {@link #recordedNameForQuery}; TABLESPACESTATUS* groups map to both tablespace names. */
    private static List<String> recordedNamesOf(final String tableName, final int dbMajVersion) {
        // Both tablespace group names are matched case-insensitively and expand to the same two
        // permission names.
        if (tableName.equalsIgnoreCase("TABLESPACESTATUS")
                || tableName.equalsIgnoreCase("TABLESPACESTATUSWITHOUTAUTOEXTENSION")) {
            return Arrays.asList("TablespaceStatus", "TablespaceDetails");
        }
        return Arrays.asList(recordedGroupName(tableName, dbMajVersion));
    }

    /**
     * OracleViewPermissions names for permission filtering:
     * TABLESPACESTATUS* queries cover both TablespaceStatus (query starts with the tablespace marker) and
     * TablespaceDetails (fallback); all other groups pass through as-is. 12c+ OracleAlertLogList uses
     * OracleAlertLogListDiag.
     *
     * tableName    in: monitor group name
     * sql          in: full SQL text for TABLESPACE* disambiguation (tablespace_name marker)
     * dbMajVersion in: major release for 12c alert-log naming
     */
    private static String recordedNameForQuery(
            final String tableName,
            final String sql,
            final int dbMajVersion) {
        String permName = recordedGroupName(tableName, dbMajVersion);
        if (permName.equalsIgnoreCase("TABLESPACESTATUS")
                || permName.equalsIgnoreCase("TABLESPACESTATUSWITHOUTAUTOEXTENSION")) {
            // The marker match is case-sensitive, and sql must be non-null for tablespace groups.
            // Any query without the marker is treated as TablespaceDetails.
            permName = (sql.indexOf("SELECT tablespace_name, contents,") != -1)
                    ? "TablespaceStatus" : "TablespaceDetails";
        }
        return permName;
    }

    private static String recordedGroupName(final String tableName, final int dbMajVersion) {
        // The match is exact and case-sensitive. Version 11 keeps the name OracleAlertLogList,
        // while 12 and later switch to the Diag name.
        return ("OracleAlertLogList".equals(tableName) && dbMajVersion >= 12) ? "OracleAlertLogListDiag" : tableName;
    }

    /**
     * Returns null when no filter regex is given.
     */
    private static DiscoveryFilters discoveryFilter(final String filterRegex) {
        // A blank or whitespace-only regex returns null, so callers must treat null as no
        // filtering.
        if (filterRegex == null || filterRegex.trim().isEmpty()) {
            return null;
        }
        final DiscoveryFilters filter = new DiscoveryFilters(filterRegex, Arrays.asList(OracleDBConnectionUtil.ORACLE_DISCOVERYFILTER_ARGS));
        filter.isValidRegexPattern();
        return filter;
    }
}
