/*
 * Builds monitoring reports as PDF documents in memory with the iText library and streams the
 * bytes to an HTTP response. generatePDFReport drives the work: it fills the shared font and
 * colour fields, installs the page footer, opens the document and draws the logo header. It then
 * hands the document and the caller's map to one private builder, chosen by a numeric report type.
 * Each builder reads its own keys from the map, lays out rows with the getTable, getCell and
 * getImage helpers, and adds finished tables to the document. Each builder catches its own
 * exceptions, so a failed builder still yields a PDF holding whatever was added before the
 * failure. Severity strings are mapped to icon paths that are resolved against the webnms.rootdir
 * system property.
 */
package com.adventnet.appmanager.server.reporting;

import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.OEMUtil;
import com.lowagie.text.Cell;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.HeaderFooter;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.Table;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletResponse;

/**
 *
 * Generates a PDF file using iText Library for general reports
 *  new GeneratePDF().generatePDFReport(1,data,response);
 *
 *Also it has a method
 *getTable(column ,width, spacing, padding, borderwidth, bordercolor)
 *adds an empty row to a table
 * addSpace(parentTable, width, alignment, thickness, borderWidth, borderColor)
 *Uses getImage Method to fetch a Image(scaling it according to the required size) from directory
 *getImage(imagepath, height, width)
 *getSeverityImageForAvailability(severity) - returns a path of available image
 *getSeverityImageForHealth(severity) - returns a path of available image
 *
 *eg:getCell(new Phrase("Monitor Groups",tableHeaderFont),tableHeaderBGColor,tableOutlineColor,0.5f,1) creates a cell
 *with the given content, background color, border color, border width and colspan
 *
 */


public class GeneratePDF {

    /**
     * Fonts shared by every builder; all stay null until initializeFonts runs, so the call order
     * in generatePDFReport must keep initializeFonts ahead of any drawing. All four use the
     * locale-chosen base font at size 9.
     */
    public Font titleFont = null;
    public Font subTitleFont = null;
    public Font tableHeaderFont = null;
    public Font tableSubHeaderFont = null;
    /**
     * Colours for table borders and cell backgrounds, also null until initializeFonts assigns
     * them; tableOutlineColor and tableHeaderBGColor receive identical RGB values.
     */
    public Color tableOutlineColor = null;
    public Color tableSubHeaderBgColor = null;
    public Color tableElementOutlineColor = null;
    public Color titletableElementOutlineColor = null;
    public Color tableHeaderBGColor = null;
    /**
     * Row backgrounds that HASnapshotReport picks by row type when the host column is off.
     */
    public Color monitorgroupcolor = null;
    public Color subgroupcolor =  null;
    public Color totalmonitorgroupcolor =  null;

