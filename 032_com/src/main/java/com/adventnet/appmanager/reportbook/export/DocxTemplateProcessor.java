package com.adventnet.appmanager.reportbook.export;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.reportbook.model.config.placeholder.ReportResultData;
import com.adventnet.appmanager.reportbook.model.result.table.ReportResult;
import com.adventnet.appmanager.util.AMSecurityUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.poi.xwpf.usermodel.IBodyElement;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;
import org.apache.xmlbeans.XmlCursor;

/**
 * Processes a DOCX template by replacing placeholders with actual data,
 * including handling table placeholders by inserting tables.
 */
public class DocxTemplateProcessor {

    /**
     * One exporter is created per processor and reused for every table placeholder in the
     * document.
     */
    private final DocxExporter tableExporter;

    public DocxTemplateProcessor() {
        this.tableExporter = new DocxExporter();
    }

    /**
     * Main method to process the DOCX template.
     *
     * @param templateFilePath   The path to the DOCX template file.
     * @param outputFilePath     The path where the processed DOCX file will be saved.
     * @param reportResultDatas  A list of data to replace placeholders. Can contain TABLE or TEXT types.
     * @throws Exception If any error occurs during file operations or document processing.
     */
    public void processTemplate(String templateFilePath, String outputFilePath, List<ReportResultData<?>> reportResultDatas) throws Exception {
        // Basic input validation
        if (templateFilePath == null) throw new IllegalArgumentException("Template path cannot be null.");
        if (outputFilePath == null) throw new IllegalArgumentException("Output path cannot be null.");
        // An empty list is allowed; the template is then written to the output path unchanged.
        if (reportResultDatas == null) throw new IllegalArgumentException("Placeholders list cannot be null.");

        // Assigned only inside the try below; a load failure is rethrown, so the code after it
        // never sees null.
        XWPFDocument doc = null;

     // Try-with-resources for FileInputStream
        File secureTemplateFile = AMSecurityUtil.getSecureFile(
                AMSecurityUtil.AMFolders.REPORT_BOOK_FOLDER,
                templateFilePath,
                true
        );
        // The template is resolved under REPORT_BOOK_FOLDER, while the output below is resolved
        // under REPORT_FILES_FOLDER.
        try (FileInputStream templateInputStream = new FileInputStream(secureTemplateFile)) {
            doc = new XWPFDocument(templateInputStream);
        } catch (Throwable e) {
            // The input stream is already closed when this catch runs; the error is logged and
            // rethrown as is.
            AMLog.debug("Error loading DOCX template from path: " + templateFilePath);
            throw e;
        }
        

        try {
        // Process placeholders
        for (ReportResultData<?> data : reportResultDatas) {
            // Bad entries are skipped so one broken entry does not stop the whole document.
            // Entries are applied in list order, so a replacement value that contains a later
            // placeholder's name is replaced again by that later entry.
            if (data == null) {
                AMLog.debug("Warning: Encountered a null placeholder in the list. Skipping.");
                continue;
            }
            if (data.getPlaceholderName() == null || data.getPlaceholderName().trim().isEmpty()) {
                AMLog.debug("Warning: Encountered a placeholder with a null or empty name. Skipping.");
                continue;
            }
            if (data.getType() == null) {
                AMLog.debug("Warning: Placeholder '" + data.getPlaceholderName() + "' has a null type. Skipping.");
                continue;
            }
            // The type is non-null here, which the switch in processSinglePlaceholder relies on.
            processSinglePlaceholder(doc, data);
        }

        // Try-with-resources for FileOutputStream
        try {
        	
        	 // Create a secure output file path using AMSecurityUtil
            File secureOutputFile = AMSecurityUtil.getSecureFile(
                    AMSecurityUtil.AMFolders.REPORT_FILES_FOLDER,
                    outputFilePath,
                    true
            );

            // The parent folder is created before the stream opens, because FileOutputStream fails
            // on a missing directory.
            File outputDir = secureOutputFile.getParentFile();
            if (outputDir != null && !outputDir.exists()) {
                FileUtils.forceMkdir(outputDir);
            }
            try (FileOutputStream out = new FileOutputStream(secureOutputFile)) {
                doc.write(out);
            }
        } catch (IOException e) {
            AMLog.debug("Error writing processed DOCX to path: " + outputFilePath);
            throw e;
        }
        } finally {
            doc.close();
        }
    }

