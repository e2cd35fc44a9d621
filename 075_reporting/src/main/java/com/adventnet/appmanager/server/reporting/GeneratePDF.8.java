package com.adventnet.appmanager.server.reporting;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.OEMUtil;
import com.lowagie.text.Cell;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.HeaderFooter;
import com.lowagie.text.Image;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.Table;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeneratePDF {

    // Table properties
    public Font titleFont = null;
    /**
     * These stay null until initializeFonts() runs. Both generate methods call it before building
     * the footer and tables.
     */
    public Font tableHeaderFont = null;
    public Font tableSubHeaderFont = null;
    public Color tableOutlineColor = null;
    public Color tableSubHeaderBgColor = null;
    public Color tableElementOutlineColor = null;
    public Color tableHeaderBGColor = null;

    /**
     * This method will generate pdf report for re-discovery 
     * @param pdfDoc document object of pdf
     * @param map map which consists of key-values pairs to be used to generate report 
     */
    public void generatePdfForRediscovery(Document pdfDoc,Map map)
	{
		// Any failure is printed and swallowed, so the document may hold only part of the report.
		// This method opens pdfDoc but never attaches a writer or closes it. The caller must bind
		// a PdfWriter before calling and close the document afterwards.
		try{

			AMLog.logDiscoveryInfo("Map Received in generatedPdfForRedicoveryInfo==>"+map);
			String Root_Dir = System.getProperty("webnms.rootdir");
			Map<String,Long> discoveryTimeMap = (Map)map.get("discoveryTimeMap");
			Date startTime1 = null;
			long startTime =0l;
			long endTime =0l;
			
			if(discoveryTimeMap != null){
				startTime = ((Long)discoveryTimeMap.get("STARTTIME")).longValue();
				endTime = ((Long)discoveryTimeMap.get("ENDTIME")).longValue();
				startTime1 = new Date(startTime);				
			}
			String discoveryName = (String)map.get("discoveryName");
			Map<String,String> ServerToApplicationMap = (Map)map.get("ServerToApplicationMap");
			// Fonts must exist before addFooter and addHeader, because both use
			// tableSubHeaderFont.
			initializeFonts();
			
			// The footer is set before open() so that it applies from the first page. The header
			// is body content, and add() is only accepted after open().
			addFooter(pdfDoc);
			pdfDoc.open();
			
			addHeader(pdfDoc);		

			List tableHeaders = (List) map.get("tableHeaders");
			LinkedHashMap tableElements = (LinkedHashMap) map.get("tableElements");

			int noOfAddedDevices = Integer.parseInt(map.get("noOfAddedDevices").toString());
			int noOfAddedApplications = Integer.parseInt(map.get("noOfAddedApplications").toString());

			Map<String,Map<String,String>> imgMap = (Map)map.get("imgMap");
			
			String fromViewIcon = (String)map.get("fromViewIcon");
			String severityImage = getSeverityImageForAvailability("Up");
			
			//Given Table 1X100 get Table.
			Table TopTable = getTable(1, 100, 0, 3, 1, Color.white);

	        //add Cell with Default span 1.
	         TopTable.addCell(getCell(new Phrase(discoveryName+" >  Discovered "+noOfAddedDevices+" Server(s) and "+noOfAddedApplications+" Applications ",titleFont),Color.white,Color.white,0,1));

	        if(discoveryTimeMap != null){
	        	 TopTable.addCell(getCell(new Phrase("Started At  : " + new Date(startTime) +" | Finished At  : " + new Date(endTime), titleFont), Color.white, Color.white, 0, 1));
	        }
	        SimpleDateFormat sdf = new SimpleDateFormat("d-MMM-yyyy HH:mm:ss");
	        
	        //Adding the TopTable to the document.
	        pdfDoc.add(TopTable);
	        int tableCols = tableHeaders.size();
	        
	        //Table to display Data.
	        Table availPropTable = getTable(1, 100, 0,2, 1, tableOutlineColor);
	        availPropTable.setDefaultVerticalAlignment(5);
	        availPropTable.addCell(getCell(new Phrase("Server", tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1));
	        if(tableElements.size() > 0){
	            Set keys = tableElements.keySet();
	            Iterator itr = keys.iterator();
	            // Rows come from the keys of ServerToApplicationMap, not tableElements. Every such
	            // host needs entries in tableElements and imgMap; a missing one throws, which ends
	            // the loop, and the table is never added.
	            for(String host :ServerToApplicationMap.keySet()){
	                List serList = new ArrayList();
	                serList = (List)tableElements.get(host);
	                int numOfCols = tableCols;
	                if(serList.size() != 0){
	                        numOfCols = 1;
	                }
	                Map detailsMap = imgMap.get(host);
	                String icon_imgPath = (String)detailsMap.get("imgPath");
	                String servicesCount = (String)detailsMap.get("servicesCount");
	                int devColSpan = Integer.parseInt(detailsMap.get("colspan").toString());
	                String isNew = (String)detailsMap.get("isNew");
	                // Keeps the undecorated key for lookups, since host is decorated below.
	                String hostname = host;
	                // A colspan of 0 appends the service count. For example, "h1" with
	                // servicesCount "3" becomes "h1[3]".
	                if(devColSpan == 0 ){
	                       host = host + "["+servicesCount+"]";
	                }
	                // Any value other than "none" (in any case), including null, marks the host
	                // with "_New".
	                if(!"none".equalsIgnoreCase(isNew))
	                        host = host+"_New";
	               // Without discovery times, each host shows its own modification time instead.
	               // modTimeMap must then hold a Date for every hostname.
	               if(discoveryTimeMap == null){
	                  Map<String,Date> modTimeMap = (Map)map.get("modTimeMap");
	                  Date currVal = (Date)modTimeMap.get(hostname);
	                  String space = "\t\t\t";
	                  host = host + space + space + "[" + sdf.format(currVal) + "]";
	                
	                  // The application list is looked up by the trimmed name and printed two
	                  // lines below the host label.
	                  if(ServerToApplicationMap.get(hostname.trim())!= null){
	                       
	                       availPropTable.addCell(getCell(new Phrase(host+"\n\n"+ServerToApplicationMap.get(hostname.trim()), tableSubHeaderFont),Color.white,tableOutlineColor,0.5f,1));
	                   
	                     }else{
	                     
	                	   availPropTable.addCell(getCell(new Phrase(host, tableSubHeaderFont),Color.white,tableOutlineColor,0.5f,1));
	                }
	              
	           }else{
	        	   if(ServerToApplicationMap.get(hostname.trim())!= null){
	                   
	            		availPropTable.addCell(getCell(new Phrase(host+"\n\n"+ServerToApplicationMap.get(hostname.trim()), tableSubHeaderFont),Color.white,tableOutlineColor,0.5f,1));
	               
	            	}else{
	                 
	            		 availPropTable.addCell(getCell(new Phrase(host, tableSubHeaderFont),Color.white,tableOutlineColor,0.5f,1));
	            	}
	           }
	          
	         }
	       }
	       pdfDoc.add(availPropTable);		
		}catch (Exception e ) {
			e.printStackTrace();
		}	
	}


	
	/**
	 * Writes to <rootdir>/reports/discovery/<discoveryName>_MGDETAILS_<yyMMdd_HH_mm>.pdf and
	 * returns that path. Two runs with the same name and start minute overwrite the same file. The
	 * return value is "" if anything fails before the path is built; after that the path is
	 * returned even if writing fails.
	 */
	public String generatePdfForMonitorGroupChanges(Document pdfDoc,Map map)
	{
		String filePath = "";
		try{
			
			String Root_Dir = System.getProperty("webnms.rootdir");
			
			// A missing startTime or endTime fails on unboxing and leaves filePath empty.
			long startTime = (Long)map.get("startTime");
			long endTime = (Long)map.get("endTime");
			String discoveryName = (String)map.get("discoveryName");		

			//Checking whether the reports/discovery folder exists or not .
			boolean isFileCreated = false;
			boolean isExists = new File(Root_Dir+"/"+"reports","discovery").exists();
			if(!isExists){
				// The mkdirs result is not checked; a missing directory surfaces as an exception
				// from FileOutputStream.
				isFileCreated = new File(Root_Dir+"/reports/discovery").mkdirs();
			}
			
			//Formatting time to generate file name.
			Date startTime1 = new Date(startTime);
			SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd_HH_mm");
			AMLog.logDiscoveryInfo("date format for filename==>"+sdf.format(startTime1));
			String fileName = discoveryName + "_MGDETAILS_" +sdf.format(startTime1);
			AMLog.logDiscoveryInfo("fileName is==>"+fileName);
			
			//Setting up the pdf stream
			filePath = Root_Dir+"/reports/discovery"+"/"+fileName+".pdf";
			// The writer must be bound before open(), or nothing is written to the file.
			PdfWriter.getInstance(pdfDoc, new FileOutputStream(filePath));
			initializeFonts();

			addFooter(pdfDoc);
			pdfDoc.open();

			addHeader(pdfDoc);
			
			long noOfAddedDevices = 5;
			long noOfAddedApplications = 5;

			String severityImage = getSeverityImageForAvailability("Up");
			
			//Table 1X100 get Table.
			Table TopTable = getTable(1, 100, 0, 3, 1, Color.white);
			TopTable.addCell(getCell(new Phrase("Started At  : " + new Date(startTime) +" | Finished At  : " + new Date(endTime), titleFont), Color.white, Color.white, 0, 1));
	        //Adding to the document.
	        pdfDoc.add(TopTable);
	        
	        //Tables for Associated Groups.
	        int numberOfColForAssociate = 2;
	        // Two columns, so cells pair up per row: group name, then one monitor.
	        Table availPropTable = getTable(numberOfColForAssociate, 100, 0,2, 1, tableOutlineColor);
	        availPropTable.setDefaultVerticalAlignment(5);
	        
	        JSONObject groupChangeDetails = (JSONObject)map.get("groupChangeDetails");
	        
	        //Monitor Groups associated
	        try{
	        // Each section has its own try, so a missing or malformed key skips only that section.
	        // Its table is still added, possibly empty.
	        JSONObject associations = groupChangeDetails.getJSONObject("associations");
	        AMLog.logDiscoveryInfo("GENERATING PDF For MONITOR GROUP CHANGES ::"+groupChangeDetails);
	        // Headers appear only when there is data. An empty association map leaves a table with
	        // no cells.
	        if(associations.length() != 0){
	        	//Display only the Headers.
	        	availPropTable.addCell(getCell(new Phrase("Group", tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1));
	        	availPropTable.addCell(getCell(new Phrase("Monitor Associated", tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1));
	            Iterator<?> keys = associations.keys();
	            while(keys.hasNext() ) {
	                String key = (String)keys.next();
	                // Values that are not arrays are ignored.
	                if(associations.get(key) instanceof JSONArray ) {
	                   JSONArray monitorsAssociated = associations.getJSONArray(key);
	                    for(int i=0;i<monitorsAssociated.length();i++){
	                        //Adding elements to the table.
	                        availPropTable.addCell(getCell(new Phrase(key,tableSubHeaderFont),Color.white,tableOutlineColor,0.5f,1));
	                        availPropTable.addCell(getCell(new Phrase(monitorsAssociated.getString(i),tableSubHeaderFont),Color.white,tableOutlineColor,0.5f,1));
	                    }
	                } 
	            }
	        }
	        
	        }catch(JSONException e){
	        	e.printStackTrace();
	        }
	        
	        //Table for added sub groups.
	        Table subMGTable = getTable(1, 100, 0,2, 1, tableOutlineColor);
	        subMGTable.setDefaultVerticalAlignment(5);
	        
	        //Sub Groups added.
	        try{
	        JSONArray addedSubMGs = groupChangeDetails.getJSONArray("addedSubMGs");
	        AMLog.logDiscoveryInfo("GENERATING PDF For MONITOR GROUP CHANGES :: addedSubMGs ::"+addedSubMGs);
	        if(addedSubMGs.length() != 0){
	        	//Display only the Headers.
	        	subMGTable.addCell(getCell(new Phrase("Added SubGroup", tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1));
		        for(int i=0;i<addedSubMGs.length();i++){
		        	//Cells with Actual data
		        	subMGTable.addCell(getCell(new Phrase(addedSubMGs.getString(i),tableSubHeaderFont),Color.white,tableOutlineColor,0.5f,1));
		        }
	        }
	        }catch(JSONException e){
	        	e.printStackTrace();
	        }
	         
	        //Monitor's Deassociated.
	        Table DeassociateMonTable = getTable(2, 100, 0,2, 1, tableOutlineColor);
	        DeassociateMonTable.setDefaultVerticalAlignment(5);
	        
	        //Monitors deassociated from groups
	        try{
	        JSONObject deassociations = groupChangeDetails.getJSONObject("deassociations");
	        AMLog.logDiscoveryInfo("GENERATING PDF For MONITOR GROUP CHANGES ::"+groupChangeDetails);
	        if(deassociations.length() != 0){
	        	//Display only the Headers.
	        	DeassociateMonTable.addCell(getCell(new Phrase("Group", tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1));
	        	DeassociateMonTable.addCell(getCell(new Phrase("Monitor DeAssociated", tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1));
	            Iterator<?> keys = deassociations.keys();
	            while(keys.hasNext() ) {
	                String key = (String)keys.next();
	                if(deassociations.get(key) instanceof JSONArray ) {
	                   JSONArray monitorsDeAssociated = deassociations.getJSONArray(key);
	                    for(int i=0;i<monitorsDeAssociated.length();i++){
	                        //Adding elements to the table.
	                    	DeassociateMonTable.addCell(getCell(new Phrase(key,tableSubHeaderFont),Color.white,tableOutlineColor,0.5f,1));
	                    	DeassociateMonTable.addCell(getCell(new Phrase(monitorsDeAssociated.getString(i),tableSubHeaderFont),Color.white,tableOutlineColor,0.5f,1));
	                    }
	                } 
	            }
	        }
	        
	        }catch(JSONException e){
	        	e.printStackTrace();
	        }
	        // Output order is subgroups, associations, deassociations, independent of the order
	        // the tables were built in.
	        pdfDoc.add(subMGTable);
	        pdfDoc.add(availPropTable);
	        pdfDoc.add(DeassociateMonTable);
	        // Closing the document also closes the writer and its file stream.
	        pdfDoc.close();
		}catch (Exception e ) {
			e.printStackTrace();
		}
		return filePath;
	}

	/**
	 * To Generate the pdf out of Map
	 * @param pdfDoc
	 * @param map
	 */
	private void EventListReport(Document pdfDoc, Map map) {
		// Expects "data" to map each entity to a list of Properties holding SEVERITY, TIME and
		// TEXT. The SOURCE of the first element heads the group.
		try {

			Table TopTable = getTable(1, 100, 0, 3, 1, Color.white);
			String timeHeading="";
			if(map.containsKey("timeHeading")){
				timeHeading=" - "+map.get("timeHeading");
			}
			TopTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.alerthistory.limit.text") + timeHeading), Color.white, Color.white, 0, 1));
			pdfDoc.add(TopTable);
			Table availPropTable = getTable(3, 100, 0, 2, 1, tableOutlineColor);
			// These are relative widths: 50:150:300 gives the columns 10%, 30% and 60%.
			int[] iw = {50,150,300};
			availPropTable.setWidths(iw);
			availPropTable.setDefaultVerticalAlignment(5);
			availPropTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.recent5alerts.columnheader.status"), tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1));
			availPropTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.systemsettings.datesettings.text"), tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1));
			availPropTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.recent5alerts.columnheader.message"), tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1));
			String Root_Dir = System.getProperty("webnms.rootdir");
			HashMap<String,ArrayList<Properties>> hashdata = (HashMap) map.get("data");
			for (String entity : hashdata.keySet()) {
				ArrayList<Properties> list = hashdata.get(entity);

				// Entities with an empty list get no source row at all.
				if (list.size() >= 1) {
					String source = (list.get(0)).getProperty("SOURCE");
					// Spans all 3 columns, so it fills a full row on its own.
					availPropTable.addCell(getCell(new Phrase(source, tableSubHeaderFont), tableSubHeaderBgColor, tableElementOutlineColor, 0.5f, 3));
					for (Properties prop : list) {
						String status = (String) prop.getProperty("SEVERITY");
						String time = (String) prop.getProperty("TIME");
						String text = (String) prop.getProperty("TEXT");	
						status = getSeverityImageForHealth(status);
						// Icons are drawn 8 high and 12 wide; getImage takes height before width.
						availPropTable.addCell(getCell(getImage(Root_Dir+status, 8, 12), Color.white, tableElementOutlineColor, 0.5f, 1));
						availPropTable.addCell(getCell(new Phrase(time, tableSubHeaderFont), Color.white, tableElementOutlineColor, 0.5f, 1));
						availPropTable.addCell(getCell(new Phrase(text, tableSubHeaderFont), Color.white, tableElementOutlineColor, 0.5f, 1));

					}
				}
			} 
			pdfDoc.add(availPropTable);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads the image at the given path and scales it to the given size.
	 * @param imagepath path of the image file
	 * @param h height of the image
	 * @param w width of the image
	 * @return the scaled image, or null if it could not be loaded
	 */
	private Image getImage(String imagepath,int h,int w){
		try {
			Image img = Image.getInstance(imagepath);
			// Height and width are set independently, so the aspect ratio is not kept.
			img.scaleAbsoluteHeight(h);
			img.scaleAbsoluteWidth(w);
			img.setAlignment(Image.LEFT);
			return img;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Given the Column count ,width, spacing and padding, border properties 
	 * return the Table Object..
	 * @param column
	 * @param width
	 * @param spacing
	 * @param padding
	 * @param borderwidth
	 * @param borderColor
	 * @return
	 * @throws Exception
	 */
	private Table getTable(int column,int width,float spacing,float padding,float borderwidth,Color borderColor) throws Exception{
		// width is a percentage of the available page width, so 100 spans it fully.
		Table table=new Table(column);
		table.setBorderWidth(borderwidth);
		table.setSpacing(spacing);
		table.setPadding(padding);
		table.setWidth(width);
		table.setBorderColor(borderColor);
		return table;
	}

	/**
	 * Adds Header to the layout.
	 *
	 * @param doc - Document type
	 */
	private void addHeader(Document doc) {

		try {
			Image i = null;

			String Root_Dir = System.getProperty("webnms.rootdir");
			String locale = System.getProperty("locale");
			// Defaults to en_US. The locale property is used only in "lang_COUNTRY" form. A value
			// such as "fr_" splits into one part, throws, and keeps en_US.
			Locale currentLocale = new Locale("en", "US");
			try{
				if(locale != null &&  locale.indexOf("_") != -1){
					String[] lan_Loc = locale.trim().split("_");
					currentLocale =new Locale(lan_Loc[0],lan_Loc[1]);
				}
			}catch(Exception ee){
				ee.printStackTrace();
			}

			SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy HH:mm:ss aaa", currentLocale);
			Date time = new Date(System.currentTimeMillis());
			Chunk chunk = null;

			// The OEM logo is loaded first and report_logo.png replaces it when present. If the
			// OEM logo cannot be loaded, the whole header is skipped.
			i = Image.getInstance(Root_Dir + "/images/"+OEMUtil.getOEMString("am.header.logo"));
			if (new File(Root_Dir +"/images/report_logo.png").exists()){
				i = Image.getInstance(Root_Dir +"/images/report_logo.png");
			}

			i.scalePercent(75);
			chunk = new Chunk(i, 0, 0);

			// Two columns: logo on the left, generation time on the right.
			PdfPTable table = new PdfPTable(2);
			table.setWidthPercentage(100);
			table.getDefaultCell().setPadding(0);

			PdfPCell dataCell = new PdfPCell(new Phrase(chunk));
			dataCell.setBackgroundColor(Color.white);
			dataCell.setBorder(0);
			dataCell.setVerticalAlignment(Element.ALIGN_TOP);
			dataCell.setHorizontalAlignment(Element.ALIGN_LEFT);
			table.addCell(dataCell);

			Phrase ph=new Phrase();
			ph.add(new Chunk(FormatUtil.getString("am.webclient.pdfreport.greatertime.text",new String[]{sdf.format(time).toString()}), tableSubHeaderFont));
			PdfPCell t = new PdfPCell(ph);
			t.setBackgroundColor(Color.white);
			t.setBorder(0);
			t.setBorderWidth(1);
			t.setHorizontalAlignment(Element.ALIGN_RIGHT);
			t.setVerticalAlignment(Element.ALIGN_BOTTOM);
			table.addCell(t);
			doc.add(table);
			
			// A single empty cell with border value 1 (Rectangle.TOP) draws a rule under the
			// header.
			table = new PdfPTable(1);
			table.setWidthPercentage(100);
			table.getDefaultCell().setPadding(2);
			PdfPCell emptycell = new PdfPCell(new Phrase(""));
			emptycell.setBackgroundColor(Color.WHITE);
			emptycell.setBorder(1);
			table.addCell(emptycell);
			doc.add(table);
	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Add footer to the layout.
	 *
	 * @param doc - Document type
	 */
	private void addFooter(Document doc) {
		try {
			HeaderFooter footer = null;
			Image img = null;
			Chunk imgCh = null;
			Phrase ph = null;
			// There are three footer variants. IT360 uses its own builder. The default adds a
			// powered-by image shifted 350 units right. OEM builds show only the page-number
			// label.
			if(Constants.isIt360){
				footer = createIt360Footer();
			} else if (!OEMUtil.isOEM()) {
				String Root_Dir = System.getProperty("webnms.rootdir");
				String imgPath = Root_Dir + File.separator + "images"
						+ File.separator + "powerdby_logo.gif";
				try {
					img = Image.getInstance(imgPath);
				} catch (Exception e) {
					e.printStackTrace();
				}
				img.setAlignment(Image.RIGHT);
				imgCh = new Chunk(img, 350, 0);
				ph = new Phrase(imgCh);
				try {
					footer = new HeaderFooter(
							new Phrase(FormatUtil.getString("webclient.tableview.pagenumber.label"),tableSubHeaderFont), ph);
					footer.setAlignment(HeaderFooter.ALIGN_LEFT);
					footer.setBorder(Rectangle.TOP);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				try {
					footer = new HeaderFooter(
							new Phrase(FormatUtil.getString("webclient.tableview.pagenumber.label"),tableSubHeaderFont), true);
					footer.setAlignment(HeaderFooter.ALIGN_LEFT);
					footer.setBorder(Rectangle.TOP);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// This is applied last, so every branch ends up with no border despite the TOP set
			// above.
			footer.setBorder(Rectangle.NO_BORDER);
			doc.setFooter(footer);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Create Footer for IT360.
	 *
	 * @return
	 */
	private HeaderFooter createIt360Footer(){
		HeaderFooter footer = null;
		Image img = null;
		String Root_Dir = System.getProperty("webnms.rootdir");
		String imgPath = Root_Dir + File.separator + "it360"
				+ File.separator + "images" + File.separator
				+ "powered-by-me.jpg";
		try {
			img = Image.getInstance(imgPath);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// scaleToFit keeps the aspect ratio within a 100 x 100 box.
		img.scaleToFit(100.0f,100.0f);
		img.setAlignment(Image.RIGHT);
		Chunk imgCh = new Chunk(img, 100,0);
		Phrase ph = new Phrase(imgCh);

		// The rebranded name is used only when isRebranded is exactly "true", case-sensitive.
		if(OEMUtil.getOEMString("isRebranded") != null && OEMUtil.getOEMString("isRebranded").equals("true"))
		{
			footer = new HeaderFooter(new Phrase(OEMUtil.getOEMString("rebrand.product.name")
					+ " "
					+ FormatUtil.getString("webclient.tableview.pagenumber.label")), ph);
		}else{
			footer = new HeaderFooter(new Phrase(FormatUtil.getString("product.name")
					+ " "
					+ FormatUtil.getString("webclient.tableview.pagenumber.label")), ph);
		}

		footer.setAlignment(HeaderFooter.ALIGN_CENTER);

		return footer;
	}

	/**
	 * colspan must not exceed the column count of the table the cell is added to.
	 */
	private Cell getCell(Element content,Color backRound,Color borderCol,float borderwidth,int colspan) throws Exception{
		Cell cel = new Cell(content);
		cel.setBackgroundColor(backRound);
		cel.setColspan(colspan);
		cel.setBorderColor(borderCol);
		cel.setBorderWidth(borderwidth);    
		return cel;
	}

	private void addSpace(Table parentTable, int width,int alignment,float thickness ,float borderWidth,Color borderColor) throws Exception {
		Table table2 = getTable(1, width, 0, thickness, borderWidth, borderColor);
		table2.setBorder(Rectangle.TOP);
		table2.setAlignment(alignment);
		table2.addCell(getCell(new Phrase("  "),Color.white,Color.white,0,1));
		parentTable.addCell(new Cell(table2));
	}

	}
