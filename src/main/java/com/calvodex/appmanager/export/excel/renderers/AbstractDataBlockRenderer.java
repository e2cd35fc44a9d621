package com.calvodex.appmanager.export.excel.renderers;

import com.calvodex.appmanager.export.data.dto.content.tabular.DataCell;
import com.calvodex.appmanager.export.excel.dto.DataBlockRenderContext;
import com.calvodex.appmanager.export.excel.dto.RenderResult;
import com.calvodex.appmanager.export.excel.style.StyleProvider;

import org.apache.poi.common.usermodel.HyperlinkType;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Draws one kind of data block onto a sheet at a given cell and tells how much room it took.
 */
public abstract class AbstractDataBlockRenderer {

    protected final XSSFWorkbook workbook;
    protected final StyleProvider styleProvider;

    protected AbstractDataBlockRenderer(XSSFWorkbook workbook, StyleProvider styleProvider) {
        this.workbook = workbook;
        this.styleProvider = styleProvider;
    }

    public abstract RenderResult render(DataBlockRenderContext renderContext);

    /**
     * The existing row (keeping cells other blocks put there), or a new one.
     */
    protected XSSFRow getOrCreateRow(XSSFSheet sheet, int rowIndex) {
        XSSFRow row = sheet.getRow(rowIndex);
        return row != null ? row : sheet.createRow(rowIndex);
    }

    protected RenderResult createRenderResult(int startRow, int startCol, int rowsRendered, int colsRendered, XSSFSheet sheet) {
        return new RenderResult(startRow, startCol, rowsRendered, colsRendered, sheet);
    }

    /**
     * The POI hyperlink type of a cell's link type; null for none.
     */
    protected HyperlinkType convertToPoiHyperlinkType(DataCell.LinkType linkType) {
        if (linkType == null) {
            return null;
        }
        switch (linkType) {
            case URL:
                return HyperlinkType.URL;
            case DOCUMENT:
                return HyperlinkType.DOCUMENT;
            case EMAIL:
                return HyperlinkType.EMAIL;
            case FILE:
                return HyperlinkType.FILE;
            default:
                return null;
        }
    }
}
