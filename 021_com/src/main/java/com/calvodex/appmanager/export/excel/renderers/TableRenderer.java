/*
 * Writes one tabular report block into an XSSF sheet, starting at the row and column given by the
 * render context, and reports the rectangle it filled through createRenderResult. render picks one
 * of three layouts. A missing block gets an optional label and a no-data row. A table with no data
 * rows gets an optional name row, a header band built recursively by renderHeader, and a merged
 * no-data row. A table with data gets the same name row and header band, then one sheet row per
 * DataRow. maxDepthOfHeaders sets the height of the header band, and it must run before any header
 * is drawn because leaf headers merge downward to that depth. Cell values pass through
 * setCellWithValue, and styles come from the StyleProvider.
 */
package com.calvodex.appmanager.export.excel.renderers;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.appmanager.export.data.dto.ReportDataBlock;
import com.calvodex.appmanager.export.data.dto.content.tabular.DataCell;
import com.calvodex.appmanager.export.data.dto.content.tabular.DataRow;
import com.calvodex.appmanager.export.data.dto.content.tabular.Header;
import com.calvodex.appmanager.export.data.dto.content.tabular.TabularData;
import com.calvodex.appmanager.export.excel.dto.DataBlockRenderContext;
import com.calvodex.appmanager.export.excel.dto.RenderResult;
import com.calvodex.appmanager.export.excel.sheet.DataBlock;
import com.calvodex.appmanager.export.excel.style.StyleProvider;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.common.usermodel.HyperlinkType;
import org.apache.poi.ss.usermodel.Hyperlink;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Keeps no fields of its own; every position used while drawing lives in locals of render.
 */
public class TableRenderer extends AbstractDataBlockRenderer {

    public TableRenderer(XSSFWorkbook workbook, StyleProvider styleProvider) {
        super(workbook, styleProvider);
    }

