package com.adventnet.appmanager.server.reporting;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.UserUtil;
import com.adventnet.nms.util.PureUtils;
import com.lowagie.text.Cell;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Phrase;
import com.lowagie.text.Table;
import com.lowagie.text.pdf.BaseFont;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Properties;

/**
 * Builds the tabular sections of a PDF report. Each method adds a heading table, column headers
 * and data rows to the given document and logs any failure instead of throwing it.
 */
public class GeneratePDF {

	/**
	 * These shared styles start out null and are read by the report methods, so they must be set
	 * before any report is built.
	 */
	public com.lowagie.text.Font tableHeaderFont=null,tableSubHeaderFont=null;
	public Color tableOutlineColor=null,tableElementOutlineColor=null,tableHeaderBGColor=null;


private void getMSSQLDatabasesReport(Document pdfDoc, Map map) {
    try {
        BaseFont bf = null;
		String userLocale = UserUtil.getUserLanguage();
		// Only these locales select a base font. Any other locale leaves bf null for the fonts
		// built from it below.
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
			// The Russian font is a TrueType file under the install root, loaded with Cp1251 and
			// embedding turned on.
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
        // These eight widths add up to 1040, the same as the 14 sub-column widths below, so the
        // rows line up: 200 for the name, 200 (4×50) for the data file group, 230 (3×50+80) for
        // the log file group, then 100, 60, 70, 80, 100.
        int[] iw={200,200,230,100,60,70,80,100};
        columnHeadersTable.setWidths(iw);
        // This local font hides the field of the same name. The header cells in this method use
        // the locale font at size 7, not the shared header style.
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
        
        // The sub-header row has 14 cells: a blank under the name, used/free/total/max for the
        // data file, the same four for the log file, then five blanks under the remaining headers.
        // Changing any header means changing this row and both width arrays together.
        columnHeadersTable = getTable(14,100,0.0f,2.0f,1.0f,tableOutlineColor);
        int[]  iw1={200,50,50,50,50,50,50,50,80,100,60,70,80,100};
        columnHeadersTable.setWidths(iw1);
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

        // Four more blanks bring the row to 14 cells.
        columnHeadersTable.addCell(cel);
        columnHeadersTable.addCell(cel);
        columnHeadersTable.addCell(cel);
        columnHeadersTable.addCell(cel);
        pdfDoc.add(columnHeadersTable);
        
        String[] columns=(String[])map.get("columns");
        Table columnDataTable=null;
        // Unlike the other report methods, this one has no null check, so the map must always
        // carry a "data" list, even an empty one.
        if(dataList.size()>0)
        {
        	columnDataTable = getTable(columns.length,100,0.0f,2.0f,1.0f,tableOutlineColor);
        	// iw2 has 14 entries, so the "columns" array in the map must hold exactly 14 keys for
        	// these widths to apply.
        	int[] iw2={200,50,50,50,50,50,50,50,80,100,60,70,80,100};
        	columnDataTable.setWidths(iw2);
        	for(int i=0;i<dataList.size();i++)
        	{
        		Properties prop=(Properties)dataList.get(i);
        		for(int j=0;j<columns.length;j++)
        		{
        		   cel=null;
        		   // Every row's Properties needs a value for every column key. A missing key ends
        		   // the report at the catch below, leaving only the tables already added.
        		   cel = getCell(new Phrase(prop.getProperty(columns[j]).toString(),new com.lowagie.text.Font(bf,7)),Color.white,tableElementOutlineColor,0.5F,1);
        		    cel.setBorder(cel.TOP);
        		    columnDataTable.addCell(cel);
        		}
        	}
     	
	    } else {	
	       // With no rows, a single centred "No data" cell spans the table in place of the 14 data
	       // columns.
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
 * Renders a history table whose column header keys come from "columns" and whose row values come
 * from "data". Each row is a list of values shown in order.
 */
private void getMirrorHistoryReport(Document pdfDoc, Map map) {
	try {
		Table TopTable = getTable(1,100,0.0f,2.0f,1.0f,Color.white);
        TopTable.addCell(getCell(new Phrase(FormatUtil.getString((String)map.get("heading"))),Color.white,Color.white,0.0f,1));
        pdfDoc.add(TopTable);
        
        ArrayList dataList=(ArrayList)map.get("data");
        // If there is no data, only the heading is printed: no column headers and no empty-data
        // message, unlike the backup and unused-object reports.
        if(dataList!=null && dataList.size()>0)
        {
        	ArrayList columns=(ArrayList)map.get("columns");
        	Table columnHeadersTable = getTable(columns.size(),100,0.0f,2.0f,1.0f,tableOutlineColor);
        	columnHeadersTable.setDefaultVerticalAlignment(Element.ALIGN_MIDDLE);
        	for(int i=0;i<columns.size();i++)
        	{   
        	   columnHeadersTable.addCell(getCell(new Phrase(FormatUtil.getString((String)columns.get(i)),tableHeaderFont),tableHeaderBGColor,Color.white,0.0F,1));
        	}
        	pdfDoc.add(columnHeadersTable);
        	Table columnDataTable = getTable(columns.size(),100,0.0f,2.0f,1.0f,tableOutlineColor);
        	for(int i=0;i<dataList.size();i++)
        	{
        		ArrayList al=(ArrayList)dataList.get(i);
        		// Each row list should have as many entries as there are columns. Otherwise the
        		// cells wrap onto the next row of the table.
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
        // Only the 2- and 4-column layouts get relative widths. Each set sums to 1.0, and the same
        // array is reused for the data table so its columns sit under the headers.
        if(columns.size()==2) {
        	iw=new float[]{0.60f,0.40f};
        }
        else if(columns.size()==4) {
        	iw=new float[]{0.40f,0.25f,0.25f,0.10f};
        }
        Table columnHeadersTable = getTable(columns.size(),98,0.0f,2.0f,1.0f,tableOutlineColor);
        columnHeadersTable.setWidths(iw);
        columnHeadersTable.setDefaultVerticalAlignment(Element.ALIGN_MIDDLE);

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
        		// Each row list should have as many entries as there are columns. Otherwise the
        		// cells wrap onto the next row of the table.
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
        	// Without data, the header row is still printed. The message comes from "errMsg" in
        	// the map and is shown in one centred cell.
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
private void getUnusedObjReport(Document pdfDoc, Map map) {
	try {
		Table TopTable = getTable(1,98,0.0f,2.0f,1.0f,Color.white);
        TopTable.addCell(getCell(new Phrase(FormatUtil.getString((String)map.get("heading"))),Color.white,Color.white,0.0f,1));
        pdfDoc.add(TopTable);
        
        ArrayList dataList=(ArrayList)map.get("data");
        ArrayList columns=(ArrayList)map.get("columns");
        float iw[]=null;
        // Any column count other than 2 gets the three-width layout, so this report expects either
        // 2 or 3 columns.
        if(columns.size()==2) {
        	iw=new float[]{0.60f,0.40f};
        }
        else {
        	iw=new float[]{0.50f,0.25f,0.25f};
        }
        Table columnHeadersTable = getTable(columns.size(),98,0.0f,2.0f,1.0f,tableOutlineColor);
        columnHeadersTable.setWidths(iw);
        columnHeadersTable.setDefaultVerticalAlignment(Element.ALIGN_MIDDLE);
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
        	// Without data, the header row is still printed. The message comes from "errMsg" in
        	// the map and is shown in one centred cell.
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


}// End of Class
