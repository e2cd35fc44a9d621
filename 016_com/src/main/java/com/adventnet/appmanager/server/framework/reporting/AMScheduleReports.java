/*
 * Polls once a minute for report schedules that are due now and starts a ScheduleReportThread for
 * each. run works out the next whole minute, calls getScheduleTime, then hands itself back to the
 * "main" Scheduler for that instant, so the object renews itself as a task. getScheduleTime picks
 * enabled schedules for the current hour and minute, and getValueForSchedulePeriod narrows them by
 * weekly day names or by monthly day and month.
 */
package com.adventnet.appmanager.server.framework.reporting;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.management.scheduler.Scheduler;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;

public class AMScheduleReports extends Thread{
	
	public AMScheduleReports() {
		
	}
	
	public void run() {
			// At 10:15:42.300 the seconds and millis are zeroed and one minute is added, giving
			// 10:16:00.000.
			Calendar next = Calendar.getInstance();
			next.set(Calendar.SECOND, 0);
			next.set(Calendar.MILLISECOND, 0);
			next.add(Calendar.MINUTE, 1);
			getScheduleTime();
			// Each pass matches only schedules whose minute equals the current minute, so this
			// rescheduling at the start of the next minute is what gets every minute checked.
			Scheduler.getScheduler("main").scheduleTask(this,next.getTimeInMillis());
	}
	
