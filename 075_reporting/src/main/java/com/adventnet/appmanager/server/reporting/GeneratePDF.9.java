package com.adventnet.appmanager.server.reporting;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.UserUtil;
import com.adventnet.nms.util.PureUtils;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Phrase;
import com.lowagie.text.Table;
import com.lowagie.text.pdf.BaseFont;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

public class GeneratePDF{

	    public Font titleFont = null;
		public Font subTitleFont = null;
		public Font tableHeaderFont = null;
		public Font tableSubHeaderFont = null;
		public Color tableOutlineColor = null;
		public Color tableSubHeaderBgColor = null;
		public Color tableElementOutlineColor = null;
		public Color titletableElementOutlineColor = null;
		public Color tableHeaderBGColor = null;
		
		public Color monitorgroupcolor = null;
		public Color subgroupcolor = null;
		public Color totalmonitorgroupcolor = null;
		public Color subHeaderColor = null;
		
		public Font tableElementFont = null;
		public Font tableElementFontBlack = null;
		public Font vmHeaderFont = null;
		public Font noDataFont = null;
		public Font tableHeaderFont11 = null;
		public Font subTableFont = null;
		
		/**
		 * Builds every font and color from the user's locale. Only the five listed locales choose
		 * a base font. Any other locale leaves bf null, and every Font below is then built on that
		 * null base font.
		 */
		private void initializeFonts() {
				try {
					BaseFont bf = null;
					String userLocale = UserUtil.getUserLanguage();
					if("en_US".equals(userLocale)){
						bf = BaseFont.createFont("Helvetica", "Cp1252",false);
					}else if("zh_CN".equals(userLocale) || "zh_TW".equals(userLocale)){
						bf = BaseFont.createFont("STSong-Light", "UniGB-UCS2-H",false);
					}else if("ja_JP".equals(userLocale)){
						bf = BaseFont.createFont("HeiseiKakuGo-W5", "UniJIS-UCS2-H",false);
					}else if("ko_KR".equals(userLocale)){
						bf = BaseFont.createFont("HYSMyeongJo-Medium", "UniKS-UCS2-H",false);
					}else if("ru_RU".equals(userLocale)){
						// Russian uses a TrueType file under the product root, embedded (true)
						// with the Cyrillic Cp1251 encoding. The other locales name fonts that are
						// not embedded (false).
						String dir = PureUtils.rootDir + "webclient" + File.separator + "common" + File.separator + "fonts" + File.separator + "RobotoSlab-Regular.ttf";
						bf = BaseFont.createFont(dir, "Cp1251", true);
					}
                titleFont = new Font(bf, 9);
                titleFont.setStyle("bold");
                titleFont.setColor(78, 131, 175);
                subTitleFont = new Font(bf, 9);
                subTitleFont.setColor(245, 101, 28);
                subTitleFont.setStyle("normal");
                tableHeaderFont = new Font(bf, 9);
                tableHeaderFont.setStyle("bold");
                tableHeaderFont.setColor(255, 255, 255);
                tableSubHeaderFont = new Font(bf, 9);
                tableSubHeaderFont.setStyle("normal");
				tableSubHeaderFont.setColor(0, 0, 0);
                tableOutlineColor = new Color(78, 131, 175);
                tableSubHeaderBgColor = new Color(239,242,247);
                tableElementOutlineColor = new Color(225,235,234);
                titletableElementOutlineColor = new Color(255,255,255);
                tableHeaderBGColor = new Color(78, 131, 175);
                subgroupcolor = new Color(192, 192, 192);
                monitorgroupcolor = new Color(255,255,153);
                totalmonitorgroupcolor = new Color(255,255,113);
                vmHeaderFont = new Font(bf, 7);
                vmHeaderFont.setStyle("normal");
                vmHeaderFont.setColor(59, 59, 59);
                tableElementFont = new Font(bf, 9);
                tableElementFont.setStyle("normal");
				tableElementFont.setColor(255, 240, 240);
                subHeaderColor = new Color(235,235,235);
                noDataFont = new Font(bf, 9);
                noDataFont.setColor(163, 0, 0);
                noDataFont.setStyle("normal");
                tableHeaderFont11 = new Font(bf, 11);
                tableHeaderFont11.setStyle("bold");
                tableHeaderFont11.setColor(255, 255, 255);
				tableElementFontBlack = new Font(bf, 9);
                tableElementFontBlack.setStyle("normal");
				tableElementFontBlack.setColor(0, 0, 0);
                subTableFont=new Font(bf, 8);
                subTableFont.setStyle("normal");
				subTableFont.setColor(0, 0, 0);
                
                } catch (DocumentException de) {
                System.err.println(de.getMessage());
            } catch (IOException ioe) {
                System.err.println(ioe.getMessage());
            }
        }
		
