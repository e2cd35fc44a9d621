/*
 * Builds a legacy-format Excel workbook for one of several availability and outage reports and
 * streams it as the HTTP response. generateExcelReport picks a sheet builder by report type. Each
 * builder reads a Map of prepared rows and labels, calls addHeader to place a logo and a merged
 * title over rows 0–2, lays out a legend from row 4 and a table from row 8, and ends with
 * addFooter. The single workbook field is shared state: every sheet, picture, palette change and
 * cell style the helpers create lands in it, so the builders must be given that same workbook.
 * Labels come from FormatUtil.getString, and millisecond durations pass through
 * roundOffToNearestSeconds and then format.
 */
package com.adventnet.appmanager.server.reporting;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.OEMUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletResponse;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFClientAnchor;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFFooter;
import org.apache.poi.hssf.usermodel.HSSFPalette;
import org.apache.poi.hssf.usermodel.HSSFPatriarch;
import org.apache.poi.hssf.usermodel.HSSFPrintSetup;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFSimpleShape;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.util.CellRangeAddress;

/**
 * Holds one workbook per instance. Sheets accumulate in wb, so a second generateExcelReport call
 * on the same instance writes into the workbook that already holds the first report's sheet.
 */
public class GenerateExcel
{

  /**
   * Workbook used by the report builders, addHeader and every style factory. Styles and pictures
   * belong to the workbook that created them, and the helpers reach it through this field rather
   * than through a parameter.
   */
  HSSFWorkbook wb = new HSSFWorkbook();

  /**
   * Dispatches on reporttype: 1 snapshot, 3 outage comparison, 4 availability trend, 5
   * availability snapshot, 6 trend with downtime and graphs. Any other value adds no sheet before
   * the workbook is written. The builders catch their own exceptions, so a builder that fails part
   * way still leaves a partial sheet, and that sheet is sent.
   */
  public void generateExcelReport(int reporttype,Map map, HttpServletResponse response)
  {

    try
    {
      // The whole workbook is serialized into memory first, so its byte count is known for the
      // Content-Length header before any bytes reach the client.
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      if(reporttype==1){
       haSnapshotReport(wb, map);
      }
      if(reporttype==3){
       outageReport(wb, map);
      }
      if(reporttype==4){
       availabilityTrendReport(wb, map);
      }
      if(reporttype==5){
       availabilitySnapshotReport(wb, map);
      }
      if(reporttype==6){
       availabilityTrendDowntimeReport(wb, map);
      }
  	// Written only after the builder returns. A failure here or on the response stream is only
  	// printed, and in that case the content type and length may never be set.
  	wb.write(baos);



      // The MIME type matches the binary .xls format that HSSF produces.
      response.setContentType("application/vnd.ms-excel");
      response.setContentLength(baos.size());
      // The buffered bytes go out in a single write, and the length header set just above matches
      // them exactly.
      response.getOutputStream().write(baos.toByteArray());
      }
      catch(Exception e)
      {
        e.printStackTrace();
      }
  }

  /**
   * Header Information of Snapshot Report which displays the History of all monitors in monitorgroups
   *
   */
  public void haSnapshotReport(HSSFWorkbook wb,Map map){

     try
    {
        // Expects the map keys heading, data (a List of ArrayLists, one per group) and withhost.
        // Each data row holds a name at index 1, a type at 2, availability and health strings at 3
        // and 4, message text at 5 and, in host mode, a list of Properties at 6. A missing data
        // list throws inside the try, which prints the trace and leaves only the header.
        String heading = (String)map.get("heading");
        HSSFSheet sheet = wb.createSheet(FormatUtil.getString("am.webclient.reports.excel.snapshotreport.text"));
        // The title merge runs from column 1 to column 5, the widest layout, which host mode uses.
        addHeader(sheet, heading, (short)5);
        HSSFPrintSetup ps = sheet.getPrintSetup();
        // Autobreaks together with a fit height and width of 1 scale the printout to a single page
        // in each direction.
        sheet.setAutobreaks(true);
        ps.setFitHeight( (short) 1);
        ps.setFitWidth( (short) 1);
        sheet.setColumnWidth( (short)1, (short)7000);
        sheet.setColumnWidth( (short)2, (short)4000);
        sheet.setColumnWidth( (short)3, (short)4000);
        sheet.setColumnWidth( (short)4, (short)7000);
        sheet.setColumnWidth( (short)5, (short)7000);

        // The run-date pattern gives day, month and two-digit year, a comma, then hour and minute.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yy,HH:mm");
        Date resultdate = new Date();

        // Each style factory returns a new style, so centring this one leaves other styles built
        // from getTableHeader unchanged.
        HSSFCellStyle style = this.getTableHeader();
        style.setAlignment(HorizontalAlignment.CENTER);
        this.getTableSubHeader();
        HSSFCellStyle boldstyle = this.getBoldStyle();
        HSSFCellStyle backgroundstyle = null;
        HSSFCellStyle availabilitybackgroundimagestyle=null;
        HSSFCellStyle healthbackgroundimagestyle=null;

        List alldata = (List)map.get("data");
        int alldatasize = alldata.size();

        // Only the exact string "true" turns on host mode. Host mode widens column 4 for monitor
        // names and moves the message to column 5.
        String withhost= (String) map.get("withhost");
        boolean isHost=false;
        if("true".equals(withhost)){
          sheet.setColumnWidth( (short)4, (short)10000);
          isHost=true;
        }

        //for rundate and legend
        HSSFRow timerow = sheet.createRow( (short)4);

        // Rows 4 and 5 form a two-row legend. The run-date label and value go in column 1, and
        // columns 4–5 hold a grey swatch next to the group label.
        HSSFCell cell42 = timerow.createCell( (short)1);
        cell42.setCellValue(FormatUtil.getString("am.webclient.reports.excel.trendreport.rundate.text"));
        cell42.setCellStyle(boldstyle);

        HSSFCell cell432 = timerow.createCell( (short)4);
        cell432.setCellValue(FormatUtil.getString("am.webclient.reports.excel.legend.text"));
        cell432.setCellStyle(boldstyle);

        HSSFCell cell4300 = timerow.createCell( (short)5);
        cell4300.setCellValue("");
        cell4300.setCellStyle(boldstyle);

        //for today's date & time
        HSSFRow valuerow = sheet.createRow( (short)5);

        HSSFCell cell52 = valuerow.createCell( (short)1);
        cell52.setCellValue(sdf.format(resultdate));
        cell52.setCellStyle(boldstyle);

        HSSFCell cell433 = valuerow.createCell( (short)4);
        cell433.setCellValue("");
        cell433.setCellStyle(this.getGray25());

        HSSFCell cell434 = valuerow.createCell( (short)5);
        cell434.setCellValue(FormatUtil.getString("am.webclient.common.util.MGSTR"));
        cell434.setCellStyle(boldstyle);


        //for Table Heading
        HSSFRow row = sheet.createRow( (short)8);
        // y is the exclusive upper column bound for the blank spacer rows 9 and 10. A value of 6
        // covers columns 1–5 in host mode, and 5 covers columns 1–4 otherwise.
        int y =6;
        if(!isHost){
          y=5;
          // Column 1 is headed with the monitors text in plain mode and with the group text in
          // host mode, because host mode lists monitors in column 4 instead.
          CreateCell(  sheet, row, (short)1, FormatUtil.getString("am.webclient.monitorstab.text"), style);
        }
        else{
          CreateCell(  sheet, row, (short)1, FormatUtil.getString("am.webclient.common.util.MGSTR"), style);
        }
        CreateCell(  sheet, row, (short)2, FormatUtil.getString("am.webclient.hometab.monitorssnapshot.columnheader.availability"), style);
        CreateCell(  sheet, row, (short)3, FormatUtil.getString("am.webclient.hometab.monitorssnapshot.key.health"), style);
        if(isHost){
          CreateCell(  sheet, row, (short)4, FormatUtil.getString("am.webclient.reports.functionalhostname.text"), style);
          CreateCell(  sheet, row, (short)5, FormatUtil.getString("am.webclient.recent5alerts.columnheader.message"), style);
        }
        else{
                CreateCell(  sheet, row, (short)4, FormatUtil.getString("am.webclient.recent5alerts.columnheader.message"), style);
        }



         //For ROW style
        HSSFRow row9 = sheet.createRow( (short)9);

        for(int j=1;j<y;j++){
          this.CreateCell(  sheet, row9, (short)j, "", this.getWhite());
        }
        HSSFRow row10 = sheet.createRow( (short)10);
        for(int j=1;j<y;j++){
          this.CreateCell(  sheet, row10, (short)j, "", this.getWhite());
        }
        // k holds the last written row and is incremented before each createRow, so data starts at
        // row 11, right after the spacer rows.
        int k=10;

        String imagesPath = System.getProperty("webnms.rootdir");
        for(int g=0;g < alldatasize; g++){
          ArrayList datarow = (ArrayList)alldata.get(g);

          int rowsize = datarow.size();
          // Aimg and Himg default to empty, and the severity style factories send empty strings to
          // their fallback branch. A row with three or fewer entries therefore still gets styled
          // status cells.
          String Aimg = "";
          String Himg = "";
          String avail="";
          String text="";
          String health="";
          // Indices 3–5 are read only when the row has more than three entries. A row with exactly
          // four or five entries throws on the missing index, and the outer catch ends the sheet
          // there.
          if(rowsize>3){

                avail = datarow.get(3).toString();
                health = datarow.get(4).toString();
                text = datarow.get(5).toString();
                text = FormatUtil.findReplace(text, "<br>","");
                // Status strings carry a severity before a '#'. For example, "Up#x" splits into
                // ["Up","x"] and yields "Up", while a string without '#' splits into one element
                // and leaves the severity empty.
                String t1[] = avail.split("#");
                if(t1.length>1){
                   Aimg = t1[0];
                }
                String t2[]= health.split("#");
                if(t2.length>1){
                        Himg = t2[0];
                }
          }

          // The severity only decides the fill colour of the availability and health cells. Those
          // cells are written with empty text, so the colour carries the status.
          healthbackgroundimagestyle = this.getSeverityImageForHealthInExcel(Himg);
          availabilitybackgroundimagestyle = this.getSeverityImageForAvailabilityInExcel(Aimg);
          // Name and type are read whatever the row length, so every row needs at least three
          // entries.
          String name = datarow.get(1).toString();
          String type = datarow.get(2).toString();
          // In plain mode, rows whose type is "HAI" get the grey background. Host mode replaces it
          // with white just below.
          if("HAI".equals(type)){
               backgroundstyle = this.getGray25();
          }
          else{
               backgroundstyle = this.getWhite();
          }
          // In host mode each group expands to one sheet row per monitor in the Properties list at
          // index 6, and an empty list writes no row for the group. Only the first monitor row
          // repeats the group name and status colours. Later rows leave columns 1–3 blank, so the
          // group reads as a block.
          if(isHost){
            backgroundstyle = this.getWhite();
            ArrayList allMonitors = (ArrayList)datarow.get(6);

            for(int j=0;j<allMonitors.size();j++){
                 java.util.Properties rows = (java.util.Properties)allMonitors.get(j);
                  String moname = (String)rows.getProperty("moname");
                  String momessage = (String)rows.getProperty("momessage");
                  // momessage may be absent from the Properties. A null skips the <br> stripping
                  // and is passed to CreateCell unchanged.
                  if(momessage!=null){
                    momessage = FormatUtil.findReplace(momessage, "<br>","");
                  }
                  k++;
                  HSSFRow row1 = sheet.createRow( (short)k);
                  if(j==0){
                    CreateCell(  sheet, row1, (short)1, name, this.getGray25());
                    CreateCell(  sheet, row1, (short)2, "", availabilitybackgroundimagestyle);
                    CreateCell(  sheet, row1, (short)3, "", healthbackgroundimagestyle);
                    CreateCell(  sheet, row1, (short)4, moname, backgroundstyle);
                    CreateCell(  sheet, row1, (short)5, momessage, backgroundstyle);
                  }
                  else{
                    CreateCell(  sheet, row1, (short)1, "", backgroundstyle);
                    CreateCell(  sheet, row1, (short)2, "", backgroundstyle);
                    CreateCell(  sheet, row1, (short)3, "", backgroundstyle);
                    CreateCell(  sheet, row1, (short)4, moname, backgroundstyle);
                    CreateCell(  sheet, row1, (short)5, momessage, backgroundstyle);
                  }
            }

          }
          else{
            // Plain mode writes exactly one row per group: the name, the two colour-only status
            // cells and the message from index 5.
            k++;
            HSSFRow row1 = sheet.createRow( (short)k);
            CreateCell(  sheet, row1, (short)1, name, backgroundstyle);
            CreateCell(  sheet, row1, (short)2, "", availabilitybackgroundimagestyle);
            CreateCell(  sheet, row1, (short)3, "", healthbackgroundimagestyle);
            CreateCell(  sheet, row1, (short)4, text, backgroundstyle);
          }
        }

        addFooter(sheet);
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }
  }

