/*
 * Lays out a ReportResult as a Word table using Apache POI, with formatTableInDocument as the
 * entry point. That method first grows the given table to enough rows and cells, then fixes its
 * layout and grid widths, writes one or two header rows, fills the data rows and finally draws the
 * borders. Header and data cells are addressed by column index taken from the result's header
 * order, so every step depends on that single ordering. Two header rows are used when any header
 * has children: a childless header is merged down across both rows and a parent is merged across
 * its children. A data cell with a row span above one starts a vertical merge, and the cells below
 * it become continuations.
 */
package com.adventnet.appmanager.reportbook.export;

import com.adventnet.appmanager.reportbook.model.result.table.DataCell;
import com.adventnet.appmanager.reportbook.model.result.table.DataRow;
import com.adventnet.appmanager.reportbook.model.result.table.Header;
import com.adventnet.appmanager.reportbook.model.result.table.ReportResult;
import com.adventnet.appmanager.reportbook.model.result.table.SubHeader;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.xwpf.usermodel.ParagraphAlignment;
import org.apache.poi.xwpf.usermodel.TableRowAlign;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTBorder;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTDecimalNumber;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTbl;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblBorders;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblGrid;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblGridCol;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblLayoutType;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTc;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTcPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTVMerge;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTVerticalJc;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STBorder;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STMerge;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STTblLayoutType;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STVerticalJc;

/**
 * Formats ReportResult data as a table in a DOCX document.
 * It handles sizing, merging header and data cells,
 * and applying table styles.
 */
public class DocxExporter {

    private static final long DEFAULT_COLUMN_WIDTH_TWIPS = 1440; // 1 inch = 1440 twentieths of a point
    /**
     * Fill colour for top-row header cells; sub-header cells use a separate fill.
     */
    private static final String DEFAULT_HEADER_BG_COLOR = "BFBFBF";
    private static final String DEFAULT_SUB_HEADER_BG_COLOR = "D9D9D9";

    /**
     * Sets the table to 100% width with a fixed layout, then rebuilds the grid from scratch with
     * numberOfCols columns of one inch each. A count of zero or less instead gets one column five
     * inches wide.
     */
    private void configureTableProperties(XWPFTable table, int numberOfCols) {
        if (table == null) return;

        // General
        table.setWidth("100%");

        // Configure fixed layout
        CTTbl ctTbl = table.getCTTbl();
        // A freshly created table may have no properties element, so one is created before the
        // layout is set.
        CTTblPr tblPr = ctTbl.getTblPr();
        if (tblPr == null) {
            tblPr = ctTbl.addNewTblPr();
        }

        // Without a fixed layout, Word resizes columns to fit their content and the grid widths
        // written below would not hold.
        CTTblLayoutType tblLayout = tblPr.isSetTblLayout() ? tblPr.getTblLayout() : tblPr.addNewTblLayout();
        tblLayout.setType(STTblLayoutType.FIXED); // Essential for fixed column widths

        // Set default column widths
        CTTblGrid gridCols = ctTbl.getTblGrid();
        if (gridCols == null) {
            gridCols = ctTbl.addNewTblGrid();
        }
        // Clear existing grid columns
        while (gridCols.sizeOfGridColArray() > 0) {
            // Removing index 0 until the grid is empty clears any number of stale columns left by
            // an earlier layout.
            gridCols.removeGridCol(0);
        }

        if (numberOfCols > 0) {
            // Example: 4 columns give four grid entries of 1440 twips each, 5760 twips or four
            // inches in total.
            for (int i = 0; i < numberOfCols; i++) {
                CTTblGridCol gridCol = gridCols.addNewGridCol();
                gridCol.setW(BigInteger.valueOf(DEFAULT_COLUMN_WIDTH_TWIPS));
            }
        } else {
            // If there are no columns, add a single wider column
            CTTblGridCol gridCol = gridCols.addNewGridCol();
            gridCol.setW(BigInteger.valueOf(DEFAULT_COLUMN_WIDTH_TWIPS * 5)); // 5 inches
        }
    }

    private void writeReportTitle(XWPFDocument doc, String reportName) {
        if (doc == null || reportName == null) return;
        XWPFParagraph titleParagraph = doc.createParagraph();
        titleParagraph.setAlignment(ParagraphAlignment.CENTER);
        XWPFRun titleRun = titleParagraph.createRun();
        titleRun.setText(reportName);
        titleRun.setBold(true);
        titleRun.setFontSize(16);

        doc.createParagraph(); // Add a little space after title
    }

