/*
 * Reads the spooled output entries of an AS400 system through the JTOpen PrinterList and turns
 * each entry into a map of named values. It checks total pages and spooled file size against
 * configured thresholds, then batch-inserts one row per entry. printerdetails keeps the threshold
 * results in the instance fields below, so those fields carry results from one call to the code
 * that reads them. insertquery writes the configuration, status, disk, alert and job-type rows for
 * one collection from a single data map. It then runs the caller's batch statement and closes it.
 */
package com.adventnet.appmanager.server.as400.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.GenURLForHTML;
import com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceConstants;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.PrintObject;
import com.ibm.as400.access.PrinterList;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class AS400DataCollector implements ApplnDataCollectionInf, HostResourceConstants {
    /**
     * Keyed by attribute id string ("2742", "2744"); each value is a Properties holding
     * criticalcondition/criticalvalue, warningcondition/warningvalue and
     * clearcondition/clearvalue. A missing value key makes Long.parseLong throw inside
     * printerdetails.
     */
    Hashtable configuredAttributes = new Hashtable();
    /**
     * Total-pages threshold state (attribute 2742); printerdetails only ever sets these booleans
     * to true and only appends to the buffers, never clearing either.
     */
    boolean ptpcritical = false;
    boolean ptpwarning = false;
    boolean ptpclear = false;
    String ptpcriticalmessage = "";
    String ptpwarningmessage = "";
    /**
     * Each buffer gathers one HTML table row per printer that matched; printerdetails later turns
     * it into ptpcriticalmessage or ptpwarningmessage.
     */
    StringBuffer sbptpcriticalmessage = new StringBuffer();
    StringBuffer sbptpwarningmessage = new StringBuffer();
    /**
     * Largest total-pages value seen. It starts at 0, so only positive values replace it, and it
     * is updated only while attribute 2742 is in the monitored list.
     */
    long ptpmaxvalue = 0L;
    /**
     * Spooled-file-size counterparts of the ptp fields, driven by attribute 2744 in the same way.
     */
    boolean psfscritical = false;
    boolean psfswarning = false;
    boolean psfsclear = false;
    String psfscriticalmessage = "";
    String psfswarningmessage = "";
    StringBuffer sbpsfscriticalmessage = new StringBuffer();
    StringBuffer sbpsfswarningmessage = new StringBuffer();
    long psfsmaxvalue = 0L;

    /**
     * Builds the list of printer maps, stores it under "printerdetails" in data, applies both
     * thresholds per row and binds each row into a prepared batch. On any exception it logs the
     * error and returns data as it stands.
     */
    public Map printerdetails(AS400 as400, Map data, long collectionTime1, String hostname, Statement toinsertbat) {
        List printers = new ArrayList();
        AMThresholdApplier apply = new AMThresholdApplier();
        Integer resid = (Integer) data.get("resourceid");
        // Ids are checked with contains on String literals, so the list must hold String ids for a
        // threshold to be applied.
        ArrayList attrs = getThresholdAttributeIDs(resid);
        int pextcount = 0;
        PreparedStatement printerInsert = null;
        try {
            PrinterList printerlist = new PrinterList(as400);
            // openSynchronously blocks until the list is fully built, so size() and getObjects()
            // below see every entry.
            printerlist.openSynchronously();
            AMLog.debug("AS400 DataCollector : Printer List length for host " + hostname + ":" + printerlist.size());
            Enumeration list = printerlist.getObjects();
            // at most 2000 printers are read per collection
            while (list.hasMoreElements() && (pextcount != 2000)) {
                Map p = new HashMap();
                // pextcount counts the maps added, so the count logged after the loop equals
                // printers.size().
                pextcount++;
                PrintObject printer = (PrintObject) list.nextElement();
                // update() refreshes the object's attributes from the server before any of the
                // reads below.
                printer.update();
                // This read has no try of its own: if it fails, control jumps to the outer catch,
                // and no rows are inserted for any printer.
                String print_output_queue = printer.getStringAttribute(-6);
                try {
                    // Each attribute read has its own try, so one unreadable attribute only
                    // replaces that value. Text keys fall back to "-" and numeric keys to Integer
                    // 0.
                    p.put("DEVICE_NAME", printer.getStringAttribute(89));
                } catch (Exception e) { // Device name
                    p.put("DEVICE_NAME", "-");
                }
                try {
                    p.put("STATUS", printer.getStringAttribute(199));
                } catch (Exception e) { // Status
                    p.put("STATUS", "-");
                }
                try {
                    p.put("JOB_NAME", printer.getStringAttribute(59));
                } catch (Exception e) { // Job name
                    p.put("JOB_NAME", "-");
                }
                try {
                    p.put("JOB_NUMBER", printer.getStringAttribute(60));
                } catch (Exception e) { // Job number
                    // On success the value is the attribute string; on failure it is Integer 0, so
                    // setObject later binds either a String or an Integer.
                    p.put("JOB_NUMBER", 0);
                }

                try {
                    p.put("JOB_OWNER", printer.getStringAttribute(62));
                } catch (Exception e) { // Job owner
                    p.put("JOB_OWNER", "-");
                }
                try {
                    p.put("TOTAL_PAGES", printer.getStringAttribute(111));
                } catch (Exception e) { // Total pages
                    p.put("TOTAL_PAGES", 0);
                }
                try {
                    p.put("SPOOLED_FILE_NAME", printer.getStringAttribute(104));
                } catch (Exception e) { // Spooled file name
                    p.put("SPOOLED_FILE_NAME", "-");
                }
                try {
                    p.put("SPOOLED_FILE_NUMBER", printer.getStringAttribute(105));
                } catch (Exception e) { // Spooled file number
                    p.put("SPOOLED_FILE_NUMBER", 0);
                }
                try {
                    p.put("SPOOLED_FILE_SIZE", printer.getStringAttribute(310));
                } catch (Exception e) { // Spooled file size
                    p.put("SPOOLED_FILE_SIZE", 0);
                }
                try {
                    // Keeps the text between the last "/" and the last ".", e.g. "/A.LIB/Q1.OUTQ"
                    // gives "Q1". A value with no "/" is stored unchanged. If the last "." comes
                    // before the last "/", substring throws and "-" is stored.
                    p.put("OUTPUT_QUEUE_NAME", (print_output_queue.indexOf("/") == -1 ? print_output_queue : print_output_queue.substring((print_output_queue.lastIndexOf("/") + 1), print_output_queue.lastIndexOf("."))));
                } catch (Exception e) { // Output queue name
                    p.put("OUTPUT_QUEUE_NAME", "-");
                }
                try {
                    p.put("OUTPUT_QUEUE_STATUS", printer.getStringAttribute(75));
                } catch (Exception e) { // Output queue status
                    p.put("OUTPUT_QUEUE_STATUS", "-");
                }
                printers.add(p);
            }
            // The list is closed before the insert loop because only the copied maps are used from
            // here on.
            printerlist.close();
            data.put("printerdetails", printers);
            AMLog.debug("AS400 DataCollector : PRINTER Count for host " + hostname + ":" + pextcount);
            List details = (ArrayList) data.get("printerdetails");
            Map row;
            // The statement is prepared on the same connection as toinsertbat, and its 13
            // placeholders follow the table's column order because no column list is given.
            printerInsert = toinsertbat.getConnection().prepareStatement("insert into AM_AS400_PRINTER values(?,?,?,?,?,?,?,?,?,?,?,?,?)");
            // details and printers are the same list object (put into data just above), so the
            // index bound and the rows agree.
            for (int j = 0; j < details.size(); j++) {
                row = new HashMap();
                row = (HashMap) printers.get(j);
                if (attrs.contains("2742")) {
                    // A zero fallback parses to 0. An attribute string that is not a plain number
                    // throws NumberFormatException to the outer catch, which skips executeBatch
                    // and message building for all printers.
                    long prttp = Long.parseLong(String.valueOf(row.get("TOTAL_PAGES")).trim());
                    if (prttp > ptpmaxvalue) {
                        ptpmaxvalue = prttp;
                    }
                    if (configuredAttributes.containsKey("2742")) {
                        Properties p = (Properties) configuredAttributes.get("2742");
                        // The tests run critical, then warning, then clear, and the first match
                        // wins. For example, with prttp 300, a failing critical test and a passing
                        // warning test, only ptpwarning and the warning buffer change.
                        if (apply.doesThresholdMatch(prttp, p.getProperty("criticalcondition"), Long.parseLong(p.getProperty("criticalvalue")))) {
                            ptpcritical = true;
                            sbptpcriticalmessage.append("<tr><td class='whitegrayrightalign-process'>&nbsp;Printer&nbsp;").append(row.get("DEVICE_NAME")).append(" &nbsp; total pages&nbsp;").append(prttp).append("&nbsp;</td></tr>");
                        } else if (apply.doesThresholdMatch(prttp, p.getProperty("warningcondition"), Long.parseLong(p.getProperty("warningvalue")))) {
                            ptpwarning = true;
                            sbptpwarningmessage.append("<tr><td class='whitegrayrightalign-process'>&nbsp;Printer&nbsp;").append(row.get("DEVICE_NAME")).append("&nbsp; total pages&nbsp;").append(prttp).append("&nbsp;</td></tr>");
                        } else if (apply.doesThresholdMatch(prttp, p.getProperty("clearcondition"), Long.parseLong(p.getProperty("clearvalue")))) {
                            ptpclear = true;
                        }
                    }
                }
                if (attrs.contains("2744")) {
                    // Same parse rules as total pages: a non-numeric size ends the whole method
                    // through the outer catch.
                    long prtss = Long.parseLong(String.valueOf(row.get("SPOOLED_FILE_SIZE")).trim());
                    if (prtss > psfsmaxvalue) {
                        psfsmaxvalue = prtss;
                    }
                    if (configuredAttributes.containsKey("2744")) {
                        Properties p = (Properties) configuredAttributes.get("2744");
                        // Same critical-warning-clear precedence as the total-pages block, using
                        // the 2744 properties.
                        if (apply.doesThresholdMatch(prtss, p.getProperty("criticalcondition"), Long.parseLong(p.getProperty("criticalvalue")))) {
                            psfscritical = true;
                            sbpsfscriticalmessage.append("<tr><td class='whitegrayrightalign-process'>&nbsp;Printer&nbsp;").append(row.get("DEVICE_NAME")).append("&nbsp; spooled file size&nbsp;").append(prtss).append("&nbsp;</td></tr>");
                        } else if (apply.doesThresholdMatch(prtss, p.getProperty("warningcondition"), Long.parseLong(p.getProperty("warningvalue")))) {
                            psfswarning = true;
                            sbpsfswarningmessage.append("<tr><td class='whitegrayrightalign-process'>&nbsp;Printer&nbsp;").append(row.get("DEVICE_NAME")).append("&nbsp; spooled file size&nbsp;").append(prtss).append("&nbsp;</td></tr>");
                        } else if (apply.doesThresholdMatch(prtss, p.getProperty("clearcondition"), Long.parseLong(p.getProperty("clearvalue")))) {
                            psfsclear = true;
                        }
                    }
                }
                // Binding order mirrors the column order; numeric columns use setObject so a
                // String or an Integer fallback both pass through.
                printerInsert.setObject(1, data.get("resourceid"));
                printerInsert.setString(2, String.valueOf(row.get("DEVICE_NAME")));
                printerInsert.setString(3, String.valueOf(row.get("STATUS")));
                printerInsert.setString(4, String.valueOf(row.get("JOB_NAME")));
                printerInsert.setObject(5, row.get("JOB_NUMBER"));
                printerInsert.setString(6, String.valueOf(row.get("JOB_OWNER")));
                printerInsert.setObject(7, row.get("TOTAL_PAGES"));
                printerInsert.setString(8, String.valueOf(row.get("SPOOLED_FILE_NAME")));
                printerInsert.setObject(9, row.get("SPOOLED_FILE_NUMBER"));
                printerInsert.setObject(10, row.get("SPOOLED_FILE_SIZE"));
                printerInsert.setString(11, String.valueOf(row.get("OUTPUT_QUEUE_NAME")));
                printerInsert.setString(12, String.valueOf(row.get("OUTPUT_QUEUE_STATUS")));
                // The last column holds the collection timestamp, the same value insertquery
                // writes for this collection.
                printerInsert.setLong(13, collectionTime1);
                printerInsert.addBatch();
            }
            try {
                // A batch failure is only logged; the method still builds the messages and returns
                // data normally.
                printerInsert.executeBatch();
                printerInsert.clearBatch();
            } catch (Exception exp) {
                AMLog.debug("AS400 DataCollector : Problem in Executing batch Statements due to error : " + exp.getMessage());
                exp.printStackTrace();
            }
            // Messages are rebuilt only for monitored attributes; otherwise the fields keep
            // whatever value they already held.
            if (attrs.contains("2742")) {
                ptpcriticalmessage = GenURLForHTML.genURLAS400(sbptpcriticalmessage, hostname, "AS400", "prttpcrt");
                ptpwarningmessage = GenURLForHTML.genURLAS400(sbptpwarningmessage, hostname, "AS400", "prttpwrg");
            }
            if (attrs.contains("2744")) {
                psfscriticalmessage = GenURLForHTML.genURLAS400(sbpsfscriticalmessage, hostname, "AS400", "prtsfscrt");
                psfswarningmessage = GenURLForHTML.genURLAS400(sbpsfswarningmessage, hostname, "AS400", "prtsfswrg");
            }
        } catch (Exception e) {
            AMLog.debug("AS400 DataCollector : Problem in collecting Printer Details for AS400 server : " + data.get("hostname") + " due to error : " + e.getMessage());
            e.printStackTrace();
            // data may already hold "printerdetails" here, if the failure came after the list was
            // stored.
            return data;
        } finally {
            if (printerInsert != null) {
                try {
                    printerInsert.close();
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            }
            // Runs on every exit, including the early return above, so each call ends with all
            // services of this AS400 object disconnected.
            as400.disconnectAllServices();
        }
        return data;
    }

    /**
     * Writes every row through a new pooled Statement, then runs the caller's batch on
     * toinsertbat. Each batch runs in its own try, so one failing batch does not stop the other.
     */
    public void insertquery(Map data, long collectionTime1, StringBuilder insdisk, StringBuilder insprb, Statement toinsertbat) {
        String SqlStringForDbm = null;
        AMThresholdApplier apply = new AMThresholdApplier();
        Statement toinsert = null;
        try {
            Integer resourceid = (Integer) data.get("resourceid");
            AMConnectionPool.getInstance();
            // getInstance is called first and its result discarded, then the static getConnection
            // supplies the connection for this statement.
            toinsert = AMConnectionPool.getConnection().createStatement();
            // The 600-second timeout applies to toinsert only; toinsertbat keeps whatever timeout
            // the caller set.
            toinsert.setQueryTimeout(600);
            // Text columns are quoted around the sqlText result, while numeric keys are
            // concatenated raw. A missing numeric key therefore renders as the word null, which
            // SQL reads as NULL, e.g. "...,null,..." when SECURIY_LEVEL is absent.
            SqlStringForDbm = "insert into  AM_AS400_CONFIGURATION values " + "(" + data.get("resourceid") + "," + "'" + sqlText(data.get("NAME")) + "'" + "," + "'" + sqlText(data.get("MODEL")) + "'" + "," + "'" + sqlText(data.get("VERSION")) + "'" + "," + "'" + sqlText(data.get("SERIAL")) + "'" + "," + data.get("SECURIY_LEVEL") + "," + data.get("PREVIOUS_SYSTEM_END") + "," + data.get("AUTO_DEVICE_CONFIGURATION") + "," + "'" + sqlText(data.get("SYSTEM_CONSOLE")) + "'" + "," + data.get("JOB_MSGQUEUE_INITIAL_SIZE") + "," + data.get("JOB_MSGQUEUE_MAXIMUM_SIZE") + "," + data.get("SPOOLING_CONTROL_INITIAL_SIZE") + "," + data.get("MAXIMUM_JOBS_ALLOWED") + "," + "'" + sqlText(data.get("PASSWORD_VALID_DAYS")) + "'" + "," + "'" + sqlText(data.get("QUERY_PROCESSING_TIME_LIMIT")) + "'" + "," + collectionTime1 + ")";
            toinsert.addBatch(SqlStringForDbm);
            // The values must line up with the AM_AS400_STATUS column order, with the timestamp
            // last; adding or moving a key here shifts every later column.
            SqlStringForDbm = "insert into AM_AS400_STATUS values " + "(" + data.get("resourceid") + "," + data.get("ASP_PERCENTAGE") + "," + data.get("ASP_TOTAL") + "," + data.get("DB_PERCENTAGE") + "," + data.get("PROCESSINGUNIT_PERCENTAGE") + "," + data.get("PERMANENT_ADDRESS_PERCENTAGE") + "," + data.get("TEMPORARY_ADDRESS_PERCENTAGE") + "," + data.get("CURRENT_UNPROTECTED_USED") + "," + data.get("MAXIMUM_UNPROTECTED") + "," + data.get("MAIN_STORAGE") + "," + data.get("NUMBER_OF_PROCESSORS") + "," + data.get("NUMBER_OF_POOLS") + "," + data.get("USERS_SIGNED_ON") + "," + data.get("TOTAL_JOBS") + "," + data.get("NO_OF_ACTIVE_JOBS") + "," + data.get("NO_OF_BATCH_JOBS") + "," + data.get("JOBS_WAITING_FOR_MSG") + "," + data.get("ACTIVE_THREADS") + "," + data.get("BATCHJOBENDENDWITHPRINTEROUTPUT") + "," + data.get("BATCHJOBSENDING") + "," + data.get("BATCHJOBHELDONJOBQUEUE") + "," + data.get("BATCHJOBSHELDWHILERUNNING") + "," + data.get("BATCHJOBSONHELDJOBQUEUE") + "," + data.get("BATCHJOBSONUNASSIGNEDJOBQUEUE") + "," + data.get("BATCHJOBSWAITINGTORUN") + "," + data.get("NOOFPARTITIONS") + "," + data.get("TOTALAUXILZRYSTORAGE") + "," + data.get("USERSIGNOFFPRINTEROUTPUTWTOPRINT") + "," + data.get("USERSUSPENDEDBYGROUPJOB") + "," + data.get("USERSUSPENDEDBYSYSTEMREQUEST") + "," + data.get("USERSTEMPORARILYSOFF") + "," + data.get("CURRENTPROCESSINGCAPACITY") + "," + data.get("CURRENTINTRACTIVEPERFORMANCEPER") + "," + data.get("SHAREDPROCESSINGPOOLPER") + "," + data.get("UNCAPPEDCPUCAPACITYPER") + "," + data.get("MAXIMUMJOBSINSYSTEM") + "," + collectionTime1 + ")";
            toinsert.addBatch(SqlStringForDbm);
            // The disk-utilisation row reuses DB_PERCENTAGE, also written to the status row above,
            // alongside the total and free values.
            SqlStringForDbm = "insert into HostDiskUtilDataCollected values " + "(" + data.get("resourceid") + "," + data.get("DB_TOTAL") + "," + data.get("DB_PERCENTAGE") + "," + data.get("DB_FREE") + "," + data.get("DB_FREE_PER") + "," + collectionTime1 + ")";
            toinsert.addBatch(SqlStringForDbm);
            // The literal zeros fill fixed columns (the 8th to 10th values and the 16th) that this
            // method does not collect.
            SqlStringForDbm = new StringBuilder().append("insert into AM_AS400_ALERTSTATUS values ").append("(").append(data.get("resourceid")).append(",").append(data.get("clearcnt")).append(",").append(data.get("criticalcnt")).append(",").append(data.get("warningcnt")).append(",").append(data.get("sclearcnt")).append(",").append(data.get("scriticalcnt")).append(",").append(data.get("swarningcnt")).append(",").append(0).append(",").append (0).append(",").append(0).append(",").append(data.get("pclearcnt")).append(",").append(data.get("pcriticalcnt")).append(",").append(data.get("pwarningcnt")).append(",").append(data.get("actsts")).append(",").append(data.get("inactsts")).append(",").append(0).append(",").append(collectionTime1).append(")").toString();
            toinsert.addBatch(SqlStringForDbm);
            try {
                // One row per job type, each pairing a fixed label with its count key from data.
                SqlStringForDbm = "insert into AM_AS400_JOBTYPES values ("+ data.get("resourceid") + "," + "'" + "Batch" + "'"+ "," + data.get("Batchc") + "," + collectionTime1 + ")";
                toinsert.addBatch(SqlStringForDbm);
                SqlStringForDbm = "insert into AM_AS400_JOBTYPES values("+ data.get("resourceid") + "," + "'" + "Interactive" + "'" + "," + data.get("Interactivec") + "," + collectionTime1 + ")";
                toinsert.addBatch(SqlStringForDbm);
                SqlStringForDbm = "insert into AM_AS400_JOBTYPES values(" + data.get("resourceid") + "," + "'" + "Autostart" + "'" + "," + data.get("Autostartc") + "," + collectionTime1 + ")";
                toinsert.addBatch(SqlStringForDbm);
                SqlStringForDbm = "insert into AM_AS400_JOBTYPES values(" + data.get("resourceid") + "," + "'" + "Subsystem" + "'" + "," + data.get("Subsystemc") + "," + collectionTime1 + ")";
                toinsert.addBatch(SqlStringForDbm);
                SqlStringForDbm = "insert into AM_AS400_JOBTYPES values(" + data.get("resourceid") + "," + "'" + "Spooled Reader" + "'" + "," + data.get("spoolrdc") + "," + collectionTime1 + ")";
                toinsert.addBatch(SqlStringForDbm);
                SqlStringForDbm = "insert into AM_AS400_JOBTYPES values(" + data.get("resourceid") + "," + "'" + "System" + "'" + "," + data.get("Systemc") + "," + collectionTime1 + ")";
                toinsert.addBatch(SqlStringForDbm);
                SqlStringForDbm = "insert into AM_AS400_JOBTYPES values(" + data.get("resourceid") + "," + "'" + "Spooled Writer" + "'" + "," + data.get("splwr") + "," + collectionTime1 + ")";
                toinsert.addBatch(SqlStringForDbm);
                SqlStringForDbm = "insert into AM_AS400_JOBTYPES values(" + data.get("resourceid") + "," + "'" + "Source PF System" + "'" + "," + data.get("spfsys") + "," + collectionTime1 + ")";
                toinsert.addBatch(SqlStringForDbm);
            } catch (Exception e) {
            }
            try {
                // The class's own batch runs before the caller's, each with its own catch.
                toinsert.executeBatch();
                toinsert.clearBatch();
            } catch (Exception exp) {
                AMLog.debug("AS400 DataCollector : Problem in Executing batch Statements due to error : " + exp.getMessage());
                exp.printStackTrace();
            }
            try {
                // toinsertbat carries whatever statements the caller queued on it; they run here,
                // after this method's own inserts.
                toinsertbat.executeBatch();
                toinsertbat.clearBatch();
            } catch (Exception exp) {
                AMLog.debug("AS400 DataCollector : Problem in Executing batch Statement2 due to error : " + exp.getMessage());
                exp.printStackTrace();
            }
        } catch (Exception e) {
            AMLog.debug("AS400 DataCollector : Problem in Inserting AS400 Details into MYSQL Server due to error : " + e.getMessage());
            e.printStackTrace();
        } finally {
            // Both statements are closed here, including the caller's toinsertbat, so the caller
            // cannot reuse it after this call. Setting the parameter to null only changes the
            // local copy.
            try {
                if (toinsert != null) {
                    toinsert.close();
                    toinsert = null;
                }
                if (toinsertbat != null) {
                    toinsertbat.close();
                    toinsertbat = null;
                }
            } catch (Exception exp) {
                exp.printStackTrace();
            }
        }
    }
}
