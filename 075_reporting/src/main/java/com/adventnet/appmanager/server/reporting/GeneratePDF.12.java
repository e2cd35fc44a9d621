package com.adventnet.appmanager.server.reporting;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.FormatUtil;
import com.lowagie.text.Cell;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.Table;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Builds report sections into an iText Document. The public fonts and colors start null and are
 * read by every section, so they must be set before use.
 */
public class GeneratePDF {

	 public Font titleFont=null;
	 public Font tableHeaderFont=null;
	 public Font tableSubHeaderFont=null;
	 public Color tableOutlineColor=null;
	 public Color tableElementOutlineColor=null;
	 public Color tableHeaderBGColor=null;
	
	/**
	 * Adds a title, an availability graph or a "No data" note, and a statistics table built from
	 * the map entries "stats-Table-header" and "availdata".
	 */
	private void getSLAApplicationsAvailabilityReport(Document pdfDoc, Map map){
		try{
			String Root_Dir = System.getProperty("webnms.rootdir");
			// Backslashes become "/" so the root joins with the "/"-separated image paths below.
			Root_Dir = FormatUtil.replaceStringBySpecifiedString(Root_Dir, "\\", "/", 0);
			Table TopTable = getTable(1,100,0f,3f, 1,Color.white);
			TopTable.addCell(getCell(new Phrase(FormatUtil.getString((String) map.get("heading")),titleFont),Color.white, Color.white, 0, 1));
			pdfDoc.add(TopTable);
			Table availPropTable = null;
			availPropTable = getTable(1,100,0f, 2f, 1,tableOutlineColor);
			int[] iw={310};
			availPropTable.setWidths(iw);
			Table table = availPropTable;
			availPropTable.setDefaultVerticalAlignment(Element.ALIGN_MIDDLE);
			availPropTable.setCellsFitPage(true);
		    Cell headCell = getCell(new Phrase(FormatUtil.getString((String) map.get("Availabilityheading")),tableHeaderFont),tableHeaderBGColor, Color.white, 0.5f, 1);
		    headCell.setHorizontalAlignment(Element.ALIGN_CENTER);
		    availPropTable.addCell(headCell);
			availPropTable.endHeaders();
			try{
				String graphs = (String) map.get("AvailabilityImage");
				if(graphs != null && !(graphs.trim().equals(""))){
				    // split with limit 3 keeps everything after the second "working" in
				    // grapharray[2], and substring(1) drops the separator after it:
				    // "C:\x\working\y\working\img\a.png" gives "img\a.png". With fewer than two
				    // occurrences, indexing throws and neither table below is added.
				    String[] grapharray=graphs.split("working", 3);
				    String graphpath = grapharray[2];
				    graphpath=graphpath.substring(1,graphpath.length());
				    graphpath = FormatUtil.replaceStringBySpecifiedString(graphpath, "\\", "/", 0);
					Image image = Image.getInstance(Root_Dir+"/"+graphpath);
					// The graph is forced to 280x180 whatever its own aspect ratio.
					image.scaleAbsoluteHeight(180);
					image.scaleAbsoluteWidth(280);
					image.setAlignment(Element.ALIGN_CENTER);
					availPropTable.addCell(getCell(image,Color.white, tableElementOutlineColor, 0.5f, 1));
				}else{
					availPropTable.addCell(getCell(new Phrase("No data available to generate graph",tableSubHeaderFont),Color.white, tableElementOutlineColor, 0.5f, 1));
				}
				pdfDoc.add(availPropTable);
		    	Table statsTable = null;
		    	Table statsHeaderTable = null;
		   		statsHeaderTable = getTable(1,100,0f, 2f, 1,tableOutlineColor);
				int[] headerWidth={310};
				statsHeaderTable.setWidths(headerWidth);
				Table table1 = statsHeaderTable;
				statsHeaderTable.setDefaultVerticalAlignment(Element.ALIGN_MIDDLE);
				statsHeaderTable.setCellsFitPage(true);
			    Cell subheadCell = getCell(new Phrase(FormatUtil.getString((String)map.get("TableHeading")),tableHeaderFont),tableHeaderBGColor, Color.white, 0.5f, 1);
			    subheadCell.setHorizontalAlignment(Element.ALIGN_LEFT);
			    statsHeaderTable.addCell(subheadCell);
				statsHeaderTable.endHeaders();
			   	pdfDoc.add(statsHeaderTable);
		    	ArrayList statsTableHeaderList = (ArrayList) map.get("stats-Table-header");
				// The column count comes from the header list. Equal relative widths of 25 give
				// equal-width columns for any count.
				int totalNumberOfCoulmns =  statsTableHeaderList.size();
				statsTable = getTable(totalNumberOfCoulmns,100,0f, 2f, 1,tableOutlineColor);
				int[] iw1=new int[totalNumberOfCoulmns];
				for(int col=0;col<totalNumberOfCoulmns;col++){
					iw1[col]=25;
				}
				statsTable.setWidths(iw1);
				Table table2 = statsTable;
				statsTable.setDefaultVerticalAlignment(Element.ALIGN_MIDDLE);
				statsTable.setCellsFitPage(true);
				for(int col=0;col<totalNumberOfCoulmns;col++){
					statsTable.addCell(getCell(new Phrase(FormatUtil.getString((String)statsTableHeaderList.get(col)),tableSubHeaderFont), Color.white, tableElementOutlineColor, 0.5f, 1));
				}
				ArrayList availdata = (ArrayList) map.get("availdata");
				for(int g=0;g<(availdata.size());g++){
					// A failing row is printed and skipped, and the remaining rows are still
					// processed.
					try{
						LinkedHashMap datamap = (LinkedHashMap)availdata.get(g);
						// LinkedHashMap iterates in insertion order, so each row's keys must be
						// inserted in header order and match the header count to keep cells under
						// their headings.
						Iterator it = datamap.keySet().iterator();
						while(it.hasNext()){
							String colName = (String)it.next();
							String colValue = (String)datamap.get(colName);
							// Keys starting with "Image" hold an icon path relative to the root
							// directory, drawn at 8x8. A blank value shows "NA".
							if(colName.startsWith("Image")){
								if(colValue.trim().equals("")){
									statsTable.addCell(getCell(new Phrase("NA",tableSubHeaderFont), Color.white, tableElementOutlineColor, 0.5f, 1));
								}else{
									Image ima = Image.getInstance(Root_Dir+"/"+colValue);
									ima.scaleAbsoluteHeight(8);
									ima.scaleAbsoluteWidth(8);
									ima.setAlignment(Element.ALIGN_CENTER);
									statsTable.addCell(getCell(ima, Color.white, tableElementOutlineColor, 0.5f, 1));
								}
							}else{
								statsTable.addCell(getCell(new Phrase(colValue,tableSubHeaderFont), Color.white, tableElementOutlineColor, 0.5f, 1));
							}
						}
					}catch(Exception e){
						e.printStackTrace();
					}
			   	}
				pdfDoc.add(statsTable);
			}catch(Exception e){
				 // Tables added to pdfDoc before the failure stay in the document.
				 AMLog.debug("[GeneratePDF getSLAApplicationsAvailabilityReport] Problem while generating report... Error : "+e.getMessage());
				 e.printStackTrace();
			}
    	}catch(Exception e){
    		e.printStackTrace();	
    	}
	}
	
