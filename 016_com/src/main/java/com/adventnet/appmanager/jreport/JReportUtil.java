/*
 * Builds JasperReports page designs in code and fills them from a Swing table model to produce a
 * JasperPrint. getReport is the entry point: it picks a page width from the numeric report type
 * and starts from the logo, timestamp and title band made by getTitleBand. For each type it
 * appends graphs (drawGraph, drawGraphFor7) and key/value or grid tables (addMidTableAtTop,
 * addMyTable, addMyTableType6, addMyTable2Type6, addMyTable2Type8, addType5Table) to that band;
 * every helper places its elements below earlier ones and raises the band height itself. Except
 * for type 7, addTableBands and getDataTableBand then add a column caption page header and a
 * detail row with alternating shading, and the design is compiled and filled through
 * compileToJasperPrint. All helpers share the static fonts and colours, and every literal text
 * they place in an expression first goes through toJavaStringLiteral.
 */
package com.adventnet.appmanager.jreport;

import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.OEMUtil;

import java.awt.Color;
import java.io.File;
import java.net.URL;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.base.JRBaseBox;
import net.sf.jasperreports.engine.data.JRTableModelDataSource;
import net.sf.jasperreports.engine.design.JRDesignBand;
import net.sf.jasperreports.engine.design.JRDesignExpression;
import net.sf.jasperreports.engine.design.JRDesignField;
import net.sf.jasperreports.engine.design.JRDesignImage;
import net.sf.jasperreports.engine.design.JRDesignLine;
import net.sf.jasperreports.engine.design.JRDesignParameter;
import net.sf.jasperreports.engine.design.JRDesignReportFont;
import net.sf.jasperreports.engine.design.JRDesignTextField;
import net.sf.jasperreports.engine.design.JasperDesign;

/**
 * Apart from the instance map near the end, every member is static, so the fonts, colours,
 * normalSize and graphHeaderHeight are shared by every report built in the same process.
 */
public class JReportUtil
{
	private static Logger logger = Logger.getLogger(JReportUtil.class.getName());
	/**
	 * The fonts below read this value once, at class initialization (9, 10 or 12), so later
	 * assignments to normalSize in this class do not change their sizes.
	 */
	private static int normalSize = 9;
	/**
	 * Each of these font objects is created once and reused; initializeJasperDesign registers all
	 * six with every new design so the elements that reference them can compile.
	 */
	private static JRDesignReportFont normalFont = JRUtil.getJRDesignReportFont("Arial_normal", "Verdana", normalSize, false, false);
	private static JRDesignReportFont pageFooterFont = JRUtil.getJRDesignReportFont("pagefooter_reportname", "Verdana", normalSize+1, true, false);
	private static JRDesignReportFont boldFont = JRUtil.getJRDesignReportFont("Arial_bold", "Verdana", normalSize, true, false);
	private static JRDesignReportFont titleFont = JRUtil.getJRDesignReportFont("title_font", "Verdana", normalSize+3, true, false);
	private static JRDesignReportFont pageHeaderFont = JRUtil.getJRDesignReportFont("pageheader_font", "Verdana", normalSize, true, false);
	private static JRDesignReportFont groupHeaderFont = JRUtil.getJRDesignReportFont("grpheader_font", "Verdana", normalSize, true, false);

	/**
	 * Height of the caption strip above each graph; drawGraph and drawGraphFor7 shift the image
	 * down by it and add it to the band height, so changing it moves every graph.
	 */
	public static int graphHeaderHeight=30;
	/**
	 * Border colour for the key/value and grid tables; the header fills use the same RGB value
	 * written inline as new Color(78, 131, 175).
	 */
	public static Color backgroundLineColor = new Color(78, 131, 175);
	/**
	 * Fill behind the report title field in getTitleBand.
	 */
	public static Color titleBackGroundColor = new Color(255, 255, 255);

	private static String toJavaStringLiteral(String s)
	{
		String str = String.valueOf(s);
		// The initial capacity leaves room for the two quote marks; the buffer grows on its own
		// when escapes lengthen the text.
		StringBuffer sb = new StringBuffer(str.length() + 2);
		sb.append('"');
		for (int i = 0; i < str.length(); i++)
		{
			char c = str.charAt(i);
			switch (c)
			{
				case '"': sb.append("\\\""); break;
				case '\\': sb.append("\\\\"); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '\t': sb.append("\\t"); break;
				case '$': sb.append("\\u0024"); break;
				default:
					// Any other control character is written as a three-digit octal escape, for
					// example char 27 gives octal 33, padded to \033.
					if (c < 0x20)
					{
						String oct = Integer.toOctalString(c);
						sb.append('\\');
						for (int k = oct.length(); k < 3; k++)
						{
							sb.append('0');
						}
						sb.append(oct);
					}
					else
					{
						sb.append(c);
					}
			}
		}
		sb.append('"');
		return sb.toString();
	}
	
	/**
	 * Fills a compiled report with the parameter map and data source. Any exception thrown during
	 * the fill is printed and logged as a warning and is not rethrown, so the caller gets null
	 * instead of a JasperPrint and has to check for it.
	 */
	public static JasperPrint compileToJasperPrint(JasperReport rep, HashMap params, JRDataSource datasrc) throws Exception
	{
		JasperPrint jasperPrint = null;
		Connection con = null;
		try
		{
			jasperPrint = JasperFillManager.fillReport(rep, params, datasrc);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			logger.log(Level.WARNING, e.getMessage());
		}
		return jasperPrint;
	}

	/**
	 * Returns alignment code 1 for every column whatever its type or name, so all data cells built
	 * in getDataTableBand share one horizontal alignment.
	 */
	private static byte getHAlignmentType(Class dataType, String colName)
	{
		return 1;
	}

	/**
	 * Maps a database type name to the Java class used as a field value class. Matching is exact
	 * and case-sensitive, so "integer" or "VARCHAR" falls through to String; DATE and DATETIME
	 * both map to java.util.Date. A null dbType throws NullPointerException at the first equals
	 * call.
	 */
	public static Class getJavaClassForType(String dbType)
	{
		Class classType = String.class;
		if (dbType.equals("BIGINT"))
		{
			classType = Long.class;
		}
		else if (dbType.equals("INTEGER"))
		{
			classType = Integer.class;
		}
		else if (dbType.equals("FLOAT"))
		{
			classType = Float.class;
		}
		else if (dbType.equals("DOUBLE"))
		{
			classType = Double.class;
		}
		else if (dbType.equals("BOOLEAN"))
		{
			classType = Boolean.class;
		}
		else if(dbType.equals("DATE") || dbType.equals("DATETIME"))
		{
			classType = Date.class;
		}

		return classType;
	}

	/**
	 * Sets the JasperReports compile classpath property only when it is unset, so a value given on
	 * the command line is kept. The default joins two jar names with the platform path separator
	 * (':' on Unix, ';' on Windows). getReport calls this first, before compileReport reads the
	 * property.
	 */
	public static void setJasperClasspath()
	{
		logger.info("JASPER COMPILE:"+System.getProperty("jasper.reports.compile.class.path"));
		if (System.getProperty("jasper.reports.compile.class.path") == null)
		{
			System.setProperty("jasper.reports.compile.class.path", "jasperreports-0.6.5.jar" + System.getProperty("path.separator") + "jdt-compiler.jar");
		}
	}

	/**
	 * Builds a text field whose expression text is used exactly as given (not escaped), so callers
	 * can refer to fields or parameters in it. The footer font is chosen only when fgcolor is the
	 * Color.white constant itself, because == compares references; an equal colour made with new
	 * Color(255, 255, 255) gets normalFont.
	 */
	public static JRDesignTextField getAuditInfoTextField(int x, int y, int width, int height, Color fgcolor, Color cr, String textExpr)
	{
		JRDesignReportFont f = normalFont;
		if (fgcolor != null && fgcolor == Color.white)
		{
			f = pageFooterFont;
		}

		JRDesignTextField textField = JRUtil.getJRDesignTextField(x, y, width, height, f, cr, fgcolor, (byte) 1, (byte) 2, false);
		JRDesignExpression expression = new JRDesignExpression();
		expression.setValueClass(String.class);
		expression.setText(textExpr);
		textField.setExpression(expression);
		return textField;
	}

	/**
	 * Sets a time-stamped name, 20-unit left, right and top margins and no bottom margin, then
	 * registers the six shared fonts. getReport calls this after naming the design itself, so the
	 * PQReport_ name set here replaces the AMReport_ one.
	 */
	public static void initializeJasperDesign(JasperDesign jasperDesign) throws Exception
	{

		// Initialize jasperDesign with all related elements and stuff.
		jasperDesign.setName("PQReport_" + System.currentTimeMillis());
		jasperDesign.setLeftMargin(20);
		jasperDesign.setRightMargin(20);
		jasperDesign.setTopMargin(20);
		jasperDesign.setBottomMargin(0);
		normalSize = 11;

		// Font-related stuff

		jasperDesign.addFont(normalFont);
		jasperDesign.addFont(boldFont);
		jasperDesign.addFont(titleFont);
		jasperDesign.addFont(pageHeaderFont);
		jasperDesign.addFont(pageFooterFont);
		jasperDesign.addFont(groupHeaderFont);
	}

