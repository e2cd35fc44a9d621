package com.adventnet.appmanager.server.reporting;

import com.adventnet.appmanager.util.FormatUtil;
import com.lowagie.text.Cell;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Phrase;
import com.lowagie.text.Table;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Builds PDF report sections as iText tables. The fonts and colours below are used by every
 * method, and nothing in this class assigns them, so the caller sets them first.
 */
public class GeneratePDF {

	/**
	 * Writes one block per resource in "data": a group table, then its process, service and
	 * database tables. An empty or missing "data" writes a single no-data table instead.
	 */
	private void HASnapshotReport(Document pdfDoc, Map map)
	{
		try {
			String heading=(String)map.get("heading");
			Table TopTable=getTable(1,100,0,3,1,Color.white);
			
			pdfDoc.add(TopTable);
			
			// This table holds one blank cell with white borders. It is added twice after each
			// resource to leave a gap before the next block.
			Table spaceTable=getTable(1,100,0,1,1,Color.white);
			spaceTable.addCell(getCell(new Phrase("", titleFont),Color.white,Color.white,0,1));

			String Root_Dir = System.getProperty("webnms.rootdir");
			
			//per resource: group, monitors, process, service and database data
			HashMap  data = ((HashMap)map.get("data"));
			// Null and empty are treated alike here. Both fall through to the no-data table.
			if((data!=null) && !(data.isEmpty()))
			{
				Iterator dataItr = data.keySet().iterator();
				while(dataItr.hasNext()){
					// A new table is made for each resource. The widths 150+50+50+300 total 550,
					// the same total as the five-column tables below, so all the tables keep the
					// same proportions.
					Table availPropTable = getTable(4, 100, 0, 2, 1, tableOutlineColor);
					int iw[] = null;
					iw=new int[]{150,50,50,300};
					availPropTable.setWidths(iw);
					availPropTable.setDefaultVerticalAlignment(Element.ALIGN_MIDDLE);
					// The cast requires String keys in "data".
					String resid = (String)dataItr.next();
					HashMap datamap = (HashMap)data.get(resid);
					
					HashMap groupMap = (HashMap)datamap.get("groupMap");
					HashMap processMap = (HashMap)datamap.get("processMap");
					HashMap serviceMap = (HashMap)datamap.get("serviceMap");
					HashMap dataBaseMap = (HashMap)datamap.get("dataBaseMap");
					HashMap monitorsMap = (HashMap)datamap.get("monitorsMap");
					
					//now get main group data
					if((groupMap!=null) && !(groupMap.isEmpty()))
					{
						// The group map is keyed by the same resource id. A missing entry gives a
						// null map, and the NullPointerException ends the whole report in the
						// catch below.
						HashMap groupdata = (HashMap)groupMap.get(resid);
						String name=(String)groupdata.get("displayName");
						
						// The name header gets 4, the column count, as its last getCell argument.
						// Every other cell gets 1 and cells are added four per row, so adding or
						// removing one cell shifts every later row.
						availPropTable.addCell(getCell(new Phrase(name, tableHeaderFont),tableHeaderBGColor,tableOutlineColor,0.5f,4));
						// This blank cell sits under the name column so the three headers line up
						// over the availability, health and message columns.
						availPropTable.addCell(getCell(new Phrase("", tableHeaderFont),tableHeaderBGColor,tableOutlineColor,0.5f,1));	

						availPropTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.hometab.monitorssnapshot.columnheader.availability"), tableHeaderFont),tableHeaderBGColor,tableOutlineColor,0.5f,1));
						availPropTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.hometab.monitorssnapshot.key.health"), tableHeaderFont),tableHeaderBGColor,tableOutlineColor,0.5f,1));
						availPropTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.recent5alerts.columnheader.message"), tableHeaderFont),tableHeaderBGColor,tableOutlineColor,0.5f,1));
						
						availPropTable.addCell(getCell(new Phrase(name, tableSubHeaderFont),monitorgroupcolor,tableElementOutlineColor,0.5f,1));
						// The image path is appended straight to the root directory. It has to
						// carry its own leading separator.
						availPropTable.addCell(getCell(getImage(Root_Dir+groupdata.get("availabilitySeverityImage"), 8 , 12) ,monitorgroupcolor,tableElementOutlineColor,0.5f,1));
						availPropTable.addCell(getCell(getImage(Root_Dir+groupdata.get("healthSeverityImage"), 8 , 12) ,monitorgroupcolor,tableElementOutlineColor,0.5f,1));
						// Line breaks from HTML become newlines and list tags are removed, because
						// Phrase prints the text as it is.
						String groupRca = (String)groupdata.get("rcaText");
   						groupRca = FormatUtil.findReplace(groupRca,"<br>","\n");
   						groupRca = FormatUtil.removeListTags(groupRca);
						availPropTable.addCell(getCell(new Phrase(groupRca, tableSubHeaderFont),monitorgroupcolor,tableElementOutlineColor,0.5f,1));
						
						// The monitor header row and the monitor rows appear only when the group
						// has monitors. The group rows above are written either way.
						if((monitorsMap != null) && !(monitorsMap.isEmpty()))
						{
							availPropTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.admin.performancepoll.optimizeDC.select.monitor"), tableHeaderFont),tableHeaderBGColor,tableOutlineColor,0.5f,1));	
							availPropTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.hometab.monitorssnapshot.columnheader.availability"), tableHeaderFont),tableHeaderBGColor,tableOutlineColor,0.5f,1));
							availPropTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.hometab.monitorssnapshot.key.health"), tableHeaderFont),tableHeaderBGColor,tableOutlineColor,0.5f,1));
							availPropTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.recent5alerts.columnheader.message"), tableHeaderFont),tableHeaderBGColor,tableOutlineColor,0.5f,1));
							Iterator monitorItr  =(monitorsMap.keySet()).iterator();
							while(monitorItr.hasNext())
							{

								// String.valueOf(key) gives back the same key only when the keys
								// are Strings. Other key types would look up null here.
								HashMap monitorData = (HashMap)monitorsMap.get(String.valueOf(monitorItr.next()));
								String monitorName = (String)monitorData.get("displayName");
								availPropTable.addCell(getCell(new Phrase(monitorName, tableSubHeaderFont),Color.white,tableElementOutlineColor,0.5f,1));							
								availPropTable.addCell(getCell(getImage(Root_Dir+monitorData.get("availabilitySeverityImage"), 8 , 12) ,Color.white,tableElementOutlineColor,0.5f,1));
								availPropTable.addCell(getCell(getImage(Root_Dir+monitorData.get("healthSeverityImage"), 8 , 12) ,Color.white,tableElementOutlineColor,0.5f,1));
								String tempRCA = (String)monitorData.get("rcaText");
								tempRCA = FormatUtil.findReplace(tempRCA,"<br>","\n");
								tempRCA = FormatUtil.removeListTags(tempRCA);
								availPropTable.addCell(getCell(new Phrase(tempRCA, tableSubHeaderFont),Color.white,tableElementOutlineColor,0.5f,1));							
							}
						}
						// The table is added only after all its rows are built. A failure partway
						// through leaves this resource's table out entirely.
						pdfDoc.add(availPropTable);

						// The order here sets the page order: processes, then services, then
						// databases. Null or empty maps add nothing.
						getSecondLevelMosDataInSnapShotReport(pdfDoc,processMap,"Process",FormatUtil.getString("am.webclient.OracleEBS.dms.host.name"), true);
						getSecondLevelMosDataInSnapShotReport(pdfDoc,serviceMap,"Service",FormatUtil.getString("am.webclient.exchange.table.attr.servicename"), true);
						getDataBaseHADetails(pdfDoc,dataBaseMap);
						
						pdfDoc.add(spaceTable);
						pdfDoc.add(spaceTable);
						
					}
				}
			}
			else{
				// Four columns at 95% width, with one message cell given all four columns. Only
				// its top border is kept.
				Table columnDataTable = getTable(4, 95, 2, 2, 1, tableOutlineColor);
				String errMsg=FormatUtil.getString("am.webclient.oracleas.nodataavailable.text");
			    Cell noDatacel=getCell(new Phrase(errMsg,noDataFont),Color.white,tableElementOutlineColor,0.5f,4);
				noDatacel.setHorizontalAlignment(Cell.ALIGN_CENTER);
				noDatacel.setBorder(Cell.TOP);
				columnDataTable.addCell(noDatacel);
				pdfDoc.add(columnDataTable);
			}
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}

	
	/**
	 * Each key is a database type. Each value carries "data", "displayName" and an optional
	 * Boolean "isAvailPresent".
	 */
	private void getDataBaseHADetails(Document pdfDoc, HashMap data)
    {
		if ((data == null) || (data.isEmpty()))
		{
			return;
		}
			
		Iterator dataItr = data.keySet().iterator();
		while(dataItr.hasNext()){
			Object induvidualDBType = dataItr.next();
			HashMap induvidualTypeMap = (HashMap)data.get(induvidualDBType);
			if((induvidualTypeMap!=null) && !(induvidualTypeMap.isEmpty()))
			{
				boolean isAvailPresent = true;
				// When the flag is absent, the availability column is shown.
				if(induvidualTypeMap.containsKey("isAvailPresent")){
					isAvailPresent = ((Boolean)induvidualTypeMap.get("isAvailPresent")).booleanValue();
				}
				// The type key becomes moType. A key equal to "Service" would therefore blank the
				// health column too.
				getSecondLevelMosDataInSnapShotReport(pdfDoc,(HashMap)induvidualTypeMap.get("data"),(String)induvidualDBType,(String)induvidualTypeMap.get("displayName"),isAvailPresent);
			}
		}
	}
	
	/**
	 * Writes a five-column table: name, parent monitor, availability, health and message. Null or
	 * empty data writes nothing.
	 */
	private void getSecondLevelMosDataInSnapShotReport(Document pdfDoc, HashMap data,String moType,String moName,boolean isAvailPresent)
    {
			String Root_Dir = System.getProperty("webnms.rootdir");
		try {
			if((data==null)|| data.isEmpty())
			{
				return;
			}
			Table availPropTable = null;
			// The widths 150+120+45+45+190 total 550, matching the four-column group table.
			availPropTable= getTable(5, 100, 0, 2, 1, tableOutlineColor);
			
			int iwp[] = null;
			iwp=new int[]{150,120,45,45,190};
			availPropTable.setWidths(iwp);
			
			availPropTable.addCell(getCell(new Phrase(moName, tableHeaderFont),tableHeaderBGColor,tableOutlineColor,0.5f,1));
			availPropTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.admin.performancepoll.optimizeDC.select.monitor"), tableHeaderFont),tableHeaderBGColor,tableOutlineColor,0.5f,1));
			// The column stays even when availability is hidden, so every row still has five
			// cells.
			availPropTable.addCell(getCell(new Phrase(isAvailPresent?FormatUtil.getString("am.webclient.hometab.monitorssnapshot.columnheader.availability"):"", tableHeaderFont),tableHeaderBGColor,tableOutlineColor,0.5f,1));
			
			// Service entries have no health value. A blank header and blank cells keep the
			// five-column grid.
			if("Service".equals(moType)){
				availPropTable.addCell(getCell(new Phrase("", tableHeaderFont),tableHeaderBGColor,tableOutlineColor,0.5f,1));
				
			}
			else{
				availPropTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.hometab.monitorssnapshot.key.health"), tableHeaderFont),tableHeaderBGColor,tableOutlineColor,0.5f,1));
				
			}
			availPropTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.recent5alerts.columnheader.message"), tableHeaderFont),tableHeaderBGColor,tableOutlineColor,0.5f,1));
						
			Iterator processDataItr =data.keySet().iterator();
		
			while(processDataItr.hasNext())
			{
				HashMap processData = (HashMap)data.get((String.valueOf(processDataItr.next())));
				String processName = (String)processData.get("displayName");
				availPropTable.addCell(getCell(new Phrase(processName, tableSubHeaderFont),Color.white,tableElementOutlineColor,0.5f,1));
				availPropTable.addCell(getCell(new Phrase((String)processData.get("parentMonitorName"), tableSubHeaderFont),Color.white,tableElementOutlineColor,0.5f,1));
				if(isAvailPresent){
					
					availPropTable.addCell(getCell(getImage(Root_Dir+processData.get("availabilitySeverityImage"), 8 , 12) ,Color.white,tableElementOutlineColor,0.5f,1));
				}
				else{
					availPropTable.addCell(getCell(new Phrase("", tableHeaderFont),Color.white,tableElementOutlineColor,0.5f,1));
				}
				if("Service".equals(moType))
				{
					availPropTable.addCell(getCell(new Phrase("", tableHeaderFont),Color.white,tableElementOutlineColor,0.5f,1));

				}
				else{
					availPropTable.addCell(getCell(getImage(Root_Dir+processData.get("healthSeverityImage"), 8 , 12) ,Color.white,tableElementOutlineColor,0.5f,1));
				}
				String tempRCA = (String)processData.get("rcaText");
				tempRCA = FormatUtil.findReplace(tempRCA,"<br>","\n");
				tempRCA = FormatUtil.removeListTags(tempRCA);
				availPropTable.addCell(getCell(new Phrase(tempRCA, tableSubHeaderFont),Color.white,tableElementOutlineColor,0.5f,1));
			}
			pdfDoc.add(availPropTable);
			
		} 
		catch (Exception e) {
			e.printStackTrace();
		}		
	}

	/**
	 * Writes an outage comparison table with one row per "HAI" entry in "data".
	 */
	private void OutageReport(Document pdfDoc,Map map) 
	{
		try {
			GenerateExcel ge = new GenerateExcel();
			String heading=(String)map.get("heading");
			Table TopTable=getTable(1,100,0,3,1,Color.white);
			TopTable.addCell(getCell(new Phrase(FormatUtil.getString(heading), titleFont),Color.white,Color.white,0,1));
			pdfDoc.add(TopTable);
			Table availPropTable = getTable(9, 100, 0, 2, 1, tableOutlineColor);
			// The name column is 200 and eight value columns are 50 each, 600 in total.
			int iw[] = {200 , 50, 50 , 50 , 50, 50, 50, 50, 50};
			availPropTable.setWidths(iw);

			availPropTable.setDefaultVerticalAlignment(Element.ALIGN_MIDDLE);
			String timeperiod=(String)map.get("timeperiod");

			String custom = (String)map.get("custom");
			String t1 = "";
			String t2 = "";
			Properties timeprops = (Properties)map.get("timeprops");
			// Custom ranges need "timeprops". t1 is the previous range and t2 the current one.
			if((custom != null) && custom.equals("true")){
				t1  = "("+timeprops.getProperty("previousfrom")+" - "+timeprops.getProperty("previousto")+")";
				t2 = "("+timeprops.getProperty("currentfrom")+" - "+timeprops.getProperty("currentto")+")";
			}
			else if("month".equals(timeperiod)){
				t1 = FormatUtil.getString("Last Month");
				t2 = FormatUtil.getString("This Month");
			}
			else{
				t1 = FormatUtil.getString("Last Week");
				t2 = FormatUtil.getString("This Week");
			}

				 // There are two header rows of nine cells each. The blank cells fill the second
				 // column under the first-row labels, and the second row names the count/duration
				 // and value/percent pairs.
				 availPropTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.common.util.MGSTR"), tableHeaderFont),tableHeaderBGColor,tableOutlineColor,0.5f,1));	
				 availPropTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.reports.outagetime.compariosonreport.tableheading.thisperiod.text",new String[]{t2}), tableHeaderFont),tableHeaderBGColor,tableOutlineColor,0.5f,1));
				 availPropTable.addCell(getCell(new Phrase(" ", tableHeaderFont),tableHeaderBGColor,tableOutlineColor,0.5f,1));	 
				 availPropTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.reports.outagetime.compariosonreport.tableheading.lastperiod.text",new String[]{t1}), tableHeaderFont),tableHeaderBGColor,tableOutlineColor,0.5f,1));
				 availPropTable.addCell(getCell(new Phrase(" ", tableHeaderFont),tableHeaderBGColor,tableOutlineColor,0.5f,1));	 
				 availPropTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.mysql.graph.count"), tableHeaderFont),tableHeaderBGColor,tableOutlineColor,0.5f,1));
				 availPropTable.addCell(getCell(new Phrase(" ", tableHeaderFont),tableHeaderBGColor,tableOutlineColor,0.5f,1));
				 availPropTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.reports.downtimeduration.compariosonreport.text"), tableHeaderFont),tableHeaderBGColor,tableOutlineColor,0.5f,1));
				 availPropTable.addCell(getCell(new Phrase(" ", tableHeaderFont),tableHeaderBGColor,tableOutlineColor,0.5f,1));
				 availPropTable.addCell(getCell(new Phrase(" ", tableHeaderFont),tableHeaderBGColor,tableOutlineColor,0.5f,1));
				 availPropTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.mysql.graph.count"), tableHeaderFont),tableHeaderBGColor,tableOutlineColor,0.5f,1));
				  availPropTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.historydata.duration.text"), tableHeaderFont),tableHeaderBGColor,tableOutlineColor,0.5f,1));
				  availPropTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.mysql.graph.count"), tableHeaderFont),tableHeaderBGColor,tableOutlineColor,0.5f,1));
				  availPropTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.historydata.duration.text"), tableHeaderFont),tableHeaderBGColor,tableOutlineColor,0.5f,1));
				  availPropTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.reports.change.compariosonreport.text"), tableHeaderFont),tableHeaderBGColor,tableOutlineColor,0.5f,1));
				  availPropTable.addCell(getCell(new Phrase("%", tableHeaderFont),tableHeaderBGColor,tableOutlineColor,0.5f,1));
				  availPropTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.reports.difference.compariosonreport.text"), tableHeaderFont),tableHeaderBGColor,tableOutlineColor,0.5f,1));
				  availPropTable.addCell(getCell(new Phrase("%", tableHeaderFont),tableHeaderBGColor,tableOutlineColor,0.5f,1));

				  // Each row is read from index 1 to 10 and index 0 is unused. Indexes 3, 5 and 8
				  // must be numeric strings.
				  List alldata=(List)map.get("data");
				  
				  int alldatasize = alldata.size();
				  for(int g = 0 ; g < alldatasize ; g++)
				  {
					  ArrayList row = (ArrayList)alldata.get(g);
					  String mgname = row.get(1).toString();
					  String LastOutage = row.get(2).toString();
					  // A non-numeric duration throws here. Because the table is added only after
					  // the loop, the whole table is lost.
					  String LastDuration = ge.format(ge.roundOffToNearestSeconds(Long.parseLong(row.get(3).toString())));
					  String ThisOutage = row.get(4).toString();
					  String ThisDuration = ge.format(ge.roundOffToNearestSeconds(Long.parseLong(row.get(5).toString())));
					  String cg = row.get(6).toString();
					  String cgpercent = row.get(7).toString();
					  String diff = ge.format(ge.roundOffToNearestSeconds(Long.parseLong(row.get(8).toString())));
					  String diffpercent = row.get(9).toString();
					  String type = row.get(10).toString();
					  Color applycolor=null;

					  {
						  applycolor=Color.white;
					  }
			
						  	
					  // Rows of any other type are skipped.
					  if("HAI".equals(type))
					  {
						  availPropTable.addCell(getCell(new Phrase(mgname, tableSubHeaderFont),applycolor,tableElementOutlineColor,0.5f,1));
						  availPropTable.addCell(getCell(new Phrase(ThisOutage, tableSubHeaderFont),applycolor,tableElementOutlineColor,0.5f,1));
						  availPropTable.addCell(getCell(new Phrase(ThisDuration, tableSubHeaderFont),applycolor,tableElementOutlineColor,0.5f,1));
						  availPropTable.addCell(getCell(new Phrase(LastOutage, tableSubHeaderFont),applycolor,tableElementOutlineColor,0.5f,1));
						  availPropTable.addCell(getCell(new Phrase(LastDuration, tableSubHeaderFont),applycolor,tableElementOutlineColor,0.5f,1));
						  
						  availPropTable.addCell(getCell(new Phrase(cg, tableSubHeaderFont),applycolor,tableElementOutlineColor,0.5f,1));
						  availPropTable.addCell(getCell(new Phrase(cgpercent, tableSubHeaderFont),applycolor,tableElementOutlineColor,0.5f,1));
						  availPropTable.addCell(getCell(new Phrase(diff, tableSubHeaderFont),applycolor,tableElementOutlineColor,0.5f,1));
						  availPropTable.addCell(getCell(new Phrase(diffpercent, tableSubHeaderFont),applycolor,tableElementOutlineColor,0.5f,1));
					  }
				  }
				  // All rows are collected first, and the table is added once at the end.
				  pdfDoc.add(availPropTable);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}

	}

	 /**
	  * These are public and null until set by the caller.
	  */
	 public Font titleFont = null;
	 public Font tableHeaderFont = null;
	 public Font tableSubHeaderFont = null;
	 public Color tableHeaderBGColor = null;
	 public Color monitorgroupcolor = null;
	 public Color tableOutlineColor = null;
	 public Color tableElementOutlineColor = null; 
	 public Font noDataFont = null;
}
