/*
 * Builds the data for a heat-map dashboard widget and for business-hour reports from archived
 * attribute rows, where DURATION=1 rows are hourly and DURATION=2 rows are daily.
 * getHeatForDashboard drives the heat path. It reads the attribute's display name and archive
 * table and lists the monitor/attribute pairs the caller may see. It then gets one threshold set
 * (configured, derived from the archived min/max, or user supplied), averages each pair's archived
 * values per hour, day or month, and maps each average to a status code. A second path turns a
 * stored business-hour rule into per-weekday hours and maps archived timestamps onto business-hour
 * windows. Two static fields hold retention intervals between calls.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Time;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * Every member is static, and the two cleanup fields are the only state kept from one call to the
 * next.
 */
public class SegmentReportUtil {
    
    /**
     * Sentinel -1 means the hourly retention is not loaded yet. getDailyStartEndTime replaces it
     * with SCHEDULE_INTERVAL/24 from the DURATION=1 cleanup row and then stops querying, so the
     * first table read supplies the value for every later table.
     */
    private static int hourlyCleanupDays = -1; 
    /**
     * Sentinel -2 means the daily retention is not loaded yet. It is filled the same way from the
     * DURATION=2 cleanup row.
     */
    private static int dailyCleanupDays  = -2; 
    
    //Method for getting the business hours of a business rule, keyed by weekday
    
    public static Hashtable getBusinessRule(String id){
    	
    // Stays empty when id is null. getBusinessRuleMap returns an empty map when no rule row
    // exists, so the first split below throws, the catch prints it, and this empty table is
    // returned.
    Hashtable rethash=new Hashtable();

    try{
    	if(id != null){
			String[] sun;
			String[] mon;
			String[] tue;
		    String[] wed;
		    String[] thu;
		    String[] fri;
		    String[] sat;
		    
			// Each value has the form "H:M-H:M" and is keyed "1" (Sunday) to "7" (Saturday). A day
			// that is not selected holds "25:00-25:00".
			HashMap bHourDetail=getBusinessRuleMap(id);
			if(bHourDetail!=null) {
				sun=((String) bHourDetail.get("1")).split("-");
		        mon=((String) bHourDetail.get("2")).split("-");
		        tue=((String) bHourDetail.get("3")).split("-");
		        wed=((String) bHourDetail.get("4")).split("-");
		        thu=((String) bHourDetail.get("5")).split("-");
		        fri=((String) bHourDetail.get("6")).split("-");
		        sat=((String) bHourDetail.get("7")).split("-");
		        
		        String[] sun_start=sun[0].split(":");
		        String[] sun_end=sun[1].split(":");

		        String[] mon_start=mon[0].split(":");
		        String[] mon_end=mon[1].split(":");

		        String[] tue_start=tue[0].split(":");
		        String[] tue_end=tue[1].split(":");

		        String[] wed_start=wed[0].split(":");
		        String[] wed_end=wed[1].split(":");

		        String[] thu_start=thu[0].split(":");
		        String[] thu_end=thu[1].split(":");

		        String[] fri_start=fri[0].split(":");
		        String[] fri_end=fri[1].split(":");

		        String[] sat_start=sat[0].split(":");
		        String[] sat_end=sat[1].split(":");
 				
		        // Keys move from 1-based to 0-based, so Sunday "1" becomes prefix "0" to match
		        // DAY_OF_WEEK minus one in getBizHourTimeStamps. Example: Monday "9:30-18:0" gives
		        // 1_StHour=9, 1_StMin=30, 1_EndHour=18, 1_EndMin=0.
		        rethash.put("0_StHour", Integer.valueOf(sun_start[0]));
		        rethash.put("0_StMin", Integer.valueOf(sun_start[1]));
		        rethash.put("1_StHour", Integer.valueOf(mon_start[0]));
		        rethash.put("1_StMin", Integer.valueOf(mon_start[1]));
		        rethash.put("2_StHour", Integer.valueOf(tue_start[0]));
		        rethash.put("2_StMin", Integer.valueOf(tue_start[1]));
		        rethash.put("3_StHour", Integer.valueOf(wed_start[0]));
		        rethash.put("3_StMin", Integer.valueOf(wed_start[1]));
		        rethash.put("4_StHour", Integer.valueOf(thu_start[0]));
		        rethash.put("4_StMin", Integer.valueOf(thu_start[1]));
		        rethash.put("5_StHour", Integer.valueOf(fri_start[0]));
		        rethash.put("5_StMin", Integer.valueOf(fri_start[1]));
		        rethash.put("6_StHour", Integer.valueOf(sat_start[0]));
		        rethash.put("6_StMin", Integer.valueOf(sat_start[1]));

		        rethash.put("0_EndHour", Integer.valueOf(sun_end[0]));
		        rethash.put("0_EndMin", Integer.valueOf(sun_end[1]));
		        rethash.put("1_EndHour", Integer.valueOf(mon_end[0]));
		        rethash.put("1_EndMin", Integer.valueOf(mon_end[1]));
		        rethash.put("2_EndHour", Integer.valueOf(tue_end[0]));
		        rethash.put("2_EndMin", Integer.valueOf(tue_end[1]));
		        rethash.put("3_EndHour", Integer.valueOf(wed_end[0]));
		        rethash.put("3_EndMin", Integer.valueOf(wed_end[1]));
		        rethash.put("4_EndHour", Integer.valueOf(thu_end[0]));
		        rethash.put("4_EndMin", Integer.valueOf(thu_end[1]));
		        rethash.put("5_EndHour", Integer.valueOf(fri_end[0]));
		        rethash.put("5_EndMin", Integer.valueOf(fri_end[1]));
		        rethash.put("6_EndHour", Integer.valueOf(sat_end[0]));
		        rethash.put("6_EndMin", Integer.valueOf(sat_end[1]));
			}
    	}
    }catch(Exception exe){
    	// A non-numeric part, such as a null minute column concatenated as "null", makes
    	// Integer.valueOf throw here. The keys already put stay in the table, so a caller can
    	// receive a partly filled table.
    	System.out.println("############ ERROR IN Segment ##########"+exe.toString());
    }
	    	
	    return rethash;
	}
    