   /**
   * Header Information of Outage Report which displays the comparison of thisPeriod and lastPeriod values
   *
  */
  public void outageReport(HSSFWorkbook wb,Map map){

     try
    {
        // Expects heading, timeprops (Properties with previousfrom, previousto, currentfrom and
        // currentto), timeperiod, Bname, custom and data. timeprops is read unconditionally
        // further down, so it must be present even when custom is not "true".
        String heading = (String)map.get("heading");
        HSSFSheet sheet = wb.createSheet(FormatUtil.getString("am.webclient.reports.emailpdf.filemname.outagecomparison.text"));
        // The title is merged across columns 1–9, matching the last column of the table.
        addHeader(sheet, heading, (short)9);
        HSSFPrintSetup ps = sheet.getPrintSetup();
        sheet.setAutobreaks(true);
        ps.setFitHeight( (short) 1);
        ps.setFitWidth( (short) 1);
        sheet.setColumnWidth( (short)1, (short)7000);
        sheet.setColumnWidth( (short)2, (short)4000);
        sheet.setColumnWidth( (short)3, (short)5000);
        sheet.setColumnWidth( (short)5, (short)6000);
        sheet.setColumnWidth( (short)8, (short)6000);


        HSSFCellStyle style = this.getTableHeader();
        style.setAlignment(HorizontalAlignment.CENTER);
        HSSFCellStyle substyle = this.getTableSubHeader();
        HSSFCellStyle boldstyle = this.getBoldStyle();
        HSSFCellStyle backgroundstyle = null;

        // for timeperiod
        java.util.Properties timeprops = (java.util.Properties)map.get("timeprops");
        String timeperiod = (String)map.get("timeperiod");
        String Bname = (String)map.get("Bname");
        String custom = (String)map.get("custom");
        String t1 = "";
        String t2 = "";
        // A custom range labels each period with its own from–to span in parentheses. Otherwise
        // the labels are fixed month or week phrases, and any timeperiod other than "month" is
        // treated as a week.
        if(custom!=null && custom.equals("true")){
                t1 = "("+timeprops.getProperty("previousfrom")+" - "+timeprops.getProperty("previousto")+")";
                t2 = "("+timeprops.getProperty("currentfrom")+" - "+timeprops.getProperty("currentto")+")";
        }
        else{
                if("month".equals(timeperiod)){
                     t1 = FormatUtil.getString("Last Month");
                     t2 = FormatUtil.getString("This Month");
                }
                else{
                     t1 = FormatUtil.getString("Last Week");
                     t2 = FormatUtil.getString("This Week");
                }
        }
        String previousfrom = timeprops.getProperty("previousfrom");
        String previousto = timeprops.getProperty("previousto");
        String currentfrom = timeprops.getProperty("currentfrom");
        String currentto = timeprops.getProperty("currentto");

         //for legend

        HSSFRow timerow = sheet.createRow( (short)4);

        HSSFCell cell41 = timerow.createCell( (short)2);
        cell41.setCellValue(FormatUtil.getString("am.webclient.reports.excel.outagereport.previousperiod.text"));
        cell41.setCellStyle(boldstyle);
        HSSFCell cell42 = timerow.createCell( (short)3);
        cell42.setCellValue(FormatUtil.getString("am.webclient.reports.excel.outagereport.thisperiod.text"));
        cell42.setCellStyle(boldstyle);

        // The business-hours label and value appear only when Bname differs from "oni". A null
        // Bname also passes this test, and then null is written as the value.
        if(!"oni".equals(Bname)){
                HSSFCell cell412 = timerow.createCell( (short)5);
                cell412.setCellValue(FormatUtil.getString("am.webclient.reports.excel.businesshours.text"));
                cell412.setCellStyle(boldstyle);
        }

        // Rows 5 and 6 put the previous period's bounds in column 2 and the current period's
        // bounds in column 3, under the labels on row 4.
        HSSFRow fromrow = sheet.createRow( (short)5);

        HSSFCell cell51 = fromrow.createCell( (short)1);
        cell51.setCellValue(FormatUtil.getString("am.webclient.historydata.capfrom.text")+":");
        cell51.setCellStyle(boldstyle);
        HSSFCell cell52 = fromrow.createCell( (short)2);
        cell52.setCellValue(previousfrom);
        cell52.setCellStyle(this.getWhite());
        HSSFCell cell53 = fromrow.createCell( (short)3);
        cell53.setCellValue(currentfrom);
        cell53.setCellStyle(this.getWhite());
        if(!"oni".equals(Bname)){
                HSSFCell cell422 = fromrow.createCell( (short)5);
                cell422.setCellValue(Bname);
                cell422.setCellStyle(boldstyle);
        }

        HSSFRow torow = sheet.createRow( (short)6);

        HSSFCell cell61 = torow.createCell( (short)1);
        cell61.setCellValue(FormatUtil.getString("am.webclient.historydata.capto.text")+":");
        cell61.setCellStyle(boldstyle);
        HSSFCell cell62 = torow.createCell( (short)2);
        cell62.setCellValue(previousto);
        cell62.setCellStyle(this.getWhite());
        HSSFCell cell63 = torow.createCell( (short)3);
        cell63.setCellValue(currentto);
        cell63.setCellStyle(this.getWhite());

        //for Table Heading
        HSSFRow row = sheet.createRow( (short)8);

        // Heading row 8 uses four two-column merges (2–3, 4–5, 6–7, 8–9). Each merge heads the
        // count/duration or value/percent pair written on row 9.
        HSSFCell cell = row.createCell( (short) 1);
        cell.setCellValue(FormatUtil.getString("am.webclient.common.util.MGSTR"));
        cell.setCellStyle(style);
        HSSFCell cell2 = row.createCell( (short) 2);
        // t2, the current-period label, fills the this-period heading over columns 2–3, and t1
        // fills the last-period heading over columns 4–5. This matches where the data loop writes
        // the This* and Last* values.
        cell2.setCellValue(FormatUtil.getString("am.webclient.reports.outagetime.compariosonreport.tableheading.thisperiod.text",new String[]{t2}));
        cell2.setCellStyle(style);
        sheet.addMergedRegion(new CellRangeAddress(8, 8, (short)2, (short)3));
        HSSFCell cell3 = row.createCell( (short) 4);
        cell3.setCellValue(FormatUtil.getString("am.webclient.reports.outagetime.compariosonreport.tableheading.lastperiod.text",new String[]{t1}));
        cell3.setCellStyle(style);
        sheet.addMergedRegion(new CellRangeAddress(8, 8, (short)4, (short)5));
        HSSFCell cell4 = row.createCell( (short) 6);
        cell4.setCellValue(FormatUtil.getString("am.webclient.mysql.graph.count"));
        cell4.setCellStyle(style);
        sheet.addMergedRegion(new CellRangeAddress(8, 8, (short)6, (short)7));

        HSSFCell cell5 = row.createCell( (short) 8);
        cell5.setCellValue(FormatUtil.getString("am.webclient.reports.downtimeduration.compariosonreport.text"));
        cell5.setCellStyle(style);
        sheet.addMergedRegion(new CellRangeAddress(8, 8, (short)8, (short)9));

        // For Rows
        HSSFRow row3 = sheet.createRow( (short)9);

        HSSFCell cell30 = row3.createCell( (short) 1);
        cell30.setCellValue("");
        cell30.setCellStyle(substyle);
        HSSFCell cell31 = row3.createCell( (short) 2);
        cell31.setCellValue(FormatUtil.getString("am.webclient.mysql.graph.count"));
        cell31.setCellStyle(substyle);
        HSSFCell cell32 = row3.createCell( (short) 3);
        cell32.setCellValue(FormatUtil.getString("am.webclient.historydata.duration.text"));
        cell32.setCellStyle(substyle);
        HSSFCell cell33 = row3.createCell( (short) 4);
        cell33.setCellValue(FormatUtil.getString("am.webclient.mysql.graph.count"));
        cell33.setCellStyle(substyle);
        HSSFCell cell34 = row3.createCell( (short) 5);
        cell34.setCellValue(FormatUtil.getString("am.webclient.historydata.duration.text"));
        cell34.setCellStyle(substyle);
        HSSFCell cell35 = row3.createCell( (short) 6);
        cell35.setCellValue(FormatUtil.getString("am.webclient.reports.change.compariosonreport.text"));
        cell35.setCellStyle(substyle);
        HSSFCell cell36 = row3.createCell( (short) 7);
        cell36.setCellValue("%");
        cell36.setCellStyle(substyle);
        HSSFCell cell37 = row3.createCell( (short) 8);
        cell37.setCellValue(FormatUtil.getString("am.webclient.reports.difference.compariosonreport.text"));
        cell37.setCellStyle(substyle);
        HSSFCell cell38 = row3.createCell( (short) 9);
        cell38.setCellValue("%");
        cell38.setCellStyle(substyle);

        // Rows 10 and 11 are styled blank spacers across columns 1–9, and data rows start after
        // them.
        HSSFRow row311 = sheet.createRow( (short)10);
        for(int y=1;y<10;y++){
          this.CreateCell(  sheet, row311, (short)y, "", this.getWhite());
        }
        HSSFRow row312 = sheet.createRow( (short)11);
        for(int y=1;y<10;y++){
          this.CreateCell(  sheet, row312, (short)y, "", this.getWhite());
        }

        List alldata = (List)map.get("data");
        int alldatasize = alldata.size();
        // j starts at 11 and is incremented only for "HAI" entries, just before their row is
        // created. The first written row is therefore 12, and entries of other types leave no gap.
        int j = 11;
        for(int g=0;g < alldatasize; g++){
           ArrayList a1 = (ArrayList)alldata.get(g);
           String mgname = a1.get(1).toString();
           String LastOutage= a1.get(2).toString();
           // Durations arrive in milliseconds. For example, 3725499 rounds to 3725000 and formats
           // as "01 : 02 : 05". These parses run for every entry, not only the ones written, so a
           // non-numeric duration in any entry stops the sheet through the outer catch.
           String LastDuration = format(roundOffToNearestSeconds(Long.parseLong(a1.get(3).toString())));
           String ThisOutage = a1.get(4).toString();
           String ThisDuration = format(roundOffToNearestSeconds(Long.parseLong(a1.get(5).toString())));
           String cg = a1.get(6).toString();
           String cgpercent = a1.get(7).toString();
           String diff = format(roundOffToNearestSeconds(Long.parseLong(a1.get(8).toString())));
           String diffpercent = a1.get(9).toString();
           String type = a1.get(10).toString();
           if("HAI".equals(type)){
             j++;
             backgroundstyle = this.getGray40();
           }
           else if("SUBGROUP".equals(type)){
             backgroundstyle = this.getGray25();
           }
           else{
             backgroundstyle = this.getWhite();
           }
           backgroundstyle = this.getWhite();
           // Only "HAI" entries produce a row. The outage counts and the change are written as
           // numeric cells. Each percentage stays text only when it equals "NA" and otherwise must
           // parse as a float.
           if("HAI".equals(type)){

                HSSFRow row1 = sheet.createRow( (short)j);
                HSSFCell cell71 = row1.createCell( (short) 1);
                cell71.setCellValue(mgname);
                cell71.setCellStyle(backgroundstyle);
                HSSFCell cell72 = row1.createCell( (short) 2);
                // Integer.parseInt rejects decimals and blanks, and either one ends the sheet at
                // this row through the outer catch.
                cell72.setCellValue(Integer.parseInt(ThisOutage));
                cell72.setCellStyle(backgroundstyle);
                HSSFCell cell73 = row1.createCell( (short) 3);
                cell73.setCellValue(ThisDuration);
                cell73.setCellStyle(backgroundstyle);
                HSSFCell cell74 = row1.createCell( (short) 4);
                cell74.setCellValue(Integer.parseInt(LastOutage));
                cell74.setCellStyle(backgroundstyle);
                HSSFCell cell75 = row1.createCell( (short) 5);
                cell75.setCellValue(LastDuration);
                cell75.setCellStyle(backgroundstyle);
                HSSFCell cell76 = row1.createCell( (short) 6);
                cell76.setCellValue(Integer.parseInt(cg));
                cell76.setCellStyle(backgroundstyle);
                HSSFCell cell77 = row1.createCell( (short) 7);
                if("NA".equals(cgpercent)){
                  cell77.setCellValue(cgpercent);
                }
                else{
                  cell77.setCellValue(Float.parseFloat(cgpercent));
                }
                cell77.setCellStyle(backgroundstyle);
                HSSFCell cell78 = row1.createCell( (short) 8);
                cell78.setCellValue(diff);
                cell78.setCellStyle(backgroundstyle);
                HSSFCell cell79 = row1.createCell( (short) 9);
                if("NA".equals(diffpercent)){
                  cell79.setCellValue(diffpercent);
                }
                else{
                  cell79.setCellValue(Float.parseFloat(diffpercent));
                }
                cell79.setCellStyle(backgroundstyle);
           }
        }
       addFooter(sheet);
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }
  }

