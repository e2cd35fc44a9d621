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

public class GeneratePDF {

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
    public Font tableHeaderElementFont = null;
    public Font tableHeaderFont11 = null;
    public Font subTableFont = null;

    public void generatePDFReport(int reporttype, Map map, HttpServletResponse httpServletResponse) {
        // Letter page with margins in points: left 5, right 5, top 40, bottom 20.
        com.lowagie.text.Document pdfDoc = new com.lowagie.text.Document(PageSize.LETTER, 5, 5, 40, 20);
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            initializeFonts();

            PdfWriter.getInstance(pdfDoc, baos);

            // The footer is registered before open() so that iText applies it from the first page.
            // Once the document is open, a footer set later starts only on the next page.
            addFooter(pdfDoc);

            pdfDoc.open();

            addHeader(pdfDoc);

            // Each type writes into the same open document. A type not listed here still produces
            // a PDF, holding whatever addHeader and addFooter put in.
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

            // close() writes the rest of the PDF into baos, so size() and toByteArray() are only
            // complete after this call.
            pdfDoc.close();

            // The whole PDF is buffered in memory so that Content-Length can be set to the exact
            // byte count before the body is written.
            httpServletResponse.setContentType("application/pdf");
            httpServletResponse.setContentLength(baos.size());

            httpServletResponse.getOutputStream().write(baos.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the same document as generatePDFReport but returns the bytes instead of writing a
     * response. Only report type 35 adds a body here.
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
        
        // ByteArrayOutputStream.close() has no effect, so the buffer can still be read after the
        // finally block.
        return baos.toByteArray();
    }

    /**
     * entireMap must hold "heading" and "availMap". Each availMap value is a map with
     * "overAllAvailability" (Properties) and optional "data", "processData", "serviceData" and
     * "dataBaseData" lists of Properties rows. Groups print in the iteration order of availMap.
     */
    private void getHAAvailabilityReportForAllMGs(com.lowagie.text.Document pdfDoc, Map entireMap) {
        DBUtil db = new DBUtil();
        String MGVAL = "";
        try {
            MGVAL = db.getGlobalConfigValueForMGAvailability();
            Map<String, HashMap<String, Object>> availMap =
                    (Map<String, HashMap<String, Object>>) entireMap.get("availMap");
            // colNames is used only for its length. It must stay equal to displayColumnsMonitor
            // and iw (5 entries), or the header and data tables fall out of line.
            String colNames[] = {"MONITOR", "TOTALDOWNTIME", "MTTR", "MTBF", "UPTIMEPERCENTAGE"};
            String displayColumnsMonitor[] = {
                FormatUtil.getString("webclient.fault.details.properties.source"),
                FormatUtil.getString("am.webclient.historydata.totaldown.text"),
                FormatUtil.getString("am.webclient.historydata.capmttr.text"),
                FormatUtil.getString("am.webclient.historydata.capmtbf.text"),
                FormatUtil.getString("am.webclient.historydata.uptime.text")

            };

            // Relative column widths: 0.38 + 3 × 0.18 + 0.08 = 1.0.
            float iw[] = {0.38f, 0.18f, 0.18f, 0.18f, 0.08f};

            // Three equal shares for uptime, downtime, and unmanaged/scheduled, which iText treats
            // as relative weights.
            float outerheaders[] = {0.33f, 0.33f, 0.33f};
                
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
                Table columnHeadersTable1 = getTable(1, 98, 0, 1, 1,this.tableOutlineColor);
                columnHeadersTable1.setWidths(new float[]{1f});
                
                // The group name fills the single placeholder of the localized heading.
                columnHeadersTable1.addCell(getCell( new Phrase(FormatUtil.getString("am.reporttab.availablityreport.heading.text", new String[] {mgName}), this.tableHeaderFont), tableHeaderBGColor, Color.white, 0f, 1));
                pdfDoc.add(columnHeadersTable1);
                //for unmanage,scheduled
                StringBuilder unManageandScheduledTime = new StringBuilder();
                try{
                     if("true".equalsIgnoreCase(MGVAL)){
                        // Each percentage appears only when its Constants flag is exactly the
                        // string "false". A null flag adds nothing.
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
                // The uptime/downtime summary and the monitor table appear only when the group has
                // monitor rows. The second-level lists below are checked on their own.
                if(dataList !=null && dataList.size()>0) {
                    Table columnHeadersTable2 = getTable(3, 98, 0, 2, 1,this.tableOutlineColor);
                    columnHeadersTable2.setWidths(outerheaders);
                    
                    columnHeadersTable2.addCell(getCell( new Phrase(FormatUtil.getString("am.webclient.historydata.uptime.text") + " : " + overallAvail + "%", this.tableHeaderFont), tableHeaderBGColor, Color.white, 0f, 1));
                    columnHeadersTable2.addCell(getCell( new Phrase(FormatUtil.getString("am.reporttab.availablityreport.downtime.text") + " : " + overallUnAvail + "%", this.tableHeaderFont),tableHeaderBGColor, Color.white, 0f, 1));
                    columnHeadersTable2.addCell(getCell( new Phrase(unManageandScheduledTime.toString(), this.tableHeaderFont), tableHeaderBGColor, Color.white, 0f, 1));
                    pdfDoc.add(columnHeadersTable2);

                    Table columnHeadersTable3 = getTable(colNames.length, 98, 0, 2, 1,this.tableOutlineColor);
                    columnHeadersTable3.setWidths(iw);
                    columnHeadersTable3.setDefaultVerticalAlignment(Element.ALIGN_MIDDLE);

                    for (int i = 0; i < displayColumnsMonitor.length; i++) {
                        columnHeadersTable3.addCell(getCell(new Phrase(displayColumnsMonitor[i], this.tableHeaderFont), tableHeaderBGColor, Color.white, 0f, 1));
                    }

                    pdfDoc.add(columnHeadersTable3);

                    columnDataTable = getTable(colNames.length, 98, 0, 2, 1,this.tableOutlineColor);
                    columnDataTable.setWidths(iw);
                    for (int i = 0; i < dataList.size(); i++) {
                        Properties row = (Properties) dataList.get(i);
                        // Only the top border is drawn, so each row is set off by a single rule.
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
               
                // The helper is called before the OR so that it always runs. Written the other way
                // round, a true isDataAvail would short-circuit and skip the process, service and
                // database tables. The result is true if any list so far had rows.
                isDataAvail=addSeconlevelDataInAVailPerc(pdfDoc, (List)map.get("processData"), FormatUtil.getString("am.webclient.hostresourceconfig.processname")) || isDataAvail;
                isDataAvail=addSeconlevelDataInAVailPerc(pdfDoc, (List)map.get("serviceData"), FormatUtil.getString("am.webclient.exchange.table.attr.servicename")) || isDataAvail;
                isDataAvail=addSeconlevelDataInAVailPerc(pdfDoc, (List)map.get("dataBaseData"), FormatUtil.getString("am.webclient.common.databasename")) || isDataAvail;
                
              //if data not available configure message as No data available 
                if(!isDataAvail){
                    columnDataTable = getTable(1, 98, 0, 2, 1, this.tableOutlineColor);
                    String errMsg = FormatUtil.getString("No data available");
                    Cell cel = getCell(new Phrase(errMsg, this.tableSubHeaderFont), Color.white, this.tableElementOutlineColor, .5f, 1);
                    cel.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cel.setBorder(Cell.TOP);
                    columnDataTable.addCell(cel);
                    pdfDoc.add(columnDataTable);
                }
                // A one-line spacer with a top rule closes each group before the next one starts.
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
     * Prints one six-column table of second-level rows, with the first column titled moName.
     * Returns false only when data is null or empty, and then adds nothing to the document.
     */
    private boolean addSeconlevelDataInAVailPerc(com.lowagie.text.Document pdfDoc, List data, String moName) {
        try{
            Table columnHeadersTable3 = getTable(6, 98, 0, 2, 1, this.tableOutlineColor);
            // 0.26 + 0.2 + 3 × 0.16 + 0.06 = 1.0. The array must have six entries to match
            // displayColumns.
            float iw[] = {0.26f, 0.2f, 0.16f, 0.16f, 0.16f, 0.06f};
            columnHeadersTable3.setWidths(iw);
            columnHeadersTable3.setDefaultVerticalAlignment(Element.ALIGN_MIDDLE);
            String displayColumns[] = {
            moName,
            FormatUtil.getString("webclient.fault.details.properties.source"),            
                FormatUtil.getString("am.webclient.historydata.totaldown.text"),
                FormatUtil.getString("am.webclient.historydata.capmttr.text"),
                FormatUtil.getString("am.webclient.historydata.capmtbf.text"),
                FormatUtil.getString("am.webclient.historydata.uptime.text")

            };
            
            // The header row is built every time but added to the document only after the
            // emptiness check.
            for (int i = 0; i < displayColumns.length; i++) {
                columnHeadersTable3.addCell(getCell( new Phrase(displayColumns[i], this.tableHeaderFont), tableHeaderBGColor, Color.white, 0f, 1));
            }
            // A null and an empty list are treated alike: no header, no rows.
            if(data !=null && !data.isEmpty()) {
                pdfDoc.add(columnHeadersTable3);
                Table columnDataTable = getTable(displayColumns.length, 98, 0, 2, 1,this.tableOutlineColor);
                columnDataTable.setWidths(iw);
                for (int i = 0; i < data.size(); i++) {
                    Properties row = (Properties) data.get(i);
                    Cell cel = getCell(new Phrase(row.getProperty("Name"), this.tableSubHeaderFont), Color.white, this.tableElementOutlineColor, .5f, 1);
                    cel.setBorder(Cell.TOP);
                    columnDataTable.addCell(cel);
                    // Second-level rows carry the owning "monitorName" next to their own "Name".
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
}