    /**
     *
     * @param reporttype is a constant specified to identify the type of reports
     * @param map the passing map contains all the details to generate reports
     * @param response
     */
    public void generatePDFReport (int reporttype,Map map,HttpServletResponse response){

        // US Letter page; the margins in points are 5 left, 5 right, 40 top and 20 bottom.
        Document pdfDoc = new Document(PageSize.LETTER, 5, 5, 40, 20);
        try{
            // The whole PDF is buffered in memory, so its exact byte length is known before
            // anything is written to the response.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Fonts must exist before addFooter and addHeader run, because both use
            // tableSubHeaderFont.
            initializeFonts();
            //Writes to memory stream
            PdfWriter.getInstance(pdfDoc, baos);
            // iText applies a footer set before open() from the first page on, so this call has to
            // stay ahead of pdfDoc.open().
            addFooter(pdfDoc);

            // Content can only be added to an open document, so the header and every builder run
            // after this call.
            pdfDoc.open();
            addHeader(pdfDoc);

            // Report types 1 to 10 select the builder, for example 4 gives availabilityTrendReport
            // and 10 gives availabilityTrendDowntimeReport; any other value produces a PDF holding
            // only the header and footer.
            if(reporttype==1){
                HASnapshotReport(pdfDoc,map);
            }else if(reporttype==2){
                EventListReport(pdfDoc,map);
            }else if(reporttype==3){
                OutageReport(pdfDoc,map);
            }else if(reporttype==4){
                availabilityTrendReport(pdfDoc,map);
            }else if(reporttype==5){
                availabilitySnapshotReport(pdfDoc,map);
            }else if(reporttype==6){
                SummaryReport(pdfDoc,map);
            }else if(reporttype==7){
                glanceReport(pdfDoc,map);
            }else if(reporttype==8){
                ConfigHistoryReport(pdfDoc,map);
            }else if(reporttype==9){
                ConfigGlobalViewReport(pdfDoc,map);
            }else if(reporttype==10){
                availabilityTrendDowntimeReport(pdfDoc,map);
            }
            // close() writes the remaining pages and the trailer into baos, so the size and bytes
            // read below are complete only after this call.
            pdfDoc.close();
            // Content type and exact length are set before the body bytes are written, since
            // headers cannot change once output starts.
            response.setContentType("application/pdf");
            response.setContentLength(baos.size());
            response.getOutputStream().write(baos.toByteArray());
        }catch(Exception e){
            // Errors from setup, close or writing land here. Builder errors are caught inside each
            // builder and never reach this handler.
            e.printStackTrace();
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
    }

    private void SummaryReport(Document pdfDoc, Map map) {
        // Lays out one full-width column in which each attribute gets a header row followed by its
        // graph image, one pair per entry of attrnames. images must hold at least as many entries
        // as attrnames and is matched to it by index.
        try {
            ArrayList attNames = (ArrayList) map.get("attrnames");
            ArrayList images = (ArrayList) map.get("images");
            String heading = (String) map.get("heading");
            String Root_Dir = System.getProperty("webnms.rootdir");
            // Title table pattern shared by the builders: one cell with white background and white
            // border, so only the heading text is visible.
            Table TopTable = getTable(1, 100, 0.f, 0.0f, 1, Color.white);
            TopTable.addCell(getCell(new Phrase(FormatUtil.getString(heading),
                    titleFont), Color.white, Color.white, 0f, 1));
            pdfDoc.add(TopTable);
            Table availPropTable = getTable(1, 100, 0.f, 2.0f, 1, tableOutlineColor);
            // With a single entry, setWidths only fixes the relative width of the one column; the
            // printed width is still the 100 percent passed to getTable.
            int iw[] = {500};   // Apply Header size
            availPropTable.setWidths(iw);

            availPropTable.setDefaultVerticalAlignment(Element.ALIGN_MIDDLE);
            for (int k = 0; k < attNames.size(); k++) {
                String graphs = (String) images.get(k);
                // Graph paths must contain "working" at least twice; split with limit 3 keeps
                // everything after the second occurrence as element 2. Example:
                // "C:\x\working\y\working\graphs\a.png" gives "\graphs\a.png", substring(1) drops
                // the leading separator, the replacement call turns backslashes into slashes, and
                // the file opened is Root_Dir + "/graphs/a.png". With fewer occurrences, index 2
                // throws and this table is never added.
                String[] grapharray = graphs.split("working", 3);
                String graphpath = grapharray[2];
                graphpath = graphpath.substring(1, graphpath.length());
                graphpath = FormatUtil.replaceStringBySpecifiedString(graphpath, "\\", "/", 0);
                // Root_Dir gets the same replacement; repeating it on each pass changes nothing
                // after the first.
                Root_Dir = FormatUtil.replaceStringBySpecifiedString(Root_Dir, "\\", "/", 0);
                // The first row is always labelled availability (%) whatever attrnames holds at
                // index 0, and its image is 120 points high against 110 for the rest. Every image
                // is stretched to 300 wide regardless of its own aspect ratio.
                if (k == 0) {
                    availPropTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.common.availability.text") + "(%)", tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1));
                    Image image = com.lowagie.text.Image.getInstance(Root_Dir + "/" + graphpath);                    
                    image.scaleAbsoluteHeight(120);
                    image.scaleAbsoluteWidth(300);
                    image.setAlignment(Element.ALIGN_CENTER);
                    availPropTable.addCell(getCell(image, Color.white, tableElementOutlineColor, 0.5f, 1));
                } else {
                    availPropTable.addCell(getCell(new Phrase(FormatUtil.getString((String) attNames.get(k)), tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1));
                    Image image = com.lowagie.text.Image.getInstance(Root_Dir + "/" + graphpath);                    
                    image.scaleAbsoluteHeight(110);
                    image.scaleAbsoluteWidth(300);
                    image.setAlignment(Element.ALIGN_CENTER);
                    availPropTable.addCell(getCell(image, Color.white, tableElementOutlineColor, 0.5f, 1));
                }
            }
            pdfDoc.add(availPropTable);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    private void availabilityTrendDowntimeReport(Document pdfDoc, Map map) {

        try {
            ArrayList images = (ArrayList) map.get("images");
            ArrayList values = (ArrayList) map.get("data");
            int alldatasize = values.size();
            String Root_Dir = System.getProperty("webnms.rootdir");
            Table TopTable = getTable(1, 100, 0.f, 0.0f, 1, Color.white);
            String heading = (String) map.get("heading");
            String TimePeriod = (String) map.get("time");
            // Labels are indexed by Calendar.MONTH, which is zero-based, so index 0 holds the
            // first month's label.
            String strMonths[] = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sept", "Oct", "Nov", "Dec"};
            TopTable.addCell(getCell(new Phrase(FormatUtil.getString(heading),
                    titleFont), Color.white, Color.white, 0f, 1));
            pdfDoc.add(TopTable);
            Table availPropTable = getTable(1, 100, 0.f, 2.0f, 1, tableOutlineColor);
            int iw[] = {495};   // Apply Header size
            availPropTable.setWidths(iw);
            availPropTable.setDefaultVerticalAlignment(Element.ALIGN_MIDDLE);
            // setCellsFitPage asks iText to move a cell that does not fit to the next page instead
            // of splitting it.
            availPropTable.setCellsFitPage(true);
            // Caption row above the graphs; both of its colours are white, so it shows no visible
            // border.
            Cell headCell = getCell(new Phrase(FormatUtil.getString("am.webclient.common.availability.text") + "(%)", tableSubHeaderFont), Color.white, Color.white, 0.5f, 1);
            headCell.setHorizontalAlignment(Element.ALIGN_CENTER);
            availPropTable.addCell(headCell);

            // Each image string follows the same rule as in SummaryReport and needs "working" at
            // least twice.
            for (int k = 0; k < images.size(); k++) {
                String graphs = (String) images.get(k);
                String[] grapharray = graphs.split("working", 3);
                String graphpath = grapharray[2];
                graphpath = graphpath.substring(1, graphpath.length());
                graphpath = FormatUtil.replaceStringBySpecifiedString(graphpath, "\\", "/", 0);
                Root_Dir = FormatUtil.replaceStringBySpecifiedString(Root_Dir, "\\", "/", 0);
                Image image = com.lowagie.text.Image.getInstance(Root_Dir + "/" + graphpath);
                image.scaleAbsoluteHeight(220);
                image.scaleAbsoluteWidth(550);
                image.setAlignment(Element.ALIGN_CENTER);
                availPropTable.addCell(getCell(image, Color.white, tableElementOutlineColor, 0.5f, 1));
            }

            // Border width 0 drops the outer border of the nested table; its cells still draw
            // their own outlines.
            Table secLvlAttTable = getTable(4, 100, 0.f, 0.0f, 0, tableOutlineColor);
            int tw[] = {100, 100, 100, 100};
            secLvlAttTable.setWidths(tw);
            secLvlAttTable.setAlignment(Element.ALIGN_CENTER);
            Cell headCell1 = getCell(new Phrase(FormatUtil.getString("am.reporting.timeperiods.name"), tableHeaderFont), tableHeaderBGColor, Color.white, 0.5f, 1);
            headCell1.setHorizontalAlignment(Element.ALIGN_CENTER);
            secLvlAttTable.addCell(headCell1);
            Cell headCell2 = getCell(new Phrase(FormatUtil.getString("am.webclient.reports.excel.trendreport.availability.text"), tableHeaderFont), tableHeaderBGColor, Color.white, 0.5f, 1);
            headCell2.setHorizontalAlignment(Element.ALIGN_CENTER);
            secLvlAttTable.addCell(headCell2);
            Cell headCell3 = getCell(new Phrase(FormatUtil.getString("am.webclient.reports.excel.trendreport.downtimecount.text"), tableHeaderFont), tableHeaderBGColor, Color.white, 0.5f, 1);
            headCell3.setHorizontalAlignment(Element.ALIGN_CENTER);
            secLvlAttTable.addCell(headCell3);
            Cell headCell4 = getCell(new Phrase(FormatUtil.getString("am.webclient.historydata.totaldown.text"), tableHeaderFont), tableHeaderBGColor, Color.white, 0.5f, 1);
            headCell4.setHorizontalAlignment(Element.ALIGN_CENTER);
            secLvlAttTable.addCell(headCell4);

            secLvlAttTable.setDefaultVerticalAlignment(Element.ALIGN_MIDDLE);
            String uptime = "";
            // Each data entry is a list whose index 3 is the type and index 4 a map keyed "1" to
            // "12"; entries of any other type add no rows.
            for (int g = 0; g < alldatasize; g++) {
                ArrayList a1 = (ArrayList) values.get(g);
                String type = a1.get(3).toString();
                HashMap data = (HashMap) a1.get(4);
                if ("HAI".equals(type)) {
                    SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MM-yyyy");
                    Calendar cal = Calendar.getInstance();
                    Date d = new Date();
                    String month = null;
                    int z = 11;
                    uptime = "NA";
                    // The calendar starts eleven months back and advances one month per pass, so
                    // month labels run from eleven months ago up to the current month. It advances
                    // in day and week mode too, but it is only read for month labels.
                    cal.add(Calendar.MONTH, -11);
                    for (int j = 12; j > 0; j--) {
                        // Key "12" is the oldest period and "1" the newest. In day mode j=12 gives
                        // now minus 11 days and j=1 gives now; the largest day offset is 11 *
                        // 86400000 = 950400000 ms, still within int range. The week step uses a
                        // long literal, so that product is computed in long.
                        if (TimePeriod.equalsIgnoreCase("day")) {
                            d = new Date(System.currentTimeMillis() - ((j - 1) * 86400000));
                        } else if (TimePeriod.equalsIgnoreCase("week")) {
                            d = new Date(System.currentTimeMillis() - ((j - 1) * 604800000l));
                        } else {
                            month = strMonths[cal.get(Calendar.MONTH)] + "-" + cal.get(Calendar.YEAR);
                        }

                        int key = j;//initial key is 12 then we decrease
                        String keyName = key + "";
                        // Every key "1" to "12" must exist with uptime, downcount and
                        // totaldowntime entries, and downcount must parse as an int; otherwise the
                        // exception ends this report before availPropTable is added.
                        HashMap b1 = (HashMap) data.get(keyName);
                        uptime = b1.get("uptime").toString();
                        int downcount = Integer.parseInt(b1.get("downcount").toString());
                        String totaldowntime = b1.get("totaldowntime").toString();
                        Cell headCell5 = null;
                        // A period value of month uses the month-year label built above; every
                        // other value uses the dd-MM-yyyy form of d.
                        if (!TimePeriod.equalsIgnoreCase("month")) {
                            headCell5 = getCell(new Phrase(sdf1.format(d), tableSubHeaderFont), Color.white, tableOutlineColor, 0.5f, 1);
                        } else {
                            headCell5 = getCell(new Phrase(month, tableSubHeaderFont), Color.white, tableOutlineColor, 0.5f, 1);
                        }
                        headCell5.setHorizontalAlignment(Element.ALIGN_CENTER);
                        secLvlAttTable.addCell(headCell5);
                        cal.add(Calendar.MONTH, 1);
                        Cell headCell6 = getCell(new Phrase(uptime, tableSubHeaderFont), Color.white, tableOutlineColor, 0.5f, 1);
                        headCell6.setHorizontalAlignment(Element.ALIGN_CENTER);
                        secLvlAttTable.addCell(headCell6);
                        Cell headCell7 = getCell(new Phrase(String.valueOf(downcount), tableSubHeaderFont), Color.white, tableOutlineColor, 0.5f, 1);
                        headCell7.setHorizontalAlignment(Element.ALIGN_CENTER);
                        secLvlAttTable.addCell(headCell7);
                        Cell headCell8 = getCell(new Phrase(totaldowntime, tableSubHeaderFont), Color.white, tableOutlineColor, 0.5f, 1);
                        headCell8.setHorizontalAlignment(Element.ALIGN_CENTER);
                        secLvlAttTable.addCell(headCell8);
                    }
                }
            }
            // The row table becomes a further cell of the one-column graph table, below the
            // images, so both print as one block.
            availPropTable.insertTable(secLvlAttTable);

            pdfDoc.add(availPropTable);
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    private void glanceReport(Document pdfDoc, Map map) {
        // Draws a two-column grid of graphs, optionally followed by tables of second-level
        // attributes. The map must hold isIndivGlance as a Boolean, because unboxing a missing
        // value throws before the title is added.
        try {
            ArrayList attNames = (ArrayList) map.get("attrnames");
            ArrayList images = (ArrayList) map.get("images");
            Hashtable secLvlAttr = (Hashtable) map.get("secondLvlAttr");
            String heading = (String) map.get("heading");
            String Root_Dir = System.getProperty("webnms.rootdir");
            boolean isIndivGlance = (Boolean) map.get("isIndivGlance");
            Table TopTable = getTable(1, 100, 0.f, 0.0f, 1, Color.white);
            TopTable.addCell(getCell(new Phrase(FormatUtil.getString(heading),
                    titleFont), Color.white, Color.white, 0f, 1));
            pdfDoc.add(TopTable);
            // With two equal columns, images fill the grid left to right, two per row.
            Table availPropTable = getTable(2, 100, 0.f, 2.0f, 1, tableOutlineColor);
            int iw[] = {165, 165};   // Apply Header size
            availPropTable.setWidths(iw);
            availPropTable.setDefaultVerticalAlignment(Element.ALIGN_MIDDLE);
            // Cells that do not fit the remaining page move whole to the next page rather than
            // being split.
            availPropTable.setCellsFitPage(true);

            for (int k = 0; k < images.size(); k++) {
                String graphs = (String) images.get(k);
                String[] grapharray = graphs.split("working", 3);
                String graphpath = grapharray[2];
                graphpath = graphpath.substring(1, graphpath.length());
                graphpath = FormatUtil.replaceStringBySpecifiedString(graphpath, "\\", "/", 0);
                Root_Dir = FormatUtil.replaceStringBySpecifiedString(Root_Dir, "\\", "/", 0);
                // Individual mode wraps each image in a one-column inner table with its own
                // caption. The first image is captioned availability (%), and image k uses
                // attrnames index k-1, so attrnames is offset by one from images and needs at
                // least images.size()-1 entries.
                if (isIndivGlance) {
                    if (k == 0) {
                        Table innerTable = getTable(1, 100, 0.f, 0.0f, 1, Color.white);
                        int iwI[] = {165};
                        innerTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.common.availability.text") + "(%)", tableHeaderFont), tableHeaderBGColor, Color.white, 0.5f, 1));
                        // endHeaders marks the caption row as a header row, which iText repeats if
                        // the inner table breaks across pages; only the first inner table gets
                        // this.
                        innerTable.endHeaders();
                        Image image = com.lowagie.text.Image.getInstance(Root_Dir + "/" + graphpath);                        
                        image.scaleAbsoluteHeight(220);
                        image.scaleAbsoluteWidth(250);
                        image.setAlignment(Element.ALIGN_CENTER);
                        innerTable.addCell(getCell(image, Color.white, tableElementOutlineColor, 0.5f, 1));
                        availPropTable.insertTable(innerTable);

                    } else {
                        Table innerTable = getTable(1, 100, 0.f, 0.0f, 1, Color.white);
                        int iwI[] = {165};
                        innerTable.addCell(getCell(new Phrase(FormatUtil.getString((String) attNames.get(k - 1)), tableHeaderFont), tableHeaderBGColor, Color.white, 0.5f, 1));
                        Image image = com.lowagie.text.Image.getInstance(Root_Dir + "/" + graphpath);
                        
                        image.scaleAbsoluteHeight(210);
                        image.scaleAbsoluteWidth(300);
                        image.setAlignment(Element.ALIGN_CENTER);
                        innerTable.addCell(getCell(image, Color.white, tableElementOutlineColor, 0.5f, 1));
                        availPropTable.insertTable(innerTable);
                    }
                } else {
                    // In combined mode, images go straight into the grid without captions, each
                    // stretched to 350 by 200 points.
                    Image image = com.lowagie.text.Image.getInstance(Root_Dir + "/" + graphpath);
                    image.scaleAbsoluteHeight(200);
                    image.scaleAbsoluteWidth(350);
                    image.setAlignment(Element.ALIGN_CENTER);
                    availPropTable.addCell(getCell(image, Color.white, tableElementOutlineColor, 0.5f, 1));
                }
            }
            pdfDoc.add(availPropTable);
            // Second-level tables appear only in individual mode. secondLvlAttr maps a table name
            // to a list of rows, and row 0 holds the column headings.
            if (isIndivGlance) {
                Enumeration enum1 = secLvlAttr.keys();
                Table secTable = getTable(1, 100, 0.5f, 2.0f, 1, tableOutlineColor);
                // setTableFitsPage asks iText to start the table on a new page rather than split
                // it when it does not fit the rest of the current page.
                secTable.setTableFitsPage(true);
                secTable.setAlignment(Element.ALIGN_CENTER);
                // Hashtable enumeration order is not defined, so the order of sub-tables in the
                // PDF need not match the order in which entries were put.
                while (enum1.hasMoreElements()) {
                    String tableName = (String) enum1.nextElement();

                    ArrayList contentList = (ArrayList) secLvlAttr.get(tableName);
                    ArrayList tempcolumnList = (ArrayList) contentList.get(0);
                    // The column count comes from the heading row; every later row needs at least
                    // that many entries, and extra entries are ignored.
                    int columnNo = tempcolumnList.size();
                    Table secLvlAttTable = getTable(columnNo, 100, 0.f, 0.0f, 0, tableOutlineColor);
                    secLvlAttTable.setAlignment(Element.ALIGN_CENTER);
                    // The name row spans all columns; for example, a heading row of 3 entries
                    // gives a 3-column table whose first cell has colspan 3.
                    Cell headCell = getCell(new Phrase(FormatUtil.getString(tableName), titleFont), Color.white, tableElementOutlineColor, 0.f, columnNo);
                    headCell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    secLvlAttTable.addCell(headCell);

                    for (int j = 0; j < contentList.size(); j++) {

                        ArrayList columnList = (ArrayList) contentList.get(j);
                        for (int i = 0; i < columnNo; i++) {
                            // Row 0 is drawn in the header font on the header background with a
                            // matching border; the remaining rows are plain body cells.
                            if (j == 0) {
                                secLvlAttTable.addCell(getCell(new Phrase(FormatUtil.getString((String) columnList.get(i)), tableHeaderFont), tableHeaderBGColor, tableHeaderBGColor, 0.5f, 1));

                            } else {
                                secLvlAttTable.addCell(getCell(new Phrase(FormatUtil.getString((String) columnList.get(i)), tableSubHeaderFont), Color.white, tableElementOutlineColor, 0.5f, 1));
                            }

                        }
                    }


                    secLvlAttTable.setDefaultVerticalAlignment(Element.ALIGN_MIDDLE);
                    // Each sub-table is nested as one cell of secTable, so all of them are added
                    // to the document together.
                    secTable.insertTable(secLvlAttTable);

                }
                pdfDoc.add(secTable);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    private void ConfigHistoryReport(Document pdfDoc, Map map) {
        // Prints a title, a one-row summary of monitor, attribute and from/to dates, a blank
        // spacer, and then one row per collected configuration value.
        try {

            SimpleDateFormat defDateFmt = new SimpleDateFormat("dd MMM yyyy HH:mm");
            String resourcename = (String) map.get("resourcename");
            String attrname = (String) map.get("monitortype");
            ArrayList list = (ArrayList) map.get("data");
            String periodvalue = (String) map.get("periodvalue");
            Date starttime = (Date) map.get("starttime");
            Date endtime = (Date) map.get("endtime");
            String bRuleName = (String) map.get("bRuleName");
            // The heading is assembled here from map values and a fixed English phrase, and is
            // printed as is, without a FormatUtil lookup.
            String heading = periodvalue + " " + attrname + "- Attribute Report for " + resourcename;
            Color applycolor = null;
            applycolor = Color.white;
            Table TopTable = getTable(1, 100, 0.f, 0.0f, 1, Color.white);
            TopTable.addCell(getCell(new Phrase(heading,
                    titleFont), Color.white, Color.white, 0f, 1));
            pdfDoc.add(TopTable);
            Table availPropTable = getTable(4, 100, 0.f, 2.0f, 1, tableOutlineColor);
            int iw[] = {150, 85, 85, 85};  // Apply Header size
            availPropTable.setWidths(iw);
            availPropTable.addCell(getCell(new Phrase("Monitor Name", tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1));
            availPropTable.addCell(getCell(new Phrase("Attribute Name", tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1));
            availPropTable.addCell(getCell(new Phrase("From", tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1));
            availPropTable.addCell(getCell(new Phrase("To", tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1));

            availPropTable.addCell(getCell(new Phrase(resourcename, tableSubHeaderFont), applycolor, tableElementOutlineColor, 0.5f, 1));
            availPropTable.addCell(getCell(new Phrase(attrname, tableSubHeaderFont), applycolor, tableElementOutlineColor, 0.5f, 1));
            // starttime and endtime are printed through Date.toString, not defDateFmt, so their
            // format differs from the timestamps in the rows below.
            availPropTable.addCell(getCell(new Phrase(starttime.toString(), tableSubHeaderFont), applycolor, tableElementOutlineColor, 0.5f, 1));
            availPropTable.addCell(getCell(new Phrase(endtime.toString(), tableSubHeaderFont), applycolor, tableElementOutlineColor, 0.5f, 1));

            pdfDoc.add(availPropTable);
            // A single empty white cell acts as vertical space between the two tables.
            Table spaceTable = getTable(1, 100, 0.f, 0.0f, 1, Color.white);
            spaceTable.addCell(getCell(new Phrase("", titleFont), Color.white, Color.white, 0f, 1));
            pdfDoc.add(spaceTable);

            Table confdetailsTable = getTable(3, 100, 0.f, 2.0f, 1, tableOutlineColor);
            int iwc[] = {50, 300, 100};  // Apply Header size
            confdetailsTable.setWidths(iwc);
            confdetailsTable.addCell(getCell(new Phrase("Date & Time", tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1));
            confdetailsTable.addCell(getCell(new Phrase("Value", tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1));
            confdetailsTable.addCell(getCell(new Phrase("Reason", tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1));
            for (int i = 0; i < list.size(); i++) {
                Properties prop = (Properties) list.get(i);
                // COLLECTIONTIME must be a Long holding epoch milliseconds; DateFormat.format
                // accepts a Number and renders it with the dd MMM yyyy HH:mm pattern.
                confdetailsTable.addCell(getCell(new Phrase(defDateFmt.format((Long) prop.get("COLLECTIONTIME")), tableSubHeaderFont), applycolor, tableElementOutlineColor, 0.5f, 1));
                confdetailsTable.addCell(getCell(new Phrase((String) prop.get("CONFVALUE"), tableSubHeaderFont), applycolor, tableElementOutlineColor, 0.5f, 1));
                // The third cell shows REASON only when CONFVALUE is non-null and is empty
                // otherwise, so every row keeps exactly three cells.
                if (((String) prop.get("CONFVALUE")) != null) {
                    confdetailsTable.addCell(getCell(new Phrase((String) prop.get("REASON"), tableSubHeaderFont), applycolor, tableElementOutlineColor, 0.5f, 1));
                } else {
                    confdetailsTable.addCell(getCell(new Phrase("", tableSubHeaderFont), applycolor, tableElementOutlineColor, 0.5f, 1));
                }
            }
            pdfDoc.add(confdetailsTable);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void ConfigGlobalViewReport(Document pdfDoc, Map map) {
        // Builds a grid with one row per monitor and one column per attribute, read from
        // outputData. outputData mixes two metadata keys, ATTRDISPNAME (list of attribute names)
        // and attrUnits (name-to-unit map), with one Properties per monitor under every other key.
        try {

            HashMap renderData = (HashMap) map.get("outputData");
            ArrayList attrNames = (ArrayList) renderData.get("ATTRDISPNAME");
            HashMap attrUnits = (HashMap) renderData.get("attrUnits");


            // One extra column holds the monitor name; for example, three attribute names give a
            // four-column table.
            int size = attrNames.size() + 1;
            String heading = "Global View";
            Color applycolor = null;
            applycolor = Color.white;


            Table TopTable = getTable(1, 100, 0.f, 0.0f, 1, Color.white);
            TopTable.addCell(getCell(new Phrase(heading,
                    titleFont), Color.white, Color.white, 0f, 1));
            pdfDoc.add(TopTable);
            Table availPropTable = getTable(size, 100, 0.f, 2.0f, 1, tableOutlineColor);

            if (renderData.size() > 0) {
                availPropTable.addCell(getCell(new Phrase("Monitor Name", tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1));
                for (int i = 0; i < attrNames.size(); i++) {
                    // The header text is the attribute name followed directly by its unit string,
                    // with nothing between them.
                    availPropTable.addCell(getCell(new Phrase((String) attrNames.get(i) + "" + (String) attrUnits.get(attrNames.get(i)), tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1));
                }

                String mkey = null;
                Properties val = null;
                // HashMap iteration order is unspecified, so monitor rows have no fixed order; the
                // two metadata keys are skipped by name.
                Iterator it = renderData.keySet().iterator();
                while (it.hasNext()) {
                    mkey = (String) it.next();
                    if (mkey.equals("ATTRDISPNAME")) {
                        continue;
                    }
                    if (mkey.equals("attrUnits")) {
                        continue;
                    }
                    val = (Properties) renderData.get(mkey);
                    // The monitor name uses header styling, which gives the first column the
                    // header background.
                    availPropTable.addCell(getCell(new Phrase((String) val.get("DISPLAYNAME"), tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1));
                    for (int k = 0; k < attrNames.size(); k++) {
                        // Attributes missing from a monitor's Properties show "-", so every row
                        // keeps exactly size cells.
                        if (val.get(attrNames.get(k)) != null) {
                            availPropTable.addCell(getCell(new Phrase((String) val.get(attrNames.get(k)), tableSubHeaderFont), applycolor, tableElementOutlineColor, 0.5f, 1));
                        } else {
                            availPropTable.addCell(getCell(new Phrase("-", tableSubHeaderFont), applycolor, tableElementOutlineColor, 0.5f, 1));
                        }
                    }
                }
            }
            pdfDoc.add(availPropTable);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void HASnapshotReport(Document pdfDoc, Map map) {
        // Shows a snapshot of groups and monitors with availability and health icons and the
        // latest message. withhost "true" inserts a host column and expands each row into one line
        // per monitor.
        try {
            String heading = (String) map.get("heading");
            Table TopTable = getTable(1, 100, 0.f, 0.0f, 1, Color.white);
            TopTable.addCell(getCell(new Phrase(heading,
                    titleFont), Color.white, Color.white, 0f, 1));
            pdfDoc.add(TopTable);
            String withhost = (String) map.get("withhost");
            boolean isHost = false;
            if ("true".equals(withhost)) {
                isHost = true;
            }
            Table availPropTable = null;
            int iw[] = null;
            // The widths 150/50/50/300 or 150/50/50/50/300 go with the column count chosen here,
            // and the header cells added below follow the same choice.
            if(!isHost){
                availPropTable = getTable(4, 100, 0.f, 2.0f, 1, tableOutlineColor);
                iw = new int[]{150, 50, 50, 300};
            }else{
                availPropTable = getTable(5, 100, 0.f, 2.0f, 1, tableOutlineColor);
                iw = new int[]{150, 50, 50, 50, 300};
            }
            availPropTable.setWidths(iw);
            Table table = availPropTable;
            availPropTable.setDefaultVerticalAlignment(Element.ALIGN_MIDDLE);
            availPropTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.monitorstab.text"), tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1));
            availPropTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.hometab.monitorssnapshot.columnheader.availability"), tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1));
            availPropTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.hometab.monitorssnapshot.key.health"), tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1));
            if(isHost) availPropTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.reports.functionalhostname.text"), tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1));
            availPropTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.recent5alerts.columnheader.message"), tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1));
            List alldata = (List) map.get("data");
            Color applycolor = null;
            int alldatasize = alldata.size();
            // Icons resolve to Root_Dir followed by a helper path, for example Root_Dir +
            // "/images/icon_health_clear.gif".
            String Root_Dir = System.getProperty("webnms.rootdir");
            for (int g = 0; g < alldatasize; g++) {

                ArrayList row = (ArrayList) alldata.get(g);
                int rowsize = row.size();
                String Aimg = "";
                String Himg = "";
                String avail = "";
                String text = "";
                String health = "";

                // Rows with more than three elements carry availability at index 3, health at 4
                // and message at 5; shorter rows keep empty strings and get no icons.
                if (rowsize > 3) {
                    avail = row.get(3).toString();
                    health = row.get(4).toString();
                    text = row.get(5).toString();
                    // <br> tags in the message become newlines so the PDF cell breaks lines at the
                    // same places.
                    text = FormatUtil.findReplace(text, "<br>", "\n");
                    text = FormatUtil.removeListTags(text);
                    // Status strings take the form severity#rest; for example "Down#x" splits to
                    // ["Down", "x"] and maps to /images/icon_availability_down.gif. Without a "#"
                    // and following text, the image path stays empty: getImage on the bare root
                    // directory fails and returns null, and getCell prints an empty cell.
                    String t1[] = avail.split("#");
                    if (t1.length > 1) {
                        Aimg = t1[0];
                        Aimg = getSeverityImageForAvailability(Aimg);
                    }
                    String t2[] = health.split("#");
                    if (t2.length > 1) {
                        Himg = t2[0];
                        Himg = getSeverityImageForHealth(Himg);
                    }
                }
                String name = row.get(1).toString();
                String type = row.get(2).toString();
                // Group shading applies only without the host column; with the host column every
                // row is white.
                if(!isHost){
                    if ("HAI".equals(type)) {
                        applycolor = monitorgroupcolor;
                    } else if ("SUBGROUP".equals(type)) {
                        applycolor = subgroupcolor;
                } else {
                    applycolor = Color.white;
                    }
                } else {
                    applycolor = Color.white;
                }
                if (isHost) {
                    // Index 6 holds Properties with moname and momessage. The first monitor line
                    // carries the group name and icons, and later lines leave those three cells
                    // blank, so a group appears once with its monitors listed under it. An empty
                    // list adds no line for that row.
                    ArrayList allMonitors = (ArrayList) row.get(6);
                    for (int j = 0; j < allMonitors.size(); j++) {
                        Properties rows = (Properties) allMonitors.get(j);
                        String moname = rows.getProperty("moname");
                        String momessage = rows.getProperty("momessage");
                        momessage = FormatUtil.findReplace(momessage, "<br>", "\n");
                        momessage = FormatUtil.removeListTags(momessage);
                        if (j == 0) {
                            availPropTable.addCell(getCell(new Phrase(name, tableSubHeaderFont), applycolor, tableElementOutlineColor, 0.5f, 1));
                            availPropTable.addCell(getCell(getImage(Root_Dir + Aimg, 8, 12), applycolor, tableElementOutlineColor, 0.5f, 1));
                            availPropTable.addCell(getCell(getImage(Root_Dir + Himg, 8, 12), applycolor, tableElementOutlineColor, 0.5f, 1));
                            availPropTable.addCell(getCell(new Phrase(moname, tableSubHeaderFont), applycolor, tableElementOutlineColor, 0.5f, 1));
                            availPropTable.addCell(getCell(new Phrase(momessage, tableSubHeaderFont), applycolor, tableElementOutlineColor, 0.5f, 1));
                        } else {
                            availPropTable.addCell(getCell(new Phrase("", tableSubHeaderFont), applycolor, tableElementOutlineColor, 0.5f, 1));
                            availPropTable.addCell(getCell(new Phrase("", tableSubHeaderFont), applycolor, tableElementOutlineColor, 0.5f, 1));
                            availPropTable.addCell(getCell(new Phrase("", tableSubHeaderFont), applycolor, tableElementOutlineColor, 0.5f, 1));
                            availPropTable.addCell(getCell(new Phrase(moname, tableSubHeaderFont), applycolor, tableElementOutlineColor, 0.5f, 1));
                            availPropTable.addCell(getCell(new Phrase(momessage, tableSubHeaderFont), applycolor, tableElementOutlineColor, 0.5f, 1));
                        }
                    }

                } else {
                    // Without hosts, each data row is exactly four cells, matching the four-column
                    // layout.
                    availPropTable.addCell(getCell(new Phrase(name, tableSubHeaderFont), applycolor, tableElementOutlineColor, 0.5f, 1));
                    availPropTable.addCell(getCell(getImage(Root_Dir + Aimg, 8, 12), applycolor, tableElementOutlineColor, 0.5f, 1));
                    availPropTable.addCell(getCell(getImage(Root_Dir + Himg, 8, 12), applycolor, tableElementOutlineColor, 0.5f, 1));
                    availPropTable.addCell(getCell(new Phrase(text, tableSubHeaderFont), applycolor, tableElementOutlineColor, 0.5f, 1));
                }
            }
            pdfDoc.add(availPropTable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void OutageReport(Document pdfDoc, Map map) {
        // Compares outage counts and durations between the current and the previous period for
        // each row typed HAI. The table has nine columns under a two-row header.
        try {
            // GenerateExcel supplies the rounding and formatting applied to durations below.
            GenerateExcel ge = new GenerateExcel();
            String heading = (String) map.get("heading");
            Table TopTable = getTable(1, 100, 0.f, 0.0f, 1, Color.white);
            TopTable.addCell(getCell(new Phrase(FormatUtil.getString(heading),
                    titleFont), Color.white, Color.white, 0f, 1));
            pdfDoc.add(TopTable);
            Table availPropTable = getTable(9, 100, 0.f, 2.0f, 1, tableOutlineColor);
            int iw[] = {200, 50, 50, 50, 50, 50, 50, 50, 50};
            availPropTable.setWidths(iw);
            availPropTable.setDefaultVerticalAlignment(Element.ALIGN_MIDDLE);
            // Period labels: custom "true" builds "(from - to)" strings from timeprops, which must
            // then be present. Otherwise month gives month labels, and any other value, null
            // included, gives week labels.
            String timeperiod = (String) map.get("timeperiod");
            String custom = (String)map.get("custom");
            String t1 = "";
            String t2 = "";
            Properties timeprops = (Properties) map.get("timeprops");
            if (custom != null && custom.equals("true")) {
                t1 = "(" + timeprops.getProperty("previousfrom") +   " - "  + timeprops.getProperty("previousto") + ")";
                t2 = "(" + timeprops.getProperty("currentfrom") +  " - "   + timeprops.getProperty("currentto") + ")";
            } else if ("month".equals(timeperiod)) {
                t1 = FormatUtil.getString("Last Month");
                t2 = FormatUtil.getString("This Month");
            } else {
                t1 = FormatUtil.getString("Last Week");
                t2 = FormatUtil.getString("This Week");
            }
            // The first header row holds the name and then each heading followed by a blank filler
            // cell, nine cells in all.
            availPropTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.common.util.MGSTR"), tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1));
            availPropTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.reports.outagetime.compariosonreport.tableheading.thisperiod.text", new String[]{t2}), tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1));
            availPropTable.addCell(getCell(new Phrase(" ", tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1));
            availPropTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.reports.outagetime.compariosonreport.tableheading.lastperiod.text", new String[]{t1}), tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1));
            availPropTable.addCell(getCell(new Phrase(" ", tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1));
            availPropTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.mysql.graph.count"), tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1));
            availPropTable.addCell(getCell(new Phrase(" ", tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1));
            availPropTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.reports.downtimeduration.compariosonreport.text"), tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1));
            availPropTable.addCell(getCell(new Phrase(" ", tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1));
            // The second header row starts with a blank under the name and adds count, duration,
            // count, duration, change, %, difference and %, again nine cells.
            availPropTable.addCell(getCell(new Phrase(" ", tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1));
            availPropTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.mysql.graph.count"), tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1));
            availPropTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.historydata.duration.text"), tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1));
            availPropTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.mysql.graph.count"), tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1));
            availPropTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.historydata.duration.text"), tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1));
            availPropTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.reports.change.compariosonreport.text"), tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1));
            availPropTable.addCell(getCell(new Phrase("%", tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1));
            availPropTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.reports.difference.compariosonreport.text"), tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1));
            availPropTable.addCell(getCell(new Phrase("%", tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1));

            List alldata = (List) map.get("data");
            int alldatasize = alldata.size();
            for (int g = 0; g < alldatasize; g++) {

                // Row layout: 1 name; 2 and 3 previous-period count and duration; 4 and 5
                // current-period count and duration; 6 and 7 change and its percent; 8 difference
                // duration; 9 its percent; 10 type. Values at 3, 5 and 8 must parse as long.
                ArrayList a1 = (ArrayList) alldata.get(g);
                String mgname = a1.get(1).toString();

                String LastOutage = a1.get(2).toString();
                String LastDuration = ge.format(ge.roundOffToNearestSeconds(Long.parseLong(a1.get(3).toString())));

                String ThisOutage = a1.get(4).toString();
                String ThisDuration = ge.format(ge.roundOffToNearestSeconds(Long.parseLong(a1.get(5).toString())));
                String cg = a1.get(6).toString();
                String cgpercent = a1.get(7).toString();
                String diff = ge.format(ge.roundOffToNearestSeconds(Long.parseLong(a1.get(8).toString())));
                String diffpercent = a1.get(9).toString();
                String type = a1.get(10).toString();

                Color applycolor = null;
                applycolor = Color.white;
                // Only HAI rows are written. The current period's pair is written before the
                // previous one, matching the header order rather than the data order.
                if ("HAI".equals(type)) {
                    availPropTable.addCell(getCell(new Phrase(mgname, tableSubHeaderFont), applycolor, tableElementOutlineColor, 0.5f, 1));
                    availPropTable.addCell(getCell(new Phrase(ThisOutage, tableSubHeaderFont), applycolor, tableElementOutlineColor, 0.5f, 1));
                    availPropTable.addCell(getCell(new Phrase(ThisDuration, tableSubHeaderFont), applycolor, tableElementOutlineColor, 0.5f, 1));
                    availPropTable.addCell(getCell(new Phrase(LastOutage, tableSubHeaderFont), applycolor, tableElementOutlineColor, 0.5f, 1));
                    availPropTable.addCell(getCell(new Phrase(LastDuration, tableSubHeaderFont), applycolor, tableElementOutlineColor, 0.5f, 1));
                    availPropTable.addCell(getCell(new Phrase(cg, tableSubHeaderFont), applycolor, tableElementOutlineColor, 0.5f, 1));
                    availPropTable.addCell(getCell(new Phrase(cgpercent, tableSubHeaderFont), applycolor, tableElementOutlineColor, 0.5f, 1));
                    availPropTable.addCell(getCell(new Phrase(diff, tableSubHeaderFont), applycolor, tableElementOutlineColor, 0.5f, 1));
                    availPropTable.addCell(getCell(new Phrase(diffpercent, tableSubHeaderFont), applycolor, tableElementOutlineColor, 0.5f, 1));
                }

            }
            pdfDoc.add(availPropTable);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void availabilitySnapshotReport(Document pdfDoc, Map map) {
        // Lists each group's downtime entries with availability and health outage columns, from/to
        // times, host and message. The table has nine columns under a two-row header.
        try {
            GenerateExcel ge = new GenerateExcel();
            String heading = (String) map.get("heading");
            Table TopTable = getTable(1, 100, 0.f, 0.0f, 1, Color.white);
            TopTable.addCell(getCell(new Phrase(FormatUtil.getString(heading),
                    titleFont), Color.white, Color.white, 0f, 1));
            pdfDoc.add(TopTable);
            Table availPropTable = getTable(9, 100, 0.f, 2.0f, 1, tableOutlineColor);
            int iw[] = {200, 50, 50, 50, 50, 50, 50, 50, 150};
            availPropTable.setWidths(iw);
            availPropTable.setDefaultVerticalAlignment(Element.ALIGN_MIDDLE);
            // Header row one holds source, outages with a blank, warning/critical with a blank,
            // from, to, host and message. Row two holds a blank, duration, count, duration, count
            // and four empty cells, nine cells each.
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
            for (int g = 0; g < alldatasize; g++) {

                ArrayList a1 = (ArrayList) alldata.get(g);
                String mgname = a1.get(1).toString();

                String type = a1.get(2).toString();
                // Index 3 is a list of Properties, one per downtime entry; null entries are
                // skipped without adding cells.
                ArrayList downtimesummary = (ArrayList) a1.get(3);
                
                Color applycolor = null;
                applycolor = Color.white;
                for (int j = 0; j < downtimesummary.size(); j++) {
                    Properties rows = (Properties) downtimesummary.get(j);
                    if (rows == null) {
                        continue;
                    }
                    String from = (String) rows.get("downtime");
                    String to = (String) rows.get("uptime");
                    String hostname = (String) rows.get("moname");
                    String Totaldowntime = (String) rows.get("TotalDownTime");
                    // A non-empty TotalDownTime counts as one occurrence and is formatted; an
                    // empty one leaves the duration and count cells blank. The key must be present
                    // as a string, because a null value passes the test, reaches parseLong and
                    // throws, ending this report.
                    String countVaraible=" ";
                    if(!"".equals(Totaldowntime)){
                    countVaraible="1";
                    Totaldowntime = ge.format(ge.roundOffToNearestSeconds(Long.parseLong((String) rows.get("TotalDownTime"))));
                    }
                    String attributeType = (String) rows.get("type");
                    String text = (String) rows.get("message");
                    // A missing message falls back to the generic resource-down text.
                    if (text != null) {
                        text = FormatUtil.findReplace(text, "<br>", "\n");
                        text = FormatUtil.removeListTags(text);
                    } else {
                        text = FormatUtil.getString("am.webclient.reports.resourcedownmessage.text");
                    }
                    // Only the first entry of a group shows the group name; later entries start
                    // with an empty cell.
                    if (j >= 1) {
                        availPropTable.addCell(getCell(new Phrase("", tableSubHeaderFont), applycolor, tableElementOutlineColor, 0.5f, 1));
                    } else {
                        availPropTable.addCell(getCell(new Phrase(mgname, tableSubHeaderFont), applycolor, tableElementOutlineColor, 0.5f, 1));
                    }
                    // Each entry is a name cell, four outage cells and four detail cells.
                    // Availability fills the first outage pair and dashes the second, Health does
                    // the reverse, and TA fills both pairs from its own keys; each gives 1 + 4 + 4
                    // = 9 cells.
                    if ("Availability".equals(attributeType)) {
                        availPropTable.addCell(getCell(new Phrase(Totaldowntime, tableSubHeaderFont), applycolor, tableElementOutlineColor, 0.5f, 1));
                        availPropTable.addCell(getCell(new Phrase(countVaraible, tableSubHeaderFont), applycolor, tableElementOutlineColor, 0.5f, 1));
                        availPropTable.addCell(getCell(new Phrase("-", tableSubHeaderFont), applycolor, tableElementOutlineColor, 0.5f, 1));
                        availPropTable.addCell(getCell(new Phrase("-", tableSubHeaderFont), applycolor, tableElementOutlineColor, 0.5f, 1));
                    }
                    if ("Health".equals(attributeType)) {
                        availPropTable.addCell(getCell(new Phrase("-", tableSubHeaderFont), applycolor, tableElementOutlineColor, 0.5f, 1));
                        availPropTable.addCell(getCell(new Phrase("-", tableSubHeaderFont), applycolor, tableElementOutlineColor, 0.5f, 1));
                        availPropTable.addCell(getCell(new Phrase(Totaldowntime, tableSubHeaderFont), applycolor, tableElementOutlineColor, 0.5f, 1));
                        availPropTable.addCell(getCell(new Phrase(countVaraible, tableSubHeaderFont), applycolor, tableElementOutlineColor, 0.5f, 1));
                    }
                    if ("TA".equals(attributeType)) {
                        availPropTable.addCell(getCell(new Phrase( ge.format(ge.roundOffToNearestSeconds(Long.parseLong((String) rows.get("AvailabilityTotalDownTime")))), tableSubHeaderFont), applycolor, tableElementOutlineColor, 0.5f, 1));
                        availPropTable.addCell(getCell(new Phrase((String) rows.get("availcount"), tableSubHeaderFont), applycolor, tableElementOutlineColor, 0.5f, 1));
                        availPropTable.addCell(getCell(new Phrase( ge.format(ge.roundOffToNearestSeconds(Long.parseLong((String) rows.get("HealthTotalDownTime")))), tableSubHeaderFont), applycolor, tableElementOutlineColor, 0.5f, 1));
                        availPropTable.addCell(getCell(new Phrase((String) rows.get("healthcount"), tableSubHeaderFont), applycolor, tableElementOutlineColor, 0.5f, 1));
                    }
                    // TA entries show dashes for from, to and host and put the
                    // availability-percentage message in the message column. All other types show
                    // the entry's own times, host and message.
                    if ("TA".equals(attributeType)) {
                        availPropTable.addCell(getCell(new Phrase("-", tableSubHeaderFont), applycolor, tableElementOutlineColor, 0.5f, 1));
                        availPropTable.addCell(getCell(new Phrase("-", tableSubHeaderFont), applycolor, tableElementOutlineColor, 0.5f, 1));
                        availPropTable.addCell(getCell(new Phrase("-", tableSubHeaderFont), applycolor, tableElementOutlineColor, 0.5f, 1));
                        availPropTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.reports.availabilitypercentagemessage.text",
                                new String[]{(String) rows.get("Available")}), tableSubHeaderFont), applycolor, tableElementOutlineColor, 0.5f, 1));
                    } else {
                        availPropTable.addCell(getCell(new Phrase(FormatUtil.formatDT(from), tableSubHeaderFont), applycolor, tableElementOutlineColor, 0.5f, 1));
                        availPropTable.addCell(getCell(new Phrase(FormatUtil.formatDT(to), tableSubHeaderFont), applycolor, tableElementOutlineColor, 0.5f, 1));
                        availPropTable.addCell(getCell(new Phrase(hostname, tableSubHeaderFont), applycolor, tableElementOutlineColor, 0.5f, 1));
                        availPropTable.addCell(getCell(new Phrase(text, tableSubHeaderFont), applycolor, tableElementOutlineColor, 0.5f, 1));
                    }
                }

            }
            pdfDoc.add(availPropTable);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void availabilityTrendReport(Document pdfDoc, Map map) {
        // Shows availability over twelve past periods plus the current one, with one row per HAI
        // entry, in a fourteen-column table.
        try {
            Table TopTable = getTable(1, 100, 0.f, 0.0f, 1, Color.white);
            String heading = (String) map.get("heading");
            TopTable.addCell(getCell(new Phrase(FormatUtil.getString(heading),
                    titleFont), Color.white, Color.white, 0f, 1));
            pdfDoc.add(TopTable);
            Table availPropTable = getTable(14, 100, 0.f, 2.0f, 1, tableOutlineColor);
            // The name column is six times as wide as each of the thirteen period columns (300
            // against 50).
            int iw[] = {300, 50, 50, 50, 50, 50, 50, 50,50,50,50,50,50,50};
            availPropTable.setWidths(iw);
            availPropTable.setDefaultVerticalAlignment(Element.ALIGN_MIDDLE);
            availPropTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.common.util.MGSTR"), tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1));
            // Period headings count down from 12 to 1 and end with current, matching the
            // left-to-right order of the values below.
            availPropTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.reports.excel.trendreport.periodvalue.text", new String[]{"12"}), tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1));
            availPropTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.reports.excel.trendreport.periodvalue.text", new String[]{"11"}), tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1));
            availPropTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.reports.excel.trendreport.periodvalue.text", new String[]{"10"}), tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1));
            availPropTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.reports.excel.trendreport.periodvalue.text", new String[]{"9"}), tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1));
            availPropTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.reports.excel.trendreport.periodvalue.text", new String[]{"8"}), tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1));
            availPropTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.reports.excel.trendreport.periodvalue.text", new String[]{"7"}), tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1));
            availPropTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.reports.excel.trendreport.periodvalue.text", new String[]{"6"}), tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1));
            availPropTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.reports.excel.trendreport.periodvalue.text", new String[]{"5"}), tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1));
            availPropTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.reports.excel.trendreport.periodvalue.text", new String[]{"4"}), tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1));
            availPropTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.reports.excel.trendreport.periodvalue.text", new String[]{"3"}), tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1));
            availPropTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.reports.excel.trendreport.periodvalue.text", new String[]{"2"}), tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1));
            availPropTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.reports.excel.trendreport.periodvalue.text", new String[]{"1"}), tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1));
            availPropTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.common.current.text"), tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1));
            List alldata = (List) map.get("data");
            ArrayList distime = (ArrayList) map.get("displaytime");
            // The second row gives the actual period labels. displaytime must hold at least 13
            // entries, read from index 12 down to 0, so index 0 labels the current column.
            availPropTable.addCell(getCell(new Phrase("Time Periods", tableSubHeaderFont), Color.white, tableElementOutlineColor, 0.5f, 1));
            for (int i = 12; i >= 0; i--) {
                String timetodisplay = distime.get(i).toString();
                availPropTable.addCell(getCell(new Phrase(timetodisplay, tableSubHeaderFont), Color.white, tableElementOutlineColor, 0.5f, 1));
            }
            int alldatasize = alldata.size();
            String uptime = "";
            for (int g = 0, k = 10; g < alldatasize; g++, k++) {
                // Index 2 is the name, 3 the type and 4 a map keyed "1" to "13"; entries that are
                // not HAI add no cells.
                ArrayList a1 = (ArrayList) alldata.get(g);
                String mgname = a1.get(2).toString();

                String type = a1.get(3).toString();

                HashMap data = (HashMap) a1.get(4);

                Color applycolor = null;
                applycolor = Color.white;

                if ("HAI".equals(type)) {
                    availPropTable.addCell(getCell(new Phrase(mgname, tableSubHeaderFont), applycolor, tableElementOutlineColor, 0.5f, 1));
                    for (int j = 12, m = 1; j >= 0; j--, m++) {

                        // Key "13" lands under the 12 heading and key "1" under current. Every key
                        // must exist, since a missing one makes toString throw and ends the
                        // report.
                        int key = j + 1;//initial key is 13 then we decrease
                        String keyName = key + "";
                        uptime = data.get(keyName).toString();
                        availPropTable.addCell(getCell(new Phrase(uptime, tableSubHeaderFont), applycolor, tableElementOutlineColor, 0.5f, 1));
                    }
                }
            }

            pdfDoc.add(availPropTable);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void EventListReport(Document pdfDoc, Map map) {

        // Prints the event history grouped by name: a full-width name row is followed by rows of
        // status icon, time and message.
        try {

            Table TopTable = getTable(1, 100, 0.f, 0.0f, 1, Color.white);
            // This title phrase gets no font, so it uses iText's default font rather than
            // titleFont.
            TopTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.alerthistory.limit.text")),
                    Color.white, Color.white, 0f, 1));
            pdfDoc.add(TopTable);
            // Three columns with relative widths 50, 150 and 300 for icon, time and message.
            Table availPropTable = getTable(3, 100, 0.f, 2.0f, 1, tableOutlineColor);
            int iw[] = {50, 150, 300};
            availPropTable.setWidths(iw);
            availPropTable.setDefaultVerticalAlignment(Element.ALIGN_MIDDLE);
            availPropTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.recent5alerts.columnheader.status"), tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1));
            availPropTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.systemsettings.datesettings.text"), tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1));
            availPropTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.recent5alerts.columnheader.message"), tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1));
            String Root_Dir = System.getProperty("webnms.rootdir");
            HashMap hashdata = (HashMap) map.get("data");
            // size must be a numeric string; parseInt throws on anything else before any row is
            // added.
            int size1 = Integer.parseInt((String) map.get("size"));   //size gives overall size

            // Each value list holds a name at index 0 and event rows [status, time, message] after
            // it. The name becomes a marker row [name, "", ""] so both kinds pass through one
            // loop. Group order follows HashMap key iteration, which is unspecified.
            Collection c = hashdata.keySet();
            Iterator itr = c.iterator();
            ArrayList alldata = new ArrayList();
            while (itr.hasNext()) {
                ArrayList a1 = (ArrayList) hashdata.get(itr.next());
                int s1 = a1.size();
                for (int x = 0; x < s1; x++) {
                    if (x == 0) {
                        String Name = (String) a1.get(x);
                        ArrayList all = new ArrayList();
                        all.add(Name);
                        all.add("");
                        all.add("");
                        alldata.add(all);
                        continue;
                    }
                    ArrayList a2 = (ArrayList) a1.get(x);
                    alldata.add(a2);
                }
            }
            int alldatasize = alldata.size();
            for (int g = 0; g < alldatasize; g++) {

                ArrayList row = (ArrayList) alldata.get(g);
                String status = row.get(0).toString();
                String text = row.get(2).toString();
                if ("".equals(text)) {  // name row without severity, spanning all columns
                    // Colspan 3 makes the name cell fill the whole row on the sub-header
                    // background.
                    availPropTable.addCell(getCell(new Phrase(status, tableSubHeaderFont), tableSubHeaderBgColor, tableElementOutlineColor, 0.5f, 3));
                } else {
                    // Status goes through the health icon mapping, so "Critical" gives
                    // /images/icon_health_critical.gif and unrecognised values give the unknown
                    // icon.
                    status = getSeverityImageForHealth(status);
                    availPropTable.addCell(getCell(getImage(Root_Dir + status, 8, 12), Color.white, tableElementOutlineColor, 0.5f, 1));
                    availPropTable.addCell(getCell(new Phrase(row.get(1).toString(), tableSubHeaderFont), Color.white, tableElementOutlineColor, 0.5f, 1));
                    availPropTable.addCell(getCell(new Phrase(text, tableSubHeaderFont), Color.white, tableElementOutlineColor, 0.5f, 1));
                }
            }
            pdfDoc.add(availPropTable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * creates an Image
     * @param imagepath conatins the complete path of the image
     * @param height  required height of the image
     * @param width required width of the image
     * @return
     */
    private Image getImage(String imagepath, int height, int width) {
        // Scales to exactly width by height points, ignoring the aspect ratio; the status icons,
        // for example, are requested 8 high by 12 wide. Any load failure prints the trace and
        // returns null, which getCell renders as an empty cell, so a missing icon never stops a
        // report.
        try {
            com.lowagie.text.Image img = com.lowagie.text.Image.getInstance(imagepath);
            img.scaleAbsoluteHeight(height);
            img.scaleAbsoluteWidth(width);
            img.setAlignment(Element.ALIGN_LEFT);
            return img;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }

    }

    /**
     * creates an Table
     * @param column number of column
     * @param width
     * @param spacing
     * @param padding
     * @param borderwidth
     * @param bordercolor
     * @return
     * @throws java.lang.Exception
     */
    private Table getTable(int column, int width, float spacing, float padding, float borderwidth, Color bordercolor)
            throws Exception {
        // width is a percentage of the available page width, and every caller here passes 100;
        // spacing and padding are in points.
        Table table = new Table(column);
        table.setBorderWidth(borderwidth);
        table.setSpacing(spacing);
        table.setPadding(padding);
        table.setWidth(width);
        table.setBorderColor(bordercolor);
        return table;
    }

    /**
     * Adds the Header
     * @param doc pdfdocument where it has to add
     */
    private void addHeader(Document doc) {

        try {
            // Draws a row with the logo on the left and the generation time on the right, then a
            // thin rule. It is added as content, not as a HeaderFooter, so it appears once at the
            // top of the first page.
            String Root_Dir = System.getProperty("webnms.rootdir");
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy, HH:mm"); //This is for formatting data
            Date time = new Date(System.currentTimeMillis());
            // The logo file name comes from the OEM string am.header.logo under Root_Dir/images.
            // If the logo cannot be loaded, the catch skips the whole header and the report
            // continues without it.
            Image i = Image.getInstance(Root_Dir + "/images/" + OEMUtil.getOEMString("am.header.logo"));
            // The logo is scaled to 75 percent of its natural size.
            i.scalePercent(75f);
            // Wrapping the image in a Chunk with zero offsets lets it sit inside a Phrase in the
            // cell.
            Chunk chunk = new Chunk(i, 0, 0);
            PdfPTable table = new PdfPTable(2);
            table.setWidthPercentage(100);
            table.getDefaultCell().setPadding(0);
            PdfPCell dataCell = new PdfPCell(new Phrase(chunk));
            dataCell.setBackgroundColor(Color.white);
            dataCell.setBorder(Rectangle.NO_BORDER);
            dataCell.setVerticalAlignment(Element.ALIGN_TOP);
            dataCell.setHorizontalAlignment(Element.ALIGN_LEFT);
            table.addCell(dataCell);
            Phrase ph = new Phrase();
            // The current time in dd-MM-yyyy, HH:mm form is the single argument of the message
            // text key.
            ph.add(new Chunk(FormatUtil.getString("am.webclient.pdfreport.greatertime.text", new String[]{sdf.format(time).toString()}), tableSubHeaderFont));
            PdfPCell t = new PdfPCell(ph);
            t.setBackgroundColor(Color.white);
            t.setBorder(Rectangle.NO_BORDER);
            t.setBorderWidth(1.0f);
            t.setHorizontalAlignment(Element.ALIGN_RIGHT);
            t.setVerticalAlignment(Element.ALIGN_BOTTOM);
            table.addCell(t);
            doc.add(table);

            //empty cell with a top border, used as a separator line
            table = new PdfPTable(1);
            table.setWidthPercentage(100);
            table.getDefaultCell().setPadding(2);
            PdfPCell emptycell = new PdfPCell(new Phrase(""));
            emptycell.setBackgroundColor(Color.WHITE);
            emptycell.setBorder(Rectangle.TOP);
            table.addCell(emptycell);
            doc.add(table);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * @param doc
     */
    private void addFooter(Document doc) {
        try {
            // Chooses the footer variant and installs it on the document; the caller runs this
            // before open so the footer applies from page one.
            HeaderFooter footer = null;

            if (Constants.isIt360) {

                footer = createIt360Footer();

            } else {

                try {
                    footer = new HeaderFooter(new Phrase(FormatUtil.getString("am.webclient.newcopyrightforPDF", new String[]{OEMUtil.getOEMString("company.name")}) + "                                                                          " + "                                                                                                                                                 " + FormatUtil.getString("webclient.tableview.pagenumber.label"),
                            tableSubHeaderFont), true);
                    footer.setAlignment(Element.ALIGN_LEFT);
                    footer.setBorder(Rectangle.TOP);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Applies to both branches and replaces the TOP border set above, so the footer is
            // drawn without a border.
            footer.setBorder(Rectangle.NO_BORDER);


            doc.setFooter(footer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates and Return a Footer for IT360 . This method is used by <code>addFooter</code> method to
     * add footer for IT360 PDF
     * @return HeaderFooter
     */
    private HeaderFooter createIt360Footer() {

        // The text phrase and the image phrase are passed as HeaderFooter's before and after
        // parts, so iText places the page number between the product label and the image.
        HeaderFooter footer = null;
        Image img = null;
        String Root_Dir = System.getProperty("webnms.rootdir");
        // Image path is built with platform separators under Root_Dir/it360/images.
        String imgPath = Root_Dir + File.separator + "it360" + File.separator + "images" + File.separator + "powered-by-me.jpg";
        try {
            img = Image.getInstance(imgPath);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // scaleToFit keeps the aspect ratio while fitting inside 100 by 100 points; the Chunk
        // offset of 100 shifts the image 100 points right of its text position.
        img.scaleToFit(100, 100);
        img.setAlignment(Image.RIGHT);

        Chunk imgCh = new Chunk(img, 100, 0);
        Phrase ph = new Phrase(imgCh);

        // The rebranded product name is used only when isRebranded is exactly "true"; otherwise
        // the product.name text is used.
        if (OEMUtil.getOEMString("isRebranded") != null && OEMUtil.getOEMString("isRebranded").equals("true")) {
            footer = new HeaderFooter(new Phrase(OEMUtil.getOEMString("rebrand.product.name") + " " + FormatUtil.getString("webclient.tableview.pagenumber.label")), ph);
        } else {
            footer = new HeaderFooter(new Phrase(FormatUtil.getString("product.name") + " " + FormatUtil.getString("webclient.tableview.pagenumber.label")), ph);
        }
        footer.setAlignment(Element.ALIGN_CENTER);

        return footer;

    }

    /**
     * Creates cell
     * @param content
     * @param backRound
     * @param borderCol
     * @param borderwidth
     * @param colspan
     * @return
     * @throws java.lang.Exception
     */
    private Cell getCell(Element content, Color backRound, Color borderCol,
            float borderwidth, int colspan) throws Exception {
        // Null content becomes an empty Phrase, which lets callers pass getImage results that may
        // be null. A colspan above 1 makes the cell take that many columns of its row, as with
        // EventListReport's name rows.
        Cell cel = new Cell(content == null ? new Phrase("") : content);
        cel.setBackgroundColor(backRound);
        cel.setColspan(colspan);
        cel.setBorderColor(borderCol);
        cel.setBorderWidth(borderwidth);
        return cel;
    }

    /**
     * Adds an empty row to the given table
     * @param parentTable
     * @param width
     * @param alignment
     * @param thickness
     * @param borderWidth
     * @param borderColor
     * @throws java.lang.Exception
     */
    private void addSpace(Table parentTable, int width, int alignment, float thickness, float borderWidth, Color borderColor)
            throws Exception {
        // Builds a one-column table with only a top border and padding equal to thickness, holding
        // a borderless two-space cell. That table is added to parentTable as a single cell, giving
        // a gap topped by a line whose height follows thickness.
        Table table2 = this.getTable(1, width, 0, thickness, borderWidth, borderColor);
        table2.setBorder(Rectangle.TOP);
        table2.setAlignment(alignment);
        table2.addCell(getCell(new Phrase("  "), Color.white, Color.white, 0, 1));
        parentTable.addCell(new Cell(table2));
    }

    private void initializeFonts() {
        try {
        BaseFont bf = null;
            // The locale system property chooses the base font and encoding: Helvetica with Cp1252
            // for en_US, and the named Asian fonts with UCS2 horizontal encodings for zh_CN, ja_JP
            // and ko_KR. The property must be set, because a null value throws from equals; that
            // exception is not caught here and reaches generatePDFReport's handler, which sets the
            // 500 status.
            if (System.getProperty("locale").equals("en_US")){
                bf = BaseFont.createFont("Helvetica","Cp1252",false);
            }
            else if (System.getProperty("locale").equals("zh_CN")){
                bf = BaseFont.createFont("STSong-Light","UniGB-UCS2-H",false);
            }
            else if (System.getProperty("locale").equals("ja_JP")){
                bf = BaseFont.createFont("HeiseiKakuGo-W5","UniJIS-UCS2-H",false);
            }
            else if (System.getProperty("locale").equals("ko_KR")){
                bf = BaseFont.createFont("HYSMyeongJo-Medium","UniKS-UCS2-H",false);
            }
            // All four fonts share size 9 and differ only in style and colour. The header font's
            // colour matches Color.white, and every builder pairs it with the tableHeaderBGColor
            // background.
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

            // Colours are assigned after the fonts, so a createFont failure leaves both fonts and
            // colours null.
            tableOutlineColor = new Color(78, 131, 175);
            tableSubHeaderBgColor = new Color(239, 242, 247);
            tableElementOutlineColor = new Color(225, 235, 234);
            titletableElementOutlineColor = new Color(255, 255, 255);
            tableHeaderBGColor = new Color(78, 131, 175);
            //Gray ,#c0c0c0-192,192,192
            subgroupcolor =  new Color(192,192,192);
            monitorgroupcolor = new Color(255,255,153);
            totalmonitorgroupcolor =   new  Color(255,255,113);

        } catch (DocumentException de) {
            System.err.println(de.getMessage());
        } catch (IOException ioe) {
            System.err.println(ioe.getMessage());
        }
    }



    /**
     * The match is case-sensitive: only exactly "Up" or "Down" pick their own icons, and anything
     * else, null included, maps to the unknown icon. Returned paths start with "/" so callers can
     * append them to Root_Dir.
     */
    public static String getSeverityImageForAvailability(String severity) {
        if ("Up".equals(severity)) {
            return "/images/icon_availability_up.gif";
        } else if ("Down".equals(severity)) {
            return "/images/icon_availability_down.gif";
        } else {
            return "/images/icon_availability_unknown.gif";
        }
    }
    public static String getSeverityImageForHealth(String severity) {
        // Null is checked first because the comparisons below call equals on severity; values
        // other than Clear, Warning and Critical get the unknown icon.
        if (severity == null) {
            return "/images/icon_health_unknown.gif";
        } else if (severity.equals("Clear")) {
            return "/images/icon_health_clear.gif";
        } else if (severity.equals("Warning")) {
            return "/images/icon_health_warning.gif";
        } else if (severity.equals("Critical")) {
            return "/images/icon_health_critical.gif";
        } else {
            return "/images/icon_health_unknown.gif";
        }
    }

}
