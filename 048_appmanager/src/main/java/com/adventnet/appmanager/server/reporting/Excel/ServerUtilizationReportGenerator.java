/*
 * Builds Apache POI HSSF (.xls) workbooks for two reports, all inside the workbook given to the
 * constructor. generateServerUtilizationReport writes an About sheet from a parameter map.
 * renderSummaryView then draws a Summary View sheet, whose monitor and disk rows come from
 * renderMinMaxTableData and renderDiskPartitionData, and renderListView draws a List View sheet;
 * hyperlinks on the About sheet point into both. generateDownstreamReportInExcel lays out a
 * ReportData as an About sheet plus a table with header and sub-header rows, then saves the
 * workbook to a file. Cell styles are built lazily once and shared by every sheet, and fetchRow
 * lets several passes add cells to the same row; renderSummaryView must run before renderListView
 * because the latter removes the "diskData" entry from the shared data map.
 */
package com.adventnet.appmanager.server.reporting.Excel;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.reportbook.dto.ReportData;
import com.adventnet.appmanager.reportbook.dto.ReportHeader;
import com.adventnet.appmanager.serverutilizationreport.ServerUtilizationDiskDetailsDTO;
import com.adventnet.appmanager.serverutilizationreport.ServerUtilizationGroupDetailsDTO;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.FormatUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.common.usermodel.HyperlinkType;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFPalette;
import org.apache.poi.hssf.usermodel.HSSFPrintSetup;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Hyperlink;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.util.CellRangeAddress;

/**
 * Utility class to generate Server Utilization Report  (.xls)
 */

public class ServerUtilizationReportGenerator {

    /**
     * Every sheet, style, font, palette entry and hyperlink is created in this workbook; only
     * generateDownstreamReportInExcel writes it out to a file, while
     * generateServerUtilizationReport only fills it.
     */
    HSSFWorkbook wb = null;
    
    /**
     * All cached styles below are created in this workbook, so one generator instance serves
     * exactly one workbook.
     */
    public ServerUtilizationReportGenerator(HSSFWorkbook wb){
        this.wb = wb;
    }

    /**
     * Built on first use and then reused, so each style exists once in the workbook however many
     * cells use it; editing the cached object later would restyle every cell already pointing at
     * it.
     */
    HSSFCellStyle headerStyle = null;
   
    public HSSFCellStyle getHeaderStyle() {
        if(headerStyle == null){
            // Custom palette entries 8-12 used by the header and data styles
            HSSFPalette palette = wb.getCustomPalette();
            palette.setColorAtIndex((short) 8, (byte) 39, (byte) 85,(byte) 155);
            palette.setColorAtIndex((short) 9, (byte) 231, (byte) 241,(byte) 255);
            palette.setColorAtIndex((short) 10, (byte) -16, (byte) -8, (byte) -1);
            palette.setColorAtIndex((short) 11, (byte) 207, (byte) 226,(byte) 255);
            palette.setColorAtIndex((short) 12, (byte) 64, (byte) 64, (byte) 64);
            
            headerStyle = wb.createCellStyle();

            // Font colour 9 and fill colour 8 are the custom palette slots assigned just above, so
            // the palette must be set before these indexes mean anything.
            Font headerFont = wb.createFont();
            headerFont.setBold(true);
            headerFont.setFontHeightInPoints((short) 10);
            headerFont.setColor((short) 9);
            headerStyle.setFont(headerFont);
			
			headerStyle.setFillForegroundColor((short) 8);
            headerStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
      
            headerStyle.setBorderTop(BorderStyle.THIN);
            headerStyle.setBorderBottom(BorderStyle.THIN);
            headerStyle.setBorderLeft(BorderStyle.THIN);
            headerStyle.setBorderRight(BorderStyle.THIN);
            headerStyle.setAlignment(HorizontalAlignment.CENTER);
            headerStyle.setVerticalAlignment(VerticalAlignment.CENTER);
            // Header borders are white against the dark fill, while each data style uses black
            // borders.
            headerStyle.setBottomBorderColor(IndexedColors.WHITE.getIndex());
            headerStyle.setTopBorderColor(IndexedColors.WHITE.getIndex());
            headerStyle.setLeftBorderColor(IndexedColors.WHITE.getIndex());
            headerStyle.setRightBorderColor(IndexedColors.WHITE.getIndex());
        }
        return headerStyle;
    }
    HSSFCellStyle tableDataStyle_BlueBG_1 = null;
    
    /**
     * Font colour 12 and fill 10 are custom palette slots that getHeaderStyle assigns; this style
     * differs from getTableDataStyle_BlueBG_2 only in its fill slot.
     */
    public HSSFCellStyle getTableDataStyle_BlueBG_1() {	
        if(tableDataStyle_BlueBG_1 == null){
			tableDataStyle_BlueBG_1 = wb.createCellStyle();		
			Font tableDataFont = wb.createFont();
			tableDataFont.setFontHeightInPoints((short) 10);
			tableDataFont.setColor((short) 12);	
			tableDataStyle_BlueBG_1.setFont(tableDataFont);
			tableDataStyle_BlueBG_1.setBorderTop(BorderStyle.THIN);
			tableDataStyle_BlueBG_1.setBorderBottom(BorderStyle.THIN);
			tableDataStyle_BlueBG_1.setBorderLeft(BorderStyle.THIN);
			tableDataStyle_BlueBG_1.setBorderRight(BorderStyle.THIN);
            tableDataStyle_BlueBG_1.setVerticalAlignment(VerticalAlignment.CENTER);
		    tableDataStyle_BlueBG_1.setFillForegroundColor((short) 10);
		    tableDataStyle_BlueBG_1.setFillPattern(FillPatternType.SOLID_FOREGROUND);
			tableDataStyle_BlueBG_1.setBottomBorderColor(IndexedColors.BLACK1.getIndex());
			tableDataStyle_BlueBG_1.setTopBorderColor(IndexedColors.BLACK1.getIndex());
			tableDataStyle_BlueBG_1.setLeftBorderColor(IndexedColors.BLACK1.getIndex());
			tableDataStyle_BlueBG_1.setRightBorderColor(IndexedColors.BLACK1.getIndex());
        }
        return tableDataStyle_BlueBG_1;
    }
    HSSFCellStyle tableDataStyle_BlueBG_2 = null;
    
    /**
     * Same as getTableDataStyle_BlueBG_1 except for fill slot 11, giving the second colour of the
     * alternating bands.
     */
    public HSSFCellStyle getTableDataStyle_BlueBG_2() {	
        if(tableDataStyle_BlueBG_2 == null){
			tableDataStyle_BlueBG_2 = wb.createCellStyle();		
			Font tableDataFont = wb.createFont();
			tableDataFont.setFontHeightInPoints((short) 10);
			tableDataFont.setColor((short) 12);	
			tableDataStyle_BlueBG_2.setFont(tableDataFont);
			tableDataStyle_BlueBG_2.setBorderTop(BorderStyle.THIN);
			tableDataStyle_BlueBG_2.setBorderBottom(BorderStyle.THIN);
			tableDataStyle_BlueBG_2.setBorderLeft(BorderStyle.THIN);
			tableDataStyle_BlueBG_2.setBorderRight(BorderStyle.THIN);
            tableDataStyle_BlueBG_2.setVerticalAlignment(VerticalAlignment.CENTER);
		    tableDataStyle_BlueBG_2.setFillForegroundColor((short) 11);
		    tableDataStyle_BlueBG_2.setFillPattern(FillPatternType.SOLID_FOREGROUND);
			tableDataStyle_BlueBG_2.setBottomBorderColor(IndexedColors.BLACK1.getIndex());
			tableDataStyle_BlueBG_2.setTopBorderColor(IndexedColors.BLACK1.getIndex());
			tableDataStyle_BlueBG_2.setLeftBorderColor(IndexedColors.BLACK1.getIndex());
			tableDataStyle_BlueBG_2.setRightBorderColor(IndexedColors.BLACK1.getIndex());
        }
        return tableDataStyle_BlueBG_2;
    }
    HSSFCellStyle tableDataStyle_WhiteBG = null;
    
       /**
        * Keeps the default fill and turns on wrap text, which lets multi-line values, such as the
        * period followed by its time range or newline-separated downstream cells, show on several
        * lines inside one cell.
        */
       public HSSFCellStyle getTableDataStyle_WhiteBG() {	
        if(tableDataStyle_WhiteBG == null){
			tableDataStyle_WhiteBG = wb.createCellStyle();		
			Font tableDataFont = wb.createFont();
			tableDataFont.setFontHeightInPoints((short) 10);	
			tableDataStyle_WhiteBG.setFont(tableDataFont);
			tableDataStyle_WhiteBG.setBorderTop(BorderStyle.THIN);
			tableDataStyle_WhiteBG.setBorderBottom(BorderStyle.THIN);
			tableDataStyle_WhiteBG.setBorderLeft(BorderStyle.THIN);
			tableDataStyle_WhiteBG.setBorderRight(BorderStyle.THIN);
			tableDataStyle_WhiteBG.setBottomBorderColor(IndexedColors.BLACK1.getIndex());
			tableDataStyle_WhiteBG.setTopBorderColor(IndexedColors.BLACK1.getIndex());
			tableDataStyle_WhiteBG.setLeftBorderColor(IndexedColors.BLACK1.getIndex());
			tableDataStyle_WhiteBG.setRightBorderColor(IndexedColors.BLACK1.getIndex());
            tableDataStyle_WhiteBG.setWrapText(true);
        }
        return tableDataStyle_WhiteBG;
    }
	/**
	 * Chooses the banded style by parity: an even index gets BlueBG_1 (fill slot 10) and an odd
	 * one gets BlueBG_2 (fill slot 11). Callers pass either a sheet row number or a per-monitor
	 * counter, cast to short.
	 */
	private HSSFCellStyle getDataRowStyle(short index) {
		if(index%2==0){
			return getTableDataStyle_BlueBG_1();		
		} else { 
			return getTableDataStyle_BlueBG_2();		
		}
	}
    
