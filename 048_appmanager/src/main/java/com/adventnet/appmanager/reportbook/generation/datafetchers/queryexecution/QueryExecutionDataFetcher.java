package com.adventnet.appmanager.reportbook.generation.datafetchers.queryexecution;

import com.adventnet.appmanager.customqueryreport.QueryReportUtil;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.reportbook.generation.datafetchers.DataFetcherStrategy;
import com.adventnet.appmanager.reportbook.model.Argument;
import com.adventnet.appmanager.reportbook.model.Fetcher;
import com.adventnet.appmanager.reportbook.model.ReportContext;
import com.adventnet.appmanager.reportbook.model.config.queryresult.QueryExecutionCustomConfig;
import com.adventnet.appmanager.reportbook.model.result.table.DataCell;
import com.adventnet.appmanager.reportbook.model.result.table.DataRow;
import com.adventnet.appmanager.reportbook.model.result.table.Header;
import com.adventnet.appmanager.reportbook.model.result.table.ReportResult;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.NmsStorageException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Data fetcher for custom user database query execution with parameter substitution.
 * 
 * How it works:
 * 1. Takes SQL query from fetcher configuration (single query string)
 * 2. Processes parameters using ${paramName} syntax
 * 3. Uses prepared statements with parameter binding
 * 4. Executes the query and handles database connection via AMConnectionPool
 * 5. Transforms ResultSet into ReportResult object format
 * 6. Returns structured ReportResult for consistent rendering with other fetchers
 * 7. Closes the result set and statement in a finally block
 */
public class QueryExecutionDataFetcher extends DataFetcherStrategy {

    public QueryExecutionDataFetcher(Fetcher fetcher) {
        super(fetcher);
    }

    @Override
    public Object generateReport(ReportContext reportContext) {
        try {
            QueryExecutionCustomConfig config = (QueryExecutionCustomConfig) fetcher.getCustomConfig();
            String queryString = config.getQueryString();

            if( null == queryString || queryString.trim().isEmpty()) {
                throw new IllegalArgumentException("Query string cannot be null or empty");
            }

            // Step 1: Build argument map from available sources
            Map<String, Object> requestParams = reportContext.getRequestParams();
            Map<String, List<String>> argumentMap = buildArgumentMap(requestParams);

            // Step 2: Substitute XML parameters and execute the query
            return executeQueryWithXmlParameters(queryString, argumentMap, config);

        } catch (Exception e) {
            // Every failure, including a blank query or a failed validation, is logged and turned
            // into an empty result. Callers therefore cannot tell an error from a query that
            // returned no rows.
            AMLog.debug("Error in QueryExecutionDataFetcher: " + e.getMessage());
            e.printStackTrace();
            return createEmptyReportResult();
        }
    }

    /**
     * Builds argument map from filter parameters and static arguments.
     * Comma-separated values are split into multiple trimmed values.
     */
    private Map<String, List<String>> buildArgumentMap(Map<String, Object> requestParams) {
        Map<String, List<String>> argumentMap = new HashMap<>();

        List<Argument> arguments = fetcher.getArguments();
        if (arguments != null) {
            for (Argument argument : arguments) {
                String name = argument.getName();

                String argumentSource = argument.getSource();
                Object value = null;

                // FILTER arguments read the request parameter named by filterParamRef. Any other
                // source, including null, uses the configured default value.
                if ("FILTER".equalsIgnoreCase(argumentSource)){
                    value=requestParams.get(argument.getFilterParamRef());
                } else {
                    value=argument.getDefaultValue();
                }

                if (name != null && value != null) {
                    String stringValue = String.valueOf(value);
                    List<String> valueList = new ArrayList<>();

                    // Split values are trimmed but a single value is not. "a, b" gives ["a","b"].
                    // "a,b," also gives ["a","b"] because split drops trailing empties. "," gives
                    // an empty list, which later becomes IN (NULL).
                    if (stringValue.contains(",")) {
                        String[] parts = stringValue.split(",");
                        for (String part : parts) {
                            valueList.add(part.trim());
                        }
                    } else {
                        valueList.add(stringValue);
                    }
                    // A later argument with the same name replaces an earlier one. Arguments with
                    // a null name or null value are skipped, so their placeholders fall back to IN
                    // (NULL).
                    argumentMap.put(name, valueList);
                }
            }
        }

        return argumentMap;
    }