	/**
	 * Builds, compiles and fills one report. reportMap supplies ReportTitle and the per-type keys;
	 * graphParams holds the graph title, image URL, width and height as strings; each row of
	 * displayColumnsStr holds a column name at index 0, display caption at 1, width as a numeric
	 * string at 3 and value Class at 5. Rows of tm become detail records, matched to fields by
	 * column name. Returns null when the fill fails inside compileToJasperPrint.
	 */
	public static JasperPrint getReport(Map reportMap, String[] graphParams, TableModel tm, Object[][] displayColumnsStr, int type) throws Exception
	{

		// Must run before compileReport below, which needs the classpath property to compile the
		// report expressions.
		setJasperClasspath();

		Locale currLocale = null;
		//	get the report attributes	
		String title = (String)reportMap.get("ReportTitle");
		String reportName = (String)reportMap.get("ReportName");
		String reportType = (String)reportMap.get("ReportType");
		int sizetoincreasewidth = 0;
		// The export flags are fixed here: PDF on, Excel, HTML and email off, so isImagesAllowed
		// is true and the page footer is always attached.
		boolean exportToExcel = false;
		boolean exportToPdf = true;
		boolean exportToHtml = false;
		boolean isEmailReport = false;
		boolean isImagesAllowed = !isEmailReport || (!exportToHtml && !exportToExcel);

		JasperDesign jasperDesign = new JasperDesign();
		jasperDesign.setName("AMReport_" + System.currentTimeMillis());

		initializeJasperDesign(jasperDesign);

		normalSize = 11;
		if (exportToExcel)
		{
			normalSize =10;
		}

		// Page content width: 750 by default and 1200 for type 8. Type 9 steps it by the "size"
		// entry, e.g. size 12 falls in 11 to 20 and gives 5000, while anything above 50 gives
		// 12000. Without a "size" entry type 9 keeps 750.
		int width = 750;

		if(type == 8){
			width = 1200;
		}

		if(type == 9 && reportMap.get("size")!=null){
			// The entry must be an Integer; any other type throws ClassCastException here.
			sizetoincreasewidth = ((Integer)reportMap.get("size")).intValue();
			if(sizetoincreasewidth <= 5)
				width = 1500;
			else if(sizetoincreasewidth > 5 && sizetoincreasewidth <= 10)
				width = 4000;
			else if(sizetoincreasewidth > 10 && sizetoincreasewidth <= 20)
				width = 5000;
			else if(sizetoincreasewidth > 20 && sizetoincreasewidth <= 30)
				width = 7000;
			else if(sizetoincreasewidth > 30 && sizetoincreasewidth <= 40)
				width = 8000;
			else if(sizetoincreasewidth > 40 && sizetoincreasewidth <= 50)
				width = 10000;
			else
				width = 12000;
		}


		// Add report title parameters:
		JRDesignParameter parameter = new JRDesignParameter();
		parameter.setName("ReportTitle");
		parameter.setValueClass(String.class);
		jasperDesign.addParameter(parameter);


		//	Set title of the report

		int x = 0;
		int yVal = 0;

		// The title band starts 62 high; each type block below adds elements under it, and the
		// helpers increase its height as they go.
		JRDesignBand titleband = getTitleBand(width, reportMap, isImagesAllowed);
		
		// Type 1 centres one graph under the title: with width 750 and a 276-wide graph, graphX =
		// (750-276)/2 = 237. Spaces in the URL become %20 so the new URL(...) expression built in
		// drawGraph gets a valid address; the width and height strings must parse as integers or
		// NumberFormatException is thrown.
		if(!exportToExcel && type==1){
			yVal = titleband.getHeight()+5;
			//	to draw the graph			
			String graphTitle = graphParams[0];
			String url = graphParams[1];
			int graphWidth = Integer.parseInt(graphParams[2]);
			int graphHeight = Integer.parseInt(graphParams[3]);
			int graphX = (width-graphWidth)/2;
			url = url.replaceAll(" ", "%20");
			drawGraph(titleband, graphTitle, url, graphX, yVal, graphWidth, graphHeight, type);
		}
		if(type==2){
			// Type 2 adds a heading and content box taken from the Type-2-Mid-Heading and
			// Type-2-Mid-Content entries, with no graph.
			addMidTableAtTop(reportMap, titleband, width);
		}
		// Type 4 puts the graph at the left edge and the TYPE-4-FirstTable key/value table 5 units
		// to its right, then an optional second graph from TYPE-4-SecondSectionImageParams. That
		// array must be present; a null or "no" URL in it skips the second graph.
		if(!exportToExcel && type==4){
			yVal = titleband.getHeight()+5;
			//	to draw the graph			
			String graphTitle = graphParams[0];
			String url = graphParams[1];
			int graphWidth = Integer.parseInt(graphParams[2]);
			int graphHeight = Integer.parseInt(graphParams[3]);
			int graphX = 0;
			url = url.replaceAll(" ", "%20");
			drawGraph(titleband, graphTitle, url, graphX, yVal, graphWidth, graphHeight, type);
			int newTableHeight = graphHeight;
			addMyTable(titleband, graphX+graphWidth+5, yVal, width, reportMap);
			
			// Both helpers above have already raised the band, so the second graph starts 20 units
			// above the band's current bottom.
			yVal = titleband.getHeight()-20;
			String[] graph2Params = (String[])reportMap.get("TYPE-4-SecondSectionImageParams");
			graphTitle = graph2Params[0];
			url = graph2Params[1];
			if(url != null && !url.equals("no")){
			graphWidth = Integer.parseInt(graph2Params[2]);
			graphHeight = Integer.parseInt(graph2Params[3]);
			graphX = (width-graphWidth)/2;
			url = url.replaceAll(" ", "%20");
			drawGraph(titleband, graphTitle, url, graphX, yVal, graphWidth, graphHeight, type);
			}
			
		}
		// Type 5 draws the key/value table first and the graph straight after it, starting at the
		// band height the table left behind, with no gap.
		if(!exportToExcel && type==5){
			yVal = titleband.getHeight()+5;
			int graphX = 0;
			System.out.println("301 yVal"+yVal);
			addType5Table(titleband,graphX, yVal, width, reportMap);
			yVal = titleband.getHeight();
			System.out.println("yVal"+yVal);
			String graphTitle = graphParams[0];
			String url = graphParams[1];
			int graphWidth = Integer.parseInt(graphParams[2]);
			int graphHeight = Integer.parseInt(graphParams[3]);
			url = url.replaceAll(" ", "%20");
			drawGraph(titleband, graphTitle, url, graphX, yVal, graphWidth, graphHeight, type);
		}
		// Type 6 puts the graph at the left, a 375-wide key/value table beside it, and a 650-wide
		// grid 50 units below the graph. For example, band 62 gives yVal 67; with a 156-high graph
		// the grid starts at 67+156+50 = 273. The y value returned by the grid helper is not used.
		if(!exportToExcel && type==6){
			yVal = titleband.getHeight()+5;		
			String graphTitle = graphParams[0];
			String url = graphParams[1];
			int graphWidth = Integer.parseInt(graphParams[2]);
			int graphHeight = Integer.parseInt(graphParams[3]);
			int graphX =0;
			url = url.replaceAll(" ", "%20");
			drawGraph(titleband, graphTitle, url, graphX, yVal, graphWidth, graphHeight, type);
			Map data  = (Map)reportMap.get("TYPE-6-FirstTable");
			String tbTitle = (String)reportMap.get("TYPE-6-FirstTableTitle");
			addMyTableType6(titleband, graphX+graphWidth+5, yVal, width, data, tbTitle, 375);
			int newTableY = yVal+graphHeight+50;
			System.out.println(" newTableY"+newTableY);
			Object[][] tb2Data =(Object[][])reportMap.get("TYPE-6-SecondTable");
			tbTitle = (String)reportMap.get("TYPE-6-SecondTableTitle");
			addMyTable2Type6( titleband, graphX, newTableY, width, tb2Data, tbTitle, 650);
		}
		// Type 8 is type 6 without the side table: graph, then a 1150-wide grid 50 below it,
		// inside the 1200 width chosen above.
		if(!exportToExcel && type==8){
			yVal = titleband.getHeight()+5;		
			String graphTitle = graphParams[0];
			String url = graphParams[1];
			int graphWidth = Integer.parseInt(graphParams[2]);
			int graphHeight = Integer.parseInt(graphParams[3]);
			int graphX =0;
			url = url.replaceAll(" ", "%20");
			drawGraph(titleband, graphTitle, url, graphX, yVal, graphWidth, graphHeight, type);
			int newTableY = yVal+graphHeight+50;
			System.out.println(" newTableY in 8 "+newTableY);
			Object[][] tb2Data = (Object[][])reportMap.get("TYPE-8-SecondTable");
			String tbTitle = (String)reportMap.get("TYPE-8-SecondTableTitle");
			addMyTable2Type8( titleband, graphX, newTableY, width, tb2Data, tbTitle, 1150);
		}
		// Type 9 enlarges the graph by 100 in width and 50 in height before drawing it.
		if(!exportToExcel && type==9){
			yVal = titleband.getHeight()+5;		
			String graphTitle = graphParams[0];
			String url = graphParams[1];
			int graphWidth = Integer.parseInt(graphParams[2]);
			int graphHeight = Integer.parseInt(graphParams[3]);
			int graphX =0;
			graphWidth = graphWidth+100;
			graphHeight = graphHeight+50;
			url = url.replaceAll(" ", "%20");
			drawGraph(titleband, graphTitle, url, graphX, yVal, graphWidth, graphHeight, type);
			String attid = (String)reportMap.get("attid");
			int newTableY = yVal+graphHeight+50;
			String tbTitle = null;
			// The TYPE-8 grid entries are used only when attid equals "410", ignoring case;
			// otherwise a 1x1 grid of null is drawn, which shows a single "-" cell under an empty
			// title.
			if(attid!=null && attid.equalsIgnoreCase("410")){
				System.out.println(" newTableY in 8 "+newTableY);
				Object[][] tb2Data = (Object[][])reportMap.get("TYPE-8-SecondTable");
			    tbTitle = (String)reportMap.get("TYPE-8-SecondTableTitle");
				addMyTable2Type8( titleband, graphX, newTableY, width, tb2Data, tbTitle, 650);
			}
			else{
				Object[][] tb2Data = new Object[1][1];
				tbTitle = "";
				addMyTable2Type8( titleband, graphX, newTableY, width, tb2Data, tbTitle, 650);
			}
		}
		// Type 7 stacks one graph per entry of "images" into a new detail band instead of the
		// title band. Each entry is a file path turned into a file URL, and "attnames" must have a
		// caption at each of the same indexes. The sizeofseq and sizeofdisk entries are numeric
		// strings and must be present, even when they are not used.
		if(!exportToExcel && type==7){
			ArrayList images = (ArrayList)reportMap.get("images");
			ArrayList attnames = (ArrayList)reportMap.get("attnames");
			String urlsequence = (String)reportMap.get("urlseq"); 
			int sizeofseq = Integer.parseInt((String)reportMap.get("sizeofseq"));
			int sizeofdisk = Integer.parseInt((String)reportMap.get("sizeofdisk"));

			int pageset = 50;
			JRDesignBand detailBand = new JRDesignBand();
			jasperDesign.setDetail(detailBand); 
			yVal = detailBand.getHeight()+5;	
			String graphTitle = graphParams[0];
			int graphWidth = 600;
			int graphHeight = 250;
			// Vertical step from one image to the next: the graph height plus 4, or plus 6 for the
			// enlarged images below.
			int bandX = graphHeight+4;
			int graphX =0;		
			int size = images.size();
			// graphHeight and bandX carry over between iterations, so once the third or fifth
			// image enlarges them, later images keep that size unless a later rule resets it. The
			// page height is reset on every pass, so the last image decides it. A null link draws
			// nothing but still advances yVal.
			for(int i=0 ;i<images.size();i++){
				String link = (String)images.get(i);
				graphTitle = (String)attnames.get(i);
				if(link != null){
				String url = new File(link).toURL().toString();
				
				url = url.replaceAll(" ", "%20");				
				
				// The third image grows with sizeofseq when urlseq is "true", for example 12 gives
				// 800 and 45 gives 1100. With three or more images urlseq must be present, since
				// equals is called on it here.
				if(i ==2 && urlsequence.equals("true")){
					if(sizeofseq<5)
						graphHeight = 250;
					else if(sizeofseq>=5 && sizeofseq<10)
						graphHeight = 500;
					else if(sizeofseq>=10 && sizeofseq<20)
						graphHeight = 800;
					else if(sizeofseq>=20 && sizeofseq<30)
						graphHeight = 900;
					else if(sizeofseq>=30 && sizeofseq<40)
						graphHeight = 1000;
					else 	
						graphHeight = 1100;
					bandX= graphHeight+4;
				}
				// In a five-image list the fifth image grows with sizeofdisk, for example 7 gives
				// 600, and its step becomes height+6.
				if(size ==5 && i==4){
					if(sizeofdisk<5)
						graphHeight = 350;
					else if(sizeofdisk>=5 && sizeofdisk<10)
						graphHeight = 600;
					else if(sizeofdisk>=10 && sizeofdisk<20)
						graphHeight = 900;
					else if(sizeofdisk>=20 && sizeofdisk<30)
						graphHeight = 1000;
					else if(sizeofdisk>=30 && sizeofdisk<40)
						graphHeight = 1100;
					else
						graphHeight = 1300;
					bandX= graphHeight+6;
				}
				// In six- or seven-image lists the images at indexes 3, 4 and 5 are fixed at 325
				// high.
				if((size ==6||size==7) && (i==5||i==3||i==4)){
					graphHeight = 325;
					bandX= graphHeight+6;
				}
				// drawGraphFor7 sets an absolute band height itself; the size-specific branch
				// below then overrides it on every pass.
				drawGraphFor7(detailBand, graphTitle, url, graphX, yVal, graphWidth, graphHeight, type,size);
				}
				// Band and page heights depend on the image count. For example, with two 250-high
				// images the first pass gives yVal 5+254 = 259 and page height 459, and the second
				// pass gives yVal 513 and page height 713.
				if(size==2){
					detailBand.setHeight(detailBand.getHeight()+graphHeight);
					yVal += bandX;
					pageset = yVal+200;
					jasperDesign.setPageHeight(pageset);					
				}else if(size ==3){
					if(urlsequence!=null && urlsequence.equals("true")){
						detailBand.setHeight(yVal+graphHeight+125);
						yVal += bandX;
						pageset = yVal+325;
						jasperDesign.setPageHeight(pageset);
					}else{
						detailBand.setHeight(yVal+graphHeight+100);
						yVal += bandX;
						pageset = yVal+225;
						jasperDesign.setPageHeight(pageset);						
					}
				}else if(size ==4){
					detailBand.setHeight(detailBand.getHeight()+yVal);
					yVal += bandX;
					pageset = yVal+175;
					jasperDesign.setPageHeight(pageset);
				}else if(size ==5){
					detailBand.setHeight(yVal+graphHeight+125);
					yVal += bandX;
					pageset = yVal+325;
					jasperDesign.setPageHeight(pageset);	
				}else if(size == 6 || size == 7){
					detailBand.setHeight(yVal+graphHeight+125);
					yVal += bandX;
					pageset = yVal+325;
					jasperDesign.setPageHeight(pageset);					
				}
				else{
					detailBand.setHeight(detailBand.getHeight()+graphHeight);
					yVal += bandX;
					pageset = yVal+200;
					jasperDesign.setPageHeight(pageset);					
				}
			}
		} 


		// The title band is attached only now, after every type block has finished growing it.
		jasperDesign.setTitle(titleband);
		// For all types except 7, the column caption page header and the detail row template built
		// from displayColumnsStr become the page header and detail band. The page is 1200 high, or
		// width+1200 for type 9, for example 5000+1200 = 6200.
		if(type != 7){		
			int baseLeftOfset = 0;
			// Column captions start 30 units below the top of the page header band.
			int baseYVal = 30;
			
			JRDesignBand detailBand = addTableBands( jasperDesign, displayColumnsStr, width, baseLeftOfset, baseYVal, exportToExcel);
			jasperDesign.setDetail(detailBand);
			if(type == 9){
				jasperDesign.setPageHeight(width+1200);
			}
			else{
			jasperDesign.setPageHeight(1200);
			}
		}
		JRDesignBand band = new JRDesignBand();
		band.setHeight(45);
		// The 45-high band created just above is replaced by the one getPageFooterBand returns,
		// which also sets 45.
		band = getPageFooterBand(width);
		if (exportToPdf)
		{
			jasperDesign.setPageFooter(band);
		}

		// Widens the page to the content width plus the 20+20 side margins set in
		// initializeJasperDesign, e.g. 750 becomes 790, but only when the current page width does
		// not already exceed the content width.
		if (width >= jasperDesign.getPageWidth())
		{
			jasperDesign.setPageWidth(width + 40);
		}

		JasperReport rep = JasperManager.compileReport(jasperDesign);
		HashMap params = new HashMap();
		params.put("ReportTitle", title);
		// Each row of tm becomes one detail record, and its column names are looked up as the
		// field names declared in addTableBands.
		return compileToJasperPrint(rep, params, new JRTableModelDataSource(tm));

	}

