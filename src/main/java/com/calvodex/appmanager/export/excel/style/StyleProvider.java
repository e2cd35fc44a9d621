/*
 * Builds three cell styles once, in the constructor, and hands out the same objects for every
 * cell, so a workbook holds three styles however many cells use them. Callers pass the sheet row
 * index to get the data style: even rows have no fill and odd rows have the alternate color. All
 * three styles share thin borders, vertical centering and wrapped text.
 */
package com.calvodex.appmanager.export.excel.style;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * The cell styles of one exported workbook: a bold, filled header style and data row styles that
 * alternate between even and odd sheet rows. Styles are made once per workbook.
 */
public class StyleProvider {
    private final XSSFCellStyle headerStyle;
    private final XSSFCellStyle evenRowStyle;
    private final XSSFCellStyle oddRowStyle;

    public StyleProvider(XSSFWorkbook workbook, IndexedColors headerColor, IndexedColors alternateRowColor) {
        XSSFFont headerFont = workbook.createFont();
        headerFont.setBold(true);
        headerFont.setColor(IndexedColors.WHITE.getIndex());
        // bordered changes and returns the same style, so the header's font, fill and centering
        // are added on top of the shared border settings.
        headerStyle = bordered(workbook.createCellStyle());
        headerStyle.setFont(headerFont);
        headerStyle.setFillForegroundColor(headerColor.getIndex());
        headerStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        headerStyle.setAlignment(HorizontalAlignment.CENTER);
        // The even style sets no fill pattern, so even rows show the sheet's own background.
        evenRowStyle = bordered(workbook.createCellStyle());
        oddRowStyle = bordered(workbook.createCellStyle());
        oddRowStyle.setFillForegroundColor(alternateRowColor.getIndex());
        oddRowStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
    }

    private static XSSFCellStyle bordered(XSSFCellStyle style) {
        style.setBorderTop(BorderStyle.THIN);
        style.setBorderBottom(BorderStyle.THIN);
        style.setBorderLeft(BorderStyle.THIN);
        style.setBorderRight(BorderStyle.THIN);
        style.setVerticalAlignment(VerticalAlignment.CENTER);
        style.setWrapText(true);
        return style;
    }

    public XSSFCellStyle getHeaderStyle() {
        return headerStyle;
    }

    /**
     * Row 4 gives 4 % 2 = 0, the even style; row 3 gives 1, the odd style. A negative odd index
     * gives -1, so it also gets the odd style.
     */
    public XSSFCellStyle getDataRowStyle(int rowIndex) {
        return rowIndex % 2 == 0 ? evenRowStyle : oddRowStyle;
    }
}
