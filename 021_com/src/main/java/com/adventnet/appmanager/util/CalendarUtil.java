package com.adventnet.appmanager.util;

import com.adventnet.appmanager.logging.AMLog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Helpers for building java.util.Calendar instances and business hour column names.
 */
public class CalendarUtil {

  /**
   * Indexes into each array returned by getBusinessHourDayColumns, in the same order as its
   * elements.
   */
  public static final int START_HOUR = 0;
  public static final int END_HOUR = 1;
  public static final int START_MINUTE = 2;
  public static final int END_MINUTE = 3;
  public static final int DAY_NAME = 4;

  /**
   * Calendar instance is initiated with the current date. The date of the Calendar
   * instance will be set using the following attributes.
   *
   * @param dayofWeek as in SUNDAY, MONDAY, WEDNESDAY, etc of java.util.calendar
   * @param dayOfWeekInMonth 1 corresponds to the first occurrence of Sunday, 2 for second, etc.,
   * @param month the month as in java.util.Calendar
   * @param year the year
   */
  public static java.util.Calendar getDate(int dayofWeek, int dayOfWeekInMonth, int month, int year){
    // The time of day stays at the current time because only date fields are set here.
    Calendar cacheCalendar = Calendar.getInstance();
    try {
      // Fields resolve lazily on the next get; DAY_OF_WEEK with DAY_OF_WEEK_IN_MONTH picks the
      // date. For example MONDAY, 2, MARCH gives the second Monday of March in that year. The
      // default Calendar is lenient, so out-of-range values roll into neighbouring fields instead
      // of throwing.
      cacheCalendar.set(Calendar.DAY_OF_WEEK, dayofWeek);
      cacheCalendar.set(Calendar.DAY_OF_WEEK_IN_MONTH, dayOfWeekInMonth);
      cacheCalendar.set(Calendar.MONTH, month);
      cacheCalendar.set(Calendar.YEAR, year);
    }catch(Exception e){
      e.printStackTrace();
      AMLog.debug("[CalendarUtil][Method:getDate]Unable to generate Date. Got parameters, DAY_OF_WEEK:" + dayofWeek + 
                  ", DAY_OF_WEEK_IN_MONTH:" + dayOfWeekInMonth + ", Month:" + month + " ,Year:" + year);
    }
    return cacheCalendar;
  }
  
  /**
   * Returns the day count of a month, where month is zero-based as in Calendar; FEBRUARY gives 29
   * in a leap year and 28 otherwise.
   */
  public static int getMaxDays(int month, int year) {
	    Calendar cal = Calendar.getInstance();
	    try {
	      // Start from the first day so a short target month does not roll over
	      cal.set(Calendar.DATE, 1);
	      cal.set(Calendar.MONTH, month);
	      cal.set(Calendar.YEAR, year);
	    } catch (Exception e) {
	      e.printStackTrace();
	      AMLog.debug("[CalendarUtil][Method:getMaxDays]Unable to generate Date. Got parameters, Month:" + month +
	                  " ,Year:" + year);
	    }
    // getActualMaximum recomputes the fields, so any overflow in month has already been normalized
    // here.
    return cal.getActualMaximum(Calendar.DATE);

  }
  
  /**
   * Only the month and year of cal are read; cal itself is not changed.
   */
  public static int getMaxDays(Calendar cal) {
  	return getMaxDays(cal.get(Calendar.MONTH), cal.get(Calendar.YEAR));
  }
  
  /**
   * Calendar instance is initiated with the current date. The date of the Calendar
   * instance will be set using the following attributes.
   * All these parameters are using java.util.Calendar constants
   * @param dayOfWeek
   * @param hourOfDay
   * @param minute
   * @param second
   */
  public static java.util.Calendar getDateTimeOfWeek( int dayOfWeek, int hourOfDay, int minute, int second ){
    // The day moves within the current week, and MILLISECOND keeps the current value.
    Calendar calendar = Calendar.getInstance();
    try{
      calendar.set(Calendar.DAY_OF_WEEK, dayOfWeek);
      calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
      calendar.set(Calendar.MINUTE, minute);
      calendar.set(Calendar.SECOND, second);
    }catch(Exception e){
      e.printStackTrace();
      AMLog.debug("[CalendarUtil][Method:getDateTimeOfWeek]Unable to generate Date. Got parameters, dayOfWeek:" + 
                  dayOfWeek + " ,hourOfDay:" + hourOfDay + " ,minute:" + minute + " ,second" + second );
    }
    return calendar;
  }
  