    /**
     * Reads "data", "reportFor", "haidNames", "period", "strTime", "endTime" and
     * "businessRuleName" from map, plus the keys the render methods read. The About metadata block
     * starts at sheet row 5 in columns 0-1, and the link block later reuses rows 5-7 in columns
     * 4-5, so rows are fetched rather than created.
     */
    public void generateServerUtilizationReport(Map map) {
        // The iteration order of this map sets the order of monitors in the List View and, outside
        // group mode, in the Summary View.
        Map data = (LinkedHashMap) map.get("data");            //NO I18N
           // About Sheet
        HSSFSheet sheet = wb.createSheet(FormatUtil.getString("am.report.about.this.report.text"));
        // Columns 4 and 5 are widened for the link labels and link cells written at the end of the
        // method.
        sheet.setColumnWidth(0, 7000);
        sheet.setColumnWidth(1, 8000);
        sheet.setColumnWidth(4, 9000);
        sheet.setColumnWidth(5, 9000);
        //Report Type
        short rowNumber = 5;
        HSSFCell headerCell = null;
        
        // Each metadata row follows one pattern: keep the current index, advance the counter, then
        // put the label in cell 0 with the header style and the value in cell 1 with the white
        // style.
        short reportTypeRowNumber = rowNumber;
        rowNumber++;
        HSSFRow metaDataRow = fetchRow(sheet,reportTypeRowNumber);
        headerCell = metaDataRow.createCell(0);
        headerCell.setCellValue(FormatUtil.getString("Report Type"));
        headerCell.setCellStyle(getHeaderStyle());
        
        headerCell = metaDataRow.createCell(1);
        headerCell.setCellValue(FormatUtil.getString("Server Utilization Report"));
  
        headerCell.setCellStyle(getTableDataStyle_WhiteBG());
        
        //Report For(Group/Monitor)
        short reportForRowNumber = rowNumber;
        rowNumber++;
        metaDataRow = fetchRow(sheet,reportForRowNumber);
        // An absent "reportFor" leaves an empty value cell; the row itself is written either way.
        String reportFor = map.containsKey("reportFor") ? (String) map.get("reportFor") : ""; //NO I18N
       
       
         headerCell = metaDataRow.createCell(0);
        headerCell.setCellValue(FormatUtil.getString("Report For"));
        headerCell.setCellStyle(getHeaderStyle());
        
        headerCell = metaDataRow.createCell(1);
        headerCell.setCellValue(reportFor);
        headerCell.setCellStyle(getTableDataStyle_WhiteBG());
        
        //Report For(Monitor Group)
       
         String haidNames = "";                                                          //NO I18N
          // The monitor-group row only appears when "haidNames" holds a non-empty string, and when
          // it does every row below it moves down by one.
          if(map.containsKey("haidNames")) {                                                  //NO I18N
            haidNames = (String) map.get("haidNames");                                    //NO I18N
          }
          if(!"".equals(haidNames)){                                                      //NO I18N
            short haidRowNumber = rowNumber;
            rowNumber++;
            metaDataRow = fetchRow(sheet,haidRowNumber);
            HSSFCell haidRowcell = metaDataRow.createCell(0);
            haidRowcell.setCellValue(FormatUtil.getString("am.webclient.common.util.MGSTRs"));
            haidRowcell.setCellStyle(getHeaderStyle());
            HSSFCell haidValueCell = metaDataRow.createCell(1);
            haidValueCell.setCellValue(haidNames);
            haidValueCell.setCellStyle(getTableDataStyle_WhiteBG());
          }
        
        //Period
        String period = (String) map.get("period");                         //NO I18N
        // Parses strTime and endTime in the text form java.util.Date.toString produces, with
        // English day and month names, then reformats both in the server's default time zone.
        SimpleDateFormat defaultFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.ENGLISH); // No I18N
        SimpleDateFormat reportTimeFormatter = new SimpleDateFormat("MMM d, yyyy h:mm a z");   //NO I18N
        TimeZone systemTimeZone = TimeZone.getDefault();
        reportTimeFormatter.setTimeZone(systemTimeZone);

        try {
            // String.valueOf turns a Date into that toString text; a missing key gives "null",
            // which fails to parse and jumps to the catch, leaving period without a time range.
            String startTime =  String.valueOf(map.get("strTime"));    //NO I18N
            String endTime =  String.valueOf(map.get("endTime"));    //NO I18N
            startTime = reportTimeFormatter.format(defaultFormat.parse(startTime));
            endTime = reportTimeFormatter.format(defaultFormat.parse(endTime));
            if((startTime!=null && !"null".equalsIgnoreCase(startTime)) && (endTime!=null && !"null".equalsIgnoreCase(endTime))) {          //NO I18N
                // A period P with start S and end E becomes P, a line break, then "(S - E)"; the
                // wrap-text value style shows it as two lines.
                period = period+"\n"+"("+startTime+" - "+endTime+")";           //NO I18N
            }
        } catch (Exception e) {
            // A parse failure is only logged, and the report goes on with the plain period text.
            e.printStackTrace();
            AMLog.info("Exception in parsing date"+e); //No I18N
        }
        
       
        // The period takes three rows: this label row plus the two filler rows below, merged
        // afterwards in both columns.
        short periodRowNumber = rowNumber;
        rowNumber++;
        metaDataRow = fetchRow(sheet,periodRowNumber);
        headerCell = metaDataRow.createCell(0);
        headerCell.setCellValue(FormatUtil.getString("webclient.performance.reports.period"));
        headerCell.setCellStyle(getHeaderStyle());

        // Style the cells covered by the merged period region
        
        short periodRow1Number = rowNumber;
        rowNumber++;
        // These filler cells carry no value; they are styled so the merged block keeps the header
        // fill in column 0 and the bordered white look in column 1 across all three rows.
        HSSFRow row1 = fetchRow(sheet, periodRow1Number);
        HSSFCell cell11 = row1.createCell(0);
        cell11.setCellStyle(getHeaderStyle());
        HSSFCell cell12 = row1.createCell(1);
        cell12.setCellStyle(getTableDataStyle_WhiteBG());
          
        short periodRow2Number = rowNumber;
        rowNumber++;
        HSSFRow row2 = fetchRow(sheet,periodRow2Number);
        HSSFCell cell21 = row2.createCell(0);
        cell21.setCellStyle(getHeaderStyle());
        HSSFCell cell22 = row2.createCell(1);
        cell22.setCellStyle(getTableDataStyle_WhiteBG());

        // rowNumber is now one past the second filler row, so rowNumber-3 to rowNumber-1 spans the
        // label row and both fillers; without the group row that is 0-based rows 7 to 9 with
        // rowNumber at 10.
        sheet.addMergedRegion(new CellRangeAddress(rowNumber-3,rowNumber-1, 0, 0));
        // metaDataRow still refers to the first period row, so the value lands in the top-left
        // cell of the column-1 merge, which is the cell Excel displays for a merged region.
        headerCell = metaDataRow.createCell(1);
        headerCell.setCellValue(period);
        headerCell.setCellStyle(getTableDataStyle_WhiteBG());
        sheet.addMergedRegion(new CellRangeAddress(rowNumber-3, rowNumber-1, 1, 1));
        
        
        // RunDate
        short generatedOnRowNumber = rowNumber;
        rowNumber++;
        metaDataRow = fetchRow(sheet,generatedOnRowNumber);
        headerCell = metaDataRow.createCell(0);
        headerCell.setCellValue(FormatUtil.getString("am.webclient.reports.excel.generated.on"));
        headerCell.setCellStyle(getHeaderStyle());
        HSSFCell runDateCell = metaDataRow.createCell(1);
        // The run date carries seconds, unlike the period range, and uses the same default time
        // zone.
        SimpleDateFormat sdf1 = new SimpleDateFormat("MMM d, yyyy h:mm:ss a z");
        sdf1.setTimeZone(systemTimeZone);
        runDateCell.setCellValue(sdf1.format(new Date()));
        runDateCell.setCellStyle(getTableDataStyle_WhiteBG());
        
        //Report for (Business Hour)
        
        String bRuleName = "";                                                      //NO I18N
        // Like the group row, the business-hour row is only added for a non-empty
        // "businessRuleName", shifting nothing when absent.
        if(map.containsKey("businessRuleName")) {                                       //NO I18N
            bRuleName = (String) map.get("businessRuleName");                         //NO I18N
        }
        if(!"".equals(bRuleName)){                                              //NO I18N
            short businessRuleRowNumber = rowNumber;
            rowNumber++;
            metaDataRow = fetchRow(sheet,businessRuleRowNumber);
            HSSFCell bRuleRowcell = metaDataRow.createCell(0);
            bRuleRowcell.setCellValue(FormatUtil.getString("am.admin.config.reporting.bh"));
            bRuleRowcell.setCellStyle(getHeaderStyle());
            HSSFCell bRuleValueCell = metaDataRow.createCell(1);
            bRuleValueCell.setCellValue(bRuleName);
            bRuleValueCell.setCellStyle(getTableDataStyle_WhiteBG());
        }
        // Leaves two blank rows before the no-data message, which goes in column 2.
        rowNumber += 3;
        // With empty monitor data the workbook gets only the About sheet: no Summary View, no List
        // View and no links are created.
        if(data.isEmpty()) {
            HSSFRow noDataRow = fetchRow(sheet, rowNumber);
            HSSFCell noDataCell = noDataRow.createCell(2);
            noDataCell.setCellValue(FormatUtil.getString("report.nodata.monitors"));
            return;
        }
        // Order matters: renderListView removes "diskData" from the shared data map, while
        // renderSummaryView still needs it to draw the disk partition table and to return that
        // table's starting row.
        short diskRow = renderSummaryView(map);
        renderListView(map);
        //Links
        HSSFRow linkRow = fetchRow(sheet, 5);
        HSSFCell linkHeaderCell = linkRow.createCell(4);
        linkHeaderCell.setCellValue(FormatUtil.getString("am.report.serverutilization.scalar.summary.text"));
        linkHeaderCell.setCellStyle(getHeaderStyle());
        HSSFCell link1 = linkRow.createCell(5);
        link1.setCellValue(FormatUtil.getString("am.report.link.to.data.text"));
        link1.setCellStyle(getTableDataStyle_WhiteBG());
        
