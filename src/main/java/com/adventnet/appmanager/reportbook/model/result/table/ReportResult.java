package com.adventnet.appmanager.reportbook.model.result.table;

import java.util.ArrayList;
import java.util.List;

/**
 * A table of a report book: its headers (each with optional sub-headers), the order of the leaf
 * column keys, and the data rows keyed by those column keys.
 */
public class ReportResult {
    private List<Header> headers = new ArrayList<>();
    private List<String> headerOrder = new ArrayList<>();
    private List<DataRow> dataRows = new ArrayList<>();

    public List<Header> getHeaders() {
        return headers;
    }

    public void setHeaders(List<Header> headers) {
        this.headers = headers;
    }

    public List<String> getHeaderOrder() {
        return headerOrder;
    }

    public void setHeaderOrder(List<String> headerOrder) {
        this.headerOrder = headerOrder;
    }

    public List<DataRow> getDataRows() {
        return dataRows;
    }

    public void setDataRows(List<DataRow> dataRows) {
        this.dataRows = dataRows;
    }
}