    /**
     * Processes a single placeholder based on its type.
     *
     * @param doc              The XWPFDocument to modify.
     * @param placeholder The placeholder data containing the type and content.
     */
    private void processSinglePlaceholder(XWPFDocument doc, ReportResultData<?> placeholder) {
        // A null type would throw here; processTemplate filters those out first.
        switch (placeholder.getType()) {
            case TEXT:
                replaceTextInDocument(doc, placeholder);
                break;

            case TABLE:
                replaceTablePlaceholderInDocument(doc, placeholder);
                break;

            default:
                AMLog.debug("Warning: Unsupported placeholder type encountered: " + placeholder.getType() + " for placeholder: '" + placeholder.getPlaceholderName() + "'. Skipping.");
                break;
        }
    }

    /**
     * Replaces text placeholders in the document.
     *
     * @param doc              The XWPFDocument where text replacement occurs.
     * @param placeholder The placeholder data containing the placeholder text and replacement value.
     */
    private void replaceTextInDocument(XWPFDocument doc, ReportResultData<?> placeholder) {
        String placeholderText = placeholder.getPlaceholderName();
        // Null data becomes the literal text "null".
        String replacementText = String.valueOf(placeholder.getData());

        // Only body paragraphs and the cells of top-level body tables are scanned. Headers,
        // footers and tables nested in cells are not visited.
        for (XWPFParagraph paragraph : doc.getParagraphs()) {
            replaceInRuns(paragraph.getRuns(), placeholderText, replacementText);
        }

        for (XWPFTable table : doc.getTables()) {
            for (XWPFTableRow row : table.getRows()) {
                for (XWPFTableCell cell : row.getTableCells()) {
                    for (XWPFParagraph paragraph : cell.getParagraphs()) {
                        replaceInRuns(paragraph.getRuns(), placeholderText, replacementText);
                    }
                }
            }
        }
    }

    /**
     * Helper method to perform text replacement within a list of XWPFRuns.
     *
     * @param runs             The list of XWPFRuns to process.
     * @param placeholderText  The text to be replaced.
     * @param replacementText  The text to replace the placeholder.
     */
    private void replaceInRuns(List<XWPFRun> runs, String placeholderText, String replacementText) {
        for (XWPFRun run : runs) {
            // A placeholder matches only when it sits whole inside a run's first text segment. A
            // name split across several runs is left in place.
            String text = run.getText(0); // Get text from the first part of the run
            if (text != null && text.contains(placeholderText)) {
                // Every occurrence inside the run is replaced, not just the first.
                text = text.replace(placeholderText, replacementText);
                run.setText(text, 0); // Set text back to the first part of the run
            }
        }
    }

