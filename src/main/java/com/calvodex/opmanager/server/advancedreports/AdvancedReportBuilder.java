package com.calvodex.opmanager.server.advancedreports;

import com.adventnet.appmanager.advancedreports.AdvancedReportPeriodFilters;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * One advanced report as it is built: its definition (module, selected columns by component,
 * filters, grouping, column order), its period, and the query, statement values and rows made
 * from them.
 */
public class AdvancedReportBuilder {

    public String moduleId;

    public String groupBy;

    public String criteria;

    public String headerSequence;

    public JSONObject selectedColumnData = new JSONObject();

    public StringBuffer inventoryDataQuery;

    public List<Object> stmtValues = new ArrayList<>();

    public List<Object> stmtTypes = new ArrayList<>();

    public Map<String, Object> filtersMap = new HashMap<>();

    public List<Object> inventoryList = new ArrayList<>();

    public List<String> headerList = new ArrayList<>();

    public List<String> orderByList = new ArrayList<>();

    private final AdvancedReportPeriodFilters periodFilters = new AdvancedReportPeriodFilters();

    private String availabilityTable;

    /**
     * The selected columns: a JSON object of column name arrays by component id.
     */
    public void setSelectedColumnsData(String selectedColumns) {
        this.selectedColumnData = selectedColumns == null || selectedColumns.trim().isEmpty() ? new JSONObject() : new JSONObject(selectedColumns);
    }

    public void setCriteria(String criteria) {
        this.criteria = criteria;
    }

    public void setGroupBy(String groupBy) {
        this.groupBy = groupBy;
    }

    public void setHeaderSequence(String headerSequence) {
        this.headerSequence = headerSequence;
    }

    public AdvancedReportPeriodFilters getPeriodFilters() {
        return periodFilters;
    }

    /**
     * The temporary table of the availability of the report's period, dropped once the report
     * is made.
     */
    public String getAvailabilityTable() {
        return availabilityTable;
    }

    public void setAvailabilityTable(String availabilityTable) {
        this.availabilityTable = availabilityTable;
    }
}