   /**
   * Header Information of AvailabilityTrend Report
   *
   */

   public void availabilityTrendDowntimeReport(HSSFWorkbook wb,Map map){

      try
    {
        // Expects heading, data, time, targetAvail, Bname and images. Each data entry holds a name
        // at index 2, a type at 3 and, at 4, a HashMap keyed "1" to "12" whose values are HashMaps
        // with uptime, downcount and totaldowntime. time must be non-null because equalsIgnoreCase
        // is called on it.
        String heading = (String)map.get("heading");
        HSSFSheet sheet = wb.createSheet(FormatUtil.getString("am.webclient.reports.AvailabilityTrend&DowntimeReport.text"));
         // The patriarch is created once and handed to addHeader, because in HSSF creating a
         // drawing patriarch again replaces the sheet's existing drawings. The logo and the graphs
         // added later must share this one.
         HSSFPatriarch patriarch= sheet.createDrawingPatriarch();
        addHeader(sheet, heading, (short)14,patriarch);
        HSSFPrintSetup ps = sheet.getPrintSetup();
        sheet.setAutobreaks(true);
        ps.setFitHeight( (short) 1);
        ps.setFitWidth( (short) 1);
        sheet.setColumnWidth( (short)5, (short)7000);
        sheet.setColumnWidth( (short)6, (short)7000);
        sheet.setColumnWidth( (short)7, (short)7000);
        sheet.setColumnWidth( (short)8, (short)7000);
        sheet.setColumnWidth( (short)9, (short)4000);
        sheet.setColumnWidth( (short)10, (short)4000);
        sheet.setColumnWidth( (short)11, (short)4000);

        // This run-date pattern uses a four-digit year and includes seconds, unlike the other
        // reports.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy,HH:mm:ss");
        Date resultdate = new Date();

        // Month abbreviations are indexed by Calendar.MONTH, which runs from 0 to 11, so index 8
        // renders as "Sept".
        String strMonths[] = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sept", "Oct", "Nov", "Dec" } ;

        HSSFCellStyle style = this.getTableHeader();
        style.setAlignment(HorizontalAlignment.CENTER);
        this.getTableSubHeader();
        HSSFCellStyle boldstyle = this.getBoldStyle();
        HSSFCellStyle backgroundstyle = null;

        List alldata = (List)map.get("data");
        int alldatasize = alldata.size();

        //for timeperiod
         String TimePeriod = (String)map.get("time");
         String targetAvail = (String)map.get("targetAvail");
          String Bname = (String)map.get("Bname");
          String mgname = null;
          // When several entries have type "HAI", the last one's name wins. With none, mgname
          // stays null and the name cells receive null.
          for(int g=0;g < alldatasize; g++){
            ArrayList a1 = (ArrayList)alldata.get(g);
            if("HAI".equals(a1.get(3).toString())){
              mgname = a1.get(2).toString();
            }
          }

        //for rundate Heading and execution date
        HSSFRow daterow = sheet.createRow( (short)4);

        // The run date sits on row 4. Rows 5 and 6 pair labels with values in columns 5–9:
        // interval, current period, group, an optional SLA target and optional business hours.
        HSSFCell cell32 = daterow.createCell( (short)6);
        cell32.setCellValue(FormatUtil.getString("am.webclient.reports.excel.trendreport.rundate.text"));
        cell32.setCellStyle(boldstyle);
        HSSFCell cell33 = daterow.createCell( (short)7);
        cell33.setCellValue(sdf.format(resultdate));
        cell33.setCellStyle(this.getWhite());

        //for period interval, availabiitylabel and mgname labels and values
        HSSFRow timerow = sheet.createRow( (short)5);
        HSSFCell cell41 = timerow.createCell( (short)5);
                 cell41.setCellValue(FormatUtil.getString("am.webclient.reports.excel.trendreport.periodinterval.text"));
                 cell41.setCellStyle(boldstyle);
        HSSFCell cell42 = timerow.createCell( (short)6);
                  cell42.setCellValue(FormatUtil.getString("am.weblogic.conversations.current"));
                 cell42.setCellStyle(boldstyle);
        HSSFCell cell43 = timerow.createCell( (short)7);
                 cell43.setCellValue(FormatUtil.getString("am.webclient.common.util.MGSTR"));
                 cell43.setCellStyle(boldstyle);
                  if(targetAvail!=null){
        HSSFCell cell44 = timerow.createCell( (short)8);
                    cell44.setCellValue(FormatUtil.getString("am.webclient.manager.sla.text"));
                    cell44.setCellStyle(boldstyle);
                   }
              if(!"oni".equals(Bname)){
                HSSFCell cell412 = timerow.createCell( (short)9);
                    cell412.setCellValue(FormatUtil.getString("am.webclient.reports.excel.businesshours.text"));
                    cell412.setCellStyle(boldstyle);
              }

                 //for time interval and values
         HSSFRow valuerow = sheet.createRow( (short)6);

        HSSFCell cell51 = valuerow.createCell( (short)5);
                cell51.setCellValue(TimePeriod);
                cell51.setCellStyle(this.getWhite());
        HSSFCell cell52 = valuerow.createCell( (short)6);
        String month1 = null;
        // For a monthly period the value cell shows the current month abbreviation, a hyphen and
        // the year; for example, Calendar.MONTH 2 gives "Mar-" followed by the year. Any other
        // period shows today's date in day-month-year form.
        if(TimePeriod.equalsIgnoreCase("month"))
                       {
                            Calendar cal1 = Calendar.getInstance();
                            month1 = strMonths[cal1.get(Calendar.MONTH)]+"-"+cal1.get(Calendar.YEAR);

                            cell52.setCellValue(month1);

                       }else
                       {
                               SimpleDateFormat sdf2 = new SimpleDateFormat("dd-MM-yyyy");

                               Date d1 = new Date();
                               d1 = new Date(System.currentTimeMillis());

                               cell52.setCellValue(sdf2.format(d1));
                       }
        cell52.setCellStyle(this.getWhite());
        HSSFCell cell53 = valuerow.createCell( (short)7);
        cell53.setCellValue(mgname);
        cell53.setCellStyle(this.getWhite());
            // The target-availability column appears only when targetAvail is present, and its
            // value gets a " %" suffix.
            if(targetAvail!=null){
                 HSSFCell cell54 = valuerow.createCell( (short)8);
                 cell54.setCellValue(targetAvail+" %");
                 cell54.setCellStyle(this.getWhite());
                   }
                   if(!"oni".equals(Bname)){
           HSSFCell cell422 = valuerow.createCell( (short)9);
                   cell422.setCellValue(Bname);
                   cell422.setCellStyle(this.getWhite());
                   }

        //for table heading and values
        HSSFRow tableheading = sheet.createRow( (short)10);

        // The table heading sits on row 10 in columns 5–8, and the data loop fills rows 11–22
        // beneath it.
        HSSFCell cell61 = tableheading.createCell( (short) 5);
                 cell61.setCellValue(FormatUtil.getString("am.reporting.timeperiods.name"));
                 cell61.setCellStyle(boldstyle);
        HSSFCell cell62 = tableheading.createCell( (short) 6);
                 cell62.setCellValue(FormatUtil.getString("am.webclient.reports.excel.trendreport.availability.text"));
                 cell62.setCellStyle(boldstyle);
        HSSFCell cell63 = tableheading.createCell( (short) 7);
                 cell63.setCellValue(FormatUtil.getString("am.webclient.reports.excel.trendreport.downtimecount.text"));
                 cell63.setCellStyle(boldstyle);
        HSSFCell cell64 = tableheading.createCell( (short) 8);
                 cell64.setCellValue(FormatUtil.getString("am.webclient.historydata.totaldown.text"));
                 cell64.setCellStyle(boldstyle);

          HSSFRow graphheading = sheet.createRow( (short)29);
          HSSFCell cell65 = graphheading.createCell( (short) 7);
                cell65.setCellValue(FormatUtil.getString("am.reporting.admin.summarymail.coloumn.availibility"));

              // Writes the group and business-hours caption on rows 28, 48 and 68. Each caption
              // sits just above a graph slot, because the image loop anchors pictures at rows
              // 30–45, 50–65 and 70–85 in the same 20-row steps. Only the first three images get a
              // caption.
              int r=28;
                 for(int i=0;i<3;i++){
                        HSSFRow imageheading = sheet.createRow( (short)r);
                        HSSFCell cell66 = imageheading.createCell( (short) 5);
                       cell66.setCellValue(FormatUtil.getString("am.webclient.common.util.MGSTR"));
                       cell66.setCellStyle(boldstyle);
                     HSSFCell cell67 = imageheading.createCell( (short) 6);
                       cell67.setCellValue(mgname);
                       cell67.setCellStyle(this.getWhite());
                  if(!"oni".equals(Bname)){
                       HSSFCell cell68 = imageheading.createCell( (short) 7);
                       cell68.setCellValue(FormatUtil.getString("am.webclient.reports.excel.businesshours.text"));
                       cell68.setCellStyle(boldstyle);
                    }
                  if(!"oni".equals(Bname)){
                       HSSFCell cell69 = imageheading.createCell( (short) 8);
                       cell69.setCellValue(Bname);
                       cell69.setCellStyle(this.getWhite());
                    }
                   r=r+20;
                }
                 int k=11;
        for(int g=0;g < alldatasize; g++){
           ArrayList a1 = (ArrayList)alldata.get(g);
           String type = a1.get(3).toString();

           HashMap data = (HashMap)a1.get(4);
           if("HAI".equals(type)){
             k++;
             backgroundstyle = this.getGray40();
           }
           else if("SUBGROUP".equals(type)){
             backgroundstyle = this.getGray25();
           }
           else{
             backgroundstyle = this.getWhite();
           }
           backgroundstyle = this.getWhite();
           if("HAI".equals(type)){

                SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MM-yyyy");
                Calendar cal = Calendar.getInstance();
                Date d = new Date();

                HSSFRow row1;
                String month = null;
                // z restarts at 11 for every "HAI" entry, so each such entry writes into the same
                // twelve rows, 11 to 22.
                int z = 11;
                String uptime= "NA";

                // Moving the calendar back 11 months makes the twelve month labels run from eleven
                // months ago up to the current month, advancing one month after each row.
                cal.add(Calendar.MONTH, -11);

                // j counts down from 12 to 1 and sets both the data key and how far back in time
                // the row is. For "day", j = 12 gives now minus 11 days and j = 1 gives today;
                // "week" steps seven days at a time. The day offset fits in an int (11 ×
                // 86,400,000 = 950,400,000). Eleven weeks, 6,652,800,000 ms, would not, so the
                // week product is forced to long by its L suffix.
                for(int j = 12; j > 0; j--){
                   if(TimePeriod.equalsIgnoreCase("day"))
                       {
                                                              d = new Date(System.currentTimeMillis() -((j-1) * 24*3600*1000));
                        }else
                       if(TimePeriod.equalsIgnoreCase("week"))
                       {
                                                              d = new Date(System.currentTimeMillis() -((j-1) * 7*24*3600*1000L));
                        }else
                       {
                            month = strMonths[cal.get(Calendar.MONTH)]+"-"+cal.get(Calendar.YEAR);
                       }

                    row1 = sheet.createRow( (short)z++);
                    int key = j;
                    String keyName = key+"";
                    // A missing key, or a missing field in the nested map, throws a
                    // NullPointerException. The outer catch then ends the sheet, which skips the
                    // graphs and the footer.
                    HashMap b1 = (HashMap)data.get(keyName);
                    uptime = b1.get("uptime").toString();
                     int downcount = Integer.parseInt(b1.get("downcount").toString());
                     String totaldowntime = b1.get("totaldowntime").toString() ;
                     AMLog.debug("The values in the Table are keyName : "+ keyName +" uptime : "+uptime+ " downcount  : "+downcount + " total downtime : "+ totaldowntime);
                    // Every period except "month" labels the row with the date d. A period that is
                    // neither "day" nor "week" therefore shows today's date on all twelve rows.
                    if(!TimePeriod.equalsIgnoreCase("month")){
                      CreateCell(sheet, row1, (short)5, sdf1.format(d), backgroundstyle);
                    }
                    else{
                     CreateCell(sheet, row1, (short)5, month, backgroundstyle);
                     cal.add(Calendar.MONTH, 1);
                    }
                    if(!"NA".equals(uptime)){
                      CreateCell(sheet, row1, (short)6, uptime , backgroundstyle);
                    }
                    else{
                      CreateCell(sheet, row1, (short)6, uptime , backgroundstyle);
                    }
                    // The down count is stored as a number, while uptime and total downtime stay
                    // text exactly as supplied.
                    CreateIntCell(sheet, row1, (short)7, downcount, backgroundstyle);
                    CreateCell(sheet, row1, (short)8, totaldowntime, backgroundstyle);

                  }

                }

             }

             // images must be non-null even when empty. Each entry must contain "working" at least
             // twice. For example, "a/working/b/working/graphs/x.jpg" splits with limit 3 into
             // ["a/","/b/","/graphs/x.jpg"], and dropping the first character leaves
             // "graphs/x.jpg", which is resolved under webnms.rootdir.
             ArrayList images = (ArrayList)map.get("images");

              String Root_Dir= System.getProperty("webnms.rootdir");

              int c1= 5;
              int c2=9;
              int r1=30;
              int r2=45;

              for(int i=0;i<images.size();i++){
                String graphs = (String)images.get(i);
                String grapharray[] = graphs.split("working",3);
                String graphpath = grapharray[2];
                graphpath = graphpath.substring(1,graphpath.length());

                // Backslashes become forward slashes in both parts, so the joined path uses one
                // separator style.
                graphpath = FormatUtil.replaceStringBySpecifiedString(graphpath,"\\","/",0);
                Root_Dir =FormatUtil.replaceStringBySpecifiedString(Root_Dir,"\\","/",0);

                String fileName = Root_Dir+"/"+graphpath;
                File picture = new File(fileName);
                byte[] pictureData = null;
                // The buffer is sized to the file's length, which is 0 for a missing file, and
                // filled by one read call. A read exception is ignored, and the buffer is still
                // added as a picture.
                long length = picture.length();
                pictureData = new byte[(int)length];

                FileInputStream pictureIn = null;
                try{
                  pictureIn = new FileInputStream(picture);
                  pictureIn.read(pictureData);
                }
                catch(Exception ex){
                }
                finally{
                  if(pictureIn!=null){
                    pictureIn.close();
                  }
                }
                // Every graph is registered as a JPEG picture, whatever the file holds.
                int index = wb.addPicture(pictureData, HSSFWorkbook.PICTURE_TYPE_JPEG );

                 // The anchor spans columns 5 to 9 and rows r1 to r2, so the first graph covers
                 // rows 30–45, the next 50–65, and so on.
                 HSSFClientAnchor anchor = new HSSFClientAnchor( (short) 0, (short)0,(short)0, (short)255,(short)  c1,  r1, (short)  c2,  r2 );

                HSSFSimpleShape shape = patriarch.createPicture(anchor, index );

                shape.setShapeType(HSSFSimpleShape.OBJECT_TYPE_PICTURE);
                // MOVE_DONT_RESIZE keeps the graph's size fixed when rows or columns before it
                // change size.
                anchor.setAnchorType( ClientAnchor.AnchorType.MOVE_DONT_RESIZE );
                // next picture goes 20 rows further down
                c1 += 0;
                 c2 += 0;
                 r1 +=20;
                 r2 +=20;
              }

     addFooter(sheet);
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }

  }

