/*
 * Renders monitoring, capacity and license reports as PDF with the iText (com.lowagie) library,
 * writing to an in-memory buffer sent on a servlet response, to a returned byte array, or to a
 * file on disk. Each entry point creates or receives a Document, loads the shared fonts and
 * colours into the instance fields, sets the footer before open(), adds the logo-and-timestamp
 * header, and then passes the document to one section writer chosen by a numeric report type.
 * Section writers read loosely typed entries from a Map, build Table or PdfPTable objects through
 * the getTable, getCell, getPdfPTable and getPdfPCell helpers, and add them in page order. Most
 * writers catch and print their own exceptions, so a failed section still leaves the rest of the
 * PDF. Fonts and colours are mutable instance fields that every initializer call overwrites, and
 * the license sections swap in a second, smaller palette before they draw.
 */
package com.adventnet.appmanager.server.reporting;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.lowagie.text.Cell;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.PageSize;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.Table;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletResponse;
import com.lowagie.text.Image;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.TreeMap;
import java.util.Vector;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import com.lowagie.text.Chunk;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import org.json.JSONArray;
import org.json.JSONObject;
import java.io.File;
import com.adventnet.appmanager.util.OEMUtil;
import com.lowagie.text.HeaderFooter;
import java.util.Locale;
import java.util.Set;
import org.json.JSONException;
import com.adventnet.appmanager.util.UserUtil;
import com.adventnet.nms.util.PureUtils;
import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.BaseFont;
import com.adventnet.appmanager.inventory.ConfigurationDataFetcher;
import com.adventnet.appmanager.inventory.InventoryKeyValueDTO;
import com.adventnet.appmanager.inventory.InventoryReportColumnEnum;
import com.adventnet.appmanager.inventory.InventoryReportDataDTO;
import com.adventnet.appmanager.inventory.InventoryReportMonitorsDTO;
import com.google.gson.Gson;

/**
 * Writes report sections into an iText Document. The font and color fields start null and must be
 * set before any section is drawn.
 *
 * Writes report sections into an iText (com.lowagie) Document from a map of prepared data. Each
 * method catches and prints its own exceptions, so a failure ends only that section, and elements
 * already added to the document stay in it.
 *
 * Builds license usage reports into an iText Document, using shared fonts and colours held in
 * public fields.
 *
 * Builds the tabular sections of a PDF report. Each method adds a heading table, column headers
 * and data rows to the given document and logs any failure instead of throwing it.
 *
 * Builds the tables of PDF reports: job history data, server utilization reports and inventory reports.
 */
public class GeneratePDF {

    // Table properties
    public Font titleFont = null;
    /**
     * initializeFonts reassigns every font and colour below on each call.
     * initializeFontsForLicUsage overwrites only the title, sub-title, table header, sub-header
     * and element fonts, the outline and header colours, and subHeaderColor. Fields such as
     * noDataFont, vmHeaderFont and monitorgroupcolor keep whatever the last initializeFonts call
     * gave them.
     */
    public Font subTitleFont = null;
    public Font tableHeaderFont = null;
    public Font tableSubHeaderFont = null;
	//Coloring related Variables
	public Color tableOutlineColor = null;
    public Color tableSubHeaderBgColor = null;
    public Color tableElementOutlineColor = null;
    public Color titletableElementOutlineColor = null;
    public Color tableHeaderBGColor = null;
    /**
     * Background of the group row in HASnapshotReport. subgroupcolor fills the server-name cells
     * in addMissedMonitorsTable.
     */
    public Color monitorgroupcolor = null;
    public Color subgroupcolor = null;
    public Color totalmonitorgroupcolor = null;
    public Color subHeaderColor = null;
    /**
     * Body font for the coloured status and value cells of the capacity planning reports, where
     * the background carries the status.
     */
    public Font tableElementFont = null;
    public Font tableElementFontBlack = null;
    public Font vmHeaderFont = null;
    /**
     * Font for no-data and note messages. The license initializer does not replace it.
     */
    public Font noDataFont = null;
    public Font tableHeaderElementFont = null;
    /**
     * An 11-point bold header font, used by getLabelTable and addMissedMonitorsTable for their
     * larger labels.
     */
    public Font tableHeaderFont11 = null;
    /**
     * An 8-point font for the secondary key/value rows of the inventory report.
     */
    public Font subTableFont = null;

