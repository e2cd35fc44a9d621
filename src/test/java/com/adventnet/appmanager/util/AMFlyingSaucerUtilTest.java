package com.adventnet.appmanager.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;

/**
 * A saved page of a dashboard widget (XHTML, with Chinese text) made into a PDF by Flying Saucer
 * with the CJK font of Constants.FONT_FILE_PATH, in the Widgets folder of the program's home.
 */
class AMFlyingSaucerUtilTest {

    @Test
    void savedWidgetPageBecomesAPdfWithItsTableAndCjkText() throws Exception {
        File root = new File(".").getCanonicalFile();
        System.setProperty("webnms.rootdir", root.getPath());
        File page = new File(root, "widget-page.html");
        Files.write(page.toPath(), ("<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><style>body { font-family: 'WenQuanYi Zen Hei'; }"
                + " td { border: 1px solid #888; padding: 4px; }</style></head><body><h2>Top CPU 服务器</h2>"
                + "<table><tr><td>web-1</td><td>91.5</td></tr><tr><td>db-1</td><td>42.0</td></tr></table></body></html>").getBytes(StandardCharsets.UTF_8));

        String pdfPath = AMFlyingSaucerUtil.createPDFForSavedHTMLFile(page.getPath(), "TopCPU");

        File pdf = new File(pdfPath);
        assertEquals(new File(root, "Widgets").getCanonicalPath(), pdf.getParentFile().getCanonicalPath());
        assertTrue(pdf.getName().matches("TopCPU_\\d\\d-\\d\\d-\\d{4}\\.pdf"), pdf.getName());
        byte[] bytes = Files.readAllBytes(pdf.toPath());
        assertEquals("%PDF", new String(bytes, 0, 4, StandardCharsets.ISO_8859_1));
        String text = firstPageText(bytes);
        assertTrue(text.contains("web-1") && text.contains("91.5") && text.contains("db-1"), text);
        // The CJK font is embedded.
        assertTrue(new String(bytes, StandardCharsets.ISO_8859_1).contains("WenQuanYi"), "font not embedded");
    }

    /** The text of the PDF's first page, as PDFBox reads it. */
    private static String firstPageText(byte[] pdf) throws java.io.IOException {
        try (PDDocument document = PDDocument.load(pdf)) {
            PDFTextStripper stripper = new PDFTextStripper();
            stripper.setStartPage(1);
            stripper.setEndPage(1);
            return stripper.getText(document);
        }
    }
}