   /**
   * Header Information of AvailabilityTrend Report
   *
   */

   public void availabilityTrendReport(HSSFWorkbook wb,Map map){

      try
    {
        // Expects heading, data, displaytime, time and Bname. Each data entry holds a name at
        // index 2, a type at 3 and, at 4, a HashMap of uptime strings keyed "1" to "13".
        String heading = (String)map.get("heading");
        HSSFSheet sheet = wb.createSheet(FormatUtil.getString("am.webclient.reports.emailpdf.filename.availabilitytrend.text"));
        // The title is merged across columns 1–14: the group column, twelve past periods and the
        // current one.
        addHeader(sheet, heading, (short)14);
        HSSFPrintSetup ps = sheet.getPrintSetup();
        sheet.setAutobreaks(true);
        ps.setFitHeight( (short) 1);
        ps.setFitWidth( (short) 1);
        sheet.setColumnWidth( (short)1, (short)9000);
        sheet.setColumnWidth( (short)2, (short)4000);
        sheet.setColumnWidth( (short)3, (short)4000);
        sheet.setColumnWidth( (short)4, (short)4000);
        sheet.setColumnWidth( (short)5, (short)4000);
        sheet.setColumnWidth( (short)6, (short)4000);
        sheet.setColumnWidth( (short)7, (short)4000);
        sheet.setColumnWidth( (short)8, (short)4000);
        sheet.setColumnWidth( (short)9, (short)4000);
        sheet.setColumnWidth( (short)10, (short)4000);
        sheet.setColumnWidth( (short)11, (short)4000);
        sheet.setColumnWidth( (short)12, (short)4000);
        sheet.setColumnWidth( (short)13, (short)4000);
        sheet.setColumnWidth( (short)14, (short)4000);

        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yy,HH:mm");
        Date resultdate = new Date();

        HSSFCellStyle style = this.getTableHeader();
        style.setAlignment(HorizontalAlignment.CENTER);
        this.getTableSubHeader();
        HSSFCellStyle boldstyle = this.getBoldStyle();
        HSSFCellStyle backgroundstyle = null;

        List alldata = (List)map.get("data");
        ArrayList distime = (ArrayList)map.get("displaytime");
        int alldatasize = alldata.size();

        //for timeperiod
         String TimePeriod = (String)map.get("time");
         String Bname = (String)map.get("Bname");

         //for interval legend and value
         HSSFRow timerow = sheet.createRow( (short)4);

         HSSFCell cell41 = timerow.createCell( (short)2);
                  cell41.setCellValue(FormatUtil.getString("am.webclient.reports.excel.trendreport.periodinterval.text"));
                  cell41.setCellStyle(boldstyle);
         HSSFCell cell42 = timerow.createCell( (short)3);
                  cell42.setCellValue(FormatUtil.getString("am.webclient.reports.excel.trendreport.rundate.text"));
                  cell42.setCellStyle(boldstyle);
        if(!"oni".equals(Bname)){
                  HSSFCell cell412 = timerow.createCell( (short)5);
                     cell412.setCellValue(FormatUtil.getString("am.webclient.reports.excel.businesshours.text"));
                     cell412.setCellStyle(boldstyle);
                 }

         HSSFRow valuerow = sheet.createRow( (short)5);

         HSSFCell cell51 = valuerow.createCell( (short)2);
                  cell51.setCellValue(TimePeriod);
                  cell51.setCellStyle(this.getWhite());
         HSSFCell cell52 = valuerow.createCell( (short)3);
                  cell52.setCellValue(sdf.format(resultdate));
                  cell52.setCellStyle(this.getWhite());
        if(!"oni".equals(Bname)){
                  HSSFCell cell422 = valuerow.createCell( (short)5);
                  cell422.setCellValue(Bname);
                  cell422.setCellStyle(boldstyle);
        }

        //for Table Heading
        HSSFRow row = sheet.createRow( (short)8);

        CreateCell(  sheet, row, (short)1, FormatUtil.getString("am.webclient.common.util.MGSTR"), style);
        // Columns 2–13 are headed with the period counts 12 down to 1 through one message key, and
        // column 14 with the current-period text.
        CreateCell(  sheet, row, (short)2, FormatUtil.getString("am.webclient.reports.excel.trendreport.periodvalue.text",new String[]{"12"}), style);
        CreateCell(  sheet, row, (short)3, FormatUtil.getString("am.webclient.reports.excel.trendreport.periodvalue.text",new String[]{"11"}), style);
        CreateCell(  sheet, row, (short)4, FormatUtil.getString("am.webclient.reports.excel.trendreport.periodvalue.text",new String[]{"10"}), style);
        CreateCell(  sheet, row, (short)5, FormatUtil.getString("am.webclient.reports.excel.trendreport.periodvalue.text",new String[]{"9"}), style);
        CreateCell(  sheet, row, (short)6, FormatUtil.getString("am.webclient.reports.excel.trendreport.periodvalue.text",new String[]{"8"}), style);
        CreateCell(  sheet, row, (short)7, FormatUtil.getString("am.webclient.reports.excel.trendreport.periodvalue.text",new String[]{"7"}), style);
        CreateCell(  sheet, row, (short)8, FormatUtil.getString("am.webclient.reports.excel.trendreport.periodvalue.text",new String[]{"6"}), style);
        CreateCell(  sheet, row, (short)9, FormatUtil.getString("am.webclient.reports.excel.trendreport.periodvalue.text",new String[]{"5"}), style);
        CreateCell(  sheet, row, (short)10, FormatUtil.getString("am.webclient.reports.excel.trendreport.periodvalue.text",new String[]{"4"}), style);
        CreateCell(  sheet, row, (short)11, FormatUtil.getString("am.webclient.reports.excel.trendreport.periodvalue.text",new String[]{"3"}), style);
        CreateCell(  sheet, row, (short)12, FormatUtil.getString("am.webclient.reports.excel.trendreport.periodvalue.text",new String[]{"2"}), style);
        CreateCell(  sheet, row, (short)13, FormatUtil.getString("am.webclient.reports.excel.trendreport.periodvalue.text",new String[]{"1"}), style);
        CreateCell(  sheet, row, (short)14, FormatUtil.getString("am.webclient.common.current.text"), style);

        //for timeperiods
        HSSFRow distimerow = sheet.createRow( (short)9);
        CreateCell(  sheet, distimerow, (short)1, FormatUtil.getString("Time Periods"), boldstyle);


        // Reverses displaytime: i = 12 goes to column 2 and i = 0 to column 14, the current
        // column. The list must hold at least 13 entries, otherwise the lookup throws and the
        // sheet ends.
        for(int i=12,j=2;i>=0;i--,j++){
                String timetodisplay = distime.get(i).toString();
                CreateCell(  sheet, distimerow, (short)j,  timetodisplay, this.getWhite());
        }

        // Rows 10 and 11 are blank cells in the header style across columns 1–14, and data starts
        // at row 12.
        HSSFRow row10 = sheet.createRow( (short)10);
        for(int j=1;j<15;j++){
          this.CreateCell(  sheet, row10, (short)j, "", style);
        }
         HSSFRow row11 = sheet.createRow( (short)11);
        for(int j=1;j<15;j++){
          this.CreateCell(  sheet, row11, (short)j, "", style);
        }
         int k=11;
        for(int g=0;g < alldatasize; g++){
           ArrayList a1 = (ArrayList)alldata.get(g);
           String mgname = a1.get(2).toString();
           String type = a1.get(3).toString();
           HashMap data = (HashMap)a1.get(4);
           if("HAI".equals(type)){
             k++;
             backgroundstyle = this.getGray40();
           }
           else if("SUBGROUP".equals(type)){
             backgroundstyle = this.getGray25();
           }
           else{
             backgroundstyle = this.getWhite();
           }
           backgroundstyle = this.getWhite();
           if("HAI".equals(type)){

                HSSFRow row1 = sheet.createRow( (short)k);
                CreateCell(  sheet, row1, (short)1, mgname, backgroundstyle);

                // Values are reversed the same way: j = 12 reads key "13" into column 2, and j = 0
                // reads key "1" into column 14. "NA" stays text. Anything else must parse as a
                // float and becomes a numeric cell.
                for(int j = 12,m=2; j >= 0; j--,m++){
                    int key = j+1;
                    String keyName = key+"";
                    String uptime = data.get(keyName).toString();
                    if("NA".equals(uptime)){
                       CreateCell(sheet, row1, (short)m, uptime, backgroundstyle);
                    }
                    else{
                       CreateFloatCell(sheet, row1, (short)m, Float.parseFloat(uptime), backgroundstyle);
                    }

                }

             }
        }
     addFooter(sheet);
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }
  }

