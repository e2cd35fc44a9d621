/*
 * Renders a saved HTML file to a PDF with Flying Saucer's ITextRenderer and returns the PDF's
 * path. The file goes in the Widgets folder under the webnms.rootdir system property. It is named
 * opfile plus today's date, so "report" becomes report_dd-MM-yyyy.pdf and a second call on the
 * same day overwrites it.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.logging.AMLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.xhtmlrenderer.pdf.ITextFontResolver;
import org.xhtmlrenderer.pdf.ITextRenderer;

public class AMFlyingSaucerUtil {

	public static String createPDFForSavedHTMLFile(String inputFilePath, String opfile) {

		String Root_Dir = System.getProperty("webnms.rootdir");
		String absolutepath = Root_Dir + File.separator + "Widgets";
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
		Date time = new Date(System.currentTimeMillis());
		String outputFile = absolutepath + File.separator + opfile + "_" + sdf.format(time) + ".pdf";

		OutputStream os = null;

		try {

			File inputFile = new File(inputFilePath);
			// Opening the stream creates or truncates the output file; a missing Widgets folder
			// makes this throw.
			os = new FileOutputStream(outputFile);

			try {

				ITextRenderer renderer = new ITextRenderer();
				final String cjkFontFileName = "wqy-zenhei.ttc";
				String fontPath = Constants.FONT_FILE_PATH + File.separator + cjkFontFileName;

				ITextFontResolver resolver = renderer.getFontResolver();
				// The CJK font is registered before layout, with Identity-H encoding and embedding
				// on.
				resolver.addFont(fontPath, "Identity-H", true);

				AMLog.debug("AMFlyingSaucerUtil::createPDFForSavedHTMLFile::Font applied");

				renderer.setDocument(inputFile);

				// createPDF writes pages that layout has already computed, so the order matters.
				renderer.layout();
				renderer.createPDF(os);

			} catch (Exception e) {
				AMLog.debug("AMFlyingSaucerUtil::createPDFForSavedHTMLFile::Something went wrong => " + e.getMessage());
				e.printStackTrace();
				return null;
			}
		} catch (IOException e) {
			AMLog.debug("AMFlyingSaucerUtil::createPDFForSavedHTMLFile::Problem in Streams => " + e.getMessage());
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			AMLog.debug("AMFlyingSaucerUtil::createPDFForSavedHTMLFile::Something went wrong => " + e.getMessage());
			e.printStackTrace();
		} finally {
			// Closing happens on every return path. A failed close is only logged and leaves the
			// returned value unchanged.
			try {

				if (os != null) {
					os.close();
				}
			} catch (Exception e) {
				AMLog.debug("AMFlyingSaucerUtil::createPDFForSavedHTMLFile::Problem in closing stream => "
						+ e.getMessage());

				e.printStackTrace();
			}
		}

		// Null is returned when the output file cannot be opened for writing or rendering fails.
		return outputFile;
	}

}
