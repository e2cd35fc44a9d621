package com.calvodex.appmanager.export.excel.utils;

import com.calvodex.appmanager.export.data.dto.ReportDataBlock;
import com.calvodex.appmanager.export.data.dto.content.metainfo.ReportMetaProperty;
import com.calvodex.appmanager.export.excel.core.ExcelGenerationContext;
import com.calvodex.appmanager.export.excel.sheet.DataBlock;
import com.calvodex.appmanager.export.excel.sheet.SheetLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays out an exported workbook: the report's properties, then sheets, each filled with data
 * blocks and empty lines in the order they are added (to the last sheet added).
 */
public class ExcelLayoutBuilder {
    private final List<ReportMetaProperty> metaProperties = new ArrayList<>();
    private final List<SheetLayout> sheets = new ArrayList<>();

    public ExcelLayoutBuilder addMetaProperties(List<ReportMetaProperty> properties) {
        if (properties != null) {
            metaProperties.addAll(properties);
        }
        return this;
    }

    public ExcelLayoutBuilder addSheet(String name) {
        sheets.add(new SheetLayout(name));
        return this;
    }

    /**
     * The width of the used columns, in 1/256 of a character.
     */
    public ExcelLayoutBuilder setDefaultColumnWidth(int width) {
        currentSheet().setDefaultColumnWidth(width);
        return this;
    }

    /**
     * Adds a block drawn by the renderer of the given type, below the blocks before it when
     * newRow, else right of the previous block.
     */
    public ExcelLayoutBuilder addDataBlock(ReportDataBlock reportDataBlock, String rendererType, boolean newRow) {
        String label = reportDataBlock != null ? reportDataBlock.getLabel() : null;
        currentSheet().getDataBlocks().add(new DataBlock(label, rendererType, reportDataBlock, newRow));
        return this;
    }

    public ExcelLayoutBuilder addEmptyLines(int lines) {
        SheetLayout sheet = currentSheet();
        if (sheet.getDataBlocks().isEmpty()) {
            sheet.addEmptyLinesBefore(lines);
        } else {
            sheet.getDataBlocks().get(sheet.getDataBlocks().size() - 1).addEmptyLinesAfter(lines);
        }
        return this;
    }

    public ExcelGenerationContext build() {
        return new ExcelGenerationContext(metaProperties, sheets);
    }

    private SheetLayout currentSheet() {
        if (sheets.isEmpty()) {
            throw new IllegalStateException("No sheet added");
        }
        return sheets.get(sheets.size() - 1);
    }
}
