/*
 * Turns report data from a request map into PDF documents. Each public static method reads the
 * keys it expects from the map and builds a list of column keys, a table of display-column
 * descriptors and a row array. It puts the titles and any extra tables into a parameter map. It
 * then hands these, with optional chart parameters, to JReportUtil.getReport and writes the
 * resulting JasperPrint to the given stream through JasperExportManager. Chart images arrive as
 * file paths and are turned into file URL strings first, and for layouts 2, 4, 5, 6 and 8 the
 * extra map keys carry the same number as a prefix. The class has no fields, so the methods share
 * no state, and a failure inside a method's try block is printed and becomes a false return.
 */
package com.adventnet.appmanager.server.reporting;

import com.adventnet.appmanager.jreport.JReportUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;

import java.io.File;
import java.io.OutputStream;
import java.text.DecimalFormat;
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
 * This class contains the report Methods
 * that build the JReports PDF reports.
 *
 */
public class JReportsSpecUtil {

    /**
     * Builds a per-monitor statistics table under a chart and passes layout 9. Two booleans pick
     * one of four column layouts. The base layout has monitor, minimum, maximum, average and
     * percentile columns. The counter flag adds a total column before the percentile, and the name
     * flag adds a second name column after the monitor. Each data row is a list whose index
     * positions shift with the same flags, so the caller's rows must match them.
     */
    public static boolean attributeReport(Map requestmap, OutputStream out) throws Exception{

        try {

            String attributeImage = (String) requestmap.get("Image");
            // File.toURL yields a file: URL string. A missing Image key makes the File constructor
            // throw on null, which ends in a false return.
            attributeImage = new File(attributeImage).toURL().toString();
            String graphheading = (String)requestmap.get("graphheading");
            // Both flags are unboxed directly, so a missing isCounterAttribute or showMONameColumn
            // entry throws and the method returns false; callers must set both.
            boolean isCounterAttribute = ((Boolean)requestmap.get("isCounterAttribute")).booleanValue();
            boolean showMONameColumn = ((Boolean)requestmap.get("showMONameColumn")).booleanValue();
            String moType = (String) requestmap.get("moType");
            // Chart parameters are the localized heading, the image URL, the fixed string 600 and
            // the caller's height string.
            String[] graphParams = {FormatUtil.getString(graphheading), attributeImage, "600", (String) requestmap.get("height")};

            String reportName = (String) requestmap.get("ReportName");
            String unit = (String) requestmap.get("Unit");
            String strTime = requestmap.get("strTime").toString();
            String endTime = requestmap.get("endTime").toString();
            List<List> dataList = (List<List>) requestmap.get("data");
            String reportTitle = (String) requestmap.get("heading");
            String unit0="";

            // Wraps a non-empty unit in parentheses for the value headers. For example, a unit of
            // ms gives (ms), so the minimum header becomes its localized label followed by (ms). A
            // null or empty unit leaves the headers without a suffix.
            if(!"".equals(unit)  && unit !=null ){
                unit0="("+unit+")";
            }

            // These keys must match the first element of each displayColumns row chosen below. The
            // cell arrays built in the loop must have the same count: five, six or seven.
            Object[] colNames = {"MONITOR", "MINIMUM", "MAXIMUM", "AVERAGE", "NFPERCENTILE"};

            if(showMONameColumn){
                colNames = new Object[]{"MONITOR","MONAME", "MINIMUM", "MAXIMUM", "AVERAGE", "NFPERCENTILE" };
            }

            if(isCounterAttribute){

                if(showMONameColumn){
                    colNames = new Object[]{"MONITOR","MONAME", "MINIMUM", "MAXIMUM", "AVERAGE", "TOTAL", "NFPERCENTILE" };
                }else{
                    colNames = new Object[]{"MONITOR", "MINIMUM", "MAXIMUM", "AVERAGE", "TOTAL", "NFPERCENTILE"};
                }
            }

            // Each descriptor row holds the column key, its localized header, an empty string, two
            // numeric strings and the cell class. The numeric strings differ between the four
            // variants, so changing one variant does not affect the others.
            Object[][] displayColumns;

            if(isCounterAttribute){
                if(showMONameColumn){
                    // Counter layout with the name column, seven descriptors. The second name's
                    // header is the moType value passed through FormatUtil.getString.
                    displayColumns = new Object[][]{
                                                      { "MONITOR", FormatUtil.getString("webclient.fault.details.properties.source"), "", "150", "100", String.class},
                                                      { "MONAME", FormatUtil.getString(moType), "", "150", "100", String.class},
                                                      { "MINIMUM", FormatUtil.getString("am.webclient.common.minimum.text")+""+unit0, "", "80", "100", String.class},
                                                      { "MAXIMUM", FormatUtil.getString("am.webclient.common.maximum.text")+""+unit0, "", "80", "100", String.class},
                                                      { "AVERAGE", FormatUtil.getString("am.webclient.common.average.text")+""+unit0, "", "80", "100", String.class},
                                                      { "TOTAL", FormatUtil.getString("am.webclient.common.total.text")+""+unit0, "", "80", "100", String.class},
                                                      { "NFPERCENTILE", FormatUtil.getString("am.webclient.historydatareport.stdDevn.nfpercentile.text")+""+unit0, "", "115", "100", String.class}
                                          };
                }else{
                    // Counter layout without the name column, six descriptors, with the total
                    // placed just before the percentile.
                    displayColumns = new Object[][]{
                                                      { "MONITOR", FormatUtil.getString("webclient.fault.details.properties.source"), "", "180", "100", String.class},
                                                      { "MINIMUM", FormatUtil.getString("am.webclient.common.minimum.text")+""+unit0, "", "100", "100", String.class},
                                                      { "MAXIMUM", FormatUtil.getString("am.webclient.common.maximum.text")+""+unit0, "", "100", "100", String.class},
                                                      { "AVERAGE", FormatUtil.getString("am.webclient.common.average.text")+""+unit0, "", "100", "100", String.class},
                                                      { "TOTAL", FormatUtil.getString("am.webclient.common.total.text")+""+unit0, "", "100", "100", String.class},
                                                      { "NFPERCENTILE", FormatUtil.getString("am.webclient.historydatareport.stdDevn.nfpercentile.text")+""+unit0, "", "115", "100", String.class}
                                          };
                }

            }else{
                if(showMONameColumn){
                    // Non-counter layout with the name column, six descriptors and no total.
                    displayColumns = new Object[][]{
                                                      { "MONITOR", FormatUtil.getString("webclient.fault.details.properties.source"), "", "160", "100", String.class},
                                                      { "MONAME", FormatUtil.getString(moType), "", "220", "100", String.class},
                                                      { "MINIMUM", FormatUtil.getString("am.webclient.common.minimum.text")+""+unit0, "", "80", "100", String.class},
                                                      { "MAXIMUM", FormatUtil.getString("am.webclient.common.maximum.text")+""+unit0, "", "80", "100", String.class},
                                                      { "AVERAGE", FormatUtil.getString("am.webclient.common.average.text")+""+unit0, "", "80", "100", String.class},
                                                      { "NFPERCENTILE", FormatUtil.getString("am.webclient.historydatareport.stdDevn.nfpercentile.text")+""+unit0, "", "115", "100", String.class}
                                          };
                }else{
                    // Non-counter layout without the name column, the five-column base case.
                    displayColumns = new Object[][]{
                                                      { "MONITOR", FormatUtil.getString("webclient.fault.details.properties.source"), "", "240", "100", String.class},
                                                      { "MINIMUM", FormatUtil.getString("am.webclient.common.minimum.text")+""+unit0, "", "120", "100", String.class},
                                                      { "MAXIMUM", FormatUtil.getString("am.webclient.common.maximum.text")+""+unit0, "", "120", "100", String.class},
                                                      { "AVERAGE", FormatUtil.getString("am.webclient.common.average.text")+""+unit0, "", "120", "100", String.class},
                                                      { "NFPERCENTILE", FormatUtil.getString("am.webclient.historydatareport.stdDevn.nfpercentile.text")+""+unit0, "", "115", "100", String.class}
                                          };
                }

            }


            // Only the title, name and output type go into the parameter map for this layout.
            Map reportMap = new HashMap();
            reportMap.put("ReportTitle", reportTitle);
            reportMap.put("ReportName", reportName);
            reportMap.put("ReportType", "pdf");

            int size = dataList.size();
            // Rows are allocated four wide, but the loop replaces each row with an array of the
            // layout's width, so this initial width does not limit the column count.
            Object[][] data = new Object[size][4];            
            // Declared outside the loop. On every path that runs with showMONameColumn set, both
            // are assigned before use, and moName is only read in that case.
            String Name = null;
            String moName = null;
            for (int i = 0; i < size; i++) {
                List row = dataList.get(i);
                int attributeID;
                // Counter rows hold an extra value at index 4, the total. As a result the
                // attribute id sits at index 8 instead of 7, and the later fields move up by one.
                if(isCounterAttribute){
                    attributeID = Integer.parseInt(row.get(8).toString());
                }
                else{
                    attributeID = Integer.parseInt(row.get(7).toString());
                }

                // Divisor for the MB branch below. 1048576 is 1024 × 1024, so 5242880 becomes 5.
                // Attribute id 501 divides by 1024 instead, which turns the same value into 5120.
                int divideBy = 1048576;
                if((row.size() > 7) && (attributeID == 501)) {
                    divideBy = 1024;
                }

                // Attribute id 711 always takes the name from index 9 and the second name from
                // index 10, whatever the flags. Otherwise the name sits at 10 for counter rows and
                // 9 for the rest, with the second name one index later when showMONameColumn is
                // set.
                if((row.size() > 7) && (attributeID == 711)) {
                    Name = row.get(9).toString();
                    moName = row.get(10).toString();
                }else if(isCounterAttribute){
                    if(showMONameColumn){
                        Name = row.get(10).toString();
                        moName = row.get(11).toString();
                    }
                    else{
                        Name = row.get(10).toString();
                    }
                }else{
                    if(showMONameColumn){
                        Name = row.get(9).toString();
                        moName = row.get(10).toString();
                    }
                    else{
                        Name = row.get(9).toString();
                    }
                }

                //Converted bytes to MB.
                if("MB".equals(unit)){
                    // In the MB branch, integer division truncates, so 1572864 gives 1 rather than
                    // 1.5. Double fields are first rounded with Math.round to a long and then
                    // divided, so 2621439.6 rounds to 2621440 and gives 2. Minimum and maximum go
                    // through Long.parseLong, so they must be whole-number text; a decimal string
                    // throws and the method returns false. The first cell is the raw value at
                    // index 0 rather than the Name resolved above.
                    if(isCounterAttribute){
                        if(showMONameColumn){
                            // Seven cells: index 0, the second name at 11, then min, max, average,
                            // total and the percentile from index 12, each scaled by the divisor.
                            data[i] = new Object[]{row.get(0), row.get(11), String.valueOf(Long.parseLong(row.get(1).toString()) / divideBy), String.valueOf(Long.parseLong(row.get(2).toString()) / divideBy), String.valueOf(Math.round(Double.parseDouble(row.get(3).toString())) / divideBy), String.valueOf(Math.round(Double.parseDouble(row.get(4).toString())) / divideBy), String.valueOf(Math.round(Double.parseDouble(row.get(12).toString())) / divideBy)};
                        }else{
                            // Six cells: index 0, then min, max, average, total and the percentile
                            // from index 12, each scaled.
                            data[i] = new Object[]{row.get(0), String.valueOf(Long.parseLong(row.get(1).toString()) / divideBy), String.valueOf(Long.parseLong(row.get(2).toString()) / divideBy), String.valueOf(Math.round(Double.parseDouble(row.get(3).toString())) / divideBy), String.valueOf(Math.round(Double.parseDouble(row.get(4).toString())) / divideBy), String.valueOf(Math.round(Double.parseDouble(row.get(12).toString())) / divideBy)};
                        }
                    }else if(showMONameColumn){
                        // Six cells: the second name comes from index 10, and the percentile comes
                        // from index 11 because non-counter rows have no total.
                        data[i] = new Object[6];
                        data[i][0] = row.get(0);
                        data[i][1] = row.get(10);
                        data[i][2] = String.valueOf(Long.parseLong(row.get(1).toString()) / divideBy);
                        data[i][3] = String.valueOf(Long.parseLong(row.get(2).toString()) / divideBy);
                        data[i][4] = String.valueOf(Math.round(Double.parseDouble(row.get(3).toString())) / divideBy);
                        data[i][5] = String.valueOf(Math.round(Double.parseDouble(row.get(11).toString())) / divideBy);
                    }else{
                        // Five cells: index 0, then min, max, average and the percentile from
                        // index 11, each scaled.
                        data[i] = new Object[5];
                        data[i][0] = row.get(0);
                        data[i][1] = String.valueOf(Long.parseLong(row.get(1).toString()) / divideBy);
                        data[i][2] = String.valueOf(Long.parseLong(row.get(2).toString()) / divideBy);
                        data[i][3] = String.valueOf(Math.round(Double.parseDouble(row.get(3).toString())) / divideBy);
                        data[i][4] = String.valueOf(Math.round(Double.parseDouble(row.get(11).toString())) / divideBy);
                    }
                }else{
                    // Outside the MB branch, values keep their own scale and pass through
                    // FormatUtil.formatNumber. The first cells use the Name and moName resolved
                    // above, with the percentile again at 12 for counter rows and 11 for the rest.
                    if(isCounterAttribute){
                        if(showMONameColumn){
                            data[i]=new Object[]{Name, moName, FormatUtil.formatNumber(row.get(1)),FormatUtil.formatNumber(row.get(2)),FormatUtil.formatNumber(row.get(3)),FormatUtil.formatNumber(row.get(4)), FormatUtil.formatNumber(row.get(12))};
                        }
                        else{
                            data[i]=new Object[]{Name, FormatUtil.formatNumber(row.get(1)),FormatUtil.formatNumber(row.get(2)),FormatUtil.formatNumber(row.get(3)),FormatUtil.formatNumber(row.get(4)), FormatUtil.formatNumber(row.get(12))};
                        }
                    }else{
                        if(showMONameColumn){
                            data[i]=new Object[]{Name, moName, FormatUtil.formatNumber(row.get(1)),FormatUtil.formatNumber(row.get(2)),FormatUtil.formatNumber(row.get(3)), FormatUtil.formatNumber(row.get(11))};
                        }
                        else{
                            data[i]=new Object[]{Name, FormatUtil.formatNumber(row.get(1)),FormatUtil.formatNumber(row.get(2)),FormatUtil.formatNumber(row.get(3)), FormatUtil.formatNumber(row.get(11))};
                        }
                    }

                }
            }

            
            // The model pairs the rows with the column keys. getReport receives it with the
            // matching descriptors, the chart parameters and layout 9.
            DefaultTableModel tm = new DefaultTableModel(data, colNames);
            JasperPrint jp = JReportUtil.getReport(reportMap, graphParams, tm, displayColumns, 9);

            JasperExportManager.exportReportToPdfStream(jp, out);

            // True is returned only after the export call finishes without throwing.
            return true;

        } catch (Exception e) {

            // The error is printed, not rethrown, despite the throws clause, so a caller learns of
            // failure only through the false return.
            System.out.println("Error "+e);
            e.printStackTrace();

        }
        return false;
    }