    /**
     * For each archived row of the attribute in range, makes a {start, end} window from that
     * weekday's business hours, clipped to [startTime, endTime]. bHourDetail is the table built by
     * getBusinessRule. Equal windows are kept once and come out in archive-time order.
     */
    public static ArrayList getBizHourTimeStamps(long startTime, long endTime, int resid, int attid, String archTable, Hashtable bHourDetail)
	{
    	// Called only for its side effect; the returned instance is not used.
    	AMConnectionPool.getInstance();
    	ResultSet result=null;	
    	ArrayList retlist=new ArrayList();
    	try{			
			// Element 0 and element 1 are the hourly sub-range, element 2 and element 3 the daily
			// sub-range, and both daily elements stay 0 when the whole range fits inside hourly
			// retention.
			long timeStamp[] = getDailyStartEndTime(startTime, endTime, archTable);
			
			String dailyRptCondition=" and DURATION=1 and ARCHIVEDTIME <= "+endTime+" and ARCHIVEDTIME >= " +startTime;
			// timeStamp[2] is non-zero only when the range starts further back than hourly
			// retention. In that case, daily rows cover the older part and hourly rows cover the
			// rest.
			if(timeStamp[2]>0){//means need to consider both DURATION=1 and DURATION=2 data
				dailyRptCondition = " and (DURATION=1 and ARCHIVEDTIME <= "+timeStamp[1]+" and ARCHIVEDTIME >= " +timeStamp[0]+" OR DURATION=2 and ARCHIVEDTIME <="+timeStamp[3]+" and ARCHIVEDTIME >= "+timeStamp[2]+")";
			}
			// Ordering by ARCHIVEDTIME keeps the returned windows chronological.
			String  archtimeQuery ="select ARCHIVEDTIME from "+archTable+" where RESID='"+resid+"' and ATTRIBUTEID='"+attid+"'"+dailyRptCondition+" order by ARCHIVEDTIME ";
			
			result = AMConnectionPool.executeQueryStmt(archtimeQuery);
			while(result.next()) {
				Hashtable bhashtable = new Hashtable();
				Calendar cal=Calendar.getInstance();
				cal.setTimeInMillis(result.getLong("ARCHIVEDTIME"));
				// DAY_OF_WEEK runs 1 (Sunday) to 7, so weekday is 0 to 6, matching the key
				// prefixes of getBusinessRule. An empty table makes the unboxing below throw, and
				// the windows collected so far are returned.
				int weekday=(cal.get(Calendar.DAY_OF_WEEK))-1;
			    cal.get(Calendar.HOUR_OF_DAY);
			    int BHr_Start=(Integer)bHourDetail.get(weekday+"_StHour");
			    int BHr_End=(Integer)bHourDetail.get(weekday+"_EndHour");

			    // Hour 25 marks a day that is not in the rule's selected days, and rows on such
			    // days add no window.
			    if(BHr_Start!=25 && BHr_End!=25) {
			    	long arctime = result.getLong("ARCHIVEDTIME");
			    	// Only HOUR_OF_DAY is replaced, so the window keeps the row's own minutes and
			    	// seconds, and the rule's minutes are not applied. Example: a row at 10:37:00
			    	// with hours 9 to 18 gives 9:37:00 to 18:37:00.
			    	Calendar cal_start = new GregorianCalendar();
		    		cal_start.setTime(new Date(arctime));
		    		cal_start.set(Calendar.HOUR_OF_DAY, BHr_Start);
		    		Calendar cal_end = new GregorianCalendar();
		    		cal_end.setTime(new Date(arctime));
		    		cal_end.set(Calendar.HOUR_OF_DAY, BHr_End);

		    		long arc_start = cal_start.getTime().getTime();
		    		long arc_end = cal_end.getTime().getTime();
		    		
		    		// Clipping trims the windows on the first and last day to the requested range.
		    		if (arc_start<startTime) {
						arc_start=startTime;
					}
		    		if (arc_end>endTime) {
						arc_end=endTime;
					}
		    		bhashtable.put("start", arc_start);
		    		bhashtable.put("end", arc_end);
		    		// Hashtable.equals compares contents, so rows that yield the same start and
		    		// end are added once, for example hourly rows of one day that share minute and
		    		// second. contains scans the whole list.
		    		if(!retlist.contains(bhashtable))
		    			retlist.add(bhashtable);
				}
			}
			
		}catch(Exception ex){
			// On any error the windows gathered so far are returned.
			ex.printStackTrace();;
		}
		return retlist;
	}
    
    //Method to retrieve the average archived values of an attribute for the selected period
    
    public static ArrayList getAttribAvgArchVal(String period, int resID, int attID,String archivedTableName) {
		
		AMConnectionPool.getInstance();
		ResultSet result=null;	
		ArrayList retlist=new ArrayList();
		
		// period "1" covers the last 24 hours of hourly rows and "2" the last 30 days of daily
		// rows. Any other value covers twelve calendar months. period must not be null.
		long startTime=0;
		long endTime=System.currentTimeMillis();

		boolean mnthly = false;
   		if(period.equals("1")) {
   			// 24*60*60*1000 = 86,400,000 fits in an int.
   			startTime = (endTime)-(24*60*60*1000);
	    }
   		else if(period.equals("2")) {
   			// The 30L forces long arithmetic: 30*86,400,000 = 2,592,000,000 is above the int
   			// maximum of 2,147,483,647.
   			startTime = endTime-(30L*24*60*60*1000);
	    }
   	    else {
	    	// Start is 00:00 on day 1 of the month eleven months back. If now is in month m,
	    	// months m-11 to m are covered, twelve in all including the current one.
	    	Date endTimeAsDate=new Date(endTime);
	    	Calendar cal = new GregorianCalendar();
			cal.setTime(endTimeAsDate);
			cal.set(Calendar.MILLISECOND, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.DAY_OF_MONTH, 1);
			cal.add(Calendar.MONTH, -11);
			startTime=cal.getTimeInMillis();
			mnthly = true;

	    }

		if(!mnthly){
			String dailyRptCondition=" and DURATION=1 and ARCHIVEDTIME <= "+endTime+" and ARCHIVEDTIME >= " +startTime;
			if(period.equals("2"))
				dailyRptCondition = " and DURATION=2 and ARCHIVEDTIME <= "+endTime+" and ARCHIVEDTIME >= " +startTime;
			// The per-row average TOTAL/TOTALCOUNT is computed in SQL.
			String avgdataQuery = "select TOTAL/TOTALCOUNT as AVG, ARCHIVEDTIME as Time from "+archivedTableName+" where RESID="+resID+" and ATTRIBUTEID="+attID+dailyRptCondition+ " order by ARCHIVEDTIME";
			System.out.println("********** Heat Query **********************" + avgdataQuery);
			try {
				Calendar cal = Calendar.getInstance();
				result = AMConnectionPool.executeQueryStmt(avgdataQuery);
				while(result.next()) {
					Hashtable datahash = new Hashtable();
					// These attribute ids are divided by 1024 or 1024*1024. getAttribThresh scales
					// the same ids the same way, so averages and derived thresholds share one
					// unit.
					if(attID == 224 || attID == 11) {
						datahash.put("Avg",(float)result.getFloat("AVG")/1024);
					}
					else if((attID>=3608 && attID<=3619) || attID==2403) {
						datahash.put("Avg",(float)result.getFloat("AVG")/(1024*1024));
					}
					else {
						datahash.put("Avg",result.getFloat("AVG"));
					}
					cal.setTimeInMillis(result.getLong("Time"));
					int time=0;
					// The label is the hour of day for period "1" or the day of month for period
					// "2", zero-padded. Hour 7 gives "07" and day 23 gives "23", matching the part
					// before "|" in getTimeStamps labels.
					time=cal.get(Calendar.HOUR_OF_DAY);
					if(period.equals("2")) {
						time=cal.get(Calendar.DATE);
					}
			    	if(time<10) {
			    		datahash.put("Time", "0"+time);
			    	}
			    	else {
			    		datahash.put("Time",String.valueOf(time));
			    	}
			    	retlist.add(datahash);
				}
			}catch(Exception exe) {
				exe.printStackTrace();
			}
		}
		else{
			// The monthly view reads daily rows and groups them by calendar month in Java.
			String dailyRptCondition=" and DURATION=2 and ARCHIVEDTIME <= "+endTime+" and ARCHIVEDTIME >= " +startTime;
			String avgdataQuery = "select TOTAL,TOTALCOUNT, ARCHIVEDTIME as Month from "+archivedTableName+" where RESID="+resID+" and ATTRIBUTEID="+attID+dailyRptCondition+ " order by ARCHIVEDTIME";
			System.out.println("********** Heat Query last 12 months **********************" + avgdataQuery);
			try {
				result = AMConnectionPool.executeQueryStmt(avgdataQuery);
				// These hold running sums for the month being gathered, and premnth is its
				// Calendar.MONTH value (0 to 11).
				long sum_tot = 0;
				int sum_cnt = 0;
				int premnth=0;
				int count=1;
				String mnth_str=new String();
				Calendar cal = Calendar.getInstance();
				String[] months={"Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec"};
				// byte values are averaged in KB or MB, as in the daily branch and the thresholds
				float unit = (attID == 224 || attID == 11) ? 1024 : (((attID>=3608 && attID<=3619) || attID==2403) ? 1024*1024 : 1);
				
				// The first row seeds the sums. With no rows at all, the closing block still adds
				// one entry whose Avg is 0f/0f, which is NaN, and whose Time is empty.
				if(result.next()) {
					sum_tot=result.getLong("TOTAL");
					sum_cnt=result.getInt("TOTALCOUNT");
					cal.setTimeInMillis(result.getLong("Month"));
					premnth=cal.get(Calendar.MONTH);
					mnth_str=months[premnth];
				}

				while(result.next()) {
					cal.setTimeInMillis(result.getLong("Month"));
					// Comparing only the month number is enough, because rows are ordered by time
					// and the twelve months in range have distinct numbers.
					if(cal.get(Calendar.MONTH)==premnth) {
						sum_tot+= result.getLong("TOTAL");
						sum_cnt+= result.getInt("TOTALCOUNT");
					}
					else {
						// The month average is weighted by counts, not a mean of daily means. Rows
						// (TOTAL 100, count 10) and (300, 10) give 400/20 = 20 before the unit
						// division.
						float avg = (float)sum_tot/(float)sum_cnt/unit;
						Hashtable datahash = new Hashtable();
						datahash.put("Avg",avg);
						datahash.put("Time",mnth_str);
						retlist.add(datahash);
						
						// The row that starts a new month seeds that month's sums.
						premnth=cal.get(Calendar.MONTH);
						mnth_str=months[premnth];
						sum_tot=result.getLong("TOTAL");
						sum_cnt=result.getInt("TOTALCOUNT");
					}
				}
				
				// Flushes the last month, which the loop never closes.
				float avg = (float)sum_tot/(float)sum_cnt/unit;
				Hashtable datahash = new Hashtable();
				datahash.put("Avg",avg);
				datahash.put("Time",mnth_str);
				retlist.add(datahash);
			}catch(Exception exe) {
				exe.printStackTrace();
			}
		}
		return retlist;
	}
    