   /**
   * Header Information of Availibility Snapshot Report which displays the resource's snapshot & OutageTime's for this period
   *
   */
  public void availabilitySnapshotReport(HSSFWorkbook wb,Map map){

     try
    {
        // Expects heading, data, timeprops (with from and to) and Bname. Each data entry holds a
        // group name at index 1 and, at index 3, a list of Properties that describe single outages
        // or group totals.
        String heading = (String)map.get("heading");
        HSSFSheet sheet = wb.createSheet(FormatUtil.getString("am.webclient.reports.excel.statusreport.text"));
        addHeader(sheet, heading, (short)9);
        HSSFPrintSetup ps = sheet.getPrintSetup();
        sheet.setAutobreaks(true);
        ps.setFitHeight( (short) 1);
        ps.setFitWidth( (short) 1);
        // Column 0 is kept narrow because every report starts its content in column 1.
        sheet.setColumnWidth( (short)0, (short)1000);
        sheet.setColumnWidth( (short)1, (short)6000);
        sheet.setColumnWidth( (short)2, (short)4000);
        sheet.setColumnWidth( (short)4, (short)4000);
        sheet.setColumnWidth( (short)6, (short)4700);
        sheet.setColumnWidth( (short)7, (short)4700);
        sheet.setColumnWidth( (short)8, (short)5000);
        sheet.setColumnWidth( (short)9, (short)8000);

        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yy");
        Date resultdate = new Date();

        HSSFCellStyle style = this.getTableHeader();
        style.setAlignment(HorizontalAlignment.CENTER);
        this.getTableSubHeader();
        HSSFCellStyle boldstyle = this.getBoldStyle();
        HSSFCellStyle backgroundstyle = null;

        List alldata = (List)map.get("data");
        int alldatasize = alldata.size();

        java.util.Properties timeprops = (java.util.Properties)map.get("timeprops");
        String fromtime = timeprops.getProperty("from");
        String totime = timeprops.getProperty("to");

        String Bname = (String)map.get("Bname");

        //for BH and Legend Details
        HSSFRow timerow = sheet.createRow( (short)4);

        // Row 4 holds the legend label in column 1, optional business hours in column 7 and the
        // outage start and end labels in columns 8–9. Row 5 holds their values, with a grey swatch
        // next to the group label.
        CreateCell(  sheet, timerow, (short)8, FormatUtil.getString("am.webclient.reports.excel.Outagestarttime.text"), boldstyle);
        CreateCell(  sheet, timerow, (short)9, FormatUtil.getString("am.webclient.reports.excel.Outageendtime.text"), boldstyle);
        if(!"oni".equals(Bname)){
                CreateCell(  sheet, timerow, (short)7, FormatUtil.getString("am.webclient.reports.excel.businesshours.text"), boldstyle);
        }
        CreateCell(  sheet, timerow, (short)1, FormatUtil.getString("am.webclient.reports.excel.legend.text"), boldstyle);
        CreateCell(  sheet, timerow, (short)2, "", boldstyle);

         HSSFRow timerow1 = sheet.createRow( (short)5);
        CreateCell(  sheet, timerow1, (short)8, fromtime, boldstyle);
        CreateCell(  sheet, timerow1, (short)9, totime, boldstyle);
        if(!"oni".equals(Bname)){
                CreateCell(  sheet, timerow1, (short)7, Bname, boldstyle);
        }
        CreateCell(  sheet, timerow1, (short)1, "", this.getGray25());
        CreateCell(  sheet, timerow1, (short)2, FormatUtil.getString("am.webclient.common.util.MGSTR"), boldstyle);


        //for Table Heading
        HSSFRow row = sheet.createRow( (short)8);

        // The outage and warning/critical headings each span a two-column merge. Row 9 puts
        // duration in columns 2 and 4 and count in columns 3 and 5 beneath them.
        CreateCell(  sheet, row, (short)1, FormatUtil.getString("am.webclient.common.util.MGSTR"), style);
        CreateCell(  sheet, row, (short)2, FormatUtil.getString("am.webclient.reports.OutagesHeading.text"), style);
        sheet.addMergedRegion(new CellRangeAddress(8, 8, (short)2, (short)3));
        CreateCell(  sheet, row, (short)4, FormatUtil.getString("am.webclient.reports.WarningCriticalHeading.text"), style);
        sheet.addMergedRegion(new CellRangeAddress(8, 8, (short)4, (short)5));
        CreateCell(  sheet, row, (short)6, FormatUtil.getString("am.webclient.historydata.capfrom.text"), style);
        CreateCell(  sheet, row, (short)7, FormatUtil.getString("am.webclient.historydata.capto.text"), style);
        CreateCell(  sheet, row, (short)8, FormatUtil.getString("am.webclient.reports.functionalhostname.text"), style);
        CreateCell(  sheet, row, (short)9, FormatUtil.getString("am.webclient.newaction.message"), style);


        HSSFRow row3 = sheet.createRow( (short)9);

        CreateCell(  sheet, row3, (short)2, FormatUtil.getString("am.webclient.historydata.duration.text"), style);
        CreateCell(  sheet, row3, (short)3, FormatUtil.getString("am.webclient.mysql.graph.count"), style);
        CreateCell(  sheet, row3, (short)4, FormatUtil.getString("am.webclient.historydata.duration.text"), style);
        CreateCell(  sheet, row3, (short)5, FormatUtil.getString("am.webclient.mysql.graph.count"), style);

         CreateCell(  sheet, row3, (short)1, "", style);
         CreateCell(  sheet, row3, (short)6, "", style);
         CreateCell(  sheet, row3, (short)7, "", style);
         CreateCell(  sheet, row3, (short)8, "", style);
         CreateCell(  sheet, row3, (short)9, "", style);

         // Outage times are epoch milliseconds and render as day/month/two-digit year with hours
         // and minutes.
         SimpleDateFormat sdf1 = new SimpleDateFormat("dd/MM/yy HH:mm");

         HSSFRow row311 = sheet.createRow( (short)10);
        for(int j=1;j<10;j++){
          this.CreateCell(  sheet, row311, (short)j, "", this.getWhite());
        }
        // k follows the last written row, and a single spacer row at 10 means data begins at row
        // 11.
        int k=10;
        for(int g=0;g < alldatasize; g++){
          ArrayList a1 = (ArrayList)alldata.get(g);
          String mgname=a1.get(1).toString();
          String subgroup =a1.get(2).toString();
          ArrayList downtimesummary = (ArrayList)a1.get(3);
          backgroundstyle = this.getWhite();
          for(int j=0;j<downtimesummary.size();j++){
            java.util.Properties rows = (java.util.Properties)downtimesummary.get(j);
            // Null entries are skipped and use no row.
            if(rows!=null){
              String from = (String)rows.get("downtime");
              String to = (String)rows.get("uptime");
              String hostname = (String)rows.get("moname");
              String Totaldowntime = (String)rows.get("TotalDownTime");
              String countVaraible = " ";

              // A non-empty TotalDownTime counts as one occurrence: "1" goes in the count column
              // and the milliseconds are formatted, for example 90400 → 90000 → "00 : 01 : 30". An
              // empty value leaves a blank duration and a single-space count. A missing value
              // reaches Long.parseLong as null and ends the sheet through the outer catch.
              if(!"".equals(Totaldowntime)){
                  countVaraible = "1";
                  Totaldowntime = format(roundOffToNearestSeconds(Long.parseLong((String)rows.get("TotalDownTime"))));
              }
              String attributeType = (String)rows.get("type");

              String text= (String)rows.get("message");
              if(text!=null){
                text = FormatUtil.findReplace(text, "<br>", "");
              }


              // Only the first entry of a group shows the group name in grey. Later entries leave
              // column 1 blank, so each group reads as one block.
              HSSFRow row1=null;
              if(j>=1){
                k++;
                row1 = sheet.createRow( (short)k);
                CreateCell(  sheet, row1, (short)1, "", backgroundstyle);
              }
              else{
                k++;
                row1 = sheet.createRow( (short)k);
                CreateCell(  sheet, row1, (short)1, mgname, this.getGray25());
              }
              // The type picks the columns. "Availability" fills duration and count in columns
              // 2–3, and "Health" in 4–5. "TA" writes grey totals for both pairs from
              // AvailabilityTotalDownTime, availcount, HealthTotalDownTime and healthcount. Any
              // other type leaves columns 2–5 uncreated.
              if("Availability".equals(attributeType)){
                    CreateCell(  sheet, row1, (short)2, Totaldowntime, backgroundstyle);
                    CreateCell(  sheet, row1, (short)3, countVaraible, backgroundstyle);
                    CreateCell(  sheet, row1, (short)4, "", backgroundstyle);
                    CreateCell(  sheet, row1, (short)5, "", backgroundstyle);
              }
              if("Health".equals(attributeType)){
                    CreateCell(  sheet, row1, (short)2, "", backgroundstyle);
                    CreateCell(  sheet, row1, (short)3, "", backgroundstyle);
                    CreateCell(  sheet, row1, (short)4, Totaldowntime, backgroundstyle);
                    CreateCell(  sheet, row1, (short)5, countVaraible, backgroundstyle);
              }
              if("TA".equals(attributeType)){
                    CreateCell(  sheet, row1, (short)2, format(roundOffToNearestSeconds(Long.parseLong((String) rows.get("AvailabilityTotalDownTime")))), this.getGray25());
                    CreateCell(  sheet, row1, (short)3, (String) rows.get("availcount"), this.getGray25());
                    CreateCell(  sheet, row1, (short)4, format(roundOffToNearestSeconds(Long.parseLong((String) rows.get("HealthTotalDownTime")))), this.getGray25());
                    CreateCell(  sheet, row1, (short)5, (String) rows.get("healthcount"), this.getGray25());
              }
              // Every entry that is not "TA" must carry numeric millisecond strings for downtime
              // and uptime. "TA" rows show dashes in place of times and host.
              if(!"TA".equals(attributeType)){
                  Date resultdate1 = new Date(Long.parseLong(from));
                  Date resultdate2 = new Date(Long.parseLong(to));
                  CreateCell(  sheet, row1, (short)6, sdf1.format(resultdate1), backgroundstyle);
                  CreateCell(  sheet, row1, (short)7, sdf1.format(resultdate2), backgroundstyle);
                  CreateCell(  sheet, row1, (short)8, hostname, backgroundstyle);
                }
                else{
                  CreateCell(  sheet, row1, (short)6, "-", this.getGray25());
                  CreateCell(  sheet, row1, (short)7, "-", this.getGray25());
                  CreateCell(  sheet, row1, (short)8, "-", this.getGray25());

                }
                // Column 9 shows the stripped message for "Health", a fixed resource-down text for
                // "Availability", and otherwise the availability-percentage text with the
                // Available value substituted.
                if("Health".equals(attributeType)){
                  CreateCell(  sheet, row1, (short)9, text, backgroundstyle);
                }
                else if("Availability".equals(attributeType)){
                  CreateCell(  sheet, row1, (short)9, FormatUtil.getString("am.webclient.reports.resourcedownmessage.text"), backgroundstyle);
                }
                else{
                  CreateCell(  sheet, row1, (short)9, FormatUtil.getString("am.webclient.reports.availabilitypercentagemessage.text",new String[]{(String)rows.get("Available")}), this.getGray25());
                }
              }
          }

        }
        addFooter(sheet);
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }
  }


