package com.calvodex.appmanager.export.excel.sheet;

import com.calvodex.appmanager.export.data.dto.ReportDataBlock;

/**
 * The place of one data block on a sheet: its label, the renderer type (a DataBlockType name),
 * the data (null: the block shows "no data"), whether it starts below the blocks before it (else
 * right of the previous one), and the empty lines left after it.
 */
public class DataBlock {
    private final String label;
    private final String rendererType;
    private final ReportDataBlock reportDataBlock;
    private final boolean newRow;
    private int emptyLinesAfter;

    public DataBlock(String label, String rendererType, ReportDataBlock reportDataBlock, boolean newRow) {
        this.label = label;
        this.rendererType = rendererType;
        this.reportDataBlock = reportDataBlock;
        this.newRow = newRow;
    }

    public String getLabel() {
        return label;
    }

    public String getRendererType() {
        return rendererType;
    }

    public ReportDataBlock getReportDataBlock() {
        return reportDataBlock;
    }

    public boolean isNewRow() {
        return newRow;
    }

    public int getEmptyLinesAfter() {
        return emptyLinesAfter;
    }

    public void addEmptyLinesAfter(int lines) {
        this.emptyLinesAfter += lines;
    }
}