	/**
	 * Formats a value whose text is a count of epoch milliseconds, e.g. "1000" is one second after
	 * the epoch, as month, day, year and 24-hour time in the default locale and time zone. Null or
	 * empty text returns altText; other non-numeric text throws NumberFormatException.
	 */
	public static String formatDate(Object date, String altText)
	{
		if (date != null && !date.toString().equals(""))
		{
			SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy HH:mm:ss");
			return sdf.format(new Long(date.toString()));
		}
		else
			return altText;
	}
	
	/**
	 * Returns the text of the first of a, b and c whose toString is non-empty, or "-" if none is.
	 * For example (null, "", 5) gives "5"; a lone space counts as non-empty.
	 */
	public static String getNonEmptyData(Object a, Object b, Object c){
			String retValue = "-";
			if(a != null && !a.toString().equals("")){
				retValue = a.toString();
			}
			else if(b != null && !b.toString().equals("")){
				retValue = b.toString();
			}
			else if(c != null && !c.toString().equals("")){
				retValue = c.toString();
			}
			return retValue;
	}

	/**
	 * Lays out a band 62 high: a 160x41 logo at the top left (only when images are allowed), the
	 * generation-time text to its right with its bottom aligned to the logo's bottom, a black rule
	 * under both, and the report title field below. The logo path and timestamp are literal string
	 * expressions, while the title comes from the ReportTitle parameter at fill time.
	 */
	public static JRDesignBand getTitleBand(int width, Map reportMap, boolean isImagesAllowed)
	{
		// Build the title band with the logo, generation time and report title
		JRDesignBand band = new JRDesignBand();

		int x = 0;
		int yVal = 0;
		int space_below_title = 15;
		int line_height = 5;

		band.setHeight(62);
		JRDesignImage image = JRUtil.getJRDesignImage(0, 0, 160, 41, false);
		// The logo path is a string literal expression, so the file name returned by OEMUtil is
		// fixed into the compiled report.
		JRDesignExpression imgexpression = JRUtil.getJRDesignExpression(String.class, toJavaStringLiteral("images/"+OEMUtil.getOEMString("am.header.logo")));
		
		image.setExpression(imgexpression);
		if(isImagesAllowed)
			band.addElement(image);

		x = 0;
		yVal += 41;

		// The timestamp is inserted into a localized message; if that message begins with a quote
		// mark, FormatUtil.findReplace is asked to replace quote marks with nothing, and the
		// result is escaped again by toJavaStringLiteral.
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy, HH:mm");
		Date time = new Date(System.currentTimeMillis());
		String text = FormatUtil.getString("am.webclient.reportheadingforPDF", new String[] { sdf.format(time).toString() });
		
		if(text != null && text.startsWith("\"")){
			text = FormatUtil.findReplace(text,"\"","");
		}


		// With the 160x41 logo the text sits at x 160, y 41-20 = 21, and is width-160 wide; the
		// rule below it starts at y 41.
		JRDesignTextField textField1 = JRUtil.getJRDesignTextField(image.getX()+image.getWidth(), image.getY()+image.getHeight()-20, (width-image.getWidth()), 20, normalFont, null, null, (byte) 3, (byte) 2, false);
		JRDesignExpression expression = JRUtil.getJRDesignExpression(String.class, toJavaStringLiteral(text));
		textField1.setExpression(expression);
		band.addElement(textField1);
		JRDesignLine line = JRUtil.getJRDesignLine(image.getX(), textField1.getY()+textField1.getHeight(), width, 0, new Color(0, 0, 0), new Color(0, 0, 0));
		band.addElement(line);


		// The title field starts at y 42, one unit under the rule, and its 20-unit height ends
		// exactly at the band's 62.
		yVal++;
		JRDesignTextField textField = JRUtil.getJRDesignTextField(0, yVal, width, 20, titleFont, titleBackGroundColor, null, (byte) 1, (byte) 2, false);
		expression = JRUtil.getJRDesignExpression(String.class, "$P{ReportTitle}");
		textField.setExpression(expression);
		band.addElement(textField);

		yVal += 2;

		yVal++;
		return band;
	}