        linkRow = fetchRow(sheet, 6);
        linkHeaderCell = linkRow.createCell(4);
        linkHeaderCell.setCellValue(FormatUtil.getString("am.report.serverutilization.disk.summary.text"));
        linkHeaderCell.setCellStyle(getHeaderStyle());
        HSSFCell link2 = linkRow.createCell(5);
        link2.setCellValue(FormatUtil.getString("am.report.link.to.data.text"));
        link2.setCellStyle(getTableDataStyle_WhiteBG());
        
        
        linkRow = fetchRow(sheet, 7);
        linkHeaderCell = linkRow.createCell(4);
        linkHeaderCell.setCellValue(FormatUtil.getString("am.report.serverutilization.server.view.text"));
        linkHeaderCell.setCellStyle(getHeaderStyle());
        HSSFCell link3 = linkRow.createCell(5);
        link3.setCellValue(FormatUtil.getString("am.report.link.to.data.text"));
        link3.setCellStyle(getTableDataStyle_WhiteBG());
        
        CreationHelper creationHelper = wb.getCreationHelper();
        
        // DOCUMENT hyperlinks point inside the workbook. The sheet name is quoted because the
        // localized names can contain spaces, and it must equal the name each render method passed
        // to wb.createSheet.
        Hyperlink hyperlink = creationHelper.createHyperlink(HyperlinkType.DOCUMENT);
        hyperlink.setAddress("'"+ FormatUtil.getString("Summary View") + "'!A1"); // No I18N
        link1.setHyperlink(hyperlink);
        
        Hyperlink hyperlink2 = creationHelper.createHyperlink(HyperlinkType.DOCUMENT);
        // diskRow is a 0-based row index while A1-style references count from 1, hence the +1: a
        // disk table starting at index 12 is linked as A13.
        hyperlink2.setAddress("'"+ FormatUtil.getString("Summary View") + "'!A"+(diskRow+1)); // No I18N
        link2.setHyperlink(hyperlink2);
        