   /**
    * int and float values become numeric cells. CreateCell differs: its string values stay text
    * even when they look like numbers.
    */
   public HSSFCell CreateIntCell(HSSFSheet sheet, HSSFRow row, short col, int value, HSSFCellStyle style )
  {
    HSSFCell cell81 = row.createCell(col);
    cell81.setCellValue( value);
    cell81.setCellStyle( style );
    return cell81;
  }
  /**
   * Storage widens the float to a double, so a value such as 99.9f can show as 99.9000015258789.
   */
  public HSSFCell CreateFloatCell(HSSFSheet sheet, HSSFRow row, short col, float value, HSSFCellStyle style )
  {
    HSSFCell cell81 = row.createCell(col);
    cell81.setCellValue( value);
    cell81.setCellStyle( style );
    return cell81;
  }

  /**
   * Text-cell helper that every report uses. The value goes to setCellValue unchanged, including
   * null or empty strings used for styled blank cells.
   */
  public HSSFCell CreateCell(HSSFSheet sheet, HSSFRow row, short col, String value, HSSFCellStyle style )
  {
    HSSFCell cell81 = row.createCell(col);
    cell81.setCellValue( value);
    cell81.setCellStyle( style );
    return cell81;
  }

  /**
   * Lets addHeader create the sheet's drawing patriarch itself. Use the four-argument form when
   * more pictures will be added to the same sheet.
   */
  public void addHeader(HSSFSheet sheet, String heading, short endcolumn){
    addHeader( sheet,  heading,  endcolumn, null );
  }


