package com.adventnet.appmanager.server.confmonitor;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;

public class ConfMonitorUtil {

    public static HashMap getAllChildIdsValues(String resourceId, String childType, HashMap tableDetails,StringBuffer qryCondition, StringBuffer rowIdsWithComma, HashMap rowidVsValues, String dataType, String resourceType, long rowSelected){
        ResultSet rs = null; PreparedStatement ps = null;
        boolean isRows = false;
        LinkedHashMap orderedValues = null;
        boolean limitApplied = false;
        try{
            String tableName;
            ArrayList tablesList = getInstance().getCurrentTable(resourceType,"");
            String primaryColId = (String)tableDetails.get("PRIMARYCOLUMN");
            String typeColumn = childType;String residColumn = "RESOURCEID";String colTimeCondition = ",max(COLLECTIONTIME) COLLECTIONTIME";
            if(dataType.equals("RAW"))
            {
                String resourceName = tableDetails.get("NAME") != null ? (String)tableDetails.get("NAME"): (String)tableDetails.get("TABLENAME");
                typeColumn = resourceType+"_"+childType+"_ROW";
                tablesList = getInstance().getCurrentTable(resourceType,resourceName);
                colTimeCondition = "";
            }
            tableName = (String)tablesList.get(0);
            String query ="select AM_ManagedObject.RESOURCEID,DCSTARTED"+colTimeCondition+",DISPLAYNAME from AM_PARENTCHILDMAPPER,AM_ManagedObject left outer join "+tableName+" on " +
            "AM_ManagedObject.resourceid="+ tableName + "." + residColumn + " where parentid="+Integer.parseInt(resourceId)+" and AM_ManagedObject.resourceid=childid and AM_ManagedObject.TYPE=? " +
            "group by childid,AM_ManagedObject.resourceid,dcstarted,DISPLAYNAME ";
            if("RAW".equals(dataType)){
            	if(rowSelected != -1)
                    query = "select AM_ManagedObject.RESOURCEID,DCSTARTED,DISPLAYNAME from AM_PARENTCHILDMAPPER,AM_ManagedObject where parentid="+rowSelected+" and AM_ManagedObject.resourceid=childid and AM_ManagedObject.TYPE=?";
            	
            	else
            		query = "select AM_ManagedObject.RESOURCEID,DCSTARTED,DISPLAYNAME from AM_PARENTCHILDMAPPER,AM_ManagedObject where parentid="+Integer.parseInt(resourceId)+" and AM_ManagedObject.resourceid=childid and AM_ManagedObject.TYPE=?";
            }
            if(!tableDetails.containsKey("showAllRows"))
        	{
        	if(tableDetails.containsKey("primarySorting") && tableDetails.get("primarySorting") != null){

                String orderBy = " ORDER BY AM_ManagedObject.DISPLAYNAME " + (String)tableDetails.get("primarySorting");
        		query=query.concat(orderBy);
                orderedValues = new LinkedHashMap();
        		if(tableDetails.containsKey("LIMIT") && tableDetails.get("LIMIT") != null){

                limitApplied = true;}

                }else if(tableDetails.containsKey("LIMIT") && tableDetails.get("LIMIT") != null && tableDetails.get("ORDERBY") == null){
                	limitApplied = true;
                }
        	
                if(limitApplied){
           
                int limit = Integer.parseInt(String.valueOf(tableDetails.get("LIMIT")));
            if(limit > 0){
                if(DBQueryUtil.getDBType().equals("mssql")){
                    query=query.replace("select", "select TOP "+limit);
                }
                else{
                    query=query.concat(" LIMIT "+limit);
                }
            }
        	}
        	}            
            ps = AMConnectionPool.getPreparedStatement(query);ps.setString(1, typeColumn);
            rs = ps.executeQuery();int moCount = 0;
            while(rs.next())
            {
                String rowid = (String.valueOf(rs.getLong("RESOURCEID")));HashMap attValues = new HashMap();
                isRows = true;
                attValues.put(primaryColId,rs.getString("DISPLAYNAME"));
                attValues.put("IsDisabled",(rs.getInt("DCSTARTED") == 5));
                rowIdsWithComma.append(rowIdsWithComma.length() > 0 ? ("," + rowid) : rowid);
                if(dataType.equals("MO"))
                qryCondition.append(qryCondition.length() > 0 ? ("," + rs.getString("COLLECTIONTIME")) : rs.getString("COLLECTIONTIME"));
                rowidVsValues.put(rowid,attValues);
                if(orderedValues != null)
                orderedValues.put(rowid, attValues);

                moCount ++;
            }
            rowidVsValues.put("IsRows",isRows);
            rowidVsValues.put("moCount", moCount);
            if(orderedValues != null && orderedValues.size() > 0){
            	rowidVsValues.put("ORDERBYPRIMARY", orderedValues);	
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
        	 AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
     
        return rowidVsValues;
    }

    public static String getSpecialCharToAppend(){
        String splChar = "\"";
        String dbType = DBQueryUtil.getDBType();
        if(dbType.equals("mysql")){
            splChar = "`";
        }
        return splChar;
    }



    public static HashMap getCompareRowsValues(String resIds,String attributeName, String resourceType, String tableName)
    {
        HashMap tableDetails = new HashMap();
        tableDetails.put("GRAPHTYPE","LINE");
        HashMap graphValues = new HashMap();
        ArrayList queryList = new ArrayList();
        String dbTableName = (String)getInstance().getCurrentTable(resourceType,tableName).get(0);
        StringBuilder resIdList = new StringBuilder();
        for(String resId : resIds.split(",")){
            String trimmedId = resId.trim();
            if(trimmedId.length() == 0){
                continue;
            }
            if(resIdList.length() > 0){
                resIdList.append(",");
            }
            resIdList.append(Long.parseLong(trimmedId));
        }
        String query = "select "+attributeName+",COLLECTIONTIME,DISPLAYNAME,AM_ManagedObject.RESOURCEID from "+ dbTableName +",AM_ManagedObject where "+dbTableName+".RESOURCEID in("+resIdList+") and AM_ManagedObject.RESOURCEID="+dbTableName+".RESOURCEID";
        queryList.add(query);
        getGraphValues(queryList,graphValues,resourceType,tableDetails,false);
        return graphValues;
    }
        public static boolean isSplitWeek(long timeunit){
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis() + (timeunit * 7 * 24 * 60 * 60 * 1000));
        cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        int weekStartMonth = cal.get(Calendar.MONTH);
        cal.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
        int weekEndMonth = cal.get(Calendar.MONTH);
        return weekStartMonth != weekEndMonth;
    }

    public static long getCreationTime(String resourceId)
    {
        long creationTime = 0;
        ResultSet rs = null;
        try{
        	String query="select CREATIONTIME from AM_ManagedObject where RESOURCEID="+Long.parseLong(resourceId);
        	rs=AMConnectionPool.executeQueryStmt(query);
        	if(rs.next())
        	{
        		creationTime = rs.getLong("CREATIONTIME");
        	}
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        }
        finally
        {
        	AMConnectionPool.closeStatement(rs);
        }
        return creationTime;
    }
    
    public static boolean isValidDateRange(long creationTime, Properties timeProp)
    {
    	boolean toreturn = false;
    	long endTime = (Long)timeProp.get("ENDTIME");
    	long startTime = (Long)timeProp.get("STARTTIME");
    	long currentTime = System.currentTimeMillis();

    	if((creationTime <= startTime || creationTime <= endTime) && startTime < currentTime)
    	{
    		toreturn =  true;
    	}
		
		if(toreturn && creationTime > startTime)
		{
			timeProp.put("STARTTIME", new Long (creationTime));
		}
		if(toreturn && endTime > currentTime)
		{
			timeProp.put("ENDTIME", new Long(currentTime));

		}
		return toreturn;
    }
    public List<String> getConfSupportedMonTypes()
    {
    	ArrayList confSupportedMonTypes=null;
    	ResultSet rs=null;
    	try
    	{
    		confSupportedMonTypes=new ArrayList<String>();
    		String query="select TYPENAME from AM_MONITOR_TYPES where AMCREATED='YES' AND TYPENAME <> 'QueryMonitor'";
    		rs=AMConnectionPool.executeQueryStmt(query);
    		while(rs.next())
    		{
    			String type=rs.getString(1);
    			confSupportedMonTypes.add(type);
    		}
    	}
    	catch(Exception ex)
    	{
    		ex.printStackTrace();
    	}
    	finally
    	{
    		AMConnectionPool.closeStatement(rs);
    	}
    	return confSupportedMonTypes;
    }
    
    public static String getCondition(String column,ArrayList<String> v,boolean isVarcharColumn){
    	StringBuffer sb = new StringBuffer(column+" in (");
    	if(v.size()>0){
    		if(!isVarcharColumn){
    			for(int i=0;i<v.size();i++){
    				if(i+1 == v.size())
    					sb.append(v.get(i)+")");
    			    else 	
    			    	sb.append(v.get(i)+",");
    			}
    		}else{
    			for(int i=0;i<v.size();i++){
    				sb.append("'"+v.get(i)+"',");
    			}
    			sb.replace(sb.length()-1, sb.length(), ")");
    		}
    	}else{
    		sb.append("'-10')");
    	}		
    	return sb.toString(); 
    }
    
    public static Date getNextCleanUpTime()
    {
    	Calendar cal = Calendar.getInstance();
    	int dow = cal.get(Calendar.DAY_OF_WEEK);
        int daysTillNextSat = Calendar.SATURDAY - dow;
        if (daysTillNextSat <= 0) {
            daysTillNextSat += 7;
        }
        cal.add(Calendar.DAY_OF_WEEK, daysTillNextSat);
        cal.set(Calendar.HOUR_OF_DAY, 2);
        cal.set(Calendar.MINUTE, 00);
        cal.set(Calendar.SECOND, 03);
        return cal.getTime();
    }
    
    public StringBuffer replaceTableName(String query, String tableNameInDB)
    {
    	StringBuffer queryBuf = new StringBuffer(query);
    	return queryBuf.replace(queryBuf.indexOf("$table"),queryBuf.indexOf("$table")+"$table".length() , tableNameInDB);
    }
    
    public static String getWeekContent(){
    	StringBuffer out = new StringBuffer();
    	LinkedHashMap YearVsmonthsVsWeek = new LinkedHashMap();
    	ConfMonitorUtil.getMonthVsWeekCount(YearVsmonthsVsWeek);	
    	Iterator years = YearVsmonthsVsWeek.keySet().iterator();
    	String year;
    	String table = "<table style=\"z-index: 100;\" class=\"ui-widget-content ui-corner-all showShadow\" width=\"100%\" >";
    	String oddRow = "<tr>";
    	String tdWeekClass = "";
    	String tdMonthClass = "<td><span class=\"monthFont\">";
    	String tdclose = "</span></td>";
    	String closetr = "</tr>";
    	String trWeekHeading = "<tr><td width=\"100%\" colspan=\"7\"><table width=\"100%\" class=\"weekMainHeader  ui-corner-all\"><tr>";
    	String showBlock = "style=\"display:block\"";
    	while(years.hasNext()){
    		year = (String)years.next();
    		int yearInInt = Integer.parseInt(year);
    		out.append("<div id=\"Div_"+year+"\" "+showBlock+">"+table);
    		showBlock = "style=\"display:none\"";
			LinkedHashMap monthsVsWeek  = (LinkedHashMap) YearVsmonthsVsWeek.get(year);
			Iterator months = monthsVsWeek.keySet().iterator();		
			out.append(trWeekHeading);
			if(YearVsmonthsVsWeek.containsKey((yearInInt-1)+""))
			out.append("<td><a title=\""+FormatUtil.getString("am.webclient.conf.prevYear")+"\" onclick=\"javascript:changeYear('Div_"+(yearInInt-1)+"');\" class=\"smoothness ui-icon ui-icon-circle-triangle-w\"><span class=\"smoothness ui-icon ui-icon-circle-triangle-w \">Prev</span></a></td>");
			else 
			out.append("<td><a title=\""+FormatUtil.getString("am.webclient.conf.prevYear")+"\" class=\"smoothness ui-icon ui-icon-circle-triangle-w  ui-state-disabled \"><span class=\"smoothness ui-icon ui-icon-circle-triangle-w \">Prev</span></a></td>");
			out.append("<td><span class=\"weekHeader\">"+FormatUtil.getString("am.webclient.period.selectweek")+","+year+tdclose);
			if(YearVsmonthsVsWeek.containsKey((yearInInt+1)+""))
			out.append("<td><a title=\""+FormatUtil.getString("am.webclient.conf.nextYear")+"\" onclick=\"javascript:changeYear('Div_"+(yearInInt+1)+"');\" class=\"smoothness ui-icon ui-icon-circle-triangle-e\"><span class=\"smoothness ui-icon ui-icon-circle-triangle-e \">Next</span></a></td>");
			else
			out.append("<td><a  title=\""+FormatUtil.getString("am.webclient.conf.nextYear")+"\" class=\"smoothness ui-icon ui-icon-circle-triangle-e  ui-state-disabled\"><span class=\"smoothness ui-icon ui-icon-circle-triangle-e \">Next</span></a></td>");
			out.append(closetr+"</table></td></tr>");
    		while(months.hasNext()){
    			String key = (String)months.next();
    			LinkedHashMap weekDetails = (LinkedHashMap)monthsVsWeek.get(key);
    			String st[] = key.split(",");
    			String disPlayText = new DateFormatSymbols().getShortMonths()[Integer.parseInt(st[0])];
    			out.append(oddRow);
    			out.append(tdMonthClass+disPlayText+tdclose);
    			Iterator weeks  = weekDetails.keySet().iterator();
    			while(weeks.hasNext()){
    				String weekIndex = (String)weeks.next();
    				String tooltip = (String)weekDetails.get(weekIndex);
    				out.append("<td class=\"buttonDefault\" onmouseover=\"this.className='buttonHover'\" onmouseout=\"this.className='buttonDefault'\" title=\""+tooltip+"\" onClick=\"javascript:setWeekDetails('"+key+"','"+weekIndex+"')\">");
    				out.append("<span class=\"weekFont\">"+weekIndex+tdclose);
    			}
    			out.append(closetr);
    		}
    		out.append("</table></div>");
    	}
    	return out.toString();
	
    }
    
    public static void  getMonthVsWeekCount(LinkedHashMap monthVsWeeks){
        Calendar calender = Calendar.getInstance();
        int cleanUpInterval = (int)ConfMonitorConstants.getCleanupInteral();
        int totNumberOfDaysInMon = calender.get(Calendar.DATE);
        int numberofdaysleft=0;
    	LinkedHashMap monthDetails = null;
        while(cleanUpInterval>0){
            String month = calender.get(Calendar.MONTH)+"";
            int date = calender.get(Calendar.DATE);
            int year = calender.get(Calendar.YEAR);
    		if(!monthVsWeeks.containsKey(year+"")){ 
    			monthDetails = new LinkedHashMap();
    			monthVsWeeks.put(year+"",monthDetails);
    		}
    		LinkedHashMap weekDetails = new LinkedHashMap();
            if(cleanUpInterval >  totNumberOfDaysInMon){
                numberofdaysleft = cleanUpInterval-totNumberOfDaysInMon;
                weekDetails =  getNumberOfWeeks(calender, totNumberOfDaysInMon, false);
    			monthDetails.put(month+","+year,weekDetails);
                cleanUpInterval = numberofdaysleft;
                calender.add(Calendar.DAY_OF_MONTH,-totNumberOfDaysInMon );
                totNumberOfDaysInMon = calender.getActualMaximum(Calendar.DATE);
                continue;
            }else{
                if (Calendar.getInstance().get(Calendar.YEAR) ==  year && Calendar.getInstance().get(Calendar.MONTH) == calender.get(Calendar.MONTH))
                		weekDetails = getNumberOfWeeks(calender, date, false);
                else if(numberofdaysleft > 0)
                    	weekDetails = getNumberOfWeeks(calender, totNumberOfDaysInMon - cleanUpInterval,true);
                monthDetails.put(month+","+year,weekDetails);
                break;
            }
            
        }
    }
    
    public static LinkedHashMap getNumberOfWeeks(Calendar cal,int totDaysInMon,boolean isLastMonthinSeries){
        Calendar lastDayInMonth = Calendar.getInstance();
        int weekNumber = 5;
        lastDayInMonth.set(Calendar.YEAR,cal.get(Calendar.YEAR));
        lastDayInMonth.set(Calendar.MONTH,cal.get(Calendar.MONTH ));
        lastDayInMonth.set(Calendar.DATE,totDaysInMon);
        int count = 1;
        int i=0;
        int startDate = 1;
        int DAY_IN_MILLIS = 86400000;
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
        if(isLastMonthinSeries){
            count = lastDayInMonth.get(Calendar.WEEK_OF_MONTH);
            lastDayInMonth.set(Calendar.DATE,lastDayInMonth.getActualMaximum(Calendar.DATE));
            weekNumber = lastDayInMonth.get(Calendar.WEEK_OF_MONTH);
            startDate = totDaysInMon;
        }
        else{
            weekNumber = lastDayInMonth.get(Calendar.WEEK_OF_MONTH);
        }
        Calendar startingDayInWeek = Calendar.getInstance();
        startingDayInWeek.set(Calendar.YEAR,cal.get(Calendar.YEAR));
        startingDayInWeek.set(Calendar.MONTH,cal.get(Calendar.MONTH) );
        startingDayInWeek.set(Calendar.DATE,startDate);
        startingDayInWeek.set(Calendar.HOUR_OF_DAY,0);
        startingDayInWeek.set(Calendar.MINUTE,0);
        String tooltip = "";
        LinkedHashMap dateToolTip = new LinkedHashMap();
        for( i=count;i<=weekNumber;i++){
            int dayOfWeek = startingDayInWeek.get(Calendar.DAY_OF_WEEK);
            tooltip = sdf.format(startingDayInWeek.getTime());
            startingDayInWeek.setTimeInMillis(startingDayInWeek.getTimeInMillis() + ((8-dayOfWeek)* DAY_IN_MILLIS));
            if(startingDayInWeek.before(lastDayInMonth)){
                Calendar tempCal = Calendar.getInstance();
                tempCal.setTimeInMillis(startingDayInWeek.getTimeInMillis()  - (DAY_IN_MILLIS));
                if(!tooltip.equals(sdf.format(tempCal.getTime())))
                tooltip = tooltip+" To "+sdf.format(tempCal.getTime());
            }
            else{
                if(lastDayInMonth.get(Calendar.DAY_OF_WEEK)!=1)//Skip the range end when the last day of the month is a Sunday
                tooltip = tooltip +" To "+sdf.format(lastDayInMonth.getTime());
            }
            dateToolTip.put((i)+"", tooltip);
        }
        return dateToolTip;
    }
    
    
    public static String getActualValue(String attId,String value,HashMap toolTipMap)
    {
        Properties replaceProps = ConfMonitorConfiguration.getInstance().getAttIdVsReplaceValues(attId);
        String toolTip = FormatUtil.getString((String)toolTipMap.get(attId));
        String actualValue = value;
        String type = "Text";
        
        if(replaceProps != null && value != null){
            HashMap replaceDetails = replaceProps.get(value)!= null ? (HashMap)replaceProps.get(value) : null;
            if(replaceDetails != null)
            {
                actualValue = (String)replaceDetails.get("Value");
                type =(String)replaceDetails.get("Type");
                if(type.equals("Image"))
                {
                    actualValue ="<img src='"+ actualValue +"' hspace='4' border='0' align='absmiddle'>";
                }else{
                	actualValue = FormatUtil.getString(actualValue); 
                }
                toolTip = (replaceDetails.containsKey("ToolTip")) ? (String)replaceDetails.get("ToolTip") : value;
                
            }
        }
        String trimSize = ConfMonitorConfiguration.getInstance().getAttIdVsTrimSize(attId);
        if( trimSize != null && !type.equals("Image")&& actualValue != null && actualValue.length() > Integer.parseInt(trimSize))// No I18N
        {
        	toolTip = actualValue+" "+toolTip;//No I18N
            actualValue = actualValue.substring(0,16) + "...";
        }
        if(toolTip != null && !toolTip.trim().equals("")){
            toolTipMap.put(attId, toolTip);//No I18N
        }
        return actualValue;
    }
    
    public static void setDisplayNameOfAttributes(ArrayList attList,HashMap toretrun,int type,String resourceType){
        if(attList != null)
        {
            Iterator it = attList.iterator();
            HashMap toolTipMap = (HashMap)toretrun.get("TOOLTIP");
            HashMap disNameMap = (HashMap)toretrun.get("ATT-DIS-NAME");
            HashMap aLinkValues = (HashMap)toretrun.get("A-LINK");//No I18N
            while(it.hasNext()){
                String attName = (String)it.next();
                String attId = attName;
                if(type != 2)
                {
                    if(attName.equals("responsetime")){
                        attName = "ResponseTime";
                    }
                    HashMap nameidMap =  ConfMonitorConfiguration.getInstance().getNamevsidMap(resourceType);
                    if(nameidMap != null && !nameidMap.isEmpty()){
                        attId = (String)nameidMap.get(resourceType+"_"+attName);
                    }else{
                        ArrayList monitor= new ArrayList();
                        monitor.add(resourceType);
                        ConfMonitorConfiguration.getInstance().setNamevsidMap(resourceType,ConfMonitorUtil.getInstance().generateAttIDCache(monitor));
                        nameidMap =  ConfMonitorConfiguration.getInstance().getNamevsidMap(resourceType);
                        attId = (String)nameidMap.get(resourceType+"_"+attName);
                    }
                }
                if(attId == null){
                    continue;
                }
                String disName = FormatUtil.getString(DBUtil.getAttributeDetails(Integer.parseInt(attId))[1]);
                String toolTip = ConfMonitorConfiguration.getInstance().getAttIdVsToolTipValues(attId) != null ? ConfMonitorConfiguration.getInstance().getAttIdVsToolTipValues(attId) : "";
                if("".equals(toolTip)){
                    toolTip = disName;
                }else{
                	toolTip = FormatUtil.getString(toolTip);
                }
                if(!(disName.equalsIgnoreCase(toolTip)) && !"".equals(toolTip.trim())){
                    toolTip = disName+" : "+toolTip;//No I18n
                }
                toolTipMap.put(attId, toolTip);//No I18N
                String styleClass = " style=\"cursor:default\" class=\"tooltip\" onMouseOver=\"ddrivetip(this,event,\'"+ toolTip +"\',false,true,'#000000',200,'lightyellow')\" onmouseout=\"hideddrivetip();\"";
                
               setAttributeLinks(attId,toretrun);
                disNameMap.put(attId, "<span "+styleClass+">" +disName+ "</span>");
            }
        }
    }
    
}
