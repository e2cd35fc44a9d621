/*
 * Carries the outcome of one report run as assembled by QueryReportUtil.getReportData: the stored
 * query, the resolved displayQuery, the name and description, and the processed
 * QueryReportDataDTO. It also has placeholder and id fields that the Builder can set. convertToMap
 * flattens the DTO into a map of properties, heading key, headers and rows. The Builder copies
 * each of its seven fields into a new instance.
 */
package com.adventnet.appmanager.customqueryreport.dto;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class QueryReportResponseDTO {
    private String query;
    private QueryReportDataDTO queryData;
    private String reportName;
    private String reportDescription;
    /**
     * getReportData does not fill this, so it stays null in responses built there unless a caller
     * sets it.
     */
    private List<QueryReportPlaceHolder> placeHolders;
    private String reportId;
    /**
     * The query text after date and {{name}} placeholders were substituted, which may differ from
     * query, the stored form.
     */
    private String displayQuery;

    // Getters
    public String getQuery() {
        return query;
    }

    public QueryReportDataDTO getQueryData() {
        return queryData;
    }

    public String getReportName() {
        return reportName;
    }

    public String getReportDescription() {
        return reportDescription;
    }

    public List<QueryReportPlaceHolder> getPlaceHolders() {
        return placeHolders;
    }

    public String getReportId() {
        return reportId;
    }

    // Setters
    public void setQuery(String query) {
        this.query = query;
    }

    public void setQueryData(QueryReportDataDTO queryData) {
        this.queryData = queryData;
    }

    public void setReportName(String reportName) {
        this.reportName = reportName;
    }

    public void setReportDescription(String reportDescription) {
        this.reportDescription = reportDescription;
    }

    public void setPlaceHolders(List<QueryReportPlaceHolder> placeHolders) {
        this.placeHolders = placeHolders;
    }

    public void setReportId(String reportId) {
        this.reportId = reportId;
    }

    public void setDisplayQuery(String displayQuery) {
        this.displayQuery = displayQuery;
    }

    public String getDisplayQuery() {
        return displayQuery;
    }

    // Builds the map used to render the report
    public Map<String, Object> convertToMap() {
        // The outer map is a HashMap with no fixed key order, while properties uses a
        // LinkedHashMap so that reportName stays ahead of reportDescription.
        Map<String, Object> dataMap = new HashMap<>();
        LinkedHashMap<String, String> properties = new LinkedHashMap<>();
        // Properties section
        if(reportName != null) {
            properties.put("reportName", reportName);
        }
        if(reportDescription != null && !reportDescription.isEmpty()) {
            properties.put("reportDescription", reportDescription);
        }
        dataMap.put("properties", properties);

        // i18n key of the report heading
        dataMap.put("reportHeading", "am.webclient.reports.query.report");

        // Headers and data rows
        if (queryData!=null) {
            dataMap.put("headers", queryData.getHeaders());
            dataMap.put("headerOrder", queryData.getHeaderOrder());
            dataMap.put("dataRows", queryData.getDataRows());
        }

        return dataMap;
    }
    /**
     * Unset fields stay null in the built DTO; unlike QueryReportPlaceholdersResponseDTO.Builder,
     * this Builder has no empty-string defaults.
     */
    public static class Builder {
        private String query;
        private QueryReportDataDTO queryData;
        private String reportName;
        private String reportDescription;
        private List<QueryReportPlaceHolder> placeHolders;
        private String reportId;
        private String displayQuery;

        public Builder setQuery(String query) {
            this.query = query;
            return this;
        }

        public Builder setQueryData(QueryReportDataDTO queryData) {
            this.queryData = queryData;
            return this;
        }

        public Builder setReportName(String reportName) {
            this.reportName = reportName;
            return this;
        }

        public Builder setReportDescription(String reportDescription) {
            this.reportDescription = reportDescription;
            return this;
        }

        public Builder setPlaceHolders(List<QueryReportPlaceHolder> placeHolders) {
            this.placeHolders = placeHolders;
            return this;
        }

        public Builder setReportId(String reportId) {
            this.reportId = reportId;
            return this;
        }

        public Builder setDisplayQuery(String displayQuery) {
            this.displayQuery = displayQuery;
            return this;
        }

        /**
         * The lists and the data DTO are assigned by reference, so the built response shares them
         * with the Builder.
         */
        public QueryReportResponseDTO build() {
            QueryReportResponseDTO responseDTO = new QueryReportResponseDTO();
            responseDTO.setQuery(this.query);
            responseDTO.setQueryData(this.queryData);
            responseDTO.setReportName(this.reportName);
            responseDTO.setReportDescription(this.reportDescription);
            responseDTO.setPlaceHolders(this.placeHolders);
            responseDTO.setReportId(this.reportId);
            responseDTO.setDisplayQuery(this.displayQuery);
            return responseDTO;
        }
    }
}
