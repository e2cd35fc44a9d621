/*
 * Bundles what a renderer needs to draw one block: the layout's DataBlock, the target sheet, and
 * the zero-based row and column of the top-left cell.
 */
package com.calvodex.appmanager.export.excel.dto;

import com.calvodex.appmanager.export.data.dto.ReportDataBlock;
import com.calvodex.appmanager.export.excel.sheet.DataBlock;

import org.apache.poi.xssf.usermodel.XSSFSheet;

/**
 * Where a renderer draws one data block: the block, its data, the sheet and the top left cell.
 */
public class DataBlockRenderContext {
    private final DataBlock dataBlock;
    private final XSSFSheet sheet;
    private final int startRow;
    private final int startCol;

    public DataBlockRenderContext(DataBlock dataBlock, XSSFSheet sheet, int startRow, int startCol) {
        this.dataBlock = dataBlock;
        this.sheet = sheet;
        this.startRow = startRow;
        this.startCol = startCol;
    }

    public DataBlock getDataBlock() {
        return dataBlock;
    }

    /**
     * Reads the content through the DataBlock, so renderers reach both the data and the layout
     * options from this one object.
     */
    public ReportDataBlock getReportDataBlock() {
        return dataBlock.getReportDataBlock();
    }

    public XSSFSheet getSheet() {
        return sheet;
    }

    public int getStartRow() {
        return startRow;
    }

    public int getStartCol() {
        return startCol;
    }
}