    //Method to retrieve the configured threshold values, or derive them from the archived min/max when none is configured

    public static Hashtable getAttribThresh(String resID, String attID,String archivedTableName) {
    	
    	Hashtable rethash=new Hashtable();

    	AMConnectionPool.getInstance();
		ResultSet result1=null;	
		ResultSet result2=null;
		boolean isthreshcnfgd = false;
		
		String criticalCondition=null;
		long criticalThreshold=0;
		String warningCondition=null;
		long warningThreshold=0;
		String clearCondition=null;
		long clearThreshold=0;
		
		// resID and attID are comma lists placed in IN (...). Only the first matching row is read,
		// so several monitors or attributes share one configured set.
		String thresholdQuery="select CRITICALTHRESHOLDCONDITION,CRITICALTHRESHOLDVALUE,WARNINGTHRESHOLDCONDITION,WARNINGTHRESHOLDVALUE,INFOTHRESHOLDCONDITION,INFOTHRESHOLDVALUE from AM_THRESHOLDCONFIG,AM_ATTRIBUTETHRESHOLDMAPPER where AM_THRESHOLDCONFIG.ID=AM_ATTRIBUTETHRESHOLDMAPPER.THRESHOLDCONFIGURATIONID and AM_ATTRIBUTETHRESHOLDMAPPER.ID in ("+resID+") and AM_ATTRIBUTETHRESHOLDMAPPER.ATTRIBUTE in (" +attID+ ")";
		System.out.println("********** Threshold Query if  threshold CONFIGURED **********************" + thresholdQuery);
		try {
			result1 = AMConnectionPool.executeQueryStmt(thresholdQuery);
			if(result1.next()) {
				isthreshcnfgd = true;
				criticalCondition =	result1.getString(1);
				criticalThreshold =	result1.getLong(2);
				warningCondition =	result1.getString(3);
				warningThreshold =	result1.getLong(4);
				clearCondition =	result1.getString(5);
				clearThreshold =	result1.getLong(6);
			}
			else {
				isthreshcnfgd = false;
				// With nothing configured, the min and max of the per-row averages are taken over
				// all rows of these ids in the table, with no time limit.
				thresholdQuery="select min(TOTAL/TOTALCOUNT) as Min, max(TOTAL/TOTALCOUNT) as Max from "+archivedTableName+" where RESID in ("+resID+") and ATTRIBUTEID in ("+attID+")";
				System.out.println("********** Threshold Query if no threshold configured **********************" + thresholdQuery);
				result2 = AMConnectionPool.executeQueryStmt(thresholdQuery);
				
				float min=0; float max=0; 
				int attID_int = 0;
				// A comma means several attributes. attID_int then stays 0 and no unit scaling is
				// applied.
				if(!attID.contains(",")) {
					attID_int = Integer.parseInt(attID);
				}
				if(result2.next()) {
					min = result2.getFloat("Min");
					max = result2.getFloat("Max");
					if(attID_int == 2403 || (attID_int>=3608 && attID_int<=3619)) {
						// Scales and then rounds to two decimals. Example: 1,572,864/1048576 =
						// 1.5, times 100 = 150, and 150/100F = 1.5.
						min = Math.round((result2.getFloat("Min")/(1024*1024))*100)/100F;
						max = Math.round((result2.getFloat("Max")/(1024*1024))*100)/100F;
					}
					else if(attID_int==224 || attID_int==11) {
						min = Math.round((result2.getFloat("Min")/1024)*100)/100F;
						max = Math.round((result2.getFloat("Max")/1024)*100)/100F;
					}
					
					// All three derived thresholds use the midpoint truncated to long. min 10.4
					// and max 30.8 give 20.6, then 20: critical "> 20", warning "= 20", clear "<
					// 20". Averages are also truncated before comparison, so 20.9 matches the
					// warning.
					float avg = (float)((min+max)/2);
					warningCondition="EQ";
					warningThreshold=(long)avg;
					clearCondition="LT";
					clearThreshold=(long)avg;
					criticalCondition="GT";
					criticalThreshold=(long)avg;
				}
			}
			if(result1!=null) {
				result1.close();
			}
			if(result2!=null){
				result2.close();
			}
	    }catch(Exception ex){
	        ex.printStackTrace();
	    }
		
		// applyThreshforHeat and getThresholdLegendData read these keys, and isthreshcnfgd chooses
		// which status codes and legend slots apply.
		rethash.put("criticalCondition",criticalCondition);
		rethash.put("criticalThreshold",criticalThreshold);
		rethash.put("warningCondition",warningCondition);
		rethash.put("warningThreshold",warningThreshold);
		rethash.put("clearCondition",clearCondition);
		rethash.put("clearThreshold",clearThreshold);
		rethash.put("isthreshcnfgd",isthreshcnfgd);
		return rethash;
	}
    
    /**
     * Value 1 is the clear threshold, value 2 the warning and value 3 the critical, returned in
     * the same table shape as getAttribThresh. Long.valueOf throws NumberFormatException on a null
     * or non-numeric value, and a null condition makes put throw NullPointerException.
     */
    public static Hashtable getUserThresh(boolean isthreshcnfgd, String thCndn1, String thValue1, String thCndn2, String thValue2, String thCndn3, String thValue3) {
    	
    	Hashtable rethash=new Hashtable();
    	
    	long criticalThreshold=Long.valueOf(thValue3);
    	long warningThreshold=Long.valueOf(thValue2);
    	long clearThreshold=Long.valueOf(thValue1);
		
		rethash.put("criticalCondition",thCndn3);
		rethash.put("criticalThreshold",criticalThreshold);
		rethash.put("warningCondition",thCndn2);
		rethash.put("warningThreshold",warningThreshold);
		rethash.put("clearCondition",thCndn1);
		rethash.put("clearThreshold",clearThreshold);
		rethash.put("isthreshcnfgd",isthreshcnfgd);
		return rethash;
	}
    
    //Method for applying threshold value for attribs
    
