package com.adventnet.appmanager.server.reporting;
import com.adventnet.appmanager.util.FormatUtil;
import com.lowagie.text.Cell;
import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.Phrase;
import com.lowagie.text.Table;

import java.awt.Color;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Report renderer whose fonts and colours are public fields that start null; they are passed to
 * every table and cell built below, so callers set them before rendering.
 */
public class GeneratePDF  {

	
	public Font titleFont = null;
	public Font subTitleFont = null;
	public Font tableHeaderFont = null;
	public Font tableSubHeaderFont = null;
	public Color tableOutlineColor = null;
	public Color tableElementOutlineColor = null;
	public Color tableHeaderBGColor = null;
	public Color subHeaderColor = null;
	public Font tableElementFont = null;
	public Font vmHeaderFont = null;

	/**
	 * Adds to pdfDoc, in order: the heading, the criteria summary, the condition description, then
	 * either one row per monitor or a "no data" box. Any exception is printed and swallowed, so
	 * tables already added stay in the document.
	 */
	private void underSizedMonitorsReport(Document pdfDoc, Map map){

		try {

			Table TopTable = getTable(1,100,0,3,1,Color.white);
			String heading = (String)map.get("heading");
			String Root_Dir = System.getProperty("webnms.rootdir");
			if(heading !=null){
				TopTable.addCell(getCell(new Phrase(FormatUtil.getString(heading),subTitleFont),Color.white,Color.white,0f,1));
				pdfDoc.add(TopTable);
			}
			Table availPropTable = null;
			Table innerPropTable = null;
			int[] iw = null;
			String TimeConfig = (String)map.get("timeTitle");
			// The local timeTitle holds the "categoryTitle" entry and labels the status column;
			// the "timeTitle" entry itself is printed under the conditions.
			String timeTitle = (String)map.get("categoryTitle");
			int[] inneriw = null;
			ArrayList attributeids= (ArrayList)map.get("attrids");
			Boolean parentHostPresent=(Boolean)map.get("parentHostPresent");
			String resourceType=(String)map.get("resourcetypename");
			Boolean allServers = (Boolean)map.get("allservers");
			HashMap configurationMap=(HashMap)map.get("configurationMap");
			String image = "";
			// allservers must be present, since a null Boolean throws when unboxed. When it is
			// false, one image path serves every row; otherwise each row supplies its own.
			if(!allServers) {
				image = (String)map.get("imagepath");
			}
			Properties reportProps=(Properties)map.get("reportprops");
			String combinationType=reportProps.getProperty("combination");
			Properties attrNames = (Properties)map.get("attrnames");
			LinkedHashMap<String,Properties> resultMap = (LinkedHashMap)map.get("resultmap");
			Table spaceTable = getTable(1,100,0,1,1,Color.white);
			spaceTable.addCell(getCell(new Phrase("",titleFont),Color.white,Color.white,0f,1));
			pdfDoc.add(spaceTable);
			// Starts at the three fixed cells (monitor type, date, period). Each optional cell
			// below adds one, so the rule-name row spans the full width.
			int colspan = 3;
			Table configPropTable = getTable(3,100,0,2,0.4f,tableElementOutlineColor);
			int[] imw = {120,120,120};
			String bRuleName = (String)map.get("bRuleName");
			String mgName = (String)map.get("mgName");
			// The column count matches the number of cells added: 3, 4 or 5. Widths keep the same
			// total: 3×120 = 4×90 = 5×72 = 360.
			if(bRuleName != null && mgName != null){
				configPropTable = getTable(5,100,0,2,0.4f,tableElementOutlineColor);
				imw = new int[]{72,72,72,72,72};
			}
			else if(bRuleName != null || mgName != null){
				configPropTable = getTable(4,100,0,2,0.4f,tableElementOutlineColor);
				imw = new int[]{90,90,90,90};
			}
			configPropTable.setWidths(imw);
			String ConfigCellText1 = FormatUtil.getString("am.reporttab.vmreports.monitorname")+" :"+resourceType;
			Cell cell = getCell(new Phrase(ConfigCellText1,vmHeaderFont),subHeaderColor,tableElementOutlineColor,0,1);
			configPropTable.addCell(cell); 
			Date currentDate = (Date)map.get("systime");
			// Prints the system time as day-month-year only.
			SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MM-yyyy");
			String generatedTime = FormatUtil.getString("am.webclient.reports.availability")+" : "+sdf1.format(currentDate);
			cell = getCell(new Phrase(generatedTime,vmHeaderFont),subHeaderColor,tableElementOutlineColor,0,1);
			configPropTable.addCell(cell);
			String period = (String)map.get("period");
			String generatedPeriod = FormatUtil.getString("webclient.performance.reports.period")+" : "+period;
			cell = getCell(new Phrase(generatedPeriod,vmHeaderFont),subHeaderColor,tableElementOutlineColor,0,1);
			configPropTable.addCell(cell);
			if(bRuleName != null){
				String businessHours = FormatUtil.getString("am.webclient.businesshour.title.text")+":"+bRuleName;
				cell = getCell(new Phrase(businessHours,vmHeaderFont),subHeaderColor,tableElementOutlineColor,0,1);
				configPropTable.addCell(cell);
				colspan++;
			}
			if(mgName != null){
				String mg = FormatUtil.getString("am.webclient.monitorgroup")+" : "+mgName;
				cell = getCell(new Phrase(mg,vmHeaderFont),subHeaderColor,tableElementOutlineColor,0,1);
				configPropTable.addCell(cell);
				colspan++;
			}
			if(map.containsKey("ruleDisplayName")){
				Cell rulecell = getCell(new Phrase(FormatUtil.getString("am.webclient.maintenance.rulename")+" : "+map.get("ruleDisplayName"),vmHeaderFont),subHeaderColor,tableElementOutlineColor,0,colspan);
				configPropTable.addCell(rulecell);
			}
			pdfDoc.add(configPropTable);
			Table configPropTable2 = getTable(1,100,0,2,0.4f,tableElementOutlineColor);
			String combination = (String)reportProps.getProperty("combination");
			String combinationPara = FormatUtil.getString("am.reporttab.vmreports.header.any.descriptionpdf",new String[]{resourceType,FormatUtil.getString(timeTitle)});
			if(combination != null && combination.equalsIgnoreCase("and")){
				combinationPara = FormatUtil.getString("am.reporttab.vmreports.header.all.descriptionpdf",new String[]{resourceType,FormatUtil.getString(timeTitle)});
			}
			// A single column sized to the 360 total used by the table above.
			int [] imw1 = {360};
			configPropTable2.setWidths(imw1);
			cell = getCell(new Phrase(combinationPara,vmHeaderFont),subHeaderColor,tableElementOutlineColor,0,1);
			configPropTable2.addCell(cell);
			String conditions = "";
			// Joins each attribute's condition with the and/or word, except after the last one.
			// For example, "A > 80 % OR B > 90 %".
			for(int i = 0; i < attributeids.size(); i++){
				String attId = (String)attributeids.get(i);
				String attrName  = attrNames.getProperty(attId);
				String condition=reportProps.getProperty(attributeids.get(i)+"conditionalexpression");
				String combn = "";
				if("or".equalsIgnoreCase(reportProps.getProperty("combination"))){
					combn = FormatUtil.getString("am.reporttab.header.combination.or");
				}
				else if("and".equalsIgnoreCase(reportProps.getProperty("combination"))){
					combn = FormatUtil.getString("am.reporttab.header.combination.and");
				}
				if(reportProps != null){
					String key1 = attId+"_"+"THRESHOLD";
					String key2 = attId+"_condtiontype";
					String defaultnumericThreshold = "";
					String defaultCondition = "";
					if(reportProps.getProperty(key1)!=null){
						defaultnumericThreshold = reportProps.getProperty(key1);
					}
					if(reportProps.getProperty(key2)!=null){
						defaultCondition = reportProps.getProperty(key2);
					}
					attrName  = attrNames.getProperty(attId);
					String units = "";
					if(attrNames.getProperty(attId+"_units") != null){
						units = attrNames.getProperty(attId+"_units");
					}
					if(attrName != null && i != attributeids.size()-1){
						conditions += ""+attrName+" "+defaultCondition+" "+defaultnumericThreshold+" "+units+" "+combn+" ";
					}
					else{
						conditions += ""+attrName+" "+defaultCondition+" "+defaultnumericThreshold+" "+units;
					}
				}
			}
			cell = getCell(new Phrase(conditions,vmHeaderFont),subHeaderColor,tableElementOutlineColor,0,1);
			configPropTable2.addCell(cell);
			String timeCondn = (String)map.get("timeTitle");
			cell = getCell(new Phrase(timeCondn,vmHeaderFont),subHeaderColor,tableElementOutlineColor,0.5f,1);
			configPropTable2.addCell(cell);
			pdfDoc.add(configPropTable2);
			pdfDoc.add(spaceTable);
			// An empty or absent result map gives the "no data" box instead of the result tables.
			if(resultMap != null && resultMap.size() != 0){
				// Columns are image, name, status, one per attribute, and notes, which is
				// attributes + 4. The host column adds one more, so 3 attributes with a host gives
				// 8 columns.
				int length = attributeids.size()+4;
				int innerTableLength = attributeids.size()+4;
				if(parentHostPresent){
					length = attributeids.size()+5;
					innerTableLength = attributeids.size()+5;
				}
				iw = new int[length];
				inneriw = new int[innerTableLength];
				// The first column is narrow (10) and every other is 75. The header and the rows
				// are separate tables, so both use identical widths to keep their columns aligned.
				for(int i = 0; i < iw.length; i++){
					if(i == 0) {
						iw[i] = 10;
					}
					else{
						iw[i] = 75;}
				}
				for(int i = 0; i < innerTableLength; i++){
					if(i == 0) {
						inneriw[i] = 10;
					}
					else{
						inneriw[i] = 75;}
				}
				availPropTable = getTable(length,100,0,2,1f,tableOutlineColor);
				availPropTable.setWidths(iw);
				innerPropTable = getTable(innerTableLength,100,0,2,0.4f,tableElementOutlineColor);
				innerPropTable.setWidths(inneriw);
				String monitorName = FormatUtil.getString("am.reporttab.oversizedvm.heading.text");
				String hostname = FormatUtil.getString("am.reporttab.undersizedvm.hostname.text");
				// For virtual machine types, these labels replace the generic monitor and host
				// headings.
				if(resourceType.equalsIgnoreCase("Hyper-V Virtual Machine")){
					monitorName = FormatUtil.getString("Virtual Machine");
					hostname = FormatUtil.getString("Hyper-V-Server");	
				}
				if(resourceType.equalsIgnoreCase("Virtual Machine")) {
					monitorName = FormatUtil.getString("Virtual Machine");
					hostname = FormatUtil.getString("VMWARE Server");
				}
				availPropTable.addCell(getCell(new Phrase("",tableHeaderFont),tableHeaderBGColor,tableOutlineColor,0.5f,1));
				availPropTable.addCell(getCell(new Phrase(FormatUtil.getString(monitorName),tableHeaderFont),tableHeaderBGColor,tableOutlineColor,0.5f,1));
				if(parentHostPresent){
					availPropTable.addCell(getCell(new Phrase(FormatUtil.getString(hostname),tableHeaderFont),tableHeaderBGColor,tableOutlineColor,0.5f,1));
				}
				availPropTable.addCell(getCell(new Phrase(FormatUtil.getString(timeTitle),tableHeaderFont),tableHeaderBGColor,tableOutlineColor,0.5f,1));
				for(int i = 0; i < attributeids.size(); i++){
					String attId     = (String)attributeids.get(i);
					String attrName  = attrNames.getProperty(attId);
					availPropTable.addCell(getCell(new Phrase(FormatUtil.getString(attrName),tableHeaderFont),tableHeaderBGColor,tableOutlineColor,0.5f,1));
				}
				availPropTable.addCell(getCell(new Phrase(FormatUtil.getString("am.vmreports.capacityplanning.notes"),tableHeaderFont),tableHeaderBGColor,tableOutlineColor,0.5f,1));
				pdfDoc.add(availPropTable);
				
				
				// LinkedHashMap values come back in insertion order, so rows appear in the order
				// the map was filled.
				Iterator it1 = resultMap.values().iterator();
				while(it1.hasNext()){
					Properties props = (Properties)it1.next();
					String resid=props.getProperty("ResourceID");
					if(props != null){
						String resName = props.getProperty("ResourceName");
						if(allServers) {
							image = props.getProperty("image");
						}
						// The literal string "null" counts as no image. The file is loaded from
						// the root directory and scaled to 300×120.
						if(image != null && !("null".equalsIgnoreCase(image))){
						Image imagePath = Image.getInstance(Root_Dir+"/"+image);

						imagePath.scaleAbsoluteHeight(120);

						imagePath.scaleAbsoluteWidth(300);
						imagePath.setAlignment(1);

							innerPropTable.addCell(getCell(imagePath,Color.white,tableElementOutlineColor,0f,1));
						}
						else{
							// A blank cell fills the image column, so the row keeps its cell
							// count.
							innerPropTable.addCell(getCell(new Phrase(" ",tableSubHeaderFont),Color.white,tableElementOutlineColor,0f,1));
						}
						
						innerPropTable.addCell(getCell(new Phrase(resName,tableSubHeaderFont),Color.white,tableElementOutlineColor,0f,1));     
						if(parentHostPresent){
							String Hostname = props.getProperty("HostName");
							innerPropTable.addCell(getCell(new Phrase(Hostname,tableSubHeaderFont),Color.white,tableElementOutlineColor,0.1f,1));
						}
						// Green means not undersized. Only a "red" unicolor turns the cell red
						// with the "yes" text.
						Color resIDColor = new Color(34,180,17);
						String ColorResID = props.getProperty("unicolor");
						String status = FormatUtil.getString("am.vmreports.capacityplanning.undersized.no");
						if(ColorResID != null && ColorResID.equals("red")){
							resIDColor = new Color(205,0,0);
							status = FormatUtil.getString("am.vmreports.capacityplanning.undersized.yes");
						}
						innerPropTable.addCell(getCell(new Phrase(status,tableElementFont),resIDColor,tableElementOutlineColor,0.5f,1));
						
						for(int i = 0; i < attributeids.size(); i++){
							String attributeid = (String)attributeids.get(i);
							String units    = attrNames.getProperty(attributeids.get(i)+"_units");
							String cond     = reportProps.getProperty(attributeids.get(i)+"conditionalexpression");
							String value = props.getProperty(attributeid+"_value"); 
							String attrName  = attrNames.getProperty(attributeid);
							String rowValue = FormatUtil.getString("am.reporttab.capacityplanning.attributevalue",new String[]{value,attrName,cond,units});
							// Configuration details are added only for attribute ids "1"
							// (processors and speed), "2" (memory) and "3" (disk size). The map is
							// expected to hold an entry for each resource id.
							if(configurationMap != null && resid != null ){
								String cpuDetails = "";
								String memDetails = "";
								String diskDetails = "";
								HashMap innerMap = (HashMap)configurationMap.get(resid);
								if(attributeid.equals("1") && innerMap.get("size") != null)
								{
									String size= (String)innerMap.get("size");
									// "unknown" sizes, speeds and memory are left out of the text.
									// Disk size is not checked this way.
									if(!size.equalsIgnoreCase("unknown"))
									{
										cpuDetails = FormatUtil.getString("am.capacityplanning.configdata.processors")
										+ " " + innerMap.get("size") + " ";}
								}
								if(attributeid.equals("1") && innerMap.get("speed") != null)
								{
									String speed = (String)innerMap.get("speed");
									if(!speed.equalsIgnoreCase("unknown"))
									{
										// separate the speed from the processor count only when a count was written
										if(!cpuDetails.equals("")){
											cpuDetails += ","+ FormatUtil.getString("am.capacityplanning.configdata.speed") + " " + innerMap.get("speed");
										}
										else{
											cpuDetails += "" + FormatUtil.getString("am.capacityplanning.configdata.speed") + " " + innerMap.get("speed");
										}
									}
								}
								// For attribute "1" a line break is always added, even when no CPU
								// detail was found.
								if(attributeid.equals("1"))
								{
									rowValue += "\n"+cpuDetails;
								}
								if(attributeid.equals("2") && innerMap.get("memory") != null)
								{
									String memory = (String)innerMap.get("memory");
									if(!memory.equalsIgnoreCase("unknown"))
									{
										memDetails = FormatUtil.getString("am.capacityplanning.configdata.total.physical.memory")
										+ " " + innerMap.get("memory");
										rowValue += "\n"+memDetails;
									}
								}									
								if(attributeid.equals("3") && innerMap.get("disk") != null)
								{
									diskDetails = FormatUtil.getString("am.capacityplanning.configdata.totaldisksize")
									+ " " + innerMap.get("disk");
									rowValue += "\n"+diskDetails;
								}									
							}
							// Each attribute cell is coloured by its own "_color" property,
							// independent of the row's overall status colour.
							Color colorType = new Color(34,180,17);
							String color = props.getProperty(attributeid+"_color");
							if(color != null && color.equalsIgnoreCase("red")){
								colorType = new Color(205,0,0);
							}
							innerPropTable.addCell(getCell(new Phrase(rowValue,tableElementFont),colorType,tableElementOutlineColor,0.5f,1));
						}
						String notes = props.getProperty("comment");
						Color colorNote = new Color(76,51,74);
						innerPropTable.addCell(getCell(new Phrase(notes,tableElementFont),colorNote,tableElementOutlineColor,0.5f,1));
						
					}
					
				}
				// All rows go into one table, added once after the loop.
				pdfDoc.add(innerPropTable);
			}
			else{
				// An empty table with zero padding comes before the "no data" box.
				Table noDataTopTable = getTable(1,100,0,0,1,Color.white);			
				pdfDoc.add(noDataTopTable);
				int [] colWidth = {500};
				Table noDataTable = getTable(1,100,0,2,1f,tableOutlineColor);				
				noDataTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.nodata.text"),tableSubHeaderFont),Color.white,tableElementOutlineColor,0.5f,1));
				noDataTable.setWidths(colWidth);
				noDataTable.setDefaultVerticalAlignment(Table.ALIGN_MIDDLE);
				noDataTable.setDefaultHorizontalAlignment(Table.ALIGN_CENTER);
				pdfDoc.add(noDataTable);
			}
		}catch (Exception e)
		{
			e.printStackTrace();
		}

	}
}