	/**
	 * Appends a heading bar and a bordered content box, each 400 wide and 30 high, starting 8
	 * units below the band's current bottom. The band grows by 30+30+8 = 68, e.g. 62 to 130. A
	 * missing map entry shows as the text null.
	 */
	public static void addMidTableAtTop(Map reportMap, JRDesignBand band, int width)
	{
		int totalHeight = 0;
		int yVal = band.getHeight()+8;
		int intialY = yVal;
		int columnwidth = 200;
		int tableWidth = 400;
		int x = 0;
		JRDesignTextField txt = JRUtil.getJRDesignTextField(x, yVal, tableWidth, 30, pageFooterFont, (new Color(78, 131, 175)),
						Color.WHITE, (byte) 1, (byte) 2);
		JRDesignExpression exp = new JRDesignExpression();
		exp.setValueClass(String.class);
		String stringShown = (String)reportMap.get("Type-2-Mid-Heading");
		exp.setText(toJavaStringLiteral("  "+stringShown));
		txt.setExpression(exp);
		band.addElement(txt);
		yVal += txt.getHeight();
		totalHeight += txt.getHeight();

		txt = JRUtil.getJRDesignTextField(x, yVal, tableWidth, 30, pageFooterFont, Color.WHITE, Color.BLACK, (byte) 1,
				(byte) 2);
		exp = new JRDesignExpression();
		exp.setValueClass(String.class);
		stringShown = (String)reportMap.get("Type-2-Mid-Content");
		exp.setText(toJavaStringLiteral(stringShown));
		txt.setExpression(exp);
		band.addElement(txt);
		yVal += txt.getHeight() + 1;
		totalHeight += txt.getHeight();

		JRBaseBox box = new JRBaseBox();
		box.setBorder((byte) 1);
		box.setBorderColor(backgroundLineColor);
		box.setPadding(5);
		txt.setBox(box);

		totalHeight += 8;
		band.setHeight(band.getHeight() + totalHeight);
	}
	
	/**
	 * Adds a caption strip and, below it, an image loaded at fill time from new URL(url). The band
	 * grows by graphHeaderHeight plus graphHeight, with 15 more for type 1, where both the first
	 * if and the final else run. For type 1 with a 62 band and a 156-high graph: 62+30 = 92, then
	 * +171 = 263, then +156 = 419. The growth is relative and does not depend on yVal.
	 */
	public static void drawGraph(JRDesignBand band, String graphTitle, String url, int graphX, int yVal, int graphWidth, int graphHeight, int reportType){
		JRDesignTextField txt = JRUtil.getJRDesignTextField(graphX, yVal, graphWidth, graphHeaderHeight, pageFooterFont, (new Color(78, 131, 175)),
				Color.WHITE, (byte) 2, (byte) 2);
		JRDesignExpression exp = new JRDesignExpression();
		
		exp.setValueClass(String.class);
		exp.setText(toJavaStringLiteral(graphTitle));
		txt.setExpression(exp);
		band.addElement(txt);
		yVal = yVal+graphHeaderHeight;
		band.setHeight(band.getHeight()+graphHeaderHeight);
		
		// The image is shifted one unit right and up and made one unit narrower so its border
		// lines up with the caption strip above.
		JRDesignImage image = JRUtil.getJRDesignImage(graphX+1, yVal-1, graphWidth-1, graphHeight, true);
		JRDesignExpression imgexpression = JRUtil.getJRDesignExpression(URL.class, "new URL(" + toJavaStringLiteral(url) + ")");
		image.setExpression(imgexpression);
		
		JRBaseBox box = new JRBaseBox();
		box.setBorder((byte) 1);
		box.setBorderColor(new Color(78, 131, 175));
		box.setPadding(5);
		image.setBox(box);
		
		band.addElement(image);
		yVal = yVal+graphHeight;
		if(reportType == 1)
			band.setHeight(band.getHeight()+graphHeight+15);
		if(reportType==5)
			band.setHeight(band.getHeight()+graphHeight);
		else
			band.setHeight(band.getHeight()+graphHeight);
	}
	
