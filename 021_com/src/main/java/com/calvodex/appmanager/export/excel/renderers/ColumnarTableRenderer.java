/*
 * Writes a ColumnarData block into an Excel sheet as two columns, key on the left and value on the
 * right, starting at the context's row and column. An optional header row comes first, then each
 * key-value pair gets its own row directly below. Text is passed through
 * AMSecurityUtil.encodeExcelCell before it is written, and a value may carry a hyperlink. The
 * method returns a RenderResult giving the rows used and a fixed width of two columns.
 */
package com.calvodex.appmanager.export.excel.renderers;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.calvodex.appmanager.export.data.dto.ReportDataBlock;
import com.calvodex.appmanager.export.data.dto.content.columnartable.ColumnarData;
import com.calvodex.appmanager.export.data.dto.content.columnartable.ColumnarHeader;
import com.calvodex.appmanager.export.data.dto.content.columnartable.ColumnarTableRow;
import com.calvodex.appmanager.export.data.dto.content.tabular.DataCell;
import com.calvodex.appmanager.export.excel.dto.DataBlockRenderContext;
import com.calvodex.appmanager.export.excel.dto.RenderResult;
import com.calvodex.appmanager.export.excel.style.StyleProvider;
import com.calvodex.appmanager.export.excel.style.ThemeFactory;

import org.apache.poi.common.usermodel.HyperlinkType;
import org.apache.poi.ss.usermodel.Hyperlink;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Data block renderer with fixed "Key | Value" column structure.
 * Supports optional header and hyperlinks in the value column.
 */
public class ColumnarTableRenderer extends AbstractDataBlockRenderer {

    /**
     * The workbook and style provider go to the base class; render falls back to a default theme
     * when the style provider is null.
     */
    public ColumnarTableRenderer(XSSFWorkbook workbook, StyleProvider styleProvider) {
        super(workbook, styleProvider);
    }

    /**
     * The report data is cast to ColumnarData, so this renderer expects that type of content in
     * the block.
     */
    @Override
    public RenderResult render(DataBlockRenderContext renderContext) {
        // Get parameters from renderContext
        renderContext.getDataBlock();
        ReportDataBlock reportDataBlock = renderContext.getReportDataBlock();
        XSSFSheet sheet = renderContext.getSheet();
        int startRow = renderContext.getStartRow();
        int startCol = renderContext.getStartCol();

        // Get or create style provider if not set
        StyleProvider currentStyleProvider = this.styleProvider != null ?
            this.styleProvider : ThemeFactory.createDefaultStyleProvider(workbook);

        // Get columnar data from the report data block
        ColumnarData columnarData = (ColumnarData) reportDataBlock.getData();

        // currentRow moves down one for each row written, while rowsRendered counts the header and
        // pairs for the result.
        int currentRow = startRow;
        int rowsRendered = 0;

        // Missing data or a null pair list produces an empty result of zero rows and zero columns
        // at the start cell, and nothing is written.
        if (columnarData == null || columnarData.getKeyValuePairs() == null) {
            AMLog.debug("No columnar data found for table: " +
                (columnarData != null ? columnarData.getTableName() : "unknown"));
            return createRenderResult(startRow, startCol, 0, 0, sheet);
        }

        // Render header row if available
        if (columnarData.hasHeader()) {
            ColumnarHeader header = columnarData.getHeader();
            // Existing rows are reused so that cells already written to the right of this block
            // are kept; only the two target cells are replaced.
            XSSFRow headerRow = sheet.getRow(currentRow);
            if (headerRow == null) {
                headerRow = sheet.createRow(currentRow);
            }

            // Key header (first column)
            XSSFCell keyHeaderCell = headerRow.createCell(startCol);
            // A null label falls back to "Key" here and "Value" below.
            keyHeaderCell.setCellValue(header.getKeyLabel() != null ? header.getKeyLabel() : "Key");
            keyHeaderCell.setCellStyle(currentStyleProvider.getHeaderStyle());

            // Value header (second column)
            XSSFCell valueHeaderCell = headerRow.createCell(startCol + 1);
            valueHeaderCell.setCellValue(header.getValueLabel() != null ? header.getValueLabel() : "Value");
            valueHeaderCell.setCellStyle(currentStyleProvider.getHeaderStyle());

            // The pairs begin on the row below the header.
            currentRow++;
            rowsRendered++;
        }

        // Render key-value pairs (each pair on its own row)
        for (ColumnarTableRow pair : columnarData.getKeyValuePairs()) {
            // Same row reuse as the header row.
            XSSFRow excelRow = sheet.getRow(currentRow);
            if (excelRow == null) {
                excelRow = sheet.createRow(currentRow);
            }

            // Key cell (first column)
            XSSFCell keyCell = excelRow.createCell(startCol);
            // A null key is written as an empty string, so the key column never has a gap.
            keyCell.setCellValue(AMSecurityUtil.encodeExcelCell(pair.getKey() != null ? pair.getKey() : ""));
            // Key cells use the header style, which sets them apart from the value column.
            keyCell.setCellStyle(currentStyleProvider.getHeaderStyle());

            // Value cell (second column) with optional hyperlink support
            DataCell valueCell = pair.getValue();
            // The value cell is always created; when the pair has no value it is left empty but
            // still styled.
            XSSFCell excelValueCell = excelRow.createCell(startCol + 1);

            if (valueCell != null) {
                // Any value object is turned into text with String.valueOf, so numbers are written
                // as text cells.
                String cellValue = valueCell.getValue() != null ? String.valueOf(valueCell.getValue()) : "";
                excelValueCell.setCellValue(AMSecurityUtil.encodeExcelCell(cellValue));
                // The style is picked by sheet row index, so the pattern depends on where the
                // block starts.
                excelValueCell.setCellStyle(currentStyleProvider.getDataRowStyle(currentRow));

                // Handle hyperlinks
                if (valueCell.hasLink() && valueCell.getLink() != null && !valueCell.getLink().trim().isEmpty()) {
                    try {
                        // A link type with no matching POI type gives null, and the text is then
                        // written without a hyperlink.
                        HyperlinkType hyperlinkType = convertToPoiHyperlinkType(valueCell.getLinkType());
                        if (hyperlinkType != null) {
                            Hyperlink hyperlink = workbook.getCreationHelper().createHyperlink(hyperlinkType);
                            hyperlink.setAddress(valueCell.getLink());
                            excelValueCell.setHyperlink(hyperlink);
                        }
                    } catch (Exception e) {
                        // A failure here only drops the link; the value text written above is
                        // kept.
                        AMLog.debug("Failed to create hyperlink for value: " + valueCell.getValue() +
                                  ", link: " + valueCell.getLink(), e);
                        // Continue without hyperlink
                    }
                }
            } else {
                // Same empty text and row style as a value with a null payload.
                excelValueCell.setCellValue("");
                excelValueCell.setCellStyle(currentStyleProvider.getDataRowStyle(currentRow));
            }

            currentRow++;
        }

        // Example: with a header and three pairs starting at row 5, rows 5 to 8 are written and
        // rowsRendered is 1 + 3 = 4.
        rowsRendered += columnarData.getKeyValuePairs().size();

        // Return render result
        return createRenderResult(startRow, startCol, rowsRendered, 2, sheet);
    }
}
