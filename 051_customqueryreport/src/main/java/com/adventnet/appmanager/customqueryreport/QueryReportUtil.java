/*
 * Builds a custom query report end to end: it loads a report's name, description, stored query and
 * placeholder definitions from the report tables, resolves the query, runs it and reshapes the
 * result for display. getReportData drives a run. getFinalQuery first substitutes date
 * placeholders, then replaces each {{name}} with the single value that name's own placeholder
 * query returns. getQueryResultsData then executes the resolved text and turns it into header and
 * row maps. Every report and placeholder query passes through getQueryResult, which validates the
 * text before calling executeSelectQuery.
 */
package com.adventnet.appmanager.customqueryreport;

import com.adventnet.appmanager.customqueryreport.dto.QueryReportConfigDTO;
import com.adventnet.appmanager.customqueryreport.dto.QueryReportDataDTO;
import com.adventnet.appmanager.customqueryreport.dto.QueryReportPlaceHolder;
import com.adventnet.appmanager.customqueryreport.dto.QueryReportResponseDTO;
import com.adventnet.appmanager.customqueryreport.dto.QueryReportUnprocessedData;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ws.rs.core.Response;

public class QueryReportUtil {
    /**
     * Reads the config for reportId. A missing details row leaves name and description null, but a
     * missing 'query' parameter row throws. That RuntimeException, like any other failure here, is
     * caught below and rethrown wrapped as 'Error while fetching report config'.
     */
    public static QueryReportConfigDTO getReportConfig(long reportId){
        QueryReportConfigDTO.Builder queryReportConfigDTOBuilder = new QueryReportConfigDTO.Builder();
        ResultSet resultSet = null;
        PreparedStatement ps = null;
         try {
             ps = AMConnectionPool.getPreparedStatement("SELECT NAME,DESCRIPTION FROM AM_REPORT_DETAILS_1002 WHERE REPORTID = ?");
             ps.setLong(1,reportId);
             resultSet = AMConnectionPool.executeQuery(ps);
             if(resultSet.next()){
                 queryReportConfigDTOBuilder.setReportName(resultSet.getString("NAME"));
                 queryReportConfigDTOBuilder.setReportDescription(resultSet.getString("DESCRIPTION"));
             }
             // Closes the first statement and result set before the variables are reused for the
             // second lookup, because the finally block only sees the second pair.
             AMConnectionPool.closeResultSetandPrepStmt(resultSet, ps);
             ps = AMConnectionPool.getPreparedStatement("SELECT VALUECOLUMN FROM AM_REPORT_PARAMS_1002 WHERE KEYCOLUMN = 'query' AND REPORTID = ?");
             ps.setLong(1,reportId);
             resultSet = AMConnectionPool.executeQuery(ps);
             if(resultSet.next()){
                 queryReportConfigDTOBuilder.setQuery(resultSet.getString("VALUECOLUMN"));
             }else{
                 //throw error : Query not found for the report id
                 throw new RuntimeException("Query not found for the report id: "+reportId);
             }
             // The list is set only when at least one placeholder exists, so the built config
             // holds null rather than an empty list when there are none. getFinalQuery accepts
             // either.
             List placeHolders = getPlaceHolders(reportId);
             if(placeHolders != null && !placeHolders.isEmpty()) {
                 queryReportConfigDTOBuilder.setPlaceHolders(placeHolders);
             }
         }catch (Exception e){
             e.printStackTrace();
             //throw error : Error while fetching report config
             throw new RuntimeException("Error while fetching report config",e);
         }finally {
             AMConnectionPool.closeResultSetandPrepStmt(resultSet, ps);
         }
        return queryReportConfigDTOBuilder.build();
    }
    /**
     * Returns one QueryReportPlaceHolder per parameter row whose KEYCOLUMN starts with '$', each
     * parsed from the JSON in VALUECOLUMN. No matching rows gives an empty list, and one
     * unparsable value aborts the whole call with a RuntimeException.
     */
    public static List<QueryReportPlaceHolder> getPlaceHolders(long reportId) {
        List<QueryReportPlaceHolder> placeHolders = new ArrayList<>();
        ResultSet resultSet = null;
        PreparedStatement ps = null;
        try{
            ps = AMConnectionPool.getPreparedStatement("SELECT KEYCOLUMN,VALUECOLUMN FROM AM_REPORT_PARAMS_1002 WHERE REPORTID = ? AND KEYCOLUMN like '$%'");
            ps.setLong(1,reportId);
            resultSet = AMConnectionPool.executeQuery(ps);
            ObjectMapper mapper = new ObjectMapper();
            while(resultSet.next()){
                String placeHolder = resultSet.getString("VALUECOLUMN");
                QueryReportPlaceHolder queryReportPlaceHolder = new QueryReportPlaceHolder();
                queryReportPlaceHolder=mapper.readValue(placeHolder,QueryReportPlaceHolder.class);
                placeHolders.add(queryReportPlaceHolder);
            }
        }catch (Exception e){
            e.printStackTrace();
            //throw error : Error while fetching placeholders
            throw new RuntimeException("Error while fetching placeholders",e);
        }finally {
            AMConnectionPool.closeResultSetandPrepStmt(resultSet, ps);
        }
        return placeHolders;
    }