    /**
     * Executes query with XML parameters using prepared statements and AMConnectionPool.
     */
    private ReportResult executeQueryWithXmlParameters(String originalQuery, Map<String, List<String>> argumentMap,
                                                     QueryExecutionCustomConfig config)
            throws UserTransactionException, SQLException, NmsStorageException {
        String originalThreadName = Thread.currentThread().getName();
        ResultSet rs = null;
        PreparedStatement ps = null;
        ReportResult reportResult = null;

        try {
            // Get XML parameters from config
            Map<String, QueryExecutionCustomConfig.QueryParameter> xmlParameters = config.getParameters();

            // Collect parameter info for prepared statement binding
            List<ParameterInfo> parameterInfos = new ArrayList<>();

            // Build final query by substituting ${parameterName} placeholders and collecting parameter info
            String processedQuery = substituteXmlParametersAndCollectInfo(originalQuery, argumentMap, xmlParameters, parameterInfos);

            AMLog.info("Executing query: " + processedQuery);

            // Validate query using AMSecurityUtil and QueryReportUtil
            Properties validationResult = AMSecurityUtil.validDBQuery(processedQuery);
            Boolean isValidQuery = Boolean.parseBoolean(validationResult.getProperty("Status", "false"));
            // A query runs only when validDBQuery reports Status "true", validateReadOnlyQuery
            // returns false and no restricted characters are found. A missing Status counts as a
            // failure. Validation sees the substituted text with its "?" markers and "IN (NULL)",
            // never the bound values.
            isValidQuery = isValidQuery && !AMSecurityUtil.validateReadOnlyQuery(processedQuery) &&
                          QueryReportUtil.isValidQueryWithoutRestrictedCharacters(processedQuery);

            if (!isValidQuery) {
                AMLog.debug("Query validation failed or contains restricted characters: " + processedQuery);
                throw new IllegalArgumentException("Invalid query or contains restricted characters");
            }

            // Prefix the thread name with "querytool#" while the query runs
            String threadName = "querytool" + "#" + Thread.currentThread().getName();
            // The original name is captured before the try, so the finally block can restore it
            // even when preparing or executing fails. The prefix is applied only after validation
            // passes. Example: "worker-3" becomes "querytool#worker-3" while the query runs.
            Thread.currentThread().setName(threadName);

            // Create prepared statement and bind parameters
            ps = AMConnectionPool.getPreparedStatement(processedQuery);
            setParametersInPreparedStatement(ps, parameterInfos);

            // Execute query using AMConnectionPool
            rs = AMConnectionPool.executeQuery(ps);

            // The finally block still runs on this early return, so the statement is closed here
            // as well.
            if (rs == null) {
                return createEmptyReportResult();
            }

            // Transform ResultSet to ReportResult
            reportResult = transformResultSetToReportResult(rs);

        } catch (Exception e) {
            AMLog.debug("Error executing query: " + e.getMessage());
            e.printStackTrace();
            // Rethrown so generateReport decides the fallback. The finally block still restores
            // the thread name and closes the statement and result set.
            throw e;
        } finally {
            // Reset thread name to original
            Thread.currentThread().setName(originalThreadName);

            // Clean up resources
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }

        return reportResult;
    }

    /**
     * Substitutes XML parameters in query string and collects parameter info for prepared statements:
     * ${parameterName} → IN (?, ?) with parameter collection.
     *
     * Parameter substitution process:
     * 1. Find ${parameterName} placeholders in query
     * 2. Match with values from argumentMap
     * 3. Replace with IN (?, ?, ...) clause for multiple values
     * 4. Collect parameter info (value + type) for prepared statement binding
     * 5. Values are passed as bind variables, not concatenated into the query
     */
    private String substituteXmlParametersAndCollectInfo(String queryString, Map<String, List<String>> argumentMap,
                                                        Map<String, QueryExecutionCustomConfig.QueryParameter> xmlParameters,
                                                        List<ParameterInfo> parameterInfos) {
        String processedQuery = queryString;

        // Substitute XML parameters with multiple IN values and collect parameter info
        if (xmlParameters != null && !xmlParameters.isEmpty()) {
            // Placeholders are handled in query order, one occurrence at a time, so collected
            // values line up with their "?" markers.
            StringBuilder builtQuery = new StringBuilder();
            int pos = 0;
            int start;
            while ((start = processedQuery.indexOf("${", pos)) >= 0) {
                int end = processedQuery.indexOf("}", start + 2);
                String paramName = (end < 0) ? null : processedQuery.substring(start + 2, end);
                if (paramName == null || !xmlParameters.containsKey(paramName)) {
                    builtQuery.append(processedQuery, pos, start + 2);
                    pos = start + 2;
                    continue;
                }
                QueryExecutionCustomConfig.QueryParameter xmlParam = xmlParameters.get(paramName);
                builtQuery.append(processedQuery, pos, start);
                pos = end + 1;

                // Find corresponding value from argumentMap
                List<String> values = argumentMap.get(paramName);

                if (values != null && !values.isEmpty()) {
                    // Collect parameter info for prepared statement binding
                    String paramType = xmlParam.getType();
                    for (String value : values) {
                        parameterInfos.add(new ParameterInfo(value, paramType));
                    }

                    // Replace ${parameterName} with IN (?, ?, ...) clause
                    builtQuery.append(buildInClause(values.size()));
                } else {
                    AMLog.debug("Warning: No value found for XML parameter: " + paramName);
                    // Replace with IN (NULL) to avoid an empty IN list
                    builtQuery.append("IN (NULL)");
                }
            }
            builtQuery.append(processedQuery.substring(pos));

            for (String paramName : xmlParameters.keySet()) {
                if (!processedQuery.contains("${" + paramName + "}")) {
                    AMLog.debug("Warning: XML parameter '" + paramName + "' not found in query string");
                }
            }
            processedQuery = builtQuery.toString();
        } else {
            AMLog.debug("No XML parameters defined, returning original query");
        }

        return processedQuery;
    }

