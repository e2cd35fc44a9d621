/*
 * Builds a plain-text health-check report in the debug folder under a given logs directory.
 * generateSummaryReport first gathers data into fields: process ids, thresholds from a properties
 * file, process and system CPU and memory, 24 hours of stored host samples, SQL Server figures and
 * top processes. It then runs up to six check sections in a fixed order, and each appends a
 * numbered block through the one shared writer. Any section that finds a problem sets
 * isProblemExist. That flag and the start and end times form a header, which is prepended to the
 * file only after every section has been written.
 */
package com.calvodex.appmanager.diagnostics.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.util.AMServerPropertiesUtil;
import com.adventnet.appmanager.util.AppManagerStartUpUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.StartUtil;
import com.adventnet.appmanager.util.SupportZipUtil;
import com.calvodex.appmanager.diagnostics.conf.DiagnosticsConf;
import com.calvodex.appmanager.diagnostics.objects.DiagnosticsData;
import com.calvodex.appmanager.diagnostics.tools.DiagnosticAPM;
import com.calvodex.appmanager.diagnostics.tools.DiagnosticAPMServer;
import com.sun.management.OperatingSystemMXBean;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * One instance serves one report. rowCount, isProblemExist, topRequestUris and the sample lists
 * are filled during a run and never reset, so a second generateSummaryReport call on the same
 * object carries the numbering, slow requests and samples over.
 */
public class GenerateSupportSummaryFile {
    
    /**
     * Set only when the query returns a row. Its keys are SqlProcessCpuUtilization and
     * SqlServerCpuUtilization, both whole percentages. It stays null on PostgreSQL, on permission
     * denial or when there is no row.
     */
    private HashMap<String, Integer> mssqlCpuDet = null;
    /**
     * Holds the keys MemoryUsedBySqlServer and MemoryUsedBySqlServer_GB. When the second query
     * returns a value it also holds MemoryUsedBySqlProcess and MemoryUsedBySqlProcess_GB. All
     * values are already formatted to at most two decimals.
     */
    private HashMap<String, String> mssqlMemoryDet = null;
    /**
     * Current system memory percentage from the diagnostic command, rounded to two decimals. It
     * stays 0.0 if the command gives nothing, so the current-usage test of the memory section
     * cannot fire with a positive threshold.
     */
    private double sysMemUsage = 0.0;
    private double sysCpuUsage = 0.0;
    /**
     * One entry per stored host sample in the last 24 hours. The sections count how many samples
     * exceed the threshold rather than averaging them.
     */
    private List<Double> sysMemUsageDataList = new ArrayList();
    private List<Double> sysCpuUsageDataList = new ArrayList();
    /**
     * Percentages parsed from the process-detail command output. Outside Windows the CPU values
     * are later divided by the processor count.
     */
    private double javaProcessMemory = 0.0;
    private double javaProcessCpu = 0.0;
    private double postgresProcessMemory = 0.0;
    private double postgresProcessCpu = 0.0;
    /**
     * The constructor always overwrites this; false selects the SQL Server queries and the SQL
     * Server section.
     */
    private boolean isPgsqlDB = true;
    /**
     * Uses US symbols so the formatted text always has a dot decimal separator and can be parsed
     * back with Double.parseDouble.
     */
    private DecimalFormat twoDForm = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
    private boolean isMssqlRunningOnSameMachine = false;
    /**
     * Set false by checkResourceDetails. resourceMessage then replaces the process-consumption
     * advice in the memory and CPU sections.
     */
    private boolean isResourceAvailable = true;
    private String resourceMessage = "";
    /**
     * Opened by generateSummaryReport and shared by every section method; it is open only while
     * the sections run.
     */
    private FileWriter writer = null;
    private String logsDirectory = "";
    /**
     * Raw lines from getTopNProcess with fields separated by "#:#". At most one line per list
     * leads to advice.
     */
    Vector<String> topNCpuProcess = new Vector();
    Vector<String> topNMemProcess = new Vector();
    
    /**
     * Defaults that initializeThreshold can override. The percentages are compared with strict
     * greater-than.
     */
    private int cpuThreshold = 80;
    private int memoryThreshold = 80;
    /**
     * The memory and CPU sections fail on history when at least this many samples exceed their
     * threshold. The request slowness section instead needs strictly more than this many slow
     * requests.
     */
    private int countThreshold = 20;
    private int slownessThreholdSec = 30;
    private int executionTimeThreshold = 20;
    /**
     * Compared with the Size value in dbMemoryDetails using greater-or-equal.
     */
    private int tableSizeThreshold = 1024;//MB
    /**
     * True once the current time passes Constants.getDcStartTime(). Until then both monitor-based
     * sections report NOT TESTED.
     */
    private boolean isDccheckTimeValid = false;
    /**
     * Kept as strings because they are passed unchanged to the polling diagnostics.
     */
    private String loadThreshold = "30";
    private String pollingStopsThreshold = "30";
    private int processMemoryThreshold = 40;
    private int processCpuThreshold = 40;
    private long startedTime = 0;
    private long completionTime = 0;
    /**
     * Decides the Results line of the header; any section that writes a problem sets it.
     */
    private boolean isProblemExist = false;
    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
    private String javaProcessId = null;
    private String postgresProcessId = null;
    /**
     * Section number, incremented as each section writes its title, so sections are numbered in
     * the order generateSummaryReport calls them. The SQL Server section takes a number only when
     * it runs.
     */
    private int rowCount = 1;
    private boolean isWindows = false;
    private boolean isMssqlPermissionEnabled = true;
    public static final int CRITICAL = 1;
    private HashMap<String, String> dbMemoryDetails = null;
    /**
     * At most ten slow requests, filled by getNumberOfURIs and listed by slownessAnalysis.
     */
    private List<String> topRequestUris = new ArrayList();
    /**
     * Command lines that contain this path are treated as the product's own processes and are not
     * named as the cause.
     */
    private static final String APM_HOME = System.getProperty("webnms.rootdir", ".");