  /**
   * Calendar instance is initiated with the current date. The date of the Calendar
   * instance will be set using the following attributes.
   * All these parameters are using java.util.Calendar constants
   * @param dateOfMonth
   * @param hourOfDay
   * @param minute
   * @param second
   */
  public static java.util.Calendar getDateTimeOfMonth( int dateOfMonth, int hourOfDay, int minute, int second ){
    Calendar calendar = Calendar.getInstance();
    try{
      // With lenient parsing, a date past the month end rolls forward; 31 in a 30-day month gives
      // the 1st of the next month.
      calendar.set(Calendar.DATE, dateOfMonth);
      calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
      calendar.set(Calendar.MINUTE, minute);
      calendar.set(Calendar.SECOND, second);
    }catch(Exception e){
      e.printStackTrace();
      AMLog.debug("[CalendarUtil][Method:getDateTimeOfMonth]Unable to generate Date. Got parameters, dayOfMonth:" + 
                  dateOfMonth + " ,hourOfDay:" + hourOfDay + " ,minute:" + minute + " ,second" + second );
    }
    return calendar;
  }
  
  /**
   * Returns the last millisecond of the month, 23:59:59.999 on its final day.
   */
  public static java.util.Calendar getMaxTimeStampInMonth(int month, int year){
    java.util.Calendar maxTimeStampInMonth = java.util.Calendar.getInstance();
    try{
      // Start from the first day so a short target month does not roll over
      maxTimeStampInMonth.set(java.util.Calendar.DATE, 1);
      maxTimeStampInMonth.set(java.util.Calendar.YEAR,year);
      maxTimeStampInMonth.set(java.util.Calendar.MONTH,month);
      // Reading MONTH and YEAR back first normalizes out-of-range input, so month 12 of year Y
      // counts the days of January of Y+1.
      maxTimeStampInMonth.set(java.util.Calendar.DATE, getMaxDays(maxTimeStampInMonth.get(java.util.Calendar.MONTH), maxTimeStampInMonth.get(java.util.Calendar.YEAR)));
      maxTimeStampInMonth.set(java.util.Calendar.HOUR_OF_DAY,23);
      maxTimeStampInMonth.set(java.util.Calendar.MILLISECOND,999);
      maxTimeStampInMonth.set(java.util.Calendar.SECOND,59);
      maxTimeStampInMonth.set(java.util.Calendar.MINUTE,59);
    }catch(Exception e){
      e.printStackTrace();
      AMLog.debug("[CalendarUtil][Method:getMaxTimeStampInMonth]Unable to generate Date. Got parameters, Month:" + month + " ,year:" + year);
    }
    return maxTimeStampInMonth;
  }
  
  /**
   * Only the month and year of cal are used; cal is left unchanged.
   */
  public static java.util.Calendar getMaxTimeStampInMonth(java.util.Calendar cal){
  	return getMaxTimeStampInMonth(cal.get(java.util.Calendar.MONTH), cal.get(java.util.Calendar.YEAR));
  }
  