    /**
     * Replaces table placeholders in the document by inserting a new table.
     * It finds the paragraph with the placeholder text, inserts a new table at its position,
     * formats the table, and then removes the placeholder paragraph.
     *
     * @param doc              The XWPFDocument where the table placeholder is.
     * @param placeholder The placeholder data containing the placeholder and the ReportResult for the table.
     */
    private void replaceTablePlaceholderInDocument(XWPFDocument doc, ReportResultData<?> placeholder) {
        String placeholderText = placeholder.getPlaceholderName();

        // Null data also fails this check and is skipped.
        if (!(placeholder.getData() instanceof ReportResult)) {
            AMLog.debug("Warning: Data for table placeholder '" + placeholderText + "' is not of type ReportResult. Skipping table replacement.");
            return;
        }

        ReportResult reportResult = (ReportResult) placeholder.getData();

        // line-by-line iteration for proper index management
        List<IBodyElement> bodyElements = doc.getBodyElements();
        // Each match inserts a table at i and removes the paragraph, which then sits at i+1.
        // Elements below i keep their indices, so walking backwards stays valid. Every matching
        // paragraph gets its own table built from the same ReportResult.
        for (int i = bodyElements.size() - 1; i >= 0; i--) { // Iterate backwards to avoid index issues when modifying
            IBodyElement element = bodyElements.get(i);
            if (element instanceof XWPFParagraph) {
                XWPFParagraph currentPara = (XWPFParagraph) element;

                // This matches against the whole paragraph text across runs, unlike text
                // replacement, which looks at single runs.
                if (paragraphContainsPlaceholderText(currentPara, placeholderText)) {

                    // The cursor points at the start of the paragraph, so the new table is
                    // inserted directly before it.
                    XmlCursor cursor = currentPara.getCTP().newCursor();
                    if (cursor == null) {
                        AMLog.debug("Error: Could not obtain cursor for paragraph containing placeholder '" + placeholderText + "'. Skipping this occurrence.");
                        continue;
                    }

                    XWPFTable newTable = doc.insertNewTbl(cursor); 
                    if (newTable == null) {
                        AMLog.debug("Error: Failed to insert new table for placeholder '" + placeholderText + "'. Skipping this occurrence.");
                        cursor.dispose(); // Clean up cursor
                        continue; 
                    }

                    try {
                        // If formatting throws, the catch below only logs it. The placeholder
                        // paragraph then stays next to the inserted table.
                        tableExporter.formatTableInDocument(newTable, reportResult);

                        // Try to find and remove the original placeholder paragraph
                        int posOfParagraph = doc.getPosOfParagraph(currentPara);
                        // getPosOfParagraph returns -1 when the paragraph is not in the body.
                        if (posOfParagraph != -1) {
                            // Ensure we are removing the correct paragraph. This check adds robustness.
                            if (doc.getBodyElements().get(posOfParagraph) == currentPara) {
                                doc.removeBodyElement(posOfParagraph);
                            } else {
                                // The index did not match, so search the body elements for the paragraph itself
                                boolean removed = false;
                                // Fallback: find the paragraph by identity and remove it.
                                for (int k = 0; k < doc.getBodyElements().size(); k++) {
                                    if (doc.getBodyElements().get(k) == currentPara) {
                                        doc.removeBodyElement(k);
                                        removed = true;
                                        break;
                                    }
                                }
                                if (!removed) {
                                    AMLog.debug("Error: Could not reliably remove placeholder paragraph for '" + placeholderText + "' after table insertion. The placeholder text might remain.");
                                }
                                // continue inside the try still runs the finally block, so the
                                // cursor is disposed.
                                continue; 
                            }

                           
                        } else {
                            AMLog.debug("Error: Could not find paragraph for placeholder '" + placeholderText + "' for removal after table insertion. The placeholder text might remain.");
                           
                        }

                    } catch (Exception e) {
                        AMLog.debug("Error processing table placeholder '" + placeholder.getPlaceholderName() + "': " + e.getMessage());
                        e.printStackTrace();
                    } finally {
                        // This covers every path after a successful insert; the null-table path
                        // above disposes the cursor itself.
                        cursor.dispose(); // Always dispose of the cursor
                    }
                }
            }
        }
    }

    /**
     * Checks if a paragraph contains the specified placeholder text.
     *
     * @param paragraph       The XWPFParagraph to check.
     * @param placeholderText The placeholder text to look for.
     * @return true if the paragraph contains the placeholder text, false otherwise.
     */
    private boolean paragraphContainsPlaceholderText(XWPFParagraph paragraph, String placeholderText) {
        if (paragraph == null) {
            throw new IllegalArgumentException("Paragraph cannot be null.");
        }
        // Callers already skip blank names, so this guards direct use only.
        if (placeholderText == null || placeholderText.isEmpty()) {
            throw new IllegalArgumentException("Placeholder text cannot be null or empty.");
        }
        String paragraphText = paragraph.getText();
        return paragraphText != null && paragraphText.contains(placeholderText);
    }
}
