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

public class DocxTemplateProcessor {

    /**
     * Shared by every table placeholder handled by this processor instance.
     */
    private final DocxExporter tableExporter = new DocxExporter();

    /**
     * Processes a .docx template by replacing placeholders with provided data.
     *
     * @param templatePath The file path of the source .docx template.
     * @param outputPath   The file path where the final .docx report will be saved.
     * @param placeholders A list of data objects to replace the placeholders.
     * @throws Exception If an error occurs during file I/O, document processing, or invalid input.
     */
    public void processTemplate(String templatePath, String outputPath, List<ReportResultData<?>> placeholders) throws Exception {
        // Nulls are rejected before any file is opened, so nothing is read or written on bad
        // arguments.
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
        
        // The template is looked up under REPORT_BOOK_FOLDER, while the output goes under
        // REPORT_FILES_FOLDER.
        File templateFile = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.REPORT_BOOK_FOLDER, templatePath, true);
        
        try (FileInputStream fis = new FileInputStream(templateFile)) {
            doc = new XWPFDocument(fis);
        } catch (Throwable e) {
            AMLog.debug("Error loading DOCX template from path: " + templatePath);
            throw new RuntimeException("The template document is missing or contains invalid placeholders.");
        }

        try {
        // Placeholders apply in list order, so later entries also search text inserted by earlier
        // ones. For example, if A is replaced by "{B}" and B comes later, B's value ends up there.
        // Invalid entries are skipped rather than failing the whole template.
        for (ReportResultData<?> placeholder : placeholders) {
            if (placeholder == null) {
                AMLog.debug("Warning: Encountered a null placeholder in the list. Skipping.");
                continue;
            }
            if(placeholder.getPlaceholderName() == null || placeholder.getPlaceholderName().trim().isEmpty()){
                AMLog.debug("Warning: Encountered a placeholder with a null or empty name. Skipping.");
                continue;
            }
            if(placeholder.getType() == null){
                AMLog.debug("Warning: Placeholder '" + placeholder.getPlaceholderName() + "' has a null type. Skipping.");
                continue;
            }

            processSinglePlaceholder(doc, placeholder);
        }
        
        try {
            // Missing parent directories are created. An existing file at the output path is
            // overwritten.
            File outputFile = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.REPORT_FILES_FOLDER, outputPath, true);
            File parentDir = outputFile.getParentFile();
            if (parentDir != null && !parentDir.exists()) {
                FileUtils.forceMkdir(parentDir); // Creates all necessary parent directories
            }
            try (FileOutputStream fos = new FileOutputStream(outputFile)) {
                doc.write(fos);
            }
        } catch (IOException e) {
            AMLog.debug("Error writing processed DOCX to path: " + outputPath);
            throw e;
        }
        } finally {
            doc.close();
        }
    }

    private void processSinglePlaceholder(XWPFDocument doc, ReportResultData<?> placeholder) {
        switch (placeholder.getType()) {
            case TEXT:
                replaceTextInDocument(doc, placeholder);
                break;
            case TABLE:
                replaceTablePlaceholderInDocument(doc, placeholder);
                break;
            // Types other than TEXT and TABLE leave their placeholder text in the document.
            default:
                AMLog.debug("Warning: Unsupported placeholder type encountered: " + placeholder.getType() + " for placeholder: '" + placeholder.getPlaceholderName() + "'. Skipping.");
                break;
        }
    }

    /**
     * Replaces text placeholders throughout the entire document, including paragraphs and tables.
     *
     * @param doc         The XWPFDocument to process.
     * @param placeholder The placeholder containing the text to be replaced.
     */
    private void replaceTextInDocument(XWPFDocument doc, ReportResultData<?> placeholder) {
        String placeholderText = placeholder.getPlaceholderName();
        // String.valueOf turns null data into the literal text "null".
        String replacementText = String.valueOf(placeholder.getData());

        // Replace in all paragraphs
        for (XWPFParagraph paragraph : doc.getParagraphs()) {
            replaceInRuns(paragraph.getRuns(), placeholderText, replacementText);
        }

        // Replace in all tables
        for (XWPFTable table : doc.getTables()) {
            // Only paragraphs and cells of top-level body tables are visited. Nested tables,
            // headers and footers keep their placeholders.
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
     * Helper method to iterate through runs and perform text replacement.
     */
    private void replaceInRuns(List<XWPFRun> runs, String placeholderText, String replacementText) {
        for (XWPFRun run : runs) {
            // Only the first text segment of each run is checked, so a placeholder split across
            // several runs is not matched. Every occurrence inside that segment is replaced.
            String text = run.getText(0);
            if (text != null && text.contains(placeholderText)) {
                // Replace text at the first position of the run
                run.setText(text.replace(placeholderText, replacementText), 0);
            }
        }
    }

    /**
     * Finds all instances of a table placeholder by scanning the document's body elements in reverse order,
     * inserts a new table by writing directly into the existing cursor position,
     * and removes the corresponding placeholder paragraph.
     *
     * @param doc         The XWPFDocument to process.
     * @param placeholder The placeholder containing the ReportResult data.
     */
    private void replaceTablePlaceholderInDocument(XWPFDocument doc, ReportResultData<?> placeholder) {
        String placeholderText = placeholder.getPlaceholderName();

        // Data that is not a ReportResult, including null, leaves the placeholder paragraph
        // untouched.
        if (!(placeholder.getData() instanceof ReportResult)) {
            AMLog.debug("Warning: Data for table placeholder '" + placeholderText + "' is not of type ReportResult. Skipping table replacement.");
            return;
        }
        ReportResult reportResult = (ReportResult) placeholder.getData();
        
        List<IBodyElement> bodyElements = doc.getBodyElements();

        // The loop walks backwards because each hit inserts a table before index i and then
        // removes the paragraph. Elements below i keep their positions, so the remaining
        // iterations stay valid.
        for (int i = bodyElements.size() - 1; i >= 0; i--) {
            IBodyElement element = bodyElements.get(i);

            if (element instanceof XWPFParagraph) {
                XWPFParagraph currentParagraph = (XWPFParagraph) element;
                
                // The match uses the whole paragraph text, so a placeholder spread over several
                // runs still counts. Any other text in that paragraph is removed along with it.
                if (paragraphContainsPlaceholderText(currentParagraph, placeholderText)) {
                    XmlCursor cursor = currentParagraph.getCTP().newCursor();
                    if (cursor == null) {
                        AMLog.debug("Error: Could not obtain cursor for paragraph containing placeholder '" + placeholderText + "'. Skipping this occurrence.");
                        continue;
                    }

                    // The new table is placed at the cursor, directly before the placeholder
                    // paragraph.
                    XWPFTable newTable = doc.insertNewTbl(cursor);
                    if (newTable == null) {
                         AMLog.debug("Error: Failed to insert new table for placeholder '" + placeholderText + "'. Skipping this occurrence.");
                        // Disposed here because the finally block below only covers the try.
                        cursor.dispose();
                        continue;
                    }

                    try {
                        tableExporter.formatTableInDocument(newTable, reportResult);

                        // The index is read again after the insert. The reference check and the
                        // fallback scan ensure that only this exact paragraph is removed.
                        int paragraphToRemoveIndex = doc.getPosOfParagraph(currentParagraph);
                        if (paragraphToRemoveIndex != -1) {
                            if(doc.getBodyElements().get(paragraphToRemoveIndex) == currentParagraph) {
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
                        // If formatting fails, the inserted table and the placeholder paragraph
                        // both stay, and the loop goes on to earlier occurrences.
                        AMLog.debug("Error processing table placeholder '" + placeholder.getPlaceholderName() + "': " + e.getMessage());
                        e.printStackTrace();
                    } finally {
                        cursor.dispose();
                    }
                }
            }
        }
    }
    
    /**
     * Checks if a paragraph contains a given placeholder text.
     *
     * @param paragraph       The XWPFParagraph to check.
     * @param placeholderText The placeholder text to search for.
     * @return true if the paragraph contains the text, false otherwise.
     */
    private boolean paragraphContainsPlaceholderText(XWPFParagraph paragraph, String placeholderText) {
        if (paragraph == null) {
            throw new IllegalArgumentException("Paragraph cannot be null.");
        }
        // Callers already skip blank names, so this only guards direct misuse.
        if (placeholderText == null || placeholderText.isEmpty()) {
            throw new IllegalArgumentException("Placeholder text cannot be null or empty.");
        }

        String paragraphText = paragraph.getText();
        return paragraphText != null && paragraphText.contains(placeholderText);
    }
}
