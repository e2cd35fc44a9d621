package com.adventnet.appmanager.server.reporting;

import com.adventnet.appmanager.util.FormatUtil;
import com.lowagie.text.Cell;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Phrase;
import com.lowagie.text.Table;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Writes report sections into an iText Document. The font and color fields start null and must be
 * set before any section is drawn.
 */
public class GeneratePDF 
{
	public Font titleFont = null;
	public Font tableHeaderFont = null;
	public Font tableSubHeaderFont = null;
	public Color tableOutlineColor = null;
	public Color tableElementOutlineColor = null;
	public Color tableHeaderBGColor = null;
	public Font noDataFont =null;

	public void pollDataReport(Document pdfDoc,Map map) 
	{
		try 
		{
			// parseBoolean returns false for null or anything other than "true" (ignoring case),
			// so a missing flag means a single attribute.
			boolean isManyAttributes =Boolean.parseBoolean((String) map.get("isManyAttributes"));
			HashMap outerDataMap = (HashMap) map.get("data");
			String heading =(String) map.get("heading");
			if(!isManyAttributes){
				// With a single attribute, the attribute name goes into the page heading instead
				// of each section header.
				heading=FormatUtil.getString("webclient.performance.reports.header", new String[]{heading,FormatUtil.getString((String) map.get("attributeDisplayName"))});
			}
			// Heading Table
			Table TopTable = this.getTable(1, 100, 3, 2, 1, Color.white);
			TopTable.addCell(this.getCell(new Phrase(heading, titleFont),Color.white, Color.white, 0, 1));
			pdfDoc.add(TopTable);

			if (outerDataMap.isEmpty()) {
				// No data Available Table
				Table columnDataTable = this.getTable(4, 95, 2, 2, 1, tableOutlineColor);
					String errMsg=FormatUtil.getString("am.webclient.oracleas.nodataavailable.text");
					// Spans all four columns of the table.
					Cell noDatacel =this.getCell(new Phrase(errMsg, noDataFont), Color.white, tableElementOutlineColor, 0.5f, 4);
					noDatacel.setHorizontalAlignment(1);
					noDatacel.setBorder(1);
					columnDataTable.addCell(noDatacel);
				pdfDoc.add(columnDataTable);	
				return;
			} else {
				// HashMap order is unspecified, so monitor sections may appear in any order.
				Iterator it = outerDataMap.keySet().iterator(); // get the iterator for outer map
				HashMap dataMap = null;
				TreeMap data = null;
				String displayName = null;
				boolean isDataAvailable =false;
				Table spaceTable = this.getTable(1, 100, 0, 5, 0, Color.white);
				spaceTable.addCell(this.getCell(new Phrase("", titleFont),Color.white, Color.white, 0, 1));
				while (it.hasNext()) {
					String resIdAttId = (String) it.next(); // get the resIdAttId as Key of inner dataTable hashMap
					dataMap = (HashMap) outerDataMap.get(resIdAttId);
					data =(TreeMap) dataMap.get("data");
					//Attribute table
					pdfDoc.add(spaceTable);
						// Label/value pairs in two columns. With many attributes the four cells
						// wrap onto two rows.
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
					Iterator dataIt= data.keySet().iterator();
					// ColumnHeader Table
					Table columnDataTable = this.getTable(4, 95, 2, 2, 1, tableOutlineColor);
					if(dataIt.hasNext()){
						Table attributeValueHeader = this.getTable(4, 95, 2, 2, 1, tableHeaderBGColor);						
						attributeValueHeader.addCell(this.getCell(new Phrase(FormatUtil.getString("am.webclient.historydata.date.text"), tableHeaderFont), tableHeaderBGColor, Color.white, 0, 1));
						attributeValueHeader.addCell(this.getCell(new Phrase(FormatUtil.getString("am.webclient.historydata.time.text"), tableHeaderFont), tableHeaderBGColor, Color.white, 0, 1));
						// The value spans two columns so the header matches the 1+1+2 cells of
						// each data row in the four-column table.
						attributeValueHeader.addCell(this.getCell(new Phrase(FormatUtil.getString("am.webclient.camscreen.value"), tableHeaderFont), tableHeaderBGColor, Color.white, 0, 2));
						pdfDoc.add(attributeValueHeader);
						while(dataIt.hasNext()){
							// TreeMap keys are Long collection times, so rows come out in
							// ascending time order.
							long collectedTime = (Long)dataIt.next();
							String completeDate = FormatUtil.formatDT(String.valueOf(collectedTime));
							// The split assumes the hour is the two characters just before the
							// first colon. For example, "2010-01-05 10:30" gives date "2010-01-05
							// " and time "10:30". A string with no colon makes the index -3, which
							// throws and ends the whole report at the outer catch.
							String date = completeDate.substring(0, completeDate.indexOf(":")-2 );
							String time = completeDate.substring(completeDate.indexOf(":")-2 );
							String dataValue = (String)data.get(collectedTime);
							Cell dateCell = 	this.getCell(new Phrase(date, tableSubHeaderFont), Color.white, tableElementOutlineColor, 0.5f, 1);
							dateCell.setBorder(1);
							columnDataTable.addCell(dateCell);
							Cell timeCell = 	this.getCell(new Phrase(time, tableSubHeaderFont), Color.white, tableElementOutlineColor, 0.5f, 1);
							timeCell.setBorder(1);
							columnDataTable.addCell(timeCell);
							// A null value is printed as the text "null".
							Cell valueCell = 	this.getCell(new Phrase(String.valueOf(dataValue), tableSubHeaderFont), Color.white, tableElementOutlineColor, 0.5f, 2);
							valueCell.setBorder(1);
							columnDataTable.addCell(valueCell);
						}		
						pdfDoc.add(columnDataTable);		
						// Only sections with data end with a page break. Empty sections run
						// straight into the next one.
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
	 * Exceptions are only printed. The method returns normally whether or not the file was
	 * completed.
	 */
	public void generatePDFReport(String fileName, LinkedHashMap licProps,String month,int year, String companyName, String userName, String emailId,Properties licDisProps) 
	{
		try {
			initializeFonts();
			// Letter page with margins of 5 left, 5 right, 40 top and 20 bottom.
			Document document = new Document(PageSize.LETTER, 5, 5, 40, 20);
			PdfWriter.getInstance(document, new FileOutputStream(fileName));

			// In iText a footer set before open() applies from the first page. The header is added
			// after opening.
			addFooter(document);
			document.open();
			addHeader(document);
			licenseUsageReport(document,licProps,month,year,companyName,userName,emailId,licDisProps);
			document.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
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
			Table availPropTable = this.getTable(3, 100, 0, 3, 0.5f, tableOutlineColor);
			// Relative widths: description gets 60% of the table, name and count 20% each.
			int iw[] = {50,150,50};
			availPropTable.setWidths(iw);
			availPropTable.setDefaultVerticalAlignment(Element.ALIGN_MIDDLE);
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
				// Categories with the exact value "0" are hidden, as is a disabled FAILOVER entry.
				// The key match ignores case but "0" must match exactly.
				if("0".equals(value)){
					continue;
				}
				else if(key.equalsIgnoreCase("FAILOVER") && value.equalsIgnoreCase("DISABLED")){
					continue;
				}
				availPropTable.addCell(getCell(new Phrase(key, tableSubHeaderFont), Color.white, tableElementOutlineColor, 0.5f, 1));
				// Falls back to the raw key when no display text is configured.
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

	public void generatePDFReport(String fileName, Properties licUsageProps,Properties licAllowedProps,String month,int year, String companyName, String userName, String emailId,Properties licDiscProps,Vector licVec ) 
	{
		try {
			initializeFonts();
			Document document = new Document(PageSize.LETTER, 5, 5, 40, 20);
			PdfWriter.getInstance(document, new FileOutputStream(fileName));

			addFooter(document);
			document.open();
			addHeader(document);
			// This path supplies no edition or host name. The emailId is passed but not printed by
			// the callee.
			licCurrentUsageReport(document, licUsageProps, licAllowedProps, month, year, companyName, userName, emailId, licDiscProps, licVec, null, null);
			document.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * The year must parse as an int; otherwise nothing is drawn and the error is only printed. The
	 * description properties are read from the "licDisProps" key.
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
			// Relative widths: component name 60%, each count 20%.
			int iw[] = {150,50,50};
			availPropTable.setWidths(iw);
			availPropTable.setDefaultVerticalAlignment(Element.ALIGN_MIDDLE);
			// header cells
			availPropTable.addCell(getCell(new Phrase("Components/Add-ons",tableHeaderFont), tableHeaderBGColor,tableOutlineColor, 0.5f, 1));
			availPropTable.addCell(getCell(new Phrase("Allowed Usage",tableHeaderFont), tableHeaderBGColor,tableOutlineColor, 0.5f, 1));
			availPropTable.addCell(getCell(new Phrase("Current Usage",tableHeaderFont), tableHeaderBGColor,tableOutlineColor, 0.5f, 1));
			
			// content table
			Iterator it = licVec.iterator();
			while(it.hasNext()) {
				String key = (String)it.next();
				String allowedCount = licAllowedProps.getProperty(key);
				// Every key in licVec must exist in licAllowedProps, or this call throws and no
				// usage table is added. -1 is shown as "Unlimited" and 0 as "Not Enabled". Any
				// other value is printed as is.
				if(allowedCount.equalsIgnoreCase("-1")){
					allowedCount = "Unlimited";
				}else if(allowedCount.equalsIgnoreCase("0")){
					allowedCount = "Not Enabled";
				}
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
	 * attrnames and images are parallel lists, and images must be at least as long as attrnames.
	 * Index 0 is always drawn as the availability row at a fixed 300 x 120, whatever its name.
	 */
	private void SummaryReport(Document pdfDoc,Map map) 
	{
		try {
			ArrayList attNames =(ArrayList) map.get("attrnames");
			ArrayList images =(ArrayList) map.get("images");
			String heading = (String) map.get("heading");
			String Root_Dir = System.getProperty("webnms.rootdir");
			HashMap graphSizes = map.get("GraphSize")!=null ? (HashMap) map.get("GraphSize") : null;
			Table TopTable = this.getTable(1, 100, 0, 3.0f, 1, Color.white);
			TopTable.addCell(this.getCell(new Phrase( FormatUtil.getString(heading), titleFont),Color.white, Color.white, 0, 1));
			pdfDoc.add(TopTable);
			Table availPropTable = this.getTable(1, 100, 0, 2.0f, 1, tableOutlineColor);
			int iw[] = {500};
			availPropTable.setWidths(iw);
			availPropTable.setDefaultVerticalAlignment(Element.ALIGN_MIDDLE);
			for(int k = 0;k<attNames.size();k++){
				String graphs = (String) images.get(k);
				// The image path must contain "working" at least twice. Only the part after the
				// second occurrence is kept, with its leading separator removed. For example,
				// "/opt/working/app/working/graphs/a.png" becomes "graphs/a.png". With fewer
				// occurrences the index 2 access throws, and the outer catch drops the entire
				// summary table.
				String[] grapharray = graphs.split("working",3);
				String graphpath = grapharray[2];
				graphpath =graphpath.substring(1,graphpath.length());
				graphpath =FormatUtil.replaceStringBySpecifiedString(graphpath,"\\","/",0);
				// Converts backslashes to forward slashes so the path joins with the "/" separator
				// below. Repeating this each pass changes nothing after the first.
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
					int pdfImgHeight = 110;
					int pdfImgwidth = 300;
					// scale the image according to the graph height given as "width:height"
					if(graphSizes != null && graphSizes.containsKey((String) attNames.get(k))) {
						try {
							String graphSize = (String) graphSizes.get((String) attNames.get(k));
							if(graphSize.indexOf(":") != -1) {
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

}