	/**
	 * Draws the same caption and image as drawGraph, but then sets an absolute band height from
	 * the image count: yVal-100 for 3 or for 6 and more, where yVal is the image top;
	 * graphHeight+50 for 1, 2 or 4; graphHeight+30 for 5. For example two 250-high images give
	 * 300. getReport overrides this height right after each call.
	 */
	public static void drawGraphFor7(JRDesignBand band, String graphTitle, String url, int graphX, int yVal, int graphWidth, int graphHeight, int reportType, int size){
		JRDesignTextField txt = JRUtil.getJRDesignTextField(graphX, yVal, graphWidth, graphHeaderHeight, pageFooterFont, (new Color(78, 131, 175)),
				Color.WHITE, (byte) 2, (byte) 2);
		JRDesignExpression exp = new JRDesignExpression();
		
		exp.setValueClass(String.class);
		exp.setText(toJavaStringLiteral(graphTitle));
		txt.setExpression(exp);
		band.addElement(txt);
		yVal = yVal+graphHeaderHeight;
		band.setHeight(band.getHeight()+graphHeaderHeight);
		
		JRDesignImage image = JRUtil.getJRDesignImage(graphX+1, yVal-1, graphWidth-1, graphHeight, true);
		JRDesignExpression imgexpression = JRUtil.getJRDesignExpression(URL.class, "new URL(" + toJavaStringLiteral(url) + ")");
		image.setExpression(imgexpression);
		
		JRBaseBox box = new JRBaseBox();
		box.setBorder((byte) 1);
		box.setBorderColor(new Color(78, 131, 175));
		box.setPadding(5);
		image.setBox(box);
		
		
		band.addElement(image);
		if(size ==3){
			band.setHeight(yVal-100);
		}
		else if(size < 5 && size!=3){
			band.setHeight(graphHeight+50);
		}
		else if(size >= 5 && size<6){
			band.setHeight(graphHeight+30);
		}
		else if(size == 6){
			band.setHeight(yVal-100);
		}
		else{
			band.setHeight(yVal-100);
		}
	}
	


	public static JRDesignBand getPageFooterBand(int width)
	{

		JRDesignBand band = new JRDesignBand();
		band.setHeight(45);

		int yVal = 5;

		// Report Title to print on all but the first page
		JRDesignTextField textField1 = JRUtil.getJRDesignTextField(0, yVal, 580, 20, pageFooterFont, null, null, (byte) 1,
						(byte) 2, false);
		JRDesignExpression expression = new JRDesignExpression();
		expression.setValueClass(String.class);
		expression.setText("\"Report: \"+$P{ReportTitle}");
		textField1.setExpression(expression);
		JRDesignExpression printwhenexp = new JRDesignExpression();
		printwhenexp.setValueClass(Boolean.class);
		printwhenexp.setText("(new Boolean(($V{PAGE_NUMBER}.intValue()>1)))");
		textField1.setPrintWhenExpression(printwhenexp);
		band.addElement(textField1);

		textField1 = JRUtil.getJRDesignTextField(580, yVal, width - 580, 20, normalFont, null, null, (byte) 3,
						(byte) 2, false);
		expression = new JRDesignExpression();
		expression.setValueClass(String.class);
		expression.setText("\"Page :\"+$V{PAGE_NUMBER}");
		textField1.setExpression(expression);
		band.addElement(textField1);

		JRDesignLine line = new JRDesignLine();
		line.setX(0);
		line.setY(5);
		line.setWidth(width);
		line.setHeight(0);
		line.setDirection((byte) 1);
		line.setBackcolor(new Color(0, 0, 0));
		line.setForecolor(new Color(0, 0, 0));
		band.addElement(line);

		// Copyright footer

		textField1 = JRUtil.getJRDesignTextField(0, 20 + yVal, 580, 20, normalFont, null, null, (byte) 1,
						(byte) 2, false);
		expression = new JRDesignExpression();
		expression.setValueClass(String.class);
		// The company name from OEMUtil fills the message placeholder; leading-quote handling and
		// escaping match getTitleBand.
		String text = FormatUtil.getString("am.webclient.newcopyrightforPDF", new String[] { OEMUtil.getOEMString("company.name") });
		if(text != null && text.startsWith("\"")){
			text = FormatUtil.findReplace(text,"\"","");
		}
		
		expression.setText(toJavaStringLiteral(text));
		textField1.setExpression(expression);
		band.addElement(textField1);

		return band;
	}

	/**
	 * Declares one report field per column (name at index 0, value Class at index 5); a duplicate
	 * name makes addField throw, and the exception is logged and that column is skipped. It then
	 * builds a page header with one 30-high caption cell per column, laid left to right by the
	 * widths at index 3, e.g. four widths of 100 start at 0, 100, 200 and 300. Finally it sets the
	 * header and returns the detail row band from getDataTableBand.
	 */
	public static JRDesignBand addTableBands( JasperDesign jasperDesign, Object[][] displayColumnsStr, int width, int baseLeftOfset,
					int yVal, boolean exportToExcel) throws Exception
	{

		for (int i = 0; i < displayColumnsStr.length; i++)
		{
			String colname = (String)displayColumnsStr[i][0];
			//	add a field to jasperDesign for this column
			JRDesignField field = new JRDesignField();
			field.setName(colname);
			field.setValueClass((Class)displayColumnsStr[i][5]);
			try
			{
				jasperDesign.addField(field);
			}
			catch (Exception e)
			{
				logger.log(Level.WARNING, "Duplicate declaration of field: {0}", new String[] { field.getName() });
			}
			
		}

		JRDesignBand band = new JRDesignBand();
		// Tall enough for the time stamp line and rule at y 100 to 120 below, which a report
		// design may not place outside its band.
		band.setHeight(121);
		int leftoffsetX = baseLeftOfset;
		int rowsize = displayColumnsStr.length;

		for (int i = 0; i < rowsize; i++)
		{
			// Widths are held as strings and parsed here; a non-numeric width throws
			// NumberFormatException.
			int columnwidth = Integer.parseInt((String)displayColumnsStr[i][3]);
			JRDesignTextField txt = JRUtil.getJRDesignTextField(leftoffsetX, yVal, columnwidth, 30, pageFooterFont, (new Color(78, 131, 175)),
							Color.WHITE, (byte) 1, (byte) 2);
			JRDesignExpression exp = new JRDesignExpression();
			exp.setValueClass(String.class);
			String mappedColName = (String)displayColumnsStr[i][1];
			exp.setText(toJavaStringLiteral(mappedColName));
			txt.setExpression(exp);

			leftoffsetX += columnwidth;

			JRBaseBox box = new JRBaseBox();
			box.setBorder((byte) 1);
			box.setBorderColor(Color.WHITE);
			box.setLeftBorder((byte) 0);
			box.setPadding(5);
			txt.setBox(box);
			band.addElement(txt);

		}
		JRDesignTextField textField1 = JRUtil.getJRDesignTextField(baseLeftOfset, 100, width, 20, normalFont, null, null,
						(byte) 3, (byte) 2, false);

		JRDesignExpression expression = new JRDesignExpression();
		expression.setValueClass(String.class);
		// This header timestamp uses Date.toString and not the dd-MM-yyyy format used in the title
		// band.
		String text = FormatUtil.getString("am.webclient.reportheadingforPDF", new String[] { new Date().toString() });
		
		if(text != null && text.startsWith("\"")){
			text = FormatUtil.findReplace(text,"\"","");
		}
		
		expression.setText(toJavaStringLiteral(text));
		textField1.setExpression(expression);


		// The same expression object is set on both the timestamp field and the rule under it, so
		// both show from page 2 on, when the title band is no longer on the page.
		JRDesignExpression printwhenexp2 = new JRDesignExpression();
		printwhenexp2.setValueClass(Boolean.class);
		printwhenexp2.setText("(new Boolean(($V{PAGE_NUMBER}.intValue()>1)))");
		textField1.setPrintWhenExpression(printwhenexp2);


		band.addElement(textField1);

		JRDesignLine hline = new JRDesignLine();
		hline.setX(baseLeftOfset);
		hline.setY(textField1.getY()+textField1.getHeight());
		hline.setWidth(width);
		hline.setHeight(0);
		hline.setDirection((byte) 1);
		hline.setBackcolor(new Color(0, 0, 0));
		hline.setForecolor(new Color(0, 0, 0));
		hline.setPrintWhenExpression(printwhenexp2);
		band.addElement(hline);


		jasperDesign.setPageHeader(band);
		band = getDataTableBand(displayColumnsStr, baseLeftOfset, exportToExcel);
		return band;
	}

