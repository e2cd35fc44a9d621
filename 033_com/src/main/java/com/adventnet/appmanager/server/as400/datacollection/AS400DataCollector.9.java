package com.adventnet.appmanager.server.as400.datacollection;

import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceConstants;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Exception;
import com.ibm.as400.access.AS400SecurityException;
import com.ibm.as400.access.ObjectDoesNotExistException;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

public class AS400DataCollector implements ApplnDataCollectionInf, HostResourceConstants {

    /**
     * Stores the attribute details of the resource, with the resource id
     * concatenated with attribute id as unique key.
     */
    Hashtable<String, Properties> configuredAttributes = new Hashtable<String, Properties>();

    /**
     * Insert statements collected for batch execution.
     */
    ArrayList<String> toinsertbat = null;

    /**
     * Get the details of the Out Queues which are being monitored
     * 
     * @param as400
     * @param data
     * @param collectionTime1
     * @return
     */
    public Map<String, Object> monOutQueueDetails(final AS400 as400, final Map<String, Object> data, final long collectionTime1) {
        ResultSet rs = null;
        List<String> toinsert = null;
        String monQueueQuery = null;
        List<Map<String, String>> failedToMon = new ArrayList<Map<String, String>>();
        List<Map<String, Object>> outQueueDetails = new ArrayList<Map<String, Object>>();
        String queue_name = "";
        String disp_name = "";

        int monqueuecount = 0;
        Map<String, String> monQueue = null;

        new AMThresholdApplier();
        String hostname = null;
        int queuerid = 0;
        String toRemove = "-";
        String[] queueResName;
        String queuename = "", libname = "";
        try {
            hostname = (String) data.get("hostname");
            Integer resid = (Integer) data.get("resourceid");
            toinsert = new ArrayList<String>();
            final HashMap<Integer, Map<String, String>> monQueues = new HashMap<Integer, Map<String, String>>();
            final String query = "select DISTINCT(mo.RESOURCENAME),mo.DISPLAYNAME,mo.RESOURCEID" + " from AM_PARENTCHILDMAPPER pcm," + "AM_ManagedObject mo where " + "mo.RESOURCEID=pcm.CHILDID and " + "mo.TYPE='AS400_OUTQ' and " + "pcm.PARENTID=" + resid;
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                monqueuecount++;
                monQueue = new HashMap<String, String>();
                monQueue.put("RESOURCENAME", rs.getString("RESOURCENAME"));
                monQueue.put("DISPLAYNAME", rs.getString("DISPLAYNAME"));
                monQueue.put("RESOURCEID", rs.getString("RESOURCEID"));
                monQueue.put("ID", "" + monqueuecount);
                monQueues.put(monqueuecount, monQueue);
            }
            AMConnectionPool.closeStatement(rs);
            for (final Map<String, String> monQueue2 : monQueues.values()) {
                queueResName = new String[2];
                queuename = "";
                libname = "";
                toRemove = "-";
                queue_name = monQueue2.get("RESOURCENAME");
                try {
                    disp_name = monQueue2.get("DISPLAYNAME");
                    // The resource name holds ":OUTQ-" followed by "<queue>-<library>"
                    final String str1 = ":OUTQ-";
                    String str2 = "";
                    str2 = queue_name.substring(queue_name.indexOf(str1) + str1.length()) + "";
                    queueResName = str2.split(toRemove, 2);
                } catch (Exception e) {
                    queueResName = new String[] { "QUEUENAME", "LIBRARY" };
                    AMLog.debug("AS400 DataCollector :  Problem while getting jobqueue details by splitting the res name for data queue : " + queue_name + " Resource id : " + data.get("resourceid") + " due to error : " + e.getMessage() + ".So setting default " + queueResName[0]);
                }
                queuename = queueResName[0];
                libname = queueResName[1];
                queuerid = Integer.parseInt(monQueue2.get("RESOURCEID"));
                monQueueQuery = "";
                try { 
                    if (AS400Util.isObjectExists(as400, queuename, libname, "OUTQ")) {
                        final Map<String, Object> outqMetrics = AS400Util.getOUTQueueAttributes(as400, queuename, libname);
                        final Map<String, Object> objMetrics = AS400Util.getAs400ObjectAttributes(as400, queuename, libname, "OUTQ");                        
                        final Map<String, Object> q = new HashMap<String, Object>();
                        q.putAll(outqMetrics);
                        q.putAll(objMetrics);
                        long objSize = -1l;
                        try {
                            objSize = q.containsKey("OBJECT_SIZE") ? Long.parseLong(q.get("OBJECT_SIZE")+""):-1l;
                            if(objSize>0) {objSize=(objSize/1024l);}
                        }catch(Exception e) {
                            objSize = -1l;
                            e.printStackTrace();
                        }
                        q.put("OBJECT_SIZE", objSize);
                        outQueueDetails.add(q);
           
                        monQueueQuery = "insert into AM_AS400_MONITOREDOUTQUEUES values(" + queuerid + ",'" + escapeSqlValue(queuename) + "','" + escapeSqlValue(libname) + "','OUTQ','" + escapeSqlValue(q.get("IFSPATH")) + "','" + escapeSqlValue(q.get("SEQUENCE")) + "','" + escapeSqlValue(q.get("STATUS")) + "'," + q.get("DAYS_USED") + "," + q.get("OBJECT_SIZE") + ",'" + escapeSqlValue(q.get("DESCRIPTION")) + "'," + q.get("FILES") + ",'" + escapeSqlValue(q.get("WRITER")) + "','" + escapeSqlValue(q.get("WRITER_STATUS")) + "','" + escapeSqlValue(q.get("PRINTER")) + "'," + collectionTime1 + ")";
                    } else {
                        //Out Queue Doesn't Exists
                        final Map<String, String> failedDataQueues = new HashMap<String, String>();
                        AMLog.debug("AS400 DataCollector : Monitored OUT QUEUE " + queue_name + " doesn't exixts for host " + hostname + ":" + queuerid);
                        failedDataQueues.put("QUEUERID", String.valueOf(queuerid));
                        failedDataQueues.put("DISPLAYNAME", disp_name);
                        failedDataQueues.put("ERROR", "Out Queue object does not exists.");
                        failedToMon.add(failedDataQueues);
                    }
                } catch (Exception qx) {
                    final Map<String, String> failedDataQueues = new HashMap<String, String>();
                    if (qx instanceof AS400Exception || qx instanceof AS400SecurityException || qx instanceof ObjectDoesNotExistException) {                        
                        failedDataQueues.put("QUEUERID", String.valueOf(queuerid));
                        failedDataQueues.put("DISPLAYNAME", disp_name);
                        failedDataQueues.put("ERROR",qx.getMessage());
                        failedToMon.add(failedDataQueues);
                    } else {
                        qx.printStackTrace();
                    }
                    AMLog.debug("AS400 DataCollector : Problem in collecting OutQueue Details of the Monitored outqueue " + queue_name + " : " + queuerid + "due to Error: " + qx.getMessage());
                }
                toinsert.add(monQueueQuery);
            }
            AMLog.debug("AS400 DataCollector : Monitored OUT QUEUES Count for host " + hostname + ":" + monqueuecount);            
            if (monqueuecount > 0) {
                data.put("monoutqueuedetails", outQueueDetails);
                if (!failedToMon.isEmpty()) {
                    data.put("outqueuesfailedtomon", failedToMon);   
                }
            }
            try {
                if (!toinsert.isEmpty()) {
                    final long l1 = System.currentTimeMillis();
                    AMBatchStmtExecutor.executeBatch(toinsert);
                    AMLog.debug("AS400 DataCollector : Executed batch Statements - mon out queues for AS400 server : " + data.get("hostname") + " resourceid " + data.get("resourceid") + " in " + (System.currentTimeMillis() - l1) + "ms");
                }
            } catch (Exception exp) {
                AMLog.debug("AS400 DataCollector : Problem in Executing batch Statements - mon out queues for AS400 server : " + data.get("hostname") + " resourceid " + data.get("resourceid") + " due to error : " + exp.getMessage());
                exp.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
            as400.disconnectAllServices();
        }
        return data;
    }

