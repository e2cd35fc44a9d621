package com.adventnet.appmanager.reportbook.export;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.reportbook.model.config.placeholder.ReportResultData;
import com.adventnet.appmanager.reportbook.model.result.table.ReportResult;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.FormatUtil;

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
 * Processes a DOCX template by replacing placeholders with content from the provided placeholders.
 * This class handles both text and table placeholders.
 */
public class DocxTemplateProcessor {

    private final DocxExporter tableExporter;

    public DocxTemplateProcessor() {
        this.tableExporter = new DocxExporter();
    }

    /**
     * Processes the DOCX template by replacing placeholders with data from the provided placeholders.
     *
     * @param templatePath The file path to the input DOCX template.
     * @param outputPath   The file path for the processed (output) DOCX.
     * @param placeholders A list of {@link ReportResultData} objects containing the data to populate the template.
     * @throws Exception If a file I/O error occurs or if critical, non-placeholder-specific issues prevent processing.
     */
    public void processTemplate(String templatePath, String outputPath, List<ReportResultData<?>> placeholders) throws Exception {
        // Critical initial checks
        if (templatePath == null) {
            throw new IllegalArgumentException("Template path cannot be null.");
        }
        if (outputPath == null) {
            throw new IllegalArgumentException("Output path cannot be null.");
        }
        if (placeholders == null) {
            throw new IllegalArgumentException("Placeholders list cannot be null.");
        }

        XWPFDocument doc = null;

        // Try to load the document template.
        File templateFile = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.REPORT_BOOK_FOLDER, templatePath, true);
        try (FileInputStream fis = new FileInputStream(templateFile)) {
            doc = new XWPFDocument(fis);
        } catch (Throwable e) {
            // Any load failure, including a file that is not a valid DOCX, ends processing. The
            // caller gets one RuntimeException with a fixed message, and the original cause is not
            // chained to it.
            AMLog.debug("Error loading DOCX template from path: " + templatePath);
            // If the template cannot be loaded, we cannot proceed at all. Throwing this exception
            // ensures the calling code knows something went wrong and can handle it.
            throw new RuntimeException("The template document is missing or contains invalid placeholders.");
        }