    /**
     * Builds IN clause with ? placeholders for the specified number of values.
     * Creates: IN (?, ?, ?) for prepared statement binding
     */
    private String buildInClause(int valueCount) {
        // Example: 3 gives "IN (?, ?, ?)". Callers never pass 0, because empty value lists become
        // IN (NULL) instead.
        StringBuilder inClause = new StringBuilder("IN (");
        for (int i = 0; i < valueCount; i++) {
            if (i > 0) {
                inClause.append(", ");
            }
            inClause.append("?");
        }
        inClause.append(")");
        return inClause.toString();
    }

    /**
     * Sets parameters in prepared statement from collected parameter info.
     */
    private void setParametersInPreparedStatement(PreparedStatement preparedStatement, List<ParameterInfo> parameterInfos) throws SQLException {
        for (int i = 0; i < parameterInfos.size(); i++) {
            ParameterInfo paramInfo = parameterInfos.get(i);
            // JDBC parameter indexes start at 1, so list entry i binds to marker i + 1.
            setParameterByType(preparedStatement, i + 1, paramInfo.getValue(), paramInfo.getType());
        }
    }

    /**
     * Helper class to hold parameter value and type information for prepared statement binding
     */
    private static class ParameterInfo {
        private final String value;
        private final String type;

        public ParameterInfo(String value, String type) {
            this.value = value;
            // Type names are matched in upper case, so "int" and "INT" bind the same way. A
            // missing type binds as a string.
            this.type = type != null ? type.toUpperCase() : "STRING";
        }

        public String getValue() { return value; }
        public String getType() { return type; }
    }

    /**
     * Type-aware parameter setting based on XML parameter type.
     */
    private void setParameterByType(PreparedStatement preparedStatement, int paramIndex, String value, String paramType) throws SQLException {
        try {
            switch (paramType) {
                case "INT":
                case "INTEGER":
                    preparedStatement.setInt(paramIndex, Integer.parseInt(value));
                    break;
                case "LONG":
                    preparedStatement.setLong(paramIndex, Long.parseLong(value));
                    break;
                case "DOUBLE":
                    preparedStatement.setDouble(paramIndex, Double.parseDouble(value));
                    break;
                case "FLOAT":
                    preparedStatement.setFloat(paramIndex, Float.parseFloat(value));
                    break;
                case "BOOLEAN":
                    // Boolean.parseBoolean never throws. Only "true" in any case gives true; every
                    // other value gives false.
                    preparedStatement.setBoolean(paramIndex, Boolean.parseBoolean(value));
                    break;
                case "STRING":
                // Unknown type names also bind with setString.
                default:
                    preparedStatement.setString(paramIndex, value);
                    break;
            }
        } catch (NumberFormatException e) {
            AMLog.debug("Warning: Could not parse value '" + value + "' as " + paramType + ", using as string instead");
            preparedStatement.setString(paramIndex, value);
        }
    }

    /**
     * Transforms ResultSet to ReportResult object.
     */
    private ReportResult transformResultSetToReportResult(ResultSet resultSet) throws SQLException {
        ReportResult reportResult = new ReportResult();

        ResultSetMetaData metaData = resultSet.getMetaData();
        int columnCount = metaData.getColumnCount();

        List<Header> headers = new ArrayList<>();
        List<String> headerOrder = new ArrayList<>();

        for (int i = 1; i <= columnCount; i++) {
            String columnName = metaData.getColumnName(i);
            String columnLabel = metaData.getColumnLabel(i);

            Header header = new Header();
            // Cells are keyed by column label (which may come from an SQL alias), falling back to
            // the column name, matching headerOrder.
            String columnKey = (columnLabel != null) ? columnLabel : columnName;
            header.setKey(columnKey);
            header.setLabel(columnKey);
            headers.add(header);
            headerOrder.add(columnKey);
        }

        List<DataRow> dataRows = new ArrayList<>();

        // A query with no rows still returns its headers, with an empty row list.
        while (resultSet.next()) {
            DataRow dataRow = new DataRow();

            for (int i = 1; i <= columnCount; i++) {
                String columnLabel = metaData.getColumnLabel(i);
                String columnName = (columnLabel != null) ? columnLabel : metaData.getColumnName(i);
                Object value = resultSet.getObject(i);

                DataCell cell = DataCell.of(value, 1);
                dataRow.addCell(columnName, cell);
            }

            dataRows.add(dataRow);
        }

        reportResult.setHeaders(headers);
        reportResult.setHeaderOrder(headerOrder);
        reportResult.setDataRows(dataRows);

        return reportResult;
    }

    /**
     * Creates an empty ReportResult.
     */
    private ReportResult createEmptyReportResult() {
        ReportResult reportResult = new ReportResult();
        reportResult.setHeaders(new ArrayList<>());
        reportResult.setHeaderOrder(new ArrayList<>());
        reportResult.setDataRows(new ArrayList<>());
        return reportResult;
    }
}