    public static ArrayList applyThreshforHeat(ArrayList avgdata, Hashtable thresholdhash) {
		
		ArrayList retlist = new ArrayList();
		
		for(int i=0;i<avgdata.size();i++) {
			Hashtable avghash = (Hashtable)avgdata.get(i);
			// Avg is always a Float here, because every branch of getAttribAvgArchVal stores a
			// float.
			float avg = (Float)avghash.get("Avg");
			String time = (String)avghash.get("Time");
			Hashtable datahash = new Hashtable();
			
			// Checks run critical, then warning, then clear, and the first match wins on the
			// average truncated to long. Configured thresholds give critical 1 and warning 4.
			// Derived ones give critical 3 and warning 2. Clear is 5 either way.
			if(doesThresholdMatch((long)avg,(String)thresholdhash.get("criticalCondition"),(Long)thresholdhash.get("criticalThreshold"))) {	
	    		if((Boolean)thresholdhash.get("isthreshcnfgd")) {
	    			datahash.put("Data",1);
	    		}
	    		else {
	    			datahash.put("Data",3);
	    		}
		    	datahash.put("Time", time);
		    }
		    else if(doesThresholdMatch((long)avg,(String)thresholdhash.get("warningCondition"),(Long)thresholdhash.get("warningThreshold"))) {
		    	if((Boolean)thresholdhash.get("isthreshcnfgd")) {
	    			datahash.put("Data",4);
	    		}
	    		else {
	    			datahash.put("Data",2);
	    		}
		    	datahash.put("Time", time);
		    }
		    else if(doesThresholdMatch((long)avg,(String)thresholdhash.get("clearCondition"),(Long)thresholdhash.get("clearThreshold"))) {
		    	datahash.put("Data",5);
		    	datahash.put("Time",time);
		    }
			else {
				// Code -1 covers values matching no condition. Example: configured GT 90, GT 80
				// and LT 50 with an average of 60 match nothing.
				System.out.println("***************** NO TRESH ************"+avg);
				datahash.put("Data",-1);
				datahash.put("Time",time);
			}
		    retlist.add(datahash);
		}
		return retlist;
	}
    
    //Method to retrieve timestamps for grid
    
    public static ArrayList getTimeStamps(String period) {
		
		ArrayList retlist = new ArrayList();
		long endtime = System.currentTimeMillis();
		long starttime = 0;
		long diff = 0;
		
		if(period!=null && period.equals("1")) {
			// Starting 23 hours back gives 24 hourly labels ending with the current hour.
			// Time.toString is "hh:mm:ss", so hour 7 gives "07|07:00". The part before "|" matches
			// the Time keys of hourly averages.
			starttime = endtime-(23*60*60*1000);
			diff = 60*60*1000;
			for(int i=0;i<24;i++) {
				Time current = new Time(starttime);
				current.setTime(starttime);
				retlist.add(current.toString().substring(0,2)+"|"+current.toString().substring(0,2)+":00");
				starttime+=diff;
			}
		}
		else if(period!=null && period.equals("2")) {
			// The 30 labels run from 30 days ago to one day ago. Date.toString is "EEE MMM dd
			// HH:mm:ss zzz yyyy", so substring(8,10) is the day and substring(4,10) is "MMM dd",
			// e.g. "05|Mar 05".
			starttime = endtime-(30L*24*60*60*1000);
			diff = 24*60*60*1000;
			for(int i=0;i<30;i++) {
				Date current = new Date(starttime);
				current.setTime(starttime);
				retlist.add(current.toString().substring(8,10)+"|"+current.toString().substring(4,10));
				starttime+=diff;
			}
		}
		else {
			// Goes back 365 days to day 1 of that month, then adds a month before each of the 12
			// labels. Each label is "Mmm|Mmm yyyy", with the same English month abbreviations that
			// getAttribAvgArchVal uses for monthly Time keys.
			Date startTimeAsDate=new Date(endtime-(365L*24*60*60*1000));
	    	Calendar cal = new GregorianCalendar();
			cal.setTime(startTimeAsDate);
			cal.set(Calendar.MILLISECOND, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.DAY_OF_MONTH, 1);
			for(int i=0;i<12;i++) {
				cal.add(Calendar.MONTH, 1);
				Date timeAsDate = new Date(cal.getTimeInMillis());
				retlist.add(timeAsDate.toString().substring(4,7)+"|"+timeAsDate.toString().substring(4,7)+" "+timeAsDate.toString().substring(24,28));
			}
		}
		
		return retlist;
	}
    
    //Method for getting Legend data
    
    public static Hashtable getThresholdLegendData(Hashtable threshold) {
		// Configured thresholds fill "critical" and "warning" and set "clear3" and "clear2" to
		// "-NA-", and derived thresholds do the reverse. This matches codes 1/4 against 3/2 in
		// applyThreshforHeat. Each value is "symbol#threshold", e.g. GT 90 gives "> #90".
		Hashtable rethash = new Hashtable();
    	// Unboxing needs the isthreshcnfgd key present, which both threshold builders always put.
    	boolean isthreshcnfgd = (Boolean)threshold.get("isthreshcnfgd");
    	String critCndnInSpclChar = getThresholdCondition((String)threshold.get("criticalCondition"));
	    if(isthreshcnfgd) {
	    	rethash.put("critical",(String)critCndnInSpclChar + "#" + (Long)threshold.get("criticalThreshold"));
	    	rethash.put("clear3","-NA-");
	    }
	    else {
	    	rethash.put("clear3",(String)critCndnInSpclChar + "#" + (Long)threshold.get("criticalThreshold"));
	    	rethash.put("critical","-NA-");
	    }
	    
	    String warnCndnInSpclChar = getThresholdCondition((String)threshold.get("warningCondition"));
	    if(isthreshcnfgd) {
	    	rethash.put("warning",(String)warnCndnInSpclChar+"#"+(Long)threshold.get("warningThreshold"));
	    	rethash.put("clear2","-NA-");
	    }
	    else {
	    	rethash.put("clear2",(String)warnCndnInSpclChar+"#"+(Long)threshold.get("warningThreshold"));
	    	rethash.put("warning","-NA-");
	    }
	    
	    String clearCndnInSpclChar = getThresholdCondition((String)threshold.get("clearCondition"));
	    rethash.put("clear1",(String)clearCndnInSpclChar+"#"+(Long)threshold.get("clearThreshold"));
	    rethash.put("isthreshcnfgd",isthreshcnfgd);
		return rethash;
	}
     
    /**
     * Maps a condition code to its operator symbol with a trailing space. An unknown code gives
     * "-NA-", and a null condition throws NullPointerException.
     */
    public static String getThresholdCondition(String condition) {
		if (condition.equals("EQ")) {
			return "= ";
		}
		else if (condition.equals("NE")) {
			return "!= ";
		}
		else if (condition.equals("GT")) {
			return "> ";
		}
		else if (condition.equals("LT")) {
			return "< ";
		}
		else if (condition.equals("LE")) {
			return "<= ";
		}
		else if (condition.equals("GE")) {
			return ">= ";
		}
		return "-NA-";
	}
    
    // Method to return hashtable with required data for heat widget
    
    public static Hashtable getHeatForDashboard(String attributelist, String owner, String role, String period, int isUserThresh, boolean isthreshcnfgd, String thCndn1, String thValue1, String thCndn2, String thValue2, String thCndn3, String thValue3) {
    	// Same as the full overload with no request, so resource filtering uses the owner lookup.
    	return getHeatForDashboard(attributelist, owner, role, period, isUserThresh, isthreshcnfgd, thCndn1, thValue1, thCndn2, thValue2, thCndn3, thValue3, null);
    }
    
