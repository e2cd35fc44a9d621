package com.adventnet.appmanager.server.reporting;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.FormatUtil;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Phrase;
import com.lowagie.text.Table;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The fonts and colors start as null and are read by every report method, so the caller sets them
 * before generating a report.
 */
public class GeneratePDF
{
	public Font titleFont = null;
	public Font tableHeaderFont = null;
	public Font tableSubHeaderFont = null;

	//Coloring related Variables
	public Color tableOutlineColor = null;
	public Color tableElementOutlineColor = null;
	public Color tableHeaderBGColor = null;

	private void availabilitySnapshotReport(Document pdfDoc, Map map){
		try{
                     GenerateExcel ge = new GenerateExcel();
                     String heading = (String)map.get("heading");
                     Table TopTable = getTable(1, 100, 0.0f, 3.0f, 1.0f, Color.white);
                     // The heading is a localized key, rendered as a single borderless white cell
                     // above the data table.
                     TopTable.addCell(getCell(new Phrase(FormatUtil.getString(heading), titleFont ), Color.white, Color.white, 0.0f, 1)); 
                     pdfDoc.add(TopTable);
                     Table availPropTable = getTable( 9, 100, 0.0f, 2.0f, 1.0f, tableOutlineColor);

                     // These are relative widths for the 9 columns: the first (source) is widest,
                     // the last (message) next, and the rest are equal.
                     int[] iw = {200,50,50,50,50,50,50,50,150};
                     availPropTable.setWidths(iw);
                     availPropTable.setDefaultVerticalAlignment(Element.ALIGN_MIDDLE);

                     // These 18 cells form two header rows of 9. The second row puts duration and
                     // count under the outage and warning/critical groups, and the blank cells pad
                     // the rest. Adding or removing one here shifts every data cell.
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
                          // Index 1 of each entry is the group name and index 3 is its list of
                          // downtime Properties. Null entries are skipped.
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
                                // A non-empty TotalDownTime makes this row count as one outage and
                                // replaces the raw number with the formatted duration. An empty
                                // value leaves the duration as "" and the count as a blank space.
                                if(!"".equals(Totaldowntime)){
	                           countVaraible = "1";
                                   Totaldowntime = ge.format(ge.roundOffToNearestSeconds(Long.parseLong((String)rows.get("TotalDownTime"))));
                                }
                                String attributeType = (String)rows.get("type");
                                String message = "";
                                String text = (String)rows.get("message");
                                if(text!=null){ 
                                    // Phrase text is not HTML, so <br> becomes a newline and list
                                    // tags are removed. A missing message falls back to the
                                    // localized resource-down text.
                                    text = FormatUtil.findReplace(text,"<br>","\n");
                                    message=FormatUtil.removeListTags(text);
                                }
                                else
                                     message=FormatUtil.getString("am.webclient.reports.resourcedownmessage.text");
                                // Every data row must add exactly 9 cells: this name cell, four
                                // from the Availability/Health/TA block and four from the trailing
                                // block. The group name shows only on its first row; later rows
                                // leave it blank.
                                if(j >= 1){
                                    availPropTable.addCell(getCell(new Phrase("", tableSubHeaderFont), applycolor, tableElementOutlineColor, 0.5f, 1)); 
                                }else{
                                    availPropTable.addCell(getCell(new Phrase(mgname, tableSubHeaderFont), applycolor, tableElementOutlineColor, 0.5f, 1)); 
                                }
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
                                if("TA".equals(attributeType)){
                                   // TA rows carry separate availability and health totals and
                                   // counts, formatted with the same GenerateExcel helpers as
                                   // single rows.
                                   availPropTable.addCell(getCell(new Phrase(ge.format(ge.roundOffToNearestSeconds(Long.parseLong((String)rows.get("AvailabilityTotalDownTime")))), tableSubHeaderFont), applycolor, tableElementOutlineColor, 0.5f, 1)); 
                                   availPropTable.addCell(getCell(new Phrase((String)rows.get("availcount"), tableSubHeaderFont), applycolor, tableElementOutlineColor, 0.5f, 1)); 
                                   availPropTable.addCell(getCell(new Phrase(ge.format(ge.roundOffToNearestSeconds(Long.parseLong((String)rows.get("HealthTotalDownTime")))), tableSubHeaderFont), applycolor, tableElementOutlineColor, 0.5f, 1)); 
                                   availPropTable.addCell(getCell(new Phrase((String)rows.get("healthcount"), tableSubHeaderFont), applycolor, tableElementOutlineColor, 0.5f, 1));
                                }
                                // TA rows fill the from, to and host columns with "-" and put the
                                // availability percentage message in the last column. All other
                                // types show the outage window, monitor name and message.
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
		     // The table is added only after every row is built. Any exception above, such as a
		     // non-numeric downtime, is caught below, and then nothing but the heading reaches the
		     // document.
		     pdfDoc.add(availPropTable);	
		}catch (Exception e) {
			e.printStackTrace();
		}

	}
        private void availabilityTrendReport(Document pdfDoc, Map map){
            
            try{
               Table TopTable = getTable(1, 100, 0.0f, 3.0f, 1.0f, Color.white);
               String heading = (String)map.get("heading");
               TopTable.addCell(getCell(new Phrase(FormatUtil.getString(heading), titleFont ), Color.white, Color.white, 0.0f, 1)); 
               pdfDoc.add(TopTable);
               Table availPropTable = getTable( 14, 100, 0.0f, 2.0f, 1.0f, tableOutlineColor);	 
	       // There are 14 columns: the monitor group name, twelve past periods and the current
	       // period.
	       int[] iw = {300,50,50,50,50,50,50,50,50,50,50,50,50,50};
	       availPropTable.setWidths(iw);
	       availPropTable.setDefaultVerticalAlignment(Element.ALIGN_MIDDLE);
               availPropTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.common.util.MGSTR"), tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1));
               // The period headers run from 12 down to 1, oldest first, ending with Current.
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
		       ArrayList distime = (ArrayList)map.get("displaytime");
                       // This row labels each column with its display time: 1 label cell plus 13
                       // times gives 14 cells.
                       availPropTable.addCell(getCell(new Phrase("Time Periods", tableSubHeaderFont), Color.white, tableElementOutlineColor, 0.5f, 1)); 
                       // displaytime must hold at least 13 entries. Reading from index 12 down to
                       // 0 puts entry 12 under the oldest period and entry 0 under Current,
                       // matching the header order.
                       for(int i=12 ; i>=0 ;--i){
                            String timetodisplay = distime.get(i).toString();
			    availPropTable.addCell(getCell(new Phrase(timetodisplay, tableSubHeaderFont), Color.white, tableElementOutlineColor, 0.5f, 1)); 
                       }
                       int alldatasize = alldata.size();
		       // Index 2 of each entry is the group name, index 3 the row type and index 4 the map
		       // of period values.
		       for(int g =0 , k=10 ; g< alldatasize ; g++ ){
			   ArrayList a1 = (ArrayList)alldata.get(g);
                           String mgname = a1.get(2).toString();
                           String type = a1.get(3).toString();
                           HashMap data =(HashMap)a1.get(4);
                           Color applycolor = null;
                           applycolor = Color.white;
    		           // Only HAI rows are emitted, and each adds exactly 14 cells (name plus 13
    		           // values). Other types add nothing, so the column alignment holds.
    		           if("HAI".equals(type)){
	                      availPropTable.addCell(getCell(new Phrase(mgname, tableSubHeaderFont), applycolor, tableElementOutlineColor, 0.5f, 1)); 
                            // key = j + 1 runs from 13 down to 1, so key "13" fills the oldest
                            // period column and key "1" fills Current. A missing key throws on
                            // toString() and the whole table is lost.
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
         * This writes the rediscovery report to reports/discovery under the root directory and
         * returns the file path.
         */
        public String generatePdfForRediscoveryInfo(Document pdfDoc, Map map){
            String filePath = "";
            try{
                com.adventnet.appmanager.logging.AMLog.logDiscoveryInfo("Map Received in generatedPdfForRedicoveryInfo==>"+map);
                // If webnms.rootdir is unset, string concatenation yields a path starting with
                // "null/reports".
                String Root_Dir = System.getProperty( "webnms.rootdir" );
                Map<String,Long> discoveryTimeMap = (Map)map.get("discoveryTimeMap");
                long startTime = 0;
                long endTime = 0;
                Date startTime1 = null;
                if(discoveryTimeMap != null){
                    // Both STARTTIME and ENDTIME must be present. Unboxing a missing value into a
                    // long throws and ends the method, returning "".
                    startTime = discoveryTimeMap.get("STARTTIME");
                    endTime = discoveryTimeMap.get("ENDTIME");
                    startTime1 = new Date(startTime);
                }
                String discoveryName = (String)map.get("discoveryName");
                boolean isFileCreated = false;
                // The reports/discovery folder is created on first use so FileOutputStream can
                // open the file.
                boolean isExists = new File(Root_Dir+"/reports","discovery").exists();
                if(!isExists){
                    isFileCreated = new File(Root_Dir+"/reports/discovery").mkdirs();
                }
                // The file name has minute resolution. Two runs of the same discovery that start
                // in the same minute get the same path, and the later one overwrites the earlier.
                SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd_HH_mm");
                // Without a discoveryTimeMap, the current time in milliseconds makes the name
                // unique instead.
                String fileName = discoveryName+"_"+System.currentTimeMillis();
                if(startTime1 != null){
                    com.adventnet.appmanager.logging.AMLog.logDiscoveryInfo("date format for filename==>"+sdf.format(startTime1));
                    fileName = discoveryName+"_"+sdf.format(startTime1);
                }
                com.adventnet.appmanager.logging.AMLog.logDiscoveryInfo("fileName is==>"+fileName);
                filePath = Root_Dir+"/reports/discovery/"+fileName+".pdf";
                // iText only writes content added after a writer is registered, so the writer is
                // attached before any report content is generated. FileOutputStream truncates an
                // existing file of the same name.
                PdfWriter.getInstance(pdfDoc,new FileOutputStream(filePath));
                generatePdfForRediscovery(pdfDoc,map);
                // close() finishes the PDF. If an exception occurs earlier, it is skipped and the
                // file may be left incomplete.
                pdfDoc.close();
            }catch(Exception e){
                e.printStackTrace();
            }
            // The path is returned even when writing failed after it was built. It is "" only if
            // the failure came before.
            return filePath;
        }

       

	}
