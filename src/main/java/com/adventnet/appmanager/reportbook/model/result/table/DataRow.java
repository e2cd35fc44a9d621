package com.adventnet.appmanager.reportbook.model.result.table;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One row of a ReportResult: its cells by column key, in the order they were added.
 */
public class DataRow {
    private final Map<String, DataCell> cells = new LinkedHashMap<>();

    public void addCell(String key, DataCell cell) {
        cells.put(key, cell);
    }

    public DataCell getCell(String key) {
        return cells.get(key);
    }

    public Map<String, DataCell> getCells() {
        return cells;
    }
}
