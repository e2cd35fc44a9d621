package com.adventnet.appmanager.server.reporting;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.FormatUtil;
import com.lowagie.text.Cell;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.Table;

import java.awt.Color;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * Shared fonts and colours for the report tables. They stay null until assigned, and every report
 * method reads them while building cells, so set them before writing a report.
 */
public class GeneratePDF {

    public Font titleFont = null;	
    public Font subTitleFont = null;	
    public Font tableHeaderFont = null;
    public Font tableSubHeaderFont = null;
    public Color tableOutlineColor = null;
    public Color tableElementOutlineColor = null;
    public Color tableHeaderBGColor = null;
    public Color subHeaderColor = null;
    public Font tableElementFont = null;
    public Font vmHeaderFont = null;
		
    /**
     * Writes the undersized-monitor capacity planning report for a single monitor:
     * the report configuration, the utilization summary and the hourly details table.
     */
    private void underSizedMonitorsIndividualMonitorsReport(Document pdfDoc,Map map ){
    // Any exception is printed and swallowed. The document keeps whatever tables were added before
    // the failure, so a report can end part-way through.
    try {
    Table TopTable =getTable(1,100, 0,3,1,Color.white);
    	String heading =  (String)map.get("heading");	
    	System.getProperty("webnms.rootdir");  

		// The title table is written only when a heading is supplied.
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
	
	// A single empty cell used as a vertical spacer. The same table is added again between the
	// later sections.
	Table dummy0 = getTable(1,100,0,0,1,Color.white);
	dummy0.addCell(getCell(new Phrase(""   , 
			titleFont),Color.white,Color.white,0,1));
	pdfDoc.add(dummy0);
	Table dummy1 = getTable(3,100,0,2,0.4f,tableElementOutlineColor);
	
	int[] imw ={120,120,120};
	dummy1.setWidths(imw);
	
	String ConfigCellText1 = FormatUtil.getString("am.reporttab.vmreports.monitorname")+ " :"+ resourceType;
   dummy1.addCell(getCell(new Phrase( ConfigCellText1  ,vmHeaderFont),subHeaderColor,tableElementOutlineColor,0,1));
   // "systime" must hold a Date. It is printed as day-month-year.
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
   
   // Only "and", in any case, selects the all-conditions description. Any other value, or no
   // value, keeps the any-condition text.
   if(combination !=null && combination.equalsIgnoreCase("and")) 
   {
   	combinationPara = FormatUtil.getString("am.reporttab.vmreports.header.all.descriptionpdf",new String[]{resourceType,FormatUtil.getString(timeTitle)});
   }
   int[] imw1 ={360};
   dummy.setWidths(imw1);
   
   dummy.addCell(getCell(new Phrase( combinationPara , 
		   vmHeaderFont),subHeaderColor,tableElementOutlineColor,0,1));

   String conditions ="";
   
   
   for(int i =0 ;i < attributeids.size(); i++)
   {
		String attId = (String)attributeids.get(i);
		String attrName = (String)attrNames.getProperty(attId);
		reportProps.getProperty(attributeids.get(i)+"conditionalexpression");
		
		String combn = "";
		// When the combination is neither "or" nor "and", the joining word stays empty and the
		// conditions are separated only by spaces.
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
		
		// Every condition except the last is followed by the joining word, for example "A > 80 %
		// or B > 90 %". A missing name on a middle attribute also falls to the else branch, so no
		// joining word follows it.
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
	
     // The time-threshold row appears only when the "timethreshold" property exists.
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

	 
	 ArrayList calculatedTime = (ArrayList)map.get("calculatedTime");
	 // Index 0 holds the overall colour, and indices 4, 2 and 3 fill the summary placeholders in
	 // that order, so the list needs at least five entries. Only "red", in any case, counts as
	 // undersized.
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
	 
     
     // Three fixed columns (date, time, overall status) plus one per attribute. For example, two
     // attributes give five columns.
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
	 
	// Rows follow the HashMap's key order, which is not sorted by time. Each key must be a string
	// of epoch milliseconds. A non-numeric key throws inside the outer try, and the hourly table
	// is then never added.
	Iterator iter = resultMap.keySet().iterator();
	
	while(iter.hasNext())
	{
	  
 	   String date = (String)iter.next();
 	 
 	   long dateInLong = Long.parseLong(date);
 	   
 	   Date dateCurrent = new Date(dateInLong);
 	   HashMap hourlyProps = (HashMap)resultMap.get(date);
    
 	   // The formatters are created per row and never shared, so SimpleDateFormat's lack of thread
 	   // safety does not matter here.
 	   SimpleDateFormat ft = new SimpleDateFormat ("MMM d,yyyy");
 
 	   SimpleDateFormat ftYear = new SimpleDateFormat("H:mm");
      
 	   String day = ftYear.format(dateCurrent);
      
 	   // Each row must add exactly as many cells as there are header columns, in the same order,
 	   // or the cells shift into the wrong columns.
 	   myTable.addCell(getCell(new Phrase( day , 
		     tableSubHeaderFont),Color.white,tableElementOutlineColor,0.5f,1));
      
 	   String time = ft.format(dateCurrent);
      
 	   myTable.addCell(getCell(new Phrase( time , 
		     tableSubHeaderFont),Color.white,tableElementOutlineColor,0.5f,1));
      
 	   // "unicolor" must be present in every hourly entry. Only "red" marks the hour as
 	   // undersized; any other value is shown green.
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
              	// The per-attribute colour key must be present. A missing value is shown as "-".
              	color = (String)hourlyProps.get(attributeColorKey);
              	Color attributeColor = new Color(35,210,0);
              	String key = attId+"_value";
              	String value = "-";
              	if(color.equalsIgnoreCase("red")){
              		attributeColor = new Color(205,0,0);
              	}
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
 
   private void getMSSQLPerformanceReport(Document pdfDoc,Map map)
	{
		
		try{
			Table TopTable =getTable(1, 100, 0,2,1,Color.white);
		 	// "heading" must be present. Calling toString on a missing entry throws before
		 	// anything is written.
		 	TopTable.addCell(getCell( new Phrase(FormatUtil.getString((map.get("heading")).toString())), Color.white,Color.white,0,1));
			
		 	pdfDoc.add(TopTable);
		 	
		 	if(map.get("image")!=null)
			{
				Image imagePath = Image.getInstance(map.get("image").toString());
			    // Both charts are stretched to a fixed 500 x 267 size whatever their source aspect
			    // ratio.
			    imagePath.scaleAbsoluteHeight(267);
			    imagePath.scaleAbsoluteWidth(500);
			    imagePath.setAlignment(Image.ALIGN_CENTER);
				Table perfimageTable = getTable(1, 100, 0, 2, 0.4f,tableElementOutlineColor);
			    perfimageTable.setWidths(new int[]{400});
			    // The caption row is added only when a caption is supplied for that image.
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
		    // "cellwidth" must have one entry per column heading for setWidths to accept it.
		    Table columnHeadersTable = getTable(columnheadings.length, 100, 0,5,1,tableOutlineColor);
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
				// An empty list replaces the data table with a one-column placeholder, so the
				// column widths are not applied in that case.
				if (dataList.size() != 0) {
					for (int i = 0; i < dataList.size(); i++) {
						Properties prop = (Properties) dataList.get(i);
						for (int j = 0; j < columns.length; j++) {
							// Every row must contain each key in "columns", otherwise toString
							// throws and the rest of the report is skipped. Keep "columns" the
							// same length as "columnheadings" so that data lines up under the
							// headers.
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
   
     private void getMSSQLGeneralDetailsReport(Document pdfDoc,Map map)
	{
		
		try{
		Table TopTable =getTable(1, 100, 0,0,1,Color.white);
		
	 	TopTable.addCell(getCell( new Phrase(FormatUtil.getString((map.get("heading")).toString())), Color.white,Color.white,0,1));	
	 	
	 	pdfDoc.add(TopTable);
	 	
	 	String[] selectedColumns = (String[])map.get("selectedColumns");
	 	HashMap columnHeadings = (HashMap)map.get("columnHeadings");
	    Table columnHeadersTable = getTable(selectedColumns.length, 100, 0,2,1,tableOutlineColor);
	    // Header text is looked up by column key in "columnHeadings", so every selected column
	    // needs an entry there.
	    columnHeadersTable.setDefaultVerticalAlignment(Element.ALIGN_MIDDLE);
		for(int i=0;i<selectedColumns.length;i++)
			columnHeadersTable.addCell(getCell(new Phrase(FormatUtil.getString((String)columnHeadings.get(selectedColumns[i])) , tableHeaderFont) , tableHeaderBGColor,tableOutlineColor,0.5f,1));
		pdfDoc.add(columnHeadersTable);
		
	    
		Table columnDataTable = getTable(selectedColumns.length, 100, 0,2,1,tableOutlineColor);
		ArrayList dataList = (ArrayList) map.get("data");
		// Unlike the performance report, there is no placeholder here. An empty list leaves only
		// the header row.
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
   
   
   
}
