/*
 * Models a tree of report column headers, built through a nested builder. Callers set a key and a
 * label, add child headers one at a time or from a key-to-label map, then call build, which
 * rejects a null or empty key. The constructor copies the builder's child list, and getSubHeaders
 * returns another copy, so later changes to the builder or to a returned list do not reach a built
 * header. A header with no children counts as a leaf.
 */
package com.adventnet.appmanager.reportbook.dto;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReportHeader {
    private final String key;
    private final String label;
    private final List<ReportHeader> subHeaders;

    private ReportHeader(Builder builder) {
        this.key = builder.key;
        this.label = builder.label;
        // Copied so that reusing the builder after build cannot change this header's children.
        this.subHeaders = new ArrayList<>(builder.subHeaders);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Builder builder(String key, String label) {
        return new Builder().key(key).label(label);
    }

    public String getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }

    public List<ReportHeader> getSubHeaders() {
        return new ArrayList<>(subHeaders);
    }

    public boolean isLeaf() {
        return subHeaders.isEmpty();
    }

    @Override
    public String toString() {
        return "ReportHeader{" +
                "key='" + key + '\'' +
                ", label='" + label + '\'' +
                ", subHeaders=" + subHeaders.size() +
                '}';
    }

    public static class Builder {
        private String key;
        private String label;
        private List<ReportHeader> subHeaders = new ArrayList<>();

        private Builder() {}

        public Builder key(String key) {
            this.key = key;
            return this;
        }

        public Builder label(String label) {
            this.label = label;
            return this;
        }

        /**
         * Null children are dropped silently instead of being stored.
         */
        public Builder addSubHeader(ReportHeader subHeader) {
            if (subHeader != null) {
                this.subHeaders.add(subHeader);
            }
            return this;
        }

        public Builder addSubHeader(String key, String label) {
            return addSubHeader(ReportHeader.builder(key, label).build());
        }

        /**
         * Each map entry becomes a leaf child through addSubHeader(key, label), in the map's
         * iteration order. An entry with a null or empty key makes the inner build throw
         * IllegalStateException partway through the loop.
         */
        public Builder addSubHeaders(Map<String, String> headersMap) {
            if (headersMap != null) {
                headersMap.forEach(this::addSubHeader);
            }
            return this;
        }

        public ReportHeader build() {
            if (key == null || key.isEmpty()) {
                throw new IllegalStateException("ReportHeader key cannot be null or empty");
            }
            return new ReportHeader(this);
        }
    }
}
