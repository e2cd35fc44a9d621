/*
 * Builds PDF reports from a map of values the caller has already computed. Each public static
 * method reads its own keys from that map and reshapes the row data into a two-dimensional array
 * behind a DefaultTableModel. It then fills a parameter map with the title, the name and the type
 * pdf, plus entries specific to the template. Next it asks JReportUtil.getReport for a
 * JasperPrint, passing a numeric template type, and streams the result as PDF through
 * JasperExportManager. The class has no fields, so calls share no state and may come in any order.
 * Any exception inside a method's try block is printed and turned into a false return, so callers
 * must check the boolean.
 */
package com.adventnet.appmanager.server.reporting;

import com.adventnet.appmanager.jreport.JReportUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.table.DefaultTableModel;

import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperPrint;

/**
 * Holds only static methods. Each one takes the caller's map and the stream to write to, and needs
 * no instance.
 */
public class JReportsSpecUtil {

	/**
	 * Used to generate the attribute report (template type 9) in PDF
	 *
	 * @param att
	 *            It contains all details about a Report
	 * @param out
	 *            PDF stream
	 * @return true if the report was written, false on error
	 */
	public static boolean attributeReport(Map att, OutputStream out) throws Exception {
		try {
			// The image path must be present: new File on a null path throws NullPointerException,
			// which the catch below turns into a false return.
			String attributeImage = (String) att.get("Image");
			// File.toURL turns the local path into a file: URL string, which is the form in which
			// the chart image goes to the report.
			attributeImage = (new File(attributeImage)).toURL().toString();
			String graphheading = (String) att.get("graphheading");
			// The chart parameters are the localized heading, the image URL and two size strings.
			// The first size is fixed at 600 and the second comes from the caller's height entry.
			String[] graphParams = { FormatUtil.getString(graphheading), attributeImage, "600",
					(String) att.get("height") };
			String reportName = (String) att.get("ReportName");
			String unit = (String) att.get("Unit");

			// A missing strTime or endTime throws NullPointerException here, so the method returns
			// false before any table is built.
			att.get("strTime").toString();
			att.get("endTime").toString();
			// The data entry must be a List whose elements are Lists. Each inner list is one
			// monitor row, read by index below.
			List dataList = (List) att.get("data");
			String reportTitle = (String) att.get("heading");
			String unit0 = "";
			// unit0 wraps a non-empty unit in parentheses for the headings, so unit MB gives the
			// suffix (MB). A null or empty unit leaves the headings without a suffix.
			if (!("".equals(unit)) && unit != null) {
				unit0 = "(" + unit + ")";
			}
			// These keys must match the first entry of each displayColumns row. Both hold the same
			// four keys in the same order.
			Object[] colNames = { "MONITOR", "MINIMUM", "MAXIMUM", "AVERAGE" };
			// Each row pairs a column key with its localized heading, with the unit suffix where
			// one applies. The remaining values pass unchanged to JReportUtil.getReport.
			Object[][] displayColumns = {
					{ "MONITOR", FormatUtil.getString("webclient.fault.details.properties.source"), "", "250", "100",
							String.class },
					{ "MINIMUM", FormatUtil.getString("am.webclient.common.minimum.text") + "" + unit0, "", "125",
							"100", String.class },
					{ "MAXIMUM", FormatUtil.getString("am.webclient.common.maximum.text") + "" + unit0, "", "125",
							"100", String.class },
					{ "AVERAGE", FormatUtil.getString("am.webclient.common.average.text") + "" + unit0, "", "125",
							"100", String.class } };
			// Every method builds this same base map of ReportTitle, ReportName and ReportType.
			// JReportUtil.getReport receives it together with the table and the template type.
			Map reportMap = new HashMap();
			reportMap.put("ReportTitle", reportTitle);
			reportMap.put("ReportName", reportName);
			reportMap.put("ReportType", "pdf");

			// One table row is built per data entry, so an empty list gives a model with zero
			// rows.
			int size = (int) dataList.size();
			Object data[][] = new Object[size][4];
			String Name = null;
			for (int i = 0; i < size; i++) {
				List row = (List) dataList.get(i);
				// The divisor is chosen per row: 1048576 by default, or 1024 when the row has an
				// element at index 7 equal to 501. It is used only in the MB branch below.
				int divideBy = 1048576;
				// The size check guards index 7. A non-numeric value there throws
				// NumberFormatException and the report returns false.
				if (row.size() > 7 && Integer.parseInt(row.get(7).toString()) == 501) {
					divideBy = 1024;
				}
				;
				// Both branches read index 8, so every row needs at least nine elements even when
				// the index-7 test is skipped. A shorter row makes get throw, and the method
				// returns false.
				if (row.size() > 7 && (Integer.parseInt(row.get(7).toString()) == 711)) {
					Name = row.get(8).toString();
				} else {
					Name = row.get(8).toString();
				}
				;
				// When unit is exactly MB, the values are divided down with integer division. With
				// the default divisor, a minimum of 5767168 becomes 5767168 / 1048576 = 5. In this
				// branch the first cell comes from index 0, while the other branch uses the name
				// at index 8.
				if ("MB".equals(unit)) {
					data[i] = new Object[4];
					data[i][0] = row.get(0);
					data[i][1] = String.valueOf(Long.parseLong(row.get(1).toString()) / divideBy);
					data[i][2] = String.valueOf(Long.parseLong(row.get(2).toString()) / divideBy);
					// The average is parsed as a double and rounded to a long before dividing. For
					// example, 3145728.6 rounds to 3145729, and dividing by 1048576 truncates that
					// to 3.
					data[i][3] = String.valueOf(Math.round(Double.parseDouble((row.get(3).toString()))) / divideBy);
				} else {
					// For any other unit, the name from index 8 leads the row, and
					// FormatUtil.formatNumber formats indexes 1 to 3 without dividing.
					data[i] = new Object[] { Name, FormatUtil.formatNumber(row.get(1)),
							FormatUtil.formatNumber(row.get(2)), FormatUtil.formatNumber(row.get(3)) };
				}
			}
			// The model takes the rows with their cells in the column order of colNames.
			DefaultTableModel tm = new DefaultTableModel(data, colNames);
			// Template type 9 receives the chart parameters, and the finished JasperPrint is
			// written straight to the caller's stream.
			JasperPrint jp = JReportUtil.getReport(reportMap, graphParams, tm, displayColumns, 9);
			JasperExportManager.exportReportToPdfStream(jp, out);
			return true;
		} catch (Exception e) {
			// Checked exceptions from inside the try block never leave the method. They are
			// printed with a stack trace, and false is returned.
			System.out.println("Error " + e);
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Builds a template-2 availability report for a group. A heading and a line of overall up and
	 * down percentages sit above a table of downtime, MTTR, MTBF and uptime for each monitor.
	 */
	public static boolean haAvailabilityReport(Map att, OutputStream out) throws Exception {
		try {
			// A DBUtil instance is created only to read the global setting that decides which
			// overall percentages appear.
			DBUtil db = new DBUtil();
			String MGVAL = db.getGlobalConfigValueForMGAvailability();
			String reportName = (String) att.get("ReportName");
			att.get("strTime").toString();
			att.get("endTime").toString();
			// Here the data rows are Properties objects read by key rather than lists read by
			// index.
			List dataList = (List) att.get("data");
			String reportTitle = (String) att.get("heading");
			// overAllAvailability must be a Properties object. If the entry is missing,
			// getProperty throws and the report returns false.
			Properties availP = (Properties) att.get("overAllAvailability");
			String mgName = availP.getProperty("Name");
			String overallAvail = availP.getProperty("available");
			String overallUnAvail = availP.getProperty("unavailable");
			// When the setting reads true in any letter case, the summary uses ServicesUpPercent
			// and ServicesDownPercent. Any other value, including null, keeps available and
			// unavailable.
			if ("true".equalsIgnoreCase(MGVAL)) {
				overallAvail = availP.getProperty("ServicesUpPercent");
				overallUnAvail = availP.getProperty("ServicesDownPercent");
			}
			Object[] colNames = { "MONITOR", "TOTALDOWNTIME", "MTTR", "MTBF", "UPTIMEPERCENTAGE" };
			Object[][] displayColumns = {
					{ "MONITOR", FormatUtil.getString("webclient.fault.details.properties.source"), "", "250", "100",
							String.class },
					{ "TOTALDOWNTIME", FormatUtil.getString("am.webclient.historydata.totaldown.text"), "", "125",
							"100", String.class },
					{ "MTTR", FormatUtil.getString("am.webclient.historydata.capmttr.text"), "", "125", "100",
							String.class },
					{ "MTBF", FormatUtil.getString("am.webclient.historydata.capmtbf.text"), "", "125", "100",
							String.class },
					{ "UPTIMEPERCENTAGE", FormatUtil.getString("am.webclient.historydata.uptime.text") + "%", "", "125",
							"100", String.class } };
			Map reportMap = new HashMap();
			reportMap.put("ReportTitle", reportTitle);
			reportMap.put("ReportName", reportName);
			reportMap.put("ReportType", "pdf");
			// The group name fills the placeholder of the localized heading.
			reportMap.put("Type-2-Mid-Heading",
					FormatUtil.getString("am.reporttab.availablityreport.heading.text", new String[] { mgName }));
			// The summary line appends % after each value, so 99.5 and 0.5 appear as 99.5% and
			// 0.5% after their localized labels. A missing property shows as null%.
			reportMap.put("Type-2-Mid-Content",
					FormatUtil.getString("am.webclient.historydata.uptime.text") + " : " + overallAvail + "%  "
							+ FormatUtil.getString("am.reporttab.availablityreport.downtime.text") + " : "
							+ overallUnAvail + "%");

			int size = dataList.size();
			Object data[][] = new Object[size][5];
			for (int i = 0; i < size; i++) {
				// A key that is absent from a row gives a null cell rather than an error.
				Properties row = (Properties) dataList.get(i);
				data[i] = new Object[] { row.getProperty("Name"), row.getProperty("totaldowntime"),
						row.getProperty("mttr"), row.getProperty("mtbf"), row.getProperty("available") };
			}
			DefaultTableModel tm = new DefaultTableModel(data, colNames);
			// No chart is passed, since the graph parameters are null. Template type 2 is the one
			// given the Type-2-Mid heading and content entries.
			JasperPrint jp = JReportUtil.getReport(reportMap, null, tm, displayColumns, 2);
			JasperExportManager.exportReportToPdfStream(jp, out);
			return true;
		} catch (Exception e) {
			System.out.println(" Error " + e);
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Has the same shape as haAvailabilityReport but uses health shares. overAllHealth supplies
	 * the group's Critical, Warning and Clear percentages for the summary line, and each data row
	 * gives one monitor's three shares.
	 */
	public static boolean haHealthReport(Map att, OutputStream out) throws Exception {
		try {
			String reportName = (String) att.get("ReportName");
			att.get("strTime").toString();
			att.get("endTime").toString();
			List dataList = (List) att.get("data");
			String reportTitle = (String) att.get("heading");
			// overAllHealth must be present, or the getProperty calls below throw and the method
			// returns false.
			Properties availP = (Properties) att.get("overAllHealth");
			String mgName = availP.getProperty("Name");
			String critical = availP.getProperty("Critical");
			String warning = availP.getProperty("Warning");
			String clear = availP.getProperty("Clear");
			Object[] colNames = { "MONITOR", "CLEAR", "WARNING", "CRITICAL" };
			Object[][] displayColumns = {
					{ "MONITOR", FormatUtil.getString("am.reporttab.performancereport.heading.text"), "", "250", "100",
							String.class },
					{ "CLEAR", FormatUtil.getString("am.webclient.hometab.monitorssnapshot.key.clear"), "", "125",
							"100", String.class },
					{ "WARNING", FormatUtil.getString("am.webclient.hometab.monitorssnapshot.key.warning"), "", "125",
							"100", String.class },
					{ "CRITICAL", FormatUtil.getString("am.webclient.hometab.monitorssnapshot.key.critical"), "", "125",
							"100", String.class },

			};
			Map reportMap = new HashMap();
			reportMap.put("ReportTitle", reportTitle);
			reportMap.put("ReportName", reportName);
			reportMap.put("ReportType", "pdf");
			reportMap.put("Type-2-Mid-Heading",
					FormatUtil.getString("am.webclient.healthheadingforPDF", new String[] { mgName }));
			// The summary line orders the shares critical, warning, clear, while the table columns
			// below run clear, warning, critical.
			reportMap.put("Type-2-Mid-Content",
					FormatUtil.getString("am.webclient.hometab.monitorssnapshot.key.critical") + ": " + critical + "% "
							+ FormatUtil.getString("am.webclient.hometab.monitorssnapshot.key.warning") + " : "
							+ warning + "% " + FormatUtil.getString("am.webclient.hometab.monitorssnapshot.key.clear")
							+ " : " + clear + "%");

			int size = dataList.size();
			Object data[][] = new Object[size][4];
			for (int i = 0; i < size; i++) {
				Properties row = (Properties) dataList.get(i);
				// Each share gets its % suffix by string concatenation, so a key missing from a
				// row shows as null%.
				data[i] = new Object[] { row.getProperty("Name"), row.getProperty("Clear") + "%",
						row.getProperty("Warning") + "%", row.getProperty("Critical") + "%" };
			}
			DefaultTableModel tm = new DefaultTableModel(data, colNames);
			JasperPrint jp = JReportUtil.getReport(reportMap, null, tm, displayColumns, 2);
			JasperExportManager.exportReportToPdfStream(jp, out);
			return true;
		} catch (Exception e) {
			System.out.println(" Error " + e);
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Used to generate the availability report (template type 3) in PDF
	 *
	 * @param att
	 *            It contains all details about a Report
	 * @param out
	 *            PDF stream
	 * @return true if the report was written, false on error
	 */
	public static boolean availabilityReport(Map att, OutputStream out) throws Exception {
		try {
			String reportName = (String) att.get("ReportName");
			att.get("strTime").toString();
			att.get("endTime").toString();
			List dataList = (List) att.get("data");
			String reportTitle = (String) att.get("heading");
			// Uses the same columns and row reading as haAvailabilityReport, without the overall
			// summary entries, under template type 3.
			Object[] colNames = { "MONITOR", "TOTALDOWNTIME", "MTTR", "MTBF", "UPTIMEPERCENTAGE" };
			Object[][] displayColumns = {
					{ "MONITOR", FormatUtil.getString("am.reporttab.performancereport.heading.text"), "", "250", "100",
							String.class },
					{ "TOTALDOWNTIME", FormatUtil.getString("am.webclient.historydata.totaldown.text"), "", "125",
							"100", String.class },
					{ "MTTR", FormatUtil.getString("am.webclient.historydata.capmttr.text"), "", "125", "100",
							String.class },
					{ "MTBF", FormatUtil.getString("am.webclient.historydata.capmtbf.text"), "", "125", "100",
							String.class },
					{ "UPTIMEPERCENTAGE", FormatUtil.getString("am.webclient.historydata.uptime.text") + "%", "", "125",
							"100", String.class } };
			Map reportMap = new HashMap();
			reportMap.put("ReportTitle", reportTitle);
			reportMap.put("ReportName", reportName);
			reportMap.put("ReportType", "pdf");

			int size = dataList.size();
			Object data[][] = new Object[size][5];
			for (int i = 0; i < size; i++) {
				// Each Properties row supplies the Name, totaldowntime, mttr, mtbf and available
				// keys, in the order of colNames.
				Properties row = (Properties) dataList.get(i);
				data[i] = new Object[] { row.getProperty("Name"), row.getProperty("totaldowntime"),
						row.getProperty("mttr"), row.getProperty("mtbf"), row.getProperty("available") };
			}
			DefaultTableModel tm = new DefaultTableModel(data, colNames);
			// Template type 3 is called without chart parameters.
			JasperPrint jp = JReportUtil.getReport(reportMap, null, tm, displayColumns, 3);
			JasperExportManager.exportReportToPdfStream(jp, out);
			return true;
		} catch (Exception e) {
			System.out.println("Error " + e);
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Used to generate the health report (template type 3) in PDF
	 *
	 * @param att
	 *            It contains all details about a Report
	 * @param out
	 *            PDF stream
	 * @return true if the report was written, false on error
	 */
	public static boolean healthReport(Map att, OutputStream out) throws Exception {
		try {
			// The report name is fixed here rather than taken from the map.
			String reportName = "HealthReport";
			att.get("strTime").toString();
			att.get("endTime").toString();
			List dataList = (List) att.get("data");
			String reportTitle = (String) att.get("heading");
			Object[] colNames = { "MONITOR", "CLEAR", "WARNING", "CRITICAL" };
			Object[][] displayColumns = {
					{ "MONITOR", FormatUtil.getString("am.reporttab.performancereport.heading.text"), "", "250", "100",
							String.class },
					{ "CLEAR", FormatUtil.getString("am.webclient.hometab.monitorssnapshot.key.clear"), "", "125",
							"100", String.class },
					{ "WARNING", FormatUtil.getString("am.webclient.hometab.monitorssnapshot.key.warning"), "", "125",
							"100", String.class },
					{ "CRITICAL", FormatUtil.getString("am.webclient.hometab.monitorssnapshot.key.critical"), "", "125",
							"100", String.class },

			};
			Map reportMap = new HashMap();
			reportMap.put("ReportTitle", reportTitle);
			reportMap.put("ReportName", reportName);
			reportMap.put("ReportType", "pdf");

			int size = dataList.size();
			Object data[][] = new Object[size][4];
			for (int i = 0; i < size; i++) {
				List row = (List) dataList.get(i);
				// Rows are lists with the name first and critical, clear and warning at indexes 1,
				// 2 and 3. They are reordered to the clear, warning, critical columns, so [web1,
				// 10, 80, 10] becomes web1, 80%, 10%, 10%.
				data[i] = new Object[] { row.get(0), row.get(2) + "%", row.get(3) + "%", row.get(1) + "%" };
			}
			DefaultTableModel tm = new DefaultTableModel(data, colNames);
			JasperPrint jp = JReportUtil.getReport(reportMap, null, tm, displayColumns, 3);
			JasperExportManager.exportReportToPdfStream(jp, out);
			return true;
		} catch (Exception e) {
			System.out.println("Error " + e);
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Used to generate the event report (template type 4) in PDF
	 *
	 * @param att
	 *            It contains all details about a Report
	 * @param out
	 *            PDF stream
	 * @return true if the report was written, false on error
	 */
	public static boolean eventReport(Map att, OutputStream out) throws Exception {
		String rType = (String) att.get("report-type-template");
		try {
			String reportName = "HAEventReport";
			att.get("strTime").toString();
			att.get("endTime").toString();
			List dataList = (List) att.get("data");
			String reportTitle = (String) att.get("heading");
			String alertSplitImage = (String) att.get("alertSplitImage");
			// The split image is optional. Without it, the string no takes the place of the URL in
			// the second set of chart parameters.
			if (alertSplitImage != null) {
				alertSplitImage = (new File(alertSplitImage)).toURL().toString();
			} else {
				alertSplitImage = "no";
			}
			String alertOccurImage = (String) att.get("alertOccurImage");
			// Unlike the split image, the occurrence image is required. A null path throws, and
			// the method returns false.
			alertOccurImage = (new File(alertOccurImage)).toURL().toString();
			String criticalEvents = (String) att.get("CriticalEvents");
			String warningEvents = (String) att.get("WarningEvents");
			String clearEvents = (String) att.get("ClearEvents");
			// All three counts must parse as integers. Their total, for example 3 critical + 5
			// clear + 2 warning = 10, is inserted into the first table's title.
			int totalOccurences = Integer.parseInt(criticalEvents) + Integer.parseInt(clearEvents)
					+ Integer.parseInt(warningEvents);
			// The first chart uses size strings 275 and 156. The second chart, which goes in
			// through the map rather than graphParams, uses 650 and 180.
			String[] graphParams = { FormatUtil.getString("am.reporttab.eventreport.heading.text"), alertOccurImage,
					"275", "156" };
			String[] graphParams2 = {
					FormatUtil.getString("am.reporttab.eventreport.spiltalertreportheading.text"), alertSplitImage,
					"650", "180" };
			// LinkedHashMap keeps critical, warning, clear in insertion order for the summary
			// table. The localized severity words serve as the keys.
			Map firstTable = new LinkedHashMap();
			firstTable.put(FormatUtil.getString("Critical"), criticalEvents);
			firstTable.put(FormatUtil.getString("Warning"), warningEvents);
			firstTable.put(FormatUtil.getString("Clear"), clearEvents);
			// The severity columns run critical, clear, warning, and each row below fills them in
			// that same order.
			Object[] colNames = { "ATTRIBUTE", "MONITOR", "CRITICAL", "CLEAR", "WARNING" };
			Object[][] displayColumns = {
					{ "ATTRIBUTE", FormatUtil.getString("am.webclient.historydata.attribute.text"), "", "100", "100",
							String.class },
					{ "MONITOR", FormatUtil.getString("am.reporttab.performancereport.heading.text"), "", "250", "100",
							String.class },
					{ "CRITICAL", FormatUtil.getString("am.webclient.hometab.monitorssnapshot.key.critical"), "", "60",
							"100", String.class },
					{ "CLEAR", FormatUtil.getString("am.webclient.hometab.monitorssnapshot.key.clear"), "", "100", "60",
							String.class },
					{ "WARNING", FormatUtil.getString("am.webclient.hometab.monitorssnapshot.key.warning"), "", "60",
							"100", String.class },

			};
			Map reportMap = new HashMap();
			reportMap.put("ReportTitle", reportTitle);
			reportMap.put("ReportName", reportName);
			reportMap.put("ReportType", "pdf");
			reportMap.put("TYPE-4-SecondSectionImageParams", graphParams2);
			reportMap.put("TYPE-4-FirstTable", firstTable);
			reportMap.put("TYPE-4-FirstTableTitle", FormatUtil.getString("am.reporttab.eventreport.totalalert.text",
					new String[] { String.valueOf(totalOccurences) }));

			int size = dataList.size();
			Object data[][] = new Object[size][5];
			for (int i = 0; i < size; i++) {
				Properties row = (Properties) dataList.get(i);
				// The attribute name is itself a resource key, so it is localized per row. The
				// other cells are copied as given.
				data[i] = new Object[] { FormatUtil.getString(row.getProperty("attributename")),
						row.getProperty("moname"), row.getProperty("critical"), row.getProperty("clear"),
						row.getProperty("warning") };
			}
			DefaultTableModel tm = new DefaultTableModel(data, colNames);
			// Template type 4 gets the first chart through graphParams and the second through the
			// TYPE-4 map entry.
			JasperPrint jp = JReportUtil.getReport(reportMap, graphParams, tm, displayColumns, 4);
			JasperExportManager.exportReportToPdfStream(jp, out);
			return true;
		} catch (Exception e) {
			System.out.println(" Error " + e);
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Used to generate the attribute value report (template type 5) in PDF
	 *
	 * @param att
	 *            It contains all details about a Report
	 * @param out
	 *            PDF stream
	 * @return true if the report was written, false on error
	 */
	public static boolean camReport(Map att, OutputStream out) throws Exception {

		Map reportMap = new HashMap();
		try {
			String attribName = (String) att.get("Attribute Name");
			String camattribImage = (String) att.get("camattribImage");
			// The chart image path is required, as in the other methods, and is converted to a
			// file URL.
			camattribImage = (new File(camattribImage)).toURL().toString();
			String reportName = (String) att.get("ReportName");
			att.get("strTime").toString();
			att.get("endTime").toString();
			List dataList = (List) att.get("data");
			String reportTitle = (String) att.get("heading");

			// The chart heading is built from a literal around the attribute name rather than from
			// a resource key. The chart size strings are 575 and 240.
			String[] graphParams = { "Average Value of '" + attribName + "'", camattribImage, "575", "240" };

			Object[][] displayColumns = {
					{ "TIME", FormatUtil.getString("webclient.performance.reports.index.cpuutilization.xaxisname"),
							"mt", "200", "100", String.class },
					{ "MinimumValue", FormatUtil.getString("am.webclient.historydata.minvalue.text"), "mt", "200",
							"100", String.class },
					{ "MaximumValue", FormatUtil.getString("am.webclient.historydata.maxvalue.text"), "mt", "200",
							"100", String.class },
					{ "AVERAGEVAL", FormatUtil.getString("am.reporttab.attributereport.avgvalue.text"), "mt", "150",
							"100", String.class }, };

			reportMap.put("ReportTitle", reportTitle);
			reportMap.put("ReportName", reportName);
			reportMap.put("ReportType", "pdf");

			Object[] colNames = { "TIME", "MinimumValue", "MaximumValue", "AVERAGEVAL" };
			int size = dataList.size();
			Object data[][] = new Object[size][4];
			for (int i = 0; i < size; i++) {
				List row = (List) dataList.get(i);
				// List rows hold time, average, minimum and maximum at indexes 0 to 3. They are
				// reordered to time, minimum, maximum, average, so [t, 7, 2, 12] becomes the
				// formatted t, 2, 12, 7.
				data[i] = new Object[] { FormatUtil.formatDT(row.get(0).toString()),
						FormatUtil.formatNumber(row.get(2).toString()), FormatUtil.formatNumber(row.get(3).toString()),
						FormatUtil.formatNumber(row.get(1).toString()) };
			}
			DefaultTableModel tm = new DefaultTableModel(data, colNames);

			// The caller's summary table passes through unchanged under the same key.
			reportMap.put("TYPE-5-FirstTable", att.get("TYPE-5-FirstTable"));
			reportMap.put("TYPE-5-FirstTableTitle", FormatUtil.getString("am.reporttab.attributereport.text"));

			JasperPrint jp = JReportUtil.getReport(reportMap, graphParams, tm, displayColumns, 5);
			JasperExportManager.exportReportToPdfStream(jp, out);
			return true;
		} catch (Exception e) {
			System.out.println(" Error " + e);
			e.printStackTrace();
		}
		return false;

	}

	/**
	 * Used to generate the 7/30 availability report (template type 6) in PDF
	 *
	 * @param att
	 *            It contains all details about a Report
	 * @param out
	 *            PDF stream
	 * @return true if the report was written, false on error
	 */
	public static boolean sevenThrityAvailReport(Map att, OutputStream out) throws Exception {
		String reportName = "seven30";
		Map reportMap = new HashMap();
		try {
			String availabilityImage = (String) att.get("availabilityImage");
			// The availability chart image must exist as a path. Its size strings are 350 and 250.
			availabilityImage = (new File(availabilityImage)).toURL().toString();
			String[] graphParams = {
					FormatUtil.getString("am.webclient.availablityreport.uptimedowntime.text"), availabilityImage,
					"350", "250" };
			// summary must be present, because its values fill the totals table further down. A
			// null here fails there with a NullPointerException.
			Properties monDowntimeSummary = (Properties) att.get("summary");
			Object[][] displayColumns = {
					{ "From", FormatUtil.getString("am.webclient.730availabilityheadingforPDF"), "mt", "200", "100",
							String.class },
					{ "To", FormatUtil.getString("am.webclient.historydata.capto.text"), "mt", "200", "100",
							String.class },
					{ "Duration", FormatUtil.getString("am.webclient.historydata.duration.text"), "mt", "200", "100",
							String.class },
					{ "Downtime_Reason",
							FormatUtil.getString("am.webclient.historydata.downtime.reason.text"), "mt", "200", "100",
							String.class }, };
			// The default title is always replaced below by one of two localized titles.
			String reportTitle = "Availability Report ";
			String period = (String) att.get("period");
			// Period 4 uses the custom-time title, whose placeholders take resource name, time
			// period and downtime heading. The other title takes time period first and then
			// resource name.
			if ("4".equals(period)) {
				reportTitle = FormatUtil.getString("am.webclient.730availabilitytitleforPDF.customtime",
						new String[] { (String) att.get("resourcename"), (String) att.get("timeperiod"),
								(String) att.get("downtimeheading") });
			} else {
				reportTitle = FormatUtil.getString("am.webclient.730availabilitytitleforPDF",
						new String[] { (String) att.get("timeperiod"), (String) att.get("resourcename"),
								(String) att.get("downtimeheading") });
			}
			reportMap.put("ReportTitle", reportTitle);
			reportMap.put("ReportName", reportName);
			reportMap.put("ReportType", "pdf");
			List downtimesummary = (List) att.get("downtimesummary");

			Object data[][] = new Object[downtimesummary.size()][4];
			// With no downtime entries, a single row of a localized message and three dashes
			// replaces the empty array, so this table always has at least one row. The loop below
			// then runs zero times.
			if (downtimesummary.size() == 0) {
				data = new Object[1][4];
				data[0] = new Object[] { FormatUtil.getString("am.webclient.730availabilityPDF.downtime"), "-", "-",
						"-" };
			}
			for (int i = 0; i < downtimesummary.size(); i++) {
				Properties row = (Properties) downtimesummary.get(i);
				;
				String note = null;
				// A row without a downtime reason shows a dash in that column.
				if (row.get("Downtime_Reason") != null) {
					note = (row.get("Downtime_Reason")).toString();
				} else {
					note = "-";
				}
				// The From cell is the downtime value as given, while To and Duration go through
				// FormatUtil.formatDT. All three keys must be present, or toString throws and the
				// report returns false.
				data[i] = new Object[] { (row.get("downtime")).toString(),
						FormatUtil.formatDT((row.get("uptime")).toString()),
						FormatUtil.formatDT((row.get("interval")).toString()), note };
			}
			Object[] colNames = { "From", "To", "Duration", "Downtime_Reason" };
			DefaultTableModel tm = new DefaultTableModel(data, colNames);

			/* Table-2 */
			Map firstTable = new LinkedHashMap();
			// Insertion order fixes the row order of the totals table. Three percentages get a %
			// suffix here, while DowntimePercentage is shown as given.
			firstTable.put("Total Downtime", monDowntimeSummary.get("totaldowntime"));
			firstTable.put("Total Downtime Percentage", monDowntimeSummary.get("DowntimePercentage"));
			firstTable.put("Total Uptime Percentage", monDowntimeSummary.get("uptimepercentage") + "%");
			firstTable.put("Mean Time To Repair (MTTR)", monDowntimeSummary.get("mttr"));
			firstTable.put("Mean Time Between Failures (MTBF)", monDowntimeSummary.get("mtbf"));
			firstTable.put("Total Unmanaged Time", monDowntimeSummary.get("UnManagedTime"));
			firstTable.put("Total Unmanaged Time Percentage", monDowntimeSummary.get("UnManagedPercentage") + "%");
			firstTable.put("Total Scheduled Downtime", monDowntimeSummary.get("ScheduledTime"));
			firstTable.put("Total Scheduled Downtime Percentage", monDowntimeSummary.get("ScheduledPercentage") + "%");
			/* Table-3: downtime history, first row holds the headings */
			List downtimehistory = (List) att.get("downtimehistory");
			// The array has one row more than the history: history entry i-1 goes to row i, so
			// three entries fill rows 1 to 3 beneath the headings.
			Object data2[][] = new Object[downtimehistory.size() + 1][5];
			data2[0] = new Object[] { FormatUtil.getString("am.webclient.historydata.options.text"),
					FormatUtil.getString("am.webclient.historydata.uptime.text") + " %",
					FormatUtil.getString("am.webclient.historydata.totaldown.text"),
					FormatUtil.getString("am.webclient.historydata.capmttr.text"),
					FormatUtil.getString("am.webclient.historydata.capmtbf.text") };
			for (int i = 1; i <= downtimehistory.size(); i++) {
				Properties prop = (Properties) downtimehistory.get(i - 1);
				data2[i] = new Object[] { prop.getProperty("period"), prop.getProperty("uptimepercentage"),
						prop.getProperty("totaldowntime"), prop.getProperty("mttr"), prop.getProperty("mtbf") };
			}
			// The totals go in as a map and the history as a raw array. Template type 6 receives
			// both, alongside the downtime table and the uptime chart.
			reportMap.put("TYPE-6-FirstTable", firstTable);
			reportMap.put("TYPE-6-FirstTableTitle", FormatUtil.getString("am.webclient.historydata.mondown.text"));
			reportMap.put("TYPE-6-SecondTable", data2);
			reportMap.put("TYPE-6-SecondTableTitle",
					FormatUtil.getString("am.webclient.historydata.monitordowntimehistory.text"));
			System.out.println("reportMap " + reportMap);
			JasperPrint jp = JReportUtil.getReport(reportMap, graphParams, tm, displayColumns, 6);
			JasperExportManager.exportReportToPdfStream(jp, out);
			return true;
		} catch (Exception e) {
			System.out.println(" Error " + e);
			e.printStackTrace();

		}
		return false;
	}

	/**
	 * Used to generate the summary report (template type 7) in PDF
	 *
	 * @param att
	 *            It contains all details about a Report
	 * @param out
	 *            PDF stream
	 * @return true if the report was written, false on error
	 */
	public static boolean summaryReport(Map att, OutputStream out) throws Exception {
		String reportName = "summary";
		Map reportMap = new HashMap();
		try {
			att.get("strTime").toString();
			att.get("endTime").toString();
			String reportTitle = (String) att.get("heading");
			String availabilityImage = (String) att.get("timeseriesImage");
			availabilityImage = (new File(availabilityImage)).toURL().toString();
			// The image and attribute-name lists pass to the template unchanged, under the keys
			// images and attnames.
			ArrayList images = (ArrayList) att.get("images");
			ArrayList attnames = (ArrayList) att.get("attrinames");

			reportMap.put("ReportTitle", reportTitle);
			reportMap.put("ReportName", reportName);
			reportMap.put("ReportType", "pdf");
			reportMap.put("images", images);
			reportMap.put("attnames", attnames);
			// The sequence and size strings pass through unchanged. A non-String value fails the
			// cast, and the report returns false.
			reportMap.put("urlseq", (String) att.get("urlsequence"));
			reportMap.put("sizeofdisk", (String) att.get("sizeofdisk"));
			reportMap.put("sizeofseq", (String) att.get("sizeofseq"));
			String[] graphParams = {
					FormatUtil.getString("am.reporttab.monsummary.text"), availabilityImage, "500", "165" };
			// Template type 7 still receives a table model, so a one-cell table with a single
			// Monitor row under CREATIONTIME is supplied.
			Object[][] displayColumns = { { "CREATIONTIME", "Creation Time", "mt", "100", "100", String.class }, };

			Object data[][] = new Object[1][1];
			data[0] = new Object[] { "Monitor" };
			Object[] colNames = { "CREATIONTIME" };
			DefaultTableModel tm = new DefaultTableModel(data, colNames);

			System.out.println("reportMap " + reportMap);
			JasperPrint jp = JReportUtil.getReport(reportMap, graphParams, tm, displayColumns, 7);
			JasperExportManager.exportReportToPdfStream(jp, out);
			return true;
		} catch (Exception e) {
			System.out.println(" Error " + e);
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Used to generate the 7/30 attribute report (template type 8) in PDF
	 *
	 * @param att
	 *            It contains all details about a Report
	 * @param out
	 *            PDF stream
	 * @return true if the report was written, false on error
	 */
	public static boolean sevenThirtyAttributeReport(Map att, OutputStream out) throws Exception {
		String reportName = "seven30";
		Map reportMap = new HashMap();
		try {
			String attributeImage = (String) att.get("Image");
			attributeImage = (new File(attributeImage)).toURL().toString();

			String[] graphParams = { FormatUtil.getString("am.webclient.730attribute.graphheading"), attributeImage,
					"700", "230" };
			// The unit is appended to headings after a space. A null unit would show as the word
			// null.
			String unit = (String) att.get("unit");
			String reportTitle = "SevenThirtyAttribute Report ";
			String period = (String) att.get("period");

			/* Period 14: raw polled values instead of archived min/max/avg */

			if (period != null && (period.equals("14"))) {
				// Period 14 shows only time and a single value column. The value column reuses the
				// MinimumValue key so that it lines up with colNames below.
				Object[][] displayColumns = { { "ARCHIVEDTIME", FormatUtil.getString("am.webclient.historydata.time.text"), "mt", "200",
							"100", String.class }, { "MinimumValue",
								FormatUtil.getString("Value") + " " + unit, "mt", "200", "100",
							String.class }, };
				// The monitor type is itself localized before it fills the header together with
				// the resource name.
				reportTitle = FormatUtil.getString("webclient.performance.reports.header", new String[] {
						FormatUtil.getString((String) ((String) att.get("monitortype"))),
						(String) att.get("resourcename") });
				reportMap.put("ReportTitle", reportTitle);
				reportMap.put("ReportName", reportName);
				reportMap.put("ReportType", "pdf");
				Object[] colNames = { "ARCHIVEDTIME", "MinimumValue" };
				List dataList = (List) att.get("rawdata");
				int size = dataList.size();
				Object data[][] = new Object[size][2];
				for (int i = 0; i < size; i++) {
					Properties row = (Properties) dataList.get(i);
					// COLLECTIONTIME must be a Long and VALUE an Integer, or a ClassCastException
					// makes the method return false. Times are printed with Date.toString in the
					// default time zone.
					data[i] = new Object[] {
							String.valueOf(new Date(((Long) row.get("COLLECTIONTIME")).longValue())),
							String.valueOf(((Integer) row.get("VALUE")).intValue()) };
				}

				DefaultTableModel tm = new DefaultTableModel(data, colNames);
				// Rows 0 and 1 are replaced by four-cell arrays of headings and values. Row 2
				// keeps its seven null cells.
				Object[][] tb2Data = new Object[3][7];
				tb2Data[0] = new Object[] { FormatUtil.getString("am.webclient.recent5alerts.columnheader.name"),
						FormatUtil.getString("am.reporttab.attributereport.name.text"),
						FormatUtil.getString("am.webclient.historydata.capfrom.text"),
						FormatUtil.getString("am.webclient.historydata.capto.text")

				};
				// In this method starttime and endtime must be Date objects, unlike in
				// showPollDataReport, where they are Long milliseconds.
				tb2Data[1] = new Object[] { att.get("resourcename"), att.get("monitortype"),
						((Date) att.get("starttime")).toString(),
						((Date) att.get("endtime")).toString() };

				// The info table is sent with an empty title string.
				reportMap.put("TYPE-8-SecondTable", tb2Data);
				reportMap.put("TYPE-8-SecondTableTitle", "");
				System.out.println("reportMap in " + reportMap);
				JasperPrint jp = JReportUtil.getReport(reportMap, graphParams, tm, displayColumns, 8);

				JasperExportManager.exportReportToPdfStream(jp, out);
			} else {
				// Archived rows show minimum, maximum and average, and each heading gets the unit
				// as a suffix.
				Object[][] displayColumns = {
						{ "ARCHIVEDTIME", FormatUtil.getString("am.webclient.historydata.time.text"), "mt", "200", "100",
								String.class },
						{ "MinimumValue", FormatUtil.getString("am.webclient.historydata.minvalue.text") + " " + unit, "mt",
								"200", "100", String.class },
						{ "MaximumValue", FormatUtil.getString("am.webclient.historydata.maxvalue.text") + " " + unit, "mt",
								"200", "100", String.class },
						{ "AverageValue", FormatUtil.getString("am.reporttab.attributereport.avgvalue.text") + " " + unit,
								"mt", "200", "100", String.class }, };
				// Period 4 builds a custom-time title from monitor type, resource name and both
				// dates. Other periods use the caller's preset period label.
				if ("4".equals(period)) {
					reportTitle = FormatUtil.getString("am.webclient.730attributetitleforPDF.customtime",
							new String[] { (String) att.get("monitortype"), (String) att.get("resourcename"),
									((Date) att.get("starttime")).toString(),
									((Date) att.get("endtime")).toString() });
				} else {
					reportTitle = FormatUtil.getString("am.webclient.730attributetitlePDF",
							new String[] { (String) att.get("periodvalue"), (String) att.get("monitortype"),
									(String) att.get("resourcename") });
				}
				reportMap.put("ReportTitle", reportTitle);
				reportMap.put("ReportName", reportName);
				reportMap.put("ReportType", "pdf");
				Object[] colNames = { "ARCHIVEDTIME", "MinimumValue", "MaximumValue", "AverageValue" };
				List dataList = (List) att.get("data");
				int size = dataList.size();
				Object data[][] = new Object[size][4];
				for (int i = 0; i < size; i++) {
					Properties row = (Properties) dataList.get(i);
					// ARCHIVEDTIME, MINVALUE and MAXVALUE must be Long and AVGVALUE a Double. The
					// average prints through Double.toString, for example 12.5.
					data[i] = new Object[] { String.valueOf(new Date(((Long) row.get("ARCHIVEDTIME")).longValue())),
							String.valueOf(((Long) row.get("MINVALUE")).longValue()),
							String.valueOf(((Long) row.get("MAXVALUE")).longValue()),
							String.valueOf(((Double) row.get("AVGVALUE")).doubleValue()) };
				}

				DefaultTableModel tm = new DefaultTableModel(data, colNames);

				Object[][] tb2Data = new Object[3][7];
				// Here the info table has seven columns: the four identity headings plus min, max
				// and average headings with the unit suffix. Row 1 matches them with the caller's
				// minavgval, maxavgval and avgvalue.
				tb2Data[0] = new Object[] { FormatUtil.getString("am.webclient.recent5alerts.columnheader.name"),
						FormatUtil.getString("am.reporttab.attributereport.name.text"),
						FormatUtil.getString("am.webclient.historydata.capfrom.text"),
						FormatUtil.getString("am.webclient.historydata.capto.text"),
						FormatUtil.getString("am.webclient.historydata.minvalue.text") + " " + unit,
						FormatUtil.getString("am.webclient.historydata.maxvalue.text") + " " + unit,
						FormatUtil.getString("am.reporttab.attributereport.avgvalue.text") + " " + unit };
				tb2Data[1] = new Object[] { att.get("resourcename"), att.get("monitortype"),
						((Date) att.get("starttime")).toString(),
						((Date) att.get("endtime")).toString(), att.get("minavgval"), att.get("maxavgval"),
						att.get("avgvalue") };
				reportMap.put("TYPE-8-SecondTable", tb2Data);
				reportMap.put("TYPE-8-SecondTableTitle", "");
				System.out.println("reportMap in " + reportMap);
				JasperPrint jp = JReportUtil.getReport(reportMap, graphParams, tm, displayColumns, 8);
				JasperExportManager.exportReportToPdfStream(jp, out);
			}
			// Both branches reach this return only after exporting, so true means the export call
			// finished.
			return true;
		} catch (Exception e) {
			System.out.println(" Error " + e);
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Used to generate the polled data report (template type 8) in PDF
	 *
	 * @param att
	 *            It contains all details about a Report
	 * @param out
	 *            PDF stream
	 * @return true if the report was written, false on error
	 */
	public static boolean showPollDataReport(Map att, OutputStream out) throws Exception {
		String reportName = "showPollData";
		Map reportMap = new HashMap();
		try {
			String attributeImage = (String) att.get("Image");
			// The polled-data chart image path is required and uses size strings 700 and 230.
			attributeImage = (new File(attributeImage)).toURL().toString();

			String[] graphParams = { FormatUtil.getString("am.webclient.730attribute.graphheading"), attributeImage,
					"700", "230" };
			String unit = (String) att.get("unit");
			String reportTitle = "AttributePolledData Report ";

			Object[][] displayColumns = { { "Date", FormatUtil.getString("am.webclient.historydata.date.text"), "mt", "200", "100",
					String.class },
					{ "Time",  FormatUtil.getString("am.webclient.historydata.time.text"), "mt", "200", "100",
							String.class },
					{ "Value", FormatUtil.getString("am.webclient.historydatareport.value.text") + " " + unit,
							"mt", "200", "100", String.class }, };
			// Here starttime and endtime are Long milliseconds. They feed the title and the info
			// table as Date strings.
			Long startTime = (Long) att.get("starttime");
			Long endTime = (Long) att.get("endtime");
			// A null starttime or endtime throws here, before the title is built, and the method
			// returns false.
			FormatUtil.formatDT(startTime.longValue() + "");
			FormatUtil.formatDT(endTime.longValue() + "");
			// The title joins the raw monitor type with a localized heading that holds the
			// resource name and both times.
			reportTitle = ((String) att.get("monitortype")) + " - "
					+ FormatUtil.getString("am.webclient.historydatareport.polledDataheading.text",
							new String[] { (String) att.get("resourcename"), new Date(startTime.longValue()).toString(),
									new Date(endTime.longValue()).toString() });

			reportMap.put("ReportTitle", reportTitle);
			reportMap.put("ReportName", reportName);
			reportMap.put("ReportType", "pdf");
			Object[] colNames = { "Date", "Time", "Value" };
			List dataList = (List) att.get("rawdata");
			int size = dataList.size();
			Object data[][] = new Object[size][3];
			for (int i = 0; i < size; i++) {
				Properties row = (Properties) dataList.get(i);
				String completeDate = FormatUtil.formatDT(String.valueOf(row.get("COLLECTIONTIME")));
				// split the formatted timestamp into date and time at the hour digits
				String date = completeDate.substring(0, completeDate.indexOf(":") - 2);
				String time = completeDate.substring((completeDate.indexOf(":") - 2));
				String value = String.valueOf(row.get("VALUE"));
				// VALUE must parse as an int. Negative values print as a dash, so -1 becomes -,
				// while 0 stays 0.
				if (Integer.parseInt(value) < 0) {
					value = "-";
				}
				data[i] = new Object[] { date, time, value };
			}

			DefaultTableModel tm = new DefaultTableModel(data, colNames);

			// Only identity columns are used here: resource name, monitor type and the two time
			// bounds.
			Object[][] tb2Data = new Object[3][4];
			tb2Data[0] = new Object[] { FormatUtil.getString("am.webclient.recent5alerts.columnheader.name"),
					FormatUtil.getString("am.reporttab.attributereport.name.text"),
					FormatUtil.getString("am.webclient.historydata.capfrom.text"),
					FormatUtil.getString("am.webclient.historydata.capto.text")

			};
			tb2Data[1] = new Object[] { att.get("resourcename"), att.get("monitortype"),
					new Date(startTime.longValue()).toString(), new Date(endTime.longValue()).toString() };

			reportMap.put("TYPE-8-SecondTable", tb2Data);
			reportMap.put("TYPE-8-SecondTableTitle", "");
			System.out.println("reportMap in " + reportMap);
			JasperPrint jp = JReportUtil.getReport(reportMap, graphParams, tm, displayColumns, 8);

			JasperExportManager.exportReportToPdfStream(jp, out);
			return true;
		} catch (Exception e) {
			System.out.println(" Error " + e);
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Used to generate the URL / comparison report (template type 9) in PDF
	 *
	 * @param att
	 *            It contains all details about a Report
	 * @param out
	 *            PDF stream
	 * @return true if the report was written, false on error
	 */
	public static boolean individualURLandComparisionReport(Map att, OutputStream out) throws Exception {
		String reportName = "seven30";
		Map reportMap = new HashMap();

		// The heading is resolved before the try block, so a non-String graphheading throws
		// ClassCastException to the caller rather than returning false. A missing heading falls
		// back to the localized default.
		String ghead = (String) att.get("graphheading");
		if (ghead == null) {
			ghead = FormatUtil.getString("am.webclient.730attribute.graphheading");
		}
		try {
			String attributeImage = (String) att.get("Image");
			attributeImage = (new File(attributeImage)).toURL().toString();

			// The height comes from the caller as a string, and the width is fixed at 600.
			String[] graphParams = { ghead, attributeImage, "600", (String) att.get("height") };
			String unit = (String) att.get("unit");
			List dataList = (List) att.get("data");
			List pdfdata = (List) att.get("pdfdata");
			List resids = (List) att.get("resids");
			String attid = (String) att.get("attID");
			// The table has one column more than the number of compared entries, and one row per
			// pdfdata entry.
			int sizeofurls = dataList.size();
			int size = pdfdata.size();
			// Row 0 is the time column. Row k is keyed sd plus k and headed by k, a dot and the
			// entry's name trimmed to 30 characters, so two entries give ARCHIVEDTIME, sd1 and
			// sd2, headed 1.name and 2.name.
			Object[][] displayColumns = new Object[sizeofurls + 1][6];
			for (int k = 0; k < sizeofurls + 1; k++) {
				if (k == 0) {
					displayColumns[k][0] = "ARCHIVEDTIME";
					displayColumns[k][1] = FormatUtil.getString("am.webclient.historydata.time.text");
				} else {
					// Each data entry is a list whose index 1 holds the display name. Index 0,
					// read later, is the lookup key into the pdfdata maps.
					ArrayList l1 = (ArrayList) dataList.get(k - 1);
					displayColumns[k][0] = "sd" + k;
					displayColumns[k][1] = k + "." + FormatUtil.getTrimmedText((String) l1.get(1), 30);

				}
				displayColumns[k][2] = "mt";
				displayColumns[k][3] = "200";
				displayColumns[k][4] = "100";
				displayColumns[k][5] = String.class;
			}

			String reportTitle = "Comparision Report ";
			String period = (String) att.get("period");
			// An attID of 410, compared ignoring case, selects titles that include the resource
			// name and adds the info table below. Other IDs leave the resource slot empty or use
			// the URL title.
			if (attid != null && attid.equalsIgnoreCase("410")) {
				if ("4".equals(period)) {
					reportTitle = FormatUtil.getString("am.webclient.730attributetitleforPDF.customtime",
							new String[] { (String) att.get("monitortype"), (String) att.get("resourcename"),
									((Date) att.get("starttime")).toString(),
									((Date) att.get("endtime")).toString() });
				} else {

					reportTitle = FormatUtil.getString("am.webclient.730attributetitlePDF",
							new String[] { (String) att.get("periodvalue"), (String) att.get("monitortype"),
									(String) att.get("resourcename") });
				}
			} else {
				if ("4".equals(period)) {
					reportTitle = FormatUtil.getString("am.webclient.730attributetitleforPDF.customtime", new String[] {
							(String) att.get("monitortype"), "", ((Date) att.get("starttime")).toString(),
							((Date) att.get("endtime")).toString() });
				} else {
					reportTitle = FormatUtil.getString("am.webclient.urlattributetitlePDF",
							new String[] { (String) att.get("periodvalue"), (String) att.get("monitortype") });
				}
			}
			// Period 14 overrides every title chosen above with the caller's heading.
			if ("14".equals(period)) {
				reportTitle = (String) att.get("heading");
			}

			reportMap.put("ReportTitle", reportTitle);
			reportMap.put("ReportName", reportName);
			reportMap.put("ReportType", "pdf");
			// size is autoboxed to an Integer in the map and gives the template the number of
			// compared columns.
			reportMap.put("size", sizeofurls);
			reportMap.put("attid", attid);
			// colNames repeats the keys given to displayColumns, so the model and the column
			// definitions line up by position.
			Object[] colNames = new Object[sizeofurls + 1];
			for (int k = 0; k < sizeofurls + 1; k++) {
				if (k == 0) {

					colNames[k] = "ARCHIVEDTIME";
				} else {
					colNames[k] = "sd" + k;

				}
			}
			Object data[][] = new Object[size][sizeofurls + 1];
			for (int i = 0; i < pdfdata.size(); i++) {
				ArrayList a1 = (ArrayList) pdfdata.get(i);

				// Index 0 of each pdfdata entry must be a Long time in milliseconds, which is
				// shown through Date.toString.
				long archivedTime = ((Long) a1.get(0)).longValue();

				data[i][0] = String.valueOf(new Date(archivedTime));
				// The indexes from 1 up hold HashMaps from entry key to Properties. For each one,
				// column m is looked up by the key at index 0 of data entry m, giving AVGVALUE or
				// a dash when the key is absent. Each pass over k writes the same cells, so the
				// map at the last index decides the row. With no map after index 0, those cells
				// stay null.
				for (int k = 1; k < a1.size(); k++) {

					for (int m = 0; m < dataList.size(); m++) {
						ArrayList q1 = (ArrayList) dataList.get(m);
						String key = (String) q1.get(0);

						HashMap h1 = (HashMap) a1.get(k);
						String avgvalues = null;
						Properties p1 = (Properties) h1.get(key);
						if (p1 != null) {
							avgvalues = p1.getProperty("AVGVALUE");
						} else {
							avgvalues = "-";
						}
						data[i][m + 1] = avgvalues;
					}

				}

			}
			DefaultTableModel tm = new DefaultTableModel(data, colNames);
			// The info table is added only for attribute 410, matching the titles chosen above.
			if (attid != null && attid.equalsIgnoreCase("410")) {
				Object[][] tb2Data = new Object[3][4];
				tb2Data[0] = new Object[] { FormatUtil.getString("am.webclient.recent5alerts.columnheader.name"),
						FormatUtil.getString("am.reporttab.attributereport.name.text"),
						FormatUtil.getString("am.webclient.historydata.capfrom.text"),
						FormatUtil.getString("am.webclient.historydata.capto.text")

				};
				tb2Data[1] = new Object[] { att.get("resourcename"), att.get("monitortype"),
						((Date) att.get("starttime")).toString(),
						((Date) att.get("endtime")).toString() };
				reportMap.put("TYPE-8-SecondTable", tb2Data);
				reportMap.put("TYPE-8-SecondTableTitle", "");
			}
			System.out.println("reportMap in " + reportMap);
			// Template type 9 is the same template type that attributeReport uses, here with a
			// variable number of columns.
			JasperPrint jp = JReportUtil.getReport(reportMap, graphParams, tm, displayColumns, 9);
			JasperExportManager.exportReportToPdfStream(jp, out);
			return true;
		} catch (Exception e) {
			System.out.println(" Error " + e);
			e.printStackTrace();
		}
		return false;
	}
}