	/**
	 * Adds one row per job step, starting a new title and heading block whenever a job name not
	 * yet listed appears.
	 */
	private void getMSSQLJobsReport(Document pdfDoc, Map map) {
		try {
			 Table TopTable = getTable(1,100,2f,2f, 1,Color.white);
			 Cell TopTablecel = getCell(new Phrase(FormatUtil.getString(map.get("heading")
						.toString())),Color.white, Color.white, 0, 1);
			 TopTablecel.setBorder(Rectangle.TOP);
			 TopTable.addCell(TopTablecel);
			 pdfDoc.add(TopTable);
			 ArrayList jobNameList = new ArrayList();
			 ArrayList monNameList = new ArrayList();
			 String[] columns = (String[]) (String[]) map.get("columns");
			 ArrayList dataList = (ArrayList) map.get("data");
			 String jobID = (String) map.get("jobid");
			 // There are seven relative widths. Every table here has columns.length-1 columns
			 // because JOBNAME is skipped, so columns must hold eight names, JOBNAME included, or
			 // setWidths throws.
			 int[] iw = { 40, 130, 100, 80, 70, 70, 320 };
			 for (int i = 0; i < dataList.size(); i++) {
				Table columnDataTable = getTable(columns.length-1, 100, 0, 2f,1, Color.white);
				columnDataTable.setWidths(iw);
				Properties prop = (Properties) dataList.get(i);
				// A job name already seen under an earlier monitor is forgotten when a new monitor
				// appears, so that job gets its own header again.
				if(!monNameList.contains(prop.getProperty("RESOURCENAME")) && jobNameList.contains(prop.getProperty("JOBNAME")) ){
					jobNameList.clear();
				}
				// Job header (title and column headings) when a new job starts
				if (i == 0 || ((prop.getProperty("JOBNAME")) != null && !jobNameList.contains(prop.getProperty("JOBNAME")))
						|| (prop.getProperty("JOBNAME")!=null && !jobNameList.contains(prop.getProperty("JOBNAME")) && !("All".equals(jobID)) && jobID!=null)) {
					Cell emptyTableCel = getCell(new Phrase(""),Color.white, Color.white, 0, 1);
					Table emptyTable = getTable(1, 100,0, 0f,1, Color.white);
					emptyTable.addCell(emptyTableCel);
					pdfDoc.add(emptyTable);
					String jobTitle =null;
					if(prop.getProperty("RESOURCENAME") != null){
						jobTitle= "Monitor : " + prop.getProperty("RESOURCENAME").toString()+", Job : " +prop.getProperty("JOBNAME").toString();
					}else{
						jobTitle="Job : " + prop.getProperty("JOBNAME").toString();
					}
					Cell jobNameTableCel = getCell(new Phrase(jobTitle),Color.white, Color.white, 0, 1);
					Table jobNameTable = getTable(1, 100, 2f, 0f, 1, Color.white);
					jobNameTable.addCell(jobNameTableCel);
					pdfDoc.add(jobNameTable);  
					String[] columnHeadings = (String[]) (String[]) map.get("columnHeadings");
					// columnHeadings must also have eight entries with exactly one "JOBNAME", so
					// that seven header cells fill the seven-column table.
					Table columnHeadersTable = getTable( columnHeadings.length-1, 100, 0, 5f, 1, tableOutlineColor);
					columnHeadersTable.setWidths(iw);
					for (int j = 0; j < columnHeadings.length; j++) {
						if(!(columnHeadings[j].equals("JOBNAME"))){
							Cell columnHeadersTableCel = getCell(new Phrase(FormatUtil.getString(columnHeadings[j]),tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1);
							columnHeadersTableCel.setBorder(Rectangle.TOP);
							columnHeadersTable.addCell(columnHeadersTableCel);
						}
					}
					pdfDoc.add(columnHeadersTable);
				}
				// A row with STEP_ID 0 is preceded by an empty full-width cell spanning all
				// columns. A non-numeric STEP_ID throws and ends the whole report.
				if (prop.getProperty("STEP_ID")!=null && (Integer.parseInt(prop.getProperty("STEP_ID")) == 0)) {
					Cell cel = getCell(new Phrase(""),Color.white, tableOutlineColor, 0.5f, columns.length-1);
					cel.setBorder(Rectangle.TOP);
					columnDataTable.addCell(cel);
				}
				for (int j = 0; j < columns.length; j++) {
					if(!(columns[j].equals("JOBNAME"))){
						// Every listed column except JOBNAME must be present in the row's
						// properties. A missing one throws and stops all remaining rows.
						Cell cel = getCell(new Phrase( (prop.getProperty(columns[j]).toString()),tableSubHeaderFont), Color.white,tableElementOutlineColor, 0.5f, 1);
						cel.setBorder(Rectangle.TOP);
						columnDataTable.addCell(cel);
					}
				}
				if(!jobNameList.contains(prop.getProperty("JOBNAME"))){
					jobNameList.add(prop.getProperty("JOBNAME"));
				}
				if(!monNameList.contains(prop.getProperty("RESOURCENAME"))){
					monNameList.add(prop.getProperty("RESOURCENAME"));
				}	
				pdfDoc.add(columnDataTable);
			}
			
		} catch (Exception e) {
			AMLog.debug("[GeneratePDF getMSSQLJobsReport] Problem while generating report... Error : "+e.getMessage());
			e.printStackTrace();
		}
	}
	
	private void getHeatChart(Document pdfDoc, Map map) {
		try {
			Table TopTable = getTable(1, 100, 0, 2f, 1,Color.white);
			TopTable.addCell(getCell(new Phrase(FormatUtil.getString(map.get("heading").toString())), Color.white, Color.white, 0, 1));	
			pdfDoc.add(TopTable);
			System.getProperty("webnms.rootdir");
			// The images are numbered from 1 to imgCnt inclusive. Their path is relative to the
			// process working directory.
			int imgCnt= Integer.parseInt(map.get("imgCnt").toString());	
			for(int i=1; i<=imgCnt;i++){			
				Image image = Image.getInstance("../working/webclient/temp/images/"+File.separator+"java-heat-map_"+i+".png");
				image.setAlignment(Image.MIDDLE);	
				Table availPropTable = getTable( 1, 100, 0, 2f, 0, Color.white);
				int[] iw = {500};
				availPropTable.setWidths(iw);
				availPropTable.setDefaultVerticalAlignment(Element.ALIGN_TOP);
				availPropTable.addCell(getCell(image,Color.white, tableElementOutlineColor, 0.5f, 1));
				pdfDoc.add(availPropTable);
			}									
		} catch (Exception e) {
			AMLog.debug("[GeneratePDF getHeatChart] Problem while generating report... Error : "+e.getMessage());
			e.printStackTrace();
		}
	}
		
	/**
	 * Adds a heading row followed by one data row per user map, or a "No data" cell when the list
	 * is empty.
	 */
	private void getMSSQLUsersReport(Document pdfDoc, Map map) {
		try {
			Table TopTable = getTable(1,100,0,2f, 1,Color.white);
			TopTable.addCell(getCell(new Phrase(FormatUtil.getString("am.reporttab.heading.mssqluserreport.text",new String[] { (String) map.get("monitorname") })),Color.white, Color.white, 0, 1));
			pdfDoc.add(TopTable);
			ArrayList dataList = (ArrayList) map.get("data");
			String[] columns = (String[]) (String[]) map.get("columns");
			String[] columnHeadings = (String[]) (String[]) map.get("columnHeadings");
			// columnHeadings is indexed by column position, so it must be at least as long as
			// columns.
			Table columnHeadersTable = getTable(columns.length,100, 0, 2f, 1, tableOutlineColor);
			columnHeadersTable.setDefaultVerticalAlignment(Element.ALIGN_MIDDLE);
			for (int i = 0; i < columns.length; i++) {
				columnHeadersTable.addCell(getCell(new Phrase(FormatUtil.getString(columnHeadings[i]),tableHeaderFont), tableHeaderBGColor, Color.white, 0, 1));
			}
			pdfDoc.add(columnHeadersTable);	
			Table columnDataTable = null;
			// With no rows, a single-column "No data" table is added so the header still has a
			// body.
			if(dataList.size() >0 ){
				columnDataTable = getTable(columns.length,100, 0, 2f, 1,tableOutlineColor);
				for (int i = 0; i < dataList.size(); i++) {
					HashMap prop = (HashMap) dataList.get(i);
					for (int j = 0; j < columns.length; j++) {
						// Each row map must contain every column key. A missing key throws and
						// ends the report.
						Cell cel = getCell(new Phrase(prop.get(columns[j]).toString(),tableSubHeaderFont), Color.white,tableElementOutlineColor, 0.5f, 1);
						cel.setBorder(Rectangle.TOP);
						columnDataTable.addCell(cel);
					}
				}
			} else {
				columnDataTable = getTable(1,100,0,2f,1,tableOutlineColor);
				Cell cel = getCell(new Phrase(FormatUtil.getString("No_Data_Available"),tableSubHeaderFont), Color.white,tableElementOutlineColor,0.5f, 1);
				cel.setHorizontalAlignment(Element.ALIGN_CENTER);
				cel.setBorder(Rectangle.TOP);
				columnDataTable.addCell(cel);
			}		
			pdfDoc.add(columnDataTable);			
		} catch (Exception e) {
			AMLog.debug("[GeneratePDF getMSSQLUsersReport] Problem while generating report... Error : "+e.getMessage());
			e.printStackTrace();
		}
	}
}
