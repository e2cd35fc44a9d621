/*
 * Builds an XSSF workbook from an ExcelGenerationContext, one sheet per SheetLayout, with all
 * renderers sharing one StyleProvider. On the first sheet only, any meta properties are drawn as a
 * headerless key/value table at the top left. Blocks are then laid out in bands, each one right of
 * the previous with a one-column gap. A block marked newRow starts a new band at column 0 below
 * the lowest block so far. Each renderer's RenderResult fixes where the next block goes.
 */
package com.calvodex.appmanager.export.excel.core;

import com.calvodex.appmanager.export.data.dto.DataBlockType;
import com.calvodex.appmanager.export.data.dto.ReportDataBlock;
import com.calvodex.appmanager.export.data.dto.content.columnartable.ColumnarData;
import com.calvodex.appmanager.export.data.dto.content.metainfo.ReportMetaProperty;
import com.calvodex.appmanager.export.excel.dto.DataBlockRenderContext;
import com.calvodex.appmanager.export.excel.dto.RenderResult;
import com.calvodex.appmanager.export.excel.renderers.AbstractDataBlockRenderer;
import com.calvodex.appmanager.export.excel.renderers.ColumnarTableRenderer;
import com.calvodex.appmanager.export.excel.renderers.TableRenderer;
import com.calvodex.appmanager.export.excel.sheet.DataBlock;
import com.calvodex.appmanager.export.excel.sheet.SheetLayout;
import com.calvodex.appmanager.export.excel.style.StyleProvider;
import com.calvodex.appmanager.export.excel.style.ThemeFactory;

import org.apache.poi.ss.util.WorkbookUtil;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Makes the workbook of an ExcelGenerationContext: one sheet per SheetLayout (its name made a valid
 * sheet name); on the first, the
 * report's properties as a key/value table and an empty line; then each data block drawn by the
 * renderer of its type, below the previous block (or right of it).
 */
public class ExcelReportGenerator {

    private final ExcelGenerationContext context;

    public ExcelReportGenerator(ExcelGenerationContext context) {
        this.context = context;
    }

    public XSSFWorkbook generateReport() {
        XSSFWorkbook workbook = new XSSFWorkbook();
        StyleProvider styleProvider = ThemeFactory.createDefaultStyleProvider(workbook);
        boolean first = true;
        for (SheetLayout layout : context.getSheets()) {
            // createSafeSheetName replaces characters Excel forbids and shortens the name to 31
            // characters. createSheet rejects a name already used, so two layouts must not reduce
            // to the same name.
            XSSFSheet sheet = workbook.createSheet(WorkbookUtil.createSafeSheetName(layout.getName()));
            int row = 0;
            int maxCol = 0;
            if (first && !context.getMetaProperties().isEmpty()) {
                ColumnarData meta = new ColumnarData(null, null);
                for (ReportMetaProperty property : context.getMetaProperties()) {
                    meta.addPair(property.getName(), property.getValue());
                }
                DataBlock metaBlock = new DataBlock(null, DataBlockType.COLUMNAR_TABLE.name(), new ReportDataBlock(null, DataBlockType.COLUMNAR_TABLE, meta), true);
                RenderResult result = new ColumnarTableRenderer(workbook, styleProvider).render(new DataBlockRenderContext(metaBlock, sheet, row, 0));
                // The +1 leaves one empty line under the meta table: a table taking rows 0-3 gives
                // nextRow 4, so the data starts at row 5 before emptyLinesBefore is added.
                row = result.getNextRow() + 1;
                maxCol = result.getNextCol();
            }
            // Cleared after the first sheet even when it had no meta properties, so later sheets
            // never get them.
            first = false;
            row += layout.getEmptyLinesBefore();
            int blockRow = row;
            int col = 0;
            int nextRow = row;
            for (DataBlock block : layout.getDataBlocks()) {
                if (block.isNewRow()) {
                    blockRow = nextRow;
                    col = 0;
                }
                RenderResult result = rendererFor(block, workbook, styleProvider).render(new DataBlockRenderContext(block, sheet, blockRow, col));
                // Leaves one empty column between side-by-side blocks: a block starting at column
                // 0 and taking 3 columns has nextCol 3, so the next block starts at column 4.
                col = result.getNextCol() + 1;
                // The lowest bottom in the band, plus the block's trailing empty lines, is where
                // the next newRow block starts.
                nextRow = Math.max(nextRow, result.getNextRow() + block.getEmptyLinesAfter());
                maxCol = Math.max(maxCol, result.getNextCol());
            }
            if (layout.getDefaultColumnWidth() > 0) {
                // Only columns left of the rightmost block edge get the width, which is given in
                // POI units of 1/256 of a character.
                for (int c = 0; c < maxCol; c++) {
                    sheet.setColumnWidth(c, layout.getDefaultColumnWidth());
                }
            }
        }
        return workbook;
    }

    private static AbstractDataBlockRenderer rendererFor(DataBlock block, XSSFWorkbook workbook, StyleProvider styleProvider) {
        // Any other renderer type, null included, gets the table renderer, and each block gets a
        // new renderer.
        if (DataBlockType.COLUMNAR_TABLE.name().equals(block.getRendererType())) {
            return new ColumnarTableRenderer(workbook, styleProvider);
        }
        return new TableRenderer(workbook, styleProvider);
    }
}