    /**
     * Method to insert the collected values into the database
     * 
     * @param data
     * @param collectionTime1
     * @param toinsertbat
     */
    public void insertquery(final Map<String, Object> data, final long collectionTime1, final ArrayList<String> toinsertbat) {
        String SqlStringForDbm = null;
        try {
            SqlStringForDbm = "insert into  AM_AS400_CONFIGURATION values (" + data.get("resourceid") + ",'" + escapeSqlValue(data.get("NAME")) + "','" + escapeSqlValue(data.get("MODEL")) + "','" + escapeSqlValue(data.get("VERSION")) + "','" + escapeSqlValue(data.get("SERIAL")) + "'," + data.get("SECURIY_LEVEL") + "," + data.get("PREVIOUS_SYSTEM_END") + "," + data.get("AUTO_DEVICE_CONFIGURATION") + ",'" + escapeSqlValue(data.get("SYSTEM_CONSOLE")) + "'," + data.get("JOB_MSGQUEUE_INITIAL_SIZE") + "," + data.get("JOB_MSGQUEUE_MAXIMUM_SIZE") + "," + data.get("SPOOLING_CONTROL_INITIAL_SIZE") + "," + data.get("MAXIMUM_JOBS_ALLOWED") + ",'" + escapeSqlValue(data.get("PASSWORD_VALID_DAYS")) + "'," + "'" + escapeSqlValue(data.get("QUERY_PROCESSING_TIME_LIMIT")) + "'," + collectionTime1 + ")";
            toinsertbat.add(SqlStringForDbm);
            SqlStringForDbm = "insert into AM_AS400_ALERTSTATUS values (" + data.get("resourceid") + "," + data.get("clearcnt") + "," + data.get("criticalcnt") + "," + data.get("warningcnt") + "," + data.get("sclearcnt") + "," + data.get("scriticalcnt") + "," + data.get("swarningcnt") + "," + 0 + "," + 0 + "," + 0 + "," + 0 + "," + 0 + "," + 0 + "," + data.get("actsts") + "," + data.get("inactsts") + "," + 0 + "," + collectionTime1 + ")";
            toinsertbat.add(SqlStringForDbm);
            try {
                SqlStringForDbm = "insert into AM_AS400_JOBTYPES values (" + data.get("resourceid") + "," + "'Batch'," + data.get("Batchc") + "," + collectionTime1 + ")";
                toinsertbat.add(SqlStringForDbm);
                SqlStringForDbm = "insert into AM_AS400_JOBTYPES values(" + data.get("resourceid") + "," + "'Interactive'," + data.get("Interactivec") + "," + collectionTime1 + ")";
                toinsertbat.add(SqlStringForDbm);
                SqlStringForDbm = "insert into AM_AS400_JOBTYPES values(" + data.get("resourceid") + "," + "'Autostart'," + data.get("Autostartc") + "," + collectionTime1 + ")";
                toinsertbat.add(SqlStringForDbm);
                SqlStringForDbm = "insert into AM_AS400_JOBTYPES values(" + data.get("resourceid") + "," + "'Subsystem'," + data.get("Subsystemc") + "," + collectionTime1 + ")";
                toinsertbat.add(SqlStringForDbm);
                SqlStringForDbm = "insert into AM_AS400_JOBTYPES values(" + data.get("resourceid") + "," + "'Spooled Reader'," + data.get("spoolrdc") + "," + collectionTime1 + ")";
                toinsertbat.add(SqlStringForDbm);
                SqlStringForDbm = "insert into AM_AS400_JOBTYPES values(" + data.get("resourceid") + "," + "'System'," + data.get("Systemc") + "," + collectionTime1 + ")";
                toinsertbat.add(SqlStringForDbm);
                SqlStringForDbm = "insert into AM_AS400_JOBTYPES values(" + data.get("resourceid") + "," + "'Spooled Writer'," + data.get("splwr") + "," + collectionTime1 + ")";
                toinsertbat.add(SqlStringForDbm);
                SqlStringForDbm = "insert into AM_AS400_JOBTYPES values(" + data.get("resourceid") + "," + "'Source PF System'," + data.get("spfsys") + "," + collectionTime1 + ")";
                toinsertbat.add(SqlStringForDbm);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if ((toinsertbat != null) && (toinsertbat.size() > 0)) {
                    final long l1 = System.currentTimeMillis();
                    AMBatchStmtExecutor.executeBatch(toinsertbat);
                    AMLog.debug("AS400 DataCollector : Executed batch Statements for AS400 server : " + data.get("hostname") + " resourceid " + data.get("resourceid") + " in " + (System.currentTimeMillis() - l1) + "ms");
                }
            } catch (Exception exp) {
                AMLog.debug("AS400 DataCollector : Problem in Executing batch Statement for AS400 server : " + data.get("hostname") + " resourceid " + data.get("resourceid") + " due to error : " + exp.getMessage());
                exp.printStackTrace();
            }
        } catch (Exception e) {
            AMLog.debug("AS400 DataCollector : Problem in Inserting AS400 Details into Database for AS400 server : " + data.get("hostname") + " resourceid " + data.get("resourceid") + " due to error : " + e.getMessage());
            e.printStackTrace();
        }
    }