		/**
		 * Lighter grey styling for the license usage layout. It sets fewer members than
		 * initializeFonts. vmHeaderFont, noDataFont, tableHeaderFont11, subTableFont,
		 * tableSubHeaderBgColor and the group colors stay null unless initializeFonts ran earlier
		 * on this instance.
		 */
		private void initializeFontsForLicUsage() {
            try {
            BaseFont bf = null;
            String userLocale = UserUtil.getUserLanguage();
			if("en_US".equals(userLocale)){
				bf = BaseFont.createFont("Helvetica", "Cp1252",false);
			}else if("zh_CN".equals(userLocale) || "zh_TW".equals(userLocale)){
				bf = BaseFont.createFont("STSong-Light", "UniGB-UCS2-H",false);
			}else if("ja_JP".equals(userLocale)){
				bf = BaseFont.createFont("HeiseiKakuGo-W5", "UniJIS-UCS2-H",false);
			}else if("ko_KR".equals(userLocale)){
				bf = BaseFont.createFont("HYSMyeongJo-Medium", "UniKS-UCS2-H",false);
			}else if("ru_RU".equals(userLocale)){
				String dir = PureUtils.rootDir + "webclient" + File.separator + "common" + File.separator + "fonts" + File.separator + "RobotoSlab-Regular.ttf";
				bf = BaseFont.createFont(dir, "Cp1251", true);
			}
			titleFont = new Font(bf, 7);
			titleFont.setFamily("Arial");
            titleFont.setStyle("normal"); 
			titleFont.setColor(119, 119, 119);
            subTitleFont = new Font(bf, 9);
			subTitleFont.setFamily("Arial");
            subTitleFont.setColor(245, 101, 28);
            subTitleFont.setStyle("normal");
            tableHeaderFont = new Font(bf, 7);
            tableHeaderFont.setStyle("normal");
			tableHeaderFont.setFamily("Arial");
            tableHeaderFont.setColor(119, 119, 119);
            tableSubHeaderFont = new Font(bf, 6.5f);
            tableSubHeaderFont.setStyle("normal");
			tableSubHeaderFont.setFamily("Arial");
			tableSubHeaderFont.setColor(119, 119, 119);
            tableOutlineColor = new Color(227,227,227);
            tableElementOutlineColor = new Color(227,227,227);
            titletableElementOutlineColor = new Color(255,255,255);
            tableHeaderBGColor = new Color(243,243,243);
			tableElementFont = new Font(bf, 9);
            tableElementFont.setStyle("normal");
            tableElementFont.setColor(255, 240, 240);
			tableElementFontBlack = new Font(bf, 9);
            tableElementFontBlack.setStyle("normal");
            tableElementFontBlack.setColor(0, 0, 0);
            subHeaderColor = new Color(235,235,235);
        } catch (DocumentException de) {
            de.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
	}
		
	/**
	 * Literal-first equals makes null safe here. Null and any value other than exactly "Up" or
	 * "Down" get the unknown icon.
	 */
	public static String getSeverityImageForAvailability(String severity){
        String seveImagePath ="";
		if("Up".equals(severity)){
			seveImagePath = "/images/icon_availability_up.gif";
		}else if("Down".equals(severity)){ 
			seveImagePath = "/images/icon_availability_down.gif";
		}else{ 
			seveImagePath = "/images/icon_availability_unknown.gif";
		}
        return seveImagePath;
    }

	/**
	 * Matching is case-sensitive. "clear" or "CLEAR" falls through to the unknown icon, the same
	 * as null.
	 */
	public static String getSeverityImageForHealth(String severity){
        String seveImagePath ="";
        if(severity == null){
        	seveImagePath  = "/images/icon_health_unknown.gif";
        }else if(severity.equals("Clear")) {
            seveImagePath = "/images/icon_health_clear.gif";
        }else if(severity.equals("Warning")) {
            seveImagePath = "/images/icon_health_warning.gif";
        }else if(severity.equals("Critical")) {
            seveImagePath = "/images/icon_health_critical.gif";
        }else{
            seveImagePath = "/images/icon_health_unknown.gif";
        }
        return seveImagePath;
    }
	
	/**
	 * Writes the EUM summary: one row per agent of averages by resource type, then a downtime
	 * table, or a no-data table when both are empty. Any exception stops output after whatever
	 * tables were already added.
	 */
	private void eumSummaryReport(Document pdfDoc,Map map){
		try{
			// Both lists must be present in map. If either is missing, an exception is thrown
			// before any table is added, and the outer catch only prints it.
			ArrayList<String> resTypeList = (ArrayList) map.get("resTypeList");
			ArrayList<ArrayList> downList=(ArrayList) map.get("downTimeList");

			if(!resTypeList.isEmpty()){
			LinkedHashMap<String, String> agentIdVSname = (LinkedHashMap) map.get("agentIdVSname");
			LinkedHashMap<String, HashMap<String,Object>> agentVSresTypeVSAvg = (LinkedHashMap) map.get("agentVSresTypeVSAvg");

			int columnSize = resTypeList.size();
			String heading1 = (String)map.get("heading1");
			
			//adding top heading for summary report table
			Table TopTable = getTable(1, 100, 0.0f, 3, 1.0f, Color.WHITE);
			TopTable.addCell(getCell(new Phrase(heading1, titleFont),Color.white, Color.white, 0.0f , 1));
			pdfDoc.add(TopTable);
			//start of the summary table, one row per agent
			Table summaryTable = getTable( 1 + columnSize, 100, 0.0f, 2, 1.0f,tableOutlineColor);
			summaryTable.addCell(getCell(new Phrase("Locations", tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1));
			ArrayList<Integer> columSizeList = new ArrayList<Integer>();
			// Widths are relative. With three resource types the array is {250, 50, 50, 50}, so
			// the Locations column gets 250/400 = 62.5% of the table width. The array length
			// always equals the 1 + columnSize columns declared above.
			columSizeList.add(250);
			for(int i=0; i<columnSize; i++) {
				columSizeList.add(50);
				summaryTable.addCell(getCell(new Phrase(resTypeList.get(i), tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1));
			}
			int[] summaryColWidth = new int [columSizeList.size()];
			for(int i=0;i<columSizeList.size();i++) {
				summaryColWidth[i] = columSizeList.get(i);
			}
			summaryTable.setWidths(summaryColWidth);
			summaryTable.setDefaultVerticalAlignment(Element.ALIGN_MIDDLE);
			// Rows follow the LinkedHashMap insertion order of agentIdVSname. A null name is shown
			// as "Local Server".
			Iterator<String> agentIterator = agentIdVSname.keySet().iterator();
			while (agentIterator.hasNext()) {
				String agentId = agentIterator.next();
				String agentName = agentIdVSname.get(agentId);
				summaryTable.addCell(getCell(new Phrase(agentName==null?"Local Server":agentName,tableSubHeaderFont),Color.white, tableElementOutlineColor, 0.5f, 1));
				Object valToShow = null;
	
				for(int j=0; j<resTypeList.size(); j++) {
					// This per-cell catch still adds a "-NA-" cell when the agent has no entry in
					// agentVSresTypeVSAvg. That keeps every row at exactly 1 + columnSize cells,
					// so later agents do not shift into the wrong columns.
					try {
						valToShow = agentVSresTypeVSAvg.get(agentId).get(resTypeList.get(j));
						String val = String.valueOf(valToShow==null?"-NA-":valToShow);
						summaryTable.addCell(getCell(new Phrase(val, tableSubHeaderFont),Color.white, tableElementOutlineColor, 0.5f, 1));
					}
					catch(Exception ex) {
						summaryTable.addCell(getCell(new Phrase("-NA-", tableSubHeaderFont),Color.white, tableElementOutlineColor, 0.5f, 1));
						ex.printStackTrace();
					}
				}
			}
			pdfDoc.add(summaryTable);
			}
			
			if(!downList.isEmpty()){
			String heading2 = (String)map.get("heading2");
			Table downTimeTopTable = getTable(1, 100, 0.0f,0, 1.0f, Color.WHITE);
			downTimeTopTable.addCell(getCell(new Phrase(heading2, titleFont),Color.white, Color.white, 0.0f , 1));
			pdfDoc.add(downTimeTopTable);
			
			// adding table of locations with details  
			Table downTimeTable = getTable(5, 100, 0.0f, 2, 1.0f, tableOutlineColor);  
			downTimeTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.eumdashboard.location"), tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1));
			downTimeTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.dasboard.availabilitytab.title") + "(%)", tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1));
			downTimeTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.reports.excel.trendreport.downtimecount.text"), tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1));
			downTimeTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.historydata.totaldown.text"), tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1));
			downTimeTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.eum.lastdowntime"), tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1));

			int [] colWidth = new int[] {
					200, 75,100, 150, 150
			};
			
			downTimeTable.setWidths(colWidth);
			downTimeTable.setDefaultVerticalAlignment(Element.ALIGN_MIDDLE);
			for(int i=0;i<downList.size();i++){
				ArrayList childList = downList.get(i);
				// Cells fill the five columns left to right. Each inner list must hold exactly
				// five values in header order, or every following row is shifted. A null value
				// prints as the text "null".
				for(int j=0;j<childList.size();j++){
					downTimeTable.addCell(getCell(new Phrase(""+childList.get(j),tableSubHeaderFont),Color.white, tableElementOutlineColor, 0.5f,1));
				}
			}
			pdfDoc.add(downTimeTable);
			}
			// The no-data block appears only when both sections were skipped. If only one list is
			// empty, the other section is printed alone.
			if(resTypeList.isEmpty() && downList.isEmpty()){
				
				Table noDataTopTable = getTable(1, 100, 0.0f, 0, 1.0f, Color.WHITE);
				noDataTopTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.eum.summaryreport"), titleFont),Color.white, Color.white, 0.0f , 1));
				pdfDoc.add(noDataTopTable);
				
				int [] colWidth = new int[] {	500 };
				Table noDataTable=getTable(1, 100, 0.0f, 2, 1.0f, tableOutlineColor);
				noDataTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.nodata.text"), tableSubHeaderFont),	Color.white, tableElementOutlineColor, 0.5f, 1));
				noDataTable.setWidths(colWidth);
				noDataTable.setDefaultVerticalAlignment(Element.ALIGN_MIDDLE);
				noDataTable.setDefaultHorizontalAlignment(Element.ALIGN_CENTER);
				pdfDoc.add(noDataTable);
			}
			
		}catch (DocumentException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the disk partition report: a heading, a parameter block, then one row per disk, or a
	 * no-data table. A failure part way leaves the earlier tables in the document.
	 */
	private void undersizedDiskPartition(Document pdfDoc,Map map) { 
		try
		{
			String disk = FormatUtil.getString("am.webclient.hostResource.servers.disk");
			String categoryTitle = (String)map.get("categoryTitle");
			String diskUtilization = FormatUtil.getString("am.webclient.hostResource.servers.diskutil");
			String resourceType=(String)map.get("resourcetypename");
			Table TopTable = getTable(1, 100,0.0f,3,1.0f,Color.WHITE);
			String heading = (String)map.get("heading");
			String headerCondition = (String)map.get("headerCondition");
			System.getProperty("webnms.rootdir");
			if(heading != null)
				{
				// heading is a resource key resolved through FormatUtil, not display text.
				TopTable.addCell(getCell(new Phrase(FormatUtil.getString(heading), subTitleFont),Color.white, Color.white, 0.0f , 1));
				pdfDoc.add(TopTable);
				}

							
			Table availPropTable=null;
			Table innerPropTable=null;
			int [] iw=null;
			int [] inneriw=null;
			String TimeConfig= (String)map.get("timeTitle");
			String timeTitle = (String)map.get("categoryTitle");
			TreeMap resultMap = (TreeMap)map.get("resultMap");
			String image ="";
			image = (String)map.get("imagepath");
			Table spaceTable = getTable(1, 100,0.0f,1,1.0f,Color.WHITE);
			spaceTable.addCell(getCell(new Phrase("", titleFont),Color.white, Color.white, 0.0f , 1));
			pdfDoc.add(spaceTable);
			
			//Table for parameters
			Table configPropTable = getTable(3, 100,0.0f,2,0.4f,tableElementOutlineColor);
				int[] imw = {120,120,120};
				configPropTable.setWidths(imw);
					
				String ConfigCellText1 =FormatUtil.getString("am.reporttab.vmreports.monitorname") + " :"+resourceType;
				configPropTable.addCell(getCell(new Phrase(ConfigCellText1,vmHeaderFont),subHeaderColor, tableElementOutlineColor, 0.0f,1));
				String generatedTime = null;
				Date currentDate = (Date)map.get("systime"); // report time, formatted as a date string
				// Day-month-year, two-digit day and month, four-digit year. systime must be a
				// non-null Date.
				SimpleDateFormat sdf= new SimpleDateFormat("dd-MM-yyyy");
				String dateString1=sdf.format(currentDate);
				generatedTime=FormatUtil.getString("am.webclient.reports.availability") + " : "+dateString1;
				configPropTable.addCell(getCell(new Phrase(generatedTime, vmHeaderFont),subHeaderColor,tableElementOutlineColor, 0.0f,1));
			String period = (String)map.get("period");
			String generatedPeriod = FormatUtil.getString("webclient.performance.reports.period") + " : "+period;
			configPropTable.addCell(getCell(new Phrase(generatedPeriod, vmHeaderFont), subHeaderColor,tableElementOutlineColor, 0.0f,1));
			pdfDoc.add(configPropTable);

			// Single column, so each of the four cells below is its own row, the last one blank.
			Table configPropTable2 = getTable(1, 100, 0.0f, 0, 0.4f,tableElementOutlineColor);
			String combinationPara=FormatUtil.getString("am.reporttab.vmreports.header.any.descriptionpdf", new String[] {	resourceType, FormatUtil.getString(timeTitle)	});
			int[] imw1 = { 360 };
			configPropTable2.setWidths(imw1);

			String configUtilizationTimeText = (String)map.get("configUtilizationTimeText");
			// Built from the condition and threshold in map, so ">" and "90" give the label
			// followed by ">90%". A missing key appears as "null" in the text.
			String conditionPara= FormatUtil.getString("am.webclient.cluster.windows.tab.overview.diskutil")  + (String)map.get("diskCondition")	+ (String)map.get("diskThreshold")+"%";
		
			configPropTable2.addCell(getCell(new Phrase(combinationPara, vmHeaderFont),subHeaderColor, tableElementOutlineColor, 0.0f, 1));
			configPropTable2.addCell(getCell(new Phrase(conditionPara, vmHeaderFont),subHeaderColor,tableElementOutlineColor, 0.0f, 1));
			configPropTable2.addCell(getCell(new Phrase(configUtilizationTimeText, vmHeaderFont),subHeaderColor,tableElementOutlineColor, 0.0f,1));
			configPropTable2.addCell(getCell(new Phrase("", vmHeaderFont),subHeaderColor,tableElementOutlineColor, 0.0f, 1));
			pdfDoc.add(configPropTable2); 
			//End table of parameters
	
			spaceTable.addCell(getCell(new Phrase("  ", titleFont),Color.white, Color.white, 0.0f , 1));
			pdfDoc.add(spaceTable);
			if(resultMap != null && resultMap.size() > 0) {
	
				// start of Availability Table
				int length = 3;
				int innerTableLength = 3 ;
				iw = new int[length];
				inneriw = new int[innerTableLength];
				for (int i = 0; i < iw.length; i++)
					{
					// The disk column is twice each value column: {150, 75, 75}, or 50% / 25% /
					// 25%.
					if(i==0) {
					    iw[i] = 150;
					}
					else {
					    iw[i] = 75;
					}
				}
				for (int i = 0; i < innerTableLength; i++)
					{
					if(i==0) {
					    inneriw[i] = 150;
					}
					else {
					    inneriw[i] = 75;
					}
				}
				availPropTable = getTable(length, 100, 0.0f, 2, 1.0f,tableOutlineColor);
				availPropTable.setWidths(iw);
				
				// Rows go into a separate table added after the header table. It uses the same
				// relative widths, so its columns line up under the headers.
				innerPropTable = getTable(innerTableLength, 100, 0.0f, 2, 0.4f,tableElementOutlineColor);
				innerPropTable.setWidths(inneriw);
				
				
					availPropTable.addCell(getCell(new Phrase(disk, tableHeaderFont),tableHeaderBGColor, tableOutlineColor, 0.5f, 1));
					availPropTable.addCell(getCell(new Phrase(categoryTitle, tableHeaderFont),tableHeaderBGColor, tableOutlineColor, 0.5f, 1));
					availPropTable.addCell(getCell(new Phrase(diskUtilization, tableHeaderFont),tableHeaderBGColor, tableOutlineColor, 0.5f, 1));
					pdfDoc.add(availPropTable);
					
					//for each record
					Iterator it = resultMap.keySet().iterator();
					while(it.hasNext()) {
	
						String resid = (String)it.next();
						HashMap row = (HashMap)resultMap.get(resid);
						String diskName = (String)row.get("displayname");
						String status = (String)row.get("status");
						String color = (String)row.get("color");
						String value = (String)row.get("value");
						String totalDiskSize = (String)row.get("totalDiskSize");
						// Green by default. Only a color of "red", ignoring case, switches to red.
						// Any other value, including null, stays green.
						Color bgColor = new Color(34,180,17);
						if(totalDiskSize!=null) {
							// The total size goes on a second line of the value cell, with " MB"
							// appended.
							value = value+"\n "+ FormatUtil.getString("am.capacityplanning.configdata.totaldisksize")+totalDiskSize+" MB";
						}
						if("red".equalsIgnoreCase(color)) {
							bgColor = new Color(205,0,0);
						}
						
						innerPropTable.addCell(getCell(new Phrase(diskName, tableSubHeaderFont), Color.white, tableElementOutlineColor, 0.0f, 1));
						innerPropTable.addCell(getCell(new Phrase(status, tableElementFont),bgColor,tableElementOutlineColor, 0.5f, 1));
						innerPropTable.addCell(getCell(new Phrase(value, tableElementFont),bgColor, tableElementOutlineColor, 0.5f, 1));
						
					} //end of each record
	
				pdfDoc.add(innerPropTable);    
				
			}
			else
			{
				// Added with no cells as a spacer before the no-data message.
				Table noDataTopTable = getTable(1, 100, 0.0f, 0, 1.0f, Color.WHITE);
				pdfDoc.add(noDataTopTable);
				
				int [] colWidth = new int[] {
						500
				};
				Table noDataTable=getTable(1, 100, 0.0f, 2, 1.0f, tableOutlineColor);
				noDataTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.nodata.text"), tableSubHeaderFont),Color.white, tableElementOutlineColor, 0.5f, 1));
				noDataTable.setWidths(colWidth);
				noDataTable.setDefaultVerticalAlignment(Element.ALIGN_MIDDLE);
				noDataTable.setDefaultHorizontalAlignment(Element.ALIGN_CENTER);
				pdfDoc.add(noDataTable);
			}
		
		}catch(Exception e){
		e.printStackTrace();
		}

	}
	
}