    /**
     * Method to get the data of the report
     * @param queryReportConfigDTO
     * @return QueryReportResponseDTO
     * @throws Exception
     */
    public static QueryReportResponseDTO getReportData(QueryReportConfigDTO queryReportConfigDTO) throws Exception {
        // A null config fails fast. Otherwise the response carries the stored query as written
        // and, as displayQuery, the text actually run after placeholder substitution.
        if (queryReportConfigDTO == null) {
            throw new IllegalArgumentException("QueryReportConfigDTO cannot be null");
        }
        QueryReportResponseDTO.Builder queryReportResponseDTOBuilder = new QueryReportResponseDTO.Builder();
        queryReportResponseDTOBuilder.setReportName(queryReportConfigDTO.getReportName());
        queryReportResponseDTOBuilder.setReportDescription(queryReportConfigDTO.getReportDescription());
        String query = queryReportConfigDTO.getQuery();
        queryReportResponseDTOBuilder.setQuery(query);
        List<QueryReportPlaceHolder> placeHolders = queryReportConfigDTO.getPlaceHolders();
        // Resolution has to come before execution, because the stored text may still hold {{name}}
        // markers that only getFinalQuery replaces.
        String finalQuery = getFinalQuery(query, placeHolders);
        queryReportResponseDTOBuilder.setDisplayQuery(finalQuery);
        QueryReportDataDTO queryReportDataDTO = getQueryResultsData(finalQuery);
        queryReportResponseDTOBuilder.setQueryData(queryReportDataDTO);
        return queryReportResponseDTOBuilder.build();
    }

    /**
     * Resolves a query in two passes: date placeholders via DatePlaceholderReplacer, then each
     * user placeholder in list order. String.replace swaps every occurrence, so for a placeholder
     * named host whose query returns web1, both {{host}} markers in a query become web1. A marker
     * with no matching placeholder stays in the text unchanged.
     */
    public static String getFinalQuery(String query,List<QueryReportPlaceHolder> placeholders) throws Exception {
        if(query==null||query.isEmpty()){
            throw new IllegalArgumentException("Query cannot be null or empty");
        }
        query=DatePlaceholderReplacer.replacePlaceholders(query);
        if(placeholders != null && !placeholders.isEmpty()){
            for (QueryReportPlaceHolder placeholder : placeholders) {
                String placeHolderName = placeholder.getName();
                String placeHolderValue = placeholder.getValue();
                try {
                    String value = getPlaceHolderResult(placeHolderValue);
                    query = query.replace("{{" + placeHolderName + "}}", value);
                } catch (RuntimeException e) {
                    throw e;
                } catch (Exception e) {
                    throw new RuntimeException("Error while fetching query results of placeholder query : " + placeHolderValue,e);
                }
            }
        }
        return query;
    }

