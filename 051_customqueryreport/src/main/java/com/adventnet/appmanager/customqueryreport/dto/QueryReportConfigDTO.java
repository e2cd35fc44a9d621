/*
 * Carries one report's configuration as loaded by getReportConfig: its name, description, stored
 * query text and placeholder definitions. The nested Builder collects the same four fields and
 * copies them into a new instance on build.
 */
package com.adventnet.appmanager.customqueryreport.dto;

import java.util.List;

public class QueryReportConfigDTO {
    private String reportName;
    private String reportDescription;
    private String query;
    /**
     * Null when the report has no placeholders, since getReportConfig sets the list only when it
     * is non-empty. getFinalQuery treats null and empty alike.
     */
    private List<QueryReportPlaceHolder> placeHolders;

    public String getReportName() {
        return reportName;
    }

    public void setReportName(String reportName) {
        this.reportName = reportName;
    }

    public String getReportDescription() {
        return reportDescription;
    }

    public void setReportDescription(String reportDescription) {
        this.reportDescription = reportDescription;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public List<QueryReportPlaceHolder> getPlaceHolders() {
        return placeHolders;
    }

    public void setPlaceHolders(List<QueryReportPlaceHolder> placeHolders) {
        this.placeHolders = placeHolders;
    }
    public static class Builder {
        private String reportName;
        private String reportDescription;
        private String query;
        private List<QueryReportPlaceHolder> placeHolders;

        public Builder setReportName(String reportName) {
            this.reportName = reportName;
            return this;
        }

        public Builder setReportDescription(String reportDescription) {
            this.reportDescription = reportDescription;
            return this;
        }

        public Builder setQuery(String query) {
            this.query = query;
            return this;
        }

        public Builder setPlaceHolders(List<QueryReportPlaceHolder> placeHolders) {
            this.placeHolders = placeHolders;
            return this;
        }

        /**
         * Each build creates a new DTO but assigns the same list reference, so later changes to
         * that list show in every DTO built from this Builder.
         */
        public QueryReportConfigDTO build() {
            QueryReportConfigDTO configDTO = new QueryReportConfigDTO();
            configDTO.setReportName(reportName);
            configDTO.setReportDescription(reportDescription);
            configDTO.setQuery(query);
            configDTO.setPlaceHolders(placeHolders);
            return configDTO;
        }
    }
}