    public static Hashtable getHeatForDashboard(String attributelist, String owner, String role, String period, int isUserThresh, boolean isthreshcnfgd, String thCndn1, String thValue1, String thCndn2, String thValue2, String thCndn3, String thValue3,HttpServletRequest request) {
    	
    	Hashtable rethash = new Hashtable();
    	String query=new String();
    	ResultSet rs = null;
    	new AMConnectionPool();
    	
    	// attributelist holds "|"-separated ids. The display name and archive table come from the
    	// first id only, and every listed attribute is then read from that table.
    	if(attributelist.indexOf("|")!=-1) {
    		String attribid = attributelist;
    		attribid=attributelist.substring(0,attributelist.indexOf("|"));
    		query = "select a.DISPLAYNAME,ae.ARCHIVEDDATA_TABLENAME from AM_ATTRIBUTES a ,AM_ATTRIBUTES_EXT ae where a.ATTRIBUTEID="+Integer.parseInt(attribid.trim())+" and a.ATTRIBUTEID=ae.ATTRIBUTEID";
    	}
    	else {
   			query = "select a.DISPLAYNAME,ae.ARCHIVEDDATA_TABLENAME from AM_ATTRIBUTES a ,AM_ATTRIBUTES_EXT ae where a.ATTRIBUTEID="+Integer.parseInt(attributelist.trim())+" and a.ATTRIBUTEID=ae.ATTRIBUTEID";
    	}

    	String archivedTableName = new String();
    	try {
    		rs = AMConnectionPool.executeQueryStmt(query);
    		// With no row, archivedTableName stays empty and "monitortype" is not set.
    		if(rs.next()) {
    			rethash.put("monitortype",rs.getString("DISPLAYNAME"));
    			archivedTableName = rs.getString("ARCHIVEDDATA_TABLENAME");
    		}
    		if(rs != null) {
    			rs.close();
    		}
		}catch(Exception e) {
			e.printStackTrace();
		}
    	
    	Vector moNameList = new Vector();
    	Vector resIDList = new Vector();
    	Vector attIDList = new Vector();
    	getResourceTypes(attributelist);
   		// Turns "a|b|c" into "a,b,c" for IN (...). A non-numeric token makes parseInt throw out of
   		// this method, because this code is outside any try.
   		StringTokenizer tok = new StringTokenizer(attributelist,"|");
   		StringBuffer attribcndn=new StringBuffer();
   		int p=0;
   		while(tok.hasMoreTokens()){
   			int t=Integer.parseInt(tok.nextToken().trim());
   			if(p==0){
   				attribcndn.append(t);
   			}
   			else {
   				attribcndn.append(","+t);
   			}
   			p++;
   		}
    	
    	int resID = 0;
    	int attID = 0;
    	
    	String moquery = new String();
    	// Other roles see every monitor whose type matches an attribute's resource type.
    	// Operators, and the enterprise edition, get a RESOURCEID IN (...) restriction built from
    	// the request or from the owner.
    	if(!(role.equals("operator") || EnterpriseUtil.isIt360MSPEdition())) {
    		moquery = "select mo.DISPLAYNAME,mo.RESOURCEID,att.ATTRIBUTEID from AM_ManagedObject as mo,AM_ATTRIBUTES as att  where mo.TYPE=att.RESOURCETYPE and att.ATTRIBUTEID in ("+attribcndn+") order by mo.DISPLAYNAME";
    	}
    	else {
    		String oprcondition="";
    		if(request != null && EnterpriseUtil.isIt360MSPEdition()){
    			Vector resVector = EnterpriseUtil.filterResourceIds(request);
    			oprcondition = EnterpriseUtil.getCondition("mo.RESOURCEID", resVector);
    		}
    		else{
    			oprcondition = getQueryCondition("mo.RESOURCEID",owner);
    		}
    		moquery = "select mo.DISPLAYNAME,mo.RESOURCEID,att.ATTRIBUTEID from AM_ManagedObject as mo,AM_ATTRIBUTES as att  where mo.TYPE=att.RESOURCETYPE and "+oprcondition+"and att.ATTRIBUTEID in ("+attribcndn+") order by mo.DISPLAYNAME";
    	}
    	
    	try {
    		rs = AMConnectionPool.executeQueryStmt(moquery);
			// The three vectors stay parallel by index, one entry per monitor/attribute pair.
			p=0;
			while(rs.next()) {
				moNameList.add(rs.getString("DISPLAYNAME"));
				resIDList.add(rs.getString("RESOURCEID"));
				attIDList.add(rs.getString("ATTRIBUTEID"));
			}
			if(rs != null) {
				rs.close();
			}
			
			ArrayList moheatlist = new ArrayList();
			Hashtable threshold = new Hashtable();
			// One threshold set serves every row. With isUserThresh 1 it comes from the passed
			// values; otherwise it is configured or derived over all listed resources and
			// attributes.
			if(isUserThresh != 1) {
				threshold = getAttribThresh(getStringList(resIDList),attribcndn.toString(),archivedTableName);
			}
			else {
				threshold = getUserThresh(isthreshcnfgd,thCndn1,thValue1,thCndn2,thValue2,thCndn3,thValue3);
			}
			Hashtable thresholdlegend = getThresholdLegendData(threshold);
			
			// Each pair runs its own average query, in monitor display-name order.
			for(int i=0;i<resIDList.size();i++) {
				Hashtable moattrib = new Hashtable();
				ArrayList avgdata = SegmentReportUtil.getAttribAvgArchVal(period, Integer.parseInt((String)resIDList.get(i)), Integer.parseInt((String)attIDList.get(i)),archivedTableName);
				ArrayList heatlist=SegmentReportUtil.applyThreshforHeat(avgdata,threshold);
				moattrib.put("MO", (String)moNameList.get(i));
				moattrib.put("Heat", heatlist);
				moheatlist.add(moattrib);
			}
			
			// The result holds "monitortype", "heatdata" (a list of {MO, Heat}) and
			// "thresholdlegend". After an error in this try, the last two are absent.
			rethash.put("heatdata", moheatlist);
			rethash.put("thresholdlegend", thresholdlegend);
    	}catch(Exception e) {
    		e.printStackTrace();
    	}
    	
    	return rethash;
    }
    
