package com.adventnet.appmanager.reportbook.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A report book configuration as read by ReportBookConfigParser: the output format (docx when
 * blank, xlsx/xls/excel), the filters the report is asked for with, and the placeholders that the
 * fetchers fill.
 */
public class ReportBook {
    private String name;
    private String outputFormat;
    private List<Filter> filters = new ArrayList<>();
    private List<Placeholder> placeholders = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOutputFormat() {
        return outputFormat;
    }

    public void setOutputFormat(String outputFormat) {
        this.outputFormat = outputFormat;
    }

    public List<Filter> getFilters() {
        return filters;
    }

    public List<Placeholder> getPlaceholders() {
        return placeholders;
    }
}