	/**
	 * Any exception, including a non-numeric hour or minute in parseInt, is printed and ends the
	 * pass, so later rows wait until the next minute.
	 */
	public void getScheduleTime() {
		AMConnectionPool.getInstance();
		ResultSet rs = null;
		try{
			Calendar cal = Calendar.getInstance();
			int hour = cal.get(Calendar.HOUR_OF_DAY);
			int min = cal.get(Calendar.MINUTE);
			int dt = cal.get(Calendar.DAY_OF_MONTH);
			int nextmin  = 0;
			if(min == 59) {
				// upper bound of the current minute window; must stay above 59
				nextmin = 60;
			}else {
				nextmin = min + 1;
			}
			
			int month = cal.get(Calendar.MONTH);
			String thismonth = retrunMonth(month);
			// Only the hour is filtered in SQL; the minute, status and period checks are done per
			// row below.
			String query = "SELECT SCHEDULEID,SCHEDULEHOUR,SCHEDULEMINUTE,SCHEDULEPERIOD,STATUS FROM AM_SCHEDULERTIME,AM_SCHEDULEDETAILS WHERE AM_SCHEDULERTIME.SCHEDULEID=AM_SCHEDULEDETAILS.ID AND AM_SCHEDULERTIME.SCHEDULEHOUR="+hour;
			AMLog.debug("AMScheduleReports  query to select schedule ids for particular hour: "+query);
			rs = AMConnectionPool.executeQueryStmt(query);
			String sid = null;
			String shour = null;
			String smin = null;
			String scheduleperiod = null;
			String status = null;
			
			ArrayList scheduleids = new ArrayList();
			while(rs.next()){
				sid = rs.getString("SCHEDULEID");
				shour = rs.getString("SCHEDULEHOUR");
				smin = rs.getString("SCHEDULEMINUTE");
				scheduleperiod = rs.getString("SCHEDULEPERIOD");
				status = rs.getString("STATUS");
				int shr = Integer.parseInt(shour);
				int smt = Integer.parseInt(smin);
				
					// The window [min, nextmin) admits only the current minute: at 14:07 only
					// SCHEDULEMINUTE 7 passes, and at 14:59 a 59 still passes.
					if(status != null && status.equalsIgnoreCase("enable") && shr == hour && smt >= min && smt < nextmin) {
						boolean isschedule = getValueForSchedulePeriod(scheduleperiod,sid);
						if(isschedule) {
							ScheduleReportThread sthread = new ScheduleReportThread(sid);
							// The month is set before start so the new thread has it when it runs.
							sthread.currentmonth = thismonth;
							AMLog.debug("AMScheduleReports  sid sent to another thread @"+System.currentTimeMillis()+": "+sid);
							sthread.start();
						}
					}
			
			}
			rs.close();
		}catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
		
	
	
	/**
	 * A null period is never due. Weekly needs today's name among its rows, and Monthly needs the
	 * current month and day. Any other period, or any exception, counts as due.
	 */
	public boolean getValueForSchedulePeriod(String scheduleperiod,String sid) {
		AMConnectionPool.getInstance();
		ResultSet rs = null;
		try {
			Calendar cal = Calendar.getInstance();
			int dayofmonth = cal.get(Calendar.DAY_OF_MONTH);
			int dayofweek = cal.get(Calendar.DAY_OF_WEEK);
			int month = cal.get(Calendar.MONTH);
			String today = retrunDay(dayofweek);
			String thismonth = retrunMonth(month);
			ArrayList alldays = new ArrayList();
			ArrayList allmonths = new ArrayList();
			if(scheduleperiod == null) {
				return false;
			}
			if(scheduleperiod.equalsIgnoreCase("Weekly")) {
				String query1 = "SELECT DAYSTOSCHEDULE FROM AM_WEEKLYTIME WHERE SCHEDULEID='"+String.valueOf(sid).replace("'", "''")+"'";
				rs = AMConnectionPool.executeQueryStmt(query1);
				while(rs.next()){
					String day = rs.getString("DAYSTOSCHEDULE");
					alldays.add(day);
				}
				rs.close();
				boolean istoday = checkString(alldays,today);
				if(istoday) {
					return true;
				}
					return false;
				}else if(scheduleperiod.equalsIgnoreCase("Monthly")) {
					String query1 = "SELECT DAYSTOSCHEDULE,MONTHTOSCHEDULE FROM AM_MONTHLYTIME WHERE SCHEDULEID='"+String.valueOf(sid).replace("'", "''")+"'";
					rs = AMConnectionPool.executeQueryStmt(query1);
					// Each row overwrites day, so the last row's value is compared; with no rows
					// the month check fails first.
					String day = " ";
					while(rs.next()) {
					 day = rs.getString("DAYSTOSCHEDULE");
					String smonth = rs.getString("MONTHTOSCHEDULE");
					allmonths.add(smonth);
					}
					rs.close();
					boolean ismonth = checkString(allmonths,thismonth);
					if(!ismonth) {
						return false;
					}else {
						// On 5 March with March stored, the schedule is due only if day is 5.
						if(dayofmonth != Integer.parseInt(day)) {
							return false;
						}else{
							return true;
						}
					}
				}
			}catch(Exception e) {
			e.printStackTrace();
			return true;
		}
		return true;
	
	}
	
	/**
	 * Maps Calendar.DAY_OF_WEEK, 1 for Sunday to 7 for Saturday, to a lowercase name, or null
	 * otherwise.
	 */
	public String retrunDay(int day) {
		if(day == 1) {
			return "sunday";
		}else if(day == 2){
			return "monday";
		}else if(day == 3) {
			return "tuesday";
		}else if(day == 4) {
			return "wednesday";
		}else if(day == 5) {
			return "thursday";
		}else if(day == 6) {
			return "friday";
		}else if(day == 7) {
			return "saturday";
		}else {
			return null;
		}
	}
	
	/**
	 * Maps the zero-based Calendar.MONTH to a name, or null outside 0 to 11.
	 */
	public String retrunMonth(int month) {
		if(month == 0) {
			return "January";
		}else if(month == 1) {
			return "February";
		}else if(month == 2) {
			return "March";
		}else if(month == 3) {
			return "April";
		}else if(month == 4) {
			return "May";
		}else if(month == 5) {
			return "June";
		}else if(month == 6) {
			return "July";
		}else if(month == 7) {
			return "August";
		}else if(month == 8) {
			return "September";
		}else if(month == 9) {
			return "October";
		}else if(month == 10) {
			return "November";
		}else if(month == 11) {
			return "December";
		}else {
			return null;
		}
	}
	
	/**
	 * Matching ignores case, so stored names need not match the case used here; a null today never
	 * matches.
	 */
	public boolean checkString(ArrayList daysAndmonths,String today) {
		boolean equalcheck = false;
		for(int i=0; i<daysAndmonths.size(); i++) {
			String day = daysAndmonths.get(i).toString();
			if(day.equalsIgnoreCase(today)) {
				equalcheck = true;
			}
		}
		return equalcheck;
	}
	
	
}
