package com.calvodex.appmanager.export.excel.dto;

import org.apache.poi.xssf.usermodel.XSSFSheet;

/**
 * The cells a rendered block took: from its top left cell, so many rows and columns.
 */
public class RenderResult {
    private final int startRow;
    private final int startCol;
    private final int rowsRendered;
    private final int colsRendered;
    private final XSSFSheet sheet;

    public RenderResult(int startRow, int startCol, int rowsRendered, int colsRendered, XSSFSheet sheet) {
        this.startRow = startRow;
        this.startCol = startCol;
        this.rowsRendered = rowsRendered;
        this.colsRendered = colsRendered;
        this.sheet = sheet;
    }

    public int getStartRow() {
        return startRow;
    }

    public int getStartCol() {
        return startCol;
    }

    public int getRowsRendered() {
        return rowsRendered;
    }

    public int getColsRendered() {
        return colsRendered;
    }

    /**
     * The first row below the block.
     */
    public int getNextRow() {
        return startRow + rowsRendered;
    }

    /**
     * The first column right of the block.
     */
    public int getNextCol() {
        return startCol + colsRendered;
    }

    public XSSFSheet getSheet() {
        return sheet;
    }
}