        Hyperlink hyperlink3 = creationHelper.createHyperlink(HyperlinkType.DOCUMENT);
        hyperlink3.setAddress("'"+ FormatUtil.getString("List View") + "'!A1"); // No I18N
        link3.setHyperlink(hyperlink3);
    }
    /**
     * Generate Downstream Report in Excel
     */
    public void generateDownstreamReportInExcel(ReportData reportData) {
        // Builds an About sheet from reportData's properties and a table sheet from its headers
        // and rows, then writes the whole workbook to disk; every failure is printed and logged
        // and none reaches the caller.
        try {
            // About Sheet
            HSSFSheet aboutSheet = wb.createSheet(FormatUtil.getString("am.report.about.this.report.text"));
            aboutSheet.setColumnWidth(0, 10000);
            aboutSheet.setColumnWidth(1, 8000);
            short aboutRowNumber = 0;
            
            // Property rows are only written when the Properties object has entries, but the link
            // row further down is placed relative to its size either way.
            Properties reportProperties = reportData.getProperties();
            if(!reportProperties.isEmpty() ) {
                String reportName = reportProperties.getProperty("reportName"); //NO I18N
                String period = reportProperties.getProperty("reportPeriod"); //NO I18N
                String generatedOn = reportProperties.getProperty("generatedOn"); //NO I18N
                // Report Name
                short reportNameRowNumber = aboutRowNumber;
                aboutRowNumber++;
                // The report name occupies rows 0-1 (merge count 2).
                createPropertyRow(aboutSheet, reportNameRowNumber, (short)2, "Report Name", reportName);
                // Report Period
                aboutRowNumber++;
                // After the skipped row the period lands on row 2, merged over rows 2-3, and the
                // generated-at value goes on row 4 with no merge.
                short periodRowNumber = aboutRowNumber;
                aboutRowNumber++;
                createPropertyRow(aboutSheet, periodRowNumber, (short)2, "Report Period", period);
                // Generated At
                aboutRowNumber++;
                createPropertyRow(aboutSheet, aboutRowNumber, (short)0, "Report Generated at", generatedOn);

            }
            String sheetName = FormatUtil.getString("am.report.downstream.report");
            // Excel limits sheet names to 31 characters, so the name is cut at its last space
            // within that limit, or at the limit when there is none.
            if(sheetName.length() > 31){
            //Sheet Name cannot have more than 31 characters
            int cutIndex = sheetName.lastIndexOf(" ", 31);
            // For example, a 40-character name whose last space at or before index 31 sits at
            // index 24 is cut to its first 24 characters.
            sheetName = sheetName.substring(0, cutIndex > 0 ? cutIndex : 31);
            }
            HSSFSheet reportSheet = wb.createSheet(sheetName);
            // headerOrder drives both the header layout and the cell order of every data row; each
            // key is matched to a ReportHeader by getKey, and the first match wins.
            List<String> headerOrder = reportData.getHeaderOrder();
            // setting column header
            int reportRowIndex = 0;
            int reportColumnIndex = 0;
            
            HSSFRow reportHeaderRow = fetchRow(reportSheet, reportRowIndex);
            for(String header : headerOrder){
                // A key with no matching header writes nothing, but reportColumnIndex still
                // advances at the bottom of the loop, so that header column stays empty.
                ReportHeader headerData = reportData.getHeaders().stream().filter(h -> h.getKey().equals(header)).findFirst().orElse(null);
                if(headerData != null){
                    HSSFCell headerCell = reportHeaderRow.createCell(reportColumnIndex);
                    headerCell.setCellValue(headerData.getLabel());
                    headerCell.setCellStyle(getHeaderStyle());
                    List<ReportHeader> subHeaders = headerData.getSubHeaders();
                    // Columns under two or more sub-headers are 6000 wide each; a header with one
                    // or no sub-header gets 10000.
                    int columnWidth = subHeaders.size() < 2 ?10000 : 6000;
                    if( "S.No".equalsIgnoreCase(headerData.getKey())){
                        reportSheet.setColumnWidth(reportColumnIndex, 2500);
                    }
                    else{
                        // Widths are in 1/256 of a character, and 65280 (255 characters) is the
                        // largest width POI accepts. When sub-headers exist, the loop below sets
                        // each of their columns, this one included, to columnWidth again.
                        reportSheet.setColumnWidth(reportColumnIndex, subHeaders.isEmpty() ?  columnWidth  : Math.min(subHeaders.size() * columnWidth, 65280));
                    }
                    // A single sub-header gets no horizontal merge; its label still goes in row 1
                    // beneath the main label.
                    if(!subHeaders.isEmpty()){
                        // Multiple Subheaders; Merge the cells for main header
                        if(subHeaders.size() > 1){
                            // Example: three sub-headers starting at column 2 merge row 0 over
                            // columns 2-4 and place their labels in row 1 at columns 2, 3 and 4.
                            reportSheet.addMergedRegion(new CellRangeAddress(0, 0, reportColumnIndex, reportColumnIndex + subHeaders.size() - 1));
                        }
                        int subHeaderIndex = reportColumnIndex;
                        for(ReportHeader subheader : subHeaders){
                            HSSFRow subHeaderRow = fetchRow(reportSheet, reportRowIndex + 1);
                            HSSFCell subHeaderCell = subHeaderRow.createCell(subHeaderIndex);
                            subHeaderCell.setCellValue(subheader.getLabel());
                            subHeaderCell.setCellStyle(getHeaderStyle());
                            reportSheet.setColumnWidth(subHeaderIndex++, columnWidth);
                        }
                        // Together with the increment at the end of the loop this steps past every
                        // sub-header column, so in that example the next header starts at column
                        // 5.
                        reportColumnIndex += (subHeaders.size() - 1);
                    }
                    else{
                        // No Subheaders; Merge the cells for main header
                        reportSheet.addMergedRegion(new CellRangeAddress(0, 1, reportColumnIndex, reportColumnIndex));
                    }
                }
                reportColumnIndex++;
            }
            List<Map<String, Object>> dataRows = reportData.getDataRows();
            
            // Data rows start at index 2. 0 index is for header, 1 is for sub-header 
            reportRowIndex = 2;
            if(dataRows != null){
                for(Map<String, Object> dataRow : dataRows){
                    int maxRowCount = 1;
                    // Create Data row
                    HSSFRow row = reportSheet.createRow(reportRowIndex ++ );
                    int cellIndex = 0;  // Column index within the data row
                    for(String header :headerOrder ){
                        // Extract header info from main headers
                        ReportHeader headerData = reportData.getHeaders().stream().filter(h -> h.getKey().equals(header)).findFirst().orElse(null);
                        if(headerData != null){
                            List<ReportHeader> subHeaders = headerData.getSubHeaders();
                            if(subHeaders.isEmpty()){
                                // No Subheaders
                                Object value = dataRow.get(header);
                                // A header without sub-headers reads the value stored under its
                                // own key; with sub-headers each sub-header key supplies one cell,
                                // in sub-header order, lining up with the row-1 labels.
                                setCellWithValue(row, cellIndex ++, value);
                                // Tracks the largest line count among the multi-line string values
                                // of this row.
                                maxRowCount = getMaxRowCount(value, maxRowCount);
                            }
                            else{
                                // Multiple Subheaders; Get values from sub header keys
                                for(ReportHeader subheader : subHeaders){
                                    Object value = dataRow.get(subheader.getKey());
                                    setCellWithValue(row, cellIndex ++, value);
                                    maxRowCount = getMaxRowCount(value, maxRowCount);
                                }
                            }
                        }
                    }
                    if(maxRowCount > 1){

                        // Row height is in twentieths of a point, so each line gets 255 units
                        // (12.75 pt); a value with three lines makes the row 765 units tall.
                        row.setHeight((short)(255 * maxRowCount));
                    }
                }
            }
            // With no data rows reportRowIndex is still 2, so the message sits directly under the
            // two header rows.
            if(dataRows == null || dataRows.isEmpty()){
                // getLastCellNum is one past the last header cell index, hence the -1 below; the
                // message merges rows 2 to 5 across all header columns.
                int currentColumnCount = reportSheet.getRow(0).getLastCellNum();
                HSSFRow noDataRow = reportSheet.createRow(reportRowIndex);
                HSSFCell noDataCell = noDataRow.createCell(0);
                noDataCell.setCellValue(FormatUtil.getString("am.report.no.valid.mg.found"));
                reportSheet.addMergedRegion(new CellRangeAddress(reportRowIndex, reportRowIndex + 3, 0, currentColumnCount - 1));
                // A copy of the white style is centred instead of the cached one, which would
                // otherwise recentre every other cell that uses it.
                HSSFCellStyle style = wb.createCellStyle();
                style.cloneStyleFrom(getTableDataStyle_WhiteBG());
                style.setAlignment(HorizontalAlignment.CENTER);
                style.setVerticalAlignment(VerticalAlignment.CENTER);
                noDataCell.setCellStyle(style);
            }
            // The link sits on the About sheet at row properties-count + 3; with just the three
            // keys read above that is row 6, below the generated-at row 4. The label and the
            // hyperlink address both pass sheetName through FormatUtil.getString.
            createLinkToSheet(aboutSheet, sheetName, "A1", reportProperties.size()+3, 0); // NO I18N
            try {
                try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
                    // The default is a timestamped .xls in the report files folder; a
                    // "reportFilePath" property replaces the whole path.
                    String reportFileName = "Consolidated_Capacity_Review_Report_" + FormatUtil.getCurrentTimeForFileName();
                    String fileName = AMSecurityUtil.AMFolders.REPORT_FILES_FOLDER.getCanonicalPath() + File.separator + reportFileName + ".xls";
                    if(reportProperties.containsKey("reportFilePath")) {
                        fileName = reportProperties.getProperty("reportFilePath");
                    }
                    // The target comes from AMSecurityUtil.getSecureFile; its parent folder and an
                    // empty file are created when missing, before any bytes are written.
                    File opFile = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.REPORT_FILES_FOLDER, fileName, true);
                    AMLog.info("ServerUtilizationReportGenerator::generateDownstreamReportInExcel()::Report file name: " + reportFileName + "::Report Properties: " + reportProperties);
                    if (!opFile.exists()) {
                        if (!opFile.getParentFile().exists()) {
                            opFile.getParentFile().mkdirs();
                        }
                        opFile.createNewFile();
                    }

                    // The workbook is serialized into memory first and then copied to the file in
                    // one step; both streams are closed by try-with-resources.
                    wb.write(baos);
                    try (OutputStream outputStream = Files.newOutputStream(opFile.toPath())) {
                        baos.writeTo(outputStream);
                    }
                    AMLog.info("ServerUtilizationReportGenerator::generateDownstreamReportInExcel()::Excel report generated successfully at: " + opFile.getAbsolutePath() + " with size: " + opFile.length());
                }

            } catch (Exception e) {
                // Write errors are only printed; the outer catch below handles failures that
                // happen while building the sheets.
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("ServerUtilizationReportGenerator::generateDownstreamReportInExcel()::Exception while generating excel report::" + e.getMessage());
        }
    }
    
    /**
     * Each data cell gets the white wrap-text style. Double and Integer values become numeric
     * cells, while blank or whitespace-only strings and any other type, including null and Long,
     * are written as "-".
     */
    private void setCellWithValue(HSSFRow row, int cellIndex, Object value) {
        HSSFCell cell = row.createCell(cellIndex);
        cell.setCellStyle(getTableDataStyle_WhiteBG());
        if (value instanceof String) {
            cell.setCellValue(StringUtils.isBlank(value.toString()) ? "-" : value.toString());
        } else if (value instanceof Double) {
            cell.setCellValue((Double) value);
        } else if (value instanceof Integer) {
            cell.setCellValue((Integer) value);
        } else {
            cell.setCellValue("-");
        }
    }

    /**
     * Returns the larger of maxRowCount and the line count of a String value that contains a
     * newline; other types leave it unchanged. split drops trailing empty pieces, so "a\nb\n"
     * counts as 2 lines and "a\n\nb" as 3.
     */
    private int getMaxRowCount(Object value, int maxRowCount) {
        if(value instanceof String) {
            String stringValue = (String) value;
            if((stringValue).contains("\n")) {
                int lineCount = stringValue.split("\n").length;
                if(lineCount > maxRowCount){
                    maxRowCount = lineCount;
                }
            }
        }
        return maxRowCount;
    }
    /**
     * Writes a label in columnNumber and a link-to-data cell beside it, whose DOCUMENT hyperlink
     * targets cellId on the sheet named FormatUtil.getString(reportNameE2N); that text must equal
     * the sheet's real name for the link to work. Failures are logged and swallowed.
     */
    private void createLinkToSheet(HSSFSheet aboutSheet, String reportNameE2N, String cellId, int rowNumber, int columnNumber) {
        try{
        // Links
        HSSFRow linkRow = fetchRow(aboutSheet, rowNumber);
        HSSFCell linkHeaderCell = linkRow.createCell(columnNumber);
        linkHeaderCell.setCellValue(FormatUtil.getString(reportNameE2N));
        linkHeaderCell.setCellStyle(getHeaderStyle());
        HSSFCell link1 = linkRow.createCell(columnNumber + 1);
        link1.setCellValue(FormatUtil.getString("am.report.link.to.data.text"));
        link1.setCellStyle(getTableDataStyle_WhiteBG());

        CreationHelper creationHelper = wb.getCreationHelper();
        Hyperlink hyperlink = creationHelper.createHyperlink(HyperlinkType.DOCUMENT);
        hyperlink.setAddress("'"+ FormatUtil.getString(reportNameE2N) + "'!"+ cellId); // No I18N
        link1.setHyperlink(hyperlink);
        }
        catch(Exception e){
            e.printStackTrace();
            AMLog.debug("ServerUtilizationReportGenerator::createLinkToSheet()::Exception while creating link to sheet - " + reportNameE2N + " (" + cellId + ")::" + e.getMessage());
        }
    }
    /**
     * Writes a label and value pair in columns 0 and 1 of rowNumber, passing both strings through
     * FormatUtil.getString. A positive rowMergeCount merges each column downward over that many
     * rows, so 2 on row 0 covers rows 0-1, and 0 leaves a single-row pair.
     */
    private void createPropertyRow(HSSFSheet sheet, short rowNumber, short rowMergeCount, String propertyName, String propertyValue) {
        try{
        HSSFRow metaDataRow = fetchRow(sheet, rowNumber);
        HSSFCell headerCell = metaDataRow.createCell(0);
        headerCell.setCellValue(FormatUtil.getString(propertyName));
        headerCell.setCellStyle(getHeaderStyle());
        if(rowMergeCount > 0){
            sheet.addMergedRegion(new CellRangeAddress(rowNumber, rowNumber + (rowMergeCount - 1), 0, 0));
        }
        headerCell = metaDataRow.createCell(1);
        headerCell.setCellValue(FormatUtil.getString(propertyValue));
        headerCell.setCellStyle(getTableDataStyle_WhiteBG());
        if(rowMergeCount > 0){
            sheet.addMergedRegion(new CellRangeAddress(rowNumber, rowNumber + (rowMergeCount - 1), 1, 1));
        }
        }
        catch(Exception e){
            e.printStackTrace();
            AMLog.debug("ServerUtilizationReportGenerator::createPropertyRow()::Exception while creating property row --> " + propertyName + " - " + propertyValue
                                    + "::rowNumber::" + rowNumber + "::rowMergeCount::" + rowMergeCount + "::" + e.getMessage());
        }
    }
    /**
     * Builds the List View sheet as one vertical block per monitor: its details, a
     * min/max/avg/percentile table over every attribute in attributeDetails, and an optional disk
     * partition table. stRow is the running row cursor, and each section advances it so blocks
     * never overlap.
     */
    private void renderListView(Map map) {
        Map data = (LinkedHashMap) map.get("data");            //NO I18N
        Map attributeDetails = (HashMap) map.get("attributeDetails"); //NO I18N
        int stRow = 0;
        // List View Sheet
        HSSFSheet sheet = wb.createSheet(FormatUtil.getString("List View"));//No I18N
        HSSFPrintSetup ps = sheet.getPrintSetup();
        // Printing is scaled to fit one page wide and one page tall.
        sheet.setAutobreaks(true);
        ps.setFitHeight((short)1);
        ps.setFitWidth((short)1);
        sheet.setColumnWidth(0, 8000);
        sheet.setColumnWidth(1, 7000);
        sheet.setColumnWidth(2, 5000);
        sheet.setColumnWidth(3, 6000);
        sheet.setColumnWidth(4, 6000);
        if(data.isEmpty()) {
            HSSFRow noDataRow = sheet.createRow((short)stRow);
            HSSFCell noDataCell = noDataRow.createCell(2);
            noDataCell.setCellValue(FormatUtil.getString("report.nodata.monitors"));
            stRow += 3;
            return;
        }
        Map<String, Object> diskDataMap = null;
        Map<String, String> headerMap = null;
        Map<Long, List<ServerUtilizationDiskDetailsDTO>> individualDiskDataMap = null;
        List<Integer> columnsToBeExcluded = new ArrayList<>();
        if(data.containsKey("diskData")) {                                          //NO I18N
            // remove, not get: this takes "diskData" out of the caller's shared map, so
            // renderSummaryView must already have run, and the key loop below then meets only
            // monitor ids, which it casts to long.
            diskDataMap = (Map<String, Object>) data.remove("diskData");             //NO I18N
            individualDiskDataMap = (Map<Long, List<ServerUtilizationDiskDetailsDTO>>) diskDataMap.get("individualDiskDetails");     //NO I18N
            headerMap = (Map<String, String>) diskDataMap.get("headerMap");         //NO I18N
            if(diskDataMap.containsKey("individualDiskDetails")){                       //NO I18N
                // ExcludedColumns holds 1-based positions, in headerMap's iteration order, of
                // columns to skip; it is only read when per-disk details exist, otherwise the
                // empty list excludes nothing.
                columnsToBeExcluded = (ArrayList) diskDataMap.get("ExcludedColumns");           //NO I18N
            }
        }
        Iterator it =  data.keySet().iterator();                            //NO I18N
        while(it.hasNext()) {
            // Keys must be Long resource ids, since the unboxing cast fails on any other type.
            long resid =  (long) it.next();
            Map innerDataMap = (HashMap) data.get(resid);
            Map configDataMap = (HashMap) innerDataMap.get("configData");       //NO I18N
            Map minMaxAvgData = (HashMap) innerDataMap.get("minMaxAvgData");    //NO I18N
            String displayName = (String) configDataMap.get("DISPLAYNAME");    //NO I18N
            String ipaddress = (String) configDataMap.get("IPADDRESS");    //NO I18N
            String monitorType = (String) configDataMap.get("MONITORTYPE");    //NO I18N
            String uptime = (String)configDataMap.get("UPTIME");        //NO I18N
            
            // Monitor Name section
            HSSFRow monitorLabelRow = fetchRow(sheet,stRow);
            HSSFCell monitorNameLabelCell = monitorLabelRow.createCell(0);
            monitorNameLabelCell.setCellValue(FormatUtil.getString("am.reporttab.vmreports.monitorname"));
            monitorNameLabelCell.setCellStyle(getHeaderStyle());
            HSSFCell monitorNameValueCell = monitorLabelRow.createCell(1);
            monitorNameValueCell.setCellValue(displayName);
            monitorNameValueCell.setCellStyle(getTableDataStyle_WhiteBG());
            
            stRow++;
            
            // IPAddress section
            HSSFRow ipLabelRow = fetchRow(sheet,stRow);
            HSSFCell ipLabelCell = ipLabelRow.createCell(0);
            ipLabelCell.setCellValue(FormatUtil.getString("am.webclient.search.ipaddress.text"));
            ipLabelCell.setCellStyle(getHeaderStyle());
            HSSFCell ipValueCell = ipLabelRow.createCell(1);
            ipValueCell.setCellValue(ipaddress);
            ipValueCell.setCellStyle(getTableDataStyle_WhiteBG());
            
            stRow++;
          
           // Monitor Type
            HSSFRow monitorTypeRow  = fetchRow(sheet,stRow);
            HSSFCell monitorTypeCell = monitorTypeRow.createCell(0);
            monitorTypeCell.setCellValue(FormatUtil.getString("am.webclient.monitorgroupsecond.category.type"));
            monitorTypeCell.setCellStyle(getHeaderStyle());
            HSSFCell monitorTypeValueCell = monitorTypeRow.createCell(1);
            monitorTypeValueCell.setCellValue(monitorType);
            monitorTypeValueCell.setCellStyle(getTableDataStyle_WhiteBG());
            
            stRow++;
            
            //Server Uptime
             HSSFRow uptimeRow  = fetchRow(sheet,stRow);
            HSSFCell uptimeCell = uptimeRow.createCell(0);
            uptimeCell.setCellValue(FormatUtil.getString("am.webclient.reports.serverutil.uptime.days.text"));
            uptimeCell.setCellStyle(getHeaderStyle());
            HSSFCell uptimevalueCell = uptimeRow.createCell(1);
            uptimevalueCell.setCellValue(uptime);
            uptimevalueCell.setCellStyle(getTableDataStyle_WhiteBG());
            
            // Leaves one blank row between the details block and the attribute table.
            stRow += 2;
            
             // Table
             
            if(minMaxAvgData.isEmpty()) {
                // A monitor with no min/max data gets a message in column 1 and three rows of
                // space, and continue also skips its disk section.
                HSSFRow noDataRow = sheet.createRow((short)stRow);
                HSSFCell noDataCell = noDataRow.createCell(1);
                noDataCell.setCellValue(FormatUtil.getString("am.poll.data.schedule.report.nodata.text"));
                stRow += 3;
                continue;
              
            }
            // Header Row
            HSSFRow attributeLabelRow  = fetchRow(sheet,stRow);
            HSSFCell attributeNameLabelCell = attributeLabelRow.createCell(0);
            attributeNameLabelCell.setCellValue(FormatUtil.getString("am.reporttab.attributereport.name.text"));
            attributeNameLabelCell.setCellStyle(getHeaderStyle());
            HSSFCell minLabelCell = attributeLabelRow.createCell(1);
            minLabelCell.setCellValue(FormatUtil.getString("am.webclient.mssql.configurationdetails.minimum.text"));
            minLabelCell.setCellStyle(getHeaderStyle());
            HSSFCell maxLabelCell = attributeLabelRow.createCell(2);
            maxLabelCell.setCellValue(FormatUtil.getString("am.webclient.mssql.configurationdetails.maximum.text"));
            maxLabelCell.setCellStyle(getHeaderStyle());
            HSSFCell avgLabelCell = attributeLabelRow.createCell(3);
            avgLabelCell.setCellValue(FormatUtil.getString("am.webclient.common.average.text"));
            avgLabelCell.setCellStyle(getHeaderStyle());
            HSSFCell nfLabelCell = attributeLabelRow.createCell(4);
            nfLabelCell.setCellValue(FormatUtil.getString("am.webclient.historydatareport.stdDevn.nfpercentile.text"));
            nfLabelCell.setCellStyle(getHeaderStyle());           
            // Data Rows for attributes
			Iterator attributesIt  = attributeDetails.keySet().iterator();
	    	// Attribute rows start right under the header row and follow attributeDetails' key
	    	// order, the same order as the Summary View columns.
	    	stRow++;
            while(attributesIt.hasNext()) { 
                String attKey = (String) attributesIt.next();
                String attDisplayName = (String) attributeDetails.get(attKey);
                Map minMaxMap = (HashMap) minMaxAvgData.get(attKey);
                
                // -1 marks a missing value: a null minMaxMap, an absent key or a value of another
                // type throws inside the try and leaves -1, which is written as "-". A real value
                // of -1 is shown as "-" too.
                long min= -1;
                long max = -1;
                double avg = -1;
                double nfp = -1;
                try{
                    // Casting Object to long needs a Long; an Integer value throws
                    // ClassCastException and falls back to -1.
                    min = (long)minMaxMap.get("min"); //NO I18N
                }catch(Exception e){
                    AMLog.info("Exception in getting min value",e); //NO I18N
                }
                try{
                    max = (long) minMaxMap.get("max"); //NO I18N
                }catch(Exception e){
                    AMLog.info("Exception in getting max value",e); //NO I18N
                }
                try{
                    // avg and nfpercentile share one try, so if avg fails nfpercentile is not
                    // parsed either and both cells show "-"; nfpercentile is stored as a String
                    // and parsed here.
                    avg = (double) minMaxMap.get("avg"); //NO I18N
                    nfp = Double.parseDouble ( (String) minMaxMap.get("nfpercentile"));   //No I18N
                }catch(Exception e){
                    AMLog.info("Exception in getting avg value",e); //NO I18N
                }
                HSSFRow attributeDataRow = fetchRow(sheet,stRow);
                HSSFCell attNameCell = attributeDataRow.createCell(0);
                attNameCell.setCellValue(attDisplayName);
                attNameCell.setCellStyle(getHeaderStyle());
                HSSFCell attminCell = attributeDataRow.createCell(1);
                if(min == -1){
                    attminCell.setCellValue("-");
                }else{
                    attminCell.setCellValue(min);
                }
                // Banding follows sheet row parity, so consecutive attribute rows switch fill
                // colours.
                attminCell.setCellStyle(getDataRowStyle((short)stRow));
                HSSFCell attmaxCell = attributeDataRow.createCell(2);
                if(max == -1){
                    attmaxCell.setCellValue("-");
                }else{
                    attmaxCell.setCellValue(max);
                }
                attmaxCell.setCellStyle(getDataRowStyle((short)stRow));
                HSSFCell attavgCell = attributeDataRow.createCell(3);
                if(avg == -1){
                    attavgCell.setCellValue("-");
                }else{
                    attavgCell.setCellValue(avg);
                }
                attavgCell.setCellStyle(getDataRowStyle((short)stRow));
                HSSFCell nfpCell = attributeDataRow.createCell(4);
                if(nfp == -1){
                    nfpCell.setCellValue("-");
                }else{
                	nfpCell.setCellValue(nfp);
                }
                nfpCell.setCellStyle(getDataRowStyle((short)stRow));
                stRow++;
		    }
            // One blank row after the attribute table.
            stRow++;

            // Disk Data
            if(headerMap != null && !headerMap.isEmpty()) {
				// Disk rows are looked up by resid; a monitor without any is skipped here, which
				// also skips the two-row gap that follows a disk table.
				List<ServerUtilizationDiskDetailsDTO> diskDetails = individualDiskDataMap.get(resid);
                if(diskDetails == null || diskDetails.isEmpty()) {
                    continue;
                }

                HSSFRow partitionheaderRow = fetchRow(sheet,stRow);
                HSSFCell partitionHeaderLabelCell = partitionheaderRow.createCell(0);
                partitionHeaderLabelCell.setCellValue(FormatUtil.getString("am.webclient.reports.disk.partition.text"));
                partitionHeaderLabelCell.setCellStyle(getHeaderStyle());
                // The partition label spans columns 0-1.
                sheet.addMergedRegion(new CellRangeAddress(stRow, stRow, 0, 1));
                stRow++;
                // Sorts the list in place by the DTO's natural ordering; it is the same list
                // object held in the disk data map.
                Collections.sort(diskDetails);
                int headercount = 0;
		HSSFRow headerLabel  = fetchRow(sheet,stRow);
                HSSFCell HeaderLabelCell = headerLabel.createCell(0);
                HeaderLabelCell.setCellValue(FormatUtil.getString("webclient.topo.objectdetails.displayname"));
                HeaderLabelCell.setCellStyle(getHeaderStyle());
		// index counts every headerMap key from 1, excluded or not, while headercount counts only
		// written columns; with four keys and ExcludedColumns [2], keys 1, 3 and 4 land in columns
		// 1, 2 and 3.
		int index = 0;
                for(String headerKey : headerMap.keySet()){
		    index++;
                    if(!columnsToBeExcluded.contains(index)){
				        String header = headerMap.get(headerKey);
                        HeaderLabelCell = headerLabel.createCell(1+headercount);
                        HeaderLabelCell.setCellValue(FormatUtil.getString(header));
                        HeaderLabelCell.setCellStyle(getHeaderStyle());
                        headercount++;
                    }
				}
                stRow++;

				for(ServerUtilizationDiskDetailsDTO diskDetail : diskDetails) {
				    // Each disk row repeats the same key walk, so its values line up under the
				    // labels written above.
				    headercount = 0;
                    HSSFRow diskDataRow = fetchRow(sheet,stRow);
	                HSSFCell attNameCell = diskDataRow.createCell(0);
	                attNameCell.setCellValue(diskDetail.getDisplayName());
	                attNameCell.setCellStyle(getDataRowStyle((short)stRow));
					index = 0;
					for(String headerKey : headerMap.keySet()){
					    index++;
				        if(!columnsToBeExcluded.contains(index)){
		                    attNameCell = diskDataRow.createCell(1+headercount);
		                    String diskValue = (String)diskDetail.getValue(headerKey);
		                    // Numeric text becomes a numeric cell; null, "-", text that fails to
		                    // parse and the value under the displayname key are written as
		                    // strings.
		                    if(diskValue != null && !"displayname".equalsIgnoreCase(headerKey) && !"-".equalsIgnoreCase(diskValue)){
		                        try{
		                    attNameCell.setCellValue(Double.parseDouble(diskValue));
		                        }catch(Exception e){
		                            e.printStackTrace();
		                attNameCell.setCellValue(diskValue);
		            }
		        } else {
		            attNameCell.setCellValue(diskValue);
                    }
                    attNameCell.setCellStyle(getDataRowStyle((short)stRow));
		                    headercount++;
                }
				    }
                    stRow++;					
				}
                // Two blank rows after each monitor's disk table.
                stRow += 2;
            }
        }
    }
    /**
     * Writes one Summary View row per monitor id from it, starting at currentRowNumber and
     * currentColumnNumber, and returns the next free row; three ids from row 2 fill rows 2-4 and
     * return 5. The columns are name, type, IP, uptime, then four per attribute (min, max, avg,
     * percentile) in attributeDetails order, matching the headers renderSummaryView writes.
     */
    private short renderMinMaxTableData(HSSFSheet sheet, short currentRowNumber, short currentColumnNumber, Iterator it, Map dataMap) {
        Map data = (LinkedHashMap) dataMap.get("data");            //NO I18N
        Map attributeDetails = (HashMap) dataMap.get("attributeDetails"); //NO I18N
        short index = 0;
        while(it.hasNext()) {
           // Keys are turned into text and parsed back, so both the Long keys of the data map and
           // a group's Long monitor list work; the "diskData" key is skipped.
           String key = String.valueOf(it.next());
                if(("diskData").equals(key)){
                    continue;
                }
                // index numbers monitors from 1 for banding, so fill alternates per monitor row;
                // it is counted before the null check, so an id with no data still shifts the
                // pattern.
                index++;
                short columnNumber = currentColumnNumber;
                long resid = Long.parseLong(key);
                Map innerDataMap = (HashMap) data.get(resid);
                // An id missing from data writes no row and does not advance currentRowNumber.
                if(innerDataMap == null){
                    continue;
                }
                Map configDataMap = (HashMap) innerDataMap.get("configData");       //NO I18N
                Map minMaxAvgData = (HashMap) innerDataMap.get("minMaxAvgData");    //NO I18N
                String displayName = (String) configDataMap.get("DISPLAYNAME");    //NO I18N
                String ipaddress = (String) configDataMap.get("IPADDRESS");    //NO I18N
                String monitorType = (String) configDataMap.get("MONITORTYPE");    //NO I18N
                String uptime = (String)configDataMap.get("UPTIME");        //NO I18N
                
                // Monitor Name section
                
                short dataRowNumber = currentRowNumber;
                currentRowNumber++;
                HSSFRow dataRow = fetchRow(sheet, dataRowNumber);
                short nameColumn = columnNumber;
                columnNumber++;
                HSSFCell dataCell = dataRow.createCell(nameColumn);
                dataCell.setCellValue(displayName);
                dataCell.setCellStyle(getDataRowStyle(index));
                
                // Monitor Type section
                short monitorTypeColumn = columnNumber;
                columnNumber++;
                 dataCell = dataRow.createCell(monitorTypeColumn);
                dataCell.setCellValue(monitorType);
                dataCell.setCellStyle(getDataRowStyle(index));
              
                // IPAddress section
                short ipColumn = columnNumber;
                columnNumber++;
                dataCell = dataRow.createCell(ipColumn);
                dataCell.setCellValue(ipaddress);
                dataCell.setCellStyle(getDataRowStyle(index));
              
                //Server Uptime
                short uptimeColumn = columnNumber;
                columnNumber++;
                dataCell = dataRow.createCell(uptimeColumn);
                dataCell.setCellValue(uptime);
                dataCell.setCellStyle(getDataRowStyle(index));            

                // Table
                // Data Rows for attributes
                Iterator attributesIt  = attributeDetails.keySet().iterator();
                   
                while(attributesIt.hasNext()) { 
                    String attKey = (String) attributesIt.next();
                    // Same -1 convention as the List View: a missing or wrongly typed value
                    // becomes "-".
                    Map minMaxMap = (HashMap) minMaxAvgData.get(attKey);
                    
                    long min= -1;
                    long max = -1;
                    double avg = -1;
                    double nfp = -1;
                    try{
                        min = (long)minMaxMap.get("min"); //NO I18N
                    }catch(Exception e){
                        AMLog.debug("Exception in getting min value" + e.getMessage()); //NO I18N
                    }
                    try{
                        max = (long) minMaxMap.get("max"); //NO I18N
                    }catch(Exception e){
                        AMLog.debug("Exception in getting max value" + e.getMessage()); //NO I18N
                    }
                    try{
                        avg = (double) minMaxMap.get("avg"); //NO I18N
                        nfp = Double.parseDouble ( (String) minMaxMap.get("nfpercentile"));   //No I18N
                    }catch(Exception e){
                        AMLog.debug("Exception in getting avg/nfpercentile value" + e.getMessage()); //NO I18N
                    }
                    
                    // columnNumber keeps growing across attributes, so attribute n (counting from
                    // 0) starts at currentColumnNumber + 4 + 4n.
                    short minColumn = columnNumber;
                    columnNumber++;
                    dataCell = dataRow.createCell(minColumn);
                    if(min == -1){
                        dataCell.setCellValue("-");
                    }else{
                        dataCell.setCellValue(min);
                    }
                    dataCell.setCellStyle(getDataRowStyle(index));
                    short maxColumn = columnNumber;
                    columnNumber++;
                    dataCell = dataRow.createCell(maxColumn);
                    if(max == -1){
                        dataCell.setCellValue("-");
                    }else{
                        dataCell.setCellValue(max);
                    }
                    dataCell.setCellStyle(getDataRowStyle(index));
                    short avgColumn = columnNumber;
                    columnNumber++;
                    dataCell = dataRow.createCell(avgColumn);
                    if(avg == -1){
                        dataCell.setCellValue("-");
                    }else{
                        dataCell.setCellValue(avg);
                    }
                    dataCell.setCellStyle(getDataRowStyle(index));
                    short nfpColumn = columnNumber;
                    columnNumber++;
                    dataCell = dataRow.createCell(nfpColumn);
                    if(nfp == -1){
                        dataCell.setCellValue("-");
                    }else{
                        dataCell.setCellValue(nfp);
                    }
                    dataCell.setCellStyle(getDataRowStyle(index));
                }
        }
        return currentRowNumber;
    }
    /**
     * Writes disk partition rows for the monitor ids from it and returns the next free row, or
     * currentRowNumber unchanged when data has no "diskData". Each monitor takes one row per disk:
     * name, type and IP in the first three columns, merged downward when there are several disks,
     * then the disk name and the non-excluded header values.
     */
    private short renderDiskPartitionData(HSSFSheet sheet, short currentRowNumber, short currentColumnNumber, Iterator it, Map dataMap) {
        Map data = (LinkedHashMap) dataMap.get("data");            //NO I18N
        Map<String, Object> diskDataMap = null;
        Map<String, String> headerMap = null;
        Map<Long, List<ServerUtilizationDiskDetailsDTO>> individualDiskDataMap  = null;
        List<Integer> columnsToBeExcluded = new ArrayList<>();
        if(data.containsKey("diskData")) {                                           //NO I18N
            // get, not remove: the entry must still be there for renderListView, which removes it
            // later.
            diskDataMap = (Map<String, Object>) data.get("diskData");                   //NO I18N
            individualDiskDataMap  = (Map<Long, List<ServerUtilizationDiskDetailsDTO>>) diskDataMap.get("individualDiskDetails");    //NO I18N
            headerMap = (Map<String, String>) diskDataMap.get("headerMap");             //NO I18N
            if(diskDataMap.containsKey("individualDiskDetails")){                           //NO I18N
                columnsToBeExcluded = (ArrayList) diskDataMap.get("ExcludedColumns");   //NO I18N
            }
            short index = 0;
            while(it.hasNext()) {
                // Unlike renderMinMaxTableData, index counts the "diskData" key and monitors with
                // no disks too, so the banding of monitor cells follows the position in the
                // iterator.
                index++;
                Object key = it.next();
                if(("diskData").equals(key)){
                    continue;
                }
                // Accepts either Number keys or their text form.
                long resid = (key instanceof Number) ? ((Number) key).longValue() : Long.parseLong(key.toString());
                Map innerDataMap = (HashMap) data.get(resid);
                if(innerDataMap == null){
                    AMLog.debug("ServerUtilizationReportGenerator : renderDiskPartitionData : No data found for resid: " + resid);
                    continue;
                }
                List<ServerUtilizationDiskDetailsDTO> diskDetails = individualDiskDataMap .get(resid);
                if(diskDetails == null || diskDetails.isEmpty()) {
                    continue;
                }
                // Example: three disks starting at row 10 fill rows 10-12, the three monitor cells
                // are merged over rows 10-12, and 13 is returned.
                short numberOfDisks = (short) diskDetails.size();
                Map configDataMap = (HashMap) innerDataMap.get("configData");           //NO I18N
                String displayName = (String) configDataMap.get("DISPLAYNAME");        //NO I18N
                String ipaddress = (String) configDataMap.get("IPADDRESS");             //NO I18N
                String monitorType = (String) configDataMap.get("MONITORTYPE");         //NO I18N
                // Display Name
                HSSFRow diskDataRow = fetchRow(sheet, currentRowNumber);
                short diskColumnNumber = currentColumnNumber;
                short diskNameColumn = diskColumnNumber;
                diskColumnNumber++;
                HSSFCell diskDataCell = diskDataRow.createCell(diskNameColumn);
                diskDataCell.setCellValue(displayName);
                diskDataCell.setCellStyle(getDataRowStyle(index));
                if(numberOfDisks > 1){
                    sheet.addMergedRegion(new CellRangeAddress(currentRowNumber, currentRowNumber + numberOfDisks - 1, diskColumnNumber - 1, diskColumnNumber - 1));
                }
                // Monitor Type
                short monitorTypeColumn = diskColumnNumber;
                diskColumnNumber++;
                diskDataCell = diskDataRow.createCell(monitorTypeColumn);
                diskDataCell.setCellValue(monitorType);
                diskDataCell.setCellStyle(getDataRowStyle(index));
                if(numberOfDisks > 1){
                    sheet.addMergedRegion(new CellRangeAddress(currentRowNumber, currentRowNumber + numberOfDisks - 1, diskColumnNumber - 1, diskColumnNumber - 1));
                }
                // IP
                short ipColumn = diskColumnNumber;
                diskColumnNumber++;
                diskDataCell = diskDataRow.createCell(ipColumn);
                diskDataCell.setCellValue(ipaddress);
                diskDataCell.setCellStyle(getDataRowStyle(index));
                if(numberOfDisks > 1){
                    sheet.addMergedRegion(new CellRangeAddress(currentRowNumber, currentRowNumber + numberOfDisks - 1, diskColumnNumber - 1, diskColumnNumber - 1));
                }
                for(ServerUtilizationDiskDetailsDTO diskDetail : diskDetails) {
                    short tempDiskColumn = diskColumnNumber;
                    short diskRowNumber = currentRowNumber;
                    currentRowNumber++;
                    diskDataRow = fetchRow(sheet, diskRowNumber);

                    short dataColumn = tempDiskColumn;
                    tempDiskColumn++;
                    HSSFCell dataRowCell = diskDataRow.createCell(dataColumn);
                    dataRowCell.setCellValue(diskDetail.getDisplayName());
                    // Disk cells band by the already-advanced row counter, that is the sheet row
                    // plus one, not by the monitor index.
                    dataRowCell.setCellStyle(getDataRowStyle(currentRowNumber ));
                    int diskIndex = 0;
                    for(String headerKey : headerMap.keySet()){
                        diskIndex++;
                        if(!columnsToBeExcluded.contains(diskIndex)){

                            // A null value becomes the text "null", which fails to parse.
                            String diskData = diskDetail.getValue(headerKey)+"";
                            short valueColumn = tempDiskColumn;
                            tempDiskColumn++;
                            dataRowCell = diskDataRow.createCell(valueColumn);
                    double diskDataValue = -1;
                    try {
                        diskDataValue = Double.parseDouble(diskData);
                    } catch (Exception e) {
                            AMLog.debug("Exception in parsing disk data value" + e.getMessage());
                        }
                        // Unparsable values and a real -1 both show as "-"; every other value is
                        // written as a numeric cell.
                        if(diskDataValue == -1){
                            dataRowCell.setCellValue("-");
                        }else{
                        dataRowCell.setCellValue(diskDataValue);
                    }
                            dataRowCell.setCellStyle(getDataRowStyle(currentRowNumber ));
                        }
                    }
                }
            }
            return currentRowNumber;
        }else{
            return currentRowNumber;
        }
    }
    /**
     * Builds the Summary View sheet: a monitor table and, when disk data exists, a disk partition
     * table below it. Returns the 0-based row where the disk table starts (three rows past the
     * monitor table, returned even when no disk table is drawn) for the About sheet link, or -1
     * when data is empty.
     */
    private short renderSummaryView(Map map) {
        Map data = (LinkedHashMap) map.get("data");            //NO I18N
        Map attributeDetails = (HashMap) map.get("attributeDetails"); //NO I18N
		// Render the min/max/avg summary table and the disk partition table; returns the disk table's row
        short toReturn = -1;
        //Table
        short rowNumber = 0;
        HSSFSheet sheet = wb.createSheet(FormatUtil.getString("Summary View"));     // No I18N
        // The first four columns are 5000 wide and columns 4-17 are 3000; later columns keep the
        // default width.
        for(int i = 0; i<18; i++){
            sheet.setColumnWidth(i, i<4 ? 5000 : 3000);
        }
        Map<String, Object> diskDataMap = null;
        Map<String, String> headerMap = null;
        Map<Long, List<ServerUtilizationDiskDetailsDTO>> individualDiskDataMap  = null;
        List<Integer> columnsToBeExcluded = new ArrayList<>();
        if(data.containsKey("diskData")) {                                           //NO I18N
            // Read with get so renderListView can still take the entry afterwards.
            diskDataMap = (Map<String, Object>) data.get("diskData");                   //NO I18N
            individualDiskDataMap  = (Map<Long, List<ServerUtilizationDiskDetailsDTO>>) diskDataMap.get("individualDiskDetails");    //NO I18N
            headerMap = (Map<String, String>) diskDataMap.get("headerMap");             //NO I18N
            if(diskDataMap.containsKey("individualDiskDetails")){                           //NO I18N
                columnsToBeExcluded = (ArrayList) diskDataMap.get("ExcludedColumns");   //NO I18N
            }
        }
		boolean isMonitorGroupReport = false;
        List<ServerUtilizationGroupDetailsDTO> groupDetails = null; 
        // A "monitorGroupCollection" entry turns on group mode: an extra first column holds the
        // group name, and rows are written group by group from each group's monitor list instead
        // of in data's key order.
        if(map.containsKey("monitorGroupCollection")){                              //NO I18N
        	groupDetails = (List<ServerUtilizationGroupDetailsDTO>) map.get("monitorGroupCollection"); //NO I18N
			isMonitorGroupReport = true;
        }
		// The sheet already exists at this point, so empty data still leaves an empty Summary View
		// behind.
		if(data.isEmpty()){
        	return -1;
		}
        short columnNumber = 0;
        if(isMonitorGroupReport){    
            HSSFRow headerRow = fetchRow(sheet, rowNumber);             
            HSSFCell headerCell = headerRow.createCell(columnNumber);
            headerCell.setCellValue(FormatUtil.getString("Monitor Group Name")); // NO I18N
            headerCell.setCellStyle(getHeaderStyle());
            // The fixed columns merge rows 0-1 vertically because only attribute columns use the
            // second header row.
            sheet.addMergedRegion(new CellRangeAddress(0, 1, columnNumber, columnNumber));
            columnNumber++;
        }
		// Row 1:  Monitor Group Name | Monitor Name         | Type              | IP Address        | Server Uptime | Attribute1                                  |Attribute2
        // Row 2:                     |                       |                   |                   |               | Min           | Max   | Avg   | Percentile | Min           | Max   | Avg   | Percentile
                HSSFRow headerRow = fetchRow(sheet, rowNumber);             
                HSSFCell headerCell = headerRow.createCell(columnNumber);
                headerCell.setCellValue(FormatUtil.getString("Monitor Name")); // NO I18N
                headerCell.setCellStyle(getHeaderStyle());
                sheet.addMergedRegion(new CellRangeAddress(0, 1, columnNumber, columnNumber));
                columnNumber++;
                headerCell = headerRow.createCell(columnNumber);
                headerCell.setCellValue(FormatUtil.getString("Type")); // NO I18N
                headerCell.setCellStyle(getHeaderStyle());
                sheet.addMergedRegion(new CellRangeAddress(0, 1, columnNumber, columnNumber));
                columnNumber++;
                headerCell = headerRow.createCell(columnNumber);
                headerCell.setCellValue(FormatUtil.getString("IP Address")); // NO I18N
                headerCell.setCellStyle(getHeaderStyle());
                sheet.addMergedRegion(new CellRangeAddress(0, 1, columnNumber, columnNumber));
                columnNumber++;
                headerCell = headerRow.createCell(columnNumber);
                headerCell.setCellValue(FormatUtil.getString("Server Uptime")); // NO I18N    
                headerCell.setCellStyle(getHeaderStyle());
                sheet.addMergedRegion(new CellRangeAddress(0, 1, columnNumber, columnNumber));
                columnNumber++;
               
                Iterator attributesIt  = attributeDetails.keySet().iterator();
                HSSFRow minRow = null;
                while(attributesIt.hasNext()) {
                    // rowNumber is reset for each attribute so its label always goes on row 0 and
                    // the Min/Max/Avg/percentile labels on row 1; in group mode with two
                    // attributes the first spans columns 5-8 and the second 9-12.
                    rowNumber = 0;
                    String attKey = (String) attributesIt.next();
                    String attDisplayName = (String) attributeDetails.get(attKey);
                    headerCell = headerRow.createCell(columnNumber);
                    headerCell.setCellValue(attDisplayName);
                    headerCell.setCellStyle(getHeaderStyle());
                    sheet.addMergedRegion(new CellRangeAddress(rowNumber, rowNumber, columnNumber, columnNumber + 3));
                    rowNumber++;
                    // Row 1 is fetched once and reused for every attribute.
                    if(minRow == null){
                        minRow = fetchRow(sheet, rowNumber);
                    }
                    HSSFCell minCell = minRow.createCell(columnNumber);
                    minCell.setCellValue("Min");
                    minCell.setCellStyle(getHeaderStyle());
                    HSSFCell maxCell = minRow.createCell(columnNumber + 1);
                    maxCell.setCellValue("Max");
                    maxCell.setCellStyle(getHeaderStyle());
                    HSSFCell avgCell = minRow.createCell(columnNumber + 2);
                    avgCell.setCellValue("Avg");
                    avgCell.setCellStyle(getHeaderStyle());
                    HSSFCell nfpCell = minRow.createCell(columnNumber + 3);
                    nfpCell.setCellValue(FormatUtil.getString("am.webclient.historydatareport.stdDevn.nfpercentile.text"));
                    nfpCell.setCellStyle(getHeaderStyle());
                    columnNumber+=4;
                }
                // With at least one attribute rowNumber is 1 here, so data starts at row 2; with
                // none it stays 0 and data starts at row 1.
                rowNumber++;

            if(isMonitorGroupReport) {
                //write the data table
                for(ServerUtilizationGroupDetailsDTO groupDetail : groupDetails){
                    List<Long> monitorsList = groupDetail.getMonitors();
                    if(monitorsList == null || monitorsList.isEmpty() ){
                        continue;
                    }         
                    // The group name goes unstyled in column 0 of the group's first row, and its
                    // monitor rows start at column 1.
                    HSSFRow groupRow = fetchRow(sheet, rowNumber);
                    HSSFCell groupCell = groupRow.createCell(0);
                    groupCell.setCellValue(groupDetail.getDisplayName());
                    Iterator<Long> it = monitorsList.iterator();
                    short tempRowNumber = renderMinMaxTableData(sheet, rowNumber, (short)1, it, map);
                    // A group spanning several monitor rows gets its name cell merged down over
                    // all of them.
                    if(tempRowNumber - rowNumber > 1){
                        sheet.addMergedRegion(new CellRangeAddress(rowNumber, tempRowNumber - 1, 0, 0));
                    }
                    if(tempRowNumber == rowNumber){
                        // When the group wrote no monitor row, rowNumber does not advance, so the
                        // next group starts on this same row index.
                        groupRow = sheet.createRow(rowNumber);
                    }
                    rowNumber = tempRowNumber;
                }
            } else{
                Iterator it =  data.keySet().iterator();                    //NO I18N
                rowNumber = renderMinMaxTableData(sheet, rowNumber, (short)0, it, map);
            }
            // Three rows of gap; this index is where the disk table begins and what the caller
            // links to.
            rowNumber += 3;
            toReturn = rowNumber;
            // Disk Data
            if(headerMap == null || headerMap.isEmpty() || individualDiskDataMap == null || individualDiskDataMap.isEmpty()) {
				// Without disk headers or per-disk details only the monitor table is drawn, but
				// the computed row is still returned.
				return toReturn;
            }
            columnNumber = 0;
            HSSFRow diskHeaderRow = fetchRow(sheet, rowNumber);
            if(isMonitorGroupReport){
                short diskGroupColumn = columnNumber;
                columnNumber++;
                HSSFCell groupHeaderCell = diskHeaderRow.createCell(diskGroupColumn);
                groupHeaderCell.setCellValue("Monitor Group Name");
                groupHeaderCell.setCellStyle(getHeaderStyle());
                sheet.addMergedRegion(new CellRangeAddress(rowNumber, rowNumber + 1, 0, 0));
            }
            HSSFCell diskHeaderCell = diskHeaderRow.createCell(columnNumber);
            diskHeaderCell.setCellValue("Monitor Name");
            diskHeaderCell.setCellStyle(getHeaderStyle());
            sheet.addMergedRegion(new CellRangeAddress(rowNumber, rowNumber + 1, columnNumber, columnNumber));
            columnNumber++;
            diskHeaderCell = diskHeaderRow.createCell(columnNumber);
            diskHeaderCell.setCellValue("Type");
            diskHeaderCell.setCellStyle(getHeaderStyle());
            sheet.addMergedRegion(new CellRangeAddress(rowNumber, rowNumber + 1, columnNumber, columnNumber));
            columnNumber++;
            diskHeaderCell = diskHeaderRow.createCell(columnNumber);
            diskHeaderCell.setCellValue("IP Address");
            diskHeaderCell.setCellStyle(getHeaderStyle());
            sheet.addMergedRegion(new CellRangeAddress(rowNumber, rowNumber + 1, columnNumber, columnNumber));
            columnNumber++;
            // Counts the visible disk value columns plus one for Disk Name: 5 header keys with 2
            // excluded give 4 columns under the "Disk Partition Details" label.
            int numberOfDiskAttributes = headerMap.size() - columnsToBeExcluded.size() + 1;
            diskHeaderCell = diskHeaderRow.createCell(columnNumber);
            diskHeaderCell.setCellValue("Disk Partition Details");
            diskHeaderCell.setCellStyle(getHeaderStyle());
            // The label is merged only across its own row; the column labels follow on the next
            // row.
            sheet.addMergedRegion(new CellRangeAddress(rowNumber, rowNumber, columnNumber, columnNumber + numberOfDiskAttributes - 1 ));
            rowNumber++;
            short diskHeaderRowNumber = rowNumber;
            rowNumber++;
            diskHeaderRow = fetchRow(sheet, diskHeaderRowNumber);
            diskHeaderCell = diskHeaderRow.createCell(columnNumber);
            diskHeaderCell.setCellValue("Disk Name");
            diskHeaderCell.setCellStyle(getHeaderStyle());
            columnNumber++;
            int diskIndex = 0;
            for(String headerKey : headerMap.keySet()){
                diskIndex++;
                if(!columnsToBeExcluded.contains(diskIndex)){
                    String header = headerMap.get(headerKey);
                    diskHeaderCell = diskHeaderRow.createCell(columnNumber);
                    // These labels are written as stored in headerMap, while the List View passes
                    // them through FormatUtil.getString.
                    diskHeaderCell.setCellValue(header);
                    diskHeaderCell.setCellStyle(getHeaderStyle());
                    columnNumber++;
                }
            }
            if(isMonitorGroupReport) {
                for(ServerUtilizationGroupDetailsDTO groupDetail : groupDetails){
                    List<Long> monitorsList = groupDetail.getMonitors();
                    if(monitorsList == null || monitorsList.isEmpty() ){
                        continue;
                    }
                    HSSFRow groupRow = fetchRow(sheet, rowNumber);
                    HSSFCell groupCell = groupRow.createCell(0);
                    groupCell.setCellValue(groupDetail.getDisplayName());
                    Iterator<Long> it = monitorsList.iterator();
                    // In group mode the disk rows start at column 1, after the group name column.
                    short tempRowNumber = renderDiskPartitionData(sheet, rowNumber, (short)1, it, map);
                    if(tempRowNumber - rowNumber > 1){
                        sheet.addMergedRegion(new CellRangeAddress(rowNumber, tempRowNumber-1, 0, 0));
                    }
                    if(tempRowNumber == rowNumber){
                        groupRow = sheet.createRow(rowNumber);
                    }
					rowNumber = tempRowNumber;
                }
			} else {
                Iterator it =  data.keySet().iterator();
                renderDiskPartitionData(sheet, rowNumber, (short)0, it, map);
            }
        // toReturn was set before the disk table and is not moved by it.
        return toReturn;
    }
    /**
     * Returns the row at rowNumber, creating it only when absent, so sections that add cells to a
     * row already in use, such as the link block in columns 4-5 of About rows 5-7, work on the
     * same row object.
     */
    private static HSSFRow fetchRow(HSSFSheet sheet, int rowNumber) {
        HSSFRow row = sheet.getRow(rowNumber);
        if (row == null) {
            row = sheet.createRow(rowNumber);
        }
        return row;
    }
}
