/*
 * Renders a saved XHTML file to a PDF named by the current day under the Widgets folder, using
 * Flying Saucer's ITextRenderer, and registers one CJK font first so that such text can be laid
 * out.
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
		/**
		 * Renders the XHTML document at inputFile into
		 * <webnms.rootdir>/Widgets/<opfile>_dd-MM-yyyy.pdf, so a second call on the same day
		 * overwrites it. Returns null when the output file cannot be opened for writing or
		 * rendering fails.
		 */
		public static String createPDFForSavedHTMLFile(String inputFile ,String opfile) {
		
		// If webnms.rootdir is unset, string concatenation puts the text null in as the first path
		// segment.
		String Root_Dir = System.getProperty("webnms.rootdir");
		String absolutepath=Root_Dir+File.separator+"Widgets";
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
		final Date time = new Date(System.currentTimeMillis());
		String outputFile = absolutepath+File.separator+opfile+"_"+sdf.format(time)+".pdf";
		OutputStream os = null;
		try {
			// A missing Widgets folder makes this throw FileNotFoundException, an IOException, so
			// the method returns null.
			os = new FileOutputStream(outputFile);

			try {
				ITextRenderer renderer = new ITextRenderer();
				final String cjkFontFileName = "wqy-zenhei.ttc";
				final String fontPath = Constants.FONT_FILE_PATH+ File.separator+cjkFontFileName;
			
				final ITextFontResolver resolver = renderer.getFontResolver();
				// Identity-H with embedding on puts the font into the PDF. A missing font file
				// throws into the catch below, which returns null while the outer finally still
				// closes the stream.
				resolver.addFont(fontPath, "Identity-H", true);
				AMLog.debug("AMFlyingSaucerUtil::createPDFForSavedHTMLFile::Font applied");
				renderer.setDocument(inputFile);
				renderer.layout();
				renderer.createPDF(os);
			} catch (Exception e) {
				AMLog.debug("AMFlyingSaucerUtil::createPDFForSavedHTMLFile::Something went wrong => "+e.getMessage());
				e.printStackTrace();
				return null;
			}
		} catch (IOException e) {
			AMLog.debug("AMFlyingSaucerUtil::createPDFForSavedHTMLFile::Problem in Streams => "+e.getMessage());
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			// Non-IO exceptions that escape the inner block or the stream constructor land here;
			// unlike the branches above, this one falls through and returns the path.
			AMLog.debug("AMFlyingSaucerUtil::createPDFForSavedHTMLFile::Something went wrong => "+e.getMessage());
			e.printStackTrace();
		} finally {
			try {
				if (os != null) {
					os.close();
				}
			} catch (Exception e) {
				AMLog.debug("AMFlyingSaucerUtil::createPDFForSavedHTMLFile::Problem in closing stream => "+e.getMessage());
				e.printStackTrace();
			}
		}
		return outputFile;
	}
}