    private void checkthreshold(Map<String, Object> data) {
        String entity = null;
        ResultSet rs = null;
        Properties p = null;
        String thresholdQuery = "";
        try {
            int resid = Integer.parseInt(data.get("resourceid").toString());
            String resourceids = DBUtil.getChildIdsFromParentChildMapper(resid).toString();
            resourceids = resourceids.contains(",") ? resid + "," + resourceids.substring(1, resourceids.length() - 1) : resid + "";
            thresholdQuery = "select atm.ATTRIBUTE,atm.ID,CRITICALTHRESHOLDCONDITION,CRITICALTHRESHOLDVALUE,WARNINGTHRESHOLDCONDITION,WARNINGTHRESHOLDVALUE,INFOTHRESHOLDCONDITION,INFOTHRESHOLDVALUE" + " from AM_THRESHOLDCONFIG atc, AM_ATTRIBUTETHRESHOLDMAPPER atm, AM_ATTRIBUTES at" + " where atc.ID=atm.THRESHOLDCONFIGURATIONID and at.ATTRIBUTEID=atm.ATTRIBUTE and atm.id in (" + resourceids + ") and at.TYPE=0";
            rs = AMConnectionPool.executeQueryStmt(thresholdQuery);
            while (rs.next()) {
                entity = rs.getString("ID") + "_" + rs.getString("ATTRIBUTE");
                p = new Properties();
                p.put("criticalcondition", rs.getString("CRITICALTHRESHOLDCONDITION"));
                p.put("criticalvalue", rs.getString("CRITICALTHRESHOLDVALUE"));
                p.put("warningcondition", rs.getString("WARNINGTHRESHOLDCONDITION"));
                p.put("warningvalue", rs.getString("WARNINGTHRESHOLDVALUE"));
                p.put("clearcondition", rs.getString("INFOTHRESHOLDCONDITION"));
                p.put("clearvalue", rs.getString("INFOTHRESHOLDVALUE"));
                configuredAttributes.put(entity, p);
            }
            AMConnectionPool.closeStatement(rs);
            thresholdQuery = "select atm.ATTRIBUTE,atm.ID,atc.CRITICALTHRESHOLDCONDITION,ptc.CRITICALTHRESHOLDVALUE,atc.WARNINGTHRESHOLDCONDITION,ptc.WARNINGTHRESHOLDVALUE,atc.INFOTHRESHOLDCONDITION,ptc.INFOTHRESHOLDVALUE" + " from AM_THRESHOLDCONFIG atc,AM_ATTRIBUTETHRESHOLDMAPPER atm,AM_PATTERNMATCHERCONFIG ptc, AM_ATTRIBUTES at" + " where atc.ID=ptc.ID and ptc.ID=atm.THRESHOLDCONFIGURATIONID and atm.ID in (" + resourceids + ") and atm.ATTRIBUTE = at.ATTRIBUTEID";
            rs = AMConnectionPool.executeQueryStmt(thresholdQuery);
            while (rs.next()) {
                entity = rs.getString("ID") + "_" + rs.getString("ATTRIBUTE");
                p = new Properties();
                p.put("criticalcondition", rs.getString("CRITICALTHRESHOLDCONDITION"));
                p.put("criticalvalue", rs.getString("CRITICALTHRESHOLDVALUE"));
                p.put("warningcondition", rs.getString("WARNINGTHRESHOLDCONDITION"));
                p.put("warningvalue", rs.getString("WARNINGTHRESHOLDVALUE"));
                p.put("clearcondition", rs.getString("INFOTHRESHOLDCONDITION"));
                p.put("clearvalue", rs.getString("INFOTHRESHOLDVALUE"));
                configuredAttributes.put(entity, p);
            }
        } catch (Exception e) {
            AMLog.debug("AS400 DataCollector : Problem in Check Threshold Details for AS400 server : " + data.get("hostname") + " resourceid " + data.get("resourceid") + " due to error: " + e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
    }

    /**
     * Get the respective resource id of the concerned resource
     * 
     * @param name
     * @param type
     * @return
     */
    public int getresourceID(final String name, final String type) {
        final String idquery = "select RESOURCEID from AM_ManagedObject where AM_ManagedObject.RESOURCENAME='" + findReplace(name, "\\", "\\\\") + "' and AM_ManagedObject.TYPE='" + type + "'";
        int id = -1;
        ResultSet rs = null;
        try {
            AMConnectionPool.getInstance();
            rs = AMConnectionPool.executeQueryStmt(idquery);
            int i = 0;
            Vector v = new Vector();
            while (rs.next()) {
                i++;
                v.add(rs.getInt(1) + "");
                id = rs.getInt(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return id;
    }

    /**
     * Replaces every occurrence of a substring in a string.
     * 
     * @param str
     *            The input string to be corrected.
     * @param find
     *            The substring to be replaced.
     * @param replace
     *            The text with which the substring has to be replaced.
     * @return The corrected string, or null if any argument is null.
     */
    protected String findReplace(String str, String find, String replace) {
        if ((str == null) || (find == null) || (replace == null)) {
            return null;
        }
        String des = "";
        while (str.contains(find)) {
            des += str.substring(0, str.indexOf(find));
            des += replace;
            str = str.substring(str.indexOf(find) + find.length());
        }
        des += str;
        return des;
    }

    private String escapeSqlValue(final Object value) {
        return findReplace(findReplace(String.valueOf(value), "\\", "\\\\"), "'", "''");
    }

    /**
     * Used to delete the stored db values of the as400 instance
     * 
     * @param mapValues
     */
    public void deletequery(final Map mapValues) {
        final Integer resid = (Integer) mapValues.get("resourceid");
        AMConnectionPool.getInstance();
        try {
            AMConnectionPool.executeUpdateStmt("delete from AM_AS400_CONFIGURATION where RESOURCEID=" + resid + "");
            AMConnectionPool.executeUpdateStmt("delete from AM_AS400_JOBS where RESOURCEID=" + resid + "");
            AMConnectionPool.executeUpdateStmt("delete from AM_AS400_MESSAGES where RESOURCEID=" + resid + "");
            AMConnectionPool.executeUpdateStmt("delete from AM_AS400_SUBSYSTEM where RESOURCEID=" + resid + "");
            AMConnectionPool.executeUpdateStmt("delete from AM_AS400_SPOOL where RESOURCEID=" + resid + "");
            AMConnectionPool.executeUpdateStmt("delete from AM_AS400_PRINTER where RESOURCEID=" + resid + "");
            AMConnectionPool.executeUpdateStmt("delete from AM_AS400_PROBLEMS where RESOURCEID=" + resid + "");
            AMConnectionPool.executeUpdateStmt("delete from AM_AS400_ALERTSTATUS where RESOURCEID=" + resid + "");
            AMConnectionPool.executeUpdateStmt("delete from AM_AS400_JOBTYPES where RESOURCEID=" + resid + "");
            AMConnectionPool.executeUpdateStmt("delete from AM_AS400_HISTORYLOGS where RESOURCEID=" + resid + "");
        } catch (Exception e) {
            AMLog.debug("AS400 DataCollector : Problem in Deleting AS400 Details into MYSQL Server due to error : " + e.getMessage());
            e.printStackTrace();
        }
    }
}