    /**
     * Returns true at the first non-null header whose child list is non-empty. A null list, or
     * headers that all lack children, gives false, which selects a single header row.
     */
    private boolean hasSubHeaders(List<Header> headers) {
        if (headers == null) return false;
        for (Header h : headers) {
            if (h != null && h.getSubHeaders() != null && !h.getSubHeaders().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a key-to-label lookup, then writes into cell c the label for the key at headerOrder
     * position c. Headers with a null key or label are left out of the lookup, so their column
     * shows the raw key; when two headers share a key, the later one's label wins.
     */
    private void writeSingleLevelHeader(XWPFTableRow headerRow, List<Header> headers, List<String> headerOrder) {
        if (headerRow == null || headers == null || headerOrder == null) return;

        Map<String, String> headerKeyToLabelMap = new HashMap<>();
        for (Header h : headers) {
            if (h != null && h.getKey() != null && h.getLabel() != null) {
                headerKeyToLabelMap.put(h.getKey(), h.getLabel());
            }
        }

        for (int c = 0; c < headerOrder.size(); c++) {
            String key = headerOrder.get(c);
            // getCell returns null past the row's last cell. formatTableInDocument widens rows to
            // the header-order size first, so this skip only matters for tables that were not
            // prepared that way.
            XWPFTableCell cell = headerRow.getCell(c);
            if (cell == null || key == null) continue; // Should be created by ensureTableIsMinimumSize
            String label = headerKeyToLabelMap.getOrDefault(key, key); // Fallback to key
            setStyledCellText(cell, label, true, DEFAULT_HEADER_BG_COLOR, ParagraphAlignment.CENTER);
        }
    }

    /**
     * Walks the main headers in list order, with currentOrderIndex as the next unused column of
     * fullHeaderOrder, so headers and their children must appear in the same sequence as the order
     * list. Example: order [host, cpu, mem], with host childless and usage having children cpu and
     * mem. Host fills column 0 across both rows, usage spans columns 1 and 2 in row 0, and cpu and
     * mem go beneath it.
     */
    public void writeTwoLevelHeaderStructure(XWPFTable table, List<Header> mainHeaders, List<String> fullHeaderOrder) {
        if (table == null || mainHeaders == null || fullHeaderOrder == null || mainHeaders.isEmpty()) {
            return;
        }

        // Ensure table has 2 rows for two-level header
        while (table.getNumberOfRows() < 2) {
            table.createRow();
        }
        XWPFTableRow mainRow = table.getRow(0);
        XWPFTableRow subHeaderRow = table.getRow(1);

        int totalColsInOrder = fullHeaderOrder.size();
        // Both header rows need a cell for every ordered column because cells are looked up by
        // index.
        ensureRowHasEnoughCells(mainRow, totalColsInOrder);
        ensureRowHasEnoughCells(subHeaderRow, totalColsInOrder);

        int currentOrderIndex = 0;

        for (Header mainHeader : mainHeaders) {
            if (mainHeader == null || mainHeader.getKey() == null) continue;

            List<SubHeader> subHeaders = mainHeader.getSubHeaders();
            if (subHeaders == null || subHeaders.isEmpty()) {
                // Main header without sub-headers is a single column spanning both header rows
                if (currentOrderIndex < totalColsInOrder && fullHeaderOrder.get(currentOrderIndex).equals(mainHeader.getKey())) {
                    XWPFTableCell cellToMerge = mainRow.getCell(currentOrderIndex);
                    XWPFTableCell bottomCellForMerge = subHeaderRow.getCell(currentOrderIndex);
                    if (cellToMerge != null && bottomCellForMerge != null){
                        setStyledCellText(cellToMerge, mainHeader.getLabel(), true, DEFAULT_HEADER_BG_COLOR, ParagraphAlignment.CENTER);
                        applyVerticalMerge(cellToMerge, bottomCellForMerge); // Merges mainRow cell with subHeaderRow cell
                    }
                    currentOrderIndex++;
                }
                continue;
            }

            // The span counts children whose keys appear anywhere in the order list, not at a
            // particular position, so children missing from the order shrink the span.
            int colSpan = 0;
            for (SubHeader sub : subHeaders) {
                if (sub != null && fullHeaderOrder.contains(sub.getKey())) {
                    colSpan++;
                }
            }
            if (colSpan == 0 && fullHeaderOrder.contains(mainHeader.getKey())) {
                 colSpan = 1; // Main header itself is a column though none of its sub-headers are
            }


            // Once every ordered column is used, the remaining headers are ignored.
            if (currentOrderIndex >= totalColsInOrder) break;

            XWPFTableCell mainHeaderCell = mainRow.getCell(currentOrderIndex);
            if (mainHeaderCell == null) continue; // Should not happen if ensureTableIsMinimumSize worked

            setStyledCellText(mainHeaderCell, mainHeader.getLabel(), true, DEFAULT_HEADER_BG_COLOR, ParagraphAlignment.CENTER);

            // A span of 1 needs no merge, and applyHorizontalMerge ignores it anyway.
            if (colSpan > 1) {
                // Marks this top-row cell as the start of a horizontal merge and the next colSpan
                // minus one cells as its continuation.
                applyHorizontalMerge(mainHeaderCell, colSpan);
            }

            int subHeaderColOffset = 0;
            // Children are matched in list order against consecutive order positions. A child
            // whose key is not at the expected position is passed over without advancing the
            // offset, and the loop stops once colSpan children have been written.
            for (SubHeader sub : subHeaders) {
                 if (sub == null || sub.getKey() == null) continue;
                if (currentOrderIndex + subHeaderColOffset < totalColsInOrder && fullHeaderOrder.get(currentOrderIndex + subHeaderColOffset).equals(sub.getKey())) {
                    XWPFTableCell subHeaderCell = subHeaderRow.getCell(currentOrderIndex + subHeaderColOffset);
                     if (subHeaderCell != null) {
                        setStyledCellText(subHeaderCell, sub.getLabel(), true, DEFAULT_SUB_HEADER_BG_COLOR, ParagraphAlignment.CENTER);
                    }
                    subHeaderColOffset++;
                    if (subHeaderColOffset >= colSpan) {
                        break;
                    }
                }
            }
            // Advances by the whole span even when fewer children matched by position. Example:
            // usage at index 1 with a span of 2 moves the index to 3 for the next header.
            currentOrderIndex += colSpan;
        }
    }

    /**
     * Appends cells until the row has requiredCells. A row that is already wider keeps its extra
     * cells.
     */
    private void ensureRowHasEnoughCells(XWPFTableRow row, int requiredCells) {
        if (row == null) return;
        while (row.getTableCells().size() < requiredCells) {
            row.addNewTableCell();
        }
    }

    /**
     * Sets the given cell to restart a horizontal merge and up to spanCount minus one cells to its
     * right to continue it, stopping at the row's end. Example: a cell at index 1 with a span of 3
     * marks cells 2 and 3 as continuations.
     */
    private void applyHorizontalMerge(XWPFTableCell cell, int spanCount) {
        if (cell == null || spanCount <= 1) return;

        // The cells the header spans stay in the row (the other headers are found by position), so
        // they are merged into it rather than replaced by a wider cell.
        XWPFTableRow row = cell.getTableRow();
        int index = row.getTableCells().indexOf(cell);
        CTTcPr tcPr = getEnsureTcPr(cell);
        (tcPr.isSetHMerge() ? tcPr.getHMerge() : tcPr.addNewHMerge()).setVal(STMerge.RESTART);
        for (int i = 1; i < spanCount && index + i < row.getTableCells().size(); i++) {
            CTTcPr covered = getEnsureTcPr(row.getCell(index + i));
            (covered.isSetHMerge() ? covered.getHMerge() : covered.addNewHMerge()).setVal(STMerge.CONTINUE);
        }
    }

    /**
     * Joins two stacked header cells: the top cell restarts the merge and the bottom cell
     * continues it, is emptied, and both are centred vertically.
     */
    private void applyVerticalMerge(XWPFTableCell topCell, XWPFTableCell bottomCell) {
        if (topCell == null || bottomCell == null) return;

        // Set top cell to restart merge
        CTTcPr topCellTcPr = getEnsureTcPr(topCell);
        CTVMerge topVMerge = topCellTcPr.isSetVMerge() ? topCellTcPr.getVMerge() : topCellTcPr.addNewVMerge();
        topVMerge.setVal(STMerge.RESTART);

        // Set bottom cell to continue merge
        CTTcPr bottomCellTcPr = getEnsureTcPr(bottomCell);
        CTVMerge bottomVMerge = bottomCellTcPr.isSetVMerge() ? bottomCellTcPr.getVMerge() : bottomCellTcPr.addNewVMerge();
        bottomVMerge.setVal(STMerge.CONTINUE);
        clearCellContent(bottomCell); // Continued cells in a vertical merge must be empty
        setCellVerticalAlignment(bottomCell, STVerticalJc.CENTER); // Align center

        setCellVerticalAlignment(topCell, STVerticalJc.CENTER); // Also ensure top cell is centered
    }

    /**
     * Returns the cell's properties element, creating it if absent, so every merge and alignment
     * helper has an element to write to. A null cell throws IllegalArgumentException rather than
     * returning null.
     */
    private CTTcPr getEnsureTcPr(XWPFTableCell cell) {
        if (cell == null) throw new IllegalArgumentException("Cell cannot be null when getting/creating TcPr.");
        CTTc cttc = cell.getCTTc();
        return cttc.isSetTcPr() ? cttc.getTcPr() : cttc.addNewTcPr();
    }

    /**
     * Writes the text as a single run in the cleared first paragraph, and null text becomes an
     * empty string. A null or blank colour leaves any existing fill as it is instead of clearing
     * it, and vertical centring is applied on every call.
     */
    private void setStyledCellText(XWPFTableCell cell, String text, boolean isBold, String backgroundColor, ParagraphAlignment alignment) {
        if (cell == null) return;
        clearCellContent(cell); // Remove existing text before writing into the first paragraph

        // clearCellContent leaves exactly one paragraph in the cell, so index 0 exists here.
        XWPFParagraph paragraph = cell.getParagraphs().get(0);
        if (alignment != null) {
            paragraph.setAlignment(alignment);
        }
        XWPFRun run = paragraph.createRun();
        run.setText(text != null ? text : "");
        if (isBold) {
            run.setBold(true);
        }
        if (backgroundColor != null && !backgroundColor.trim().isEmpty()) {
            cell.setColor(backgroundColor);
        }
        setCellVerticalAlignment(cell, STVerticalJc.CENTER);
    }

    /**
     * Reduces the cell to one empty paragraph, because a table cell must hold at least one
     * paragraph. One is added if the cell has none.
     */
    private void clearCellContent(XWPFTableCell cell) {
        if (cell == null) return;
        // Remove all paragraphs except the first one
        for (int i = cell.getParagraphs().size() - 1; i > 0; i--) {
            cell.removeParagraph(i);
        }
        XWPFParagraph firstParagraph = cell.getParagraphs().isEmpty() ? cell.addParagraph() : cell.getParagraphs().get(0);

        // Remove all runs from the first paragraph
        for (int i = firstParagraph.getRuns().size() - 1; i >= 0; i--) {
            firstParagraph.removeRun(i);
        }
    }

    private void setCellVerticalAlignment(XWPFTableCell cell, STVerticalJc.Enum verticalAlignment) {
        if (cell == null || verticalAlignment == null) return;
        CTTcPr tcPr = getEnsureTcPr(cell);
        CTVerticalJc vAlign = tcPr.isSetVAlign() ? tcPr.getVAlign() : tcPr.addNewVAlign();
        vAlign.setVal(verticalAlignment);
    }

    /**
     * Data row r goes to table row headerRowsOffset + r, and column c takes the cell keyed by
     * headerOrder[c]. A missing cell is blanked and a skip cell becomes a vertical continuation. A
     * span above one restarts a merge over the rows below, and any other cell has an earlier
     * vertical merge removed.
     */
    private void populateAndMergeDataRows(XWPFTable table, int headerRowsOffset, List<DataRow> dataRows, List<String> headerOrder) {
        if (table == null || dataRows == null || dataRows.isEmpty() || headerOrder == null || headerOrder.isEmpty()) return;

        for (int r = 0; r < dataRows.size(); r++) {
            XWPFTableRow tableRow = table.getRow(headerRowsOffset + r);
            DataRow dataRow = dataRows.get(r);
            if (tableRow == null || dataRow == null) continue;

            ensureRowHasEnoughCells(tableRow, headerOrder.size()); // Should already be done by ensureTableIsMinimumSize

            for (int c = 0; c < headerOrder.size(); c++) {
                String columnKey = headerOrder.get(c);
                XWPFTableCell cell = tableRow.getCell(c);
                if (cell == null || columnKey == null) continue; // Cell structure should exist

                DataCell dataCell = dataRow.getCell(columnKey);

                if (dataCell == null) { // No data for this cell, just ensure it's empty and styled
                    // A null colour leaves the cell's existing fill untouched.
                    setStyledCellText(cell, "", false, null, ParagraphAlignment.LEFT); // Use null bgColor to inherit
                    continue;
                }

                if (dataCell.isSkip()) {
                    setCellVerticalMerge(cell, STMerge.CONTINUE);
                    clearCellContent(cell);
                } else {
                    String value = getCellValueAsString(dataCell);
                    setStyledCellText(cell, value, false, null, ParagraphAlignment.LEFT); // Default alignment for data

                    // Example: with an offset of 2, r = 0 and a row span of 3, table row 2
                    // restarts the merge and rows 3 and 4 are marked as continuations.
                    if (dataCell.getRowSpan() > 1) {
                        setCellVerticalMerge(cell, STMerge.RESTART);
                        // The rows covered here are visited again later by this loop, so their own
                        // DataCell decides their final state. A skip cell there keeps the
                        // continuation.
                        applyVerticalMergeRange(table, c, (headerRowsOffset + r + 1), (headerRowsOffset + r + dataCell.getRowSpan() - 1));
                    } else {
                        setCellVerticalMerge(cell, null); // Remove any existing merge property
                    }
                }
            }
        }
    }

    /**
     * Marks rows startRowIndex through endRowIndex inclusive in one column as continuations and
     * empties them. Rows past the table's end or too short for the column are skipped, and an
     * inverted or negative range does nothing.
     */
    private void applyVerticalMergeRange(XWPFTable table, int colIndex, int startRowIndex, int endRowIndex) {
        if (table == null || startRowIndex < 0 || endRowIndex < startRowIndex || colIndex < 0) return;
        for (int r = startRowIndex; r <= endRowIndex; r++) {
            if (r < table.getNumberOfRows()) {
                XWPFTableRow row = table.getRow(r);
                if (row == null || colIndex >= row.getTableCells().size()) continue;
                XWPFTableCell cell = row.getCell(colIndex);
                if (cell != null) {
                    setCellVerticalMerge(cell, STMerge.CONTINUE);
                    clearCellContent(cell);
                }
            }
        }
    }

    private String getCellValueAsString(DataCell cell) {
        // String.valueOf renders any value through toString. A null cell or value gives an empty
        // string.
        return (cell != null && cell.getValue() != null) ? String.valueOf(cell.getValue()) : "";
    }

    /**
     * A null mergeVal removes the vertical merge setting and any other value sets it. Every call
     * also centres the cell vertically.
     */
    private void setCellVerticalMerge(XWPFTableCell cell, STMerge.Enum mergeVal) {
        if (cell == null) return;
        CTTcPr tcPr = getEnsureTcPr(cell);
        if (mergeVal == null) {
            if (tcPr.isSetVMerge()) tcPr.unsetVMerge();
        } else {
            CTVMerge vMerge = tcPr.isSetVMerge() ? tcPr.getVMerge() : tcPr.addNewVMerge();
            vMerge.setVal(mergeVal);
        }
        setCellVerticalAlignment(cell, STVerticalJc.CENTER); // Also ensure center alignment for vertically merged cells
    }

    /**
     * Centres the table and sets all six border sides, the four outer edges plus inside horizontal
     * and vertical, to single lines. Existing border elements are reused rather than duplicated.
     */
    private void applyTableBorders(XWPFTable table) {
        if (table == null) return;
        table.setTableAlignment(TableRowAlign.CENTER);
        CTTblPr tblPr = table.getCTTbl().getTblPr();
        if (tblPr == null) tblPr = table.getCTTbl().addNewTblPr();

        CTTblBorders borders = tblPr.isSetTblBorders() ? tblPr.getTblBorders() : tblPr.addNewTblBorders();
        BigInteger borderSize = BigInteger.valueOf(4); // 0.5pt
        STBorder.Enum borderType = STBorder.SINGLE;
        String borderColor = "auto";

        CTBorder top = borders.isSetTop() ? borders.getTop() : borders.addNewTop();
        top.setVal(borderType);
        top.setSz(borderSize);
        top.setColor(borderColor);

        CTBorder left = borders.isSetLeft() ? borders.getLeft() : borders.addNewLeft();
        left.setVal(borderType);
        left.setSz(borderSize);
        left.setColor(borderColor);

        CTBorder bottom = borders.isSetBottom() ? borders.getBottom() : borders.addNewBottom();
        bottom.setVal(borderType);
        bottom.setSz(borderSize);
        bottom.setColor(borderColor);

        CTBorder right = borders.isSetRight() ? borders.getRight() : borders.addNewRight();
        right.setVal(borderType);
        right.setSz(borderSize);
        right.setColor(borderColor);

        CTBorder insideH = borders.isSetInsideH() ? borders.getInsideH() : borders.addNewInsideH();
        insideH.setVal(borderType);
        insideH.setSz(borderSize);
        insideH.setColor(borderColor);

        CTBorder insideV = borders.isSetInsideV() ? borders.getInsideV() : borders.addNewInsideV();
        insideV.setVal(borderType);
        insideV.setSz(borderSize);
        insideV.setColor(borderColor);
    }

    /**
     * Formats a table in a document based on the structure of a ReportResult.
     * This method applies headers (including two-level headers with merging),
     * populates data rows (including vertical merging), and sets fixed column widths.
     * It will ensure the table has the necessary rows and cells based on the reportResult.
     *
     * @param table        The XWPFTable to be formatted. This table object will be modified directly.
     * @param reportResult The ReportResult data object containing header and row information.
     * @throws IllegalArgumentException if table or reportResult is null, or headerOrder is null or empty.
     */
    public void formatTableInDocument(XWPFTable table, ReportResult reportResult) {
        if (table == null) {
            throw new IllegalArgumentException("Table to format cannot be null.");
        }
        if (reportResult == null) {
            throw new IllegalArgumentException("ReportResult data cannot be null for table formatting.");
        }
        List<String> headerOrder = reportResult.getHeaderOrder();
        if (headerOrder == null || headerOrder.isEmpty()) {
            throw new IllegalArgumentException("Header order in ReportResult cannot be null or empty for table formatting.");
        }

        List<Header> actualHeaders = reportResult.getHeaders();
        int numberOfCols = headerOrder.size();
        // Decided only by whether any header has children, even if none of those children appear
        // in the header order.
        boolean useTwoLevelHeaders = hasSubHeaders(actualHeaders);
        int headerRowCount = useTwoLevelHeaders ? 2 : 1;
        int numberOfDataRows = (reportResult.getDataRows() != null) ? reportResult.getDataRows().size() : 0;
        // Example: two header rows plus 10 data rows need a table of 12 rows.
        int totalRows = headerRowCount + numberOfDataRows;
        
        // If there's truly nothing to show (no headers, no data), ensure at least minimal structure.
        if (totalRows == 0 && numberOfCols == 0) {
            ensureTableIsMinimumSize(table, 1, 1); // Ensure at least one cell for column configuration
        } else {
             // Each count is raised to at least 1 so the table always keeps one row and one cell.
             ensureTableIsMinimumSize(table, totalRows > 0 ? totalRows : 1, numberOfCols > 0 ? numberOfCols : 1);
        }

        configureTableProperties(table, numberOfCols > 0 ? numberOfCols : 1);

        // Headers are written before data because data rows start at index headerRowCount, so the
        // header choice fixes where data lands.
        if (useTwoLevelHeaders) {
            writeTwoLevelHeaderStructure(table, actualHeaders, headerOrder);
        } else {
            if (actualHeaders != null && !actualHeaders.isEmpty()) {
                writeSingleLevelHeader(table.getRow(0), actualHeaders, headerOrder);
            }
        }

        if (reportResult.getDataRows() != null && !reportResult.getDataRows().isEmpty()) {
            populateAndMergeDataRows(table, headerRowCount, reportResult.getDataRows(), headerOrder);
        }

        // Borders are applied last, after all rows and cells exist.
        applyTableBorders(table);
    }

    /**
     * Adds rows until there are at least the requested number, then widens every row, including
     * extra pre-existing ones, to at least cols cells. Nothing is removed, so a larger table keeps
     * its surplus rows and cells.
     */
    private void ensureTableIsMinimumSize(XWPFTable table, int rows, int cols) {
        if (table == null) return;
        while(table.getNumberOfRows() < rows) {
            table.createRow();
        }
        for(int i=0; i < table.getNumberOfRows(); i++){
            XWPFTableRow row = table.getRow(i);
            if(row == null) row = table.createRow(); // Should not happen if loop above is correct
            ensureRowHasEnoughCells(row, cols);
        }
    }
}