	/**
	 * Builds the detail row template, 16 high and kept whole on one page. For each column it
	 * places two text fields at the same spot: a grey one shown for odd REPORT_COUNT and a white
	 * one for even, which gives alternate row shading. Outside Excel mode cells are inset by one
	 * unit at the top and are two narrower, with grey separators; for example, widths of 100 give
	 * a cell at x 1 that is 98 wide, a divider at 99 and the next cell at 101.
	 */
	public static JRDesignBand getDataTableBand(Object[][] displayColumnsStr, int baseLeftOfset, boolean exportToExcel) throws Exception
	{
		List lines = new ArrayList();
		JRDesignBand band = new JRDesignBand();

		int rowHeight = 15;
		band.setHeight(rowHeight + 1);
		band.setSplitAllowed(false);
		int x = baseLeftOfset +1;
		int rowsize = displayColumnsStr.length;

		for (int i = 0; i < rowsize; i++)
		{
			String mappedColName = (String)displayColumnsStr[i][0];

			int columnwidth = Integer.parseInt((String)displayColumnsStr[i][3]);

			// The type is fixed to String, so every column takes the same path through
			// getHAlignmentType.
			Class colType = String.class;

			JRDesignTextField txtField=null;
			JRDesignTextField txtField1=null;
			if (exportToExcel)
			{
				txtField = JRUtil.getJRDesignTextField(x, 0, columnwidth, rowHeight, normalFont, new Color(245, 245, 245), new Color(0, 0, 0),
								getHAlignmentType(colType, mappedColName), (byte) -1);
				txtField1 = JRUtil.getJRDesignTextField(x, 0, columnwidth, rowHeight, normalFont, new Color(255, 255, 255), new Color(0, 0, 0),
					getHAlignmentType(colType, mappedColName), (byte) -1);
				x = x + columnwidth;
			}
			else
			{
				txtField = JRUtil.getJRDesignTextField(x, 1, columnwidth-2, rowHeight-1, normalFont,  new Color(245,245, 245), new Color(0, 0, 0),
								getHAlignmentType(colType, mappedColName), (byte) -1);
				txtField1 = JRUtil.getJRDesignTextField(x, 1, columnwidth-2, rowHeight-1, normalFont,  new Color(255 , 255, 255), new Color(0, 0, 0),
						getHAlignmentType(colType, mappedColName), (byte) -1);
				x = x + columnwidth;
			}

			JRDesignExpression exp = new JRDesignExpression();
			exp.setValueClass(String.class);

			StringBuffer sb = new StringBuffer();

			String emptyValue = "-";

			sb = new StringBuffer();
			exp.setValueClass(String.class);
			
			
			// The field name goes into $F{...} as it is, so it must match a field declared in
			// addTableBands exactly. The leading space pads the value, and a null value shows as "
			// null" through string concatenation.
			sb.append("(\" \"+$F{"+mappedColName+"}"+")");
			exp.setText(sb.toString());

			txtField.setExpression(exp);
			txtField1.setExpression(exp);
			if (!exportToExcel)
			{
				JRDesignLine line = new JRDesignLine();
				line.setX(txtField.getX());
				line.setY(txtField.getY() + txtField.getHeight());
				line.setWidth(txtField.getWidth());
				line.setHeight(0);
				line.setDirection((byte) 1);
				line.setBackcolor(new Color(204, 204, 204));
				line.setForecolor(new Color(204, 204, 204));
				lines.add(line);
			}

			JRDesignExpression printwhenexp = new JRDesignExpression();
			printwhenexp.setValueClass(Boolean.class);
			// REPORT_COUNT counts records from 1, so the first row takes the grey field and the
			// second the white one.
			printwhenexp.setText("(new Boolean((($V{REPORT_COUNT}.intValue()%2)!=0)))");
			txtField.setPrintWhenExpression(printwhenexp);

			JRDesignExpression printwhenexp1 = new JRDesignExpression();
			printwhenexp1.setValueClass(Boolean.class);
			printwhenexp1.setText("(new Boolean((($V{REPORT_COUNT}.intValue()%2)==0)))");
			txtField1.setPrintWhenExpression(printwhenexp1);
			
			band.addElement(txtField);
			band.addElement(txtField1);
			JRDesignLine dl = new JRDesignLine();
			// The stretch type is set again further down, and only that later value stays on the
			// line.
			dl.setStretchType((byte) 1);
			dl.setX( txtField.getX() + txtField.getWidth());
			dl.setY(1);
			dl.setWidth(0);
			dl.setHeight(rowHeight-1);
			dl.setDirection((byte) 1);
			dl.setBackcolor(new Color(204, 204, 204));
			dl.setForecolor(new Color(204, 204, 204));
			dl.setStretchType((byte) 2);
			band.addElement(dl);

			// The left edge line at baseLeftOfset is added again for each column, always at the
			// same position.
			dl = new JRDesignLine();
			dl.setStretchType((byte) 1);
			dl.setX( baseLeftOfset );
			dl.setY(1);
			dl.setWidth(0);
			dl.setHeight(rowHeight-1);
			dl.setDirection((byte) 1);
			dl.setBackcolor(new Color(204, 204, 204));
			dl.setForecolor(new Color(204, 204, 204));
			dl.setStretchType((byte) 2);
			band.addElement(dl);
		}
		// Row separator lines are added last, in reverse order, so they draw over the cells
		if (!exportToExcel)
		{
			for (int l = lines.size() - 1; l >= 0; l--)
			{
				band.addElement((JRDesignLine)lines.get(l));
			}
		}

		return band;
	}
	
	/**
	 * Draws a 276-wide, two-column key/value table from the TYPE-4-FirstTable map: a 30-high title
	 * bar, then one 30-high row per entry with the key at the left and the value at the right,
	 * both 138 wide. Rows follow the map's iteration order, and values must be Strings. Every row
	 * except the last has its bottom border removed so neighbouring rows share one line.
	 */
	public static void addMyTable(JRDesignBand band, int x, int yVal, int width, Map reportMap)
	{
		
		Map data = (Map)reportMap.get("TYPE-4-FirstTable");
		String tbTitle = (String)reportMap.get("TYPE-4-FirstTableTitle");
		int totalHeight = 0;
		int intialY = yVal;
		int tableWidth = 276;
		int colWidth = tableWidth/2;
		JRDesignTextField txt = JRUtil.getJRDesignTextField(x, yVal, tableWidth, 30, pageFooterFont, (new Color(78, 131, 175)),
						Color.WHITE, (byte) 1, (byte) 2);
		JRDesignExpression exp = new JRDesignExpression();
		exp.setValueClass(String.class);
		exp.setText(toJavaStringLiteral("  "+tbTitle));
		txt.setExpression(exp);
		band.addElement(txt);
		yVal += txt.getHeight();
		totalHeight += txt.getHeight();
		
		// A null map throws NullPointerException here; an empty map leaves txt as the title bar,
		// and the band still grows by 65.
		Set dataKeys = data.keySet();
		Iterator itr = dataKeys.iterator();
		int colH=30;		
		while(itr.hasNext()){
			String key = (String)itr.next();
			String value = (String)data.get(key);
			txt = JRUtil.getJRDesignTextField(x, yVal, colWidth, colH, pageFooterFont, Color.WHITE, Color.BLACK, (byte) 1,
				(byte) 2);
			exp = new JRDesignExpression();
			exp.setValueClass(String.class);
			String stringShown = key + "  " + value;
			// The left cell shows only the key; the value goes in its own cell to the right.
			exp.setText(toJavaStringLiteral(key));
			txt.setExpression(exp);
			band.addElement(txt);
			JRBaseBox box = new JRBaseBox();
			box.setBorder((byte) 1);
			box.setBorderColor(backgroundLineColor);
			if(itr.hasNext())
				box.setBottomBorder((byte) 0);
			box.setPadding(5);
			txt.setBox(box);
			
			txt = JRUtil.getJRDesignTextField(x+colWidth, yVal, colWidth, colH, pageFooterFont, Color.WHITE, Color.BLACK, (byte) 1,
				(byte) 2);
			exp = new JRDesignExpression();
			exp.setValueClass(String.class);
			exp.setText(toJavaStringLiteral(value));
			txt.setExpression(exp);
			band.addElement(txt);
			yVal += txt.getHeight();
			box = new JRBaseBox();
			box.setBorder((byte) 1);
			box.setLeftBorder((byte) 0);
			if(itr.hasNext())
				box.setBottomBorder((byte) 0);
			box.setBorderColor(backgroundLineColor);
			box.setPadding(5);
			txt.setBox(box);		
			
		}

		// The band grows by the title height plus one row height plus 5, that is 30+30+5 = 65,
		// whatever the number of entries.
		yVal += txt.getHeight() + 1;
		totalHeight += txt.getHeight();
		totalHeight += 5;
		band.setHeight(band.getHeight() + totalHeight);
	}
	
