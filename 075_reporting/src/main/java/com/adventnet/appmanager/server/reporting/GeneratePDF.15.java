package com.adventnet.appmanager.server.reporting;

import com.adventnet.appmanager.inventory.ConfigurationDataFetcher;
import com.adventnet.appmanager.inventory.InventoryKeyValueDTO;
import com.adventnet.appmanager.inventory.InventoryReportColumnEnum;
import com.adventnet.appmanager.inventory.InventoryReportDataDTO;
import com.adventnet.appmanager.inventory.InventoryReportMonitorsDTO;
import com.adventnet.appmanager.util.FormatUtil;
import com.google.gson.Gson;
import com.lowagie.text.Cell;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.Table;

import java.awt.Color;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Builds the tables of PDF reports: job history data, server utilization reports and inventory reports.
 */
public class GeneratePDF {
	/**
	 * Styles start null and nothing here assigns them. Each builder reads them when it runs, so
	 * they must be set first.
	 */
	public Font titleFont = null;
	public Font tableHeaderFont = null;
	public Font tableSubHeaderFont = null;
	public Color tableOutlineColor = null;
	public Color tableElementOutlineColor = null;
	public Color tableHeaderBGColor = null;
	public Color subHeaderColor = null;
	public Font tableElementFontBlack = null;
	public Font noDataFont = null;
	public Font subTableFont = null;
	
