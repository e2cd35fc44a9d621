package com.adventnet.appmanager.server.reporting;
import com.adventnet.appmanager.util.FormatUtil;
import com.lowagie.text.Cell;
import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.Phrase;
import com.lowagie.text.Table;

import java.awt.Color;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Adds report sections to an iText Document. The public style fields start null and are read each
 * time a section is drawn.
 */
public class GeneratePDF {

	public Font titleFont = null;
	public Font tableHeaderFont = null,  tableSubHeaderFont = null;
	public Color tableOutlineColor  = null, tableElementOutlineColor = null;
	public Color tableHeaderBGColor  = null,  subgroupcolor = null;
	public Font tableElementFontBlack = null, noDataFont = null;
	public Font tableHeaderFont11 = null;

	/**
	 * Builds the database users report. The map must hold dbUsersData, and either data list may be
	 * null or empty.
	 */
	private void getDBUsersReport(Document pdfDoc,Map map) {
		Hashtable outerDataMap = (Hashtable) map.get("dbUsersData");
		ArrayList oracleDataList = (ArrayList)outerDataMap.get("oracleData");
		ArrayList mssqlDataList = (ArrayList)outerDataMap.get("mssqlData");
		String reportGroup =(String) map.get("reportGroup");
		Map oracleColumns = (LinkedHashMap)map.get("oracleColumns");
		Map mssqlColumns = (LinkedHashMap)map.get("mssqlColumns");
		Map missedMonitors = new HashMap();
		// When the key is absent, missedMonitors stays an empty map, so later isEmpty checks need
		// no null test.
		if(outerDataMap.containsKey("missedMonitorDetails")){
			missedMonitors = (HashMap)outerDataMap.get("missedMonitorDetails");
		}

		// 24-hour day-month-year format in the JVM's default time zone, used for the run-date row.
		SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MM-yyyy HH:mm");
		try{
			// A single-column spacer with one empty white cell and no border, used only for
			// vertical spacing.
			Table spaceTable = getTable(1, 100, 0.0f, 5.0f, 0.0f,Color.white);
			spaceTable.addCell(getCell(new Phrase("", titleFont),Color.white, Color.white, 0.0f, 1));

			Table indexTable = getTable(2, 70, 0.0f, 4.0f, 0.8f,tableHeaderBGColor);
			indexTable.setAlignment(Table.ALIGN_LEFT);
			Cell indexLabelCell1 = getCell(new Phrase(FormatUtil.getString("am.webclient.schedulereport.showschedule.reporttype.text"), tableHeaderFont),tableHeaderBGColor, Color.white, 0.4f, 1);
			indexLabelCell1.setVerticalAlignment(Cell.ALIGN_CENTER);
			indexTable.addCell(indexLabelCell1);
			Cell indexValueCell1 = getCell(new Phrase(FormatUtil.getString("am.dbusers.report.heading.text"), tableSubHeaderFont),Color.white, tableHeaderBGColor, 0.4f, 1);
			indexTable.addCell(indexValueCell1);
			Cell indexLabelCell2 = getCell(new Phrase(FormatUtil.getString("am.dbusers.report.for.text"), tableHeaderFont),tableHeaderBGColor, Color.white, 0.4f, 1);
			indexLabelCell2.setVerticalAlignment(Cell.ALIGN_CENTER);
			indexTable.addCell(indexLabelCell2);
			Cell indexValueCell2 = getCell(new Phrase((String) map.get("reportGroup"), tableSubHeaderFont),Color.white, tableHeaderBGColor, 0.4f, 1);
			indexTable.addCell(indexValueCell2);
			// This row is drawn only when both the label and the value keys are present.
			if(map.containsKey("reportGroupLabel") && map.containsKey("reportGroupValue")){
				Cell indexLabelCell3 = getCell(new Phrase((String) map.get("reportGroupLabel"), tableHeaderFont),tableHeaderBGColor, Color.white, 0.4f, 1);
				indexLabelCell3.setVerticalAlignment(Cell.ALIGN_CENTER);
				indexTable.addCell(indexLabelCell3);
				Cell indexValueCell3 = getCell(new Phrase((String) map.get("reportGroupValue"), tableSubHeaderFont),Color.white, tableHeaderBGColor, 0.4f, 1);
				indexTable.addCell(indexValueCell3);
			}
			Cell indexLabelCell4 = getCell(new Phrase(FormatUtil.getString("am.webclient.reports.excel.trendreport.rundate.text"), tableHeaderFont),tableHeaderBGColor, Color.white, 0.4f, 1);
			indexLabelCell4.setVerticalAlignment(Cell.ALIGN_CENTER);
			indexTable.addCell(indexLabelCell4);
			Cell indexValueCell4 = getCell(new Phrase(sdf1.format(new Date()), tableSubHeaderFont),Color.white, tableHeaderBGColor, 0.4f, 1);
			indexTable.addCell(indexValueCell4);
			pdfDoc.add(indexTable);

			// The same spacer table is added twice to give a double gap; one instance is reused
			// for every gap.
			pdfDoc.add(spaceTable);
			pdfDoc.add(spaceTable);

			// When both lists are null or empty, the report shows one no-data row, optionally the
			// unreachable-server table and its note, and then returns. No monitor sections follow.
			if((oracleDataList == null || oracleDataList.size() <1) && (mssqlDataList == null || mssqlDataList.size() <1)){
				Table columnDataTable = getTable(4, 95, 2.0f, 2.0f, 1.0f,tableOutlineColor);
				String errMsg = FormatUtil.getString("am.webclient.oracleas.nodataavailable.text");
				Cell noDatacel = getCell (new Phrase(errMsg,noDataFont), Color.white, tableElementOutlineColor,0.5f, 4);
				noDatacel.setHorizontalAlignment(Cell.ALIGN_CENTER);
				noDatacel.setBorder(Cell.TOP);
				columnDataTable.addCell(noDatacel);
				pdfDoc.add(columnDataTable);
				// This early-exit branch also accepts a null map here, in case the entry under
				// missedMonitorDetails is null.
				if(missedMonitors != null && !missedMonitors.isEmpty()){
					pdfDoc.add(spaceTable);
					addMissedMonitorsTable(pdfDoc,missedMonitors);
					pdfDoc.add(spaceTable);
					Table noteTable = getTable(4, 100, 2.0f, 2.0f, 1.0f,tableOutlineColor);
					String notemsg = FormatUtil.getString("am.dbusers.report.unreachable.mas.note.text");
					Cell noteCell = getCell (new Phrase(notemsg,noDataFont), Color.white, tableElementOutlineColor,0.5f, 4);
					noteCell.setHorizontalAlignment(Cell.ALIGN_CENTER);
					noteCell.setBorder(Cell.TOP);
					noteTable.addCell(noteCell);
					pdfDoc.add(noteTable);
				}
				return;
			}



			// The null check sits in the loop condition, so a null list skips the loop without
			// throwing.
			for(int i=0;oracleDataList != null && i<oracleDataList.size();i++){
				Hashtable monitorData = (Hashtable)oracleDataList.get(i);
				String displayName = (String)monitorData.get("displayname");
				ArrayList usersDataList = (ArrayList)monitorData.get("usersData");
				// The usersData list must be present. An empty one shows only the no-data row,
				// with no monitor label and no page break.
				if(usersDataList.size() < 1){
					Table columnDataTable = getTable(4, 95, 2.0f, 2.0f, 1.0f,tableOutlineColor);
					String errMsg = FormatUtil.getString("am.webclient.oracleas.nodataavailable.text");
					Cell noDatacel = getCell (new Phrase(errMsg,noDataFont), Color.white, tableElementOutlineColor,0.5f, 4);
					noDatacel.setHorizontalAlignment(Cell.ALIGN_CENTER);
					noDatacel.setBorder(Cell.TOP);
					columnDataTable.addCell(noDatacel);
					pdfDoc.add(columnDataTable);
					continue;
				}
				pdfDoc.add(getLabelTable(displayName, "ORACLE"));
				pdfDoc.add(spaceTable);
				pdfDoc.add(getTableForKeys(oracleColumns,usersDataList ));
				// Each monitor with data ends with a page break, so the next monitor starts on a
				// fresh page.
				pdfDoc.newPage();
			}

			for(int i=0;mssqlDataList != null && i<mssqlDataList.size();i++){
				Hashtable monitorData = (Hashtable)mssqlDataList.get(i);
				String displayName = (String)monitorData.get("displayname");
				ArrayList usersDataList = (ArrayList)monitorData.get("usersData");
				if(usersDataList.size() < 1){
					Table columnDataTable = getTable(4, 95, 2.0f, 2.0f, 1.0f,tableOutlineColor);
					String errMsg = FormatUtil.getString("am.webclient.oracleas.nodataavailable.text");
					Cell noDatacel = getCell (new Phrase(errMsg,noDataFont), Color.white, tableElementOutlineColor,0.5f, 4);
					noDatacel.setHorizontalAlignment(Cell.ALIGN_CENTER);
					noDatacel.setBorder(Cell.TOP);
					columnDataTable.addCell(noDatacel);
					pdfDoc.add(columnDataTable);
					continue;
				}
				pdfDoc.add(getLabelTable(displayName, "MSSQL"));
				pdfDoc.add(spaceTable);
				pdfDoc.add(getTableForKeys(mssqlColumns,usersDataList ));
				pdfDoc.newPage();
			}

			// The unreachable-server table and its note come after all monitor pages.
			if(!missedMonitors.isEmpty()){
				pdfDoc.add(spaceTable);
				addMissedMonitorsTable(pdfDoc,missedMonitors);
				pdfDoc.add(spaceTable);
				Table noteTable = getTable(4, 100, 2.0f, 2.0f, 1.0f,tableOutlineColor);
				String errMsg = FormatUtil.getString("am.dbusers.report.unreachable.mas.note.text");
				Cell noteCell = getCell (new Phrase(errMsg,noDataFont), Color.white, tableElementOutlineColor,0.5f, 4);
				noteCell.setHorizontalAlignment(Cell.ALIGN_CENTER);
				noteCell.setBorder(Cell.TOP);
				noteTable.addCell(noteCell);
				pdfDoc.add(noteTable);
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Prints all describe-instance lines in one cell under a single header. An empty vector gives
	 * an empty cell.
	 */
	private void getOSDescribeReport(Document pdfDoc,Map map){
		Vector<String> describeInstance = (Vector) map.get("describeInstance");
		try{
			Table columnHeadersTable = getTable(1, 98, 0.0f, 2.0f, 1.0f,tableOutlineColor);
			columnHeadersTable.setDefaultVerticalAlignment(Table.ALIGN_MIDDLE);
			columnHeadersTable.addCell(getCell(new Phrase("Describe Instance"), tableHeaderBGColor, Color.white, 0.0f, 1));

			pdfDoc.add(columnHeadersTable);
			Table columnDataTable = getTable(1, 98, 0.0f, 2.0f, 1.0f,tableOutlineColor);

			Iterator<String> itr = describeInstance.iterator();
			StringBuilder str = new StringBuilder();
			// Each line, including the last, is followed by a newline.
			while(itr.hasNext()){
				str.append(itr.next()).append("\n");
			}
			columnDataTable.addCell(getCell(new Phrase(str.toString(), tableSubHeaderFont),Color.white, tableElementOutlineColor, 0.5f, 1));
			pdfDoc.add(columnDataTable);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	private void addMissedMonitorsTable(Document pdfDoc,Map missedMonitors){
		try{
			// Three columns: the server name takes one and the monitor name spans two.
			Table labelTable = getTable(3, 100, 0.0f, 2, 0.5f, tableHeaderBGColor);
			Cell masLabelCell = getCell(new Phrase(FormatUtil.getString("am.dbusers.report.unreachable.mas.heading.text"), tableHeaderFont11), tableHeaderBGColor, Color.white, 0.5f, 1);
			masLabelCell.setVerticalAlignment(Cell.ALIGN_CENTER);
			masLabelCell.setHorizontalAlignment(Cell.ALIGN_CENTER);
			labelTable.addCell(masLabelCell);
			Cell monitorLabelCell = getCell(new Phrase(FormatUtil.getString("am.dbusers.report.monitors.under.text"), tableHeaderFont11), tableHeaderBGColor, Color.white, 0.5f, 2);
			monitorLabelCell.setVerticalAlignment(Cell.ALIGN_CENTER);
			monitorLabelCell.setHorizontalAlignment(Cell.ALIGN_CENTER);
			labelTable.addCell(monitorLabelCell);
			pdfDoc.add(labelTable);
			// Rows follow the map's key order.
			Iterator it = missedMonitors.keySet().iterator();
			Table dataTable = getTable(3, 100, 0.0f, 2, 0.5f, tableHeaderBGColor);
			while(it.hasNext()){
				String serverName = (String)it.next();
				Map indiMonitorDetails = (HashMap)missedMonitors.get(serverName);
				List monitorsList = (ArrayList)indiMonitorDetails.get("monitors");
				String masDisplayName = (String)indiMonitorDetails.get("displayname");
				// A server whose monitor list is empty adds no rows at all, not even its name.
				if(monitorsList.size() > 0){
					Cell masDisplayNameCell = getCell(new Phrase(masDisplayName, tableSubHeaderFont),subgroupcolor, tableHeaderBGColor, 0.5f, 1);
					masDisplayNameCell.setVerticalAlignment(Cell.ALIGN_CENTER);
					dataTable.addCell(masDisplayNameCell);
					Cell monitorDisplayNameCell = getCell(new Phrase((String)monitorsList.get(0), tableSubHeaderFont),Color.white, tableHeaderBGColor, 0.5f, 2);
					monitorDisplayNameCell.setVerticalAlignment(Cell.ALIGN_CENTER);
					dataTable.addCell(monitorDisplayNameCell);
				}
				// Every monitor after the first gets a blank first column, so a server's name
				// appears once above its monitor list. For monitors [a, b, c] this gives three
				// rows: name|a, blank|b, blank|c.
				for(int i=1;i<monitorsList.size();i++){
					Cell masDisplayNameCell = getCell(new Phrase(" ", tableSubHeaderFont),Color.white, tableHeaderBGColor, 0.5f, 1);
					masDisplayNameCell.setVerticalAlignment(Cell.ALIGN_CENTER);
					dataTable.addCell(masDisplayNameCell);
					Cell monitorDisplayNameCell = getCell(new Phrase((String)monitorsList.get(i), tableSubHeaderFont),Color.white, tableHeaderBGColor, 0.5f, 2);
					monitorDisplayNameCell.setVerticalAlignment(Cell.ALIGN_CENTER);
					dataTable.addCell(monitorDisplayNameCell);
				}
			}
			pdfDoc.add(dataTable);
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	private Table getTableForKeys(Map columns,ArrayList dataList) throws Exception{
		// There is one table column per entry in columns. Its values are the header labels and its
		// keys are the field names in each row's Hashtable.
		Table dataTable = getTable(columns.size(), 100, 0.1f, 2, 0, tableHeaderBGColor);
		Iterator it = columns.keySet().iterator();
		while(it.hasNext()){
			String temp = (String)columns.get(it.next());
			Cell monitornameLabelCell = getCell(new Phrase(temp, tableHeaderFont), tableHeaderBGColor, Color.white, 0.5f, 1);
			monitornameLabelCell.setHorizontalAlignment(Cell.ALIGN_CENTER);
			monitornameLabelCell.setVerticalAlignment(Cell.ALIGN_MIDDLE);
			dataTable.addCell(monitornameLabelCell);
		}
		// Each row looks its values up by the same keys, in the same order, as the header loop
		// above, so every value lands under its own header.
		for(int i=0;i<dataList.size();i++){
			it = columns.keySet().iterator();
			Hashtable userData = (Hashtable)dataList.get(i);
			while(it.hasNext()){
				String temp = (String)userData.get(it.next());
				Cell cel =  getCell(new Phrase(temp, tableElementFontBlack), Color.white, tableHeaderBGColor, 0.5f, 1);
				dataTable.addCell(cel);
			}
		}
		return dataTable;
	}

	/**
	 * Builds a two-by-two table with the name and type headers on top and their values below. Both
	 * values are passed through FormatUtil.getString.
	 */
	private Table getLabelTable(String displayName,String type) throws Exception{
		Table labelTable = getTable(2, 70, 0.0f, 2, 0.5f, tableHeaderBGColor);
		labelTable.setAlignment(Table.ALIGN_LEFT);
		Cell monitornameLabelCell = getCell(new Phrase(FormatUtil.getString("am.webclient.recent5alerts.columnheader.name"), tableHeaderFont11), tableHeaderBGColor, Color.white, 0.5f, 1);
		monitornameLabelCell.setVerticalAlignment(Cell.ALIGN_CENTER);
		labelTable.addCell(monitornameLabelCell);
		Cell monitortable = getCell(new Phrase(FormatUtil.getString("Monitor Type"), tableHeaderFont11), tableHeaderBGColor, Color.white, 0.5f, 1);
		monitortable.setVerticalAlignment(Cell.ALIGN_CENTER);
		labelTable.addCell(monitortable);
		Cell monitorname = getCell(new Phrase(FormatUtil.getString(displayName), tableSubHeaderFont),Color.white, tableHeaderBGColor, 0.5f, 1);
		labelTable.addCell(monitorname);
		Cell monitortypetable = getCell(new Phrase(FormatUtil.getString(type), tableSubHeaderFont),Color.white, tableHeaderBGColor, 0.5f, 1);
		labelTable.addCell(monitortypetable);
		return labelTable;
	}

	/**
	 * Builds the job history report. Missing keys fall back to "-", "reportTitle" and a non-failed
	 * report, and the failed flag only picks which empty-jobs heading is used.
	 */
	private void getjobsHistortyReport(Document pdfDoc,Map map) {
		Map data = (HashMap)map.get("data");
		String monitorName = (data.containsKey("monitorDisplayName")) ? (String)data.get("monitorDisplayName") : "-";
		String reportTitle = (data.containsKey("reportTitle")) ? (String)data.get("reportTitle") : "reportTitle";
		boolean isFailedReport = (data.containsKey("isFailed")) ? (Boolean)data.get("isFailed") : false;
		String emptyTitle = FormatUtil.getString("am.webclient.schedulereport.jobfailed.empty.text");
		if(! isFailedReport) {
			emptyTitle = FormatUtil.getString("am.webclient.schedulereport.job.empty.text");
		}
		List<String> emptyJobs = new ArrayList<String>();
		try{
			Table spaceTable = getTable(1, 100, 0.0f, 5.0f, 0.0f,Color.white);
			spaceTable.addCell(getCell(new Phrase("", titleFont),Color.white, Color.white, 0.0f, 1));
			pdfDoc.add(spaceTable);
			// Five columns so that each label cell of span 1 plus its value cell of span 4 fills
			// exactly one row.
			Table indexTable = getTable(5, 70, 0.0f, 4.0f, 0.8f,tableHeaderBGColor);
			indexTable.setAlignment(Table.ALIGN_LEFT);
			Cell indexLabelCell1 = getCell(new Phrase(FormatUtil.getString("am.webclient.schedulereport.showschedule.reporttype.text"), tableHeaderFont),tableHeaderBGColor, Color.white, 0.4f, 1);
			indexLabelCell1.setVerticalAlignment(Cell.ALIGN_CENTER);
			indexTable.addCell(indexLabelCell1);
			Cell indexValueCell1 = getCell(new Phrase(reportTitle, tableSubHeaderFont),Color.white, tableHeaderBGColor, 0.4f, 4);
			indexTable.addCell(indexValueCell1);
			Cell indexLabelCell2 = getCell(new Phrase(FormatUtil.getString("Monitor Name"), tableHeaderFont),tableHeaderBGColor, Color.white, 0.4f, 1);
			indexLabelCell2.setVerticalAlignment(Cell.ALIGN_CENTER);
			indexTable.addCell(indexLabelCell2);
			Cell indexValueCell2 = getCell(new Phrase(monitorName, tableSubHeaderFont),Color.white, tableHeaderBGColor, 0.4f, 4);
			indexTable.addCell(indexValueCell2);
			if(map.containsKey("reportPeriod")){
				String reportPeriod = (String) map.get("reportPeriod");
				Cell indexLabelCell3 = getCell(new Phrase(FormatUtil.getString("Period"), tableHeaderFont),tableHeaderBGColor, Color.white, 0.4f, 1);
				indexLabelCell3.setVerticalAlignment(Cell.ALIGN_CENTER);
				indexTable.addCell(indexLabelCell3);
				Cell indexValueCell3 = getCell(new Phrase(reportPeriod, tableSubHeaderFont),Color.white, tableHeaderBGColor, 0.4f, 4);
				indexTable.addCell(indexValueCell3);
			}
			pdfDoc.add(indexTable);
			pdfDoc.add(spaceTable);
			// A TreeMap keyed by Long job id, so jobs are drawn in ascending id order.
			Map jobData = (TreeMap)data.get("jobData");
			Map columnsToBeIncluded =(LinkedHashMap)data.get("columnsToBeIncluded");
			List intColumns = (ArrayList)data.get("intColumns");
			if(jobData != null && !jobData.isEmpty()) {
				Iterator it = jobData.keySet().iterator();
				while(it.hasNext()) {
					// This try wraps a single job, so an exception in one job is printed and the
					// loop moves on to the next.
					try {
						long jobID = (Long)it.next();
						HashMap innerJobDetails = (HashMap)jobData.get(jobID);
						String jobName = (innerJobDetails.get("displayname") != null ) ? (String)innerJobDetails.get("displayname") : " ";
						ArrayList jobList = (ArrayList)innerJobDetails.get("data");
						// Jobs with a null or empty history list get no section of their own. They
						// are collected and listed together after all drawn jobs.
						if(jobList!= null && !jobList.isEmpty()) {
							// Seven columns: the label spans two and the job name spans five,
							// making one row.
							Table jobTitleTable = getTable(7, 100, 0.0f, 4.0f, 0.8f,tableHeaderBGColor);
							jobTitleTable.setAlignment(Table.ALIGN_LEFT);
							Cell jobTitleLabelCell1 = getCell(new Phrase(FormatUtil.getString("am.webclient.mssql.jobdetails.jobname"), tableHeaderFont),tableHeaderBGColor, Color.white, 0.4f, 2);
							jobTitleLabelCell1.setVerticalAlignment(Cell.ALIGN_CENTER);
							jobTitleTable.addCell(jobTitleLabelCell1);
							Cell jobNameCell1 = getCell(new Phrase(jobName, tableSubHeaderFont),Color.white, tableHeaderBGColor, 0.4f, 5);
							jobTitleTable.addCell(jobNameCell1);
							pdfDoc.add(jobTitleTable);

							// The data table has its own try so that the spacer rows below are
							// still added when it fails.
							try{
								pdfDoc.add(getJobHistoryDataTable(jobList));	
							} catch(Exception ex) {
								ex.printStackTrace();
							}
							pdfDoc.add(spaceTable);
							pdfDoc.add(spaceTable);
						}
						else {
							emptyJobs.add(jobName);
						}
					}catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				// The list of empty jobs is drawn only when the job map had entries; otherwise the
				// generic no-data table below is drawn instead.
				if(!emptyJobs.isEmpty()) {
					Table emptyTable = getTable(1, 70, 0.0f, 4.0f, 0.8f,tableHeaderBGColor);
					emptyTable.setAlignment(Table.ALIGN_LEFT);
					Cell emptyTitleCell = getCell(new Phrase(FormatUtil.getString(emptyTitle), tableHeaderFont),tableHeaderBGColor, Color.white, 0.4f, 1);
					emptyTitleCell.setVerticalAlignment(Cell.ALIGN_CENTER);
					emptyTitleCell.setHorizontalAlignment(Cell.ALIGN_CENTER);
					emptyTable.addCell(emptyTitleCell);
					for(String jobname : emptyJobs){
						Cell emptyValueCell1 = getCell(new Phrase(jobname, tableSubHeaderFont),Color.white, tableHeaderBGColor, 0.4f, 1);
						emptyValueCell1.setVerticalAlignment(Cell.ALIGN_CENTER);
						emptyValueCell1.setHorizontalAlignment(Cell.ALIGN_LEFT);
						emptyTable.addCell(emptyValueCell1);
					}
					pdfDoc.add(emptyTable);
				}			
			}
			else{
				Table columnDataTable = getTable(4, 95, 2.0f, 2.0f, 1.0f,tableOutlineColor);
				String errMsg = FormatUtil.getString("am.webclient.oracleas.nodataavailable.text");
				Cell noDatacel = getCell (new Phrase(errMsg,noDataFont), Color.white, tableElementOutlineColor,0.5f, 4);
				noDatacel.setHorizontalAlignment(Cell.ALIGN_CENTER);
				noDatacel.setBorder(Cell.TOP);
				columnDataTable.addCell(noDatacel);
				pdfDoc.add(columnDataTable);
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

}