    /**
     * Returns the resource types of the "|"-separated attribute ids as a quoted comma list such as
     * "'A','B'". Any query error, including the empty IN () that empty input produces, returns
     * null.
     */
    public static String getResourceTypes(String attributeid)
	{
		StringTokenizer tok = new StringTokenizer(attributeid,"|");
		boolean first = true;
		String attrid="";
		while(tok.hasMoreTokens())
		{
			int t = Integer.parseInt(tok.nextToken().trim());
			if(first)
			{
				attrid+=t;
				first=false;
			}
			else
				attrid+=","+t;
		}
		String q = "select resourcetype from AM_ATTRIBUTES where attributeid in ("+attrid+")";
		ResultSet rs = null;
		try{
			rs = AMConnectionPool.executeQueryStmt(q);
			first=true;
			String allrestype="";
			while(rs.next())
			{
				String temp = rs.getString("resourcetype");
				if(first)
				{
					allrestype+="'"+temp+"'";
					first=false;
				}
				else
				{
					allrestype+=","+"'"+temp+"'";
				}
			}
			rs.close();
			return allrestype;
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
    
    /**
     * Joins the elements with commas, e.g. [1,2,3] gives "1,2,3". A null or empty vector gives a
     * single space.
     */
    public static String getStringList(Vector v) {
		StringBuffer condition = new StringBuffer();
		if(v==null){
			return " ";
		}
		if(v != null && v.size() == 0)
		{
			return " ";
		}
		for(int i=0;i<v.size();i++)
		{
			if(i+1==v.size())
			{
				condition.append(v.get(i));
			}
			else
			{
				condition.append(v.get(i)+",");
			}
		}
		return condition.toString();
	}
    
    // Method for getting the business hours of each weekday from DB
    
    public static HashMap getBusinessRuleMap(String id){
    	
		AMConnectionPool.getInstance();
		ResultSet result=null;
		// Stays empty when no row matches or the query fails, and getBusinessRule relies on that.
		HashMap busi=new HashMap();	
		try{		
			String query="select * from AM_BUSINESSHOURSDETAILS where id='"+id+"'";;

	       	result = AMConnectionPool.executeQueryStmt(query);
			if(result.next()) {
				
				String monstmin = result.getString("MONDAYSTARTMINUTE");
				String monedmin = result.getString("MONDAYENDMINUTE");
				String tuestmin = result.getString("TUESDAYSTARTMINUTE");
				String tueedmin = result.getString("TUESDAYENDMINUTE");
				String wedstmin = result.getString("WEDNESDAYSTARTMINUTE");
				String wededmin = result.getString("WEDNESDAYENDMINUTE");
				String thustmin = result.getString("THURSDAYSTARTMINUTE");
				String thuedmin = result.getString("THURSDAYENDMINUTE");
				String fristmin = result.getString("FRIDAYSTARTMINUTE");
				String friedmin = result.getString("FRIDAYENDMINUTE");
				String satstmin = result.getString("SATURDAYSTARTMINUTE");
				String satedmin = result.getString("SATURDAYENDMINUTE");
				String sunstmin = result.getString("SUNDAYSTARTMINUTE");
				String sunedmin = result.getString("SUNDAYENDMINUTE");
				
				// Each day becomes "STARTTIME:STARTMINUTE-ENDTIME:ENDMINUTE", e.g. "9:30-18:0". A
				// null column is concatenated as "null".
				String sun = result.getString("SUNDAYSTARTTIME")+":"+sunstmin+"-"+result.getString("SUNDAYENDTIME")+":"+sunedmin;
				String mon = result.getString("MONDAYSTARTTIME")+":"+monstmin+"-"+result.getString("MONDAYENDTIME")+":"+monedmin;
				String tue = result.getString("TUESDAYSTARTTIME")+":"+tuestmin+"-"+result.getString("TUESDAYENDTIME")+":"+tueedmin;
				String wed = result.getString("WEDNESDAYSTARTTIME")+":"+wedstmin+"-"+result.getString("WEDNESDAYENDTIME")+":"+wededmin;				
				String thu = result.getString("THURSDAYSTARTTIME")+":"+thustmin+"-"+result.getString("THURSDAYENDTIME")+":"+thuedmin;
				String fri = result.getString("FRIDAYSTARTTIME")+":"+fristmin+"-"+result.getString("FRIDAYENDTIME")+":"+friedmin;
				String sat = result.getString("SATURDAYSTARTTIME")+":"+satstmin+"-"+result.getString("SATURDAYENDTIME")+":"+satedmin;
				// SELECTEDDAYS is a comma list of day names. getDayValue matches them ignoring
				// case but not surrounding spaces, so " Monday" gives "0" and that day stays
				// unselected.
				String selected=result.getString("SELECTEDDAYS");
				
				// Starts with all seven day keys. Removing the selected ones leaves the days to
				// mark closed.
				ArrayList a =new ArrayList();
				a.add("1");
				a.add("2");
				a.add("3");
				a.add("4");
				a.add("5");
				a.add("6");
				a.add("7");
				
				String temp[]=selected.split(",");
				
				for(int i=0;i<temp.length;i++){
					String key=getDayValue(temp[i]);
					if(a.contains(key)){
						// The key is a String, so remove(Object) deletes by value, not by index.
						// Duplicate names are harmless because of the contains check.
						a.remove(key);
					}
				}
				for(int g=0;g<a.size();g++){
					int k=Integer.parseInt(a.get(g).toString());
					if(k==1){
						// "25:00-25:00" marks a closed day. Hour 25 lies outside 0 to 23, and
						// getBizHourTimeStamps skips it.
						sun="25:00-25:00";
					}
					if(k==2){
						mon="25:00-25:00";
					}
					if(k==3){
						tue="25:00-25:00";
					}
					if(k==4){
						wed="25:00-25:00";
					}
					if(k==5){
						thu="25:00-25:00";
					}
					if(k==6){
						fri="25:00-25:00";
					}
					if(k==7){
						sat="25:00-25:00";
					}	
				}
				busi.put("1", sun);
				busi.put("2", mon);
				busi.put("3",tue);
				busi.put("4",wed);
				busi.put("5",thu);
				busi.put("6",fri);
				busi.put("7",sat);

				
				
			}
        }catch(Exception ex){
        	ex.printStackTrace();
        }
		return busi;
    }
    
    
    /**
     * Maps a day name, in any case, to "1" (Sunday) through "7" (Saturday). Any other text, or
     * null, gives "0".
     */
    public static String getDayValue(String day){
    	
    	if("sunday".equalsIgnoreCase(day)){
    		return "1";
    	}
    	else if("monday".equalsIgnoreCase(day)){
    		return "2";
    	}
    	else if("tuesday".equalsIgnoreCase(day)){
    		return "3";
    	}
    	else if("wednesday".equalsIgnoreCase(day)){
    		return "4";
    	}
    	else if("thursday".equalsIgnoreCase(day)){
    		return "5";
    	}
    	else if("friday".equalsIgnoreCase(day)){
    		return "6";
    	}
    	else if("saturday".equalsIgnoreCase(day)){
    		return "7";
    	}
    	return "0";
    }
    
    /**
     * The condition on the archived rows of a report range that uses the daily rows (DURATION=2) for
     * the whole days of the range and the hourly rows (DURATION=1) for the hours before the first
     * and after the last whole day. With no whole day in the range only hourly rows are used.
     */
    public static String getHourlyDailyCondition(String tableName, String timeColumn, long startTime, long endTime)
    {
    	Calendar cal = Calendar.getInstance();
    	cal.setTimeInMillis(startTime);
    	// Rounds the start up to the next midnight unless it is already exactly midnight. A start
    	// at 10:15 on day D gives firstDayStart at 00:00 of D+1.
    	if(cal.get(Calendar.HOUR_OF_DAY) != 0 || cal.get(Calendar.MINUTE) != 0 || cal.get(Calendar.SECOND) != 0 || cal.get(Calendar.MILLISECOND) != 0) {
    		cal.set(Calendar.HOUR_OF_DAY, 0);
    		cal.set(Calendar.MINUTE, 0);
    		cal.set(Calendar.SECOND, 0);
    		cal.set(Calendar.MILLISECOND, 0);
    		cal.add(Calendar.DATE, 1);
    	}
    	long firstDayStart = cal.getTimeInMillis();
    	cal.setTimeInMillis(endTime);
    	// Rounds the end down to its own midnight. An end at 14:00 on day E gives lastDayEnd at
    	// 00:00 of E, and the hourly part then covers 00:00 to 14:00 of E.
    	cal.set(Calendar.HOUR_OF_DAY, 0);
    	cal.set(Calendar.MINUTE, 0);
    	cal.set(Calendar.SECOND, 0);
    	cal.set(Calendar.MILLISECOND, 0);
    	long lastDayEnd = cal.getTimeInMillis();
    	String hourly = tableName+".DURATION=1 and "+timeColumn+" >="+startTime+" and "+timeColumn+" <="+endTime;
    	// A range inside one day, say 10:00 to 20:00 of D, gives firstDayStart D+1 after
    	// lastDayEnd D, so only hourly rows apply.
    	if(firstDayStart >= lastDayEnd) {
    		return hourly;
    	}
    	// Upper bounds use < so each boundary row is counted once. At firstDayStart only the daily
    	// row counts, and at lastDayEnd only the hourly row counts.
    	return " ( "+tableName+".DURATION=2 and "+timeColumn+" >="+firstDayStart+" and "+timeColumn+" <"+lastDayEnd
    			+" OR "+tableName+".DURATION=1 and ("+timeColumn+" >="+startTime+" and "+timeColumn+" <"+firstDayStart
    			+" OR "+timeColumn+" >="+lastDayEnd+" and "+timeColumn+" <="+endTime+")) ";
    }

    /* Splits the report range into hourly and daily ranges using the cleanup info from the AM_DataCleanupInfo table */
	public static long[] getDailyStartEndTime(long hourlyRptStartTime, long hourlyRptEndTime, String tableName)
	{
		// 90 hourly days and 365 daily days apply when no cleanup row has been read.
		long tmpHourlyCleanupDays=90; 
		long tmpDailyCleanupDays=365;  
		// Queries only while the field still holds -1. A failed or empty read leaves -1, so the
		// next call tries again.
		if(hourlyCleanupDays == -1) //Not loading from DB everytime   
		{
			String oldhourlyCleanupQuery = "SELECT  SCHEDULE_INTERVAL FROM  AM_DataCleanupInfo  where TABLENAME='"+tableName+"' AND CONDITIONS='DURATION=1'";
			String hourlyCleanupQuery = "SELECT  SCHEDULE_INTERVAL FROM  AM_DataCleanupInfo  where TABLENAME='"+tableName+"' AND CONDITIONS='DURATION=1'";

			FormatUtil.printQueryChange("ReportUtilities.java", oldhourlyCleanupQuery, hourlyCleanupQuery);
			ResultSet hourlyCleanupSet=null;
			try{
				AMConnectionPool.getInstance();
				hourlyCleanupSet = AMConnectionPool.executeQueryStmt(hourlyCleanupQuery);
				if(hourlyCleanupSet.next())
				{
					String hourlyCleanup=hourlyCleanupSet.getString("SCHEDULE_INTERVAL");
					// SCHEDULE_INTERVAL is divided by 24 with integer division. Example: 2160
					// gives 90 days, and 30 gives 1.
					hourlyCleanupDays=Integer.parseInt(hourlyCleanup)/24;
				}
			}catch(Exception ee)
			{
				ee.printStackTrace();
			}
			finally{
				if(hourlyCleanupSet!=null)
				{
					try{
						hourlyCleanupSet.close();
					}catch(Exception exc)
					{
						exc.printStackTrace();
					}
				}
			}
		}
		if(hourlyCleanupDays != -1)
		{
			tmpHourlyCleanupDays=hourlyCleanupDays;
		}	

		// Same caching as above for daily retention, with -2 as the not-loaded value.
		if(dailyCleanupDays == -2) //Not loading from DB everytime
		{
			String hourlyCleanupQuery = "SELECT  SCHEDULE_INTERVAL FROM  AM_DataCleanupInfo  where TABLENAME='"+tableName+"' AND CONDITIONS='DURATION=2'";
			ResultSet hourlyCleanupSet=null;
			try{
				AMConnectionPool.getInstance();
				hourlyCleanupSet = AMConnectionPool.executeQueryStmt(hourlyCleanupQuery);
				if(hourlyCleanupSet.next())
				{
					String hourlyCleanup=hourlyCleanupSet.getString("SCHEDULE_INTERVAL");
					dailyCleanupDays=Integer.parseInt(hourlyCleanup)/24;
				}
			}catch(Exception ee)
			{
				ee.printStackTrace();
			}
			finally{
				if(hourlyCleanupSet!=null)
				{
					try{
						hourlyCleanupSet.close();
					}catch(Exception exc)
					{
						exc.printStackTrace();
					}
				}
			}
		}
		if(dailyCleanupDays != -2)
			tmpDailyCleanupDays=dailyCleanupDays;

		long[] toReturn = new long[4];
		long currenttime = System.currentTimeMillis();
		// tmpHourlyCleanupDays is long, so the product is long: 90*86,400,000 = 7,776,000,000.
		long Hstarttime = currenttime - (tmpHourlyCleanupDays * 24 * 60 * 60 * 1000);
		long Hendtime = currenttime;
		long Dstarttime = Hendtime - (tmpDailyCleanupDays * 24 * 60 * 60 * 1000);
		long Dendtime = Hendtime;
		long dailyRptStartTime=0;
		long dailyRptEndTime=0;
		long hourRptSTtime=0,hourRptEDtime=0;
		long timediff = currenttime-hourlyRptStartTime;
		// timediff/86,400,000 is long division, so dayDiff is whole days. 100.7 days gives 100.
		long dayDiff = Math.round(timediff/(24 * 60 * 60 * 1000));

		// When the report starts before hourly retention, daily rows cover [report start, now
		// minus retention] and hourly rows the rest. Retention 90 with a start 120 days ago gives
		// daily from 120 to 90 days ago and hourly from 90 days ago to the end.
		if(dayDiff > tmpHourlyCleanupDays){
			hourRptEDtime = hourlyRptEndTime;
			hourRptSTtime = Hstarttime;
			dailyRptEndTime =  hourRptSTtime;
			dailyRptStartTime = hourlyRptStartTime;
			// If the report ends before hourly data begins, daily rows cover the whole report, and
			// the zero hourly bounds select no DURATION=1 row.
			if(hourlyRptEndTime < dailyRptEndTime){ 
				//report ends before the hourly data range, so only daily data applies
				dailyRptEndTime=hourlyRptEndTime; 
				hourRptEDtime = 0;
				hourRptSTtime = 0;
			}
		}else{
			// Inside hourly retention the daily elements stay 0, which getBizHourTimeStamps tests
			// with timeStamp[2] > 0.
			hourRptEDtime = hourlyRptEndTime;
			hourRptSTtime = hourlyRptStartTime;
		}

		toReturn[0]=hourRptSTtime;
		toReturn[1]=hourRptEDtime;
		toReturn[2]=dailyRptStartTime;
		toReturn[3]=dailyRptEndTime;
		return toReturn;
	}
	
	public static String getQueryCondition(String coloumn,String owner)
	{
		return getQueryCondition(coloumn, owner, null);
	}
	
	public static String getQueryCondition(String coloumn,String owner,HttpServletRequest request)
	{
		AMConnectionPool.getInstance();
		ResultSet set = null;
		Vector ridlist = new Vector();
		
		// Starts from the owner's groups and their descendants, then adds each direct child of
		// those parents that are TYPE=1 groups. The combined list becomes "coloumn in (...)", and
		// duplicate ids are harmless inside IN.
		if(request!=null && EnterpriseUtil.isIt360MSPEdition()){
			ridlist = getResourceIdentity(owner, request);
		}
		else{
			ridlist = getResourceIdentity(owner);
		}
		// An empty id list becomes "in (-1) ", so the query stays valid.
		String resids = getCondition("pcm.PARENTID",ridlist);
		String query = "select pcm.CHILDID from AM_PARENTCHILDMAPPER as pcm,AM_HOLISTICAPPLICATION as ha where "+resids+" and ha.HAID=pcm.PARENTID and ha.TYPE=1 group by pcm.CHILDID";
		try
		{
			set = AMConnectionPool.executeQueryStmt(query);
			while(set.next())
			{
				ridlist.add(set.getString("CHILDID"));
			}
			set.close();
		}catch(Exception e2)
		{
			e2.printStackTrace();
		} 
		String condition = getCondition(coloumn,ridlist);
		return condition;
	} 
	
	public static String getCondition(String column,Vector v)
	{
		// Builds "column in (a,b,c)" with the values unquoted. A null or empty vector gives
		// "column in (-1) ", so the list is never empty.
		StringBuffer condition = new StringBuffer(column+" in (");
		if(v==null){
			return column+" in (-1) ";
		}
		if(v != null && v.size() == 0)
		{
			return column+" in (-1) ";
		}
		for(int i=0;i<v.size();i++)
		{
			if(i+1==v.size())
			{
				condition.append(v.get(i)+")");
			}
			else
			{
				condition.append(v.get(i)+",");
			}
		}
		return condition.toString();
	}

	public static Vector getResourceIdentityForOwner(String owner){

		return getResourceIdentityForOwner(owner, null);
	}
	
	public static Vector getResourceIdentityForOwner(String owner, HttpServletRequest request){
		Vector v = new Vector();
		// The enterprise edition with a request takes its ids from
		// EnterpriseUtil.filterResourceIds and skips the queries.
		if(request!=null && EnterpriseUtil.isIt360MSPEdition()){
			v = EnterpriseUtil.filterResourceIds(request);
			return v;
		}

		try
		{
			ArrayList list = new ArrayList();
			AMConnectionPool.getInstance();
			// This join of all groups is passed to ReportUtil.getSortedList for each owned group
			// below.
			ArrayList groupsList = DBUtil.getRows("select RESOURCENAME,RESOURCEID,PARENTID from AM_HOLISTICAPPLICATION left outer join AM_ManagedObject on AM_ManagedObject.RESOURCEID=AM_HOLISTICAPPLICATION.HAID left outer join AM_PARENTCHILDMAPPER on AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID order by PARENTID");
			String query = "select RESOURCENAME,RESOURCEID from AM_ManagedObject,AM_HOLISTICAPPLICATION,AM_HOLISTICAPPLICATION_OWNERS,AM_UserPasswordTable where AM_ManagedObject.RESOURCEID=AM_HOLISTICAPPLICATION.HAID and AM_HOLISTICAPPLICATION.HAID=AM_HOLISTICAPPLICATION_OWNERS.HAID and AM_HOLISTICAPPLICATION_OWNERS.OWNERID=AM_UserPasswordTable.USERID and AM_UserPasswordTable.USERNAME=? order by RESOURCENAME";
			PreparedStatement ps = null;
			try
			{
				ps = AMConnectionPool.getPreparedStatement(query);
				ps.setString(1, owner);
				ResultSet rs = AMConnectionPool.executeQuery(ps);
				ArrayList temp = new ArrayList();
				ArrayList insideTemp = new ArrayList();
				while(rs.next())
				{
					v.add(rs.getString(2));
					list.add(rs.getString(2));
					// temp is not cleared between rows. Element 1 of every list in temp is added
					// to list, and list only decides which groups' children go into v.
					ReportUtil.getSortedList(rs.getString(2),groupsList,temp,"","");
					for(int i=0;i<temp.size();i++)
					{
						insideTemp = (ArrayList)temp.get(i);
						list.add((String)insideTemp.get(1));
					}
				}
				rs.close();
			}catch(Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				AMConnectionPool.closePreparedStatement(ps);
			}
			String query1="SELECT AM_HOLISTICAPPLICATION.HAID HAA,AM_PARENTCHILDMAPPER.CHILDID FROM AM_HOLISTICAPPLICATION,AM_PARENTCHILDMAPPER WHERE AM_HOLISTICAPPLICATION.HAID=AM_PARENTCHILDMAPPER.PARENTID";
			try
			{
				ResultSet rs1 = AMConnectionPool.executeQueryStmt(query1);
				while(rs1.next())
				{
					// v receives the owned group ids plus the direct children of every group found
					// in list.
					if((list.indexOf(rs1.getString("HAA")))!=-1)
						v.add(rs1.getString("CHILDID"));
				}
				rs1.close();
			}catch(Exception e)
			{
				e.printStackTrace();
			}

		}catch(Exception exc)
		{
			exc.printStackTrace();
		}
		return v;
	}
	
	
	public static Vector getResourceIdentity(String owner)
	{
		return getResourceIdentity(owner, null);
	}
	
	public static Vector getResourceIdentity(String owner,HttpServletRequest request){
		
		Vector v = new Vector();

		// The enterprise edition with a request returns the filtered ids and skips the queries.
		if(request!=null && EnterpriseUtil.isIt360MSPEdition()){
			v = EnterpriseUtil.filterResourceIds(request);
			return v;
		}
		try
		{
			ArrayList list = new ArrayList(5);
			AMConnectionPool.getInstance();
			String query1="SELECT HAID FROM AM_HOLISTICAPPLICATION_OWNERS,AM_UserPasswordTable where AM_HOLISTICAPPLICATION_OWNERS.OWNERID=AM_UserPasswordTable.USERID and AM_UserPasswordTable.USERNAME=?";
			PreparedStatement ps = null;
			try
			{
				ps = AMConnectionPool.getPreparedStatement(query1);
				ps.setString(1, owner);
				ResultSet rs = AMConnectionPool.executeQuery(ps);
				while(rs.next())
				{
					v.add(rs.getString("HAID"));
					list.add(rs.getString("HAID"));
				}
				rs.close();
			}catch(Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				AMConnectionPool.closePreparedStatement(ps);
			}
			String query="SELECT AM_HOLISTICAPPLICATION.HAID HAA,AM_PARENTCHILDMAPPER.CHILDID FROM AM_HOLISTICAPPLICATION,AM_PARENTCHILDMAPPER WHERE AM_HOLISTICAPPLICATION.HAID=AM_PARENTCHILDMAPPER.PARENTID";
			try
			{
				ResultSet rs1 = AMConnectionPool.executeQueryStmt(query);
				while(rs1.next())
				{
					// Each direct child of an owned group is added. The extra query also adds that
					// child's own children when the child's type is one of the three listed, so
					// one query runs per child.
					if((list.indexOf(rs1.getString("HAA")))!=-1){
						v.add(rs1.getString("CHILDID"));
						
						String qry = "select DISTINCT AM_PARENTCHILDMAPPER.CHILDID from AM_PARENTCHILDMAPPER,AM_ManagedObject "+
						"where AM_PARENTCHILDMAPPER.PARENTID="+Integer.parseInt(rs1.getString("CHILDID"))+" and AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.PARENTID and AM_ManagedObject.TYPE in ('Amazon','VMWare ESX/ESXi','Hyper-V-Server')";
						ResultSet set = AMConnectionPool.executeQueryStmt(qry);
						try
						{
							while(set.next())
							{
								v.add(set.getString("CHILDID"));
							}
						}catch(Exception err)
						{
							err.printStackTrace();
						}
						finally
						{
							// The inner result set is closed in finally even when reading it
							// fails.
							set.close();
						}
					}
				}
				rs1.close();
			}catch(Exception e)
			{
				e.printStackTrace();
			}

		}catch(Exception exc)
		{
			exc.printStackTrace();
		}
		return v;
	}
	
	/**
	 * @param hourlyCleanup the hourlyCleanupDays to set
	 */
	public static void setHourlyCleanupDays(int hourlyCleanup) {
		// -1 makes the next getDailyStartEndTime reload from the database. Any other value is used
		// directly as days.
		SegmentReportUtil.hourlyCleanupDays = hourlyCleanup;
	}

	/**
	 * @param dailyCleanup the dailyCleanupDays to set
	 */
	public static void setDailyCleanupDays(int dailyCleanup) {
		// -2 makes the next getDailyStartEndTime reload from the database. Any other value is used
		// directly as days.
		SegmentReportUtil.dailyCleanupDays = dailyCleanup;
	}
	
	public static boolean doesThresholdMatch(long valueForValidation, String criticalCondition,
			long criticalThreshold)
	{
		// Compares longs, so averages must be truncated first, as applyThreshforHeat does. An
		// unknown code returns false, and a null code throws NullPointerException.
		if (criticalCondition.equals("EQ"))
		{
			if (valueForValidation == criticalThreshold)
			{
				return true;
			} else
			{
				return false;
			}
		} else if (criticalCondition.equals("NE"))
		{
			if (valueForValidation != criticalThreshold)
			{
				return true;
			} else
			{
				return false;
			}
		} else if (criticalCondition.equals("GT"))
		{
			if (valueForValidation > criticalThreshold)
			{
				return true;
			} else
			{
				return false;
			}
		} else if (criticalCondition.equals("LT"))
		{
			if (valueForValidation < criticalThreshold)
			{
				return true;
			} else
			{
				return false;
			}
		} else if (criticalCondition.equals("LE"))
		{
			if (valueForValidation <= criticalThreshold)
			{
				return true;
			} else
			{
				return false;
			}
		} else if (criticalCondition.equals("GE"))
		{
			if (valueForValidation >= criticalThreshold)
			{
				return true;
			} else
			{
				return false;
			}
		}
		return false;
	}

	public static String getDayorTime(int timestamp, int categ) {
		
		String timeinStr = null;
		// categ 1 gives a 12-hour label: 0 gives "12" plus the "AM" text, 11 gives "11" plus AM,
		// 12 gives "12" plus PM, and 13 gives "1" plus PM. Any other categ gives a weekday, 0 for
		// Sunday.
		if(categ == 1) {
			if(timestamp == 0) { 
				timeinStr = 12+FormatUtil.getString("AM");
			}
			else if(timestamp < 12) { 
				timeinStr = timestamp+FormatUtil.getString("AM"); 
			}
			else if(timestamp == 12) { 
				timeinStr = timestamp+FormatUtil.getString("PM"); 
			}
			else { 
				timeinStr = Integer.toString(timestamp-12)+FormatUtil.getString("PM"); 
			}
		} else {
			if(timestamp == 0) {
				timeinStr= FormatUtil.getString("Sunday");
			}
			else if(timestamp == 1) {
				 timeinStr = FormatUtil.getString("Monday");
			}
			else if(timestamp == 2) {
				timeinStr = FormatUtil.getString("Tuesday");
			}
			else if(timestamp == 3) {
				timeinStr = FormatUtil.getString("Wednesday");
			}
			else if(timestamp == 4) {
				timeinStr = FormatUtil.getString("Thursday");
			}
			else if(timestamp == 5) {
				timeinStr = FormatUtil.getString("Friday");
			}
			else {
				// Any number other than 0 to 5, including negatives, falls through to Saturday.
				timeinStr = FormatUtil.getString("Saturday");
			}
		}
		return timeinStr;
	}
}