    /**
     * The counts passed to createRenderResult describe what was drawn: the name row, plus the
     * header depth, plus one row per DataRow or one no-data row. The width is headerOrder.size()
     * columns, or 1 when there is nothing to lay out.
     */
    @Override
    public RenderResult render(DataBlockRenderContext renderContext) {
        DataBlock dataBlock = renderContext.getDataBlock();
        ReportDataBlock reportDataBlock = renderContext.getReportDataBlock();
        XSSFSheet sheet = renderContext.getSheet();
        int startRow = renderContext.getStartRow();
        int startCol = renderContext.getStartCol();
        int currentCol = startCol;
        int currentRow = startRow;

        //Empty block
        if (reportDataBlock == null) {
            // Without report data only the DataBlock's label is known, so at most two rows are
            // written in one column: the label, then the no-data text. For example, a blank label
            // gives rowsRendered 1.
            String label = dataBlock.getLabel();
            int rowsRendered = 0;
            if (StringUtils.isNotBlank(label)) {
                XSSFRow tableNameRow = getOrCreateRow(sheet, currentRow);
                XSSFCell tableNameCell = tableNameRow.createCell(startCol);
                tableNameCell.setCellValue(AMSecurityUtil.encodeExcelCell(label));
                tableNameCell.setCellStyle(styleProvider.getHeaderStyle());
                sheet.addMergedRegion(new CellRangeAddress(currentRow, currentRow, startCol, startCol+1));
                currentRow++;
                rowsRendered++;
            }

            // currentRow is one below startRow only when a label was written, so the no-data cell
            // sits directly under the label or at startRow.
            XSSFRow noDataRow = getOrCreateRow(sheet, currentRow);
            XSSFCell noDataCell = noDataRow.createCell(startCol);
            // getDataRowStyle is given the absolute sheet row index, so the chosen style depends
            // on where the block lands on the sheet.
            noDataCell.setCellStyle(styleProvider.getDataRowStyle(currentRow));
            noDataCell.setCellValue(FormatUtil.getString("am.webclient.hyperv.tab.diskpartition.nodatatext"));
            rowsRendered++;

            return createRenderResult(startRow, startCol, rowsRendered, 1, sheet);
        }

        // A non-null block is cast to TabularData; any other payload fails here with
        // ClassCastException.
        TabularData tabularData = (TabularData) reportDataBlock.getData();
        String tableName = tabularData.getTableName();
        List<Header> headers = tabularData.getHeaders();
        // Computed before drawing because leaf headers merge down to this depth and data starts
        // this many rows below the header start. A null or empty header list gives 0, so data
        // begins right after the name row.
        int maxDepth = maxDepthOfHeaders(headers);

        if (StringUtils.isNotBlank(tableName)) {
            XSSFRow tableNameRow = getOrCreateRow(sheet, currentRow);
            XSSFCell tableNameCell = tableNameRow.createCell(startCol);
            tableNameCell.setCellValue(AMSecurityUtil.encodeExcelCell(tableName));
            tableNameCell.setCellStyle(styleProvider.getHeaderStyle());
            sheet.addMergedRegion(new CellRangeAddress(currentRow, currentRow, startCol, startCol+1));
            currentRow++;
        }

        // Each renderHeader call returns the first column after the subtree it drew, so top-level
        // headers sit side by side. All of them start on the same currentRow, and each nested
        // level goes one row lower.
        currentCol = startCol;
        for (Header header : headers) {
            currentCol = renderHeader(header, sheet, currentRow, currentCol, maxDepth, 0);
        }
        currentRow += maxDepth; // Move to data row after full headers

        List<String> headerOrder = tabularData.getHeaderOrder();
        List<DataRow> dataRows = tabularData.getDataRows();

        // An empty table still keeps its name and header band. The no-data cell is merged across
        // as many columns as headerOrder lists, so 4 keys merge startCol..startCol+3. With no keys
        // the cell stands alone and the width is reported as 1.
        if (dataRows == null || dataRows.isEmpty()) {
            AMLog.debug("No data rows found for table: " + tabularData.getTableName());
            int columnCount = (headerOrder != null && !headerOrder.isEmpty()) ? headerOrder.size() : 1;

            XSSFRow noDataRow = getOrCreateRow(sheet, currentRow);
            XSSFCell noDataCell = noDataRow.createCell(startCol);
            noDataCell.setCellStyle(styleProvider.getDataRowStyle(currentRow));
            noDataCell.setCellValue(FormatUtil.getString("am.webclient.hyperv.tab.diskpartition.nodatatext"));
            if (columnCount > 1) {
                sheet.addMergedRegion(new CellRangeAddress(currentRow, currentRow, startCol, startCol + columnCount - 1));
            }

            int tableNameRows = StringUtils.isNotBlank(tableName) ? 1 : 0;
            // For example, a named table with two header levels reports 1 + 2 + 1 = 4 rows.
            return createRenderResult(startRow, startCol, tableNameRows + maxDepth + 1, columnCount, sheet);
        }

        int tableNameRows = StringUtils.isNotBlank(tableName) ? 1 : 0;
        int totalRowsRendered = tableNameRows + maxDepth;
        // headerOrder gives the width and also fixes the column order of every data row below.
        int totalColsRendered = headerOrder.size();

        for (DataRow dataRow : dataRows) {
            XSSFRow excelRow = getOrCreateRow(sheet, currentRow);
            currentCol = startCol;

            // currentCol advances by one per key on every path, including missing and skipped
            // cells, so each key keeps the same column in every row.
            for (String headerKey : headerOrder) {
                // The cell is created and styled before the value checks, so empty or skipped
                // positions still carry the row style.
                XSSFCell cell = excelRow.createCell(currentCol);
                cell.setCellStyle(styleProvider.getDataRowStyle(currentRow));
                DataCell dataCell = dataRow.getCell(headerKey);
                // A key with no DataCell in this row is shown as "-".
                if (dataCell == null) {
                    setCellWithValue(cell, "-");
                    currentCol++;
                    continue;
                }

                int rowspan = dataCell.getRowSpan();
                // Cells with a rowspan of 0 or less, or marked skip, are left styled but without a
                // value.
                if (rowspan <= 0 || dataCell.isSkip()) {
                    currentCol++;
                    continue;
                }

                setCellWithValue(cell, dataCell.getValue());
                // The DataCell's link type is converted by convertToPoiHyperlinkType before the
                // workbook's creation helper builds the hyperlink, and its address is taken
                // unchanged from the DataCell.
                if(dataCell.hasLink()) {
                    HyperlinkType hyperlinkType = convertToPoiHyperlinkType(dataCell.getLinkType());
                    Hyperlink hyperlink = workbook.getCreationHelper().createHyperlink(hyperlinkType);
                    hyperlink.setAddress(dataCell.getLink());
                    cell.setHyperlink(hyperlink);
                }
                // A rowspan of n merges this column from the current row down n-1 more rows, so
                // rowspan 3 at row 10 merges rows 10..12. currentRow still advances by one per
                // DataRow, so the following DataRows are the ones drawn on rows 11 and 12.
                if (rowspan > 1) {
                    sheet.addMergedRegion(new CellRangeAddress(currentRow, currentRow + rowspan - 1, currentCol, currentCol));
                }
                currentCol++;
            }
            currentRow++;
        }

        // Each DataRow takes exactly one sheet row whatever its rowspans, so the height is name
        // row + header depth + dataRows.size().
        totalRowsRendered += dataRows.size();
        return createRenderResult(startRow, startCol, totalRowsRendered, totalColsRendered, sheet);

    }