  /**
   * Places the logo over columns 1–2 of rows 0–1 and writes heading into a merge that covers rows
   * 0–2 from column 1 to endcolumn. The logo path is webnms.rootdir/images/ plus the OEM logo
   * name. If that file cannot be opened, the exception is printed and neither the logo nor the
   * heading is written.
   */
  public void addHeader(HSSFSheet sheet, String heading, short endcolumn, HSSFPatriarch patriarch1){
    try
    {
        HSSFPatriarch patriarch=null;

        if(patriarch1 == null ){
          patriarch=sheet.createDrawingPatriarch();

        }
        else
        {
          patriarch=patriarch1;
           AMLog.debug("==================> : Inside addHeader() "+patriarch);
        }

     String Root_Dir= System.getProperty("webnms.rootdir");
      byte[] pictureData = null;

      File picture = new File(Root_Dir+"/images/"+OEMUtil.getOEMString("am.header.logo"));
      long length = picture.length();
      // The buffer is sized to the file length and filled by a single read, and the stream is
      // closed even when the read throws.
      pictureData = new byte[(int)length];

      FileInputStream pictureIn = new FileInputStream(picture);
      try {
        pictureIn.read(pictureData);
      } finally {
        pictureIn.close();
      }
      // Uses this.wb rather than the sheet's own workbook, so the sheet must belong to wb for the
      // picture index to resolve.
      int index = this.wb.addPicture(pictureData, HSSFWorkbook.PICTURE_TYPE_JPEG);

      HSSFClientAnchor anchor = new HSSFClientAnchor(0,0,0,255,(short) 1, 0, (short) 2, 1);
      HSSFSimpleShape shape = patriarch.createPicture(anchor, index);
      shape.setShapeType(HSSFSimpleShape.OBJECT_TYPE_PICTURE);
      // The heading goes in row 0, column 1, the top-left cell of the merged region, which is the
      // only cell of a merge that displays its value.
      HSSFRow headerRow = sheet.createRow(0);
      sheet.addMergedRegion(new CellRangeAddress(0, 2, (short)1, endcolumn));
      HSSFCell headerCell = headerRow.createCell( (short)1);

      headerCell.setCellValue(heading);
      HSSFCellStyle headerStyle = this.getTableHeader();
      headerStyle.setAlignment(HorizontalAlignment.CENTER);
      headerCell.setCellStyle(headerStyle);
      // Row 3 is created empty as a gap before the legends that start on row 4.
      headerRow = sheet.createRow(3);
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }

  }

  /**
   * The right footer uses POI's page-number and page-count field codes, which the spreadsheet
   * application fills in when printing, giving for example "Page 2 of 5".
   */
  public void addFooter(HSSFSheet sheet){
    HSSFFooter footer = sheet.getFooter();
    footer.setRight("Page " + HSSFFooter.page() + " of " + HSSFFooter.numPages());
  }
  /**
   * Base for every bordered style: thin borders on all four sides in colour index 8 and
   * CENTER_SELECTION alignment, which centres text across adjacent empty cells. Each call adds a
   * new style to wb, so callers can change the result without affecting other cells.
   */
  public HSSFCellStyle getTableBorder()
  {
    HSSFCellStyle style = wb.createCellStyle();
    style.setBorderBottom(BorderStyle.THIN);
    style.setBottomBorderColor((short) 8);
    style.setBorderLeft(BorderStyle.THIN);
    style.setLeftBorderColor((short) 8);
    style.setBorderRight(BorderStyle.THIN);
    style.setRightBorderColor((short) 8);
    style.setBorderTop(BorderStyle.THIN);
    style.setTopBorderColor((short) 8);
    style.setAlignment(HorizontalAlignment.CENTER_SELECTION);
    return style;
  }

