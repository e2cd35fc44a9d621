package com.calvodex.appmanager.export.data.dto.content.tabular;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One row of an exported table: its cells by column key.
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
