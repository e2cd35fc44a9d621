/*
 * Describes a column header that may group child headers. A header with no children is a leaf
 * column, and TabularData collects leaf keys into its column order. Instances are made only
 * through Builder.
 */
package com.calvodex.appmanager.export.data.dto.content.tabular;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A column header of an exported table, with the headers it groups.
 */
public class Header {
    private final String key;
    private final String label;
    private final List<Header> subHeaders;

    private Header(Builder builder) {
        this.key = builder.key;
        this.label = builder.label;
        // Copied into an unmodifiable list, so later addSubHeader calls on the same builder leave
        // an already built Header unchanged.
        this.subHeaders = Collections.unmodifiableList(new ArrayList<>(builder.subHeaders));
    }

    public static Builder builder(String key, String label) {
        return new Builder(key, label);
    }

    public String getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }

    public List<Header> getSubHeaders() {
        return subHeaders;
    }

    public static class Builder {
        private final String key;
        private final String label;
        private final List<Header> subHeaders = new ArrayList<>();

        private Builder(String key, String label) {
            this.key = key;
            this.label = label;
        }

        /**
         * Children keep the order they are added in, which becomes their left-to-right order.
         */
        public Builder addSubHeader(Header subHeader) {
            subHeaders.add(subHeader);
            return this;
        }

        public Header build() {
            return new Header(this);
        }
    }
}
