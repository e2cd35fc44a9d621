package com.calvodex.appmanager.export.excel.sheet;

import java.util.ArrayList;
import java.util.List;

/**
 * One sheet of an exported workbook: its name, its column width (in 1/256 of a character) and its
 * data blocks, top to bottom.
 */
public class SheetLayout {
    private final String name;
    private int defaultColumnWidth = -1;
    private int emptyLinesBefore;
    private final List<DataBlock> dataBlocks = new ArrayList<>();

    public SheetLayout(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getDefaultColumnWidth() {
        return defaultColumnWidth;
    }

    public void setDefaultColumnWidth(int defaultColumnWidth) {
        this.defaultColumnWidth = defaultColumnWidth;
    }

    public int getEmptyLinesBefore() {
        return emptyLinesBefore;
    }

    public void addEmptyLinesBefore(int lines) {
        this.emptyLinesBefore += lines;
    }

    public List<DataBlock> getDataBlocks() {
        return dataBlocks;
    }
}
