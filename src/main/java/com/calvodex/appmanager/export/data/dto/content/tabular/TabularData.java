/*
 * Holds an immutable table made by Builder: a name, a tree of headers, a flat left-to-right list
 * of leaf column keys, and rows whose cells are keyed by column key. build does not derive the
 * column order. generateHeaderOrder, or headerOrder, must run after every addHeader call, or the
 * order stays empty or stale.
 */
package com.calvodex.appmanager.export.data.dto.content.tabular;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An exported table: its name, headers, the order of the leaf column keys, and its rows.
 */
public class TabularData {
    private final String tableName;
    private final List<Header> headers;
    private final List<String> headerOrder;
    private final List<DataRow> dataRows;

    private TabularData(Builder builder) {
        this.tableName = builder.tableName;
        this.headers = Collections.unmodifiableList(new ArrayList<>(builder.headers));
        this.headerOrder = Collections.unmodifiableList(new ArrayList<>(builder.headerOrder));
        // Each list is copied at build, so the builder can keep changing without touching this
        // table.
        this.dataRows = Collections.unmodifiableList(new ArrayList<>(builder.dataRows));
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getTableName() {
        return tableName;
    }

    public List<Header> getHeaders() {
        return headers;
    }

    public List<String> getHeaderOrder() {
        return headerOrder;
    }

    public List<DataRow> getDataRows() {
        return dataRows;
    }

    public static class Builder {
        private String tableName;
        private final List<Header> headers = new ArrayList<>();
        /**
         * Not final, because headerOrder and generateHeaderOrder each replace the whole list, and
         * whichever runs last wins.
         */
        private List<String> headerOrder = new ArrayList<>();
        private final List<DataRow> dataRows = new ArrayList<>();

        private Builder() {
        }

        public Builder tableName(String tableName) {
            this.tableName = tableName;
            return this;
        }

        public Builder addHeader(Header header) {
            headers.add(header);
            return this;
        }

        public Builder headerOrder(List<String> headerOrder) {
            // Copied so later changes to the caller's list do not reach the builder.
            this.headerOrder = new ArrayList<>(headerOrder);
            return this;
        }

        /**
         * The order of the leaf headers, left to right.
         */
        public Builder generateHeaderOrder() {
            headerOrder = new ArrayList<>();
            for (Header header : headers) {
                // Depth first: headers A (children A1, A2) and B give [A1, A2, B], and a grouping
                // header's own key is never added.
                addLeafKeys(header, headerOrder);
            }
            return this;
        }

        private static void addLeafKeys(Header header, List<String> order) {
            if (header.getSubHeaders().isEmpty()) {
                order.add(header.getKey());
            } else {
                for (Header sub : header.getSubHeaders()) {
                    addLeafKeys(sub, order);
                }
            }
        }

        public Builder addDataRow(DataRow dataRow) {
            dataRows.add(dataRow);
            return this;
        }

        public TabularData build() {
            return new TabularData(this);
        }
    }
}
