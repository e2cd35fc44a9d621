/*
 * Builds the default theme, a new StyleProvider per call with a 50% grey header fill and 25% grey
 * odd rows.
 */
package com.calvodex.appmanager.export.excel.style;

import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * The style themes of exported workbooks.
 */
public class ThemeFactory {

    public static StyleProvider createDefaultStyleProvider(XSSFWorkbook workbook) {
        return new StyleProvider(workbook, IndexedColors.GREY_50_PERCENT, IndexedColors.GREY_25_PERCENT);
    }
}
