/*
 * Supports the downstream utilization report. It loads a server-type custom field and
 * monitor-group display names from the database, and offers helpers that collect per-period
 * maximum and averaged values into nested maps. It then turns the finished per-group values into a
 * ReportData with headers, sub-headers and rows. prepareReportData hands that ReportData to the
 * Excel generator when the report type is excel. Row cells are keyed as column key plus underscore
 * plus period display name, matching the sub-header keys built from the same column keys.
 */
package com.adventnet.appmanager.reportbook.generation.datafetchers.downstream;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.reportbook.dto.ReportData;
import com.adventnet.appmanager.reportbook.dto.ReportHeader;
import com.adventnet.appmanager.reportbook.generation.datafetchers.attributesummary.dto.TimePeriodDTO;
import com.adventnet.appmanager.reportbook.model.ReportContext;
import com.adventnet.appmanager.server.reporting.Excel.ServerUtilizationReportGenerator;
import com.adventnet.appmanager.util.FormatUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class DownstreamReportUtil {

    public static final String SERVER_TYPE = "ServerType";
    public static final String APP = "APP";
    public static final String DB = "DB";
    public static final String AVERAGE = "AVERAGE";
    public static final String RESID = "RESID";
    public static final String RESOURCEID = "RESOURCEID";
    public static final String DISPLAYNAME = "DISPLAYNAME";

    public static final String SERVER_CPU_UTILIZATION = "cpu";
    public static final String SERVER_MEMORY_UTILIZATION = "mem";
    public static final String MSSQL_TOTAL_LOG_SIZE = "3129";
    public static final String MSSQL_LOG_USED_SIZE = "3130";
    public static final String MSSQL_TOTAL_DATA_SIZE = "3128";
    public static final String MSSQL_DATA_USED_SIZE = "3856";
    public static final String ORACLE_ASM_STORAGE_UTILIZATION = "2968";
    public static final String ORACLE_TABLESPACE_STORAGE_UTILIZATION = "2446";

    public static final String MSSQL_DISPLAYNAME_KEY = "PK_D_MSSQL";
    public static final String ORACLE_DISPLAYNAME_KEY = "PK_D_ORACLE";

    /**
     * Column keys for the report. Each is a key of HEADER_DISPLAY_NAMES, and all except S_NO and
     * MONITOR_GROUP also prefix sub-header and cell keys.
     */
    public static final String S_NO = "S.No";
    public static final String MONITOR_GROUP = "Monitor Group";
    public static final String SERVER_CPU = "Server_CPU";
    public static final String SERVER_MEMORY = "Server_Memory";
    public static final String DB_CPU = "DB_CPU";
    public static final String DB_MEMORY = "DB_Memory";

    public static final String MSSQL_STORAGE_UTIL = "MSSQL_StorageUtil";
    public static final String ORACLE_ASM_STORAGE_UTIL = "OracleASM_StorageUtil";
    public static final String ORACLE_TABLESPACE_STORAGE_UTIL = "OracleTablespace_StorageUtil";

    /**
     * Maps each column key to its localized label; the insertion order below becomes the report's
     * column order through headerOrder.
     */
    private static final Map<String, String> HEADER_DISPLAY_NAMES = new LinkedHashMap<>();

    static {
        // Labels are looked up once, when the class loads, and are not refreshed afterwards.
        HEADER_DISPLAY_NAMES.put(S_NO, FormatUtil.getString("am.report.downstream.serial.num"));
        HEADER_DISPLAY_NAMES.put(MONITOR_GROUP, FormatUtil.getString("am.report.downstream.monitor.group.name"));
        HEADER_DISPLAY_NAMES.put(SERVER_CPU, FormatUtil.getString("am.report.downstream.app.cpu.util.percent"));
        HEADER_DISPLAY_NAMES.put(SERVER_MEMORY, FormatUtil.getString("am.report.downstream.app.mem.util.percent"));
        HEADER_DISPLAY_NAMES.put(DB_CPU, FormatUtil.getString("am.report.downstream.db.cpu.util.percent"));
        HEADER_DISPLAY_NAMES.put(DB_MEMORY, FormatUtil.getString("am.report.downstream.db.mem.util.percent"));
        HEADER_DISPLAY_NAMES.put(MSSQL_STORAGE_UTIL, FormatUtil.getString("am.report.downstream.db.util.percent"));
        HEADER_DISPLAY_NAMES.put(ORACLE_ASM_STORAGE_UTIL, FormatUtil.getString("am.report.downstream.oracle.db.asm.util.percent"));
        HEADER_DISPLAY_NAMES.put(ORACLE_TABLESPACE_STORAGE_UTIL, FormatUtil.getString("am.report.downstream.oracle.db.tablespace.util.percent"));
    }

    /**
     * Returns the shared static map itself, so callers must not modify it.
     */
    public static Map<String, String> getDisplayNamesForColumns() {
        return HEADER_DISPLAY_NAMES;
    }

    /**
     * Maps each given resource id to the value of its custom field whose display name is
     * ServerType. Parameter 1 is that field name and the ids fill parameters 2 onward, so the
     * query is built with exactly as many placeholders as ids. Ids without such a field are absent
     * from the result. On a database error the failure is logged and the rows read so far are
     * returned. The finally block closes the statement and result set in every case.
     */
    public static Map<Long, String> getCustomFieldValuesForResourceIDs(List<Long> monitorGroupIDs) {
        PreparedStatement customFieldStatement = null;
        ResultSet customFieldResultSet = null;
        Map<Long, String> customFields = new HashMap<>();

        String customFieldQuery = getQueryToGetCustomFieldValueForMonitors(monitorGroupIDs.size());

        try {
            customFieldStatement = AMConnectionPool.getPreparedStatement(customFieldQuery);
            customFieldStatement.setString(1, SERVER_TYPE);
            for (int index = 0; index < monitorGroupIDs.size(); index++) {
                customFieldStatement.setLong(index + 2, monitorGroupIDs.get(index));
            }

            try {
                customFieldResultSet = AMConnectionPool.executeQuery(customFieldStatement);
                while (customFieldResultSet.next()) {
                    // If a resource has several rows, the last one read wins.
                    long resourceID = customFieldResultSet.getLong(RESOURCEID);
                    String serverType = customFieldResultSet.getString(SERVER_TYPE);
                    customFields.put(resourceID, serverType);
                }
            } catch (Exception e) {
                e.printStackTrace();
                AMLog.debug("DownstreamReportUtil::getCustomFieldValuesForResourceIDs()::Error while executing query statement to get the custom fields::" + monitorGroupIDs + "::Exception: " + e);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("DownstreamReportUtil::getCustomFieldValuesForResourceIDs()::Error while preparing query statement to get the custom fields::" + monitorGroupIDs + "::Exception: " + e);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(customFieldResultSet, customFieldStatement);
        }
        return customFields;
    }

    /**
     * Fills the caller's map rather than returning one. Only rows of type HAI are read, so ids of
     * other object types get no entry. Ids bind to parameters 1 onward, and errors are logged,
     * leaving the map with whatever was added before the failure.
     */
    public static void getDisplayNameForMonitorGroups(List<Long> monitorGroupIDs, Map<Long, String> mgDisplayNameMap) {
        PreparedStatement mgListStatement = null;
        ResultSet mgListResultSet = null;
        String mgListQuery = getQueryToGetMonitorGroupDisplayNames(monitorGroupIDs.size());
        try {
            mgListStatement = AMConnectionPool.getPreparedStatement(mgListQuery);
            for (int index = 0; index < monitorGroupIDs.size(); index++) {
                mgListStatement.setLong(index + 1, monitorGroupIDs.get(index));
            }

            try {
                mgListResultSet = AMConnectionPool.executeQuery(mgListStatement);
                while (mgListResultSet.next()) {
                    long resourceID = mgListResultSet.getLong(RESOURCEID);
                    String displayName = mgListResultSet.getString(DISPLAYNAME);
                    mgDisplayNameMap.put(resourceID, displayName);
                }
            } catch (Exception e) {
                e.printStackTrace();
                AMLog.debug("DownstreamReportUtil::getDisplayNameForMonitorGroups()::Error while executing query statement to get the monitor group list::" + monitorGroupIDs + "::Exception: " + e);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("DownstreamReportUtil::getDisplayNameForMonitorGroups()::Error while preparing query statement to get the monitor group list::" + monitorGroupIDs + "::Exception: " + e);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(mgListResultSet, mgListStatement);
        }
    }

    /**
     * DBQueryUtil sizes the IN clause by count, which must equal the number of ids bound
     * afterwards.
     */
    public static String getQueryToGetMonitorGroupDisplayNames(int count) {
        return "SELECT RESOURCEID, DISPLAYNAME FROM AM_ManagedObject WHERE TYPE='HAI' AND RESOURCEID " + DBQueryUtil.getInPreparedStmt(count);
    }

    /**
     * Joins the field values with their metadata, to filter by field display name, and with their
     * template data, to read the chosen value. Matching on both VALUEID and FIELDID keeps values
     * from another field out.
     */
    public static String getQueryToGetCustomFieldValueForMonitors(int count) {
        StringBuilder query = new StringBuilder();
        query.append("SELECT l.RESOURCEID, ");
        query.append("t.VALUE AS ServerType ");
        query.append("FROM AM_MYFIELDS_LISTDATA l ");
        query.append("JOIN AM_MYFIELDS_METADATA m ON l.FIELDID = m.FIELDID ");
        query.append("JOIN AM_MYFIELDS_TEMPLATEDATA t ON l.VALUEID = t.VALUEID ");
        query.append("AND l.FIELDID = t.FIELDID ");
        query.append("WHERE m.DISPLAYNAME = ? ");
        query.append("AND l.RESOURCEID");
        query.append(DBQueryUtil.getInPreparedStmt(count));
        return query.toString();
    }

    /**
     * mgReportValues maps monitor group id to column key to period display name to value. Only the
     * excel type produces output; any other reportType builds the data and drops it. Errors are
     * logged, not thrown.
     */
    public static void prepareReportData(Map<Long, Map<String, Map<String, Object>>> mgReportValues, Map<Long, String> mgDisplayNameMap, List<TimePeriodDTO> timePeriods, ReportContext reportContext, String reportType) {
        try {
            ReportData reportData = getReportDataAsPOJO(mgReportValues, mgDisplayNameMap, timePeriods, reportContext);
            if ("excel".equalsIgnoreCase(reportType)) {
                new ServerUtilizationReportGenerator(new HSSFWorkbook()).generateDownstreamReportInExcel(reportData);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("DownstreamReportUtil::prepareReportData()::Error while preparing report data::Exception: " + e);
        }
    }

    /**
     * Builds headers from HEADER_DISPLAY_NAMES, then one row per monitor group in the iteration
     * order of mgReportValues, then the report properties. Returns null if anything outside the
     * per-entry catch blocks fails, for example while setting the properties.
     */
    private static ReportData getReportDataAsPOJO(Map<Long, Map<String, Map<String, Object>>> mgReportValues, Map<Long, String> mgDisplayNameMap, List<TimePeriodDTO> timePeriods, ReportContext reportContext) {
        try {
            Map<String, String> headerDisplayNames = getDisplayNamesForColumns();
            ReportData.Builder reportDataBuilder = ReportData.builder();
            headerDisplayNames.forEach((key, label) -> {
                try {
                    ReportHeader.Builder headerBuilder = ReportHeader.builder();
                    headerBuilder.key(key).label(label);

                    // Serial number and group name are single columns; every other column gets one
                    // sub-header per period. For key Server_CPU and a period shown as Q1, the
                    // sub-header key is Server_CPU_Q1 with label Q1.
                    if (!S_NO.equalsIgnoreCase(key) && !MONITOR_GROUP.equalsIgnoreCase(key)) {
                        // The stream is sequential, so sub-headers follow the order of timePeriods
                        // and the HashMap::putAll combiner is never called.
                        headerBuilder.addSubHeaders(timePeriods.stream().collect(LinkedHashMap::new,
                                (map, timePeriod) -> map.put(key + "_" + timePeriod.getDisplayName(), timePeriod.getDisplayName()),
                                HashMap::putAll));
                    }
                    reportDataBuilder.addHeader(headerBuilder.build());
                } catch (Exception e1) {
                    e1.printStackTrace();
                    AMLog.debug("DownstreamReportUtil::getReportDataAsPOJO()::Error while preparing report data for header::" + key + "::Exception: " + e1);
                }
            });

            // Column order comes from the header map's keys, not from the headers actually added,
            // so a header skipped by the catch above still keeps its slot in the order.
            reportDataBuilder.headerOrder(new ArrayList<>(headerDisplayNames.keySet()));

            // Serial numbers start at 1 and follow the iteration order of mgReportValues, so a
            // LinkedHashMap from the caller gives stable numbering.
            int counter = 1;
            for (Map.Entry<Long, Map<String, Map<String, Object>>> entry : mgReportValues.entrySet()) {

                Map<String, Map<String, Object>> monitorGroupMap = entry.getValue();
                Map<String, Object> dataRow = new HashMap<>();
                monitorGroupMap.entrySet().stream().forEach(mgEntry -> {
                    try {
                        String header = mgEntry.getKey();
                        Map<String, Object> monthlyData = mgEntry.getValue();

                        for (Map.Entry<String, Object> dataEntry : monthlyData.entrySet()) {
                            try {
                                String monthYear = dataEntry.getKey();
                                Object value = dataEntry.getValue();
                                // Only Double values are rounded to two decimals: 45.678 becomes
                                // Math.round(4567.8) / 100.0 = 45.68. Values of other types pass
                                // through unchanged.
                                if (value instanceof Double) {
                                    value = Math.round(((Double) value) * 100.0) / 100.0;
                                }
                                // The cell key header_monthYear must equal a sub-header key, so
                                // monthYear has to be the period's display name for the value to
                                // line up under its column.
                                dataRow.put(header + "_" + monthYear, value);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                                AMLog.debug("DownstreamReportUtil::getReportDataAsPOJO()::Error while processing data for header::" + header + "::SubHeaderValues::" + dataEntry + "::Exception: " + e1);
                            }
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        AMLog.debug("DownstreamReportUtil::getReportDataAsPOJO()::Error while processing data for header::" + mgEntry.getKey() + "::Exception: " + e1);
                    }
                });
                // A group missing from mgDisplayNameMap gets a null name rather than an error.
                dataRow.put(MONITOR_GROUP, mgDisplayNameMap.get(entry.getKey()));
                dataRow.put(S_NO, counter++);
                reportDataBuilder.addDataRow(dataRow);
            }

            setReportProperties(reportDataBuilder, reportContext);

            return reportDataBuilder.build();
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("DownstreamReportUtil::getReportDataAsPOJO()::Error while preparing report data::Exception: " + e);
        }
        return null;
    }

    /**
     * Adds the report name, period and generation time, plus reportFilePath when the request
     * parameters contain outputFilePath.
     */
    private static void setReportProperties(ReportData.Builder reportDataBuilder, ReportContext reportContext) {
        Properties reportProperties = getReportProperties("am.report.downstream.report", reportContext.getStartTime(), reportContext.getEndTime());
        if(reportContext.getRequestParams().containsKey("outputFilePath")) {
            String opPathBaseDirectory = reportContext.getRequestParams().get("outputFilePath").toString();
            reportProperties.setProperty("reportFilePath", opPathBaseDirectory);
        }
        reportDataBuilder.properties(reportProperties);
    }

    /**
     * Keeps the largest value seen per period: with 70.0 stored and 82.5 passed, 82.5 is kept. The
     * value must be a non-null Double, since Map.merge rejects null values and existing entries
     * are cast to Double.
     */
    static void setMaxValueInMap(String period, Double value, Map<String, Object> map) {
        map.merge(String.valueOf(period), value, (oldValue, newValue) -> Math.max((Double) oldValue, (Double) newValue));
    }

    /**
     * Collects raw values under period, then display name, creating the inner map and list on
     * first use. Repeated values are all kept so they can be averaged later.
     */
    static void addCurrentValueToMap(String period, String displayName, Double value, Map<String, Map<String, List<Double>>> map) {
        map.computeIfAbsent(period, k -> new HashMap<>())
                .computeIfAbsent(displayName, k -> new ArrayList<>())
                .add(value);
    }

    /**
     * For each period and display name, averages the collected values, rounds to two decimals and
     * adds the line name := average to that period's entry. For values 10.0 and 20.5 under db1 the
     * text is db1 := 15.25. Several names for one period, or an entry already in finalMap, are
     * joined with newlines, and an empty list averages to 0.0.
     */
    static void appendDBNameAndAvgValueToMap(Map<String, Map<String, List<Double>>> utilMap, Map<String, Object> finalMap) {
        utilMap.forEach((period, valuesMap) -> valuesMap.forEach((displayName, value) -> {
            Double averageValue = value.stream().mapToDouble(Double::doubleValue).average().orElse(0.0);
            finalMap.merge(period, displayName + " := " + (Math.round(averageValue * 100.0) / 100.0), (oldValue, newValue) -> oldValue + "\n" + newValue);
        }));
    }

    /**
     * The name is passed through FormatUtil.getString before it is stored. If formatting a time
     * fails, the error is logged and the properties come back with the report name and any time
     * fields set before the failure.
     */
    public static Properties getReportProperties(String reportName, long startTime, long endTime) {
        Properties reportProperties = new Properties();
        reportProperties.setProperty("reportName", FormatUtil.getString(reportName));
        AMLog.debug("DownstreamReportUtil::getReportProperties()::Report Name::" + reportName + " Start Time::" + startTime + " End Time::" + endTime);
        try {
            String startTimeStr = FormatUtil.formatDateTimeWithZoneID(startTime);
            String endTimeStr = FormatUtil.formatDateTimeWithZoneID(endTime);
            reportProperties.setProperty("reportPeriod", startTimeStr + " - " + endTimeStr);
            String generatedOn = FormatUtil.formatDateTimeWithZoneID(System.currentTimeMillis());
            reportProperties.setProperty("generatedOn", generatedOn);
        } catch(Exception e) {
            e.printStackTrace();
            AMLog.debug("DownstreamReportUtil::getReportProperties()::Exception while formatting report period::" + e.getMessage());
        }
        return reportProperties;
    }

}