	/**
	 * Same key/value layout as addMyTable, but the map, title and width are passed in, the title
	 * bar is 20 high, and each key is passed through FormatUtil.getString before it is shown. For
	 * the width of 375 used by getReport each column is 187 wide; the band grows by 20+30+5 = 55.
	 */
	public static void addMyTableType6(JRDesignBand band, int x, int yVal, int width, Map data, String tbTitle, int tableWidth)
	{
		
		int totalHeight = 0;
		int intialY = yVal;
		int colWidth = tableWidth/2;
		JRDesignTextField txt = JRUtil.getJRDesignTextField(x, yVal, tableWidth, 20, pageFooterFont, (new Color(78, 131, 175)),
						Color.WHITE, (byte) 1, (byte) 2);
		JRDesignExpression exp = new JRDesignExpression();
		exp.setValueClass(String.class);
		exp.setText(toJavaStringLiteral("  "+tbTitle));
		txt.setExpression(exp);
		band.addElement(txt);
		yVal += txt.getHeight();
		totalHeight += txt.getHeight();
		
		Set dataKeys = data.keySet();
		Iterator itr = dataKeys.iterator();
		int colH=30;		
		while(itr.hasNext()){
			String key = (String)itr.next();
			String value = (String)data.get(key);
			txt = JRUtil.getJRDesignTextField(x, yVal, colWidth, colH, pageFooterFont, Color.WHITE, Color.BLACK, (byte) 1,
				(byte) 2);
			exp = new JRDesignExpression();
			exp.setValueClass(String.class);
			key = FormatUtil.getString(key);
			String stringShown = key + "  " + value;
			exp.setText(toJavaStringLiteral(key));
			txt.setExpression(exp);
			band.addElement(txt);
			JRBaseBox box = new JRBaseBox();
			box.setBorder((byte) 1);
			box.setBorderColor(backgroundLineColor);
			if(itr.hasNext())
				box.setBottomBorder((byte) 0);
			box.setPadding(5);
			txt.setBox(box);
			
			txt = JRUtil.getJRDesignTextField(x+colWidth, yVal, colWidth, colH, pageFooterFont, Color.WHITE, Color.BLACK, (byte) 1,
				(byte) 2);
			exp = new JRDesignExpression();
			exp.setValueClass(String.class);
			exp.setText(toJavaStringLiteral(value));
			txt.setExpression(exp);
			band.addElement(txt);
			yVal += txt.getHeight();
			box = new JRBaseBox();
			box.setBorder((byte) 1);
			box.setLeftBorder((byte) 0);
			if(itr.hasNext())
				box.setBottomBorder((byte) 0);
			box.setBorderColor(backgroundLineColor);
			box.setPadding(5);
			txt.setBox(box);		
			
		}

		yVal += txt.getHeight() + 1;
		totalHeight += txt.getHeight();
		totalHeight += 5;
		band.setHeight(band.getHeight() + totalHeight);
	}
	/**
	 * Draws a grid from rows of cells: a 20-high caption, then 30-high rows whose width is shared
	 * evenly by that row's own cells, e.g. 650/4 = 162 each, with the 2 left over not drawn. Row 0
	 * is a header with filled background, white text and white borders. Null cells show "-", and
	 * the listed period labels are localized. Every row needs at least one cell, or the division
	 * throws ArithmeticException. Returns the y just below the last row.
	 */
	public static int addMyTable2Type6(JRDesignBand band, int x, int yVal, int width, Object[][] data, String tbTitle, int tableWidth)
	{
		
		int totalHeight = 0;
		int intialY = yVal;
		JRDesignTextField txt = JRUtil.getJRDesignTextField(x, yVal, tableWidth, 20, pageFooterFont, Color.WHITE,
						Color.BLACK, (byte) 1, (byte) 2);
		JRDesignExpression exp = new JRDesignExpression();
		exp.setValueClass(String.class);
		exp.setText(toJavaStringLiteral(" "+tbTitle));
		txt.setExpression(exp);
		band.addElement(txt);
		yVal += txt.getHeight();
		totalHeight += txt.getHeight();
		int size = data.length;
		int colH=30;
		for(int i=0; i<size; i++)
		{
			int cols = data[i].length;
			int colWidth = tableWidth/cols;
			int tmpX = x;
			Color bgC=Color.WHITE;
			Color fgC=Color.BLACK;
			Color bgLineColor = backgroundLineColor;
			if(i==0){
				bgC = (new Color(78, 131, 175));
				fgC = Color.WHITE;
				bgLineColor = Color.WHITE;
			}
			for(int j=0; j<cols; j++)
			{
				String val="-";
				
				if(data[i][j]!=null){
					val = data[i][j].toString();
				}
				if(val.equals("Today")||val.equals("Yesterday")||val.equals("Last 7 Days")||val.equals("Last 30 Days")||val.equals("Last One Year")||val.equals("This Week")||val.equals("This Month")||val.equals("This Year")||val.equals("This Quarter")||val.equals("Last Month")||val.equals("Last Week")){
					val = FormatUtil.getString(val);
				}
				txt = JRUtil.getJRDesignTextField(tmpX, yVal, colWidth, colH, pageFooterFont, bgC, fgC, (byte) 1,
					(byte) 2);
				exp = new JRDesignExpression();
				exp.setValueClass(String.class);
				exp.setText(toJavaStringLiteral(val));
				txt.setExpression(exp);
				band.addElement(txt);
				JRBaseBox box = new JRBaseBox();
				box.setBorder((byte) 1);
				box.setBorderColor(bgLineColor);
				// Border shaping: only body rows get a left border on their first cell, the last
				// header cell has no right border, the header and all but the last body row have
				// no bottom border, and row 1 has no top border, so neighbouring cells share
				// single lines.
				if(j==0 && i!=0)
					box.setLeftBorder((byte) 1);
				else
					box.setLeftBorder((byte) 0);
				if(j==cols-1 && i==0)
					box.setRightBorder((byte) 0);
				else
					box.setRightBorder((byte) 1);
				if(i<size-1)
					box.setBottomBorder((byte) 0);
				else
					box.setBottomBorder((byte) 1);
				if(i==0)
					box.setBottomBorder((byte) 0);
				if(i==1)
					box.setTopBorder((byte) 0);
				box.setPadding(5);
				txt.setBox(box);
				
				tmpX=tmpX+colWidth;
			}
			if(i<size){
				yVal += colH;
				totalHeight += colH;
			}
		}
		// This fixed caption sits 15 below the grid and is not counted in the band growth, which
		// is 20 plus 30 per row, e.g. 20+150 = 170 for five rows.
		String Title = "Monitor Downtime Detail";
		JRDesignTextField txt1 = JRUtil.getJRDesignTextField(x, yVal+15, tableWidth, 20, pageFooterFont, Color.WHITE,
						Color.BLACK, (byte) 1, (byte) 2);
		JRDesignExpression exp1 = new JRDesignExpression();
		exp1.setValueClass(String.class);
		exp1.setText("\" "+Title+"\"");
		txt1.setExpression(exp1);
		band.addElement(txt1);
		band.setHeight(band.getHeight()+totalHeight);
		return yVal;
	}	
	/**
	 * Same grid as addMyTable2Type6, without localized period labels, border shaping or a trailing
	 * caption: every cell gets a full border in the row's line colour. The band grows by 20 plus
	 * 30 per row, and the y below the last row is returned.
	 */
	public static int addMyTable2Type8(JRDesignBand band, int x, int yVal, int width, Object[][] data, String tbTitle, int tableWidth)
	{
		
		int totalHeight = 0;
		int intialY = yVal;
		JRDesignTextField txt = JRUtil.getJRDesignTextField(x, yVal, tableWidth, 20, pageFooterFont, Color.WHITE,
						Color.BLACK, (byte) 1, (byte) 2);
		JRDesignExpression exp = new JRDesignExpression();
		exp.setValueClass(String.class);
		exp.setText(toJavaStringLiteral(" "+tbTitle));
		txt.setExpression(exp);
		band.addElement(txt);
		yVal += txt.getHeight();
		totalHeight += txt.getHeight();
		int size = data.length;
		int colH=30;
		for(int i=0; i<size; i++)
		{
			int cols = data[i].length;
			int colWidth = tableWidth/cols;
			int tmpX = x;
			Color bgC=Color.WHITE;
			Color fgC=Color.BLACK;
			Color bgLineColor = backgroundLineColor;
			if(i==0){
				bgC = (new Color(78, 131, 175));
				fgC = Color.WHITE;
				bgLineColor = Color.WHITE;
			}
			for(int j=0; j<cols; j++)
			{
				String val="-";
				
				if(data[i][j]!=null){
					val = data[i][j].toString();
				}
				txt = JRUtil.getJRDesignTextField(tmpX, yVal, colWidth, colH, pageFooterFont, bgC, fgC, (byte) 1,
					(byte) 2);
				exp = new JRDesignExpression();
				exp.setValueClass(String.class);
				exp.setText(toJavaStringLiteral(val));
				txt.setExpression(exp);
				band.addElement(txt);
				JRBaseBox box = new JRBaseBox();
				box.setBorder((byte) 1);
				box.setBorderColor(bgLineColor);
			
				box.setPadding(5);
				txt.setBox(box);
				
				tmpX=tmpX+colWidth;
			}
			if(i<size){
				yVal += colH;
				totalHeight += colH;
			}
		}
		band.setHeight(band.getHeight()+totalHeight);
		return yVal;
	}	
	/**
	 * Draws a key/value table from the TYPE-5-FirstTable map with a 150-wide key column, a
	 * 400-wide value column, a 30-high title bar and 22-high rows in the normal font. Unlike
	 * addMyTable, the height grows with each row: three entries give 30+66, plus 22 more for the
	 * last cell and 5, which is 123; an empty map gives 30+30+5 = 65.
	 */
	public static void addType5Table(JRDesignBand band, int x, int yVal, int width, Map reportMap)
	{
		
		Map data = (Map)reportMap.get("TYPE-5-FirstTable");
		String tbTitle = (String)reportMap.get("TYPE-5-FirstTableTitle");
		int totalHeight = 0;
		int intialY = yVal;
		int keyColWidth = 150;
		int valColWidth = 400;
		int tableWidth = keyColWidth+valColWidth;
		
		JRDesignTextField txt = JRUtil.getJRDesignTextField(x, yVal, tableWidth, 30, pageFooterFont, (new Color(78, 131, 175)),
						Color.WHITE, (byte) 1, (byte) 2);
		JRDesignExpression exp = new JRDesignExpression();
		exp.setValueClass(String.class);
		exp.setText(toJavaStringLiteral("  "+tbTitle));
		txt.setExpression(exp);
		band.addElement(txt);
		yVal += txt.getHeight();
		totalHeight += txt.getHeight();
		
		Set dataKeys = data.keySet();
		Iterator itr = dataKeys.iterator();
		int colH=22;
		while(itr.hasNext()){
			String key = (String)itr.next();
			String value = (String)data.get(key);
			txt = JRUtil.getJRDesignTextField(x, yVal, keyColWidth, colH, normalFont, Color.WHITE, Color.BLACK, (byte) 1,
				(byte) 1);
			exp = new JRDesignExpression();
			exp.setValueClass(String.class);
			String stringShown = key + "  " + value;
			exp.setText(toJavaStringLiteral(key));
			txt.setExpression(exp);
			band.addElement(txt);
			JRBaseBox box = new JRBaseBox();
			box.setBorder((byte) 1);
			box.setBorderColor(backgroundLineColor);
			if(itr.hasNext())
				box.setBottomBorder((byte) 0);
			box.setPadding(5);
			txt.setBox(box);
			totalHeight += txt.getHeight();
			
			txt = JRUtil.getJRDesignTextField(x+keyColWidth, yVal, valColWidth, colH, normalFont, Color.WHITE, Color.BLACK, (byte) 1,
				(byte) 1);
			exp = new JRDesignExpression();
			exp.setValueClass(String.class);
			exp.setText(toJavaStringLiteral(value));
			txt.setExpression(exp);
			band.addElement(txt);
			yVal += txt.getHeight();
			box = new JRBaseBox();
			box.setBorder((byte) 1);
			box.setLeftBorder((byte) 0);
			if(itr.hasNext())
				box.setBottomBorder((byte) 0);
			box.setBorderColor(backgroundLineColor);
			box.setPadding(5);
			txt.setBox(box);		
			
		}

		yVal += txt.getHeight() + 1;
		totalHeight += txt.getHeight();
		totalHeight += 5;
		band.setHeight(band.getHeight() + totalHeight);
	}
	/**
	 * Sample run: builds a type 1 report with one graph and a 41-row, 4-column table, then writes
	 * it as PDF and HTML files in the working directory and prints the elapsed times.
	 */
	public static void main(String args[]) throws Exception{
		long start = System.currentTimeMillis();
		Map reportMap = new HashMap();
		//0: graph title
		//1: url of image file
		//2: width of image
		//3: height of image
		String[] graphParams = new String[]{"Scan Status Count Graph", "http://reports.example:9090/images/loginimage.gif", "276", "156"};
		/*	0: column name
			1: column display name
			2: alignment format
			3: column width
			4: column allignment
			5: column data type	*/
		Object[][] displayColumns = new Object[][]{
					new Object[]{"CREATIONTIME", "Creation Time", "mt", "100", "100", String.class},
					new Object[]{"STARTTIME", "Start Time", "mt", "100", "100", String.class},
					new Object[]{"COMPLETIONTIME", "Completion Time", "mt", "100", "100", String.class},
					new Object[]{"STATUS", "Status", "mt", "100", "100", String.class}
				};
		reportMap.put("ReportTitle", "Scan Status Report");
		reportMap.put("ReportName", "scanstatusreport");
		reportMap.put("ReportType", "pdf");
		Object[][] data0 = new Object[5][4];
		data0[0] = new Object[]{"A", "B", "C", "D"};
		data0[1] = new Object[]{"A1", "B1", "C1", "D1"};
		data0[2] = new Object[]{"A2", "B2", "C2", "D2"};
		data0[3] = new Object[]{"A3", "B3", "C3", "D3"};
		data0[4] = new Object[]{"A3", "B3", "C3", "D3"};
		
		Object[][] data = new Object[41][4];
		data[0] = new Object[]{"A", "B", "C", "D"};
		data[1] = new Object[]{"A1", "B1", "C1", "D1"};
		data[2] = new Object[]{"A2", "B2", "C2", "D2"};
		data[3] = new Object[]{"A3", "B3", "C3", "D3"};
		data[4] = new Object[]{"A3", "B3", "C3", "D3"};
		data[5] = new Object[]{"A", "B", "C", "D"};
		data[6] = new Object[]{"A1", "B1", "C1", "D1"};
		data[7] = new Object[]{"A2", "B2", "C2", "D2"};
		data[8] = new Object[]{"A3", "B3", "C3", "D3"};
		data[9] = new Object[]{"A", "B", "C", "D"};
		data[10] = new Object[]{"A1", "B1", "C1", "D1"};
		data[11] = new Object[]{"A2", "B2", "C2", "D2"};
		data[12] = new Object[]{"A3", "B3", "C3", "D3"};
		data[13] = new Object[]{"A", "B", "C", "D"};
		data[14] = new Object[]{"A1", "B1", "C1", "D1"};
		data[15] = new Object[]{"A2", "B2", "C2", "D2"};
		data[16] = new Object[]{"A3", "B3", "C3", "D3"};
		data[17] = new Object[]{"A", "B", "C", "D"};
		data[18] = new Object[]{"A1", "B1", "C1", "D1"};
		data[19] = new Object[]{"A2", "B2", "C2", "D2"};
		data[20] = new Object[]{"A3", "B3", "C3", "D3"};
		data[21] = new Object[]{"A", "B", "C", "D"};
		data[22] = new Object[]{"A1", "B1", "C1", "D1"};
		data[23] = new Object[]{"A2", "B2", "C2", "D2"};
		data[24] = new Object[]{"A3", "B3", "C3", "D3"};
		data[25] = new Object[]{"A", "B", "C", "D"};
		data[26] = new Object[]{"A1", "B1", "C1", "D1"};
		data[27] = new Object[]{"A2", "B2", "C2", "D2"};
		data[28] = new Object[]{"A3", "B3", "C3", "D3"};
		data[29] = new Object[]{"A", "B", "C", "D"};
		data[30] = new Object[]{"A1", "B1", "C1", "D1"};
		data[31] = new Object[]{"A2", "B2", "C2", "D2"};
		data[32] = new Object[]{"A3", "B3", "C3", "D3"};
		data[33] = new Object[]{"A", "B", "C", "D"};
		data[34] = new Object[]{"A1", "B1", "C1", "D1"};
		data[35] = new Object[]{"A2", "B2", "C2", "D2"};
		data[36] = new Object[]{"A3", "B3", "C3", "D3"};
		data[37] = new Object[]{"A", "B", "C", "D"};
		data[38] = new Object[]{"A1", "B1", "C1", "D1"};
		data[39] = new Object[]{"A2", "B2", "C2", "D2"};
		data[40] = new Object[]{"A3", "B3", "C3", "D3"};
		
		
		Object[] colNames = new Object[]{
				"CREATIONTIME", "STARTTIME", "COMPLETIONTIME", "STATUS"
			};
		// Column names here must match the names at index 0 of displayColumns, because the data
		// source finds each field's value by column name.
		DefaultTableModel tm = new DefaultTableModel(data, colNames);
		JasperPrint jp = getReport(reportMap, graphParams, tm, displayColumns, 1);
		
		JasperExportManager.exportReportToPdfFile(jp, "z1.pdf");
		
		System.out.println("PDF generated in "+(System.currentTimeMillis()-start)+" ms.");
		
		JasperExportManager.exportReportToHtmlFile(jp, "z1.html");
	
		System.out.println("Including HTML  generated in "+(System.currentTimeMillis()-start)+" ms.");
	}

	private Map cache = new HashMap();

	/**
	 * Returns null for every report name, so callers must handle a null JasperPrint.
	 */
	public static JasperPrint getCachedJP(String reportName) throws Exception {
		return null;

	}
}
