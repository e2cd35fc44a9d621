/*
 * Collects one poll of a Siebel server's health and returns it as newline-separated key=value text
 * with embedded "<--table ... starts-->" and "ends" blocks. callMain first lists per-process CPU
 * and memory on the host, using ps over the CLI layer or a WMI script on Windows. It then runs
 * srvrmgr through SiebelConnectionObject and parses the "::"-delimited output section by section;
 * each section starts at its command echo and ends at the "rows returned" line. The parse steps
 * share instance maps, so their order matters: component groups before components, components
 * before sessions, and tasks before task counts and sessions. Tasks in error states are batched
 * into AM_SIEBEL_TASK. A static per-resource last-collection time limits the task counts to tasks
 * that started or ended since the previous poll.
 */
package com.me.apm.server.siebel.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.util.CLIPerformDataCollectionIfcImpl;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.StartUtil;
import com.adventnet.appmanager.util.WMIUtil;
import com.adventnet.appmanager.util.WindowsRemoteCommandExecution;
import com.calvodex.eum.ping.datacollection.PingDataCollector;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import org.apache.commons.collections4.map.MultiValueMap;
import org.apache.commons.lang3.StringUtils;

/**
 * Serves both the poll (callMain) and the add flow (discover, CheckAuthentication). The instance
 * maps are filled during callMain and never cleared in this class, so a reused instance keeps
 * entries from earlier polls.
 */
public class SiebelServerDataCollector implements CustomDCInf, DiscoveryInterface {

    /**
     * Column separator handed to SiebelConnectionObject for srvrmgr output and used by every
     * parser's split, so column i of a row is split index i, still untrimmed.
     */
    public static final String DELIMITER = "::";
    private boolean isError = false;
    /**
     * Column 0 of each "list component groups" row mapped to column 1; getComponentStats looks up
     * column 2 of each component row here to print its group.
     */
    Properties cmpVscmpGroup = new Properties();
    /**
     * Component alias (column 1 of a "list components" row) mapped to its name (column 0); filled
     * by getComponentStats and read by getActiveSessionTable.
     */
    Properties cmpAliasVscmpName = new Properties();
    /**
     * Column 1 of each "list tasks" row mapped to column 2; the non-PID forms of getCPUUtilization
     * and getMemoryUtilization go through it to reach pidVsProcess.
     */
    Properties pidVsTaskid = new Properties();
    /**
     * Column 1 of each task row mapped to that row's trimmed columns, kept for every task whatever
     * its time; getTaskSTatus reads index 6 from it.
     */
    HashMap<String, Vector<String>> taskidVStaskInfo = new HashMap<String, Vector<String>>();
    /**
     * PID mapped to [cpu, mem] from the process listing: index 0 is the line's second field and
     * index 1 its third, so on HP-UX index 1 holds vsz rather than a percentage.
     */
    HashMap<String, Vector<String>> pidVsProcess = new HashMap<String, Vector<String>>();

    /**
     * getStatisticsTable routes a statistic here when its name occurs anywhere inside this
     * comma-joined text, so this is a substring test, not a list lookup.
     */
    private static final String INFR_STATS = "Avg. Transfer Time,Component Maxed Out Error,Component Unavailable Error,Successful Connections,Total Connections,Total Transfer Time,FDR Buffer Wraps,FDR Buffer Life in seconds,FDR Avg time between aging,CPU Time,Elapsed Time,Maximum Peak Memory Usage,Minimum Peak Memory Usage,Sleep Time,Number of Sleeps,Total Tasks,Tasks Exceeding Configured Capacity,Num of DBConn Retries,Num of DLRbk Retries,Num of Exhausted Retries";
    /**
     * Same substring routing for the DB table; getStatisticsTable tries the lists in the order
     * infrastructure, DB, EAI, Object Manager, and the first match wins.
     */
    private static final String DB_STATS = "Avg SQL Execute Time,Avg SQL Fetch Time,Avg SQL Parse Time,SQL Execute Time,Number of SQL Executes,SQL Fetch Time,Number of SQL Fetches,SQL Parse Time,Number of SQL Parses,SQL Statement Prepare Time,SQL Cursor Cache Hits,SQL Cursor Cache Misses,SQL Cursor Total Cpu,SQL Cursor Total Mem,SQL Cursor Total Objects,SQL Object Cache CPU,SQL Object Cache Objects,SQL Object Cache Misses,SQL Object Cache Hits";
    private static final String EAI_STATS = "Siebel Adapter Total Query Calls,Siebel Adapter Total Query Size,Siebel Adapter Total Sync/Upsert Calls,Siebel Adapter Total Sync Size,EAI Receiver Total Messages Processed,Total XML Converter Size of Output Buffer,Total XML Parser Calls,Total XML Generator Calls,Total XML Converter Size of Input Buffer";
    private static final String OBJECTMGR_STATS = "Average Connect Time,Average Reply Size,Average Request Size,Average Requests Per Session,Average Response Time,Average Think Time,Total Database Response Time,Object Manager Errors,Reply Messages,Total Reply Size,Request Messages,Total Request Size,Total Response Time,Total Think Time";
    /**
     * Static, so it outlives each collector instance: resource id mapped to the time its last poll
     * finished, which is how the next poll knows where to start counting tasks.
     */
    private static Map<Long, Long> lastDCProps = new HashMap<Long, Long>();
    /**
     * Set from the "resourceid" property at the start of callMain; stays null when that property
     * is absent, as in main, and then no collection time is stored.
     */
    String resourceId = null;
    /**
     * Set only by main; it sends log output to the console instead of AMLog.
     */
    private boolean isTroubleshoot = false;

    /**
     * Command-line run for checking a setup by hand. It takes twelve positional arguments: host,
     * mode, user, password, gateway, enterprise, Siebel admin user, its password, Siebel server
     * name, install directory, prompt and port. Fewer than twelve throws
     * ArrayIndexOutOfBoundsException before anything runs.
     */
    public static void main(String[] args) {
        String host = args[0];
        String mode = args[1];
        String userName = args[2];
        String password = args[3];
        String gateway = args[4];
        String enterprise = args[5];
        String sadmin = args[6];
        String spassword = args[7];
        String siebelServer = args[8];
        String insDir = args[9];
        String prompt = args[10];
        String port = args[11];
        Properties props = new Properties();
        props.setProperty("HostName", host);
        props.setProperty("mode", mode);
        props.setProperty("userName", userName);
        props.setProperty("password", password);
        props.setProperty("GatewayServer", gateway);
        props.setProperty("EnterpriseServer", enterprise);
        props.setProperty("SUserName", sadmin);
        props.setProperty("SPassword", spassword);
        props.setProperty("InsDirectory", insDir);
        props.setProperty("prompt", prompt);
        props.setProperty("resourcename", siebelServer);
        props.setProperty("snmptelnetport", port);
        // Fixed here because getStatsFromServer parses this value as an int for the WMI timeout
        // and the CLI layer receives it as TIMEOUT.
        props.setProperty("timeout", "10");
        SiebelServerDataCollector ssdc = new SiebelServerDataCollector();
        ssdc.isTroubleshoot = true;
        ssdc.callMain(props);
    }