    /**
     * Strings are written as text after AMSecurityUtil.encodeExcelCell, and a blank string shows
     * as "-". Double, Integer and Long values become numeric cells. Null and every other type,
     * such as Boolean, are written as "-".
     */
    private void setCellWithValue(XSSFCell cell, Object value) {
        if(value instanceof String) {
            cell.setCellValue(AMSecurityUtil.encodeExcelCell(StringUtils.isBlank(value.toString()) ? "-" : (String)value));
        } else if(value instanceof Double) {
            cell.setCellValue((Double)value);
        } else if(value instanceof Integer) {
            cell.setCellValue((Integer)value);
        } else if(value instanceof Long) {
            cell.setCellValue((Long)value);
        } else {
            cell.setCellValue("-");
        }
    }

    /**
     * Draws one header and its subtree with its top at row, and returns the next free column.
     * Children are drawn first, one row lower, because the parent's merge width is known only
     * after they return. For example, parent B with leaves B1 and B2 at col 5 draws them at cols 5
     * and 6, gets back 7, and merges B over 5..6.
     */
    private int renderHeader(Header header, XSSFSheet sheet, int row, int col, int maxDepth, int currentDepth) {
        // Nested levels write to rows below the start row, which may not exist yet, so the row is
        // created on demand and then shared with sibling headers.
        XSSFRow headerRow = sheet.getRow(row);
        if (headerRow == null) {
            headerRow = sheet.createRow(row);
        }

        // Case: Parent header with subheaders
        if (header.getSubHeaders() != null && !header.getSubHeaders().isEmpty()) {
            int currentColumn = col;
            for (Header subHeader : header.getSubHeaders()) {
                col = renderHeader(subHeader, sheet, row + 1, col, maxDepth, currentDepth + 1);
            }
            // Create parent cell and merge: row = current, col = currentColumn -> col - 1
            XSSFCell cell = headerRow.createCell(currentColumn);
            cell.setCellValue(AMSecurityUtil.encodeExcelCell(header.getLabel()));
            cell.setCellStyle(styleProvider.getHeaderStyle());
            // A parent that covers a single column gets no horizontal merge.
            if (col - currentColumn > 1) {
                sheet.addMergedRegion(new CellRangeAddress(row, row, currentColumn, col - 1));
            }
            return col; // col now points after the last inner subheader
        } else {
            // Leaf header
            XSSFCell cell = headerRow.createCell(col);
            cell.setCellValue(AMSecurityUtil.encodeExcelCell(header.getLabel()));
            cell.setCellStyle(styleProvider.getHeaderStyle());
            // Vertically merge leaf headers to last row
            if(maxDepth - currentDepth > 1) {
                // A leaf at depth d fills the rows down to the bottom header row. With maxDepth 3,
                // a top-level leaf (depth 0) merges rows row..row+2, while a leaf at depth 2 takes
                // one row and is not merged.
                sheet.addMergedRegion(new CellRangeAddress(row, row + (maxDepth - currentDepth - 1), col, col));
            }
            return col + 1;
        }
    }

    /**
     * Returns the height of the header band in rows: the deepest tree among the top-level headers,
     * or 0 when there are none.
     */
    private int maxDepthOfHeaders(List<Header> headers) {
        if (headers == null || headers.isEmpty()) return 0;
        int maxDepth = 0;
        for (Header header : headers) {
            int depth = getHeaderDepth(header);
            if (depth > maxDepth) {
                maxDepth = depth;
            }
        }
        return maxDepth;
    }

    /**
     * A leaf, or a null header, counts as one row, and a parent adds one row to its deepest child.
     * For example, A over B over C gives 3.
     */
    private int getHeaderDepth(Header header) {
        if (header == null || header.getSubHeaders() == null || header.getSubHeaders().isEmpty()) {
            return 1;
        }
        int maxSubDepth = 0;
        for (Header subHeader : header.getSubHeaders()) {
            int subDepth = getHeaderDepth(subHeader);
            if (subDepth > maxSubDepth) {
                maxSubDepth = subDepth;
            }
        }
        return maxSubDepth + 1;
    }
}
