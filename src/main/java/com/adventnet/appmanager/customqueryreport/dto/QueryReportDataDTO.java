package com.adventnet.appmanager.customqueryreport.dto;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The table of a query report: one header (key and value) per result column, the column order,
 * and one row per result row keyed by column name.
 */
public class QueryReportDataDTO {
    private List<Map<String, String>> headers = new ArrayList<>();
    private List<String> headerOrder = new ArrayList<>();
    private List<Map<String, String>> dataRows = new ArrayList<>();

    public List<Map<String, String>> getHeaders() {
        return headers;
    }

    public List<String> getHeaderOrder() {
        return headerOrder;
    }

    public void setHeaderOrder(List<String> headerOrder) {
        this.headerOrder = headerOrder;
    }

    public List<Map<String, String>> getDataRows() {
        return dataRows;
    }

    public void setDataRows(List<Map<String, String>> dataRows) {
        this.dataRows = dataRows;
    }
}