    /**
     * Builds on the border base and adds a solid fill at index 9 and a bold font in colour index
     * 8. A new font is created on each call.
     */
    public HSSFCellStyle getTableHeader()
  {
    HSSFCellStyle style = wb.createCellStyle();
    style = this.getTableBorder();
    style.setFillForegroundColor( (short) 9 );
    style.setFillPattern( FillPatternType.SOLID_FOREGROUND );
    HSSFFont font = wb.createFont();
    font.setColor((short) 8);
    font.setBold(true);
    style.setFont(font);
    return style;
  }

   /**
    * Builds on the border base and adds a bold font, with no fill. The reports use it for legend
    * labels and values.
    */
   public HSSFCellStyle getBoldStyle()
  {
    HSSFCellStyle style = wb.createCellStyle();
    style = this.getTableBorder();
    HSSFFont font = wb.createFont();
    font.setBold(true);
    style.setFont(font);
    return style;
  }

   /**
    * Applies the same fill, pattern and font settings as getTableHeader.
    */
   public HSSFCellStyle getTableSubHeader()
  {
    HSSFCellStyle style = wb.createCellStyle();
    style = this.getTableBorder();
    style.setFillForegroundColor( (short) 9 );
    style.setFillPattern( FillPatternType.SOLID_FOREGROUND );
    HSSFFont font = wb.createFont();
    font.setColor((short) 8);
    font.setBold(true);
    style.setFont(font);
    return style;
  }

  /**
   * A wrapping bordered style filled with palette index 22, which this method also redefines to
   * the given RGB triple. Palette changes apply to the whole workbook, so every style using index
   * 22 renders with that colour, including the 0x16 fill in getSeverityImageForHealthInExcel, as
   * long as this runs before the workbook is written.
   */
  public HSSFCellStyle getGray25()
  {
    HSSFCellStyle style = wb.createCellStyle();
    style = this.getTableBorder();
    style.setFillForegroundColor( (short) 22 );
    style.setFillPattern( FillPatternType.SOLID_FOREGROUND );
    style.setWrapText(true);
    HSSFPalette palette = wb.getCustomPalette();
    palette.setColorAtIndex((short) 22, (byte)0xE3,(byte)0xE3, (byte)0xE3);
    return style;
  }

    /**
     * A wrapping bordered style filled with palette index 43, whose palette entry is left as it
     * is.
     */
    public HSSFCellStyle getGray40()
  {
    HSSFCellStyle style = wb.createCellStyle();
    style = this.getTableBorder();
    style.setFillForegroundColor( (short) 43 );
    style.setFillPattern( FillPatternType.SOLID_FOREGROUND );
    style.setWrapText(true);
    return style;
  }

    /**
     * A wrapping bordered style filled with palette index 42, whose palette entry is left as it
     * is.
     */
    public HSSFCellStyle getLime()
  {
    HSSFCellStyle style = wb.createCellStyle();
    style = this.getTableBorder();
    style.setFillForegroundColor( (short) 42 );
    style.setFillPattern( FillPatternType.SOLID_FOREGROUND );
    style.setWrapText(true);
    return style;
  }

   /**
    * A wrapping bordered style with the same fill index as the headers but no bold font. Most data
    * and spacer cells use it.
    */
   public HSSFCellStyle getWhite()
  {
    HSSFCellStyle style = wb.createCellStyle();
    style = this.getTableBorder();
    style.setFillForegroundColor( (short) 9 );
    style.setFillPattern( FillPatternType.SOLID_FOREGROUND );
    style.setWrapText(true);
    return style;
  }
  /**
   * Turns milliseconds into "HH : MM : SS" with spaced colons. Leftover milliseconds are
   * truncated, which is why callers round first. Hours are not capped at 24: 90061000 ms gives "25
   * : 01 : 01". Each part is zero-padded only when it is between 0 and 9, so negative input gives
   * unpadded negative parts.
   */
  public String format(long time)
    {
        String format = "";
        time /= 1000;
        long totalMins = 0;
        totalMins = time / 60;

        long avaSecs = 0;
        avaSecs = time % 60;

        long totalHours = 0;
        totalHours = totalMins / 60;


        long avaMins = 0;
        avaMins = totalMins % 60;



        String tHours = "00";
        String tmins = "00";
        String tsecs = "00";
        if( (totalHours < 10) && (totalHours >= 0) ){
                    tHours = "0" + totalHours;
            }
            else{
                    tHours = totalHours +"";
            }

            if( (avaMins < 10) && (avaMins >= 0)){
                            tmins = "0" + avaMins;
                    }
                    else{
                            tmins = avaMins +"";
                    }
                    if( (avaSecs < 10) && (avaSecs >= 0) ){
                            tsecs = "0" + avaSecs;
                    }
                    else{
                            tsecs = avaSecs +"";
                    }


        format = tHours + " " + ":" + " " + tmins + " " + ":" + " " + tsecs ;

        return format;
    }

    /**
     * Rounds half up to whole seconds: 1499 → 1000 and 1500 → 2000. For negative input the
     * remainder is negative and never reaches 500, so -1500 stays at -1000.
     */
    public long roundOffToNearestSeconds(long timInMilliSecs)
    {
        long l;
        l = (timInMilliSecs / 1000L) * 1000L;
        if(timInMilliSecs % 1000L >= 500L)
            l += 1000L;
        return l;
    }

    /**
     * Maps "Up", "Down" and any other value, including empty or null, to fill-only styles without
     * borders at indices 0x11, 0x0A and 0x3F. Each call writes the same RGB triple into that
     * palette slot again, so after the first call repeated calls leave the palette unchanged.
     */
    public  HSSFCellStyle getSeverityImageForAvailabilityInExcel(String severity){
    if("Up".equals(severity)){
          HSSFCellStyle style = wb.createCellStyle();
          style.setFillForegroundColor((short) 0x11);
          style.setFillPattern( FillPatternType.SOLID_FOREGROUND );
          HSSFPalette palette = wb.getCustomPalette();
          palette.setColorAtIndex( (short)0x11, (byte)0x33, (byte)0x99, (byte)0x66);
          return style;
    }
    else if("Down".equals(severity)){
          HSSFCellStyle style = wb.createCellStyle();
          style.setFillForegroundColor((short) 0x0A);
          style.setFillPattern( FillPatternType.SOLID_FOREGROUND );
          HSSFPalette palette = wb.getCustomPalette();
          palette.setColorAtIndex( (short)0x0A, (byte)0xFF, (byte)0x00, (byte)0x00);
          return style;
    }
    else{
          HSSFCellStyle style = wb.createCellStyle();
          style.setFillForegroundColor((short) 0x3F);
          style.setFillPattern( FillPatternType.SOLID_FOREGROUND );
          HSSFPalette palette = wb.getCustomPalette();
          palette.setColorAtIndex( (short)0x3F, (byte)0xE3, (byte)0xE3, (byte)0xE3);
          return style;
    }
  }

    /**
     * null uses index 0x16 with no palette change, and that is the slot getGray25 redefines.
     * "Clear" shares 0x11 with availability "Up", and "Critical" shares 0x0A with "Down", each
     * with the same RGB values, so either method can run first. Any other string, including a
     * severity with no '#' part, takes the 0x3F fallback.
     */
    public  HSSFCellStyle getSeverityImageForHealthInExcel(String severity){
    if(severity==null){
          HSSFCellStyle style = wb.createCellStyle();
          style.setFillForegroundColor((short)0x16);
          style.setFillPattern( FillPatternType.SOLID_FOREGROUND );
          return style;
    }
    else if(severity.equals("Clear")){
          HSSFCellStyle style = wb.createCellStyle();
          style.setFillForegroundColor((short) 0x11);
          style.setFillPattern( FillPatternType.SOLID_FOREGROUND );
          HSSFPalette palette = wb.getCustomPalette();
          palette.setColorAtIndex( (short)0x11, (byte)0x33, (byte)0x99, (byte)0x66);
          return style;
    }
    else if(severity.equals("Warning")){
          HSSFCellStyle style = wb.createCellStyle();
          style.setFillForegroundColor((short) 0x35);
          style.setFillPattern( FillPatternType.SOLID_FOREGROUND );
          HSSFPalette palette = wb.getCustomPalette();
          palette.setColorAtIndex( (short)0x35, (byte)0xFF, (byte)0x99, (byte)0x00);
          return style;
    }
    else if(severity.equals("Critical")){
          HSSFCellStyle style = wb.createCellStyle();
          style.setFillForegroundColor((short) 0x0A);
          style.setFillPattern( FillPatternType.SOLID_FOREGROUND );
          HSSFPalette palette = wb.getCustomPalette();
          palette.setColorAtIndex( (short)0x0A, (byte)0xFF, (byte)0x00, (byte)0x00);
          return style;
    }
    else{
          HSSFCellStyle style = wb.createCellStyle();
          style.setFillForegroundColor((short) 0x3F);
          style.setFillPattern( FillPatternType.SOLID_FOREGROUND );
          HSSFPalette palette = wb.getCustomPalette();
          palette.setColorAtIndex( (short)0x3F, (byte)0xE3, (byte)0xE3, (byte)0xE3);
          return style;
    }
  }

  /**
   * Has an empty body, so launching the class does nothing.
   */
  public static void main(String args[]) throws Exception {

  }
}
