/*
 * Holds a report's id, query, placeholder list, name and description, with a Builder that sets all
 * five on a fresh instance. Name and description default to the empty string in both the class and
 * the Builder, so a DTO built without them yields "" rather than null. Query, reportId and
 * placeholders stay null until they are set.
 */
package com.adventnet.appmanager.customqueryreport.dto;

import java.util.List;

public class QueryReportPlaceholdersResponseDTO {
    private String query;
    /**
     * The report id is held as a String here, unlike the long id that getReportConfig takes.
     */
    private String reportId;
    /**
     * Placeholder definitions of the same type that QueryReportUtil.getPlaceHolders parses from
     * the report parameter rows.
     */
    private List<QueryReportPlaceHolder> placeholders;
    private String reportName = "";
    private String reportDescription = "";
    // Getters
    public String getQuery() {
        return query;
    }

    public String getReportId() {
        return reportId;
    }

    public List<QueryReportPlaceHolder> getPlaceholders() {
        return placeholders;
    }
    public String getReportName() {
        return reportName;
    }
    public String getReportDescription() {
        return reportDescription;
    }


    // Setters
    public void setQuery(String query) {
        this.query = query;
    }

    public void setReportId(String reportId) {
        this.reportId = reportId;
    }

    public void setPlaceholders(List<QueryReportPlaceHolder> placeholders) {
        this.placeholders = placeholders;
    }
    public void setReportName(String reportName) {
        this.reportName = reportName;
    }
    public void setReportDescription(String reportDescription) {
        this.reportDescription = reportDescription;
    }

    public static class Builder {
        private String query;
        private String reportId;
        private List<QueryReportPlaceHolder> placeholders;
        /**
         * These defaults match the outer class; passing null to setReportName or
         * setReportDescription replaces them with null.
         */
        private String reportName = "";
        private String reportDescription = "";

        public Builder setQuery(String query) {
            this.query = query;
            return this;
        }

        public Builder setReportId(String reportId) {
            this.reportId = reportId;
            return this;
        }

        public Builder setPlaceholders(List<QueryReportPlaceHolder> placeholders) {
            this.placeholders = placeholders;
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

        /**
         * Copies every Builder field, including the empty-string defaults, and gives the new DTO
         * the same placeholder list reference rather than a copy.
         */
        public QueryReportPlaceholdersResponseDTO build() {
            QueryReportPlaceholdersResponseDTO responseDTO = new QueryReportPlaceholdersResponseDTO();
            responseDTO.setQuery(this.query);
            responseDTO.setReportId(this.reportId);
            responseDTO.setPlaceholders(this.placeholders);
            responseDTO.setReportName(this.reportName);
            responseDTO.setReportDescription(this.reportDescription);
            return responseDTO;
        }
    }
}