    /**
     * Any am.dbserver.type other than pgsql, compared case-insensitively, sends the run down the
     * SQL Server path. slownessAnalysis later reads dbMemoryDetails through its Size key, in MB,
     * and its TableName key.
     */
    public GenerateSupportSummaryFile(String logsDir, HashMap<String, String> dbMemoryDetails) {
        isPgsqlDB = System.getProperty("am.dbserver.type").equalsIgnoreCase("pgsql");
        logsDirectory = logsDir;
        this.dbMemoryDetails = dbMemoryDetails;
    }
    
    /**
     * Reads overrides from conf/Startup.properties, one level above webnms.rootdir, and each key
     * that is present replaces its default. All keys are read before any parsing, and the parses
     * run in order. A malformed number therefore stops at that key, and every later key keeps its
     * default. A missing file leaves all defaults.
     */
    private void initializeThreshold() {
        try {
            Properties startupProp = new Properties();
            try (FileReader startupReader = new FileReader(System.getProperty("webnms.rootdir") + File.separator + ".." + File.separator + "conf" + File.separator + "Startup.properties")) {
                startupProp.load(startupReader);
            }
            String countThreshold = startupProp.getProperty("HIGH_SPIKE_THRESHOLD_COUNT");
            String slownessThreshold = startupProp.getProperty("REQUEST_EXECUTION_TIME_THRESHOLD_IN_SEC");
            String executionTimeThreshold = startupProp.getProperty("QUERY_EXECUTION_TIME_THRESHOLD_IN_SEC");
            String loadThreshold = startupProp.getProperty("MONITOR_LOAD_PERCENTAGE_THRESHOLD");
            String pollingStopsThreshold = startupProp.getProperty("MONITOR_POLLING_STOPS_PERCENTAGE_THRESHOLD");
            String processMemoryThreshold = startupProp.getProperty("PROCESS_MEMORY_THRESHOLD_PERCENTAGE");
            String processCpuThreshold = startupProp.getProperty("PROCESS_CPU_THRESHOLD_PERCENTAGE");
            String tableSizeThreshold = startupProp.getProperty("TABLE_MAX_SIZE_THRESHOLD_IN_GB");
            String cpuThreshold = startupProp.getProperty("CPU_THRESHOLD_PERCENTAGE");
            String memoryThreshold = startupProp.getProperty("MEMORY_THRESHOLD_PERCENTAGE");
            if (countThreshold != null) {
                this.countThreshold = Integer.parseInt(countThreshold);
            }
            if (slownessThreshold != null) {
                slownessThreholdSec = Integer.parseInt(slownessThreshold);
            }
            if (executionTimeThreshold != null) {
                this.executionTimeThreshold = Integer.parseInt(executionTimeThreshold);
            }
            if (loadThreshold != null) {
                this.loadThreshold = loadThreshold;
            }
            if (pollingStopsThreshold != null) {
                this.pollingStopsThreshold = pollingStopsThreshold;
            }
            if (processMemoryThreshold != null) {
                this.processMemoryThreshold = Integer.parseInt(processMemoryThreshold);
            }
            if (processCpuThreshold != null) {
                this.processCpuThreshold = Integer.parseInt(processCpuThreshold);
            }
            if (tableSizeThreshold != null) {
                // Converts the property from gigabytes to megabytes so it compares directly with
                // the Size value from dbMemoryDetails; for example, 3 becomes 3072.
                this.tableSizeThreshold = Integer.parseInt(tableSizeThreshold) * 1024;
            }
            if(cpuThreshold != null) {
                this.cpuThreshold = Integer.parseInt(cpuThreshold);
            }
            if(memoryThreshold != null) {
                this.memoryThreshold = Integer.parseInt(memoryThreshold);
            }
            StartUtil.printStr(" initializeThreshold cpuThreshold "+this.cpuThreshold + " memory threshold " + this.memoryThreshold+
                    " countThreshold " + this.countThreshold + 
                    " slownessThreshold " + this.slownessThreholdSec + 
                    " ExecutionTime Threshold " + this.executionTimeThreshold + 
                    " loadThreshold " + this.loadThreshold + 
                    " polling stops threshold " + this.pollingStopsThreshold + 
                    " processMemoryThreshold " + this.processMemoryThreshold + 
                    " process cpu threshold " + this.processCpuThreshold + 
                    " table size threshold " + this.tableSizeThreshold + 
                     " Cpu Threshold " + this.cpuThreshold+" memory thershold "+this.memoryThreshold);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void generateSummaryReport() {
        // The report name comes from SupportZipUtil.getFileName with a Summary_ prefix and sits in
        // the debug subfolder. FileWriter does not create folders, so the debug folder must
        // already exist.
        String fileName = logsDirectory + File.separator
                + "debug" + File.separator + SupportZipUtil.getFileName("Summary_") + ".txt";
        try {
            startedTime = System.currentTimeMillis();
            writer = new FileWriter(fileName);
            // Data gathering must finish before any section writes, because the sections only read
            // the fields it fills.
            initialize();
            // The call order sets the section numbering. mssqlCpuHealthCheck writes nothing on
            // PostgreSQL, so the later sections shift down by one there.
            systemMemoryHealthCheck();
            systemCpuCheck();
            monitoringLoadCheck();
            mssqlCpuHealthCheck();
            slownessAnalysis();
            monitorErrorsCheck();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The completion time and the header come after the writer is closed, because the header
        // must reflect isProblemExist from every section. updateSummaryFile then rewrites the file
        // with the header first.
        completionTime = System.currentTimeMillis();
        updateSummaryFile(fileName);
    }
    
    /**
     * Order matters here. initializeProcessIds sets isWindows and the process ids that
     * findMemAndCpuUtilizationOfJava needs, and the two SQL Server queries set
     * isMssqlPermissionEnabled before mssqlCpuHealthCheck reads it. Each step catches its own
     * exceptions, so one failing source leaves its fields at their defaults while the rest still
     * run.
     */
    private void initialize() {
        initializeProcessIds();
        initializeThreshold();
        findMemAndCpuUtilizationOfJava();
        getMssqlCpuUtilization();
        getMssqlMemoryUtilization();
        initializeSystemUtilization();
        checkMssqlRunningOnSameMachine();
        checkResourceDetails();
        findCpuUsage();
        findMemUsage();
        findTopProcessOfCpuAndMem();
    }
    
    private void initializeProcessIds() {
        try {
            // Either capitalisation counts as Windows. The flag also chooses the port-listing
            // pattern and whether CPU is divided by the core count.
            isWindows = System.getProperty("os.name").startsWith("Windows") || System.getProperty("os.name").startsWith("windows");
            // The Java process id comes only from this system property; when it is absent, the
            // Java process figures stay 0.
            String apmProcessId = System.getProperty("ApmProcessId");
            if (apmProcessId != null) {
                javaProcessId = apmProcessId;
            }
            if (isPgsqlDB) {
                int portNo = Integer.parseInt(AMServerPropertiesUtil.getAMServerProps().getProperty("am.db.port"));
                String[] result = AppManagerStartUpUtil.getProcessDetails("postgres", portNo, Constants.getAppHostName(), isWindows);
                Pattern pattern = null;
                if (isWindows) {
                    pattern = Pattern.compile("(TCP|UDP).+\\s([0-9]+)");
                } else {
                    pattern = Pattern.compile("(\\s)([0-9]+)\\/postgres");
                }
                Matcher matcher = pattern.matcher(result[0]);
                if (matcher.find()) {
                    postgresProcessId = matcher.group(2);
                }
            }
            StartUtil.printStr(" GenerateSupportSummaryFile :: Java Process Id -" + javaProcessId + " Postgres Process Id -" + postgresProcessId);
            // Both monitor-based sections stay NOT TESTED until the current time is past this
            // start time.
            long dcchecktime = Constants.getDcStartTime();
            long currenttime = System.currentTimeMillis();
            if (currenttime > dcchecktime) {
                isDccheckTimeValid = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    
    /**
     * Runs the process-detail command once per known process id and reads only the last output
     * line. The first field is taken as CPU percent and the second as memory percent, so "12.5
     * 3.2" gives CPU 12.5 and memory 3.2.
     */
    private void findMemAndCpuUtilizationOfJava() {
        try {
            if (javaProcessId != null) {
                DiagnosticAPMServer diag = new DiagnosticAPMServer(new DiagnosticsConf(new Properties()));
                List<String> command = diag.getCommand("self", "processDetail");
                command.add(javaProcessId);
                Vector<String> result = diag.executeCommand("DIAG-SERVER-JAVA", command, 300);
                if (result != null && result.size() > 0) {
                    String[] resultData = result.get(result.size() - 1).split("\\s+");
                    javaProcessCpu = Double.parseDouble(resultData[0]);
                    javaProcessMemory = Double.parseDouble(resultData[1]);
                }
            }
            if (postgresProcessId != null) {
                DiagnosticAPMServer diag = new DiagnosticAPMServer(new DiagnosticsConf(new Properties()));
                List<String> command = diag.getCommand("self", "processDetail");
                command.add(postgresProcessId);
                Vector<String> result = diag.executeCommand("DIAG-SERVER-POSTGRES", command, 300);
                if (result != null && result.size() > 0) {
                    String[] resultData = result.get(result.size() - 1).split("\\s+");
                    postgresProcessCpu = Double.parseDouble(resultData[0]);
                    postgresProcessMemory = Double.parseDouble(resultData[1]);
                }
            }
            // Outside Windows the CPU figure is divided by the processor count, so 240 on 8
            // processors becomes 30. Only positive values are divided, so the 0 left by a missing
            // id stays 0.
            if (!isWindows) {
                OperatingSystemMXBean os = (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
                int availProcessor = os.getAvailableProcessors();
                if (javaProcessCpu > 0) {
                    javaProcessCpu = javaProcessCpu / availProcessor;
                }
                if (postgresProcessCpu > 0) {
                    postgresProcessCpu = postgresProcessCpu / availProcessor;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    
    /**
     * Reads the newest scheduler-monitor record from the SQL Server ring buffer. The query returns
     * the SQL Server process CPU and the remainder 100 minus idle minus process. The stored server
     * figure adds the process back, so it equals 100 minus idle; for example, idle 30 and process
     * 50 give other 20 and server 70.
     */
    private void getMssqlCpuUtilization() {
        try {
            HashMap<String, Integer> toRet = new HashMap<>();
            if (isPgsqlDB) {
                return;
            }
            String qry = "select top 1 SQLProcessUtilization AS [SQL Server Process CPU Utilization],100 - SystemIdle - SQLProcessUtilization as [Other Process CPU Utilization] from (select record.value('(./Record/@id)[1]', 'int') as record_id,record.value('(./Record/SchedulerMonitorEvent/SystemHealth/SystemIdle)[1]', 'int') as [SystemIdle],record.value('(./Record/SchedulerMonitorEvent/SystemHealth/ProcessUtilization)[1]','int') as [SQLProcessUtilization], [timestamp] from (select [timestamp], CONVERT(xml, record) as [record] from sys.dm_os_ring_buffers where ring_buffer_type = N'RING_BUFFER_SCHEDULER_MONITOR' and record like '%<SystemHealth>%') as x ) as y order by record_id DESC;";
            ResultSet rs = null;
            PreparedStatement ps = null;
            try {
                ps = AMConnectionPool.getPreparedStatement(qry);
                rs = AMConnectionPool.executeQuery(ps);
                while (rs.next()) {
                    Integer sqlProcessCpuUtilization = rs.getInt(1);
                    Integer otherProcessCpuUtilization = rs.getInt(2);
                    toRet.put("SqlProcessCpuUtilization", sqlProcessCpuUtilization);
                    toRet.put("SqlServerCpuUtilization", otherProcessCpuUtilization + sqlProcessCpuUtilization);
                }
            } catch (Exception e) {
                // A permission-denied error turns the SQL Server section into NOT TESTED and
                // returns before mssqlCpuDet is set; the finally block still closes the statement.
                // Other errors are printed and the map stays unset.
                if (e.getMessage().indexOf("VIEW SERVER STATE permission was denied") != -1) {
                    isMssqlPermissionEnabled = false;
                    return;
                }
                e.printStackTrace();
            } finally {
                AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
            }
            if (!toRet.isEmpty()) {
                mssqlCpuDet = toRet;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Runs two SQL Server queries: server-wide physical memory first, then memory committed by the
     * SQL Server process. For example, total 16384 MB and available 4096 MB give 75 percent used
     * and (16384 − 4096) / 1024 = 12 GB. A committed value of 8192 MB then gives 50 percent and 8
     * GB for the process.
     */
    public void getMssqlMemoryUtilization() {
        HashMap<String, String> toRet = new HashMap<>();
        try {
            if (!isPgsqlDB) {
                DecimalFormat dft = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
                StringBuilder sb = new StringBuilder();
                sb.append("select total_physical_memory_kb/1024 AS total_physical_memory_mb,available_physical_memory_kb/1024 as available_memory_mb,")
                        .append(" 100 - (100 * CAST(available_physical_memory_kb AS DECIMAL(18,3))/CAST(total_physical_memory_kb AS DECIMAL(18,3))) ")
                        .append(" AS 'Percentage_Used'").append("from sys.dm_os_sys_memory;");
                String qry = sb.toString();
                String physicalMemory = new String();
                String percentage = new String();
                Float availableMemory = null;
                ResultSet rs = null;
                PreparedStatement ps = null;
                try {
                    ps = AMConnectionPool.getPreparedStatement(qry);
                    rs = AMConnectionPool.executeQuery(ps);
                    while (rs.next()) {
                        physicalMemory = rs.getString(1);
                        availableMemory = rs.getFloat(2);
                        percentage = dft.format(rs.getFloat(3));
                    }
                } catch (Exception e) {
                    if (e.getMessage().indexOf("VIEW SERVER STATE permission was denied") != -1) {
                        isMssqlPermissionEnabled = false;
                        return;
                    }
                    e.printStackTrace();
                } finally {
                    AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
                }
                // If the first query returns no row, physicalMemory stays empty, nothing is stored
                // and mssqlMemoryDet stays null.
                if (physicalMemory.equalsIgnoreCase("")) {
                    return;
                }
                Float totalPhysicalMemory = Float.parseFloat(physicalMemory);
                toRet.put("MemoryUsedBySqlServer", percentage);
                toRet.put("MemoryUsedBySqlServer_GB", dft.format((totalPhysicalMemory - availableMemory) / 1024));
                qry = "select (virtual_address_space_committed_kb/1024 )Total_Memory_UsedBySQLServer_MB from sys.dm_os_process_memory";
                physicalMemory = DBUtil.getDataAsString(qry);
                // If the process query yields an empty string, only the two server-wide keys are
                // stored.
                if (physicalMemory.equalsIgnoreCase("")) {
                    if (!toRet.isEmpty()) {
                        mssqlMemoryDet = toRet;
                    }
                    return;
                }
                Float memoryUsedBySqlProcess = Float.parseFloat(physicalMemory);
                // The process share is computed against total physical memory from the first
                // query, not against committed memory.
                toRet.put("MemoryUsedBySqlProcess", dft.format((memoryUsedBySqlProcess / totalPhysicalMemory) * 100));
                toRet.put("MemoryUsedBySqlProcess_GB", dft.format((memoryUsedBySqlProcess / 1024)));
                if (!toRet.isEmpty()) {
                    mssqlMemoryDet = toRet;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void checkMssqlRunningOnSameMachine() {
        if (!isPgsqlDB) {
            try {
                String query = "SELECT @@SERVERNAME;";
                String hostName_mssql = DBUtil.getDataAsString(query);
                String hostName_local = InetAddress.getLocalHost().getHostName();
                if (hostName_local.equalsIgnoreCase(hostName_mssql)) {
                    isMssqlRunningOnSameMachine = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Loads the stored CPU and memory samples of the host whose resource id is in global config
     * am.diagnostics.localhost. A null, empty or -1 id returns early, the lists stay empty, and
     * only current usage can then fail the memory and CPU sections.
     */
    private void initializeSystemUtilization() {
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            String resId = DBUtil.getGlobalConfigValue("am.diagnostics.localhost");
            if (resId == null || resId.equals("") || resId.equals("-1")) {
                return;
            }
            long startTime = 0;
            long endTime = 0;
            // getTimePeriod always fills both keys, so the window is the last 24 hours ending now.
            HashMap<String, Long> period = getTimePeriod();
            if (!period.isEmpty()) {
                startTime = period.get("startTime");
                endTime = period.get("endTime");
            }
            String query = "select CPUUTIL, PHYMEMUTIL from HostCpuMemDataCollected where RESOURCEID = ?  and COLLECTIONTIME >= ?  and COLLECTIONTIME <= ? order by COLLECTIONTIME Asc ";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, Long.parseLong(resId));
            ps.setLong(2, startTime);
            ps.setLong(3, endTime);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                String cpuUsage = rs.getString(1);
                String memUsage = rs.getString(2);
                // A null column skips only that value, so the two lists can differ in length.
                if (cpuUsage != null) {
                    sysCpuUsageDataList.add(Double.parseDouble(cpuUsage));
                }
                if (memUsage != null) {
                    sysMemUsageDataList.add(Double.parseDouble(memUsage));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }
    /**
     * For example, at now = 1,000,000,000 ms the start is 1,000,000,000 − 86,400,000 =
     * 913,600,000.
     */
    private HashMap<String, Long> getTimePeriod() {
        HashMap<String, Long> toRet = new HashMap<>();
        try {
            long startTime = 0;
            long endTime = 0;
            long curTime = System.currentTimeMillis();
            endTime = curTime;
            startTime = curTime - TimeUnit.HOURS.toMillis(24);
            toRet.put("endTime", endTime);
            toRet.put("startTime", startTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return toRet;
    }
    
    /**
     * Runs the resource diagnostic. When the first result's state is 1, its message is stored and
     * later shown in place of the process-consumption advice.
     */
    private void checkResourceDetails() {
        try {
            DiagnosticsConf diaConf = SelfDiagnosticUtil.getDiagConfObject("RESOURCE INFO");
            Vector<DiagnosticsData> diagnosticData = new DiagnosticAPMServer(diaConf).checkReqResources("RESOURCE INFO", "NUMERIC", "30", 1);
            if (!diagnosticData.isEmpty() && diagnosticData.get(0).getState() == 1) {
                isResourceAvailable = false;
                resourceMessage = diagnosticData.get(0).getMessage();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Counts slow requests in the access logs of the tomcat folder under logsDirectory. It reads
     * only files whose names start with localhost_access_log, that are under 20 MB (20,971,520
     * bytes) and that were modified within the given days. The days argument is reused to hold the
     * cutoff, so 1 becomes now minus 86,400,000 ms. On any exception it returns the count reached
     * so far, which is 0 when the folder cannot be listed.
     */
    private Integer getNumberOfURIs(Long days, int threshold) {
        int count = 0;
        FileReader fr = null;
        BufferedReader br = null;
        try {
            File fl = new File(logsDirectory + File.separator + "tomcat");
            days = System.currentTimeMillis() - (((days * 24) * 60) * 60 * 1000);
            for (File f : fl.listFiles()) {
                if (f.getName().startsWith("localhost_access_log") && (f.length() < 1024 * 1024 * 20) && (f.lastModified() > days)) {
                    fr = new FileReader(f);
                    br = new BufferedReader(fr);
                    String line;
                    while ((line = br.readLine()) != null) {
                        // Fields are split on single spaces. A line with fewer than nine fields
                        // ends reading of the whole file, not just that line.
                        String[] data = line.split(" ");
                        if (data.length < 9) {
                            break;
                        }
                        // second-to-last field holds the response time as "key:value"
                        String responseTimeData = data[data.length - 2];
                        if (responseTimeData != null && !responseTimeData.isEmpty()) {
                            StartUtil.printStr(" localhost access responseTimeData "+responseTimeData);
                            // The text after the first colon is compared with the threshold as it
                            // is, so "time:45.2" against 30 counts as slow. A token with no colon
                            // throws and stops the whole scan.
                            Float val = Float.parseFloat(responseTimeData.split(":")[1]);
                            if (val > threshold) {
                                count++;
                                // Only the first ten slow requests are kept, each as the field
                                // seven from the end followed by the timing token. count keeps
                                // rising past ten.
                                if (topRequestUris.size() < 10) {
                                    topRequestUris.add(data[data.length - 7] + " " + responseTimeData);
                                }
                            }
                        }
                    }
                    // The reader fields are cleared after a normal close so that the finally block
                    // does not close them again.
                    br.close();
                    br = null;
                    fr = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fr != null) {
                    fr.close();
                }
                if (br != null) {
                    br.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return count;
    }
    
    /**
     * First section. It fails when current usage exceeds memoryThreshold or when at least
     * countThreshold stored samples do. With the defaults of 80 and 20, current usage of 70 and 25
     * samples above 80 fail on history and take the second message.
     */
    private void systemMemoryHealthCheck() {
        try {
            writer.write("\n" + rowCount++ + ". SYSTEM MEMORY HEALTH CHECK : ");
            // The two process percentages are summed and rounded to a whole number; for example,
            // 12.4 + 3.3 gives 16.0.
            double appManagerMemory = Math.round(javaProcessMemory + postgresProcessMemory);
            List<Double> highCountList = sysMemUsageDataList.stream().filter(num -> num > memoryThreshold).collect(Collectors.toList());
            if (sysMemUsage > memoryThreshold || highCountList.size() >= countThreshold) {
                isProblemExist = true;
                if (sysMemUsage > memoryThreshold) {
                    writer.write("\n\nProblem : \n\nCurrent System Memory usage is " + sysMemUsage + "% which is higher. This will affect the Applications Manager monitoring.\n");
                } else {
                    writer.write("\n\nProblem : \n\nSystem Memory Usage was more than " + memoryThreshold + "% for " + countThreshold + " polls in the last 24 hours. This will affect Applications Manager performance.\n");
                }
                writer.write("\nRecommended Solution(s) : \n");
                // Process-level advice is added only when either process alone exceeds
                // processMemoryThreshold. A message from checkResourceDetails takes its place when
                // one was stored.
                if (javaProcessMemory > processMemoryThreshold || postgresProcessMemory > processMemoryThreshold) {
                    if (!isResourceAvailable) {
                        writer.write("\n\t\t#" + resourceMessage + "\n");		
                    } else {
                        writer.write("\n\t\t# Applications Manager services is consuming " + appManagerMemory + "% of memory. Please contact support.\n");
                    }
                }
                if (sysMemUsage > memoryThreshold) {
                    if (topNMemProcess != null && !topNMemProcess.isEmpty()) {
                        // Only the first usable line produces advice, because both branches break.
                        // Windows script-host banner lines are skipped. After splitting on "#:#",
                        // field 0 is the fallback name, field 1 the usage and field 3 the command.
                        // A line that fails to parse ends the loop with no advice.
                        for (String line : topNMemProcess) {
                            try {
                                if(isWindows && (line.startsWith("Microsoft (R) Windows Script") || line.startsWith("Copyright (C) Microsoft"))) {
                                    continue;
                                }
                                String[] data = line.split("#:#");
                                String subProcess = data[0].trim();
                                String usage = data[1].trim();
                                String process = data[3].trim();
                                if (process == null || process.length() < 1) {
                                    process = subProcess;
                                }
                                // A command containing APM_HOME belongs to the product itself, so
                                // generic advice is written instead of naming it.
                                if (!process.contains(APM_HOME)) {
                                    writer.write("\n\t\t# " + process.trim() + " is consuming " + usage.trim() + "% of the Memory. Please stop the process to improve the system performance.\n");
                                    break;
                                } else {
                                    writer.write("\n\t\t# Please stop unwanted process to improve the performance.\n");
                                    break;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                break;
                            }
                        }
                    } else {
                        writer.write("\n\t\t# Please stop unwanted process to improve the performance.\n");
                    }
                } else if (highCountList.size() >= countThreshold) {
                    writer.write("\n\t\t# Please stop unwanted process to improve the performance.\n");
                }
            } else {
                writer.write(" PASSED\n");
                writer.write("\nNo issues found.\n");
            }
            // Written whether the section passed or failed.
            writer.write("\n\n Applications Manager Memory Utilization : " + appManagerMemory + "%");
            writer.write("\n************************************************************************************************************************************\n");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Same shape as the memory section, but uses cpuThreshold, processCpuThreshold and the CPU
     * samples. When it fails, it also adds the note about SQL Server on the same machine.
     */
    private void systemCpuCheck() {
        try {
            writer.write("\n" + rowCount++ + ". SYSTEM CPU CHECK : ");
            double appManagerCpu = Math.round(javaProcessCpu + postgresProcessCpu);
            List<Double> highCountList = sysCpuUsageDataList.stream().filter(num -> num > cpuThreshold).collect(Collectors.toList());
            if (sysCpuUsage > cpuThreshold || highCountList.size() >= countThreshold) {
                isProblemExist = true;
                if (sysCpuUsage > cpuThreshold) {
                    writer.write("\n\nProblem : \n\nCurrent System CPU usage is " + sysCpuUsage + "% which is higher. This will affect the Applications Manager monitoring.\n");
                } else {
                    writer.write("\n\nProblem : \n\nSystem CPU Usage was more than " + cpuThreshold + "% for " + countThreshold + " polls in the last 24 hours. This will affect Applications Manager performance.\n");
                }
                writer.write("\nRecommended Solution(s) : \n");
                if (javaProcessCpu > processCpuThreshold || postgresProcessCpu > processCpuThreshold) {
                    if (!isResourceAvailable) {
                        writer.write("\n\t\t#" + resourceMessage + "\n");
                    } else {
                        writer.write("\n\t\t# Applications Manager services is consuming " + appManagerCpu + "% of CPU utilization. Please contact support.\n");
                    }
                }
                if (sysCpuUsage > cpuThreshold) {
                    if (topNCpuProcess != null && !topNCpuProcess.isEmpty()) {
                        for (String line : topNCpuProcess) {
                            try {
                                if(isWindows && (line.startsWith("Microsoft (R) Windows Script") || line.startsWith("Copyright (C) Microsoft"))) {
                                    continue;
                                }
                                String[] data = line.split("#:#");
                                String subProcess = data[0].trim();
                                String usage = data[1].trim();
                                // CPU lines carry the command in field 2. A name of one character
                                // or less falls back to field 0.
                                String process = data[2].trim();
                                if (process == null || process.length() <= 1) {
                                    process = subProcess;
                                }
                                if (!process.contains(APM_HOME)) {
                                    writer.write("\n\t\t# " + process.trim() + " process is consuming " + usage.trim() + "% of the CPU. Please stop the process to improve the system performance.\n");
                                    break;
                                } else {
                                    writer.write("\n\t\t# Please stop unwanted process to improve the performance.\n");
                                    break;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                break;
                            }
                        }
                    } else {
                        writer.write("\n\t\t# Please stop unwanted process to improve the performance.\n");
                    }
                } else if (highCountList.size() >= countThreshold) {
                    writer.write("\n\t\t# Please stop unwanted process to improve the performance.\n");
                }
                // Added for either cause of failure, current usage or history.
                if (isMssqlRunningOnSameMachine) {
                    writer.write("\n\t\t# MS SQL Service and Applications Manager are running in the same server. Please move the MS SQL service or Applications Manager to a separate server.\n");
                }
            } else {
                writer.write(" PASSED\n");
                writer.write("\nNo issues found.\n");
            }
            writer.write("\n\n Applications Manager CPU Utilization : " + appManagerCpu + "%");
            writer.write("\n************************************************************************************************************************************\n");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Section 3. Before the data-collection start time it reports NOT TESTED. After that it asks
     * the polling-delay diagnostic using loadThreshold, and fails when the first result's state is
     * 1, writing that result's description.
     */
    private void monitoringLoadCheck() {
        try {
            writer.write("\n" + rowCount++ + ". MONITORING LOAD CHECK : ");
            if (!isDccheckTimeValid) {
                writer.write(" NOT TESTED\n");
                writer.write("\n\t\t# Monitor load check will happen 1 hr after the build has started.\n");
            } else {
                DiagnosticsConf diaConf = SelfDiagnosticUtil.getDiagConfObject("POLLING DELAY");
                Vector<DiagnosticsData> diagnosticData = new DiagnosticAPM(diaConf).getPollingDelayPercentage(null, "POLLING DELAY", "NUMERIC", loadThreshold, 1, false);
                if (!diagnosticData.isEmpty() && diagnosticData.get(0).getState() == 1) {
                    isProblemExist = true;
                    writer.write("\nProblem(s) :\n");
                    writer.write("\nPolling delay found for the following monitors. Please check.");
                    writer.write("\n" + diagnosticData.get(0).getDescription());
                } else {
                    writer.write(" PASSED\n");
                    writer.write("\nNo issues found.\n");
                }
            }
            writer.write("\n************************************************************************************************************************************\n");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Runs only for SQL Server, and only then takes a section number. isTested is copied from the
     * permission flag before any value is read. Messages are buffered in dataToWrite so that the
     * PASSED or Problem(s) status follows the title, ahead of the details.
     */
    private void mssqlCpuHealthCheck() {
        StringBuilder dataToWrite = new StringBuilder();
        try {
            boolean isThresholdViolation = false;
            boolean isTested = isMssqlPermissionEnabled;
            if (!isPgsqlDB) {
                try {
                    writer.write("\n " + (rowCount++) + ".MSSQL HEALTH CHECK : ");
                    if (isMssqlPermissionEnabled) {
                        // Server CPU is the 100-minus-idle figure from getMssqlCpuUtilization, and
                        // process CPU is the SQL Server share. Both are compared with
                        // cpuThreshold; process 50 and server 90 at threshold 80 add only the
                        // server message.
                        Float sqlServerCPU = Float.valueOf(mssqlCpuDet.get("SqlServerCpuUtilization").toString());
                        Float sqlProcessCPU = Float.valueOf(mssqlCpuDet.get("SqlProcessCpuUtilization").toString());
                        if (sqlProcessCPU > cpuThreshold) {
                            isThresholdViolation = true;
                            dataToWrite.append("\n\t\t# The MS SQL Process CPU Usage is ").append(sqlProcessCPU).append("% which is high. Please restart the MS SQL Service.\n");
                        }
                        if (sqlServerCPU > cpuThreshold) {
                            isThresholdViolation = true;
                            dataToWrite.append("\n\t\t# The MS SQL Server CPU Usage is  ").append(sqlServerCPU).append(" % which is high. Please stop the unwanted process running in the server.\n");
                        }
                        // These are the formatted percentages from getMssqlMemoryUtilization,
                        // parsed back and compared with memoryThreshold.
                        Float memoryProcessUsage = Float.valueOf(mssqlMemoryDet.get("MemoryUsedBySqlProcess").toString());
                        Float memoryServerUsage = Float.valueOf(mssqlMemoryDet.get("MemoryUsedBySqlServer").toString());
                        if (memoryProcessUsage > memoryThreshold) {
                            isThresholdViolation = true;
                            dataToWrite.append("\n\t\t# MS SQL Server process Memory Usage is ").append(memoryProcessUsage).append("% which is high. Please restart the MS SQL service to resolve this.\n");
                        }
                        if (memoryServerUsage > memoryThreshold) {
                            isThresholdViolation = true;
                            dataToWrite.append("\n\t\t# MS SQL Server Memory Usage is ").append(memoryServerUsage).append("% which is high. Please stop the unwanted processes in the MS SQL Server\n");
                        }
                    } else {
                        writer.write(" NOT TESTED\n");
                        writer.write("\n\t\t#The MS SQL User does not have the 'VIEW SERVER STATE' permission.\n");
                    }
                } catch (Exception e) {
                    isTested = false;
                    e.printStackTrace();
                }
                // When the VIEW SERVER STATE permission is missing, the section is already marked
                // NOT TESTED and nothing more is written. Values that could not be read without a
                // violation mark the section NOT TESTED.
                if (!isThresholdViolation && isTested) {
                    writer.write(" PASSED\n");
                    writer.write("\nNo issues found.\n");
                } else if (isThresholdViolation) {
                    writer.write("\n\nProblem(s) :\n");
                    writer.write(dataToWrite.toString());
                    isProblemExist = true;
                } else if (isMssqlPermissionEnabled) {
                    writer.write(" NOT TESTED\n");
                }
                writer.write("\n************************************************************************************************************************************\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Counts requests slower than slownessThreholdSec in the last day of access logs. The section
     * fails, listing up to ten of those requests, when strictly more than countThreshold are
     * found.
     */
    private void slownessAnalysis() {
        try {
            writer.write("\n " + (rowCount++) + ".DATA PERFORMANCE ANALYSIS : ");
            boolean isThresholdViolation = false;
            int solutions = 0;
            StringBuilder dataToWrite = new StringBuilder();
            try {
                int count = getNumberOfURIs(1L, slownessThreholdSec);
                if (count > countThreshold) {
                    writer.write("\n\nProblem(s) :\n");
                    writer.write("\n\t\tThe following requests are taking more time( > " + slownessThreholdSec + " seconds) to process than normal.\n\n");
                    for (String reqName : topRequestUris) {
                        writer.write("\t\t\t#Request : " + reqName + ".\n");
                    }
                    // Times a small count query in whole seconds by integer division; 25,900 ms
                    // gives 25, which exceeds the default 20 and is reported. The section fails on
                    // the request count alone, whatever this timing shows.
                    String qry = "SELECT count(NAME) from AM_GLOBALCONFIG";
                    Long currentTime = System.currentTimeMillis();
                    DBUtil.getDataAsInt(qry);
                    Long endTime = System.currentTimeMillis();
                    isThresholdViolation = true;
                    Long queryExecutionTime = (endTime - currentTime) / 1000;
                    if (queryExecutionTime > executionTimeThreshold) {
                        writer.write("\n\t\tQuery Execution time is " + queryExecutionTime + " seconds. Problem exists in Database.\n");
                    }
                }
                if (isThresholdViolation) {
                    isProblemExist = true;
                    // The Size value is in MB and is compared with tableSizeThreshold. For
                    // example, 3072 against 2048 qualifies and prints as 3 GB.
                    if (!dbMemoryDetails.isEmpty()) {
                        Double size = Double.parseDouble(dbMemoryDetails.get("Size"));
                        String tableName = dbMemoryDetails.get("TableName");
                        StartUtil.printStr(" top size of tablename "+tableName+" size "+size+" threshold "+tableSizeThreshold);
                        if (size >= tableSizeThreshold) {
                            DecimalFormat df = new DecimalFormat("#.##");
                            size = (double) (size / 1024);
                            dataToWrite.append("\n\t\tThe following table is consuming more memory.\n");
                            dataToWrite.append("\n\t\t\t\t Table Name : " + tableName + " Size " + df.format(size) + " GB.\n");
                            solutions++;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A failure with no oversized table writes no extra text. PASSED appears only when no
            // violation was found.
            if (isThresholdViolation && solutions > 0) {
                writer.write(dataToWrite.toString());
            } else if (!isThresholdViolation) {
                writer.write(" PASSED\n");
                writer.write("\nNo issues found.\n");
            }
            writer.write("\n************************************************************************************************************************************\n");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Last section. It uses the same start-time gating as the load check, but asks the
     * polling-stops diagnostic using pollingStopsThreshold.
     */
    private void monitorErrorsCheck() {
        try {
            writer.write("\n " + (rowCount++) + ".MONITORING HEALTH CHECK : ");
            if (!isDccheckTimeValid) {
                writer.write(" NOT TESTED\n");
                writer.write("\n\t\t# Monitor Health check will happen 1 hr after the build has started.\n");
            } else {
                DiagnosticsConf diaConf = SelfDiagnosticUtil.getDiagConfObject("POLLING DELAY");
                Vector<DiagnosticsData> diagnosticData = new DiagnosticAPM(diaConf).getPollingStopsPercentage(null, "POLLING DELAY", "NUMERIC", pollingStopsThreshold, 1, false);
                boolean isViolated = false;
                if (!diagnosticData.isEmpty() && diagnosticData.get(0).getState() == 1) {
                    isViolated = true;
                    isProblemExist = true;
                    writer.write("\nProblem(s) :\n");
                    writer.write("\nPolling failed for the following monitors, Please check.");
                    writer.write("\n" + diagnosticData.get(0).getDescription());
                    // Thread tuning is attempted only when polling failed and current system CPU
                    // is below 60. A reading of 0 left by a failed CPU command also qualifies.
                    if (sysCpuUsage < 60) {
                        doThreadTuningInvocation();
                    }
                }
                if (!isViolated) {
                    writer.write(" PASSED\n");
                    writer.write("\nNo issues found.\n");
                }
            }
            writer.write("\n************************************************************************************************************************************\n");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Loads RepairFatalErrors by name, creates it through its no-argument constructor and calls
     * doThreadTuning with the number of monitors. Each returned entry is read as name:old:new, so
     * "Poller:10:15" reports an increase from 10 to 15 for Poller. Any failure is printed and
     * leaves the section text as already written.
     */
    private void doThreadTuningInvocation() {
        try {
            Class<?> summaryClass = Class.forName("com.adventnet.appmanager.server.framework.RepairFatalErrors");
            Object obj = summaryClass.newInstance();
            int totalMonitors = DBUtil.getNumberOfMonitors();
            Method method = summaryClass.getDeclaredMethod("doThreadTuning", int.class);
            List<String> threadDetail = (List<String>) method.invoke(obj, totalMonitors);
            if (threadDetail != null && !threadDetail.isEmpty()) {
                writer.write("\n\n Thread Tunning Process Started :");
                for (String threadInfo : threadDetail) {
                    String[] info = threadInfo.split(":");
                    String name = info[0];
                    String oldCount = info[1];
                    String newCount = info[2];
                    writer.write("\n\t\t#Increased the thread count from " + oldCount + " to " + newCount + " for " + name + ".\n");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the cpu diagnostic command and takes CpuUsageInPer from its output. Formatting and
     * parsing back rounds to two decimals, so 73.456 becomes 73.46. Empty output keeps 0.0.
     */
    private void findCpuUsage() {
        try {
            DiagnosticAPMServer diag = new DiagnosticAPMServer(new DiagnosticsConf(new Properties()));
            List<String> command = diag.getCommand("self", "cpu");
            Vector<String> result = diag.executeCommand("DIAG-SERVER-CPU", command, 300);
            if (result != null && result.size() > 0) {
                Object obj = diag.getOutput(result, "CpuUsageInPer", null, 2, true);
                if (obj != null) {
                    double usage = (Double) obj;
                    sysCpuUsage = Double.parseDouble(twoDForm.format(usage));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like findCpuUsage, but runs the memory command and reads MemoryUsageInPer.
     */
    private void findMemUsage() {
        try {
            DiagnosticAPMServer diag = new DiagnosticAPMServer(new DiagnosticsConf(new Properties()));
            List<String> command = diag.getCommand("self", "memory");
            Vector<String> result = diag.executeCommand("DIAG-SERVER-MEM", command, 300);
            if (result != null && result.size() > 0) {
                Object obj = diag.getOutput(result, "MemoryUsageInPer", null, 2, true);
                if (obj != null) {
                    double usage = (Double) obj;
                    sysMemUsage = Double.parseDouble(twoDForm.format(usage));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An exception keeps whichever vectors are already set, initially empty, and the sections then
     * give generic advice.
     */
    private void findTopProcessOfCpuAndMem() {
        try {
            DiagnosticAPMServer diag = new DiagnosticAPMServer(new DiagnosticsConf(new Properties()));
            topNCpuProcess = diag.getTopNProcess("cpu");
            topNMemProcess = diag.getTopNProcess("memory");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    // Prepends the summary header to the already written report.
    private void updateSummaryFile(String fileName) {
        // The header uses startedTime and completionTime from generateSummaryReport and
        // isProblemExist as left by the sections.
        String newData = "\n\t\t *************** APPLICATIONS MANAGER HEALTH CHECK SUMMARY ***************\n\n"
                + "Results : " + (isProblemExist ? "There are some issues found during the health check, please refer to the details below for more information.\n\n" : "Passed\n\n")
                + "Started Time : " + TIME_FORMAT.format(startedTime) + "\n\nCompletion Time : " + TIME_FORMAT.format(completionTime) + "\n\n************************************************************************************************************************************\n";
        // The whole file is read into memory first because FileWriter truncates it on opening. The
        // lines are then written back after the header, each ending with "\n".
        List<String> existingData = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new FileReader(fileName))) {
            String line;
            while ((line = reader.readLine()) != null) {
                existingData.add(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(new File(fileName)))) {
            writer.write(newData);
            for (String line : existingData) {
                writer.write(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
}