        try {
        // Process each placeholder individually.
        for (ReportResultData<?> placeholder : placeholders) {
            // Add a null-check inside the loop to gracefully handle corrupted data in the list.
            if (placeholder == null) {
                AMLog.debug("Warning: Encountered a null placeholder in the list. Skipping.");
                continue;
            }

            // Add a null-check for critical placeholder fields.
            if (placeholder.getPlaceholderName() == null || placeholder.getPlaceholderName().trim().isEmpty()) {
                AMLog.debug("Warning: Encountered a placeholder with a null or empty name. Skipping.");
                continue;
            }
            if (placeholder.getType() == null) {
                AMLog.debug("Warning: Placeholder '" + placeholder.getPlaceholderName() + "' has a null type. Skipping.");
                continue;
            }
            // Proceed with processing the valid placeholder.
            processSinglePlaceholder(doc, placeholder);
        }

        // After processing all placeholders, write the document to the output path.
        try {
            // Validate the output path to prevent path traversal
            File outputFile = new File(outputPath);
            // A path whose canonical form differs from its absolute form is rejected before
            // anything is written. Examples are a path containing "..", ".", or a symbolic link.
            if (!outputFile.getAbsolutePath().equals(outputFile.getCanonicalPath())) {
                throw new IOException("Output path is not valid: " + outputPath);
            }

            File parentDir = outputFile.getParentFile();
            if (parentDir != null && !parentDir.exists()) {
                // forceMkdir throws IOException if the directory cannot be created; the catch
                // below logs it and rethrows it.
                FileUtils.forceMkdir(parentDir);
            }

            // Use FileOutputStream to write the document
            try (FileOutputStream fos = new FileOutputStream(outputFile)) {
                doc.write(fos);
            }
        } catch (IOException e) {
            AMLog.debug("Error writing processed DOCX to path: " + outputPath);
            // This is a critical failure, so we re-throw it to notify the caller that the output file was not saved.
            throw e;
        }
        } finally {
            doc.close();
        }
    }

    /**
     * Processes a single placeholder. Isolates logic to handle different placeholder types.
     * @param doc The XWPFDocument to modify.
     * @param placeholder The placeholder to process.
     */
    private void processSinglePlaceholder(XWPFDocument doc, ReportResultData<?> placeholder) {
        switch (placeholder.getType()) {
            case TEXT:
                replaceTextInDocument(doc, placeholder);
                break;
            case TABLE:
                replaceTablePlaceholderInDocument(doc, placeholder);
                break;
            default:
                // Gracefully handle unsupported placeholder types.
                AMLog.debug("Warning: Unsupported placeholder type encountered: " + placeholder.getType() +
                        " for placeholder: '" + placeholder.getPlaceholderName() + "'. Skipping.");
                break;
        }
    }

    /**
     * Replaces text placeholders throughout the document.
     *
     * @param doc         The XWPFDocument to modify.
     * @param placeholder The placeholder data.
     */
    private void replaceTextInDocument(XWPFDocument doc, ReportResultData<?> placeholder) {
        String placeholderText = placeholder.getPlaceholderName();
        // String.valueOf turns null data into the literal text "null", and that text is what
        // replaces the placeholder.
        String replacementText = String.valueOf(placeholder.getData());
        // getParagraphs and getTables cover top-level body content only. Tables nested inside
        // cells, headers and footers are not searched.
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
     * Helper to replace text within runs.
     * Includes a null-check for the run's text to prevent errors on runs that contain images or other non-text content.
     * @param runs The list of runs to search through.
     * @param placeholderText The text to find.
     * @param replacementText The text to replace with.
     */
    private void replaceInRuns(List<XWPFRun> runs, String placeholderText, String replacementText) {
        for (XWPFRun run : runs) {
            // Matching is per run. Only a placeholder held whole in the run's first text slot is
            // replaced; one split across runs stays as it is.
            String text = run.getText(0);
            // Null-check for the run's text.
            if (text != null && text.contains(placeholderText)) {
                // Every occurrence in that slot is replaced. Other text slots of the same run are
                // left untouched.
                run.setText(text.replace(placeholderText, replacementText), 0);
            }
        }
    }


    /**
     * Replaces a table placeholder with a new table built from provided data.
     * ASSUMPTION: The placeholder is located in its own paragraph.
     * This method iterates through the document's body elements in reverse so that inserting new tables
     * does not shift the positions of elements still to be visited.
     *
     * @param doc         The XWPFDocument to modify.
     * @param placeholder The ReportResultData containing the table data.
     */
    private void replaceTablePlaceholderInDocument(XWPFDocument doc, ReportResultData<?> placeholder) {
        String placeholderText = placeholder.getPlaceholderName();

        // Without table data, show a no-data message in place of the placeholder
        if (placeholder.getData() == null || !(placeholder.getData() instanceof ReportResult)) {
            replaceTablePlaceholderWithNoDataMessage(doc, placeholderText);
            return;
        }

        ReportResult reportResult = (ReportResult) placeholder.getData();
        List<IBodyElement> bodyElements = doc.getBodyElements();
        // Scanning backwards, the new table goes in before index i and the paragraph at i is
        // removed. Only positions at i and beyond shift, so the elements still to visit keep their
        // indexes. Each matching top-level paragraph gets its own table.
        for (int i = bodyElements.size() - 1; i >= 0; i--) {
            IBodyElement element = bodyElements.get(i);

            if (element instanceof XWPFParagraph) {
                XWPFParagraph currentParagraph = (XWPFParagraph) element;
                // getText joins all runs, so a placeholder split across runs is still detected.
                // The whole paragraph is removed afterwards, together with any other text it
                // holds.
                boolean isPlaceholderParagraph = paragraphContainsPlaceholderText(currentParagraph, placeholderText);

                if (isPlaceholderParagraph) {
                    // The cursor sits at the start of the placeholder paragraph, so insertNewTbl
                    // places the table directly before it.
                    XmlCursor cursor = currentParagraph.getCTP().newCursor();
                    if (cursor == null) {
                        AMLog.debug("Error: Could not obtain cursor for paragraph containing placeholder '" + placeholderText + "'. Skipping this occurrence.");
                        continue;
                    }
                    XWPFTable newTable = doc.insertNewTbl(cursor);
                    if (newTable == null) {
                        AMLog.debug("Error: Failed to insert new table for placeholder '" + placeholderText + "'. Skipping this occurrence.");
                        cursor.dispose();
                        continue;
                    }

                    try {
                        // If formatting throws, the inserted table is kept and the placeholder
                        // paragraph is not removed.
                        tableExporter.formatTableInDocument(newTable, reportResult);
                        int paragraphToRemoveIndex = doc.getPosOfParagraph(currentParagraph);
                        if (paragraphToRemoveIndex != -1) {
                            // Removal goes by identity. The index from getPosOfParagraph is used
                            // only if it still points at this paragraph; otherwise the body list
                            // is scanned.
                            if (doc.getBodyElements().get(paragraphToRemoveIndex) == currentParagraph) {
                                doc.removeBodyElement(paragraphToRemoveIndex);
                            } else {
                                boolean removed = false;
                                for (int k = 0; k < doc.getBodyElements().size(); k++) {
                                    if (doc.getBodyElements().get(k) == currentParagraph) {
                                        doc.removeBodyElement(k);
                                        removed = true;
                                        break;
                                    }
                                }
                                if (!removed) {
                                    AMLog.debug("Error: Could not reliably remove placeholder paragraph for '" + placeholderText + "' after table insertion. The placeholder text might remain.");
                                }
                            }
                        } else {
                            AMLog.debug("Error: Could not find paragraph for placeholder '" + placeholderText + "' for removal after table insertion. The placeholder text might remain.");
                        }

                    } catch (Exception e) {
                        AMLog.debug("Error processing table placeholder '" + placeholder.getPlaceholderName() + "': " + e.getMessage());
                        e.printStackTrace();
                    } finally {
                        // The cursor is disposed on every path after a table was inserted. The
                        // early failure branch disposes it itself.
                        cursor.dispose();
                    }
                }
            }
        }
    }

    /**
     * Replaces a table placeholder with a "No data available" message.
     * ASSUMPTION: The placeholder is located in its own paragraph.
     *
     * @param doc           The XWPFDocument to modify.
     * @param placeholderText The text of the placeholder to find.
     */
    private void replaceTablePlaceholderWithNoDataMessage(XWPFDocument doc, String placeholderText) {
        String noDataMessage = FormatUtil.getString("am.poll.data.schedule.report.nodata.text");

        // Only top-level paragraphs are searched, so placeholders inside table cells keep their
        // text.
        for (XWPFParagraph paragraph : doc.getParagraphs()) {
            if (paragraphContainsPlaceholderText(paragraph, placeholderText)) {
                // Detection uses the joined paragraph text, but replacement is per run. A
                // placeholder split across runs is detected but left unchanged.
                replaceInRuns(paragraph.getRuns(), placeholderText, noDataMessage);
                for (XWPFRun run : paragraph.getRuns()) {
                    String text = run.getText(0);
                    // The style goes on every run of the matched paragraph whose text contains the
                    // message, including runs that already held that text.
                    if (text != null && text.contains(noDataMessage)) {
                        run.setItalic(true);
                        // Hex RGB value, giving grey text.
                        run.setColor("808080");
                    }
                }
            }
        }
    }


    /**
     * Checks if a given paragraph contains the specified placeholder text.
     *
     * @param paragraph The XWPFParagraph to check.
     * @param placeholderText The text to search for (e.g., "%{table1}").
     * @return True if the paragraph's text contains the placeholder, false otherwise.
     * @throws IllegalArgumentException if paragraph is null or placeholderText is null/empty.
     */
    private boolean paragraphContainsPlaceholderText(XWPFParagraph paragraph, String placeholderText) {
        if (paragraph == null) {
            throw new IllegalArgumentException("Paragraph cannot be null.");
        }
        // Callers only pass names that were already checked as non-blank in processTemplate.
        if (placeholderText == null || placeholderText.isEmpty()) {
            throw new IllegalArgumentException("Placeholder text cannot be null or empty.");
        }

        String paragraphText = paragraph.getText();
        return paragraphText != null && paragraphText.contains(placeholderText);
    }
}