	/**
	 * Builds a table of job steps from maps keyed by column name, with "-" for absent values.
	 */
	private Table getJobHistoryDataTable(List jobsList) throws Exception
	{

		// 36 columns, split among the seven header cells by their last arguments as
		// 2+3+4+4+4+4+15. Changing one span without the others shifts every later cell.
		Table jobsHeaderTable=getTable(36, 100,0.1f,2.0f,0.0f,tableHeaderBGColor);
		Cell jobsLabelCell1=getCell(new Phrase(FormatUtil.getString("am.webclient.mssql.jobhistory.stepid"),tableHeaderFont), tableHeaderBGColor, Color.white, 0.5f,2);
		jobsLabelCell1.setHorizontalAlignment(Element.ALIGN_CENTER);
		jobsLabelCell1.setVerticalAlignment(Element.ALIGN_MIDDLE);
		jobsHeaderTable.addCell(jobsLabelCell1);
		Cell jobsLabelCell2=getCell(new Phrase(FormatUtil.getString("Run Time"),tableHeaderFont), tableHeaderBGColor, Color.white, 0.5f,3);
		jobsLabelCell2.setHorizontalAlignment(Element.ALIGN_CENTER);
		jobsLabelCell2.setVerticalAlignment(Element.ALIGN_MIDDLE);
		jobsHeaderTable.addCell(jobsLabelCell2);
		Cell jobsLabelCell3=getCell(new Phrase(FormatUtil.getString("am.webclient.job.newjob.step.stepname"),tableHeaderFont), tableHeaderBGColor, Color.white, 0.5f,4);
		jobsLabelCell3.setHorizontalAlignment(Element.ALIGN_CENTER);
		jobsLabelCell3.setVerticalAlignment(Element.ALIGN_MIDDLE);
		jobsHeaderTable.addCell(jobsLabelCell3);
		Cell jobsLabelCell4=getCell(new Phrase(FormatUtil.getString("am.webclient.sqljobs.runstatus.text"),tableHeaderFont), tableHeaderBGColor, Color.white, 0.5f,4);
		jobsLabelCell4.setHorizontalAlignment(Element.ALIGN_CENTER);
		jobsLabelCell4.setVerticalAlignment(Element.ALIGN_MIDDLE);
		jobsHeaderTable.addCell(jobsLabelCell4);
		Cell jobsLabelCell5=getCell(new Phrase(FormatUtil.getString("am.webclient.sqljobs.runduration.text"),tableHeaderFont), tableHeaderBGColor, Color.white, 0.5f,4);
		jobsLabelCell5.setHorizontalAlignment(Element.ALIGN_CENTER);
		jobsLabelCell5.setVerticalAlignment(Element.ALIGN_MIDDLE);
		jobsHeaderTable.addCell(jobsLabelCell5);
		Cell jobsLabelCell6=getCell(new Phrase(FormatUtil.getString("am.webclient.mssql.jobdetails.retries"),tableHeaderFont), tableHeaderBGColor, Color.white, 0.5f,4);
		jobsLabelCell6.setHorizontalAlignment(Element.ALIGN_CENTER);
		jobsLabelCell6.setVerticalAlignment(Element.ALIGN_MIDDLE);
		jobsHeaderTable.addCell(jobsLabelCell6);
		Cell jobsLabelCell7=getCell(new Phrase(FormatUtil.getString("am.webclient.newaction.message"),tableHeaderFont), tableHeaderBGColor, Color.white, 0.5f,15);
		jobsLabelCell7.setHorizontalAlignment(Element.ALIGN_CENTER);
		jobsLabelCell7.setVerticalAlignment(Element.ALIGN_MIDDLE);
		jobsHeaderTable.addCell(jobsLabelCell7);

		// Each row repeats the header spans, so every row fills the same 36 columns.
		for (int i=0; i < jobsList.size(); i++) {
			HashMap jobsMap = (HashMap)jobsList.get(i);
			// STEPID and RETRIESATTEMPTED must be Integer when present. Any other type throws
			// ClassCastException out of this method, and null shows as "-".
			String stepNo=(jobsMap.get("STEPID")!=null)?String.valueOf(((Integer)jobsMap.get("STEPID")).intValue()):"-";
			Cell cel=getCell(new Phrase(stepNo,tableElementFontBlack), Color.white, tableHeaderBGColor, 0.5f,2);
			jobsHeaderTable.addCell(cel);
			String runTime=(jobsMap.get("RUNTIME")!=null)?(String)jobsMap.get("RUNTIME"):"-";
			Cell cel1=getCell(new Phrase(runTime,tableElementFontBlack), Color.white, tableHeaderBGColor, 0.5f,3);
			jobsHeaderTable.addCell(cel1);
			String stepName=(jobsMap.get("STEPNAME")!=null)?(String)jobsMap.get("STEPNAME"):"-";
			Cell cel2=getCell(new Phrase(stepName,tableElementFontBlack), Color.white, tableHeaderBGColor, 0.5f,4);
			jobsHeaderTable.addCell(cel2);
			String runStatus=(jobsMap.get("RUNSTATUS")!=null)?(String)jobsMap.get("RUNSTATUS"):"-";
			Cell cel3=getCell(new Phrase(runStatus,tableElementFontBlack), Color.white, tableHeaderBGColor, 0.5f,4);
			jobsHeaderTable.addCell(cel3);

			String runDuration=(jobsMap.get("RUNDURATION")!=null)?(String)jobsMap.get("RUNDURATION"):"-";			
			Cell cel4=getCell(new Phrase(runDuration,tableElementFontBlack), Color.white, tableHeaderBGColor, 0.5f,4);
			jobsHeaderTable.addCell(cel4);
			String retriesAttempted=(jobsMap.get("RETRIESATTEMPTED")!=null)?String.valueOf(((Integer)jobsMap.get("RETRIESATTEMPTED")).intValue()):"-";			
			Cell cel5=getCell(new Phrase(retriesAttempted,tableElementFontBlack), Color.white, tableHeaderBGColor, 0.5f,4);
			jobsHeaderTable.addCell(cel5);
			// A missing message is left blank rather than "-".
			String message=(jobsMap.get("MESSAGE")!=null)?(String)jobsMap.get("MESSAGE"):"";
			Cell cel6=getCell(new Phrase(message,tableElementFontBlack), Color.white, tableHeaderBGColor, 0.5f,15);
			jobsHeaderTable.addCell(cel6);
			}
		return 	jobsHeaderTable;
		}
	/**
	 * Writes a summary index table, then a table per monitor with its graph and min, max, average
	 * and percentile rows.
	 */
	private void getServerutilizationReport(Document pdfDoc, Map map){
		// Any exception, including a null "data" or "attributeDetails" entry, is printed and
		// swallowed. Whatever was already added to pdfDoc stays in the document.
		try{
			Map data = (HashMap) map.get("data");
			Map attributeDetails = (HashMap) map.get("attributeDetails");
			String haidNames="";
			if(map.containsKey("haidNames")){
				haidNames = (String)map.get("haidNames");	
			}
			String bRuleName = "";
			String reportFor = "";
			if(map.containsKey("businessRuleName")){
				bRuleName = (String)map.get("businessRuleName");
			}
			if(map.containsKey("reportFor")){
				reportFor = (String) map.get("reportFor");	
			}
			Table spaceTable = getTable(1,100,0.0f,5.0f,0f,Color.white);
			spaceTable.addCell(getCell(new Phrase("",titleFont),Color.white,Color.white,0f,1));
			// 5 columns: each label cell spans 1 and its value 4. The monitor group and business
			// hour rows appear only when those names are non-empty.
			Table indexTable = getTable(5,70,0.0f,4.0f,0.8f,tableHeaderBGColor);
			indexTable.setAlignment(Element.ALIGN_LEFT);
			Cell indexLabelCell1 = getCell(new Phrase(FormatUtil.getString("am.webclient.schedulereport.showschedule.reporttype.text") ,tableHeaderFont), tableHeaderBGColor, Color.white, 0.4f,1);
			indexLabelCell1.setVerticalAlignment(Element.ALIGN_CENTER);
			indexTable.addCell(indexLabelCell1);
			Cell indexValueCell1 = getCell(new Phrase(FormatUtil.getString("am.webclient.server.utilization.report.text") ,tableSubHeaderFont), Color.white, tableHeaderBGColor, 0.4f,4);
			indexTable.addCell(indexValueCell1);
			Cell indexLabelCell2 = getCell(new Phrase(FormatUtil.getString("am.dbusers.report.for.text") ,tableHeaderFont), tableHeaderBGColor, Color.white, 0.4f,1);
			indexLabelCell2.setVerticalAlignment(Element.ALIGN_CENTER);
			indexTable.addCell(indexLabelCell2);
			Cell indexValueCell2 = getCell(new Phrase(reportFor ,tableSubHeaderFont), Color.white, tableHeaderBGColor, 0.4f,4);
			indexTable.addCell(indexValueCell2);			
			if(!("").equals(haidNames)){
				Cell haidLabelCell2 = getCell(new Phrase(FormatUtil.getString("am.webclient.common.util.MGSTRs") ,tableHeaderFont), tableHeaderBGColor, Color.white, 0.4f,1);
				haidLabelCell2.setVerticalAlignment(Element.ALIGN_CENTER);
				indexTable.addCell(haidLabelCell2);
				Cell haidValueCell2 = getCell(new Phrase(haidNames ,tableSubHeaderFont), Color.white, tableHeaderBGColor, 0.4f,4);
				indexTable.addCell(haidValueCell2);
			}
			Cell indexLabelCell3 = getCell(new Phrase(FormatUtil.getString("am.capacityplanning.reports.excel.period") ,tableHeaderFont), tableHeaderBGColor, Color.white, 0.4f,1);
			indexLabelCell3.setVerticalAlignment(Element.ALIGN_CENTER);
			indexTable.addCell(indexLabelCell3);
			Cell indexValueCell3 = getCell(new Phrase(map.containsKey("period")?(String)map.get("period"):"",tableSubHeaderFont), Color.white, tableHeaderBGColor, 0.4f,4);
			indexTable.addCell(indexValueCell3);
			if(!("").equals(bRuleName)){
				Cell haidLabelCell4 = getCell(new Phrase(FormatUtil.getString("am.admin.config.reporting.bh") ,tableHeaderFont), tableHeaderBGColor, Color.white, 0.4f,1);
				haidLabelCell4.setVerticalAlignment(Element.ALIGN_CENTER);
				indexTable.addCell(haidLabelCell4);
				Cell haidValueCell4 = getCell(new Phrase(bRuleName ,tableSubHeaderFont), Color.white, tableHeaderBGColor, 0.4f,4);
				indexTable.addCell(haidValueCell4);
			}
			pdfDoc.add(indexTable);
			// The same blank table is added twice to leave two rows of vertical space.
			pdfDoc.add(spaceTable);
			pdfDoc.add(spaceTable);
			
			// The index table is already in the document, so an empty data map yields the index
			// plus one no-data notice and no monitor pages.
			if(data.isEmpty()){
				Table noDataTable = getTable(4,100,0.0f,2f,1f,tableOutlineColor);
				noDataTable.setAlignment(Table.ALIGN_LEFT);
				String errMsg = FormatUtil.getString("report.nodata.monitors");
				Cell noDatacel = getCell(new Phrase(errMsg,noDataFont), Color.white,tableElementOutlineColor, 0.5f,4);
				noDatacel.setHorizontalAlignment(Element.ALIGN_CENTER);
				noDatacel.setBorder(Rectangle.BOTTOM);
                                noDataTable.addCell(noDatacel);
				pdfDoc.add(noDataTable);
				return;
			}
			// Keys must be Long, since each one is unboxed to long. Monitors appear in the
			// iteration order of the data map.
			for(Iterator it = data.keySet().iterator();it.hasNext();){
				long resid = (Long) it.next();
				Map innerDataMap = (HashMap) data.get(resid);
				Map configDataMap = (HashMap) innerDataMap.get("configData");
				Map minMaxAvgData = (HashMap) innerDataMap.get("minMaxAvgData"); 
				// 6 columns: each label spans 2 and its value 4, and the graph image spans all 6.
				Table graphTable = getTable(6,100,0.0f,4.0f,0.8f,tableHeaderBGColor);
				Cell monitorlabelCell = getCell(new Phrase(FormatUtil.getString("am.reporttab.vmreports.monitorname"),tableHeaderFont), tableHeaderBGColor, tableHeaderBGColor, 0.4f,2);
				graphTable.addCell(monitorlabelCell);
				
				Cell monitorNameCell = getCell(new Phrase(FormatUtil.getString((configDataMap.containsKey("DISPLAYNAME")?(String)configDataMap.get("DISPLAYNAME"):"")),tableSubHeaderFont), Color.white, tableHeaderBGColor, 0.4f,4);
				graphTable.addCell(monitorNameCell);
				Cell ipAddresslabelCell = getCell(new Phrase(FormatUtil.getString("am.webclient.search.ipaddress.text"),tableHeaderFont), tableHeaderBGColor, tableHeaderBGColor, 0.4f,2);
				graphTable.addCell(ipAddresslabelCell);
				Cell ipAddressCell = getCell(new Phrase(FormatUtil.getString((configDataMap.containsKey("IPADDRESS")?(String)configDataMap.get("IPADDRESS"):"")),tableSubHeaderFont), Color.white, tableHeaderBGColor, 0.4f,4);
				graphTable.addCell(ipAddressCell);
				Cell monitorTypelabelCell = getCell(new Phrase(FormatUtil.getString("am.webclient.monitorgroupsecond.category.type"),tableHeaderFont), tableHeaderBGColor, tableHeaderBGColor, 0.4f,2);
				graphTable.addCell(monitorTypelabelCell);
				Cell monitorTypeCell = getCell(new Phrase(FormatUtil.getString((configDataMap.containsKey("MONITORTYPE")?(String)configDataMap.get("MONITORTYPE"):"")),tableSubHeaderFont), Color.white, tableHeaderBGColor, 0.4f,4);
				graphTable.addCell(monitorTypeCell);
				
				if(!minMaxAvgData.isEmpty()){
					// The "image" entry goes to Image.getInstance as a file name or URL string. A
					// failure there skips this and all remaining monitors through the outer catch.
					String image =  (String) innerDataMap.get("image");
					Image img = Image.getInstance(image);
					Cell graphCell = getCell(img,Color.white,tableHeaderBGColor, 0.4f, 6);
                	graphTable.addCell(graphCell);
					Cell dataLabelCell = getCell(new Phrase(FormatUtil.getString("am.reporttab.attributereport.name.text"),tableHeaderFont), tableHeaderBGColor, tableHeaderBGColor, 0.4f,2);
					graphTable.addCell(dataLabelCell);
					Cell dataLabelCell1 = getCell(new Phrase(FormatUtil.getString("am.webclient.mssql.configurationdetails.minimum.text"),tableHeaderFont), tableHeaderBGColor, tableHeaderBGColor, 0.4f,1);
					graphTable.addCell(dataLabelCell1);
					Cell dataLabelCell2 = getCell(new Phrase(FormatUtil.getString("am.webclient.mssql.configurationdetails.maximum.text"),tableHeaderFont), tableHeaderBGColor, tableHeaderBGColor, 0.4f,1);
					graphTable.addCell(dataLabelCell2);
					Cell dataLabelCell3 = getCell(new Phrase(FormatUtil.getString("am.webclient.common.average.text"),tableHeaderFont), tableHeaderBGColor, tableHeaderBGColor, 0.4f,1);
					graphTable.addCell(dataLabelCell3);			
					Cell dataLabelCell4 = getCell(new Phrase(FormatUtil.getString("am.webclient.historydatareport.stdDevn.nfpercentile.text"),tableHeaderFont), tableHeaderBGColor, tableHeaderBGColor, 0.4f,1);
					graphTable.addCell(dataLabelCell4);
					
					// One row per attribute in attributeDetails, in that map's iteration order.
					// The spans 2+1+1+1+1 fill the 6 columns, matching the header row above.
					for(Iterator attributesIt = attributeDetails.keySet().iterator();attributesIt.hasNext();){
						String attKey = (String) attributesIt.next();
						String displayName = (String) attributeDetails.get(attKey);
						Map minMaxMap = (HashMap) minMaxAvgData.get(attKey);
						String min = "-";
						String max = "-";
						String avg = "-";
						String _95thpercentile = "-";
						// min and max must be Long. An Integer value, a missing entry or a null
						// minMaxMap all land in the catch and leave "-".
						try{
							min = String.valueOf(((Long)minMaxMap.get("min")).longValue());
						}catch(Exception e){
							// missing or non-numeric value: keep "-"
						}
						try{
							max = String.valueOf(((Long)minMaxMap.get("max")).longValue());
						}catch(Exception e){
							// missing or non-numeric value: keep "-"
						}
						// avg and nfpercentile share one try, so when avg is missing or not a
						// Double the percentile also stays "-" even if present. avg is printed
						// unrounded by String.valueOf(double): 12.5 stays "12.5" and 3 becomes
						// "3.0".
						try{
							avg = String.valueOf(((Double)minMaxMap.get("avg")).doubleValue());
							_95thpercentile = (String)minMaxMap.get("nfpercentile");
						}catch(Exception e){
							// missing or non-numeric value: keep "-"
						}
						Cell datavalueCell = getCell(new Phrase(FormatUtil.getString(displayName), tableElementFontBlack), Color.white, tableHeaderBGColor, 0.4f,2);
						graphTable.addCell(datavalueCell);
						Cell datavalueCell1 = getCell(new Phrase(min, tableElementFontBlack), Color.white, tableHeaderBGColor, 0.4f,1);
						graphTable.addCell(datavalueCell1);
						Cell datavalueCell2 = getCell(new Phrase(max, tableElementFontBlack), Color.white, tableHeaderBGColor, 0.4f,1);
						graphTable.addCell(datavalueCell2);
						Cell datavalueCell3 = getCell(new Phrase(avg, tableElementFontBlack), Color.white, tableHeaderBGColor, 0.4f,1);
						graphTable.addCell(datavalueCell3);
						Cell datavalueCell4 = getCell(new Phrase(_95thpercentile, tableElementFontBlack), Color.white, tableHeaderBGColor, 0.4f,1);
						graphTable.addCell(datavalueCell4);
					}
										
					
				}
				else{
					String errMsg = FormatUtil.getString("am.poll.data.schedule.report.nodata.text");
					Cell noDatacel = getCell(new Phrase(errMsg,noDataFont), Color.white,tableElementOutlineColor, 0.4f,5);
					noDatacel.setHorizontalAlignment(Cell.ALIGN_CENTER);
					noDatacel.setBorder(Rectangle.TOP);
                    graphTable.addCell(noDatacel);
				}
				pdfDoc.add(graphTable);
				// Each monitor table is followed by a page break, including the last one.
				pdfDoc.newPage();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	
	}
	
	/**
	 * Renders the JSON string in "data" as one table with a column per selected column. On any
	 * exception the trace is printed and the table is not added.
	 */
	private void getInventoryReport(Document pdfDoc, Map map){
		try{
			String data = (String) map.get("data");
			// Gson turns the JSON object keys of secondaryData into Long, so containsKey with the
			// autoboxed resource id can match them.
			InventoryReportDataDTO inventoryReportDataDTO = new Gson().fromJson(data, InventoryReportDataDTO.class);
			HashMap<Long,List<InventoryKeyValueDTO>> secondaryDataMap = inventoryReportDataDTO.getSecondaryData();
			List<InventoryReportMonitorsDTO> inventoryData = inventoryReportDataDTO.getData();
			List<String> columns =  inventoryReportDataDTO.getColumns();
			List<InventoryReportColumnEnum> columnNeeded = ConfigurationDataFetcher.getSelectedColumns(columns);
			
			// The column count comes from the selected columns. The header row, each monitor row
			// and each secondary row all fill exactly that many.
			Table inventoryTable = getTable(columnNeeded.size(),100,0.0f,4.0f,0.8f,tableHeaderBGColor);
			if(!inventoryData.isEmpty()){
				for (InventoryReportColumnEnum column : columnNeeded) {
					Cell labelCell = getCell(new Phrase(column.displayName, tableHeaderFont), tableHeaderBGColor, tableHeaderBGColor, 0.4f,1);
					inventoryTable.addCell(labelCell);
				}
				for (InventoryReportMonitorsDTO individualMonitorDTO : inventoryData) {
					long resourceID = individualMonitorDTO.getResourceid();
					for (InventoryReportColumnEnum currentColumn : columnNeeded){
						Cell datavalueCell1 = getCell(new Phrase(ConfigurationDataFetcher.getCurrentColumnValue(individualMonitorDTO,currentColumn),
								tableElementFontBlack), Color.white, tableHeaderBGColor, 0.4f,1);
						inventoryTable.addCell(datavalueCell1);
					}
					// Each key/value pair becomes a full-width row: the key spans 1 column and the
					// value spans the remaining size-1.
					if (secondaryDataMap.containsKey(resourceID)) {
						List<InventoryKeyValueDTO> secondaryList = secondaryDataMap.get(resourceID);
						for (InventoryKeyValueDTO secondaryData : secondaryList) {
							Cell secondarylabelCell = getCell(new Phrase(secondaryData.getKey(), subTableFont), subHeaderColor, tableElementOutlineColor, 0.4f,1);
							inventoryTable.addCell(secondarylabelCell);
							Cell datavalueCell1 = getCell(new Phrase(secondaryData.getValue(),subTableFont), Color.white, tableHeaderBGColor, 0.4f,columnNeeded.size()-1);
							inventoryTable.addCell(datavalueCell1);
						}
				}
				
			}
			}
			else{
				String errMsg = FormatUtil.getString("am.webclient.nodata.text");
				Cell noDatacel = getCell(new Phrase(errMsg,noDataFont), Color.white,tableElementOutlineColor, 0.4f,5);
				noDatacel.setHorizontalAlignment(Cell.ALIGN_CENTER);
				noDatacel.setBorder(Rectangle.TOP);
				inventoryTable.addCell(noDatacel);
			}
		pdfDoc.add(inventoryTable);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
