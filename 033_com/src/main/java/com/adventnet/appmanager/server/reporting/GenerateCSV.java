/*
 * Builds a CSV report as text from nested maps and lists supplied by the caller, then streams it
 * to an HTTP response. generateCSVReport chooses between a high-availability snapshot (per-group
 * availability, health and root-cause text) and an availability report (uptime, downtime, MTTR and
 * MTBF per entity), or a localized invalid-report message. Each builder method appends to the same
 * StringBuilder and returns it, so sections come out in call order. Localized labels come from
 * FormatUtil, and the text is encoded with the charset from Constants both for the bytes written
 * and for the content-type header.
 */
package com.adventnet.appmanager.server.reporting;

import com.adventnet.appmanager.fault.AMActionExecuter;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ReportUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

public class GenerateCSV {

	/**
	 * Static and not final, so these delimiters are shared by every instance and every report
	 * generated in the process.
	 */
	static String NEW_LINE_DELIMITER ="\n" ;
	static String CELL_DELIMITER=",";
	
	/**
	 * Values of the reportType argument to generateCSVReport; any other value writes only the
	 * invalid-report message.
	 */
	public static final int HASNAPSHOT_REPORT=1;
	public static final int HAAVAILABILITY_REPORT=2;
	

	/**
	 * Builds the whole report in memory before writing anything, so the response carries only
	 * complete text unless an exception is thrown while building it.
	 */
	public void generateCSVReport(int reportType, Map map,
			HttpServletResponse response) {
		
		ServletOutputStream outputStream = null;
		BufferedInputStream buffInputStream = null;
		BufferedOutputStream bufferedOutputStream = null;

		try {

			StringBuilder sb = new StringBuilder();

			if (reportType == HASNAPSHOT_REPORT) {
				sb = generateHASnapShotReport(map, sb);
			} else if (reportType == HAAVAILABILITY_REPORT) {
				sb = generateHAAvailabilityReport(map, sb);
			} else {
				AMLog.debug("Reports : CSV : improper ReportType passed :"+ reportType);
				sb.append(FormatUtil.getString("am.webclient.invalid.report.text"));
			}

			// Setting the response Header .
			response.setContentType("text/csv;charset=" + Constants.getCharSet());
			
			
			
			// An IOException here is only printed, leaving outputStream null for the steps that
			// follow.
			try {
				outputStream = response.getOutputStream();
				
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}

			
			// The bytes use the same charset named in the content-type header, so the client
			// decodes them the way they were encoded.
			buffInputStream = new BufferedInputStream(new ByteArrayInputStream(
					sb.toString().getBytes(Constants.getCharSet())));
			bufferedOutputStream = new BufferedOutputStream(outputStream);

			int i;
			byte[] buff = new byte[2048];
			// Copies in chunks of up to 2048 bytes, flushing after each one; a 5000-byte report
			// goes out as 2048, 2048 and 904 bytes.
			while ((-1 != (i = buffInputStream.read(buff, 0, buff.length)))) {
				bufferedOutputStream.write(buff, 0, i);
				bufferedOutputStream.flush();
			}

			outputStream.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closes the servlet stream first and then the wrappers; a failure in any close is
			// printed and skips the closes after it.
			try {
				if (outputStream != null) {
					outputStream.close();
				}

				if (buffInputStream != null)
					buffInputStream.close();

				if (bufferedOutputStream != null)
					bufferedOutputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * StringUtils.repeat returns an empty string for zero or a negative count, so getNewLines(0)
	 * adds nothing.
	 */
	private static String getNewLines(int numOfLines) {

		return StringUtils.repeat(NEW_LINE_DELIMITER, numOfLines);
	}

	/**
	 * Expects map.get("data") to map each resource id to a map of sub-maps, and each groupMap to
	 * hold an entry under that same id.
	 */
	private StringBuilder generateHASnapShotReport(Map map, StringBuilder csv) {
		StringBuilder csvData = csv;
		HashMap data = (HashMap) map.get("data");
		csvData.append(getNewLines(5));
		csvData.append(FormatUtil.getString("am.webclient.managermail.schedulemail.reportgenerated.text"))
				.append("  : ").append(new SimpleDateFormat("dd MMM yyyy hh:mm a").format(new Date())).append(getNewLines(2));
		if (data != null && !data.isEmpty()) {
			for (Object datakey : data.keySet()) {
				String resid = (String) datakey;
				HashMap datamap = (HashMap) data.get(resid);
				HashMap groupMap = (HashMap) datamap.get("groupMap");
				HashMap processMap = (HashMap) datamap.get("processMap");
				HashMap serviceMap = (HashMap) datamap.get("serviceMap");
				HashMap dataBaseMap = (HashMap) datamap.get("dataBaseMap");
				HashMap monitorsMap = (HashMap) datamap.get("monitorsMap");

				// A resource with an empty or missing groupMap is skipped entirely, including its
				// monitor, process, service and database sections.
				if (groupMap != null && !groupMap.isEmpty()) {
					HashMap groupdata = (HashMap) groupMap.get(resid);
					csvData.append(
							FormatUtil.getString("webclient.map.mapsymboldetails.groupname"))
							.append(CELL_DELIMITER)
							.append(FormatUtil.getString("am.webclient.hometab.monitorssnapshot.columnheader.availability"))
							.append(CELL_DELIMITER)
							.append(FormatUtil.getString("am.webclient.hometab.monitorssnapshot.key.health"))
							.append(CELL_DELIMITER)
							.append(FormatUtil.getString("am.webclient.recent5alerts.columnheader.message"))
							.append(NEW_LINE_DELIMITER);

					String name = (String) groupdata.get("displayName");
					String avail = (String) groupdata.get("availabilityStatus");
					String health = (String) groupdata.get("healthStatus");
					String rcatext = (String) groupdata.get("rcaText");

					// The root-cause text is stripped of line-break and list markup and parsed
					// before escaping, so it fits in one CSV cell.
					rcatext = FormatUtil.removeBr(rcatext);
					rcatext = FormatUtil.removeListTags(rcatext);
					rcatext = AMActionExecuter.parseRootCauseMsg(rcatext);
					
					//data
					csvData.append(StringEscapeUtils.escapeCsv(name))
							.append(CELL_DELIMITER).append(avail)
							.append(CELL_DELIMITER).append(health)
							.append(CELL_DELIMITER).append(StringEscapeUtils.escapeCsv(rcatext))
							.append(getNewLines(2));
					
					
					//Monitor Details
					csvData.append(NEW_LINE_DELIMITER);					
					// Flags are health, availability, level-two: monitors get name, availability,
					// health and message columns, while processes also get a parent-monitor
					// column.
					csvData = getHaDetailsLvl2MO(csvData, monitorsMap, FormatUtil.getString("am.webclient.monitorstab.text"), true, true,false);
					
					//Process Details
					csvData.append(NEW_LINE_DELIMITER);
					csvData = getHaDetailsLvl2MO(csvData, processMap, FormatUtil.getString("am.webclient.OracleEBS.dms.host.name"), true, true,true);
					
				
					//Service Details
					csvData = getHaDetailsLvl2MO(csvData, serviceMap, FormatUtil.getString("am.webclient.exchange.table.attr.servicename"), false, true,true);
				
					
				//	Database Details 
					csvData=getDataBaseDetails(csvData, dataBaseMap);
				}
			}
		} else {
			csvData.append(FormatUtil.getString("am.poll.data.schedule.report.nodata.text"));
		}

		return csvData;
	}

	/**
	 * Each database type entry supplies its own display name and rows; isAvailPresent defaults to
	 * true when the key is absent, so the availability column is then kept.
	 */
	private StringBuilder getDataBaseDetails(StringBuilder csvData, HashMap data) {
		
		StringBuilder csv=csvData;
		if (data != null && !data.isEmpty()) {

			for (Object induvidualDBType : data.keySet()) {
				HashMap induvidualTypeMap = (HashMap) data
						.get((String) induvidualDBType);
				if (induvidualTypeMap != null && !induvidualTypeMap.isEmpty()) {

					boolean isAvailPresent  = induvidualTypeMap.containsKey("isAvailPresent") ? (boolean) (induvidualTypeMap.get("isAvailPresent")) : true;

					// Appends to the caller's builder, the same object held in csv, so every
					// type's section accumulates in one place.
					csv = getHaDetailsLvl2MO(csvData, (HashMap) induvidualTypeMap.get("data"),
								(String) induvidualTypeMap.get("displayName"),true,isAvailPresent , true);
				}
			}

		}
		return csv;
	}

	/**
	 * Writes a header row, then one row per entry of data, then a blank line; an empty or null map
	 * writes nothing at all. The column order in the header matches the order of cells in each
	 * row.
	 */
	private StringBuilder getHaDetailsLvl2MO(StringBuilder csv, HashMap data,
			String moName,boolean includehealth,boolean includeAvail,boolean levl2) {

		StringBuilder retCSV = csv;
		if (data != null && !data.isEmpty()) {

			retCSV.append(moName).append(CELL_DELIMITER);

			if (levl2) {
				retCSV.append(FormatUtil.getString("am.webclient.admin.performancepoll.optimizeDC.select.monitor")).append(CELL_DELIMITER);
			}

			if (includeAvail) {
				retCSV.append(FormatUtil.getString("am.webclient.hometab.monitorssnapshot.columnheader.availability")).append(CELL_DELIMITER);
			}
			
			if (includehealth) {
				retCSV.append(FormatUtil.getString("am.webclient.hometab.monitorssnapshot.key.health")).append(CELL_DELIMITER);
			}

			retCSV.append(FormatUtil.getString("am.webclient.recent5alerts.columnheader.message")).append(NEW_LINE_DELIMITER);

			for (Object processResid : data.keySet()) {
				// Keys are converted with String.valueOf before lookup, so this relies on the
				// map's keys being Strings.
				HashMap moData = (HashMap) data.get(String.valueOf(processResid));

				// A null displayName makes escapeCsv return null, which StringBuilder appends as
				// the text "null".
				retCSV.append(StringEscapeUtils.escapeCsv((String) moData.get("displayName"))).append(CELL_DELIMITER);

				if (levl2) {				
					retCSV.append(StringEscapeUtils.escapeCsv((String) moData.get("parentMonitorName"))).append(CELL_DELIMITER);
				}

				if (includeAvail) {
					retCSV.append(moData.get("availabilityStatus")).append(CELL_DELIMITER);
				}
				if (includehealth) {
					retCSV.append(moData.get("healthStatus")).append(CELL_DELIMITER);
				}

				String tempRCA = (String) moData.get("rcaText");
				tempRCA = FormatUtil.removeBr(tempRCA);
				tempRCA = FormatUtil.removeListTags(tempRCA);
				tempRCA = AMActionExecuter.parseRootCauseMsg(tempRCA);

				retCSV.append(StringEscapeUtils.escapeCsv(tempRCA)).append(NEW_LINE_DELIMITER);

			}
			retCSV.append(NEW_LINE_DELIMITER);
		}
		return retCSV;
	}

	/**
	 * Expects entireMap.get("availMap") to map each group id to a map holding overAllAvailability
	 * Properties and optional data lists; any exception stops the report and returns the text
	 * built up to that point.
	 */
	private StringBuilder generateHAAvailabilityReport(Map entireMap ,StringBuilder csvData) {
		StringBuilder retCsvData = csvData;
		
		DBUtil db = new DBUtil();
		String MGVAL ="";
		try {
		SimpleDateFormat defDateFmt = new SimpleDateFormat("dd MMM yyyy hh:mm a");
		 // The global setting decides whether unmanaged and scheduled-maintenance percentages are
		 // added to a group's summary line.
		 MGVAL = db.getGlobalConfigValueForMGAvailability();
		Map<String, HashMap<String,Object>> availMap = (Map) entireMap.get("availMap") ;
		
		csvData.append(FormatUtil.getString("am.webclient.managermail.schedulemail.reportgenerated.text")).append(" : ").append(defDateFmt.format(new Date()));  //HEADER TIME STAMP
		
		 csvData.append(getNewLines(3));
		  
		for(String resid : availMap.keySet()  ){
		Map map = (Map) availMap.get(resid);
		Properties availP = (Properties)map.get("overAllAvailability");
		String mgName=availP.getProperty("Name");
		
		// The display name is appended in brackets only when present and non-empty; Name "Web"
		// with MASDisplayName "EU" becomes "Web (EU)".
		if(map.get("MASDisplayName") != null && ! "".equals(map.get("MASDisplayName"))){
			mgName += " ("+map.get("MASDisplayName")+")";
		}

		String overallAvail = availP.getProperty("ServicesUpPercent") ;
		
		String overallUnAvail = availP.getProperty("ServicesDownPercent") ;
		
		StringBuilder unManagedAndSchedulAmaintanceTime = new StringBuilder();
		// Only when the setting is "true", ignoring case, are extra cells considered, and each is
		// added only when its Constants flag is the exact string "false".
		if("true".equalsIgnoreCase(MGVAL)){
		overallAvail = availP.getProperty("ServicesUpPercent") ;
		overallUnAvail = availP.getProperty("ServicesDownPercent") ;
		
		if("false".equals(Constants.addUnmanageToAvailablity)){
		unManagedAndSchedulAmaintanceTime.append(CELL_DELIMITER)
				.append( FormatUtil.getString("am.reporttab.availablityreport.unmanaged.text")  
					   + " : " + availP.getProperty("ServicesUnMgPercent") + "%");
		}
		if("false".equals(Constants.addMaintenanceToAvailablity)){
		unManagedAndSchedulAmaintanceTime.append(CELL_DELIMITER)
				.append( FormatUtil.getString("am.reporttab.availablityreport.scheduled.text")
					   + " : " + availP.getProperty("ServicesSchPercent") + "%");
		}
		}
		
		List monitorDataList = (List) map.get("data");
		List processDataList = (List) map.get("processData");
		List serviceDataList = (List) map.get("serviceData");
		List dataBaseDataList = (List) map.get("dataBaseData");
		
		
		retCsvData.append(FormatUtil.getString("am.reporttab.availablityreport.heading.text",new String[]{mgName}))
		.append(NEW_LINE_DELIMITER);
		// The summary line carries uptime and downtime percentages as labelled cells, followed by
		// any unmanaged or scheduled cells built above.
		retCsvData.append((FormatUtil.getString("am.webclient.historydata.uptime.text")) + " : " + overallAvail +"%")
				.append(CELL_DELIMITER)
				.append(FormatUtil.getString("am.reporttab.availablityreport.downtime.text") + " : " + overallUnAvail + "%")
				.append(unManagedAndSchedulAmaintanceTime)
				.append(NEW_LINE_DELIMITER);

		// Monitors are written without the source column; processes, services and databases
		// include it to name the owning monitor.
		retCsvData = getMODatalvl2HAAvailability(retCsvData, monitorDataList,FormatUtil.getString("webclient.fault.details.properties.source"), false);
		
		retCsvData = getMODatalvl2HAAvailability(retCsvData, processDataList,FormatUtil.getString("am.webclient.hostresourceconfig.processname"), true);
		
		retCsvData = getMODatalvl2HAAvailability(retCsvData, serviceDataList,FormatUtil.getString("am.webclient.exchange.table.attr.servicename"), true);

		retCsvData = getMODatalvl2HAAvailability(retCsvData, dataBaseDataList,FormatUtil.getString("am.webclient.common.databasename"), true);
		
		retCsvData.append(getNewLines(2));

		}
		
		
		// The period footer is added only when both startTime and endTime are present, formatted
		// like the timestamp at the top.
		if (entireMap.containsKey("startTime") && entireMap.containsKey("endTime")) {
			
			retCsvData.append(FormatUtil.getString("am.reporttab.footer.message.text"))
					.append(" ").append(defDateFmt.format((Date) entireMap.get("startTime"))).append(" to ")
					.append(defDateFmt.format((Date) entireMap.get("endTime")));

		}
		
	} catch (Exception e) {
		e.printStackTrace();
	}

	return retCsvData;
}

	/**
	 * A null or empty list writes nothing; otherwise each Properties row gives five cells, or six
	 * with the source column when isLvl2 is set. An exception partway through is printed and the
	 * rows written so far are kept.
	 */
	private StringBuilder getMODatalvl2HAAvailability(StringBuilder csv, List data,
			String moName ,boolean isLvl2) {
		StringBuilder retCsv = csv;
		try {
		if (data != null && data.size() > 0) {
			retCsv.append(moName).append(CELL_DELIMITER);
			
			if(isLvl2){
				retCsv.append(FormatUtil.getString("webclient.fault.details.properties.source")).append(CELL_DELIMITER);
			}
			
			retCsv.append(FormatUtil.getString("am.webclient.historydata.totaldown.text"))
					.append(CELL_DELIMITER).append(FormatUtil.getString("am.webclient.reports.total.uptime.text"))
					.append(CELL_DELIMITER).append(FormatUtil.getString("am.webclient.historydata.capmttr.text"))
					.append(CELL_DELIMITER).append(FormatUtil.getString("am.webclient.historydata.capmtbf.text"))
					.append(CELL_DELIMITER).append(FormatUtil.getString("am.webclient.historydata.uptime.text")).append(" %")
					.append(NEW_LINE_DELIMITER);

			for (int i = 0; i < data.size(); i++) {
				Properties row = (Properties) data.get(i);

				// Only Name and monitorName are CSV-escaped. The other values are written as stored.
				retCsv.append(StringEscapeUtils.escapeCsv(row.getProperty("Name"))).append(CELL_DELIMITER);
				
				if(isLvl2){
					retCsv.append(StringEscapeUtils.escapeCsv(row.getProperty("monitorName"))).append(CELL_DELIMITER);
				}
				
				retCsv.append(row.getProperty("totaldowntime")).append(CELL_DELIMITER)
						.append(row.getProperty("uptime")).append(CELL_DELIMITER)
						.append(row.getProperty("mttr")).append(CELL_DELIMITER)
						.append(row.getProperty("mtbf")).append(CELL_DELIMITER)
						.append(row.getProperty("available")).append(NEW_LINE_DELIMITER);

			}
			// The trailing blank line separates this table from the next section of the report.
			retCsv.append(NEW_LINE_DELIMITER);
		}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return retCsv;
	}

	
	
	
}
