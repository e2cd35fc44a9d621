package com.adventnet.appmanager.server.reporting;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.FormatUtil;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Table;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import java.awt.Color;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fonts and colours are public and are read by every renderer. They must be assigned before
 * any report method runs.
 */
public class GeneratePDF{

    public Font titleFont = null;
    public Font tableHeaderFont = null;
    public Font tableSubHeaderFont = null;
    public Color tableOutlineColor = null;
    public Color tableSubHeaderBgColor = null;
    public Color tableElementOutlineColor = null;
    public Color tableHeaderBGColor = null;
    public Font tableElementFontBlack = null;
    public Font noDataFont = null;
   
//History Report 
    private void ConfigHistoryReport (Document pdfDoc, Map map)
    {
        try{
        	SimpleDateFormat defDateFmt = new SimpleDateFormat("dd MMM yyyy HH:mm");
            String resourcename = (String) map.get("resourcename");
            String attrname = FormatUtil.getString((String) map.get("monitortype"));
            ArrayList list = (ArrayList) map.get("data");
            String periodvalue = (String) map.get("periodvalue");
            // A missing or non-Date starttime falls back to the current time. endtime gets only a
            // null check, so a non-Date value throws and the outer catch leaves just the title in
            // the document.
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
			// Relative widths give the monitor name about a third of the row, 150 of 405.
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
            
			// An empty one-column table adds vertical space between the properties table and the
			// history table.
			Table spaceTable = getTable(1, 100, 0, 0, 1, Color.white);
		    spaceTable.addCell(getCell(new Phrase("",titleFont), Color.white, Color.white, 0, 1));
		    pdfDoc.add(spaceTable);
            
			Table confdetailsTable = getTable(3, 100, 0, 2, 1, tableOutlineColor);
			// Relative widths give the value column two thirds of the row, 300 of 450.
			int iwc[] = {50,300,100};
			confdetailsTable.setWidths(iwc); 
			confdetailsTable.addCell(getCell(new Phrase("Date & Time",tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1));
			confdetailsTable.addCell(getCell(new Phrase("Value",tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1));
			confdetailsTable.addCell(getCell(new Phrase("Reason",tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1));
            
			// A null data list throws here. The catch stops the report after the properties table.
			for(int i=0; i<list.size(); i++){
            
				Properties prop = (Properties) list.get(i);
            	// COLLECTIONTIME must be a Long of epoch milliseconds. It is formatted in the JVM
            	// default time zone, for example "05 Mar 2021 14:07".
            	confdetailsTable.addCell(getCell(new Phrase(defDateFmt.format((Long)prop.get("COLLECTIONTIME")), tableSubHeaderFont), applycolor, tableElementOutlineColor, 0.5f, 1));
            	confdetailsTable.addCell(getCell(new Phrase((String)prop.get("CONFVALUE"), tableSubHeaderFont), applycolor, tableElementOutlineColor, 0.5f, 1));
            	// Reason is shown only when a value exists. Otherwise an empty cell keeps three
            	// cells per row so the rows stay aligned.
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
    
    private void ConfigGlobalViewReport (Document pdfDoc, Map map)
    {
        try{
            HashMap renderData = (HashMap) map.get("outputData");
			ArrayList attrNames = (ArrayList) renderData.get("ATTRDISPNAME");
			HashMap attrUnits = (HashMap)renderData.get("attrUnits");
			// There is one column per attribute plus the leading Monitor Name column, so 3
			// attributes give 4 columns.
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
                availPropTable.addCell(getCell(new Phrase((String)attrNames.get(i)+""+(String)attrUnits.get(attrNames.get(i)),tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1));
                }
    			String mkey = null;
                Iterator it = renderData.keySet().iterator();
                while(it.hasNext()){
                mkey = (String)it.next();
                // ATTRDISPNAME and attrUnits are metadata. Every other key maps to one monitor's
                // Properties, and rows follow HashMap iteration order rather than any sorting.
                if(!mkey.equals("ATTRDISPNAME") && !mkey.equals("attrUnits")){
                    Properties val = (Properties)renderData.get(mkey);
                        availPropTable.addCell(getCell(new Phrase((String)val.get("DISPLAYNAME"),tableHeaderFont), tableHeaderBGColor, tableOutlineColor, 0.5f, 1));
                            for(int k=0; k<attrNames.size(); k++){
                            // A missing attribute is shown as "-" so each row still has exactly
                            // size cells.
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
     * Builds one styled cell. Padding and extra paragraph space are in points, and colspan must
     * not exceed the table's column count.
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
     * Padding, border width and border colour are set on the default cell. They apply only to
     * cells added from a Phrase, String or table, not to PdfPCell instances.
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
     * Each section is separated by a blank line. Exceptions are logged, and the document keeps
     * whatever was added before the failure.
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
   		    pdfDoc.add(Chunk.NEWLINE);
   		    
    		// Forming the table for Host Details
    		PdfPTable hostPropTable = formSelfHelpWMITable(FormatUtil.getString("am.webclient.hostleftpage.hostdetail"), data.getJSONObject("Host Details"), Constants.WMI_TOOL_HOST_TABLE_KEYS, i18NValuesObject, false, false, false);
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
    		
    		// The metrics section appears only when Result is exactly "Passed" and a "WMI Metrics"
    		// object exists. Otherwise nothing is added when Passed, and the Error text is shown
    		// when not. The end-date paragraph follows in both cases.
    		if("Passed".equals(data.getString("Result"))){
    			if(data.has("WMI Metrics")){
    				JSONObject wmiMetricsObject = data.getJSONObject("WMI Metrics");
    	    		PdfPTable wmiMetricsWrapperTable = getPdfPTable(1, 100, 0, 1, tableOutlineColor);
    	    		// The default cell is the template that addCell(PdfPTable) uses to wrap each
    	    		// nested metric table, so this top padding separates the metric tables. Cells
    	    		// passed in as PdfPCell keep their own padding.
    	    		wmiMetricsWrapperTable.getDefaultCell().setPaddingTop(13);
    	    		// Forming the table showing WMI Metrics information response
    	    		wmiMetricsWrapperTable.addCell(getPdfPCell(new Phrase(FormatUtil.getString("am.webclient.selfhelp.wmimetrics.response"), tableHeaderFont), tableHeaderBGColor, tableHeaderBGColor, 0.5f, 5, 5, 1));
    	    		
    	    	    // SelectedMetrics must be held in the object as a Java String[], not a
    	    	    // JSONArray. Any other type fails this cast, and the outer catch then ends the
    	    	    // report before the end-date paragraph.
    	    	    String selectedMetrics[] = (String[])wmiMetricsObject.get("SelectedMetrics");
    	    	    // Adding WMI Started Date
    	    	    wmiMetricsWrapperTable.addCell(getPdfPCell(new Phrase(wmiMetricsObject.getString("StartDate") + " - " + FormatUtil.getString("am.webclient.mssql.jobdetails.jobcurstatus.executing") + " " + FormatUtil.getString("am.admin.config.selfhelp.wmitool"),  tableElementFontBlack), Color.white, tableOutlineColor, 0.5f, 5, 5, 1));
    	    	   
    	    	    for(int i=0; i<selectedMetrics.length; i++){
    	    	    	// One metric that fails to render is logged and skipped. The wrapper table
    	    	    	// and its end-date row are still added.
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
    		
    		pdfDoc.add(new Paragraph(data.getString("EndDate") + " - " + FormatUtil.getString("am.webclient.selfhelpwmi.actions.wmi.end") + " " + data.getString("ExecutionTime"), tableElementFontBlack));
		} catch (Exception e) {
			AMLog.debug("GeneratePDF :: generateSelfHelpWMIToolReport :: Exception occured while generating the PDF Report file :: Error - " + e.getMessage());
			e.printStackTrace();
		}
    }
    
    /**
     * Returns null if the table cannot be created. Per-column failures are logged and the rest of
     * the table is kept.
     */
    private PdfPTable formSelfHelpWMITable(String tableName, JSONObject jsonObj, String[] reqCol, JSONObject i18NValuesObj, boolean isDateRequired, boolean isMetricsTable, boolean isPortTable){
    	PdfPTable formedTable = null;
    	try{
    		 // A port table has three columns and every other table has two. The colspans below
    		 // must use the same count so that header and date rows fill a full row.
    		 formedTable = getPdfPTable(isPortTable ? 3 : 2, 100, 0, 1, tableOutlineColor);
    		
    		if(isPortTable){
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
		    	// Each column is isolated so that one bad value does not lose the whole section.
		    	try{
		    		// org.json getString throws when the key is absent. The per-column catch then
		    		// drops that row, and the table goes on with the next column.
		    		String i18NedColName = i18NValuesObj.getString(column);
		    		formedTable.addCell(getPdfPCell(new Phrase(i18NedColName == null ? column : i18NedColName, tableElementFontBlack), Color.white, tableOutlineColor, 0.5f, 5, 5, 1));
		    		
		    		// Output is only expanded for a passed metric. A failed metric's Output falls
		    		// through to the plain toString cell.
		    		if(isMetricsTable && "Output".equals(column) && "Passed".equals(jsonObj.get("Result"))){
		    			JSONArray outputArray = jsonObj.getJSONArray("Output");
						// A json-format Output becomes a nested table with one row per object. Any
						// other format is joined with one array element per line.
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
		    			// A port value is a two-element array. Elements 0 and 1 fill the second
		    			// and third columns, so each row has exactly three cells.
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
		    
		    if(isDateRequired){
    			formedTable.addCell(getPdfPCell(new Phrase(jsonObj.getString("EndDate") + " - " + FormatUtil.getString("am.webclient.selfhelpwmi.execution.end") + " " + jsonObj.getString("ExecutionTime"), tableElementFontBlack), Color.white, tableOutlineColor, 0.5f, 5, 5, isPortTable ? 3 : 2));
    		}
    		
    	}catch (Exception e) {
    		AMLog.debug("GeneratePDF :: formSelfHelpWMITable :: Exception occured while generating the PDF Report file :: Error - " + e.getMessage());
			e.printStackTrace();
		}
		
		return formedTable;
    }
    
    /**
     * Returns null for an empty array. The column count and column order come from the first
     * object's keys. Every later object must carry each of those keys, and getString throws on a
     * missing key.
     */
    private PdfPTable generateDynamicTableFromJSON(JSONArray jsonArr){
    	PdfPTable dynamicTable = null;
    	int noOfObj = jsonArr.length();
    	if(noOfObj > 0){
    		try {
				JSONObject initialObject = jsonArr.getJSONObject(0);
				int noOfCol = initialObject.length();
				Iterator<String> keys = initialObject.keys();
				String jsonObjKey[] = new String[noOfCol];
				int iter = 0;
				
				dynamicTable = getPdfPTable(noOfCol, 100, 0, 1, tableOutlineColor);
				
				// Column headers come from the keys of the first object
				while(keys.hasNext()){
					String key = (String)keys.next();
					jsonObjKey[iter++] = key;
					dynamicTable.addCell(getPdfPCell(new Phrase(key, tableSubHeaderFont), tableSubHeaderBgColor, tableOutlineColor, 0.5f, 5, 5, 1));
				}
				// A failure inside one object is caught per row. Cells already added for that row
				// remain in the table.
				for(int i=0; i<noOfObj; i++){
					try{
						JSONObject jsonObj = jsonArr.getJSONObject(i);
						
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
}
