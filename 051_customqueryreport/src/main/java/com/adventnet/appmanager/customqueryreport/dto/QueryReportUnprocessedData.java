/*
 * Jackson target for the map returned by QueryReportUtil.executeSelectQuery. Each field's
 * @JsonProperty name matches a key that map may hold, so getQueryResultsData can convert it with
 * ObjectMapper.convertValue before processQueryData reshapes it.
 */
package com.adventnet.appmanager.customqueryreport.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class QueryReportUnprocessedData {
    /**
     * Kept as the String "true" or "false" because executeSelectQuery stores Status as text.
     */
    @JsonProperty("Status")
    private String status;

    @JsonProperty("ResultSetTrimmed")
    private boolean resultSetTrimmed;

    /**
     * Rows in column order, each a list of cell strings aligned by index with queryHeader;
     * processQueryData relies on that alignment.
     */
    @JsonProperty("QueryResponse")
    private List<List<String>> queryResponse;

    @JsonProperty("TotalRowCount")
    private int totalRowCount;

    @JsonProperty("QueryHeader")
    private List<String> queryHeader;

    @JsonProperty("ErrorMessage")
    private String errorMessage;

    // Getters and setters
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isResultSetTrimmed() {
        return resultSetTrimmed;
    }

    public void setResultSetTrimmed(boolean resultSetTrimmed) {
        this.resultSetTrimmed = resultSetTrimmed;
    }

    public List<List<String>> getQueryResponse() {
        return queryResponse;
    }

    public void setQueryResponse(List<List<String>> queryResponse) {
        this.queryResponse = queryResponse;
    }

    public int getTotalRowCount() {
        return totalRowCount;
    }

    public void setTotalRowCount(int totalRowCount) {
        this.totalRowCount = totalRowCount;
    }

    public List<String> getQueryHeader() {
        return queryHeader;
    }

    public void setQueryHeader(List<String> queryHeader) {
        this.queryHeader = queryHeader;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