    /**
     * Builds a monitor-group availability PDF with layout 2 and null chart parameters. It puts a
     * summary heading and a content line into the Type-2 keys, then adds one table row per monitor
     * with downtime, MTTR, MTBF and uptime percentage. Rows are Properties, so a missing key
     * leaves a null cell.
     */
    public static boolean haAvailabilityReport(Map requestmap, OutputStream out) throws Exception {

        try {

            DBUtil db = new DBUtil();
            // This global setting must equal true, ignoring case, for the unmanaged and scheduled
            // percentages to be added to the summary line.
            String MGVAL = db.getGlobalConfigValueForMGAvailability();

            String reportName = (String) requestmap.get("ReportName");
            String strTime = requestmap.get("strTime").toString();
            String endTime = requestmap.get("endTime").toString();
            List<Properties> dataList = (List<Properties>) requestmap.get("data");
            String reportTitle = (String) requestmap.get("heading");

            // overAllAvailability must be present. A null entry makes getProperty throw, and the
            // method returns false.
            Properties availP = (Properties) requestmap.get("overAllAvailability");
            String mgName = availP.getProperty("Name");
            String overallAvail = availP.getProperty("ServicesUpPercent");
            String overallUnAvail = availP.getProperty("ServicesDownPercent");
            if("true".equalsIgnoreCase(MGVAL)){
                 overallAvail = availP.getProperty("ServicesUpPercent");
                 overallUnAvail = availP.getProperty("ServicesDownPercent");
            }

            Object[] colNames = {"MONITOR", "TOTALDOWNTIME", "MTTR", "MTBF", "UPTIMEPERCENTAGE"};

            Object[][] displayColumns = new Object[][]{
                    {"MONITOR", FormatUtil.getString("webclient.fault.details.properties.source"), "", "250", "100", String.class},
                    {"TOTALDOWNTIME", FormatUtil.getString("am.webclient.historydata.totaldown.text"), "", "125", "100", String.class},
                    {"MTTR", FormatUtil.getString("am.webclient.historydata.capmttr.text"), "", "125", "100", String.class},
                    {"MTBF", FormatUtil.getString("am.webclient.historydata.capmtbf.text"), "", "125", "100", String.class},
                    {"UPTIMEPERCENTAGE", FormatUtil.getString("am.webclient.historydata.uptime.text")+"%", "", "125", "100", String.class}
                };
            // The suffix stays empty unless the global setting is true. Each part is added only
            // when its Constants flag is the exact string false, so a null flag adds nothing. With
            // both parts it reads, for example, a space, the unmanaged label, " : 2.5% ", the
            // scheduled label and " : 1.0%". Its own try block lets the report continue if
            // building the suffix fails.
            StringBuilder unManageandScheduledTime = new StringBuilder();
            try {
                if("true".equalsIgnoreCase(MGVAL)){
                    if("false".equals(Constants.addUnmanageToAvailablity)){
                        unManageandScheduledTime.append(" ").append(FormatUtil.getString("am.reporttab.availablityreport.unmanaged.text")).append(" : ").append(availP.getProperty("ServicesUnMgPercent")).append("% ");
                    }
                    if("false".equals(Constants.addMaintenanceToAvailablity)){
                        unManageandScheduledTime.append(FormatUtil.getString("am.reporttab.availablityreport.scheduled.text")).append(" : ").append(availP.getProperty("ServicesSchPercent")).append("%");
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            Map reportMap = new HashMap();
            reportMap.put("ReportTitle", reportTitle);
            reportMap.put("ReportName", reportName);
            reportMap.put("ReportType", "pdf");
            // The group name fills the placeholder of the localized heading. The content line
            // reads the uptime label, " : 98.5%  ", the downtime label and " : 1.5%", followed by
            // the suffix.
            reportMap.put("Type-2-Mid-Heading", FormatUtil.getString("am.reporttab.availablityreport.heading.text", new String[]{mgName}));
            reportMap.put("Type-2-Mid-Content", FormatUtil.getString("am.webclient.historydata.uptime.text") + " : " + overallAvail + "%  " + FormatUtil.getString("am.reporttab.availablityreport.downtime.text") + " : " + overallUnAvail + "%" + unManageandScheduledTime.toString());

            int size = dataList.size();
            Object[][] data = new Object[size][5];
            for (int i = 0; i < size; i++) {

                Properties row = dataList.get(i);

                // Cells follow the colNames order: name, totaldowntime, mttr, mtbf, available.
                // Properties.getProperty returns null for an absent key.
                data[i]=new Object[]{row.getProperty("Name"), row.getProperty("totaldowntime"), row.getProperty("mttr"),row.getProperty("mtbf"),row.getProperty("available")};

            }

            DefaultTableModel tm = new DefaultTableModel(data, colNames);
            // Null chart parameters and layout 2 match the Type-2 keys set above.
            JasperPrint jp = JReportUtil.getReport(reportMap, null, tm, displayColumns, 2);

            JasperExportManager.exportReportToPdfStream(jp, out);

            return true;

        } catch (Exception e) {

            System.out.println(" Error "+e);
            e.printStackTrace();

        }
        return false;
    }


    /**
     * Has the same Type-2 structure as haAvailabilityReport, but for health. A summary line gives
     * the group's critical, warning and clear percentages, followed by one row per monitor. The
     * method passes layout 2 and null chart parameters.
     */
    public static boolean haHealthReport(Map requestmap, OutputStream out) throws Exception {

        try {

            String reportName = (String) requestmap.get("ReportName");
            String strTime = requestmap.get("strTime").toString();
            String endTime = requestmap.get("endTime").toString();
            List<Properties> dataList = (List<Properties>) requestmap.get("data");
            String reportTitle = (String) requestmap.get("heading");

            // overAllHealth must be present. Its Name, Critical, Warning and Clear values are read
            // as text and used unformatted.
            Properties availP = (Properties) requestmap.get("overAllHealth");
            String mgName = availP.getProperty("Name");
            String critical = availP.getProperty("Critical");
            String warning = availP.getProperty("Warning");
            String clear = availP.getProperty("Clear");

            Object[] colNames = {"MONITOR", "CLEAR", "WARNING", "CRITICAL"};

            Object[][] displayColumns = new Object[][]{
                    {"MONITOR", FormatUtil.getString("am.reporttab.performancereport.heading.text"), "", "250", "100", String.class},
                    {"CLEAR", FormatUtil.getString("am.webclient.hometab.monitorssnapshot.key.clear"), "", "125", "100", String.class},
                    {"WARNING", FormatUtil.getString("am.webclient.hometab.monitorssnapshot.key.warning"), "", "125", "100", String.class},
                    {"CRITICAL", FormatUtil.getString("am.webclient.hometab.monitorssnapshot.key.critical"), "", "125", "100", String.class}
                };

            Map reportMap = new HashMap();
            reportMap.put("ReportTitle", reportTitle);
            reportMap.put("ReportName", reportName);
            reportMap.put("ReportType", "pdf");
            reportMap.put("Type-2-Mid-Heading", FormatUtil.getString("am.webclient.healthheadingforPDF",new String[]{mgName}));
            // The summary lists critical first, for example "critical label: 10% warning label :
            // 20% clear label : 70%", while the table columns run clear, warning, critical.
            reportMap.put("Type-2-Mid-Content", FormatUtil.getString("am.webclient.hometab.monitorssnapshot.key.critical")+ ": " + critical + "% " + FormatUtil.getString("am.webclient.hometab.monitorssnapshot.key.warning") + " : " + warning + "% " + FormatUtil.getString("am.webclient.hometab.monitorssnapshot.key.clear") + " : " + clear + "%");

            int size = dataList.size();
            Object[][] data = new Object[size][4];
            for (int i = 0; i < size; i++) {

                Properties row = dataList.get(i);

                // Each percentage gets a % sign by string concatenation, so a missing property
                // shows as the text null%.
                data[i]= new Object[] {row.getProperty("Name"), row.getProperty("Clear")+"%", row.getProperty("Warning")+"%", row.getProperty("Critical")+"%" };

            }

            DefaultTableModel tm = new DefaultTableModel(data, colNames);
            JasperPrint jp = JReportUtil.getReport(reportMap, null, tm, displayColumns, 2);

            JasperExportManager.exportReportToPdfStream(jp, out);

            return true;

        } catch (Exception e) {

            System.out.println(" Error "+e);
            e.printStackTrace();

        }
        return false;
    }



    /**
     * Produces a per-monitor availability table with layout 3 and null chart parameters. It adds a
     * total uptime column to the fields haAvailabilityReport shows, and it sets no summary
     * heading.
     */
    public static boolean availabilityReport(Map requestmap, OutputStream out) throws Exception {

        try {

            String reportName = (String) requestmap.get("ReportName");
            String strTime = requestmap.get("strTime").toString();
            String endTime = requestmap.get("endTime").toString();
            List<Properties> dataList = (List<Properties>) requestmap.get("data");
            String reportTitle = (String) requestmap.get("heading");

            Object[] colNames = {"MONITOR", "TOTALDOWNTIME", "UPTIME", "MTTR", "MTBF", "UPTIMEPERCENTAGE"};

            Object[][] displayColumns = new Object[][]{
                    {"MONITOR", FormatUtil.getString("am.reporttab.performancereport.heading.text"), "", "250", "100", String.class},
                    {"TOTALDOWNTIME", FormatUtil.getString("am.webclient.historydata.totaldown.text"), "", "125", "100", String.class},
                    {"UPTIME", FormatUtil.getString("am.webclient.reports.total.uptime.text"), "", "125", "100", String.class},
                    {"MTTR", FormatUtil.getString("am.webclient.historydata.capmttr.text"), "", "125", "100", String.class},
                    {"MTBF", FormatUtil.getString("am.webclient.historydata.capmtbf.text"), "", "125", "100", String.class},
                    {"UPTIMEPERCENTAGE", FormatUtil.getString("am.webclient.historydata.uptime.text")+"%", "", "125", "100", String.class}
                };

            Map reportMap = new HashMap();
            reportMap.put("ReportTitle", reportTitle);
            reportMap.put("ReportName", reportName);
            reportMap.put("ReportType", "pdf");

            int size = dataList.size();
            // Allocated five wide, but each row is replaced by a six-element array that matches
            // the six colNames.
            Object[][] data = new Object[size][5];
            for (int i = 0; i < size; i++) {

                Properties row = dataList.get(i);

                // Cells follow the colNames order: Name, totaldowntime, uptime, mttr, mtbf,
                // available.
                data[i]= new Object[] {row.getProperty("Name"), row.getProperty("totaldowntime"), row.getProperty("uptime"), row.getProperty("mttr"), row.getProperty("mtbf"),row.getProperty("available") };

            }

            DefaultTableModel tm = new DefaultTableModel(data, colNames);
            JasperPrint jp = JReportUtil.getReport(reportMap, null, tm, displayColumns, 3);

            JasperExportManager.exportReportToPdfStream(jp, out);

            return true;

        } catch (Exception e) {

            System.out.println("Error "+e);
            e.printStackTrace();

        }
        return false;
    }


    /**
     * Builds a health table from list rows instead of Properties, under the fixed report name
     * HealthReport, with layout 3 and null chart parameters.
     */
    public static boolean healthReport(Map requestmap, OutputStream out) throws Exception {

        try {

            String reportName = "HealthReport";
            String strTime = requestmap.get("strTime").toString();
            String endTime = requestmap.get("endTime").toString();
            List<List> dataList = (List<List>) requestmap.get("data");
            String reportTitle = (String) requestmap.get("heading");

            Object[] colNames = {"MONITOR", "CLEAR", "WARNING", "CRITICAL"};

            Object[][] displayColumns = new Object[][]{
                    {"MONITOR", FormatUtil.getString("am.reporttab.performancereport.heading.text"), "", "250", "100", String.class},
                    {"CLEAR", FormatUtil.getString("am.webclient.hometab.monitorssnapshot.key.clear"), "", "125", "100", String.class},
                    {"WARNING", FormatUtil.getString("am.webclient.hometab.monitorssnapshot.key.warning"), "", "125", "100", String.class},
                    {"CRITICAL", FormatUtil.getString("am.webclient.hometab.monitorssnapshot.key.critical"), "", "125", "100", String.class}
                };

            Map reportMap = new HashMap();
            reportMap.put("ReportTitle", reportTitle);
            reportMap.put("ReportName", reportName);
            reportMap.put("ReportType", "pdf");

            int size = dataList.size();
            Object[][] data = new Object[size][4];
            for (int i = 0; i < size; i++) {

                List row = dataList.get(i);

                // Row lists hold the name at 0 and critical, clear and warning at 1, 2 and 3. The
                // cells are reordered to clear, warning, critical to match colNames, and each
                // value is formatted and then suffixed with %.
                data[i] = new Object[] {row.get(0), FormatUtil.formatNumber(row.get(2))+"%", FormatUtil.formatNumber(row.get(3))+"%", FormatUtil.formatNumber(row.get(1))+"%"};

            }

            DefaultTableModel tm = new DefaultTableModel(data, colNames);
            JasperPrint jp = JReportUtil.getReport(reportMap, null, tm, displayColumns, 3);

            JasperExportManager.exportReportToPdfStream(jp, out);

            return true;

        } catch (Exception e) {

            System.out.println("Error "+e);
            e.printStackTrace();

        }
        return false;
    }


    /**
     * Builds an event-count report with two charts and a totals table, using layout 4. The first
     * chart travels in graphParams, while the second chart and the totals go in the TYPE-4 keys.
     * The main table lists counts per attribute and monitor.
     */
    public static boolean eventReport(Map requestmap, OutputStream out) throws Exception {

        String reportType=(String) requestmap.get("report-type-template");
        try {

            String reportName = "HAEventReport";
            String strTime = requestmap.get("strTime").toString();
            String endTime = requestmap.get("endTime").toString();
            List<Properties> dataList = (List<Properties>) requestmap.get("data");
            String reportTitle = (String) requestmap.get("heading");

            String alertSplitImage = (String) requestmap.get("alertSplitImage");
            // A missing split image is sent as the literal no instead of a URL. The occurrence
            // image is required: a null path makes the File constructor throw, and the method
            // returns false.
            if(alertSplitImage!=null){
                alertSplitImage = new File(alertSplitImage).toURL().toString();
            }else{
                alertSplitImage = "no";
            }
            String alertOccurImage = (String) requestmap.get("alertOccurImage");
            alertOccurImage = new File(alertOccurImage).toURL().toString();
            String criticalEvents = (String) requestmap.get("CriticalEvents");
            String warningEvents = (String) requestmap.get("WarningEvents");
            String clearEvents = (String) requestmap.get("ClearEvents");
            // All three counts must be integer text. For example, 3, 5 and 2 give a total of 10
            // for the totals-table title, while a null or non-numeric count throws
            // NumberFormatException and ends in a false return.
            int totalOccurences = Integer.parseInt(criticalEvents)+Integer.parseInt(clearEvents)+Integer.parseInt(warningEvents);
            // The two charts get different fixed numeric strings: 275 and 156 for the occurrence
            // chart, 650 and 180 for the split chart.
            String[] graphParams = {FormatUtil.getString("am.reporttab.eventreport.heading.text"), alertOccurImage, "275", "156"};
            String[] graphParams2 = {FormatUtil.getString("am.reporttab.eventreport.spiltalertreportheading.text"), alertSplitImage, "650", "180"};
            // LinkedHashMap keeps critical, warning and clear in insertion order for the totals
            // table. Its keys are the localized severity words.
            Map firstTable=new LinkedHashMap();
            firstTable.put(FormatUtil.getString("Critical"), criticalEvents);
            firstTable.put(FormatUtil.getString("Warning"), warningEvents);
            firstTable.put(FormatUtil.getString("Clear"), clearEvents);

            // The columns run attribute, monitor, critical, clear, warning, and the cells below
            // follow that order rather than the order of the totals table.
            Object[] colNames = {"ATTRIBUTE","MONITOR", "CRITICAL", "CLEAR",  "WARNING"};

            Object[][] displayColumns = new Object[][]{
                    {"ATTRIBUTE", FormatUtil.getString("am.webclient.historydata.attribute.text"), "", "100", "100", String.class},
                    {"MONITOR", FormatUtil.getString("am.reporttab.performancereport.heading.text"), "", "250", "100", String.class},
                    {"CRITICAL", FormatUtil.getString("am.webclient.hometab.monitorssnapshot.key.critical"), "", "60", "100", String.class},
                    {"CLEAR", FormatUtil.getString("am.webclient.hometab.monitorssnapshot.key.clear"), "", "100", "60", String.class},
                    {"WARNING", FormatUtil.getString("am.webclient.hometab.monitorssnapshot.key.warning"), "", "60", "100", String.class}
                };

            Map reportMap = new HashMap();
            reportMap.put("ReportTitle", reportTitle);
            reportMap.put("ReportName", reportName);
            reportMap.put("ReportType", "pdf");
            reportMap.put("TYPE-4-SecondSectionImageParams", graphParams2);
            reportMap.put("TYPE-4-FirstTable", firstTable);
            reportMap.put("TYPE-4-FirstTableTitle", FormatUtil.getString("am.reporttab.eventreport.totalalert.text", new String[]{String.valueOf(totalOccurences)}));

            int size = dataList.size();
            Object[][] data = new Object[size][5];
            for (int i = 0; i < size; i++) {

                Properties row = dataList.get(i);

                // The attribute name is itself passed through FormatUtil.getString, so a row may
                // carry a resource key that gets localized here. The counts are copied as given.
                data[i] = new Object[] {FormatUtil.getString(row.getProperty("attributename")),row.getProperty("moname"), row.getProperty("critical"), row.getProperty("clear"), row.getProperty("warning") };

            }

            DefaultTableModel tm = new DefaultTableModel(data, colNames);
            JasperPrint jp = JReportUtil.getReport(reportMap, graphParams, tm, displayColumns, 4);

            JasperExportManager.exportReportToPdfStream(jp, out);

            return true;

        } catch (Exception e) {

            System.out.println(" Error "+e);
            e.printStackTrace();

        }
        return false;
    }


    /**
     * Builds an attribute report with an average-value chart and a time-bucketed minimum, maximum
     * and average table, using layout 5. The first table is supplied ready-made by the caller
     * under TYPE-5-FirstTable and copied into the map unchanged.
     */
    public static boolean camReport(Map requestmap, OutputStream out) throws Exception {


        Map reportMap = new HashMap();

        try {

            String attribName = (String) requestmap.get("Attribute Name");
            String camattribImage = (String) requestmap.get("camattribImage");
            // A missing camattribImage path makes the File constructor throw, and the method
            // returns false.
            camattribImage = new File(camattribImage).toURL().toString();
            String reportName = (String) requestmap.get("ReportName");
            String strTime = requestmap.get("strTime").toString();
            String endTime = requestmap.get("endTime").toString();
            List<List> dataList = (List<List>) requestmap.get("data");
            String reportTitle = (String) requestmap.get("heading");
            // The chart heading is fixed English text with the attribute name in single quotes,
            // for example Average Value of 'X'. A missing name shows as 'null'.
            String[] graphParams = {"Average Value of '" + attribName + "'", camattribImage, "575", "240"};

            Object[][] displayColumns = new Object[][]{
                    {"TIME", FormatUtil.getString("webclient.performance.reports.index.cpuutilization.xaxisname"), "mt", "200", "100", String.class},
                    {"MinimumValue", FormatUtil.getString("am.webclient.historydata.minvalue.text"), "mt", "200", "100", String.class},
                    {"MaximumValue", FormatUtil.getString("am.webclient.historydata.maxvalue.text"), "mt", "200", "100", String.class},
                    {"AVERAGEVAL", FormatUtil.getString("am.reporttab.attributereport.avgvalue.text"), "mt", "150", "100", String.class}
                };

            reportMap.put("ReportTitle", reportTitle);
            reportMap.put("ReportName", reportName);
            reportMap.put("ReportType", "pdf");

            Object[] colNames = {"TIME",  "MinimumValue", "MaximumValue", "AVERAGEVAL"};

            int size = dataList.size();
            Object[][] data = new Object[size][4];
            for (int i = 0; i < size; i++) {

                List row = dataList.get(i);

                // Row lists hold the time at 0, the average at 1, the minimum at 2 and the maximum
                // at 3. The cells are reordered to time, minimum, maximum, average, with the time
                // formatted by FormatUtil.formatDT and each value by formatNumber.
                data[i] = new Object[] {FormatUtil.formatDT(row.get(0).toString()),FormatUtil.formatNumber(row.get(2).toString()), FormatUtil.formatNumber(row.get(3).toString()),FormatUtil.formatNumber(row.get(1).toString())};

            }

            DefaultTableModel tm = new DefaultTableModel(data, colNames);
            reportMap.put("TYPE-5-FirstTable", requestmap.get("TYPE-5-FirstTable"));
            reportMap.put("TYPE-5-FirstTableTitle",FormatUtil.getString("am.reporttab.attributereport.text"));

            JasperPrint jp = JReportUtil.getReport(reportMap, graphParams, tm, displayColumns, 5);

            JasperExportManager.exportReportToPdfStream(jp, out);

            return true;

        } catch (Exception e) {

            System.out.println(" Error "+e);
            e.printStackTrace();

        }

        return false;
    }

    /**
     * Builds an availability report for one resource with layout 6. It has an uptime/downtime
     * chart, a table of downtime spans, a summary first table and a downtime-history second table.
     */
    public static boolean sevenThrityAvailReport(Map requestmap, OutputStream out) throws Exception {

        String reportName = "seven30";
        Map reportMap = new HashMap();
        String availabilityImage = null;

        try {

            availabilityImage = (String) requestmap.get("availabilityImage");
            availabilityImage = new File(availabilityImage).toURL().toString();

            String[] graphParams = {FormatUtil.getString("am.webclient.availablityreport.uptimedowntime.text"), availabilityImage, "350", "250"};

            // summary must be present, because its period and totals feed both the custom title
            // and the first table.
            Properties monDowntimeSummary = (Properties) requestmap.get("summary");

            Object[][] displayColumns = new Object[][]{
                    {"From", FormatUtil.getString("am.webclient.730availabilityheadingforPDF"), "mt", "200", "100", String.class},
                    {"To", FormatUtil.getString("am.webclient.historydata.capto.text"), "mt", "200", "100", String.class},
                    {"Duration", FormatUtil.getString("am.webclient.historydata.duration.text"), "mt", "200", "100", String.class},
                    {"Downtime_Reason", FormatUtil.getString("am.webclient.historydata.downtime.reason.text"), "mt", "200", "100", String.class},

                };


            String reportTitle = "Availability Report ";

            String period = (String)requestmap.get("period");
            // Period 4 uses the custom-time title, which adds the summary's own period text after
            // timeperiod. Other periods use the standard title. In both, double quotes in the
            // resource name become single quotes.
            if("4".equals(period)){
                reportTitle = FormatUtil.getString("am.webclient.730availabilitytitleforPDF.customtime",new String[] {((String) requestmap.get("resourcename")).replace("\"","'"), (String)requestmap.get("timeperiod") + " " + monDowntimeSummary.getProperty("period"), (String)requestmap.get("downtimeheading")});
            }else{
                reportTitle = FormatUtil.getString("am.webclient.730availabilitytitleforPDF",new String[] {(String)requestmap.get("timeperiod"), ((String) requestmap.get("resourcename")).replace("\"","'"), (String)requestmap.get("downtimeheading")});
            }

            reportMap.put("ReportTitle", reportTitle);
            reportMap.put("ReportName", reportName);
            reportMap.put("ReportType", "pdf");

            List downtimesummary = (List) requestmap.get("downtimesummary");
            Object[][] data = new Object[downtimesummary.size()][4];
            // With no downtime spans, the table gets one placeholder row holding a localized
            // message and three dashes, so it is never empty.
            if(downtimesummary.size() == 0){
                data = new Object[1][4];
                data[0] = new Object[]{FormatUtil.getString("am.webclient.730availabilityPDF.downtime"), "-", "-", "-"};
            }
            for (int i = 0; i < downtimesummary.size(); i++) {

                Properties row = (Properties) downtimesummary.get(i);
                String note = null;
                // A missing reason is shown as a dash.
                if(row.get("Downtime_Reason") != null){
                    note = row.get("Downtime_Reason").toString();
                }else{
                    note = "-";
                }

                // The From cell is the raw downtime value as text, while the To and Duration cells
                // go through FormatUtil.formatDT.
                data[i] = new Object[]{row.get("downtime").toString(), FormatUtil.formatDT(row.get("uptime").toString()), FormatUtil.formatDT(row.get("interval").toString()), note};

            }

            Object[] colNames = {"From", "To", "Duration", "Downtime_Reason"};
            DefaultTableModel tm = new DefaultTableModel(data, colNames);
            // LinkedHashMap keeps the summary rows in this order. The labels are fixed English
            // text except the two build-downtime rows. A % sign is appended to several
            // percentages, and a missing summary value shows as null or null%.
            Map firstTable=new LinkedHashMap();
            firstTable.put("Total Downtime", monDowntimeSummary.get("totaldowntime"));
            firstTable.put("Total Downtime Percentage", monDowntimeSummary.get("DowntimePercentage"));
            firstTable.put("Total Uptime Percentage", monDowntimeSummary.get("uptimepercentage")+"%");
            firstTable.put("Mean Time To Repair (MTTR)", monDowntimeSummary.get("mttr"));
            firstTable.put("Mean Time Between Failures (MTBF)", monDowntimeSummary.get("mtbf"));
            firstTable.put("Total Unmanaged Time", monDowntimeSummary.get("UnManagedTime"));
            firstTable.put("Total Unmanaged Time Percentage", monDowntimeSummary.get("UnManagedPercentage")+"%");
            firstTable.put("Total Scheduled Downtime", monDowntimeSummary.get("ScheduledTime"));
            firstTable.put("Total Scheduled Downtime Percentage", monDowntimeSummary.get("ScheduledPercentage")+"%");
            // The two build-downtime rows are added unless the global setting
            // am.not.include.build.downtime.report reads as true.
            if(!com.adventnet.appmanager.util.DBUtil.getGlobalConfigValueasBoolean("am.not.include.build.downtime.report")){
                firstTable.put(FormatUtil.getString("am.reporttab.availablityreport.totalunmonitored.time.text"), monDowntimeSummary.get("TotalBuildDowntime"));
                firstTable.put(FormatUtil.getString("am.reporttab.availablityreport.totalunmonitored.percentage.text"), monDowntimeSummary.get("TotalBuildDowntimePercentage")+"%");
            }

            List downtimehistory= (List) requestmap.get("downtimehistory");
            // Row 0 of the history table is its header, and entries fill rows 1 through n. Three
            // history entries therefore make four rows, which is why the loop reads index i-1 of
            // the list.
            Object[][] tb2Data=new Object[downtimehistory.size()+1][5];
            tb2Data[0] = new Object[]{FormatUtil.getString("am.webclient.historydata.options.text"), FormatUtil.getString("am.webclient.historydata.uptime.text")+ " %", FormatUtil.getString("am.webclient.historydata.totaldown.text"),FormatUtil.getString("am.webclient.historydata.capmttr.text"),FormatUtil.getString("am.webclient.historydata.capmtbf.text")};
            for(int i=1;i<=downtimehistory.size();i++) {
                Properties prop=(Properties) downtimehistory.get(i-1);
                tb2Data[i] = new Object[]{prop.getProperty("period"), prop.getProperty("uptimepercentage"), prop.getProperty("totaldowntime"), prop.getProperty("mttr"), prop.getProperty("mtbf")};
            }
            reportMap.put("TYPE-6-FirstTable", firstTable);
            reportMap.put("TYPE-6-FirstTableTitle", FormatUtil.getString("am.webclient.historydata.mondown.text"));
            reportMap.put("TYPE-6-SecondTable", tb2Data);
            reportMap.put("TYPE-6-SecondTableTitle",FormatUtil.getString("am.webclient.historydata.monitordowntimehistory.text"));

            // The whole parameter map is printed to standard output before rendering.
            System.out.println("reportMap "+reportMap);

            JasperPrint jp = JReportUtil.getReport(reportMap, graphParams, tm, displayColumns, 6);

            JasperExportManager.exportReportToPdfStream(jp, out);

            return true;

        } catch (Exception e) {

            System.out.println(" Error "+e);
            e.printStackTrace();

        }
        return false;
    }

    /**
     * Builds a monitor summary PDF with layout 7. It has one time-series chart, and the image
     * list, the attribute-name list and three sequence strings are passed straight through in the
     * map.
     */
    public static boolean summaryReport(Map requestmap, OutputStream out) throws Exception {


        String reportName = "summary";
        Map reportMap = new HashMap();

        try {

            String strTime = requestmap.get("strTime").toString();
            String endTime = requestmap.get("endTime").toString();
            String reportTitle = (String) requestmap.get("heading");
            String availabilityImage = "";


            availabilityImage = (String) requestmap.get("timeseriesImage");
            // timeseriesImage is required. A null path makes the File constructor throw, and the
            // method returns false.
            availabilityImage = new File(availabilityImage).toURL().toString();

            ArrayList images = (ArrayList) requestmap.get("images");
            ArrayList attnames = (ArrayList) requestmap.get("attrinames");

            reportMap.put("ReportTitle", reportTitle);
            reportMap.put("ReportName", reportName);
            reportMap.put("ReportType", "pdf");
            reportMap.put("images", images);
            reportMap.put("attnames", attnames);
            reportMap.put("urlseq", (String)requestmap.get("urlsequence"));
            reportMap.put("sizeofdisk", (String)requestmap.get("sizeofdisk"));
            reportMap.put("sizeofseq", (String)requestmap.get("sizeofseq"));

            String[] graphParams = {FormatUtil.getString("am.reporttab.monsummary.text"), availabilityImage, "500", "165"};

            Object[][] displayColumns = new Object[][]{
                    {"CREATIONTIME", "Creation Time" , "mt", "100", "100", String.class}
                };

            // The table model holds a single placeholder cell, Monitor, under the CREATIONTIME
            // key, described by one descriptor row.
            Object[][] data=new Object[1][1];
            data[0]=new Object[]{"Monitor"};
            Object[] colNames = {"CREATIONTIME"};
            DefaultTableModel tm = new DefaultTableModel(data, colNames);
            System.out.println("reportMap "+reportMap);
            JasperPrint jp = JReportUtil.getReport(reportMap, graphParams, tm, displayColumns, 7);

            JasperExportManager.exportReportToPdfStream(jp, out);

            return true;

        } catch (Exception e) {

            System.out.println(" Error "+e);
            e.printStackTrace();

        }
        return false;
    }


    /**
     * Builds a single-attribute report for one resource with layout 8, in one of two shapes.
     * Period 14 lists raw polled values as a time and a value. Any other period lists archived
     * minimum, maximum, average and, for counter attributes, total per time. Both shapes add a
     * TYPE-8 second table with the resource name, type and time range.
     */
    public static boolean sevenThirtyAttributeReport(Map requestmap, OutputStream out) throws Exception {

        String reportName = "seven30";
        Map reportMap = new HashMap();

        try {

            String attributeImage = (String) requestmap.get("Image");
            attributeImage = new File(attributeImage).toURL().toString();
            // Unboxed before the period check, so this entry must be present for every period.
            boolean isCounterAttribute = ((Boolean)requestmap.get("isCounterAttribute")).booleanValue();
            String[] graphParams = {FormatUtil.getString("am.webclient.730attribute.graphheading"), attributeImage, "700", "230"};
            String unit = (String) requestmap.get("unit");

            String reportTitle = "SevenThirtyAttribute Report ";

            String period = (String)requestmap.get("period");
            // The null check comes before equals, so a missing period goes to the archived branch.
            if(period != null && period.equals("14")) {                
                Object[][] displayColumns = new Object[][]{
                        {"ARCHIVEDTIME", FormatUtil.getString("am.webclient.historydata.time.text"), "mt", "200", "100", String.class},
                        {"MinimumValue", FormatUtil.getString("Value")+" "+unit, "mt", "200", "100", String.class},

                    };
                // The title fills the localized header with the localized monitor type and the
                // resource name, with double quotes turned into single quotes.
                reportTitle = FormatUtil.getString("webclient.performance.reports.header", new String[] {FormatUtil.getString((String)requestmap.get("monitortype")), ((String) requestmap.get("resourcename")).replace("\"","'")});

                reportMap.put("ReportTitle", reportTitle);
                reportMap.put("ReportName", reportName);
                reportMap.put("ReportType", "pdf");


                Object[] colNames = {"ARCHIVEDTIME",  "MinimumValue"};

                List<Properties> dataList = (List<Properties>) requestmap.get("rawdata");

                int size = dataList.size();
                Object[][] data = new Object[size][2];
                for (int i = 0; i < size; i++) {

                    Properties row = dataList.get(i);

                    // COLLECTIONTIME must be a Long and VALUE an Integer. Any other type throws
                    // ClassCastException, which ends in a false return. Times are shown in
                    // Date.toString form.
                    data[i] = new Object[] {String.valueOf(new Date(((Long)row.get("COLLECTIONTIME")).longValue())),String.valueOf(((Integer)row.get("VALUE")).intValue())};

                }

                DefaultTableModel tm = new DefaultTableModel(data, colNames);

                // A header row and a value row. In this branch, starttime and endtime must be Date
                // objects, and the resource name must be non-null for replace.
                Object[][] tb2Data=new Object[2][7];
                tb2Data[0]=new Object[]{FormatUtil.getString("am.webclient.recent5alerts.columnheader.name"),FormatUtil.getString("am.reporttab.attributereport.name.text"), FormatUtil.getString("am.webclient.historydata.capfrom.text"),FormatUtil.getString("am.webclient.historydata.capto.text")};
                tb2Data[1]=new Object[]{((String) requestmap.get("resourcename")).replace("\"", "'"), requestmap.get("monitortype"), ((Date)requestmap.get("starttime")).toString(),((Date)requestmap.get("endtime")).toString()};
                reportMap.put("TYPE-8-SecondTable", tb2Data);
                reportMap.put("TYPE-8-SecondTableTitle","");

                System.out.println("reportMap in "+reportMap);

                JasperPrint jp = JReportUtil.getReport(reportMap, graphParams, tm, displayColumns, 8);

                JasperExportManager.exportReportToPdfStream(jp, out);
            } else {
                Object[][] displayColumns;

                if(isCounterAttribute){
                    displayColumns = new Object[][]{
                        {"ARCHIVEDTIME", FormatUtil.getString("am.webclient.historydata.time.text"), "mt", "200", "100", String.class},
                        {"MinimumValue", FormatUtil.getString("am.webclient.common.minimum.text")+" "+unit, "mt", "200", "100", String.class},
                        {"MaximumValue", FormatUtil.getString("am.webclient.common.maximum.text")+" "+unit, "mt", "200", "100", String.class},
                        {"AverageValue", FormatUtil.getString("am.webclient.common.average.text")+" "+unit, "mt", "200", "100", String.class},
                        {"TotalValue", FormatUtil.getString("am.webclient.common.total.text")+" "+unit, "mt", "200", "100", String.class}
                    };
                }else{
                    displayColumns = new Object[][]{
                        {"ARCHIVEDTIME", FormatUtil.getString("am.webclient.historydata.time.text"), "mt", "200", "100", String.class},
                        {"MinimumValue", FormatUtil.getString("am.webclient.common.minimum.text")+" "+unit, "mt", "200", "100", String.class},
                        {"MaximumValue", FormatUtil.getString("am.webclient.common.maximum.text")+" "+unit, "mt", "200", "100", String.class},
                        {"AverageValue", FormatUtil.getString("am.webclient.common.average.text")+" "+unit, "mt", "200", "100", String.class}

                    };
                }

                // Period 4 puts the Date start and end times into the title. Other periods use
                // periodvalue with the monitor type and the resource name.
                if("4".equals(period)){
                    reportTitle = FormatUtil.getString("am.webclient.730attributetitleforPDF.customtime",new String[] {(String)requestmap.get("monitortype"), ((String) requestmap.get("resourcename")).replace("\"","'"), ((Date)requestmap.get("starttime")).toString(), ((Date)requestmap.get("endtime")).toString()});
                }else{
                    reportTitle = FormatUtil.getString("am.webclient.730attributetitlePDF",new String[] {(String)requestmap.get("periodvalue"),(String)requestmap.get("monitortype"), ((String) requestmap.get("resourcename")).replace("\"","'") });
                }

                reportMap.put("ReportTitle", reportTitle);
                reportMap.put("ReportName", reportName);
                reportMap.put("ReportType", "pdf");


               Object[] colNames = {"ARCHIVEDTIME",  "MinimumValue", "MaximumValue", "AverageValue"};
                if(isCounterAttribute){
                    colNames = new Object[]{"ARCHIVEDTIME",  "MinimumValue", "MaximumValue", "AverageValue","TotalValue"};
                }

                List<Properties> dataList = (List<Properties>) requestmap.get("data");

                int size = dataList.size();
                // Rows start four wide and are replaced by four- or five-cell arrays depending on
                // the counter flag, matching colNames.
                Object[][] data = new Object[size][4];
                for (int i = 0; i < size; i++) {

                    Properties row = dataList.get(i);

                    if(isCounterAttribute){
                        // MINVALUE, MAXVALUE and TOTALVALUE must be Long and AVGVALUE must be
                        // Double. The average prints in Double.toString form, such as 12.5.
                        data[i] = new Object[] {String.valueOf(new Date(((Long)row.get("ARCHIVEDTIME")).longValue())),String.valueOf(((Long)row.get("MINVALUE")).longValue()), String.valueOf(((Long)row.get("MAXVALUE")).longValue()),String.valueOf(((Double)row.get("AVGVALUE")).doubleValue()),String.valueOf(((Long)row.get("TOTALVALUE")).longValue())};
                    }else{
                        data[i] = new Object[] {String.valueOf(new Date(((Long)row.get("ARCHIVEDTIME")).longValue())),String.valueOf(((Long)row.get("MINVALUE")).longValue()), String.valueOf(((Long)row.get("MAXVALUE")).longValue()),String.valueOf(((Double)row.get("AVGVALUE")).doubleValue())};
                    }

                }

                DefaultTableModel tm = new DefaultTableModel(data, colNames);

                // Row 0 holds eight labels and row 1 the matching values: name, type, from, to,
                // minimum and maximum averages, average and percentile. Row 2 stays null.
                Object[][] tb2Data=new Object[3][8];
                tb2Data[0]=new Object[]{FormatUtil.getString("am.webclient.recent5alerts.columnheader.name"),FormatUtil.getString("am.reporttab.attributereport.name.text"), FormatUtil.getString("am.webclient.historydata.capfrom.text"),FormatUtil.getString("am.webclient.historydata.capto.text"),FormatUtil.getString("am.webclient.common.minimum.average.text")+" "+unit,FormatUtil.getString("am.webclient.common.maximum.average.text")+" "+unit,FormatUtil.getString("am.webclient.common.average.text")+" "+unit,FormatUtil.getString("am.webclient.historydatareport.stdDevn.nfpercentile.text")};
                String startTime = new String();
                String endTime = new String();

                String nfpercentvalue = "-";

                // Start and end may be epoch milliseconds as a Long or a Date. Anything else
                // reaches the Date cast, which throws for other types, and a null makes toString
                // throw.
                if(requestmap.get("starttime") != null && requestmap.get("starttime") instanceof Long){
                    startTime = new Date((Long)requestmap.get("starttime")).toString();
                }else{
                    startTime = ((Date)requestmap.get("starttime")).toString();
                }

                if(requestmap.get("endtime") != null && requestmap.get("endtime") instanceof Long){
                    endTime = new Date((Long)requestmap.get("endtime")).toString();
                }else{
                    endTime = ((Date)requestmap.get("endtime")).toString();
                }

                // The percentile shows as - unless nfpercentval is present, non-null and
                // non-empty. It must be a String, or the cast throws.
                if(requestmap.containsKey("nfpercentval")){
                    if(requestmap.get("nfpercentval") != null && !"".equalsIgnoreCase((String) requestmap.get("nfpercentval"))){
                        nfpercentvalue = (String) requestmap.get("nfpercentval");
                    }
                }

                tb2Data[1]=new Object[]{((String) requestmap.get("resourcename")).replace("\"", "'"), requestmap.get("monitortype"), startTime,endTime,requestmap.get("minavgval"),requestmap.get("maxavgval"),requestmap.get("avgvalue"),nfpercentvalue};
                reportMap.put("TYPE-8-SecondTable", tb2Data);
                reportMap.put("TYPE-8-SecondTableTitle","");

                System.out.println("reportMap in "+reportMap);

                JasperPrint jp = JReportUtil.getReport(reportMap, graphParams, tm, displayColumns, 8);

                JasperExportManager.exportReportToPdfStream(jp, out);
            }

            return true;

        } catch (Exception e) {

            System.out.println(" Error "+e);
            e.printStackTrace();

        }
        return false;
    }

    /**
     * Builds a polled-data report with layout 8. It has a chart and a table of date, time and
     * value for each raw sample, plus a second table naming the resource and the time range.
     */
    public static boolean showPollDataReport(Map requestmap, OutputStream out) throws Exception {

        String reportName = "showPollData";
        Map reportMap = new HashMap();
        // Used only to parse each value so its sign can be tested; the value text itself is not
        // reformatted.
        DecimalFormat format =new DecimalFormat("##.##");
        try {

            String attributeImage = (String) requestmap.get("Image");
            attributeImage = new File(attributeImage).toURL().toString();

            String[] graphParams = {FormatUtil.getString("am.webclient.730attribute.graphheading"), attributeImage, "700", "230"};
            String unit = (String) requestmap.get("unit");

            String reportTitle = "AttributePolledData Report ";

            Object[][] displayColumns;

            displayColumns = new Object[][]{
                    {"Date", FormatUtil.getString("am.webclient.historydata.date.text"), "mt", "200", "100", String.class},
                    {"Time", FormatUtil.getString("am.webclient.historydata.time.text"), "mt", "200", "100", String.class},
                    {"Value", FormatUtil.getString("am.webclient.historydatareport.value.text")+" "+unit, "mt", "200", "100", String.class}
            };
            // starttime and endtime must be Long epoch milliseconds here. They appear in
            // Date.toString form in the title and in the second table.
            Long startTime = (Long) requestmap.get("starttime");
            Long endTime =  (Long) requestmap.get("endtime");
            String firstDate = FormatUtil.formatDT(startTime.longValue() + "");
            String lastDate = FormatUtil.formatDT(endTime.longValue() + "");

            // The title is the monitor type, " - ", and a localized heading filled with the
            // resource name (double quotes turned into single) and the two dates.
            reportTitle = (String) requestmap.get("monitortype") +" - "+FormatUtil.getString("am.webclient.historydatareport.polledDataheading.text",new String[] {((String) requestmap.get("resourcename")).replace("\"", "'"),new Date(startTime.longValue()).toString(), new Date(endTime.longValue()).toString()});

            reportMap.put("ReportTitle", reportTitle);
            reportMap.put("ReportName", reportName);
            reportMap.put("ReportType", "pdf");


            Object[] colNames = {"Date", "Time", "Value"};
            List<Properties> dataList=(List<Properties>) requestmap.get("rawdata");


            int size = dataList.size();
            Object[][] data = new Object[size][3];
            for (int i = 0; i < size; i++) {
                String date = "";
                String time = "";
                Properties row = dataList.get(i);
                String completeDate=FormatUtil.formatDT(String.valueOf(row.get("COLLECTIONTIME")));
                // Splits the formatted time two characters before its first colon. For "date part
                // 10:15:30", the colon after 10 gives a time of "10:15:30", and the date keeps
                // everything before it, including the space. Text with no colon makes substring
                // throw, and the method returns false.
                date = completeDate.substring(0,completeDate.indexOf(":")-2);
                time = completeDate.substring(completeDate.indexOf(":")-2);

                String value=String.valueOf(row.get("VALUE"));
                // A negative sample is shown as -. A value that DecimalFormat cannot parse, such
                // as the text null from a missing VALUE, throws ParseException and ends in a false
                // return.
                if(format.parse(value).doubleValue()<0) {
                    value="-";
                }
                data[i] = new Object[] {date,time,value};
            }

            DefaultTableModel tm = new DefaultTableModel(data, colNames);


            // Only rows 0 and 1 are filled: the labels and then the name, type and Date.toString
            // start and end. Row 2 stays null.
            Object[][] tb2Data=new Object[3][4];
            tb2Data[0]=new Object[]{FormatUtil.getString("am.webclient.recent5alerts.columnheader.name"),FormatUtil.getString("am.reporttab.attributereport.name.text"), FormatUtil.getString("am.webclient.historydata.capfrom.text"),FormatUtil.getString("am.webclient.historydata.capto.text")};
            tb2Data[1]=new Object[]{((String) requestmap.get("resourcename")).replace("\"", "'"), requestmap.get("monitortype"), new Date(startTime.longValue()).toString(),new Date(endTime.longValue()).toString()};
            reportMap.put("TYPE-8-SecondTable", tb2Data);
            reportMap.put("TYPE-8-SecondTableTitle","");

            System.out.println("reportMap in "+reportMap);

            JasperPrint jp = JReportUtil.getReport(reportMap, graphParams, tm, displayColumns, 8);

            JasperExportManager.exportReportToPdfStream(jp, out);

            return true;

        } catch (Exception e) {

            System.out.println(" Error "+e);
            e.printStackTrace();

        }
        return false;
    }

    /**
     * Builds a comparison report with layout 9 and one table column per series. The first column
     * is the archived time, and each entry in data adds a column of average values. The chart
     * width grows with the number of series.
     */
    public static boolean individualURLandComparisionReport(Map requestmap, OutputStream out) throws Exception {

        String reportName = "seven30";
        Map reportMap = new HashMap();

        // graphheading is optional and falls back to a localized default. It is read before the
        // try block.
        String ghead = (String)requestmap.get("graphheading");
        if(ghead == null){
            ghead = FormatUtil.getString("am.webclient.730attribute.graphheading");
        }
        try {

            String attributeImage = (String) requestmap.get("Image");
            attributeImage = new File(attributeImage).toURL().toString();
            String unit = (String) requestmap.get("unit");


            // data holds one list per series, with its key at 0 and its display name at 1. pdfdata
            // holds one list per time point, with a Long time at 0 and maps keyed by series in the
            // later positions.
            List<ArrayList> dataList = (List<ArrayList>) requestmap.get("data");
            List<ArrayList> pdfdata =(List<ArrayList>) requestmap.get("pdfdata");
            List resids = (List) requestmap.get("resids");

            String attid = (String)requestmap.get("attID");

            int sizeofurls = dataList.size();
            int size = pdfdata.size();

            ArrayList l1;
            // Descriptor row 0 is the time column, and row k describes column sdk with a header
            // made of k, a dot and the series name trimmed by FormatUtil.getTrimmedText to 30.
            // With three series, the keys are ARCHIVEDTIME, sd1, sd2 and sd3, and the third header
            // starts with 2.
            Object[][] displayColumns = new Object[sizeofurls+1][6];
            for(int k=0; k<sizeofurls+1; k++){
                if(k==0){
                    displayColumns[k][0] = "ARCHIVEDTIME";
                    displayColumns[k][1] = FormatUtil.getString("am.webclient.historydata.time.text");
                }else{
                    l1 = dataList.get(k-1);
                    displayColumns[k][0] = "sd"+k;
                    displayColumns[k][1] = k+"."+FormatUtil.getTrimmedText((String)l1.get(1),30);
                }
                displayColumns[k][2] = "mt";
                displayColumns[k][3] = "200";
                displayColumns[k][4] = "100";
                displayColumns[k][5] = String.class;
            }

            String reportTitle = "Comparision Report ";

            String period = (String)requestmap.get("period");
            // For attribute id 410, the titles include the resource name. Other ids leave it blank
            // in the custom-time title or use the URL title. Period 4 needs starttime and endtime
            // as Date objects.
            if(attid != null && attid.equalsIgnoreCase("410")){
                if("4".equals(period)){
                    reportTitle = FormatUtil.getString("am.webclient.730attributetitleforPDF.customtime",new String[] {(String)requestmap.get("monitortype"), (String)requestmap.get("resourcename"), ((Date)requestmap.get("starttime")).toString(), ((Date)requestmap.get("endtime")).toString()});
                }else{
                    reportTitle = FormatUtil.getString("am.webclient.730attributetitlePDF",new String[] {(String)requestmap.get("periodvalue"),(String)requestmap.get("monitortype"), (String)requestmap.get("resourcename")});
                }
            }else{
                if("4".equals(period)){
                    reportTitle = FormatUtil.getString("am.webclient.730attributetitleforPDF.customtime",new String[] {(String)requestmap.get("monitortype"), ("") ,((Date)requestmap.get("starttime")).toString(), ((Date)requestmap.get("endtime")).toString()});
                }else{
                    reportTitle = FormatUtil.getString("am.webclient.urlattributetitlePDF",new String[] {(String)requestmap.get("periodvalue"),(String)requestmap.get("monitortype")});
                }
            }

            // Period 14 replaces whichever title was chosen above with the caller's heading.
            if("14".equals(period)) {
               reportTitle = (String)requestmap.get("heading");
            }

            reportMap.put("ReportTitle", reportTitle);
            reportMap.put("ReportName", reportName);
            reportMap.put("ReportType", "pdf");
            // The series count goes into the map as a boxed Integer, and the attribute id as the
            // caller's string.
            reportMap.put("size", sizeofurls);
            reportMap.put("attid", attid);

            // The width stays 600 for period 14. Otherwise it is 1100 for up to five series and
            // grows by 1000 for each further band of five, reaching 9100 above forty. So 12 series
            // give 3100 and zero series give 1100.
            String width = "600";
            if(!"14".equals(period) && (sizeofurls <= 5)){
                width = "1100";
            }else if(!"14".contentEquals(period) && (sizeofurls > 5 && sizeofurls <= 10)){
                width = "2100";
            }else if(!"14".contentEquals(period) && (sizeofurls > 10 && sizeofurls <= 15)){
                width = "3100";
            }else if(!"14".equals(period) && (sizeofurls > 15 && sizeofurls <= 20)){
                width = "4100";
            }else if(!"14".equals(period) && (sizeofurls > 20 && sizeofurls <= 25)){
                width = "5100";
            }else if(!"14".equals(period) && (sizeofurls > 25 && sizeofurls <= 30)){
                width = "6100";
            }else if(!"14".equals(period) && (sizeofurls > 30 && sizeofurls <= 35)){
                width = "7100";
            }else if(!"14".equals(period) && (sizeofurls > 35 && sizeofurls <= 40)){
                width = "8100";
            }else if(!"14".equals(period) &&(sizeofurls > 40)){
                width = "9100";
            }

            String[] graphParams = {ghead, attributeImage, width, (String) requestmap.get("height")};

            // These keys mirror the descriptor keys built above and must stay in the same order.
            Object[] colNames = new Object[sizeofurls+1];
            for(int k=0; k<sizeofurls+1; k++){
                if(k==0){
                    colNames[k] = "ARCHIVEDTIME";
                }else{
                    colNames[k] = "sd"+k;
                }
            }

            // Rows are sized from pdfdata and columns from the series count. The position of a
            // series in data decides which column, m+1, its values land in.
            Object[][] data = new Object[size][sizeofurls+1];
            for (int i = 0; i < pdfdata.size(); i++) {

                ArrayList a1  = (ArrayList)pdfdata.get(i);

                long archivedTime= ((Long)a1.get(0)).longValue();
                data[i][0]=String.valueOf(new Date(archivedTime));
                // For each map in the row, every series column is rewritten with its AVGVALUE, or
                // with - when the map lacks that key. With several maps, the cells end up holding
                // the last map's values.
                for(int k=1;k<a1.size(); k++){
                    for(int m=0; m<dataList.size(); m++){
                        ArrayList q1 = (ArrayList)dataList.get(m);
                        String key = (String)q1.get(0);
                        // Each element after index 0 must be a HashMap whose values are
                        // Properties, or the casts throw and the method returns false.
                        HashMap h1 = (HashMap)a1.get(k);
                        String avgvalues = null;
                        Properties p1 = (Properties)h1.get(key);
                        if(p1 != null){
                            avgvalues = p1.getProperty("AVGVALUE");
                        }else{
                            avgvalues = "-";
                        }

                        data[i][m+1] = avgvalues;

                    }
                }

            }

            DefaultTableModel tm = new DefaultTableModel(data, colNames);

            // Only attribute id 410 gets the TYPE-8 second table, which needs starttime and
            // endtime as Date objects.
            if(attid != null && attid.equalsIgnoreCase("410")){
                Object[][] tb2Data=new Object[3][4];
                tb2Data[0]=new Object[]{FormatUtil.getString("am.webclient.recent5alerts.columnheader.name"),FormatUtil.getString("am.reporttab.attributereport.name.text"), FormatUtil.getString("am.webclient.historydata.capfrom.text"),FormatUtil.getString("am.webclient.historydata.capto.text")};
                tb2Data[1]=new Object[]{requestmap.get("resourcename"), requestmap.get("monitortype"), ((Date)requestmap.get("starttime")).toString(),((Date)requestmap.get("endtime")).toString()};
                reportMap.put("TYPE-8-SecondTable", tb2Data);
                reportMap.put("TYPE-8-SecondTableTitle","");
            }

            System.out.println("reportMap in "+reportMap);

            // Layout 9 is used whether or not the TYPE-8 table was added.
            JasperPrint jp = JReportUtil.getReport(reportMap, graphParams, tm, displayColumns, 9);

            JasperExportManager.exportReportToPdfStream(jp, out);

            return true;

        } catch (Exception e) {

            System.out.println(" Error "+e);
            e.printStackTrace();

        }
        return false;
    }
}