  /**
   * Computes endDate when the endType of Recurrence is 'After' 
   * @param startDate
   * @param endsAfter
   * @param endsathours
   * @param endsatminutes
   */
  public static java.util.Calendar computeEndDate ( java.util.Calendar startDate, int endsAfter, int endsathours, int endsatminutes ){
    // Cloning keeps the caller's startDate unchanged.
    java.util.Calendar endDate = (java.util.Calendar)startDate.clone();
    try{
      // Adding past the month end rolls over. For example the 28th plus 5 in a 30-day month gives
      // the 3rd of the next month, which the check below catches.
      endDate.set(java.util.Calendar.DATE, endDate.get(java.util.Calendar.DATE)+endsAfter);
      endDate.set(java.util.Calendar.HOUR_OF_DAY,endsathours);
      endDate.set(java.util.Calendar.MINUTE,endsatminutes);
      endDate.set(java.util.Calendar.SECOND, 0);
      endDate.set(java.util.Calendar.MILLISECOND,0);
      
      // If the end date is spanning across the month, clip it to the end of the start month
      if ( endDate.get(java.util.Calendar.MONTH) != startDate.get(java.util.Calendar.MONTH) ){
        // A clipped result ends at 23:59:59.999 of the last day and ignores endsathours and
        // endsatminutes.
        endDate =getMaxTimeStampInMonth(startDate);
      }
    }catch(Exception e){
      e.printStackTrace();
      AMLog.debug("[CalendarUtil][Method:computeEndDate]Unable to generate Date. Got parameters, StartDate:" + startDate + 
                  " ,endsAfter:" + endsAfter + " ,endsathours:" + endsathours + " ,endsatminutes:" + endsatminutes);
    }
    return endDate;
  }
  
/**
 * Computes the current time of this TimeZone
 * @param timezone
 */
  public static java.util.Calendar computeCurrentTime( String timezone ){
  // This returns the default-zone calendar unchanged when timezone is null, the text "null", or
  // the default zone's own ID.
  java.util.Calendar calendar = Calendar.getInstance();

  if(timezone != null && !(timezone.trim().equalsIgnoreCase("null")) && !(timezone.equalsIgnoreCase(Calendar.getInstance().getTimeZone().getID())) ){
      try{
    java.util.Date current_date = null;
    
    // The current instant is formatted as wall-clock text in the target zone, then parsed back in
    // the default zone. The fields then show the target zone's clock. For example, 10:00 UTC with
    // target UTC+5:30 and a UTC default yields 15:30. The pattern has no milliseconds, so the
    // result's millisecond is 0.
    DateFormat formatter = new SimpleDateFormat ("dd-MM-yyyy HH:mm:ss");
    DateFormat formatter1 = new SimpleDateFormat ("dd-MM-yyyy HH:mm:ss");
    
    formatter.setTimeZone(TimeZone.getTimeZone(timezone)); 

    String strdate = null;
    strdate = (formatter.format(calendar.getTime()));
    current_date = formatter1.parse(strdate);
    calendar.setTime(current_date);
   
      }catch(Exception e){
    // If this fails, the calendar keeps the current default-zone time.
    e.printStackTrace();
    }
  }
  return calendar;
  }
  
  /**
   * BusinessHourBean's attribute names which represents the day columns
   * Format of each array element: String[]{StartColumn(HH), EndColumn(HH), StartColumn(MM), EndColumn(MM), DAY_OF_WEEK}
   */
  private static final String[][] BUSINESS_HOUR_DAY_COLUMNS = new String[][]{
    null,
    new String[]{"SUNDAYSTARTTIME","SUNDAYENDTIME","SUNDAYSTARTMINUTE","SUNDAYENDMINUTE", "Sunday"},
    new String[]{"MONDAYSTARTTIME","MONDAYENDTIME","MONDAYSTARTMINUTE","MONDAYENDMINUTE", "Monday"},
    new String[]{"TUESDAYSTARTTIME","TUESDAYENDTIME","TUESDAYSTARTMINUTE","TUESDAYENDMINUTE", "Tuesday"},
    new String[]{"WEDNESDAYSTARTTIME","WEDNESDAYENDTIME","WEDNESDAYSTARTMINUTE","WEDNESDAYENDMINUTE", "Wednesday"},
    new String[]{"THURSDAYSTARTTIME","THURSDAYENDTIME","THURSDAYSTARTMINUTE","THURSDAYENDMINUTE", "Thursday"},
    new String[]{"FRIDAYSTARTTIME","FRIDAYENDTIME","FRIDAYSTARTMINUTE","FRIDAYENDMINUTE", "Friday"},
    new String[]{"SATURDAYSTARTTIME","SATURDAYENDTIME","SATURDAYSTARTMINUTE","SATURDAYENDMINUTE", "Saturday"}
  };
  
  /**
   * The day comes from today's DAY_OF_WEEK in the default time zone.
   */
  public static String[] getBusinessHourDayColumns() {
    return CalendarUtil.getBusinessHourDayColumns(Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
  }
  
  /**
   * Returns the BusinessHourBean attribute names which represents the start and end hour and minute on the given day of the week.
   * Days outside 1..7 fall back to Sunday to avoid an index out of bounds.
   * 
   * @param day
   * 
   * @return String[] format ->  {"XXXHSTARTTIME", "XXXXHENDTIME", "XXXHSTARTMINUTE", "XXXHENDMINUTE", "Sunday"}
   */
  public static String[] getBusinessHourDayColumns(int day){
    // Slot 0 of the table is null, and Calendar.SUNDAY through SATURDAY are 1 to 7, so the day
    // indexes the table directly.
    if(day < 1 || day > 7) {
      day = 1; //default for unexpected input
    }
    //returning a clone so callers cannot modify the shared array
    return BUSINESS_HOUR_DAY_COLUMNS[day].clone();
  }
}
