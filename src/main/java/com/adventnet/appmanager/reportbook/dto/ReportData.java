/*
 * Holds one report table that is handed to a report generator. Callers fill it through the Builder
 * by calling addHeader, addDataRow, headerOrder and properties in any order. build then produces a
 * ReportData whose header, header-order and row lists cannot be changed. The properties object is
 * passed through unchanged.
 */
package com.adventnet.appmanager.reportbook.dto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * A report table handed to a report generator: headers (with sub-headers), the order of the top
 * header keys, rows of values by column key, and the report's properties (reportName,
 * reportPeriod, generatedOn, reportFilePath).
 */
public class ReportData {
    private final List<ReportHeader> headers;
    private final List<String> headerOrder;
    private final List<Map<String, Object>> dataRows;
    private final Properties properties;

    private ReportData(Builder builder) {
        // Each list is copied before it is wrapped, so adding to the Builder after build does not
        // change an already-built ReportData. Only the lists are copied; the row maps and headers
        // inside them are the same objects the Builder held.
        this.headers = Collections.unmodifiableList(new ArrayList<>(builder.headers));
        this.headerOrder = Collections.unmodifiableList(new ArrayList<>(builder.headerOrder));
        this.dataRows = Collections.unmodifiableList(new ArrayList<>(builder.dataRows));
        // Properties is not copied, so the built report and whoever passed it in share one object,
        // and changes on either side are seen by both.
        this.properties = builder.properties;
    }

    public static Builder builder() {
        return new Builder();
    }

    public List<ReportHeader> getHeaders() {
        return headers;
    }

    public List<String> getHeaderOrder() {
        return headerOrder;
    }

    public List<Map<String, Object>> getDataRows() {
        return dataRows;
    }

    public Properties getProperties() {
        return properties;
    }

    public static class Builder {
        private final List<ReportHeader> headers = new ArrayList<>();
        private List<String> headerOrder = new ArrayList<>();
        private final List<Map<String, Object>> dataRows = new ArrayList<>();
        private Properties properties = new Properties();

        private Builder() {
        }

        public Builder addHeader(ReportHeader header) {
            headers.add(header);
            return this;
        }

        public Builder headerOrder(List<String> headerOrder) {
            // Replaces any earlier header order rather than adding to it. The caller's list is
            // kept by reference until build copies it, so changes made to it before build still
            // take effect.
            this.headerOrder = headerOrder;
            return this;
        }

        public Builder addDataRow(Map<String, Object> dataRow) {
            dataRows.add(dataRow);
            return this;
        }

        public Builder properties(Properties properties) {
            this.properties = properties;
            return this;
        }

        public ReportData build() {
            return new ReportData(this);
        }
    }
}
