package com.calvodex.appmanager.export.excel.core;

import com.calvodex.appmanager.export.data.dto.content.metainfo.ReportMetaProperty;
import com.calvodex.appmanager.export.excel.sheet.SheetLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * What an exported workbook holds: the report's properties (shown at the top of the first sheet)
 * and its sheets.
 */
public class ExcelGenerationContext {
    private final List<ReportMetaProperty> metaProperties;
    private final List<SheetLayout> sheets;

    public ExcelGenerationContext(List<ReportMetaProperty> metaProperties, List<SheetLayout> sheets) {
        this.metaProperties = metaProperties != null ? new ArrayList<>(metaProperties) : new ArrayList<>();
        this.sheets = Collections.unmodifiableList(new ArrayList<>(sheets));
    }

    public List<ReportMetaProperty> getMetaProperties() {
        return metaProperties;
    }

    public List<SheetLayout> getSheets() {
        return sheets;
    }
}