    /**
     * Builds the whole PDF in a ByteArrayOutputStream, so its exact length is known before
     * anything is written to the response. The Document uses letter size with left, right, top and
     * bottom margins of 5, 5, 40 and 20 points.
     */
    public void generatePDFReport(int reporttype, Map map, HttpServletResponse httpServletResponse) {
        com.lowagie.text.Document pdfDoc = new com.lowagie.text.Document(PageSize.LETTER, 5, 5, 40, 20);
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            // Fonts must exist before addFooter and addHeader run, because both build phrases with
            // tableSubHeaderFont.
            initializeFonts();

            // The writer must be attached before open(). It streams the rendered pages into baos.
            PdfWriter.getInstance(pdfDoc, baos);

            // The footer is set before open() so that iText applies it to the first page as well
            // as the later ones.
            addFooter(pdfDoc);

            pdfDoc.open();

            // addHeader runs after open() because it adds content, the logo and timestamp tables,
            // to the document body.
            addHeader(pdfDoc);

            // Each report type maps to one section writer, and each writer receives the same map,
            // whose expected keys differ per writer. A type outside 1 to 36 matches no branch, so
            // the document holds only the header and footer.
            if (reporttype == 1) {
                HASnapshotReport(pdfDoc, map);
            } else if (reporttype == 2) {
                EventListReport(pdfDoc, map);
            } else if (reporttype == 3) {
                OutageReport(pdfDoc, map);
            } else if (reporttype == 4) {
                availabilityTrendReport(pdfDoc, map);
            } else if (reporttype == 5) {
                availabilitySnapshotReport(pdfDoc, map);
            } else if (reporttype == 6) {
                SummaryReport(pdfDoc, map);
            } else if (reporttype == 7) {
                glanceReport(pdfDoc, map);
            } else if (reporttype == 8) {
                ConfigHistoryReport(pdfDoc, map);
            } else if (reporttype == 9) {
                ConfigGlobalViewReport(pdfDoc, map);
            } else if (reporttype == 10) {
                availabilityTrendDowntimeReport(pdfDoc, map);
            } else if (reporttype == 11) {
                eumSummaryReport(pdfDoc, map);
            } else if (reporttype == 12) {
                underSizedMonitorsReport(pdfDoc, map);
            } else if (reporttype == 13) {
                underSizedMonitorsIndividualMonitorsReport(pdfDoc, map);
            } else if (reporttype == 14) {
                licUsageReport(pdfDoc, map);
            } else if (reporttype == 15) {
                licPeriodUsageReport(pdfDoc, map);
            } else if (reporttype == 16) {
                licCurrentUsageReport(pdfDoc, map);
            }else if (reporttype == 17) {
                getSLAApplicationsAvailabilityReport(pdfDoc, map);
            } else if (reporttype == 18) {
                getMSSQLPerformanceReport(pdfDoc, map);
            }else if (reporttype == 19) {
                getHAAvailabilityReportForAllMGs(pdfDoc, map);
            }else if (reporttype == 20) {
                getMSSQLGeneralDetailsReport(pdfDoc, map);
            }else if (reporttype == 21) {
                getMSSQLJobsReport(pdfDoc, map);
            }else if (reporttype == 22) {
                getHeatChart(pdfDoc, map);
            }else if (reporttype == 23) {
                getMSSQLUsersReport(pdfDoc, map);
            }else if (reporttype == 24) {
                getMSSQLDatabasesReport(pdfDoc, map);
            }else if (reporttype == 25) {
                getMirrorHistoryReport(pdfDoc, map);
            }else if (reporttype == 26) {
                getBackUpReport(pdfDoc, map);
            }else if (reporttype == 27) {
                getUnusedObjReport(pdfDoc, map);
            }else if (reporttype == 28) {
                undersizedDiskPartition(pdfDoc, map);
            }
            else if (reporttype == 29) {
                pollDataReport(pdfDoc, map);
            }else if (reporttype == 30) {
                getDBUsersReport(pdfDoc, map);
            }else if (reporttype == 31) {
                getOSDescribeReport(pdfDoc, map);
            }else if (reporttype == 32) {
                getjobsHistortyReport(pdfDoc, map);
            }else if (reporttype == 33) {
                getServerutilizationReport(pdfDoc, map);
            }else if (reporttype == 34) {
                generatePdfForRediscovery(pdfDoc, map);
            } else if (reporttype == 35) {
                generateSelfHelpWMIToolReport(pdfDoc, map);
            } else if (reporttype == 36) {
                getInventoryReport(pdfDoc, map);
            }

            // close() writes the last page into baos. The size read on the next lines is complete
            // only after this call.
            pdfDoc.close();

            httpServletResponse.setContentType("application/pdf");
            httpServletResponse.setContentLength(baos.size());

            httpServletResponse.getOutputStream().write(baos.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception before or during the write, including one thrown by close(), is
            // printed and answered with status 500. Section writers catch their own errors, so
            // most content failures never reach this catch.
            httpServletResponse.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * Byte-array counterpart of generatePDFReport that runs the same setup steps and returns the
     * PDF bytes instead of writing a response.
     */
    public byte[] getReportByteArray(int reporttype, Map map) {
        com.lowagie.text.Document pdfDoc = new com.lowagie.text.Document(PageSize.LETTER, 5, 5, 40, 20);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        byte[] toReturn = null;

        try {
            initializeFonts();

            PdfWriter.getInstance(pdfDoc, baos);

            addFooter(pdfDoc);

            pdfDoc.open();

            addHeader(pdfDoc);

            // Only report type 35, the WMI tool report, draws a section here. Any other type
            // yields a PDF with only the header and footer.
            if (reporttype == 35) {
                generateSelfHelpWMIToolReport(pdfDoc, map);
            }

            pdfDoc.close();

            toReturn = baos.toByteArray();
        } catch (Exception ex) {
            AMLog.debug("GeneratePDF :: getReportByteArray :: Exception occured while getting the report in bytes :: " + "ReportType - " + reporttype + " :: Error - " + ex.getMessage());
            ex.printStackTrace();
        } finally {
            try {
                baos.close();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
        
        // ByteArrayOutputStream.close() has no effect, so the buffer can still be read here. The
        // returned bytes are whatever reached the buffer, whether or not the try block completed.
        return baos.toByteArray();
    }

    /**
     * Writes one availability block per monitor group in availMap iteration order: a title row, an
     * uptime, downtime and unmanaged summary row, the monitor table, then process, service and
     * database tables. Each availMap value maps overAllAvailability to Properties and data,
     * processData, serviceData and dataBaseData to lists of Properties.
     */
    private void getHAAvailabilityReportForAllMGs(com.lowagie.text.Document pdfDoc, Map entireMap) {
        DBUtil db = new DBUtil();
        String MGVAL = "";
        try {
            // The global setting is read once and compared with "true", ignoring case. It decides
            // whether the unmanaged and scheduled percentages appear in the summary row.
            MGVAL = db.getGlobalConfigValueForMGAvailability();
            Map<String, HashMap<String, Object>> availMap =
                    (Map<String, HashMap<String, Object>>) entireMap.get("availMap");
            // colNames supplies only the column count, five. The visible labels come from
            // displayColumnsMonitor in the same order.
            String colNames[] = {"MONITOR", "TOTALDOWNTIME", "MTTR", "MTBF", "UPTIMEPERCENTAGE"};
            String displayColumnsMonitor[] = {
                FormatUtil.getString("webclient.fault.details.properties.source"),
                FormatUtil.getString("am.webclient.historydata.totaldown.text"),
                FormatUtil.getString("am.webclient.historydata.capmttr.text"),
                FormatUtil.getString("am.webclient.historydata.capmtbf.text"),
                FormatUtil.getString("am.webclient.historydata.uptime.text")

            };

            // Relative widths of the five monitor columns, summing to 1.0: .38 + .18 × 3 + .08.
            // The name column is widest and uptime narrowest.
            float iw[] = {0.38f, 0.18f, 0.18f, 0.18f, 0.08f};

            float outerheaders[] = {0.33f, 0.33f, 0.33f};
                
            // One column at 100% width with a white border, which holds only the report heading in
            // titleFont.
            Table TopTable = getTable(1, 100, 3, 2, 1, Color.white);
            
            TopTable.addCell(getCell(new Phrase((String) entireMap.get("heading"), this.titleFont), Color.white, Color.white, 0f, 1));
            TopTable.setSpacing(5f);
            pdfDoc.add(TopTable);
            Iterator it = availMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pair = (Map.Entry) it.next();
                Map map = (Map) pair.getValue();
                Properties availP = (Properties) map.get("overAllAvailability");
                String mgName = availP.getProperty("Name");
                String overallAvail = availP.getProperty("ServicesUpPercent");
                String overallUnAvail = availP.getProperty("ServicesDownPercent");
                if("true".equalsIgnoreCase(MGVAL)){
                    overallAvail = availP.getProperty("ServicesUpPercent");
                    overallUnAvail = availP.getProperty("ServicesDownPercent");
                }
                // A single cell fills this one-column table and names the group through a
                // localized pattern that takes the group name.
                Table columnHeadersTable1 = getTable(1, 98, 0, 1, 1,this.tableOutlineColor);
                columnHeadersTable1.setWidths(new float[]{1f});
                
                columnHeadersTable1.addCell(getCell( new Phrase(FormatUtil.getString("am.reporttab.availablityreport.heading.text", new String[] {mgName}), this.tableHeaderFont), tableHeaderBGColor, Color.white, 0f, 1));
                pdfDoc.add(columnHeadersTable1);
                //for unmanage,scheduled
                StringBuilder unManageandScheduledTime = new StringBuilder();
                // The text is built only when the global setting is on. Each part is appended only
                // when the matching Constants flag is the string "false", so the third summary
                // cell can be empty.
                try{
                     if("true".equalsIgnoreCase(MGVAL)){
                        if("false".equals(Constants.addUnmanageToAvailablity)){
                            unManageandScheduledTime.append(" ").append(FormatUtil.getString("am.reporttab.availablityreport.unmanaged.text")).append(" : ").append(availP.getProperty("ServicesUnMgPercent")).append("% ");
                        }
                        if("false".equals(Constants.addMaintenanceToAvailablity)){
                            unManageandScheduledTime.append(FormatUtil.getString("am.reporttab.availablityreport.scheduled.text")).append(" : ").append(availP.getProperty("ServicesSchPercent")).append("%");
                        }
                        
                     }
                }catch (Exception e) {
                    e.printStackTrace();
                }

                List dataList = (List) map.get("data");
                Table columnDataTable = null;
                 boolean isDataAvail = true;
                // When monitor rows exist, three tables are added: the summary row, the column
                // headers and the data rows. Without rows, isDataAvail is cleared, and only the
                // second-level sections below can set it back to true.
                if(dataList !=null && dataList.size()>0) {
                    Table columnHeadersTable2 = getTable(3, 98, 0, 2, 1,this.tableOutlineColor);
                    columnHeadersTable2.setWidths(outerheaders);
                    
                    columnHeadersTable2.addCell(getCell( new Phrase(FormatUtil.getString("am.webclient.historydata.uptime.text") + " : " + overallAvail + "%", this.tableHeaderFont), tableHeaderBGColor, Color.white, 0f, 1));
                    columnHeadersTable2.addCell(getCell( new Phrase(FormatUtil.getString("am.reporttab.availablityreport.downtime.text") + " : " + overallUnAvail + "%", this.tableHeaderFont),tableHeaderBGColor, Color.white, 0f, 1));
                    columnHeadersTable2.addCell(getCell( new Phrase(unManageandScheduledTime.toString(), this.tableHeaderFont), tableHeaderBGColor, Color.white, 0f, 1));
                    pdfDoc.add(columnHeadersTable2);

                    Table columnHeadersTable3 = getTable(colNames.length, 98, 0, 2, 1,this.tableOutlineColor);
                    columnHeadersTable3.setWidths(iw);
                    columnHeadersTable3.getDefaultCell().setVerticalAlignment(Element.ALIGN_MIDDLE);

                    for (int i = 0; i < displayColumnsMonitor.length; i++) {
                        columnHeadersTable3.addCell(getCell(new Phrase(displayColumnsMonitor[i], this.tableHeaderFont), tableHeaderBGColor, Color.white, 0f, 1));
                    }

                    pdfDoc.add(columnHeadersTable3);

                    columnDataTable = getTable(colNames.length, 98, 0, 2, 1,this.tableOutlineColor);
                    columnDataTable.setWidths(iw);
                    // Each row is a Properties with Name, totaldowntime, mttr, mtbf and available.
                    // Every data cell draws only its top border, so rows are separated by single
                    // lines.
                    for (int i = 0; i < dataList.size(); i++) {
                        Properties row = (Properties) dataList.get(i);
                        Cell cel = getCell(new Phrase(row.getProperty("Name"), this.tableSubHeaderFont), Color.white, this.tableElementOutlineColor, .5f, 1);
                        cel.setBorder(Cell.TOP);

                        columnDataTable.addCell(cel);
                        cel = getCell(new Phrase(row.getProperty("totaldowntime"), this.tableSubHeaderFont), Color.white, this.tableElementOutlineColor, .5f, 1);
                        cel.setBorder(Cell.TOP);

                        columnDataTable.addCell(cel);

                        cel = getCell(new Phrase(row.getProperty("mttr"), this.tableSubHeaderFont), Color.white, this.tableElementOutlineColor, .5f, 1);
                        cel.setBorder(Cell.TOP);

                        columnDataTable.addCell(cel);

                        cel = getCell(new Phrase(row.getProperty("mtbf"), this.tableSubHeaderFont), Color.white, this.tableElementOutlineColor, .5f, 1);
                        cel.setBorder(Cell.TOP);
                        columnDataTable.addCell(cel);
                        cel = getCell(new Phrase(row.getProperty("available"), this.tableSubHeaderFont), Color.white, this.tableElementOutlineColor, .5f, 1);
                        cel.setBorder(Cell.TOP);
                        columnDataTable.addCell(cel);
                    }
                    pdfDoc.add(columnDataTable);
                }else{
                    isDataAvail=false;
                }
               
                // The call stands on the left of ||, so every section is always drawn. Writing
                // isDataAvail || call would skip the later sections once an earlier one had data.
                // The flag ends true when any of the four sources produced rows.
                isDataAvail=addSeconlevelDataInAVailPerc(pdfDoc, (List)map.get("processData"), FormatUtil.getString("am.webclient.hostresourceconfig.processname")) || isDataAvail;
                isDataAvail=addSeconlevelDataInAVailPerc(pdfDoc, (List)map.get("serviceData"), FormatUtil.getString("am.webclient.exchange.table.attr.servicename")) || isDataAvail;
                isDataAvail=addSeconlevelDataInAVailPerc(pdfDoc, (List)map.get("dataBaseData"), FormatUtil.getString("am.webclient.common.databasename")) || isDataAvail;
                
              //if data not available configure message as No data available 
                if(!isDataAvail){
                    // Shown once per group, only after the monitor list and all three second-level
                    // sources turned out empty.
                    columnDataTable = getTable(1, 98, 0, 2, 1, this.tableOutlineColor);
                    String errMsg = FormatUtil.getString("No data available");
                    Cell cel = getCell(new Phrase(errMsg, this.tableSubHeaderFont), Color.white, this.tableElementOutlineColor, .5f, 1);
                    cel.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cel.setBorder(Cell.TOP);
                    columnDataTable.addCell(cel);
                    pdfDoc.add(columnDataTable);
                }
                // A one-cell table holding a newline, drawn with a top border, separates this
                // group from the next one.
                Table emptyTable = getTable(1, 98, 0.0f, 2.0f, 1f, this.tableOutlineColor);
                emptyTable.setBorder(Rectangle.TOP);
                Cell cel;
                cel = getCell(new Phrase("\n"), Color.white, this.tableElementOutlineColor, .5f, 1);
                cel.setBorder(Cell.TOP);
                emptyTable.addCell(cel);
                pdfDoc.add(emptyTable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Draws a six-column table for one second-level source, such as processes, services or
     * databases. The first column is labelled with moName, and the others match the monitor table
     * plus a parent monitor column. Returns false only when data is null or empty, and in that
     * case nothing is added. After an exception it still returns true.
     */
    private boolean addSeconlevelDataInAVailPerc(com.lowagie.text.Document pdfDoc, List data, String moName) {
        try{
            Table columnHeadersTable3 = getTable(6, 98, 0, 2, 1, this.tableOutlineColor);
            // Widths sum to 1.0: .26 + .2 + .16 × 3 + .06.
            float iw[] = {0.26f, 0.2f, 0.16f, 0.16f, 0.16f, 0.06f};
            columnHeadersTable3.setWidths(iw);
            columnHeadersTable3.getDefaultCell().setVerticalAlignment(Element.ALIGN_MIDDLE);
            String displayColumns[] = {
            moName,
            FormatUtil.getString("webclient.fault.details.properties.source"),            
                FormatUtil.getString("am.webclient.historydata.totaldown.text"),
                FormatUtil.getString("am.webclient.historydata.capmttr.text"),
                FormatUtil.getString("am.webclient.historydata.capmtbf.text"),
                FormatUtil.getString("am.webclient.historydata.uptime.text")

            };
            
            for (int i = 0; i < displayColumns.length; i++) {
                columnHeadersTable3.addCell(getCell( new Phrase(displayColumns[i], this.tableHeaderFont), tableHeaderBGColor, Color.white, 0f, 1));
            }
            // The header table is built above but added only when rows exist, so an empty source
            // leaves nothing in the PDF.
            if(data !=null && !data.isEmpty()) {
                pdfDoc.add(columnHeadersTable3);
                Table columnDataTable = getTable(displayColumns.length, 98, 0, 2, 1,this.tableOutlineColor);
                columnDataTable.setWidths(iw);
                for (int i = 0; i < data.size(); i++) {
                    // Rows carry Name, the item itself, and monitorName, its parent monitor. They
                    // are followed by the same downtime, MTTR, MTBF and availability keys as the
                    // monitor table.
                    Properties row = (Properties) data.get(i);
                    Cell cel = getCell(new Phrase(row.getProperty("Name"), this.tableSubHeaderFont), Color.white, this.tableElementOutlineColor, .5f, 1);
                    cel.setBorder(Cell.TOP);
                    columnDataTable.addCell(cel);
                    cel = getCell(new Phrase(row.getProperty("monitorName"), this.tableSubHeaderFont), Color.white, this.tableElementOutlineColor, .5f, 1);
                    cel.setBorder(Cell.TOP);
                    columnDataTable.addCell(cel);
                    cel = getCell(new Phrase(row.getProperty("totaldowntime"), this.tableSubHeaderFont), Color.white, this.tableElementOutlineColor, .5f, 1);
                    cel.setBorder(Cell.TOP);

                    columnDataTable.addCell(cel);

                    cel = getCell(new Phrase(row.getProperty("mttr"), this.tableSubHeaderFont), Color.white, this.tableElementOutlineColor, .5f, 1);
                    cel.setBorder(Cell.TOP);

                    columnDataTable.addCell(cel);

                    cel = getCell(new Phrase(row.getProperty("mtbf"), this.tableSubHeaderFont), Color.white, this.tableElementOutlineColor, .5f, 1);
                    cel.setBorder(Cell.TOP);
                    columnDataTable.addCell(cel);
                    cel = getCell(new Phrase(row.getProperty("available"), this.tableSubHeaderFont), Color.white, this.tableElementOutlineColor, .5f, 1);
                    cel.setBorder(Cell.TOP);
                    columnDataTable.addCell(cel);
                }
                pdfDoc.add(columnDataTable);
            }else{
                return false;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return true;
    }

	/**
	 * Writes polled attribute values for each monitor-attribute pair: a heading, then for each
	 * entry of data a name header and a date, time and value table. data is a HashMap keyed by a
	 * resource-attribute id. Each value holds displayName, attributeName and a TreeMap data from
	 * Long collection time to String value.
	 */
	public void pollDataReport(Document pdfDoc,Map map) 
	{
		try 
		{
			// Boolean.parseBoolean returns false for null or for anything but "true" in any case,
			// so an absent flag selects the single-attribute layout.
			boolean isManyAttributes =Boolean.parseBoolean((String) map.get("isManyAttributes"));
			HashMap outerDataMap = (HashMap) map.get("data");
			String heading =(String) map.get("heading");
			// For a single attribute the heading itself names the attribute, and the per-monitor
			// header below shows only the monitor. With many attributes each header gets an extra
			// attribute row instead.
			if(!isManyAttributes){
				heading=FormatUtil.getString("webclient.performance.reports.header", new String[]{heading,FormatUtil.getString((String) map.get("attributeDisplayName"))});
			}
			// Heading Table
			Table TopTable = this.getTable(1, 100, 3, 2, 1, Color.white);
			TopTable.addCell(this.getCell(new Phrase(heading, titleFont),Color.white, Color.white, 0, 1));
			pdfDoc.add(TopTable);

			// An empty outer map gets one no-data cell spanning four columns, and the method
			// returns early.
			if (outerDataMap.isEmpty()) {
				// No data Available Table
				Table columnDataTable = this.getTable(4, 95, 2, 2, 1, tableOutlineColor);
					String errMsg=FormatUtil.getString("am.webclient.oracleas.nodataavailable.text");
					Cell noDatacel =this.getCell(new Phrase(errMsg, noDataFont), Color.white, tableElementOutlineColor, 0.5f, 4);
					noDatacel.setHorizontalAlignment(1);
					noDatacel.setBorder(1);
					columnDataTable.addCell(noDatacel);
				pdfDoc.add(columnDataTable);	
				return;
			} else {
				Iterator it = outerDataMap.keySet().iterator(); // get the iterator for outer map
				HashMap dataMap = null;
				TreeMap data = null;
				String displayName = null;
				boolean isDataAvailable =false;
				// A blank spacer table reused between blocks. Adding the same Table object again
				// draws it again each time.
				Table spaceTable = this.getTable(1, 100, 0, 5, 0, Color.white);
				spaceTable.addCell(this.getCell(new Phrase("", titleFont),Color.white, Color.white, 0, 1));
				while (it.hasNext()) {
					String resIdAttId = (String) it.next(); // get the resIdAttId as Key of inner dataTable hashMap
					dataMap = (HashMap) outerDataMap.get(resIdAttId);
					data =(TreeMap) dataMap.get("data");
					//Attribute table
					pdfDoc.add(spaceTable);
						// Two columns, a label and a value. With isManyAttributes the header gains
						// a second row with the attribute label and the localized attribute name.
						Table monitorNameHeader = this.getTable(2, 95, 2, 1,0, tableHeaderBGColor);
							//Monitor Name Label
							Cell monitornameLabelCell = this.getCell(new Phrase(FormatUtil.getString("am.webclient.recent5alerts.columnheader.name"), tableHeaderFont), tableHeaderBGColor, Color.white, 0, 1);
							monitornameLabelCell.setVerticalAlignment(0);
							monitorNameHeader.addCell(monitornameLabelCell);
							//Monitor Display Name
							Cell monitorDiplayName = this.getCell(new Phrase((String) dataMap.get("displayName"), tableHeaderFont), tableHeaderBGColor, Color.white, 0, 1);
							monitorDiplayName.setVerticalAlignment(0);
							monitorNameHeader.addCell(monitorDiplayName);
							if(isManyAttributes){
								//Attribute Name Label
								Cell AttributeNameLabelCell = this.getCell( new Phrase(FormatUtil.getString("am.reporttab.attributereport.name.text"), tableHeaderFont), tableHeaderBGColor, Color.white, 0, 1);
								AttributeNameLabelCell.setVerticalAlignment(0);
								monitorNameHeader.addCell(AttributeNameLabelCell);
								//Attribute Display Name
								Cell attributeDiplayName = this.getCell(new Phrase(FormatUtil.getString((String) dataMap.get("attributeName")), tableHeaderFont), tableHeaderBGColor, Color.white, 0, 1);
								attributeDiplayName.setVerticalAlignment(0);
								monitorNameHeader.addCell(attributeDiplayName);
							}
						
						pdfDoc.add(monitorNameHeader);
						//add a space
						pdfDoc.add(spaceTable);
					// inner dataTable value
					data =(TreeMap) dataMap.get("data"); // get the inner hashMap ->data which maps collected time and data
					// The inner TreeMap iterates in ascending key order, so rows run from the
					// earliest collection time to the latest.
					Iterator dataIt= data.keySet().iterator();
					// ColumnHeader Table
					Table columnDataTable = this.getTable(4, 95, 2, 2, 1, tableOutlineColor);
					// The value header spans two columns, so the header row fills all four as
					// date, time and value over two columns. Data rows below use the same spans.
					if(dataIt.hasNext()){
						Table attributeValueHeader = this.getTable(4, 95, 2, 2, 1, tableHeaderBGColor);						
						attributeValueHeader.addCell(this.getCell(new Phrase(FormatUtil.getString("am.webclient.historydata.date.text"), tableHeaderFont), tableHeaderBGColor, Color.white, 0, 1));
						attributeValueHeader.addCell(this.getCell(new Phrase(FormatUtil.getString("am.webclient.historydata.time.text"), tableHeaderFont), tableHeaderBGColor, Color.white, 0, 1));
						attributeValueHeader.addCell(this.getCell(new Phrase(FormatUtil.getString("am.webclient.camscreen.value"), tableHeaderFont), tableHeaderBGColor, Color.white, 0, 2));
						pdfDoc.add(attributeValueHeader);
						while(dataIt.hasNext()){
							// Each key is unboxed to long and looked up again with
							// data.get(collectedTime). Autoboxing produces a Long equal to the
							// key, so the lookup finds the entry.
							long collectedTime = (Long)dataIt.next();
							String completeDate = FormatUtil.formatDT(String.valueOf(collectedTime));
							// The formatted timestamp is cut two characters before its first
							// colon, so a two-digit hour stays with the time. If the colon is at
							// index 14, the date is characters 0 to 11 and the time starts at
							// index 12. A string without a colon makes indexOf return -1, and
							// substring then throws, ending the section through the outer catch.
							String date = completeDate.substring(0, completeDate.indexOf(":")-2 );
							String time = completeDate.substring(completeDate.indexOf(":")-2 );
							String dataValue = (String)data.get(collectedTime);
							Cell dateCell = 	this.getCell(new Phrase(date, tableSubHeaderFont), Color.white, tableElementOutlineColor, 0.5f, 1);
							dateCell.setBorder(1);
							columnDataTable.addCell(dateCell);
							Cell timeCell = 	this.getCell(new Phrase(time, tableSubHeaderFont), Color.white, tableElementOutlineColor, 0.5f, 1);
							timeCell.setBorder(1);
							columnDataTable.addCell(timeCell);
							Cell valueCell = 	this.getCell(new Phrase(String.valueOf(dataValue), tableSubHeaderFont), Color.white, tableElementOutlineColor, 0.5f, 2);
							valueCell.setBorder(1);
							columnDataTable.addCell(valueCell);
						}		
						pdfDoc.add(columnDataTable);		
						// A block with data ends with a page break, so the next monitor starts on
						// a fresh page. Blocks without data do not force one.
						pdfDoc.newPage();
					}
					else{
						String errMsg=FormatUtil.getString("am.webclient.oracleas.nodataavailable.text");
						Cell noDatacel =this.getCell(new Phrase(errMsg, noDataFont), Color.white, tableElementOutlineColor, 0.5f, 4);
						noDatacel.setHorizontalAlignment(1);
						noDatacel.setBorder(1);
						columnDataTable.addCell(noDatacel);
					pdfDoc.add(columnDataTable);	
					}
					
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the monthly license usage report straight to fileName through a FileOutputStream,
	 * with no buffer or content length. The regular fonts built here are already inside the footer
	 * and header phrases before licenseUsageReport switches to the license palette, so those
	 * phrases keep the regular styling.
	 */
	public void generatePDFReport(String fileName, LinkedHashMap licProps,String month,int year, String companyName, String userName, String emailId,Properties licDisProps) 
	{
		try {
			initializeFonts();
			Document document = new Document(PageSize.LETTER, 5, 5, 40, 20);
			PdfWriter.getInstance(document, new FileOutputStream(fileName));

			addFooter(document);
			document.open();
			addHeader(document);
			licenseUsageReport(document,licProps,month,year,companyName,userName,emailId,licDisProps);
			document.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Adds five heading lines (title, month and year, company, user and contact) in a borderless
	 * table. Below them it draws a three-column table of category key, description and count, with
	 * entries in licProps insertion order.
	 */
	private void licenseUsageReport(Document pdfDoc, LinkedHashMap licProps,String month,int year, String companyName, String userName, String emailId,Properties licDisProps)	throws Exception
	{
		try {
			initializeFontsForLicUsage();

			Table TopTable = this.getTable(1, 100, 0, 2.0f, 1, Color.white);
			String heading=FormatUtil.getString("am.webclient.reports.it360.msp.license.usage.report");
			TopTable.addCell(this.getCell(new Phrase(heading, titleFont),Color.white, Color.white, 0, 1));

			String heading1=  FormatUtil.getString("am.webclient.reports.license.usage.month")+" : "+month+","+year;
			TopTable.addCell(this.getCell(new Phrase(heading1, titleFont),Color.white, Color.white, 0, 1));
			
			String heading2=  FormatUtil.getString("am.webclient.rebranding.companyname")+" : "+companyName;
			TopTable.addCell(this.getCell(new Phrase(heading2, titleFont),Color.white, Color.white, 0, 1));

			String heading3=  FormatUtil.getString("am.webclient.newlogin.username.text")+" : "+ userName;
			TopTable.addCell(this.getCell(new Phrase(heading3, titleFont),Color.white, Color.white, 0, 1));
			
			String heading4=  FormatUtil.getString("am.webclient.reports.license.usage.primary.contact")+" : "+ emailId;
			TopTable.addCell(this.getCell(new Phrase(heading4, titleFont),Color.white, Color.white, 0, 1));
			
			pdfDoc.add(TopTable);
			// Widths 50:150:50 give the description column three fifths of the row.
			Table availPropTable = this.getTable(3, 100, 0, 3, 0.5f, tableOutlineColor);
			int iw[] = {50,150,50};
			availPropTable.setWidths(iw);
			availPropTable.getDefaultCell().setVerticalAlignment(Element.ALIGN_MIDDLE);
			// header cells
			availPropTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.reports.license.usage.category.name"),tableHeaderFont), tableHeaderBGColor,tableOutlineColor, 0.5f, 1));
			availPropTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.reports.license.usage.category.description"),tableHeaderFont), tableHeaderBGColor,tableOutlineColor, 0.5f, 1));
			availPropTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.reports.license.usage.category.countstatus"),tableHeaderFont), tableHeaderBGColor,tableOutlineColor, 0.5f, 1));
			
			// content table
			Iterator i = licProps.entrySet().iterator();
			while(i.hasNext()) {
				Map.Entry me = (Map.Entry)i.next();  
				String key= (String)me.getKey();
				String value=(String)me.getValue();
				// A category with count "0" is left out, and so is a FAILOVER entry whose value is
				// DISABLED, with both matched ignoring case.
				if("0".equals(value)){
					continue;
				}
				else if(key.equalsIgnoreCase("FAILOVER") && value.equalsIgnoreCase("DISABLED")){
					continue;
				}
				availPropTable.addCell(getCell(new Phrase(key, tableSubHeaderFont), Color.white, tableElementOutlineColor, 0.5f, 1));
				// licDisProps maps category keys to readable descriptions. A key without an entry
				// is shown as the key itself.
				String displayName=licDisProps.getProperty(key);
				if(displayName == null){
					displayName = key;
				}
				availPropTable.addCell(getCell(new Phrase(displayName, tableSubHeaderFont), Color.white, tableElementOutlineColor, 0.5f, 1));
				availPropTable.addCell(getCell(new Phrase(value, tableSubHeaderFont), Color.white, tableElementOutlineColor, 0.5f, 1));	
			}	
			pdfDoc.add(availPropTable);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * File-writing counterpart of report type 16. It loads the regular fonts, sets the footer and
	 * header, and delegates with null for the edition and host name.
	 */
	public void generatePDFReport(String fileName, Properties licUsageProps,Properties licAllowedProps,String month,int year, String companyName, String userName, String emailId,Properties licDiscProps,Vector licVec ) 
	{
		try {
			initializeFonts();
			Document document = new Document(PageSize.LETTER, 5, 5, 40, 20);
			PdfWriter.getInstance(document, new FileOutputStream(fileName));

			addFooter(document);
			document.open();
			addHeader(document);
			licCurrentUsageReport(document, licUsageProps, licAllowedProps, month, year, companyName, userName, emailId, licDiscProps, licVec, null, null);
			document.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Unpacks the report type 16 map and delegates to the detailed overload. year arrives as a
	 * String and goes through Integer.parseInt, so a missing or non-numeric year throws; the
	 * exception is printed and the section is not drawn. emailId is passed as null because this
	 * layout does not print a contact line.
	 */
	private void licCurrentUsageReport(Document pdfDoc, Map map) {
		try {
			String userName = (String)map.get("userName");
			String companyName=(String)map.get("companyName");
			String month=(String)map.get("month");
			String year=(String)map.get("year");
			String edition=(String)map.get("edition");
			String hostName=(String)map.get("hostName");
			Properties licUsageProps=(Properties)map.get("licUsageProps");
			Properties licAllowedProps=(Properties)map.get("licAllowedProps");
			Properties licDiscProps=(Properties)map.get("licDisProps");
			Vector licVec=(Vector)map.get("licVec");
			licCurrentUsageReport(pdfDoc, licUsageProps, licAllowedProps, month, Integer.parseInt(year), companyName, userName, null, licDiscProps, licVec, edition, hostName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Adds heading lines for title, month and year, company, edition and host name. It then writes
	 * one row per key in licVec with description, allowed count and current usage.
	 */
	private void licCurrentUsageReport(Document pdfDoc, Properties licUsageProps,Properties licAllowedProps,String month,int year, String companyName, String userName, String emailId,Properties licDiscProps,Vector licVec,String edition,String hostName) 	throws Exception
	{
		try {
			initializeFontsForLicUsage();

			Table TopTable = this.getTable(1, 100, 0, 2.0f, 1, Color.white);
			String heading=FormatUtil.getString("am.webclient.reports.it360.license.usage.report");
			TopTable.addCell(this.getCell(new Phrase(heading, titleFont),Color.white, Color.white, 0, 1));

			String heading1=  FormatUtil.getString("am.webclient.reports.license.usage.month")+" : "+month+","+year;
			TopTable.addCell(this.getCell(new Phrase(heading1, titleFont),Color.white, Color.white, 0, 1));
			
			String heading2=  FormatUtil.getString("am.webclient.rebranding.companyname")+" : "+companyName;
			TopTable.addCell(this.getCell(new Phrase(heading2, titleFont),Color.white, Color.white, 0, 1));

			String heading3=  "Edition : "+edition;
			TopTable.addCell(this.getCell(new Phrase(heading3, titleFont),Color.white, Color.white, 0, 1));
			
			String heading4=  hostName;
			TopTable.addCell(this.getCell(new Phrase(heading4, titleFont),Color.white, Color.white, 0, 1));
			
			pdfDoc.add(TopTable);
			Table availPropTable = this.getTable(3, 100, 0, 3, 0.5f, tableOutlineColor);
			// Widths 150:50:50 give the description column three fifths of the row.
			int iw[] = {150,50,50};
			availPropTable.setWidths(iw);
			availPropTable.getDefaultCell().setVerticalAlignment(Element.ALIGN_MIDDLE);
			// header cells
			availPropTable.addCell(getCell(new Phrase("Components/Add-ons",tableHeaderFont), tableHeaderBGColor,tableOutlineColor, 0.5f, 1));
			availPropTable.addCell(getCell(new Phrase("Allowed Usage",tableHeaderFont), tableHeaderBGColor,tableOutlineColor, 0.5f, 1));
			availPropTable.addCell(getCell(new Phrase("Current Usage",tableHeaderFont), tableHeaderBGColor,tableOutlineColor, 0.5f, 1));
			
			// content table
			Iterator it = licVec.iterator();
			while(it.hasNext()) {
				String key = (String)it.next();
				String allowedCount = licAllowedProps.getProperty(key);
				// Allowed counts are printed as text: "-1" becomes Unlimited, "0" becomes Not
				// Enabled, and any other value is shown unchanged.
				if(allowedCount.equalsIgnoreCase("-1")){
					allowedCount = "Unlimited";
				}else if(allowedCount.equalsIgnoreCase("0")){
					allowedCount = "Not Enabled";
				}
				// Usage and description are looked up by the same key. Rows follow licVec order,
				// not the order of the Properties objects.
				String usedCount=licUsageProps.getProperty(key);
				String description=licDiscProps.getProperty(key);
				availPropTable.addCell(getCell(new Phrase(description, tableSubHeaderFont), Color.white, tableElementOutlineColor, 0.5f, 1));
				availPropTable.addCell(getCell(new Phrase(allowedCount, tableSubHeaderFont), Color.white, tableElementOutlineColor, 0.5f, 1));
				availPropTable.addCell(getCell(new Phrase(usedCount, tableSubHeaderFont), Color.white, tableElementOutlineColor, 0.5f, 1));	
			}	
			pdfDoc.add(availPropTable);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Draws a one-column table that alternates a header cell and a graph image for each attribute.
	 * The first image is always labelled as availability (%), and later ones take their label from
	 * attrnames at the same index. Image paths are resolved against the webnms.rootdir system
	 * property.
	 */
	private void SummaryReport(Document pdfDoc,Map map) 
	{
		try {
			ArrayList attNames =(ArrayList) map.get("attrnames");
			ArrayList images =(ArrayList) map.get("images");
			String heading = (String) map.get("heading");
			String Root_Dir = System.getProperty("webnms.rootdir");
			// Optional map from attribute name to a "width:height" string, used below to choose
			// the drawn image size.
			HashMap graphSizes = map.get("GraphSize")!=null ? (HashMap) map.get("GraphSize") : null;
			Table TopTable = this.getTable(1, 100, 0, 3.0f, 1, Color.white);
			TopTable.addCell(this.getCell(new Phrase( FormatUtil.getString(heading), titleFont),Color.white, Color.white, 0, 1));
			pdfDoc.add(TopTable);
			Table availPropTable = this.getTable(1, 100, 0, 2.0f, 1, tableOutlineColor);
			int iw[] = {500};
			availPropTable.setWidths(iw);
			availPropTable.getDefaultCell().setVerticalAlignment(Element.ALIGN_MIDDLE);
			// The loop runs over attNames but reads images.get(k), so images must have at least as
			// many entries as attNames.
			for(int k = 0;k<attNames.size();k++){
				String graphs = (String) images.get(k);
				// Paths are made relative to the second occurrence of "working". split with limit
				// 3 gives three parts, and the third is kept without its leading separator.
				// Example: "A/working/B/working/c.png" splits into "A/", "/B/" and "/c.png",
				// leaving "c.png". A path with fewer than two occurrences throws on grapharray[2]
				// and ends the section.
				String[] grapharray = graphs.split("working",3);
				String graphpath = grapharray[2];
				graphpath =graphpath.substring(1,graphpath.length());
				// Backslashes become forward slashes in both the graph path and the root, so
				// Windows-style paths join cleanly with "/".
				graphpath =FormatUtil.replaceStringBySpecifiedString(graphpath,"\\","/",0);
				Root_Dir =FormatUtil.replaceStringBySpecifiedString(Root_Dir,"\\","/",0);
				
				if(k == 0){
					availPropTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.common.availability.text") + "(%)", tableHeaderFont), tableHeaderBGColor,tableOutlineColor, 0.5f, 1));
					
					Image image = Image.getInstance(Root_Dir+"/"+graphpath);
					image.scaleAbsoluteHeight(120);
					image.scaleAbsoluteWidth(300);
					image.setAlignment(Image.ALIGN_CENTER);
					availPropTable.addCell(getCell(image, Color.white, tableElementOutlineColor, 0.5f, 1));	
					
				}else{
					availPropTable.addCell(getCell(new Phrase( FormatUtil.getString((String) attNames.get(k)), tableHeaderFont), tableHeaderBGColor,tableOutlineColor, 0.5f, 1));
					// The default size is 300 wide by 110 high. The configured height changes it
					// in steps: up to 250 keeps the default, 251 to 450 gives 320x200, 451 to 750
					// gives 360x280, 751 to 850 gives 380x300, and above 850 gives 400x350 (width
					// x height). Example: "600:500" yields 360x280. A zero or negative height
					// keeps the default.
					int pdfImgHeight = 110;
					int pdfImgwidth = 300;
					// scale the image according to the graph height given as "width:height"
					if(graphSizes != null && graphSizes.containsKey((String) attNames.get(k))) {
						try {
							String graphSize = (String) graphSizes.get((String) attNames.get(k));
							if(graphSize.indexOf(":") != -1) {
								// Only the text after the first colon is parsed. A non-numeric
								// height throws, is caught just below, and the default size stays.
								int height = Integer.parseInt(graphSize.substring(graphSize.indexOf(":")+1));
								if(height>0 && height <=250) {
									pdfImgHeight = 110;
								}else if(height>250 && height <=450) {
									pdfImgwidth = 320;
									pdfImgHeight = 200;
								}else if(height>450 && height <=750) {
									pdfImgwidth = 360;    
									pdfImgHeight= 280;
								}else if(height>750 && height <=850) {
									pdfImgwidth = 380;
									pdfImgHeight = 300;
								}else if(height>850) {
									pdfImgwidth = 400;
									pdfImgHeight = 350;
								}
							}
						}catch (Exception e) {
							e.printStackTrace();
						}
					}
					Image image = Image.getInstance(Root_Dir+"/"+graphpath);
					image.scaleAbsoluteHeight(pdfImgHeight);
					image.scaleAbsoluteWidth(pdfImgwidth);
					image.setAlignment(Image.ALIGN_CENTER);
					availPropTable.addCell(getCell(image, Color.white, tableElementOutlineColor, 0.5f, 1));
				}
			}
			pdfDoc.add(availPropTable);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

    /**
     * Draws the trend graphs in a one-column table and nests below them a four-column table of
     * period, availability, downtime count and total downtime, with twelve rows per "HAI" entry.
     * Each entry of data is a list whose index 3 holds the type and index 4 a map from "1" to "12"
     * to per-period maps with uptime, downcount and totaldowntime.
     */
    private void availabilityTrendDowntimeReport( com.lowagie.text.Document pdfDoc,Map map )
        {
            try{
                ArrayList images = (ArrayList) map.get( "images" );
                ArrayList values = (ArrayList) map.get( "data" );
                int alldatasize = values.size();
                String Root_Dir = System.getProperty("webnms.rootdir");
                Table TopTable = getTable(1,100,0f,3f,1f,Color.white);
                String heading = (String)map.get("heading");
                String TimePeriod=(String)map.get("time");       
                // Month labels are indexed by Calendar.MONTH, which counts from 0 for January.
                String strMonths[] = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sept", "Oct", "Nov", "Dec" };
                TopTable.addCell(getCell(new Phrase(FormatUtil.getString(heading),titleFont),Color.white,Color.white,0f,1));
                pdfDoc.add(TopTable);
                Table availPropTable = getTable( 1,100,0f,2f,1f,tableOutlineColor );
                int [] iw   = {495};
                availPropTable.setWidths(iw);

                availPropTable.getDefaultCell().setVerticalAlignment(Table.ALIGN_MIDDLE);
                // setCellsFitPage keeps each cell whole, moving it to the next page instead of
                // splitting it across a page break.
                availPropTable.setCellsFitPage(true);
                Cell headCell = getCell(new Phrase( FormatUtil.getString("am.webclient.common.availability.text")+"(%)",tableSubHeaderFont ),Color.white,Color.white,.5f,1);
                headCell.setHorizontalAlignment(Table.ALIGN_CENTER);
                availPropTable.addCell(headCell);
                for ( int k = 0; k < images.size(); k++)
                    {
                        // graph paths are taken relative to the "working" directory under the server root
                        String graphs = (String)images.get(k);
                        String[] grapharray = graphs.split("working",3);
                        String graphpath = grapharray[2];
                        graphpath = graphpath.substring(1,graphpath.length());
                        graphpath = FormatUtil.replaceStringBySpecifiedString(graphpath,"\\","/",0);
                        Root_Dir = FormatUtil.replaceStringBySpecifiedString(Root_Dir,"\\","/",0);
                        Image image = Image.getInstance(Root_Dir+"/"+graphpath);
                        image.scaleAbsoluteHeight(220f);
                        image.scaleAbsoluteWidth(550f);
                        image.setAlignment(image.ALIGN_CENTER);
                        availPropTable.addCell(getCell(image,Color.white,tableElementOutlineColor,.5f,1));
                    }
                Table secLvlAttTable = getTable( 4,100,0f,0f,0f,tableOutlineColor );
                int [] tw = { 100,100,100,100 };
                secLvlAttTable.setWidths(tw);
                secLvlAttTable.setAlignment(Element.ALIGN_CENTER);
                Cell headCell1 = getCell(new Phrase( FormatUtil.getString("am.reporting.timeperiods.name"),tableHeaderFont ),tableHeaderBGColor,Color.white,.5f,1);
                headCell1.setHorizontalAlignment(Table.ALIGN_CENTER);
                secLvlAttTable.addCell(headCell1);
                Cell headCell2 = getCell(new Phrase( FormatUtil.getString("am.webclient.reports.excel.trendreport.availability.text"),tableHeaderFont ),tableHeaderBGColor,Color.white,.5f,1);
                headCell2.setHorizontalAlignment(Table.ALIGN_CENTER);
                secLvlAttTable.addCell(headCell2);
                Cell headCell3 = getCell(new Phrase( FormatUtil.getString("am.webclient.reports.excel.trendreport.downtimecount.text"),tableHeaderFont ),tableHeaderBGColor,Color.white,.5f,1);
                headCell3.setHorizontalAlignment(Table.ALIGN_CENTER);
                secLvlAttTable.addCell(headCell3);
                Cell headCell4 = getCell(new Phrase( FormatUtil.getString("am.webclient.historydata.totaldown.text"),tableHeaderFont ),tableHeaderBGColor,Color.white,.5f,1);
                headCell4.setHorizontalAlignment(Table.ALIGN_CENTER);
                secLvlAttTable.addCell(headCell4);
                secLvlAttTable.getDefaultCell().setVerticalAlignment(Table.ALIGN_MIDDLE);         
                for(int g=0;g<alldatasize;g++)
                    {
                        ArrayList a1 = (ArrayList)values.get(g);
                        String type = a1.get(3).toString();
                        HashMap data = (HashMap)a1.get(4);
                        if("HAI".equals(type))
                            {
                                SimpleDateFormat sdf1=new SimpleDateFormat("dd-MM-yyyy");
                                Calendar cal = Calendar.getInstance();        
                                Date d =new Date();
                                String month=null;
                                int z=11;
                                String uptime = "NA";
                                // The calendar starts eleven months back and moves forward one
                                // month per row, so monthly labels run from eleven months ago up
                                // to the current month.
                                cal.add(Calendar.MONTH, -11);
                                // j counts down from 12 to 1 and is also the data key, so the
                                // first row shows key "12", the oldest period. Example with "day":
                                // j=12 gives now minus 11 × 86,400,000 ms, eleven days ago, and
                                // j=1 gives today. "week" uses steps of 604,800,000 ms computed as
                                // a long.
                                for( int j = 12; j >  0; j--)
                                    {
                                        if(TimePeriod.equalsIgnoreCase("day"))
                                            d = new Date(System.currentTimeMillis()-((j-1)* 86400000));
                                        else if (TimePeriod.equalsIgnoreCase("week"))
                                            d = new Date(System.currentTimeMillis()-((j-1)* 604800000L));
                                        else
                                            month = strMonths[cal.get(Calendar.MONTH)]+"-"+ cal.get(Calendar.YEAR);
                                        int key = j;
                                        String keyName = key+"";
                                        HashMap b1 =(HashMap)data.get(keyName);
                                        uptime = b1.get("uptime").toString();
                                        int downcount = Integer.parseInt(b1.get("downcount").toString());
                                        String totaldowntime = b1.get("totaldowntime").toString();
                                        Cell headCell5 = null;
                                        if(!TimePeriod.equalsIgnoreCase("month"))
                                            headCell5= getCell(new Phrase(sdf1.format(d),tableSubHeaderFont),Color.white,tableOutlineColor,.5f,1);
                                        else
                                            headCell5= getCell(new Phrase(month,tableSubHeaderFont),Color.white,tableOutlineColor,.5f,1);
                                        headCell5.setHorizontalAlignment(Table.ALIGN_CENTER);
                                        secLvlAttTable.addCell(headCell5);
                                        // The calendar advances on every row, including day and
                                        // week periods where it is not printed, so the month
                                        // sequence stays in step with j.
                                        cal.add(Calendar.MONTH,1);
                                        Cell headCell6 = getCell(new Phrase(uptime,tableSubHeaderFont),Color.white,tableOutlineColor,.5f,1);
                                        headCell6.setHorizontalAlignment(Table.ALIGN_CENTER);
                                        secLvlAttTable.addCell(headCell6);
                                        Cell headCell7 = getCell(new Phrase(String.valueOf(downcount),tableSubHeaderFont),Color.white,tableOutlineColor,.5f,1);
                                        headCell7.setHorizontalAlignment(Table.ALIGN_CENTER);
                                        secLvlAttTable.addCell(headCell7);
                                        Cell headCell8 = getCell(new Phrase(totaldowntime,tableSubHeaderFont),Color.white,tableOutlineColor,.5f,1);
                                        headCell8.setHorizontalAlignment(Table.ALIGN_CENTER);
                                        secLvlAttTable.addCell(headCell8);
                                    }
                            }
                    }
                // insertTable nests the period table inside the graph table, so both sit inside
                // one outer border.
                availPropTable.insertTable(secLvlAttTable);
                pdfDoc.add(availPropTable);
                        }catch(Exception ee){ee.printStackTrace();}
        }
    /**
     * Builds an at-a-glance page: graphs in a two-column table, then second- and third-level
     * attribute tables when isIndivGlance or isEUMwithSLA is set. An end-user monitoring downtime
     * table and a CPU core count table follow, each only when its map entry exists.
     */
    private void glanceReport( com.lowagie.text.Document pdfDoc,Map map)
        {
            try{
                ArrayList attNames = (ArrayList)map.get("attrnames");
                ArrayList images = (ArrayList)map.get("images");
                Hashtable secLvlAttr = (Hashtable)map.get("secondLvlAttr");
                Hashtable thirdLvlAttr = (Hashtable)map.get("thirdLvlAttr");
                String heading = (String)map.get("heading");
                String Root_Dir = System.getProperty("webnms.rootdir");
                // Both flags are unboxed from Boolean, so the map must contain isIndivGlance and
                // isEUMwithSLA. A missing one throws a NullPointerException and ends the section.
                boolean isIndivGlance = (Boolean)map.get("isIndivGlance");
                boolean isEUMwithSLA = (Boolean)map.get("isEUMwithSLA");
                Table TopTable = getTable(1,100,0f,3,1f,Color.white);
                TopTable.addCell(getCell(new Phrase(FormatUtil.getString(heading),titleFont),Color.white,Color.white,0f,1));
                pdfDoc.add(TopTable);
                Table availPropTable;
                // Two equal columns. Cells fill left to right, so graphs are laid out two per row.
                availPropTable = getTable( 2,100,0f,2,1f,tableOutlineColor );
                int [] iw   = {165,165};

                availPropTable.setWidths(iw);
                availPropTable.getDefaultCell().setVerticalAlignment(Table.ALIGN_MIDDLE);

                availPropTable.setCellsFitPage(true);

                for ( int k = 0; k < images.size(); k++)
                    {
                        String graphs = (String)images.get(k);
                        String[] grapharray = graphs.split("working",3);
                        String graphpath = grapharray[2];
                        graphpath = graphpath.substring(1,graphpath.length());
                        graphpath = FormatUtil.replaceStringBySpecifiedString(graphpath,"\\","/",0);
                        Root_Dir = FormatUtil.replaceStringBySpecifiedString(Root_Dir,"\\","/",0);
                        // For an individual glance each graph gets its own nested one-column table
                        // with a title. Otherwise the image goes straight into a cell without a
                        // title.
                        if(isIndivGlance)
                            {
                                // The first graph is availability. Later graphs use
                                // attNames.get(k-1), so attNames is one entry shorter than images
                                // and lines up from the second image on.
                                if(k == 0)
                                    {
                                        Table innerTable = getTable(1,100,0f,0f,1f,Color.white);
                                        int [] iwI   = {165};
                                        innerTable.addCell(getCell(new Phrase( FormatUtil.getString("am.webclient.common.availability.text")+"(%)",tableHeaderFont ),tableHeaderBGColor,Color.white,.5f,1));
                                        // endHeaders marks the title row as a header row, which
                                        // iText repeats if the nested table breaks across pages.
                                        innerTable.endHeaders();
                                        Image image = Image.getInstance(Root_Dir+"/"+graphpath);
                                        image.scaleAbsoluteHeight(220f);
                                        image.scaleAbsoluteWidth(250f);                               
                                        image.setAlignment(image.ALIGN_CENTER);
                                        innerTable.addCell(getCell(image,Color.white,tableElementOutlineColor,.5f,1));
                                        availPropTable.insertTable(innerTable);
                                    }
                                else
                                    {
                                        Table innerTable = getTable(1,100,0f,0f,1f,Color.white);
                                        int [] iwI   = {165};
                                        innerTable.addCell(getCell(new Phrase( FormatUtil.getString((String)attNames.get(k-1)),tableHeaderFont ),tableHeaderBGColor,Color.white,.5f,1));                                        
                                        Image image = Image.getInstance(Root_Dir+"/"+graphpath);
                                        image.scaleAbsoluteHeight(210f);
                                        image.scaleAbsoluteWidth(300f);
                                        image.setAlignment(image.ALIGN_CENTER);
                                        innerTable.addCell(getCell(image,Color.white,tableElementOutlineColor,.5f,1));
                                        availPropTable.insertTable(innerTable);
                                    }
                            }
                        else
                            {
                                Image image = Image.getInstance(Root_Dir+"/"+graphpath);
                                image.scaleAbsoluteHeight(200f);
                                image.scaleAbsoluteWidth(350f);
                                image.setAlignment(image.ALIGN_CENTER);
                                availPropTable.addCell(getCell(image,Color.white,tableElementOutlineColor,.5f,1));
                            }
                    }
                pdfDoc.add(availPropTable);
                // The second-level tables come from a Hashtable whose keys enumerate in no defined
                // order. Each key is a table title mapped to a list of rows, and the first row
                // holds the column header keys.
                if( isIndivGlance || isEUMwithSLA ){
                    Enumeration enum1 = secLvlAttr.keys();
                    Table secTable = getTable( 1,100,.5f,2f,1f,tableOutlineColor );
                    secTable.setTableFitsPage(true);
                    secTable.setAlignment(Element.ALIGN_CENTER);
                    while(enum1.hasMoreElements())
                        {
                            String tableName = (String)enum1.nextElement();
                            ArrayList contentList = (ArrayList)secLvlAttr.get(tableName);
                            ArrayList tempcolumnList = (ArrayList)contentList.get(0);
                            // The first row sets the column count for that table, and the title
                            // cell spans it. Later rows are read up to that many cells.
                            int columnNo = tempcolumnList.size();
                            Table secLvlAttTable = getTable( columnNo,100,0f,0f,0f,tableOutlineColor );
                            secLvlAttTable.setAlignment(Element.ALIGN_CENTER);
                            Cell headCell = getCell(new Phrase( FormatUtil.getString(tableName),titleFont ),Color.white,tableElementOutlineColor,0f,columnNo);
                            headCell.setHorizontalAlignment(Table.ALIGN_CENTER);
                            secLvlAttTable.addCell(headCell);
                            for(int j = 0; j < contentList.size(); j++)
                                {
                                    ArrayList columnList = (ArrayList)contentList.get(j);
                                    for(int i = 0; i < columnNo; i++)
                                        {
                                            // Row 0 is localized header text on the header colour.
                                            // The other rows are printed as raw values.
                                            if( j == 0)
                                                secLvlAttTable.addCell(getCell(new Phrase( FormatUtil.getString((String)columnList.get(i)),tableHeaderFont ),tableHeaderBGColor,tableHeaderBGColor,.5f,1));
                                            else
                                                secLvlAttTable.addCell(getCell(new Phrase( (String)columnList.get(i),tableSubHeaderFont ),Color.white,tableElementOutlineColor,.5f,1));
                                        }
                                }
                            secLvlAttTable.getDefaultCell().setVerticalAlignment(Table.ALIGN_MIDDLE);
                            secTable.insertTable(secLvlAttTable);
                        }
                    pdfDoc.add(secTable);
                    // Third-level tables use the same layout and are drawn only when that
                    // Hashtable has entries.
                    if(thirdLvlAttr.isEmpty() == false)
                        {
                            Enumeration enum2 = thirdLvlAttr.keys();
                            Table thirdTable = getTable( 1,100,.5f,2f,1f,tableOutlineColor );
                            thirdTable.setTableFitsPage(true);
                            thirdTable.setAlignment(Element.ALIGN_CENTER);
                            while(enum2.hasMoreElements())
                                {
                                    String tableName = (String)enum2.nextElement();
                                    ArrayList contentList = (ArrayList)thirdLvlAttr.get(tableName);
                                    ArrayList tempcolumnList = (ArrayList)contentList.get(0);
                                    int columnNo = tempcolumnList.size();
                                    Table thirdLvlAttTable = getTable( columnNo,100,0f,0f,0f,tableOutlineColor );
                                    thirdLvlAttTable.setAlignment(Element.ALIGN_CENTER);
                                    Cell headCell = getCell(new Phrase( FormatUtil.getString(tableName),titleFont ),Color.white,tableElementOutlineColor,0f,columnNo);
                                    headCell.setHorizontalAlignment(Table.ALIGN_CENTER);
                                    thirdLvlAttTable.addCell(headCell);
                                    for(int j = 0; j < contentList.size(); j++)
                                        {
                                            ArrayList columnList = (ArrayList)contentList.get(j);
                                            for(int i = 0; i < columnNo; i++)
                                                {
                                                    if( j == 0)
                                                        thirdLvlAttTable.addCell(getCell(new Phrase( FormatUtil.getString((String)columnList.get(i)),tableHeaderFont ),tableHeaderBGColor,tableHeaderBGColor,.5f,1));
                                                    else
                                                        thirdLvlAttTable.addCell(getCell(new Phrase( (String)columnList.get(i),tableSubHeaderFont ),Color.white,tableElementOutlineColor,.5f,1));
                                                }
                                        }
                                    thirdLvlAttTable.getDefaultCell().setVerticalAlignment(Table.ALIGN_MIDDLE);
                                    thirdTable.insertTable(thirdLvlAttTable);
                                }
                            pdfDoc.add(thirdTable);
                        }
                }
                // Downtime rows are lists of five values: monitor, start, end, duration and
                // comment. Each is printed through string concatenation, so any value type is
                // accepted.
                if(map.containsKey("eumDownTimeTable")){
                    ArrayList<ArrayList<String>> downTimeParentList = (ArrayList<ArrayList<String>>)map.get("eumDownTimeTable");
                    ArrayList<String> childList = null;
                    String eumHeader = (String)map.get("eumDownTimeHeader");
                    Table downTimeTopTable = getTable(1,100,0.5f,2,1f,tableOutlineColor);
                    Cell headCell = getCell(new Phrase( FormatUtil.getString(eumHeader),titleFont ),Color.white,tableElementOutlineColor,0f,1);
                    headCell.setHorizontalAlignment(Table.ALIGN_CENTER);
                    downTimeTopTable.addCell(headCell);
                    pdfDoc.add(downTimeTopTable);
                    Table downTimeTable = getTable(5,100,0f,2,1f,tableOutlineColor);
                    downTimeTable.addCell(getCell(new Phrase( FormatUtil.getString("am.mypage.monitorname.text"),tableHeaderFont ),tableHeaderBGColor,tableOutlineColor,.5f,1));
                    downTimeTable.addCell(getCell(new Phrase( FormatUtil.getString("am.webclient.support.systeminformation.time"),tableHeaderFont ),tableHeaderBGColor,tableOutlineColor,.5f,1));
                    downTimeTable.addCell(getCell(new Phrase( FormatUtil.getString("am.webclient.historydata.period.endtime.text"),tableHeaderFont),tableHeaderBGColor,tableOutlineColor,.5f,1));
                    downTimeTable.addCell(getCell(new Phrase( FormatUtil.getString("am.webclient.historydata.duration.text"),tableHeaderFont),tableHeaderBGColor,tableOutlineColor,.5f,1));
                    downTimeTable.addCell(getCell(new Phrase( FormatUtil.getString("am.webclient.eum.comment"),tableHeaderFont),tableHeaderBGColor,tableOutlineColor,.5f,1));
                    int [] colWidth   = {150,100,100,100,150};
                    downTimeTable.setWidths(colWidth);
                    downTimeTable.getDefaultCell().setVerticalAlignment(Table.ALIGN_MIDDLE);
                    if(!downTimeParentList.isEmpty()){
                        for(int i=0;i<downTimeParentList.size();i++){
                            childList = downTimeParentList.get(i);
                            for(int j=0;j<5;j++){
                                // Exactly five cells are read per row, one per column, so each
                                // list fills one table row.
                                downTimeTable.addCell(getCell(new Phrase( childList.get(j)+"",tableSubHeaderFont),Color.white,tableElementOutlineColor,.5f,1));
                            }
                        }
                    } else {
                        // With no rows, one no-data cell spans all five columns.
                        downTimeTable.getDefaultCell().setHorizontalAlignment(Table.ALIGN_CENTER);
                        downTimeTable.addCell(getCell(new Phrase( FormatUtil.getString("am.webclient.api.getdata.nodata"),tableSubHeaderFont ),Color.white,tableElementOutlineColor,.5f,5));
                    }
                    pdfDoc.add(downTimeTable);
                }

                if(map.containsKey("cpuCoresCountList")){
                	List<Properties> cpuCoresCountList = (ArrayList)map.get("cpuCoresCountList");
                	if(cpuCoresCountList.size() > 0){
                		Table cpuCoreTable = getTable(2,100,0f,1,1f,tableOutlineColor); 
                		cpuCoreTable.setAlignment(Element.ALIGN_CENTER);
                		Cell headCell = getCell(new Phrase( FormatUtil.getString("am.webclient.at.glance.cpu.cores.count.text"),titleFont ),Color.white,tableElementOutlineColor,0f,2);
                		headCell.setHorizontalAlignment(Table.ALIGN_CENTER);
                		cpuCoreTable.addCell(headCell);
                		cpuCoreTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.rule.conf.monitorname"),tableHeaderFont),tableHeaderBGColor,tableHeaderBGColor,.5f,1));
                		cpuCoreTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.at.glance.cpu.total.cores.count.text"),tableHeaderFont),tableHeaderBGColor,tableHeaderBGColor,.5f,1));
                		for(Properties p:cpuCoresCountList) {
            				cpuCoreTable.addCell(getCell(new Phrase((String) p.get("displayName"),tableSubHeaderFont),Color.white,tableElementOutlineColor,.5f,1));
                			// count must be a Long, and it is printed as a plain integer.
                			cpuCoreTable.addCell(getCell(new Phrase(String.valueOf(((Long) p.get("count")).longValue()),tableSubHeaderFont),Color.white,tableElementOutlineColor,.5f,1));             		
                		}
                		cpuCoreTable.getDefaultCell().setVerticalAlignment(Table.ALIGN_MIDDLE);
                		pdfDoc.add(cpuCoreTable);
                	}
                }
            }catch(Exception ex){ex.printStackTrace();}
        }
   
//History Report 
    private void ConfigHistoryReport (Document pdfDoc, Map map)
    {
        // Writes a configuration attribute history: a title, a four-column summary (monitor,
        // attribute, from, to), and a three-column list of change time, value and reason. data is
        // a list of Properties with COLLECTIONTIME (Long milliseconds), CONFVALUE and REASON.
        try{
        	SimpleDateFormat defDateFmt = new SimpleDateFormat("dd MMM yyyy HH:mm");
            String resourcename = (String) map.get("resourcename");
            String attrname = FormatUtil.getString((String) map.get("monitortype"));
            ArrayList list = (ArrayList) map.get("data");
            String periodvalue = (String) map.get("periodvalue");
            // starttime falls back to the current time when it is absent or not a Date. endtime
            // falls back only when absent, so a non-Date endtime throws a ClassCastException.
            Date starttime = (map.get("starttime")!=null && map.get("starttime") instanceof Date)?(Date) map.get("starttime"):new Date();
            Date endtime = (map.get("endtime") != null)?(Date) map.get("endtime"):new Date();
            String bRuleName = (String) map.get("bRuleName");
            
            //Title
            String heading = periodvalue+" "+attrname+"- Attribute Report for "+resourcename;
            Color applycolor = null;
			applycolor = Color.white;
			Table TopTable = getTable(1, 100, 0, 3, 1, Color.white);
		    TopTable.addCell(getCell(new Phrase(heading,titleFont), Color.white, Color.white, 0, 1));
		    pdfDoc.add(TopTable);
            
            //Attribute Properties Table
			Table availPropTable = getTable(4, 100, 0, 2, 1, tableOutlineColor);
			int iw[] = {150,85,85,85};
			availPropTable.setWidths(iw);
            availPropTable.addCell(getCell(new Phrase("Monitor Name",tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1));
			availPropTable.addCell(getCell(new Phrase("Attribute Name",tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1));
			availPropTable.addCell(getCell(new Phrase("From",tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1));
			availPropTable.addCell(getCell(new Phrase("To",tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1));
		    
			availPropTable.addCell(getCell(new Phrase(resourcename,tableSubHeaderFont), applycolor, tableElementOutlineColor, 0.5f, 1));
			availPropTable.addCell(getCell(new Phrase(attrname,tableSubHeaderFont), applycolor, tableElementOutlineColor, 0.5f, 1));
			availPropTable.addCell(getCell(new Phrase(starttime.toString(),tableSubHeaderFont), applycolor, tableElementOutlineColor, 0.5f, 1));
			availPropTable.addCell(getCell(new Phrase(endtime.toString(),tableSubHeaderFont), applycolor, tableElementOutlineColor, 0.5f, 1));	
			pdfDoc.add(availPropTable);
            
			Table spaceTable = getTable(1, 100, 0, 0, 1, Color.white);
		    spaceTable.addCell(getCell(new Phrase("",titleFont), Color.white, Color.white, 0, 1));
		    pdfDoc.add(spaceTable);
            
			Table confdetailsTable = getTable(3, 100, 0, 2, 1, tableOutlineColor);
			int iwc[] = {50,300,100};
			confdetailsTable.setWidths(iwc); 
			confdetailsTable.addCell(getCell(new Phrase("Date & Time",tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1));
			confdetailsTable.addCell(getCell(new Phrase("Value",tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1));
			confdetailsTable.addCell(getCell(new Phrase("Reason",tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1));
            
			for(int i=0; i<list.size(); i++){
            
				Properties prop = (Properties) list.get(i);
            	// SimpleDateFormat.format accepts a Number as epoch milliseconds, so the Long is
            	// formatted with the "dd MMM yyyy HH:mm" pattern.
            	confdetailsTable.addCell(getCell(new Phrase(defDateFmt.format((Long)prop.get("COLLECTIONTIME")), tableSubHeaderFont), applycolor, tableElementOutlineColor, 0.5f, 1));
            	confdetailsTable.addCell(getCell(new Phrase((String)prop.get("CONFVALUE"), tableSubHeaderFont), applycolor, tableElementOutlineColor, 0.5f, 1));
            	// The reason is printed only when a value exists. Otherwise an empty cell keeps
            	// the row three cells wide.
            	if((String)prop.get("CONFVALUE") != null){
	            	confdetailsTable.addCell(getCell(new Phrase((String)prop.get("REASON"), tableSubHeaderFont), applycolor, tableElementOutlineColor, 0.5f, 1));
	            }else{
	               confdetailsTable.addCell(getCell(new Phrase("", tableSubHeaderFont), applycolor, tableElementOutlineColor, 0.5f, 1));
            }
            }
			pdfDoc.add(confdetailsTable);
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    
    /**
     * Writes a grid of monitors against configuration attributes. outputData holds two metadata
     * keys: ATTRDISPNAME, a list of attribute display names, and attrUnits, a map from name to
     * unit suffix. Every other key maps to one monitor's Properties with DISPLAYNAME and a value
     * per attribute name.
     */
    private void ConfigGlobalViewReport (Document pdfDoc, Map map)
    {
        try{
            HashMap renderData = (HashMap) map.get("outputData");
			ArrayList attrNames = (ArrayList) renderData.get("ATTRDISPNAME");
			HashMap attrUnits = (HashMap)renderData.get("attrUnits");
			// One extra column holds the monitor name, so three attributes give a four-column
			// table.
			int size = attrNames.size() + 1;
            String heading = "Global View";
            Color applycolor = null;
			applycolor = Color.white;
			Table TopTable = getTable(1, 100, 0, 3, 1, Color.white);
		    TopTable.addCell(getCell(new Phrase(heading,titleFont), Color.white, Color.white, 0, 1));
		    pdfDoc.add(TopTable);
            
			Table availPropTable = getTable(size, 100, 0, 2, 1, tableOutlineColor);
			if(renderData.size()>0){
                availPropTable.addCell(getCell(new Phrase("Monitor Name",tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1));
                
                for(int i=0; i<attrNames.size(); i++){
                // Each header is the attribute name followed directly by its unit string, with
                // nothing between them.
                availPropTable.addCell(getCell(new Phrase((String)attrNames.get(i)+""+(String)attrUnits.get(attrNames.get(i)),tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1));
                }
    			String mkey = null;
                Iterator it = renderData.keySet().iterator();
                while(it.hasNext()){
                mkey = (String)it.next();
                // The two metadata keys share the map with the monitor rows and are skipped here.
                // Rows appear in HashMap iteration order.
                if(!mkey.equals("ATTRDISPNAME") && !mkey.equals("attrUnits")){
                    Properties val = (Properties)renderData.get(mkey);
                        availPropTable.addCell(getCell(new Phrase((String)val.get("DISPLAYNAME"),tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1));
                            for(int k=0; k<attrNames.size(); k++){
                            // An attribute without a value gets "-", so every row still fills
                            // every column.
                            if(val.get(attrNames.get(k)) != null){
                            availPropTable.addCell(getCell(new Phrase((String)val.get(attrNames.get(k)),tableSubHeaderFont), applycolor, tableElementOutlineColor, 0.5f, 1));
                        }else{
                            availPropTable.addCell(getCell(new Phrase("-",tableSubHeaderFont), applycolor, tableElementOutlineColor, 0.5f, 1));
                            }
                        }
                    }	
                }
            }
            pdfDoc.add(availPropTable);
            
        }catch (Exception e){e.printStackTrace();
        }
    }
    
    /**
     * PdfPCell counterpart of getCell that also sets padding and extra paragraph space. Used by
     * the PdfPTable-based WMI tool report.
     */
    private PdfPCell getPdfPCell(Phrase content, Color backRound, Color borderCol, float borderwidth, float padding, float extraParaSpace, int colspan){
    	PdfPCell pdfPCell = new PdfPCell(content);
		pdfPCell.setBackgroundColor(backRound);
		pdfPCell.setBorderColor(borderCol);
		pdfPCell.setBorderWidth(borderwidth);
		pdfPCell.setPadding(padding);
		pdfPCell.setExtraParagraphSpace(extraParaSpace);
		pdfPCell.setColspan(colspan);
		return pdfPCell;
    }
    
    /**
     * Border and padding are set on the default cell, which applies only to cells added as Phrase
     * or String. Cells built by getPdfPCell carry their own settings.
     */
    private PdfPTable getPdfPTable(int column, int width, float padding, float borderwidth, Color borderColor) throws Exception{
    	PdfPTable table = new PdfPTable(column);
		table.getDefaultCell().setBorderWidth(borderwidth);
		table.getDefaultCell().setPadding(padding);
		table.setWidthPercentage(width);
		table.getDefaultCell().setBorderColor(borderColor);
		return table;
    }

    /**
     * Writes the WMI troubleshooting result from the JSONObject under data. It adds a title, the
     * start line, host, ping and port tables, the metrics results when the run passed, and the end
     * line. Column labels are translated through a JSONObject of localized names from Constants.
     */
    private void generateSelfHelpWMIToolReport(Document pdfDoc, Map map){
    	try {
    		
    		JSONObject i18NValuesObject = Constants.getWMIToolI18NedValue();
    		JSONObject data = (JSONObject)map.get("data");
			// Title of the Report
    		PdfPTable topTable = getPdfPTable(1, 100, 0, 1, Color.white);
    		topTable.addCell(getPdfPCell(new Phrase(FormatUtil.getString("am.admin.selfhelp.wmitool.wmitoolresponse"), titleFont), Color.white, Color.white, 0, 5, 5, 1));
   		    pdfDoc.add(topTable);
   		    // Adding WMI Started Date and Time
   		    pdfDoc.add(new Paragraph(data.getString("StartDate") + " - " + FormatUtil.getString("am.webclient.selfhelpwmi.actions.wmi.start"), tableElementFontBlack));
   		    // Chunk.NEWLINE adds a blank line, keeping the blocks from touching. The start line
   		    // before it is a Paragraph that flows as plain text.
   		    pdfDoc.add(Chunk.NEWLINE);
   		    
    		// Forming the table for Host Details
    		PdfPTable hostPropTable = formSelfHelpWMITable(FormatUtil.getString("am.webclient.hostleftpage.hostdetail"), data.getJSONObject("Host Details"), Constants.WMI_TOOL_HOST_TABLE_KEYS, i18NValuesObject, false, false, false);
    		// The host table is built without start and end lines and with two columns. Ping adds
    		// start and end lines, and port adds them too with three columns.
    		hostPropTable.setWidthPercentage(100);
    		pdfDoc.add(hostPropTable);
    		pdfDoc.add(Chunk.NEWLINE);
    		
    		// Forming the table for Ping Tool info
    		PdfPTable pingPropTable = formSelfHelpWMITable(FormatUtil.getString("am.webclient.selfhelp.pingtool.label"), data.getJSONObject("Ping Tool"), Constants.WMI_TOOL_PING_TABLE_KEYS, i18NValuesObject, true, false, false);
    		pingPropTable.setWidthPercentage(100);
    		pdfDoc.add(pingPropTable);
    		pdfDoc.add(Chunk.NEWLINE);
    		
    		// Forming the table for Port Tool info
    		PdfPTable portPropTable = formSelfHelpWMITable(FormatUtil.getString("am.webclient.selfhelp.porttool.label"), data.getJSONObject("Port Tool"), Constants.WMI_TOOL_PORT_TABLE_KEYS, i18NValuesObject, true, false, true);
    		portPropTable.setWidthPercentage(100);
    		pdfDoc.add(portPropTable);
    		pdfDoc.add(Chunk.NEWLINE);
    		
    		// Metrics are drawn only when Result is exactly "Passed" and a WMI Metrics object
    		// exists. Any other Result prints the Error string instead. A passed run without
    		// metrics prints neither.
    		if("Passed".equals(data.getString("Result"))){
    			if(data.has("WMI Metrics")){
    				JSONObject wmiMetricsObject = data.getJSONObject("WMI Metrics");
    	    		// One-column wrapper. Each metric's table goes in as a nested cell, so all
    	    		// metrics sit inside one outlined block.
    	    		PdfPTable wmiMetricsWrapperTable = getPdfPTable(1, 100, 0, 1, tableOutlineColor);
    	    		wmiMetricsWrapperTable.getDefaultCell().setPaddingTop(13);
    	    		// Forming the table showing WMI Metrics information response
    	    		wmiMetricsWrapperTable.addCell(getPdfPCell(new Phrase(FormatUtil.getString("am.webclient.selfhelp.wmimetrics.response"), tableHeaderFont), tableHeaderBGColor, tableHeaderBGColor, 0.5f, 5, 5, 1));
    	    		
    	    	    // SelectedMetrics is stored in the JSONObject as a Java String array, not a
    	    	    // JSONArray, so it is read with get and cast.
    	    	    String selectedMetrics[] = (String[])wmiMetricsObject.get("SelectedMetrics");
    	    	    // Adding WMI Started Date
    	    	    wmiMetricsWrapperTable.addCell(getPdfPCell(new Phrase(wmiMetricsObject.getString("StartDate") + " - " + FormatUtil.getString("am.webclient.mssql.jobdetails.jobcurstatus.executing") + " " + FormatUtil.getString("am.admin.config.selfhelp.wmitool"),  tableElementFontBlack), Color.white, tableOutlineColor, 0.5f, 5, 5, 1));
    	    	   
    	    	    for(int i=0; i<selectedMetrics.length; i++){
    	    	    	// Each metric has its own try, so a metric missing from the object is
    	    	    	// logged and skipped while the others are still drawn.
    	    	    	try{
  		    				wmiMetricsWrapperTable.addCell(formSelfHelpWMITable(selectedMetrics[i], wmiMetricsObject.getJSONObject(selectedMetrics[i]), Constants.WMI_TOOL_METRICS_TABLE_KEYS, i18NValuesObject, false, true, false));
    	    	    	}catch (Exception e){
	   					    e.printStackTrace();
	   						AMLog.debug("GeneratePDF :: generateSelfHelpWMIToolReport :: Exception occured while generating the PDF Report file :: Error - " + e.getMessage());
	   					}
    	  			}
    	   		    wmiMetricsWrapperTable.addCell(getPdfPCell(new Phrase(wmiMetricsObject.getString("EndDate")+ " - " + FormatUtil.getString("am.webclient.selfhelpwmi.execution.end") + " " + wmiMetricsObject.getString("ExecutionTime"), tableElementFontBlack), Color.white, tableOutlineColor, 0.5f, 5, 5, 1));
    	    		pdfDoc.add(wmiMetricsWrapperTable);
    	    		pdfDoc.add(Chunk.NEWLINE);
    	    	}
    		}else
    			pdfDoc.add(new Paragraph(data.getString("Error"), noDataFont));
    		
    		// The closing line reads EndDate and ExecutionTime from the top-level object, not from
    		// the metrics object.
    		pdfDoc.add(new Paragraph(data.getString("EndDate") + " - " + FormatUtil.getString("am.webclient.selfhelpwmi.actions.wmi.end") + " " + data.getString("ExecutionTime"), tableElementFontBlack));
		} catch (Exception e) {
			AMLog.debug("GeneratePDF :: generateSelfHelpWMIToolReport :: Exception occured while generating the PDF Report file :: Error - " + e.getMessage());
			e.printStackTrace();
		}
    }
    
    /**
     * Builds one key/value table: a full-width title, an optional start line, a row per name in
     * reqCol with its localized label and value, and an optional end line. Port tables have three
     * columns because each of their values is a two-element JSON array. Metric tables render the
     * Output entry specially.
     */
    private PdfPTable formSelfHelpWMITable(String tableName, JSONObject jsonObj, String[] reqCol, JSONObject i18NValuesObj, boolean isDateRequired, boolean isMetricsTable, boolean isPortTable){
    	PdfPTable formedTable = null;
    	try{
    		 formedTable = getPdfPTable(isPortTable ? 3 : 2, 100, 0, 1, tableOutlineColor);
    		
    		if(isPortTable){
    			// Widths 20:40:40 for port tables and 20:80 otherwise, so the label column always
    			// takes a fifth of the row.
    			formedTable.setWidths(new int[]{20, 40, 40});
    		}else{
    			formedTable.setWidths(new int[]{20, 80});
    		}
    		
    		//Header for the table
    		formedTable.addCell(getPdfPCell(new Phrase(tableName, tableHeaderFont), tableHeaderBGColor, tableHeaderBGColor, 0.5f, 5, 5, isPortTable ? 3 : 2));
    		if(isDateRequired){
    			formedTable.addCell(getPdfPCell(new Phrase(jsonObj.getString("StartDate") + " - " + FormatUtil.getString("am.webclient.mssql.jobdetails.jobcurstatus.executing") + " " + tableName, tableElementFontBlack), Color.white, tableOutlineColor, 0.5f, 5, 5, isPortTable ? 3: 2));
    		}

		    for(String column : reqCol){
		    	try{
		    		// JSONObject.getString throws when the key is absent, so a column without a
		    		// translation is caught below and its whole row is skipped.
		    		String i18NedColName = i18NValuesObj.getString(column);
		    		formedTable.addCell(getPdfPCell(new Phrase(i18NedColName == null ? column : i18NedColName, tableElementFontBlack), Color.white, tableOutlineColor, 0.5f, 5, 5, 1));
		    		
		    		// Output is expanded only in metric tables whose own Result is "Passed".
		    		// JSON-format output becomes a nested table, and anything else is joined one
		    		// element per line. In other cases Output is printed through toString like any
		    		// other column.
		    		if(isMetricsTable && "Output".equals(column) && "Passed".equals(jsonObj.get("Result"))){
		    			JSONArray outputArray = jsonObj.getJSONArray("Output");
						if ("json".equals(jsonObj.get("Format"))) {
							PdfPTable newTable=generateDynamicTableFromJSON(outputArray);
							PdfPCell jsonTableCell = new PdfPCell(newTable);
							jsonTableCell.setBackgroundColor(Color.white);
							jsonTableCell.setBorderColor(tableOutlineColor);
							jsonTableCell.setBorderWidth(0.5f);
							jsonTableCell.setColspan(1);
							formedTable.addCell(jsonTableCell);
						} else {
							StringBuilder stringBuffer = new StringBuilder();
		    				for(int i=0; i<outputArray.length(); i++)
		    					stringBuffer.append(outputArray.get(i) + "\n");
		    				PdfPCell tempCell2 = new PdfPCell(new Phrase(stringBuffer.toString(), tableElementFontBlack));
		    				tempCell2.setColspan(1);
		    				formedTable.addCell(getPdfPCell(new Phrase(stringBuffer.toString(), tableElementFontBlack), Color.white, tableOutlineColor, 0.5f, 5, 5, 1));
		    			}
		    		}else if(isPortTable){
		    			// For port tables the value is a JSON array, and its first two elements
		    			// fill the two value columns.
		    			formedTable.addCell(getPdfPCell(new Phrase(jsonObj.getJSONArray(column).getString(0), tableElementFontBlack), Color.white, tableOutlineColor, 0.5f, 5, 5, 1));
		    			formedTable.addCell(getPdfPCell(new Phrase(jsonObj.getJSONArray(column).getString(1), tableElementFontBlack), Color.white, tableOutlineColor, 0.5f, 5, 5, 1));
		    		}
		    		else
		    			formedTable.addCell(getPdfPCell(new Phrase(jsonObj.get(column).toString(), tableElementFontBlack), Color.white, tableOutlineColor, 0.5f, 5, 5, 1));
				} catch (Exception e) {
					AMLog.debug("GeneratePDF :: formSelfHelpWMITable :: Exception occured while generating the PDF Report file :: Error - " + e.getMessage());
					e.printStackTrace();
				}
		    }
		    
		    // The end line spans all columns and closes the table with EndDate and ExecutionTime.
		    if(isDateRequired){
    			formedTable.addCell(getPdfPCell(new Phrase(jsonObj.getString("EndDate") + " - " + FormatUtil.getString("am.webclient.selfhelpwmi.execution.end") + " " + jsonObj.getString("ExecutionTime"), tableElementFontBlack), Color.white, tableOutlineColor, 0.5f, 5, 5, isPortTable ? 3 : 2));
    		}
    		
    	}catch (Exception e) {
    		AMLog.debug("GeneratePDF :: formSelfHelpWMITable :: Exception occured while generating the PDF Report file :: Error - " + e.getMessage());
			e.printStackTrace();
		}
		
		// Returns the table even when a later step failed part way, or null if getPdfPTable itself
		// threw.
		return formedTable;
    }
    
    /**
     * Turns a JSON array of objects into a table. Column headers come from the first object's
     * keys, and every object is read by those same keys in that order. Returns null for an empty
     * array.
     */
    private PdfPTable generateDynamicTableFromJSON(JSONArray jsonArr){
    	PdfPTable dynamicTable = null;
    	int noOfObj = jsonArr.length();
    	if(noOfObj > 0){
    		try {
				JSONObject initialObject = jsonArr.getJSONObject(0);
				int noOfCol = initialObject.length();
				Iterator<String> keys = initialObject.keys();
				// The key order from keys() fixes the column order for all rows. Keys that appear
				// only in later objects are not shown.
				String jsonObjKey[] = new String[noOfCol];
				int iter = 0;
				
				dynamicTable = getPdfPTable(noOfCol, 100, 0, 1, tableOutlineColor);
				
				// Column headers come from the keys of the first object
				while(keys.hasNext()){
					String key = (String)keys.next();
					jsonObjKey[iter++] = key;
					dynamicTable.addCell(getPdfPCell(new Phrase(key, tableSubHeaderFont), tableSubHeaderBgColor, tableOutlineColor, 0.5f, 5, 5, 1));
				}
				for(int i=0; i<noOfObj; i++){
					try{
						JSONObject jsonObj = jsonArr.getJSONObject(i);
						
						// getString throws for a missing key. The object is then logged, and the
						// cells added before the failing key stay in the table.
						for(int j=0; j<noOfCol; j++)
							dynamicTable.addCell(getPdfPCell(new Phrase(jsonObj.getString(jsonObjKey[j]), tableElementFontBlack), Color.white, tableOutlineColor, 0.5f, 5, 5, 1));
						
					}catch (Exception e) {
						AMLog.debug("GeneratePDF :: formSelfHelpWMITable :: Exception occured while generating the PdfPTable from the given JSONArray :: Error - " + e.getMessage());
						e.printStackTrace();
					}
				}
    		}catch (Exception e) {
    			AMLog.debug("GeneratePDF :: formSelfHelpWMITable :: Exception occured while generating the PdfPTable from the given JSONArray :: Error - " + e.getMessage());
				e.printStackTrace();
			}
    	}
    	
    	return dynamicTable;
    }
    
    /**
     * Map-driven counterpart of licenseUsageReport for report type 14. It uses the same heading
     * lines and three-column table, with data as a LinkedHashMap from category key to count and
     * licDisProps for descriptions.
     */
    private void licUsageReport(Document pdfDoc, Map map)
	{
		try{
			
			initializeFontsForLicUsage();
			
			String userName = (String)map.get("userName");
			String companyName = (String)map.get("companyName");
			String month = (String)map.get("month");
			String year = (String)map.get("year");
			String emailID = (String)map.get("emailID");
			
			Table TopTable = getTable(1, 100, 0.0F, 2.0F, 1.0F, Color.white);
			
			String heading = FormatUtil.getString("am.webclient.reports.it360.msp.license.usage.report");
			TopTable.addCell(getCell(new Phrase(heading, titleFont), Color.white, Color.white, 0.0F, 1));
			
			String heading1 = FormatUtil.getString("am.webclient.reports.license.usage.month")+" : "+month+","+year;
			TopTable.addCell(getCell(new Phrase(heading1, titleFont), Color.white, Color.white, 0.0F, 1));
			
			String heading2 = FormatUtil.getString("am.webclient.rebranding.companyname")+" : "+companyName;
			TopTable.addCell(getCell(new Phrase(heading2, titleFont), Color.white, Color.white, 0.0F, 1));
			
			String heading3 = FormatUtil.getString("am.webclient.newlogin.username.text")+" : "+userName;
			TopTable.addCell(getCell(new Phrase(heading3, titleFont), Color.white, Color.white, 0.0F, 1));
			
			String heading4 = FormatUtil.getString("am.webclient.reports.license.usage.primary.contact")+" : "+emailID;
			TopTable.addCell(getCell(new Phrase(heading4, titleFont), Color.white, Color.white, 0.0F, 1));
			
			pdfDoc.add(TopTable);
			
			
			Table availPropTable = getTable(3, 100, 0.0F, 3.0F, 0.5F, this.tableOutlineColor);
			int[] iw = {  50, 150, 50 };
            availPropTable.setWidths(iw);
            availPropTable.getDefaultCell().setVerticalAlignment(Element.ALIGN_MIDDLE);
			
			availPropTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.reports.license.usage.category.name"),this.tableHeaderFont), this.tableHeaderBGColor, this.tableOutlineColor, 0.5f, 1));
			availPropTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.reports.license.usage.category.description"),this.tableHeaderFont), this.tableHeaderBGColor, this.tableOutlineColor, 0.5f, 1));
			availPropTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.reports.license.usage.category.countstatus"),this.tableHeaderFont), this.tableHeaderBGColor, this.tableOutlineColor, 0.5f, 1));
			
			Properties licDisProps = (Properties)map.get("licDisProps");
			
			LinkedHashMap licProps = (LinkedHashMap)map.get("data");
			Iterator i = licProps.entrySet().iterator();
			while(i.hasNext())
			{
				  Map.Entry me = (Map.Entry) i.next();
				  String key = (String) me.getKey();
				  String value = (String) me.getValue();
				   
				  // Skip a disabled failover entry and any category with a zero count
				  if(key.equalsIgnoreCase("FAILOVER") && value.equalsIgnoreCase("DISABLED") || "0".equals(value) )//NO I18N
				  {
					  continue;
				  }
				  
				  availPropTable.addCell(getCell(new Phrase(key,this.tableSubHeaderFont), Color.white, this.tableElementOutlineColor, 0.5f, 1));
				  
				  String displayName = licDisProps.getProperty(key);
				  if(displayName == null)
					  displayName = key;
				  
				  availPropTable.addCell(getCell(new Phrase(displayName,this.tableSubHeaderFont), Color.white, this.tableElementOutlineColor, 0.5f, 1));
				  
				  availPropTable.addCell(getCell(new Phrase(value,this.tableSubHeaderFont), Color.white, this.tableElementOutlineColor, 0.5f, 1));
			   
			}
			
			pdfDoc.add(availPropTable);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Writes license usage across several months. Each month gets one row with the fixed
	 * categories, plus optional columns for any C6 category that was non-zero in some month, and a
	 * list of category descriptions follows. data maps "month_year" keys to LinkedHashMaps of
	 * category counts.
	 */
	private void licPeriodUsageReport(Document pdfDoc, Map map)
	{
		try {
			
				initializeFontsForLicUsage();
				
				String userName = (String)map.get("userName");
				String companyName = (String)map.get("companyName");
				String fromMonth = (String)map.get("fromMonth");
				String fromYear = (String)map.get("fromYear");
				String toMonth = (String)map.get("toMonth");
				String toYear = (String)map.get("toYear");
				String licDuration = (String)map.get("licDuration");
				String emailID = (String)map.get("emailID");
				
				Table TopTable = getTable(1, 100, 0.0F, 2.0F, 1.0F, Color.white);
				
				String heading = FormatUtil.getString("am.webclient.reports.it360.msp.license.usage.report");
				TopTable.addCell(getCell(new Phrase(heading, titleFont), Color.white, Color.white, 0.0F, 1));
				
				String usageHeading = null;
				// Shows a single month when from and to match in month and year, otherwise a
				// "Between … and …" range. The year comparison runs only after both months are
				// known to be non-null.
				if(fromMonth!=null && toMonth!=null && fromMonth.equals(toMonth) && fromYear.equals(toYear))
				{
					usageHeading = fromMonth+","+fromYear;
				}
				else
				{
					usageHeading = "Between "+fromMonth+","+fromYear+" and "+toMonth+","+toYear;
				}
				
				String heading1 = FormatUtil.getString("am.webclient.reports.license.usage.period")+" : "+usageHeading;
				TopTable.addCell(getCell(new Phrase(heading1, titleFont), Color.white, Color.white, 0.0F, 1));
				
				String heading2 = FormatUtil.getString("am.webclient.rebranding.companyname")+" : "+companyName;
				TopTable.addCell(getCell(new Phrase(heading2, titleFont), Color.white, Color.white, 0.0F, 1));
				
				String heading3 = FormatUtil.getString("am.webclient.newlogin.username.text")+" : "+userName;
				TopTable.addCell(getCell(new Phrase(heading3, titleFont), Color.white, Color.white, 0.0F, 1));
				
				String heading4 = FormatUtil.getString("am.webclient.reports.license.usage.primary.contact")+" : "+emailID;
				TopTable.addCell(getCell(new Phrase(heading4, titleFont), Color.white, Color.white, 0.0F, 1));
				
				pdfDoc.add(TopTable);
				
				
				//No of Columns
				int totalNoOfColumns = 10;
				// Ten fixed columns make up the base count: month, year, C1_1, C1_2, C1_3, C3_1,
				// C3_3, C5_1, C6_2 and failover. These flags record which optional C6 columns are
				// added.
				boolean C6_1=false,C6_3=false,C6_4=false,C6_5=false,C6_6=false;
				
				// First pass only counts columns. Each of C6_1, C6_3, C6_4, C6_5 and C6_6 adds one
				// the first time any month has a value other than "0" for it, and its flag stops a
				// second count. Example: C6_3 non-zero in one month and C6_5 in another gives 12
				// columns.
				HashMap licUsageMapTemp = (HashMap)map.get("data");
				Iterator iterTemp = licUsageMapTemp.entrySet().iterator();
				while(iterTemp.hasNext())
				{
					Map.Entry meMap = (Map.Entry) iterTemp.next();
					String key = (String) meMap.getKey();
					// The key is split at its first underscore into month and year. A key without
					// an underscore makes indexOf return -1, and substring then throws.
					int indexOfMonth = key.indexOf("_");//No i18n
					String licMonth = key.substring(0, indexOfMonth);
					String licYear = key.substring(indexOfMonth+1);
					
					LinkedHashMap licUsage = (LinkedHashMap)meMap.getValue();
					if(licUsage.size() == 0)
					{
						continue;
					}
					
					Iterator i = licUsage.entrySet().iterator();
					while(i.hasNext())
					{
						Map.Entry me = (Map.Entry) i.next();
						String tempKey = (String) me.getKey();
						String tempValue = (String) me.getValue();
						// Fixed categories and failover are skipped in this pass because they
						// always have a column.
						if(tempKey.equalsIgnoreCase("FAILOVER") || tempKey.equals("C1_1") || tempKey.equals("C1_2") || tempKey.equals("C1_3") || tempKey.equals("C3_1") || tempKey.equals("C3_3") || tempKey.equals("C5_1") || tempKey.equals("C6_2"))
						{
							continue;
						}
						else if(tempKey.equals("C6_1") && !C6_1 && !"0".equals(tempValue))
						{
							C6_1 = true;
							totalNoOfColumns++;
							continue;
						}
						else if(tempKey.equals("C6_3") && !C6_3 && !"0".equals(tempValue))
						{
							C6_3 = true;
							totalNoOfColumns++;
							continue;
						}
						else if(tempKey.equals("C6_4") && !C6_4 && !"0".equals(tempValue))
						{
							C6_4 = true;
							totalNoOfColumns++;
							continue;
						}
						else if(tempKey.equals("C6_5") && !C6_5 && !"0".equals(tempValue))
						{
							C6_5 = true;
							totalNoOfColumns++;
							continue;
						}
						else if(tempKey.equals("C6_6") && !C6_6 && !"0".equals(tempValue))
						{
							C6_6 = true;
							totalNoOfColumns++;
							continue;
						}
					}
				}
				
				
				Table availPropTable = getTable(totalNoOfColumns, 100, 0.0F, 3.0F, 0.5F, this.tableOutlineColor);
				// Every column weighs 25 except the last, failover, which weighs 50. With 10
				// columns the total is 275, so failover takes 50/275 of the width.
				int[] iw = new int[totalNoOfColumns];
				for(int col=0; col < totalNoOfColumns-1; col++)
				{
					iw[col]=25;
				}
					iw[totalNoOfColumns-1]=50;
	            availPropTable.setWidths(iw);
	            availPropTable.getDefaultCell().setVerticalAlignment(Element.ALIGN_MIDDLE);
				
				
				availPropTable.addCell(getCell(new Phrase(FormatUtil.getString("Month"),this.tableHeaderFont), this.tableHeaderBGColor, this.tableOutlineColor, 0.5f, 1));
				
				availPropTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.reports.license.usage.year"),this.tableHeaderFont), this.tableHeaderBGColor, this.tableOutlineColor, 0.5f, 1));
				
				//Add columns pre-configured
				availPropTable.addCell(getCell(new Phrase("C1_1",this.tableHeaderFont), this.tableHeaderBGColor, this.tableOutlineColor, 0.5f, 1));
				availPropTable.addCell(getCell(new Phrase("C1_2",this.tableHeaderFont), this.tableHeaderBGColor, this.tableOutlineColor, 0.5f, 1));
				availPropTable.addCell(getCell(new Phrase("C1_3",this.tableHeaderFont), this.tableHeaderBGColor, this.tableOutlineColor, 0.5f, 1));
				availPropTable.addCell(getCell(new Phrase("C3_1",this.tableHeaderFont), this.tableHeaderBGColor, this.tableOutlineColor, 0.5f, 1));
				availPropTable.addCell(getCell(new Phrase("C3_3",this.tableHeaderFont), this.tableHeaderBGColor, this.tableOutlineColor, 0.5f, 1));
				availPropTable.addCell(getCell(new Phrase("C5_1",this.tableHeaderFont), this.tableHeaderBGColor, this.tableOutlineColor, 0.5f, 1));
				
				// Optional headers are added in the same fixed order as the optional data cells
				// below, so each column lines up with its values.
				if(C6_1)
					availPropTable.addCell(getCell(new Phrase("C6_1",this.tableHeaderFont), this.tableHeaderBGColor, this.tableOutlineColor, 0.5f, 1));
				
				availPropTable.addCell(getCell(new Phrase("C6_2",this.tableHeaderFont), this.tableHeaderBGColor, this.tableOutlineColor, 0.5f, 1));
				
				if(C6_3)
					availPropTable.addCell(getCell(new Phrase("C6_3",this.tableHeaderFont), this.tableHeaderBGColor, this.tableOutlineColor, 0.5f, 1));
				if(C6_4)
					availPropTable.addCell(getCell(new Phrase("C6_4",this.tableHeaderFont), this.tableHeaderBGColor, this.tableOutlineColor, 0.5f, 1));
				if(C6_5)
					availPropTable.addCell(getCell(new Phrase("C6_5",this.tableHeaderFont), this.tableHeaderBGColor, this.tableOutlineColor, 0.5f, 1));
				if(C6_6)
					availPropTable.addCell(getCell(new Phrase("C6_6",this.tableHeaderFont), this.tableHeaderBGColor, this.tableOutlineColor, 0.5f, 1));
				
				availPropTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.reports.license.usage.failover"),this.tableHeaderFont), this.tableHeaderBGColor, this.tableOutlineColor, 0.5f, 1));
				
				
				// The second pass over the same map writes the rows. HashMap order decides the row
				// order, and months with an empty usage map are skipped as in the first pass.
				HashMap licUsageMap = (HashMap)map.get("data");
				Iterator iter = licUsageMap.entrySet().iterator();
				while(iter.hasNext())
				{
					Map.Entry meMap = (Map.Entry) iter.next();
					String key = (String) meMap.getKey();
					int indexOfMonth = key.indexOf("_");//No i18n
					String licMonth = key.substring(0, indexOfMonth);
					String licYear = key.substring(indexOfMonth+1);
					
					LinkedHashMap licUsage = (LinkedHashMap)meMap.getValue();
					if(licUsage.size() == 0)
					{
						continue;
					}
					
					//Add Month
					availPropTable.addCell(getCell(new Phrase(licMonth,this.tableSubHeaderFont), Color.white, this.tableElementOutlineColor, 0.5f, 1));
					
					//Add Year
					availPropTable.addCell(getCell(new Phrase(licYear,this.tableSubHeaderFont), Color.white, this.tableElementOutlineColor, 0.5f, 1));
					
					availPropTable.addCell(getCell(new Phrase((String)licUsage.get("C1_1"),this.tableSubHeaderFont), Color.white, this.tableElementOutlineColor, 0.5f, 1));
					availPropTable.addCell(getCell(new Phrase((String)licUsage.get("C1_2"),this.tableSubHeaderFont), Color.white, this.tableElementOutlineColor, 0.5f, 1));
					availPropTable.addCell(getCell(new Phrase((String)licUsage.get("C1_3"),this.tableSubHeaderFont), Color.white, this.tableElementOutlineColor, 0.5f, 1));
					availPropTable.addCell(getCell(new Phrase((String)licUsage.get("C3_1"),this.tableSubHeaderFont), Color.white, this.tableElementOutlineColor, 0.5f, 1));
					availPropTable.addCell(getCell(new Phrase((String)licUsage.get("C3_3"),this.tableSubHeaderFont), Color.white, this.tableElementOutlineColor, 0.5f, 1));
					availPropTable.addCell(getCell(new Phrase((String)licUsage.get("C5_1"),this.tableSubHeaderFont), Color.white, this.tableElementOutlineColor, 0.5f, 1));
					
					if(C6_1)
						availPropTable.addCell(getCell(new Phrase((String)licUsage.get("C6_1"),this.tableSubHeaderFont), Color.white, this.tableElementOutlineColor, 0.5f, 1));
					
					availPropTable.addCell(getCell(new Phrase((String)licUsage.get("C6_2"),this.tableSubHeaderFont), Color.white, this.tableElementOutlineColor, 0.5f, 1));
					
					if(C6_3)
						availPropTable.addCell(getCell(new Phrase((String)licUsage.get("C6_3"),this.tableSubHeaderFont), Color.white, this.tableElementOutlineColor, 0.5f, 1));
					if(C6_4)
						availPropTable.addCell(getCell(new Phrase((String)licUsage.get("C6_4"),this.tableSubHeaderFont), Color.white, this.tableElementOutlineColor, 0.5f, 1));
					if(C6_5)
						availPropTable.addCell(getCell(new Phrase((String)licUsage.get("C6_5"),this.tableSubHeaderFont), Color.white, this.tableElementOutlineColor, 0.5f, 1));
					if(C6_6)
						availPropTable.addCell(getCell(new Phrase((String)licUsage.get("C6_6"),this.tableSubHeaderFont), Color.white, this.tableElementOutlineColor, 0.5f, 1));
					
					availPropTable.addCell(getCell(new Phrase((String)licUsage.get("FAILOVER"),this.tableSubHeaderFont), Color.white, this.tableElementOutlineColor, 0.5f, 1));
				}
				
				pdfDoc.add(availPropTable);
				
				
				
				Table BottomTable = getTable(1, 100, 0.0F, 0.0F, 1.0F, Color.white);
				// setOffset puts 10 points of space above the descriptions table instead of the
				// default gap based on leading.
				BottomTable.setOffset(10.0f);
				
				String categDescriptions = "Category Descriptions";
				BottomTable.addCell(getCell(new Phrase(categDescriptions, titleFont), Color.white, Color.white, 0.0F, 1));
				
				Properties licDisProps = (Properties)map.get("licDisProps");
				// Descriptions are listed only when licDisProps is present, using the same
				// optional-column flags as the table.
				if(licDisProps!=null)
				{
					BottomTable.addCell(getCell(new Phrase("C1_1:"+licDisProps.getProperty("C1_1"), titleFont), Color.white, Color.white, 0.0F, 1));
					BottomTable.addCell(getCell(new Phrase("C1_2:"+licDisProps.getProperty("C1_2"), titleFont), Color.white, Color.white, 0.0F, 1));
					BottomTable.addCell(getCell(new Phrase("C1_3:"+licDisProps.getProperty("C1_3"), titleFont), Color.white, Color.white, 0.0F, 1));
					BottomTable.addCell(getCell(new Phrase("C3_1:"+licDisProps.getProperty("C3_1"), titleFont), Color.white, Color.white, 0.0F, 1));
					BottomTable.addCell(getCell(new Phrase("C3_3:"+licDisProps.getProperty("C3_3"), titleFont), Color.white, Color.white, 0.0F, 1));
					BottomTable.addCell(getCell(new Phrase("C5_1:"+licDisProps.getProperty("C5_1"), titleFont), Color.white, Color.white, 0.0F, 1));
					
					if(C6_1)
						BottomTable.addCell(getCell(new Phrase("C6_1:"+licDisProps.getProperty("C6_1"), titleFont), Color.white, Color.white, 0.5F, 1));
					
					BottomTable.addCell(getCell(new Phrase("C6_2:"+licDisProps.getProperty("C6_2"), titleFont), Color.white, Color.white, 0.5F, 1));
					
					if(C6_3)
						BottomTable.addCell(getCell(new Phrase("C6_3:"+licDisProps.getProperty("C6_3"), titleFont), Color.white, Color.white, 0.5F, 1));
					if(C6_4)
						BottomTable.addCell(getCell(new Phrase("C6_4:"+licDisProps.getProperty("C6_4"), titleFont), Color.white, Color.white, 0.5F, 1));
					if(C6_5)
						BottomTable.addCell(getCell(new Phrase("C6_5:"+licDisProps.getProperty("C6_5"), titleFont), Color.white, Color.white, 0.5F, 1));
					if(C6_6)
						BottomTable.addCell(getCell(new Phrase("C6_6:"+licDisProps.getProperty("C6_6"), titleFont), Color.white, Color.white, 0.5F, 1));
				}
				
				pdfDoc.add(BottomTable);
				
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}


	/**
	 * Writes the health and availability snapshot for each monitor group: a four-column table with
	 * the group banner, the group row and its monitors, then process, service and database tables.
	 * A no-data row appears when the data map is empty.
	 */
	private void HASnapshotReport(Document pdfDoc, Map map)
	{
		try {
			String heading=(String)map.get("heading");
			Table TopTable=getTable(1,100,0,3,1,Color.white);
			TopTable.addCell(getCell(new Phrase(FormatUtil.getString(heading), titleFont),Color.white,Color.white,0,1));
			
			pdfDoc.add(TopTable);
			
			Table spaceTable=getTable(1,100,0,1,1,Color.white);
			spaceTable.addCell(getCell(new Phrase("", titleFont),Color.white,Color.white,0,1));

			String Root_Dir = System.getProperty("webnms.rootdir");
			
			//per resource: group, monitors, process, service and database data
			HashMap  data = ((HashMap)map.get("data"));
			// data is keyed by the group's resource id, and each value holds the five maps read
			// below.
			if((data!=null) && !(data.isEmpty()))
			{
				Iterator dataItr = data.keySet().iterator();
				while(dataItr.hasNext()){
					// A fresh four-column table for each group. Widths 150:50:50:300 give the
					// message column 300 of 550 and keep the two icon columns narrow.
					Table availPropTable = getTable(4, 100, 0, 2, 1, tableOutlineColor);
					int iw[] = null;
					iw=new int[]{150,50,50,300};
					availPropTable.setWidths(iw);
					availPropTable.getDefaultCell().setVerticalAlignment(Element.ALIGN_MIDDLE);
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
						// A group is drawn only when groupMap is non-empty. Its entry under the
						// same resid supplies the name, icons and message, and without it nothing
						// for this group is added, not even its monitors.
						HashMap groupdata = (HashMap)groupMap.get(resid);
						String name=(String)groupdata.get("displayName");
						
						// The group name spans all four columns as a banner. The next four cells
						// form the header row, with a blank first cell.
						availPropTable.addCell(getCell(new Phrase(name, tableHeaderFont),tableHeaderBGColor,tableOutlineColor,0.5f,4));
						availPropTable.addCell(getCell(new Phrase("", tableHeaderFont),tableHeaderBGColor,tableOutlineColor,0.5f,1));	

						availPropTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.hometab.monitorssnapshot.columnheader.availability"), tableHeaderFont),tableHeaderBGColor,tableOutlineColor,0.5f,1));
						availPropTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.hometab.monitorssnapshot.key.health"), tableHeaderFont),tableHeaderBGColor,tableOutlineColor,0.5f,1));
						availPropTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.recent5alerts.columnheader.message"), tableHeaderFont),tableHeaderBGColor,tableOutlineColor,0.5f,1));
						
						// The group row uses monitorgroupcolor as its background so it stands
						// apart from the member rows below.
						availPropTable.addCell(getCell(new Phrase(name, tableSubHeaderFont),monitorgroupcolor,tableElementOutlineColor,0.5f,1));
						// getImage returns null when an icon cannot be loaded, and getCell then
						// puts an empty phrase in its place, so the row keeps four cells. Icons
						// are drawn 8 high and 12 wide.
						availPropTable.addCell(getCell(getImage(Root_Dir+groupdata.get("availabilitySeverityImage"), 8 , 12) ,monitorgroupcolor,tableElementOutlineColor,0.5f,1));
						availPropTable.addCell(getCell(getImage(Root_Dir+groupdata.get("healthSeverityImage"), 8 , 12) ,monitorgroupcolor,tableElementOutlineColor,0.5f,1));
						String groupRca = (String)groupdata.get("rcaText");
   						// Line breaks written as <br> become newlines, and FormatUtil strips list
   						// markup before the text goes into a PDF phrase.
   						groupRca = FormatUtil.findReplace(groupRca,"<br>","\n");
   						groupRca = FormatUtil.removeListTags(groupRca);
						availPropTable.addCell(getCell(new Phrase(groupRca, tableSubHeaderFont),monitorgroupcolor,tableElementOutlineColor,0.5f,1));
						
						if((monitorsMap != null) && !(monitorsMap.isEmpty()))
						{
							availPropTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.admin.performancepoll.optimizeDC.select.monitor"), tableHeaderFont),tableHeaderBGColor,tableOutlineColor,0.5f,1));	
							availPropTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.hometab.monitorssnapshot.columnheader.availability"), tableHeaderFont),tableHeaderBGColor,tableOutlineColor,0.5f,1));
							availPropTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.hometab.monitorssnapshot.key.health"), tableHeaderFont),tableHeaderBGColor,tableOutlineColor,0.5f,1));
							availPropTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.recent5alerts.columnheader.message"), tableHeaderFont),tableHeaderBGColor,tableOutlineColor,0.5f,1));
							Iterator monitorItr  =(monitorsMap.keySet()).iterator();
							while(monitorItr.hasNext())
							{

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
						// The group table is added before the second-level sections, which add
						// their own tables. Empty sections add nothing.
						pdfDoc.add(availPropTable);

						getSecondLevelMosDataInSnapShotReport(pdfDoc,processMap,"Process",FormatUtil.getString("am.webclient.OracleEBS.dms.host.name"), true);
						getSecondLevelMosDataInSnapShotReport(pdfDoc,serviceMap,"Service",FormatUtil.getString("am.webclient.exchange.table.attr.servicename"), true);
						getDataBaseHADetails(pdfDoc,dataBaseMap);
						
						// Two spacer tables separate consecutive groups.
						pdfDoc.add(spaceTable);
						pdfDoc.add(spaceTable);
						
					}
				}
			}
			else{
				// With no groups at all, a single no-data cell spans the four columns.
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
	 * data maps each database type to a map with displayName, data (the rows) and an optional
	 * isAvailPresent flag that defaults to true. Each non-empty type becomes one second-level
	 * table titled by its display name.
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
				if(induvidualTypeMap.containsKey("isAvailPresent")){
					isAvailPresent = ((Boolean)induvidualTypeMap.get("isAvailPresent")).booleanValue();
				}
				getSecondLevelMosDataInSnapShotReport(pdfDoc,(HashMap)induvidualTypeMap.get("data"),(String)induvidualDBType,(String)induvidualTypeMap.get("displayName"),isAvailPresent);
			}
		}
	}
	
	/**
	 * Five-column table of child items such as processes, services or database objects: item name,
	 * parent monitor, availability icon, health icon and message. For "Service" the health column
	 * is blank, and when isAvailPresent is false the availability column is blank too. Returns
	 * without adding anything for null or empty data.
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
			availPropTable= getTable(5, 100, 0, 2, 1, tableOutlineColor);
			
			int iwp[] = null;
			// Widths 150:120:45:45:190 keep the two icon columns narrow.
			iwp=new int[]{150,120,45,45,190};
			availPropTable.setWidths(iwp);
			
			availPropTable.addCell(getCell(new Phrase(moName, tableHeaderFont),tableHeaderBGColor,tableOutlineColor,0.5f,1));
			availPropTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.admin.performancepoll.optimizeDC.select.monitor"), tableHeaderFont),tableHeaderBGColor,tableOutlineColor,0.5f,1));
			availPropTable.addCell(getCell(new Phrase(isAvailPresent?FormatUtil.getString("am.webclient.hometab.monitorssnapshot.columnheader.availability"):"", tableHeaderFont),tableHeaderBGColor,tableOutlineColor,0.5f,1));
			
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
				// Keys are converted to strings before the lookup, so the rows must be stored
				// under String keys.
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
	 * Compares outages of monitor groups between this period and the previous one in a nine-column
	 * table with a two-row header. Each row list holds the name at 1, last period count and
	 * duration at 2 and 3, this period's at 4 and 5, change and change percent at 6 and 7,
	 * duration difference and its percent at 8 and 9, and the type at 10. Only "HAI" rows are
	 * printed.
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
			int iw[] = {200 , 50, 50 , 50 , 50, 50, 50, 50, 50};
			availPropTable.setWidths(iw);

			availPropTable.getDefaultCell().setVerticalAlignment(Element.ALIGN_MIDDLE);
			String timeperiod=(String)map.get("timeperiod");

			String custom = (String)map.get("custom");
			String t1 = "";
			String t2 = "";
			Properties timeprops = (Properties)map.get("timeprops");
			// Custom periods show the actual from-to ranges from timeprops. Otherwise the labels
			// are month based when timeperiod is "month", and week based by default.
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

				 // Eighteen header cells fill two rows of nine. Blank cells stand beside the
				 // period and comparison titles in the first row, so each title sits over its two
				 // sub-columns in the second.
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

				  List alldata=(List)map.get("data");
				  
				  int alldatasize = alldata.size();
				  for(int g = 0 ; g < alldatasize ; g++)
				  {
					  ArrayList row = (ArrayList)alldata.get(g);
					  String mgname = row.get(1).toString();
					  String LastOutage = row.get(2).toString();
					  // Durations arrive as numeric strings and are rounded and formatted with the
					  // GenerateExcel helpers. A non-numeric value throws and ends the section.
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
			
						  	
					  // Cells are written this period first, then last period, even though the row
					  // list stores last period at the lower indices.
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
				  pdfDoc.add(availPropTable);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}

	}

	/**
	 * Lists each monitor group's downtime events in a nine-column table with a two-row header.
	 * Each data entry is a list with the group name at index 1 and a list of Properties at index
	 * 3. Each Properties row is an Availability event, a Health event or a "TA" totals row.
	 */
	private void availabilitySnapshotReport(Document pdfDoc, Map map){
		try{
                     GenerateExcel ge = new GenerateExcel();
                     String heading = (String)map.get("heading");
                     Table TopTable = getTable(1, 100, 0.0f, 3.0f, 1.0f, Color.white);
                     TopTable.addCell(getCell(new Phrase(FormatUtil.getString(heading), titleFont ), Color.white, Color.white, 0.0f, 1)); 
                     pdfDoc.add(TopTable);
                     Table availPropTable = getTable( 9, 100, 0.0f, 2.0f, 1.0f, tableOutlineColor);

                     int[] iw = {200,50,50,50,50,50,50,50,150};
                     availPropTable.setWidths(iw);
                     availPropTable.getDefaultCell().setVerticalAlignment(Element.ALIGN_MIDDLE);

                     // Eighteen header cells form two rows of nine. Blanks sit beside the outage
                     // and warning titles, each of which covers a duration and a count sub-column.
                     availPropTable.addCell(getCell(new Phrase(FormatUtil.getString("webclient.fault.details.properties.source"), tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1));
                     availPropTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.reports.OutagesHeading.text"), tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1)); 
                     availPropTable.addCell(getCell(new Phrase(" ", tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1)); 
                     availPropTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.reports.WarningCriticalHeading.text"), tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1));
                     availPropTable.addCell(getCell(new Phrase(" ", tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1)); 
                     availPropTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.historydata.capfrom.text"), tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1));
                     availPropTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.historydata.capto.text"), tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1));
                     availPropTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.reports.functionalhostname.text"), tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1));
                     availPropTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.newaction.message"), tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1));
                     availPropTable.addCell(getCell(new Phrase(" ", tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1)); 
                     availPropTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.historydata.duration.text"), tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1));
                     availPropTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.mysql.graph.count"), tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1));
                     availPropTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.historydata.duration.text"), tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1));
                     availPropTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.mysql.graph.count"), tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1));
                     availPropTable.addCell(getCell(new Phrase("", tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1)); 
                     availPropTable.addCell(getCell(new Phrase("", tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1)); 
                     availPropTable.addCell(getCell(new Phrase("", tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1)); 
                     availPropTable.addCell(getCell(new Phrase("", tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1));
                     List alldata = (List) map.get("data");
                     int alldatasize = alldata.size();
                     for(int g =0 ; g< alldatasize ; g++)
                     {
                          ArrayList a1 = (ArrayList)alldata.get(g);
                          String mgname = a1.get(1).toString();
                          String host = a1.get(2).toString();
                          ArrayList downtimesummary = (ArrayList)a1.get(3);
                          Color applycolor = null;
                          applycolor = Color.white;
                          for(int j=0; j<downtimesummary.size();j++)
                          {
                              Properties rows = (Properties)downtimesummary.get(j);
                              if(rows!=null)
                              {
                                String from = (String)rows.get("downtime");
                                String to = (String)rows.get("uptime");
                                String hostname = (String)rows.get("moname");
                                String Totaldowntime = (String)rows.get("TotalDownTime");
                                String countVaraible = " ";
                                // An event with a total downtime counts as one occurrence. An
                                // empty total leaves the count blank and the duration as the empty
                                // string.
                                if(!"".equals(Totaldowntime)){
	                           countVaraible = "1";
                                   Totaldowntime = ge.format(ge.roundOffToNearestSeconds(Long.parseLong((String)rows.get("TotalDownTime"))));
                                }
                                String attributeType = (String)rows.get("type");
                                String message = "";
                                String text = (String)rows.get("message");
                                if(text!=null){ 
                                    text = FormatUtil.findReplace(text,"<br>","\n");
                                    message=FormatUtil.removeListTags(text);
                                }
                                else
                                     message=FormatUtil.getString("am.webclient.reports.resourcedownmessage.text");
                                // The group name is printed only on its first event row. Later
                                // rows leave the first cell empty, so the group reads as one
                                // block.
                                if(j >= 1){
                                    availPropTable.addCell(getCell(new Phrase("", tableSubHeaderFont), applycolor, tableElementOutlineColor, 0.5f, 1)); 
                                }else{
                                    availPropTable.addCell(getCell(new Phrase(mgname, tableSubHeaderFont), applycolor, tableElementOutlineColor, 0.5f, 1)); 
                                }
                                // Availability events fill the outage duration and count and put
                                // "-" in the warning pair. Health events do the reverse.
                                if("Availability".equals(attributeType)){
                                    availPropTable.addCell(getCell(new Phrase(Totaldowntime, tableSubHeaderFont), applycolor, tableElementOutlineColor, 0.5f, 1)); 
                                    availPropTable.addCell(getCell(new Phrase(countVaraible, tableSubHeaderFont), applycolor, tableElementOutlineColor, 0.5f, 1)); 
                                    availPropTable.addCell(getCell(new Phrase("-", tableSubHeaderFont), applycolor, tableElementOutlineColor, 0.5f, 1));
                                    availPropTable.addCell(getCell(new Phrase("-", tableSubHeaderFont), applycolor, tableElementOutlineColor, 0.5f, 1));
                                }
                                if("Health".equals(attributeType)){
                                    availPropTable.addCell(getCell(new Phrase("-", tableSubHeaderFont), applycolor, tableElementOutlineColor, 0.5f, 1)); 
                                    availPropTable.addCell(getCell(new Phrase("-", tableSubHeaderFont), applycolor, tableElementOutlineColor, 0.5f, 1)); 
                                    availPropTable.addCell(getCell(new Phrase(Totaldowntime, tableSubHeaderFont), applycolor, tableElementOutlineColor, 0.5f, 1)); 
                                    availPropTable.addCell(getCell(new Phrase(countVaraible, tableSubHeaderFont), applycolor, tableElementOutlineColor, 0.5f, 1));
                                }
                                // A "TA" row carries both totals, the availability and health
                                // durations with their counts.
                                if("TA".equals(attributeType)){
                                   availPropTable.addCell(getCell(new Phrase(ge.format(ge.roundOffToNearestSeconds(Long.parseLong((String)rows.get("AvailabilityTotalDownTime")))), tableSubHeaderFont), applycolor, tableElementOutlineColor, 0.5f, 1)); 
                                   availPropTable.addCell(getCell(new Phrase((String)rows.get("availcount"), tableSubHeaderFont), applycolor, tableElementOutlineColor, 0.5f, 1)); 
                                   availPropTable.addCell(getCell(new Phrase(ge.format(ge.roundOffToNearestSeconds(Long.parseLong((String)rows.get("HealthTotalDownTime")))), tableSubHeaderFont), applycolor, tableElementOutlineColor, 0.5f, 1)); 
                                   availPropTable.addCell(getCell(new Phrase((String)rows.get("healthcount"), tableSubHeaderFont), applycolor, tableElementOutlineColor, 0.5f, 1));
                                }
                                // Totals rows end with three "-" cells and a localized
                                // availability percentage message. Event rows end with from, to,
                                // host and message. Either way these rows have nine cells.
                                if("TA".equals(attributeType)){
                                    availPropTable.addCell(getCell(new Phrase("-", tableSubHeaderFont), applycolor, tableElementOutlineColor, 0.5f, 1)); 
                                    availPropTable.addCell(getCell(new Phrase("-", tableSubHeaderFont), applycolor, tableElementOutlineColor, 0.5f, 1));
                                    availPropTable.addCell(getCell(new Phrase("-", tableSubHeaderFont), applycolor, tableElementOutlineColor, 0.5f, 1));
                                    availPropTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.reports.availabilitypercentagemessage.text",new String[]{(String)rows.get("Available")}), tableSubHeaderFont), applycolor, tableElementOutlineColor, 0.5f, 1));
                                }else{
                                    availPropTable.addCell(getCell(new Phrase(FormatUtil.formatDT(from), tableSubHeaderFont), applycolor, tableElementOutlineColor, 0.5f, 1)); 
                                    availPropTable.addCell(getCell(new Phrase(FormatUtil.formatDT(to), tableSubHeaderFont), applycolor, tableElementOutlineColor, 0.5f, 1)); 
                                    availPropTable.addCell(getCell(new Phrase(hostname, tableSubHeaderFont), applycolor, tableElementOutlineColor, 0.5f, 1)); 
                                    availPropTable.addCell(getCell(new Phrase(message, tableSubHeaderFont), applycolor, tableElementOutlineColor, 0.5f, 1)); 
                                }
                               
                              }
                          }

                     }
		     pdfDoc.add(availPropTable);	
		}catch (Exception e) {
			e.printStackTrace();
		}

	}
        /**
         * Shows the availability of monitor groups over twelve past periods and the current one in
         * a fourteen-column table. It adds the header, a row of period labels, then one row per
         * "HAI" entry.
         */
        private void availabilityTrendReport(Document pdfDoc, Map map){
            
            try{
               Table TopTable = getTable(1, 100, 0.0f, 3.0f, 1.0f, Color.white);
               String heading = (String)map.get("heading");
               TopTable.addCell(getCell(new Phrase(FormatUtil.getString(heading), titleFont ), Color.white, Color.white, 0.0f, 1)); 
               pdfDoc.add(TopTable);
               Table availPropTable = getTable( 14, 100, 0.0f, 2.0f, 1.0f, tableOutlineColor);	 
	       // The name column weighs 300 and each of the thirteen period columns 50, so the name
	       // gets 300 of 950.
	       int[] iw = {300,50,50,50,50,50,50,50,50,50,50,50,50,50};
	       availPropTable.setWidths(iw);
	       availPropTable.getDefaultCell().setVerticalAlignment(Element.ALIGN_MIDDLE);
               availPropTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.common.util.MGSTR"), tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1));
               availPropTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.reports.excel.trendreport.periodvalue.text",new String[]{"12"}), tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1)); 
               availPropTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.reports.excel.trendreport.periodvalue.text",new String[]{"11"}), tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1)); 
               availPropTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.reports.excel.trendreport.periodvalue.text",new String[]{"10"}), tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1)); 
               availPropTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.reports.excel.trendreport.periodvalue.text",new String[]{"9"}), tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1));
               availPropTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.reports.excel.trendreport.periodvalue.text",new String[]{"8"}), tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1));
               availPropTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.reports.excel.trendreport.periodvalue.text",new String[]{"7"}), tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1)); 
               availPropTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.reports.excel.trendreport.periodvalue.text",new String[]{"6"}), tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1)); 
               availPropTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.reports.excel.trendreport.periodvalue.text",new String[]{"5"}), tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1)); 
               availPropTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.reports.excel.trendreport.periodvalue.text",new String[]{"4"}), tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1)); 
               availPropTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.reports.excel.trendreport.periodvalue.text",new String[]{"3"}), tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1));
               availPropTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.reports.excel.trendreport.periodvalue.text",new String[]{"2"}), tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1)); 
               availPropTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.reports.excel.trendreport.periodvalue.text",new String[]{"1"}), tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1));
               availPropTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.common.current.text"), tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1));
               List alldata = (List)map.get("data");
		       // displaytime must hold 13 labels. They are read from index 12 down to 0 so they
		       // run in the same order as the header.
		       ArrayList distime = (ArrayList)map.get("displaytime");
                       availPropTable.addCell(getCell(new Phrase("Time Periods", tableSubHeaderFont), Color.white, tableElementOutlineColor, 0.5f, 1)); 
                       // The label row starts with "Time Periods" and then adds 13 labels, filling
                       // the 14 columns.
                       for(int i=12 ; i>=0 ;--i){
                            String timetodisplay = distime.get(i).toString();
			    availPropTable.addCell(getCell(new Phrase(timetodisplay, tableSubHeaderFont), Color.white, tableElementOutlineColor, 0.5f, 1)); 
                       }
                       int alldatasize = alldata.size();
		       for(int g =0 , k=10 ; g< alldatasize ; g++ ){
			   ArrayList a1 = (ArrayList)alldata.get(g);
                           String mgname = a1.get(2).toString();
                           String type = a1.get(3).toString();
                           HashMap data =(HashMap)a1.get(4);
                           Color applycolor = null;
                           applycolor = Color.white;
    		           if("HAI".equals(type)){
	                      availPropTable.addCell(getCell(new Phrase(mgname, tableSubHeaderFont), applycolor, tableElementOutlineColor, 0.5f, 1)); 
                            // Values use keys "13" down to "1" (j+1) to match the thirteen period
                            // columns. A missing key throws and ends the section.
                            for(int j=12 , m=1; j>=0 ; --j, m++)
		            {
                               int key =j+1;
                               String keyName = key+"";
			       String uptime = data.get(keyName).toString();
			       availPropTable.addCell(getCell(new Phrase(uptime, tableSubHeaderFont), applycolor, tableElementOutlineColor, 0.5f, 1)); 
                            
			    }
		           }
	                k++;

                       }
                       pdfDoc.add(availPropTable);
               }catch(Exception e){
                  e.printStackTrace();
               }

        }

        /**
         * Writes the rediscovery report into reports/discovery under the server root and returns
         * its path. The result is an empty string if something failed before the path was set. The
         * caller passes a Document not yet bound to a writer; generatePdfForRediscovery opens it,
         * and this method closes it.
         */
        public String generatePdfForRediscoveryInfo(Document pdfDoc, Map map){
            String filePath = "";
            try{
                com.adventnet.appmanager.logging.AMLog.logDiscoveryInfo("Map Received in generatedPdfForRedicoveryInfo==>"+map);
                String Root_Dir = System.getProperty( "webnms.rootdir" );
                Map<String,Long> discoveryTimeMap = (Map)map.get("discoveryTimeMap");
                long startTime = 0;
                long endTime = 0;
                Date startTime1 = null;
                if(discoveryTimeMap != null){
                    // Both times are unboxed from Long, so a present time map must contain both
                    // STARTTIME and ENDTIME.
                    startTime = discoveryTimeMap.get("STARTTIME");
                    endTime = discoveryTimeMap.get("ENDTIME");
                    startTime1 = new Date(startTime);
                }
                String discoveryName = (String)map.get("discoveryName");
                boolean isFileCreated = false;
                // mkdirs also creates any missing parent directories of reports/discovery.
                boolean isExists = new File(Root_Dir+"/reports","discovery").exists();
                if(!isExists){
                    isFileCreated = new File(Root_Dir+"/reports/discovery").mkdirs();
                }
                // The file name is the discovery name plus the start time formatted as
                // yyMMdd_HH_mm, or the current epoch milliseconds when there is no time map.
                SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd_HH_mm");
                String fileName = discoveryName+"_"+System.currentTimeMillis();
                if(startTime1 != null){
                    com.adventnet.appmanager.logging.AMLog.logDiscoveryInfo("date format for filename==>"+sdf.format(startTime1));
                    fileName = discoveryName+"_"+sdf.format(startTime1);
                }
                com.adventnet.appmanager.logging.AMLog.logDiscoveryInfo("fileName is==>"+fileName);
                filePath = Root_Dir+"/reports/discovery/"+fileName+".pdf";
                // The writer must be bound before generatePdfForRediscovery opens the document.
                PdfWriter.getInstance(pdfDoc,new FileOutputStream(filePath));
                generatePdfForRediscovery(pdfDoc,map);
                pdfDoc.close();
            }catch(Exception e){
                e.printStackTrace();
            }
            return filePath;
        }

    /**
     * This method will generate pdf report for re-discovery 
     * @param pdfDoc document object of pdf
     * @param map map which consists of key-values pairs to be used to generate report 
     */
    public void generatePdfForRediscovery(Document pdfDoc,Map map)
	{
		// Unlike the other section writers, this one prepares the document itself: fonts, footer,
		// open() and header. The caller must have attached a PdfWriter and must close the document
		// afterwards.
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
			// Rows follow ServerToApplicationMap's keys. tableElements is checked only for being
			// non-empty and for each host's list.
			Map<String,String> ServerToApplicationMap = (Map)map.get("ServerToApplicationMap");
			initializeFonts();
			
			addFooter(pdfDoc);
			pdfDoc.open();
			
			addHeader(pdfDoc);		

			List tableHeaders = (List) map.get("tableHeaders");
			LinkedHashMap tableElements = (LinkedHashMap) map.get("tableElements");

			// Counts may be stored as any type because they are parsed from toString().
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
	        availPropTable.getDefaultCell().setVerticalAlignment(5);
	        availPropTable.addCell(getCell(new Phrase("Server", tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1));
	        // Each host gets one cell: its decorated name, then a blank line and its application
	        // list when ServerToApplicationMap has a value for it.
	        if(tableElements.size() > 0){
	            Set keys = tableElements.keySet();
	            Iterator itr = keys.iterator();
	            for(String host :ServerToApplicationMap.keySet()){
	                List serList = new ArrayList();
	                // tableElements must hold a list for every host key, since the list's size is
	                // read directly.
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
	                String hostname = host;
	                // A colspan of 0 appends the services count in brackets, so host "h1" with
	                // count "3" becomes "h1[3]". Any isNew value other than "none" then appends
	                // "_New".
	                if(devColSpan == 0 ){
	                       host = host + "["+servicesCount+"]";
	                }
	                if(!"none".equalsIgnoreCase(isNew))
	                        host = host+"_New";
	               // Without a discovery time map, the cell also shows the host's modification
	               // time from modTimeMap in d-MMM-yyyy HH:mm:ss form after tab padding.
	               if(discoveryTimeMap == null){
	                  Map<String,Date> modTimeMap = (Map)map.get("modTimeMap");
	                  Date currVal = (Date)modTimeMap.get(hostname);
	                  String space = "\t\t\t";
	                  host = host + space + space + "[" + sdf.format(currVal) + "]";
	                
	                  // hostname keeps the undecorated key, so the suffixes added to host do not
	                  // affect the application lookup.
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
	 * Writes the monitor group changes of a discovery run to
	 * reports/discovery/<name>_MGDETAILS_<yyMMdd_HH_mm>.pdf and returns the path. It binds the
	 * writer, sets up fonts, footer and header, and adds tables of added subgroups, associations
	 * and deassociations from the groupChangeDetails JSONObject. Then it closes the document.
	 */
	public String generatePdfForMonitorGroupChanges(Document pdfDoc,Map map)
	{
		String filePath = "";
		try{
			
			String Root_Dir = System.getProperty("webnms.rootdir");
			
			// startTime and endTime must be present as Long. A missing one throws before the path
			// is set, so the method returns an empty string.
			long startTime = (Long)map.get("startTime");
			long endTime = (Long)map.get("endTime");
			String discoveryName = (String)map.get("discoveryName");		

			//Checking whether the reports/discovery folder exists or not .
			boolean isFileCreated = false;
			boolean isExists = new File(Root_Dir+"/"+"reports","discovery").exists();
			if(!isExists){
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
	        Table availPropTable = getTable(numberOfColForAssociate, 100, 0,2, 1, tableOutlineColor);
	        availPropTable.getDefaultCell().setVerticalAlignment(5);
	        
	        JSONObject groupChangeDetails = (JSONObject)map.get("groupChangeDetails");
	        
	        //Monitor Groups associated
	        try{
	        // Each JSON section has its own try, so a missing key drops only that section's rows.
	        // The tables are still added later, empty if their section failed.
	        JSONObject associations = groupChangeDetails.getJSONObject("associations");
	        AMLog.logDiscoveryInfo("GENERATING PDF For MONITOR GROUP CHANGES ::"+groupChangeDetails);
	        // Headers appear only when at least one group exists. associations maps each group
	        // name to a JSON array of monitor names, and each monitor becomes a row that repeats
	        // the group name.
	        if(associations.length() != 0){
	        	//Display only the Headers.
	        	availPropTable.addCell(getCell(new Phrase("Group", tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1));
	        	availPropTable.addCell(getCell(new Phrase("Monitor Associated", tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1));
	            Iterator<?> keys = associations.keys();
	            while(keys.hasNext() ) {
	                String key = (String)keys.next();
	                // Keys whose value is not a JSON array are ignored.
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
	        subMGTable.getDefaultCell().setVerticalAlignment(5);
	        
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
	        DeassociateMonTable.getDefaultCell().setVerticalAlignment(5);
	        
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
	        // Added subgroups come first, then associations, then deassociations, whatever order
	        // the tables were built in.
	        pdfDoc.add(subMGTable);
	        pdfDoc.add(availPropTable);
	        pdfDoc.add(DeassociateMonTable);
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
		// Lists alerts per source in a three-column table of status icon, time and message, with a
		// full-width source row before each group. data maps an entity key to a list of Properties
		// with SOURCE, SEVERITY, TIME and TEXT, and the source row takes SOURCE from the first
		// entry.
		try {

			Table TopTable = getTable(1, 100, 0, 3, 1, Color.white);
			String timeHeading="";
			if(map.containsKey("timeHeading")){
				timeHeading=" - "+map.get("timeHeading");
			}
			// The title phrase has no font argument, so it uses iText's default font rather than
			// titleFont.
			TopTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.alerthistory.limit.text") + timeHeading), Color.white, Color.white, 0, 1));
			pdfDoc.add(TopTable);
			Table availPropTable = getTable(3, 100, 0, 2, 1, tableOutlineColor);
			int[] iw = {50,150,300};
			availPropTable.setWidths(iw);
			availPropTable.getDefaultCell().setVerticalAlignment(5);
			availPropTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.recent5alerts.columnheader.status"), tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1));
			availPropTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.systemsettings.datesettings.text"), tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1));
			availPropTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.recent5alerts.columnheader.message"), tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1));
			String Root_Dir = System.getProperty("webnms.rootdir");
			HashMap<String,ArrayList<Properties>> hashdata = (HashMap) map.get("data");
			for (String entity : hashdata.keySet()) {
				ArrayList<Properties> list = hashdata.get(entity);

				// Entities with an empty list are skipped entirely, with no source row.
				if (list.size() >= 1) {
					String source = (list.get(0)).getProperty("SOURCE");
					availPropTable.addCell(getCell(new Phrase(source, tableSubHeaderFont), tableSubHeaderBgColor, tableElementOutlineColor, 0.5f, 3));
					for (Properties prop : list) {
						String status = (String) prop.getProperty("SEVERITY");
						String time = (String) prop.getProperty("TIME");
						String text = (String) prop.getProperty("TEXT");	
						// SEVERITY is mapped to a health icon path (Clear, Warning, Critical,
						// otherwise unknown) and joined to the root directory.
						status = getSeverityImageForHealth(status);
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
			// Height and width are scaled independently, so the aspect ratio is not kept. Status
			// icons are requested 8 high and 12 wide.
			img.scaleAbsoluteHeight(h);
			img.scaleAbsoluteWidth(w);
			img.setAlignment(Image.LEFT);
			return img;
		} catch (Exception ex) {
			ex.printStackTrace();
			// getCell replaces null content with an empty phrase, so a missing icon leaves a blank
			// cell instead of dropping it.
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
		// width is a percentage of the available page width. Table(column) fixes the column count,
		// and cells wrap to a new row once a row is full.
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

		// Adds the top of the first page: a two-column table with the logo on the left and the
		// generation time on the right. A one-cell table follows, whose top border draws a rule
		// under it.
		try {
			Image i = null;

			String Root_Dir = System.getProperty("webnms.rootdir");
			// The locale system property is expected as language_country. A value without an
			// underscore keeps en_US for the timestamp's month name.
			String locale = System.getProperty("locale");
			Locale currentLocale = new Locale("en", "US");
			try{
				if(locale != null &&  locale.indexOf("_") != -1){
					String[] lan_Loc = locale.trim().split("_");
					currentLocale =new Locale(lan_Loc[0],lan_Loc[1]);
				}
			}catch(Exception ee){
				ee.printStackTrace();
			}

			// Hours use HH (0 to 23) alongside the aaa AM/PM marker.
			SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy HH:mm:ss aaa", currentLocale);
			Date time = new Date(System.currentTimeMillis());
			Chunk chunk = null;

			// The logo named in the OEM settings is the default, and a report_logo.png in the
			// images folder replaces it. A logo that cannot be loaded throws and leaves the header
			// out.
			i = Image.getInstance(Root_Dir + "/images/"+OEMUtil.getOEMString("am.header.logo"));
			if (new File(Root_Dir +"/images/report_logo.png").exists()){
				i = Image.getInstance(Root_Dir +"/images/report_logo.png");
			}

			// The logo is scaled to 75% and wrapped in a Chunk at offset 0,0 so it sits inline
			// inside the cell.
			i.scalePercent(75);
			chunk = new Chunk(i, 0, 0);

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
			
			table = new PdfPTable(1);
			table.setWidthPercentage(100);
			table.getDefaultCell().setPadding(2);
			PdfPCell emptycell = new PdfPCell(new Phrase(""));
			emptycell.setBackgroundColor(Color.WHITE);
			// Border value 1 is Rectangle.TOP, so the empty cell draws a single line across the
			// page.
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
		// Chooses one of three footers: the createIt360Footer footer when Constants.isIt360 is
		// set, a page-number footer with a right-side logo image for the non-OEM build, or a plain
		// numbered footer. It must run before open() so the first page gets it.
		try {
			HeaderFooter footer = null;
			Image img = null;
			Chunk imgCh = null;
			Phrase ph = null;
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
				// The image chunk is shifted 350 points to the right, putting the logo away from
				// the page-number text.
				imgCh = new Chunk(img, 350, 0);
				ph = new Phrase(imgCh);
				try {
					// HeaderFooter(before, after) prints the page number between the two phrases:
					// label, number, logo.
					footer = new HeaderFooter(
							new Phrase(FormatUtil.getString("webclient.tableview.pagenumber.label"),tableSubHeaderFont), ph);
					footer.setAlignment(HeaderFooter.ALIGN_LEFT);
					footer.setBorder(Rectangle.TOP);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				try {
					// The boolean constructor numbers the pages and prints the number after the
					// label phrase.
					footer = new HeaderFooter(
							new Phrase(FormatUtil.getString("webclient.tableview.pagenumber.label"),tableSubHeaderFont), true);
					footer.setAlignment(HeaderFooter.ALIGN_LEFT);
					footer.setBorder(Rectangle.TOP);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// This runs after every branch, so whichever footer was built ends up with no border,
			// replacing the TOP border set above.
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
		// Builds a centred footer with the product name, or the rebranded name when isRebranded is
		// "true". It adds the page-number label, the page number, and a logo image scaled to fit
		// 100 by 100.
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

		// scaleToFit keeps the aspect ratio while fitting inside 100 by 100.
		img.scaleToFit(100.0f,100.0f);
		img.setAlignment(Image.RIGHT);
		Chunk imgCh = new Chunk(img, 100,0);
		Phrase ph = new Phrase(imgCh);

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
	 * Wraps any element, such as a Phrase or an Image, in a legacy Table Cell. A null element, as
	 * a failed getImage gives, becomes an empty Phrase so the table still gets a cell at that
	 * position. colspan lets one cell cover several columns.
	 */
	private Cell getCell(Element content,Color backRound,Color borderCol,float borderwidth,int colspan) throws Exception{
		Cell cel = new Cell(content == null ? new Phrase("") : content);
		cel.setBackgroundColor(backRound);
		cel.setColspan(colspan);
		cel.setBorderColor(borderCol);
		cel.setBorderWidth(borderwidth);    
		return cel;
	}

	/**
	 * Nests a one-row, top-bordered blank table inside a cell of parentTable to act as a spacer of
	 * the given width percentage and padding.
	 */
	private void addSpace(Table parentTable, int width,int alignment,float thickness ,float borderWidth,Color borderColor) throws Exception {
		Table table2 = getTable(1, width, 0, thickness, borderWidth, borderColor);
		table2.setBorder(Rectangle.TOP);
		table2.setAlignment(alignment);
		table2.addCell(getCell(new Phrase("  "),Color.white,Color.white,0,1));
		parentTable.addCell(new Cell(table2));
	}
		
		/**
		 * Chooses a base font by the user's language: built-in fonts for en_US, Chinese, Japanese
		 * and Korean, and for ru_RU a bundled TrueType font embedded with Cp1251 encoding. Every
		 * font and colour field is then rebuilt from it, so a call also resets any license palette
		 * set earlier.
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
						String dir = PureUtils.rootDir + "webclient" + File.separator + "common" + File.separator + "fonts" + File.separator + "RobotoSlab-Regular.ttf";
						bf = BaseFont.createFont(dir, "Cp1251", true);
					}
                titleFont = new Font(bf, 9);
                // Sizes are in points: 9 for most fonts, 7 for vmHeaderFont, 8 for subTableFont
                // and 11 for tableHeaderFont11.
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
                // A font-loading failure happens before any field is assigned, so all fields keep
                // their previous values, which are null on a fresh instance.
                System.err.println(de.getMessage());
            } catch (IOException ioe) {
                System.err.println(ioe.getMessage());
            }
        }
		
		/**
		 * Uses the same base-font choice as initializeFonts, then sets a smaller, normal-weight
		 * palette for the license reports: 7-point title and header, 6.5-point body, and its own
		 * outline and header background colours. Fields it does not set keep their values from
		 * initializeFonts.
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
	 * Maps "Up" and "Down" to their icon paths, relative to the server root. Anything else,
	 * including null, gives the unknown icon.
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
	 * Matches Clear, Warning and Critical exactly, with case. null or any other value gives the
	 * unknown health icon.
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
	 * Writes two optional tables for end-user monitoring: average values per location and resource
	 * type, and a downtime list per location. A single no-data table appears only when both inputs
	 * are empty.
	 */
	private void eumSummaryReport(Document pdfDoc,Map map){
		try{
			ArrayList<String> resTypeList = (ArrayList) map.get("resTypeList");
			ArrayList<ArrayList> downList=(ArrayList) map.get("downTimeList");

			// resTypeList and downTimeList must be non-null. Each table is drawn only when its
			// list has entries.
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
			// One location column plus one per resource type, weighted 250 and then 50 each. With
			// three types the row weighs 400 and the location column takes 250 of it.
			summaryTable.addCell(getCell(new Phrase("Locations", tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1));
			ArrayList<Integer> columSizeList = new ArrayList<Integer>();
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
			summaryTable.getDefaultCell().setVerticalAlignment(Element.ALIGN_MIDDLE);
			Iterator<String> agentIterator = agentIdVSname.keySet().iterator();
			while (agentIterator.hasNext()) {
				String agentId = agentIterator.next();
				String agentName = agentIdVSname.get(agentId);
				// A null agent name is shown as the local server.
				summaryTable.addCell(getCell(new Phrase(agentName==null?"Local Server":agentName,tableSubHeaderFont),Color.white, tableElementOutlineColor, 0.5f, 1));
				Object valToShow = null;
	
				for(int j=0; j<resTypeList.size(); j++) {
					// Each cell has its own try. A location missing from agentVSresTypeVSAvg
					// throws on the chained get, and the catch adds "-NA-" so the row keeps one
					// cell per type. A missing type returns null and also prints "-NA-".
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

			// Five columns: location, availability %, downtime count, total downtime and last
			// downtime. Each row list fills cells in order, so five values make one table row.
			int [] colWidth = new int[] {
					200, 75,100, 150, 150
			};
			
			downTimeTable.setWidths(colWidth);
			downTimeTable.getDefaultCell().setVerticalAlignment(Element.ALIGN_MIDDLE);
			for(int i=0;i<downList.size();i++){
				ArrayList childList = downList.get(i);
				for(int j=0;j<childList.size();j++){
					downTimeTable.addCell(getCell(new Phrase(""+childList.get(j),tableSubHeaderFont),Color.white, tableElementOutlineColor, 0.5f,1));
				}
			}
			pdfDoc.add(downTimeTable);
			}
			if(resTypeList.isEmpty() && downList.isEmpty()){
				
				Table noDataTopTable = getTable(1, 100, 0.0f, 0, 1.0f, Color.WHITE);
				noDataTopTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.eum.summaryreport"), titleFont),Color.white, Color.white, 0.0f , 1));
				pdfDoc.add(noDataTopTable);
				
				int [] colWidth = new int[] {	500 };
				Table noDataTable=getTable(1, 100, 0.0f, 2, 1.0f, tableOutlineColor);
				noDataTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.nodata.text"), tableSubHeaderFont),	Color.white, tableElementOutlineColor, 0.5f, 1));
				noDataTable.setWidths(colWidth);
				noDataTable.getDefaultCell().setVerticalAlignment(Element.ALIGN_MIDDLE);
				noDataTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
				pdfDoc.add(noDataTable);
			}
			
		}catch (DocumentException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the disk-partition capacity report: an optional heading and a parameters block with
	 * monitor, generation date, period, description, threshold condition and time text. A
	 * three-column list of disks with status and utilization follows, or a no-data table.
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
				// systime must be a Date, and only its day is printed, as dd-MM-yyyy.
				Date currentDate = (Date)map.get("systime"); // report time, formatted as a date string
				SimpleDateFormat sdf= new SimpleDateFormat("dd-MM-yyyy");
				String dateString1=sdf.format(currentDate);
				generatedTime=FormatUtil.getString("am.webclient.reports.availability") + " : "+dateString1;
				configPropTable.addCell(getCell(new Phrase(generatedTime, vmHeaderFont),subHeaderColor,tableElementOutlineColor, 0.0f,1));
			String period = (String)map.get("period");
			String generatedPeriod = FormatUtil.getString("webclient.performance.reports.period") + " : "+period;
			configPropTable.addCell(getCell(new Phrase(generatedPeriod, vmHeaderFont), subHeaderColor,tableElementOutlineColor, 0.0f,1));
			pdfDoc.add(configPropTable);

			Table configPropTable2 = getTable(1, 100, 0.0f, 0, 0.4f,tableElementOutlineColor);
			String combinationPara=FormatUtil.getString("am.reporttab.vmreports.header.any.descriptionpdf", new String[] {	resourceType, FormatUtil.getString(timeTitle)	});
			int[] imw1 = { 360 };
			configPropTable2.setWidths(imw1);

			String configUtilizationTimeText = (String)map.get("configUtilizationTimeText");
			// The threshold line joins the label, the condition text and the threshold with a
			// percent sign, with no spaces added between the parts.
			String conditionPara= FormatUtil.getString("am.webclient.cluster.windows.tab.overview.diskutil")  + (String)map.get("diskCondition")	+ (String)map.get("diskThreshold")+"%";
		
			configPropTable2.addCell(getCell(new Phrase(combinationPara, vmHeaderFont),subHeaderColor, tableElementOutlineColor, 0.0f, 1));
			configPropTable2.addCell(getCell(new Phrase(conditionPara, vmHeaderFont),subHeaderColor,tableElementOutlineColor, 0.0f, 1));
			configPropTable2.addCell(getCell(new Phrase(configUtilizationTimeText, vmHeaderFont),subHeaderColor,tableElementOutlineColor, 0.0f,1));
			configPropTable2.addCell(getCell(new Phrase("", vmHeaderFont),subHeaderColor,tableElementOutlineColor, 0.0f, 1));
			pdfDoc.add(configPropTable2); 
			//End table of parameters
	
			spaceTable.addCell(getCell(new Phrase("  ", titleFont),Color.white, Color.white, 0.0f , 1));
			// A second cell was appended to the spacer table added earlier, so this second use
			// draws two blank rows.
			pdfDoc.add(spaceTable);
			if(resultMap != null && resultMap.size() > 0) {
	
				// start of Availability Table
				int length = 3;
				int innerTableLength = 3 ;
				iw = new int[length];
				inneriw = new int[innerTableLength];
				for (int i = 0; i < iw.length; i++)
					{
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
				// The header goes in availPropTable and the rows in innerPropTable. Both have
				// three columns weighted 150:75:75, so they line up as one table.
				availPropTable = getTable(length, 100, 0.0f, 2, 1.0f,tableOutlineColor);
				availPropTable.setWidths(iw);
				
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
						// Status and value cells use a default background and switch to another
						// when the row's color is "red", ignoring case.
						Color bgColor = new Color(34,180,17);
						if(totalDiskSize!=null) {
							// When the total disk size is known it is added on a second line of
							// the value cell, with MB appended.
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
				// An empty table comes before the single-cell no-data table.
				Table noDataTopTable = getTable(1, 100, 0.0f, 0, 1.0f, Color.WHITE);
				pdfDoc.add(noDataTopTable);
				
				int [] colWidth = new int[] {
						500
				};
				Table noDataTable=getTable(1, 100, 0.0f, 2, 1.0f, tableOutlineColor);
				noDataTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.nodata.text"), tableSubHeaderFont),Color.white, tableElementOutlineColor, 0.5f, 1));
				noDataTable.setWidths(colWidth);
				noDataTable.getDefaultCell().setVerticalAlignment(Element.ALIGN_MIDDLE);
				noDataTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
				pdfDoc.add(noDataTable);
			}
		
		}catch(Exception e){
		e.printStackTrace();
		}

	}

	/**
	 * Writes the undersized-monitors capacity report for several monitors: a heading, a
	 * configuration block and a description of the threshold conditions. It then adds a header
	 * table and a row per monitor with a graph, status, one cell per attribute and notes.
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
			String timeTitle = (String)map.get("categoryTitle");
			int[] inneriw = null;
			ArrayList attributeids= (ArrayList)map.get("attrids");
			Boolean parentHostPresent=(Boolean)map.get("parentHostPresent");
			String resourceType=(String)map.get("resourcetypename");
			Boolean allServers = (Boolean)map.get("allservers");
			HashMap configurationMap=(HashMap)map.get("configurationMap");
			String image = "";
			// allservers must be present because it is unboxed. When false, one image path from
			// the map is used for every row. When true, each row supplies its own.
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
			// colspan counts the cells in the configuration row. It starts at 3 and grows with
			// business hours and monitor group, so the optional rule-name cell spans the whole
			// table. Example: both present gives 5 columns of width 72, and the rule row spans 5.
			int colspan = 3;
			Table configPropTable = getTable(3,100,0,2,0.4f,tableElementOutlineColor);
			int[] imw = {120,120,120};
			String bRuleName = (String)map.get("bRuleName");
			String mgName = (String)map.get("mgName");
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
			int [] imw1 = {360};
			configPropTable2.setWidths(imw1);
			cell = getCell(new Phrase(combinationPara,vmHeaderFont),subHeaderColor,tableElementOutlineColor,0,1);
			configPropTable2.addCell(cell);
			String conditions = "";
			// Builds one line of conditions joined by the localized "or" or "and" word. Each part
			// is the attribute name, condition type, threshold and unit, so two attributes read
			// like "A > 80 % or B > 90 %".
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
					// The joining word is left out after the last attribute.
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
			if(resultMap != null && resultMap.size() != 0){
				// Columns are the image, monitor, optional parent host, status, one per attribute
				// and notes, so 4 plus the attribute count, or 5 with the host. Example: two
				// attributes with a host give 7 columns weighted 10,75,75,75,75,75,75.
				int length = attributeids.size()+4;
				int innerTableLength = attributeids.size()+4;
				if(parentHostPresent){
					length = attributeids.size()+5;
					innerTableLength = attributeids.size()+5;
				}
				iw = new int[length];
				inneriw = new int[innerTableLength];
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
				// Header and rows are separate tables with equal widths, added one after the other
				// so they read as one table.
				pdfDoc.add(availPropTable);
				
				
				Iterator it1 = resultMap.values().iterator();
				while(it1.hasNext()){
					Properties props = (Properties)it1.next();
					String resid=props.getProperty("ResourceID");
					if(props != null){
						String resName = props.getProperty("ResourceName");
						if(allServers) {
							image = props.getProperty("image");
						}
						// A missing image or the string "null" gives a blank first cell. Otherwise
						// the graph is scaled to 300 wide by 120 high and centred.
						if(image != null && !("null".equalsIgnoreCase(image))){
						Image imagePath = Image.getInstance(Root_Dir+"/"+image);

						imagePath.scaleAbsoluteHeight(120);

						imagePath.scaleAbsoluteWidth(300);
						imagePath.setAlignment(1);

							innerPropTable.addCell(getCell(imagePath,Color.white,tableElementOutlineColor,0f,1));
						}
						else{
							innerPropTable.addCell(getCell(new Phrase(" ",tableSubHeaderFont),Color.white,tableElementOutlineColor,0f,1));
						}
						
						innerPropTable.addCell(getCell(new Phrase(resName,tableSubHeaderFont),Color.white,tableElementOutlineColor,0f,1));     
						if(parentHostPresent){
							String Hostname = props.getProperty("HostName");
							innerPropTable.addCell(getCell(new Phrase(Hostname,tableSubHeaderFont),Color.white,tableElementOutlineColor,0.1f,1));
						}
						Color resIDColor = new Color(34,180,17);
						String ColorResID = props.getProperty("unicolor");
						// The overall status defaults to not undersized with one background. "red"
						// in unicolor switches to the undersized text and the other background.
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
							// Each attribute cell starts from a localized pattern filled with the
							// value, attribute name, condition and units. Configuration lines may
							// be added below it.
							String rowValue = FormatUtil.getString("am.reporttab.capacityplanning.attributevalue",new String[]{value,attrName,cond,units});
							if(configurationMap != null && resid != null ){
								String cpuDetails = "";
								String memDetails = "";
								String diskDetails = "";
								HashMap innerMap = (HashMap)configurationMap.get(resid);
								// Configuration details depend on the attribute id: "1" adds
								// processor count and speed, "2" total physical memory, and "3"
								// total disk size. Processor and memory values equal to "unknown"
								// are left out.
								if(attributeid.equals("1") && innerMap.get("size") != null)
								{
									String size= (String)innerMap.get("size");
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
							Color colorType = new Color(34,180,17);
							String color = props.getProperty(attributeid+"_color");
							if(color != null && color.equalsIgnoreCase("red")){
								colorType = new Color(205,0,0);
							}
							// The attribute cell background follows that attribute's own _color
							// key, independent of the overall status.
							innerPropTable.addCell(getCell(new Phrase(rowValue,tableElementFont),colorType,tableElementOutlineColor,0.5f,1));
						}
						String notes = props.getProperty("comment");
						Color colorNote = new Color(76,51,74);
						innerPropTable.addCell(getCell(new Phrase(notes,tableElementFont),colorNote,tableElementOutlineColor,0.5f,1));
						
					}
					
				}
				pdfDoc.add(innerPropTable);
			}
			else{
				Table noDataTopTable = getTable(1,100,0,0,1,Color.white);			
				pdfDoc.add(noDataTopTable);
				int [] colWidth = {500};
				Table noDataTable = getTable(1,100,0,2,1f,tableOutlineColor);				
				noDataTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.nodata.text"),tableSubHeaderFont),Color.white,tableElementOutlineColor,0.5f,1));
				noDataTable.setWidths(colWidth);
				noDataTable.getDefaultCell().setVerticalAlignment(Table.ALIGN_MIDDLE);
				noDataTable.getDefaultCell().setHorizontalAlignment(Table.ALIGN_CENTER);
				pdfDoc.add(noDataTable);
			}
		}catch (Exception e)
		{
			e.printStackTrace();
		}

	}
		
    /**
     * Writes the undersized-monitor capacity planning report for a single monitor:
     * the report configuration, the utilization summary and the hourly details table.
     */
    private void underSizedMonitorsIndividualMonitorsReport(Document pdfDoc,Map map ){
    // Sections are added in a fixed order: the configuration row, the conditions block, the
    // utilization summary and the hourly details table.
    try {
    Table TopTable =getTable(1,100, 0,3,1,Color.white);
    	String heading =  (String)map.get("heading");	
    	System.getProperty("webnms.rootdir");  

		if(heading!=null)
		{
			TopTable.addCell(getCell( new Phrase( FormatUtil.getString(heading), subTitleFont),Color.white,Color.white,0,1));
			pdfDoc.add(TopTable);
	    }
	    
       Table avail_prop_table = null;
       Table inner_prop_table = null;       
       int[] iw= null;
       String TimeConfig = (String)map.get("timeTitle");
       String timeTitle = (String)map.get("categoryTitle");
       int[] inneriw = null;
       
       ArrayList attributeids =  (ArrayList)map.get("attrids");
       Boolean parentHostPresent =  (Boolean)map.get("parentHostPresent");
       String resourceType = (String)map.get("resourcetypename");
	Properties reportProps = (Properties)map.get("reportprops");
	reportProps.getProperty("combination");
	Properties attrNames = (Properties)map.get("attrnames");
	HashMap resultMap = (HashMap)map.get("resultmap");
	
	// dummy0 is a blank spacer table reused several times between blocks.
	Table dummy0 = getTable(1,100,0,0,1,Color.white);
	dummy0.addCell(getCell(new Phrase(""   , 
			titleFont),Color.white,Color.white,0,1));
	pdfDoc.add(dummy0);
	Table dummy1 = getTable(3,100,0,2,0.4f,tableElementOutlineColor);
	
	int[] imw ={120,120,120};
	dummy1.setWidths(imw);
	
	String ConfigCellText1 = FormatUtil.getString("am.reporttab.vmreports.monitorname")+ " :"+ resourceType;
   dummy1.addCell(getCell(new Phrase( ConfigCellText1  ,vmHeaderFont),subHeaderColor,tableElementOutlineColor,0,1));
   Date currentDate = (Date)map.get("systime");
   SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MM-yyyy");
   String generatedTime = FormatUtil.getString("am.webclient.reports.availability")+" : "+sdf1.format(currentDate);
   dummy1.addCell(getCell(new Phrase( generatedTime  , 
	  vmHeaderFont),subHeaderColor,tableElementOutlineColor,0,1));
   
   String period = (String)map.get("period");
   String generatedPeriod = FormatUtil.getString("webclient.performance.reports.period")+" : "+ period;
   dummy1.addCell(getCell(new Phrase( generatedPeriod , 
		  vmHeaderFont),subHeaderColor,tableElementOutlineColor,0,1));
   pdfDoc.add(dummy1);
   
   
   
   Table dummy = getTable(1,100,0,0,0.4f,tableElementOutlineColor);
    String combination = reportProps.getProperty("combination");
    
   String combinationPara = FormatUtil.getString("am.reporttab.vmreports.header.any.descriptionpdf",new String[]{resourceType,FormatUtil.getString(timeTitle)});
   
   if(combination !=null && combination.equalsIgnoreCase("and")) 
   {
   	combinationPara = FormatUtil.getString("am.reporttab.vmreports.header.all.descriptionpdf",new String[]{resourceType,FormatUtil.getString(timeTitle)});
   }
   int[] imw1 ={360};
   dummy.setWidths(imw1);
   
   dummy.addCell(getCell(new Phrase( combinationPara , 
		   vmHeaderFont),subHeaderColor,tableElementOutlineColor,0,1));

   String conditions ="";
   
   
   // The condition line is built as in underSizedMonitorsReport: attribute, condition type,
   // threshold and unit, joined by the localized combination word, with no word after the last
   // attribute.
   for(int i =0 ;i < attributeids.size(); i++)
   {
		String attId = (String)attributeids.get(i);
		String attrName = (String)attrNames.getProperty(attId);
		reportProps.getProperty(attributeids.get(i)+"conditionalexpression");
		
		String combn = "";
		if("or".equalsIgnoreCase(reportProps.getProperty("combination"))){
		combn = FormatUtil.getString("am.reporttab.header.combination.or");
		} else if("and".equalsIgnoreCase(reportProps.getProperty("combination"))){
		combn = FormatUtil.getString("am.reporttab.header.combination.and");
		}
   
		if(reportProps!=null)
		{
			String key1 = attId+"_THRESHOLD";
			String key2 = attId+"_condtiontype";	
			String defaultnumericThreshold = "";	
			String defaultCondition = "";	
	        if(reportProps.getProperty(key1)!=null)
	        	defaultnumericThreshold = reportProps.getProperty(key1);
	        if(reportProps.getProperty(key2)!=null)
	        	defaultCondition = reportProps.getProperty(key2);
		
		 attrName = (String)attrNames.getProperty(attId);
		
		String units = "";
		if(attrNames.getProperty(attId+"_units")!= null){
		units = (String)attrNames.getProperty(attId+"_units");
		}
		
		if(attrName != null && i != attributeids.size()-1)
		{
		conditions = conditions + "" + attrName + " " + defaultCondition + " " + defaultnumericThreshold+ " "+units+" " + combn+ " ";
		}
		else
		{
		conditions = conditions + "" + attrName + " " + defaultCondition +" "+ defaultnumericThreshold + " "+units ;
		}
   	  }
	}	

   dummy.addCell(getCell(new Phrase(conditions , 
	vmHeaderFont),subHeaderColor,tableElementOutlineColor,0,1));
	
     // The time condition line is added only when the report properties carry a timethreshold.
     if(reportProps.getProperty("timethreshold")!=null) {
   	      dummy.addCell(getCell(new Phrase( TimeConfig , 
		  vmHeaderFont),subHeaderColor,tableElementOutlineColor,0.5f,1));
	 }
     
   pdfDoc.add(dummy);
   	
   	  
	   pdfDoc.add(dummy0);   
   	
	 Table dummy2 = getTable(1,100,0.5f,0,1,Color.white);
	 
	 int[] imw3 ={50};
	 dummy2.setWidths(imw3);
	 	 
	 dummy2.addCell(getCell(new Phrase( FormatUtil.getString("am.vmreports.capacityplanning.utilizationsummary") , vmHeaderFont),Color.white,Color.white,0,1));	 
	 pdfDoc.add(dummy2);

	 
	 // In calculatedTime, index 0 is the overall colour, where "red" means undersized. Indexes 4,
	 // 2 and 3 fill the summary pattern together with the category title.
	 ArrayList calculatedTime = (ArrayList)map.get("calculatedTime");
	 String color = (String)calculatedTime.get(0);
	 
	 String status = FormatUtil.getString("am.vmreports.capacityplanning.undersized.no");
	 if(color.equalsIgnoreCase("red")){
	 status = FormatUtil.getString("am.vmreports.capacityplanning.undersized.yes");
	 }
	 
	 Table newtable = getTable(1,100,0,2,0.4f,Color.white);
	 int[] izw ={360};
	 newtable.setWidths(izw);
		
	 String resultTime = FormatUtil.getString("am.vmreports.capacityplanning.summary",new String[]{(String)calculatedTime.get(4),timeTitle,(String)calculatedTime.get(2),(String)calculatedTime.get(3)}); 
	 
	 String monName = FormatUtil.getString("am.reporttab.vmreports.monitorname") + ":"+resourceType+" |"+timeTitle+" :"+status+" | "+FormatUtil.getString("am.vmreports.capacityplanning.individual.timetype",new String[]{timeTitle})+" :"+resultTime;
	 
 	 newtable.addCell(getCell(new Phrase(monName , vmHeaderFont),subHeaderColor,tableElementOutlineColor,0.5f,1) );
	 pdfDoc.add(newtable);
	   
	   pdfDoc.add(dummy0);	
	   FormatUtil.getString("am.vmreports.capacityplanning.hourlydetails");	 
	 
	   Table dummy3 = getTable(1,100,0.5f,0,1,Color.white);
	 int[] imw4 ={100};
	 dummy3.setWidths(imw4);
	 dummy3.addCell(getCell(new Phrase( FormatUtil.getString("am.vmreports.capacityplanning.hourlydetails"), vmHeaderFont),Color.white,Color.white,0,1));
	 pdfDoc.add(dummy3);
	 
     
     // The hourly table has date, time, status and one column per attribute, so 3 plus the
     // attribute count.
     int count = attributeids.size()+3;
     
     Table myTable = getTable(count,100,0,2,0.4f,tableElementOutlineColor);
     
	myTable.addCell(getCell(new Phrase( FormatUtil.getString("am.vmreports.capacityplanning.hourlydetails.date")	,tableHeaderFont) , tableHeaderBGColor,tableOutlineColor,0.5f,1));
	myTable.addCell(getCell(new Phrase( FormatUtil.getString("am.vmreports.capacityplanning.hourlydetails.time"), tableHeaderFont) , tableHeaderBGColor,tableOutlineColor,0.5f,1));
	myTable.addCell(getCell(new Phrase( timeTitle,tableHeaderFont) , tableHeaderBGColor,tableOutlineColor,0.5f,1));

	for(int i =0 ;i < attributeids.size(); i++)
	{
		String attId = (String)attributeids.get(i);
		String attrName = (String)attrNames.getProperty(attId);
		myTable.addCell(getCell(new Phrase(attrName ,tableHeaderFont) , tableHeaderBGColor,tableOutlineColor,0.5f,1));
	}
	 
	// resultMap keys are epoch-millisecond strings. Each becomes a date cell (MMM d,yyyy) and a
	// time cell (H:mm), and rows follow HashMap iteration order.
	Iterator iter = resultMap.keySet().iterator();
	
	while(iter.hasNext())
	{
	  
 	   String date = (String)iter.next();
 	 
 	   long dateInLong = Long.parseLong(date);
 	   
 	   Date dateCurrent = new Date(dateInLong);
 	   HashMap hourlyProps = (HashMap)resultMap.get(date);
    
 	   SimpleDateFormat ft = new SimpleDateFormat ("MMM d,yyyy");
 
 	   SimpleDateFormat ftYear = new SimpleDateFormat("H:mm");
      
 	   String day = ft.format(dateCurrent);
      
 	   myTable.addCell(getCell(new Phrase( day , 
		     tableSubHeaderFont),Color.white,tableElementOutlineColor,0.5f,1));
      
 	   String time = ftYear.format(dateCurrent);
      
 	   myTable.addCell(getCell(new Phrase( time , 
		     tableSubHeaderFont),Color.white,tableElementOutlineColor,0.5f,1));
      
 	   // Each hour needs unicolor and a _color for every attribute. "red" switches that cell to
 	   // the other background, and for the status also to the undersized wording.
 	   String mucolor = (String)hourlyProps.get("unicolor");
 	   Color mytmpcolor = new Color(35,210,0);
      
 	   String displayHourlyStatus = FormatUtil.getString("am.vmreports.capacityplanning.undersized.no");
 	   if(mucolor.equalsIgnoreCase("red")){
 		  mytmpcolor = new Color(205,0,0);
 		 displayHourlyStatus = FormatUtil.getString("am.vmreports.capacityplanning.undersized.yes");
 	   }
      
 	   myTable.addCell(getCell(new Phrase( displayHourlyStatus , 
		     tableElementFont),mytmpcolor,tableElementOutlineColor,0.5f,1));
      
	 int i =0;
	 for( i = 0; i < attributeids.size(); i++)
         {
              	String attId = (String)attributeids.get(i);
              	String attributeColorKey = attId+"_color";
              	color = (String)hourlyProps.get(attributeColorKey);
              	Color attributeColor = new Color(35,210,0);
              	String key = attId+"_value";
              	String value = "-";
              	if(color.equalsIgnoreCase("red")){
              		attributeColor = new Color(205,0,0);
              	}
              	// A missing value prints "-", while the colour lookup still applies to the cell.
              	if(hourlyProps.get(key) != null){
              value = (String)hourlyProps.get(key);
              	}
            	myTable.addCell(getCell(new Phrase(value , 
			  tableElementFont),attributeColor,tableElementOutlineColor,0.5f,1));
	 }
	 }
	
	 pdfDoc.add(myTable);

	 
    }catch(Exception e){e.printStackTrace();}
 }
 
   /**
    * Writes a database performance section: a heading, up to two graphs (image and image1, each
    * with an optional heading), a column header table and the data rows. columnheadings, cellwidth
    * and columns come from the map, and each data row is a Properties read by the names in
    * columns.
    */
   private void getMSSQLPerformanceReport(Document pdfDoc,Map map)
	{
		
		try{
			Table TopTable =getTable(1, 100, 0,2,1,Color.white);
		 	TopTable.addCell(getCell( new Phrase(FormatUtil.getString((map.get("heading")).toString())), Color.white,Color.white,0,1));
			
		 	pdfDoc.add(TopTable);
		 	
		 	if(map.get("image")!=null)
			{
				// Images are loaded from the path exactly as given, not joined to the server root,
				// and stretched to 500 wide by 267 high.
				Image imagePath = Image.getInstance(map.get("image").toString());
			    imagePath.scaleAbsoluteHeight(267);
			    imagePath.scaleAbsoluteWidth(500);
			    imagePath.setAlignment(Image.ALIGN_CENTER);
				Table perfimageTable = getTable(1, 100, 0, 2, 0.4f,tableElementOutlineColor);
			    perfimageTable.setWidths(new int[]{400});
			    if(map.get("image_heading") != null )
			    	perfimageTable.addCell(getCell(new Phrase(FormatUtil.getString(map.get("image_heading").toString()) , tableHeaderFont) , tableHeaderBGColor,tableOutlineColor,0.5f,1));			    
			    perfimageTable.addCell(getCell(imagePath,Color.white ,tableElementOutlineColor, 0, 1));
				pdfDoc.add(perfimageTable);
			}
		    if(map.get("image1")!=null)
			{
	    	Image imagePath = Image.getInstance(map.get("image1").toString());
	   	    imagePath.scaleAbsoluteHeight(267);
	   	    imagePath.scaleAbsoluteWidth(500);
	        imagePath.setBorder(Image.TOP);
	        imagePath.setAlignment(Image.ALIGN_CENTER);
	    	Table perfimageTable = getTable(1, 100, 0, 2, 0.4f,tableElementOutlineColor);
	        perfimageTable.setWidths(new int[]{400});
	        if(map.get("image1_heading") != null )
		    	perfimageTable.addCell(getCell(new Phrase(FormatUtil.getString(map.get("image1_heading").toString()) , tableHeaderFont) , tableHeaderBGColor,tableOutlineColor,0.5f,1));
	        perfimageTable.addCell(getCell(imagePath,Color.white ,tableElementOutlineColor, 0, 1));
	    	pdfDoc.add(perfimageTable);
			}
	    //	Column headers
	    	String[] columnheadings = (String[]) map.get("columnheadings");
		    Table columnHeadersTable = getTable(columnheadings.length, 100, 0,5,1,tableOutlineColor);
		    // cellwidth needs one entry per heading. The same widths are reused for the data table
		    // so the columns align.
		    int[] iw = (int[])map.get("cellwidth");
		    columnHeadersTable.setWidths(iw);
			for(int i=0;i<columnheadings.length;i++)
			columnHeadersTable.addCell(getCell(new Phrase(FormatUtil.getString(columnheadings[i]) , tableHeaderFont) , tableHeaderBGColor,tableOutlineColor,0.5f,1));
			pdfDoc.add(columnHeadersTable);
			//Actual Data
		      
				Table columnDataTable = getTable(columnheadings.length, 100, 0,2,1,tableOutlineColor);
				columnDataTable.setWidths(iw);
				ArrayList dataList = (ArrayList) map.get("data");
				String [] columns =(String[]) map.get("columns");
				// The data table is sized by the heading count, so columns must have as many names
				// as there are headings. An empty data list is replaced by a one-column no-data
				// table.
				if (dataList.size() != 0) {
					for (int i = 0; i < dataList.size(); i++) {
						Properties prop = (Properties) dataList.get(i);
						for (int j = 0; j < columns.length; j++) {
							// A missing property throws on toString() and ends the section,
							// leaving the headers already added.
							columnDataTable.addCell(getCell(new Phrase(prop
									.getProperty(columns[j]).toString(),
									tableSubHeaderFont), Color.white,
									tableElementOutlineColor, 0.5f, 1));
						}
					}
				} else {
					columnDataTable = getTable(1, 100, 0, 2, 1, tableOutlineColor);
					Cell cel = getCell(new Phrase(
							FormatUtil.getString("No_Data_Available"),
							tableSubHeaderFont), Color.white,
							tableElementOutlineColor, 0.5f, 1);
					cel.setHorizontalAlignment(Cell.ALIGN_CENTER);
					cel.setBorder(Rectangle.TOP);

					columnDataTable.addCell(cel);
				}
				pdfDoc.add(columnDataTable);
		}
		catch(Exception e)
		{
			AMLog.debug("[GeneratePDF getMSSQLPerformanceReport] Problem while generating report... Error : "+e.getMessage());	
			e.printStackTrace();
		}
	}
   
     /**
      * Prints the selected columns of general details. selectedColumns sets the order,
      * columnHeadings maps each column to a label key, and each data row is a Properties read by
      * those columns. An empty data list still adds an empty data table under the headers.
      */
     private void getMSSQLGeneralDetailsReport(Document pdfDoc,Map map)
	{
		
		try{
		Table TopTable =getTable(1, 100, 0,0,1,Color.white);
		
	 	TopTable.addCell(getCell( new Phrase(FormatUtil.getString((map.get("heading")).toString())), Color.white,Color.white,0,1));	
	 	
	 	pdfDoc.add(TopTable);
	 	
	 	String[] selectedColumns = (String[])map.get("selectedColumns");
	 	HashMap columnHeadings = (HashMap)map.get("columnHeadings");
	    Table columnHeadersTable = getTable(selectedColumns.length, 100, 0,2,1,tableOutlineColor);
	    columnHeadersTable.getDefaultCell().setVerticalAlignment(Element.ALIGN_MIDDLE);
		for(int i=0;i<selectedColumns.length;i++)
			columnHeadersTable.addCell(getCell(new Phrase(FormatUtil.getString((String)columnHeadings.get(selectedColumns[i])) , tableHeaderFont) , tableHeaderBGColor,tableOutlineColor,0.5f,1));
		pdfDoc.add(columnHeadersTable);
		
	    
		Table columnDataTable = getTable(selectedColumns.length, 100, 0,2,1,tableOutlineColor);
		ArrayList dataList = (ArrayList) map.get("data");
		for (int i = 0; i < dataList.size(); i++) {
			Properties prop = (Properties) dataList.get(i);
			for (int j = 0; j < selectedColumns.length; j++) {
				columnDataTable.addCell(getCell(new Phrase(prop
						.getProperty(selectedColumns[j]).toString(),
						tableSubHeaderFont), Color.white,
						tableElementOutlineColor, 0.5f, 1));
			}
		}
		pdfDoc.add(columnDataTable);
		
		}
		catch(Exception e)
		{
			
			AMLog.debug("[GeneratePDF getMSSQLGeneralDetailsReport] Problem while generating report... Error : "+e.getMessage());	
			e.printStackTrace();
		}
		
		
	}
	
	/**
	 * Writes an availability graph under a heading, then a titled statistics table. Its headers
	 * come from stats-Table-header, and its rows come from the availdata maps in insertion order.
	 */
	private void getSLAApplicationsAvailabilityReport(Document pdfDoc, Map map){
		try{
			String Root_Dir = System.getProperty("webnms.rootdir");
			Root_Dir = FormatUtil.replaceStringBySpecifiedString(Root_Dir, "\\", "/", 0);
			Table TopTable = getTable(1,100,0f,3f, 1,Color.white);
			TopTable.addCell(getCell(new Phrase(FormatUtil.getString((String) map.get("heading")),titleFont),Color.white, Color.white, 0, 1));
			pdfDoc.add(TopTable);
			Table availPropTable = null;
			availPropTable = getTable(1,100,0f, 2f, 1,tableOutlineColor);
			int[] iw={310};
			availPropTable.setWidths(iw);
			Table table = availPropTable;
			availPropTable.getDefaultCell().setVerticalAlignment(Element.ALIGN_MIDDLE);
			availPropTable.setCellsFitPage(true);
		    Cell headCell = getCell(new Phrase(FormatUtil.getString((String) map.get("Availabilityheading")),tableHeaderFont),tableHeaderBGColor, Color.white, 0.5f, 1);
		    headCell.setHorizontalAlignment(Element.ALIGN_CENTER);
		    availPropTable.addCell(headCell);
			availPropTable.endHeaders();
			try{
				String graphs = (String) map.get("AvailabilityImage");
				// The graph path is made relative to the second "working" segment, as in
				// SummaryReport. A blank path gives a text cell instead of an image.
				if(graphs != null && !(graphs.trim().equals(""))){
				    String[] grapharray=graphs.split("working", 3);
				    String graphpath = grapharray[2];
				    graphpath=graphpath.substring(1,graphpath.length());
				    graphpath = FormatUtil.replaceStringBySpecifiedString(graphpath, "\\", "/", 0);
					Image image = Image.getInstance(Root_Dir+"/"+graphpath);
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
				statsHeaderTable.getDefaultCell().setVerticalAlignment(Element.ALIGN_MIDDLE);
				statsHeaderTable.setCellsFitPage(true);
			    Cell subheadCell = getCell(new Phrase(FormatUtil.getString((String)map.get("TableHeading")),tableHeaderFont),tableHeaderBGColor, Color.white, 0.5f, 1);
			    subheadCell.setHorizontalAlignment(Element.ALIGN_LEFT);
			    statsHeaderTable.addCell(subheadCell);
				statsHeaderTable.endHeaders();
			   	pdfDoc.add(statsHeaderTable);
		    	ArrayList statsTableHeaderList = (ArrayList) map.get("stats-Table-header");
				int totalNumberOfCoulmns =  statsTableHeaderList.size();
				statsTable = getTable(totalNumberOfCoulmns,100,0f, 2f, 1,tableOutlineColor);
				int[] iw1=new int[totalNumberOfCoulmns];
				// Every statistics column weighs 25, so they share the width equally.
				for(int col=0;col<totalNumberOfCoulmns;col++){
					iw1[col]=25;
				}
				statsTable.setWidths(iw1);
				Table table2 = statsTable;
				statsTable.getDefaultCell().setVerticalAlignment(Element.ALIGN_MIDDLE);
				statsTable.setCellsFitPage(true);
				for(int col=0;col<totalNumberOfCoulmns;col++){
					statsTable.addCell(getCell(new Phrase(FormatUtil.getString((String)statsTableHeaderList.get(col)),tableSubHeaderFont), Color.white, tableElementOutlineColor, 0.5f, 1));
				}
				ArrayList availdata = (ArrayList) map.get("availdata");
				for(int g=0;g<(availdata.size());g++){
					// Each row has its own try, so a bad row is logged. Cells it added before the
					// failure stay in the table.
					try{
						LinkedHashMap datamap = (LinkedHashMap)availdata.get(g);
						Iterator it = datamap.keySet().iterator();
						while(it.hasNext()){
							String colName = (String)it.next();
							String colValue = (String)datamap.get(colName);
							// Columns whose name starts with "Image" hold an icon path relative to
							// the server root, drawn 8 by 8. A blank path prints NA.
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
				 AMLog.debug("[GeneratePDF getSLAApplicationsAvailabilityReport] Problem while generating report... Error : "+e.getMessage());
				 e.printStackTrace();
			}
    	}catch(Exception e){
    		e.printStackTrace();	
    	}
	}
	
	/**
	 * Writes job step history grouped by job. Before the first row of each job it adds a spacer, a
	 * title line naming the monitor when known, and the column headers, then each row as its own
	 * table. JOBNAME is left out of both headers and cells, which is why tables are built with
	 * columns.length-1 columns.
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
			 String[] columns = (String[]) map.get("columns");
			 ArrayList dataList = (ArrayList) map.get("data");
			 String jobID = (String) map.get("jobid");
			 // Seven widths for the seven visible columns, so columns must have eight entries
			 // including JOBNAME.
			 int[] iw = { 40, 130, 100, 80, 70, 70, 320 };
			 for (int i = 0; i < dataList.size(); i++) {
				Table columnDataTable = getTable(columns.length-1, 100, 0, 2f,1, Color.white);
				columnDataTable.setWidths(iw);
				Properties prop = (Properties) dataList.get(i);
				// When a row comes from a monitor not seen before but its job name was already
				// printed, the list of seen jobs is reset. The same job name under a new monitor
				// then gets its own header.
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
					String[] columnHeadings = (String[]) map.get("columnHeadings");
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
				// A step id of 0 adds an empty row spanning all columns before the row itself.
				if (prop.getProperty("STEP_ID")!=null && (Integer.parseInt(prop.getProperty("STEP_ID")) == 0)) {
					Cell cel = getCell(new Phrase(""),Color.white, tableOutlineColor, 0.5f, columns.length-1);
					cel.setBorder(Rectangle.TOP);
					columnDataTable.addCell(cel);
				}
				for (int j = 0; j < columns.length; j++) {
					if(!(columns[j].equals("JOBNAME"))){
						Cell cel = getCell(new Phrase( (prop.getProperty(columns[j]).toString()),tableSubHeaderFont), Color.white,tableElementOutlineColor, 0.5f, 1);
						cel.setBorder(Rectangle.TOP);
						columnDataTable.addCell(cel);
					}
				}
				// Job and monitor names are recorded after the row is drawn, so the header test
				// above sees only earlier rows.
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
	
	/**
	 * Adds imgCnt heat-map images, numbered from 1, each in its own one-column table. Paths are
	 * relative to the process working directory, under ../working/webclient/temp/images.
	 */
	private void getHeatChart(Document pdfDoc, Map map) {
		try {
			Table TopTable = getTable(1, 100, 0, 2f, 1,Color.white);
			TopTable.addCell(getCell(new Phrase(FormatUtil.getString(map.get("heading").toString())), Color.white, Color.white, 0, 1));	
			pdfDoc.add(TopTable);
			System.getProperty("webnms.rootdir");
			int imgCnt= Integer.parseInt(map.get("imgCnt").toString());	
			for(int i=1; i<=imgCnt;i++){			
				Image image = Image.getInstance("../working/webclient/temp/images/"+File.separator+"java-heat-map_"+i+".png");
				image.setAlignment(Image.MIDDLE);	
				Table availPropTable = getTable( 1, 100, 0, 2f, 0, Color.white);
				int[] iw = {500};
				availPropTable.setWidths(iw);
				availPropTable.getDefaultCell().setVerticalAlignment(Element.ALIGN_TOP);
				availPropTable.addCell(getCell(image,Color.white, tableElementOutlineColor, 0.5f, 1));
				pdfDoc.add(availPropTable);
			}									
		} catch (Exception e) {
			AMLog.debug("[GeneratePDF getHeatChart] Problem while generating report... Error : "+e.getMessage());
			e.printStackTrace();
		}
	}
		
	/**
	 * Writes the user list for one monitor: a heading naming it, a header row from columnHeadings
	 * (localized, one per column), and rows from HashMaps keyed by the names in columns. An empty
	 * list gets a one-column no-data table.
	 */
	private void getMSSQLUsersReport(Document pdfDoc, Map map) {
		try {
			Table TopTable = getTable(1,100,0,2f, 1,Color.white);
			TopTable.addCell(getCell(new Phrase(FormatUtil.getString("am.reporttab.heading.mssqluserreport.text",new String[] { (String) map.get("monitorname") })),Color.white, Color.white, 0, 1));
			pdfDoc.add(TopTable);
			ArrayList dataList = (ArrayList) map.get("data");
			String[] columns = (String[]) map.get("columns");
			String[] columnHeadings = (String[]) map.get("columnHeadings");
			Table columnHeadersTable = getTable(columns.length,100, 0, 2f, 1, tableOutlineColor);
			columnHeadersTable.getDefaultCell().setVerticalAlignment(Element.ALIGN_MIDDLE);
			for (int i = 0; i < columns.length; i++) {
				columnHeadersTable.addCell(getCell(new Phrase(FormatUtil.getString(columnHeadings[i]),tableHeaderFont), tableHeaderBGColor, Color.white, 0, 1));
			}
			pdfDoc.add(columnHeadersTable);	
			Table columnDataTable = null;
			if(dataList.size() >0 ){
				columnDataTable = getTable(columns.length,100, 0, 2f, 1,tableOutlineColor);
				for (int i = 0; i < dataList.size(); i++) {
					HashMap prop = (HashMap) dataList.get(i);
					for (int j = 0; j < columns.length; j++) {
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


/**
 * Writes a database list under a two-level header, a first row of 8 groups and a second row of 14
 * sub-columns, then one 14-cell row per database. It picks its own base font by user language, as
 * initializeFonts does, to build 7-point header and body fonts.
 */
private void getMSSQLDatabasesReport(Document pdfDoc, Map map) {
    try {
        BaseFont bf = null;
		String userLocale = UserUtil.getUserLanguage();
		if("en_US".equals(userLocale)){
			bf = BaseFont.createFont("Helvetica", "Cp1252", false);
        }else if("zh_CN".equals(userLocale) || "zh_TW".equals(userLocale)){
			bf = BaseFont.createFont("STSong-Light", "UniGB-UCS2-H", false);
        }else if("ja_JP".equals(userLocale)){
			bf = BaseFont.createFont("HeiseiKakuGo-W5", "UniJIS-UCS2-H", false);
        }else if("ko_KR".equals(userLocale)){
			bf = BaseFont.createFont("HYSMyeongJo-Medium", "UniKS-UCS2-H", false);
		}
		else if("ru_RU".equals(userLocale)) {
			String dir=PureUtils.rootDir+"webclient"+File.separator+"common"+File.separator+"fonts"+File.separator+"RobotoSlab-Regular.ttf";
			bf=BaseFont.createFont(dir,"Cp1251",true);	
		}
		java.text.DecimalFormat two = new java.text.DecimalFormat("#,##0.00");
		java.text.DecimalFormat twoDecimal = new java.text.DecimalFormat("#,###");
		Table TopTable = getTable(1,100,0.0f,2.0f,1.0f,Color.white);
        TopTable.addCell(getCell(new Phrase(FormatUtil.getString("am.reporttab.heading.mssqldatabasereport.text",new String[]{(String)map.get("monitorname")})),Color.white,Color.white,0.0f,1));
        pdfDoc.add(TopTable);
        
        ArrayList dataList=(ArrayList)map.get("data");
        Table columnHeadersTable = getTable(8,100,0.0f,2.0f,1.0f,tableOutlineColor);
        // First-row widths equal sums of second-row widths: name 200, data file 200 as four 50s
        // (used, free, total, max), and log file 230 as 50+50+50+80. The last five, 100, 60, 70,
        // 80 and 100, are single columns in both rows.
        int[] iw={200,200,230,100,60,70,80,100};
        columnHeadersTable.setWidths(iw);
        // This local font has the same name as the field and hides it, so headers in this method
        // are 7-point white text.
        com.lowagie.text.Font tableHeaderFont = new com.lowagie.text.Font(bf, 7);
        tableHeaderFont.setColor(Color.white); 
        Cell cel=getCell(new Phrase(FormatUtil.getString("am.webclient.common.name.text"),tableHeaderFont),tableHeaderBGColor,Color.white,0.5F,1);
        cel.setHorizontalAlignment(cel.ALIGN_CENTER);
    	cel.setVerticalAlignment(cel.ALIGN_MIDDLE);
        columnHeadersTable.addCell(cel);
        cel=getCell(new Phrase(FormatUtil.getString("am.webclient.mssqldetails.datafile")+" "+FormatUtil.getString("(MB)")+"*",tableHeaderFont),tableHeaderBGColor,Color.white,0.5F,1);
        cel.setHorizontalAlignment(cel.ALIGN_CENTER);
    	cel.setVerticalAlignment(cel.ALIGN_MIDDLE);
        columnHeadersTable.addCell(cel);
        cel=getCell(new Phrase(FormatUtil.getString("am.webclient.mssqldetails.logfile")+" "+FormatUtil.getString("(MB)"),tableHeaderFont),tableHeaderBGColor,Color.white,0.5F,1);
        cel.setHorizontalAlignment(cel.ALIGN_CENTER);
    	cel.setVerticalAlignment(cel.ALIGN_MIDDLE);
        columnHeadersTable.addCell(cel);
        cel=getCell(new Phrase(FormatUtil.getString("am.webclient.mssqldetails.totalsize")+" "+FormatUtil.getString("(MB)"),tableHeaderFont),tableHeaderBGColor,Color.white,0.5F,1);
        cel.setHorizontalAlignment(cel.ALIGN_CENTER);
    	cel.setVerticalAlignment(cel.ALIGN_MIDDLE);
        columnHeadersTable.addCell(cel);
        cel=getCell(new Phrase(FormatUtil.getString("am.webclient.mssqldetails.status"),tableHeaderFont),tableHeaderBGColor,Color.white,0.5F,1);
        cel.setHorizontalAlignment(cel.ALIGN_CENTER);
    	cel.setVerticalAlignment(cel.ALIGN_MIDDLE);
        columnHeadersTable.addCell(cel);
        cel=getCell(new Phrase(FormatUtil.getString("am.webclient.mssqldetails.status1"),tableHeaderFont),tableHeaderBGColor,Color.white,0.5F,1);
        cel.setHorizontalAlignment(cel.ALIGN_CENTER);
    	cel.setVerticalAlignment(cel.ALIGN_MIDDLE);
        columnHeadersTable.addCell(cel);
        cel=getCell(new Phrase(FormatUtil.getString("am.webclient.mssqldetails.DatabaseMode"),tableHeaderFont),tableHeaderBGColor,Color.white,0.5F,1);
        cel.setHorizontalAlignment(cel.ALIGN_CENTER);
    	cel.setVerticalAlignment(cel.ALIGN_MIDDLE);
        columnHeadersTable.addCell(cel);
        cel=getCell(new Phrase(FormatUtil.getString("am.webclient.mssqldetails.creationdate"),tableHeaderFont),tableHeaderBGColor,Color.white,0.5F,1);
        cel.setHorizontalAlignment(cel.ALIGN_CENTER);
    	cel.setVerticalAlignment(cel.ALIGN_MIDDLE);
        columnHeadersTable.addCell(cel);
        
        pdfDoc.add(columnHeadersTable);
        
        columnHeadersTable = getTable(14,100,0.0f,2.0f,1.0f,tableOutlineColor);
        int[]  iw1={200,50,50,50,50,50,50,50,80,100,60,70,80,100};
        columnHeadersTable.setWidths(iw1);
        // The second header row has a blank under the name, used, free, total and max under the
        // data file and again under the log file, then five blanks under the single-value columns,
        // fourteen cells in all.
        cel = getCell(new Phrase("",tableHeaderFont),tableHeaderBGColor,Color.white,0.5F,1);
        cel.setHorizontalAlignment(cel.ALIGN_CENTER);
    	cel.setVerticalAlignment(cel.ALIGN_MIDDLE);
        columnHeadersTable.addCell(cel);
        cel=getCell(new Phrase(FormatUtil.getString("am.webclient.host.used"),tableHeaderFont),tableHeaderBGColor,Color.white,0.5F,1);
        cel.setHorizontalAlignment(cel.ALIGN_CENTER);
    	cel.setVerticalAlignment(cel.ALIGN_MIDDLE);
        columnHeadersTable.addCell(cel);
        cel=getCell(new Phrase(FormatUtil.getString("am.webclient.host.free"),tableHeaderFont),tableHeaderBGColor,tableOutlineColor,0.5F,1);
        cel.setHorizontalAlignment(cel.ALIGN_CENTER);
    	cel.setVerticalAlignment(cel.ALIGN_MIDDLE);
        columnHeadersTable.addCell(cel);
       cel=getCell(new Phrase(FormatUtil.getString("am.webclient.common.total.text"),tableHeaderFont),tableHeaderBGColor,tableOutlineColor,0.5F,1);
        cel.setHorizontalAlignment(cel.ALIGN_CENTER);
    	cel.setVerticalAlignment(cel.ALIGN_MIDDLE);
        columnHeadersTable.addCell(cel);
        cel=getCell(new Phrase(FormatUtil.getString("am.webclient.mssqldetails.maxsize"),tableHeaderFont),tableHeaderBGColor,tableOutlineColor,0.5F,1);
        cel.setHorizontalAlignment(cel.ALIGN_CENTER);
    	cel.setVerticalAlignment(cel.ALIGN_MIDDLE);
        columnHeadersTable.addCell(cel);
        cel=getCell(new Phrase(FormatUtil.getString("am.webclient.host.used"),tableHeaderFont),tableHeaderBGColor,Color.white,0.5F,1);
        cel.setHorizontalAlignment(cel.ALIGN_CENTER);
    	cel.setVerticalAlignment(cel.ALIGN_MIDDLE);
        columnHeadersTable.addCell(cel);
        cel=getCell(new Phrase(FormatUtil.getString("am.webclient.host.free"),tableHeaderFont),tableHeaderBGColor,tableOutlineColor,0.5F,1);
        cel.setHorizontalAlignment(cel.ALIGN_CENTER);
    	cel.setVerticalAlignment(cel.ALIGN_MIDDLE);
        columnHeadersTable.addCell(cel);
       cel=getCell(new Phrase(FormatUtil.getString("am.webclient.common.total.text"),tableHeaderFont),tableHeaderBGColor,tableOutlineColor,0.5F,1);
        cel.setHorizontalAlignment(cel.ALIGN_CENTER);
    	cel.setVerticalAlignment(cel.ALIGN_MIDDLE);
        columnHeadersTable.addCell(cel);
        cel=getCell(new Phrase(FormatUtil.getString("am.webclient.mssqldetails.maxsize"),tableHeaderFont),tableHeaderBGColor,tableOutlineColor,0.5F,1);
        cel.setHorizontalAlignment(cel.ALIGN_CENTER);
    	cel.setVerticalAlignment(cel.ALIGN_MIDDLE);
        columnHeadersTable.addCell(cel);
        cel = getCell(new Phrase("",tableHeaderFont),tableHeaderBGColor,Color.white,0.5F,1);
        cel.setHorizontalAlignment(cel.ALIGN_CENTER);
    	cel.setVerticalAlignment(cel.ALIGN_MIDDLE);
        columnHeadersTable.addCell(cel);

        // The same blank cell object is added four more times to complete the fourteen cells.
        columnHeadersTable.addCell(cel);
        columnHeadersTable.addCell(cel);
        columnHeadersTable.addCell(cel);
        columnHeadersTable.addCell(cel);
        pdfDoc.add(columnHeadersTable);
        
        String[] columns=(String[])map.get("columns");
        Table columnDataTable=null;
        if(dataList.size()>0)
        {
        	// columns must list fourteen property names so each row matches these widths.
        	columnDataTable = getTable(columns.length,100,0.0f,2.0f,1.0f,tableOutlineColor);
        	int[] iw2={200,50,50,50,50,50,50,50,80,100,60,70,80,100};
        	columnDataTable.setWidths(iw2);
        	for(int i=0;i<dataList.size();i++)
        	{
        		Properties prop=(Properties)dataList.get(i);
        		for(int j=0;j<columns.length;j++)
        		{
        		   cel=null;
        		   cel = getCell(new Phrase(prop.getProperty(columns[j]).toString(),new com.lowagie.text.Font(bf,7)),Color.white,tableElementOutlineColor,0.5F,1);
        		    cel.setBorder(cel.TOP);
        		    columnDataTable.addCell(cel);
        		}
        	}
     	
	    } else {	
	       columnDataTable = getTable(1,100,0.0f,2.0f,1.0f,tableOutlineColor);
	       cel=null;
	       cel = getCell(new Phrase(FormatUtil.getString("No_Data_Available"),tableSubHeaderFont),Color.white,tableElementOutlineColor,0.5F,1);
	       cel.setHorizontalAlignment(cel.ALIGN_CENTER);
    	   cel.setBorder(cel.TOP);
    	   columnDataTable.addCell(cel);
        
         
	    } 
        pdfDoc.add(columnDataTable);
		
	} catch (Exception e) {
	    AMLog.debug("[GeneratePDF getMSSQLDatabasesReport] Problem while generating report... Error : " + e.getMessage());
	    e.printStackTrace();
	}
}

/**
 * Prints mirroring history rows as given. columns is a list of label keys, and each data row is a
 * list of values printed in order. With no data only the heading appears.
 */
private void getMirrorHistoryReport(Document pdfDoc, Map map) {
	try {
		Table TopTable = getTable(1,100,0.0f,2.0f,1.0f,Color.white);
        TopTable.addCell(getCell(new Phrase(FormatUtil.getString((String)map.get("heading"))),Color.white,Color.white,0.0f,1));
        pdfDoc.add(TopTable);
        
        ArrayList dataList=(ArrayList)map.get("data");
        if(dataList!=null && dataList.size()>0)
        {
        	ArrayList columns=(ArrayList)map.get("columns");
        	Table columnHeadersTable = getTable(columns.size(),100,0.0f,2.0f,1.0f,tableOutlineColor);
        	columnHeadersTable.getDefaultCell().setVerticalAlignment(Element.ALIGN_MIDDLE);
        	for(int i=0;i<columns.size();i++)
        	{   
        	   columnHeadersTable.addCell(getCell(new Phrase(FormatUtil.getString((String)columns.get(i)),tableHeaderFont),tableHeaderBGColor,Color.white,0.0F,1));
        	}
        	pdfDoc.add(columnHeadersTable);
        	Table columnDataTable = getTable(columns.size(),100,0.0f,2.0f,1.0f,tableOutlineColor);
        	for(int i=0;i<dataList.size();i++)
        	{
        		ArrayList al=(ArrayList)dataList.get(i);
        		for(int j=0;j<al.size();j++)
    			{
    			    Cell cel = getCell(new Phrase(al.get(j).toString(),tableSubHeaderFont),Color.white,tableElementOutlineColor,0.5F,1);
    			      cel.setBorder(cel.TOP);
    			      columnDataTable.addCell(cel);
    			}
        	}
    	   pdfDoc.add(columnDataTable);
        	
        }
        
	} catch (Exception e) {
	    AMLog.debug("[GeneratePDF getMirrorHistoryReport] Problem while generating report... Error : " + e.getMessage());
	    e.printStackTrace();
	}
}


private void getBackUpReport(Document pdfDoc, Map map) {
	try {
		Table TopTable = getTable(1,98,0.0f,2.0f,1.0f,Color.white);
        TopTable.addCell(getCell(new Phrase(FormatUtil.getString((String)map.get("heading"))),Color.white,Color.white,0.0f,1));
        pdfDoc.add(TopTable);
        
        ArrayList dataList=(ArrayList)map.get("data");
        ArrayList columns=(ArrayList)map.get("columns");

        float iw[]=null;
        // Backup table at 98% width. Widths are set only for two columns (60:40) or four
        // (40:25:25:10). With no rows, the map's errMsg is shown in a single centred cell.
        if(columns.size()==2) {
        	iw=new float[]{0.60f,0.40f};
        }
        else if(columns.size()==4) {
        	iw=new float[]{0.40f,0.25f,0.25f,0.10f};
        }
        Table columnHeadersTable = getTable(columns.size(),98,0.0f,2.0f,1.0f,tableOutlineColor);
        columnHeadersTable.setWidths(iw);
        columnHeadersTable.getDefaultCell().setVerticalAlignment(Element.ALIGN_MIDDLE);

        for(int i=0;i<columns.size();i++)
        {   
           columnHeadersTable.addCell(getCell(new Phrase(FormatUtil.getString((String)columns.get(i)),tableHeaderFont),tableHeaderBGColor,Color.white,0.0f,1));
        }
        pdfDoc.add(columnHeadersTable);
        Table columnDataTable =null;
        if(dataList!=null && dataList.size()>0)
        {	
        	columnDataTable = getTable(columns.size(),98,0.0f,2.0f,1.0f,tableOutlineColor);
        	columnDataTable.setWidths(iw);
        	for(int i=0;i<dataList.size();i++)
        	{
        		ArrayList al=(ArrayList)dataList.get(i);
        		for(int j=0;j<al.size();j++)
    			{
    			    Cell cel = getCell(new Phrase(al.get(j).toString(),tableSubHeaderFont),Color.white,tableElementOutlineColor,0.5F,1);
    			      cel.setBorder(cel.TOP);
    			      columnDataTable.addCell(cel);
    			
    			
    			}
        	 }
        }
        else
        {
        	columnDataTable = getTable(1,98,0.0f,2.0f,1.0f,tableOutlineColor);
        	String errMsg = (String)map.get("errMsg");
        	Cell cel = getCell(new Phrase(errMsg,tableSubHeaderFont),Color.white,tableElementOutlineColor,0.5F,1);
        	cel.setHorizontalAlignment(cel.ALIGN_CENTER);
        	cel.setBorder(cel.TOP);
        	columnDataTable.addCell(cel);
        }
        pdfDoc.add(columnDataTable);
        
	} catch (Exception e) {
	    AMLog.debug("[GeneratePDF getBackUpReport] Problem while generating report... Error : " + e.getMessage());
	    e.printStackTrace();
	}
}
/**
 * Same layout as getBackUpReport. Two columns get 60:40, and any other count gets 50:25:25, which
 * fits three columns.
 */
private void getUnusedObjReport(Document pdfDoc, Map map) {
	try {
		Table TopTable = getTable(1,98,0.0f,2.0f,1.0f,Color.white);
        TopTable.addCell(getCell(new Phrase(FormatUtil.getString((String)map.get("heading"))),Color.white,Color.white,0.0f,1));
        pdfDoc.add(TopTable);
        
        ArrayList dataList=(ArrayList)map.get("data");
        ArrayList columns=(ArrayList)map.get("columns");
        float iw[]=null;
        if(columns.size()==2) {
        	iw=new float[]{0.60f,0.40f};
        }
        else {
        	iw=new float[]{0.50f,0.25f,0.25f};
        }
        Table columnHeadersTable = getTable(columns.size(),98,0.0f,2.0f,1.0f,tableOutlineColor);
        columnHeadersTable.setWidths(iw);
        columnHeadersTable.getDefaultCell().setVerticalAlignment(Element.ALIGN_MIDDLE);
        for(int i=0;i<columns.size();i++)
        {   
           columnHeadersTable.addCell(getCell(new Phrase(FormatUtil.getString((String)columns.get(i)),tableHeaderFont),tableHeaderBGColor,Color.white,0.0f,1));
        }
        pdfDoc.add(columnHeadersTable);
        Table columnDataTable =null;
        if(dataList!=null && dataList.size()>0)
        {	columnDataTable = getTable(columns.size(),98,0.0f,2.0f,1.0f,tableOutlineColor);
        columnDataTable.setWidths(iw);
	    	for(int i=0;i<dataList.size();i++)
	    	{
	    		ArrayList al=(ArrayList)dataList.get(i);
	    		for(int j=0;j<al.size();j++)
				{
				    Cell cel = getCell(new Phrase(al.get(j).toString(),tableSubHeaderFont),Color.white,tableElementOutlineColor,0.5F,1);
				      cel.setBorder(cel.TOP);
				      columnDataTable.addCell(cel);
				
				
				}
	    	 }
	    }
        else
        {
        	columnDataTable = getTable(1,98,0.0f,2.0f,1.0f,tableOutlineColor);
        	String errMsg = (String)map.get("errMsg");
        	Cell cel = getCell(new Phrase(errMsg,tableSubHeaderFont),Color.white,tableElementOutlineColor,0.5F,1);
        	cel.setHorizontalAlignment(cel.ALIGN_CENTER);
        	cel.setBorder(cel.TOP);
        	columnDataTable.addCell(cel);
        }
        pdfDoc.add(columnDataTable);
        
	} catch (Exception e) {
	    AMLog.debug("[GeneratePDF getUnusedObjReport] Problem while generating report... Error : " + e.getMessage());
	    e.printStackTrace();
	}
}

	/**
	 * Writes database user lists: an index table with report type, group, an optional extra label
	 * and the run date. Each monitor in oracleData and then mssqlData gets a label table and a
	 * user table on its own page, and the monitors that could not be reached are listed last with
	 * a note.
	 */
	private void getDBUsersReport(Document pdfDoc,Map map) {
		Hashtable outerDataMap = (Hashtable) map.get("dbUsersData");
		ArrayList oracleDataList = (ArrayList)outerDataMap.get("oracleData");
		ArrayList mssqlDataList = (ArrayList)outerDataMap.get("mssqlData");
		String reportGroup =(String) map.get("reportGroup");
		Map oracleColumns = (LinkedHashMap)map.get("oracleColumns");
		Map mssqlColumns = (LinkedHashMap)map.get("mssqlColumns");
		// Defaults to an empty map, so the isEmpty checks below work when no monitors were missed.
		Map missedMonitors = new HashMap();
		if(outerDataMap.containsKey("missedMonitorDetails")){
			missedMonitors = (HashMap)outerDataMap.get("missedMonitorDetails");
		}

		SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MM-yyyy HH:mm");
		try{
			Table spaceTable = getTable(1, 100, 0.0f, 5.0f, 0.0f,Color.white);
			spaceTable.addCell(getCell(new Phrase("", titleFont),Color.white, Color.white, 0.0f, 1));

			// Two-column table at 70% width, left-aligned, with a label cell and a value cell per
			// row.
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

			pdfDoc.add(spaceTable);
			pdfDoc.add(spaceTable);

			// When neither list has entries, the section shows a no-data row, then the missed
			// monitors and a note if there are any, and returns.
			if((oracleDataList == null || oracleDataList.size() <1) && (mssqlDataList == null || mssqlDataList.size() <1)){
				Table columnDataTable = getTable(4, 95, 2.0f, 2.0f, 1.0f,tableOutlineColor);
				String errMsg = FormatUtil.getString("am.webclient.oracleas.nodataavailable.text");
				Cell noDatacel = getCell (new Phrase(errMsg,noDataFont), Color.white, tableElementOutlineColor,0.5f, 4);
				noDatacel.setHorizontalAlignment(Cell.ALIGN_CENTER);
				noDatacel.setBorder(Cell.TOP);
				columnDataTable.addCell(noDatacel);
				pdfDoc.add(columnDataTable);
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



			// The null check is part of the loop condition, so a null list simply skips the loop.
			for(int i=0;oracleDataList != null && i<oracleDataList.size();i++){
				Hashtable monitorData = (Hashtable)oracleDataList.get(i);
				String displayName = (String)monitorData.get("displayname");
				ArrayList usersDataList = (ArrayList)monitorData.get("usersData");
				// A monitor without users gets a no-data row instead of its label and table, and
				// no page break.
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
				// Each monitor's user table is followed by a page break.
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
	 * Prints the describeInstance lines, one per line, inside a single cell under a "Describe
	 * Instance" header.
	 */
	private void getOSDescribeReport(Document pdfDoc,Map map){
		Vector<String> describeInstance = (Vector) map.get("describeInstance");
		try{
			Table columnHeadersTable = getTable(1, 98, 0.0f, 2.0f, 1.0f,tableOutlineColor);
			columnHeadersTable.getDefaultCell().setVerticalAlignment(Table.ALIGN_MIDDLE);
			columnHeadersTable.addCell(getCell(new Phrase("Describe Instance"), tableHeaderBGColor, Color.white, 0.0f, 1));

			pdfDoc.add(columnHeadersTable);
			Table columnDataTable = getTable(1, 98, 0.0f, 2.0f, 1.0f,tableOutlineColor);

			Iterator<String> itr = describeInstance.iterator();
			StringBuilder str = new StringBuilder();
			while(itr.hasNext()){
				str.append(itr.next()).append("\n");
			}
			columnDataTable.addCell(getCell(new Phrase(str.toString(), tableSubHeaderFont),Color.white, tableElementOutlineColor, 0.5f, 1));
			pdfDoc.add(columnDataTable);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Three-column table with the server display name in one column and a monitor name spanning
	 * two. The first monitor shares the server's row, and later monitors get a blank first cell,
	 * so each server reads as a block.
	 */
	private void addMissedMonitorsTable(Document pdfDoc,Map missedMonitors){
		try{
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
			Iterator it = missedMonitors.keySet().iterator();
			Table dataTable = getTable(3, 100, 0.0f, 2, 0.5f, tableHeaderBGColor);
			while(it.hasNext()){
				String serverName = (String)it.next();
				Map indiMonitorDetails = (HashMap)missedMonitors.get(serverName);
				List monitorsList = (ArrayList)indiMonitorDetails.get("monitors");
				String masDisplayName = (String)indiMonitorDetails.get("displayname");
				// Servers with no monitors add no rows.
				if(monitorsList.size() > 0){
					Cell masDisplayNameCell = getCell(new Phrase(masDisplayName, tableSubHeaderFont),subgroupcolor, tableHeaderBGColor, 0.5f, 1);
					masDisplayNameCell.setVerticalAlignment(Cell.ALIGN_CENTER);
					dataTable.addCell(masDisplayNameCell);
					Cell monitorDisplayNameCell = getCell(new Phrase((String)monitorsList.get(0), tableSubHeaderFont),Color.white, tableHeaderBGColor, 0.5f, 2);
					monitorDisplayNameCell.setVerticalAlignment(Cell.ALIGN_CENTER);
					dataTable.addCell(monitorDisplayNameCell);
				}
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

	/**
	 * columns maps a data key to its header text. Header order and row order both follow the map's
	 * key order, and the callers pass LinkedHashMaps. Each row is a Hashtable read by those keys.
	 */
	private Table getTableForKeys(Map columns,ArrayList dataList) throws Exception{
		Table dataTable = getTable(columns.size(), 100, 0.1f, 2, 0, tableHeaderBGColor);
		Iterator it = columns.keySet().iterator();
		while(it.hasNext()){
			String temp = (String)columns.get(it.next());
			Cell monitornameLabelCell = getCell(new Phrase(temp, tableHeaderFont), tableHeaderBGColor, Color.white, 0.5f, 1);
			monitornameLabelCell.setHorizontalAlignment(Cell.ALIGN_CENTER);
			monitornameLabelCell.setVerticalAlignment(Cell.ALIGN_MIDDLE);
			dataTable.addCell(monitornameLabelCell);
		}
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
	 * Two-by-two table: name and monitor type labels, then the display name and the type, both
	 * passed through FormatUtil.getString.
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
	 * Writes job history: an index table with report type, monitor and an optional period, then a
	 * title row and a step table for each job with history, and finally a list of jobs without
	 * history. data holds monitorDisplayName, reportTitle, isFailed and jobData, a TreeMap from
	 * Long job id to a map with displayname and data.
	 */
	private void getjobsHistortyReport(Document pdfDoc,Map map) {
		Map data = (HashMap)map.get("data");
		String monitorName = (data.containsKey("monitorDisplayName")) ? (String)data.get("monitorDisplayName") : "-";
		String reportTitle = (data.containsKey("reportTitle")) ? (String)data.get("reportTitle") : "reportTitle";
		// isFailed chooses the wording used above the list of jobs without history.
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
			// Five columns: a label in one and the value spanning four.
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
			Map jobData = (TreeMap)data.get("jobData");
			Map columnsToBeIncluded =(LinkedHashMap)data.get("columnsToBeIncluded");
			List intColumns = (ArrayList)data.get("intColumns");
			if(jobData != null && !jobData.isEmpty()) {
				// TreeMap iteration orders the jobs by ascending id.
				Iterator it = jobData.keySet().iterator();
				while(it.hasNext()) {
					// Each job has its own try, so one bad job is printed and the others continue.
					try {
						long jobID = (Long)it.next();
						HashMap innerJobDetails = (HashMap)jobData.get(jobID);
						String jobName = (innerJobDetails.get("displayname") != null ) ? (String)innerJobDetails.get("displayname") : " ";
						ArrayList jobList = (ArrayList)innerJobDetails.get("data");
						if(jobList!= null && !jobList.isEmpty()) {
							// Seven columns split as 2 for the label and 5 for the job name.
							Table jobTitleTable = getTable(7, 100, 0.0f, 4.0f, 0.8f,tableHeaderBGColor);
							jobTitleTable.setAlignment(Table.ALIGN_LEFT);
							Cell jobTitleLabelCell1 = getCell(new Phrase(FormatUtil.getString("am.webclient.mssql.jobdetails.jobname"), tableHeaderFont),tableHeaderBGColor, Color.white, 0.4f, 2);
							jobTitleLabelCell1.setVerticalAlignment(Cell.ALIGN_CENTER);
							jobTitleTable.addCell(jobTitleLabelCell1);
							Cell jobNameCell1 = getCell(new Phrase(jobName, tableSubHeaderFont),Color.white, tableHeaderBGColor, 0.4f, 5);
							jobTitleTable.addCell(jobNameCell1);
							pdfDoc.add(jobTitleTable);

							// The step table has its own try, so a failure there still adds the
							// two spacers after it.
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
	
	/**
	 * A thirty-six-column grid that uses spans to set relative widths: step 2, run time 3, step
	 * name 4, status 4, duration 4, retries 4 and message 15, which sum to 36. Every row repeats
	 * the same spans so its cells line up under the headers.
	 */
	private Table getJobHistoryDataTable(List jobsList) throws Exception
	{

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

		for (int i=0; i < jobsList.size(); i++) {
			HashMap jobsMap = (HashMap)jobsList.get(i);
			// STEPID and RETRIESATTEMPTED must be Integers. A missing value prints "-", and a
			// missing message prints nothing.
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
			String message=(jobsMap.get("MESSAGE")!=null)?(String)jobsMap.get("MESSAGE"):"";
			Cell cel6=getCell(new Phrase(message,tableElementFontBlack), Color.white, tableHeaderBGColor, 0.5f,15);
			jobsHeaderTable.addCell(cel6);
			}
		return 	jobsHeaderTable;
		}
	/**
	 * Writes server utilization for each monitor. It starts with an index table of report type,
	 * target, optional group names, period and optional business hours. Each monitor then gets a
	 * six-column block with name, IP address and type, a graph, and min, max, average and
	 * percentile per attribute, on its own page.
	 */
	private void getServerutilizationReport(Document pdfDoc, Map map){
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
			pdfDoc.add(spaceTable);
			pdfDoc.add(spaceTable);
			
			// With no monitors at all, a single no-data cell is added and the method returns.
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
			for(Iterator it = data.keySet().iterator();it.hasNext();){
				// data is keyed by resource id as a Long. Each entry holds configData and
				// minMaxAvgData maps and an image path.
				long resid = (Long) it.next();
				Map innerDataMap = (HashMap) data.get(resid);
				Map configDataMap = (HashMap) innerDataMap.get("configData");
				Map minMaxAvgData = (HashMap) innerDataMap.get("minMaxAvgData"); 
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
				
				// With no statistics, the graph and attribute rows are replaced by a no-data
				// message.
				if(!minMaxAvgData.isEmpty()){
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
					
					// Attribute rows follow attributeDetails, which maps an attribute key to its
					// display name. The statistics come from minMaxAvgData under the same key.
					for(Iterator attributesIt = attributeDetails.keySet().iterator();attributesIt.hasNext();){
						String attKey = (String) attributesIt.next();
						String displayName = (String) attributeDetails.get(attKey);
						Map minMaxMap = (HashMap) minMaxAvgData.get(attKey);
						String min = "-";
						String max = "-";
						String avg = "-";
						String _95thpercentile = "-";
						// Each statistic has its own try, so a missing or differently typed value
						// leaves "-". avg and the percentile share one try, so a failed avg also
						// leaves the percentile as "-".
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
				// Each monitor block ends with a page break.
				pdfDoc.newPage();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	
	}
	
	/**
	 * Parses the inventory data from a JSON string with Gson into InventoryReportDataDTO. It
	 * writes one header row from the selected columns and one row per monitor, each followed by
	 * any secondary key/value pairs for that monitor.
	 */
	private void getInventoryReport(Document pdfDoc, Map map){
		try{
			String data = (String) map.get("data");
			InventoryReportDataDTO inventoryReportDataDTO = new Gson().fromJson(data, InventoryReportDataDTO.class);
			HashMap<Long,List<InventoryKeyValueDTO>> secondaryDataMap = inventoryReportDataDTO.getSecondaryData();
			List<InventoryReportMonitorsDTO> inventoryData = inventoryReportDataDTO.getData();
			List<String> columns =  inventoryReportDataDTO.getColumns();
			// ConfigurationDataFetcher turns the column names into the selected columns, which set
			// both the column count and how each cell's value is read.
			List<InventoryReportColumnEnum> columnNeeded = ConfigurationDataFetcher.getSelectedColumns(columns);
			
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
					if (secondaryDataMap.containsKey(resourceID)) {
						List<InventoryKeyValueDTO> secondaryList = secondaryDataMap.get(resourceID);
						for (InventoryKeyValueDTO secondaryData : secondaryList) {
							Cell secondarylabelCell = getCell(new Phrase(secondaryData.getKey(), subTableFont), subHeaderColor, tableElementOutlineColor, 0.4f,1);
							inventoryTable.addCell(secondarylabelCell);
							// A secondary pair uses one cell for the key and one spanning the
							// remaining columns for the value, so each pair fills a row. With five
							// columns the value spans four.
							Cell datavalueCell1 = getCell(new Phrase(secondaryData.getValue(),subTableFont), Color.white, tableHeaderBGColor, 0.4f,columnNeeded.size()-1);
							inventoryTable.addCell(datavalueCell1);
						}
				}
				
			}
			}
			else{
				String errMsg = FormatUtil.getString("am.webclient.nodata.text");
				// The no-data cell spans every column.
				Cell noDatacel = getCell(new Phrase(errMsg,noDataFont), Color.white,tableElementOutlineColor, 0.4f,columnNeeded.size());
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