    /**
     * Returns the whole poll as text. Every failure before parsing returns early with
     * script_message, script_code=error, custom_dc_error_message and custom_dc_error_code=error,
     * where both message keys carry the same text. Once parsing starts, an exception stops the
     * remaining sections but keeps those already appended. The finally block still records the
     * collection time.
     */
    @Override
    public String callMain(Properties props) {

        StringBuffer toReturn = new StringBuffer();
        long start = System.currentTimeMillis();
        resourceId = props.getProperty("resourceid");
        Hashtable poutput = null;
        try {
            poutput = (Hashtable) getProcessDetails(props); //This stage may be OS dependent. Can be handle differently for different OS
            // When getProcessDetails swallowed a non-IO error there is no "result" key, so
            // pidVsProcess stays empty; cpu and mem then print as a blank, but srvrmgr collection
            // still runs.
            if (poutput.containsKey("result")) {
                getProcessIDVsUsageDetails(poutput);
            }
        } catch (IOException ie) {
            ie.printStackTrace();
            AMLog.debug("SiebelServerDataCollector : Error in Siebel Server Data collection with ResourceID : " + props.getProperty("resourceid") + ", ResourceName : " + props.getProperty("resourcename") + ", HostName : " + props.getProperty("HostName") + ", OS : " + props.getProperty("os") + ", userName : " + props.getProperty("userName") + ", Gateway Server : " + props.getProperty("GatewayServer") + ", Enterprise Server : " + props.getProperty("EnterpriseServer") + ", Siebel Administrator " + props.getProperty("SUserName") + ", Installation Directory " + props.getProperty("InsDirectory") + ". Error : " + ie.getMessage());
            if (resourceId != null) {
                // The collection time is recorded on this failure too, so the next poll's task
                // window starts from now.
                setLastDCTime(Long.parseLong(resourceId), System.currentTimeMillis());
            }
            toReturn.append("script_message=" + ie.getMessage() + "\n");
            toReturn.append("script_code=error\n");
            toReturn.append("custom_dc_error_message=" + ie.getMessage() + "\n");
            toReturn.append("custom_dc_error_code=error\n");
            return toReturn.toString();
        }

        log("SiebelServerDataCollector : Process output for ResourceID : " + props.getProperty("resourceid") + " is : " + pidVsProcess.toString());
        Hashtable<String, Vector<String>> result = null;
        try {
            try {
                result = getStatsFromServer(props);
            } catch (IOException io) {
                io.printStackTrace();
                // This message produces the file-not-found error result. Any other IOException is
                // reported with its own message.
                if (io.getMessage().toLowerCase().contains("error opening input file")) {
                    AMLog.debug("SiebelServerDataCollector : Error in Siebel Server Data collection with ResourceID : " + props.getProperty("resourceid") + ", ResourceName : " + props.getProperty("resourcename") + ", HostName : " + props.getProperty("HostName") + ", OS : " + props.getProperty("os") + ", userName : " + props.getProperty("userName") + ", Gateway Server : " + props.getProperty("GatewayServer") + ", Enterprise Server : " + props.getProperty("EnterpriseServer") + ", Siebel Administrator " + props.getProperty("SUserName") + ", Installation Directory " + props.getProperty("InsDirectory") + ". Error : " + io.getMessage());
                    toReturn.append("script_message=" + FormatUtil.getString("am.webclient.hostdiscovery.siebel.filenotfound") + "\n");
                    toReturn.append("script_code=error\n");
                    toReturn.append("custom_dc_error_message=" + FormatUtil.getString("am.webclient.hostdiscovery.siebel.filenotfound") + "\n");
                    toReturn.append("custom_dc_error_code=error\n");
                    return toReturn.toString();
                }
                toReturn.append("script_message=" + io.getMessage() + "\n");
                toReturn.append("script_code=error\n");
                toReturn.append("custom_dc_error_message=" + io.getMessage() + "\n");
                toReturn.append("custom_dc_error_code=error\n");
                return toReturn.toString();
            }
            // getStatsFromServer leaves "result" unset when the SSH run failed, storing "error"
            // instead, and when the mode is neither wmi nor ssh; both cases land in the branch
            // below.
            Vector<String> output = result.get("result");
            if (output == null) {
                Object error = ((Hashtable) result).get("error");
                // Example: mode "telnet" yields an empty table with no "error" key, so the message
                // becomes "No srvrmgr output received for mode : telnet".
                String message = error != null ? error.toString() : "No srvrmgr output received for mode : " + props.getProperty("mode");
                toReturn.append("script_message=" + message + "\n");
                toReturn.append("script_code=error\n");
                toReturn.append("custom_dc_error_message=" + message + "\n");
                toReturn.append("custom_dc_error_code=error\n");
                return toReturn.toString();
            }
            try {
                // Only the first eleven lines are checked; a "file not found" text further down is
                // parsed as data.
                checkForError(output);
            } catch (FileNotFoundException fnfe) {
                AMLog.debug("SiebelServerDataCollector : Error in Siebel Server Data collection with ResourceID : " + props.getProperty("resourceid") + ", ResourceName : " + props.getProperty("resourcename") + ", HostName : " + props.getProperty("HostName") + ", OS : " + props.getProperty("os") + ", userName : " + props.getProperty("userName") + ", Gateway Server : " + props.getProperty("GatewayServer") + ", Enterprise Server : " + props.getProperty("EnterpriseServer") + ", Siebel Administrator " + props.getProperty("SUserName") + ", Installation Directory " + props.getProperty("InsDirectory") + ". Error : " + fnfe.getMessage());
                toReturn.append("script_message=" + fnfe.getMessage() + "\n");
                toReturn.append("script_code=error\n");
                toReturn.append("custom_dc_error_message=" + fnfe.getMessage() + "\n");
                toReturn.append("custom_dc_error_code=error\n");
                return toReturn.toString();
            }
            try {
                // Must come before populatePIDVsTaskID, which adds error-task rows to this
                // statement's batch. If preparing fails, stmt stays null; each error task then
                // throws inside populateErrorTasks, the loop moves on, and no rows are stored.
                stmt = AMConnectionPool.getConnection().prepareStatement(taskInsertQuery);
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
            // Order matters: component groups must be known before getComponentStats looks them
            // up. taskidVStaskInfo and taskStateMap must be filled before getTaskInformation and
            // getActiveSessionTable read them.
            populateCmpVsCmpGroupMap(output);
            populatePIDVsTaskID(output);
            //These method calls also can be OS dependent. However in output data there may be entities like servers, tasks, components,stats. 
            //So it may be same. Can move those common things to their separate methods
            toReturn.append(getServerStats(output)).append("\n");
            // getComponentStats also fills cmpAliasVscmpName, which getActiveSessionTable reads to
            // name each session's component, so it has to run first.
            toReturn.append(getComponentStats(output)).append("\n");
            toReturn.append(getStatisticsTable(output)).append("\n");
            // No newline is appended after the task counts because getTaskInformation already ends
            // each of its lines with one.
            toReturn.append(getTaskInformation());
            toReturn.append(getActiveSessionTable(output)).append("\n");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // populatePIDVsTaskID already closes stmt after its batch; this close covers paths
            // where an exception skipped that. Under JDBC, closing an already closed Statement has
            // no effect.
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            // Recorded in finally so that a poll that failed mid-parse still moves the window; the
            // next populatePIDVsTaskID compares task times against this value.
            if (resourceId != null) {
                setLastDCTime(Long.parseLong(resourceId), System.currentTimeMillis());
            }
        }
        AMLog.debug("SiebelServerDataCollector : Data collection for Siebel Server with ResourceID : " + props.getProperty("resourceid") + ", ResourceName : " + props.getProperty("resourcename") + ", HostName : " + props.getProperty("HostName") + ", OS : " + props.getProperty("os") + ", userName : " + props.getProperty("userName") + ", Gateway Server : " + props.getProperty("GatewayServer") + ", Enterprise Server : " + props.getProperty("EnterpriseServer") + ", Siebel Administrator " + props.getProperty("SUserName") + ", Installation Directory " + props.getProperty("InsDirectory") + " is completed for after " + (System.currentTimeMillis() - start) + " ms");
        log("SiebelServerDataCollector : Result for Resourceid " + resourceId + " is : " + toReturn);
        return toReturn.toString();
    }

    /**
     * Counts tasks per state from taskStateMap, which holds only tasks inside the current window.
     * MultiValueMap keeps every value put under a key, so each state's collection size is its task
     * count; an absent state counts 0. Example: two "Running" rows and one "Killed" row give
     * runningTasks=2, killedTasks=1 and 0 for the rest. State names must match exactly, so any
     * other state is left out of these five keys.
     */
    private String getTaskInformation() {
        StringBuffer toReturn = new StringBuffer();
        toReturn.append("\n");

        int runningTasks = 0;
        if (taskStateMap.get("Running") != null) {
            runningTasks = ((Collection) taskStateMap.get("Running")).size();
        }
        int pausedTasks = 0;
        if (taskStateMap.get("Paused") != null) {
            pausedTasks = ((Collection) taskStateMap.get("Paused")).size();
        }
        int completedTasks = 0;
        if (taskStateMap.get("Completed") != null) {
            completedTasks = ((Collection) taskStateMap.get("Completed")).size();
        }
        int errorTasks = 0;
        if (taskStateMap.get("Exited with Error") != null) {
            errorTasks = ((Collection) taskStateMap.get("Exited with Error")).size();
        }
        int killedTasks = 0;
        if (taskStateMap.get("Killed") != null) {
            killedTasks = ((Collection) taskStateMap.get("Killed")).size();
        }

        toReturn.append("runningTasks=").append(runningTasks).append("\n");
        toReturn.append("pausedTasks=").append(pausedTasks).append("\n");
        toReturn.append("completedTasks=").append(completedTasks).append("\n");
        toReturn.append("exitedWithErrorTasks=").append(errorTasks).append("\n");
        toReturn.append("killedTasks=").append(killedTasks).append("\n");
        AMLog.info("SiebelServerDataCollector : Task status : " + toReturn.toString());
        return toReturn.toString();
    }

    /**
     * The first poll of a resource after JVM start has no entry, so the JVM start time is used;
     * tasks that both started and ended before then are skipped on that poll.
     */
    public static Long getLastDCTime(long resourceid) {
        return lastDCProps.containsKey(resourceid) ? lastDCProps.get(resourceid) : ManagementFactory.getRuntimeMXBean().getStartTime();
    }

    public static void setLastDCTime(long resourceid, long collectionTime) {
        lastDCProps.put(resourceid, collectionTime);
    }

    /**
     * Checks rows 0 through 10: the break comes after the check once i reaches 10, so eleven lines
     * are examined, case-insensitively. A match aborts the poll with the localized file-not-found
     * text.
     */
    private void checkForError(Vector<String> output) throws FileNotFoundException {
        for (int i = 0; i < output.size(); i++) {
            String line = output.get(i);
            if (line.toLowerCase().contains("file not found")) {
                throw new FileNotFoundException(FormatUtil.getString("am.webclient.hostdiscovery.siebel.filenotfound"));
            }
            if (i >= 10) {
                break;
            }
        }
    }

    /**
     * Parses the "list tasks" section, skipping the header, dashes, echo and blank lines until
     * "row(s) returned". Each row first fills taskidVStaskInfo and pidVsTaskid keyed by column 1.
     * Only then is it filtered by time into taskStateMap and, for error states, into the insert
     * batch. The batch is executed and the statement closed once the loop ends.
     */
    private void populatePIDVsTaskID(Vector<String> output) {
        boolean commandStart = false;
        for (String line : output) {
            try {
                // The echo line itself is skipped by the next check because it contains "list
                // tasks".
                if (line.contains("list tasks show")) {
                    commandStart = true;
                }
                if (!commandStart) {
                    continue;
                }
                if (line.startsWith("CC_ALIAS") || line.startsWith("---") || line.contains("list tasks") || line.trim().equals("")) {
                    continue;
                }
                if (line.contains("row returned") || line.contains("rows returned")) {
                    break;
                }
                String[] serverStats = line.split(DELIMITER);
                Vector<String> attributeVector = new Vector<String>();
                for (String attribute : serverStats) {
                    attributeVector.add(attribute.trim());
                }

                try {
                    // A row with fewer than two columns throws before either map is written and is
                    // dropped; with exactly two columns only taskidVStaskInfo gets it.
                    taskidVStaskInfo.put(serverStats[1].trim(), attributeVector);
                    pidVsTaskid.put(serverStats[1].trim(), serverStats[2].trim());
                } catch (ArrayIndexOutOfBoundsException e) {
                    AMLog.debug("Line : " + line);
                    continue;
                }
                try {
                    // Throws NumberFormatException when resourceId is null or not numeric, and the
                    // catch below then skips the row; so in that case no task is counted or stored
                    // for the poll.
                    long nextDCTime = getLastDCTime(Long.parseLong(resourceId));
                    long currentTime = System.currentTimeMillis();
                    DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    // Column 4 is the start time and column 5 the end time, both as yyyy-MM-dd
                    // HH:mm:ss; a start that fails to parse drops the row from the counts.
                    Date taskStartTime = formatter.parse(serverStats[4].trim());
                    // An empty end column leaves the end at now, which is after the last poll, so
                    // a task still running is never skipped by the window check.
                    Date taskEndTime = new Date();
                    boolean taskEndEmpty = false;
                    if (serverStats[5] != null && !serverStats[5].trim().equals("")) {
                        taskEndTime = formatter.parse(serverStats[5].trim());
                    } else {
                        taskEndEmpty = true;
                    }

                    // Example: with the last poll at 10:00, a task from 09:50 to 09:55 was already
                    // counted and is skipped; one from 09:50 to 10:05, or with no end, is kept.
                    if (taskStartTime.getTime() <= nextDCTime && taskEndTime.getTime() <= nextDCTime) {
                        continue;
                    }

                    // Column 10 holds the state; a row with fewer than eleven columns throws here
                    // and is skipped.
                    String taskState = serverStats[10].trim();
                    taskStateMap.put(taskState, attributeVector);
                    // contains on the comma-joined list is a substring test, so "Killed", "Exited
                    // with Error", and any state text that occurs inside that list match.
                    if (ABNORMAL_TASK_STATS.contains(taskState)) {
                        if (!taskEndEmpty) {
                            populateErrorTasks(attributeVector, taskStartTime.getTime(), taskEndTime.getTime());
                        } else {
                            // -1 stands in the stored row for a task with no end time.
                            populateErrorTasks(attributeVector, taskStartTime.getTime(), -1);
                        }
                    }
                } catch (Exception npe) {
                    npe.printStackTrace();
                    continue;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            if (stmt != null) {
                // One batch per poll; clearBatch empties it before the statement is closed below.
                stmt.executeBatch();
                stmt.clearBatch();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }

        log("Process : " + pidVsTaskid.toString());
        log("Task : " + taskidVStaskInfo.toString());
    }

    private static final String ABNORMAL_TASK_STATS = "Exited with Error,Killed";
    private PreparedStatement stmt = null;
    /**
     * Nine placeholders, filled in order by populateErrorTasks.
     */
    private static String taskInsertQuery = "INSERT INTO AM_SIEBEL_TASK VALUES(?,?,?,?,?,?,?,?,?)";

    /**
     * Adds one row to stmt's batch; nothing is written until populatePIDVsTaskID calls
     * executeBatch. The parameters are the resource id, the current time, task columns 0, 1 (as
     * int), 10, 6 and 11, then start and end in ms. A non-numeric resource id or column 1 is
     * caught here and the row left out. A row shorter than twelve columns throws from get(11) to
     * the caller's catch.
     */
    private void populateErrorTasks(Vector<String> attributeVector, long tStartTime, long tEndTime) {
        if (attributeVector == null) {
            return;
        }
        try {
            stmt.setInt(1, Integer.parseInt(resourceId));
            stmt.setLong(2, System.currentTimeMillis());
            stmt.setString(3, attributeVector.get(0));
            stmt.setInt(4, Integer.valueOf(attributeVector.get(1)));
            stmt.setString(5, attributeVector.get(10));
            stmt.setString(6, attributeVector.get(6));
            stmt.setString(7, attributeVector.get(11));
            stmt.setLong(8, tStartTime);
            stmt.setLong(9, tEndTime);
            stmt.addBatch();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keyed by task state; each put adds another value rather than replacing, so a key's
     * collection size is how many tasks in the window had that state.
     */
    private MultiValueMap taskStateMap = new MultiValueMap();

    /**
     * Writes the Session table from the "list active sessions" section, one row per session. Each
     * row holds the column 1 task id, the component name looked up from the column 0 alias,
     * columns 2 to 5 as they are, and the task's status from the task list. A row that throws, for
     * example one with too few columns, is logged and the loop goes on.
     */
    private String getActiveSessionTable(Vector<String> output) {
        StringBuffer toReturn = new StringBuffer();
        toReturn.append("<--table Session starts-->").append("\n");
        toReturn.append("TaskID | SComponent | SRunState | SHungState | DBSessionID | OMLogin | TaskStatus").append("\n");
        boolean commandStart = false;
        for (String line : output) {
            try {
                if (line.contains("list active sessions show")) {
                    commandStart = true;
                }
                if (!commandStart) {
                    continue;
                }
                if (line.startsWith("CC_ALIAS") || line.startsWith("---") || line.contains("list active sessions show") || line.trim().equals("")) {
                    continue;
                }
                if (line.contains("row returned") || line.contains("rows returned")) {
                    break;
                }
                String[] serverStats = line.split(DELIMITER);
                String taskId = serverStats[1].trim();
                String taskStatus = getTaskSTatus(taskId);

                // An alias getComponentStats never saw gives null from getProperty, which prints
                // as "null".
                toReturn.append(taskId).append("|").append(cmpAliasVscmpName.getProperty(serverStats[0].trim()));
                toReturn.append(" | ").append(serverStats[2]).append(" | ").append(serverStats[3]).append(" | ");
                toReturn.append(serverStats[4]).append(" | ").append(serverStats[5]).append(" | ");
                toReturn.append(taskStatus).append("\n");
            } catch (Exception e) {
                AMLog.debug("SiebelServerDataCollector : getActiveSessionTable Exception line : " + line + ". Error message : " + e.getMessage());
                e.printStackTrace();
            }
        }
        toReturn.append("<--table Session ends-->").append("\n");
        return toReturn.toString();
    }

    /**
     * Column 6 of the task's row, or "-" when the id is absent from taskidVStaskInfo (the
     * NullPointerException path) or the value is blank. The lookup ignores the time window, so
     * sessions on older tasks still get a status.
     */
    private String getTaskSTatus(String taskId) {
        String toReturn = "-";
        try {
            toReturn = taskidVStaskInfo.get(taskId).get(6);
            if ("".equals(toReturn.trim())) {
                toReturn = "-";
            }
        } catch (NullPointerException e) {
            AMLog.debug("TaskId : " + taskId + "  :  " + taskidVStaskInfo.get(taskId));
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return toReturn;
    }

    private String getMemoryUtilization(String taskId) {
        return getMemoryUtilization(taskId, false);
    }

    /**
     * With isPID true the argument is used as the PID directly; otherwise it is a key of
     * pidVsTaskid whose value is the PID. Returns index 1 of the pidVsProcess entry, or a single
     * space when no entry exists.
     */
    private String getMemoryUtilization(String taskId, boolean isPID) {
        String toReturn = " ";
        try {
            String pid = pidVsTaskid.getProperty(taskId);
            if (isPID) {
                pid = taskId;
            }
            Vector<String> processInfo = pidVsProcess.get(pid);
            toReturn = processInfo.get(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return toReturn;
    }

    private String getCPUUtilization(String taskId) {
        return getCPUUtilization(taskId, false);
    }

    /**
     * Same lookup as getMemoryUtilization but returns index 0, the CPU field, or a single space
     * when the PID is unknown.
     */
    private String getCPUUtilization(String taskId, boolean isPID) {
        String toReturn = " ";
        try {
            String pid = pidVsTaskid.getProperty(taskId);
            if (isPID) {
                pid = taskId;
            }
            Vector<String> processInfo = pidVsProcess.get(pid);
            toReturn = processInfo.get(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return toReturn;
    }


    /**
     * Turns the process listing into pidVsProcess. Each line is trimmed and split on runs of
     * whitespace; fields 0 to 2 are PID, CPU and memory, extra fields are ignored, and lines with
     * fewer than three are skipped. Example: "  1234  2.5  0.8" stores 1234 -> [2.5, 0.8]. A ps
     * header line also has three fields and is stored under its first word.
     */
    private void getProcessIDVsUsageDetails(Hashtable poutput) {
        //These are common for unix. For windows we can use separate logic
        Vector<String> processList = (Vector) poutput.get("result");
        for (String line : processList) {
            try {
                String[] processData = line.trim().split("\\s+");
                if (processData.length < 3) {
                    AMLog.debug("SiebelServerDataCollector : getProcessIDVsUsageDetails parsing output for Siebel Server Process with ResourceID : " + resourceId + ", output line :" + line + " skipped as it does not have required number of parameters");
                    continue;
                }
                String processId = processData[0].trim();
                Vector<String> temp = new Vector<String>();
                temp.add(processData[1].trim());
                temp.add(processData[2].trim());
                pidVsProcess.put(processId, temp);
            } catch (Exception e) {
                AMLog.debug("SiebelServerDataCollector : Error while parsing getProcessIDVsUsageDetails output for Siebel Server Process with ResourceID : " + resourceId + ", output line :" + line + ". Error Message : " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * WMI mode is delegated to getWindowsProcessDetails. Otherwise three commands go through the
     * CLI layer: uname, the Linux/AIX ps and the HP-UX ps, and uname's output chooses which
     * listing is stored under "result". An "ErrorMsg" from the CLI layer becomes an IOException,
     * which callMain and CheckAuthentication report as a failure. Other exceptions are logged and
     * the table comes back without "result".
     */
    private Hashtable getProcessDetails(Properties props) throws IOException {
        //This method is platform dependent; WMI mode is handled separately
        if("wmi".equalsIgnoreCase(props.getProperty("mode"))){
            return getWindowsProcessDetails(props);
        }
        Properties cliProps = setCliProps(props);
        Hashtable result = new Hashtable();
        String command = "/bin/ps -eo pid,pcpu,pmem";   //command for linux,aix
        String command_hpux = "export UNIX95=1;ps -ef -o pid,pcpu,vsz"; //command for hpux
        String uname_cmd = "uname";
        try {
            Hashtable commandsList = new Hashtable();
            commandsList.put(uname_cmd, new Vector());
            commandsList.put(command, new Vector());
            commandsList.put(command_hpux, new Vector());
            CLIPerformDataCollectionIfcImpl cliDC = new CLIPerformDataCollectionIfcImpl();
            cliDC.initialize(cliProps);
            cliProps.put("MONITORTYPE", "SiebelServer");
            // Both ps variants run on every host; only the one chosen below is read, so output of
            // the other is ignored.
            result = cliDC.doAndGetResult(cliProps, commandsList);
            if (result != null && result.get("ErrorMsg") != null) {
                String errosMsg = (String) result.get("ErrorMsg");
                AMLog.debug("SiebelServerDataCollector : Command failed for Siebel Server with ResourceID : " + props.getProperty("resourceid") + " while executing command :" + command + ". Error Message : " + errosMsg);
                throw new IOException(errosMsg);
            }
            log("SiebelServerDataCollector : Cli output for  ResourceID : " + props.getProperty("resourceid") + " is : " + result);

            Vector output = new Vector();
            // Example: uname printing "HP-UX" matches after lowercasing and selects the
            // pid,pcpu,vsz listing; "Linux" or "AIX" selects the pid,pcpu,pmem one.
            String osname = result.get(uname_cmd).toString();
            if (osname.toLowerCase().indexOf("hp-ux") != -1) {
                output = (Vector) result.get(command_hpux);
            } else {
                output = (Vector) result.get(command);
            }
            result.put("result", output);

        } catch (Exception e) {
            AMLog.debug("SiebelServerDataCollector : Error occurred for Siebel Server with ResourceID : " + props.getProperty("resourceid") + " while executing command :" + command + ". Error Message : " + e.getMessage());
            // Only IOExceptions propagate, so the caller can tell a failed command or login from a
            // parsing problem.
            if (e instanceof IOException) {
                throw (IOException) e;
            }
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Copies the monitor's properties into the key names the CLI layer reads; the input props are
     * left unchanged. With key authentication ("Yes" or "true" in sshPKAuth), the passphrase is
     * sent as password and the private key is read from the "description" property. description is
     * then set empty in the returned copy.
     */
    private Properties setCliProps(Properties props) {
        Properties cliProps = new Properties();
        cliProps.setProperty("targetAddress", props.getProperty("HostName"));
        cliProps.setProperty("userName", props.getProperty("userName"));
        cliProps.setProperty("prompt", props.getProperty("prompt"));
        cliProps.setProperty("MODE", props.getProperty("mode")); //ssh / telnet;
        cliProps.setProperty("port", props.getProperty("snmptelnetport")); //ssh / telnet;
        cliProps.setProperty("TIMEOUT", props.getProperty("timeout"));

        if (props.get("sshPKAuth") != null && (props.get("sshPKAuth").equals("Yes") || props.get("sshPKAuth").equals("true"))) {
            cliProps.setProperty("SNMPCOMMUNITY", "keyBasedAuth");
            cliProps.setProperty("password", props.getProperty("passphrase"));
            cliProps.setProperty("privateKey", props.getProperty("description"));
            cliProps.setProperty("description", "");
        } else {
            cliProps.setProperty("password", props.getProperty("password"));
        }
        return cliProps;
    }

    /**
     * Reads "list component groups" rows into cmpVscmpGroup. There is no per-line try here, so a
     * row without "::" throws ArrayIndexOutOfBoundsException to callMain, whose catch then skips
     * every later section.
     */
    private void populateCmpVsCmpGroupMap(Vector<String> output) {
        boolean commandStart = false;
        for (String line : output) {
            if (line.contains("list component groups show")) {
                commandStart = true;
            }
            if (!commandStart) {
                continue;
            }
            log("Siebeldatacollection : line : " + line);
            if (line.startsWith("CG_NAME") || line.startsWith("---") || line.contains("list component groups show") || line.trim().equals("")) {
                continue;
            }
            if (line.contains("row returned") || line.contains("rows returned")) {
                break;
            }
            String[] splitLine = line.split(DELIMITER);
            cmpVscmpGroup.setProperty(splitLine[0].trim(), splitLine[1].trim());
        }
        log("cmpVscmpGroup : " + cmpVscmpGroup);
    }

    /**
     * Writes one block of key=value lines per "list servers" row. Columns 0 to 5 are written
     * untrimmed, so padding around "::" stays. Column 6 serves as a PID to fetch cpu and mem from
     * pidVsProcess. script_availability=0 goes out for each row, and keys repeat when more than
     * one server is listed. A failing row is logged, and the lines already appended for it stay.
     */
    private String getServerStats(Vector<String> output) {
        StringBuffer toReturn = new StringBuffer();
        boolean commandStart = false;
        for (String line : output) {
            if (line.contains("list servers show SBLSRVR_NAME")) {
                commandStart = true;
            }
            if (!commandStart) {
                continue;
            }
            if (line.startsWith("SBLSRVR_NAME") || line.startsWith("---") || line.contains("list servers show SBLSRVR_NAME") || line.trim().equals("")) {
                continue;
            }
            if (line.contains("row returned") || line.contains("rows returned")) {
                break;
            }
            String[] serverStats = null;
            try {
                serverStats = line.split(DELIMITER);

                toReturn.append("SiebelServer=").append(serverStats[0]).append("\n");
                toReturn.append("HostName=").append(serverStats[2]).append("\n");
                toReturn.append("ServerGroupName=").append(serverStats[1]).append("\n");
                toReturn.append("State=").append(serverStats[3]).append("\n");
                toReturn.append("StartTime=").append(serverStats[4]).append("\n");
                toReturn.append("EndTime=").append(serverStats[5]).append("\n");
                toReturn.append("cpu=").append(getCPUUtilization(serverStats[6].trim(), true)).append("\n");
                toReturn.append("mem=").append(getMemoryUtilization(serverStats[6].trim(), true)).append("\n");
                toReturn.append("script_availability=0\n");
            } catch (Exception e) {
                e.printStackTrace();
                AMLog.debug("SiebelServerDataCollector : Exception line : " + line + ". Error message : " + e.getMessage());
            }
        }
        log(toReturn.toString());
        return toReturn.toString();
    }

    /**
     * Writes the Components table, one row per "list components" row, with the group name looked
     * up from column 2. It also stores each alias in cmpAliasVscmpName for the session table. Rows
     * need eleven columns; there is no per-row try, so a shorter row throws to callMain, which
     * then skips the later sections.
     */
    private String getComponentStats(Vector<String> output) {
        StringBuffer toReturn = new StringBuffer();
        toReturn.append("<--table Components starts-->").append("\n");
        toReturn.append("Component |  ComponentGroup | RunMode | RunState | RunningTasks | MaxTasks | ActiveMTSProcess | MaxMTSProcess | StartTime | EndTime ").append("\n");
        boolean commandStart = false;
        for (String line : output) {
            if (line.contains("list components show")) {
                commandStart = true;
            }
            if (!commandStart) {
                continue;
            }
            if (line.startsWith("CC_NAME") || line.startsWith("---") || line.contains("list components show") || line.trim().equals("")) {
                continue;
            }
            if (line.contains("row returned") || line.contains("rows returned")) {
                break;
            }
            String[] serverStats = line.split(DELIMITER);
            cmpAliasVscmpName.setProperty(serverStats[1].trim(), serverStats[0].trim());
            toReturn.append(serverStats[0]).append("|").append(cmpVscmpGroup.getProperty(serverStats[2].trim())).append("|").append(serverStats[3]).append("|").append(serverStats[4]).append("|");
            toReturn.append(serverStats[5]).append("|").append(serverStats[6]).append("|").append(serverStats[7]).append("|").append(serverStats[8]).append("|");
            toReturn.append(serverStats[9]).append("|").append(serverStats[10]).append("\n");
        }
        toReturn.append("<--table Components ends-->").append("\n");
        return toReturn.toString();
    }

    /**
     * Four statistics become top-level keys, and every other row goes into one of five tables. The
     * table is the first list whose text contains the name, or the general Statistics table when
     * none does. Example: "Total Tasks" goes to InfraStructureStatistics and "Reply Messages" to
     * ObjectMgrStatistics. "Average Connect Time" and "Average Response Time" are also in
     * OBJECTMGR_STATS, but the earlier branches catch them, so they never appear in that table.
     */
    private String getStatisticsTable(Vector<String> output) {
        StringBuffer generalStatistics = new StringBuffer();
        StringBuffer infraStatistics = new StringBuffer();
        StringBuffer dbStatistics = new StringBuffer();
        StringBuffer objMgrStatistics = new StringBuffer();
        StringBuffer eaiStatistics = new StringBuffer();
        StringBuffer toReturn = new StringBuffer();
        boolean commandStart = false;
        for (String line : output) {
            if (line.contains("list statistics show STAT_NAME,CURR_VAL")) {
                commandStart = true;
            }
            if (!commandStart) {
                continue;
            }
            if (line.startsWith("STAT_NAME") || line.startsWith("---") || line.contains("list statistics show STAT_NAME,CURR_VAL") || line.trim().equals("")) {
                continue;
            }
            if (line.contains("row returned") || line.contains("rows returned")) {
                break;
            }
            // Rows need three columns: name, value and description. A shorter row throws to
            // callMain's catch. Names are trimmed only for comparison, and the table cells keep
            // their padding.
            String[] serverStats = line.split(DELIMITER);
            if ("Average Connect Time".equals(serverStats[0].trim())) {
                toReturn.append("avgConnectTime=").append(serverStats[1].trim()).append("\n");
            } else if ("Average Response Time".equals(serverStats[0].trim())) {
                toReturn.append("avgResponseTime=").append(serverStats[1].trim()).append("\n");
            } else if ("Avg SQL Execute Time".equals(serverStats[0].trim())) {
                toReturn.append("avgSqlExeqTime=").append(serverStats[1].trim()).append("\n");
            } else if ("Avg SQL Fetch Time".equals(serverStats[0].trim())) {
                toReturn.append("avgSqlFetchTime=").append(serverStats[1].trim()).append("\n");
            } else if (INFR_STATS.contains(serverStats[0].trim())) {
                infraStatistics.append(serverStats[0]).append("|").append(serverStats[1]).append("|").append(serverStats[2]).append("\n");
            } else if (DB_STATS.contains(serverStats[0].trim())) {
                dbStatistics.append(serverStats[0]).append("|").append(serverStats[1]).append("|").append(serverStats[2]).append("\n");
            } else if (EAI_STATS.contains(serverStats[0].trim())) {
                eaiStatistics.append(serverStats[0]).append("|").append(serverStats[1]).append("|").append(serverStats[2]).append("\n");
            } else if (OBJECTMGR_STATS.contains(serverStats[0].trim())) {
                objMgrStatistics.append(serverStats[0]).append("|").append(serverStats[1]).append("|").append(serverStats[2]).append("\n");
            } else {
                generalStatistics.append(serverStats[0]).append("|").append(serverStats[1]).append("|").append(serverStats[2]).append("\n");
            }
        }
        toReturn.append("<--table Statistics starts-->").append("\n");
        toReturn.append("StatisticName |  StatisticValue | StatisticDesp").append("\n");
        toReturn.append(generalStatistics.toString());
        toReturn.append("<--table Statistics ends-->").append("\n");

        toReturn.append("<--table InfraStructureStatistics starts-->").append("\n");
        toReturn.append("StatisticName |  StatisticValue | StatisticDesp").append("\n");
        toReturn.append(infraStatistics.toString());
        toReturn.append("<--table InfraStructureStatistics ends-->").append("\n");


        toReturn.append("<--table DBStatistics starts-->").append("\n");
        toReturn.append("StatisticName |  StatisticValue | StatisticDesp").append("\n");
        toReturn.append(dbStatistics.toString());
        toReturn.append("<--table DBStatistics ends-->").append("\n");


        toReturn.append("<--table ObjectMgrStatistics starts-->").append("\n");
        toReturn.append("StatisticName |  StatisticValue | StatisticDesp").append("\n");
        toReturn.append(objMgrStatistics.toString());
        toReturn.append("<--table ObjectMgrStatistics ends-->").append("\n");


        toReturn.append("<--table EAIStatistics starts-->").append("\n");
        toReturn.append("StatisticName |  StatisticValue | StatisticDesp").append("\n");
        toReturn.append(eaiStatistics.toString());
        toReturn.append("<--table EAIStatistics ends-->").append("\n");
        return toReturn.toString();
    }

    /**
     * Reads a fixed local file line by line into the same {"result": lines} shape that
     * getStatsFromServer returns and the parsers take. The reader is built on a fixed Windows
     * path.
     */
    private Hashtable<String, Vector<String>> getOutputFromFile() throws Exception {
        File file = new File("F:\\Siebel\\simulation\\listAllParams.txt");
        BufferedReader fis = new BufferedReader(new FileReader(file));
        Vector<String> fileContent = new Vector<String>();
        String readLine;
        while ((readLine = fis.readLine()) != null) {
            fileContent.add(readLine);
        }
        Hashtable<String, Vector<String>> result = new Hashtable<String, Vector<String>>();
        result.put("result", fileContent);
        return result;
    }

    /**
     * Adds SiebelServer and os ("1" for WMI, "2" otherwise) to props, which the caller also sees,
     * before SiebelConnectionObject is built from them. It is given APMSiebelCommands.txt as input
     * file and "::" as delimiter. WMI runs the command remotely and rethrows failures. SSH runs it
     * from the install directory's siebsrvr folder after sourcing siebenv.sh and turns failures
     * into an "error" entry. Any other mode returns an empty table.
     */
    private Hashtable getStatsFromServer(Properties props) throws Exception {
        String siebelServer = props.getProperty("resourcename");
        props.setProperty("SiebelServer", siebelServer);
        String mode = props.getProperty("mode");
        props.setProperty("os", "wmi".equalsIgnoreCase(mode) ? "1" : "2");
        SiebelConnectionObject sco = new SiebelConnectionObject(props);
        sco.setInputFileName("APMSiebelCommands.txt");
        sco.setDelimiter(DELIMITER);
        String srvrmgrCommand = null;
        try {
            srvrmgrCommand = sco.getSrvrmgrCommand();
        } catch (SiebelException e) {
            e.printStackTrace();
            // Wrapped as IOException so callMain reports the message, including its "error opening
            // input file" check; String.valueOf turns a null message into the text "null".
            throw new IOException(String.valueOf(e.getMessage()), e);
        }
        String host = props.getProperty("HostName");
        String username = props.getProperty("userName");
        String password = props.getProperty("password");
        String installationDir = props.getProperty("InsDirectory");
        Hashtable result = new Hashtable();
        if ("wmi".equalsIgnoreCase(mode)) {
            WindowsRemoteCommandExecution wrc = new WindowsRemoteCommandExecution();
            try {
                // A missing or non-numeric timeout throws here and is rethrown like a command
                // failure.
                int timeout = Integer.parseInt(props.getProperty("timeout"));
                wrc.setTimeout(timeout);
                result = wrc.executeCommand(host, username, password, srvrmgrCommand);
            } catch (Exception e) {
                AMLog.debug("SiebelServerDataCollector : Error occurred in getStatsFromServer for Siebel Server with ResourceID : " + props.getProperty("resourceid") + " while executing command :" + srvrmgrCommand + ". Error Message : " + e.getMessage());
                e.printStackTrace();
                throw e;
            }
        } else if ("ssh".equalsIgnoreCase(mode)) {
            Properties cliProps = setCliProps(props);
            String command = null;
            try {
                Hashtable commandsList = new Hashtable();
                Vector dirPath = new Vector();
                // Example: "/opt/siebel" and "/opt/siebel/" both become "/opt/siebel/siebsrvr".
                installationDir = StringUtils.appendIfMissing(installationDir, "/");
                installationDir = installationDir + "siebsrvr";
                dirPath.add(installationDir);
                // The directory is single-quoted so spaces or shell characters stay one argument;
                // siebenv.sh is sourced with "." so its environment applies to srvrmgr in the same
                // shell.
                command = "cd " + quoteShellArgument(installationDir) + ";. ./siebenv.sh;" + srvrmgrCommand;
                commandsList.put(command, new Vector());
                // "pwd" runs in the same request; its output is not read below.
                commandsList.put("pwd", new Vector());
                CLIPerformDataCollectionIfcImpl cliDC = new CLIPerformDataCollectionIfcImpl();
                cliDC.initialize(cliProps);
                cliProps.put("MONITORTYPE", "SiebelServer");
                result = cliDC.doAndGetResult(cliProps, commandsList);

                // Unlike getProcessDetails, this failure is returned as data rather than thrown,
                // and callMain uses its "error" text as the message.
                if (result != null && result.get("ErrorMsg") != null) {
                    String errosMsg = (String) result.get("ErrorMsg");
                    result.put("authentication", "failed");
                    result.put("error", errosMsg);
                    return result;
                }

                log("Cli output : " + result);

                // The table is keyed by each command string, so the exact text built above is
                // needed to find this output.
                Vector output = (Vector) result.get(command);
                result.put("result", output);
            } catch (Exception e) {
                AMLog.debug("SiebelServerDataCollector : Error occurred in getStatsFromServer for Siebel Server with ResourceID : " + props.getProperty("resourceid") + " while executing command : " + command + ". Error Message : " + e.getMessage());
                result.put("authentication", "failed");
                result.put("error", e.getMessage());
            }
        }
        log("Command Result : getStatsFromServer for Siebel Server with ResourceID : " + props.getProperty("resourceid") + " is : " + result);
        return result;
    }

    /**
     * Discovery does not contact Siebel: it runs the shared ping discovery on the config and
     * converts the resulting map to Properties.
     */
    @Override
    public Properties discover(Properties config) {
        HashMap discoveryResult = new PingDataCollector().discover(config);
        Properties toreturn = AgentUtil.getInstance().getDiscoveryResultAsProps(discoveryResult);
        //Discovery uses the common ping mechanism

        return toreturn;
    }
    /**
     * The add's check: logs in to the host as each poll does (the process listing), so a login
     * that the host refuses fails the add with its error.
     */
    @Override
    public Properties CheckAuthentication(Properties p) {
        Properties result = new Properties();
        try {
            // Only whether this throws matters; the listing is discarded. In WMI mode
            // getWindowsProcessDetails catches every exception, so the check passes there whatever
            // the login result.
            getProcessDetails(p);
            result.setProperty("authentication", "passed");
        } catch (IOException e) {
            result.setProperty("authentication", "failed");
            result.setProperty("error", String.valueOf(e.getMessage()));
        }
        return result;
    }

    /**
     * Wraps the value in single quotes and turns each embedded quote into '\'' (close, escaped
     * quote, reopen). Example: /opt/o'k becomes '/opt/o'\''k'.
     */
    private static String quoteShellArgument(String value) {
        return "'" + value.replace("'", "'\\''") + "'";
    }

    /**
     * Only main sets isTroubleshoot, so polls log through AMLog.info while the command-line run
     * prints to the console.
     */
    private void log(String str) {
        if (isTroubleshoot) {
            StartUtil.printStr(str);
        } else {
            AMLog.info(str);
        }
    }

    /**
     * Runs SiebelPhyMemCpuImportProduct.vbs on the host through WMIUtil. From each output line it
     * keeps the first three double-space-separated columns, rejoined with two spaces, so
     * getProcessIDVsUsageDetails can split them like ps output. Lines with fewer than three
     * columns are dropped. Every exception is caught, and the table always gets a "result" entry,
     * empty when the script failed.
     */
    private Hashtable getWindowsProcessDetails(Properties props) {
        Vector<String> output = new Vector<String>();
        Hashtable toReturn = new Hashtable();
        try 
        {
            WMIUtil wmiUtil = new WMIUtil();
            String host = props.getProperty("HostName");
            String userName = props.getProperty("userName");
            String password = props.getProperty("password");
            String result;
            String file = "SiebelPhyMemCpuImportProduct.vbs";
            result = wmiUtil.execute(host, userName, password, null, null, file);

                String[] lines = result.split("\n");
                for (String line : lines) {
                    String columns[] = line.split("  ");
                    try {
                        if (columns.length >= 3) {
                            StringBuffer modifiedProcess = new StringBuffer();
                            modifiedProcess.append(columns[0]).append("  ").append(columns[1]).append("  ").append(columns[2]);
                            output.add(modifiedProcess.toString());
                        }
                    } catch (Exception e) {
                        AMLog.debug("SiebelServerDataCollector : Error while parsing SiebelPhyMemCpuImportProduct.vbs output for Siebel Server Process with ResourceID : " + props.getProperty("resourceid") + ", output line :" + line + ". Error Message : " + e.getMessage());
                        e.printStackTrace();
                    }
                }
        } catch (Exception e) {
            e.printStackTrace();
        }

        log("SiebelServerDataCollector : WMI output for  ResourceID : " + props.getProperty("resourceid") + " is : " + output);
        toReturn.put("result", output);
        return toReturn;
    }

}
