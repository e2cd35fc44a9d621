package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.db.AMConnectionBreakHandlerImpl;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.CalendarUtil;
import java.sql.ResultSet;
import java.sql.Time;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Set;

/**
 * Decides from the maintenance schedule tables whether a task is in maintenance, and keeps the
 * static set of tasks inside a window.
 */
public class DataCollectionControllerUtil {

    /**
     * Task ids, as strings, whose maintenance window covers the time of their last check.
     */
    public static Set<String> activeTasks;
    private static ArrayList maintenanceTable=null;
    private static Hashtable messageTable=null;
    private static boolean islocked;


    // Returns "4" when one of the task's active maintenance schedules covers the current time.
    public static String underMaintenanceTaskCheck(String resourceid, int attributeid, long collectiontime){
        // Result codes are "1" by default, "2" for no mapped object or a childless group, "3" for
        // an ended custom window and "4" for in maintenance. resourceid is parsed and matched
        // against TASKID.
        String underMaintenanceStatus = "1";
        long residLong = AMSecurityUtil.parseLong(resourceid);
        boolean noExpiredSatusForTask = false;
	// The task leaves activeTasks at the start of every check and is added back only when a window
	// covers now, so the set holds only tasks currently in maintenance.
	activeTasks.remove(resourceid);
        // Polls every 200 ms until islocked is false; nothing here sets it. An interrupt only
        // prints a trace and the wait goes on.
        while(islocked){
            try{
                Thread.sleep(200);
	    }catch(Exception e){
                e.printStackTrace();
	    }
        }
        // Holds off the queries while a connection refresh is in progress, polling the same way.
        while(AMConnectionBreakHandlerImpl.isRefreshInProgress()){
            try{
                Thread.sleep(200);
	    }catch(Exception e){
                e.printStackTrace();
	    }
        }
	
        try{
            // With no cached maintenanceTable entries the task is reported "1" without any query.
            if(maintenanceTable==null || maintenanceTable.isEmpty()){
                return "1";
	    }
	}
	catch(Exception e){
            e.printStackTrace();
            return "1";
	}

        boolean undermaintenance = false;
        String type="";
        ResultSet rs1=null,rs=null;
	AMConnectionPool amcp =AMConnectionPool.getInstance(); 
	try{
            // No mapped object returns "2". An "HAI" object counts as a group and also returns "2"
            // when it has no child rows. A failure here falls through to the schedule checks.
            rs1=amcp.executeQueryStmt("select AM_ManagedObject.TYPE from AM_ManagedObject,"+ 
            "AM_TASKIDRESOURCEIDMAPPER where AM_ManagedObject.RESOURCEID=AM_TASKIDRESOURCEIDMAPPER.RESOURCEID and AM_TASKIDRESOURCEIDMAPPER.TASKID="+residLong);
            if(rs1.next()){
                type="HAI".equals(rs1.getString("TYPE"))?"group":"";
                if(type.equals("group")){
                    ResultSet rs2=null;
                    try{
			rs2 = amcp.executeQueryStmt("select AM_TASKIDRESOURCEIDMAPPER.TASKID,AM_ManagedObject.RESOURCEID,AM_PARENTCHILDMAPPER.CHILDID from"+ 
                        " AM_ManagedObject,AM_TASKIDRESOURCEIDMAPPER,AM_PARENTCHILDMAPPER where"+ 
                        " AM_ManagedObject.RESOURCEID=AM_TASKIDRESOURCEIDMAPPER.RESOURCEID and "+
                        " AM_ManagedObject.TYPE='HAI' and " +
			" AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.PARENTID and AM_TASKIDRESOURCEIDMAPPER.TASKID="+residLong);
                        if(rs2.next()){
                            underMaintenanceStatus = "1";
                        }else{
                            underMaintenanceStatus = "2";
			    activeTasks.remove(resourceid);

			    return underMaintenanceStatus;
                        }
                    
                    }catch(Exception e){
                        e.printStackTrace();
                    }finally{
                        amcp.closeResultSet(rs2);
                    }
                }
            }else{
                underMaintenanceStatus = "2";
                activeTasks.remove(resourceid);
                return underMaintenanceStatus;
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            amcp.closeResultSet(rs1);
        }
	
	try{	
	    long creationtime = 0;
	    // Monthly tasks (TYPE 4) are left out here and read by the second query. Only STATUS=1
	    // configs of this task are scanned.
	    String query = "select AM_TASKIDRESOURCEIDMAPPER.TASKID, AM_TASKIDRESOURCEIDMAPPER.RESOURCEID, "
                 +"AM_MAINTENANCECONFIG.TASKNAME, AM_MAINTENANCECONFIG.TYPE,AM_MAINTENANCECONFIG.TIMEZONE as TIMEZONE, "
                + "AM_DAILYMAINTENANCE.STARTTIME as DAILY_STARTTIME, AM_DAILYMAINTENANCE.ENDTIME as DAILY_ENDTIME, "
                + "AM_DAILYMAINTENANCE.EFFECTFROMTIME as DAILY_EFFECTFROMTIME, AM_WEEKLYMAINTENANCE.STARTDAY as WEEKLY_STARTDAY, "
                + "AM_WEEKLYMAINTENANCE.STARTTIME as WEEKLY_STARTTIME, AM_WEEKLYMAINTENANCE.ENDDAY as WEEKLY_ENDDAY, "
                + "AM_WEEKLYMAINTENANCE.ENDTIME as WEEKLY_ENDTIME, AM_CUSTOMMAINTENANCE.STARTTIME as CUSTOM_STARTTIME, AM_CUSTOMMAINTENANCE.ENDTIME as CUSTOM_ENDTIME "
		+ "from AM_TASKIDRESOURCEIDMAPPER, AM_MAINTENANCECONFIG "+
		"left outer join AM_DAILYMAINTENANCE " +
		"on AM_DAILYMAINTENANCE.TASKID = AM_MAINTENANCECONFIG.TASKID "+
		"left outer join AM_WEEKLYMAINTENANCE " +
		"on AM_WEEKLYMAINTENANCE.TASKID = AM_MAINTENANCECONFIG.TASKID "+
	   	"left outer join AM_CUSTOMMAINTENANCE " +
		"on AM_CUSTOMMAINTENANCE.TASKID = AM_MAINTENANCECONFIG.TASKID "+
		"where AM_MAINTENANCECONFIG.TASKID=AM_TASKIDRESOURCEIDMAPPER.TASKID" +
		" and AM_MAINTENANCECONFIG.STATUS=1 and AM_TASKIDRESOURCEIDMAPPER.TASKID=" + residLong +
                " and AM_MAINTENANCECONFIG.TYPE not in('4') order by AM_TASKIDRESOURCEIDMAPPER.TASKID";
            String timezone =null;
	    rs=amcp.executeQueryStmt(query);
	    while(rs.next()) {
                timezone = rs.getString("TIMEZONE");
                // Each row carries its own timezone, so the current time is recomputed per row.
                Calendar calendar = CalendarUtil.computeCurrentTime(timezone);
                if(rs.getInt("TYPE") == 1){
                    //Daily Maintenance
                    try{
                        Hashtable maint = new Hashtable();
			// Daily windows apply only after DAILY_EFFECTFROMTIME; a null value throws and the row
			// is skipped.
			if(rs.getTimestamp("DAILY_EFFECTFROMTIME").getTime() < calendar.getTimeInMillis()){
                            Calendar fromcal = Calendar.getInstance();
                            Calendar tocal = Calendar.getInstance();
                            Time starttime = rs.getTime("DAILY_STARTTIME");
                            Time endtime = rs.getTime("DAILY_ENDTIME");
                            // fromcal starts as today at the start time; the branches below shift
                            // it or the end by one day.
                            fromcal.set(calendar.get(Calendar.YEAR) , calendar.get(Calendar.MONTH) , calendar.get(Calendar.DAY_OF_MONTH) , starttime.getHours() , starttime.getMinutes() , 0);
			    // A window that crosses midnight, e.g. 22:00 to 02:00, is placed by the current
			    // hour. At 01:30 it runs from yesterday 22:00 to today 02:00. At 23:00 it runs
			    // from today 22:00 to tomorrow 02:00. At 02:30 the end moves to tomorrow, so
			    // nothing matches until 22:00.
			    if(starttime.getHours() > endtime.getHours()){//startHour is larger
				if(endtime.getHours() >= calendar.get(Calendar.HOUR_OF_DAY))//curH is Smaller than reqH
				{
				    if(endtime.getHours() == calendar.get(Calendar.HOUR_OF_DAY) && endtime.getMinutes() < calendar.get(Calendar.MINUTE)){
					tocal.set(calendar.get(Calendar.YEAR) , calendar.get(Calendar.MONTH) , calendar.get(Calendar.DAY_OF_MONTH) + 1 , endtime.getHours() , endtime.getMinutes() , 0); // add One DAY
				    }else{
					fromcal.set(calendar.get(Calendar.YEAR) , calendar.get(Calendar.MONTH) , calendar.get(Calendar.DAY_OF_MONTH) - 1 , starttime.getHours() , starttime.getMinutes() , 0); // minus One DAY
					tocal.set(calendar.get(Calendar.YEAR) , calendar.get(Calendar.MONTH) , calendar.get(Calendar.DAY_OF_MONTH) , endtime.getHours() , endtime.getMinutes() , 0);
				    }
				}else{//makeEndDay +1
				    tocal.set(calendar.get(Calendar.YEAR) , calendar.get(Calendar.MONTH) , calendar.get(Calendar.DAY_OF_MONTH)+1 , endtime.getHours() , endtime.getMinutes() , 0);
				}
		            }else if(starttime.getHours() == endtime.getHours()){
				// Same hour with the start minute after the end minute wraps almost a full day,
				// e.g. 10:45 to 10:15. Before 10:45 the window is yesterday 10:45 to today 10:15;
				// otherwise it is today 10:45 to tomorrow 10:15. A start minute at or before the
				// end minute stays within one day.
				if(starttime.getMinutes() > endtime.getMinutes()){//startMin is large
				    if(starttime.getHours() >= calendar.get(Calendar.HOUR_OF_DAY) && (starttime.getHours() != calendar.get(Calendar.HOUR_OF_DAY) || starttime.getMinutes() > calendar.get(Calendar.MINUTE))){
					fromcal.set(calendar.get(Calendar.YEAR) , calendar.get(Calendar.MONTH) , calendar.get(Calendar.DAY_OF_MONTH) - 1 , starttime.getHours() , starttime.getMinutes() , 0);
					tocal.set(calendar.get(Calendar.YEAR) , calendar.get(Calendar.MONTH) , calendar.get(Calendar.DAY_OF_MONTH) , endtime.getHours() , endtime.getMinutes() , 0);
				    }else{
					tocal.set(calendar.get(Calendar.YEAR) , calendar.get(Calendar.MONTH) , calendar.get(Calendar.DAY_OF_MONTH) + 1 , endtime.getHours() , endtime.getMinutes() , 0);
				    }
		                }else{
				    tocal.set(calendar.get(Calendar.YEAR) , calendar.get(Calendar.MONTH) , calendar.get(Calendar.DAY_OF_MONTH) , endtime.getHours() , endtime.getMinutes() , 0);
				}
                    	    }else{
				tocal.set(calendar.get(Calendar.YEAR) , calendar.get(Calendar.MONTH) , calendar.get(Calendar.DAY_OF_MONTH) , endtime.getHours() , endtime.getMinutes() , 0);
                    	    }
                            if((fromcal.getTimeInMillis() <= calendar.getTimeInMillis() ) && (tocal.getTimeInMillis() >= calendar.getTimeInMillis())){
                                undermaintenance = true;
                                AMLog.debug("UNDER MAINTENANCE : For the Monitor : " + resourceid+ "  started @ " + fromcal.getTime()+","+ fromcal.getTimeInMillis() + " and completed @ " + tocal.getTime()+","+tocal.getTimeInMillis());
                                underMaintenanceStatus = "4";
				activeTasks.add(resourceid);
                                // The break leaves only this loop. The monthly query below still
                                // runs, but it can only set "4", never lower the result.
                                break;
                            }
			}
		    }catch(Exception e){
			e.printStackTrace();
		    }
		}else if(rs.getInt("TYPE") == 2){
                    //Weekly Maintenance
                    try{
                        // Values follow Calendar.DAY_OF_WEEK numbering.
                        Hashtable weekday = new Hashtable();
                        weekday.put("Sunday","1");
                        weekday.put("Monday","2");
                        weekday.put("Tuesday","3");
                        weekday.put("Wednesday","4");
                        weekday.put("Thursday","5");
                        weekday.put("Friday","6");
                        weekday.put("Saturday","7");
			Calendar fromcal 	 = Calendar.getInstance();
			Calendar tocal 	 = Calendar.getInstance();
			Calendar prevweekfromcal = Calendar.getInstance();
			Calendar prevweektocal   = Calendar.getInstance();
            	        Time starttime = rs.getTime("WEEKLY_STARTTIME");
                        Time endtime 	= rs.getTime("WEEKLY_ENDTIME");
                        String startday = rs.getString("WEEKLY_STARTDAY");
			String endday 	=rs.getString("WEEKLY_ENDDAY");
			// An unknown day name gives null here, Integer.parseInt throws, and the catch skips
			// the row.
			int startday_int = Integer.parseInt((String)weekday.get(startday));
                        int endday_int 	= Integer.parseInt((String)weekday.get(endday));
			
			fromcal = CalendarUtil.getDateTimeOfWeek(startday_int,starttime.getHours(),starttime.getMinutes(),starttime.getSeconds());
			tocal = CalendarUtil.getDateTimeOfWeek(endday_int,endtime.getHours(),endtime.getMinutes(),endtime.getSeconds());	
			// A week window whose end comes before its start, such as Friday 22:00 to Monday
			// 06:00, gets its end moved seven days later.
			if(fromcal.getTimeInMillis() > tocal.getTimeInMillis()){
				Calendar ref =tocal;
				tocal.add(Calendar.DATE, 7);
			}
			// The copies shifted back seven days catch an occurrence that began in the previous
			// week and is still open.
			prevweekfromcal = (Calendar)fromcal.clone();
			prevweektocal = (Calendar)tocal.clone();
			
			Calendar ref =prevweekfromcal;
			prevweekfromcal.add(Calendar.DATE, -7);//prev week check
			
			ref =prevweektocal;
			prevweektocal.add(Calendar.DATE, -7);//prev week check
		
			boolean thisweek = true;

			if((fromcal.getTimeInMillis() <= calendar.getTimeInMillis() ) && (tocal.getTimeInMillis() >= calendar.getTimeInMillis())){
				undermaintenance = true;	
				AMLog.debug("UNDER MAINTENANCE : For the Monitor : " + resourceid+ "  started @ " + fromcal.getTime()+","+ fromcal.getTimeInMillis() + " and completed @ " + tocal.getTime()+","+tocal.getTimeInMillis());
				{
					underMaintenanceStatus = "4";
					activeTasks.add(resourceid);
					
				}
			}else if((prevweekfromcal.getTimeInMillis() <= calendar.getTimeInMillis() ) 
						&& (prevweektocal.getTimeInMillis() >= calendar.getTimeInMillis())){

				undermaintenance = true;
				AMLog.debug("UNDER MAINTENANCE : For the Monitor : " + resourceid+ "  started @ " + prevweekfromcal.getTime()+","+ prevweekfromcal.getTimeInMillis() + " and completed @ " + prevweektocal.getTime()+","+prevweektocal.getTimeInMillis());
				{
					underMaintenanceStatus = "4";
					activeTasks.add(resourceid);
					thisweek = false;	
				}
			}
			if(undermaintenance){
				break;
			}
		    }catch(Exception e){
			e.printStackTrace();
		    }
		}else if(rs.getInt("TYPE") == 3){
		    //Custom Maintenance
		    try{
			// An ended window marks "3"; a window still ahead sets the flag checked before
			// returning.
			if(rs.getTimestamp("CUSTOM_ENDTIME").getTime() < calendar.getTimeInMillis()){
			    underMaintenanceStatus = "3";
			}
			else if((rs.getTimestamp("CUSTOM_STARTTIME").getTime() <= calendar.getTimeInMillis() ) && (rs.getTimestamp("CUSTOM_ENDTIME").getTime() >= calendar.getTimeInMillis())){
				undermaintenance = true;
				AMLog.debug("UNDER MAINTENANCE : For the Monitor : " + resourceid+ "  started @ " + rs.getTimestamp("CUSTOM_STARTTIME").getTime() + " and completed @ " + rs.getTimestamp("CUSTOM_ENDTIME").getTime());
				{
					underMaintenanceStatus = "4";
					activeTasks.add(resourceid);
					break;
				}
			}
			else if(rs.getTimestamp("CUSTOM_STARTTIME").getTime() > calendar.getTimeInMillis()) {
				noExpiredSatusForTask = true;
			}        
		    }catch(Exception e){
			e.printStackTrace();
		    }
                }
	    }
	}catch(Exception e){
	    e.printStackTrace();
	}finally{
	    amcp.closeResultSet(rs);
	}
	try{	
	    String query = "select AM_MONTHLYMAINTENANCE.TASKID,RESOURCEID as RESID,TYPE,TIMEZONE, EFFECTFROMTIME,SCHEDULEDMONTHS,DATEWISE,LAST,STARTSON,STARTDAY,AMW.STARTTIME as WEEKWISESTARTTIME,"+
		"ENDAFTER,AMW.ENDTIME as WEEKWISEENDTIME,AMD.STARTTIME as DATEWISESTARTTIME,AMD.ENDTIME as DATEWISEENDTIME,AMD.STARTDATE,AMD.ENDDATE from AM_TASKIDRESOURCEIDMAPPER,AM_MAINTENANCECONFIG,AM_MONTHLYMAINTENANCE "+
		"left join AM_MONTHLYMAINTENANCE_WEEKWISE AMW on AMW.TASKID=AM_MONTHLYMAINTENANCE.TASKID "+
		"left join  AM_MONTHLYMAINTENANCE_DATEWISE AMD on AMD.TASKID=AM_MONTHLYMAINTENANCE.TASKID "+
		"where AM_MONTHLYMAINTENANCE.taskid=AM_MAINTENANCECONFIG.TASKID and AM_MAINTENANCECONFIG.TASKID=AM_TASKIDRESOURCEIDMAPPER.TASKID and AM_MAINTENANCECONFIG.TASKID=AM_MONTHLYMAINTENANCE.TASKID "
		+ "and AM_MAINTENANCECONFIG.STATUS=1 and AM_MAINTENANCECONFIG.TYPE=4 and AM_TASKIDRESOURCEIDMAPPER.TASKID=" + residLong +
                " order by AM_TASKIDRESOURCEIDMAPPER.TASKID";
            // On MySQL the four time columns go through TIME(); the query is otherwise the same.
            if(DBQueryUtil.isMysql()){
                query = "select AM_MONTHLYMAINTENANCE.TASKID,RESOURCEID as RESID,TYPE,TIMEZONE, EFFECTFROMTIME,SCHEDULEDMONTHS,DATEWISE,LAST,STARTSON,STARTDAY,TIME(AMW.STARTTIME) as WEEKWISESTARTTIME,"+
			"ENDAFTER,TIME(AMW.ENDTIME) as WEEKWISEENDTIME,TIME(AMD.STARTTIME) as DATEWISESTARTTIME,TIME(AMD.ENDTIME) as DATEWISEENDTIME,AMD.STARTDATE,AMD.ENDDATE from AM_TASKIDRESOURCEIDMAPPER,AM_MAINTENANCECONFIG,AM_MONTHLYMAINTENANCE "+
			"left join AM_MONTHLYMAINTENANCE_WEEKWISE AMW on AMW.TASKID=AM_MONTHLYMAINTENANCE.TASKID "+
			"left join  AM_MONTHLYMAINTENANCE_DATEWISE AMD on AMD.TASKID=AM_MONTHLYMAINTENANCE.TASKID "+
			"where AM_MONTHLYMAINTENANCE.taskid=AM_MAINTENANCECONFIG.TASKID and AM_MAINTENANCECONFIG.TASKID=AM_TASKIDRESOURCEIDMAPPER.TASKID and AM_MAINTENANCECONFIG.TASKID=AM_MONTHLYMAINTENANCE.TASKID "
			+ "and AM_MAINTENANCECONFIG.STATUS=1 and AM_MAINTENANCECONFIG.TYPE=4 and AM_TASKIDRESOURCEIDMAPPER.TASKID=" + residLong +
			" order by AM_TASKIDRESOURCEIDMAPPER.TASKID";
	    	
            }
            String timezone = null;
            rs=amcp.executeQueryStmt(query);
            while(rs.next()){
                timezone = rs.getString("TIMEZONE");
                Calendar calendar = CalendarUtil.computeCurrentTime(timezone);
                Calendar cal1 = null;
                Calendar cal2 = null;
				
                if(rs.getInt("TYPE") == 4){
                    // Monthly rows count only from EFFECTFROMTIME, compared in the row's timezone.
                    if(rs.getTimestamp("EFFECTFROMTIME").getTime() <= calendar.getTimeInMillis()){
			    String scheduledMonths = rs.getString("SCHEDULEDMONTHS"); 
			    try {
                                // SCHEDULEDMONTHS holds one character per month indexed by
                                // Calendar.MONTH, with January at 0; '1' selects the month. A
                                // shorter or null string throws, and the catch skips the row.
                                if(scheduledMonths.charAt(calendar.get(Calendar.MONTH))== '1'){
				boolean checkOverFlow = false;
                                boolean checkEndDateOverFlow = false;
                                   if(rs.getBoolean("DATEWISE")){
                                        Time starttime = rs.getTime("DATEWISESTARTTIME");
                                        Time endtime = rs.getTime("DATEWISEENDTIME");
				        int startdate_int = rs.getInt("STARTDATE");
                                        int enddate_int = rs.getInt("ENDDATE");
					// Negative dates count back from the month end, and only when both are
					// negative. If getMaxDays returns 30, -1 becomes 30 and -5 becomes 26. The
					// month comes from Calendar.getInstance(), not the row's timezone calendar.
					if(startdate_int < 0 && enddate_int < 0){
						startdate_int = CalendarUtil.getMaxDays(Calendar.getInstance()) + startdate_int + 1;
						enddate_int = CalendarUtil.getMaxDays(Calendar.getInstance()) + enddate_int + 1;
					}
                                        cal1 = CalendarUtil.getDateTimeOfMonth(startdate_int, starttime.getHours(), starttime.getMinutes(), starttime.getSeconds());
                                        // If the requested day does not exist this month (31 in a
                                        // 30-day month, say), the start lands on another day of
                                        // month and the row is never matched. If only the end
                                        // spills over, it is cut to the month's last timestamp
                                        // taken from cal1.
                                        if(cal1.get(Calendar.DAY_OF_MONTH) != startdate_int){
                                            checkOverFlow = true;
                                        }
                                        cal2 = CalendarUtil.getDateTimeOfMonth(enddate_int, endtime.getHours(), endtime.getMinutes(), endtime.getSeconds());
                                        if(cal2.get(Calendar.DAY_OF_MONTH) != enddate_int){
                                            checkEndDateOverFlow = true;
                                        }
                                        if(!checkOverFlow){
                                            if(checkEndDateOverFlow){
                                                cal2 = CalendarUtil.getMaxTimeStampInMonth(cal1);
                                            }
                                        }
                                    }else{
                                        Time starttime = rs.getTime("WEEKWISESTARTTIME");
                                        Time endtime = rs.getTime("WEEKWISEENDTIME");
                                        int startday_int = rs.getInt("STARTDAY");
                                        int endafter_int = rs.getInt("ENDAFTER");
                                        int startson_int = rs.getInt("STARTSON");
                                        cal1 = Calendar.getInstance();
                                        // The start day comes from STARTDAY and STARTSON in the
                                        // current month, then the start hour and minute are
                                        // applied; seconds are not reset here.
                                        cal1 = CalendarUtil.getDate(startday_int, startson_int, cal1.get(Calendar.MONTH), cal1.get(Calendar.YEAR));
                                        cal1.set(Calendar.HOUR_OF_DAY, starttime.getHours());
                                        cal1.set(Calendar.MINUTE, starttime.getMinutes());
                                        cal2 = CalendarUtil.computeEndDate(cal1, endafter_int, endtime.getHours(), endtime.getMinutes());
                                     }
                                        
                                        if(!checkOverFlow){
                                            if((cal1.getTimeInMillis() <= calendar.getTimeInMillis() ) && (cal2.getTimeInMillis() >= calendar.getTimeInMillis())){
						undermaintenance = true;
						AMLog.debug("UNDER MAINTENANCE : For the Monitor : " + resourceid+ "  started @ " + cal1.getTimeInMillis()+","+ cal1.getTime() + " and completed @ " + cal2.getTimeInMillis()+","+cal2.getTime());
						{
							underMaintenanceStatus = "4";
							activeTasks.add(resourceid);
						}
                                            }
                                    }
				if(undermaintenance){
					break;
				}
				}
				
			    }catch(Exception e){
				e.printStackTrace();
			    }
		        }
	           }
            }
	    }catch(Exception e){
            e.printStackTrace();
	    }finally{
            amcp.closeResultSet(rs);
	    }
	// "3" means a custom window has ended. It is reported as "1" instead when another custom
	// window of the task has not started yet.
	if(underMaintenanceStatus.equals("3") && noExpiredSatusForTask) {
		underMaintenanceStatus = "1";
	}
        return underMaintenanceStatus;
    }

    /**
     * Returns the entry's EndTime as a medium date with short time in the default locale. The
     * result is an empty string when the id is null or absent, or when the lookup throws.
     */
    public static String getMaintenanceEndTime(String resourceid){
    	String message="";
    	try{
    		if(resourceid != null && messageTable.containsKey(resourceid)){
    			Hashtable h = new Hashtable();
    			h=(Hashtable)messageTable.get(resourceid);
    			String endtime = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(((Long)h.get("EndTime")).longValue()));
    			message=endtime;
    		}
    	}catch(Exception e){
            e.printStackTrace();
        }
    	return message;
    }
}
