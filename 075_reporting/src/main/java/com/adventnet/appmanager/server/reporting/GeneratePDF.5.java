package com.adventnet.appmanager.server.reporting;
import com.adventnet.appmanager.util.FormatUtil;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Phrase;
import com.lowagie.text.Table;

import java.awt.Color;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Builds license usage reports into an iText Document, using shared fonts and colours held in
 * public fields.
 */
public class GeneratePDF
{
	public Font titleFont = null;
    public Font tableHeaderFont = null;
    public Font tableSubHeaderFont = null;
    public Color tableOutlineColor = null;
    public Color tableElementOutlineColor = null;
    public Color tableHeaderBGColor = null;
    
    /**
     * Writes a single-month report: a heading block, then one row per category with its code,
     * display name and count.
     */
    private void licUsageReport(Document pdfDoc, Map map)
	{
		try{
			
			// Runs before any cell is built, since every Phrase below reads the font and colour
			// fields.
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
			// Relative widths: the description column gets 150 of 250 units, 60% of the table.
			int[] iw = {  50, 150, 50 };
            availPropTable.setWidths(iw);
            availPropTable.setDefaultVerticalAlignment(Element.ALIGN_MIDDLE);
			
			availPropTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.reports.license.usage.category.name"),this.tableHeaderFont), this.tableHeaderBGColor, this.tableOutlineColor, 0.5f, 1));
			availPropTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.reports.license.usage.category.description"),this.tableHeaderFont), this.tableHeaderBGColor, this.tableOutlineColor, 0.5f, 1));
			availPropTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.reports.license.usage.category.countstatus"),this.tableHeaderFont), this.tableHeaderBGColor, this.tableOutlineColor, 0.5f, 1));
			
			// This map is used for every row without a null check. If it is absent, the first
			// non-skipped row throws and only the heading block is written.
			Properties licDisProps = (Properties)map.get("licDisProps");
			
			// Rows appear in the map's insertion order.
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
				  
				  // A category without a display name shows its code in the description column.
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
	 * Writes a report spanning several months: one row per month, with a column per category and
	 * the C6 categories shown only when some month uses them, followed by a legend of category
	 * descriptions.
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
				// Same month and year on both ends prints a single "month,year". Otherwise the
				// range form is used.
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
				boolean C6_1=false,C6_3=false,C6_4=false,C6_5=false,C6_6=false;
				
				// First pass over the data only decides which optional C6 columns exist, because
				// the table's column count must be fixed before any cell is added.
				HashMap licUsageMapTemp = (HashMap)map.get("data");
				Iterator iterTemp = licUsageMapTemp.entrySet().iterator();
				while(iterTemp.hasNext())
				{
					Map.Entry meMap = (Map.Entry) iterTemp.next();
					String key = (String) meMap.getKey();
					int indexOfMonth = key.indexOf("_");//No i18n
					String licMonth = key.substring(0, indexOfMonth);
					String licYear = key.substring(indexOfMonth+1);
					
					LinkedHashMap licUsage = (LinkedHashMap)meMap.getValue();
					// A month with an empty usage map adds no columns here and no row in the
					// second pass.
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
						// These keys are always printed or not printed as columns, so they never
						// change the count.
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
				// All columns get relative width 25 except the last (failover), which gets 50.
				// With 12 columns that is 11 x 25 + 50 = 325 units, so failover takes about 15% of
				// the width.
				int[] iw = new int[totalNoOfColumns];
				for(int col=0; col < totalNoOfColumns-1; col++)
				{
					iw[col]=25;
				}
					iw[totalNoOfColumns-1]=50;
	            availPropTable.setWidths(iw);
	            availPropTable.setDefaultVerticalAlignment(Element.ALIGN_MIDDLE);
				
				
				// Cells fill the table row by row, so this header order and count must match the
				// data cells added per month below exactly, or values land under the wrong
				// headings.
				availPropTable.addCell(getCell(new Phrase(FormatUtil.getString("Month"),this.tableHeaderFont), this.tableHeaderBGColor, this.tableOutlineColor, 0.5f, 1));
				
				availPropTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.reports.license.usage.year"),this.tableHeaderFont), this.tableHeaderBGColor, this.tableOutlineColor, 0.5f, 1));
				
				//Add columns pre-configured
				availPropTable.addCell(getCell(new Phrase("C1_1",this.tableHeaderFont), this.tableHeaderBGColor, this.tableOutlineColor, 0.5f, 1));
				availPropTable.addCell(getCell(new Phrase("C1_2",this.tableHeaderFont), this.tableHeaderBGColor, this.tableOutlineColor, 0.5f, 1));
				availPropTable.addCell(getCell(new Phrase("C1_3",this.tableHeaderFont), this.tableHeaderBGColor, this.tableOutlineColor, 0.5f, 1));
				availPropTable.addCell(getCell(new Phrase("C3_1",this.tableHeaderFont), this.tableHeaderBGColor, this.tableOutlineColor, 0.5f, 1));
				availPropTable.addCell(getCell(new Phrase("C3_3",this.tableHeaderFont), this.tableHeaderBGColor, this.tableOutlineColor, 0.5f, 1));
				availPropTable.addCell(getCell(new Phrase("C5_1",this.tableHeaderFont), this.tableHeaderBGColor, this.tableOutlineColor, 0.5f, 1));
				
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
				
				
				HashMap licUsageMap = (HashMap)map.get("data");
				Iterator iter = licUsageMap.entrySet().iterator();
				// Rows follow HashMap iteration order, which is unspecified, so months are not
				// guaranteed to appear in calendar order.
				while(iter.hasNext())
				{
					Map.Entry meMap = (Map.Entry) iter.next();
					String key = (String) meMap.getKey();
					// The key must contain an underscore. Text before the first one becomes the
					// Month cell and the rest the Year cell. Without one, substring throws and the
					// report stops after the tables already added.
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
					
					// Optional columns are tested with the same flags and in the same order as the
					// header row, keeping every row aligned.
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
				// Leaves 10 points of space between the usage table and the legend.
				BottomTable.setOffset(10.0f);
				
				String categDescriptions = "Category Descriptions";
				BottomTable.addCell(getCell(new Phrase(categDescriptions, titleFont), Color.white, Color.white, 0.0F, 1));
				
				Properties licDisProps = (Properties)map.get("licDisProps");
				// The legend is printed only when display names were supplied. Its C6 entries
				// follow the same flags as the columns, so it lists exactly the categories shown.
				// A category missing from the properties prints as "C1_1:null".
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
	
	
}
