package com.adventnet.appmanager.server.reporting;

import com.adventnet.appmanager.util.FormatUtil;
import com.lowagie.text.Cell;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.Phrase;
import com.lowagie.text.Table;

import java.awt.Color;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Writes report sections into an iText (com.lowagie) Document from a map of prepared data. Each
 * method catches and prints its own exceptions, so a failure ends only that section, and elements
 * already added to the document stay in it.
 */
public class GeneratePDF
{

    /**
     * These start null; the report methods read them but never assign them.
     */
    public Font titleFont = null;
    public Font tableHeaderFont = null;
    public Font tableSubHeaderFont = null;
    public Color tableOutlineColor = null;
    public Color tableElementOutlineColor = null;
    public Color tableHeaderBGColor = null;

    private void availabilityTrendDowntimeReport( com.lowagie.text.Document pdfDoc,Map map )
        {
            // Any exception below abandons the rest of this section, but the heading table added
            // just after stays in the document.
            try{
                ArrayList images = (ArrayList) map.get( "images" );
                ArrayList values = (ArrayList) map.get( "data" );
                int alldatasize = values.size();
                String Root_Dir = System.getProperty("webnms.rootdir");
                Table TopTable = getTable(1,100,0f,3f,1f,Color.white);
                String heading = (String)map.get("heading");
                String TimePeriod=(String)map.get("time");       
                // Indexed by Calendar.MONTH, which runs 0 (January) to 11.
                String strMonths[] = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sept", "Oct", "Nov", "Dec" };
                TopTable.addCell(getCell(new Phrase(FormatUtil.getString(heading),titleFont),Color.white,Color.white,0f,1));
                pdfDoc.add(TopTable);
                Table availPropTable = getTable( 1,100,0f,2f,1f,tableOutlineColor );
                // The widths array needs one entry per column; this table has one.
                int [] iw   = {495};
                availPropTable.setWidths(iw);

                availPropTable.setDefaultVerticalAlignment(Table.ALIGN_MIDDLE);
                // Keeps each cell whole on one page instead of splitting it across a page break.
                availPropTable.setCellsFitPage(true);
                Cell headCell = getCell(new Phrase( FormatUtil.getString("am.webclient.common.availability.text")+"(%)",tableSubHeaderFont ),Color.white,Color.white,.5f,1);
                headCell.setHorizontalAlignment(Table.ALIGN_CENTER);
                availPropTable.addCell(headCell);
                for ( int k = 0; k < images.size(); k++)
                    {
                        // graph paths are taken relative to the "working" directory under the server root
                        String graphs = (String)images.get(k);
                        // Limit 3 makes the third piece everything after the second "working", so
                        // each path must contain "working" at least twice. Otherwise grapharray[2]
                        // throws and the section stops. Example:
                        // "C:\a\working\b\working\graphs\x.png" gives "\graphs\x.png";
                        // substring(1) drops the leading separator, leaving "graphs/x.png" after
                        // the replace.
                        String[] grapharray = graphs.split("working",3);
                        String graphpath = grapharray[2];
                        graphpath = graphpath.substring(1,graphpath.length());
                        graphpath = FormatUtil.replaceStringBySpecifiedString(graphpath,"\\","/",0);
                        // Converting backslashes in the root too keeps the joined path in one
                        // separator style. Repeating it each pass changes nothing after the first.
                        Root_Dir = FormatUtil.replaceStringBySpecifiedString(Root_Dir,"\\","/",0);
                        Image image = Image.getInstance(Root_Dir+"/"+graphpath);
                        // Both sizes are fixed, so the source aspect ratio is not kept.
                        image.scaleAbsoluteHeight(220f);
                        image.scaleAbsoluteWidth(550f);
                        image.setAlignment(image.ALIGN_CENTER);
                        availPropTable.addCell(getCell(image,Color.white,tableElementOutlineColor,.5f,1));
                    }
                Table secLvlAttTable = getTable( 4,100,0f,0f,0f,tableOutlineColor );
                // Four equal widths, so each column gets a quarter of the table.
                int [] tw = { 100,100,100,100 };
                secLvlAttTable.setWidths(tw);
                secLvlAttTable.setAlignment(Element.ALIGN_CENTER);
                Cell headCell1 = getCell(new Phrase( FormatUtil.getString("am.reporting.timeperiods.name"),tableHeaderFont ),tableHeaderBGColor,Color.white,.5f,1);
                headCell1.setHorizontalAlignment(Table.ALIGN_CENTER);
                secLvlAttTable.addCell(headCell1);
                Cell headCell2 = getCell(new Phrase( FormatUtil.getString("am.webclient.reports.excel.trendreport.availability.text"),tableHeaderFont ),tableHeaderBGColor,Color.white,.5f,1);
                headCell2.setHorizontalAlignment(Table.ALIGN_CENTER);
                secLvlAttTable.addCell(headCell2);
                Cell headCell3 = getCell(new Phrase( FormatUtil.getString("am.webclient.reports.excel.trendreport.downtimecount.text"),tableHeaderFont ),tableHeaderBGColor,Color.white,.5f,1);
                headCell3.setHorizontalAlignment(Table.ALIGN_CENTER);
                secLvlAttTable.addCell(headCell3);
                Cell headCell4 = getCell(new Phrase( FormatUtil.getString("am.webclient.historydata.totaldown.text"),tableHeaderFont ),tableHeaderBGColor,Color.white,.5f,1);
                headCell4.setHorizontalAlignment(Table.ALIGN_CENTER);
                secLvlAttTable.addCell(headCell4);
                secLvlAttTable.setDefaultVerticalAlignment(Table.ALIGN_MIDDLE);         
                for(int g=0;g<alldatasize;g++)
                    {
                        ArrayList a1 = (ArrayList)values.get(g);
                        String type = a1.get(3).toString();
                        HashMap data = (HashMap)a1.get(4);
                        // Only rows whose fourth entry is "HAI" are shown; the fifth entry must be
                        // the per-period HashMap. Each HAI row appends its own 12 table rows.
                        if("HAI".equals(type))
                            {
                                SimpleDateFormat sdf1=new SimpleDateFormat("dd-MM-yyyy");
                                Calendar cal = Calendar.getInstance();        
                                Date d =new Date();
                                String month=null;
                                int z=11;
                                String uptime = "NA";
                                // Start 11 months back so the first row (j = 12) is the oldest
                                // month. The +1 per row then reaches the current month at j = 1.
                                cal.add(Calendar.MONTH, -11);
                                for( int j = 12; j >  0; j--)
                                    {
                                        // A null TimePeriod throws here. For "day" and "week" the
                                        // label is a date counted back from now; j = 12 gives 11
                                        // days or 11 weeks ago, and j = 1 gives now.
                                        if(TimePeriod.equalsIgnoreCase("day"))
                                            d = new Date(System.currentTimeMillis()-((j-1)* 86400000));
                                        else if (TimePeriod.equalsIgnoreCase("week"))
                                            d = new Date(System.currentTimeMillis()-((j-1)* 604800000L));
                                        else
                                            month = strMonths[cal.get(Calendar.MONTH)]+"-"+ cal.get(Calendar.YEAR);
                                        int key = j;
                                        String keyName = key+"";
                                        // Keys "12" down to "1" must all be present. Key "12" is
                                        // the oldest period and "1" the current one. A missing key
                                        // throws and drops the whole trend table.
                                        HashMap b1 =(HashMap)data.get(keyName);
                                        uptime = b1.get("uptime").toString();
                                        // downcount must parse as an int, or the section stops.
                                        int downcount = Integer.parseInt(b1.get("downcount").toString());
                                        String totaldowntime = b1.get("totaldowntime").toString();
                                        Cell headCell5 = null;
                                        if(!TimePeriod.equalsIgnoreCase("month"))
                                            headCell5= getCell(new Phrase(sdf1.format(d),tableSubHeaderFont),Color.white,tableOutlineColor,.5f,1);
                                        else
                                            headCell5= getCell(new Phrase(month,tableSubHeaderFont),Color.white,tableOutlineColor,.5f,1);
                                        headCell5.setHorizontalAlignment(Table.ALIGN_CENTER);
                                        secLvlAttTable.addCell(headCell5);
                                        // Advanced on every row whatever the period, so the month
                                        // label stays in step with j.
                                        cal.add(Calendar.MONTH,1);
                                        Cell headCell6 = getCell(new Phrase(uptime,tableSubHeaderFont),Color.white,tableOutlineColor,.5f,1);
                                        headCell6.setHorizontalAlignment(Table.ALIGN_CENTER);
                                        secLvlAttTable.addCell(headCell6);
                                        Cell headCell7 = getCell(new Phrase(String.valueOf(downcount),tableSubHeaderFont),Color.white,tableOutlineColor,.5f,1);
                                        headCell7.setHorizontalAlignment(Table.ALIGN_CENTER);
                                        secLvlAttTable.addCell(headCell7);
                                        Cell headCell8 = getCell(new Phrase(totaldowntime,tableSubHeaderFont),Color.white,tableOutlineColor,.5f,1);
                                        headCell8.setHorizontalAlignment(Table.ALIGN_CENTER);
                                        secLvlAttTable.addCell(headCell8);
                                    }
                            }
                    }
                // The 4-column trend table goes inside the single-column outer table, below the
                // graphs.
                availPropTable.insertTable(secLvlAttTable);
                pdfDoc.add(availPropTable);
                        }catch(Exception ee){ee.printStackTrace();}
        }
    private void glanceReport( com.lowagie.text.Document pdfDoc,Map map)
        {
            try{
                ArrayList attNames = (ArrayList)map.get("attrnames");
                ArrayList images = (ArrayList)map.get("images");
                Hashtable secLvlAttr = (Hashtable)map.get("secondLvlAttr");
                Hashtable thirdLvlAttr = (Hashtable)map.get("thirdLvlAttr");
                String heading = (String)map.get("heading");
                String Root_Dir = System.getProperty("webnms.rootdir");
                // Both flags must be present in the map. Unboxing a missing one throws before
                // anything is added to the document.
                boolean isIndivGlance = (Boolean)map.get("isIndivGlance");
                boolean isEUMwithSLA = (Boolean)map.get("isEUMwithSLA");
                Table TopTable = getTable(1,100,0f,3,1f,Color.white);
                TopTable.addCell(getCell(new Phrase(FormatUtil.getString(heading),titleFont),Color.white,Color.white,0f,1));
                pdfDoc.add(TopTable);
                Table availPropTable;
                // Two columns, so graphs fill the grid two per row, left to right.
                availPropTable = getTable( 2,100,0f,2,1f,tableOutlineColor );
                int [] iw   = {165,165};

                availPropTable.setWidths(iw);
                availPropTable.setDefaultVerticalAlignment(Table.ALIGN_MIDDLE);

                availPropTable.setCellsFitPage(true);

                for ( int k = 0; k < images.size(); k++)
                    {
                        String graphs = (String)images.get(k);
                        String[] grapharray = graphs.split("working",3);
                        String graphpath = grapharray[2];
                        graphpath = graphpath.substring(1,graphpath.length());
                        graphpath = FormatUtil.replaceStringBySpecifiedString(graphpath,"\\","/",0);
                        Root_Dir = FormatUtil.replaceStringBySpecifiedString(Root_Dir,"\\","/",0);
                        if(isIndivGlance)
                            {
                                // In the individual view the first image is the availability
                                // chart. Later images take their title from attNames at k - 1, so
                                // attNames needs at least images.size() - 1 entries, in the same
                                // order as the images.
                                if(k == 0)
                                    {
                                        Table innerTable = getTable(1,100,0f,0f,1f,Color.white);
                                        int [] iwI   = {165};
                                        innerTable.addCell(getCell(new Phrase( FormatUtil.getString("am.webclient.common.availability.text")+"(%)",tableHeaderFont ),tableHeaderBGColor,Color.white,.5f,1));
                                        // Marks the title row as a header that iText repeats if
                                        // the inner table breaks across pages.
                                        innerTable.endHeaders();
                                        Image image = Image.getInstance(Root_Dir+"/"+graphpath);
                                        image.scaleAbsoluteHeight(220f);
                                        image.scaleAbsoluteWidth(250f);                               
                                        image.setAlignment(image.ALIGN_CENTER);
                                        innerTable.addCell(getCell(image,Color.white,tableElementOutlineColor,.5f,1));
                                        availPropTable.insertTable(innerTable);
                                    }
                                else
                                    {
                                        Table innerTable = getTable(1,100,0f,0f,1f,Color.white);
                                        int [] iwI   = {165};
                                        innerTable.addCell(getCell(new Phrase( FormatUtil.getString((String)attNames.get(k-1)),tableHeaderFont ),tableHeaderBGColor,Color.white,.5f,1));                                        
                                        Image image = Image.getInstance(Root_Dir+"/"+graphpath);
                                        image.scaleAbsoluteHeight(210f);
                                        image.scaleAbsoluteWidth(300f);
                                        image.setAlignment(image.ALIGN_CENTER);
                                        innerTable.addCell(getCell(image,Color.white,tableElementOutlineColor,.5f,1));
                                        availPropTable.insertTable(innerTable);
                                    }
                            }
                        else
                            {
                                Image image = Image.getInstance(Root_Dir+"/"+graphpath);
                                image.scaleAbsoluteHeight(200f);
                                image.scaleAbsoluteWidth(350f);
                                image.setAlignment(image.ALIGN_CENTER);
                                availPropTable.addCell(getCell(image,Color.white,tableElementOutlineColor,.5f,1));
                            }
                    }
                pdfDoc.add(availPropTable);
                // secLvlAttr and thirdLvlAttr must be non-null when either flag is set.
                // Third-level tables are written only inside this branch.
                if( isIndivGlance || isEUMwithSLA ){
                    // Hashtable key order is unspecified, so the order of these sub-tables in the
                    // PDF need not match the order the data was built in.
                    Enumeration enum1 = secLvlAttr.keys();
                    Table secTable = getTable( 1,100,.5f,2f,1f,tableOutlineColor );
                    // If the whole table does not fit on the current page, it is moved to a new
                    // page.
                    secTable.setTableFitsPage(true);
                    secTable.setAlignment(Element.ALIGN_CENTER);
                    while(enum1.hasMoreElements())
                        {
                            String tableName = (String)enum1.nextElement();
                            ArrayList contentList = (ArrayList)secLvlAttr.get(tableName);
                            // The first row of each list is the header row, and its size sets the
                            // column count. Every later row needs at least that many entries;
                            // extra entries are ignored. An empty list throws here.
                            ArrayList tempcolumnList = (ArrayList)contentList.get(0);
                            int columnNo = tempcolumnList.size();
                            Table secLvlAttTable = getTable( columnNo,100,0f,0f,0f,tableOutlineColor );
                            secLvlAttTable.setAlignment(Element.ALIGN_CENTER);
                            Cell headCell = getCell(new Phrase( FormatUtil.getString(tableName),titleFont ),Color.white,tableElementOutlineColor,0f,columnNo);
                            headCell.setHorizontalAlignment(Table.ALIGN_CENTER);
                            secLvlAttTable.addCell(headCell);
                            for(int j = 0; j < contentList.size(); j++)
                                {
                                    ArrayList columnList = (ArrayList)contentList.get(j);
                                    for(int i = 0; i < columnNo; i++)
                                        {
                                            // Header names are passed through
                                            // FormatUtil.getString; data cells are printed as they
                                            // are.
                                            if( j == 0)
                                                secLvlAttTable.addCell(getCell(new Phrase( FormatUtil.getString((String)columnList.get(i)),tableHeaderFont ),tableHeaderBGColor,tableHeaderBGColor,.5f,1));
                                            else
                                                secLvlAttTable.addCell(getCell(new Phrase( (String)columnList.get(i),tableSubHeaderFont ),Color.white,tableElementOutlineColor,.5f,1));
                                        }
                                }
                            secLvlAttTable.setDefaultVerticalAlignment(Table.ALIGN_MIDDLE);
                            secTable.insertTable(secLvlAttTable);
                        }
                    pdfDoc.add(secTable);
                    if(thirdLvlAttr.isEmpty() == false)
                        {
                            Enumeration enum2 = thirdLvlAttr.keys();
                            Table thirdTable = getTable( 1,100,.5f,2f,1f,tableOutlineColor );
                            thirdTable.setTableFitsPage(true);
                            thirdTable.setAlignment(Element.ALIGN_CENTER);
                            while(enum2.hasMoreElements())
                                {
                                    String tableName = (String)enum2.nextElement();
                                    ArrayList contentList = (ArrayList)thirdLvlAttr.get(tableName);
                                    // The same row rules as the second-level tables apply here.
                                    ArrayList tempcolumnList = (ArrayList)contentList.get(0);
                                    int columnNo = tempcolumnList.size();
                                    Table thirdLvlAttTable = getTable( columnNo,100,0f,0f,0f,tableOutlineColor );
                                    thirdLvlAttTable.setAlignment(Element.ALIGN_CENTER);
                                    Cell headCell = getCell(new Phrase( FormatUtil.getString(tableName),titleFont ),Color.white,tableElementOutlineColor,0f,columnNo);
                                    headCell.setHorizontalAlignment(Table.ALIGN_CENTER);
                                    thirdLvlAttTable.addCell(headCell);
                                    for(int j = 0; j < contentList.size(); j++)
                                        {
                                            ArrayList columnList = (ArrayList)contentList.get(j);
                                            for(int i = 0; i < columnNo; i++)
                                                {
                                                    if( j == 0)
                                                        thirdLvlAttTable.addCell(getCell(new Phrase( FormatUtil.getString((String)columnList.get(i)),tableHeaderFont ),tableHeaderBGColor,tableHeaderBGColor,.5f,1));
                                                    else
                                                        thirdLvlAttTable.addCell(getCell(new Phrase( (String)columnList.get(i),tableSubHeaderFont ),Color.white,tableElementOutlineColor,.5f,1));
                                                }
                                        }
                                    thirdLvlAttTable.setDefaultVerticalAlignment(Table.ALIGN_MIDDLE);
                                    thirdTable.insertTable(thirdLvlAttTable);
                                }
                            pdfDoc.add(thirdTable);
                        }
                }
                if(map.containsKey("eumDownTimeTable")){
                    // Each inner list must hold at least five values, in the order of the five
                    // column headings.
                    ArrayList<ArrayList<String>> downTimeParentList = (ArrayList<ArrayList<String>>)map.get("eumDownTimeTable");
                    ArrayList<String> childList = null;
                    String eumHeader = (String)map.get("eumDownTimeHeader");
                    Table downTimeTopTable = getTable(1,100,0.5f,2,1f,tableOutlineColor);
                    Cell headCell = getCell(new Phrase( FormatUtil.getString(eumHeader),titleFont ),Color.white,tableElementOutlineColor,0f,1);
                    headCell.setHorizontalAlignment(Table.ALIGN_CENTER);
                    downTimeTopTable.addCell(headCell);
                    pdfDoc.add(downTimeTopTable);
                    Table downTimeTable = getTable(5,100,0f,2,1f,tableOutlineColor);
                    downTimeTable.addCell(getCell(new Phrase( FormatUtil.getString("am.mypage.monitorname.text"),tableHeaderFont ),tableHeaderBGColor,tableOutlineColor,.5f,1));
                    downTimeTable.addCell(getCell(new Phrase( FormatUtil.getString("am.webclient.support.systeminformation.time"),tableHeaderFont ),tableHeaderBGColor,tableOutlineColor,.5f,1));
                    downTimeTable.addCell(getCell(new Phrase( FormatUtil.getString("am.webclient.historydata.period.endtime.text"),tableHeaderFont),tableHeaderBGColor,tableOutlineColor,.5f,1));
                    downTimeTable.addCell(getCell(new Phrase( FormatUtil.getString("am.webclient.historydata.duration.text"),tableHeaderFont),tableHeaderBGColor,tableOutlineColor,.5f,1));
                    downTimeTable.addCell(getCell(new Phrase( FormatUtil.getString("am.webclient.eum.comment"),tableHeaderFont),tableHeaderBGColor,tableOutlineColor,.5f,1));
                    // The widths are proportional; out of a total of 600, the name and comment
                    // columns each get 25%.
                    int [] colWidth   = {150,100,100,100,150};
                    downTimeTable.setWidths(colWidth);
                    downTimeTable.setDefaultVerticalAlignment(Table.ALIGN_MIDDLE);
                    if(!downTimeParentList.isEmpty()){
                        for(int i=0;i<downTimeParentList.size();i++){
                            childList = downTimeParentList.get(i);
                            for(int j=0;j<5;j++){
                                // Concatenating with "" prints a null entry as the text "null"
                                // instead of throwing.
                                downTimeTable.addCell(getCell(new Phrase( childList.get(j)+"",tableSubHeaderFont),Color.white,tableElementOutlineColor,.5f,1));
                            }
                        }
                    } else {
                        // This applies only to cells added after it, so only the no-data cell is
                        // centred.
                        downTimeTable.setDefaultHorizontalAlignment(Table.ALIGN_CENTER);
                        // The last argument is 5, the table's column count, in the same way the
                        // title cells pass their table's column count.
                        downTimeTable.addCell(getCell(new Phrase( FormatUtil.getString("am.webclient.api.getdata.nodata"),tableSubHeaderFont ),Color.white,tableElementOutlineColor,.5f,5));
                    }
                    pdfDoc.add(downTimeTable);
                }

                if(map.containsKey("cpuCoresCountList")){
                	// Each Properties entry needs a String "displayName" and a Long "count". Any
                	// other numeric type, or a missing count, throws and ends the section.
                	List<Properties> cpuCoresCountList = (ArrayList)map.get("cpuCoresCountList");
                	// An empty list adds no table at all, unlike the downtime table, which shows a
                	// no-data row.
                	if(cpuCoresCountList.size() > 0){
                		Table cpuCoreTable = getTable(2,100,0f,1,1f,tableOutlineColor); 
                		cpuCoreTable.setAlignment(Element.ALIGN_CENTER);
                		Cell headCell = getCell(new Phrase( FormatUtil.getString("am.webclient.at.glance.cpu.cores.count.text"),titleFont ),Color.white,tableElementOutlineColor,0f,2);
                		headCell.setHorizontalAlignment(Table.ALIGN_CENTER);
                		cpuCoreTable.addCell(headCell);
                		cpuCoreTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.rule.conf.monitorname"),tableHeaderFont),tableHeaderBGColor,tableHeaderBGColor,.5f,1));
                		cpuCoreTable.addCell(getCell(new Phrase(FormatUtil.getString("am.webclient.at.glance.cpu.total.cores.count.text"),tableHeaderFont),tableHeaderBGColor,tableHeaderBGColor,.5f,1));
                		for(Properties p:cpuCoresCountList) {
            				cpuCoreTable.addCell(getCell(new Phrase((String) p.get("displayName"),tableSubHeaderFont),Color.white,tableElementOutlineColor,.5f,1));
                			cpuCoreTable.addCell(getCell(new Phrase(String.valueOf(((Long) p.get("count")).longValue()),tableSubHeaderFont),Color.white,tableElementOutlineColor,.5f,1));             		
                		}
                		cpuCoreTable.setDefaultVerticalAlignment(Table.ALIGN_MIDDLE);
                		pdfDoc.add(cpuCoreTable);
                	}
                }
            }catch(Exception ex){ex.printStackTrace();}
        }
}