    /**
     * Method to get the result of the placeholder query
     * @param placeHolderQuery
     * @return String (value of a specific place holder)
     */
    private static String getPlaceHolderResult(String placeHolderQuery){
        // Succeeds only when the placeholder query yields exactly one row of one column, and
        // returns that cell. Two rows or a two-column row throws. An empty result, a false Status
        // or a checked exception all fall through to the generic error at the end.
        try{
            Map<String, Object> response = getQueryResult(placeHolderQuery);
            //we expect only one row and one column to be returned for a place holder
            if(Boolean.parseBoolean((String)response.get("Status"))){
                List<List<String>> queryResponse = (List<List<String>>)response.get("QueryResponse");
                if(queryResponse != null && !queryResponse.isEmpty()){
                    // Only the first row's width needs checking, since a result with more than one
                    // row is already rejected by the size test.
                    if(queryResponse.size()>1 || queryResponse.get(0).size()>1){
                        throw new RuntimeException("Placeholder query should return only one value : Placeholder Query : " + placeHolderQuery);
                    }
                    return queryResponse.get(0).get(0);
                }
            }
        }catch (RuntimeException e){
            throw e;
        }catch(Exception e){
            // Checked exceptions are only printed here; control then reaches the throw below, so
            // the caller still gets an error.
            e.printStackTrace();
        }
        throw new RuntimeException("Error while fetching placeholder value : Placeholder Query : " + placeHolderQuery);
    }
    public static QueryReportDataDTO getQueryResultsData(String query){
        QueryReportDataDTO queryReportDataDTO = new QueryReportDataDTO();
        Map<String, Object> data = getQueryResult(query);
        ObjectMapper mapper = new ObjectMapper();
        QueryReportUnprocessedData queryReportUnprocessed;
        try{
            queryReportUnprocessed = mapper.convertValue(data, QueryReportUnprocessedData.class);
            queryReportDataDTO = processQueryData(queryReportUnprocessed);
        }catch (Exception e){
            e.printStackTrace();
            throw new RuntimeException("Error while processing query results", e);
        }
        return queryReportDataDTO;
    }
    /**
     * Reshapes raw results for rendering. headerOrder keeps the column order, headers gets one map
     * per column with key and value both set to the column name, and each row becomes a map from
     * column name to cell. For header [ID, NAME] and row [1, web1] the row map is {ID=1,
     * NAME=web1}. Null input yields an empty DTO; otherwise the header and response lists must be
     * non-null.
     */
    public static QueryReportDataDTO processQueryData(QueryReportUnprocessedData queryReportUnprocessed){
        QueryReportDataDTO queryReportDataDTO = new QueryReportDataDTO();
        if(queryReportUnprocessed == null){
            return queryReportDataDTO;
        }
        List<String> queryHeader = queryReportUnprocessed.getQueryHeader();
        queryReportDataDTO.setHeaderOrder(queryHeader);
        for(String header : queryHeader){
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("key", header);
            headerMap.put("value", header);
            queryReportDataDTO.getHeaders().add(headerMap);
        }

        List<Map<String, String>> dataRows = new ArrayList<>();
        List<List<String>> QueryResponse = queryReportUnprocessed.getQueryResponse();
        // Cells are matched to headers by position, so every row needs at least as many cells as
        // there are headers, and extra cells are dropped. A repeated column name keeps only its
        // last cell because the row map is keyed by name. HashMap rows lose column order, which is
        // why headerOrder is stored separately.
        for(List<String> row : QueryResponse){
            Map<String, String> dataRow = new HashMap<>();
            int i = 0;
            for(String value : queryHeader){
                dataRow.put(queryHeader.get(i), row.get(i));
                i++;
            }
            dataRows.add(dataRow);
        }
        queryReportDataDTO.setDataRows(dataRows);
        return queryReportDataDTO;
    }
    /*
     * Method to get the result of the query
     * @param query
     * @return Map<String, Object>
     */
    public static Map<String, Object> getQueryResult(String query) {
        // Returns the executeSelectQuery map only when the query passes every check and runs with
        // Status "true". Every other outcome throws a RuntimeException carrying the error text
        // from validation, from execution or from the invalid-query message.
        Map<String, Object> queryStatus;
        String errorMessage;
        try {
            Properties validationResult = AMSecurityUtil.validDBQuery(query);
            Boolean isValidQuery = Boolean.parseBoolean(validationResult.getProperty("Status", "false"));
            // A query runs only if validDBQuery reports Status true, validateReadOnlyQuery returns
            // false and none of the restricted strings appears. A missing Status property counts
            // as false.
            isValidQuery = isValidQuery && !AMSecurityUtil.validateReadOnlyQuery(query)
                    && isValidQueryWithoutRestrictedCharacters(query);

            Response.Status responseStatus = Response.Status.BAD_REQUEST;
            if (isValidQuery) {
                // Queries that validation flags as StateChangeQuery are refused with the localized
                // invalid-query message instead of being executed.
                Boolean stateChangeQuery = Boolean.parseBoolean(validationResult.getProperty("StateChangeQuery", "false"));
                if (!stateChangeQuery) {
                    String originalThreadName = Thread.currentThread().getName();
                    // When am.dbconnection.readonly.enabled is on, the current thread runs the
                    // query under a name prefixed with querytool#. The original name is put back
                    // after executeSelectQuery returns, and that method catches its own
                    // exceptions.
                    if (DBUtil.getServerConfigValueasBoolean("am.dbconnection.readonly.enabled")) {
                        String threadName = "querytool" + "#" + Thread.currentThread().getName();
                        Thread.currentThread().setName(threadName);
                    }
                    queryStatus = QueryReportUtil.executeSelectQuery(query);
                    Thread.currentThread().setName(originalThreadName);
                    if(Boolean.parseBoolean((String) queryStatus.getOrDefault("Status","false"))){
                        return queryStatus;
                    }
                    errorMessage = (String) queryStatus.get("ErrorMessage");
                } else {
                    errorMessage = FormatUtil.getString("am.webclient.reports.query.invalid.query");
                }
            } else {
                errorMessage = validationResult.getProperty("ErrorMessage");
                responseStatus = (Response.Status) validationResult.get("ResponseStatus");
            }
        } catch (Exception ex) {
            throw ex;
        }
        throw new RuntimeException("Error while fetching query results. Error: " + errorMessage);
    }
    /**
     * Returns false when any listed string occurs anywhere in the query, ignoring case;
     * Pattern.quote makes each entry match literally, and the Java literal \\ stands for a single
     * backslash. For example, 'select 1 -- x' and 'SELECT * FROM INFORMATION_SCHEMA.TABLES' both
     * fail, while 'select * from t' passes because a lone asterisk is not listed. An empty query
     * passes.
     */
    public static boolean isValidQueryWithoutRestrictedCharacters(String query) {
        // Define an array of strings to check for
        String[] restrictedStrings = {
                "--", "**", "/*", "*/", "//", "\\", "!!", "show databases", "mysql.", "\\l", "\\g", "pgp_", "information_schema."
        };

        // Check each string in the array against the query
        for (String checkString : restrictedStrings) {
            // Compile the pattern with case-insensitive flag
            Pattern pattern = Pattern.compile(Pattern.quote(checkString), Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(query);

            // If the pattern is found, return false
            if (matcher.find()) {
                return false;
            }
        }

        // If none of the restricted strings are found, return true
        return true;
    }
    /**
     * Executes the query and collects its header, rows, status and error message
     *
     * @param query
     * @return Map<String, Object>
     */
    public static Map<String, Object> executeSelectQuery(String query) {
        // Returns a map instead of throwing when the query fails. On success it holds QueryHeader
        // plus whatever DBQueryUtil.convertToList adds, with Status "true" and ErrorMessage
        // "NoError". On failure Status is "false" and ErrorMessage is the exception's toString.
        // Status is stored as a String because callers cast it to String before
        // Boolean.parseBoolean.
        ResultSet rs = null;
        Map<String, Object> toReturn = new HashMap<>();
        Boolean status = false;
        String errorMessage = "NoError";
        try {
            rs = AMConnectionPool.executeQueryStmt(query, true);
            toReturn.put("QueryHeader", DBQueryUtil.getResultSetHeader(rs));
            toReturn.putAll(DBQueryUtil.convertToList(rs));
            status=true;
        } catch (Exception ex) {
            ex.printStackTrace();
            errorMessage = String.valueOf(ex);
        }finally {
            // The result set is closed only after both the header and the row data have been read
            // from it, and it is closed on failure as well.
            AMConnectionPool.closeResultSet(rs);
            toReturn.put("Status", String.valueOf(status));
            toReturn.put("ErrorMessage", errorMessage);
        }
        return toReturn;
    }
}
